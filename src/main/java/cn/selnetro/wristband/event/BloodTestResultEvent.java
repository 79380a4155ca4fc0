/*
 * EventBus payload for a measurement update. The two-argument constructor fits progress and hint
 * states and leaves h, l and heart null; the five-argument one fills every reading.
 */
package cn.selnetro.wristband.event;

/**
 * 测量结果：state 1 测量中(times 为计数)，2 测量完成，3-8 提示
 */
public class BloodTestResultEvent {
    public int state;
    public String times;
    /** 收缩压 */
    public String h;
    /** 舒张压 */
    public String l;
    /** 脉搏 */
    public String heart;

    public BloodTestResultEvent(int state, String times) {
        this.state = state;
        this.times = times;
    }

    /**
     * Mind the parameter order: l comes before h, the reverse of the field order above.
     */
    public BloodTestResultEvent(int state, String l, String h, String heart, String times) {
        this.state = state;
        this.l = l;
        this.h = h;
        this.heart = heart;
        this.times = times;
    }
}

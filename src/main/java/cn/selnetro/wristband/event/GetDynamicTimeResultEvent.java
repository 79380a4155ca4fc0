/*
 * EventBus payload with the sampling switch value read back from the watch as a raw int.
 */
package cn.selnetro.wristband.event;

/**
 * 读取到的采样开关状态
 */
public class GetDynamicTimeResultEvent {
    public int time_switch;

    public GetDynamicTimeResultEvent(int time_switch) {
        this.time_switch = time_switch;
    }
}

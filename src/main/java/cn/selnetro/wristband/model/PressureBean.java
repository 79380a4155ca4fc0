/*
 * One blood-pressure reading: systolic, diastolic and pulse as ints plus a measure-time string,
 * printed by toString with Chinese labels.
 */
package cn.selnetro.wristband.model;

import java.io.Serializable;

public class PressureBean implements Serializable {
    public int id;
    public int systolic;
    public int diastolic;
    public int pulse;
    public String measureTime;

    @Override
    public String toString() {
        return "收缩压：" + systolic
                + " 舒张压：" + diastolic
                + " 心率：" + pulse
                + " 测量时间：" + measureTime;
    }
}

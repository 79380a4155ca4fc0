/*
 * EventBus payload with one automatic measurement time span; subscribers must check timeSpaceBean
 * for null, which marks a failed read.
 */
package cn.selnetro.wristband.event;

import cn.selnetro.wristband.model.TimeSpaceBean;

/**
 * 一个自动测量时间段，读取失败时为null
 */
public class BloodDynamicTimeEvent {
    public TimeSpaceBean timeSpaceBean;

    public BloodDynamicTimeEvent(TimeSpaceBean timeSpaceBean) {
        this.timeSpaceBean = timeSpaceBean;
    }
}

/*
 * EventBus payload for one history reading from the watch, with SUCCESS_STATE as an int status
 * whose codes come from the sender.
 */
package cn.selnetro.wristband.event;

import cn.selnetro.wristband.model.PressureBean;

/**
 * 一条历史血压数据
 */
public class BloodHistoryEvent {
    public PressureBean pressureBean;
    public int SUCCESS_STATE;

    public BloodHistoryEvent(PressureBean pressureBean, int SUCCESS_STATE) {
        this.pressureBean = pressureBean;
        this.SUCCESS_STATE = SUCCESS_STATE;
    }
}

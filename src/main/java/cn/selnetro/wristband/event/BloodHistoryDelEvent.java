package cn.selnetro.wristband.event;

/**
 * 历史数据已清除
 */
public class BloodHistoryDelEvent {
}

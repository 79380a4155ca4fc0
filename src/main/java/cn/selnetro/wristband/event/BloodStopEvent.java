package cn.selnetro.wristband.event;

/**
 * 停止测量已应答
 */
public class BloodStopEvent {
}

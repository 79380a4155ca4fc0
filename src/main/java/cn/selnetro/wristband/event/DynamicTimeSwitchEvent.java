package cn.selnetro.wristband.event;

/**
 * 采样开关状态已更新
 */
public class DynamicTimeSwitchEvent {
}

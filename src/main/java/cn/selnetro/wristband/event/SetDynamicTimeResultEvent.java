package cn.selnetro.wristband.event;

/**
 * 采样开关已设置
 */
public class SetDynamicTimeResultEvent {
}

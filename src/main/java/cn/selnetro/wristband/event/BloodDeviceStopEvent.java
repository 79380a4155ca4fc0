package cn.selnetro.wristband.event;

/**
 * 手表暂停完毕
 */
public class BloodDeviceStopEvent {
}

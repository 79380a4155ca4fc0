/*
 * Posted by BloodTestService: 1 after service discovery, 0 from disConnect when a link that had
 * been marked connected is closed.
 */
package cn.selnetro.wristband.event;

/**
 * 手表连接状态：1 已连接，0 已断开
 */
public class DeviceEvent {
    public int deviceConnectStatus;

    public DeviceEvent(int deviceConnectStatus) {
        this.deviceConnectStatus = deviceConnectStatus;
    }
}

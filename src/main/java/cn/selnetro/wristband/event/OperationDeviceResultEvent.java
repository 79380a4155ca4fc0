/*
 * EventBus payload whose type code tells subscribers which watch operation was acknowledged.
 */
package cn.selnetro.wristband.event;

/**
 * 手表操作应答：0 时间同步，2 添加时间段
 */
public class OperationDeviceResultEvent {
    public int type;

    public OperationDeviceResultEvent(int type) {
        this.type = type;
    }
}

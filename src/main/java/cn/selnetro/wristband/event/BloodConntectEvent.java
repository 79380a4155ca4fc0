package cn.selnetro.wristband.event;

/**
 * 用户在绑定页连接上手表
 */
public class BloodConntectEvent {
}

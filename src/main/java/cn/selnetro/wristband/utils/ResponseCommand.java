/*
 * Hex-string constants for wristband replies. Every one of them begins with the six-character
 * header BLOOD_TO_PHONE_DATA, so a prefix test on that header alone also matches each status and
 * alert frame here; the full constants are needed to tell them apart.
 */
package cn.selnetro.wristband.utils;

public class ResponseCommand {

    public static final String SUCCESS_STATE = "5A0002400042";//正确状态

    public static final String BLOOD_TO_PHONE_DATA = "5A0002";//血压数据返回头

    public static final String STOP_DEVICE_DATA = "5A0002510251";//手环停止返回
    public static final String START_DEVICE_DATA = "5A0002510152";//手开启返回

    public static final String LOW_BATTERY_DATA = "5A0002500557";//手环电量不足
    public static final String WAGGLE_DATA = "5A0002520252";//手掌晃动
    public static final String NO_BPM__DATA = "5A0002520151";//检测不到脉搏
    public static final String DEVICE_ERROR_STATE = "5A0002520050";//手环错误
    public static final String BINDING_COMPACT_DATA = "5A0002520353";//“只有松紧合适才能正确测量脉搏！请将表带调紧”
    public static final String BINDING_FLEXIBLE_DATA = "5A0002520454";//“手腕松紧度不合适！请将表带调松”

}

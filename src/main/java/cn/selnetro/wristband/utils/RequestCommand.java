/*
 * String codes passed to the blood-test command channel's requestCommand; BloodLayout sends
 * STOP_TEST_DATA after a final reading and RETURN_CMD from its stop button.
 */
package cn.selnetro.wristband.utils;

public class RequestCommand {
    public static final String START_TEST_DATA = "10000";//开始检测
    public static final String STOP_TEST_DATA = "10001";//停止采集数据
    public static final String HISTORY_LIST_DATA = "10002";//请求历史数据
    public static final String HISTORY_CLEAR_DATA = "10003";//清除历史历史
    public static final String SETTING_DEVICE_TIME = "10004";//同步手环时间
    public static final String ADD_DEVICE_COUNTDOWN = "10005";//设置手环分钟提醒
    public static final String SETTING_COUNTDOWN_SWITHC = "10010";//设置提醒开关
    public static final String GET_COUNTDOWN_SWITHC = "10011";//获取提醒开关

    /**
     * The codes are not declared in numeric order: 10007 comes last and 10006 is absent.
     */
    public static final String RETURN_CMD = "10008";//返回指令  10009=停止发送数据
    public static final String DEVICE_STOP_TEST_DATA = "10009";//停止发送数据

    public static final String GET_DEVICE_COUNTDOWN = "10007";//获取手环检测频率
}

/*
 * Holds a start time, end time and interval, all as strings.
 */
package cn.selnetro.wristband.model;

import java.io.Serializable;

public class TimeSpaceBean implements Serializable {
    public String startTime;//开始时间
    public String endTime;//结束时间
    public String space;//间隔
}

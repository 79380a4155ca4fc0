/*
 * Holds blood pressure statistics for one friend over a range of records. It keeps the minimum,
 * maximum and average of systolic pressure, diastolic pressure, pulse pressure and pulse rate, the
 * first and last record dates, and the records in two forms: grouped by day and in time order.
 * Every statistic is a String, stored and returned exactly as given, with no parsing and no check
 * that a minimum stays at or below its maximum. The no-argument constructor sets nothing, so every
 * field starts null until a setter runs. The lists are held by reference, so changing a list
 * returned by a getter changes this object's data.
 */
package com.talmelia.healthreport.bean;

import java.util.ArrayList;

public class HealthDataTrack {
    private String friendId;
    private String minSbp; // 血压最小值  范围
    private String maxSbp; // 血压最大值  范围
    private String avgSbp; // 高压平均值
    private String avgDbp; // 低压平均值
    private String avgPp; // 脉压平均值
    private String avgPulse; // 脉率平均值
    
    /**
     * Diastolic pressure range, kept as strings like the systolic range above.
     */
    private String minDbp;
    private String maxDbp;
    
    /**
     * Pulse pressure range, the counterpart of avgPp.
     */
    private String minPp;
    private String maxPp;
    
    /**
     * Pulse rate range, the counterpart of avgPulse.
     */
    private String minPulse;
    private String maxPulse;
    
    private String startTime; // 第一条记录日期
    private String endTime; // 最后一条记录日期

    /**
     * Records grouped per day, as opposed to healthRecords, which keeps individual readings in
     * time order.
     */
    private ArrayList<HealthRecordTrack> healthRecordTracklist ; // 按日的血压记录
    private ArrayList<HealthRecord> healthRecords; // 按时间的记录
    
    public HealthDataTrack() {
    }

    /**
     * Returns the live list, not a copy; it is null if never set.
     */
    public ArrayList<HealthRecord> getHealthRecords() {
        return healthRecords;
    }

    public void setHealthRecords(ArrayList<HealthRecord> healthRecords) {
        this.healthRecords = healthRecords;
    }

    public String getAvgSbp() {
        return avgSbp;
    }

    public void setAvgSbp(String avgSbp) {
        this.avgSbp = avgSbp;
    }

    public String getAvgDbp() {
        return avgDbp;
    }

    public void setAvgDbp(String avgDbp) {
        this.avgDbp = avgDbp;
    }

    public String getAvgPp() {
        return avgPp;
    }

    public void setAvgPp(String avgPp) {
        this.avgPp = avgPp;
    }

    public String getAvgPulse() {
        return avgPulse;
    }

    public void setAvgPulse(String avgPulse) {
        this.avgPulse = avgPulse;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getMinSbp() {
        return minSbp;
    }

    public void setMinSbp(String minSbp) {
        this.minSbp = minSbp;
    }

    public String getMaxSbp() {
        return maxSbp;
    }

    public void setMaxSbp(String maxSbp) {
        this.maxSbp = maxSbp;
    }

    public String getMinDbp() {
        return minDbp;
    }

    public void setMinDbp(String minDbp) {
        this.minDbp = minDbp;
    }

    public String getMaxDbp() {
        return maxDbp;
    }

    public void setMaxDbp(String maxDbp) {
        this.maxDbp = maxDbp;
    }

    public String getMinPp() {
        return minPp;
    }

    public void setMinPp(String minPp) {
        this.minPp = minPp;
    }

    public String getMaxPp() {
        return maxPp;
    }

    public void setMaxPp(String maxPp) {
        this.maxPp = maxPp;
    }

    public String getMinPulse() {
        return minPulse;
    }

    public void setMinPulse(String minPulse) {
        this.minPulse = minPulse;
    }

    public String getMaxPulse() {
        return maxPulse;
    }

    public void setMaxPulse(String maxPulse) {
        this.maxPulse = maxPulse;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    
    public ArrayList<HealthRecordTrack> getHealthRecordTracklist() {
        return healthRecordTracklist;
    }

    public void setHealthRecordTracklist(
            ArrayList<HealthRecordTrack> healthRecordTracklist) {
        this.healthRecordTracklist = healthRecordTracklist;
    }

    /**
     * Both lists print through their own toString, so every contained record's full text appears
     * inline and the output can grow long.
     */
    @Override
    public String toString() {
        return "HealthDataTrack [friendId=" + friendId + ", minSbp=" + minSbp
                + ", maxSbp=" + maxSbp + ", avgSbp=" + avgSbp + ", avgDbp="
                + avgDbp + ", avgPp=" + avgPp + ", avgPulse=" + avgPulse
                + ", minDbp=" + minDbp + ", maxDbp=" + maxDbp + ", minPp="
                + minPp + ", maxPp=" + maxPp + ", minPulse=" + minPulse
                + ", maxPulse=" + maxPulse + ", startTime=" + startTime
                + ", endTime=" + endTime + ", healthRecordTracklist="
                + healthRecordTracklist + ", healthRecords=" + healthRecords
                + "]";
    }
}

/*
 * Plain string bean for one blood-pressure summary record over a cycle. It holds the minimum,
 * maximum and average of systolic pressure, diastolic pressure, pulse pressure and pulse rate,
 * plus identifiers and a start and end time. There is no parsing or validation, so every field
 * stays null until its setter is called. Numbers and times are kept as text, so callers must parse
 * them before comparing or charting.
 */
package com.talmelia.healthreport.bean;

/**
 * 一个周期（月/年/三年）内的血压统计：高压、低压、脉压、脉率的最小/最大/平均值。
 * 所有值都按字符串保存。
 */
public class HealthRecordTrack {
    private String userID;
    private String hid;
    private String time;
    private String cycle;
    private String period;
    /**
     * Each of the four measures has a min, max and avg triple stored as strings, so string order
     * is not numeric order: "90" sorts after "120".
     */
    private String minSbp;
    private String maxSbp;
    private String avgSbp;
    private String minDbp;
    private String maxDbp;
    private String avgDbp;
    private String minPp;
    private String maxPp;
    private String avgPp;
    private String minPulse;
    private String maxPulse;
    private String avgPulse;
    /**
     * Like the other fields, the start and end times are stored exactly as given, with no format
     * check.
     */
    private String startTime;
    private String endTime;

    public HealthRecordTrack() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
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

    public String getAvgSbp() {
        return avgSbp;
    }

    public void setAvgSbp(String avgSbp) {
        this.avgSbp = avgSbp;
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

    public String getAvgDbp() {
        return avgDbp;
    }

    public void setAvgDbp(String avgDbp) {
        this.avgDbp = avgDbp;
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

    public String getAvgPp() {
        return avgPp;
    }

    public void setAvgPp(String avgPp) {
        this.avgPp = avgPp;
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

    public String getAvgPulse() {
        return avgPulse;
    }

    public void setAvgPulse(String avgPulse) {
        this.avgPulse = avgPulse;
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
}

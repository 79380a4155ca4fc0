/*
 * Adds a date and a measurement count to the risk counts inherited from RiskReport, for one
 * 24-hour report.
 */
package com.talmelia.healthreport.bean;

import com.talmelia.bean.RiskReport;

/**
 * 24小时报告：日期、测量次数和各风险等级的次数。
 */
public class Hour24Report extends RiskReport {

    /**
     * Fixed serial version, so serialized instances stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String date;
    /**
     * Primitive int, so it reads 0 until set, not null.
     */
    private int times;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

}

package com.talmelia.healthreport.bean;

import java.io.Serializable;

/**
 * 24小时报告：日期、测量次数和各风险等级的次数。
 */
public class Hour24Report implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private int times;
    private int risk0;
    private int risk1;
    private int risk2;
    private int risk3;
    private int risk4;
    private int risk5;
    private int riskAll;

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

    public void setRisk0(int risk0) {
        this.risk0 = risk0;
    }

    public void setRisk1(int risk1) {
        this.risk1 = risk1;
    }

    public void setRisk2(int risk2) {
        this.risk2 = risk2;
    }

    public void setRisk3(int risk3) {
        this.risk3 = risk3;
    }

    public void setRisk4(int risk4) {
        this.risk4 = risk4;
    }

    public int getRisk5() {
        return risk5;
    }

    public void setRisk5(int risk5) {
        this.risk5 = risk5;
    }

    public int getRiskAll() {
        return riskAll;
    }

    public void setRiskAll(int riskAll) {
        this.riskAll = riskAll;
    }
}

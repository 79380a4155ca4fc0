/*
 * Groups a step, week, month and 24-hour report into one Serializable holder with getters and
 * setters. Java serialization of an instance succeeds only when each non-null report it references
 * is itself serializable.
 */
package com.talmelia.bean;

import com.talmelia.healthreport.bean.Hour24Report;

import java.io.Serializable;

public class HealthReportBean implements Serializable{
	/**
	 * A fixed UID keeps stored serialized forms readable as long as the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 9031026156962971084L;
	private StepReport stepReport;
	/**
	 * This field and the next share their types' names; the setters assign through the bare name,
	 * which resolves to the field.
	 */
	private WeekReport WeekReport;
	private MonthReport MonthReport;
	private Hour24Report hour24Report;
	public Hour24Report getHour24Report() {
		return hour24Report;
	}
	public void setHour24Report(Hour24Report hour24Report) {
		this.hour24Report = hour24Report;
	}
	public StepReport getStepReport() {
		return stepReport;
	}
	public void setStepReport(StepReport stepReport) {
		this.stepReport = stepReport;
	}
	public WeekReport getWeekReport() {
		return WeekReport;
	}
	public void setWeekReport(WeekReport weekReport) {
		WeekReport = weekReport;
	}
	public MonthReport getMonthReport() {
		return MonthReport;
	}
	public void setMonthReport(MonthReport monthReport) {
		MonthReport = monthReport;
	}
	@Override
	public String toString() {
		return "HealthReportBean [stepReport=" + stepReport + ", WeekReport="
				+ WeekReport + ", MonthReport=" + MonthReport
				+ ", hour24Report=" + hour24Report + "]";
	}
	
	
}

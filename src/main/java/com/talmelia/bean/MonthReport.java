/*
 * Month report: the inherited risk counts plus two plain ints, the month ordinal and the days
 * until the next report.
 */
package com.talmelia.bean;

/**
 * 月报告
 */
public class MonthReport extends RiskReport {

	private int monthOrdinal;
	private int nextReportDays;

	public int getMonthOrdinal() {
		return monthOrdinal;
	}

	public void setMonthOrdinal(int monthOrdinal) {
		this.monthOrdinal = monthOrdinal;
	}

	public int getNextReportDays() {
		return nextReportDays;
	}

	public void setNextReportDays(int nextReportDays) {
		this.nextReportDays = nextReportDays;
	}

}

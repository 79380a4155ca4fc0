/*
 * Week report: the inherited risk counts plus the week ordinal and the days until the next report,
 * the same extra fields as MonthReport.
 */
package com.talmelia.bean;

/**
 * 周报告
 */
public class WeekReport extends RiskReport {

	private int weekOrdinal;
	private int nextReportDays;

	public int getWeekOrdinal() {
		return weekOrdinal;
	}

	public void setWeekOrdinal(int weekOrdinal) {
		this.weekOrdinal = weekOrdinal;
	}

	public int getNextReportDays() {
		return nextReportDays;
	}

	public void setNextReportDays(int nextReportDays) {
		this.nextReportDays = nextReportDays;
	}

}

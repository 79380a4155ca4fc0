/*
 * Serializable holder of step statistics: today's step count and energy, stepDays and avgStep. All
 * are ints that are set and read without checks. avgStep is stored as given, not computed from the
 * other fields.
 */
package com.talmelia.bean;

import java.io.Serializable;

/**
 * 计步报告
 */
public class StepReport implements Serializable {

	private int todayStep;
	private int todayEnergy;
	private int stepDays;
	private int avgStep;

	public int getTodayStep() {
		return todayStep;
	}

	public void setTodayStep(int todayStep) {
		this.todayStep = todayStep;
	}

	public int getTodayEnergy() {
		return todayEnergy;
	}

	public void setTodayEnergy(int todayEnergy) {
		this.todayEnergy = todayEnergy;
	}

	public int getStepDays() {
		return stepDays;
	}

	public void setStepDays(int stepDays) {
		this.stepDays = stepDays;
	}

	public int getAvgStep() {
		return avgStep;
	}

	public void setAvgStep(int avgStep) {
		this.avgStep = avgStep;
	}

}

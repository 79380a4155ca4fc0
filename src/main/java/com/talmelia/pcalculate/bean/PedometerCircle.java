/*
 * Model shared by PedometerActivity, which sets the count, and PedometerCircleView, which reads it
 * and GOAL_STEPS to size its arc.
 */
package com.talmelia.pcalculate.bean;

/**
 * What the step ring shows: the steps walked against the daily goal.
 */
public class PedometerCircle {

	/** 每日目标步数 */
	public static final int GOAL_STEPS = 10000;

	private int viewSteps;

	public int getViewSteps() {
		return viewSteps;
	}

	public void setViewSteps(int viewSteps) {
		this.viewSteps = viewSteps;
	}
}

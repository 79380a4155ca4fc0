/*
 * Holds one dated entry with a selection flag and an array of progress integers, exposed through
 * plain getters and setters.
 */
package com.talmelia.bean;

import java.util.Arrays;

public class BigCircle {
	private String date;
	private boolean tagChoice=false;
	@Override
	public String toString() {
		return "BigCircle [date=" + date + ", tagChoice=" + tagChoice
				+ ", BigProgress=" + Arrays.toString(BigProgress) + "]";
	}
	/**
	 * Defaults to six zeros; the three-argument constructor and the setter store the caller's
	 * array reference directly, so its length then follows the caller.
	 */
	private int BigProgress[]=new int[6];
	public BigCircle(){
		
	}
	public BigCircle(String date,boolean tagChoice,int[] progress){
		this.date=date;
		this.tagChoice=tagChoice;
		this.BigProgress=progress;
		
	}
	public int[] getBigProgress() {
		return BigProgress;
	}
	public void setBigProgress(int[] bigProgress) {
		BigProgress = bigProgress;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isTagChoice() {
		return tagChoice;
	}
	public void setTagChoice(boolean tagChoice) {
		this.tagChoice = tagChoice;
	}
	

}

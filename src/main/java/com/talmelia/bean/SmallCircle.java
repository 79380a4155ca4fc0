/*
 * Holds one date's entry: a date string, a selected flag and an int progress array. It is a
 * mutable holder whose toString renders the array contents.
 */
package com.talmelia.bean;

import java.util.Arrays;

public class SmallCircle {

	private String date;

	private boolean tagChoice = false;

	/**
	 * The default is three zeros; the full constructor or setSmallProgress replaces it with
	 * whatever array is passed, of any length or null.
	 */
	private int [] SmallProgress =new int [3];

	public SmallCircle(String date, boolean tagChoice, int[] smallProgress) {
		super();
		this.date = date;
		this.tagChoice = tagChoice;
		// The array reference itself is stored, not copied, so later changes to the caller's array
		// show through here.
		SmallProgress = smallProgress;
	}
	/**
	 * Leaves date null, tagChoice false and the three-zero default array.
	 */
	public SmallCircle(){
		
	}



	@Override
	public String toString() {
		// Arrays.toString prints the element values, or "null" if the array was set to null.
		return "SmallCircle [date=" + date + ", tagChoice=" + tagChoice
				+ ", SmallProgress=" + Arrays.toString(SmallProgress) + "]";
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

	/**
	 * Returns the internal array, so callers writing to it change this object's progress directly.
	 */
	public int[] getSmallProgress() {
		return SmallProgress;
	}

	public void setSmallProgress(int[] smallProgress) {
		SmallProgress = smallProgress;
	}

}

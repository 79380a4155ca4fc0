/*
 * Mutable bean with one getter and setter per field and no logic. PedometerActivity's history list
 * reads only pedometer_time and steps, printing one row per record.
 */
package com.talmelia.pcalculate.bean;

/**
 * One day of steps for a user, as kept in the SQLite Pedometer table (pedometer_time is the day).
 */
public class Pedometer {

	private int _id;
	private int hid;
	private int user_id;
	private int steps;
	/**
	 * Calories and kilometers are int fields, so fractional values cannot be held here.
	 */
	private int calories;
	private int kilometers;
	private String user_name;
	private int isUpload;
	/**
	 * Printed unchanged as the first part of each history row.
	 */
	private String pedometer_time;
	private String mobile;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getKilometers() {
		return kilometers;
	}

	public void setKilometers(int kilometers) {
		this.kilometers = kilometers;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public String getPedometer_time() {
		return pedometer_time;
	}

	public void setPedometer_time(String pedometer_time) {
		this.pedometer_time = pedometer_time;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}

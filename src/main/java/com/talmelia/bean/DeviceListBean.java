/*
 * Plain data holder for one device type: id, name, type code, model, note, sort order and image
 * URL. It is filled either by the full constructor or by the no-argument constructor plus setters.
 * Getters return the fields unchanged, and nothing is validated.
 */
package com.talmelia.bean;

/**
 * 设备类型
 */
public class DeviceListBean {

	private int id;
	private String name;
	private int type;
	private String model;
	private String note;
	/**
	 * Kept exactly as given; no sorting or ordering happens in this class.
	 */
	private int orderNum;
	private String imageURL;

	public DeviceListBean() {
	}

	public DeviceListBean(int id, String name, int type, String model, String note, int orderNum, String imageURL) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.model = model;
		this.note = note;
		this.orderNum = orderNum;
		this.imageURL = imageURL;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

}

/*
 * Data holder for one system message: its ids, user id, text content and insertion time as a
 * string, all set through setters.
 */
package com.talmelia.bean;

/**
 * 系统消息
 */
public class MessageBean {

	private int id;
	private int hid;
	private int userId;
	private String content;
	private String insertTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	// 消息类型(服务器未提供, 为空)
	private String typeStr;

	/**
	 * typeStr has no setter and nothing in this class assigns it, so within this class it stays
	 * null.
	 */
	public String getTypeStr() {
		return typeStr;
	}
}

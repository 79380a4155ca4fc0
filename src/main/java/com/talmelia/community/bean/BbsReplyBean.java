/*
 * Data holder for one reply to a community question, with plain getters and setters.
 * ReplyListAdapter compares userId with the viewer's id and sends id as the comment id when a
 * reply is reported. insertTime is kept as text, and the caller formats it for display.
 */
package com.talmelia.community.bean;

/**
 * One reply (commentList item) of a community question.
 */
public class BbsReplyBean {

	private int id;
	private String comment;
	private int userId;
	private int agreeCount;
	private int reportCount;
	private String headerImage;
	private String insertTime;
	/**
	 * Keeps its underscore spelling in the getter and setter names, so callers must use
	 * getReal_name and setReal_name.
	 */
	private String real_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAgreeCount() {
		return agreeCount;
	}

	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}

	public int getReportCount() {
		return reportCount;
	}

	public void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
}

/*
 * Data holder for one community question as it is listed, shown in detail and cached locally, with
 * plain getters and setters and no logic. HypertensionQAAdapter reads the title, content, author,
 * avatar, insert time, comment count and the two badge flags from it.
 */
package com.talmelia.community.bean;

import java.io.Serializable;

/**
 * One community question, as listed (bbsList), shown in detail (bbsQuestion) and kept in the SQLite
 * Community table. tag 1 is the newest list, 2 the editor picks; pageNum is the list page it came from.
 */
public class CommunityInfo implements Serializable {

	/**
	 * An explicit id, so Java serialization does not derive one from the class shape. It has to be
	 * changed when fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id and questionId are separate fields, and nothing here keeps them equal.
	 */
	private int id;
	private int questionId;
	private int userId;
	private int agreeCount;
	private int commentCount;
	/**
	 * The adapter compares these flags with 0: any nonzero value shows a badge, and isRecommend is
	 * checked before isHot.
	 */
	private int isRecommend;
	private int isHot;
	private int pageNum;
	private int tag;
	/**
	 * An int flag with no range check.
	 */
	private int isRead;
	private String headerImage;
	private String questionTitle;
	private String questionContent;
	private String real_name;
	private String curUserComment;
	/**
	 * Times are kept as strings; the adapter passes insertTime to CommunityUtil.getInfoTime for
	 * display.
	 */
	private String insertTime;
	private String freshTime;
	/**
	 * Spelled attachAdress in the field, getter and setter alike, so callers must use this
	 * spelling.
	 */
	private String attachAdress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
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

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getCurUserComment() {
		return curUserComment;
	}

	public void setCurUserComment(String curUserComment) {
		this.curUserComment = curUserComment;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getFreshTime() {
		return freshTime;
	}

	public void setFreshTime(String freshTime) {
		this.freshTime = freshTime;
	}

	public String getAttachAdress() {
		return attachAdress;
	}

	public void setAttachAdress(String attachAdress) {
		this.attachAdress = attachAdress;
	}
}

/*
 * Data holder for one family member, exposed only through getters and setters on a default
 * constructor. Weight, height, birthday and creation date are kept as strings exactly as set. Age
 * is a separate int and is not derived from birthday here.
 */
package com.talmelia.bean;

/**
 * 家庭成员
 */
public class FamilyDataBean {

	private String fid;
	private String userId;
	/**
	 * An int code whose values are not checked.
	 */
	private int sex;
	private String familyName;
	private String headImg;
	/**
	 * Stored as text, so callers must parse it before doing any arithmetic.
	 */
	private String weight;
	private String height;
	private String birthday;
	private String createDate;
	private int age;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

}

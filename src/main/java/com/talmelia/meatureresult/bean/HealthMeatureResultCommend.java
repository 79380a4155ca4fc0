/*
 * Parcelable bean for one comment on a measurement record: ids, user, text and insert time.
 * Instances cross Parcels through CREATOR, which calls the Parcel constructor. That constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.talmelia.meatureresult.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测量记录的评论信息
 */
public class HealthMeatureResultCommend implements Parcelable {

	private int healthReultCommentId;

	private int recordId;

	private int userID;

	private String userName;

	private String comment;

	private String insertTime;

	public HealthMeatureResultCommend() {
		super();
	}

	public HealthMeatureResultCommend(Parcel in) {
		super();
		// The order is three ints, then three strings. It must stay identical to writeToParcel, or
		// every field after a mismatch is read wrongly.
		this.healthReultCommentId = in.readInt();
		this.recordId = in.readInt();
		this.userID = in.readInt();
		this.userName = in.readString();
		this.comment = in.readString();
		this.insertTime = in.readString();
	}

	public int getHealthReultCommentId() {
		return healthReultCommentId;
	}

	public void setHealthReultCommentId(int healthReultCommentId) {
		this.healthReultCommentId = healthReultCommentId;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.healthReultCommentId);
		dest.writeInt(this.recordId);
		dest.writeInt(this.userID);
		dest.writeString(this.userName);
		dest.writeString(this.comment);
		dest.writeString(this.insertTime);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<HealthMeatureResultCommend> CREATOR = new Creator<HealthMeatureResultCommend>() {
		@Override
		public HealthMeatureResultCommend createFromParcel(Parcel source) {
			return new HealthMeatureResultCommend(source);
		}

		@Override
		public HealthMeatureResultCommend[] newArray(int size) {
			return new HealthMeatureResultCommend[size];
		}

	};
}

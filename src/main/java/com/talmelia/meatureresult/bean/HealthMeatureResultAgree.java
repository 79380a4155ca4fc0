/*
 * Holds one agree entry on a measurement record (its own id, the record id in heathID, the
 * agreeing user's id and that user's name) and can be passed between Android components through a
 * Parcel.
 */
package com.talmelia.meatureresult.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测量记录的点赞信息
 */
public class HealthMeatureResultAgree implements Parcelable {

	private int healthReultAgreeId;

	private int heathID;

	private int agreeUserID;

	private String agreeName;

	public HealthMeatureResultAgree() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: three ints, then the name.
	 * Changing either order without the other would put values into the wrong fields.
	 */
	public HealthMeatureResultAgree(Parcel in) {
		super();
		this.healthReultAgreeId = in.readInt();
		this.heathID = in.readInt();
		this.agreeUserID = in.readInt();
		this.agreeName = in.readString();
	}

	public int getHeathID() {
		return heathID;
	}

	public void setHeathID(int heathID) {
		this.heathID = heathID;
	}

	public int getAgreeUserID() {
		return agreeUserID;
	}

	public void setAgreeUserID(int agreeUserID) {
		this.agreeUserID = agreeUserID;
	}

	public int getHealthReultAgreeId() {
		return healthReultAgreeId;
	}

	public void setHealthReultAgreeId(int healthReultAgreeId) {
		this.healthReultAgreeId = healthReultAgreeId;
	}

	public String getAgreeName() {
		return agreeName;
	}

	public void setAgreeName(String agreeName) {
		this.agreeName = agreeName;
	}

	@Override
	public String toString() {
		return "HealthMeatureResultAgree [healthReultAgreeId="
				+ healthReultAgreeId + ", agreeName=" + agreeName
				+ ", heathID=" + heathID + ", agreeUserID=" + agreeUserID + "]";
	}

	@Override
	public int describeContents() {
		// 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.healthReultAgreeId);
		dest.writeInt(this.heathID);
		dest.writeInt(this.agreeUserID);
		dest.writeString(this.agreeName);
	}

	/**
	 * Android requires this static CREATOR on every Parcelable. It rebuilds an instance through
	 * the Parcel constructor, and newArray supplies typed arrays of the requested size.
	 */
	public static final Parcelable.Creator<HealthMeatureResultAgree> CREATOR = new Creator<HealthMeatureResultAgree>() {
		@Override
		public HealthMeatureResultAgree createFromParcel(Parcel source) {
			return new HealthMeatureResultAgree(source);
		}

		@Override
		public HealthMeatureResultAgree[] newArray(int size) {
			return new HealthMeatureResultAgree[size];
		}

	};
}

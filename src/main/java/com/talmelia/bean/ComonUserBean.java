/*
 * Holds a user's account and profile fields behind the IComonUserBean accessors and lets Android
 * pass the bean between components as a Parcelable. writeToParcel and CREATOR must handle the same
 * fields in the same order. The cached head image bitmap is never written, so a bean rebuilt from
 * a parcel always has a null headImgCache.
 */
package com.talmelia.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ComonUserBean implements IComonUserBean {
	private String accountId;
	private String accountName;
	private String userId;
	private String userName;
	private String headImg;
	private Bitmap headImgCache;
    /**
     * Starts at -1 until a type is set or read back from a parcel.
     */
    private int userType=-1;

	@Override
	public String toString() {
		return "ComonUserBean [accountId=" + accountId + ", accountName="
				+ accountName + ", userId=" + userId + ", userName=" + userName
				+ ", headImg=" + headImg + ", headImgCache=" + headImgCache
				+ ", userType=" + userType + "]";
	}

	@Override
	public String geAccountName() {
		return accountName;
	}

	@Override
	public void setAccountName(String userName) {
		this.accountName = userName;
	}

	@Override
	public int getUserType() {
		return userType;
	}

	@Override
	public void setUserType(int uesrType) {
		this.userType = uesrType;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	@Override
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	@Override
	public String getComonUserId() {
		return userId;
	}

	@Override
	public void setComonUserId(String comonUserId) {
		this.userId = comonUserId;
	}

	@Override
	public String getName() {
		return userName;
	}

	@Override
	public void setName(String name) {
		this.userName = name;
	}

	@Override
	public String getHeadImg() {
		return headImg;
	}

	@Override
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	@Override
	public Bitmap getHeadImgCache() {
		return headImgCache;
	}

	@Override
	public void setHeadImgCache(Bitmap headImgCache) {
		this.headImgCache = headImgCache;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accountId);
		dest.writeString(accountName);
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(headImg);
		dest.writeInt(userType);
	}

	public static final Parcelable.Creator<ComonUserBean> CREATOR = new Parcelable.Creator<ComonUserBean>() {
		@Override
		public ComonUserBean[] newArray(int size) {
			return new ComonUserBean[size];
		}

		@Override
		public ComonUserBean createFromParcel(Parcel source) {
			// Assigns the fields directly rather than through the setters, and leaves headImgCache
			// null because it was never written.
			ComonUserBean bean = new ComonUserBean();
			bean.accountId = source.readString();
			bean.accountName = source.readString();
			bean.userId = source.readString();
			bean.userName = source.readString();
			bean.headImg = source.readString();
			bean.userType=source.readInt();
			return bean;
		}
	};
}

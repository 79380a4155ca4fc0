/*
 * Contract for a user entry, either oneself or a friend, that can travel in a Parcel. It declares
 * getters and setters for account name and id, user type, user id, display name, head image URL
 * and a cached head Bitmap.
 */
package com.talmelia.bean;

import android.graphics.Bitmap;
import android.os.Parcelable;

/**
 * 用户(本人或亲友)
 */
public interface IComonUserBean extends Parcelable {

	/**
	 * Declared as geAccountName, so implementers must use exactly this name.
	 */
	String geAccountName();

	void setAccountName(String userName);

	int getUserType();

	void setUserType(int userType);

	String getAccountId();

	void setAccountId(String accountId);

	String getComonUserId();

	void setComonUserId(String comonUserId);

	String getName();

	void setName(String name);

	String getHeadImg();

	void setHeadImg(String headImg);

	Bitmap getHeadImgCache();

	void setHeadImgCache(Bitmap headImgCache);
}

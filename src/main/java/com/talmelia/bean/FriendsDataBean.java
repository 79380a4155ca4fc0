/*
 * Represents a friend user, built from a JSON object by buildFriend, exposed through the
 * IComonUserBean accessors, and passed between components as a Parcelable. Several interface
 * methods map onto differently named fields: the common user id is fid, setName writes nickname,
 * and getName prefers nickname over userName. Equality and hash code depend only on fid, so two
 * beans with the same fid count as one in sets and maps. The parcel round trip drops headImgCache
 * and otherSwitch, so a rebuilt bean has a null bitmap and otherSwitch back at 1.
 */
package com.talmelia.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.Util;

import org.json.JSONObject;

public class FriendsDataBean implements IComonUserBean,Parcelable {
	private String fid;
	private String token;
	private String mobile;
	private String nickname;
	private String validateCode;
	private String accountId;
	private String userName;
	private String headImg;
	private Bitmap headImgCache;
	/**
	 * Defaults to 10, but buildFriend overwrites it with optInt, which yields 0 when the JSON
	 * lacks "userType".
	 */
	private int uesrType=10;
	private String createDate;
	private int gender;
	private int age;
	private String birthday;
	/**
	 * Defaults to 1 and keeps that value when buildFriend cannot read the key.
	 */
	private int otherSwitch=1;
    public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	/**
	 * Returns the raw userName, unlike getUserName, which substitutes a fallback.
	 */
	@Override
	public String geAccountName() {
		
		return this.userName;
	}
	
 /**
  * Falls back first to mobile and then to a fixed default label. For example, a null userName with
  * an empty mobile returns the label.
  */
 public String getUserName() {
		if(TextUtils.isEmpty(userName)){
			if(TextUtils.isEmpty(mobile)){
				return "康康用户";
			}else{
				return mobile;
			}
		}else{
			return userName;
		}
		
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

public int getUesrType() {
		return uesrType;
	}

	public void setUesrType(int uesrType) {
		this.uesrType = uesrType;
	}

public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "FriendsDataBean [friendsid=" + fid + ", token=" + token
				+ ", mobile=" + mobile + ", nickname=" + nickname
				+ ", validateCode=" + validateCode + "]";
	}

	@Override
	public int hashCode() {
		// Hashes fid alone, matching equals; a null fid gives 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fid == null) ? 0 : fid.hashCode());
		return result;
	}

	@Override
	public void setAccountName(String userName){
		 this.userName = userName;
	 }

	public int getOtherSwitch() {
		return otherSwitch;
	}

	public void setOtherSwitch(int otherSwitch) {
		this.otherSwitch = otherSwitch;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes rather than using instanceof, so a subclass instance never equals
		// a FriendsDataBean.
		if (FriendsDataBean.class != obj.getClass())
			return false;
		FriendsDataBean other = (FriendsDataBean) obj;
		if (fid == null) {
			if (other.fid != null)
				return false;
		} else if (!fid.equals(other.fid))
			return false;
		return true;
	}

	public void setToken(String token) {
		this.token = token;
	}

public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	@Override
	public int getUserType() {
		return uesrType;
	}

	@Override
	public void setUserType(int uesrType) {
		this.uesrType = uesrType;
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
		return this.getFid();
	}

	@Override
	public void setComonUserId(String comonUserId) {
		this.setFid(comonUserId);
	}

	@Override
	public String getName() {
		// A null or empty nickname falls back to userName as stored, which may itself be null.
		if(TextUtils.isEmpty(nickname)){
    		return userName;
    	}else{
    		return nickname;
    	}

	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public void setName(String name) {
		this.setNickname(name);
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

	
	
	
	public int getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes thirteen values in a fixed order that createFromParcel reads back identically;
		// otherSwitch and headImgCache are not written.
		dest.writeString(fid);
		dest.writeString(token);
		dest.writeString(mobile);
		dest.writeString(nickname);
		dest.writeString(validateCode);
		dest.writeString(accountId);
		dest.writeString(userName);
		dest.writeString(headImg);
		dest.writeInt(uesrType);
		dest.writeString(createDate);
		dest.writeInt(gender);
		dest.writeInt(age);
		dest.writeString(birthday);
	}
	
	public static final Parcelable.Creator<FriendsDataBean> CREATOR = new Creator<FriendsDataBean>() {  
        @Override  
        public FriendsDataBean[] newArray(int size) {  
            return new FriendsDataBean[size];  
        }  
  
        @Override  
        public FriendsDataBean createFromParcel(Parcel source) {  
        	FriendsDataBean bean = new FriendsDataBean();
        	bean.fid = source.readString();
        	bean.token = source.readString();
        	bean.mobile =source.readString();
        	bean.nickname=source.readString();
        	bean.validateCode=source.readString();
        	bean.accountId=source.readString();
        	bean.userName=source.readString();
        	bean.headImg=source.readString();
        	bean.uesrType=source.readInt();
        	bean.createDate=source.readString();
        	bean.gender=source.readInt();
        	bean.age=source.readInt();
        	bean.birthday=source.readString();
        	return bean;
        }  
    };

	public static FriendsDataBean buildFriend(JSONObject obj){
		FriendsDataBean  mBean=new FriendsDataBean();
		// The JSON "myId" becomes fid through setComonUserId.
		String myId=Util.getString(obj, "myId");
		mBean.setComonUserId(myId);
		String realName=Util.getString(obj, "real_name");
		mBean.setUserName(realName);
		String mobile=Util.getString(obj, "mobile");
		String bindMobile=obj.optString("bindedMobile");
		// Takes "mobile" first and then "bindedMobile", using the first that is non-empty and
		// passes LoginUtil.isMobile. If neither does, mobile becomes empty, so getUserName returns
		// the default label when real_name is also empty.
		if(!TextUtils.isEmpty(mobile)&&LoginUtil.isMobile(mobile)){
			mBean.setMobile(mobile);
		}else if(!TextUtils.isEmpty(bindMobile)&&LoginUtil.isMobile(bindMobile)) {
			mBean.setMobile(bindMobile);
		}else{
			mBean.setMobile("");
		}
		String heardimg=Util.getString(obj, "headimg");
		mBean.setHeadImg(heardimg);
		String nickname=Util.getString(obj, "nickname");
		mBean.setNickname(nickname);
		// optInt returns 0 for a missing or non-numeric key, so an absent age or sex reads as 0.
		int age=obj.optInt("age");
		mBean.setAge(age);
		int gender=obj.optInt("sex");
		mBean.setGender(gender);
		String birthday=obj.optString("birthday");
		mBean.setBirthday(birthday);
        int userType=obj.optInt("userType");
		mBean.setUesrType(userType);
		int otherSwitch=1;
		// getInt throws when "otherSwitch" is missing or not a number; the catch prints the trace
		// and keeps the default of 1.
		try{
			otherSwitch=obj.getInt("otherSwitch");
		}catch (Exception e){
			e.printStackTrace();
		}
		mBean.setOtherSwitch(otherSwitch);
		return mBean;
	}
	
}

// Stand-in for the mhealth365 ECG device SDK: the user registered with the SDK.
package com.mhealth365.osdk;

public class UserInfo {
	public enum SEX {
		FAMALE, MALE
	}

	public enum HEART_DISEASE {
		UNKNOW
	}

	public String openId;
	public String realName;
	public SEX sex;
	public String userName;
	public int age;
	public HEART_DISEASE haveHeartDisease;
}

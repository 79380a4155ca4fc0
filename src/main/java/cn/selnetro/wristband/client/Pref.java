/*
 * Keeps app settings and session state in preferences through one lazily created PreferenceHelper.
 * In-memory fields sit in front of several values: the user, device token, push token, session id
 * and phone are read from storage once and then reused. Their setters update the field and write
 * the value back, or an empty string for absent values. The session token comes from the stored
 * user when one exists, feature switches live only in memory, and the server clock is held as a
 * static offset from the local clock. destroy drops the helper and the switch map so both are
 * rebuilt on next use.
 */
package cn.selnetro.wristband.client;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.selnetro.wristband.base.L;
import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.helper.PreferenceHelper;
import cn.selnetro.wristband.model.UserResult;

import com.talmelia.base.KApplication;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设置信息
 *  */
public class Pref {

	private PreferenceHelper mHelper;
	private ConcurrentHashMap<String, Boolean> mSwitchMap;
	private String mDeviceToken;
	private String mSessionToken;
	private String mPushToken;
	private UserResult.User mUser;
	private String mSessionId;
	private String phone;

	private int mVersionCode;
	private String mVersionName;
	public static final String KEY_SESSION_ID = "KEY_SESSION_id";
	public static final String KEY_PHONE = "key_phone";
	/**
	 * Static, so the offset is shared by every Pref instance.
	 */
	private static long mServerTime;
	/**
	 * Reads a raw string setting; the one-argument form defaults to an empty string.
	 */
	public String getPreference(String name,String defValue) {
		return getHelper().getString(name, defValue);
	}
	public String getPreference(String name) {
		return getPreference(name,"");
	}

	public void setPreference(String name,String value) {
		getHelper().putString(name,value);
	}

	public UserResult.User getUser() {
		// Loaded from preferences only while no user is cached, so after setUser the field is used
		// instead.
		if (U.isNull(mUser)) {
			mUser = I
					.getPreferenceObject(UserResult.User.class);
		}
		return mUser;
	}

	public void setUser(UserResult.User user) {
		if (U.notNull(user)) {
			mUser = user;
			I.setPreference(UserResult.User.class, user);
		} else {
			mUser = null;
			I.removePreference(UserResult.User.class);
		}
	}

	private static final String KEY_CRASH = "KEY_CRASH";
	private static final String KEY_DEVICE_TOKEN = "KEY_DEVICE_TOKEN";
	private static final String KEY_SESSION_TOKEN = "KEY_SESSION_TOKEN";
	private static final String KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN";
	private static final String KEY_USER_TPYE = "KEY_USER_TPYE";
	private static final String KEY_FIRST_START = "KEY_FIRST_START";

	private PreferenceHelper getHelper() {
		if (U.isNull(mHelper)) {
			mHelper = PreferenceHelper.create(KApplication.getContext());
		}
		return mHelper;
	}
	
	public void setCrash(String text) {
		getHelper().putString(KEY_CRASH, text);
	}

	/**
	 * Reads and clears in one call: a stored crash text is returned once, and later calls get an
	 * empty string until setCrash runs again.
	 */
	public String getCrash() {
		String text = getHelper().getString(KEY_CRASH, "");
		getHelper().putString(KEY_CRASH, "");
		return text;
	}

	public String getDeviceToken() {
		// When no token is cached or stored, a random UUID is made and stored, so later calls and
		// later reads from preferences return that same id.
		if (U.isNull(mDeviceToken)) {
			mDeviceToken = getHelper().getString(
					KEY_DEVICE_TOKEN, "");
			if (U.isNull(mDeviceToken)) {

				mDeviceToken = UUID.randomUUID().toString();
				getHelper().putString(
						KEY_DEVICE_TOKEN, mDeviceToken);
			}
		}

		return mDeviceToken;
	}

	public void setUserType(int type) {
		getHelper().putInt(KEY_USER_TPYE, type);
	}


	/**
	 * True while the stored value is still the default 0; setFirstStart writes 1, after which this
	 * returns false.
	 */
	public boolean getFirstStart() {
		int state = getHelper().getInt(KEY_FIRST_START, 0);
		return state == 0;
	}

	public void setFirstStart() {
		getHelper().putInt(KEY_FIRST_START, 1);
	}

	/**
	 * Takes the token from the current user when there is one, replacing whatever setSessionToken
	 * put in the field; the value saved under KEY_SESSION_TOKEN is not read here.
	 */
	public String getSessionToken() {
		if (U.notNull(getUser())) {
			mSessionToken = getUser().token;
		}
		return mSessionToken;
	}

	public void setSessionToken(String mSessionToken) {
		this.mSessionToken = mSessionToken;

		if (U.notNull(mSessionToken))
		{

			getHelper().putString(
					KEY_SESSION_TOKEN, mSessionToken);
		} else {

			getHelper().putString(
					KEY_SESSION_TOKEN, "");
		}
	}

	public String getPushToken() {
		if (U.isNull(mPushToken)) {
			mPushToken = getHelper().getString(
					KEY_PUSH_TOKEN, "");
		}
		return mPushToken;
	}

	public void setPushToken(String mPushToken) {
		this.mPushToken = mPushToken;
		if (U.notNull(mPushToken))
		{
			getHelper().putString(KEY_PUSH_TOKEN,
					mPushToken);
		} else {
			getHelper().putString(KEY_PUSH_TOKEN,
					"");
		}
	}

	private ConcurrentHashMap<String, Boolean> getMap() {
		if (U.isNull(mSwitchMap)) {
			mSwitchMap = new ConcurrentHashMap<String, Boolean>();
		}
		return mSwitchMap;
	}

	/**
	 * Unknown keys read as false; switches are held only in memory and are lost on destroy.
	 */
	public boolean getSwitch(String key) {
		if (getMap().containsKey(key)) {
			return getMap().get(key);
		}

		return false;
	}

	public void setSwitch(String key, boolean on) {
		getMap().put(key, on);
	}

	public void setSwitch(HashMap<String, Boolean> swicthMap) {
		if (U.notNull(swicthMap)) {
			getMap().putAll(swicthMap);
		}
	}

	public int getVersionCode() {
		// Both version getters fill both fields from one PackageInfo lookup. On
		// NameNotFoundException the error goes to L.e and the fields keep their values.
		if (U.isNull(mVersionCode)) {
			PackageInfo pinfo = null;
			try {
				pinfo = KApplication.getContext().getPackageManager()
						.getPackageInfo(
								KApplication.getContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				L.e(e);
			}
			if (U.notNull(pinfo)) {
				mVersionName = pinfo.versionName;
				mVersionCode = pinfo.versionCode;
			}
		}
		return mVersionCode;
	}

	public String getVersionName() {
		if (U.isNull(mVersionName)) {
			PackageInfo pinfo = null;
			try {
				pinfo = KApplication.getContext().getPackageManager()
						.getPackageInfo(
								KApplication.getContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				L.e(e);
			}
			if (U.notNull(pinfo)) {
				mVersionName = pinfo.versionName;
				mVersionCode = pinfo.versionCode;
			}
		}
		return mVersionName;
	}
	/**
	 * Local time plus the stored offset; before any setServerTime the offset is 0 and this is
	 * plain local time.
	 */
	public long getServerTime(){
		return System.currentTimeMillis()+mServerTime;
	}
	public void setServerTime(long servertime){
		// Non-positive times are ignored. For example, a server time of 1000500 read when the
		// local clock shows 1000000 gives an offset of 500, so later calls add 500 to local time.
		if(servertime>0){
			mServerTime = servertime - System.currentTimeMillis();
		}
	}

	public String getSessionId() {
		if (U.isNull(mSessionId)) {
			mSessionId = getHelper().getString(
					KEY_SESSION_ID, "");
		}
		return mSessionId;
	}

	public void setSessionId(String mSessionId) {
		this.mSessionId = mSessionId;
		if (U.notNull(mSessionId)) {
			getHelper().putString(KEY_SESSION_ID,
					mSessionId);
		} else {
			getHelper().putString(KEY_SESSION_ID,
					"");
		}
	}

	public String getPhone() {
		if (U.isNull(phone)) {
			phone = getHelper().getString(
					KEY_PHONE, "");
		}
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		if (U.notNull(phone)) {
			getHelper().putString(KEY_PHONE,
					phone);
		} else {
			getHelper().putString(KEY_PHONE,
					"");
		}
	}

	
	void destroy() {
		mHelper=null;
		mSwitchMap=null;
	}

}

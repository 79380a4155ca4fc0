/*
 * Application subclass that holds process-wide state: login data, screen size, image loader setup
 * and device helpers. onCreate stores the instance in a static field, so the static getters return
 * it; before onCreate runs they return null. Login data arrives through setLogin and the setters.
 * updateUserInfo merges edits into the stored login JSON, then hands that JSON to the LoginUser.
 * clearApplicationState resets all of it on logout. Pref, the ECG helper, the channel and the
 * Bluetooth measurement are created lazily on first access and kept until they are cleared.
 */
package com.talmelia.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.mhealth365.osdk.EcgOpenApiCallback;
import com.mhealth365.osdk.EcgOpenApiHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talmelia.auth.LoginUser;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.KinshipSmsReminderFriend;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.measure.BTMeasurement;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import cn.selnetro.wristband.base.BaseApplication;
import cn.selnetro.wristband.client.Pref;
import cn.selnetro.wristband.common.BloodTestService;

/**
 * 应用程序, 保存登录状态、屏幕尺寸等全局信息
 */
public class KApplication extends BaseApplication {

	/**
	 * Assigned in onCreate before super.onCreate, so the static getters already return the
	 * instance while the base class onCreate runs.
	 */
	private static KApplication self;

	// 启动页是否已加载
	public static boolean isload = false;
	// 当前显示数据的用户id
	public static int curShowDataID;
	/**
	 * Display size in pixels, read from the display metrics in onCreate.
	 */
	public static int screen_width;
	public static int screen_height;
	// 用户类型: 0 未登录, 10 普通, 40 QQ
	public static int userType;
	public static boolean isLastHealthRecordRefreshed = false;

	/**
	 * Created lazily by getPref and kept for the rest of the process.
	 */
	private static Pref pref;
	private static EcgOpenApiHelper ecgHelper;

	public BloodTestService mBloodTestService;
	public int showingIndex;

	/**
	 * isLogin reports this flag. The three-argument setLogin sets it to true and
	 * clearApplicationState sets it to false.
	 */
	private boolean login = false;
	/**
	 * The raw login JSON, whose regInfo object updateUserInfo edits. loginInfo is the LoginUser
	 * that is then handed this JSON.
	 */
	private JSONObject loginUser;
	private LoginUser loginInfo;
	private JSONObject qqLoginUser;
	private Channel channel;
	/**
	 * Held through soft references, so listed activities can still be collected; readers must
	 * expect get() to return null.
	 */
	private List<SoftReference<Activity>> activities = new ArrayList<SoftReference<Activity>>();
	private List<FriendsDataBean> allFriendsList;
	private KinshipSmsReminderFriend kinshipSmsReminderFriend;
	/**
	 * True until setNotifyMobileNet changes it.
	 */
	private boolean notifyMobileNet = true;
	private BTMeasurement btMeasurement;
	private EcgOpenApiCallback.OsdkCallback osdkCallback;

	@Override
	public void onCreate() {
		self = this;
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		// The image loader must be initialised before images are displayed with it. The two option
		// builders below configure those display calls.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static KApplication getSharedApplication() {
		return self;
	}

	public static KApplication getSelf() {
		return self;
	}

	public static Pref getPref() {
		if (pref == null) {
			pref = new Pref();
		}
		return pref;
	}

	/**
	 * Builds new options on every call, caching images both in memory and on disk.
	 */
	public static DisplayImageOptions getImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * Turns off both caches, so each display loads the image again from its source.
	 */
	public static DisplayImageOptions getImageOptionsByOnline() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
	}

	/**
	 * Keeps the SDK singleton in a static field after the first call.
	 */
	public static EcgOpenApiHelper getEcgHelperInstance() {
		if (ecgHelper == null) {
			ecgHelper = EcgOpenApiHelper.getInstance();
		}
		return ecgHelper;
	}

	public void setOsdkCallback(EcgOpenApiCallback.OsdkCallback callback) {
		this.osdkCallback = callback;
	}

	/**
	 * Passes whatever setOsdkCallback stored; if that was never called, null is passed.
	 */
	public void initEcgSdk() {
		getEcgHelperInstance().initOsdk(this, osdkCallback);
	}

	/**
	 * getContext is inherited from BaseApplication. The method answers whether the device declares
	 * USB host support.
	 */
	public static boolean hasSystemFeature_USB_HOST() {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}

	public static boolean hasSystemFeature_USB_ACCESSORY() {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY);
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/**
	 * 第三方授权登录成功后保存登录状态
	 */
	public void setLogin(LoginUser user, JSONObject loginInfo, int userType) {
		// The LoginUser goes into loginInfo and the JSON into loginUser, matching the field types.
		// userType is static, so it is shared across the whole process.
		this.loginInfo = user;
		this.loginUser = loginInfo;
		this.login = true;
		KApplication.userType = userType;
	}

	public JSONObject getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(JSONObject loginUser) {
		this.loginUser = loginUser;
	}

	public LoginUser getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginUser loginInfo) {
		this.loginInfo = loginInfo;
	}

	public JSONObject getQQLoginUser() {
		return qqLoginUser;
	}

	public void setQQLoginUser(JSONObject qqLoginUser) {
		this.qqLoginUser = qqLoginUser;
	}

	/**
	 * 清除登录状态
	 */
	public void clearApplicationState() {
		// Resets login state and user-scoped caches. The channel, the Bluetooth measurement and
		// notifyMobileNet are left untouched.
		login = false;
		loginUser = null;
		loginInfo = null;
		qqLoginUser = null;
		allFriendsList = null;
		kinshipSmsReminderFriend = null;
		userType = 0;
	}

	/**
	 * 把修改的用户信息写入当前登录用户的regInfo
	 */
	public void updateUserInfo(HashMap<String, String> map, boolean unbind) {
		// Returns without doing anything if there is no map or no login JSON. Keys are written
		// into the existing regInfo object and overwrite values under the same key; e.g. map
		// {k=new} over regInfo {k=old} leaves {k=new}.
		if (map == null || loginUser == null) {
			return;
		}
		// A missing regInfo throws here; the exception is printed and swallowed, and no keys are
		// written.
		try {
			JSONObject regInfo = loginUser.getJSONObject("regInfo");
			for (String key : map.keySet()) {
				regInfo.put(key, map.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hands the updated JSON to loginInfo.fillUser. This runs even when the merge above threw.
		if (loginInfo != null) {
			loginInfo.fillUser(loginUser, false);
		}
	}

	public Channel getChannel() {
		// Resolved once through ChannelUtil; setChannel can replace it.
		if (channel == null) {
			channel = ChannelUtil.getChannel(this);
		}
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public List<SoftReference<Activity>> getActivities() {
		return activities;
	}

	public List<FriendsDataBean> getAllFriendsList() {
		return allFriendsList;
	}

	public void setAllFriendsList(List<FriendsDataBean> allFriendsList) {
		this.allFriendsList = allFriendsList;
	}

	public KinshipSmsReminderFriend getKinshipSmsReminderFriend() {
		return kinshipSmsReminderFriend;
	}

	public void setKinshipSmsReminderFriend(KinshipSmsReminderFriend friend) {
		this.kinshipSmsReminderFriend = friend;
	}

	public boolean isNotifyMobileNet() {
		return notifyMobileNet;
	}

	public void setNotifyMobileNet(boolean notifyMobileNet) {
		this.notifyMobileNet = notifyMobileNet;
	}

	/**
	 * The handler is used only when the object is first created. Later calls return the existing
	 * object and ignore the handler passed in.
	 */
	public BTMeasurement getBTMeasurement(Handler handler) {
		if (btMeasurement == null) {
			btMeasurement = new BTMeasurement(this, handler);
		}
		return btMeasurement;
	}

	/**
	 * 更换设备后清除测量对象, 下次重新读取设备信息
	 */
	public void cleanBTMeasurement() {
		// Calls btClear, then drops the reference so the next getBTMeasurement builds a fresh
		// object.
		if (btMeasurement != null) {
			btMeasurement.btClear();
			btMeasurement = null;
		}
	}

	/**
	 * Works like cleanBTMeasurement but calls quit instead of btClear.
	 */
	public void quitBTMeasurement() {
		if (btMeasurement != null) {
			btMeasurement.quit();
			btMeasurement = null;
		}
	}

	/**
	 * False while mBloodTestService has not been assigned.
	 */
	public boolean isConnectedBluetoothLe() {
		return mBloodTestService != null && mBloodTestService.isConnected();
	}
}

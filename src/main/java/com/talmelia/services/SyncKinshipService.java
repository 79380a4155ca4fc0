/*
 * Refreshes SMS-reminder settings from the server on each intent, when the user is logged in and
 * online. onCreate builds three URLs once, each ending with the token read then.
 * syncSmsReminderStatus runs first and stores whether friend reminders are on.
 * syncSmsRemindKinship then stores the first reminder contact on the application object and saves
 * the advertisement address to preferences. Each method catches its own exceptions, so a failure
 * in the first doesn't stop the second.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.KinshipSmsReminderFriend;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取短信提醒亲友信息、获取短信提醒状态
 * 
 */
public class SyncKinshipService extends IntentService {

	private String get_sms_remind_url;
	private String get_reminder_conf_url;
	private String fetch_main_ad_url_v2;

	private static KLog kLog = KLog.getLog(SyncKinshipService.class);

	public SyncKinshipService() {
		super("com.talmelia.services.SyncKinshipService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initUrls();
	}

	private void initUrls() {
		String server = NetUtils.getServerUrl(this);
		get_sms_remind_url = String.format(
				getResources().getString(R.string.obtain_guardian_url_v2),
				server);
		get_reminder_conf_url = String.format(
				getResources().getString(R.string.get_reminder_conf_url),
				server);
		fetch_main_ad_url_v2 = String.format(
				getResources().getString(R.string.fetch_main_ad_url_v2),
				server);

		String token = CommonActivity.getToken();
		get_sms_remind_url += (token == null ? "" : token);
		get_reminder_conf_url += (token == null ? "" : token);
		fetch_main_ad_url_v2 += (token == null ? "" : token);
		// The channel code is read here in onCreate and stays fixed for this service instance.
		fetch_main_ad_url_v2 += "&channel="
				+ KApplication.getSelf().getChannel().code;

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!KApplication.getSelf().isLogin()
				|| !Util.getNetworkIsAvailable(getApplicationContext())) {
			return;
		}

		syncSmsReminderStatus();
		syncSmsRemindKinship();
	}

	/**
	 * 获取短信提醒亲友信息
	 */
	private void syncSmsRemindKinship() {
		try {
			JSONObject json = Util.getContent(get_sms_remind_url);
			if (Util.isSuccessful(json)) {
				// The friend is replaced only on success, though a null parse result does replace
				// it. A failed reply keeps the previous friend.
				KApplication.getSelf().setKinshipSmsReminderFriend(
						parseJsonToSmsBean(json));
			}

			// This shares the try with the guardian fetch, so if that fetch throws, the ad address
			// isn't requested.
			JSONObject advertisementJson = Util.getContent(fetch_main_ad_url_v2);
			if (Util.isSuccessful(advertisementJson)) {
				String jumpUrl = advertisementJson.optString("advertisementAddress");
				SharedPreferencesUtil.saveAdvertisementAddress(getApplicationContext(),
						jumpUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析短信提醒的亲友列表
	 * 
	 * @param json
	 * @return
	 */
	private KinshipSmsReminderFriend parseJsonToSmsBean(JSONObject json) {
		if (json != null) {
			JSONArray records = json.optJSONArray("records");
			if (records != null) {
				List<KinshipSmsReminderFriend> smsRemindKinships = new ArrayList<KinshipSmsReminderFriend>();
				for (int i = 0; i < records.length(); i++) {

					// optJSONObject returns null for entries that aren't objects, and those are
					// skipped.
					JSONObject lNumberObj = records.optJSONObject(i);

					if (lNumberObj != null) {

						KinshipSmsReminderFriend kinshipSmsReminderFriend = new KinshipSmsReminderFriend();

						kinshipSmsReminderFriend.id = lNumberObj.optInt("id");
						kinshipSmsReminderFriend.userId = lNumberObj
								.optInt("userId");
						kinshipSmsReminderFriend.guardianName = lNumberObj
								.optString("guardianName");
						kinshipSmsReminderFriend.guardianAccount = lNumberObj
								.optString("guardianAccount");

						smsRemindKinships.add(kinshipSmsReminderFriend);
					}
				}

				// Only the first parsed record is kept; a list with no valid records gives null.
				return smsRemindKinships.isEmpty() ? null : smsRemindKinships.get(0);
			}
		}
		return null;
	}

	/**
	 * 获取短信提醒状态
	 */
	private void syncSmsReminderStatus() {
		try {
			JSONObject json = Util.getContent(get_reminder_conf_url);
			if (Util.isSuccessful(json)) {
				JSONObject reminderConf = json.optJSONObject("reminderConf");
				int isFriendReminder = Util.getIntValueInJSON(reminderConf,
						"isFriendReminder");

				// Only a value of exactly 1 turns family reminders on; 0 or any other number
				// stores false.
				SharedPreferencesUtil.saveFamilyRemind(getApplicationContext(),
						isFriendReminder == 1);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

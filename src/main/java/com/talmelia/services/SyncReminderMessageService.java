/*
 * Reads the reminder configuration from the server on each intent and stores two switches in
 * preferences, one for the user and one for associated people. The URL is built once in onCreate
 * with the token read then.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import org.json.JSONObject;

/**
 * 该IntentService用于同步本人和设备关联人开启和关闭“推送消息”和“短信提醒”的状态
 *
 */
public class SyncReminderMessageService extends IntentService {

	private String get_kinship_reminder_conf_url;

	public SyncReminderMessageService() {
		super("com.talmelia.services.SyncReminderMessageService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		String server = NetUtils.getServerUrl(this);
		get_kinship_reminder_conf_url = String.format(getResources().getString(R.string.get_kinship_reminder_conf_url), server);
		
		String token = CommonActivity.getToken();
		get_kinship_reminder_conf_url += (token == null ? "" : token);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			JSONObject json = Util.getContent(get_kinship_reminder_conf_url);
			// Nothing is saved when the reply fails or lacks reminderConf, so the stored switches
			// keep their old values.
			if (Util.isSuccessful(json)) {
				JSONObject reminderConf = json.optJSONObject("reminderConf");

				if (reminderConf != null) {
					// Both default to 1, so a missing or non-numeric field is stored as on. The
					// separate try blocks let one bad field leave the other's value intact.
					int myselfSwitch = 1;
					int othersSwitch = 1;
					try {
						myselfSwitch = reminderConf.getInt("myselfSwitch");
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						othersSwitch = reminderConf.getInt("othersSwitch");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only 1 counts as on; for example, myselfSwitch 0 stores false.
					SharedPreferencesUtil.saveMyRemind(getApplicationContext(), myselfSwitch == 1);
					SharedPreferencesUtil.saveOthersRemind(getApplicationContext(), othersSwitch == 1);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

/*
 * Uploads locally stored health measurements that are not yet marked uploaded, then fetches the
 * newest measurement from the server and stores it if it is absent locally. onCreate sets up the
 * database and the upload URL, loading the token and current user only when logged in and online.
 * Each handled intent repeats that check, then obtainHealthData sends the records one request at a
 * time and downloadNewestHealthData runs.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.auth.LoginUser;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.db.DBManager;
import com.talmelia.fragment.data.HostMeatureResultUtil;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 上传健康数据
 * 
 */
public class UploadHealthRecordService extends IntentService {

	private static final String TAG = "UploadHealthRecordService";

	private DBManager mgr;

	private String saveCheckUrl = null;

	private int userId;
	private LoginUser nowUser;

	public UploadHealthRecordService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mgr = new DBManager(this);
		String url = NetUtils.getServerUrl(this);
		saveCheckUrl = String.format(this.getResources().getString(
				R.string.add_health_check_url2), url);
		// If the service is created while logged out or offline, no token is appended, nowUser
		// stays null and userId stays 0, and these values hold for every later intent of this
		// instance.
		if (ifUserLogin() && getNetworkIsAvailable()) {
			saveCheckUrl += getToken();
			nowUser = SharedPreferencesUtil.getLoginUser(this);
			userId = nowUser._id;
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ifUserLogin() && getNetworkIsAvailable()) {
			obtainHealthData();
			downloadNewestHealthData();
		}
	}

	/**
	 * @description 下载测量结果最新的数据
	 * 
	 */
	private void downloadNewestHealthData() {
		JSONObject item = HostMeatureResultUtil.getMeatureItemData();
		HealthRecord one = (new HostMeatureResultUtil()).getMeatureRecord(
				getApplicationContext(), item);
		if (one != null) {
			// The record is inserted only when isHealthRecordExsist reports it absent, so repeated
			// runs do not duplicate the same measurement.
			DBManager manager = new DBManager(getApplicationContext());
			boolean isExsist = manager.isHealthRecordExsist(one);
			if (!isExsist) {
				manager.insertHealthRecord(one);
				KLog.d(getClass(), "从服务器获取最新的健康数据：" + one);
			}
		}
	}

	/**
	 * @description 本地获取未上传的数据，并执行上传操作
	 * 
	 */
	private void obtainHealthData() {
		List<HealthRecord> items = mgr.findNoUploadHealthRecords(userId);

		if (items.size() == 0)
			return;
		parseHealthData(items);
	}

	private void parseHealthData(List<HealthRecord> items) {

		for (HealthRecord item : items) {
			HashMap<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("sbp", String.valueOf(item.sbp_value));
			requestMap.put("dbp", String.valueOf(item.dbp_value));
			requestMap.put("pulse", String.valueOf(item.pulse_value));
			requestMap.put("measureTime", item.record_datetime);
			requestMap.put("note", item.note);
			requestMap.put("familyID", String.valueOf(item.family_id));
			requestMap.put("mobile", item.mobile);
			requestMap.put("measureType", item.measureType);
			requestMap.put("risk", String.valueOf(item.indicator));
			requestMap.put("evaluationValue", String.valueOf(item.evaluation));
			// Login and network are checked again for each record; a skipped record keeps its
			// upload state.
			if (!ifUserLogin() || !getNetworkIsAvailable()) {
				continue;
			}

			// For userType 40 the third-party credentials are added only when both openId and
			// access_token are non-empty; otherwise the record is posted without them.
			if (KApplication.userType == 40) {
				try {
					if (nowUser != null) {
						String openId = nowUser.openId;
						String access_token = nowUser.access_token;
						if (!(openId == null || openId.isEmpty()
								|| access_token == null || access_token
								.isEmpty())) {
							requestMap.put("access_token", access_token);
							requestMap.put("oauth_consumer_key", "YOUR_APP_ID");
							requestMap.put("openid", openId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			JSONObject resultInfo = Util.postInfo(this.saveCheckUrl,
					requestMap, null, null, false);
			KLog.e("----UploadHealthservice", "上传情况------: " + resultInfo);
			// Only a successful response marks the record UPLOADED in the database; a failed one
			// keeps its state and the loop moves on to the next record.
			if (CommonActivity.isSuccessful(resultInfo)) {
				item.isUpload = HealthRecord.UPLOADED;
				mgr.updateHealthRecord(item);
			}

		}
	}

	/**
	 * Returns null when there is no login user or its JSON has no string under token, because
	 * getString throws and the error is printed.
	 */
	public static String getToken() {
		JSONObject loginUser = KApplication.getSharedApplication()
				.getLoginUser();

		if (loginUser == null) {
			return null;
		}

		try {
			return loginUser.getString("token");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean getNetworkIsAvailable() {
		return Util.getNetworkIsAvailable(this);
	}

	public boolean ifUserLogin() {
		return KApplication.getSharedApplication().isLogin();
	}

}

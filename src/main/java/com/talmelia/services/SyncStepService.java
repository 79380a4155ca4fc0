/*
 * Fetches the user's pedometer history from the server and stores it through DBManager. onCreate
 * builds a URL template once per service instance, holding the session token and
 * {startDate}/{endDate} placeholders. Each handled intent fills the placeholders with dates from
 * DateUtil and calls obtainData, which writes to the database only when the response is
 * successful.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.NetUtils;

import org.json.JSONObject;

/**
 * @description 同步计步数据
 * 
 */
public class SyncStepService extends IntentService {

	private static String TAG = "SyncStepService";

	private DBManager mgr;
	private String getStepUrl = null;

	public SyncStepService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mgr = new DBManager(this);
		getStepUrl = getServiceUrl();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String userStartDate = DateUtil.curLastYear();
		String endDate = DateUtil.curDateLastDay();
		obtainData(userStartDate, endDate);
	}

	private void obtainData(String startDate, String endDate) {
		JSONObject resultInfo = null;

		// The replacements produce a new string, so the template stays intact for later intents
		// with other dates.
		String url = getStepUrl.replace("{endDate}", endDate).replace(
				"{startDate}", startDate);
		try {
			resultInfo = JsonUtil.getPedometer(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (CommonActivity.isSuccessful(resultInfo)) {

			mgr = getDBManager();
			if (null != mgr) {
				mgr.insertPedometers(resultInfo);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private DBManager getDBManager() {
		if (mgr == null) {
			mgr = new DBManager(this);
		}
		return mgr;
	}

	private String getServiceUrl() {
		String token = CommonActivity.getToken();
		String url = NetUtils.getServiceUrl(KApplication
				.getSharedApplication().getApplicationContext(),
				R.string.get_step_url_v2);
		// The token is read when the service is created, so a later token change is used only by a
		// new instance; a null token adds nothing.
		String serviceUrl = url + (token == null ? "" : token)
				+ "&startDate={startDate}&endDate={endDate}";
		return serviceUrl;
	}

}

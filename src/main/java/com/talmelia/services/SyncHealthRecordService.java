/*
 * Fetches health records from the server for a date range, inserts them into the local database,
 * then records that the sync happened and stops itself. onStartCommand reads optional start and
 * end dates from the intent. A background thread fills the URL's date placeholders, makes the
 * request and posts the outcome to mHandler, which runs on the thread that created the service and
 * saves records there. The URL template is chosen once in onCreate from dataType. mgr is shared by
 * the handler path and onDestroy.
 */
package com.talmelia.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.db.DBManager;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SyncHealthRecordService extends Service {
	public final String TAG = SyncHealthRecordService.class.getSimpleName();
	private DBManager mgr = null;
	private String hRecordUrl = null;

	private SimpleDateFormat fulldateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());

	/**
	 * The 24H and ALL values are appended as measureType. Any other dataType, DATA_SINGLE
	 * included, selects the URL without measureType.
	 */
	public static final int DATA_SINGLE = 1;
	public static final int DATA_24H = 24;
	public static final int DATA_ALL = 23;
	/**
	 * Only getRecordUrl reads this, and only in onCreate, so a setDataType call after onCreate
	 * leaves hRecordUrl unchanged.
	 */
	private int dataType = DATA_ALL;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 2100 means success and posts -1 afterwards; 2101 is a failure and stops the service
			// without saving, so the next sync starts again from the last synced date. Any other
			// code, including -1, saves the sync flag as true and stops the service.
			if (msg.what == 2100) {
				JSONObject data = (JSONObject) msg.obj;
				saveDataToLocal(data);
				mHandler.sendEmptyMessage(-1);
			} else if (msg.what == 2101) {
				KLog.d(TAG, "fail to obtain health record");
				SyncHealthRecordService.this.stopSelf();
			} else {
				SharedPreferencesUtil.saveSyncHealthRecord(
						getApplicationContext(), true);
				SyncHealthRecordService.this.stopSelf();
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate() {
		mgr = getDBManager();
		hRecordUrl = getRecordUrl();
		super.onCreate();
	}

	private DBManager getDBManager() {
		if (mgr == null) {
			mgr = new DBManager(this);
		}

		return mgr;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Date startDate = null;
		Date endDate = null;
		if (intent != null) {

			// Missing extras come back null. A null start date makes the worker use the last sync
			// date stored in preferences.
			startDate = (Date) intent.getSerializableExtra("start_date");
			endDate = (Date) intent.getSerializableExtra("end_date");
		}
		if (endDate == null) {
			// Defaults to the current time, so obtainData always gets an end date from here.
			endDate = Calendar.getInstance().getTime();
		}
		if (!KApplication.getSharedApplication().isLogin()) {
			// When not logged in, -1 goes straight to the flag-saving branch and the service stops
			// without making a request.
			mHandler.sendEmptyMessage(-1);
		} else {
			obtainData(startDate, endDate);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void obtainData(final Date startDate, final Date endDate) {

		new Thread() {

			public void run() {

				// replace returns new strings, so hRecordUrl keeps its placeholders for later
				// start commands.
				String r = hRecordUrl;
				if (startDate == null) {
					// lastSyncDate的获取
					r = r.replace("{startDate}", SharedPreferencesUtil
							.getSyncHealthRecordDate(getApplicationContext()));
				} else {
					r = r.replace("{startDate}",
							fulldateFormat.format(startDate));
				}
				if (endDate == null) {
					r = r.replace("{endDate}",
							fulldateFormat.format(new Date()));
				} else {
					r = r.replace("{endDate}", fulldateFormat.format(endDate));

				}

				KLog.d(TAG, "mrecordUrl=" + r);
				JSONObject data = null;
				try {
					data = Util.getContent(r);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A fetch that throws leaves data null, and the message code then rests on
				// isSuccessful's verdict for null.
				Message msg = Message.obtain();
				msg.obj = data;

				if (CommonActivity.isSuccessful(data)) {
					msg.what = 2100;
				} else {
					msg.what = 2101;
				}

				mHandler.sendMessage(msg);

			};

		}.start();

	}

	private synchronized void saveDataToLocal(JSONObject data) {

		if (data == null) {
			return;
		}

		// Fetched again because onDestroy sets mgr to null; getDBManager then creates a new
		// manager instead of using a released one.
		mgr = getDBManager();

		if (mgr != null) {
			mgr.insertHealthRecords(data);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (null != mgr) {
			mgr.releaseResource();
			// Cleared after release so getDBManager won't hand out the released manager.
			mgr = null;
		}
		super.onDestroy();
	}

	/**
	 * dataType 24 picks the 24-hour URL, 23 the all-records URL, and any other value the plain
	 * one.
	 */
	private String getRecordUrl() {

		if (getDataType() == DATA_24H) {
			return get24HServiceUrl();
		} else if (getDataType() == DATA_ALL) {
			return getAllServiceUrl();
		} else {
			return getServiceUrl();
		}

	}

	private String getServiceUrl() {
		String mToken = CommonActivity.getToken();
		String server_url = NetUtils
				.getServiceUrl(KApplication.getSharedApplication()
						.getApplicationContext(),
						R.string.obtain_health_records_url_v2);
		String url = server_url + (mToken == null ? "" : mToken);
		// The placeholders are filled per request in obtainData; for example, {startDate} becomes
		// a yyyy-MM-dd string.
		return url + "&startDate={startDate}&endDate={endDate}";
	}
	
	private String get24HServiceUrl() {
		String mToken = CommonActivity.getToken();
		String server_url = NetUtils
				.getServiceUrl(KApplication.getSharedApplication()
						.getApplicationContext(),
						R.string.obtain_health_records_url_v2);
		String url = server_url + (mToken == null ? "" : mToken);
		return url + "&startDate={startDate}&endDate={endDate}&measureType=" + DATA_24H;
	}
	
	private String getAllServiceUrl() {
		String mToken = CommonActivity.getToken();
		String server_url = NetUtils
				.getServiceUrl(KApplication.getSharedApplication()
						.getApplicationContext(),
						R.string.obtain_health_records_url_v2);
		String url = server_url + (mToken == null ? "" : mToken);
		return url + "&startDate={startDate}&endDate={endDate}&measureType=" + DATA_ALL;
	}

	/**
	 * 获取同步的时间类型
	 */
	public int getDataType() {
		return dataType;
	}

	/**
	 * 设置同步的时间类型
	 * @param  dataType
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

}

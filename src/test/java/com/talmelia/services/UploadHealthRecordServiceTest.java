package com.talmelia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.activities.CommonActivity;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reading kept on the phone while it could not be sent reaches the server on the next run. */
@RunWith(RobolectricTestRunner.class)
public class UploadHealthRecordServiceTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void storedReadingIsUploaded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestUsers.register("abc123");
		int me = SharedPreferencesUtil.getLoginUser(app)._id;
		DBManager db = new DBManager(app);
		HealthRecord reading = new HealthRecord(132, 86, 70, "2026-12-01 08:00:00", "");
		reading.family_id = me;
		reading.measureType = "1";
		db.insertHealthRecord(reading);

		Robolectric.buildIntentService(UploadHealthRecordService.class, new Intent(app, UploadHealthRecordService.class))
				.create().handleIntent();
		assertTrue(db.findNoUploadHealthRecords(me).isEmpty());
		JSONArray onServer = Util.getContent(NetUtils.getServiceUrl(app, R.string.obtain_health_records_url_v2)
				+ CommonActivity.getToken() + "&measureType=23").getJSONArray("records");
		assertEquals(1, onServer.length());
		assertEquals(132, onServer.getJSONObject(0).getInt("sbp"));
		assertEquals("2026-12-01 08:00:00", onServer.getJSONObject(0).getString("time"));
	}

	@Test
	public void refusedReadingStaysForTheNextRun() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestUsers.register("abc123");
		int me = SharedPreferencesUtil.getLoginUser(app)._id;
		DBManager db = new DBManager(app);
		HealthRecord reading = new HealthRecord(132, 86, 70, "", ""); // no time: the server refuses it
		reading.family_id = me;
		db.insertHealthRecord(reading);

		Robolectric.buildIntentService(UploadHealthRecordService.class, new Intent(app, UploadHealthRecordService.class))
				.create().handleIntent();
		assertEquals(1, db.findNoUploadHealthRecords(me).size());
	}
}

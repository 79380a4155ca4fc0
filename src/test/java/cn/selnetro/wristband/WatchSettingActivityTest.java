/*
 * Tests the watch settings screen against a FakeWatch and the local replacement server, which runs
 * for the whole class. Before each test, BLUETOOTH_CONNECT is granted, the watch is connected,
 * WatchSettingActivity is built and 100 ms of looper time lets its opening write go out. Menu
 * actions go through confirm, which taps a row and accepts the dialog it opens. The tests then
 * check the frame the app wrote and feed the watch's replies back. The sync test also signs a user
 * up and checks the record in the local database and on the server.
 */
package cn.selnetro.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import cn.selnetro.wristband.common.BloodTestService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** The watch menu: its history synced to the account, its sampling switch, clock and clearing. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingActivityTest {

	private BloodTestService service;
	private FakeWatch watch;
	private ActivityController<WatchSettingActivity> controller;

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Before
	public void open() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		service = FakeWatch.createService();
		watch = FakeWatch.connect(service);
		controller = Robolectric.buildActivity(WatchSettingActivity.class).setup();
		// The screen writes a frame when it opens, which readsTheSwitchAndSetsTheClock expects to
		// be the newest frame at its start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void close() {
		controller.destroy();
		service.disConnect();
	}

	/** Taps a menu row and confirms the question it asks. */
	private void confirm(int id) {
		// The row must open a dialog, or getLatestDialog returns an older dialog or null.
		controller.get().findViewById(id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		// Gives work the app posted 100 ms of looper time to send its frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void syncsTheHistoryToTheAccount() throws Exception {
		// Registering signs the user in on the app's threads, and the wait below holds the test
		// until the login is seen, before the user id is read.
		TestUsers.register("abc123");
		TestUsers.waitFor(() -> KApplication.getSharedApplication().isLogin());
		// Records are kept per user id, passed as a string here and as an int to
		// findNoUploadHealthRecords below.
		final String myId = String.valueOf(LoginUtil.getCurrentUserId());
		final DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Opened here first: two helpers creating the database at once each run onCreate, which
		// drops the table the other has just written.
		assertNull(db.findLatestHealthRecord(myId));
		confirm(R.id.sync_blood);
		assertEquals("5A0002010003", watch.lastFrame());
		// one record: 24-03-05 09:07, 130/85 mmHg, pulse 72
		watch.send("5A000818030509070082");
		// The record is saved and uploaded on the app's own threads, so the database is polled
		// rather than read at once.
		watch.send("55480000");

		TestUsers.waitFor(() -> db.findLatestHealthRecord(myId) != null);
		HealthRecord saved = db.findLatestHealthRecord(myId);
		assertEquals(130, saved.sbp_value);
		assertEquals(85, saved.dbp_value);
		assertEquals(72, saved.pulse_value);
		// An empty not-uploaded list shows the app marked the record as uploaded.
		assertTrue(db.findNoUploadHealthRecords(Integer.parseInt(myId)).isEmpty());

		// Asks the server directly, with the URL and token the app uses, for the records of that
		// one day.
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("startDate", "2024-03-05");
		query.put("endDate", "2024-03-05");
		query.put("measureType", "");
		JSONObject stored = Util.postInfo(NetUtils.getServiceUrl(RuntimeEnvironment.getApplication(),
				R.string.obtain_health_records_url_v2) + CommonActivity.getToken(), query, null, null, false);
		JSONArray records = stored.getJSONArray("records");
		// Exactly one record shows the sync sent it once.
		assertEquals(1, records.length());
		assertEquals(130, records.getJSONObject(0).getInt("sbp"));
		assertEquals(85, records.getJSONObject(0).getInt("dbp"));
		assertEquals("2024-03-05 09:07:00", records.getJSONObject(0).getString("time"));
	}

	@Test
	public void readsTheSwitchAndSetsTheClock() {
		assertEquals("5A0002040006", watch.lastFrame());
		// The watch's reply sets the dynamic_time_switch preference, which reads back as the
		// string "1".
		watch.send("5A0002040A0C");
		assertEquals("1", KApplication.getPref().getPreference("dynamic_time_switch", ""));

		confirm(R.id.sync_times);
		// The clock frame carries the current time, so only its start, its length and its checksum
		// are checked.
		String frame = watch.lastFrame();
		assertTrue(frame, frame.startsWith("5A000720"));
		// 22 hex digits are 11 bytes: the first byte, nine bytes the checksum covers, and the
		// checksum.
		assertEquals(22, frame.length());
		int chk = 0;
		// XORs the bytes at hex positions 2 to 19, and the pair at 20 must equal the result; with
		// the fixed start 5A 00 07 20 the fold begins 00^07=07, then 07^20=27.
		for (int i = 2; i < 20; i += 2) {
			chk ^= Integer.parseInt(frame.substring(i, i + 2), 16);
		}
		assertEquals(String.format("%02X", chk), frame.substring(20));
		// The same reply frame acknowledges both the clock and the clearing, and the toast shows
		// which action succeeded.
		watch.send("5A0002400042");
		assertEquals("时间同步成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearsTheHistory() {
		confirm(R.id.del_history);
		// Clearing writes one frame once the dialog is confirmed.
		assertEquals("5A0002020000", watch.lastFrame());
		watch.send("5A0002400042");
		assertEquals("历史数据清除成功", ShadowToast.getTextOfLatestToast());
	}
}

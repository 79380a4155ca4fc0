package cn.selnetro.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.auth.RegisterActivity;
import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.server.KServer;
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
import java.util.concurrent.Callable;

/** The watch menu: its history synced to the account, its sampling switch, clock and clearing. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingActivityTest {

	private static KServer server;
	private static int nextMobile = 0;

	private BloodTestService service;
	private FakeWatch watch;
	private ActivityController<WatchSettingActivity> controller;

	@BeforeClass
	public static void startServer() {
		server = KServer.start(8086);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void open() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		service = FakeWatch.createService();
		watch = FakeWatch.connect(service);
		controller = Robolectric.buildActivity(WatchSettingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void close() {
		controller.destroy();
		service.disConnect();
	}

	/** Taps a menu row and confirms the question it asks. */
	private void confirm(int id) {
		controller.get().findViewById(id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Signs a new user up through RegisterActivity, which logs them in. */
	private static void register() throws Exception {
		String mobile = "1390015" + String.format("%04d", nextMobile++);
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.k_auth_act_register_et_mobile)).setText(mobile);
		a.findViewById(R.id.k_auth_act_register_btn_verify_obtain).performClick();
		String sent = a.getString(R.string.k_auth_act_register_tip_verifycode_success_get_msg);
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.k_auth_act_login_et_nickName)).setText("小明");
		((EditText) a.findViewById(R.id.k_auth_act_register_et_verify)).setText(server.smsCode(mobile));
		((EditText) a.findViewById(R.id.k_auth_act_password)).setText("abc123");
		a.findViewById(R.id.k_auth_act_register_btn).performClick();
		waitFor(() -> KApplication.getSharedApplication().isLogin());
	}

	/** Runs the main looper while the app's threads work, until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("condition not reached", condition.call());
	}

	@Test
	public void syncsTheHistoryToTheAccount() throws Exception {
		register();
		confirm(R.id.sync_blood);
		assertEquals("5A0002010003", watch.lastFrame());
		// one record: 24-03-05 09:07, 130/85 mmHg, pulse 72
		watch.send("5A000818030509070082");
		watch.send("55480000");

		final String myId = String.valueOf(LoginUtil.getCurrentUserId());
		final DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		waitFor(() -> db.findLatestHealthRecord(myId) != null);
		HealthRecord saved = db.findLatestHealthRecord(myId);
		assertEquals(130, saved.sbp_value);
		assertEquals(85, saved.dbp_value);
		assertEquals(72, saved.pulse_value);
		assertTrue(db.findNoUploadHealthRecords(Integer.parseInt(myId)).isEmpty());

		HashMap<String, String> query = new HashMap<String, String>();
		query.put("startDate", "2024-03-05");
		query.put("endDate", "2024-03-05");
		query.put("measureType", "");
		JSONObject stored = Util.postInfo(NetUtils.getServiceUrl(RuntimeEnvironment.getApplication(),
				R.string.obtain_health_records_url_v2) + CommonActivity.getToken(), query, null, null, false);
		JSONArray records = stored.getJSONArray("records");
		assertEquals(1, records.length());
		assertEquals(130, records.getJSONObject(0).getInt("sbp"));
		assertEquals(85, records.getJSONObject(0).getInt("dbp"));
		assertEquals("2024-03-05 09:07:00", records.getJSONObject(0).getString("time"));
	}

	@Test
	public void readsTheSwitchAndSetsTheClock() {
		assertEquals("5A0002040006", watch.lastFrame());
		watch.send("5A0002040A0C");
		assertEquals("1", KApplication.getPref().getPreference("dynamic_time_switch", ""));

		confirm(R.id.sync_times);
		String frame = watch.lastFrame();
		assertTrue(frame, frame.startsWith("5A000720"));
		assertEquals(22, frame.length());
		int chk = 0;
		for (int i = 2; i < 20; i += 2) {
			chk ^= Integer.parseInt(frame.substring(i, i + 2), 16);
		}
		assertEquals(String.format("%02X", chk), frame.substring(20));
		watch.send("5A0002400042");
		assertEquals("时间同步成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearsTheHistory() {
		confirm(R.id.del_history);
		assertEquals("5A0002020000", watch.lastFrame());
		watch.send("5A0002400042");
		assertEquals("历史数据清除成功", ShadowToast.getTextOfLatestToast());
	}
}

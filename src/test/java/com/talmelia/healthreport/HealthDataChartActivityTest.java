package com.talmelia.healthreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.auth.RegisterActivity;
import com.talmelia.base.KApplication;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.measure.ManualInputMeasureActivity;
import com.talmelia.meatureresult.SingleMeatureResultActivity;
import com.talmelia.server.KServer;
import com.talmelia.utils.LoginUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** "My report": the user's saved readings reach the record list and the week/month report cards. */
@RunWith(RobolectricTestRunner.class)
public class HealthDataChartActivityTest {

	private static KServer server;

	@BeforeClass
	public static void startServer() {
		server = KServer.start(8086);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("condition not reached", condition.call());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void registerUser() throws Exception {
		final String mobile = "13700150001";
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.k_auth_act_register_et_mobile, mobile);
		a.findViewById(R.id.k_auth_act_register_btn_verify_obtain).performClick();
		waitFor(() -> server.smsCode(mobile) != null);
		type(a, R.id.k_auth_act_login_et_nickName, "小刚");
		type(a, R.id.k_auth_act_register_et_verify, server.smsCode(mobile));
		type(a, R.id.k_auth_act_password, "abc123");
		a.findViewById(R.id.k_auth_act_register_btn).performClick();
		waitFor(() -> KApplication.getSharedApplication().isLogin());
	}

	/** Types a reading by hand as a user does; the result screen then saves it. */
	static void saveReading(String sbp, String dbp, String pulse) throws Exception {
		ManualInputMeasureActivity input = Robolectric.buildActivity(ManualInputMeasureActivity.class).setup().get();
		type(input, R.id.et_systolic, sbp);
		type(input, R.id.et_diastolic, dbp);
		type(input, R.id.et_rate, pulse);
		input.findViewById(R.id.k_header_btn_confirm).performClick();
		Intent next = shadowOf(input).getNextStartedActivity();
		ShadowToast.reset();
		SingleMeatureResultActivity a = Robolectric.buildActivity(SingleMeatureResultActivity.class, next).setup().get();
		waitFor(() -> "测量记录已保存".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reportShowsSavedReadingsInListAndCards() throws Exception {
		registerUser();
		saveReading("135", "85", "72");
		saveReading("185", "112", "90");

		KApplication.curShowDataID = LoginUtil.getCurrentUserId();
		final HealthDataChartActivity a = Robolectric.buildActivity(HealthDataChartActivity.class).setup().get();
		final TextView weekTotal = (TextView) a.findViewById(R.id.week_total_num);
		waitFor(() -> "记录2次".equals(weekTotal.getText().toString()));
		assertEquals("严重1次", ((TextView) a.findViewById(R.id.week_high_num)).getText().toString());
		assertEquals("记录2次", ((TextView) a.findViewById(R.id.month_total_num)).getText().toString());

		// The list tab shows the single readings the chart was drawn from.
		final ListView list = (ListView) a.findViewById(R.id.listView_activity_heath_data);
		waitFor(() -> {
			a.findViewById(R.id.btn_bottom_left_activity_health_data).performClick();
			a.findViewById(R.id.btn_bottom_center_activity_health_data).performClick();
			return list.getAdapter().getCount() == 2;
		});
		HealthRecord first = (HealthRecord) list.getAdapter().getItem(0);
		HealthRecord second = (HealthRecord) list.getAdapter().getItem(1);
		assertEquals(320, first.sbp_value + second.sbp_value);
		assertEquals(162, first.pulse_value + second.pulse_value);
	}
}

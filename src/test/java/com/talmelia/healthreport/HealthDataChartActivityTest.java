/*
 * Checks "my report" against two saved readings. The first test sets the static
 * KApplication.curShowDataID to the current user, builds the chart screen and waits for the week
 * and month counts. It then switches to the list tab until both readings are listed, and compares
 * their order with the chart's private ohlc field. The second test clicks the week card, builds
 * the browser from the recorded intent and reads the loaded URL straight from the test server to
 * check the report page.
 */
package com.talmelia.healthreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.activities.MyBrowserActivity;
import com.talmelia.base.KApplication;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.healthreport.kline.entity.BPEntity;
import com.talmelia.meatureresult.MeatureResultActivityTest;
import com.talmelia.utils.LoginUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import java.net.URL;
import java.util.Scanner;

/** "My report": the user's saved readings reach the record list, the week/month report cards and the week card's web report. */
@RunWith(RobolectricTestRunner.class)
public class HealthDataChartActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void reportShowsSavedReadingsInListAndCards() throws Exception {
		TestUsers.register("abc123");
		MeatureResultActivityTest.saveReading("135", "85", "72");
		// The second reading is the one expected to be counted as severe on the week card.
		MeatureResultActivityTest.saveReading("185", "112", "90");

		// The screen shows data for whatever id this static field holds, so it is set to the
		// current user before the activity is built.
		KApplication.curShowDataID = LoginUtil.getCurrentUserId();
		final HealthDataChartActivity a = Robolectric.buildActivity(HealthDataChartActivity.class).setup().get();
		final TextView weekTotal = (TextView) a.findViewById(R.id.week_total_num);
		TestUsers.waitFor(() -> "记录2次".equals(weekTotal.getText().toString()));
		assertEquals("严重1次", ((TextView) a.findViewById(R.id.week_high_num)).getText().toString());
		assertEquals("记录2次", ((TextView) a.findViewById(R.id.month_total_num)).getText().toString());

		// The list tab shows the single readings the chart was drawn from.
		final ListView list = (ListView) a.findViewById(R.id.listView_activity_heath_data);
		// The left and then the centre bottom buttons are clicked each time the condition is
		// checked, so the screen keeps being switched to the list tab until both readings are
		// listed.
		TestUsers.waitFor(() -> {
			a.findViewById(R.id.btn_bottom_left_activity_health_data).performClick();
			a.findViewById(R.id.btn_bottom_center_activity_health_data).performClick();
			return list.getAdapter().getCount() == 2;
		});
		// The list reads newest first; the chart draws the newest reading on the right.
		assertEquals(185, ((HealthRecord) list.getAdapter().getItem(0)).sbp_value);
		assertEquals(135, ((HealthRecord) list.getAdapter().getItem(1)).sbp_value);
		// ohlc is a private field read by reflection; it holds the readings oldest first, the
		// reverse of the list above.
		List<BPEntity> drawn = ReflectionHelpers.getField(a, "ohlc");
		assertEquals(135, drawn.get(0).getS_avg());
		assertEquals(185, drawn.get(1).getS_avg());
	}

	@Test
	public void weekCardOpensTheServersWeekReport() throws Exception {
		TestUsers.register("abc123");
		MeatureResultActivityTest.saveReading("135", "85", "72");
		MeatureResultActivityTest.saveReading("185", "112", "90");

		HealthDataChartActivity a = Robolectric.buildActivity(HealthDataChartActivity.class).setup().get();
		a.findViewById(R.id.weeklayout).performClick();
		MyBrowserActivity b = Robolectric.buildActivity(MyBrowserActivity.class, TestUsers.nextStarted(a)).setup().get();
		// The web view's last loaded URL is opened directly as a stream, so the page the server
		// produced is checked without running a web engine.
		String url = shadowOf((WebView) b.findViewById(R.id.my_webview)).getLastLoadedUrl();
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
			String page = in.next();
			// The whole page is the failure message, so a failed check shows what was served.
			assertTrue(page, page.contains("测量2次") && page.contains("135/85mmHg 脉搏72") && page.contains("185/112mmHg 脉搏90"));
		}
	}
}

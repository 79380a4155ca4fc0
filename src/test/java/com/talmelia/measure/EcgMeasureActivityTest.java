/*
 * Exercises ECG measuring with the EcgOpenApiHelper singleton driven by the test itself.
 * plugInDevice, feedRecord, finishRecord and plugOutDevice play the device's events, and the main
 * looper is idled after each so the app's posted callbacks run in order. Before each test, a new
 * EcgFragment is hosted in a plain FragmentActivity. startMeasuring walks the start button, the
 * readiness dialog and the measuring screen. Each test then finishes or abandons a recording and
 * reloads the list by pausing and resuming the host. unplug runs after every test, so the shared
 * singleton starts each test with no device.
 */
package com.talmelia.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mhealth365.osdk.EcgOpenApiHelper;
import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.bean.EcgRecord;
import com.talmelia.fragment.EcgFragment;
import com.talmelia.meatureresult.EcgMeasureResultActivity;
import com.talmelia.utils.refresh.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * ECG measuring: the ECG list's start button asks for the USB device, the test plugs the SDK
 * stand-in's device in and plays a recording; the record is stored, listed and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgMeasureActivityTest {

	/**
	 * Given to the device on plug-in, passed on to the measuring screen as an extra, and used as
	 * the length of each second's sample block.
	 */
	private static final int SAMPLE = 250;
	/**
	 * The same instance the app uses, so events the test feeds reach the app's listeners.
	 */
	private final EcgOpenApiHelper device = EcgOpenApiHelper.getInstance();
	private ActivityController<FragmentActivity> host;
	private EcgFragment list;

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Before
	public void showEcgList() throws Exception {
		TestUsers.register("abc123");
		// The SDK is started once a process; each test has a new list screen to register.
		EcgFragment.isInitEcgSdk = false;
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		list = new EcgFragment();
		// commitNow attaches the fragment and creates its view at once, so getView is usable right
		// after this line.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unplug() throws Exception {
		device.plugOutDevice();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView records() {
		// The list is wrapped in a pull-to-refresh view, and getRefreshableView returns the inner
		// ListView.
		return ((PullToRefreshSwipeMenuListView) list.getView().findViewById(R.id.lv_ecg_list)).getRefreshableView();
	}

	/** Start, plug the device in when asked, confirm: the measuring screen records. */
	private EcgMeasureActivity startMeasuring() {
		// The click opens a dialog asking for the device. The device is plugged in while the
		// dialog shows, and the readiness toast confirms it was seen. Only then does the positive
		// button start the measuring screen.
		list.getView().findViewById(R.id.rl_ecg_start).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		device.plugInDevice(SAMPLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("心电设备已准备好！", ShadowToast.getTextOfLatestToast());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = TestUsers.nextStarted(host.get());
		assertEquals(EcgMeasureActivity.class.getName(), next.getComponent().getClassName());
		// The sample count passed at plug-in has to arrive in the measuring screen's intent
		// unchanged.
		assertEquals(SAMPLE, next.getIntExtra(EcgMeasureActivity.ECG_BROWSER_SAMPLE, 0));
		EcgMeasureActivity a = Robolectric.buildActivity(EcgMeasureActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Building the measuring screen starts the recording on the device.
		assertTrue(device.isRunningRecord());
		return a;
	}

	private void feed(int seconds) {
		for (int s = 0; s < seconds; s++) {
			// Each call feeds second s with an all-zero block of SAMPLE values and the same other
			// arguments. A single idle after the loop delivers all the seconds.
			device.feedRecord(s, 72, 830, new int[SAMPLE]);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordIsStoredListedAndOpened() throws Exception {
		EcgMeasureActivity a = startMeasuring();
		feed(3);
		// Ending the record makes the app store it, show the finished toast and close the
		// measuring screen.
		device.finishRecord(72, 95, 98);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("本次测量已完成", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// Back on the list the record shows; tapping it opens its result with the recording.
		host.pause().resume();
		// Fetched again after the resume, because the list was reloaded.
		ListView lv = records();
		// The header and footer are subtracted, so only stored records are counted.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		// Position 1 is the first record, after the pull-to-refresh header at position 0.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("平均心率：72bpm", ((TextView) row.findViewById(R.id.tv_result)).getText().toString());
		lv.performItemClick(row, 1, 0);
		Intent next = TestUsers.nextStarted(host.get());
		EcgRecord record = next.getParcelableExtra(EcgMeasureResultActivity.ECG_RECORD);
		// The record's data file must exist on disk for the result screen to replay it.
		assertTrue(new File(record.data_file_location).isFile());

		EcgMeasureResultActivity result = Robolectric.buildActivity(EcgMeasureResultActivity.class, next).setup().get();
		assertEquals("平均心率：72bpm", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
		assertEquals("心率正常", ((TextView) result.findViewById(R.id.tv_heart_rate_lv)).getText().toString());
		// The seek bar's maximum matches the three seconds fed.
		assertEquals(3, ((SeekBar) result.findViewById(R.id.sb_seconds)).getMax());
	}

	@Test
	public void leavingMidRecordStoresNothing() throws Exception {
		EcgMeasureActivity a = startMeasuring();
		feed(2);
		// Leaving after two seconds cancels the recording instead of finishing it.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("本次测量已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(!device.isRunningRecord() && a.isFinishing());

		host.pause().resume();
		ListView lv = records();
		// A cancelled recording leaves no record in the list.
		assertEquals(0, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
	}
}

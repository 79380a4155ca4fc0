package cn.selnetro.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.talmelia.R;
import com.talmelia.base.KApplication;

import cn.selnetro.wristband.common.BloodTestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The watch menu: its sampling switch, clock and history. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingActivityTest {

	private BloodTestService service;
	private FakeWatch watch;
	private ActivityController<WatchSettingActivity> controller;

	@Before
	public void open() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		service = FakeWatch.startService();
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

package cn.selnetro.wristband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;

import cn.selnetro.wristband.common.BloodTestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The automatic-measuring schedule: read the watch's windows, add one. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTimeActivityTest {

	private BloodTestService service;
	private FakeWatch watch;
	private ActivityController<DynamicTimeActivity> controller;

	@Before
	public void open() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		service = FakeWatch.startService();
		watch = FakeWatch.connect(service);
		controller = Robolectric.buildActivity(DynamicTimeActivity.class).setup();
	}

	@After
	public void close() {
		controller.destroy();
		service.disConnect();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void listsAndAddsTimeWindows() {
		assertEquals("5A0002060004", watch.lastFrame());
		idle(300);
		assertEquals("5A0002030100", watch.lastFrame());
		// 08:00-10:00 every 60 minutes
		watch.send("5A000808000A00113C00");
		ListView list = (ListView) controller.get().findViewById(R.id.pull_refresh_list);
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("时间段：08:00-10:00", ((TextView) row.findViewById(R.id.device_tv)).getText().toString());
		assertEquals("间隔：60分钟", ((TextView) row.findViewById(R.id.mac_tv)).getText().toString());

		controller.get().findViewById(R.id.add_dynamic_time).performClick();
		View panel = controller.get().findViewById(R.id.dialog_countdown_zlayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// what the time and interval pickers fill in
		((TextView) panel.findViewById(R.id.from_date)).setText("12:00");
		((TextView) panel.findViewById(R.id.to_date)).setText("14:30");
		((TextView) panel.findViewById(R.id.space_date)).setText("90");
		panel.findViewById(R.id.right_btn).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("5A0002060004", watch.lastFrame());
		idle(8000);
		// slot 2 (0x22) is part of the checksum like every other byte
		assertEquals("5A0007210C000E1E225A" + String.format("%02X",
				0x00 ^ 0x07 ^ 0x21 ^ 0x0C ^ 0x00 ^ 0x0E ^ 0x1E ^ 0x22 ^ 0x5A), watch.lastFrame());
		watch.send("5A0002400042");
		assertEquals("添加时间段成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5A0002030100", watch.lastFrame());
	}

	@Test
	public void overlappingWindowIsRefused() {
		idle(300);
		watch.send("5A000808000A00113C00");
		controller.get().findViewById(R.id.add_dynamic_time).performClick();
		View panel = controller.get().findViewById(R.id.dialog_countdown_zlayout);
		((TextView) panel.findViewById(R.id.from_date)).setText("09:00");
		((TextView) panel.findViewById(R.id.to_date)).setText("11:00");
		((TextView) panel.findViewById(R.id.space_date)).setText("60");
		panel.findViewById(R.id.right_btn).performClick();
		assertEquals("该时间段与已有时间段重叠", ShadowToast.getTextOfLatestToast());
		assertEquals("5A0002030100", watch.lastFrame());
	}
}

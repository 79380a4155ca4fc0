/*
 * A Robolectric test of DynamicTimeActivity that uses a FakeWatch connected to a BloodTestService.
 * It advances the main looper's clock with idle and compares the value returned by watch.lastFrame
 * against expected hex strings. watch.send supplies replies. The first test reads one window from
 * a reply, shows it in the list, and then adds a window through the picker popups. The second test
 * types an overlapping window and expects a refusal toast with no new frame.
 */
package cn.selnetro.wristband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talmelia.R;

import cn.selnetro.wristband.common.BloodTestService;
import cn.selnetro.wristband.view.widget.WheelView;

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
		// Granted before the activity is built, because setup runs its create, start and resume at
		// once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		service = FakeWatch.createService();
		watch = FakeWatch.connect(service);
		// The service and watch are connected before setup, so the activity sees the connection on
		// start.
		controller = Robolectric.buildActivity(DynamicTimeActivity.class).setup();
	}

	@After
	public void close() {
		// The activity is destroyed before the service disconnects.
		controller.destroy();
		service.disConnect();
	}

	private void idle(long ms) {
		// Advances the paused main looper's clock, running any posts delayed by up to ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the field's picker, turns its wheels to the given rows and completes it. */
	private void pick(View panel, int field, int... rows) {
		panel.findViewById(field).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		// rows must have one or two entries: two fill the month and day wheels, one fills the sex
		// wheel. Three or more would run past wheels.
		int[] wheels = rows.length == 2 ? new int[] {R.id.month_wv, R.id.day_wv} : new int[] {R.id.sex_wv};
		for (int i = 0; i < rows.length; i++) {
			((WheelView) content.findViewById(wheels[i])).setCurrentItem(rows[i]);
		}
		content.findViewById(R.id.btn_complete).performClick();
	}

	@Test
	public void listsAndAddsTimeWindows() {
		// Checked right after setup. A different frame is expected once 300 ms have passed.
		assertEquals("5A0002060004", watch.lastFrame());
		idle(300);
		assertEquals("5A0002030100", watch.lastFrame());
		// 08:00-10:00 every 60 minutes
		watch.send("5A000808000A00113C00");
		ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// A null convertView makes the adapter build a fresh row for the last item, where the
		// window from the reply is expected.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("时间段：08:00-10:00", ((TextView) row.findViewById(R.id.device_tv)).getText().toString());
		assertEquals("间隔：60分钟", ((TextView) row.findViewById(R.id.mac_tv)).getText().toString());

		controller.get().findViewById(R.id.add_dynamic_time).performClick();
		View panel = controller.get().findViewById(R.id.dialog_countdown_zlayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The test expects rows (12, 0) to show 12:00, rows (14, 1) to show 14:30, and row 1 on
		// the single wheel to show 90.
		pick(panel, R.id.from_date, 12, 0);
		pick(panel, R.id.to_date, 14, 1);
		pick(panel, R.id.space_date, 1);
		assertEquals("12:00", ((TextView) panel.findViewById(R.id.from_date)).getText().toString());
		assertEquals("14:30", ((TextView) panel.findViewById(R.id.to_date)).getText().toString());
		assertEquals("90", ((TextView) panel.findViewById(R.id.space_date)).getText().toString());
		panel.findViewById(R.id.right_btn).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// Right after confirming, the last frame is still the startup one. The new frame is only
		// expected after idling.
		assertEquals("5A0002060004", watch.lastFrame());
		// The last byte of the expected frame is the XOR of the other listed bytes, formatted as
		// two uppercase hex digits.
		idle(8000);
		// slot 2 (0x22) is part of the checksum like every other byte
		assertEquals("5A0007210C000E1E225A" + String.format("%02X",
				0x00 ^ 0x07 ^ 0x21 ^ 0x0C ^ 0x00 ^ 0x0E ^ 0x1E ^ 0x22 ^ 0x5A), watch.lastFrame());
		// This reply should produce the success toast and one more frame.
		watch.send("5A0002400042");
		assertEquals("添加时间段成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5A0002030100", watch.lastFrame());
	}

	@Test
	public void overlappingWindowIsRefused() {
		idle(300);
		// Supplies the same existing window as the first test, so 09:00-11:00 overlaps it.
		watch.send("5A000808000A00113C00");
		controller.get().findViewById(R.id.add_dynamic_time).performClick();
		View panel = controller.get().findViewById(R.id.dialog_countdown_zlayout);
		((TextView) panel.findViewById(R.id.from_date)).setText("09:00");
		((TextView) panel.findViewById(R.id.to_date)).setText("11:00");
		((TextView) panel.findViewById(R.id.space_date)).setText("60");
		panel.findViewById(R.id.right_btn).performClick();
		assertEquals("该时间段与已有时间段重叠", ShadowToast.getTextOfLatestToast());
		// The last frame is still the one sent after 300 ms, so no add frame was sent.
		assertEquals("5A0002030100", watch.lastFrame());
	}
}

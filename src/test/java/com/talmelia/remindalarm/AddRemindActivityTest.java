package com.talmelia.remindalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;

import com.talmelia.R;
import com.talmelia.bean.ReminderBean;
import com.talmelia.db.DBManager;
import com.talmelia.ui.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddRemindActivityTest {

	/** Logged out, the reminder is kept locally with its alarms and the screen closes. */
	@Test
	public void addsReminderWithChosenDaysLocally() throws Exception {
		AddRemindActivity activity = Robolectric.buildActivity(AddRemindActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The hour wheel shows the 8 o'clock the reminder is saved at.
		WheelView hour = (WheelView) activity.findViewById(R.id.wheel_time_hour);
		assertEquals(8, hour.getScrollY() / ((LinearLayout) hour.getChildAt(0)).getChildAt(0).getHeight());
		LinearLayout types = (LinearLayout) activity.findViewById(R.id.linearLayout_remind_type);
		LinearLayout days = (LinearLayout) activity.findViewById(R.id.linearLayout_remind_repeat);
		types.getChildAt(1).performClick();
		days.getChildAt(3).performClick();
		days.getChildAt(1).performClick();

		activity.findViewById(R.id.k_header_layout_confirm).performClick();
		// The save runs on its own thread and reports back through the main looper.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<ReminderBean> saved = new DBManager(activity).queryReminder();

		assertEquals(1, saved.size());
		assertEquals("一-三", saved.get(0).getWeeks());
		assertEquals(2, saved.get(0).getReminder_type());
		assertEquals("8:0", saved.get(0).getReminder_time());
		assertEquals(2, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertEquals("本地保存成功,数据将在应用下次启动时同步至服务器", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusesToSaveWithoutRepeatDays() {
		AddRemindActivity activity = Robolectric.buildActivity(AddRemindActivity.class).setup().get();
		activity.findViewById(R.id.k_header_layout_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("您还没有选择重复时间", ShadowToast.getTextOfLatestToast());
		assertTrue(new DBManager(activity).queryReminder().isEmpty());
	}
}

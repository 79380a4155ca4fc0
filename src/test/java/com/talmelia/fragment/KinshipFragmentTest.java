/*
 * Adds a reminder from the kinship tab and deletes it there again. A registered user opens the
 * main screen on that tab, and the add-reminder screen is built from the intent its add row
 * records. The form picks a type and a repeat option by child index and saves. Pausing and
 * resuming the host then brings the tab back so its list reloads. The list row is checked for
 * label, time and weekday, deleted through two dialogs, and the list must shrink once the server's
 * delete succeeds.
 */
package com.talmelia.fragment;

import static com.talmelia.TestUsers.nextStarted;
import static com.talmelia.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.remindalarm.AddRemindActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The kinship tab's own reminders: added from the tab, listed there, deleted there. */
@RunWith(RobolectricTestRunner.class)
public class KinshipFragmentTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void reminderAddedFromTheTabIsListedAndDeletedThere() throws Exception {
		TestUsers.register("abc123");
		ActivityController<HostFragmentActivity> host = TestUsers.openMain();
		HostFragmentActivity a = host.get();
		((RadioButton) a.findViewById(R.id.rb_kin_ship)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing earlier recorded intents makes sure the intent read after the next click is the
		// add-reminder screen, not something the host started while opening.
		shadowOf(a).clearNextStartedActivities();

		a.findViewById(R.id.ll_add_reminder).performClick();
		AddRemindActivity add = Robolectric.buildActivity(AddRemindActivity.class, nextStarted(a)).setup().get();
		((LinearLayout) add.findViewById(R.id.linearLayout_remind_type)).getChildAt(1).performClick();
		((LinearLayout) add.findViewById(R.id.linearLayout_remind_repeat)).getChildAt(3).performClick();
		// The save is confirmed through the header's confirm layout, not a button.
		add.findViewById(R.id.k_header_layout_confirm).performClick();
		waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		host.pause().resume(); // back on the tab

		final ListView list = (ListView) a.findViewById(R.id.lv_kinship);
		// the header, then the reminder
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 1 is the reminder, with the header at 0. No time was set on the form, so the listed
		// time is the one the form starts with, and the weekday matches the repeat option picked
		// above.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("测量提醒", ((TextView) row.findViewById(R.id.text_item_remark)).getText().toString());
		assertEquals("08:00", ((TextView) row.findViewById(R.id.text_item_time)).getText().toString());
		assertEquals("三", ((TextView) row.findViewById(R.id.text_repeat_weekday)).getText().toString());

		row.performClick();
		// The first click on the dialog's delete item opens a confirmation; the second lookup gets
		// that newer dialog, whose confirm button shares the same id.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_delete).performClick(); // "确定"
		// only the server's delete answers "删除成功"
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the header remains after the delete.
		assertEquals(1, list.getAdapter().getCount());
	}
}

/*
 * Robolectric tests that drive MessagesActivity against the test server, which TestUsers starts
 * once per class and stops after it. Each test first registers a fresh user, then builds the
 * activity and polls with TestUsers.waitFor until the list's child count reaches an expected
 * value, because the messages load asynchronously. Rows are found by their content text through
 * row, which skips child 0; the second test reads the receive toggle from child 0, so that child
 * is never a message. The first test also reopens the screen to check that a deleted message stays
 * deleted.
 */
package com.talmelia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.db.DBManager;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My messages: the server's system messages are listed; a swipe deletes one for good. */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

	/**
	 * Both texts must match the server's message content exactly, since row compares them with
	 * equals.
	 */
	private static final String SEEDED = "血压记录支持与家人共享，快去添加亲友吧。";
	private static final String WELCOME = "欢迎注册，开始记录您的血压吧！";

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/**
	 * Builds one MotionEvent with equal down and event times at the current uptime, dispatches it
	 * to the view and recycles it; a down, two moves and an up in sequence make one drag gesture.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static View row(ListView list, String content) {
		// Starting at 1 skips the toggle row in child 0; returns null when no visible row carries
		// the text, which the guest-off test relies on to show a message is absent.
		for (int i = 1; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.k_tv_content);
			if (tv != null && content.equals(tv.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void systemMessagesShowAndSwipeDeletesOne() throws Exception {
		TestUsers.register("abc123");
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.k_messages);
		// the operators' message and the welcome the server sends each new user
		TestUsers.waitFor(() -> list.getChildCount() == 3);
		// A count of 3 is the toggle row plus the two messages.
		assertNotNull(row(list, WELCOME));
		ViewGroup row = (ViewGroup) row(list, SEEDED);

		// y is the row's vertical middle, so all four events land on that row; x runs from 10 px
		// inside the right edge to 10 px from the left, a leftward swipe that must leave the row
		// scrolled (getScrollX above 0) so its delete button shows.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y);
		touch(list, MotionEvent.ACTION_MOVE, 10, y);
		touch(list, MotionEvent.ACTION_UP, 10, y);
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// Confirming the dialog deletes the message; the list then settles at 2 children and the
		// local database holds exactly one system message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUsers.waitFor(() -> list.getChildCount() == 2);
		assertNotNull(row(list, WELCOME));
		assertEquals(1, new DBManager(RuntimeEnvironment.getApplication()).querySystemMessage().size());

		// opened again, the deleted message does not come back from the server
		MessagesActivity again = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		final ListView list2 = (ListView) again.findViewById(R.id.k_messages);
		// Settling at 2 rather than 3 shows the fresh fetch leaves out the deleted message.
		TestUsers.waitFor(() -> list2.getChildCount() == 2);
		assertNotNull(row(list2, WELCOME));
	}

	@Test
	public void turnedOffReceivingFetchesNothing() throws Exception {
		TestUsers.register("abc123");
		// Receiving is switched off before the activity is built, so its first load already sees
		// the setting; the toggle then shows unchecked, no welcome row appears and nothing is
		// stored locally.
		SharedPreferencesUtil.saveReceiveSystemMessage(RuntimeEnvironment.getApplication(), false);
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.k_messages);
		TestUsers.waitFor(() -> list.getChildCount() == 2);
		assertFalse(((ToggleButton) list.getChildAt(0).findViewById(R.id.k_message_toggle)).isChecked());
		assertNull(row(list, WELCOME));
		assertTrue(new DBManager(RuntimeEnvironment.getApplication()).querySystemMessage().isEmpty());
	}
}

/*
 * Drives the friend features end to end through real activities under Robolectric, against a
 * server that TestUsers starts once for the class. The helpers build on one another: logIn clears
 * application state and signs in through LoginActivity, addFriend fills AddKinshipActivity and
 * returns the dialog the reply opens, and befriend chains two registrations, a friend request and
 * its acceptance. The friends-list and reminder tests therefore start from two linked users.
 * Toasts, dialogs and the shared application are static across tests, so befriend resets them in a
 * set order.
 */
package com.talmelia.kinship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.auth.LoginActivity;
import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.remindalarm.AddRemindActivity;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a friend by mobile, answering the request, and the friends list, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class KinshipTest {

	@BeforeClass
	public static void startServer() {
		// Started once for the whole class, so every test below talks to the same server and the
		// data earlier tests left on it.
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/**
	 * Clears the shared application first, so a previous user's session does not carry into the
	 * new LoginActivity. The login counts as done as soon as LoginActivity starts any next
	 * activity; which activity it starts is not checked.
	 */
	public static void logIn(String mobile) throws Exception {
		KApplication.getSharedApplication().clearApplicationState();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestUsers.type(login, R.id.k_auth_act_login_et_mobile, mobile);
		TestUsers.type(login, R.id.k_auth_act_login_et_password, "abc123");
		login.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		TestUsers.waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
	}

	/** Adds mobile as a friend on AddKinshipActivity and returns the dialog the answer opens. */
	private static Dialog addFriend(String mobile, final int dialogButton) throws Exception {
		// dialogButton chooses which dialog to wait for. The tests use btn_confirm_kinship when
		// the mobile belongs to a registered user and btn_invite_kinship when it does not.
		AddKinshipActivity add = Robolectric.buildActivity(AddKinshipActivity.class).setup().get();
		TestUsers.type(add, R.id.et_kinship_add_friend_mobile, mobile);
		add.findViewById(R.id.k_header_btn_confirm).performClick();
		// Checking for the button, not just for a dialog, keeps an earlier dialog from ending the
		// wait before the server's answer arrives.
		TestUsers.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(dialogButton) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static View row(ListView list, int position) {
		// Builds a new row from the adapter on every call instead of reading an on-screen child,
		// so rows exist without layout. Polling it again later re-renders the latest state.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Registers two users; the second asks the first to be friends and the first accepts in the
	 * messages screen. Returns {first, second}, with the first logged in.
	 */
	public static String[] befriend() throws Exception {
		// The first user registered becomes the friend who answers. The second one, registered
		// below, sends the request.
		String friend = TestUsers.register("abc123");
		// the requester signs up on a phone of their own: no code was asked for there yet
		KApplication.getSharedApplication().clearApplicationState();
		SharedPreferencesUtil.saveVerifycodeTime(RuntimeEnvironment.getApplication(), -1);
		// Clears the first registration's toasts, so only toasts from the second registration are
		// seen afterwards.
		ShadowToast.reset();
		String me = TestUsers.register("abc123");
		// The second user, still logged in, sends the request by pressing the confirm button on
		// the dialog that opens for a registered mobile.
		addFriend(friend, R.id.btn_confirm_kinship).findViewById(R.id.btn_confirm_kinship).performClick();

		// Logs in as the first user so the request shows in their messages.
		logIn(friend);
		NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
		final ListView messageList = (ListView) messages.findViewById(R.id.lv_message_list);
		// Exactly one message is expected: the request just sent.
		TestUsers.waitFor(() -> messageList.getAdapter() != null && messageList.getAdapter().getCount() == 1);
		row(messageList, 0).findViewById(R.id.btn_accept).performClick();
		// Rebuilt on each poll, the row's status becomes 已接受 once the server has recorded the
		// acceptance.
		TestUsers.waitFor(() -> "已接受".equals(((TextView) row(messageList, 0).findViewById(R.id.tv_msg_status)).getText().toString()));
		// The order is friend first, requester second. The friend stays logged in, which the
		// callers rely on.
		return new String[] { friend, me };
	}

	@Test
	public void acceptedFriendRequestShowsInTheFriendsList() throws Exception {
		String me = befriend()[1];
		// getSelf is the logged-in friend, so the first entry of their friends list must be the
		// requester.
		assertEquals(me, KApplication.getSelf().getAllFriendsList().get(0).getMobile());

		KinshipListActivity kin = Robolectric.buildActivity(KinshipListActivity.class).setup().get();
		final ListView friends = (ListView) kin.findViewById(R.id.smlv_kinship_list);
		// header, the friend, footer
		TestUsers.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 3);
		// The adapter counts the header and footer, so position 1 is the friend's row and position
		// 2 is the footer.
		ListAdapter adapter = friends.getAdapter();
		assertEquals("小明", ((TextView) adapter.getView(1, null, friends).findViewById(R.id.friendsname)).getText().toString());
		// The footer counts contacts, here the single friend.
		assertEquals("1位联系人", ((TextView) adapter.getView(2, null, friends).findViewById(R.id.tv_kinship_list_footer)).getText().toString());
	}

	/** A reminder set for a friend reaches them as a request; accepting it rings on their phone. */
	@Test
	public void reminderForAFriendIsAcceptedIntoTheirReminders() throws Exception {
		// The friend is logged in, so the reminder is made by them for the requester.
		String me = befriend()[1];
		AddRemindActivity add = Robolectric.buildActivity(AddRemindActivity.class).setup().get();
		// Opens a popup window whose grid lists friends. Item 0 is the only friend.
		add.findViewById(R.id.text_add_friend).performClick();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridView_pupo_select);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_popu_item).performClick();
		((LinearLayout) add.findViewById(R.id.linearLayout_remind_repeat)).getChildAt(2).performClick();
		// Reset before saving, so the wait below sees only the save's own toast.
		ShadowToast.reset();
		add.findViewById(R.id.k_header_layout_confirm).performClick();
		TestUsers.waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));

		// Switches to the requester, who receives the reminder as a message.
		logIn(me);
		NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
		final ListView messageList = (ListView) messages.findViewById(R.id.lv_message_list);
		TestUsers.waitFor(() -> messageList.getAdapter() != null && messageList.getAdapter().getCount() == 1);
		// opened before the app's thread writes, so the two never create the database at once
		final DBManager db = new DBManager(messages);
		// Before accepting, the requester has no reminder stored.
		assertTrue(db.queryReminder().isEmpty());
		row(messageList, 0).findViewById(R.id.btn_accept).performClick();
		TestUsers.waitFor(() -> db.queryReminder().size() == 1);
		// The repeat day picked as child 2 of the repeat row is stored as 二.
		assertEquals("二", db.queryReminder().get(0).getWeeks());
		// Accepting also schedules exactly one alarm.
		assertEquals(1, shadowOf((AlarmManager) messages.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void unregisteredMobileIsOfferedAnInvite() throws Exception {
		TestUsers.register("abc123");
		// A mobile no user has registered gets the invite dialog instead of the confirm one.
		Dialog invite = addFriend("13912345678", R.id.btn_invite_kinship);
		ShadowToast.reset();
		invite.findViewById(R.id.btn_invite_kinship).performClick();
		TestUsers.waitFor(() -> "邀请发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful invite the dialog is closed.
		assertFalse(invite.isShowing());
	}

	@Test
	public void ownMobileIsRefused() throws Exception {
		String me = TestUsers.register("abc123");
		AddKinshipActivity add = Robolectric.buildActivity(AddKinshipActivity.class).setup().get();
		TestUsers.type(add, R.id.et_kinship_add_friend_mobile, me);
		add.findViewById(R.id.k_header_btn_confirm).performClick();
		// Read right after the click with no waitFor, so the refusal is expected to be shown
		// synchronously.
		assertEquals("您不能添加自己为亲友", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Checks the relatives list in two flows: deleting a friend, and setting the SMS-warning guardian.
 * openList builds the list screen and waits until both the application's friends list and the
 * adapter are loaded. Deleting goes through the row's swipe-menu button and a confirmation, and
 * logging in as the other side shows the friendship is gone there too. guardianForm opens
 * AddKinshipActivity from the list header, fills in mobile and nickname and asks for a code. The
 * tests then type the code the test server sent, or a wrong one.
 */
package com.talmelia.kinship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.base.KApplication;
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

/** "My relatives": deleting a friend, and setting the SMS-warning guardian with a code sent to their phone. */
@RunWith(RobolectricTestRunner.class)
public class KinshipListActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/** Opens the list and waits until it shows the given number of rows, header and footer counted. */
	private static ListView openList(int rows) throws Exception {
		KinshipListActivity kin = Robolectric.buildActivity(KinshipListActivity.class).setup().get();
		final ListView list = (ListView) kin.findViewById(R.id.smlv_kinship_list);
		// The friends list in KApplication comes from the same load, so it must be non-null before
		// the row count is trusted; 2 rows means no friends and 3 means one.
		TestUsers.waitFor(() -> KApplication.getSelf().getAllFriendsList() != null
				&& list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void deletedFriendIsGoneForBothSides() throws Exception {
		// Index 1 is kept so the other side of the friendship can log in later.
		String me = KinshipTest.befriend()[1];
		ListView list = openList(3);

		// swipe menu of the friend's row: its one button deletes, after a confirmation
		ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// Confirms the deletion in the dialog it opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_delete).performClick();
		final ListView shown = list;
		// header and the "add a relative" row
		TestUsers.waitFor(() -> shown.getAdapter().getCount() == 2);
		assertTrue(KApplication.getSelf().getAllFriendsList().isEmpty());

		// the server no longer lists the friendship on the other side either
		KinshipTest.logIn(me);
		// The list is built from scratch for the other account, so two rows show the server
		// dropped the friendship on that side too.
		ListView theirs = openList(2);
		assertTrue(KApplication.getSelf().getAllFriendsList().isEmpty());
		// Row 1 is now the add-relative row, found by its button.
		assertTrue(theirs.getAdapter().getView(1, null, theirs).findViewById(R.id.btn_add_relatives) != null);
	}

	/** From the list header to AddKinshipActivity; returns it with a code asked for the guardian's mobile. */
	private static AddKinshipActivity guardianForm(String mobile) throws Exception {
		// a minute has passed since signing up: a new code may be asked for
		SharedPreferencesUtil.saveVerifycodeTime(RuntimeEnvironment.getApplication(), -1);
		ListView list = openList(2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add_sms_remind_relatives).performClick();
		// The list's context is the activity that recorded the intent.
		Intent next = TestUsers.nextStarted((Activity) list.getContext());
		// The header's button opens AddKinshipActivity in SMS-guardian mode, which this int extra
		// marks.
		assertEquals(AddKinshipActivity.ADDSMSREMINDKINSHIP, next.getIntExtra(AddKinshipActivity.ADDKINSHIPTYPE, -1));

		AddKinshipActivity add = Robolectric.buildActivity(AddKinshipActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_sms_reminder_kinship_add_area).getVisibility());
		TestUsers.type(add, R.id.et_kinship_add_friend_mobile, mobile);
		TestUsers.type(add, R.id.et_kinship_add_friend_nickname, "妈妈");
		// Resetting toasts makes sure the awaited send toast is new and not one left over from
		// registering.
		ShadowToast.reset();
		add.findViewById(R.id.btn_get_verifycode).performClick();
		final String sent = add.getString(R.string.k_auth_act_register_btn_verify_sended);
		TestUsers.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		return add;
	}

	@Test
	public void guardianSetWithTheirSmsCodeComesBackAtNextLogin() throws Exception {
		String me = TestUsers.register("abc123");
		String mother = "13800138000";
		AddKinshipActivity add = guardianForm(mother);
		// The test server hands back the code it sent to that number.
		TestUsers.type(add, R.id.et_kinship_add_friend_verifycode, TestUsers.server().smsCode(mother));
		add.findViewById(R.id.k_header_btn_confirm).performClick();
		TestUsers.waitFor(() -> "设置短信预警亲友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());

		// back on the list, the header names the guardian and offers to change them
		ListView list = openList(2);
		View header = list.getAdapter().getView(0, null, list);
		// The header masks the middle of the mobile number and puts it after the nickname.
		assertEquals("妈妈(138****8000)", ((TextView) header.findViewById(R.id.tv_sms_remind_kinship_name)).getText().toString());
		assertEquals("变更", ((TextView) header.findViewById(R.id.btn_add_sms_remind_relatives)).getText().toString());

		KinshipTest.logIn(me);
		// Logging in again reloads the user from the server, whose guardian object holds the
		// guardian's number.
		assertEquals(mother, KApplication.getSelf().getLoginUser().getJSONObject("guardian").getString("guardianAccount"));
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		TestUsers.register("abc123");
		AddKinshipActivity add = guardianForm("13800138001");
		// Appending a digit makes the code certain to differ from the one sent.
		TestUsers.type(add, R.id.et_kinship_add_friend_verifycode, TestUsers.server().smsCode("13800138001") + "1");
		add.findViewById(R.id.k_header_btn_confirm).performClick();
		TestUsers.waitFor(() -> "设置短信预警亲友失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code leaves no guardian stored in the application.
		assertEquals(null, KApplication.getSelf().getKinshipSmsReminderFriend());
	}
}

/*
 * Tests registering, logging in with the right or wrong password, and logging out, against the
 * test server started per class. TestUsers.register signs up a fresh mobile and leaves the user
 * logged in on HostFragmentActivity; the login test then clears the in-memory state and drives
 * LoginActivity twice, and the logout test uses MyProfileActivity. Screen changes are detected by
 * polling nextStarted and then reading started.
 */
package com.talmelia.auth;

import static com.talmelia.TestUsers.nextStarted;
import static com.talmelia.TestUsers.register;
import static com.talmelia.TestUsers.started;
import static com.talmelia.TestUsers.type;
import static com.talmelia.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.base.KApplication;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, log out: the account screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void registeringLogsTheNewUserIn() throws Exception {
		// register returns the mobile it used, which must equal the saved login user's user_name.
		String mobile = register("abc123");
		assertEquals(HostFragmentActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(KApplication.getSharedApplication().isLogin());
		assertEquals(mobile, SharedPreferencesUtil.getLoginUser(RuntimeEnvironment.getApplication()).user_name);
	}

	@Test
	public void logInWithTheRegisteredPasswordOnly() throws Exception {
		String mobile = register("abc123");
		// Clearing the application state signs the user out so each LoginActivity starts
		// unauthenticated.
		KApplication.getSharedApplication().clearApplicationState();

		final LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(wrong, R.id.k_auth_act_login_et_mobile, mobile);
		type(wrong, R.id.k_auth_act_login_et_password, "zzz999");
		// Resetting first means any toast after the click is this login's answer; waiting for it
		// makes the two negative checks below meaningful, since they would otherwise pass before
		// the server replied.
		ShadowToast.reset();
		wrong.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(KApplication.getSharedApplication().isLogin());
		assertNull(shadowOf(wrong).getNextStartedActivity());

		final LoginActivity right = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(right, R.id.k_auth_act_login_et_mobile, mobile);
		type(right, R.id.k_auth_act_login_et_password, "abc123");
		right.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		// Polls until the login starts the next screen, which started then reports.
		waitFor(() -> nextStarted(right) != null);
		assertEquals(HostFragmentActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(KApplication.getSharedApplication().isLogin());
		// A token is present only after the successful login.
		assertNotNull(LoginUtil.getToken());
	}

	@Test
	public void logoutForgetsTheStoredLogin() throws Exception {
		register("abc123");
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		// The signed-in layout shows before logout and the signed-out layout right after, with no
		// wait, so the swap happens synchronously.
		assertTrue(profile.findViewById(R.id.k_profile_layout_login).isShown());
		profile.findViewById(R.id.k_profile_btn_logout).performClick();

		assertFalse(KApplication.getSharedApplication().isLogin());
		assertNull(SharedPreferencesUtil.getLoginUser(RuntimeEnvironment.getApplication()));
		assertTrue(profile.findViewById(R.id.k_profile_layout_unlogin).isShown());
	}

}

package com.talmelia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.server.KServer;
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

import java.time.Duration;
import java.util.concurrent.Callable;

/** Register, log in, log out: the account screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static KServer server;
	private static int nextMobile = 0;

	@BeforeClass
	public static void startServer() {
		server = KServer.start(8086);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper while the app's threads work, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean reached = condition.call();
		for (int i = 0; i < 200 && !reached; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			reached = condition.call();
		}
		assertTrue("condition not reached", reached);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Registers a new mobile through RegisterActivity, as a user does, and returns it. */
	public static String register(String password) throws Exception {
		final String mobile = "1380013" + String.format("%04d", nextMobile++);
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.k_auth_act_register_et_mobile, mobile);
		a.findViewById(R.id.k_auth_act_register_btn_verify_obtain).performClick();
		final String sent = a.getString(R.string.k_auth_act_register_tip_verifycode_success_get_msg);
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.k_auth_act_login_et_nickName, "小明");
		type(a, R.id.k_auth_act_register_et_verify, server.smsCode(mobile));
		type(a, R.id.k_auth_act_password, password);
		a.findViewById(R.id.k_auth_act_register_btn).performClick();
		waitFor(() -> nextStarted(a) != null);
		return mobile;
	}

	private static Intent started;

	static Intent nextStarted(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null) {
			started = next;
		}
		return next;
	}

	@Test
	public void registeringLogsTheNewUserIn() throws Exception {
		String mobile = register("abc123");
		assertEquals(HostFragmentActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(KApplication.getSharedApplication().isLogin());
		assertEquals(mobile, SharedPreferencesUtil.getLoginUser(RuntimeEnvironment.getApplication()).user_name);
	}

	@Test
	public void logInWithTheRegisteredPasswordOnly() throws Exception {
		String mobile = register("abc123");
		KApplication.getSharedApplication().clearApplicationState();

		final LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(wrong, R.id.k_auth_act_login_et_mobile, mobile);
		type(wrong, R.id.k_auth_act_login_et_password, "zzz999");
		ShadowToast.reset();
		wrong.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(KApplication.getSharedApplication().isLogin());
		assertNull(shadowOf(wrong).getNextStartedActivity());

		final LoginActivity right = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(right, R.id.k_auth_act_login_et_mobile, mobile);
		type(right, R.id.k_auth_act_login_et_password, "abc123");
		right.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		waitFor(() -> nextStarted(right) != null);
		assertEquals(HostFragmentActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(KApplication.getSharedApplication().isLogin());
		assertNotNull(LoginUtil.getToken());
	}

	@Test
	public void logoutForgetsTheStoredLogin() throws Exception {
		register("abc123");
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		assertTrue(profile.findViewById(R.id.k_profile_layout_login).isShown());
		profile.findViewById(R.id.k_profile_btn_logout).performClick();

		assertFalse(KApplication.getSharedApplication().isLogin());
		assertNull(SharedPreferencesUtil.getLoginUser(RuntimeEnvironment.getApplication()));
		assertTrue(profile.findViewById(R.id.k_profile_layout_unlogin).isShown());
	}

}

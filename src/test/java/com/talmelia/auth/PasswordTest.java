/*
 * Robolectric tests of password recovery and password change against the test server, checked
 * through the server's recorded SMS codes and the toasts the screens show. askCode clears the
 * session and the saved code time, then requests a code for a mobile. The tests then type that
 * code, an altered one, or none, and check the next activity, the login state or the toast. modify
 * fills the old, new and confirm fields and taps confirm.
 */
package com.talmelia.auth;

import static com.talmelia.TestUsers.nextStarted;
import static com.talmelia.TestUsers.register;
import static com.talmelia.TestUsers.started;
import static com.talmelia.TestUsers.type;
import static com.talmelia.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.base.KApplication;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Resetting a forgotten password by SMS code, and changing it with the old one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/** Opens PasswordFinderActivity for mobile and asks for a code, as from another phone. */
	private static PasswordFinderActivity askCode(String mobile) {
		Application app = RuntimeEnvironment.getApplication();
		KApplication.getSharedApplication().clearApplicationState();
		// Writing -1 before every request means each test starts from the same saved code time,
		// whatever an earlier test left behind.
		SharedPreferencesUtil.saveVerifycodeTime(app, -1);
		// Toasts from earlier tests are cleared so the waits below can only match this request's
		// toast.
		ShadowToast.reset();
		PasswordFinderActivity finder = Robolectric.buildActivity(PasswordFinderActivity.class).setup().get();
		type(finder, R.id.k_auth_act_pwd_find_et_mobile, mobile);
		finder.findViewById(R.id.k_auth_act_pwd_find_btn_verify_obtain).performClick();
		return finder;
	}

	@Test
	public void resetPasswordBySmsCodeLogsInWithTheNewOne() throws Exception {
		String mobile = register("abc123");
		final PasswordFinderActivity finder = askCode(mobile);
		final String sent = finder.getString(R.string.k_auth_act_register_tip_verifycode_success_get_msg);
		// The code is read from the server only after the success toast, once the request has been
		// answered.
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		type(finder, R.id.k_auth_act_pwd_find_et_verify, TestUsers.server().smsCode(mobile));
		type(finder, R.id.k_auth_act_pwd_find_et_passwd, "new456");
		finder.findViewById(R.id.k_auth_act_login_btn).performClick();

		// the auto-login after the reset only gets in with the password the server now holds
		waitFor(() -> nextStarted(finder) != null);
		assertEquals(HostFragmentActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(KApplication.getSharedApplication().isLogin());
		assertEquals("new456", SharedPreferencesUtil.getLoginUser(finder).user_password);
	}

	@Test
	public void wrongSmsCodeIsRefusedByTheServer() throws Exception {
		String mobile = register("abc123");
		final PasswordFinderActivity finder = askCode(mobile);
		final String sent = finder.getString(R.string.k_auth_act_register_tip_verifycode_success_get_msg);
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		String code = TestUsers.server().smsCode(mobile);
		// Drops the first digit and appends a digit that differs from it, so 123456 becomes
		// 234562. The result always has the same length but never matches: a match would need
		// every digit equal, yet the last one is then changed.
		type(finder, R.id.k_auth_act_pwd_find_et_verify, code.substring(1) + (code.charAt(0) == '1' ? '2' : '1'));
		type(finder, R.id.k_auth_act_pwd_find_et_passwd, "new456");
		finder.findViewById(R.id.k_auth_act_login_btn).performClick();
		// The refusal must appear as a toast while no screen is started.
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(finder).getNextStartedActivity());
	}

	@Test
	public void unregisteredMobileGetsNoCode() throws Exception {
		askCode("13900009999");
		waitFor(() -> ShadowToast.showedToast("该手机号尚未注册"));
		// No code may be recorded for a mobile the server refused.
		assertNull(TestUsers.server().smsCode("13900009999"));
	}

	private static PasswordModifyActivity modify(String oldPassword, String newPassword) {
		PasswordModifyActivity modify = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
		type(modify, R.id.k_auth_act_modify_password_et_original, oldPassword);
		type(modify, R.id.k_auth_act_modify_password_et_password, newPassword);
		type(modify, R.id.k_auth_act_modify_password_et_confirm_password, newPassword);
		modify.findViewById(R.id.k_header_iv_confirm).performClick();
		return modify;
	}

	@Test
	public void changedPasswordIsTheOneToLogInWith() throws Exception {
		String mobile = register("abc123");
		final PasswordModifyActivity modify = modify("abc123", "new456");
		waitFor(() -> nextStarted(modify) != null);
		// A successful change leads back to the login screen, and that same intent is then used to
		// open it.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		// Cleared so that the login below starts signed out.
		KApplication.getSharedApplication().clearApplicationState();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started()).setup().get();
		type(login, R.id.k_auth_act_login_et_mobile, mobile);
		type(login, R.id.k_auth_act_login_et_password, "new456");
		login.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		waitFor(() -> nextStarted(login) != null);
		assertEquals(HostFragmentActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		register("abc123");
		// Cleared here because this test does not go through askCode.
		ShadowToast.reset();
		PasswordModifyActivity modify = modify("zzz999", "new456");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(modify).getNextStartedActivity());
	}
}

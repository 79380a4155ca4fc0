/*
 * Tests signing in with WeChat as a new user, with the UMShareAPI test hook supplying the
 * authorization data in place of the WeChat app. The first sign-in lands on
 * ThirdBindMobileActivity, where an SMS code from the test server binds a mobile and signs the
 * user in; a second sign-in with the same data then goes straight to HostFragmentActivity. The
 * hook is cleared after each test.
 */
package com.talmelia.auth;

import static com.talmelia.TestUsers.nextStarted;
import static com.talmelia.TestUsers.started;
import static com.talmelia.TestUsers.type;
import static com.talmelia.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.base.KApplication;
import com.talmelia.fragment.HostFragmentActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Signing in with WeChat as a new user, who then binds a mobile. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@After
	public void uninstallWeChat() {
		// Cleared after every test so no later test sees this WeChat account.
		UMShareAPI.setTestAuthData(null);
	}

	/** Taps WeChat on a fresh login screen and returns the screen it leads to. */
	private static String signInWithWeChat() throws Exception {
		// Builds a fresh LoginActivity each time, so the second sign-in starts from a new screen
		// as well.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(login).clearNextStartedActivities(); // the permission request of a first start
		login.findViewById(R.id.k_auth_act_login_btn_weixin_login).performClick();
		waitFor(() -> nextStarted(login) != null);
		return started().getComponent().getClassName();
	}

	@Test
	public void newWeChatUserBindsAMobileAndIsSignedIn() throws Exception {
		// The fields WeChat authorization returns; nickname becomes the login info's real_name
		// before any mobile is bound.
		Map<String, String> wechat = new HashMap<String, String>();
		wechat.put("openid", "wx-open-1");
		wechat.put("unionid", "wx-union-1");
		wechat.put("access_token", "wx-access");
		wechat.put("expires_in", "7200");
		wechat.put("nickname", "微信小红");
		wechat.put("sex", "2");
		wechat.put("headimgurl", "http://127.0.0.1:8086/files/wx.png");
		UMShareAPI.setTestAuthData(wechat);

		// An unknown WeChat account has no mobile yet, so it is sent to the binding screen rather
		// than the main one.
		assertEquals(ThirdBindMobileActivity.class.getName(), signInWithWeChat());
		assertEquals("微信小红", KApplication.getSharedApplication().getLoginInfo().real_name);
		final ThirdBindMobileActivity bind = Robolectric.buildActivity(ThirdBindMobileActivity.class, started()).setup().get();
		type(bind, R.id.k_auth_et_mobile, "13800138000");
		bind.findViewById(R.id.get_yanzhengma).performClick();
		final String sent = bind.getString(R.string.k_auth_act_register_btn_verify_sended);
		// Waits for the sent toast before reading the code, since the server issues it
		// asynchronously.
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.yanzhengma, TestUsers.server().smsCode("13800138000"));
		bind.findViewById(R.id.k_third_bind_confirm).performClick();
		waitFor(() -> nextStarted(bind) != null);
		assertEquals(HostFragmentActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(KApplication.getSharedApplication().isLogin());
		// The bound mobile is kept in the login info as well as on the server, which the repeat
		// sign-in below depends on.
		assertEquals("13800138000", KApplication.getSharedApplication().getLoginInfo().bindedMobile);

		// the server keeps the mobile: the next WeChat sign-in goes straight to the main screen
		assertEquals(HostFragmentActivity.class.getName(), signInWithWeChat());
	}
}

/*
 * Covers the main screen with no login and no bound device: switching tabs and pressing back
 * twice. start builds the host through TestUsers.openMain and idles the main looper so pending
 * fragment work finishes. title reads the header text, shown asks the fragment manager whether a
 * tab's fragment is hidden, and check selects a tab and idles again. Every tab change needs that
 * idle before any assertion, or the fragments and header would still be in their previous state.
 */
package com.talmelia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the splash opens it: no user logged in, no device bound. */
@RunWith(RobolectricTestRunner.class)
public class HostFragmentActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	private HostFragmentActivity start() {
		HostFragmentActivity a = TestUsers.openMain().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String title(HostFragmentActivity a) {
		return ((TextView) a.findViewById(R.id.k_header_tv_title)).getText().toString();
	}

	private static boolean shown(HostFragmentActivity a, int fragmentId) {
		// Any fragment that is not hidden counts as shown; if no fragment is registered under the
		// id, this throws instead of returning false.
		return !a.getSupportFragmentManager().findFragmentById(fragmentId).isHidden();
	}

	private static void check(HostFragmentActivity a, int radioId) {
		((RadioButton) a.findViewById(radioId)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsSwitchTitleAndFragment() {
		HostFragmentActivity a = start();
		assertEquals("康康血压", title(a));
		assertTrue(shown(a, R.id.fragment_blood_pressure));
		assertFalse(shown(a, R.id.fragment_info));
		// Nobody is logged in, so the blood pressure tab has no last reading to show.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_main_page_head_no_data).getVisibility());

		check(a, R.id.rb_news);
		assertEquals("资讯", title(a));
		assertTrue(shown(a, R.id.fragment_info));
		assertFalse(shown(a, R.id.fragment_blood_pressure));
		// The news tab hides the header's confirm icon.
		assertEquals(View.GONE, a.findViewById(R.id.k_header_iv_confirm).getVisibility());

		check(a, R.id.rb_kin_ship);
		assertEquals("亲情", title(a));
		assertTrue(shown(a, R.id.fragment_kinship));

		// The service tab opens a WeChat mini program; WeChat is not installed here.
		check(a, R.id.rb_health);
		assertEquals("服务", title(a));
		assertTrue(shown(a, R.id.fragment_mall));
		// The expected toast comes from the app's own string resource, so the assertion follows
		// whatever text that resource holds.
		assertEquals(a.getString(R.string.wechat_app_uninstalled_tips), ShadowToast.getTextOfLatestToast());

		// The header's return button brings the blood pressure tab back.
		a.findViewById(R.id.k_host_btn_return).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("康康血压", title(a));
		assertTrue(shown(a, R.id.fragment_blood_pressure));
	}

	@Test
	public void backTwiceExits() {
		HostFragmentActivity a = start();
		// onKeyDown is called directly with a null event, so the host's handler must decide from
		// the key code alone; the first press only warns, and the second, straight after it,
		// finishes the activity.
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}
}

/*
 * Robolectric tests for the launch flow against a test server shared by the class. On a first
 * launch, LogoActivity leads to the guide; the guide's button starts HostFragmentActivity with
 * directlyLogin set and finishes itself, and the main screen shows its four tab labels. On a later
 * launch, a registered user is signed in and the main screen opens. Leaving the splash early must
 * start nothing. Two permissions are granted before each test.
 */
package com.talmelia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.base.KApplication;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;

/** The start: splash, the guide on first launch, automatic sign-in afterwards. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	/**
	 * Assigned inside the waitFor lambda, which cannot assign a local variable, and then returned
	 * by launched.
	 */
	private Intent next;

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Before
	public void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Shows the activity and polls until it starts another one, returning that intent.
	 */
	private Intent launched(final Activity a) throws Exception {
		TestUsers.show(a);
		next = null;
		TestUsers.waitFor(() -> (next = shadowOf(a).getNextStartedActivity()) != null);
		return next;
	}

	@Test
	public void firstLaunchShowsTheGuideWhoseButtonOpensTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent guide = launched(Robolectric.buildActivity(LogoActivity.class).setup().get());
		assertEquals(LaunchTipActivity.class.getName(), guide.getComponent().getClassName());
		// After the first launch the launch state reads false; the later-launch tests reproduce
		// this by saving false.
		assertFalse(SharedPreferencesUtil.getLaunchState(app));

		LaunchTipActivity tip = Robolectric.buildActivity(LaunchTipActivity.class, guide).setup().get();
		tip.findViewById(R.id.btn_experience).performClick();
		Intent main = shadowOf(tip).getNextStartedActivity();
		assertEquals(HostFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("directlyLogin", false));
		assertTrue(tip.isFinishing());

		View host = Robolectric.buildActivity(HostFragmentActivity.class, main).setup().get().getWindow().getDecorView();
		// A tab passes only if some shown TextView holds exactly its label, because
		// findViewsWithText also matches text that merely contains the label and ignores case.
		for (String tab : new String[] { "血压", "服务", "亲情", "资讯" }) {
			ArrayList<View> found = new ArrayList<View>();
			host.findViewsWithText(found, tab, View.FIND_VIEWS_WITH_TEXT);
			boolean shown = false;
			for (View v : found) {
				shown |= v.isShown() && ((TextView) v).getText().toString().equals(tab);
			}
			assertTrue(tab, shown);
		}
	}

	@Test
	public void laterLaunchSignsTheSavedUserInAgain() throws Exception {
		String mobile = TestUsers.register("abc123");
		// The session is cleared so that isLogin afterwards can only come from the splash's own
		// sign-in; saving false sends the splash down the later-launch path.
		KApplication.getSharedApplication().clearApplicationState();
		SharedPreferencesUtil.saveLaunchState(RuntimeEnvironment.getApplication(), false);

		Intent main = launched(Robolectric.buildActivity(LogoActivity.class).setup().get());
		assertEquals(HostFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(KApplication.getSharedApplication().isLogin());
		assertEquals(mobile, LoginUtil.getCurrentUserMobile());
	}

	@Test
	public void leavingTheSplashBeforeSignInOpensNoMainScreen() throws Exception {
		TestUsers.register("abc123");
		KApplication.getSharedApplication().clearApplicationState();
		SharedPreferencesUtil.saveLaunchState(RuntimeEnvironment.getApplication(), false);
		ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class);
		// TIME_LIMIT is set by reflection before setup, so the shortened timeout applies to the
		// timer the splash starts.
		ReflectionHelpers.setField(splash.get(), "TIME_LIMIT", 300L); // the splash's timeout, shortened
		splash.setup().get().onBackPressed();
		splash.pause().stop().destroy();
		// the sign-in reply and the timeout both come in after the user left
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}

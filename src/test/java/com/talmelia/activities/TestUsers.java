package com.talmelia.activities;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talmelia.R;
import com.talmelia.auth.RegisterActivity;
import com.talmelia.server.KServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Steps the tests of this package share: signing a new user up, putting a screen on show. */
class TestUsers {

	private static int nextMobile = 0;

	/** Runs the main looper while the app's threads work, until the condition holds (asked once a round). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean reached = condition.call();
		for (int i = 0; i < 300 && !reached; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			reached = condition.call();
		}
		assertTrue("condition not reached", reached);
	}

	/** Registers a new mobile through RegisterActivity, as a user does, and returns it. */
	static String register(KServer server, String password) throws Exception {
		final String mobile = "1390013" + String.format("%04d", nextMobile++);
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.k_auth_act_register_et_mobile, mobile);
		a.findViewById(R.id.k_auth_act_register_btn_verify_obtain).performClick();
		final String sent = a.getString(R.string.k_auth_act_register_tip_verifycode_success_get_msg);
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.k_auth_act_login_et_nickName, "小明");
		type(a, R.id.k_auth_act_register_et_verify, server.smsCode(mobile));
		type(a, R.id.k_auth_act_password, password);
		a.findViewById(R.id.k_auth_act_register_btn).performClick();
		waitFor(() -> shadowOf(a).getNextStartedActivity() != null);
		return mobile;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Draws the screen once, as the display does, which starts the animations set on its views. */
	static void show(Activity a) {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
	}
}

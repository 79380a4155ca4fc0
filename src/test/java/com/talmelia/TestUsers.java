/*
 * Holds static steps that several test classes share. startServer sets the server field and
 * stopServer clears it, so server() and register work only between those calls. waitFor is the
 * common way to wait on the app's background threads: each round it advances the main looper and
 * sleeps briefly, until a condition holds. register drives the sign-up screen from start to end,
 * using the code the server issued, and keeps the Activity it opens through nextStarted.
 */
package com.talmelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talmelia.auth.RegisterActivity;
import com.talmelia.base.KApplication;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.server.KServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Steps the tests share: the replacement server's lifecycle, waiting for the app's threads,
 * typing into a screen, signing a new user up, putting a screen on show.
 */
public final class TestUsers {

	private static KServer server;
	/**
	 * Advanced on each register call, so every call gets a new number.
	 */
	private static int nextMobile = 0;
	/**
	 * The last non-null intent nextStarted saw; getNextStartedActivity removes an intent from the
	 * queue, so this field is the only later way to read it.
	 */
	private static Intent started;

	private TestUsers() {
	}

	/** Starts the replacement server on port 8086; call from a test class's @BeforeClass. */
	public static KServer startServer() {
		server = KServer.start(8086);
		return server;
	}

	/** Stops the server startServer() started; call from a test class's @AfterClass. */
	public static void stopServer() {
		server.stop();
		server = null;
	}

	/** The running server, as startServer() returned it. */
	public static KServer server() {
		return server;
	}

	/** Runs the main looper while the app's threads work, until the condition holds (asked once a round). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checked once before any waiting, so a condition that already holds returns at once.
		boolean reached = condition.call();
		// At most 300 rounds of 100 ms looper time and 20 ms sleep: 30 s simulated and about 6 s
		// real before the assertion fails.
		for (int i = 0; i < 300 && !reached; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			reached = condition.call();
		}
		assertTrue("condition not reached", reached);
	}

	/** Types text into the EditText with the given id, as a user does. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Registers a new mobile through RegisterActivity on the shared server, as a user does, and
	 * returns it. The Activity registering starts is kept for {@link #started()}.
	 */
	public static String register(String password) throws Exception {
		// The counter is padded to four digits, so the first call's number ends in 0000 and the
		// next in 0001.
		final String mobile = "1390013" + String.format("%04d", nextMobile++);
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.k_auth_act_register_et_mobile, mobile);
		a.findViewById(R.id.k_auth_act_register_btn_verify_obtain).performClick();
		final String sent = a.getString(R.string.k_auth_act_register_tip_verifycode_success_get_msg);
		// Waits for the toast the screen shows once the code request is done, so the server is
		// asked for the code only after that.
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.k_auth_act_login_et_nickName, "小明");
		// Reads the code the server holds for this number, as the user would read it from the SMS.
		type(a, R.id.k_auth_act_register_et_verify, server.smsCode(mobile));
		type(a, R.id.k_auth_act_password, password);
		a.findViewById(R.id.k_auth_act_register_btn).performClick();
		// Registration counts as done when the screen starts another Activity; nextStarted keeps
		// that intent for started().
		waitFor(() -> nextStarted(a) != null);
		return mobile;
	}

	/** The Activity a started next, or null; a non-null one is also kept for {@link #started()}. */
	public static Intent nextStarted(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null) {
			started = next;
		}
		return next;
	}

	/** The last Activity seen started by {@link #nextStarted(Activity)} (or by register). */
	public static Intent started() {
		return started;
	}

	/** Builds the main screen as the splash opens it for a signed-in user. */
	public static ActivityController<HostFragmentActivity> openMain() {
		KApplication.isload = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostFragmentActivity.class);
		intent.putExtra("directlyLogin", true);
		return Robolectric.buildActivity(HostFragmentActivity.class, intent).setup();
	}

	/** Draws the screen once, as the display does, which starts the animations set on its views. */
	public static void show(Activity a) {
		View root = a.getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1 by 1, since createBitmap throws on zero size when
		// the view is not yet laid out.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
	}
}

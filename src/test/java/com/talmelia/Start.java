/*
 * Runs the app from its launcher screen under Robolectric with native graphics, doing the system's
 * part between screens. run shows a screen and follows each intent it starts, building the next
 * Activity from the intent's class name, until a screen starts nothing. settle gives the main
 * looper and the app's background threads time between screens. show prints the visible text and
 * writes a PNG of each screen. The server is stopped in the finally block, so a failure on any
 * screen still frees the port.
 */
package com.talmelia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selnetro.wristband.common.BloodTestService;

import com.talmelia.activities.LogoActivity;
import com.talmelia.server.KServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (not a test: surefire runs it only when named, see the README). It starts the
 * replacement server on 127.0.0.1, launches LogoActivity as the launcher would, plays the host's part
 * (grants the permissions asked at install, creates the service the app binds, starts each Activity the app
 * asks for) and taps the guide's
 * last button as a first-time user would, printing each screen's visible text and saving a screenshot
 * in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		KServer server = KServer.start(8086);
		try {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Robolectric.buildService(BloodTestService.class).create(); // the service KApplication binds
			List<Activity> screens = run(app, Robolectric.buildActivity(LogoActivity.class).setup().get());
			// The guide's button exists only when the chain ended on the guide, so on any other
			// last screen the tap is skipped.
			Activity last = screens.get(screens.size() - 1);
			if (last.findViewById(R.id.btn_experience) != null) {
				last.findViewById(R.id.btn_experience).performClick();
				// next picks up the Activity the tap started, and run follows the chain from
				// there.
				run(app, next(app, last));
			}
		} finally {
			server.stop();
		}
	}

	/** Shows the screen, then follows the Activities it starts until none is started. */
	static List<Activity> run(Application app, Activity first) throws Exception {
		List<Activity> shown = new ArrayList<Activity>();
		// The loop ends at the first screen that starts no other Activity.
		for (Activity a = first; a != null; a = next(app, a)) {
			settle();
			show(a);
			shown.add(a);
		}
		return shown;
	}

	/** Creates the Activity that the app last asked to start, as the system would, or null. */
	static Activity next(Application app, Activity from) throws Exception {
		// Intents started through the application context are queued on the application's shadow,
		// not the Activity's, so both queues are checked, the application's first.
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(from).getNextStartedActivity();
		}
		// The intent is passed to buildActivity so the new screen sees its extras; a class that is
		// not an Activity makes asSubclass throw ClassCastException.
		return next == null ? null : Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** Lets the main looper and the app's own threads (network, timers) run for a few seconds. */
	static void settle() throws InterruptedException {
		// 30 rounds of 500 ms looper time plus 40 ms of real sleep: 15 s of simulated time and
		// about 1.2 s of wall time for other threads.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(40);
		}
	}

	static void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("=== " + a.getClass().getName() + "\n" + text);
		File dir = new File("target/start");
		dir.mkdirs();
		// A view not yet laid out has zero size, and createBitmap throws on that, so such screens
		// are only printed.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			FileOutputStream out = new FileOutputStream(new File(dir, a.getClass().getSimpleName() + ".png"));
			// PNG is lossless, so the quality value has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	static void collect(View v, StringBuilder text) {
		// A hidden view is skipped with all its children, so the printout lists only what a user
		// could see.
		if (!v.isShown()) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their labels and contents are printed; empty
		// text is left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}

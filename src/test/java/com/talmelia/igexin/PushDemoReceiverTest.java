/*
 * Feeds the push receiver the broadcasts the push service would send and checks what it does with
 * them. broadcast tags an intent with the receiver's action from the manifest and idles the main
 * looper so it is delivered. A broadcast carrying a client id must be stored in shared preferences
 * and reach the server. Tip payloads of underscore-separated fields must each post their own
 * notification, whose content intent opens the tip screen with the tip's id.
 */
package com.talmelia.igexin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talmelia.TestUsers;
import com.talmelia.fragment.tips.HealthTipsDetailActivity;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the push service broadcasts: the client id, kept and uploaded; a tip, shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {

	/**
	 * The Robolectric application; broadcasts are sent through it, and notifications and started
	 * activities are read back from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/** Sends what the push service broadcasts; the manifest's receiver takes it. */
	private void broadcast(Intent extras) {
		// setAction returns the same intent, so the caller's extras are sent under the action the
		// manifest's receiver filters for.
		app.sendBroadcast(extras.setAction("com.igexin.sdk.action.talmelia"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clientIdIsKeptAndUploaded() throws Exception {
		broadcast(new Intent().putExtra("action", 10002).putExtra("clientid", "cid0042"));
		assertEquals("cid0042", SharedPreferencesUtil.getPushClientId(app));
		// The stored id is checked at once, while the server's record is waited for, because the
		// upload is not finished when the broadcast returns.
		TestUsers.waitFor(() -> TestUsers.server().hasPushId("cid0042"));
	}

	/** Each tip's notification opens its own tip, also when a newer one is shown beside it. */
	@Test
	public void healthTipPayloadPostsANotificationOpeningTheTip() throws Exception {
		// Each payload's last field is used as the notification id, so the second tip does not
		// replace the first and notification 7 keeps its own title and text.
		broadcast(new Intent().putExtra("action", 10001).putExtra("payload", "openHealthTip_少盐_每日不超过5克_7".getBytes()));
		broadcast(new Intent().putExtra("action", 10001).putExtra("payload", "openHealthTip_多走_每日六千步_8".getBytes()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("少盐", shadowOf(n).getContentTitle().toString());
		assertEquals("每日不超过5克", shadowOf(n).getContentText().toString());
		// Firing the content intent starts the tip screen, carrying the payload's id as a string
		// extra.
		n.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(HealthTipsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("7", open.getStringExtra("push_id"));
	}
}

package com.talmelia.remindalarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.services.SyncReminderMessageService;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemindSettingActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/** The switch is saved on the server, and the sync service brings it back to a fresh install. */
	@Test
	public void myRemindersSwitchIsKeptOnTheServer() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		TestUsers.register("abc123");
		RemindSettingActivity settings = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
		assertTrue(SharedPreferencesUtil.getMyRemind(app));
		settings.findViewById(R.id.tog_rem_set_my).performClick();
		TestUsers.waitFor(() -> !SharedPreferencesUtil.getMyRemind(app));

		SharedPreferencesUtil.saveMyRemind(app, true);
		Robolectric.buildIntentService(SyncReminderMessageService.class, new Intent(app, SyncReminderMessageService.class))
				.create().startCommand(0, 1);
		TestUsers.waitFor(() -> !SharedPreferencesUtil.getMyRemind(app));
		assertFalse(SharedPreferencesUtil.getMyRemind(app));
	}
}

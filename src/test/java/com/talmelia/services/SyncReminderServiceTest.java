package com.talmelia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.activities.CommonActivity;
import com.talmelia.bean.ReminderBean;
import com.talmelia.db.DBManager;
import com.talmelia.remindalarm.ReminderCenter;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two-way reminder sync with the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SyncReminderServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DBManager db = new DBManager(app);

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	private static ReminderBean reminder(String weeks) {
		ReminderBean bean = new ReminderBean();
		bean.setPerson_name("自己");
		bean.setReminder_type(2);
		bean.setReminder_time("7:30");
		bean.setReminder_remark("量血压");
		bean.setWeeks(weeks);
		return bean;
	}

	private void sync() {
		Robolectric.buildIntentService(SyncReminderService.class, new Intent(app, SyncReminderService.class))
				.create().startCommand(0, 1);
	}

	@Test
	public void reminderSavedOfflineReachesTheServer() throws Exception {
		TestUsers.register("abc123");
		ReminderCenter.saveReminder(db, reminder("一-三"), app);

		sync();
		TestUsers.waitFor(() -> db.queryReminder().get(0).get_serverId() > 0);
		JSONObject onServer = Util.getContent(NetUtils.getServiceUrl(app, R.string.get_reminder_list_url) + CommonActivity.getToken());
		JSONObject item = onServer.getJSONArray("reminderList").getJSONObject(0);
		assertEquals(db.queryReminder().get(0).get_serverId(), item.getInt("id"));
		assertEquals("一-三", item.getString("reminderDate"));
		assertEquals(1, db.queryReminder().size());
	}

	@Test
	public void reminderMadeElsewhereArrivesWithItsAlarms() throws Exception {
		TestUsers.register("abc123");
		assertTrue(Util.isSuccessful(ReminderCenter.postToServer(reminder("二-四-六"), CommonActivity.getToken(), app)));

		sync();
		TestUsers.waitFor(() -> db.queryReminder().size() == 1);
		assertEquals("二-四-六", db.queryReminder().get(0).getWeeks());
		assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}
}

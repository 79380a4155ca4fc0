package com.talmelia.remindalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.bean.ReminderBean;
import com.talmelia.db.DBManager;
import com.talmelia.services.ResetReminderServiece;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ReminderCenterTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	private static ReminderBean reminder(String weeks) {
		ReminderBean bean = new ReminderBean();
		bean.setPerson_name("自己");
		bean.setReminder_type(1);
		bean.setReminder_time("8:5");
		bean.setReminder_remark("饭后");
		bean.setWeeks(weeks);
		return bean;
	}

	/** Sends the alarm's broadcast, as the platform does when it rings; the manifest's receiver takes it. */
	private void ring(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each day gets its own weekly alarm; when one rings, its notification opens the reminder's detail. */
	@Test
	public void savedReminderRingsOnEachDayAndOpensItsDetail() throws Exception {
		DBManager db = new DBManager(app);
		long id = ReminderCenter.saveReminder(db, reminder("一-三-日"), app);

		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(3, scheduled.size());
		Set<Integer> requestCodes = new HashSet<Integer>();
		for (ScheduledAlarm alarm : scheduled) {
			assertEquals(7 * 24 * 60 * 60 * 1000L, alarm.interval);
			assertEquals(RemindAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
			requestCodes.add(shadowOf(alarm.operation).getRequestCode());
		}
		assertEquals(3, requestCodes.size());
		assertEquals(3, db.findAlarmByReminderID(id + "").split("_").length);

		ring(scheduled.get(0));
		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RemindAlarmActivity.class.getName(), open.getComponent().getClassName());

		RemindAlarmActivity detail = Robolectric.buildActivity(RemindAlarmActivity.class, open).setup().get();
		assertEquals("主人,该服药了", ((TextView) detail.findViewById(R.id.tv_reminder_content)).getText().toString());
		assertEquals("08:05", ((TextView) detail.findViewById(R.id.tv_reminder_time)).getText().toString());
		assertEquals("饭后", ((TextView) detail.findViewById(R.id.tv_reminder_remark)).getText().toString());
	}

	/** After a restart (which drops all alarms) the boot broadcast re-arms every saved reminder. */
	@Test
	public void bootRearmsSavedReminders() throws Exception {
		ReminderCenter.saveReminder(new DBManager(app), reminder("一-二"), app);
		AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			manager.cancel(alarm.operation);
		}

		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ResetReminderServiece.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(ResetReminderServiece.class, started).create().startCommand(0, 1);
		TestUsers.waitFor(() -> alarms.getScheduledAlarms().size() == 2);
	}

	@Test
	public void myRemindersSwitchedOffPostNoNotification() throws Exception {
		SharedPreferencesUtil.saveMyRemind(app, false);
		ReminderCenter.saveReminder(new DBManager(app), reminder("二"), app);

		ring(alarms.getScheduledAlarms().get(0));
		assertEquals(0, notifications.size());
	}

	/** Deleting cancels the alarms; a reminder without days (as the server may send) saves and edits. */
	@Test
	public void deletingCancelsAlarmsAndDaylessRemindersSave() {
		DBManager db = new DBManager(app);
		ReminderBean bean = reminder("五-六");
		bean.set_id((int) ReminderCenter.saveReminder(db, bean, app));
		assertEquals(2, alarms.getScheduledAlarms().size());
		ReminderCenter.deleteReminder(db, bean, app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		ReminderBean dayless = reminder("");
		dayless.set_id((int) ReminderCenter.saveReminder(db, dayless, app));
		dayless.setReminder_remark("改");
		assertTrue(ReminderCenter.saveReminder(db, dayless, app) > 0);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}

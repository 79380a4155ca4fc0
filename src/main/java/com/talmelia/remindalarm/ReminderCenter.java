/*
 * Schedules, cancels and uploads user reminders. A reminder's config text, the bean's string form,
 * is parsed for weekdays and a time, and one weekly repeating alarm is set per weekday, aimed at
 * RemindAlarmReceiver with the text attached. The alarm IDs are joined with '_' and stored in the
 * database against the reminder, so saving or deleting can later rebuild the same PendingIntents
 * and cancel them. It also posts reminders to the server and maps type numbers and weekday names
 * to labels and Calendar constants.
 */
package com.talmelia.remindalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.base.KLog;
import com.talmelia.bean.ReminderBean;
import com.talmelia.db.DBManager;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用于处理提醒的列表
 * 
 */
public class ReminderCenter {

	public final static String REMINDER_CONFIG_TEXT = "reminder_config_text";

	/**
	 * Shared by the set and cancel intents; a cancel matches only if action, target class and
	 * request code equal those used when setting.
	 */
	public final static String ACTION_REMINDER = "com.talmelia.activities.RemindAlarmReceiver";
	public final static String REMINDER_ID = "reminder_id";
	/**
	 * Indexed by reminder type number; index 0 has an empty label.
	 */
	private static final String[] types = { "", "服药", "测量", "运动", "睡眠", "起床" };

	/**
	 * Monday-first order, matched position by position with the days array in getDayOfWeek.
	 */
	public final static String[] WEEKNAMES = { "周一", "周二", "周三", "周四", "周五",
			"周六", "周日" };
	/**
	 * Last alarm ID handed out in this process, used to keep IDs rising.
	 */
	private static int lastAlarmId;


	/**
	 * 保存提醒到数据库，并重新设置对应的闹钟
	 * 
	 * @param dbManager
	 * @param bean
	 * @param context
	 */
	public static long saveReminder(DBManager dbManager, ReminderBean bean,
			Context context) {
		// Returns -1 when any argument is null; otherwise the update result for an existing row or
		// the new row ID for an insert.
		if (dbManager == null || bean == null || context == null) {
			return -1;
		}
		long result = -1;

		String infos = bean.toString();

		// New alarms are set before the old ones are cancelled; for an existing reminder the
		// stored ID list is then replaced with the new one.
		String alarmIds = createReminder(context.getApplicationContext(), infos);
		if (bean.get_id() > 0) {
			result = dbManager.updateReminder(bean);
			//先去删除以前的闹钟设置
			String oldAlarmIds = dbManager.findAlarmByReminderID(bean.get_id()+"");
			deleteAlarmReminder(context.getApplicationContext(), oldAlarmIds);
			
			//在更新闹铃信息
			dbManager.updateAlarmForReminder(bean.get_id()+"",
					alarmIds);
		} else {
			result = dbManager.insertReminder(bean);
			// The row ID returned by the insert links the new alarm IDs to the reminder.
			dbManager.insertAlarmForReminder(result + "", alarmIds);
		}
		return result;

	}

	public static String createReminder(Context context, String config_infos) {

		String[] separator_lalala = config_infos.split(",");
		// Field 4 holds the weekdays and field 5 the time, each as key=value; a field without '='
		// counts as empty, and no weekdays means no alarms and an empty result.
		String week_string = separator_lalala[4].trim();
		int separator_index = week_string.indexOf("=");
		if (separator_index >= 0) {
			week_string = week_string.substring(separator_index + 1);
		} else {
			week_string = "";
		}
		String time_string = separator_lalala[5].trim();
		separator_index = time_string.indexOf("=");
		if (separator_index >= 0) {
			time_string = time_string.substring(separator_index + 1);
		} else {
			time_string = "";
		}

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		ArrayList<Integer> alarmIds = new ArrayList<Integer>();

		Calendar calendar = Calendar.getInstance();
		if (week_string.length() > 0) {
			Intent intent = null;
			String[] weeks = week_string.split("-");
			String[] times;
			if (time_string.contains(":")) {
				times = time_string.split(":");
			} else if (time_string.contains("-")) {
				times = time_string.split("-");
			} else {
				// The time must be split by ':' or '-'; anything else throws before any alarm is
				// set.
				throw new NumberFormatException("提醒的时间格式又不对啦！");
			}
			// E.g. weekdays "一-三" and time "08:30" give two alarms, Monday and Wednesday at
			// 08:30:00, and a result like "id1_id2".
			for (String aaa : weeks) {
				calendar.setTime(new java.util.Date());
				calendar.set(Calendar.DAY_OF_WEEK,
						ReminderCenter.getDayOfWeek("周" + aaa));
				int minute = Integer.parseInt(times[0].trim());
				int second = Integer.parseInt(times[1].trim());
				calendar.set(Calendar.HOUR_OF_DAY, minute);
				calendar.set(Calendar.MINUTE, second);
				calendar.set(Calendar.SECOND, 0);
				// A day and time already past is pushed a week ahead so the first trigger lies in
				// the future.
				if (calendar.getTime().before(new java.util.Date())) {
					calendar.add(Calendar.DATE, 7);
				}

				intent = new Intent(ACTION_REMINDER).setClass(context, RemindAlarmReceiver.class);
				intent.putExtra(REMINDER_CONFIG_TEXT, config_infos);
				long timePeriodContba = System.currentTimeMillis();
				// This value is both the PendingIntent request code and the alarm id stored in the
				// database. deleteAlarmReminder rebuilds the PendingIntent from it. It is kept above
				// the last id given out, so days set within one millisecond don't share an alarm.
				int reminderID = Math.max((int) ((timePeriodContba - 1371901625143L) & Integer.MAX_VALUE), lastAlarmId + 1);
				lastAlarmId = reminderID;
				intent.putExtra(REMINDER_ID, reminderID);
				PendingIntent pintent = PendingIntent.getBroadcast(context,
						reminderID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						7 * 24 * 60 * 60 * 1000, pintent);
				alarmIds.add(reminderID);
				KLog.d(ReminderCenter.class, "设定的提醒内容：" + config_infos);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int alarmId : alarmIds) {
			// IDs are joined with '_', the separator deleteAlarmReminder splits on.
			if (sb.length() == 0) {
				sb.append(alarmId);
			} else {
				sb.append("_");
				sb.append(alarmId);
			}
		}
		return sb.toString();
	}

	/**
	 * 根据输入的星期几返回 Calendar.DAY_OF_WEEK 对应的值，找不到时返回0
	 * 
	 * @param week
	 */
	public static final int getDayOfWeek(String week) {
		int[] days = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
				Calendar.SUNDAY };
		int i = 0;
		for (String aaa : WEEKNAMES) {
			if (aaa.equals(week)) {
				return days[i];
			}
			i++;
		}
		// Reached when the name isn't in WEEKNAMES: "周三" gives Calendar.WEDNESDAY, but "三" gives
		// 0.
		return 0;

	}

	/**
	 * 删除数据库中的数据
	 * 
	 * @param dbManager
	 * @param bean
	 * @param context
	 */
	public static int deleteReminder(DBManager dbManager, ReminderBean bean,
			Context context) {
		if (dbManager == null || bean == null || context == null) {
			return -1;
		}
		int result = -1;
		result = dbManager.deleteReminder(bean);
		// The alarm IDs are looked up by reminder ID after the row is deleted, then cancelled.
		String result_alarms = dbManager.findAlarmByReminderID(bean.get_id()
				+ "");

		deleteAlarmReminder(context, result_alarms);

		return result;

	}

	/**
	 * 吧列表提醒也给删除掉
	 * 
	 * @param context
	 * @param alarms
	 */
	public static void deleteAlarmReminder(Context context, String alarms) {
		if (alarms != null && alarms.length() > 0) {
			String[] strs = alarms.split("_");
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			for (String alarmId : strs) {
				Intent intent = new Intent(ACTION_REMINDER).setClass(context, RemindAlarmReceiver.class);
				// The rebuilt intent carries no extras; PendingIntent matching ignores extras, so
				// action, class and request code pick out the alarm. A non-numeric ID throws
				// NumberFormatException.
				PendingIntent pintent = PendingIntent.getBroadcast(context,
						Integer.parseInt(alarmId), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				alarmManager.cancel(pintent);
			}
		}
	}
	/**
	 * 上传提醒数据到服务器上
	 * @param bean
	 * @param token
	 * @param context
	 */
	public static JSONObject postToServer(ReminderBean bean,String token,Context context) {
		String severUrl = NetUtils.getServerUrl(context);
		HashMap<String, String> params = new HashMap<String, String>();
		String newUrl=null;
		// A server ID of 0 or more selects the edit URL and sends the id; otherwise the save URL
		// is used.
		if(bean.get_serverId()>=0){
			//如果是修改
			params.put("id", (bean.get_serverId()+"").trim());
			String url = context.getResources().getString(
					R.string.edti_reminder_url);
			url = String.format(url, severUrl);
			token = (token==null)?"":token;
			newUrl = url + token;
		}else {
			String url = context.getResources().getString(
					R.string.save_reminder_all_url);
			url = String.format(url, severUrl);
			token = (token==null)?"":token;
			newUrl = url + token;
		}
		
		// A friend ID of 0 or more overrides either URL with the message URL and adds the
		// recipient.
		if(bean.getFid()>=0){
			
			params.put("receiveUserId", bean.getFid()+""+"".trim());
			String url = context.getResources().getString(
					R.string.save_reminder_message_url);
			url = String.format(url, severUrl);
			token = (token==null)?"":token;
			newUrl =  url + token;
		}
		
		params.put("reminderTime", bean.getReminder_time());
		params.put("reminderDate", bean.getWeeks());
		params.put("reminderDesc", bean.getReminder_remark());
		params.put("type",(bean.getReminder_type()+"").trim());

		
		
		return Util.postInfo(newUrl, params, null, null, true);
	}
	
	public static String getTypeFromBean(int index){
		if(index>=0&&index<types.length){
			return types[index];
		}else {
			// Numbers outside 0 to 5 throw instead of returning a label.
			throw new RuntimeException("提醒类型不存在");
		}
	}

}

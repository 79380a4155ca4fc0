/*
 * Handles a fired reminder alarm: unless the user's own reminders are switched off, it reads the
 * comma-separated config text from the intent, derives a type label from field 6, and posts a
 * notification whose tap opens RemindAlarmActivity with the same text.
 */
package com.talmelia.remindalarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NotificationUtil;
import com.talmelia.utils.SharedPreferencesUtil;

/**
 * 定时器回到运行的广播
 */
public class RemindAlarmReceiver extends BroadcastReceiver {

	private static KLog Klog=KLog.getLog(RemindAlarmReceiver.class); 
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 设置了 不接收消息
		if (!SharedPreferencesUtil.getMyRemind(context)) {
			return;
		}
		
		String TickerMsg = null;  // 第一次状态栏 提示信息
		String ContentTitle = null; // 通知栏 标题信息
		String ContentText = null; // 通知栏 内容
		String ReminderType = "";
		
		String config_string = intent.getStringExtra(ReminderCenter.REMINDER_CONFIG_TEXT);
		Klog.d("提醒到时间了" + config_string);
		// An alarm without config text posts nothing.
		if (TextUtils.isEmpty(config_string)) {
			return;
		}
		int remiderID = intent.getIntExtra(ReminderCenter.REMINDER_ID, 0);
		
		String[] config_params = config_string.split(",");
		// Field 6 is key=value: e.g. "k=2" finds '=' at 1, parses 2, and the label becomes 测量; a
		// non-number value or one outside 0 to 5 throws.
		String temp = config_params[6].trim();
		int index_bracke = temp.indexOf("=");
		// Stays -99 when field 6 has no '=', which skips the greeting, so the notification text is
		// null and the label empty.
		int reminder_type = -99;// 默认为-99
		if (index_bracke >= 0) {
			reminder_type = Integer.valueOf(config_params[6].trim().substring(index_bracke + 1));
		}
		if (reminder_type >= 0) {
			String username = "";
			//判断登陆状态 
			if(KApplication.getSelf().isLogin()){
				username = LoginUtil.realName();
			}	
			if (TextUtils.isEmpty(username)) {
				username = "主人";
			}
			TickerMsg = username + ",您好:";
			ReminderType = ReminderCenter.getTypeFromBean(reminder_type);
			ContentText = TickerMsg + "到时间" + ReminderType + "了,点击查看详细内容";
		}


		Intent startMain = new Intent(context, RemindAlarmActivity.class);

		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startMain.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startMain.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startMain.putExtra(ReminderCenter.REMINDER_CONFIG_TEXT, config_string);

		// Using the alarm ID as request code gives each alarm its own tap intent;
		// FLAG_UPDATE_CURRENT refreshes the config extra when the same alarm fires again.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, remiderID, startMain, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		ContentTitle = "康康血压" + ReminderType + "提醒";
		TickerMsg = "康康血压提醒您：该" + ReminderType + "啦！";
		NotificationUtil util = new NotificationUtil(context);
		util.showNotification(ContentTitle, ContentText, 0, TickerMsg, pendingIntent);

	}

}

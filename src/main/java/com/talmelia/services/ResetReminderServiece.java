/*
 * Re-registers every stored reminder on each intent. It reads all reminders through DBManager and
 * passes each one, with that same DBManager, to ReminderCenter.saveReminder.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import com.talmelia.base.KLog;
import com.talmelia.bean.ReminderBean;
import com.talmelia.db.DBManager;
import com.talmelia.remindalarm.ReminderCenter;

import java.util.List;

public class ResetReminderServiece extends IntentService {

	private static KLog kLog = KLog.getLog(ResetReminderServiece.class);

	public ResetReminderServiece() {
		super("com.talmelia.services.ResetReminderServiece");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		kLog.d("提醒重设中……");
		
		DBManager dbmgr = new DBManager(getApplicationContext());
		List<ReminderBean> rList = dbmgr.queryReminder();
		
		// A null or empty list skips the loop, so only the two log lines are written.
		if ( rList != null && rList.size() > 0 ) {
			
			for ( ReminderBean rBean : rList ) {
				
				ReminderCenter.saveReminder(dbmgr, rBean, getApplicationContext());
				
			}
			
		}
		
		kLog.d("提醒重设完成");
	}

}

/*
 * On any broadcast it is registered for, logs receipt and starts ResetReminderServiece; the
 * incoming intent's action and extras are never read.
 */
package com.talmelia.remindalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmelia.base.KLog;
import com.talmelia.services.ResetReminderServiece;

public class BootReceiver extends BroadcastReceiver {
	private static KLog kLog = KLog.getLog(BootReceiver.class);
	@Override
	public void onReceive(Context context, Intent intent) {
		kLog.d("开机广播已接收");
		context.startService(new Intent(context,ResetReminderServiece.class));
	}

}

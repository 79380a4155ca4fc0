/*
 * Android Service that cannot be bound, because onBind returns null.
 */
package com.talmelia.igexin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务, 由 PushManager 初始化时指定
 */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

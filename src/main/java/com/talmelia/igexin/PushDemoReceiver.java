/*
 * Receives push broadcasts and switches on the int extra "action". For 10001, a byte payload
 * starting with "openHealthTip_" is split on underscores and shown as a system notification that
 * opens one of two activities. For 10002, the client id is saved to preferences and then uploaded
 * on a background thread. Any other action is ignored.
 */
package com.talmelia.igexin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talmelia.R;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.NotificationUtil;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONObject;

/**
 * 功能描述：处理推送消息，若点击系统通知，则跳转至相应的页面
 */
public class PushDemoReceiver extends BroadcastReceiver {

	private static final String TAG = "PushDemoReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Guards getInt against an intent with no extras; a missing "action" key reads as 0 and
		// falls to default.
		if (bundle != null && !bundle.isEmpty()) {
			switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传（payload）数据
				byte[] payload = bundle.getByteArray("payload");
				bundle.getString("taskid");
				bundle.getString("messageid");
				if (payload != null) {
					String jsonString = new String(payload);
					// 格式为 "openHealthTip_<title>_<content>[_<pushId>]"
					if (jsonString.startsWith("openHealthTip_")) {
						// Splits on every underscore, so a '_' inside the title or content changes
						// the part count and the message is dropped. Example:
						// "openHealthTip_A_B_7" gives four parts and opens the detail page with
						// pushId 7.
						String[] parts = jsonString.split("_");
						if (parts != null && parts.length == 4) {
							showNotification(context, ".fragment.tips.HealthTipsDetailActivity", parts[1], parts[2],
									parts[3]);
						} else if (parts != null && parts.length == 3) {
							// Three parts open the host page with an empty pushId, which later
							// becomes notification id 0.
							showNotification(context, ".fragment.HostFragmentActivity", parts[1], parts[2], "");
						}
					}
				}
				break;
			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");

				// Saved before the upload, so the id is kept even if the upload fails.
				SharedPreferencesUtil.setPushClientId(context, cid);
				// onReceive runs on the main thread, so the network upload is moved onto a
				// separate thread; its result is only printed.
				Thread thread = new Thread() {
					@Override
					public void run() {
						super.run();
						// The URL is the server URL, "/", a string resource and the raw cid joined
						// together, then trimmed.
						JSONObject result = JsonUtil.uploadClientId((NetUtils.getServerUrl(context) + "/"
								+ context.getResources().getString(R.string.upload_getui_clientid) + cid).trim());
						System.out.println("ClientId上传结果：" + Util.isSuccessful(result));
					}
				};
				thread.start();
				break;
			default:
				break;
			}
		}
	}

	// 发起通知，点击后打开包名加classSuffix对应的页面
	private void showNotification(Context context, String classSuffix, String title, String content,
			String pushId) {
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName(context.getPackageName(),
				context.getPackageName() + classSuffix);
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setAction("android.intent.action.MAIN");
		intent.putExtra("push_id", pushId);
		// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP brings the
		// target to the top of the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(componentName);
		// An empty pushId maps to id 0, so those notifications replace one another; a non-numeric
		// pushId throws NumberFormatException.
		int notificationId = !StringUtils.isEmpty(pushId) ? Integer.parseInt(pushId) : 0;
		// The notification id is the request code, so each notification keeps its own push_id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		new NotificationUtil(context).showNotification("" + title, "" + content, notificationId, "", pendingIntent);
	}

	private void clearNotification(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only id 0, the id used by notifications without a pushId.
		manager.cancel(0);
	}

}

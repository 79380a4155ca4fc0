/*
 * Base Activity with shared helpers. It records each instance as a soft reference in
 * KApplication's activity list, shows one progress dialog at a time, shows toasts and alert
 * dialogs, turns server error JSON into a toast, wraps the login, token and cache utilities,
 * builds a device token, and starts the sync services after login. The helpers don't depend on
 * each other; the only per-instance state is the context and the current progress dialog.
 */
package com.talmelia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginActivity;
import com.talmelia.auth.LoginUser;
import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.services.DownloadTipsService;
import com.talmelia.services.SyncDeviceAssociateInfo;
import com.talmelia.services.SyncEcgService;
import com.talmelia.services.SyncFriendsMebService;
import com.talmelia.services.SyncHealthRecordService;
import com.talmelia.services.SyncKinshipService;
import com.talmelia.services.SyncReminderMessageService;
import com.talmelia.services.SyncReminderService;
import com.talmelia.services.SyncStepService;
import com.talmelia.services.UploadHealthRecordService;
import com.talmelia.utils.DensityUtil;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.ShowHintUtil;
import com.talmelia.utils.Util;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 界面基类: 进度框、提示、登录状态、缓存文件、同步服务
 */
public class CommonActivity extends Activity {

	/**
	 * Set to this in onCreate and null before it.
	 */
	protected Context context;
	protected DBManager dbManager;

	/**
	 * At most one open dialog: showProgress closes the previous one before making a new one.
	 */
	private ProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// A SoftReference lets the list name this activity without keeping it alive once the
		// garbage collector needs the memory.
		KApplication.getSharedApplication().getActivities().add(new SoftReference<Activity>(this));
	}

	/**
	 * 需要清除的缓存文件
	 */
	public String[] getCacheFile() {
		// Returns null here, meaning no cache files; an overriding class returns its file names.
		return null;
	}

	/**
	 * 关闭Progress窗口
	 */
	public void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			// Cleared so that a second call, or a call before any show, does nothing.
			progressDlg = null;
		}
	}

	/**
	 * 显示 Progress 窗口
	 */
	public void showProgress(String msg) {
		closeProgressDialog();
		// When this activity is embedded in a parent, the dialog is built on the parent so it
		// attaches to the visible window.
		progressDlg = new ProgressDialog(this.getParent() == null ? this : this.getParent());
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		// Not cancelable: the dialog stays until closeProgressDialog, so every path that shows it
		// has to close it.
		progressDlg.setCancelable(false);
		progressDlg.show();
	}

	public void showToast(String msg) {
		// The application context keeps the toast independent of this activity's lifecycle.
		ShowHintUtil.showToast(msg, getApplicationContext());
	}

	public void showToast(int msgId) {
		ShowHintUtil.showToast(msgId, getApplicationContext());
	}

	public boolean ifUserLogin() {
		return KApplication.getSharedApplication().isLogin();
	}

	public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT event) {
		AnalyticsFactory.getAnalyser().onEvent(getApplicationContext(), KangAnalyticsEventFactory.getNomalEvent(event));
	}

	/**
	 * 未登录提示
	 */
	public void dialog(final Context context) {
		// context here is the parameter, which hides the field; it must be an Activity context for
		// the dialog to show.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("登录后才能查看健康数据哦！")
				.setNegativeButton("算了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("立即登陆", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No explicit dismiss is needed here, because AlertDialog buttons dismiss
						// the dialog by default.
						startActivity(new Intent(context, LoginActivity.class));
					}
				}).create().show();
	}

	protected void showDialogMsg(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(this.getParent() == null ? this : this.getParent()).setMessage(msg)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 提示服务器返回的错误信息, 没有时提示默认信息
	 */
	public void handleError(JSONObject result, int defaultMsgRes) {
		// -1 means no prefix.
		handleError(result, -1, defaultMsgRes);
	}

	/**
	 * @param prefixRes 错误信息前的提示, -1 为无
	 */
	public void handleError(JSONObject result, int prefixRes, int defaultMsgRes) {
		String msg = null;
		if (result != null) {
			// optString returns "" for a missing key, which counts as empty below.
			msg = result.optString("requestStatus");
		}
		// Example: result without requestStatus, a default resource and prefix -1 gives the
		// default text; with a prefix and default -1 it gives just the prefix text.
		if (TextUtils.isEmpty(msg) && defaultMsgRes != -1) {
			msg = getString(defaultMsgRes);
		}
		if (prefixRes != -1) {
			// msg can still be null here when result was null and no default was given, so only
			// the prefix is shown.
			msg = getString(prefixRes) + (msg == null ? "" : msg);
		}
		// Nothing is shown when there is no server message, no default and no prefix.
		if (!TextUtils.isEmpty(msg)) {
			showToast(msg);
		}
	}

	public static String getToken() {
		return LoginUtil.getToken();
	}

	public static boolean isSuccessful(JSONObject result) {
		return Util.isSuccessful(result);
	}

	/**
	 * 当前用户名(手机号)
	 */
	public static String getCurrentUserName() {
		LoginUser user = KApplication.getSharedApplication().getLoginInfo();
		// Falls back to the stored mobile number when there is no login info or no user name.
		if (user != null && user.user_name != null) {
			return user.user_name;
		}
		return LoginUtil.getCurrentUserMobile();
	}

	public static void writeCache(String content, String fileName) {
		KUtil.writeCache(content, fileName);
	}

	public static JSONObject getCacheJSON(String fileName) {
		return KUtil.getCacheJSON(fileName);
	}

	public static void deleteCache(String fileName) {
		KUtil.deleteCache(fileName);
	}

	public int dipToPx(int dp) {
		return DensityUtil.dip2px(this, dp);
	}

	/**
	 * 获取deviceToken 用 mac地址的-替换 : 没取到就用时间
	 */
	public String getDevicetoken() {
		String macAdress = null;
		// The application context keeps the system service from holding on to this activity.
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				macAdress = info.getMacAddress();
			}
		}
		if (macAdress != null) {
			// Each colon becomes a dash, so "ab:cd" turns into "ab-cd".
			macAdress = macAdress.replaceAll(":", "-");
		} else {
			// The fallback is the local time to the second, so two calls within the same second
			// return the same token.
			macAdress = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		}
		return macAdress;
	}

	/**
	 * 登录成功后启动同步服务
	 */
	public void startServiceList() {
		// The services passed true are skipped when no user is logged in; DownloadTipsService
		// starts either way.
		startServiceItem(SyncHealthRecordService.class, true);
		startServiceItem(UploadHealthRecordService.class, true);
		startServiceItem(SyncReminderService.class, true);
		startServiceItem(SyncReminderMessageService.class, true);
		startServiceItem(SyncKinshipService.class, true);
		startServiceItem(SyncFriendsMebService.class, true);
		startServiceItem(SyncStepService.class, true);
		startServiceItem(SyncEcgService.class, true);
		startServiceItem(SyncDeviceAssociateInfo.class, true);
		startServiceItem(DownloadTipsService.class, false);
	}

	/**
	 * @param needLogin 为true时只在登录状态下启动
	 */
	public void startServiceItem(Class<? extends Service> svc, boolean needLogin) {
		if (needLogin && !ifUserLogin()) {
			return;
		}
		// Starting a service that already runs only delivers another start command to it.
		startService(new Intent(getApplicationContext(), svc));
	}

	/**
	 * 手机QQ健康中心启动时, 提示使用QQ登录
	 */
	public void showQQOkDialog(Context ctx, String msg, final boolean isFirst) {
		// Both wrappers share one dialog and differ only in its name and the text of the confirm
		// button.
		showQQDialog(msg, "QQOkDialog", "确定", isFirst);
	}

	/**
	 * 手机QQ健康中心启动时, 提示切换QQ帐号
	 */
	public void showQQChangeDialog(Context ctx, String msg, final boolean isFirst) {
		showQQDialog(msg, "QQChangeDialog", "切换", isFirst);
	}

	// 对话框建在当前界面上(应用context上无法显示对话框)
	private void showQQDialog(final String msg, final String dialogName, String okText, final boolean isFirst) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancel opens the first-launch screen when isFirst is set and the main
						// host screen otherwise.
						Intent intent = new Intent(CommonActivity.this, isFirst ? LaunchTipActivity.class : HostFragmentActivity.class);
						startActivity(intent);
						finish();
					}
				})
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(CommonActivity.this, LoginActivity.class);
						// Passes the login action, the isFirst flag, the dialog name and the
						// message on to the login screen.
						intent.putExtra("QQaction", "login");
						intent.putExtra("isFirst", isFirst);
						intent.putExtra("dialogName", dialogName);
						intent.putExtra("tips", msg);
						startActivity(intent);
						finish();
					}
				}).create().show();
	}
}

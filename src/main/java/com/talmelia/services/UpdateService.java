/*
 * Downloads an update package to external storage, reports progress in a notification, and offers
 * installation once the package is verified. onStartCommand reads the URL and title from the
 * intent, shows a 0% notification and starts UpdateRunnable on a new thread. The runnable
 * downloads through downloadUpdateFile, checks the package with hasSameSignature and posts a
 * success or failure message to updateHandler. The handler runs on the main thread, replaces the
 * notification and stops the service, and the notification helper and pending intent are shared
 * across both threads.
 */
package com.talmelia.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.talmelia.R;
import com.talmelia.auth.MyProfileActivity;
import com.talmelia.base.KLog;
import com.talmelia.utils.NotificationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service {

	private static final String TAG = "UpdateService";
	private int titleId = 0;
	private File updateDir = null;
	private File updateFile = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private NotificationUtil mNotificationUtil = null;

	private String appName = null;

	private String downloadUrl = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent means a restart with nothing to deliver, so the service stops instead of
		// downloading.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		appName = getResources().getString(R.string.app_name);
		// titleId names the string resource used as the file name, so the package is written to
		// talmelia/download/<title>.apk on external storage.
		titleId = intent.getIntExtra("titleId", R.string.app_name);
		downloadUrl = intent.getStringExtra("downloadUrl");
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
					"/talmelia/download/");
			updateFile = new File(updateDir.getPath(), getResources()
					.getString(titleId) + ".apk");
		}
		updateIntent = new Intent(this, MyProfileActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				PendingIntent.FLAG_IMMUTABLE);
		mNotificationUtil = new NotificationUtil(this);
		mNotificationUtil.showNotification(
				appName == null ? "康康血压" : appName, "0%", 0, "开始下载",
				updatePendingIntent);
		UpdateRunnable ur = new UpdateRunnable();
		Thread temp = new Thread(ur);
		temp.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created during construction on the main thread, so messages sent from the download thread
	 * are handled there; 2600 is sent on failure and 2601 after a verified download.
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2600:
				if (mNotificationUtil == null) {
					mNotificationUtil = new NotificationUtil(UpdateService.this);
				}
				mNotificationUtil.showNotification(appName == null ? "康康血压"
						: appName, "下载失败", 0, "", updatePendingIntent);
				UpdateService.this.stopSelf();
				break;

			case 2601:
				// The notification's intent is switched from the profile screen to installing the
				// downloaded file.
				// The installer reads the file through this app's FileProvider; a file:// URI may
				// not leave the app.
				Uri uri = FileProvider.getUriForFile(UpdateService.this,
						getPackageName() + ".fileprovider", updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
				if (mNotificationUtil == null) {
					mNotificationUtil = new NotificationUtil(UpdateService.this);
				}
				mNotificationUtil.showNotification(appName == null ? "康康血压"
						: appName, "下载完成,点击安装", 0, "", updatePendingIntent);
				UpdateService.this.stopSelf();
				break;

			default:
				UpdateService.this.stopSelf();
			}
		}

	};

	class UpdateRunnable implements Runnable {
		/**
		 * The message is obtained once; the catch below switches its what value to the failure
		 * code before sending it.
		 */
		Message message = updateHandler.obtainMessage();

		@Override
		public void run() {
			message.what = 2601;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				if (downloadUrl != null) {
					long downloadSize = downloadUpdateFile(downloadUrl, updateFile);
					if (downloadSize > 0) {
						// A package not signed like the running app is deleted, and the thrown
						// exception routes into the failure path below.
						if (!hasSameSignature(updateFile)) {
							updateFile.delete();
							throw new Exception("fail!");
						}
						updateHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 2600;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Returns true only if the archive parses, has at least one signature, and its signature array
	 * equals the installed app's element by element in the same order; an unparsable file or a
	 * missing own package gives false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Streams the response into the file, overwriting it, and returns the number of bytes written;
	 * a 404 status throws before the body is read, and the connection and streams are closed in
	 * finally on every path.
	 */
	public long downloadUpdateFile(String downloadUrl, File file)
			throws Exception {
		int downloadCount = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			KLog.d(TAG, "更新URL:" + downloadUrl);
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(file, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
				if ((int) (totalSize * 100 / updateTotalSize) >= downloadCount) {
					downloadCount += 10;
					if (mNotificationUtil == null) {
						mNotificationUtil = new NotificationUtil(
								UpdateService.this);
					}
					mNotificationUtil.showNotification(
							appName == null ? "康康血压" : appName,
							(int) (totalSize * 100 / updateTotalSize) + "%", 0,
							"", updatePendingIntent);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
}

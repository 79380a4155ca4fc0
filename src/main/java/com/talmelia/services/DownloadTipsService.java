/*
 * Fetches the current tip from the server on each intent and stores its text in shared
 * preferences. The request URL is built once in onCreate from the server address and a string
 * resource, and every handled intent reuses it. Any exception is printed, and the stored tip is
 * left as it was.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.base.KLog;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import org.json.JSONObject;

/**
 * 小贴士下载
 * 
 */
public class DownloadTipsService extends IntentService {

	private String get_tips_url;

	public DownloadTipsService() {
		super("com.talmelia.services.DownloadTipsService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		String server = NetUtils.getServerUrl(this);

		get_tips_url = String.format(
				getResources().getString(R.string.get_tips_url), server);

		get_tips_url += "''";

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		JSONObject jObject = null;
		try {
			jObject = Util.getContent(get_tips_url);

			if (jObject != null) {

				JSONObject tips = jObject.optJSONObject("tips");

				if (tips != null) {

					// optString gives an empty string when content is absent, so a tips object
					// without content still overwrites the stored tip.
					String tipsStr = tips.optString("content");

					SharedPreferencesUtil.saveTips(
							getApplicationContext(), tipsStr);

					KLog.d(getClass(), "获取小贴士成功：" + tips.toString());

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

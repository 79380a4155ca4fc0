/*
 * Gets and caches a per-user open id for an ask-doctor service. ifAskDoctorOpenIdExist first
 * checks login, then looks for an id stored in SharedPreferences under the current user id. If
 * none is stored, an AsyncTask requests one with getOpenIdUrl plus the user id and saves it when
 * the response code is 10000. The URL fields are built once, at class load, from host, appid and
 * secret, and callers append an openId or user id.
 */
package com.talmelia.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;

import org.json.JSONObject;

public class HealthUtil {


	private static final String host = "http://open.yun.xywy.com";

	private final static String appid = "YOUR_APP_ID";

	private final static String secret = "YOUR_APP_SECRET";

	/**
	 * 用户id in User
	 */
	public static String getOpenIdUrl = host
			+ "/api.php?s=/User/registerByKKXY&appid=" + appid + "&secret="
			+ secret + "&user_id=";

	/**
	 * 问医生openId接口
	 */
	public static String bbs_url = host
			+ "/api.php?s=/User/askDoctor&appid=" + appid
			+ "&secret=" + secret + "&openId=";


	/**
	 * 问医生历史记录接口
	 */
	public static String history_url = host
			+ "/api.php?s=/User/myQuestionList&appid=" + appid
			+ "&secret=" + secret + "&openId=";
	
	/**
	 * Exactly one path reaches the callback: onNotLogin, onOpenidExist, or onPreExecute followed
	 * later by onPostExecute from the AsyncTask's UI-thread hooks.
	 */
	public static void ifAskDoctorOpenIdExist(final Context ctx,final AskDoctorOpenidCallback callback){
		if (KApplication.getSelf().isLogin()) {
			String openId = SharedPreferencesUtil.getXYWYOpenId(ctx, LoginUtil.getCurrentUserId()+"");
			if (TextUtils.isEmpty(openId)) {
				
				new AsyncTask<Void, Void, JSONObject>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						callback.onPreExecute();
					}
					@Override
					protected JSONObject doInBackground(Void... params) {
						return NetUtils
								.getContent(getOpenIdUrl + LoginUtil.getCurrentUserId());
					}

					@Override
					protected void onPostExecute(JSONObject result) {

						// onPostExecute runs whether or not an id was saved, since an empty openId
						// or another code saves nothing; the caller must read SharedPreferences
						// again to learn the outcome.
						if (result.optInt("code") == 10000) {
							JSONObject data = result.optJSONObject("data");
							if (data != null) {
								String openId = data.optString("openId");
								if (!TextUtils.isEmpty(openId)) {
									SharedPreferencesUtil.saveXYWYOpenId(ctx, LoginUtil.getCurrentUserId()+"",openId);
								}
							}
						} else {// 获取openId失败
							KLog.d(getClass(), result+"");
						}
						callback.onPostExecute();

					}

				}.execute();
			} else {
				callback.onOpenidExist();
			}
		}else{
			callback.onNotLogin();
		}
	}
	
	public interface AskDoctorOpenidCallback{
		void onPreExecute();
		void onNotLogin();
		void onOpenidExist();
		void onPostExecute();
	}
	
}

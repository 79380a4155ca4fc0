/*
 * Downloads the friends list on each intent, when the network is available and the user is logged
 * in, and hands the parsed list to the application object. The URL, with the token read at
 * creation, is built once in onCreate. obtainFriendsData fetches it, parseFriendsJson turns the
 * reply into FriendsDataBean objects, and the result replaces the application's friend list.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncFriendsMebService extends IntentService {

	private String url;
	private List<FriendsDataBean> fList;
	
	private final static String TAG = SyncFriendsMebService.class.getSimpleName();

	public SyncFriendsMebService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		url = getFriendsListUrl();
		KLog.d("同步亲友服务开启", url);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!Util.getNetworkIsAvailable(getApplicationContext())) {
			return;
		}

		if (!KApplication.getSelf().isLogin()) {
			return;
		}

		obtainFriendsData();
	}

	private void obtainFriendsData() {
		try {
			KLog.d(TAG, url);
			JSONObject friendsData = Util.getContent(url);
			KLog.d("同步亲友列表：", friendsData + "");
			
			fList = parseFriendsJson(friendsData);
			// Unless getContent throws, the result is passed on even when null, so a failed or
			// empty reply sets the application's list to null.
			KApplication.getSharedApplication().setAllFriendsList(fList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<FriendsDataBean> parseFriendsJson(JSONObject jo) {
		ArrayList<FriendsDataBean> llBeans = null;
		// A null reply, or one with no keys, returns null before any field is read.
		if (jo == null || jo.length() <= 0) {
			return llBeans;
		}
		try {
			// getInt throws when errorCode is missing, and the catch then returns null. A nonzero
			// code also returns null.
			int code = jo.getInt("errorCode");
			if (code == 0) {
				JSONArray jsonArr = jo.getJSONArray("friends");
				llBeans = new ArrayList<FriendsDataBean>();
				// If an entry fails to parse, the catch returns the list built so far. For
				// example, a bad third entry yields a list holding the first two.
				for (int i = 0; i < jsonArr.length(); i++) {
					llBeans.add(FriendsDataBean.buildFriend(jsonArr
							.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return llBeans;
	}

	private String getFriendsListUrl() {
		String mToken = CommonActivity.getToken();
		String server_url = NetUtils.getServerUrl(this);
		String url = String.format(
				getResources().getString(R.string.retrieve_friends_url_v2),
				server_url);
		// A null token appends nothing.
		return url + (mToken == null ? "" : mToken);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Pushes locally queued reminder changes to the server and pulls server reminders into the local
 * database, once for each handled intent. onHandleIntent checks login and connectivity, rebuilds
 * the four endpoint URLs with the session token appended, and calls syncReminder. syncReminder
 * works through offline deletions, offline edits, a server pull and offline creations, in that
 * order. Each step hands finished items to ReminderCenter with the shared DBManager, and
 * postToServer and parseJsonToBean serve as the request and response helpers.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.ReminderBean;
import com.talmelia.db.DBManager;
import com.talmelia.remindalarm.ReminderCenter;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncReminderService extends IntentService {
	private static KLog kLog = KLog.getLog(SyncReminderService.class);
	/**
	 * Created on the first handled intent and reused for later intents while this service instance
	 * lives.
	 */
	private DBManager dManager = null;
	private String save_reminder_all_url;
	private String get_reminder_list_url = null;
	private String delete_reminder_all_url;
	private String edit_reminder_url;

	public SyncReminderService() {
		super("com.talmelia.services.SyncReminderService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// With no login or no network the intent is dropped without a retry.
		if (KApplication.getSharedApplication().isLogin()
				&& Util.getNetworkIsAvailable(getApplicationContext())) {
			kLog.d("提醒同步服务已启动");
			if (dManager == null) {
				dManager = new DBManager(getApplicationContext());
			}
			String url = NetUtils.getServerUrl(this);
			// URLs are rebuilt on every intent so the current server address and token are used; a
			// null token appends nothing.
			this.save_reminder_all_url = String.format(this.getResources()
					.getString(R.string.save_reminder_all_url), url);
			this.edit_reminder_url = String.format(this.getResources()
					.getString(R.string.edti_reminder_url), url);
			this.get_reminder_list_url = String.format(this.getResources()
					.getString(R.string.get_reminder_list_url), url);
			this.delete_reminder_all_url = String.format(this.getResources()
					.getString(R.string.delete_reminder_all_url), url);
			String token = CommonActivity.getToken();
			this.save_reminder_all_url += (token == null ? "" : token);
			this.get_reminder_list_url += (token == null ? "" : token);
			this.delete_reminder_all_url += (token == null ? "" : token);
			this.edit_reminder_url += (token == null ? "" : token);
			// Any exception escaping syncReminder is printed and ends this run, so the remaining
			// steps are not attempted.
			try {
				syncReminder();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The pull runs before offline creations are posted, so the list fetched in this run does not
	 * yet hold them; those get their server id only from the post response.
	 */
	private void syncReminder() {
		List<ReminderBean> OfflineDeleteList = dManager
				.queryOfflineReminder(DBManager.OfflineType.DELETE);
		if (OfflineDeleteList.size() > 0) {
			for (ReminderBean tempItem : OfflineDeleteList) {
				String url = this.delete_reminder_all_url + "&id="
						+ tempItem.get_serverId();
				JSONObject resultInfo;
				// Each deletion has its own try, so one failing request leaves that item flagged
				// and moves on to the next.
				try {
					resultInfo = Util.deleteContent(url);
					if (Util.isSuccessful(resultInfo)) {
						// The local record is removed only after the server confirms the delete;
						// an unconfirmed item keeps its offline flag.
						tempItem.setIsOfflineDelete(0);
						long result = ReminderCenter.deleteReminder(dManager,
								tempItem, getApplicationContext());
						if (result > 0L) {
							kLog.d("同步提醒删除数据至服务器成功");
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		List<ReminderBean> OfflineUpdateList = dManager
				.queryOfflineReminder(DBManager.OfflineType.UPDATE);
		if (OfflineUpdateList.size() > 0) {
			for (ReminderBean tempItem : OfflineUpdateList) {
				JSONObject resultInfo = postToServer(tempItem);
				if (Util.isSuccessful(resultInfo)) {
					kLog.d("同步提醒修改数据至服务器成功");
					tempItem.setIsOfflineUpdate(0);
					long result = ReminderCenter.saveReminder(dManager,
							tempItem, getApplicationContext());
					if (result > 0L) {
						kLog.d("本地提醒修改数据状态更新成功");
					}
				}
			}
		}

		try {

			JSONObject content = Util.getContent(this.get_reminder_list_url);
			kLog.e("content:" + content);
			if (Util.isSuccessful(content)) {
				List<ReminderBean> remindList = parseJsonToBean(content);
				if (remindList != null && remindList.size() > 0) {
					for (ReminderBean temp : remindList) {
						// Only server reminders that isReminderExsist reports absent are saved;
						// existing local copies are left unchanged, so server-side edits to them
						// are not applied here.
						if (!dManager.isReminderExsist(temp)) {
							long result = ReminderCenter.saveReminder(dManager,
									temp, getApplicationContext());
							if (result > 0L) {
								kLog.d("同步提醒添加数据至本地成功");
							}
						}

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		List<ReminderBean> OfflinCreateList = dManager
				.queryOfflineReminder(DBManager.OfflineType.CREATE);
		if (OfflinCreateList.size() > 0) {
			for (ReminderBean tempItem : OfflinCreateList) {
				JSONObject resultInfo = postToServer(tempItem);
				if (Util.isSuccessful(resultInfo)) {
					kLog.d("同步提醒新增数据至服务器成功");
					try {
						// The server-assigned id from the create response is stored so later edits
						// take postToServer's edit path; a response without an integer id throws
						// and the item is not re-saved.
						tempItem.set_serverId(resultInfo.getInt("id"));
						long result = ReminderCenter.saveReminder(dManager,
								tempItem, getApplicationContext());
						if (result > 0L) {
							kLog.d("本地提醒新增数据 serverId更新成功");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Returns null when reminderList is missing or empty, otherwise only items whose type is 1 to
	 * 5; for example, types 2, 7 and 4 give a two-item list, and an unreadable item is printed and
	 * skipped.
	 */
	protected List<ReminderBean> parseJsonToBean(JSONObject resultInfo) {
		JSONArray array = Util.getJSONArrayInJSON(resultInfo, "reminderList");
		if ((array == null) || (array.length() == 0)) {
			return null;
		}

		List<ReminderBean> list = new ArrayList<ReminderBean>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject item = array.getJSONObject(i);

				ReminderBean bean = new ReminderBean();
				int type = Util.getIntValueInJSON(item, "type");
				if ((type == 1) || (type == 2) || (type == 3) || (type == 4)
						|| (type == 5)) {
					bean.setReminder_type(type);
					bean.set_serverId(Util.getIntValueInJSON(item, "id"));
					bean.setWeeks(Util.getStringValueInJSON(item,
							"reminderDate"));
					bean.setReminder_time(Util.getStringValueInJSON(item,
							"reminderTime"));
					bean.setReminder_remark(Util.getStringValueInJSON(item,
							"reminderDesc"));

					list.add(bean);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * A server id above zero sends the reminder to the edit URL with that id in the request; zero
	 * or below sends it to the save URL as a new record, which is how creations differ from edits.
	 */
	protected JSONObject postToServer(ReminderBean info) {
		String url = this.save_reminder_all_url;
		HashMap<String, String> requestMap = new HashMap<String, String>();
		if (info.get_serverId() > 0) {
			url = this.edit_reminder_url;
			requestMap.put("id", info.get_serverId() + "");
		}
		requestMap.put("reminderTime", info.getReminder_time());
		requestMap.put("reminderDate", info.getWeeks());
		requestMap.put("reminderDesc", info.getReminder_remark());
		requestMap.put("type", (info.getReminder_type() + "").trim());
		kLog.d("保存提醒至服务器，requestMap" + requestMap);
		JSONObject resultInfo = Util.postInfo(url, requestMap, null, null, true);
		kLog.d("保存提醒至服务器，resultInfo" + resultInfo);
		return resultInfo;
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
}

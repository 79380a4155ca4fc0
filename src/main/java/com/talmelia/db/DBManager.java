/*
 * Keeps the app's local SQLite data: login users, blood-pressure records and their aggregated
 * reports, health tips, medication reminders with their alarm links, pedometer entries, community
 * posts, likes, comments, system messages and ECG records. Every method gets a database handle
 * from dbHelper, stores it in the shared curDB or writeDB field, runs one query or statement, and
 * closes that handle in a finally block, so no connection stays open between calls. Batch inserts
 * call the single-row insert for each item and then run a delete statement that keeps only the
 * highest _id for each natural key. Most write methods are synchronized on the instance, while
 * most readers are not, yet both kinds reassign the same handle fields. releaseResource must be
 * the last call, because every other method dereferences dbHelper.
 */
package com.talmelia.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talmelia.auth.LoginUser;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.EcgRecord;
import com.talmelia.bean.HealthTipsBean;
import com.talmelia.bean.MessageBean;
import com.talmelia.bean.ReminderBean;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.healthreport.HealthDataUtilTwo;
import com.talmelia.healthreport.bean.HealthDataTrack;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.healthreport.bean.HealthRecordTrack;
import com.talmelia.meatureresult.bean.HealthMeatureResultAgree;
import com.talmelia.meatureresult.bean.HealthMeatureResultCommend;
import com.talmelia.pcalculate.bean.Pedometer;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @method describe 数据管理类
 */
@SuppressLint("NewApi")
public class DBManager {
	/**
	 * Used only to build the DBHelper in the constructor; releaseResource clears it.
	 */
	private Context context;
	/**
	 * Log tag passed to KLog.e when an insert throws.
	 */
	private String TAG = DBManager.class.getSimpleName();
	/**
	 * Source of every database handle in this class; it becomes null after releaseResource.
	 */
	private DBHelper dbHelper;
	/**
	 * Handle opened by the most recent read-style method (and by a few writes such as
	 * insertCacheData). Each method overwrites it and closes it before returning, and because it
	 * is a field rather than a local, concurrent callers share it.
	 */
	private SQLiteDatabase curDB;
	/**
	 * Handle opened by the most recent write-style method; selectHealthAgreeName also stores a
	 * readable handle here. Like curDB, it is reassigned and closed on every call.
	 */
	private SQLiteDatabase writeDB;

	/**
	 * Only the helper is created here; no database is opened until the first query or write.
	 */
	public DBManager(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
	}

	// 释放资源
	public void releaseResource() {
		// Tears the manager down completely; afterwards dbHelper is null, so any further call on
		// this instance fails with a NullPointerException.
		if (this.context != null)
			this.context = null;
		if (this.dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		// Closes any handle still held in the fields; normally each method has already closed it,
		// so this covers handles left open by an exception path.
		if (curDB != null) {
			curDB.close();
			curDB = null;
		}
		if (writeDB != null) {
			writeDB.close();
			writeDB = null;
		}
		// System.gc only requests a collection, and the runtime is free to ignore each request.
		System.gc();
		System.gc();
		System.gc();
	}

	// ===================LoginUser 业务表相关方法
	/**
	 * @param user
	 * @method describe 插入一条登录用户的数据，已存在则只修改
	 */
	public synchronized void insertUserInfo(LoginUser user) {
		// Acts as an upsert keyed on user_name: the update runs first, and a row is inserted only
		// when no row matched. Because updateUserInfo writes only the password and
		// lastModifiedDate, login_state reaches the table only on first insert. For example,
		// saving an existing user whose login_state has changed leaves the stored login_state as
		// it was.
		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();
		values = new ContentValues();
		values.put("user_name", user.user_name);
		values.put("user_password", user.user_password);
		values.put("login_state", user.login_state);
		// updateUserInfo opens and closes its own handle, which is why a fresh writable handle is
		// fetched again before the insert.
		int i = updateUserInfo(user);

		if (i < 1) {
			writeDB = dbHelper.getWritableDatabase();
			try {
				writeDB.insert("LoginUser", null, values);
			} finally {
				writeDB.close();
			}
		}

	}

	/**
	 * 检查相同的血压数据是否已经存在
	 * */
	public boolean isHealthRecordExsist(HealthRecord healthRecord) {
		curDB = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			Cursor cursor = curDB.query("HealthRecord", null,
					"hId=?",
					new String[] { (healthRecord.hId + "") }, null, null, null);

			// Only the row count is used; the fetched columns are ignored.
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
			return result;
		} finally {
			curDB.close();
		}

	}

	/**
	 * @param
	 * @return long
	 * @method describe 插入一条血压记录数据
	 */
	public synchronized long insertHealthRecord(HealthRecord healthRecord) {
		if (healthRecord == null)
			return 0;

		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();

		long rowversion = -1;
		values = new ContentValues();

		values.put("hId", healthRecord.hId);
		values.put("user_name", healthRecord.user_name);
		values.put("dbp", healthRecord.dbp_value);
		values.put("sbp", healthRecord.sbp_value);
		// Pulse pressure is derived at write time as systolic minus diastolic, e.g. 120/80 stores
		// pp = 40; it is never read back from the bean's own pp field.
		values.put("pp", healthRecord.sbp_value
				- healthRecord.dbp_value);
		values.put("pulse", healthRecord.pulse_value);
		values.put("note", healthRecord.note);
		values.put("isUpload", healthRecord.isUpload);
		values.put("exam_time",
				healthRecord.record_datetime);
		values.put("family_id", healthRecord.family_id);
		values.put("measure_type", healthRecord.measureType);
		values.put("risk", healthRecord.indicator);
		values.put("evaluation_value",
				healthRecord.evaluation);
		values.put("mobile", healthRecord.mobile);
		values.put("type", healthRecord.type);
		values.put("marked", healthRecord.marked);
		values.put("isnotify", healthRecord.isNotify);
		values.put("head_url", healthRecord.headIM);
		values.put("is_agree_myself",
				healthRecord.isAgreeMyself);
		// agree_names is written only when present, so a null value leaves that column at whatever
		// default the table defines.
		if (healthRecord.getAgreeNames() != null)
			values.put("agree_names",
					healthRecord.getAgreeNames());
		try {
			rowversion = writeDB.insert("HealthRecord", null,
					values);
		} catch (Exception e) {
			e.printStackTrace();
			KLog.e(TAG, "插入异常");
		} finally {
			writeDB.close();
		}
		return rowversion;

	}

	/**
	 * * 查询最近一条血压记录
	 * 
	 * @param user_id
	 * @return HealthRecord
	 */
	public HealthRecord findLatestHealthRecord(String user_id) {
		curDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] columns = {

				"_id",

				"exam_time", "dbp",
				"sbp", "pulse",
				"pp", "risk" };
		try {
			cursor = curDB.query("HealthRecord", // 数据表名称
					columns, // 要查询的列
					"family_id = ?", // 查询条件
					new String[] { user_id }, // 查询条件参数
					null, // 分组方式
					null, // having条件
					" exam_time desc "); // 排序方式

			if (cursor != null && cursor.getCount() > 0) {

				// 不要一次性获取，可能会耗费点较大内存

				while (cursor.moveToNext()) {
					HealthRecord healthRecord = new HealthRecord();
					healthRecord.record_datetime = cursor
							.getString(cursor
									.getColumnIndex("exam_time"));
					healthRecord.dbp_value = cursor.getInt(cursor
							.getColumnIndex("dbp"));
					healthRecord.sbp_value = cursor.getInt(cursor
							.getColumnIndex("sbp"));

					healthRecord.pulse_value = cursor.getInt(cursor
							.getColumnIndex("pulse"));
					healthRecord.indicator = cursor.getInt(cursor
							.getColumnIndex("risk"));
					// Returning from inside the loop still runs the finally block, so the cursor
					// and handle are closed. The pp and id fields are left unset on the returned
					// record.
					return healthRecord;

				}
			}

		} finally {
			cursor.close();
			curDB.close();
		}
		return null;
	}

	/**
	 * * 插入一条健康资讯
	 * 
	 * @param healthTips
	 * @return long
	 */
	public synchronized long insertHealthTips(HealthTipsBean healthTips) {

		writeDB = dbHelper.getWritableDatabase();
		ContentValues values = null;
		values = new ContentValues();
		values.put("id", healthTips.getId());
		values.put("pageNum", healthTips.getPageNo());
		values.put("title", healthTips.getTitle());
		values.put("source", healthTips.getSource());
		values.put("tipTime", healthTips.getTipTime());
		values.put("headerImage", healthTips.getHeaderImage());
		// The boolean is stored as 1 or 0, which is what queryHealthTips tests for. isRead is not
		// written, so a new tip starts with the column's default.
		if (healthTips.isInMyFav()) {
			values.put("inMyFav", 1);
		} else {
			values.put("inMyFav", 0);
		}
		try {
			long rowversion = writeDB.insert("HealthTips", null,
					values);
			return rowversion;
		} finally {
			writeDB.close();
		}
	}

	/**
	 * 修改健康资讯是否已读
	 * */
	public synchronized boolean updateHealthTipsIsRead(HealthTipsBean healthTips) {
		writeDB = dbHelper.getWritableDatabase();
		ContentValues values = null;
		values = new ContentValues();
		if (healthTips.isRead()) {
			values.put("isRead", 1);
		} else {
			values.put("isRead", 0);
		}
		int i;
		try {
			i = writeDB.update("HealthTips", values,
					"id = ?",
					new String[] { healthTips.getId() + "" });
		} finally {
			writeDB.close();
		}

		if (i > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检查相同的健康资讯是否已经存在
	 * */
	public boolean healthTipsIsExist(int tipId) {
		curDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] columns = { "_id", "id",
				"pageNum", "title",
				"source", "headerImage",
				"tipTime", "isRead",
				"inMyFav" };
		try {
			cursor = curDB.query("HealthTips", // 数据表名称
					columns, // 要查询的列
					"id=?", // 查询条件
					new String[] { String.valueOf(tipId) }, // 查询条件参数
					null, // 分组方式
					null, // having条件
					null); // 排序方式
			// Returning inside the try still runs the finally block, which closes the cursor and
			// the handle.
			if (cursor == null)
				return false;

			if (cursor.getCount() <= 0)
				return false;
		} finally {
			cursor.close();
			curDB.close();
		}

		return true;
	}

	/**
	 * * 查询最近的健康资讯
	 * 
	 * @return LinkedList<HealthTipsBean>
	 */
	public LinkedList<HealthTipsBean> queryHealthTips() {
		curDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] columns = { "_id", "id",
				"pageNum", "title",
				"source", "headerImage",
				"tipTime", "isRead",
				"inMyFav" };
		LinkedList<HealthTipsBean> healthTips = new LinkedList<HealthTipsBean>();
		try {
			cursor = curDB.query("HealthTips", // 数据表名称
					columns, // 要查询的列
					null, // 查询条件
					null, // 查询条件参数
					null, // 分组方式
					null, // having条件
					" tipTime desc"); // 排序方式  

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HealthTipsBean healthTipsBean = new HealthTipsBean();
					healthTipsBean.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					healthTipsBean.setPageNo(cursor.getInt(cursor
							.getColumnIndex("pageNum")));
					healthTipsBean.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					healthTipsBean.setSource(cursor.getString(cursor
							.getColumnIndex("source")));
					healthTipsBean
							.setHeaderImage(cursor.getString(cursor
									.getColumnIndex("headerImage")));
					healthTipsBean.setTipTime(cursor.getString(cursor
							.getColumnIndex("tipTime")));
					// Only the value 1 counts as true for inMyFav and isRead; any other stored
					// value maps to false.
					if (cursor.getInt(cursor
							.getColumnIndex("inMyFav")) == 1) {
						healthTipsBean.setInMyFav(true);
					} else {
						healthTipsBean.setInMyFav(false);
					}
					if (cursor.getInt(cursor
							.getColumnIndex("isRead")) == 1) {
						healthTipsBean.setRead(true);
					} else {
						healthTipsBean.setRead(false);
					}
					healthTips.add(healthTipsBean);
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}

		return healthTips;
	}

	/**
	 * @return int
	 * @method describe 删除用药提醒
	 */
	public synchronized int deleteReminder(String _id) {

		writeDB = dbHelper.getWritableDatabase();
		try {
			int rowversion = writeDB.delete("Reminder",
					"_id = ?", new String[] { _id });
			return rowversion;
		} finally {
			writeDB.close();
		}

	}

	/**
	 * @param user
	 * @return int
	 * @method describe 修改用户信息的密码和修改时间
	 */
	public synchronized int updateUserInfo(LoginUser user) {
		writeDB = dbHelper.getWritableDatabase();
		ContentValues values = null;
		values = new ContentValues();
		values.put("user_password", user.user_password);
		values.put("lastModifiedDate", user.getModifiedDate());

		try {
			int rowversion = writeDB.update("LoginUser", values,
					"user_name = ?",
					new String[] { user.user_name });
			return rowversion;
		} finally {
			writeDB.close();
		}

	}

	/**
	 * @param
	 * @return int
	 * @method describe 修改一条血压记录数据的上传状态
	 */
	public synchronized int updateHealthRecord(HealthRecord healthRecord) {
		writeDB = dbHelper.getWritableDatabase();

		ContentValues values = null;
		values = new ContentValues();

		values.put("isUpload", healthRecord.isUpload);
		try {
			int rowversion = writeDB.update("HealthRecord", values,
					" _id = ?",
					new String[] { healthRecord.id + "" });
			return rowversion;
		} finally {
			writeDB.close();
		}

	}

	/**
	 * * 查询用户的信息
	 * 
	 * @return List<LoginUser>
	 */
	public List<LoginUser> findAllUsers() {
		curDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] columns = { "_id", "user_name",
				"user_password", "login_state",
				"lastModifiedDate" };
		try {
			cursor = curDB.query("LoginUser", // 数据表名称
					columns, // 要查询的列
					null, // 查询条件
					null, // 查询条件参数
					null, // 分组方式
					null, // having条件
					" lastModifiedDate desc "); // 排序方式

			if (cursor != null && cursor.getCount() > 0) {
				List<LoginUser> users = new ArrayList<LoginUser>(
						cursor.getCount());
				while (cursor.moveToNext()) {
					LoginUser loginUser = new LoginUser();
					loginUser.user_name = cursor.getString(cursor
							.getColumnIndex("user_name"));
					loginUser.user_password = cursor.getString(cursor
							.getColumnIndex("user_password"));
					loginUser.login_state = cursor.getInt(cursor
							.getColumnIndex("login_state"));
					// lastModifiedDate is kept as the raw stored string; no date parsing happens
					// here.
					loginUser.strModifiedDate = cursor.getString(cursor
							.getColumnIndex("lastModifiedDate"));
					users.add(loginUser);
				}
				return users;
			}
		} finally {
			cursor.close();
			curDB.close();
		}
		return null;

	}

	// ===================HealthRecord 操作方法
	/**
	 * * 查询所有登录用户下的未上传的血压记录
	 * 
	 * @param family_id
	 * @return List<HealthRecord>
	 */
	public List<HealthRecord> findNoUploadHealthRecords(int family_id) {

		String selection = " isUpload = 0 and family_id=" + family_id;

		curDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] columns = {

				"_id",

				"exam_time", "dbp",
				"sbp", "pulse",
				"note", "family_id",
				"measure_type", "risk",
				"evaluation_value",
				"mobile", "pp" };
		List<HealthRecord> result = new ArrayList<HealthRecord>();
		try {
			cursor = curDB.query("HealthRecord", // 数据表名称
					columns, // 要查询的列
					selection, // 查询条件
					null, // 查询条件参数
					null, // 分组方式
					null, // having条件
					null); // 排序方式

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HealthRecord healthRecord = new HealthRecord();
					healthRecord.record_datetime = cursor
							.getString(cursor
									.getColumnIndex("exam_time"));
					healthRecord.dbp_value = cursor.getInt(cursor
							.getColumnIndex("dbp"));
					healthRecord.sbp_value = cursor.getInt(cursor
							.getColumnIndex("sbp"));
					healthRecord.pulse_value = cursor.getInt(cursor
							.getColumnIndex("pulse"));
					healthRecord.note = cursor.getString(cursor
							.getColumnIndex("note"));
					healthRecord.family_id = cursor.getInt(cursor
							.getColumnIndex("family_id"));
					healthRecord.measureType = cursor.getString(cursor
							.getColumnIndex("measure_type"));
					healthRecord.indicator = cursor.getInt(cursor
							.getColumnIndex("risk"));
					healthRecord.evaluation = cursor.getInt(cursor
							.getColumnIndex("evaluation_value"));

					healthRecord.mobile = cursor.getString(cursor
							.getColumnIndex("mobile"));

					healthRecord.pp = cursor.getInt(cursor
							.getColumnIndex("pp"));

					// The local _id is copied so that after an upload the caller can pass the
					// record to updateHealthRecord, which matches on _id.
					healthRecord.id = cursor.getInt(cursor
							.getColumnIndex("_id"));

					result.add(healthRecord);
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}
		return result;

	}

	/**
	 * * 公共方法：查询血压记录数据列表
	 * 
	 * @param familyId
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @return List<HealthRecord>
	 */

	public List<HealthRecord> findHealthRecordTwos(String familyId,
			String startDate, String endDate) {
		String sql = "";
		List<String> args = new ArrayList<String>();
		if (null != startDate) {
			sql += " exam_time >=?";
			args.add(startDate);
		}
		if (null != endDate) {
			if (!sql.isEmpty()) {
				sql += " and ";
			}
			sql += " exam_time <=?";
			args.add(endDate);
		}

		if (null != familyId) {
			if (!sql.isEmpty()) {
				sql += " and ";
			}
			sql += " family_id=? ";
			args.add(familyId);
		}

		curDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] columns = { "_id", "hId",
				"exam_time", "dbp",
				"sbp", "pulse",
				"user_name",
				"family_id", "risk",
				"pp" };
		List<HealthRecord> result = new ArrayList<HealthRecord>();
		try {
			cursor = curDB.query("HealthRecord", // 数据表名称
					columns, // 要查询的列
					sql.isEmpty() ? null : sql, // 查询条件
					args.isEmpty() ? null : args.toArray(new String[0]), // 查询条件参数
					null, // 分组方式
					null, // having条件
					" exam_time asc "); // 排序方式

			// Holds the day strings already seen during this query; the set is local, so marking
			// starts over on every call.
			Set<String> day_has_First_Record = new HashSet<String>();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HealthRecord healthRecord = new HealthRecord();
					healthRecord.record_datetime = cursor
							.getString(cursor
									.getColumnIndex("exam_time"));
					healthRecord.dbp_value = cursor.getInt(cursor
							.getColumnIndex("dbp"));
					healthRecord.sbp_value = cursor.getInt(cursor
							.getColumnIndex("sbp"));
					healthRecord.pulse_value = cursor.getInt(cursor
							.getColumnIndex("pulse"));
					healthRecord.user_name = cursor.getString(cursor
							.getColumnIndex("user_name"));

					healthRecord.family_id = cursor.getInt(cursor
							.getColumnIndex("family_id"));
					healthRecord.indicator = cursor.getInt(cursor
							.getColumnIndex("risk"));

					healthRecord.pp = cursor.getInt(cursor
							.getColumnIndex("pp"));

					// DateUtil fills date and time first; for 19-character timestamps the date is
					// then replaced by the first 10 characters.
					if (healthRecord.record_datetime != null) {
						healthRecord.date = DateUtil
								.getDateString(healthRecord.record_datetime);
						healthRecord.time = DateUtil
								.getTimeString(healthRecord.record_datetime);
					}
					// 标记每天的第一条记录
					if (healthRecord.record_datetime != null
							&& healthRecord.record_datetime.length() == 19) {
						healthRecord.date = healthRecord.record_datetime
								.substring(0, 10);
						if (!day_has_First_Record.contains(healthRecord.date)) {
							day_has_First_Record.add(healthRecord.date);
							healthRecord.day_first_record = true;
						}
					}
					cursor.getInt(cursor
							.getColumnIndex("_id"));

					result.add(healthRecord);
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}
		return result;

	}

	/**
	 * @method describe 清空本地血压记录数据
	 */
	public void clearData() {
		curDB = dbHelper.getReadableDatabase();
		try {
			curDB.execSQL("delete from HealthRecord");
		} finally {
			curDB.close();
		}

	}

	// ===================用药提醒提醒 业务表相关方法
	/**
	 * @param reminder_id
	 * @param alarmId
	 * @return long
	 * @method describe 提醒设备ID和提醒ID关联
	 */
	public long insertAlarmForReminder(String reminder_id, String alarmId) {
		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();

		long rowversion = -1;
		values = new ContentValues();
		values.put("reminder_id", reminder_id);
		values.put("alarm_id", alarmId);
		try {
			rowversion = writeDB.insert("ReminderAlarm", null,
					values);
			return rowversion;
		} finally {
			writeDB.close();
		}
	}

	/**
	 * 修改阅读信息和书签状态到数据库
	 * **/
	public long insertCacheData(int user_id, String data_id, int catagory,
			String title, String data_path, int data_type, boolean isFav,
			boolean isRead) {
		curDB = dbHelper.getWritableDatabase();
		ContentValues values = null;
		values = new ContentValues();
		values.put("user_id", user_id);
		values.put("data_id", data_id);
		values.put("data_type", data_type);
		values.put("data_path", data_path);
		// A category of 0 or less is not stored and is not part of the match key. For example,
		// data_id "7", data_type 2 and catagory 0 update every row with that id and type whatever
		// their category, and insert a row without categoryID if none exists.
		if (catagory > 0)
			values.put("categoryID", catagory);
		values.put("title", title);
		values.put("isFav", isFav ? 1 : 0);
		values.put("isRead", isRead ? 1 : 0);

		try {
			long id;
			int num;
			if (catagory > 0)
				num = curDB.update("CacheData", values,
						"data_id = ? and data_type=? and categoryID=?",
						new String[] { "" + data_id, "" + data_type,
								"" + catagory });
			else
				num = curDB.update("CacheData", values,
						"data_id = ? and data_type=?", new String[] {
								"" + data_id, "" + data_type });

			if (num < 1) {
				id = curDB.insert("CacheData", null, values);
			} else {
				id = -1;
			}
			return id;
		} finally {
			curDB.close();
		}
	}

	/**
	 * @param obj
	 * @return void
	 * @method describe 插入一批记录
	 */
	public synchronized void insertHealthRecords(JSONObject obj) {
		if (obj == null)
			return;
		JSONArray array = null;
		try {
			array = obj.getJSONArray("records");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (array == null)
			return;
		int len = array.length();
		for (int i = 0; i < len; ++i) {
			try {
				JSONObject item = array.getJSONObject(i);
				HealthRecord tmpRecord = new HealthRecord();
				// The server's "id" becomes hId, the key used by isHealthRecordExsist,
				// deleteItemRecord and the duplicate check.
				tmpRecord.hId = JsonUtil.getIntValueInJSON(item, "id");
				tmpRecord.sbp_value = JsonUtil.getIntValueInJSON(item, "sbp");
				tmpRecord.dbp_value = JsonUtil.getIntValueInJSON(item, "dbp");
				tmpRecord.pulse_value = JsonUtil
						.getIntValueInJSON(item, "pulse");
				tmpRecord.record_datetime = JsonUtil.getStringValueInJSON(item,
						"time");
				tmpRecord.isUpload = HealthRecord.UPLOADED;
				tmpRecord.measureType = JsonUtil.getStringValueInJSON(item,
						"measureType");
				tmpRecord.indicator = JsonUtil.getIntValueInJSON(item, "risk");

				tmpRecord.evaluation = JsonUtil.getIntValueInJSON(item,
						"evaluationValue");

				tmpRecord.pp = tmpRecord.sbp_value - tmpRecord.dbp_value;
				tmpRecord.indicator = JsonUtil.getIntValueInJSON(item, "risk");
				tmpRecord.evaluation = item.optInt("evaluationValue");
				// When the server sent no evaluation (0) or a risk of -1, and both pressures are
				// positive, both values are recomputed locally: element 0 of the returned array
				// becomes indicator and element 2 becomes evaluation.
				if (tmpRecord.evaluation == 0 || tmpRecord.indicator == -1) {
					if (tmpRecord.sbp_value > 0 && tmpRecord.dbp_value > 0) {
						int[] data = HealthDataUtilTwo.getBloodPressEvaluation(
								tmpRecord.sbp_value, tmpRecord.dbp_value);
						tmpRecord.indicator = data[0];
						tmpRecord.evaluation = data[2];
					}

				}
				tmpRecord.isUpload = HealthRecord.UPLOADED;// 正常来自服务器的就标记为上传的值 , 可以不删除本地

				// Imported records are attached to whoever is logged in now: family_id and user_id
				// both take the login's _id. Without a login, the bean keeps its defaults.
				LoginUser loginUser = KApplication.getSharedApplication()
						.getLoginInfo();
				if (loginUser != null) {
					tmpRecord.user_name = loginUser.user_name;
					tmpRecord.family_id = loginUser._id;
					tmpRecord.user_id = loginUser._id;
				}
				insertHealthRecord(tmpRecord);
			} catch (Exception e) {

			}
		}

		deleteDuplicateRecord();

	}

	/**
	 * @param healthrecords
	 * @return void
	 * @method describe 插入一批记录
	 */
	public synchronized void insertHealthRecords(List<HealthRecord> healthrecords) {
		if (healthrecords == null)
			return;
		for (int i = 0; i < healthrecords.size(); ++i) {
			try {
				insertHealthRecord(healthrecords.get(i));
			} catch (Exception e) {
			}
		}

		deleteDuplicateRecord();
	}

	/**
	 * @return void
	 * @method describe 删除重复记录，系统测量的记录
	 */
	public synchronized void deleteDuplicateRecord() {

		writeDB = dbHelper.getWritableDatabase();
		String deleteDupPressRecord = "delete from HealthRecord where _id Not in (select Max(_id) from HealthRecord group by exam_time,family_id) and hId is not null";

		try {
			writeDB.execSQL(deleteDupPressRecord);
		} finally {
			writeDB.close();
		}

	}

	/**
	 * @return void
	 * @method describe 删除指定 hId 的血压记录
	 */
	public synchronized void deleteItemRecord(String id) {

		writeDB = dbHelper.getWritableDatabase();
		String deleteDupPressRecord = "delete from HealthRecord where  hId =?";

		try {
			writeDB.execSQL(deleteDupPressRecord, new Object[] { id });
		} finally {
			writeDB.close();
		}

	}

	// ================= 以下针对 Reminder 表操作的方法
	/**
	 * @param reminderbean
	 * @return long
	 * @method describe 插入一条用药提醒的数据
	 */
	public synchronized long insertReminder(ReminderBean reminderbean) {
		long rowversion = -1;
		if (reminderbean != null) {

			ContentValues values = null;
			try {
				writeDB = dbHelper.getWritableDatabase();
				values = new ContentValues();
				values.put("serverId",
						reminderbean.get_serverId());
				values.put("name",
						reminderbean.getMedicine_name());
				values.put("reminder_count",
						reminderbean.getReminder_count());
				values.put("weeks",
						reminderbean.getWeeks());
				values.put("reminder_time",
						reminderbean.getReminder_time());
				values.put("reminder_type",
						reminderbean.getReminder_type());
				values.put("reminder_state",
						reminderbean.getReminder_state());
				values.put("user_name",
						reminderbean.getUser_name());
				values.put("person_name",
						reminderbean.getPerson_name());
				values.put("remind_times",
						reminderbean.getTimes());
				values.put("voice_remind_phonenumber",
						reminderbean.getVoice_remind_phonenumber());
				values.put("friend_remind_phonenumber",
						reminderbean.getFriend_remind_phonenumber());
				values.put("isOfflineDelete",
						reminderbean.getIsOfflineDelete());
				values.put("isOfflineUpdate",
						reminderbean.getIsOfflineUpdate());
				values.put("reminder_remark",
						reminderbean.getReminder_remark());
				rowversion = writeDB.insert("Reminder", null,
						values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}

		}
		return rowversion;

	}

	/**
	 * 查询未离线删除的用药提醒
	 *
	 * @return List<ReminderBean>
	 */
	public List<ReminderBean> queryReminder(){
		List<ReminderBean> reminders = new ArrayList<ReminderBean>();
		Cursor cursor = null;
		try {
			curDB = dbHelper.getReadableDatabase();
			cursor = curDB.query("Reminder" ,
					null,
					"isOfflineDelete=?",
					new String[]{"0"},
					null,
					null,
					null);
			while (cursor.moveToNext()){
				ReminderBean reminderBean = new ReminderBean();
				reminderBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				reminderBean.set_serverId(cursor.getInt(cursor.getColumnIndex("serverId")));
				reminderBean.setMedicine_name(cursor.getString(cursor.getColumnIndex("name")));
				reminderBean.setReminder_count(cursor.getString(cursor.getColumnIndex("reminder_count")));
				reminderBean.setWeeks(cursor.getString(cursor.getColumnIndex("weeks")));
				reminderBean.setReminder_time(cursor.getString(cursor.getColumnIndex("reminder_time")));
				reminderBean.setReminder_type(cursor.getInt(cursor.getColumnIndex("reminder_type")));
				reminderBean.setReminder_state(cursor.getInt(cursor.getColumnIndex("reminder_state")));
				reminderBean.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
				reminderBean.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
				reminderBean.setTimes(cursor.getString(cursor.getColumnIndex("remind_times")));
				reminderBean.setFriend_remind_phonenumber(cursor.getString(cursor.getColumnIndex("friend_remind_phonenumber")));
				reminderBean.setVoice_remind_phonenumber(cursor.getString(cursor.getColumnIndex("voice_remind_phonenumber")));
				reminderBean.setIsOfflineDelete(cursor.getInt(cursor.getColumnIndex("isOfflineDelete")));
				reminderBean.setIsOfflineUpdate(cursor.getInt(cursor.getColumnIndex("isOfflineUpdate")));
				reminderBean.setReminder_remark(cursor.getString(cursor.getColumnIndex("reminder_remark")));

				reminders.add(reminderBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}
		return reminders;
	}
	/**
	 * @param reminderBean
	 * @return 修改的行数，失败返回 -1
	 * @method describe 修改用药提醒
	 */
	public int updateReminder(ReminderBean reminderBean) {
		ContentValues values = null;
		if (reminderBean != null) {
			try {
				writeDB = dbHelper.getWritableDatabase();
				values = new ContentValues();
				values.put("serverId",
						reminderBean.get_serverId());
				values.put("name",
						reminderBean.getMedicine_name());
				values.put("reminder_count",
						reminderBean.getReminder_count());
				values.put("weeks",
						reminderBean.getWeeks());
				values.put("reminder_time",
						reminderBean.getReminder_time());
				values.put("reminder_type",
						reminderBean.getReminder_type());
				values.put("reminder_state",
						reminderBean.getReminder_state());
				values.put("user_name",
						reminderBean.getUser_name());
				values.put("person_name",
						reminderBean.getPerson_name());
				values.put("remind_times",
						reminderBean.getTimes());
				values.put("voice_remind_phonenumber",
						reminderBean.getVoice_remind_phonenumber());
				values.put("friend_remind_phonenumber",
						reminderBean.getFriend_remind_phonenumber());
				values.put("isOfflineDelete",
						reminderBean.getIsOfflineDelete());
				values.put("isOfflineUpdate",
						reminderBean.getIsOfflineUpdate());
				values.put("reminder_remark",
						reminderBean.getReminder_remark());
				return writeDB.update("Reminder", values,
						"_id = ?",
						new String[] { String.valueOf(reminderBean.get_id()) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}
		}
		return -1;

	}
	/**
	 * @param bean
	 * @return 影响的行数，失败返回 -1
	 * @method describe 删除 提醒事宜
	 */
	public int deleteReminder(ReminderBean bean) {
		int rowversion = -1;
		try {
			writeDB = dbHelper.getWritableDatabase();
			if(bean.getIsOfflineDelete() == 0 || bean.get_serverId() < 0)
			{
				rowversion = writeDB.delete("Reminder", "_id = ?",
						new String[] { String.valueOf(bean.get_id()) });
			}
			else {
				// 仅标记为离线删除
				ContentValues values = new ContentValues();
				values.put("isOfflineDelete", 1);
				rowversion = writeDB.update("Reminder",values,
						"_id = ?",new String[] { String.valueOf(bean.get_id()) });
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			writeDB.close();
		}
		return rowversion;
	}

	/**
	 * 检查相同 serverId 的提醒是否已经存在
	 * */
	public boolean isReminderExsist(ReminderBean reminderBean) {
		curDB = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			Cursor cursor = curDB.query("Reminder", null,
					"serverId=?",
					new String[] { (reminderBean.get_serverId() + "") }, null,
					null, null);

			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
			return result;
		} finally {
			curDB.close();
		}

	}

	/**
	 * 通过提醒ID查询关联的alarm alarmid
	 *
	 * @param reminder_id
	 * @return String
	 */
	public String findAlarmByReminderID(String reminder_id) {

		String selection = "reminder_id = ?";
		String alarmId = null;

		curDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] columns = {

				"_id", "reminder_id",
				"alarm_id" };

		try {
			cursor = curDB.query("ReminderAlarm", // 数据表名称
					columns, // 要查询的列
					selection, // 查询条件
					new String[] { reminder_id }, // 查询条件参数
					null, // 分组方式
					null, // having条件
					" _id desc "); // 排序方式

			if (cursor != null && cursor.getCount() > 0) {

				// 不要一次性获取，可能会耗费点较大内存
				while (cursor.moveToNext()) {
					alarmId = cursor.getString(cursor
							.getColumnIndex("alarm_id"));
					// The loop exits on its first row, so only the newest link is read; the
					// finally block still closes everything.
					return alarmId;
				}
			}

		} finally {
			cursor.close();
			curDB.close();
		}
		return alarmId;
	}

	/**
	 * @param
	 * @return int
	 * @method describe 修改提醒关联的 alarm ID
	 */
	public int updateAlarmForReminder(String reminder_id, String alarmId) {
		writeDB = dbHelper.getWritableDatabase();

		ContentValues values = null;
		values = new ContentValues();

		values.put("alarm_id", alarmId);
		try {
			int rowversion = writeDB.update("ReminderAlarm",
					values, "reminder_id = ?",
					new String[] { reminder_id });
			return rowversion;
		} finally {
			writeDB.close();
		}

	}

	/**
	 * @param
	 * @return 离线list
	 * @method describe 查询离线数据
	 */
	public List<ReminderBean> queryOfflineReminder(OfflineType offlineType){
		List<ReminderBean> reminders = new ArrayList<ReminderBean>();
		Cursor cursor = null;
		try {
			curDB = dbHelper.getReadableDatabase();
			switch (offlineType)
			{
				case DELETE:
					cursor = curDB.query("Reminder" ,
							null,
							" isOfflineDelete=? ",
							new String[]{"1"},
							null,
							null,
							null);
					break;
				case UPDATE:
					cursor = curDB.query("Reminder" ,
							null,
							" isOfflineDelete=?  and isOfflineUpdate=?",
							new String[]{"0","1"},
							null,
							null,
							null);
					break;
				case CREATE:
					cursor = curDB.query("Reminder" ,
							null,
							" isOfflineDelete=? and serverId<?",
							new String[]{"0","0"},
							null,
							null,
							null);
					break;
			}

			while (cursor.moveToNext()){
				ReminderBean reminderBean = new ReminderBean();
				reminderBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				reminderBean.set_serverId(cursor.getInt(cursor.getColumnIndex("serverId")));
				reminderBean.setMedicine_name(cursor.getString(cursor.getColumnIndex("name")));
				reminderBean.setReminder_count(cursor.getString(cursor.getColumnIndex("reminder_count")));
				reminderBean.setWeeks(cursor.getString(cursor.getColumnIndex("weeks")));
				reminderBean.setReminder_time(cursor.getString(cursor.getColumnIndex("reminder_time")));
				reminderBean.setReminder_type(cursor.getInt(cursor.getColumnIndex("reminder_type")));
				reminderBean.setReminder_state(cursor.getInt(cursor.getColumnIndex("reminder_state")));
				reminderBean.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
				reminderBean.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
				reminderBean.setTimes(cursor.getString(cursor.getColumnIndex("remind_times")));
				reminderBean.setFriend_remind_phonenumber(cursor.getString(cursor.getColumnIndex("friend_remind_phonenumber")));
				reminderBean.setVoice_remind_phonenumber(cursor.getString(cursor.getColumnIndex("voice_remind_phonenumber")));
				reminderBean.setIsOfflineDelete(cursor.getInt(cursor.getColumnIndex("isOfflineDelete")));
				reminderBean.setReminder_remark(cursor.getString(cursor.getColumnIndex("reminder_remark")));
				reminders.add(reminderBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}
		return reminders;
	}

	/**
	 * Selects which pending-sync set queryOfflineReminder returns.
	 */
	public enum OfflineType{
		DELETE,UPDATE,CREATE;
	}

	/**
	 * Resets only the familymeb table by dropping it and recreating it empty with its fixed column
	 * set; other tables keep their data. A SQLException from the drop is ignored, so the create
	 * still runs.
	 */
	public void clearAllData() {
		writeDB = dbHelper.getWritableDatabase();
		try{
			writeDB.execSQL("DROP TABLE IF EXISTS familymeb");
		}
		catch(SQLException e){}
		writeDB.execSQL("CREATE TABLE IF NOT EXISTS familymeb(_id INTEGER PRIMARY KEY AUTOINCREMENT, fid TEXT, userId TEXT, familyname TEXT, headimg TEXT, weight TEXT, height TEXT, bmi INTEGER DEFAULT -1, birthday TEXT, createDate TEXT, age INTEGER DEFAULT -1 )");

	}

	/**
	 * Saves a pedometer entry with replace, so a conflicting row is replaced instead of causing an
	 * error. When the bean has an _id of 0 or more, that _id is written and the same bean is
	 * returned. Otherwise a new row is created and read back with getPedometerByDate, so the
	 * caller gets the stored values including the assigned _id. Null input is returned unchanged.
	 */
	public Pedometer savePedometer(Pedometer pedometer) {
		if(pedometer  == null)
			return pedometer;
		writeDB = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if(pedometer.get_id() >= 0)
			values.put("_id",pedometer.get_id());
		values.put("hid",pedometer.getHid());
		values.put("user_id",pedometer.getUser_id());
		values.put("steps",pedometer.getSteps());
		values.put("calories",pedometer.getCalories());
		values.put("kilometers",pedometer.getKilometers());
		values.put("user_name",pedometer.getUser_name());
		values.put("isUpload",pedometer.getIsUpload());
		values.put("pedometer_time",pedometer.getPedometer_time());
		values.put("mobile",pedometer.getMobile());
		try{
			writeDB.replace("Pedometer",null,values);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			writeDB.close();
		}
		if(pedometer.get_id() >= 0)
			return pedometer;
		return getPedometerByDate(pedometer.getUser_id(),pedometer.getPedometer_time());
	}

	/**
	 *  查询用户在时间段内的计步记录
	 *
	 */

	@SuppressLint("NewApi")
	public List<Pedometer> getUserPedometersByUserId(int user_id, String StartTime, String EndTime){
		String sql = "";
		List<String> args = new ArrayList<String>();
		if (null != StartTime) {
			sql += " pedometer_time >=?";
			args.add(StartTime);
		}
		if (null != EndTime) {
			if (!sql.isEmpty()) {
				sql += " and ";
			}
			sql += " pedometer_time <=?";
			args.add(EndTime);
		}

		if (user_id != 0 && user_id != -102 &&
				user_id != -101 && user_id != -100) {
			if (!sql.isEmpty()) {
				sql += " and ";
			}
			sql += " user_id="
					+ user_id + " ";
		}

		Cursor cursor = null;
		curDB = null;
		List<Pedometer> result = new ArrayList<Pedometer>();

		try{
			curDB = dbHelper.getReadableDatabase();
			String [] coloums = {
					"_id",
					"hid",
					"user_id",
					"steps",
					"calories",
					"kilometers",
					"user_name",
					"isUpload",
					"pedometer_time",
					"mobile"

			};

			cursor = curDB.query("Pedometer", coloums, sql.isEmpty() ? null : sql,
					args.isEmpty() ? null : args.toArray(new String[0]), null , null , " pedometer_time asc ");
					// An empty or failed query leaves the result as an empty list rather than
					// null.
					if (cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							Pedometer pedometer = new Pedometer();
							pedometer.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
							pedometer.setHid(cursor.getInt(cursor.getColumnIndex("hid")));
							pedometer.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
							pedometer.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
							pedometer.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
							pedometer.setKilometers(cursor.getInt(cursor.getColumnIndex("kilometers")));
							pedometer.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
							pedometer.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
							pedometer.setPedometer_time(cursor.getString(cursor.getColumnIndex("pedometer_time")));
							pedometer.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
							result.add(pedometer);
						}

					}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally {
			cursor.close();
			curDB.close();
		}
		return result;
	}

	/**
	 * 查询计步通过时间
	 *
	 */

	@SuppressLint("NewApi")
	public Pedometer getPedometerByDate(int user_id , String time){
		String sql = "";
		List<String> args = new ArrayList<String>();
		if (null != time) {
			sql += " pedometer_time =?";
			args.add(time);
		}

		if (user_id != 0 && user_id != -102 &&
				user_id != -101 && user_id != -100) {
			if (!sql.isEmpty()) {
				sql += " and ";
			}
			sql += " user_id="
					+ user_id + " ";
		}

		Cursor cursor = null;
		curDB = null;
		Pedometer result = new Pedometer();

		try{
			curDB = dbHelper.getReadableDatabase();
			String [] coloums = {
					"_id",
					"hid",
					"user_id",
					"steps",
					"calories",
					"kilometers",
					"user_name",
					"isUpload",
					"pedometer_time",
					"mobile"

			};

			cursor = curDB.query("Pedometer", coloums, sql.isEmpty() ? null : sql,
					args.isEmpty() ? null : args.toArray(new String[0]), null , null , " pedometer_time asc ");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					result.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					result.setHid(cursor.getInt(cursor.getColumnIndex("hid")));
					result.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
					result.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
					result.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
					result.setKilometers(cursor.getInt(cursor.getColumnIndex("kilometers")));
					result.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
					result.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
					result.setPedometer_time(cursor.getString(cursor.getColumnIndex("pedometer_time")));
					result.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				}

			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally {
			cursor.close();
			curDB.close();
		}
		return result;
	}

	/**
	 * Each item goes through insertHealthRecordTrackItem, which runs its own duplicate sweep by
	 * hid after every insert.
	 */
	public synchronized void insertHealthRecordTrack(ArrayList<HealthRecordTrack> list) {
		if (list == null)
			return;
		for (int i = 0; i < list.size(); ++i) {
			insertHealthRecordTrackItem(list.get(i));
		}
	}

	// 血压动态报告查询
	public List<HealthRecordTrack> selectHealthRecordTrack(int userId, String startTime, String endTime, int cycle, int period)
	{
		// 构建SQL条件语句
		if(userId <= 0)
			userId = KApplication.getSharedApplication().getLoginInfo()._id;
		String sql= "";
		if (userId != 0 && userId != -102 &&
				userId != -101 && userId != -100) {
			sql += " userId="+userId+" ";
		}
		if(cycle != -1){
			if(!sql.isEmpty())
				sql += " and ";
			sql += "cycle="+cycle+" ";
		}
		if(period != -1){
			if(!sql.isEmpty())
				sql += " and ";
			sql += "period="+period+" ";
		}
		Cursor cursor = null;
		curDB = null;
		List<HealthRecordTrack> result = new ArrayList<HealthRecordTrack>();
		try {
			curDB = dbHelper.getReadableDatabase();
			String[] coloums = { "_id", "userId",
					"minSbp", "maxSbp", "avgSbp",
					"minPp", "maxPp", "avgPp",
					"minDbp", "maxDbp", "avgDbp",
					"minPulse", "maxPulse", "avgPulse",
					"cycle", "period", "hid", "time",
					"start_time", "end_time" };
			cursor = curDB.query("HealthRecordTrack", 
					coloums, // 要查询的列
					sql.isEmpty()?null:sql, // 查询条件
					null, // 查询条件参数
					null, // 分组方式
					null, // having条件
					"time asc" // 排序方式
					); 

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HealthRecordTrack healthRecordTrack = new HealthRecordTrack();
					healthRecordTrack.setUserID(cursor.getInt(cursor.getColumnIndex("userId"))+"");
										
					healthRecordTrack.setMinSbp(cursor.getInt(cursor.getColumnIndex("minSbp"))+"");
					healthRecordTrack.setMaxSbp(cursor.getInt(cursor.getColumnIndex("maxSbp"))+"");
					healthRecordTrack.setAvgSbp(cursor.getInt(cursor.getColumnIndex("avgSbp"))+"");

					healthRecordTrack.setMaxPp(cursor.getInt(cursor.getColumnIndex("maxPp"))+"");
					healthRecordTrack.setMinPp(cursor.getInt(cursor.getColumnIndex("minPp"))+"");
					healthRecordTrack.setAvgPp(cursor.getInt(cursor.getColumnIndex("avgPp"))+"");

					healthRecordTrack.setMinPulse(cursor.getInt(cursor.getColumnIndex("minPulse"))+"");
					healthRecordTrack.setMaxPulse(cursor.getInt(cursor.getColumnIndex("maxPulse"))+"");
					healthRecordTrack.setAvgPulse(cursor.getInt(cursor.getColumnIndex("avgPulse"))+"");

					healthRecordTrack.setMinDbp(cursor.getInt(cursor.getColumnIndex("minDbp"))+"");
					healthRecordTrack.setMaxDbp(cursor.getInt(cursor.getColumnIndex("maxDbp"))+"");
					healthRecordTrack.setAvgDbp(cursor.getInt(cursor.getColumnIndex("avgDbp"))+"");
					
					healthRecordTrack.setCycle(cursor.getInt(cursor.getColumnIndex("cycle"))+"");
					healthRecordTrack.setPeriod(cursor.getInt(cursor.getColumnIndex("period"))+"");
					// Concatenating with "" turns a NULL hid or time into the four-character text
					// "null" instead of a Java null.
					healthRecordTrack.setHid(cursor.getString(cursor.getColumnIndex("hid"))+"");					
					healthRecordTrack.setTime(cursor.getString(cursor.getColumnIndex("time"))+"");

					// start_time and end_time are copied without concatenation, so NULL stays null
					// here.
					healthRecordTrack.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
					healthRecordTrack.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
					result.add(healthRecordTrack);
				}		
			}
		}catch (Exception e) {
            e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}
		return result;
	}
	
	/**
	 * Inserts one report row and then removes older rows with the same hid, so the newest copy for
	 * each hid survives. Insert failures are caught and logged, not thrown.
	 */
	public synchronized void insertHealthRecordTrackItem(HealthRecordTrack healthRecordTrack) {
		if (healthRecordTrack == null)
			return;

		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();

		values = new ContentValues();
		
		values.put("userId", healthRecordTrack.getUserID());
		values.put("minPp", healthRecordTrack.getMinPp());
		values.put("maxPp", healthRecordTrack.getMaxPp());
		values.put("avgPp", healthRecordTrack.getAvgPp());
		
		values.put("minSbp",
				healthRecordTrack.getMinSbp());
		values.put("maxSbp",
				healthRecordTrack.getMaxSbp());
		values.put("avgSbp",
				healthRecordTrack.getAvgSbp());
		
		values.put("minDbp",
				healthRecordTrack.getMinDbp());
		values.put("maxDbp",
				healthRecordTrack.getMaxDbp());
		values.put("avgDbp",
				healthRecordTrack.getAvgDbp());
		
		values.put("minPulse", healthRecordTrack.getMinPulse());
		values.put("maxPulse", healthRecordTrack.getMaxPulse());
		values.put("avgPulse",
				healthRecordTrack.getAvgPulse());
		
		values.put("start_time", healthRecordTrack.getStartTime());
		values.put("end_time", healthRecordTrack.getEndTime());
		values.put("cycle", healthRecordTrack.getCycle());
		values.put("period",
				healthRecordTrack.getPeriod());
		values.put("hid", healthRecordTrack.getHid());
		values.put("time", healthRecordTrack.getTime());
		
		try {
			writeDB.insert("HealthRecordTrack", null,
					values);
			deleteDuplicateHealthRecordTrack();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}

	}
	
	/**
	 * @return void
	 * @method describe 删除重复记录，动态血压报告
	 */
	public synchronized void deleteDuplicateHealthRecordTrack() {

		writeDB = dbHelper.getWritableDatabase();
		String deleteDupPressRecord = "delete from HealthRecordTrack where _id Not in (select Max(_id) from HealthRecordTrack group by hid)";

		try {
			writeDB.execSQL(deleteDupPressRecord);
		} finally {
			writeDB.close();
		}

	}

	// 方案二:获取时间内平均血压
	public synchronized void insertHealthDataTrackItem(
			HealthDataTrack healthDataTrack) {
		if (healthDataTrack == null)
			return;

		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();

		values = new ContentValues();
		
		values.put("friendID",
				healthDataTrack.getFriendId());
		values.put("minPp", healthDataTrack.getMinPp());
		values.put("maxPp", healthDataTrack.getMaxPp());
		values.put("avgPp", healthDataTrack.getAvgPp());
		values.put("minSbp", healthDataTrack.getMinSbp());
		values.put("maxSbp", healthDataTrack.getMaxSbp());
		values.put("avgSbp", healthDataTrack.getAvgSbp());
		values.put("minDbp", healthDataTrack.getMinDbp());
		values.put("maxDbp", healthDataTrack.getMaxDbp());
		values.put("avgDbp", healthDataTrack.getAvgDbp());
		values.put("minPulse",
				healthDataTrack.getMinPulse());
		values.put("maxPulse",
				healthDataTrack.getMaxPulse());
		values.put("avgPulse",
				healthDataTrack.getAvgPulse());
		values.put("start_time",
				healthDataTrack.getStartTime());
		values.put("end_time",
				healthDataTrack.getEndTime());

		try {
			writeDB.insert("HealthDataTrack",
					null, values);
			deleteDuplicateHealthDataTrack();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}

	}

	/**
	 * @return void
	 * @method describe 删除重复记录，平均血压方法二
	 */
	public synchronized void deleteDuplicateHealthDataTrack() {

		// For each identical start/end window, only the row with the highest _id is kept.
		writeDB = dbHelper.getWritableDatabase();
		String deleteDupPressRecord = "delete from HealthDataTrack where _id Not in (select Max(_id) from HealthDataTrack group by start_time,end_time)";

		try {
			writeDB.execSQL(deleteDupPressRecord);
		} finally {
			writeDB.close();
		}

	}
	
	// ======= 社区数据表
	public synchronized void insertCommunity(
			CommunityInfo communityInfo) {
		if (communityInfo == null)
			return;

		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();

		values = new ContentValues();
		
		values.put("question_id", communityInfo.getQuestionId());
		values.put("user_id", communityInfo.getUserId());
		values.put("agree_count", communityInfo.getAgreeCount());
		values.put("comment_count", communityInfo.getCommentCount());
		values.put("is_recommend", communityInfo.getIsRecommend());
		values.put("is_hot", communityInfo.getIsHot());
		values.put("tag", communityInfo.getTag());
		values.put("page_num", communityInfo.getPageNum());
		values.put("is_read", communityInfo.getIsRead());
		values.put("real_name", communityInfo.getReal_name());
		values.put("cur_user_comment", communityInfo.getCurUserComment());
		values.put("header_image", communityInfo.getHeaderImage());
		values.put("question_title", communityInfo.getQuestionTitle());
		values.put("question_content", communityInfo.getQuestionContent());
		values.put("insert_time", communityInfo.getInsertTime());
		values.put("fresh_time", communityInfo.getFreshTime());

		try {
			writeDB.insert("Community",
					null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}

	}
	
	public synchronized void insertCommunitys(LinkedList<CommunityInfo> communityInfoList) {
		if (communityInfoList == null)
			return;
		// The index is advanced inside the get call, so each element is visited exactly once.
		for(int i=0;i<communityInfoList.size();)
		{
			insertCommunity(communityInfoList.get(i++));
		}
		deleteDuplicateCommunity();
	}
	
	/**
	 * @return void
	 * @method describe 删除重复记录，社区数据
	 */
	public synchronized void deleteDuplicateCommunity() {

		writeDB = dbHelper.getWritableDatabase();
		String deleteDupPressRecord = "delete from Community where _id Not in (select Max(_id) from Community group by tag,question_id) and question_id is not null";

		try {
			writeDB.execSQL(deleteDupPressRecord);
		} finally {
			writeDB.close();
		}

	}
	/**
	 * @return LinkedList<CommunityInfo>
	 * @method describe 查询社区数据
	 */
	public synchronized LinkedList<CommunityInfo> getCommuniyList(int page, int tag)
	{
		String sql = "";
		if (0 != page) {
			sql += " page_num ='" + page
					+ "'";
		}
		
		if (0 != tag) {
			if(!sql.isEmpty())
				sql += " and ";
			sql += " tag ='" + tag
					+ "'";
		}
		curDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] columns = {
				"_id",
				"user_id",
				"question_id",
				"agree_count",
				"comment_count",	
				"is_recommend",
				"is_hot",
				"tag",
				"page_num",
				"is_read",
				"real_name",
				"cur_user_comment",
				"header_image",
				"question_title",
				"question_content",
				"insert_time",
				"fresh_time"};
		LinkedList<CommunityInfo> result = new LinkedList<CommunityInfo>();
		try {
			cursor = curDB.query("Community", // 数据表名称
					columns, // 要查询的列
					sql.isEmpty() ? null : sql, // 查询条件
					null, // 查询条件参数
					null, // 分组方式
					null, // having条件
					null); // 排序方式

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CommunityInfo communityInfo = new CommunityInfo();
					communityInfo.setQuestionId(cursor.getInt(cursor.getColumnIndex("question_id")));
					communityInfo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
					communityInfo.setAgreeCount(cursor.getInt(cursor.getColumnIndex("agree_count")));
					communityInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("comment_count")));
					communityInfo.setIsRecommend(cursor.getInt(cursor.getColumnIndex("is_recommend")));
					communityInfo.setIsHot(cursor.getInt(cursor.getColumnIndex("is_hot")));
					communityInfo.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
					communityInfo.setPageNum(cursor.getInt(cursor.getColumnIndex("page_num")));
					communityInfo.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
					communityInfo.setReal_name(cursor.getString(cursor.getColumnIndex("real_name")));
					communityInfo.setCurUserComment(cursor.getString(cursor.getColumnIndex("cur_user_comment")));
					communityInfo.setHeaderImage(cursor.getString(cursor.getColumnIndex("header_image")));
					communityInfo.setQuestionTitle(cursor.getString(cursor.getColumnIndex("question_title")));
					communityInfo.setQuestionContent(cursor.getString(cursor.getColumnIndex("question_content")));
					communityInfo.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
					communityInfo.setFreshTime(cursor.getString(cursor.getColumnIndex("fresh_time")));

					result.add(communityInfo);
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}
		return result;
	}
	
	// 社区点赞插入
	public synchronized long insertHealthAgree(
			HealthMeatureResultAgree healthMeatureResultAgree) {
		if (healthMeatureResultAgree == null)
			return 0;

		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();

		long rowversion = -1;
		values = new ContentValues();
		
		values.put("health_agree_id", healthMeatureResultAgree.getHealthReultAgreeId());
		values.put("health_id", healthMeatureResultAgree.getHeathID());
		values.put("agree_user_id", healthMeatureResultAgree.getAgreeUserID());
		values.put("agree_name",
				healthMeatureResultAgree.getAgreeName());

		try {
			rowversion = writeDB.insert("HealthAgree",
					null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}

		return rowversion;
	}
	
	/**
	 * Exceptions from single inserts are swallowed so that the rest of the list is still stored
	 * before the duplicate sweep.
	 */
	public synchronized void insertHealthAgrees(List<HealthMeatureResultAgree> healthMeatureResultAgrees) {
		if (healthMeatureResultAgrees == null)
			return;
		for (int i = 0; i < healthMeatureResultAgrees.size(); ++i) {
			try {
				insertHealthAgree(healthMeatureResultAgrees.get(i));
			} catch (Exception e) {
			}
		}

		deleteHealthAgree();
		
	}

	/**
	 * Keeps the newest row for each server health_agree_id; rows without a health_agree_id are
	 * left alone.
	 */
	public synchronized void deleteHealthAgree() {

		writeDB = dbHelper.getWritableDatabase();
		String deleteDupPressRecord = "delete from HealthAgree where _id Not in (select Max(_id) from HealthAgree group by health_agree_id) and health_agree_id is not null";

		try {
			writeDB.execSQL(deleteDupPressRecord);
		} finally {
			writeDB.close();
		}

	}

	// 社区评论插入
	public synchronized long insertHealthCommend(
			HealthMeatureResultCommend healthMeatureResultCommend) {
		if (healthMeatureResultCommend == null)
			return 0;

		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();

		long rowversion = -1;
		values = new ContentValues();
		
		values.put("health_commend_id", healthMeatureResultCommend.getHealthReultCommentId());
		values.put("health_id", healthMeatureResultCommend.getRecordId());
		values.put("commend_user_id", healthMeatureResultCommend.getUserID());
		values.put("commend_user_name",
				healthMeatureResultCommend.getUserName());
		values.put("comment_content",
				healthMeatureResultCommend.getComment());
		values.put("insert_time", healthMeatureResultCommend.getInsertTime());

		try {
			rowversion = writeDB.insert("HealthCommend",
					null, values);
		} catch (Exception e) {
			e.printStackTrace();
			KLog.e(TAG, "插入异常");
		} finally {
			writeDB.close();
		}

		return rowversion;
	}
	
	/**
	 * Inserts each comment, ignoring per-item failures, then keeps one row for each
	 * health_commend_id.
	 */
	public synchronized void insertHealthCommends(List<HealthMeatureResultCommend> healthMeatureResultCommends) {
		if (healthMeatureResultCommends == null)
			return;
		for (int i = 0; i < healthMeatureResultCommends.size(); ++i) {
			try {
				insertHealthCommend(healthMeatureResultCommends.get(i));
			} catch (Exception e) {
			}
		}

		deleteHealthCommend();
		
	}

	/**
	 * For each health_commend_id, only the highest _id survives; rows with a NULL
	 * health_commend_id are kept.
	 */
	public synchronized void deleteHealthCommend() {

		writeDB = dbHelper.getWritableDatabase();
		String deleteDupPressRecord = "delete from HealthCommend where _id Not in (select Max(_id) from HealthCommend group by health_commend_id) and health_commend_id is not null";

		try {
			writeDB.execSQL(deleteDupPressRecord);
		} finally {
			writeDB.close();
		}

	}

	/**搜索血压回复 **/
	public ArrayList<HealthRecord> findHealthMeatures(String user_id,
			int hasLoad) {

		String sql = "";
		String[] args = null;

		if (null != user_id) {
			sql += " family_id=? ";
			args = new String[] { user_id };
		}
		// 分页条件作为 limit 参数传入查询
		String limit = null;
		if (hasLoad != 0 && !sql.isEmpty()) {
			if(hasLoad == 1){
				limit = "0,10";
			}else{
				int start = (hasLoad-1)*10+1;
				limit = start+",10";
			}
		}

		curDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] columns = { "_id", "hId",
				"exam_time", "dbp",
				"sbp", "pulse",
				"user_name",
				"family_id", "risk",
				"pp", "marked",
				"isnotify", "head_url", "is_agree_myself",
				"type", "agree_names"};
		ArrayList<HealthRecord> result = new ArrayList<HealthRecord>();
		try {
			cursor = curDB.query("HealthRecord", // 数据表名称
					columns, // 要查询的列
					sql.isEmpty() ? null : sql, // 查询条件
					args, // 查询条件参数
					null, // 分组方式
					null, // having条件
					" exam_time asc ", limit); // 排序方式

			Set<String> day_has_First_Record = new HashSet<String>();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HealthRecord healthRecord = new HealthRecord();
					healthRecord.record_datetime = cursor.getString(cursor
							.getColumnIndex("exam_time"));
					healthRecord.hId = cursor.getInt(cursor
							.getColumnIndex("hId"));
					healthRecord.dbp_value = cursor.getInt(cursor
							.getColumnIndex("dbp"));
					healthRecord.sbp_value = cursor.getInt(cursor
							.getColumnIndex("sbp"));
					healthRecord.pulse_value = cursor.getInt(cursor
							.getColumnIndex("pulse"));
					healthRecord.user_name = cursor.getString(cursor
							.getColumnIndex("user_name"));

					healthRecord.family_id = cursor.getInt(cursor
							.getColumnIndex("family_id"));
					healthRecord.indicator = cursor.getInt(cursor
							.getColumnIndex("risk"));

					healthRecord.pp = cursor.getInt(cursor
							.getColumnIndex("pp"));
					healthRecord.marked = cursor.getInt(cursor
							.getColumnIndex("marked"));
					healthRecord.type = cursor.getInt(cursor.getColumnIndex("type"));
					healthRecord.isNotify = cursor.getInt(cursor
							.getColumnIndex("isnotify"));
					healthRecord.headIM = cursor.getString(cursor.getColumnIndex("head_url"));
					// The like flag is copied as an int; agree_names is applied only when the
					// stored value is non-null, so otherwise the bean keeps its own default.
					int isagree = cursor.getInt(cursor.getColumnIndex("is_agree_myself"));
					healthRecord.isAgreeMyself = isagree;
					String agreeNames = cursor.getString(cursor.getColumnIndex("agree_names"));
					if(agreeNames != null)
						healthRecord.setAgreeNames(agreeNames);
					if (healthRecord.record_datetime != null) {
						healthRecord.date = DateUtil
								.getDateString(healthRecord.record_datetime);
						healthRecord.time = DateUtil
								.getTimeString(healthRecord.record_datetime);
					}
					// 标记每天的第一条记录
					if (healthRecord.record_datetime != null
							&& healthRecord.record_datetime.length() == 19) {
						healthRecord.date = healthRecord.record_datetime
								.substring(0, 10);
						if (!day_has_First_Record.contains(healthRecord.date)) {
							day_has_First_Record.add(healthRecord.date);
							healthRecord.day_first_record = true;
						}
					}
					cursor.getInt(cursor
							.getColumnIndex("_id"));
					// Runs a separate comment query keyed on this record's server hId for every
					// row. The cast holds because getCommendList always builds an ArrayList.
					List<HealthMeatureResultCommend> healthMeatureResultCommends = getCommendList(healthRecord.hId+"");
					healthRecord.setCommendlist((ArrayList<HealthMeatureResultCommend>) healthMeatureResultCommends);
					result.add(healthRecord);
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}
		return result;
	}

    private List<HealthMeatureResultAgree> getAgreeList(String healthId) {
        String sql = "";
        String[] args = null;

        if (null != healthId) {
            sql += " health_id=? ";
            args = new String[] { healthId };
        }
        curDB = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String[] columns = { "_id", "health_agree_id",
                "health_id", "agree_user_id",
                "agree_name" };
        List<HealthMeatureResultAgree> result = new ArrayList<HealthMeatureResultAgree>();
        try {
            cursor = curDB.query("HealthAgree", // 数据表名称
                    columns, // 要查询的列
                    sql.isEmpty() ? null : sql, // 查询条件
                    args, // 查询条件参数
                    null, // 分组方式
                    null, // having条件
                    " exam_time asc "); // 排序方式

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HealthMeatureResultAgree healthMeatureResultAgree = new HealthMeatureResultAgree();
                    healthMeatureResultAgree.setHealthReultAgreeId(cursor.getInt(cursor
                            .getColumnIndex("health_agree_id")));
                    healthMeatureResultAgree.setAgreeUserID(cursor.getInt(cursor
                            .getColumnIndex("agree_user_id")));
                    healthMeatureResultAgree.setAgreeName(cursor.getString(cursor
                            .getColumnIndex("agree_name")));

                }
            }
        } finally {
            cursor.close();
            curDB.close();
        }
        return result;
    }

    /**
     * Returns comments for one health id, oldest insert_time first. A null id removes the filter
     * and returns every comment. The list is empty, never null, when nothing matches.
     */
    private List<HealthMeatureResultCommend> getCommendList(String healthId) {
        String sql = "";
        String[] args = null;

        if (null != healthId) {
            sql += " health_id=? ";
            args = new String[] { healthId };
        }
        curDB = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String[] columns = { "_id", "health_commend_id",
                "health_id", "commend_user_id",
                "commend_user_name","comment_content","insert_time"};
        List<HealthMeatureResultCommend> result = new ArrayList<HealthMeatureResultCommend>();
        try {
            cursor = curDB.query("HealthCommend", // 数据表名称
                    columns, // 要查询的列
                    sql.isEmpty() ? null : sql, // 查询条件
                    args, // 查询条件参数
                    null, // 分组方式
                    null, // having条件
                    " insert_time asc "); // 排序方式

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HealthMeatureResultCommend healthMeatureResultCommend = new HealthMeatureResultCommend();
                    healthMeatureResultCommend.setHealthReultCommentId(cursor.getInt(cursor
                            .getColumnIndex("health_commend_id")));
                    healthMeatureResultCommend.setUserID(cursor.getInt(cursor
                            .getColumnIndex("commend_user_id")));
                    healthMeatureResultCommend.setUserName(cursor.getString(cursor
                            .getColumnIndex("commend_user_name")));
                    healthMeatureResultCommend.setComment(cursor
                            .getString(cursor
                                    .getColumnIndex("comment_content")));
                    healthMeatureResultCommend
                            .setInsertTime(cursor
                                    .getString(cursor
                                            .getColumnIndex("insert_time")));

                    result.add(healthMeatureResultCommend);

                }
            }
        } finally {
            cursor.close();
            curDB.close();
        }
        return result;
    }

    /**
     * Inserts one step entry without a local _id, then immediately runs the duplicate sweep, so
     * the newest row for the same day and user replaces older ones. Returns 0 for null input, -1
     * on failure, and otherwise the new rowid.
     */
    public synchronized long insertPedometer(Pedometer pedometer) {
		if (pedometer == null)
			return 0;

		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();

		long rowversion = -1;
		values = new ContentValues();
		values.put("hid", pedometer.getHid());
		values.put("user_id", pedometer.getUser_id());
		values.put("steps", pedometer.getSteps());
		values.put("calories", pedometer.getCalories());
		values.put("kilometers",
				pedometer.getKilometers());
		values.put("user_name", pedometer.getUser_name());
		values.put("isUpload",
				pedometer.getIsUpload());
		values.put("pedometer_time",
				pedometer.getPedometer_time());
		values.put("mobile", pedometer.getMobile());

		try {
			rowversion = writeDB.insert("Pedometer", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}
		deleteDuplicatePedometer();
		return rowversion;
	}

	/**
	 * Keeps the highest _id for each (pedometer_time, user_id) pair. For example, syncing the same
	 * user's day twice leaves only the second row. Rows with a NULL hid are never deleted.
	 */
	public synchronized void deleteDuplicatePedometer() {

		writeDB = dbHelper.getWritableDatabase();
		String deleteDupPressRecord = "delete from Pedometer where _id Not in (select Max(_id) from Pedometer group by pedometer_time,user_id) and hid is not null";

		try {
			writeDB.execSQL(deleteDupPressRecord);
		} finally {
			writeDB.close();
		}

	}

	/**
	 * An empty or null list returns at once. insertPedometer already sweeps after each item; the
	 * last call simply repeats the sweep once the batch is done.
	 */
	public synchronized void insertPedometers(List<Pedometer> list) {
		if (list == null || list.size() == 0)
			return;
		for (int i = 0; i < list.size(); ++i) {
			insertPedometer(list.get(i));
		}

		deleteDuplicatePedometer();

	}

	/**
	 * optJSONArray returns null instead of throwing, so a missing "records" key just ends the
	 * import. Each item maps id to hid, userId, stepCount to steps, and measureDate to
	 * pedometer_time, and is marked uploaded with 1. calories and kilometers keep the bean's
	 * defaults. An item that is not an object is logged and skipped.
	 */
	public synchronized void insertPedometers(JSONObject obj) {
		if (obj == null)
			return;
		JSONArray array = obj.optJSONArray("records");
		if (array == null)
			return;
		int len = array.length();
		for (int i = 0; i < len; ++i) {
			JSONObject item;
			try {
				item = array.getJSONObject(i);
				Pedometer pedometer = new Pedometer();
				pedometer.setHid(item.optInt("id"));
				pedometer.setUser_id(item.optInt("userId"));
				pedometer.setSteps(item.optInt("stepCount"));
				pedometer.setPedometer_time(item.optString("measureDate"));
				pedometer.setIsUpload(1);// 正常来自服务器的就标记为上传的值
				insertPedometer(pedometer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		deleteDuplicatePedometer();

	}

	/**
	 * 保存系统消息
	 * @param obj
	 */
	public synchronized void insertSystemMessage(JSONObject obj){
		if(obj == null) return;
		JSONArray array = null;
		if( obj.has("systemMessageList")) array = JsonUtil.getJSONArrayInJSON(obj, "systemMessageList");
		if(array == null)
			return;
		int len = array.length();
		for(int i =0 ;i<len;++i){
			JSONObject item;
			try{
				item = array.getJSONObject(i);
				MessageBean info = new MessageBean();
				info.setHid(item.optInt("id"));
				info.setContent(item.optString("content"));
				info.setInsertTime(item.optString("insertTime"));
				if(KApplication.getSharedApplication().isLogin()){
					info.setUserId(KApplication.getSharedApplication().getLoginInfo()._id);
				}
				insertSystemMessage(info);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		deleteDuplicateSystemMessage();
	}

	/**
	 * 保存系统消息
	 * @param info
	 * @return 插入的行 ID
	 */
	public synchronized long insertSystemMessage(MessageBean info){
		if(info == null)
			return 0;
		long rowversion = -1;
		ContentValues values = null;
		writeDB = dbHelper.getWritableDatabase();
		values = new ContentValues();
		values.put("user_id",info.getUserId());
		values.put("hId", info.getHid());
		values.put("content",info.getContent());
		values.put("insert_time",info.getInsertTime());
		try{
			rowversion = writeDB.insert("SystemMessage",null,values);
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			writeDB.close();
		}
		return  rowversion;
	}


	/**
	 * Every row takes part in this sweep: for each (hId, user_id) group, only the row with the
	 * highest _id is kept.
	 */
	public synchronized void deleteDuplicateSystemMessage(){
		writeDB = dbHelper.getWritableDatabase();
		String deleteSystemMessage = "delete from SystemMessage where _id Not in (select Max(_id) from SystemMessage group by hId,user_id)";
		try{
			writeDB.execSQL(deleteSystemMessage);
		}finally {
			writeDB.close();
		}
	}

	//删除消息
	public synchronized void deleteSystemMessage(int _id){
		if( _id <= 0)
			return;
		writeDB = dbHelper.getWritableDatabase();
		String sql = "delete from SystemMessage where _id="+_id;
		try{
			writeDB.execSQL(sql);
		}finally {
			writeDB.close();
		}
	}

	//查询系统消息
	public synchronized List<MessageBean> querySystemMessage(){
		Cursor cursor = null;
		curDB = null;
		List<MessageBean> messages = new ArrayList<MessageBean>();
		if(!KApplication.getSharedApplication().isLogin() || KApplication.getSharedApplication().getLoginInfo() == null)
			return messages;
		String sql = "user_id="+KApplication.getSharedApplication().getLoginInfo()._id;
		try{
			curDB = dbHelper.getReadableDatabase();
			String coloums[] = {
					"_id",
					"hId",
					"user_id",
					"content",
					"insert_time"
			};

			cursor = curDB.query("SystemMessage" , coloums , sql.isEmpty()?null:sql , null ,null , null , " insert_time desc ");
			if(cursor != null && cursor.getCount() > 0)
			{
				while (cursor.moveToNext()){
					MessageBean info = new MessageBean();
					info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					info.setHid(cursor.getInt(cursor.getColumnIndex("hId")));
					info.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
					info.setContent(cursor.getString(cursor.getColumnIndex("content")));
					info.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
					messages.add(info);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}finally {
			cursor.close();
			curDB.close();
		}
		return messages;
	}



	/**************************************************以下为ECG输出数据信息********************************/
	public List<EcgRecord> getEcgRecord(String userName,int page, int size) {
		List<EcgRecord> ecgInfos = new ArrayList<EcgRecord>();
		Cursor cursor = null;

		curDB = dbHelper.getReadableDatabase();
		try {
			String limit = null;
			if (page > 0) {
				if (page == 1) {
					limit = 0 + "," + size;
				} else {
					limit = (page - 1) * size + "," + size;
				}
			}
			cursor = curDB.query("EcgRecord", null, "user_name = ?",
					new String[] { userName }, null, null, " measure_time desc",limit);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EcgRecord ecgRecord = new EcgRecord();
					ecgRecord._id = cursor.getInt(cursor.getColumnIndex("_id"));
					ecgRecord.hid = cursor.getInt(cursor.getColumnIndex("hId"));
					ecgRecord.average_heart_rate = cursor.getInt(cursor.getColumnIndex("average_heart_rate"));
					ecgRecord.normal_heart_rate = cursor.getInt(cursor.getColumnIndex("normal_heart_rate"));
					ecgRecord.normal_rhythm = cursor.getInt(cursor.getColumnIndex("normal_rhythm"));
					ecgRecord.measure_time = cursor.getString(cursor.getColumnIndex("measure_time"));
					ecgRecord.data_file_location = cursor.getString(cursor.getColumnIndex("data_file_location"));
					ecgRecord.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
					ecgRecord.sample = cursor.getInt(cursor.getColumnIndex("sample"));

					ecgInfos.add(ecgRecord);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The null checks keep cleanup from throwing when the query failed before a cursor was
			// created.
			if (cursor != null)
				cursor.close();
			if (curDB != null)
				curDB.close();
		}
		return ecgInfos;
	}

	/**
	 * 存储ecg数据信息
	 *
	 * @param ecgRecord
	 * @return long
	 */
	public synchronized long insertEcgRecord(EcgRecord ecgRecord) {
		long rowversion = -1;
		writeDB = dbHelper.getWritableDatabase();
		try {
			rowversion = writeDB.insert("EcgRecord", null,ecgRecord.getContentValues());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}
		return rowversion;
	}

	/**
	 * 删除ecg_record数据
	 * @param ecgRecord 模型
	 * @return int
	 */
	public synchronized int deleteEcgRecord(EcgRecord ecgRecord) {
		int row = -1;
		writeDB = dbHelper.getWritableDatabase();
		try{
			row = writeDB.delete("EcgRecord","_id = ?", new String[]{ecgRecord._id+""});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}
		//删除文件
		File file = new File(ecgRecord.data_file_location);
		if(file.exists())
			file.delete();
		return row;
	}

	//=======我的回复备注================
	public synchronized String selectHealthAgreeName(String hId){
		String name = null;
		Cursor cursor = null;
		try{
			writeDB = dbHelper.getReadableDatabase();
			String[] coloums = {
					"agree_name"
			};

			String sql = "health_id = ?";
			cursor = writeDB.query("HealthAgree",coloums,sql,new String[]{hId},null,null,null);
			if(cursor != null && cursor.getCount() > 0 && cursor.moveToNext()){
				name = cursor.getString(cursor.getColumnIndex("agree_name"));
			}
		}
		catch (Exception e){
			e.printStackTrace();
		} finally {
			writeDB.close();
		}
		return  name;
	}
}

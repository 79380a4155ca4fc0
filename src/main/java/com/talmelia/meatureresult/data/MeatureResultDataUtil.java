/*
 * Handles the server calls for measurement records and caches their results in the local database.
 * Each request URL is the service address from resources plus the login token, with {name}
 * placeholders in the query filled by String.replace; the JSON then comes from JsonUtil or
 * NetUtils. parseHealthData fetches one page, and getMeatureRecords turns that JSON into
 * HealthRecord objects with their agree and comment lists, writing all three kinds to the
 * database. Other calls agree with, mark, query comments on or delete a record. A failed request
 * is printed and comes back as null, and one lazily created DBManager serves every call on an
 * instance.
 */
package com.talmelia.meatureresult.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.HealthDataUtilTwo;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.bean.HealthMeatureResultAgree;
import com.talmelia.meatureresult.bean.HealthMeatureResultCommend;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取测量结果数据统一接口类 - 从本地数据库或者从网络获取Json对象，返回需要的结果列表。
 */
public class MeatureResultDataUtil {

	private static final String TAG = "MeatureResultDataUtil";

	/**
	 * Created on the first getDBManager call and bound to the context of that call.
	 */
	private DBManager dbManager ;
	/**
	 * Page number of the most recent request, set by getRecordUrl and parseHealthData.
	 */
	private int pageNo;

	/**
	 * 获取分页查询测量记录的服务地址<br>
	 * 
	 */
	public String getServiceUrl() {
		String token = LoginUtil.getToken();
		// A null token appends nothing, so the placeholders below follow the bare service address.
		String record_url = NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(), R.string.common_health_data_health_selelct_page)+(token != null ? token : "");
		record_url += "&pageNo={pageNo}&pageSize={pageSize}&friendID={friendID}";
		return record_url;
	}

	/**
	 * 获取该次服务所请求的记录url。
	 * 
	 * @param friendId 该记录的所属用户id
	 * @param pageNo 获取数据所在的页码
	 * @return
	 */
	private String getRecordUrl(int friendId, int pageNo) {
		this.pageNo = pageNo;
		String url = getServiceUrl();
		url = url.replace("{pageNo}", pageNo + "");
		// Page size is always 10. For example, friendId 7 and pageNo 2 give
		// "&pageNo=2&pageSize=10&friendID=7".
		url = url.replace("{pageSize}", "10");
		url = url.replace("{friendID}", friendId + "");
		return url;
	}

	/**
	 * 从网络获取指定用户某一页的测量数据Json对象。
	 * @param friendId 该记录的所属用户id
	 * @param pageNo 获取数据所在的页码
	 */
	public JSONObject parseHealthData(int friendId, int pageNo) {

		JSONObject jsObject = null;
		this.pageNo = pageNo;
		String recordUrl = getRecordUrl(friendId, pageNo);

		try {
			// Any exception from the fetch leaves jsObject null, so callers see null rather than
			// an exception.
			jsObject = JsonUtil.getContent(recordUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsObject;
	}

	/**
	 * 根据json对象，和一些参数信息获取测量结果列表。
	 * @param context 
	 * @param friendID 
	 * @param jsonObject 服务器端返回的解析数据
	 * @return 该次请求结果解析得到的数据列表<HealthRecord>
	 */
	public ArrayList<HealthRecord> getMeatureRecords(Context context,int friendID, JSONObject jsonObject) {
		// Stays null only when no JSON was given. Otherwise the method returns a list, which may
		// be empty.
		ArrayList<HealthRecord> recordList = null;
		// 处理所取到的结果集
		if (jsonObject != null) {
			recordList = new ArrayList<HealthRecord>();
			HealthRecord record = null;
			JSONObject resultObj = jsonObject;
			String resultName = resultObj.optString("userName");
			String imagePath = resultObj
					.optString("headimg");
			JSONArray resultArray = resultObj.optJSONArray("records");
			JSONArray friendIDArray = resultObj.optJSONArray("friendID");
			// Falls back to -1 when the friendID array is absent or empty. Only its first element
			// is read, and it becomes both user_id and family_id of every record.
			int friendIDInt = -1;
			if (null != friendIDArray && friendIDArray.length() != 0) {

				try {
					friendIDInt = friendIDArray.optInt(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 逐条解析测量记录
			if (resultArray != null && resultArray.length() > 0) {
				// Collects the dates already seen on this page, so it only marks firsts within one
				// response.
				Set<String> sets = new HashSet<String>();
				ArrayList<String> lists = null;
				ArrayList<HealthMeatureResultAgree> agreeList = null;
				HealthMeatureResultAgree agree = null;
				JSONObject agreeJsonObject = null;
				int agreeUserID;
				for (int i = 0; i < resultArray.length(); i++) {
					try {
						JSONObject obj = resultArray.getJSONObject(i);
						// A null entry ends parsing early and returns the records built so far,
						// skipping the batch insert at the end.
						if (null == obj) {
							return recordList;
						}
						record = new HealthRecord();
						record.user_id = friendIDInt;
						record.family_id = friendIDInt;
						record.user_name = resultName;
						record.headIM = imagePath;
						record.hId = obj.optInt("id");
						record.sbp_value = obj.optInt("sbp");
						record.dbp_value = obj.optInt("dbp");
						record.pulse_value = obj.optInt("pulse");
						record.record_datetime = obj.optString("time");
						record.marked = obj.optInt("marked");
						record.type = obj.optInt("type");
						if (null != record.record_datetime) {
							record.date = DateUtil
									.getDateString(record.record_datetime);
							record.time = DateUtil
									.getTimeString(record.record_datetime);
						}
						// A 19-character timestamp overrides the DateUtil date with its first 10
						// characters.
						if (record.record_datetime != null
								&& record.record_datetime.length() == 19) {
							record.date = record.record_datetime
									.substring(0, 10);
							// The first record of each date, in array order, is flagged. For dates
							// A, A, B, the first and third records get day_first_record.
							if (!sets.contains(record.date)) {
								sets.add(record.date);
								record.day_first_record = true;
							}
						}

						record.indicator = obj.optInt("risk");
						record.evaluation = obj.optInt("evaluationValue");
						// When the server gives no evaluation (0) or a risk of -1, both values are
						// recomputed locally from the pressures. Element 0 of the result becomes
						// the indicator and element 2 the evaluation, and this happens only when
						// both pressures are positive.
						if (record.evaluation == 0 || record.indicator == -1) {
							if (record.sbp_value > 0 && record.dbp_value > 0) {
								int[] repText = HealthDataUtilTwo
										.getBloodPressEvaluation(
												record.sbp_value,
												record.dbp_value);
								record.indicator = repText[0];
								record.evaluation = repText[2];
							}
						}

						// Buckets the pulse: 59 gives class 0, 60 through 100 give class 1, and
						// 101 gives class 2.
						if (record.pulse_value > 100) {
							record.pulse_class = 2;
						} else if (record.pulse_value < 60) {
							record.pulse_class = 0;
						} else {
							record.pulse_class = 1;
						}
						record.measureType = obj.optString("measureType");
						// Marked as uploaded because the record came from the server.
						record.isUpload = HealthRecord.UPLOADED;
						// Pulse pressure is the difference, so 120/80 gives 40.
						record.pp = record.sbp_value - record.dbp_value;

						JSONArray agreeArray = obj.optJSONArray("agreeList");
						if (null != agreeArray && agreeArray.length() > 0) {
							agreeList = new ArrayList<HealthMeatureResultAgree>();
							lists = new ArrayList<String>();
							for (int k = 0; k < agreeArray.length(); k++) {
								agreeJsonObject = agreeArray.getJSONObject(k);

								agree = new HealthMeatureResultAgree();
								agree.setHealthReultAgreeId(agreeJsonObject
										.optInt("id"));
								agree.setAgreeUserID(agreeJsonObject
										.optInt("userId"));
								agreeUserID = agree.getAgreeUserID();
								// Works as a latch: once the current user is found among the
								// agrees, the else-branch cannot reset the flag, so later entries
								// leave it true.
								if (agreeUserID == LoginUtil.getCurrentUserId()) {
									record.ifMyselfIsAgree = true;
									record.isAgreeMyself = 1;
								} else if (!record.ifMyselfIsAgree) {
									record.ifMyselfIsAgree = false;
									record.isAgreeMyself = 0;
								}
								agree.setAgreeName(agreeJsonObject
										.optString("userName"));
								agree.setHeathID(agreeJsonObject
										.optInt("recordId"));
								// Blank names are left out of the name list, but the agree itself
								// is still kept and stored.
								if (!TextUtils.isEmpty(agree.getAgreeName())) {
									lists.add(agree.getAgreeName());
								}

								agreeList.add(agree);
							}
							record.setStrNames(lists);
							record.setAgreeList(agreeList);
							// Each record's agrees are written to the database while parsing,
							// before the record itself is inserted.
							getDBManager(context).insertHealthAgrees(agreeList);
							agreeList = null;
						}

						JSONArray commendArray = obj
								.optJSONArray("commentList");
						if (null != commendArray && commendArray.length() > 0) {
							ArrayList<HealthMeatureResultCommend> comList = new ArrayList<HealthMeatureResultCommend>();
							HealthMeatureResultCommend commend = null;
							for (int j = 0; j < commendArray.length(); j++) {
								JSONObject commendJsonObject = commendArray
										.getJSONObject(j);
								commend = new HealthMeatureResultCommend();
								commend.setHealthReultCommentId(commendJsonObject.optInt("id"));
								commend.setRecordId(commendJsonObject.optInt("recordId"));
								commend.setUserID(commendJsonObject.optInt("userId"));
								commend.setUserName(commendJsonObject
										.optString("userName"));
								commend.setComment(commendJsonObject
										.optString("comment"));
								commend.setInsertTime(commendJsonObject
										.optString("insertTime"));
								comList.add(commend);
							}
							// Each record's comments are likewise written to the database as soon
							// as they are parsed.
							getDBManager(context).insertHealthCommends(comList);
							record.setCommendlist(comList);
						}

						recordList.add(record);
						if (null != lists) {
							lists.clear();
							lists = null;
						}
					} catch (Exception e) {
						KLog.e(TAG, "解析异常");
					}
				}
			}
			// All parsed records are inserted in one batch, even when the list is empty.
			getDBManager(context).insertHealthRecords(recordList);
		}
		return recordList;
	}

	private String getCommenUrl(){
		String token = LoginUtil.getToken();
		return NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(), R.string.common_health_data_comment_check_record)+(token != null ? token : "");
	}

	public JSONObject getCommenJsonObject(HashMap<String, String> paramsMap){
		String record_url = getCommenUrl();
		JSONObject jsonObject = null;
		try {
			// Sends paramsMap as a POST to the comment-check address, returning null on any
			// exception.
			jsonObject = NetUtils.postInfo(record_url, paramsMap, null, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private String agreegetServel(){
		String token = LoginUtil.getToken();
		String record_url = NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(), R.string.common_health_data_agree_record)+(token != null ? token : "");
		record_url += "&recordId={recordId}&type={type}";
		return record_url;
	}
	/**
	 * Sends an agree request for recordId with the given type as a GET with both values in the
	 * query, returning null on any failure.
	 */
	public JSONObject jsonAgree(String recordId,int type){
		String url = agreegetServel();
		url = url.replace("{recordId}", recordId);
		url = url.replace("{type}", type+"");
		JSONObject jsonObject = null;
		try {
			jsonObject = JsonUtil.getContent(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs the response, or the text "null" when the request failed.
		Log.e("jsonObject ",String.valueOf(jsonObject));
		return jsonObject;
	}

	private String marckServer(){
		String token = LoginUtil.getToken();
		String record_url = NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(), R.string.common_health_data_health_mark)+(token != null ? token : "");
		record_url += "&recordId={recordId}&marked={marked}&type={type}";
		return record_url;
	}
	/**
	 * Sends the marked value for a record with the given type as a GET, returning null on any
	 * failure.
	 */
	public JSONObject marckJson( int recordId, int marked, int type){
		String url = marckServer();
		url = url.replace("{recordId}", recordId+"");
		url = url.replace("{marked}", marked+"");
		url = url.replace("{type}", type+"");
		JSONObject jsonObject = null;
		try {
			jsonObject = JsonUtil.getContent(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private String deleteHealthUrl(){
		String token = LoginUtil.getToken();
		String record_url = NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(), R.string.common_health_data_health_delete_item)+(token != null ? token : "");
		record_url += "&recordId={recordId}";
		record_url += "&type={type}";
		return record_url;
	}

	public JSONObject jsonDeleteHealth(int recoderId, int type){
		String url = deleteHealthUrl();
		url = url.replace("{recordId}", recoderId+"");
		url = url.replace("{type}", type+"");
		JSONObject jsonObject = null;
		try {
			// Sends the request through NetUtils.deleteContent instead of a GET, returning null on
			// any failure.
			jsonObject = NetUtils.deleteContent(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * A later call with a different context still gets the manager built from the first context.
	 */
	private DBManager getDBManager(Context context){
		if (null == dbManager) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	/**
	 * 根据健康记录id获取该条测量记录点了赞的用户名称
	 * @param healthId
	 * @return
	 */
	public String getHealthAgreeName(Context context,String healthId){
		// Reads the names from locally stored agrees, so it reflects only what getMeatureRecords
		// has saved.
		return getDBManager(context).selectHealthAgreeName(healthId);
	}
	
	/**
	 * 获取手机设备信息
	 * @param context
	 * @return
	 */
	public static String getDeviceInfo(Context context) {
		// Builds a JSON string with "mac" and "device_id". The device id is the telephony device
		// id, else the MAC, else the ANDROID_ID setting.
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// m_szImei 设备序列号
			String m_szImei = tm.getDeviceId();
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiMgr.getConnectionInfo();
			// 设备物理地址
			String mac = info.getMacAddress();
			// The raw MAC is stored before any fallback, so "mac" never holds another identifier.
			json.put("mac", mac);
			if (TextUtils.isEmpty(m_szImei)) {
				m_szImei = mac;
			}

			if (TextUtils.isEmpty(m_szImei)) {
				// 在设备没有序列号时（没有SIM卡的设备），获取Android id作为设备唯一标识
				m_szImei = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", m_szImei);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a system-service or permission error, yields null instead
			// of partial JSON.
			return null;
		}
	}

}

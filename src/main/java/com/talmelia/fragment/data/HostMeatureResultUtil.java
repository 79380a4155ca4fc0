/*
 * Builds the measurement-history request for the logged-in user, fetches it, and turns the
 * response JSON into a HealthRecord. getServiceUrl assembles a templated URL from a string
 * resource, the login token and placeholder query parameters. getRecordUrl fills those
 * placeholders to ask for one page holding one entry for the current user, and getMeatureItemData
 * fetches that URL. getMeatureRecord parses a data object into a record, computing the evaluation
 * and pulse class locally when needed.
 */
package com.talmelia.fragment.data;

import android.content.Context;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.HealthDataUtilTwo;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  主机测量结果数据解析为App对象
 */
public class HostMeatureResultUtil {

	private static final String TAG = HostMeatureResultUtil.class.getSimpleName();

	/**
	 * Created lazily by getDBManager and then reused for the life of this instance.
	 */
	private DBManager dbManager;


	/**
	 * Joins the resource URL, the token (empty when there is none) and the query template; with
	 * token "abc" the result ends in
	 * "abc&pageNo={pageNo}&pageSize={pageSize}&friendID={friendID}".
	 */
	public static String getServiceUrl() {
		String token = LoginUtil.getToken();
		String k22 = NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(), R.string.common_health_data_health_selelct_page);
        String pramer= "&pageNo={pageNo}&pageSize={pageSize}&friendID={friendID}";
		return (k22 + (token == null ? "" : token)) + pramer;
	}

	private static String getRecordUrl() {
		int userId = LoginUtil.getCurrentUserId();
		String base_version_0002_url = getServiceUrl();
		// Each placeholder is replaced with a literal, so a user id of 42 gives
		// "&pageNo=1&pageSize=1&friendID=42": the first page, holding a single record.
		return base_version_0002_url.replace("{pageNo}", 1 + "").replace("{pageSize}", 1 + "").replace("{friendID}", userId + "");
	}

	/**
	 * Returns null when the request throws, so callers must check the result before use.
	 */
	public static JSONObject getMeatureItemData() {
		String url = getRecordUrl();
		JSONObject responseObj = null;
		try {
			responseObj = JsonUtil.getContent(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * Each entry of the records array builds a fresh record and overwrites the previous one, so
	 * the returned record comes from the last entry parsed; it is null when dataObj or records is
	 * absent or records is empty.
	 */
	public HealthRecord getMeatureRecord( Context context,JSONObject dataObj) {
		HealthRecord record = null;
		if (dataObj != null) {
			// 获取用户信息
			String user_name = dataObj.optString("userName");
			String headIM = dataObj.optString("headimg");
	        //取真实的用户 id
	        JSONArray records = dataObj.optJSONArray("records");
	        JSONArray recordsFriendId = dataObj.optJSONArray("friendID");
	        int  friendId = -1;
	        // friendId stays -1 only when the friendID array is missing; otherwise it takes the
	        // array's first element.
	        if(recordsFriendId != null)  friendId = recordsFriendId.optInt(0);
			if (records != null) {
				int size = records.length();
				// Holds the dates already seen in this call, so only the first entry on each
				// calendar date gets day_first_record set.
				Set<String> dateSet = new HashSet<String>();

				for (int i = 0; i < size; i++) {
					try {
						JSONObject item = records.getJSONObject(i);
						if (item == null){
							return record;
	                    }

						record = new HealthRecord();

						record.user_id = friendId;
						record.family_id = friendId;
						record.user_name = user_name;
						record.headIM = headIM;
						record.hId = item.optInt("id");
						record.sbp_value = item.optInt("sbp");// 收缩压
						record.dbp_value = item.optInt("dbp");// 舒张压
						record.pulse_value = item.optInt("pulse");// 脉搏
						record.record_datetime = item.optString("time");
						record.marked = item.optInt("marked");

						if (record.record_datetime != null) {
							record.date = DateUtil.getDateString(record.record_datetime);
							record.time = DateUtil.getTimeString(record.record_datetime);
						}

						// A 19-character time in the form "yyyy-MM-dd HH:mm:ss" yields its first
						// 10 characters as the date, replacing the DateUtil value set just above.
						if ((record.record_datetime != null) && (record.record_datetime.length() == 19)) {
							record.date = record.record_datetime.substring(0, 10);
							if (!dateSet.contains(record.date)) {
								dateSet.add(record.date);
								record.day_first_record = true;
							}
						}

						record.indicator = item.optInt("risk");
						record.evaluation = item.optInt("evaluationValue");

						// A zero evaluation or a risk of -1 triggers a local recomputation from
						// the pressures, but only when both pressures are positive; indices 0 and
						// 2 of the returned array feed indicator and evaluation.
						if ((record.evaluation == 0) || (record.indicator == -1)) {
							if ((record.sbp_value > 0) && (record.dbp_value > 0)) {
								int[] _eval_indicator = HealthDataUtilTwo.getBloodPressEvaluation(record.sbp_value, record.dbp_value);
								record.indicator = _eval_indicator[0];
								record.evaluation = _eval_indicator[2];
							}
						}
						// Pulse above 100 gives class 2, below 60 gives class 0, and 60 to 100
						// inclusive gives class 1; for example, 100 gives 1 and 59 gives 0.
						if (record.pulse_value > 100) {
							record.pulse_class = 2;
						} else if (record.pulse_value < 60) {
							record.pulse_class = 0;
						} else {
							record.pulse_class = 1;
						}
						record.measureType = item.optString("measureType");
						record.isUpload = HealthRecord.UPLOADED; // 标志为已经上传
						// sbp minus dbp, so readings of 120 and 80 give 40.
						record.pp = record.sbp_value - record.dbp_value;

					} catch (Exception e) {
						KLog.e(TAG, "解析异常");;
					}
				}
			}
		}
		// The caller stores the record only when it is not in the database yet.
		return record;
	}

	/**
	 * Creates the DBManager on the first call and returns the same instance afterwards.
	 */
	private DBManager getDBManager(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

}

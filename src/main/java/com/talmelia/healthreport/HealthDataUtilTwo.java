/*
 * Fetches a friend's blood-pressure data from the server on the calling thread and turns the JSON
 * into summary tracks and record objects, storing them through a DBManager created on first use.
 * parseHealthData is the entry point: it resets the shared friendID field to -1, lets
 * parseHealthDataTrack read the min, max and average values and set friendID from the first entry
 * of the "friendID" array, and then parses either raw records or per-period record tracks. That
 * order matters, because parseHealthRecords stamps each record with the friendID set in the first
 * step. Record parsing fills in missing risk and evaluation values, grades the pulse and flags
 * each day's first record.
 */
package com.talmelia.healthreport;

import android.annotation.SuppressLint;
import android.content.Context;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.bean.HealthDataTrack;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.healthreport.bean.HealthRecordTrack;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.NetUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class HealthDataUtilTwo {
    private static final String TAG = HealthDataUtilTwo.class.getSimpleName();

    public static final int DATA_ALL = 23;
    public static final int DATA_24H = 24;
    public static final int DATA_SINGLE =1;

    /**
     * Set to DATA_ALL by the constructor and read only through getDataType.
     */
    private int dataType;
    private DBManager dbManager;
    private Context context;

    public final int MIN_FAMILY_ID = 20000000;
    /**
     * Shared between parseHealthData and parseHealthDataTrack; it stays -1 when the response has
     * no "friendID" array.
     */
    private int friendID;

    public HealthDataUtilTwo(Context context){
        dataType = DATA_ALL;
        dbManager = null;
        this.context = context;
    }


    // get service url
    private String getRecordUrl(int friendId, String startDate, String endDate, int cycle, int period) {
        // Fills the date placeholders added by getServiceUrl, then appends the other query values;
        // for example friendId 5, cycle 1 and period 7 add "&friendID=5&cycle=1&period=7".
        String url = getServiceUrl().replace("{endDate}", endDate).replace(
                "{startDate}", startDate);
        url = url + "&friendID="+friendId;
        url = url+ "&cycle="+cycle+"&period="+period;
        return url;
    }

    /**
     * Returns an empty list, never null, when the object or its "records" array is missing; each
     * element is parsed inside its own try, so one malformed entry is skipped and the rest are
     * kept.
     */
    public ArrayList<HealthRecord> parseHealthRecords(JSONObject record_json_obj, String startDate, String endDate, int friendID) {
        this.friendID = friendID;
        int i, count;
        ArrayList<HealthRecord> records = new ArrayList<HealthRecord>();
        if(record_json_obj == null)
            return records;

            JSONArray jsonArrayRecords = JsonUtil.getJSONArrayInJSON(record_json_obj, "records");
            if(jsonArrayRecords == null) {
                return records;
            }
            count = jsonArrayRecords.length();
            Set<String> allDates_set_tmp = new HashSet<String>();
            for(i = 0; i < count; i++) {
                try {
                    JSONObject rec_json_obj = jsonArrayRecords.getJSONObject(i);
                    HealthRecord record = new HealthRecord();
                    // optInt yields 0 for missing keys, and a 0 evaluation later triggers
                    // recomputation.
                    record.hId = rec_json_obj.optInt("id");
                    record.sbp_value = rec_json_obj.optInt("sbp");
                    record.dbp_value = rec_json_obj.optInt("dbp");
                    record.pulse_value = rec_json_obj.optInt("pulse");
                    record.record_datetime = rec_json_obj.optString("time");
                    record.type = rec_json_obj.optInt("type");
                    record.family_id = friendID;
                    if (record.record_datetime != null) {
                        record.date = getDateString(record.record_datetime);
                        record.time = getTimeString(record.record_datetime);

                    }
                    // 计算每天第一条记录
                    if (record.record_datetime != null) {
                        // Only full "yyyy-MM-dd HH:mm:ss" values of 19 characters take part; the
                        // set holds dates already seen, so the first record of each date in
                        // response order is flagged, e.g. of two records on one day only the one
                        // listed first is flagged, whatever their times.
                        if(record.record_datetime.length() == 19) {
                            record.date = record.record_datetime.substring(0,10);
                            if(!allDates_set_tmp.contains(record.date)) {
                                allDates_set_tmp.add(record.date);
                                record.day_first_record = true;
                            }
                        }
                    }

                    // 风险等级和评估数值的赋值
                    record.indicator = JsonUtil.getIntValueInJSON(rec_json_obj, "risk");
                    record.evaluation = rec_json_obj.optInt("evaluationValue");
                    // Recomputes when the server gave no evaluation or a risk of -1, but only if
                    // both pressures are positive; otherwise the server values stay. Index 0 of
                    // the result is the risk level and index 2 the evaluation value.
                    if( record.evaluation == 0 || (record.indicator== -1) ) {
                        //重新计算
                        if (record.sbp_value > 0 && record.dbp_value > 0) {
                            int[] evaluation = getBloodPressEvaluation(record.sbp_value, record.dbp_value);
                            record.indicator = evaluation[0];//风险等级
                            record.evaluation = evaluation[2];//评估数值
                        }

                    }
                    // 脉搏分级
                    if (record.pulse_value > 100) {
                        // Both 60 and 100 count as normal and give class 1, 101 gives 2 and 59
                        // gives 0; a missing pulse reads as 0 and so gives class 0.
                        record.pulse_class = 2;  // more
                    } else if (record.pulse_value < 60) {
                        record.pulse_class = 0;  // less
                    } else {
                        record.pulse_class = 1;  // normal
                    }

                    record.measureType = rec_json_obj.optString("measureType");

                    record.isUpload = HealthRecord.UPLOADED;

                    record.user_name = CommonActivity.getCurrentUserName();
                    //脉压
                    record.pp = (record.sbp_value -record.dbp_value);
                    // pp, set just above, is the pulse pressure, e.g. 120/80 gives 40; with a
                    // missing diastolic value it equals the systolic one.
                    records.add(record);
                } catch(Exception e) {
                    // 跳过无法解析的记录
                }
            }

        return records;
    }


    /**
     * A null list is ignored; calls are serialized on this instance.
     */
    private synchronized void saveDataToLocal(List<HealthRecord> records) {
        if(records == null)
            return;
        getDBManager().insertHealthRecords(records);
    }



    public int getDataType() {
        return dataType;
    }

    // get URL for health data
    private String getServiceUrl() {
        // A null token adds nothing, so the URL then carries no token value; the {startDate} and
        // {endDate} placeholders are left for getRecordUrl to fill.
        String tk = CommonActivity.getToken();
        String url = NetUtils.getServiceUrl(KApplication.getSharedApplication().getApplicationContext(),
                R.string.search_friends_health_url_v2);

        url = url + (tk == null? "" : tk)+ "&startDate={startDate}&endDate={endDate}";

        return url;
    }

    //"2014-09-15 16:35:45” 的格式
    @SuppressLint("SimpleDateFormat")
    private String getDateString(String miliseconds) {
        // Parses a full timestamp and keeps only the date; if parsing fails the exception is
        // printed and date keeps the current time, so today's date is returned.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf.parse(miliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return sdf.format(c.getTime());
    }

    private String getTimeString(String miliseconds) {
        // Same parse as getDateString, but it keeps hours and minutes, e.g. a 16:35:45 timestamp
        // gives "16:35"; a parse failure yields the current time.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf.parse(miliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("HH:mm");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return sdf.format(c.getTime());
    }

    private boolean checkHasLogin() {
        return KApplication.getSharedApplication().isLogin();
    }

    /**
     * Created on first use and then reused; synchronized so concurrent callers get one instance.
     */
    private synchronized DBManager getDBManager() {
        if(dbManager == null)
            dbManager = new DBManager(context);
        return dbManager;
    }

    //获取数据
    public JSONObject getHealthdata(int friendId, String startDate, String endDate, int cycle, int period) {
        // The URL is built before the checks; null is returned when the user is not logged in, no
        // network is available, or the request throws.
        String url = getRecordUrl(friendId, startDate, endDate,cycle,period);
        if(checkHasLogin() && NetUtils.getNetworkIsAvailable(context)) {
            // 直接在调用的线程中去请求，不去开新的线程
            JSONObject response = null;
            try {
                response = JsonUtil.getContent(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
        return null;
    }


    public synchronized HealthDataTrack parseHealthData(JSONObject record_json_obj, String startDate, String endDate, int flag){
        // Reset so an id from an earlier response is not reused when this one lacks the "friendID"
        // array.
        friendID = -1;
        HealthDataTrack track = new HealthDataTrack();
        //收缩压，舒张压，脉压，脉搏等的差值，均值
        parseHealthDataTrack(record_json_obj, track, startDate, endDate);

        //处理记录值，显示到列表中区域或图标绘制的地方
        if(flag == 0){
            // Flag 0 parses single records and saves them locally here; any other flag takes the
            // else branch, where parseHealthRecordTracks writes the track rows itself.
            ArrayList<HealthRecord> records = parseHealthRecords(record_json_obj, startDate, endDate, friendID);
            saveDataToLocal(records);
            track.setHealthRecords(records);
        }else{
            JSONArray jsonArrayRecords = JsonUtil.getJSONArrayInJSON(record_json_obj, "records");
            ArrayList<HealthRecordTrack> healthRecordTracks = parseHealthRecordTracks(jsonArrayRecords, startDate, endDate);
            track.setHealthRecordTracklist(healthRecordTracks);
        }
        return track;
    }



    //获取记录的值
    public synchronized void parseHealthDataTrack(JSONObject record_json_obj, HealthDataTrack track, String startDate, String endDate) {
        // With a null object neither the track nor the database is touched, and friendID keeps its
        // previous value.
        if(record_json_obj == null)
            return ;
        JSONArray jsonArray = JsonUtil.getJSONArrayInJSON(record_json_obj, "friendID");
        //获取简要信息，如脉压，收缩压，舒张压的相关平均值
        track.setMinSbp(""+ record_json_obj.optInt("minSbp"));
        // optInt turns missing summary values into "0" strings.
        track.setMaxSbp(""+record_json_obj.optInt("maxSbp"));
        track.setAvgSbp(""+record_json_obj.optInt("avgSbp"));

        track.setMinPp(""+ record_json_obj.optInt("minPp"));
        track.setMaxPp(""+record_json_obj.optInt("maxPp"));
        track.setAvgPp(""+record_json_obj.optInt("avgPp"));

        track.setMinDbp(""+ record_json_obj.optInt("minDbp"));
        track.setMaxDbp(""+record_json_obj.optInt("maxDbp"));
        track.setAvgDbp(""+record_json_obj.optInt("avgDbp"));

        track.setMinPulse(""+ record_json_obj.optInt("minPulse"));
        track.setMaxPulse(""+record_json_obj.optInt("maxPulse"));
        track.setAvgPulse(""+record_json_obj.optInt("avgPulse"));

        track.setStartTime(startDate);
        track.setEndTime(endDate);
        if(jsonArray!=null) {
            // Only the first array entry is used; a non-numeric one gives 0.
            friendID = jsonArray.optInt(0);
            track.setFriendId("" + friendID);
        }

        //写入数据库
        getDBManager().insertHealthDataTrackItem(track);

    }


    //records
    private ArrayList<HealthRecordTrack> parseHealthRecordTracks(JSONArray jsonArray, String startDate, String endDate){
        // Unlike the summary, these values use optString, so the server text is kept as is and a
        // missing key becomes an empty string; an element that is not an object is skipped after
        // printing the exception, and rows go to the database only when at least one was parsed.
        ArrayList<HealthRecordTrack> records = new ArrayList<HealthRecordTrack>();
        if(jsonArray == null)
            return records;
        for(int i=0; i<jsonArray.length(); i++){
            try {
                HealthRecordTrack record = new HealthRecordTrack();
                JSONObject object = jsonArray.getJSONObject(i);

                record.setUserID(""+object.optInt("userId"));
                record.setHid(""+object.optInt("id"));

                record.setTime(object.optString("time"));
                record.setCycle(""+object.optString("cycle"));
                record.setPeriod(""+object.optString("period"));
                record.setMinDbp(""+ object.optString("minDbp"));
                record.setMaxDbp(""+object.optString("maxDbp"));
                record.setAvgDbp(""+object.optString("avgDbp"));
                record.setMinPp(""+ object.optString("minPp"));
                record.setMaxPp(""+object.optString("maxPp"));
                record.setAvgPp(""+object.optString("avgPp"));
                record.setMinSbp(""+ object.optString("minSbp"));
                record.setMaxSbp(""+object.optString("maxSbp"));
                record.setAvgSbp(""+object.optString("avgSbp"));
                record.setMinPulse(""+ object.optString("minPulse"));
                record.setMaxPulse(""+object.optString("maxPulse"));
                record.setAvgPulse(""+object.optString("avgPulse"));

                record.setStartTime(startDate);
                record.setEndTime(endDate);
                records.add(record);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //写入表
        if(!records.isEmpty())
            getDBManager().insertHealthRecordTrack(records);

        return records;
    }

    /**
     * Delegates to KUtil unchanged; being static, it needs no instance.
     */
    public static int[] getBloodPressEvaluation(int high, int low) {
        return KUtil.getBloodPressEvaluation(high, low);
    }

}

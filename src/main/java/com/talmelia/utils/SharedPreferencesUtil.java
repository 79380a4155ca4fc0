/*
 * Persists app settings and session data in Android SharedPreferences, keeping each group in its
 * own private preferences file behind static save/get pairs. Most getters return a fixed default
 * when nothing is stored, so a missing key reads as a definite state rather than null. Device
 * binding and the last chosen kinship are kept per logged-in user, in files whose names come from
 * LoginUtil.getCurrentUserId(), and most of those methods stop early when that id is negative.
 * saveDeviceInfo can first report the device to the server on a background thread and then write
 * the result locally. getLoginUser also sets KApplication.userType while it reads the stored user,
 * and most writes use the blocking commit() while the system message settings use apply().
 */
package com.talmelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.auth.TalmeLiaContact;
import com.talmelia.auth.LoginUser;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.bean.FriendsDataBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds only static members and no instance state; every call opens the named preferences file
 * through the given Context, so the same file name reaches the same stored data whichever Context
 * of the app is passed.
 */
public class SharedPreferencesUtil {

    /**
     * File names for the launch and guide flags; the flags themselves are stored under the literal
     * keys IS_First_Launch and IS_First_Guide inside these files.
     */
    private static final String Launch_State = "Launch_State";
    private static final String Guide_State = "Guide_State";
    /**
     * 获取登录用户的标示
     */
    private static final String LOGIN_USER = "login_user";

    /**
     * 测量设备的信息
     */
    private static final String DEVICE_INFO = "deviceinfo";

    /**
     * 测量设备的型号
     */
    @Deprecated
    private static final String MEASURE_MODEL = "measuremodel";

    /**
     * 推送信息：是否上传到联系人
     */
    private static final String PUSH_TO_CONTACT = "pushToContact";

    /**
     * 推送信息：是否接收推送消息
     */
    private static final String PUSH_TIPS_DATA = "pushTips";

    /**
     * 分享地址
     */
    public static final String SHARE_URL = "shareurl";

    /**
     * 推送客户端id
     */
    public static final String PUSH_CLIENTID = "push_clientid";

    /**
     * 获取验证码时间
     */
    private static final String GetCodeTime = "Get_Code_Time";

    ///////////////////添加亲情关系字段/////////////////////////
    private static final String ADDREMINDSELECTKINSHIPNAME = "AddRemindSelectKinshipName";
    /**
     * These two keys live in a per-user file named Kinship plus the user id, not in a file named
     * after either key, so each logged-in user keeps a separate last choice.
     */
    private static final String ADDREMINDSELECTKINSHIPFID = "AddRemindSelectKinshipFid";
    ///////////////////添加亲情关系字段/////////////////////////

    /**
     * 是否接收系统消息的标识
     */
    public static final String ISRECEIVESYSTEMMESSAGE = "is_receive_system_message";

    /**
     * 上次接收系统消息的时间
     */
    public static final String LASTRECEIVESYSTEMMESSAGE = "last_receive_system_message";

    ///////////////广告地址////////////////////
    private static final String ADVERTISEMENTADDRESS = "AdvertisementAddress";
    ///////////////广告地址////////////////////

    /**
     * 预约提醒-临时保存的提醒id
     */
    private static final String NoRiminderAlarm = "NoRiminderAlarm";

    /**
     * 预约提醒-保存数据
     */
    private static final String REMIND_NAME = "saveremind";

    /**
     * 联通提醒短信相关数据
     */
    private static final String UNICOM_REMINDERS = "unicom_reminders";
    /**
     * The three introduction keys hold strings and the three ISSEND keys hold ints, all inside the
     * single UNICOM_REMINDERS file; each getter falls back to an empty string or 0.
     */
    public static final String SMSSERVICEINTRODUCTION = "smsServiceIntroduction";
    public static final String ADVICESERVICEINTRODUCTION = "adviceServiceIntroduction";
    public static final String ACTIVITYSERVICEINTRODUCTION = "activityServiceIntroduction";
    public static final String ISSENDSMS = "isSendSms";
    public static final String ISSENDADVICE = "isSendAdvice";
    public static final String ISSENDACTIVITY = "isSendActivity";

    /**
     * 未注册的提醒短信次数统计
     */
    private static final String NO_REGISTER_SMS_COUNT = "no_register_sms_count";

    /**
     * 家庭成员人数
     */
    private static final String FAMILYMEB_COUNT = "family_meb";

    /**
     * 联系人用户
     */
    private static final String CONTACT = "contact_user";

    private static final String HYPERTENSIONNUMPAGES = "hypertensionnumpages";

    /**
     * QQUSER_FIRST and CLOSE_DOWNLOAD each name both a preferences file and the single int key
     * inside it; both are public, so code outside this class can address the same file and key.
     */
    public static final String QQUSER_FIRST = "qquser_first";
    public static final String CLOSE_DOWNLOAD = "close_download";
    /**
     * The page number lives in the file named healthTipsPageNum under the key healthTips, so the
     * two constants are not interchangeable.
     */
    private static final String HEALTH_TIPS_PAGE_NUM = "healthTipsPageNum";
    private static final String HEALTH_TIPS = "healthTips";

    /**
     * TIPS names the file and TIPSCONTENT the key for the home-page daily sentence;
     * RECEIVE_SYSTEM_MESSAGE names the file that holds the public ISRECEIVESYSTEMMESSAGE and
     * LASTRECEIVESYSTEMMESSAGE keys.
     */
    private static final String TIPS = "tips";
    private static final String TIPSCONTENT = "tipsContent";
    private static final String RECEIVE_SYSTEM_MESSAGE = "system_message";

    /**
     * BIND_DEVICE is the file, and BIND_NAME and BIND_MODEL are its keys, which getBindDevice
     * reads back together as a two-element array.
     */
    private static final String BIND_DEVICE = "BIND_DEVICE";
    private static final String BIND_NAME = "BIND_NAME";
    private static final String BIND_MODEL = "BIND_MODEL";


    // 提醒设置
    private static final String MEASURE_REMIND = "measureRemind";// 测量提醒
    private static final String MEDICINE_REMIND = "medicineRemind"; // 吃药提醒
    private static final String MYREMIND_TOG = "myRemind";// 我的提醒
    private static final String OTHERREMIND = "otherRemind";// 推荐提醒
    private static final String FAMILY_REMIND = "familyRemind";// 亲友提醒
    private static final String VOICE_BROADCAST = "voiceBroadcast";// 语音播报
    private static final String SYNC_SHEALTH = "syncSHealth";// 同步到三星健康
    /**
     * Key for the reminder alarm string written by saveReminder; it shares the REMIND_NAME file
     * with the toggle keys above.
     */
    private static final String REMIND_ALARM = "remindAlarm";
    private static final String Sync_Health_Record = "sync_health_records";//同步检测数据到健康管理
    private static final String WEATHER_INFO = "weather_info";
    /**
     * Keys inside the XunYiWenYao file; the stored user id guards the open id, so a lookup only
     * succeeds for the id that was saved with it.
     */
    private static final String XYWY_USERID = "XYWY_UserId";
    private static final String XYWY_OPENID = "XYWY_OpenId";

    /**
     * 保存之前的测量设备型号
     *
     * @param context
     * @param model
     */
    @Deprecated
    public static void saveBefdeviceModel(Context context, String model) {
        // Writes to the shared deviceinfo file, not the per-user file used by saveDeviceInfo, so
        // deleteDeviceInfo does not remove this model.
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                DEVICE_INFO, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putString(MEASURE_MODEL, model);
        editor.commit();
    }

    /**
     * 获取之前的测量设备型号
     *
     * @param context
     * @return
     */
    @Deprecated
    public static String getBefdeviceModel(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                DEVICE_INFO, Context.MODE_PRIVATE);
        // Returns the literal nonedevice when no model has been saved, so an unset value is that
        // string rather than null.
        String model = sharedpreferences.getString(MEASURE_MODEL, "nonedevice");
        return model;
    }

    /**
     * Keys inside the per-user device file whose name is the current user id as a string;
     * saveDeviceInfo, save3GDeviceInfo and getDeviceInfo must all use these same keys for a saved
     * device to read back.
     */
    private static final String DEVICEID = "DeviceId";
    private static final String DEVICEUSERID = "DeviceUserId";
    private static final String DEVICEIMAGEURL = "DeviceImageUrl";
    private static final String DEVICENAME = "DeviceName";
    private static final String DEVICENICKNAME = "DeviceNickname";
    private static final String DEVICESERIALNUMBER = "DeviceSerialNumber";
    private static final String DEVICETYPE = "DeviceType";
    private static final String DEVICEMODEL = "DeviceModel";
    private static final String DEVICETRANSMODE = "DeviceTransMode";
    private static final String DEVICEISDEFAULT = "DeviceIsDefault";
    private static final String DEVICEISUPLOAD = "DeviceIsUpload";
    private static final String DEVICEGUIDEURL = "DeviceGuideUrl";
    private static final String DEVICEQRCODE = "DeviceQRCode";
    private static final String DEVICEVALIDATEDATE = "DeviceValidateDate";

    /**
     * TV binding keys in the same per-user file; save3GDeviceInfo never writes them, so a 3G save
     * keeps whatever TV values were stored before.
     */
    private static final String BINDEDTVMAC = "BindedTVMac";

    private static final String BINDEDTVTYPE = "BindedTVType";

    /**
     * 保存测量设备信息, 并且同服务器交互
     *
     * @param context
     * @param info
     */
    public static void saveDeviceInfo(final Context context, DeviceInfo info) {
        // Delegates with local set to false, so this overload always goes through the server
        // request on a background thread before anything is written.
        saveDeviceInfo(context, info, false);
    }

    /**
     * 保存测量设备信息
     *
     * @param context    上下文
     * @param deviceInfo 设备信息
     * @param local      是否只保存到本地，false则同时需要同服务器交互保存数据
     */
    public static void saveDeviceInfo(final Context context,
                                      final DeviceInfo deviceInfo, boolean local) {
        // A null device or a negative user id returns at once, with no write and no network call.
        if (deviceInfo == null) {
            return;
        }
        final int userId = LoginUtil.getCurrentUserId();
        if (userId < 0) {
            return;
        }
        if (!local) {
            // The server call runs on a plain new Thread so the caller returns immediately; the
            // local write happens inside that thread only after the response, so a getDeviceInfo
            // right after this call can still see the old values.
            new Thread() {
                @Override
                public void run() {
                    String url = NetUtils.getServerUrl(context);
                    // The string resource is a format that takes the server base URL, and the
                    // token is then appended as is, or nothing when getToken returns null.
                    url = String.format(context.getResources().getString(
                            R.string.bind_device_url), url);// 绑定测量设备的链接
                    String userToken = CommonActivity.getToken();
                    url = url + (userToken == null ? "" : userToken);
                    // Only type, serialNumber, model and system are sent; the int fields dType and
                    // dOSType become strings by concatenation with an empty string.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", deviceInfo.dType + "");
                    map.put("serialNumber", deviceInfo.dSerialNumber);
                    map.put("model", deviceInfo.dModel);
                    map.put("system", deviceInfo.dOSType + "");
                    JSONObject jo = Util.postInfo(url, map, null, null, false);
                    // A successful response sets dIsUpload on the caller's own DeviceInfo object,
                    // and that value is written below only when the response carries a deviceInfo
                    // object.
                    if (Util.isSuccessful(jo)) {
                        deviceInfo.dIsUpload = true;
                    }
                    Log.e("0627", KApplication.getSharedApplication().getResources().getString(R.string.share_preferences_util_set_info_submit_result) + jo);
                    // userId was read before the thread started, so the write goes to the file of
                    // the user who was logged in at call time even if the login changes while the
                    // request runs.
                    SharedPreferences sharedpreferences = context.getSharedPreferences(userId + "",
                            Context.MODE_PRIVATE);
                    Editor editor = sharedpreferences.edit();
                    // The caller's values are put first; a dUserId of 0 is replaced by the current
                    // user id, so dUserId 0 with current user 57 stores 57, while dUserId 12
                    // stores 12.
                    editor.putInt(DEVICEID, deviceInfo.dId);
                    editor.putInt(DEVICEUSERID,
                            deviceInfo.dUserId == 0 ? userId
                                    : deviceInfo.dUserId);

                    editor.putString(DEVICEIMAGEURL, deviceInfo.dImgUrl);
                    editor.putString(DEVICENAME, deviceInfo.dName);
                    editor.putString(DEVICENICKNAME, deviceInfo.dNickname);
                    editor.putString(DEVICESERIALNUMBER,
                            deviceInfo.dSerialNumber);
                    editor.putInt(DEVICETYPE, deviceInfo.dType);
                    editor.putString(DEVICEMODEL, deviceInfo.dModel);
                    editor.putInt(DEVICETRANSMODE, deviceInfo.dTransMode);
                    editor.putString(BINDEDTVMAC, deviceInfo.dbindedTVMac);
                    editor.putInt(BINDEDTVTYPE, deviceInfo.dbindedTVType);
                    // When the response holds a deviceInfo object its fields are put again on the
                    // same editor, and the later put for a key is the one committed, so server id,
                    // userId, image, name, model and type replace the local ones while nickname,
                    // serial number, transfer mode and TV fields keep the caller's values.
                    JSONObject jobject = jo.optJSONObject("deviceInfo");
                    if (jobject != null) {
                        editor.putInt(DEVICEID, jobject.optInt("id"));
                        editor.putInt(DEVICEUSERID, jobject.optInt("userId"));
                        editor.putString(DEVICEIMAGEURL,
                                jobject.optString("imgUrl"));
                        editor.putString(DEVICENAME,
                                jobject.optString("name"));
                        editor.putString(DEVICEMODEL,
                                jobject.optString("model"));
                        editor.putInt(DEVICETYPE,
                                jobject.optInt("type"));
                        // isDefault arrives as an int and only 1 maps to true. This key and the
                        // upload, guide URL, QR code and validate date keys are written only in
                        // this branch, so without a deviceInfo object they keep what the file held
                        // before.
                        editor.putBoolean(DEVICEISDEFAULT, jobject
                                .optInt("isDefault") == 1 ? true : false);
                        editor.putBoolean(DEVICEISUPLOAD, deviceInfo.dIsUpload);
                        editor.putString(DEVICEGUIDEURL,
                                jobject.optString("guideUrl"));
                        // The QR code comes from the twoDimensionalCode field; optString yields an
                        // empty string for an absent field, which then overwrites any earlier
                        // stored value.
                        editor.putString(DEVICEQRCODE,
                                jobject.optString("twoDimensionalCode"));
                        editor.putString(DEVICEVALIDATEDATE,
                                jobject.optString("validateDate"));

                    }
                    // One commit applies every put from both the local and the server sections
                    // together.
                    editor.commit();
                }
            }.start();
        } else {
            // The local branch writes synchronously on the calling thread and stores every field
            // from deviceInfo, including the default, upload, guide, QR code and validate date
            // values that the remote branch takes from the server.
            SharedPreferences sharedpreferences = context.getSharedPreferences(userId + "",
                    Context.MODE_PRIVATE);
            Editor editor = sharedpreferences.edit();
            editor.putInt(DEVICEID, deviceInfo.dId);
            editor.putInt(DEVICEUSERID,
                    deviceInfo.dUserId == 0 ? userId
                            : deviceInfo.dUserId);
            editor.putString(DEVICENAME, deviceInfo.dName);
            editor.putString(DEVICEMODEL, deviceInfo.dModel);
            editor.putString(DEVICEIMAGEURL, deviceInfo.dImgUrl);
            editor.putString(DEVICENICKNAME, deviceInfo.dNickname);
            editor.putString(DEVICESERIALNUMBER, deviceInfo.dSerialNumber);
            editor.putInt(DEVICETYPE, deviceInfo.dType);
            editor.putInt(DEVICETRANSMODE, deviceInfo.dTransMode);
            editor.putBoolean(DEVICEISDEFAULT, deviceInfo.dIsDefault);
            editor.putBoolean(DEVICEISUPLOAD, deviceInfo.dIsUpload);
            editor.putString(DEVICEGUIDEURL, deviceInfo.dGuideUrl);
            editor.putString(DEVICEQRCODE, deviceInfo.dQRCodeUrl);
            editor.putString(DEVICEVALIDATEDATE, deviceInfo.dValidateDate);
            editor.putString(BINDEDTVMAC, deviceInfo.dbindedTVMac);
            editor.putInt(BINDEDTVTYPE, deviceInfo.dbindedTVType);
            editor.commit();
        }
    }

    /**
     * 保存3G设备信息
     *
     * @param context
     * @param deviceInfo
     */
    public static void save3GDeviceInfo(final Context context,
                                        DeviceInfo deviceInfo) {
        // Same guards as saveDeviceInfo: a null device or a negative user id returns without
        // writing anything.
        if (deviceInfo == null) {
            return;
        }
        int userId = LoginUtil.getCurrentUserId();
        if (userId < 0) {
            return;
        }
        SharedPreferences sharedpreferences = context.getSharedPreferences(userId + "",
                Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putInt(DEVICEID, deviceInfo.dId);
        editor.putInt(DEVICEUSERID,
                deviceInfo.dUserId == 0 ? userId
                        : deviceInfo.dUserId);
        editor.putString(DEVICENAME, deviceInfo.dName);
        // Stores dDeviceImgUrl rather than dImgUrl under the image key; getDeviceInfo later copies
        // that one stored value into both fields.
        editor.putString(DEVICEIMAGEURL, deviceInfo.dDeviceImgUrl);
        editor.putString(DEVICEMODEL, deviceInfo.dModel);
        editor.putString(DEVICENICKNAME, deviceInfo.dNickname);
        editor.putString(DEVICESERIALNUMBER, deviceInfo.dSerialNumber);
        editor.putInt(DEVICETYPE, deviceInfo.dType);
        editor.putInt(DEVICETRANSMODE, deviceInfo.dTransMode);
        editor.putBoolean(DEVICEISDEFAULT, deviceInfo.dIsDefault);
        editor.putBoolean(DEVICEISUPLOAD, deviceInfo.dIsUpload);
        editor.putString(DEVICEGUIDEURL, deviceInfo.dGuideUrl);
        editor.putString(DEVICEQRCODE, deviceInfo.dQRCodeUrl);
        editor.putString(DEVICEVALIDATEDATE, deviceInfo.dValidateDate);
        editor.commit();
    }

    /**
     * 获取测量设备信息
     *
     * @param context
     * @return
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        // Always returns a new non-null DeviceInfo; with no logged-in user only dType is set, to
        // -1, and every other field keeps the value DeviceInfo gives it on construction.
        int userId = LoginUtil.getCurrentUserId();
        DeviceInfo deviceInfo = new DeviceInfo();
        if (userId < 0) {
            KLog.d(SharedPreferencesUtil.class, KApplication.getSharedApplication().getResources().getString(R.string.share_preferences_util_please_un_login_and_uinon_set));
            deviceInfo.dType = -1;
        } else {
            SharedPreferences sharedpreferences = context.getSharedPreferences(userId + "",
                    Context.MODE_PRIVATE);
            // The name falls back to a localized resource string, while the other string fields
            // fall back to null.
            deviceInfo.dName = sharedpreferences.getString(
                    DEVICENAME,
                    context.getResources().getString(
                            R.string.share_preferences_util_talmelia_portable_dynamic_blood_pressure_monitor));
            deviceInfo.dImgUrl = deviceInfo.dDeviceImgUrl = sharedpreferences
                    .getString(DEVICEIMAGEURL, null);
            deviceInfo.dModel = sharedpreferences.getString(DEVICEMODEL, null);
            deviceInfo.dNickname = sharedpreferences.getString(DEVICENICKNAME,
                    null);
            deviceInfo.dSerialNumber = sharedpreferences.getString(
                    DEVICESERIALNUMBER, null);
            // Numeric defaults are -1 for type, transfer mode and TV type, so -1 marks a value
            // never stored; dIsDefault defaults to true and dIsUpload to false.
            deviceInfo.dType = sharedpreferences.getInt(DEVICETYPE, -1);
            deviceInfo.dTransMode = sharedpreferences
                    .getInt(DEVICETRANSMODE, -1);
            deviceInfo.dIsDefault = sharedpreferences.getBoolean(
                    DEVICEISDEFAULT, true);
            deviceInfo.dIsUpload = sharedpreferences.getBoolean(DEVICEISUPLOAD,
                    false);
            deviceInfo.dGuideUrl = sharedpreferences
                    .getString(DEVICEGUIDEURL, null);
            deviceInfo.dQRCodeUrl = sharedpreferences
                    .getString(DEVICEQRCODE, null);
            deviceInfo.dValidateDate = sharedpreferences.getString(
                    DEVICEVALIDATEDATE, null);
            deviceInfo.dbindedTVMac = sharedpreferences.getString(BINDEDTVMAC,
                    null);
            deviceInfo.dbindedTVType = sharedpreferences.getInt(BINDEDTVTYPE,
                    -1);
        }
        return deviceInfo;
    }

    /**
     * 删除测量设备信息
     *
     * @param context
     * @return
     */
    public static boolean deleteDeviceInfo(Context context) {
        int userId = LoginUtil.getCurrentUserId();
        if (userId < 0) {
            KLog.d(SharedPreferencesUtil.class,
                    context.getResources().getString(R.string.share_preferences_util_please_un_login_and_uinon_set));
        }

        SharedPreferences sharedpreferences = context.getSharedPreferences(userId + "",
                Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        // clear() removes every key in this per-user file, not only the device keys, and the
        // method returns commit()'s result, true when the write succeeded.
        editor.clear();
        return editor.commit();
    }

    /**
     * 保存推送客户端id信息
     *
     * @param context
     */
    public static void setPushClientId(Context context, String clientId) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                PUSH_CLIENTID, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        // The file and the key inside it share the name PUSH_CLIENTID.
        editor.putString(PUSH_CLIENTID, clientId);
        editor.commit();
    }

    /**
     * 获取推送客户端id
     *
     * @param context
     */
    public static String getPushClientId(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                PUSH_CLIENTID, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no client id has been saved.
        String pushID = sharedpreferences.getString(PUSH_CLIENTID,
                "");
        return pushID;
    }

    /**
     * 保存分享地址
     *
     * @param context
     * @param url     地址
     */
    public static void saveShareUrl(Context context, String url) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                SHARE_URL, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putString(SHARE_URL, url);
        editor.commit();
    }

    /**
     * 获取分享地址
     *
     * @param context
     */
    public static String getShareUrl(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                SHARE_URL, Context.MODE_PRIVATE);
        // Returns a built-in default address when no share URL has been saved.
        String url = sharedpreferences.getString(SHARE_URL,
                "http://wechat.vendor.example/wechat/downloadApp.do");
        return url;
    }

    /**
     * 程序启动初始化下载状态：没有连接网络在启动后关闭下载，否则打开下载
     *
     * @param context
     */
    public static void initDownloadService(Context context) {
        int connectType = NetUtils.getNetworkStatus(context);
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                CLOSE_DOWNLOAD, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        // Any network status other than 1 stores 1 and status 1 stores -1; killDownloadService
        // writes the same value 1 to the same file and key.
        if (connectType != 1) {
            editor.putInt(CLOSE_DOWNLOAD, 1);
        } else {
            editor.putInt(CLOSE_DOWNLOAD, -1);
        }
        editor.commit();
    }

    /**
     * 下载完成，关闭下载
     *
     * @param context
     */
    public static void killDownloadService(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                CLOSE_DOWNLOAD, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putInt(CLOSE_DOWNLOAD, 1);
        editor.commit();
    }

    /**
     * 清除QQ登录的用户信息
     *
     * @param context
     */
    public static void deleteQQLoginUserInfo(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                QQUSER_FIRST, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        // Sets the QQUSER_FIRST flag to -1 and then clears the whole login_user file through
        // deleteLoginUser, so the stored login is gone after this call as well.
        editor.putInt(QQUSER_FIRST, -1);
        editor.commit();
        deleteLoginUser(context);
    }

    /**
     * 存储是不是第一次通过QQ登录
     *
     * @param context
     */
    public static void saveQQLoginUserInfo(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                QQUSER_FIRST, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        // Stores 0, where deleteQQLoginUserInfo stores -1 in the same file and key.
        editor.putInt(QQUSER_FIRST, 0);
        editor.commit();
    }

    /**
     * 获取健康贴士页码
     *
     * @param context
     * @return
     */
    public static int getHealthTipsPage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(HEALTH_TIPS_PAGE_NUM, Context.MODE_PRIVATE);
        // Page numbering starts at 1 when nothing has been saved.
        int i = sp.getInt(HEALTH_TIPS, 1);
        return i;
    }

    /**
     * 保存最新健康贴士页码
     *
     * @param context
     * @param page    页码
     */
    public static void saveHealthTipsPage(Context context, int page) {
        SharedPreferences sp = context.getSharedPreferences(HEALTH_TIPS_PAGE_NUM, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt(HEALTH_TIPS, page);
        edit.commit();
    }

    /**
     * 获取提醒测量状态
     *
     * @param context
     * @return boolean
     */
    public static boolean getMeasureRemind(Context context) {
        // All reminder toggles share the saveremind file; measure and medicine reminders default
        // to false, while my, recommended and family reminders and voice broadcast default to
        // true.
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        boolean measure = sp.getBoolean(MEASURE_REMIND, false);
        return measure;
    }

    /**
     * 保存提醒测量状态
     *
     * @param context
     * @param isRemind
     */
    public static void saveMeasureRemind(Context context, boolean isRemind) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean(MEASURE_REMIND, isRemind);
        edit.commit();
    }

    /**
     * 获取提醒吃药状态
     *
     * @param context
     * @return boolean
     */
    public static boolean getMedicineRemind(Context context) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        boolean medicine = sp.getBoolean(MEDICINE_REMIND, false);
        return medicine;
    }

    /**
     * 保存提醒吃药状态
     *
     * @param context
     * @param isRemind
     */
    public static void saveMedicineRemind(Context context, boolean isRemind) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean(MEDICINE_REMIND, isRemind);
        edit.commit();
    }

    /**
     * 获取我的提醒状态
     *
     * @param context
     * @return
     */
    public static boolean getMyRemind(Context context) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        // Defaults to true, unlike the measure and medicine toggles, so this reminder reads as on
        // until false is saved.
        boolean myRemind = sp.getBoolean(MYREMIND_TOG, true);
        return myRemind;
    }

    /**
     * 保存我的提醒状态
     *
     * @param context
     * @param myRemind
     */
    public static void saveMyRemind(Context context, boolean myRemind) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean(MYREMIND_TOG, myRemind);
        edit.commit();
    }

    /**
     * 获取推荐提醒状态
     *
     * @param context
     * @return
     */
    public static boolean getOthersRemind(Context context) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        boolean othersRemind = sp.getBoolean(OTHERREMIND, true);
        return othersRemind;
    }

    /**
     * 保存推荐提醒状态
     *
     * @param context
     * @param myRemind
     */
    public static void saveOthersRemind(Context context, boolean myRemind) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean(OTHERREMIND, myRemind);
        edit.commit();
    }

    /**
     * 获取亲情提醒状态
     *
     * @param context
     * @return
     */
    public static boolean getFamilyRemind(Context context) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        boolean familyRemind = sp.getBoolean(FAMILY_REMIND, true);
        return familyRemind;
    }

    /**
     * 保存亲情提醒状态
     *
     * @param context
     * @param myRemind
     */
    public static void saveFamilyRemind(Context context, boolean myRemind) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean(FAMILY_REMIND, myRemind);
        edit.commit();
    }

    /**
     * 获取语音播报状态
     *
     * @param context
     * @return boolean
     */
    public static boolean getVoiceBroadcast(Context context) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        boolean voice = sp.getBoolean(VOICE_BROADCAST, true);
        return voice;
    }

    /**
     * 保存语音播报状态
     *
     * @param context
     * @param isVoice
     */
    public static void saveVoiceBroadcast(Context context, boolean isVoice) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean(VOICE_BROADCAST, isVoice);
        edit.commit();
    }

    /**
     * 获取三星健康状态
     *
     * @param context
     * @return boolean
     */
    public static boolean getSyncSHealth(Context context) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so syncing reads as off until saveSyncHealth(true) is called.
        boolean syncSHealth = sp.getBoolean(SYNC_SHEALTH, false);
        return syncSHealth;
    }

    /**
     * 保存三星健康状态
     *
     * @param context
     * @param syncSHealth
     */
    public static void saveSyncSHealth(Context context, boolean syncSHealth) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean(SYNC_SHEALTH, syncSHealth);
        edit.commit();
    }

    /**
     * 保存提醒闹铃
     *
     * @param context
     * @param reminder
     */
    public static void saveReminder(Context context, String reminder) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // The alarm data is one opaque string in the saveremind file; getReminder returns an empty
        // string, not null, when none was saved.
        edit.putString(REMIND_ALARM, reminder);
        edit.commit();
    }

    /**
     * 获取提醒闹铃
     *
     * @param context
     * @return String
     */
    public static String getReminder(Context context) {
        SharedPreferences sp = context.getSharedPreferences(REMIND_NAME, Context.MODE_PRIVATE);
        String remindAlarm = sp.getString(REMIND_ALARM, "");
        return remindAlarm;
    }


    /**
     * 存选中没有检测数据这一天的提醒id
     */
    public static void saveAlarmIdOfNoDetectReminder(Context context, String alarmId) {
        SharedPreferences sp = context.getSharedPreferences(NoRiminderAlarm, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // The id sits under the literal key NoDetectReminderAlarmId in its own file; the getter
        // returns null when none was saved.
        edit.putString("NoDetectReminderAlarmId", alarmId);
        edit.commit();
    }

    /**
     * 获取选中没有检测数据这一天的提醒id
     */
    public static String getAlarmIdOfNoDetectReminder(Context context) {
        SharedPreferences sp = context.getSharedPreferences(NoRiminderAlarm, Context.MODE_PRIVATE);
        return sp.getString("NoDetectReminderAlarmId", null);
    }

    /**
     * 保存验证码发送的时间
     *
     * @param context
     * @param time
     */
    public static void saveVerifycodeTime(Context context, long time) {
        // The sign-up code time and the forgot-password code time share the Get_Code_Time file
        // under different keys, so saving one never resets the other.
        SharedPreferences sp = context.getSharedPreferences(GetCodeTime, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putLong("VerifycodeTime", time);
        edit.commit();
    }

    /**
     * 获取验证码发送的时间
     */
    public static long getVerifycodeTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GetCodeTime, Context.MODE_PRIVATE);
        // -1 means no time has been saved; the stored long is whatever the caller passed, with no
        // unit or range check here.
        return sp.getLong("VerifycodeTime", -1);
    }

    /**
     * 保存忘记密码验证码发送的时间，显示在dialog中
     *
     * @param context
     * @param time
     */
    public static void saveDialogVerifycodeTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(GetCodeTime, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putLong("DialogVerifycodeTime", time);
        edit.commit();
    }

    /**
     * 获取忘记密码验证码发送的时间
     */
    public static long getDialogVerifycodeTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GetCodeTime, Context.MODE_PRIVATE);
        return sp.getLong("DialogVerifycodeTime", -1);
    }

    /**
     * 保存是否第一次启动程序的状态
     *
     * @param context
     * @param isFirstLaunch
     */
    public static void saveLaunchState(Context context, boolean isFirstLaunch) {
        // A null context returns silently instead of throwing, unlike most other setters here.
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(Launch_State, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("IS_First_Launch", isFirstLaunch);
        edit.commit();
    }

    /**
     * 是否第一次启动
     *
     * @param context
     * @return
     */
    public static boolean getLaunchState(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Launch_State, Context.MODE_PRIVATE);
        // Reads true until saveLaunchState stores false, so a fresh install counts as a first
        // launch.
        return sp.getBoolean("IS_First_Launch", true);
    }

    /**
     * 是否需要显示引导页
     *
     * @param context
     * @return
     */
    public static boolean getGuideState(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Guide_State, Context.MODE_PRIVATE);
        // Reads true until something stores false under IS_First_Guide in the Guide_State file.
        return sp.getBoolean("IS_First_Guide", true);
    }

    /**
     * 添加是否同步检测记录的状态值
     *
     * @param value
     */
    public static void saveSyncHealthRecord(Context context, boolean value) {
        // 是否同步检测记录
        SharedPreferences sp = context.getSharedPreferences(Sync_Health_Record, Context.MODE_PRIVATE);
        // The flag and today's date go into one commit, so the date always records when the flag
        // was last set, whichever value it was given.
        Editor edit = sp.edit();
        edit.putBoolean("sync_records", value);
        edit.putString("sync_records_date", getTodayString());
        edit.commit();
    }

    /**
     * 返回是否同步检测记录的状态值
     *
     * @return
     */
    public static boolean getSyncHealthRecord(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Sync_Health_Record, Context.MODE_PRIVATE);
        // false when the flag has never been saved.
        return sp.getBoolean("sync_records", false);
    }

    /**
     * 获取同步检测记录日期
     *
     * @param context
     * @return
     */
    public static String getSyncHealthRecordDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Sync_Health_Record, Context.MODE_PRIVATE);
        // With no saved date the fallback is computed at read time as the day two months back, so
        // that value moves forward each day until a sync date is saved.
        return sp.getString("sync_records_date", SharedPreferencesUtil.getPriorMonthDay());
    }

    /**
     * Formats the current local date as yyyy-MM-dd with a new formatter on each call, so no
     * formatter instance is shared between callers; passing through the Calendar does not change
     * the value.
     */
    private static String getTodayString() {
        Date dNow = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dNow);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Calendar.add clamps the day to the target month's length, so when today is day 31 and the
     * month two back has 30 days, the result is day 30 of that month.
     */
    private static String getPriorMonthDay() {
        Date dNow = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dNow);
        calendar.add(Calendar.MONTH, -2);// 两个月之前的日期
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * 保存推送信息：是否上传到联系人
     *
     * @param context
     * @param isPush
     */
    public static void savePushToContact(Context context, boolean isPush) {
        // Uploading to the contact defaults to true when never set.
        SharedPreferences sp = context.getSharedPreferences(PUSH_TO_CONTACT, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("push_contact", isPush);
        edit.commit();
    }

    /**
     * 获取推送信息：是否上传到联系人
     *
     * @param context
     * @return boolean
     */
    public static boolean getPushToContact(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_TO_CONTACT, Context.MODE_PRIVATE);
        boolean isPush = sp.getBoolean("push_contact", true);
        return isPush;
    }

    /**
     * 保存推送信息：是否接收推送消息
     *
     * @param context
     * @param isPush
     */
    public static void savePushTipsStatus(Context context, boolean isPush) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_TIPS_DATA, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("push_tips", isPush);
        edit.commit();
    }

    /**
     * 获取推送信息：是否接收推送消息
     *
     * @param context
     * @return boolean
     */
    public static boolean getPushTipsStatus(Context context) {
        // A null context reads as true, the same answer as an unset key.
        if (context == null) return true;
        SharedPreferences sp = context.getSharedPreferences(PUSH_TIPS_DATA, Context.MODE_PRIVATE);
        boolean isPush = sp.getBoolean("push_tips", true);
        return isPush;
    }

    /**
     * 保存未注册的提醒短信次数统计
     */
    public static void saveNoRegisterSMSCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(NO_REGISTER_SMS_COUNT,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("sms_count", count);
        edit.commit();
    }

    /**
     * 获取未注册的提醒短信次数统计
     */
    public static int getNoRegisterSMSCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(NO_REGISTER_SMS_COUNT,
                Context.MODE_PRIVATE);
        // Returns 3 when no count has been stored; the count is saved as given, with no range
        // check.
        int count = sp.getInt("sms_count", 3);
        return count;
    }


    /**
     * 功能描述:删除用户
     */
    public static void deleteLoginUser(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                LOGIN_USER, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        // clear() empties the whole login_user file, so getLoginUser afterwards finds an empty
        // user name and returns null.
        editor.clear();
        editor.commit();
    }

    /**
     * 功能描述:保存用户
     */
    public static void saveLoginUser(Context context, LoginUser user) {
        KLog.p("将要保存到preferences的用户:" + user);
        KLog.p("将要保存到preferences的用户:" + user.user_name);
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                LOGIN_USER, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        // Each LoginUser field goes under its own literal key that getLoginUser must read back by
        // the same name; note that token_secret is stored as tokenSecret.
        editor.putInt("_id", user._id);
        editor.putString("user_name", user.user_name);
        editor.putString("user_password", user.user_password);
        editor.putString("token", user.token);
        editor.putString("tokenSecret", user.token_secret);
        editor.putString("openId", user.openId);
        // A null expires_in is written as an empty string so the key is always present after a
        // save.
        if (user.expires_in != null) {
            editor.putString("expires_in", user.expires_in);
        } else {
            editor.putString("expires_in", "");
        }

        editor.putInt("hasRegister", user.hasRegister);
        editor.putString("access_token", user.access_token);
        editor.putString("userType", user.userType);
        editor.putString("unionId", user.unionId);// 微信unionId
        KLog.p("保存登录用户到preferences结果:" + sharedpreferences.getAll().keySet());
        KLog.p("保存登录用户到preferences结果:" + sharedpreferences.getString("user_name", ""));
        editor.commit();
    }

    /**
     * 功能描述:获得登录用户
     */
    public static LoginUser getLoginUser(Context context) {

        SharedPreferences sharedpreferences = context.getSharedPreferences(
                LOGIN_USER, Context.MODE_PRIVATE);
        // Missing keys read as 0 for the id and as empty strings for the rest.
        int id = sharedpreferences.getInt("_id", 0);
        String password = sharedpreferences.getString("user_password", "");
        String user_name = sharedpreferences.getString("user_name", "");
        String token = sharedpreferences.getString("token", "");
        String tokenSecret = sharedpreferences.getString("tokenSecret", "");
        String userType_sf = sharedpreferences.getString("userType", "");
        String openId = sharedpreferences.getString("openId", "");
        String access_token = sharedpreferences.getString("access_token", "");
        String expires_in = sharedpreferences.getString("expires_in", "");
        String unionId = sharedpreferences.getString("unionId", "");// 微信unionId

        // A stored userType of 40 wins first; otherwise a non-blank user name gives type 10, and
        // with neither the global is reset to 0 and null is returned. So a user saved with type 40
        // and no name still comes back, while a blank type with a name of only spaces returns
        // null.
        if (userType_sf!=null &&!userType_sf.equals("") && userType_sf.equals("40")){
            KApplication.userType = 40;
        }else if (user_name!=null && !"".equals(user_name.trim())){
            KApplication.userType = 10;
        }else{
            KApplication.userType = 0;
            return null;
        }

        // The constructor takes the eight values in this order; the id and unionId are set
        // afterwards as fields.
        LoginUser lu = new LoginUser(user_name, password, token, tokenSecret,
                userType_sf, access_token, expires_in, openId);

        lu._id = id;
        lu.unionId = unionId;// 微信unionId

        return lu;
    }

    /**
     * 保存联系人
     *
     * @param context
     * @param contact
     */
    public static void saveContact(Context context, TalmeLiaContact contact) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                CONTACT, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        // Both saveContact overloads write the same two keys, so whichever runs later replaces the
        // contact saved by the other.
        editor.putString("contact_name", contact.name);
        editor.putString("contact_mobile", contact.mobile);
        editor.commit();
    }

    /**
     * 保存联系人信息（包括姓名、电话）
     *
     * @param context
     * @param name    姓名参数
     * @param mobile  电话参数
     */
    public static void saveContact(Context context, String name, String mobile) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                CONTACT, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putString("contact_name", name);
        editor.putString("contact_mobile", mobile);
        editor.commit();
    }


    /**
     * 获取联系人
     *
     * @param context
     * @return
     */
    public static TalmeLiaContact getContact(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                CONTACT, Context.MODE_PRIVATE);
        String name = sharedpreferences.getString("contact_name", "");
        String mobile = sharedpreferences.getString("contact_mobile", "");
        // A contact exists only when a name is stored; the mobile may still be the empty-string
        // default.
        if ("".equals(name)) {
            return null;
        }
        TalmeLiaContact contact = new TalmeLiaContact(name, mobile);
        return contact;
    }


    /**
     * 设置联系人用户信息(家庭成员count)
     *
     * @param context
     * @param count
     */
    public static void setFamilMebCount(Context context, int count) {
        KLog.i("Tag", "ccccccccccccccccccccccc" + count);
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                FAMILYMEB_COUNT, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        // Stored in a file and under a key both named family_meb; getFamilMebCount returns -1 when
        // nothing was saved, so 0 and unset stay distinct.
        editor.putInt(FAMILYMEB_COUNT, count);
        editor.commit();
    }

    /**
     * 获取联系人用户信息(家庭成员count)
     *
     * @param context
     * @return
     */
    public static int getFamilMebCount(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                FAMILYMEB_COUNT, Context.MODE_PRIVATE);
        int count;
        count = sharedpreferences.getInt(FAMILYMEB_COUNT, -1);
        return count;
    }

    /**
     * 保存短信服务介绍
     *
     * @param context
     * @param url
     */
    public static void saveSmsServiceIntroduction(Context context, String url) {
        // The three introduction strings and the three send flags all share the unicom_reminders
        // file, each under its own public key.
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(SMSSERVICEINTRODUCTION, url);
        edit.commit();
    }

    /**
     * 获取短信服务介绍
     *
     * @param context
     * @return
     */
    public static String getSmsServiceIntroduction(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        String url = sp.getString(SMSSERVICEINTRODUCTION, "");
        return url;
    }

    /**
     * 保存医生用药指导
     *
     * @param context
     * @param url
     */
    public static void saveAdviceServiceIntroduction(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(ADVICESERVICEINTRODUCTION, url);
        edit.commit();
    }

    /**
     * 获取医生用药指导
     *
     * @param context
     * @return
     */
    public static String getAdviceServiceIntroduction(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        String url = sp.getString(ADVICESERVICEINTRODUCTION, "");
        return url;
    }

    /**
     * 保存活动介绍
     *
     * @param context
     * @param url
     */
    public static void saveActivityServiceIntroduction(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(ACTIVITYSERVICEINTRODUCTION, url);
        edit.commit();
    }

    /**
     * 获取活动介绍
     *
     * @param context
     * @return
     */
    public static String getActivityServiceIntroduction(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        String url = sp.getString(ACTIVITYSERVICEINTRODUCTION, "");
        return url;
    }

    /**
     * 保存是否发送短信的状态
     *
     * @param context
     * @param type
     */
    public static void saveIsSendSms(Context context, int type) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt(ISSENDSMS, type);
        edit.commit();
    }

    /**
     * 获取是否发送短信的状态
     *
     * @param context
     * @return
     */
    public static int getIsSendSms(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        // Returns 0 when never stored; the int is kept as given, with no check of which values are
        // allowed.
        int type = sp.getInt(ISSENDSMS, 0);
        return type;
    }

    /**
     * 保存是否发送医生用药指导的状态
     *
     * @param context
     * @param type
     */
    public static void saveIsSendAdvice(Context context, int type) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt(ISSENDADVICE, type);
        edit.commit();
    }

    /**
     * 获取是否发送医生用药指导的状态
     *
     * @param context
     * @return
     */
    public static int getIsSendAdvice(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        int type = sp.getInt(ISSENDADVICE, 0);
        return type;
    }

    /**
     * 保存是否发送活动的状态
     *
     * @param context
     * @param type
     */
    public static void saveIsSendActivity(Context context, int type) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt(ISSENDACTIVITY, type);
        edit.commit();
    }

    /**
     * 获取是否发送活动的状态
     *
     * @param context
     * @return
     */
    public static int getIsSendActivity(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UNICOM_REMINDERS, Context.MODE_PRIVATE);
        int type = sp.getInt(ISSENDACTIVITY, 0);
        return type;
    }

    public static boolean getReceiveSystemMessage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(RECEIVE_SYSTEM_MESSAGE, Context.MODE_PRIVATE);
        // Receiving system messages defaults to true.
        return sp.getBoolean(ISRECEIVESYSTEMMESSAGE, true);
    }

    public static void saveReceiveSystemMessage(Context context, boolean isReceiveMessage) {
        SharedPreferences sp = context.getSharedPreferences(RECEIVE_SYSTEM_MESSAGE, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(ISRECEIVESYSTEMMESSAGE, isReceiveMessage);
        // apply() updates the in-memory value at once and writes to disk in the background without
        // a result, unlike the commit() used by most setters here.
        editor.apply();
    }

    /**
     * 获取上次接收系统消息的时间，最早不超过七天前
     */
    public static String getLastReceiveSystemMessage(Context context) {
        // Clamps the stored time to at most seven days ago. The cutoff is now minus seven days in
        // yyyy-MM-dd HH:mm:ss; a stored time ten days old is before the cutoff, so the cutoff
        // string is returned, while one three days old is returned unchanged.
        SharedPreferences sp = context.getSharedPreferences(RECEIVE_SYSTEM_MESSAGE, Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar sevenDaysCld = Calendar.getInstance();
        Date date = new Date();
        sevenDaysCld.setTime(date);
        sevenDaysCld.add(Calendar.DAY_OF_YEAR, -7);
        String timeStr = sdf.format(sevenDaysCld.getTime());
        // With no stored time the default is the cutoff string itself, so either branch below
        // returns that same text.
        String receiveTime = sp.getString(LASTRECEIVESYSTEMMESSAGE, timeStr);
        Date receiveDate = null;
        try {
            // A stored string that does not parse in this format also falls back to the cutoff
            // string instead of being returned.
            receiveDate = sdf.parse(receiveTime);
            Calendar receiveCal = Calendar.getInstance();
            receiveCal.setTime(receiveDate);
            if (receiveCal.before(sevenDaysCld)) {
                return timeStr;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return timeStr;
        }
        return receiveTime;
    }

    public static void saveLastReceiveSystemMessage(Context context, String time) {
        SharedPreferences sp = context.getSharedPreferences(RECEIVE_SYSTEM_MESSAGE, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Stored verbatim with apply(); the getter expects the yyyy-MM-dd HH:mm:ss format and
        // replaces any other text with the cutoff.
        editor.putString(LASTRECEIVESYSTEMMESSAGE, time);
        editor.apply();
    }

    /**
     * 保存添加提醒时选择的亲友
     */
    public static void saveAddRemindSelectKinship(Context context, FriendsDataBean friendSelect) {
        int userId = LoginUtil.getCurrentUserId();
        // Without a logged-in user this shows a short Toast and saves nothing; with one it writes
        // the friend's name and fid into the Kinship file for that user.
        if (userId < 0) {
            Toast.makeText(context, context.getResources().getString(R.string.share_preferences_util_please_loin_choice_kinship), Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences sp = context.getSharedPreferences("Kinship" + userId, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString(ADDREMINDSELECTKINSHIPNAME, friendSelect.getUserName());
            editor.putString(ADDREMINDSELECTKINSHIPFID, friendSelect.getFid());
            editor.commit();
        }

    }

    /**
     * 获取添加提醒时上次选择的亲友
     */
    public static FriendsDataBean getAddRemindSelectKinship(Context context) {
        int userId = LoginUtil.getCurrentUserId();
        if (userId < 0) {

            KLog.d(SharedPreferencesUtil.class, context.getResources().getString(R.string.share_preferences_util_unlogin_un_choice_kinship));
            return null;
        } else {
            FriendsDataBean friend = null;
            SharedPreferences sp = context.getSharedPreferences("Kinship" + userId, Context.MODE_PRIVATE);
            String name = sp.getString(ADDREMINDSELECTKINSHIPNAME, null);
            String fid = sp.getString(ADDREMINDSELECTKINSHIPFID, null);
            // Returns null unless both name and fid are non-empty, so a half-written entry never
            // yields a partial friend.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(fid)) {
                friend = new FriendsDataBean();
                friend.setFid(fid);
                friend.setUserName(name);
            }
            return friend;
        }
    }

    /**
     * 清空添加提醒时上次选择的亲友
     */
    public static boolean clearAddRemindSelectKinship(Context context) {
        int userId = LoginUtil.getCurrentUserId();
        if (userId < 0) {

            KLog.d(SharedPreferencesUtil.class, "用户未登录，无法获取上次选择的亲友");
            return false;
        } else {
            SharedPreferences sp = context.getSharedPreferences("Kinship" + userId, Context.MODE_PRIVATE);
            Editor edit = sp.edit();
            // clear() removes both keys and the commit result is returned; false also comes back
            // when nobody is logged in.
            return edit.clear().commit();
        }
    }


    /**
     * 保存首页每日一句
     *
     * @param context
     * @param tips
     */
    public static void saveTips(Context context, String tips) {
        SharedPreferences sp = context.getSharedPreferences(TIPS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(TIPSCONTENT, tips);
        edit.commit();
    }

    /**
     * 获取首页每日一句
     *
     * @param context
     * @return
     */
    public static String getTips(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TIPS, Context.MODE_PRIVATE);
        // Falls back to a localized resource string when no tip has been stored.
        String url = sp.getString(TIPSCONTENT, context.getResources().getString(R.string.share_preferences_util_help_you_keep_healthy_life));
        return url;
    }

    /**
     * 保存广告地址
     *
     * @param context
     * @param path    广告地址
     * @return boolean
     */
    public static boolean saveAdvertisementAddress(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences(ADVERTISEMENTADDRESS, Context.MODE_PRIVATE);
        // Returns commit()'s result, so the caller learns whether the path was written.
        return sp.edit().putString(ADVERTISEMENTADDRESS, path).commit();
    }

    /**
     * 获取广告地址
     *
     * @param context
     * @return
     */
    public static String getAdvertisementAddress(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ADVERTISEMENTADDRESS, Context.MODE_PRIVATE);
        // Returns a built-in default address when none has been saved.
        return sp.getString(ADVERTISEMENTADDRESS, "http://vendor.example");
    }

    /**
     * File name for the XYWY pair; it holds one user id and one open id at a time, so a new save
     * replaces the previous user's pair.
     */
    private static final String XunYiWenYao = "XunYiWenYao";

    public static boolean saveXYWYOpenId(Context context, String userId, String openId) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                XunYiWenYao, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putString(XYWY_USERID, userId);
        editor.putString(XYWY_OPENID, openId);
        // The user id and open id go into one commit, so the pair read by getXYWYOpenId always
        // comes from the same save.
        return editor.commit();
    }

    /**
     * 仅当保存的用户id与传入的一致时返回对应的openId
     */
    public static String getXYWYOpenId(Context context, String userId) {
        // An empty or null id returns null before the file is opened; otherwise the open id comes
        // back only if the stored user id equals the argument, so after another user saves, this
        // user's lookup gives null.
        if (TextUtils.isEmpty(userId)) return null;
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                XunYiWenYao, Context.MODE_PRIVATE);
        return userId.equals(sharedpreferences.getString(XYWY_USERID, null)) ? sharedpreferences.getString(XYWY_OPENID
                , null) : null;
    }


    /**
     * DEVICE_DATA is the file and DEVICE_LIST_DATA the key for the cached device list string,
     * separate from the per-user device file.
     */
    private static final String DEVICE_DATA = "DEVICE_DATA";
    private static final String DEVICE_LIST_DATA = "DEVICE_LIST_DATA";

    public static boolean setDeviceListData(Context context, String data) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                DEVICE_DATA, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putString(DEVICE_LIST_DATA, data);
        // Stores the list as one opaque string and returns the commit result; getDeviceListData
        // returns null when nothing was saved.
        return editor.commit();
    }

    public static String getDeviceListData(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                DEVICE_DATA, Context.MODE_PRIVATE);
        return sharedpreferences.getString(DEVICE_LIST_DATA, null);
    }

    /**
     * 保存绑定的监测设备
     *
     * @param context
     * @param bindName  监测设备名
     * @param bindModel 监测设备型号
     */
    public static boolean setBindDevice(Context context, String bindName, String bindModel) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                BIND_DEVICE, Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putString(BIND_NAME, bindName);
        editor.putString(BIND_MODEL, bindModel);
        // Name and model are committed together, and the boolean result is commit()'s.
        return editor.commit();
    }

    /**
     * 获取绑定的监测设备
     *
     * @param context
     * @return 监测设备名，监测设备型号
     */
    public static String[] getBindDevice(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                BIND_DEVICE, Context.MODE_PRIVATE);
        // Index 0 holds the name and index 1 the model; either is null when not stored, and the
        // array always has two elements.
        String[] strings = new String[]{
                sharedpreferences.getString(BIND_NAME, null), sharedpreferences.getString(BIND_MODEL, null)};
        return strings;
    }
}

/*
 * Reads fields of the logged-in user's JSON held by KApplication, checks phone-number formats,
 * loads a cached JSON file, and forwards login, registration and profile requests to NetUtils. The
 * user getters all start from getLoginUser() and fall back to a default (null, "" or -1) when
 * there is no user or a key is missing, instead of throwing. setGlobalLoginState writes the object
 * those getters read, so they reflect whatever was last stored there. The network methods are thin
 * wrappers that return NetUtils' JSON result unchanged.
 */
package com.talmelia.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    protected static final String TAG = LoginUtil.class.getSimpleName();

    /**
     * Returns null both when nobody is logged in and when the user object has no "token" key,
     * because getString throws for a missing key and the catch leaves the initial null in place.
     */
    public static String getToken() {
        JSONObject loginUser = KApplication.getSharedApplication().getLoginUser();
        if (loginUser == null)
            return null;
        String token = null;
        try {
            token = loginUser.getString("token");
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e(TAG, "获取token异常");
        }
        return token;
    }
    /**
     * Reads regInfo.real_name. A missing regInfo makes getJSONObject throw, which is caught and
     * yields null. A regInfo without real_name yields "" because optString defaults to the empty
     * string.
     */
    public static String realName() {
        JSONObject loginUser = KApplication.getSharedApplication().getLoginUser();
        if (loginUser == null)
            return null;
        String nickName = null;
        try {
            JSONObject regInfo = loginUser.getJSONObject("regInfo");
            if (regInfo == null) {
                return null;
            }
            nickName = regInfo.optString("real_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nickName;
    }
    /**
     * Follows the same lookup path as realName but reads regInfo.headimg, with the same
     * null-versus-empty-string results.
     */
    public static String getHeadimgUrl() {
        JSONObject loginUser = KApplication.getSharedApplication().getLoginUser();
        if (loginUser == null)
            return null;
        String headimg = null;
        try {
            JSONObject regInfo = loginUser.getJSONObject("regInfo");
            if (regInfo == null) {
                return null;
            }
            headimg = regInfo.optString("headimg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headimg;
    }

    /**
     * -1 is returned when no one is logged in, when regInfo is missing, or when myId is absent or
     * not an integer.
     */
    public static int getCurrentUserId() {
        JSONObject loginUser = KApplication.getSharedApplication().getLoginUser();
        int myId = -1;
        if (loginUser != null) {
            try {
                myId = loginUser.getJSONObject("regInfo").getInt("myId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return myId;
    }

    /**
     * Defaults to "" rather than null, so callers can use string methods on the result without a
     * null check.
     */
    public static String getCurrentUserMobile() {
        JSONObject loginUser = KApplication.getSharedApplication().getLoginUser();
        String loginMobile = "";
        if (loginUser != null) {
            try {
                loginMobile = loginUser.getJSONObject("regInfo").optString("mobile");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loginMobile;
    }

    /**
     * Accepts 7 to 11 characters: "1", one character from the class, one digit, then 4 to 8
     * digits. For example "1381234" (7) and "13812345678" (11) match, while "12812345678" does
     * not. A null argument returns false instead of throwing.
     */
    public static boolean isTelePhoneNumber(String s) {
        String Regex = "^1[3|4|5|7|8][0-9]\\d{4,8}$";
        Pattern pattern = Pattern.compile(Regex);
        Matcher matcher = null;

        boolean isMatch = false;
        if (s != null) {
            matcher = pattern.matcher(s);
            isMatch = matcher.matches();
        }

        return isMatch;
    }

    public static JSONObject getCacheJSON(File cacheDir, String fileName) throws JSONException {
        File cacheFile = new File(cacheDir, fileName);
        try {
            if (cacheFile.exists()) {
                new FileInputStream(cacheFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Parses the named file under FileUtil.getCacheDataDir() as a JSON object. Returns null when
     * the file does not exist or its content is not valid JSON.
     */
    public static JSONObject getCacheJSON(String fileName) {
        JSONObject jsonObject = null;
        File cacheFile = new File(FileUtil.getCacheDataDir(), fileName);
        try {
            if (cacheFile.exists()) {
                InputStream inputStream = new FileInputStream(cacheFile);
                String cacheString = FileUtil.readStringFromInputStream(inputStream);
                jsonObject = new JSONObject(cacheString);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Returns "" when the SIM reports no number or when the number fails isMobile. A leading +86
     * is stripped first, so "+8613800138000" becomes "13800138000" and is returned.
     */
    public static String getPhoneNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String line1Code = tm.getLine1Number();

        String mobileNumber = null;
        if (line1Code != null) {
            mobileNumber = line1Code.trim();

            if (mobileNumber.length() > 3 && mobileNumber.startsWith("+86")) {
                mobileNumber = mobileNumber.substring(3, mobileNumber.length());
            }

            if (isMobile(mobileNumber))
                return mobileNumber;
        }

        return "";
    }

    /**
     * Requires exactly 11 characters starting with 1, e.g. "13800138000". There is no null check
     * here, unlike isTelePhoneNumber, so a null argument throws NullPointerException from
     * Pattern.matcher.
     */
    public static boolean isMobile(String mobileNumber) {
        String regex = "^[1][3,4,5,7,8][0-9]{9}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobileNumber);
        return m.matches();
    }

    /**
     * 匹配固定电话
     */
    public static boolean isPhone(String num) {
        // 区号为，3,4位

        String regex = "^[0][0-9]{2,3}-[0-9]{5,10}$";

        Pattern p = Pattern.compile(regex);
        boolean isMatch = false;
        // Combined with the pattern, this accepts 10 to 15 characters. A 9-character pattern match
        // such as "010-12345" is rejected by this guard, while "010-12345678" passes. num must not
        // be null.
        if (num.length() >= 10)
            isMatch = p.matcher(num).matches();
        return isMatch;
    }

    /**
     * Any exception from NetUtils.getContent is printed and swallowed, so a null result means the
     * request failed.
     */
    public static JSONObject uploadThirdBindMobile(String url) {
        JSONObject jsonObject = null;
        try {
            jsonObject = NetUtils.getContent(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Passes path and fileName on to NetUtils.postInfo. The overload below sends the same kind of
     * request without a file, and its first argument, wchatCode, goes where the other methods pass
     * the URL.
     */
    public static JSONObject registUser(String url, HashMap<String, String> parameters, String path, String fileName) {
        JSONObject jsonObject = null;
        jsonObject = NetUtils.postInfo(url, parameters, path, fileName, false);
        return jsonObject;
    }
    public static JSONObject registUser(String wchatCode, HashMap<String, String> parameters) {
        JSONObject jsonObject = null;
        jsonObject = NetUtils.postInfo(wchatCode, parameters, null, null, false);
        return jsonObject;
    }
    
    public static JSONObject login(String url, HashMap<String, String> parameters) {
        JSONObject jsonObject = null;
        jsonObject = NetUtils.postInfo(url, parameters, null, null,false);
        return jsonObject;
    }
    
    public static JSONObject resetPassword(String url, HashMap<String, String> parameters) {
        return NetUtils.postInfo(url, parameters, null, null,false);
    }
    
    /**
     * postThirdPartyUser and modifyPassword pass true as the last postInfo argument, whereas
     * registUser, login and resetPassword pass false.
     */
    public static JSONObject postThirdPartyUser(String url, HashMap<String, String> parameters){
        JSONObject jsonObject = null;
        jsonObject = NetUtils.postInfo(url, parameters, null, null,true);
        return jsonObject;
    }
    
    public static JSONObject modifyPassword(String url, HashMap<String, String> parameters){
        JSONObject jsonObject = null;
        jsonObject = NetUtils.postInfo(url, parameters, null, null,true);
        return jsonObject;
    }

    /**
     * Stores the user object first and the flag second. getToken, getCurrentUserId and the other
     * getters read this same object, so passing null here makes them return their defaults.
     */
    public static void setGlobalLoginState(JSONObject loginUser, boolean b) {
        KApplication.getSharedApplication().setLoginUser(loginUser);
        KApplication.getSharedApplication().setLogin(b);

    }

    /**
     * Matches 11 digits whose first three are 130–132, 155, 156, 185, 186, 145 or 176. For example
     * "13012345678" matches and "13312345678" does not.
     */
    public static boolean isUnicomMobile(String mobile) {
        Pattern p = Pattern.compile("^1(3[0-2]|5[56]|8[56]|4[5]|7[6])\\d{8}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /**
     * Uploads the file at path under the form field name headimg, which is the same key
     * getHeadimgUrl reads from regInfo.
     */
    public static JSONObject modifyUser(String url, HashMap<String, String> parameters, String path) {
        JSONObject jsonObject = null;
        jsonObject = NetUtils.postInfoWithFile(url, parameters, path, "headimg", false);
        return jsonObject;
    }

}

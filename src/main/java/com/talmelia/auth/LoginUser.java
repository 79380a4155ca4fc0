/*
 * Holds a signed-in user's account, profile, third-party bindings and tokens as public fields, and
 * is Serializable. fillUser reads the top-level token and hasRegister, then the regInfo and
 * guardian objects, merging each text field through optString so that, outside a login, an empty
 * server value keeps the field's current content. For QQ, WeChat and Weibo login types it
 * reconciles openId with the matching binding openId via unionValue. toMap writes the fields back
 * out as strings, and toString masks the password and tokens for logging.
 */
package com.talmelia.auth;

import android.text.TextUtils;

import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户
 */
public class LoginUser implements Serializable {
    /**
     * Key names; toMap writes token, hasRegister, userType, openId, expires_in, access_token and
     * nickName under the values of these constants, and fillUser reads hasRegister by HASREGISTER.
     */
    public static final String ID = "_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_TYPE = "userType";
    public static final String TOKEN = "token";
    public static final String TOKEN_SECRET = "tokenSecret";
    public static final String OPEN_ID = "openId";
    public static final String UNION_ID = "unionId";
    public static final String EXPIRES_IN = "expires_in";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String NICK_NAME = "nickName";
    public static final String HASREGISTER = "hasRegister";

    //登录类型 1-自动登录 0-普通
    public static final int AUTO_LOGIN = 1;
    /**
     * Values for login_state; a LoginUser built without a login state keeps 0, which is
     * NORMAL_LOGIN.
     */
    public static final int NORMAL_LOGIN = 0;
    /**
     * Filled from the regInfo key real_name, the same key that also fills nickName.
     */
    public String real_name;

    /**
     * Formats the current time, not lastModifiedDate, in the default locale; a new
     * SimpleDateFormat per call avoids sharing that class, which is not thread-safe.
     */
    public String getModifiedDate() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = formatter
                .format(new Date());
        return date;
    }

    public LoginUser() {
    }

    public LoginUser(String user_name, String user_password, int login_state, Date lastModifiedDate) {
        this.user_name = user_name;
        this.user_password = user_password;
        this.login_state = login_state;
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * Stamps lastModifiedDate with the moment of construction.
     */
    public LoginUser(String user_name, String user_password, int login_state){
        this.user_name = user_name;
        this.user_password = user_password;
        this.login_state = login_state;
        this.lastModifiedDate = new Date();
    }

    /**
     * Leaves login_state at 0 (NORMAL_LOGIN) and lastModifiedDate null.
     */
    public LoginUser(String user_name,String user_password,String token,String token_secret)
    {
        super();
       this.user_name=user_name;
        this.user_password = user_password;
        this.token=token;
        this.token_secret=token_secret;

    }

    public LoginUser(String user_name,String user_password,String token,String token_secret,String userType,String access_token,String expires_in,String openId)
    {
        super();
        this.user_name=user_name;
        this.user_password = user_password;
        this.token=token;
        this.token_secret=token_secret;
        this.userType=userType;
        this.access_token=access_token;
        this.expires_in=expires_in;
        this.openId=openId;

    }

    /**
     * Filled from the regInfo key myId.
     */
    public int _id;
    public String user_name;
    public String user_password;

    //个人信息
    public String birthday;
    /**
     * Numeric profile fields are overwritten on every fillUser call that has regInfo, becoming 0
     * when the key is absent, whatever isLogin is.
     */
    public int age;
    public int sex;
    public int height;
    public int weight;
    public double bmi;
    public String registerTime;
    public String bindedQQ;
    public String bindedWeChat;
    public String bindedWB;
    public String bindedMobile;
    /**
     * Read from and written to the key bindedOpenId.
     */
    public String bindedQQOpenId;
    public String bindedWeChatOpenId;
    public String bindedWeChatUnionId;
    public String unionId;
    public String bindedWBOpenId;


    //关联联系人
    public String guardianAccount;
    public String guardianName;

    /**
     * 登录状态
     */
    public int login_state;
    /**
     * 最后的登录时间
     */
    public Date lastModifiedDate;

    public String strModifiedDate;

    public void fillUser(JSONObject userObj, boolean isLogin) {
        KLog.p("需要填充的用户:" +this);
        KLog.p("使用JSON填充用户:" +userObj.names());
        // token and hasRegister bypass the keep-if-empty rule: a missing token becomes the empty
        // string and a missing hasRegister becomes 0, even when isLogin is false.
        this.token = userObj.optString("token");
        this.hasRegister = userObj.optInt(HASREGISTER);
        JSONObject jsonObject = null;
        try {
           // getJSONObject throws when regInfo is missing or not an object; the exception is only
           // printed, jsonObject stays null, and the whole regInfo block is skipped, leaving those
           // fields unchanged.
           jsonObject = userObj.getJSONObject("regInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null){
            this._id = jsonObject.optInt("myId");

            // optInt yields 0 when userType is absent, and a "0" is replaced by
            // KApplication.userType, so the type tests below still compare against a value.
            this.userType = ""+jsonObject.optInt("userType");
            if(TextUtils.isEmpty(userType) || "0".equals(userType)){
                userType = ""+KApplication.userType;
            }

            this.openId = optString(jsonObject,"openId",this.openId, isLogin);

            this.user_name = optString(jsonObject,"mobile",user_name,isLogin);

            // nickName and real_name both come from the real_name key.
            this.nickName = optString(jsonObject,"real_name",nickName,isLogin);

            this.user_password = optString(jsonObject,"userPwd",user_password,isLogin);

            //  个人信息
            this.birthday =optString(jsonObject,"birthday",birthday,isLogin);
            this.age = jsonObject.optInt("age");
            this.sex=jsonObject.optInt("sex");
            this.height = jsonObject.optInt("height");
            this.weight = jsonObject.optInt("weight");
            // optDouble returns NaN for a missing or non-numeric bmi, and NaN > 0 is false, so
            // missing, zero and negative values all become 0.
            this.bmi = jsonObject.optDouble("bmi") > 0 ? jsonObject.optDouble("bmi"): 0 ;
            this.real_name = optString(jsonObject,"real_name",real_name,isLogin);
            this.registerTime = optString(jsonObject,"registerTime",registerTime,isLogin);
            this.bindedQQ = optString(jsonObject,"bindedQQ",bindedQQ,isLogin);
            this.bindedMobile = optString(jsonObject,"bindedMobile",bindedMobile,isLogin);
            this.bindedQQOpenId = optString(jsonObject,"bindedOpenId",this.bindedQQOpenId,isLogin);
            //如果是QQ登录，那么openId就是相同 否者作如下判断
            //优先使用获取的开放平台的openId
            if("40".equals(userType)){
                // For a QQ login (type 40) the bound QQ openId and openId are made equal when they
                // differ or the binding is empty: unionValue keeps the reply's openId if
                // non-empty, else the binding. E.g. openId "A" with bindedOpenId "B" sets both to
                // "A"; openId "" with "B" sets both to "B".
                if(TextUtils.isEmpty(this.bindedQQOpenId) || !this.bindedQQOpenId.equals(this.openId)){
                    this.bindedQQOpenId = this.openId = unionValue(optString(jsonObject, "openId",this.openId,isLogin),
                            optString(jsonObject, "bindedOpenId",this.bindedQQOpenId,isLogin));
                }
            }

            //微信接口有点不同 unionId
            this.bindedWeChat = optString(jsonObject,"bindedWeChat",bindedWeChat,isLogin);
            this.bindedWeChatOpenId = optString(jsonObject,"bindedWeChatOpenId",this.bindedWeChatOpenId,isLogin);
            //如果是微信 那么openId就是相同 否者作如下判断
            //优先使用获取的开放平台的openId
            if("25".equals(userType)){
                // Same reconciliation for a WeChat login (type 25), using bindedWeChatOpenId.
                if(TextUtils.isEmpty(this.bindedWeChatOpenId) || !this.bindedWeChatOpenId.equals(this.openId)){
                    this.bindedWeChatOpenId = this.openId = unionValue(optString(jsonObject, "openId",this.openId,isLogin),
                            optString(jsonObject, "bindedWeChatOpenId",this.bindedWeChatOpenId,isLogin));
                }
            }

            // unionId prefers the reply's unionId key, then bindedWeChatUnionId; both lookups fall
            // back to the current bindedWeChatUnionId, and the result is copied into both fields
            // so they match after this step.
            this.unionId = unionValue(optString(jsonObject,"unionId",bindedWeChatUnionId,isLogin),
                    optString(jsonObject,"bindedWeChatUnionId",bindedWeChatUnionId,isLogin));
            this.bindedWeChatUnionId = this.unionId;

            //weibo
            this.bindedWB = optString(jsonObject,"bindedWB",bindedWB,isLogin);
            this.bindedWBOpenId = optString(jsonObject,"bindedWBOpenId",bindedWBOpenId,isLogin);
            //如果是微博登录，那么openId就是相同 否者作如下判断
            //优先使用获取的开放平台的openId
            if("60".equals(userType)){
                // Same reconciliation for a Weibo login (type 60), using bindedWBOpenId.
                if(TextUtils.isEmpty(this.bindedWBOpenId) || !this.bindedWBOpenId.equals(this.openId)){
                    this.bindedWBOpenId = this.openId = unionValue(optString(jsonObject, "openId",this.openId,isLogin),
                            optString(jsonObject, "bindedWBOpenId",this.bindedWBOpenId,isLogin));
                }
            }

            // The head image URL arrives under the key headimg.
            this.headUrl = optString(jsonObject,"headimg",this.headUrl,isLogin);
        }

        //关联联系人
        jsonObject = userObj.optJSONObject("guardian");
        if(jsonObject != null){
            this.guardianAccount = optString(jsonObject,"guardianAccount",this.guardianAccount,isLogin);
            this.guardianName =  optString(jsonObject,"guardianName",this.guardianName,isLogin);;
        }

    }

    /**
     * @param jsonObject
     * @param key
     * @param defValue
     * @param isLogin 为空时是否覆盖(登录时空覆盖，非登陆) 防止用户没有的获取不到值
     * @return
     */
    private String optString(JSONObject jsonObject,String key,String defValue,boolean isLogin){

        // A null object or empty key leaves the field as it was.
        if(jsonObject == null || TextUtils.isEmpty(key)){
            return defValue;
        }

        // optString gives the empty string for a missing key. With isLogin true that empty string
        // is returned and clears the field; with isLogin false defValue is kept. E.g. key absent
        // and defValue "x": a login gives "", a refresh gives "x".
        String value = jsonObject.optString(key);

        return TextUtils.isEmpty(value) && !isLogin ? defValue:value;
    }

    /**
     * 保存已经存在的
     * @param value1
     * @param value2
     * @return
     */
    private String unionValue(String value1,String value2){
        // Nulls are turned into empty strings so the comparison below cannot fail on null.
        value1 = value1 == null?"":value1;
        value2 = value2 == null?"":value2;

        boolean oneEmpty = TextUtils.isEmpty(value1);
        boolean twoEmpty = TextUtils.isEmpty(value2);

        // Equal values, including two empty ones, are returned as is; otherwise the first wins
        // unless it is empty. E.g. ("a", "b") gives "a", ("", "b") gives "b".
        if(value1.equals(value2)){ // 相等
            return value1;
        }

        return oneEmpty ? value2:value1;
    };

    @Override
    public String toString() {
        // Password, token, token_secret and access_token go through mask, so logs such as the KLog
        // call in fillUser do not show them.
        return "LoginUser{" +
                "_id=" + _id +
                ", user_name='" + user_name + '\'' +
                ", user_password='" + mask(user_password) + '\'' +
                ", birthday='" + birthday + '\'' +
                ", age=" + age +
                ", sex=" + sex +
                ", height=" + height +
                ", weight=" + weight +
                ", bmi=" + bmi +
                ", real_name='" + real_name + '\'' +
                ", registerTime='" + registerTime + '\'' +
                ", bindedQQ='" + bindedQQ + '\'' +
                ", bindedWeChat='" + bindedWeChat + '\'' +
                ", bindedWB='" + bindedWB + '\'' +
                ", bindedMobile='" + bindedMobile + '\'' +
                ", bindedOpenId='" + bindedQQOpenId + '\'' +
                ", bindedWeChatOpenId='" + bindedWeChatOpenId + '\'' +
                ", bindedWeChatUnionId='" + bindedWeChatUnionId + '\'' +
                ", unionId='" + unionId + '\'' +
                ", bindedWBOpenId='" + bindedWBOpenId + '\'' +
                ", guardianAccount='" + guardianAccount + '\'' +
                ", guardianName='" + guardianName + '\'' +
                ", login_state=" + login_state +
                ", lastModifiedDate=" + lastModifiedDate +
                ", strModifiedDate='" + strModifiedDate + '\'' +
                ", token='" + mask(token) + '\'' +
                ", token_secret='" + mask(token_secret) + '\'' +
                ", hasRegister=" + hasRegister +
                ", userType='" + userType + '\'' +
                ", openId='" + openId + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", access_token='" + mask(access_token) + '\'' +
                ", nickName='" + nickName + '\'' +
                ", headUrl='" + headUrl + '\'' +
                '}';
    }

    private static String mask(String value) {
        // Non-empty values become six asterisks whatever their length; null prints as "null" and
        // empty as "", so a log still shows whether a secret was set.
        return TextUtils.isEmpty(value) ? String.valueOf(value) : "******";
    }

    /**
     * Replaced on each fillUser call from the top level of the reply, not from regInfo.
     */
    public String token;
    public String token_secret;
    //对应JSON中hasRegister 是否已经注册
    public int hasRegister;
    /**
     * Held as text such as "40", "25" or "60", which fillUser compares as strings.
     */
    public String userType;
    public String openId;
    public String expires_in;
    public String access_token;
    public String nickName;
    public String headUrl;


    /**
     * Numbers are stored as decimal strings, under the regInfo keys fillUser reads. The
     * double-brace map is an anonymous subclass that keeps a reference to this LoginUser.
     */
    public HashMap<String,String> toMap(){
        return new HashMap<String,String>(){
            {
                put("myId",_id+"");
                put("mobile",user_name);
                put("userPwd",user_password);
                put("birthday",birthday);
                put("age",""+age);
                put("sex",""+sex);
                put("height",""+height);
                put("weight",""+weight);
                put("bmi",""+bmi);
                put("real_name",real_name);
                put("registerTime",registerTime);
                put("bindedQQ",bindedQQ);
                put("bindedWeChat",bindedWeChat);
                put("bindedWB",bindedWB);
                put("bindedMobile",bindedMobile);
                put("bindedOpenId",bindedQQOpenId);
                put("bindedWeChatOpenId",bindedWeChatOpenId);
                put("bindedWeChatUnionId",bindedWeChatUnionId);
                // The unionId key is filled from bindedWeChatUnionId, which fillUser sets equal to
                // unionId.
                put("unionId",bindedWeChatUnionId);
                put("bindedWBOpenId",bindedWBOpenId);
                put("guardianAccount",guardianAccount);
                put("guardianName",guardianName);
                put("login_state",""+login_state);
                put("strModifiedDate",strModifiedDate);
                put(TOKEN,token);
                put("token_secret",token_secret);
                put(HASREGISTER,hasRegister+"");
                put(USER_TYPE,userType);
                put(OPEN_ID,openId);
                put(EXPIRES_IN,expires_in);
                put(ACCESS_TOKEN,access_token);
                put(NICK_NAME,nickName);
                put("headimg",headUrl);

            }
        };
    }
}

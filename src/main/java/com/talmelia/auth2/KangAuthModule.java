/*
 * Implements account-and-password login against the server for the shared KAuth session. The
 * screen fills session.loginUser; loginServer validates it on the calling thread, then posts
 * buildParams on a new thread. Success fills the user from the reply, persists it to
 * login_user.json, preferences and the application, and marks the session LOGIN, while failure
 * reloads the stored user. autoLogin starts from restoreLoginUser, changeViews from the session,
 * and clearLoginUser removes what saveLoginUser stored.
 */
package com.talmelia.auth2;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.auth.LoginUser;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KangAuthModule implements KAuth.IAuthModule{

    private KAuth.IAuthCallBack callBack;
    private Activity context;
    private String loginUrl;
    private KAuth.Session session;

    public KangAuthModule(KAuth.IAuthCallBack kAuthCallBack,Activity activity){
        // Captures the singleton session once; the other methods call getSession() again and so
        // see whatever object the singleton holds at that moment.
        session = getSession();
        callBack = kAuthCallBack;
        context = activity;
        // setKangLoginUrl can replace this default before loginServer runs.
        loginUrl = NetUtils.getServiceUrl(context,R.string.user_login_url_v2);
    }

    @Override
    public void loginServer() {
        //校验-取缓存去
        if(!checkValidate()){
            if(callBack != null){
                // The stored user is reloaded over the rejected input before reporting, but only
                // when a callback is registered.
                restoreLoginUser();
                KAuth.AuthError error = new KAuth.AuthError();
                error.errorCode = KAuth.AuthError.LOGIN_ERROR_LOGIN_CHECK_NOT_VALID;
                error.errorMessage = "登录验证不通过,用户或者密码为空";
                callBack.onError(error);
            }
            return;
        }


        // The request runs off the calling thread, so onComplete and onError are delivered on this
        // worker thread, not the UI thread.
        Thread thread = new Thread() {
            public void run() {
                JSONObject jsonObject = LoginUtil.login(loginUrl,getSession().buildParams());
                if (NetUtils.isSuccessful(jsonObject)) { //登录成功
                    // Sets the application user type to 10, the same number as
                    // USER_TYPE.SERVER_USER_TYPE_MEASURER; clearLoginUser sets it back to guest.
                    KApplication.userType = 10;
                    KAuth.getInstance().getSession().loginUser.fillUser(jsonObject,false);

                    // Must follow fillUser, because saveLoginUser writes getSession().loginUser to
                    // preferences and to the application.
                    saveLoginUser(jsonObject);

                    getSession().state = KAuth.AuthState.LOGIN;//已经登录
                    if(callBack != null){
                        callBack.onComplete(session);
                    }
                } else {//登录失败
                    // Replaces the credentials just tried with the stored ones, so a failed
                    // attempt does not stay in the session.
                    restoreLoginUser();

                    if(callBack != null){
                        KAuth.AuthError error = new KAuth.AuthError();
                        // A null reply leaves errorCode 0 and errorMessage null; otherwise
                        // requestStatus is reported as the message.
                        if (jsonObject != null) {
                            error.errorCode = jsonObject.optInt("errorCode");
                            error.errorMessage = jsonObject.optString("requestStatus");
                        }
                        callBack.onError(error);
                    }

                }
            }
        };
        thread.start();
    }

    @Override
    public void autoLogin(Intent intent) {
        restoreLoginUser();

        LoginUser mLoginUser = getSession().loginUser;

        // Name, saved token and network must all be present; loginServer then applies
        // checkValidate to the restored name and password.
        if(mLoginUser != null && !KUtil.isEmpty(mLoginUser.user_name)
                && !KUtil.isEmpty(mLoginUser.token)
                && NetUtils.getNetworkIsAvailable(getActivity())) {
            loginServer();
        } else {
            if(callBack != null){
                KAuth.AuthError error = new KAuth.AuthError();
                error.errorCode = KAuth.AuthError.LOGIN_ERROR_LOGIN_AUTO_LOGIN_FAILED;
                error.errorMessage = "自动登录失败,保存的用户不存在或者信息不全";
                callBack.onError(error);
            }
        }
    }

    @Override
    public void changeViews(KAuth.IAuthUI iAuthUI) {

        // Both views must be EditText or the casts throw.
        EditText user = (EditText) iAuthUI.getUserView();
        EditText password = (EditText) iAuthUI.getPasswordView();
        ViewGroup thirdParty = iAuthUI.getThirdPartyContainer();

        // A known user fills name and password and switches the field to a number keypad; only
        // without one is the device phone number offered.
        if(session != null && session.loginUser != null){
            user.setText(session.loginUser.user_name);
            user.setHint(getNormalHint());
            user.setInputType(InputType.TYPE_CLASS_NUMBER);
            password.setText(session.loginUser.user_password);
        }else{
            String phone = getPhoneNum();
            if(phone != null && phone.length() > 0){//设置电话号码
                user.setText(phone);

                if(phone != null && phone.length() > 0){//设置电话号码


                    user.setText(phone);

                    // Moves the cursor to the end of the prefilled number.
                    CharSequence text = user.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
        }
        // The container is made visible only when the product ID's lowest bit is 0, e.g. 4 shows
        // it and 5 leaves it as it was.
        if((ChannelUtil.getProductID(context) & 1) == 0){
            thirdParty.setVisibility(View.VISIBLE);
        }

    }

    private String getPhoneNum(){
        return LoginUtil.getPhoneNum(context);
    }

    @Override
    public boolean checkValidate() {
        String userName = getSession().loginUser.user_name;
        // The lower-cased copy is used only for these checks; the session password itself is left
        // unchanged.
        String passWord = getSession().loginUser.user_password == null ? null : getSession().loginUser.user_password.toLowerCase();
        if (userName == null || "".equals(userName) || passWord == null || "".equals(passWord)) {
            Toast.makeText(context, R.string.moble_password_isnotnull, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The user name must be exactly 11 characters and the password 6 to 12, e.g. a 5-character
        // password fails here; each failure shows a Toast, so this must run on a thread that can
        // show one.
        if(userName.length()!=11){
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ((passWord.length() < 6)|| (passWord.length() > 12)) {
            Toast.makeText(context, "请使用6-12位密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    private String getNormalHint(){
        return getActivity().getResources().getString(R.string.k_auth_mobile);
    }

    @Override
    public KAuth.Session getSession() {
        return KAuth.getInstance().getSession();
    }

    @Override
    public Activity getActivity() {
        return context;
    }

    @Override
    public String getKangLoginUrl() {
        return loginUrl;
    }

    @Override
    public void setKangLoginUrl(String auth_key) {
        loginUrl = auth_key;
    }

    @Override
    public KAuth.Session jumpFromOtherApp(Intent intent) {
        return getSession();
    }

    @Override
    public KAuth.IAuthCallBack getAuthCallBack() {
        return callBack;
    }

    @Override
    public void restoreLoginUser() {
        // Preferences are read first and the cached login_user.json only when they give no user
        // name; state becomes RESTORE_LOGIN only if a name is found, otherwise it keeps its
        // previous value.
        getSession().loginUser = SharedPreferencesUtil.getLoginUser(getActivity());
        if(getSession().loginUser == null || KUtil.isEmpty(getSession().loginUser.user_name)){
            JSONObject json = KUtil.getCacheJSON("login_user.json");
            if(json!=null){
                getSession().loginUser = new LoginUser();
                getSession().loginUser.fillUser(json,false);
            }
        }
        if(getSession().loginUser != null && !KUtil.isEmpty(getSession().loginUser.user_name)) {
            getSession().state = KAuth.AuthState.RESTORE_LOGIN;//本地查找到有登录信息
        }
        KLog.print("读取上次登录信息:"+getSession().loginUser);
    }

    @Override
    public void saveLoginUser(JSONObject jsonObject) {
        KLog.print("保存登录信息:"+jsonObject);

        JSONObject regInfo = null;//自己登录获取用户信息regInfo
        try {
            // A reply without a regInfo object makes getJSONObject throw; the exception is caught
            // and nothing is persisted.
            regInfo = jsonObject.getJSONObject("regInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (regInfo != null) {
            // Writes the whole reply to the cache file, then the session user to preferences, then
            // updates the application's user, login info and logged-in flag.
            KUtil.writeCache(jsonObject.toString(), "login_user.json");

            SharedPreferencesUtil.saveLoginUser(getActivity(), getSession().loginUser);

            KApplication.getSharedApplication().setLoginUser(jsonObject);//更新用户数据

            KApplication.getSharedApplication().setLoginInfo(getSession().loginUser);
            KApplication.getSharedApplication().setLogin(true);
        }
    }

    @Override
    public void updateLoginUser(HashMap map) {
        // Each map entry is put into the regInfo of the application's login user JSON; nothing is
        // written to the cache file or preferences here, and a missing regInfo is caught and
        // ignored.
        if(map == null) return;

        JSONObject userInfo = KApplication.getSharedApplication().getLoginUser();
        if (userInfo != null) {
            try{
                JSONObject regInfo = userInfo.getJSONObject("regInfo");
                Set<String> set = map.keySet();
                for(String key: set){
                    regInfo.put(key, map.get(key));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    @Override
    public void clearLoginUser() {
        // Removes everything saveLoginUser stored and resets the user type to guest; the KAuth
        // session itself is not touched.
        KUtil.deleteCache("login_user.json");
        SharedPreferencesUtil.deleteLoginUser(KApplication.getSharedApplication());
        KApplication.getSharedApplication().setLoginUser(null);
        KApplication.getSharedApplication().setLoginInfo(null);
        KApplication.getSharedApplication().setLogin(false);
        KApplication.userType = KAuth.USER_TYPE.CLIENT_USER_TYPE_GUEST;
    }
}

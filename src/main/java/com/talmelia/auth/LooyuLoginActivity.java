/*
 * Runs a login screen: it prefills saved credentials, and when the login button is pressed it
 * checks the network and sends the typed name and password from a background thread. The reply
 * comes back through mHander on the main thread. On success, mHander saves the user, updates the
 * application's login state and opens HostFragmentActivity. On failure, it resets
 * KApplication.userType and shows an error. nowUser is the shared state: doLooyuMoreLogin replaces
 * it before loginServer runs, and the success branch fills it from the reply.
 */
package com.talmelia.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LooyuLoginActivity extends CommonActivity implements
        View.OnClickListener{
    private EditText et_login_mobile;// 用户名
    private EditText et_login_password;// 密码
    private String loginUrl = null;
    private int channelCode;
    /**
     * Holds the saved user after initViews, then the user built from the typed input once login is
     * pressed; the success branch of mHander fills, persists and publishes it.
     */
    private LoginUser nowUser = null;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_auth_looyu_login_v2_4);
        context = this;
        channelCode = ChannelUtil.getChannelCode(this);
        initViews();
        initResources();
        // Ensures the intent always carries a from-page extra, defaulting to LoginActivity's class
        // name when the extra is absent or empty.
        if(getIntent() != null){
            String fromPageClassName = getIntent().getStringExtra(
                    "from_page_qualified_class_name");
            if(fromPageClassName == null || TextUtils.isEmpty(fromPageClassName)){
                getIntent().putExtra("from_page_qualified_class_name", LoginActivity.class.getName());
            }
        }

    }

    @Override
    public String[] getCacheFile() {
        return null;
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        tv_title.setText("妙健康用户登录");
        tv_title.setVisibility(View.VISIBLE);
        et_login_mobile = (EditText) findViewById(R.id.k_auth_act_login_et_mobile);
        et_login_password = (EditText) findViewById(R.id.k_auth_act_login_et_password);
        int[] ids = new int[]{R.id.k_header_iv_return, R.id.k_auth_act_login_btn_login};
        View v;
        for (int id : ids) {
            v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        // Both fields are prefilled only when a saved user exists and its userType is non-empty.
        nowUser = SharedPreferencesUtil.getLoginUser(this);
        if (nowUser != null && !"".equals(nowUser.userType)) {
            et_login_mobile.setText(nowUser
                    .user_name);
            et_login_password.setText(nowUser
                    .user_password);
        }
        // Moves the cursor to the end of the prefilled name so typing continues after it.
        CharSequence contentText = et_login_mobile.getText();
        if (contentText instanceof Spannable) {
            Selection.setSelection((Spannable) contentText,
                    contentText.length());
        }
    }

    private void initResources() {
        // loginUrl is the user_login_url resource with the server URL substituted by
        // String.format; onCreate sets it before any click can start loginServer's thread, which
        // reads it.
        String serverUrl = NetUtils.getServerUrl(this);
        loginUrl = String.format(
                getResources().getString(R.string.user_login_url),
                serverUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.k_header_iv_return:
                onBackPressed();
                break;
            case R.id.k_auth_act_login_btn_login://登录事件
                // When the network is unavailable, a long toast is shown and the click ends here
                // without hiding the keyboard or attempting login.
                if (checkNetWork()) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
                } else {
                    return;
                }
                doLooyuMoreLogin();
                break;
            default:
                break;
        }
    }
    /**
     * 登录服务端返回消息处理
     */
    private Handler mHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Caches the raw reply to login_user.json, copies regInfo.myId into nowUser._id, then
            // lets fillUser take the rest of the reply before saving and publishing the user;
            // getJSONObject throws when regInfo is missing, which is caught and only logged.
            if (msg.what == 5003) { // 登录成功
                closeProgressDialog();
                JSONObject result = (JSONObject) msg.obj;
                if(result != null){
                    writeCache(result.toString(),
                            "login_user.json");
                    try{
                        JSONObject reg = result.getJSONObject("regInfo");
                        if(reg != null){
                            nowUser._id = reg.optInt("myId");
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
                if (nowUser != null) {
                    nowUser.fillUser(result, false);
                }
                SharedPreferencesUtil.saveLoginUser(LooyuLoginActivity.this, nowUser); // 保存用户
                KApplication.getSharedApplication().setLoginUser(result);
                KApplication.getSharedApplication().setLoginInfo(nowUser);
                KApplication.getSharedApplication().setLogin(true);
                getDataAndJump();
            }else if (msg.what == 5004) { // 登录失败
                closeProgressDialog();
                // On failure, userType is reset to 0 and the reply is passed to handleError
                // together with the login_error string.
                KApplication.userType = 0;
                JSONObject errObj = (JSONObject) msg.obj;
                handleError(errObj, R.string.login_error);
            }
        }
    };

    /**
     * 用户登录
     */
    private void loginServer(final LoginUser mCurUser) {
        // 如果网络不可用
        if (!NetUtils.getNetworkIsAvailable(this)) {
            Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The progress dialog opened here is closed by either branch of mHander.
            showProgress(getResources().getString(R.string.logining_msg));
            AnalyticsFactory.getAnalyser().onEvent(this,KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLogin));
            // The request runs off the main thread, and its result returns only through mHander as
            // a Message whose obj is the reply.
            new Thread(){
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("userName", mCurUser.user_name);
                    params.put("password", mCurUser.user_password);
                    String deviceToken = getDevicetoken();
                    params.put("deviceToken", deviceToken);
                    // channel and system are fixed values; otherVersion is added only for product
                    // IDs 2 and 4, as 1 and 0 respectively, and clientId only when a non-empty
                    // push client ID is stored.
                    params.put("channel", "16");
                    params.put("system", "0");
                    if (ChannelUtil.getProductID(LooyuLoginActivity.this) == 2) {
                        params.put("otherVersion", "1");
                        KLog.p("使用高血压管家客户端登录");
                    }
                    if (ChannelUtil.getProductID(LooyuLoginActivity.this) == 4) {
                        params.put("otherVersion", "0");
                        KLog.p("使用低血压管家客户端登录");
                    }
                    String clientId = SharedPreferencesUtil.getPushClientId(LooyuLoginActivity.this);
                    if(clientId != null && !clientId.isEmpty()){
                        params.put("clientId",clientId);
                    }
                    JSONObject uData = LoginUtil.login(loginUrl, params);
                    Message msg = new Message();
                    msg.obj = uData;
                    // NetUtils.isSuccessful alone decides between code 5003 and 5004; the same
                    // reply object travels in either message.
                    if (NetUtils.isSuccessful(uData)) {// 如果服务端返回标志是成功的则执行成功的操作
                        msg.what = 5003;
                        mHander.sendMessage(msg);
                    } else {
                        msg.what = 5004;
                        mHander.sendMessage(msg);
                    }
                };
            }.start();
        }

    }

    private void doLooyuMoreLogin() {
        KLog.v("LoginActivity", "使用渠道用户登录:16");

        // String concatenation turns each field's Editable into text; the password is lowercased,
        // so typing AbC1 sends abc1.
        String m = "" + et_login_mobile.getText();
        String p = ("" + et_login_password.getText()).toLowerCase();
        if (!m.isEmpty() && !p.isEmpty()) {
        	// Login proceeds only if both fields are non-empty; the new LoginUser with type 1
        	// replaces nowUser, which the success handler later fills.
        	nowUser = new LoginUser(m, p, 1);
        	loginServer(nowUser);
        }else{
        	// 如果输入框内手机号码和密码中的一个为空
            Toast.makeText(this,"请输入正确的用户名和密码",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 拉取数据并跳转界面
    private void getDataAndJump() {
        // Starts the service list before opening the host screen, and finish removes this login
        // screen so Back does not return to it.
        startServiceList();
        startActivity(new Intent(this, HostFragmentActivity.class));
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest launch intent rather than the
        // one the activity was created with.
        setIntent(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns network availability and shows a long toast when it is unavailable, so the caller
     * only needs to return on false.
     */
    private boolean checkNetWork() {
        boolean isAvailable = NetUtils.getNetworkIsAvailable(this);
        if (!isAvailable) {
            Toast.makeText(this, R.string.neterror, Toast.LENGTH_LONG).show();
        }
        return isAvailable;
    }
}

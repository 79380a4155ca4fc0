/*
 * Shows which mobile number and which QQ, WeChat and Weibo accounts are bound to the logged-in
 * user, and lets the user rebind the mobile, bind QQ or WeChat, and unbind QQ, WeChat or Weibo.
 * onCreate finds the views, then fills each label from the application's login info. onClick
 * treats each label's text as the binding state: "未绑定" starts a bind, and text equal to the stored
 * name opens an unbind dialog. QQ binding runs from the Tencent login through listener to
 * getQQUserInfo on a worker thread, then to postBindedQQ, which posts a message to mHandler.
 * Dialogs built by DialogController also get mHandler, and each result code updates the labels and
 * writes the changed fields back through updateUserInfo.
 */
package com.talmelia.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.K;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.utils.DialogController;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared between the Tencent callback, the worker thread and the UI thread are loginUser, the two
 * dialog fields and the label texts; only mHandler's main-thread code touches the views after
 * network work.
 */
public class ThirdBindActivity extends CommonActivity implements View.OnClickListener {
    /**
     * qq 账号
     */
    public static final int THIRD_PARTY_QQ = 1;
    /**
     * 微信账号
     */
    public static final int THIRD_PARTY_WX = 2;
    /**
     * 微博账号
     */
    public static final int THIRD_PARTY_WB = 3;
    /**
     * The four row views take the clicks; the matching tv_ labels only display the state, and
     * onClick reads that state from them.
     */
    private View back;
    private View k_third_mobile;
    private View k_third_qq;
    private View k_third_weixin;
    private View k_third_weibo;

    private TextView title;
    private TextView tv_mobile;
    private TextView tv_qq_bind;
    private TextView tv_weibo;
    private TextView tv_weixin;

    /**
     * A snapshot taken once in initData. onClick reads userType and the bound names from it to
     * decide whether a tap binds, unbinds or is refused.
     */
    private LoginUser loginUser;
    private Tencent tencent;

    /**
     * Both dialogs are kept as fields so mHandler can dismiss them when their result message
     * arrives.
     */
    private Dialog BindNewMobileDialog = null;
    private Dialog unBindThirdDialog = null;

    /**
     * Html.fromHtml renders this as red text whose plain string is "未绑定", which is exactly what
     * onClick compares against. Changing the wording here also changes how taps are interpreted.
     */
    private String STR_UN_BIND = "<font color=\"#FF7978\">未绑定</>";
    /**
     * QQ login callback. A reply with ret 0 becomes a fresh LoginUser carrying openid and
     * access_token, which is handed to getQQUserInfo. A non-zero ret or a JSON error ends
     * silently, with no toast.
     */
    IUiListener listener = new BasesUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            super.doComplete(values);
            if (values != null) {
                try {
                    int res = values.getInt("ret");
                    if (res == 0) {
                        LoginUser user = new LoginUser();
                        user.openId = values.getString("openid");
                        user.access_token = values.getString("access_token");
                        // 用户授权成功，获取用户信息
                        getQQUserInfo(user, "正在授权中...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Created during activity construction with no Looper argument, so it runs on the main thread;
     * worker-thread and dialog results arrive here as message codes, and only here are views
     * changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Mobile change succeeded; msg.obj is the new number, stored under both "mobile" and
            // "bindedMobile" as a non-unbind update before the label shows it.
            if (msg.what == 5027) {
                // 关闭更换手机号的界面
                if (BindNewMobileDialog != null) {
                    BindNewMobileDialog.dismiss();
                }
                // 记录下更换后的手机号码
                HashMap<String, String> userinfo = new HashMap<>();
                userinfo.put("mobile", (String) msg.obj);
                userinfo.put("bindedMobile", (String) msg.obj);
                updateUserInfo(userinfo, false);
                // 修改主界面的手机号码
                tv_mobile.setText((String) msg.obj);
                Toast.makeText(context, "更换手机号成功!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5028) {
                // Mobile change failed; the server's requestStatus text is shown, or a fixed
                // message if the JSON lacks it.
                JSONObject result = (JSONObject) msg.obj;
                try {
                    Toast.makeText(context, result.getString("requestStatus"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(context, "更换手机号失败!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (msg.what == 5029) {
                // QQ bind accepted. msg.obj is the LoginUser from postBindedQQ, whose nickname and
                // openId are shown and stored as bindedQQ and bindedOpenId.
                closeProgressDialog();
                LoginUser loginUser = (LoginUser) msg.obj;
                tv_qq_bind.setText(loginUser.bindedQQ);
                tv_qq_bind.setClickable(false);
                HashMap<String, String> userinfo = new HashMap<>();
                userinfo.put("bindedQQ", loginUser.bindedQQ);
                userinfo.put("bindedOpenId", loginUser.openId);
                updateUserInfo(userinfo, false);
                Toast.makeText(context, "绑定QQ成功!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5030) {
                // QQ bind failed. msg.obj is the server JSON when the server rejected the bind,
                // but null after an exception or an empty profile reply; only the JSON case resets
                // the label to unbound.
                closeProgressDialog();
                JSONObject result = (JSONObject) msg.obj;
                if (result != null) {
                    tv_qq_bind.setText(Html.fromHtml(STR_UN_BIND));
                    tv_qq_bind.setClickable(true);
                    try {
                        Toast.makeText(context, result.getString("requestStatus"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "绑定QQ失败!", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 5031) {
                // QQ unbind succeeded: both QQ fields are cleared to "" with isUnBind true.
                if (unBindThirdDialog != null) {
                    unBindThirdDialog.dismiss();
                }
                HashMap<String, String> userinfo = new HashMap<>();
                userinfo.put("bindedQQ", "");
                userinfo.put("bindedOpenId", "");
                updateUserInfo(userinfo, true);
                tv_qq_bind.setText(Html.fromHtml(STR_UN_BIND));
                Toast.makeText(context, "解绑QQ成功!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5032) {
                if (unBindThirdDialog != null) {
                    unBindThirdDialog.dismiss();
                }
                Toast.makeText(context, "解绑QQ失败!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5033) {
                // Same display and storage as 5029 but with no toast.
                closeProgressDialog();
                LoginUser loginUser = (LoginUser) msg.obj;
                tv_qq_bind.setText(loginUser.bindedQQ);
                tv_qq_bind.setClickable(false);
                HashMap<String, String> userinfo = new HashMap<>();
                userinfo.put("bindedQQ", loginUser.bindedQQ);
                userinfo.put("bindedOpenId", loginUser.openId);
                updateUserInfo(userinfo, false);
            } else if (msg.what == 5034) {
                // Same reset as the 5030 JSON branch, but it always runs and shows no toast.
                closeProgressDialog();
                tv_qq_bind.setText(Html.fromHtml(STR_UN_BIND));
                tv_qq_bind.setClickable(true);
            } else if (msg.what == 5025) {
                // SMS verification code sent; the code's reply is only logged.
                String resultSucc = getResources().getString(R.string.k_auth_act_register_btn_verify_sended);
                KLog.p("获取验证码成功:" + msg.obj);
                Toast.makeText(context, resultSucc, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5026) {
                // SMS request failed; the server's requestStatus is preferred over the resource
                // text.
                JSONObject result = (JSONObject) msg.obj;
                String resultFail = getResources().getString(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
                try {
                    Toast.makeText(context, result.getString("requestStatus"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(context, resultFail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (msg.what == 5044) {
                // WeChat unbind succeeded; all three WeChat keys, including the union id, are
                // cleared with isUnBind true.
                if (unBindThirdDialog != null) {
                    unBindThirdDialog.dismiss();
                }
                HashMap<String, String> userinfo = new HashMap<>();
                userinfo.put("bindedWeChat", "");
                userinfo.put("bindedWeChatOpenId", "");
                userinfo.put("bindedWeChatUnionId", "");
                updateUserInfo(userinfo, true);
                tv_weixin.setText(Html.fromHtml(STR_UN_BIND));
                Toast.makeText(context, "解绑微信成功!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5045) {
                if (unBindThirdDialog != null) {
                    unBindThirdDialog.dismiss();
                }
                Toast.makeText(context, "解绑微信失败!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5046) {
                // Weibo unbind succeeded; both Weibo keys are cleared with isUnBind true.
                if (unBindThirdDialog != null) {
                    unBindThirdDialog.dismiss();
                }
                HashMap<String, String> userinfo = new HashMap<>();
                userinfo.put("bindedWB", "");
                userinfo.put("bindedWBOpenId", "");
                updateUserInfo(userinfo, true);
                tv_weibo.setText(Html.fromHtml(STR_UN_BIND));
                Toast.makeText(context, "解绑微博成功!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5047) {
                if (unBindThirdDialog != null) {
                    unBindThirdDialog.dismiss();
                }
                Toast.makeText(context, "解绑微博失败!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_third_bind);
        // initView must run first because initData writes into the labels that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.k_header_tv_title);

        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_qq_bind = (TextView) findViewById(R.id.tv_qq_bind);
        tv_weibo = (TextView) findViewById(R.id.tv_weibo);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);

        back = findViewById(R.id.k_header_iv_return);
        title.setText("第三方账号绑定");
        title.setVisibility(View.VISIBLE);
        k_third_mobile = findViewById(R.id.k_third_mobile);
        k_third_weibo = findViewById(R.id.k_third_weibo);
        k_third_qq = findViewById(R.id.k_third_qq);
        k_third_weixin = findViewById(R.id.k_third_weixin);

        k_third_mobile.setOnClickListener(this);
        k_third_weibo.setOnClickListener(this);
        k_third_qq.setOnClickListener(this);
        k_third_weixin.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void initData() {
        // If this returns null, every label keeps its layout text.
        loginUser = KApplication.getSharedApplication().getLoginInfo();
        KLog.p("当前登录用户:" + loginUser);
        if (loginUser != null) {
            // 从loginUser中获取相应的值
            // 绑定手机号码
            if (!TextUtils.isEmpty(loginUser.bindedMobile)
                    && LoginUtil.isMobile(loginUser.bindedMobile)) {
                tv_mobile.setText(loginUser.bindedMobile);
            } else {
                tv_mobile.setText(Html.fromHtml(STR_UN_BIND));
            }
            // 绑定QQ
            if (!TextUtils.isEmpty(loginUser.bindedQQOpenId)
                    && !TextUtils.isEmpty(loginUser.bindedQQ)) {
                tv_qq_bind.setText(loginUser.bindedQQ);
            } else {
                tv_qq_bind.setText(Html.fromHtml(STR_UN_BIND));
            }
            // 绑定微信
            if (!TextUtils.isEmpty(loginUser.bindedWeChatUnionId)
                    && !TextUtils.isEmpty(loginUser.bindedWeChat)) {
                tv_weixin.setText(loginUser.bindedWeChat);
            } else {
                tv_weixin.setText(Html.fromHtml(STR_UN_BIND));
            }
            // 绑定微博
            if (!TextUtils.isEmpty(loginUser.bindedWBOpenId)
                    && !TextUtils.isEmpty(loginUser.bindedWB)) {
                tv_weibo.setText(loginUser.bindedWB);
            } else {
                tv_weibo.setText(Html.fromHtml(STR_UN_BIND));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.k_header_iv_return:
                finish();
                break;
            case R.id.k_third_mobile:  //修改绑定手机号
                // Every caller passes false, so checkLogin shows no toast of its own and each
                // branch shows its own message.
                if (!checkLogin(false)) {
                    Toast.makeText(context, "请先登录再绑定手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The current number is read back from the label. The unbound text fails isMobile,
                // so the dialog then gets "" as the current number.
                String bindMobile = tv_mobile.getText().toString();
                if (TextUtils.isEmpty(bindMobile) || !LoginUtil.isMobile(bindMobile)) {
                    bindMobile = "";
                }
                // The change dialog opens only when userType is not "16" and the channel code is
                // not 16. The dialog gets mHandler, which receives the mobile result codes.
                if (!"16".equals(loginUser.userType) && ChannelUtil.getChannelCode(this) != 16) {
                    BindNewMobileDialog = DialogController.BindNewMobileDialog(
                            context, bindMobile, obtainSMSUrl(),
                            obtainPostUrl(), mHandler);
                    BindNewMobileDialog.show();
                } else {
                    Toast.makeText(context, "妙健康用户不支持更换手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.k_third_qq:
                if (!checkLogin(false)) {
                    Toast.makeText(context, "请先登录再绑定腾讯QQ账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Users whose userType is "40" registered through QQ and are refused.
                if ("40".equals(loginUser.userType)) {
                    Toast.makeText(context, "使用QQ注册的用户不能更换QQ账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When the label reads "未绑定", a new Tencent instance is created and a login
                // starts. When it equals the stored QQ nickname, the unbind dialog opens. Any
                // other text does nothing.
                if (tv_qq_bind.getText().toString() != null && tv_qq_bind.getText().toString().equals("未绑定")) {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                    tencent.isSupportSSOLogin(this);
                    qqLogin((Activity) context);
                } else if (tv_qq_bind.getText().toString() != null && tv_qq_bind.getText().toString().equals(loginUser.bindedQQ)) {
                    // 弹出解绑确认对话框
                    unBindThirdDialog = DialogController.UnBindThirdDialog(
                            context, "是否解除与QQ的绑定？", obtainUnbind(loginUser.bindedQQOpenId, ThirdPartyAuth.AUTH_ACCOUNT_QQ),
                            mHandler, THIRD_PARTY_QQ);
                    unBindThirdDialog.show();
                }
                break;
            case R.id.k_third_weixin:
                if (!checkLogin(false)) {
                    Toast.makeText(context, "请先登录再绑定微信账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("25".equals(loginUser.userType)) {
                    Toast.makeText(context, "使用微信注册的用户不能更换微信账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tv_weixin.getText().toString() != null && tv_weixin.getText().toString().equals("未绑定")) {
                    // WeChat binding goes through WeiXinAuth in bind mode. On success the label
                    // shows loginUser.bindedWeChat as it reads at callback time.
                    new WeiXinAuth(this, ThirdPartyAuth.AUTH_TYPE_BIND, new ThirdPartyAuth.IAuthListener() {
                        @Override
                        public void onSuccess() {
                            tv_weixin.setText(loginUser.bindedWeChat);
                            KUtil.showToast(ThirdBindActivity.this, "绑定微信成功!");
                        }

                        @Override
                        public void onFail(ThirdPartyAuth.AuthState state) {
                            KUtil.showToast(ThirdBindActivity.this, "绑定微信失败!");
                        }
                    }).auth();
                } else if (tv_weixin.getText().toString() != null && tv_weixin.getText().toString().equals(loginUser.bindedWeChat)) {
                    // 弹出解绑确认对话框
                    unBindThirdDialog = DialogController.UnBindThirdDialog(
                            context, "是否解除与微信的绑定？", obtainUnbind(loginUser.bindedWeChatOpenId, ThirdPartyAuth.AUTH_ACCOUNT_WX),
                            mHandler, THIRD_PARTY_WX);
                    unBindThirdDialog.show();
                }
                break;
            case R.id.k_third_weibo:
                if (!checkLogin(false)) {
                    Toast.makeText(context, "请先登录再绑定新浪微博账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("60".equals(loginUser.userType)) {
                    Toast.makeText(context, "使用新浪微博注册的用户不能更换微博账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Weibo can only be unbound here; tapping an unbound Weibo row does nothing.
                if (tv_weibo.getText().toString() != null && tv_weibo.getText().toString().equals("未绑定")) {
                    // 未绑定时不做处理
                } else if (tv_weibo.getText().toString() != null && tv_weibo.getText().toString().equals(loginUser.bindedWB)) {
                    // 弹出解绑确认对话框
                    unBindThirdDialog = DialogController.UnBindThirdDialog(
                            context, "是否解除与微博的绑定？", obtainUnbind(loginUser.bindedWBOpenId, ThirdPartyAuth.AUTH_ACCOUNT_WB),
                            mHandler, THIRD_PARTY_WB);
                    unBindThirdDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * QQ授权登录
     */
    private void qqLogin(Activity activity) {
        // The logout runs before the session check, so a new login is attempted unless the session
        // still reports as valid, in which case the method only logs out again.
        tencent.logout(this);
        if (tencent != null && !tencent.isSessionValid()) {
            //all表示获取所有权限
            tencent.login(activity, "all", listener);
        } else {
            tencent.logout(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "-->onActivityResult " + requestCode
                + " resultCode=" + resultCode);
        // Only these two request codes go to Tencent, with the same listener, so the QQ login
        // result reaches doComplete. Every result is still passed on to UMShareAPI and then to
        // super.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        // 将回调分发给友盟SDK
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查登录状态
     *
     * @param jump 未登录状态下, 是否弹出提示信息
     * @return 是否已登录
     */
    private boolean checkLogin(boolean jump) {
        // The login flag comes from KApplication, not from the loginUser snapshot.
        boolean isLogin = KApplication.getSharedApplication().isLogin();
        if (!isLogin && jump) {
            // 弹出提示信息
            Toast.makeText(this, getResources().getString(R.string.k_auth_not_login), Toast.LENGTH_SHORT).show();
        }
        return isLogin;
    }

    /**
     * 获取短信验证码的地址
     *
     * @return 短信验证码地址
     */
    public String obtainSMSUrl() {
        String token = getToken();
        // The token is appended straight onto the resource URL, followed by "&type=4". A null
        // token adds nothing, giving base + "&type=4".
        String result = NetUtils.getServiceUrl(this, R.string.sms_verifycode_url_v2);
        result += token == null ? "" : token;
        result += "&type=4";
        return result;
    }

    /**
     * 解绑第三方账号的地址
     *
     * @return 解绑地址
     */
    public String obtainUnbind(String openId, int userType) {
        String token = getToken();
        // Builds base + token + "&openId=" + openId. userType 10 adds "&mobile=", then
        // "&userType=" is added, and WeChat adds "&unionId=". For WeChat with openId X and union
        // id U this gives base+token+"&openId=X&userType=" + AUTH_ACCOUNT_WX + "&unionId=U".
        // Values are appended as they are.
        String result = NetUtils.getServiceUrl(this, R.string.third_unbind);
        result += token == null ? "" : token;
        String start = result + ("&openId=") + openId;
        if (userType == 10) { // 因为是手机账号,所以要携带参数
            start += "&mobile=" + loginUser.bindedMobile;
        }
        start += "&userType=" + userType;
        if (userType == ThirdPartyAuth.AUTH_ACCOUNT_WX) { // 因为是微信账号,所以要携带参数
            start += "&unionId=" + loginUser.bindedWeChatUnionId;
        }
        return start;
    }

    /**
     * 修改手机号码的地址
     *
     * @return 修改或绑定手机号的地址
     */
    public String obtainPostUrl() {
        String token = getToken();
        // The default is the change-mobile URL. The user type is read from regInfo in the
        // application's stored login JSON.
        JSONObject userinfo = KApplication.getSharedApplication().getLoginUser();
        String result = NetUtils.getServiceUrl(this, R.string.user_change_mobile);
        try {
            // optInt gives 0 when userType is absent, so "0" selects the change-mobile branch. A
            // missing regInfo throws, and the returned URL then has no token appended.
            String strUserType = "" + userinfo.getJSONObject("regInfo").optInt("userType");
            if (!TextUtils.isEmpty(strUserType) && (strUserType.equals("40") || strUserType.equals("60") || strUserType.equals("25"))) {
                // userType=40(腾讯QQ)、60(新浪微博)、25(微信)，三种第三方用户不能修改手机号，只能绑定
                // 获取绑定手机号的地址
                result = NetUtils.getServiceUrl(this, R.string.third_bind_mobile);
                result += token == null ? "" : token;
            } else {
                result += token == null ? "" : token;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更改用户信息
     *
     * @param map
     */
    private void updateUserInfo(HashMap<String, String> map, boolean isUnBind) {
        // A null map is ignored. isUnBind is true for unbind results and false for binds and
        // mobile changes.
        if (null == map) {
            return;
        }
        KApplication.getSharedApplication().updateUserInfo(map, isUnBind);
    }

    /**
     * 获得QQ用户信息
     */
    private void getQQUserInfo(final LoginUser user, String msg) {
        // With no network nothing happens: no progress dialog and no message.
        if (NetUtils.getNetworkIsAvailable(this)) {
            try {
                // 显示提示框
                showProgress(msg);
                // The network calls run off the main thread. Every outcome ends in postBindedQQ,
                // or in message 5030 sent straight to mHandler.
                new Thread() {
                    public void run() {
                        try {
                            // The login request identifies the QQ account by openid and
                            // access_token, with userType "40", the channel code and system "0";
                            // clientId is sent only when a push client id is stored.
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put("openid", user.openId);
                            parameters.put("userType", "40");
                            parameters.put("channel", ChannelUtil.getChannelCode(ThirdBindActivity.this) + "");// 渠道号
                            parameters.put("system", "0");
                            parameters.put("access_token", user.access_token);
                            String clientId = SharedPreferencesUtil.getPushClientId(ThirdBindActivity.this);
                            if (clientId != null && !clientId.isEmpty()) {
                                parameters.put("clientId", clientId);
                            }
                            // Only product ids 2 and 4 add otherVersion, as "1" and "0"; other
                            // products send none.
                            if (ChannelUtil.getProductID(ThirdBindActivity.this) == 2) {
                                parameters.put("otherVersion", "1");  //高血压管家
                                KLog.p("使用高血压管家客户端登录");
                            }
                            if (ChannelUtil.getProductID(ThirdBindActivity.this) == 4) {
                                parameters.put("otherVersion", "0");  //低血压管家
                                KLog.p("使用低血压管家客户端登录");
                            }
                            JSONObject result = LoginUtil.login(NetUtils.getServiceUrl(ThirdBindActivity.this, R.string.qquser_login_url), parameters);
                            // A reply without "hasRegister" still goes to postBindedQQ, with
                            // bindedQQ cleared.
                            if (result != null && result.toString().contains("hasRegister")) {  //三方登陆
                                // hasRegister 0 means the QQ account has no user yet: its profile
                                // is fetched from the QQ user-info endpoint and posted to
                                // editThirdPartyUser with the token from this reply. Otherwise the
                                // nickname comes from regInfo.bindedQQ, and a null regInfo throws
                                // into the catch, which sends 5030.
                                int hasRegister = result.optInt("hasRegister");
                                String token = result.optString("token");
                                JSONObject regInfo = result.optJSONObject("regInfo");
                                if (hasRegister == 0) {  //未注册
                                    String qquserinfo = NetUtils.getDetail(K.Constants.GET_QQ_USERINFO
                                            + "access_token=" + user.access_token //access_token
                                            + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid="
                                            + user.openId); //openid
                                    // An empty profile reply stops here with 5030 and a null obj,
                                    // so the handler shows the generic failure toast.
                                    if (TextUtils.isEmpty(qquserinfo)) {
                                        mHandler.sendEmptyMessage(5030);
                                        return;
                                    }
                                    JSONObject object = new JSONObject(qquserinfo);
                                    // ret 0 makes the profile's nickname the bound name; any other
                                    // ret binds with an empty name.
                                    if (object.optInt("ret") == 0) {
                                        HashMap<String, String> regParms = new HashMap<String, String>();
                                        regParms.put("userInfo", qquserinfo);
                                        LoginUtil.postThirdPartyUser(NetUtils.getServiceUrl(ThirdBindActivity.this,
                                                R.string.editThirdPartyUser) + "?token=" + token, regParms);
                                        user.bindedQQ = object.optString("nickname");
                                        // 绑定到当前用户
                                        postBindedQQ(user);
                                    } else {
                                        user.bindedQQ = "";
                                        postBindedQQ(user);
                                    }
                                } else {
                                    String regInFoStr = regInfo.optString("bindedQQ");
                                    user.bindedQQ = regInFoStr;
                                    postBindedQQ(user);
                                }
                            } else {
                                user.bindedQQ = "";
                                postBindedQQ(user);
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(5030);
                            e.printStackTrace();
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void postBindedQQ(LoginUser loginUser) {
        // Runs on the worker thread. Without a token, no request is sent and no message is posted.
        if (null != getToken()) {
            try {
                // Only the nickname is Uri.encode'd: a nickname "a b" is sent as "a%20b", while
                // openId goes in unencoded.
                String url = NetUtils.getServiceUrl(this, R.string.bind_third_account) + "?token=" + getToken()
                        + "&openId=" + loginUser.openId + "&userType=40"
                        + "&nickname=" + Uri.encode(loginUser.bindedQQ);
                JSONObject result = Util.getContent(url);  //post 地址
                Message msg = new Message();
                // When isSuccessful accepts the reply, the LoginUser itself travels in 5029;
                // otherwise the raw reply travels in 5030, so the handler can show its
                // requestStatus.
                if (isSuccessful(result)) {
                    msg.obj = loginUser;
                    msg.what = 5029;
                } else {
                    msg.obj = result;
                    msg.what = 5030;
                }
                mHandler.sendMessage(msg);
            } catch (Resources.NotFoundException e) {
                // Both catch blocks send 5030 with a null obj, which gives the fixed "绑定QQ失败!"
                // toast and leaves the label unchanged.
                Message msg = new Message();
                msg.obj = null;
                msg.what = 5030;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            } catch (Exception e) {
                Message msg = new Message();
                msg.obj = null;
                msg.what = 5030;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }


    /**
     * Base QQ callback. onComplete casts the response to JSONObject and forwards it to doComplete,
     * which the listener field overrides; here doComplete does nothing.
     */
    private class BasesUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // An error only dismisses the QQUtil dialog and shows no message.
            QQUtil.dismissDialog();
        }

        @Override
        public void onCancel() {
            // A cancel shows a toast first and then dismisses the dialog.
            QQUtil.toastMessage((Activity) context, "取消授权！ ");
            QQUtil.dismissDialog();
        }
    }


}

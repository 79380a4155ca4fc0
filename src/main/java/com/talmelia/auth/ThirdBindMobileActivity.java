/*
 * Lets a user who signed in through a third-party account bind a mobile number by requesting an
 * SMS code and then submitting the number with that code. Both network calls run on background
 * threads and report back to mHandler with the codes 5023 to 5026. The handler shows toasts,
 * updates the cached login data and drives a countdown on the code button through a self-repeating
 * 9001 message. previousGetCode holds the last send time and is also stored through
 * SharedPreferencesUtil. The bind-success path and the skip and return buttons all leave through
 * jump.
 */
package com.talmelia.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.activities.LaunchTipActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdBindMobileActivity extends CommonActivity implements View.OnClickListener {
    private TextView tv_title;
    private View im_header_return,k_header_layout_confirm;
    private boolean isFirstOpen;
    private Button k_header_btn_confirm,get_yanzhengma,k_third_bind_confirm;
    private EditText mobile,valueText;
    /**
     * Milliseconds since the epoch of the last successful code send, or -1 after stopTimer. It is
     * read from preferences in initView and saved on each send.
     */
    private long previousGetCode = -1;
    /**
     * Tick length of the countdown in milliseconds. The return button also uses it to backdate the
     * saved send time.
     */
    private long TIME_INTERVAL = 1000;

    /**
     * Copies each map entry into the "regInfo" object of the cached login JSON. LoginUser is then
     * refilled from that JSON and the JSON is written to login_user.json. If regInfo is missing,
     * the exception is printed and the JSON is written back unchanged.
     */
    private void updateUserInfo(HashMap<String,String> map,boolean localOnly) {
        if(map == null) {
            return;
        }
        JSONObject curUserInfo = KApplication.getSharedApplication().getLoginUser();
        System.out.println("curUserInfo:" + curUserInfo);
        if(curUserInfo != null) {
            try {
                JSONObject regInfo = curUserInfo.getJSONObject("regInfo");
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    String value = map.get(key);
                    regInfo.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // fillUser receives curUserInfo even when it is null. Only the cache write below is
        // skipped in that case.
        LoginUser loginUser = KApplication.getSharedApplication().getLoginInfo();
        if(loginUser != null) {
            loginUser.fillUser(curUserInfo,localOnly);
        }
        if(curUserInfo == null) {
            return;
        }
        String value = curUserInfo.toString();
        String fileName = "login_user.json";
        this.writeCache(value, fileName);
        KLog.p("after update User:" + curUserInfo);
    }

    /**
     * Runs on the thread that built the activity, so the toasts and view changes below happen
     * there and not on the worker threads that send these messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Bind succeeded and msg.obj is the bound number. It is stored under both "mobile" and
            // "bindedMobile" with localOnly false, and the screen then leaves through jump.
            if(msg.what == 5023) {
                closeProgressDialog();
                String useable_mobile = (String)msg.obj;
                Toast.makeText(context, "绑定手机号成功！", Toast.LENGTH_SHORT).show();
                HashMap map = new HashMap<String,String>();
                map.put("mobile",useable_mobile);
                map.put("bindedMobile",useable_mobile);
                updateUserInfo(map,false);
                jump();
            }else if(msg.what == 5024) {
                JSONObject obj = (JSONObject)msg.obj;
                closeProgressDialog();
                try {
                    if (obj != null) {
                        Toast.makeText(context, obj.getString("requestStatus"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, "绑定手机号失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "绑定手机号失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (msg.what == 5025) {
                closeProgressDialog();
                String toastSuccessMsg = ThirdBindMobileActivity.this.getResources().getString(R.string.k_auth_act_register_btn_verify_sended);
                Toast.makeText(ThirdBindMobileActivity.this.context, toastSuccessMsg, Toast.LENGTH_SHORT).show();
                previousGetCode = System.currentTimeMillis();
                SharedPreferencesUtil.saveVerifycodeTime(ThirdBindMobileActivity.this,previousGetCode);
                startTimer();
            } else if (msg.what == 5026) {

                ThirdBindMobileActivity.this.closeProgressDialog();
                JSONObject obj = (JSONObject)msg.obj;
                String defaultMsg = ThirdBindMobileActivity.this.getResources().getString(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
                if(obj == null) {
                    Toast.makeText(ThirdBindMobileActivity.this.context, defaultMsg, Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        Toast.makeText(ThirdBindMobileActivity.this.context, obj.getString("requestStatus"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(ThirdBindMobileActivity.this.context, defaultMsg, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }else if (msg.what == 9001) {
                if(!AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode, ThirdBindMobileActivity.this)) {
                    startTimer();
                }else{
                    stopTimer();
                }

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_auth_third_bind_mobile);
        // A missing "isFirst" extra counts as false, which selects HostFragmentActivity in jump.
        isFirstOpen = getIntent().getBooleanExtra("isFirst",false);
        initView();
    }

    private void initView() {
        tv_title = (TextView)findViewById(R.id.k_header_tv_title);
        tv_title.setText("补全资料");
        tv_title.setVisibility(View.VISIBLE);
        im_header_return = (View)findViewById(R.id.k_header_iv_return);
        k_header_layout_confirm = (View)findViewById(R.id.k_header_layout_confirm);
        k_header_layout_confirm.setVisibility(View.VISIBLE);
        k_header_btn_confirm = (Button)findViewById(R.id.k_header_btn_confirm);
        k_header_btn_confirm.setText("跳过");
        // Restores the saved send time so that a code requested before the screen was reopened
        // still counts in getValue's period check. No countdown is started here.
        previousGetCode = SharedPreferencesUtil.getVerifycodeTime(this);
        mobile = (EditText)findViewById(R.id.k_auth_et_mobile);
        get_yanzhengma = (Button)findViewById(R.id.get_yanzhengma);
        k_third_bind_confirm = (Button)findViewById(R.id.k_third_bind_confirm);
        valueText = (EditText)findViewById(R.id.yanzhengma);
        // Pre-fills the number field only when LoginUtil returns a non-empty number.
        if(getPhoneNum() != null && !getPhoneNum().isEmpty()) {
            mobile.setText(getPhoneNum());
        }

        get_yanzhengma.setOnClickListener(this);
        k_header_btn_confirm.setOnClickListener(this);
        k_third_bind_confirm.setOnClickListener(this);
        im_header_return.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passing 1 makes getValue clear pending ticks before restarting the countdown.
            case R.id.get_yanzhengma:
                getValue(1);
                break;
            case R.id.k_header_iv_return:
                // Saves the current time minus 2000 ms to preferences. stopTimer then resets the
                // in-memory field to -1, but the next opening of the screen reads the saved value.
                // The code field is also cleared.
                previousGetCode = System.currentTimeMillis() - TIME_INTERVAL * 2;
                SharedPreferencesUtil.saveVerifycodeTime(this,previousGetCode);
                stopTimer();
                valueText.setText("");
                jump();
                break;
            // Skip stops the countdown but leaves the saved send time as it is.
            case R.id.k_header_btn_confirm :
                stopTimer();
                jump();
                break;
            case R.id.k_third_bind_confirm :
                final String telePhoneNumber = mobile.getText().toString();
                final String valueNum = valueText.getText().toString();
                if(telePhoneNumber == null || !LoginUtil.isTelePhoneNumber(telePhoneNumber)){
                    Toast.makeText(context, "您输入的手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(valueNum == null || valueNum.isEmpty()){
                    Toast.makeText(context, "验证码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog is closed by the 5023 or 5024 branch of mHandler.
                showProgress(getResources().getString(R.string.saving_msg));
                // The request is built and sent only when a token exists; otherwise no message is
                // posted.
                new Thread(){
                    @Override
                    public void run() {
                    String requestURL = NetUtils.getServiceUrl(context,R.string.third_bind_mobile);
                    if(CommonActivity.getToken() != null) {
                        // The token is appended directly to the configured URL, followed by the
                        // number and the code. For example, token T, number N and code C give base
                        // + "T&mobile=N&validateCode=C".
                        requestURL += CommonActivity.getToken() + "&mobile=" + telePhoneNumber + "&validateCode=" + valueNum;
                       KLog.p("绑定手机号:" + telePhoneNumber);
                        JSONObject json = null;
                        json = LoginUtil.uploadThirdBindMobile(requestURL);
                        Message msg = new Message();
                        // On success only the number travels to the handler; on failure the whole
                        // response, possibly null, goes to 5024.
                        if(NetUtils.isSuccessful(json)) {
                            msg.obj = telePhoneNumber;
                            msg.what = 5023;
                        } else {
                            msg.obj = json;
                            msg.what = 5024;
                        }
                        mHandler.sendMessage(msg);
                    }
                    }
                }.start();
                break;
            default:
                break;
        }
    }
    /**
     * Returns silently when there is no network. After the number passes the format check, either
     * a code is sent or, while the resend period is still running, the countdown display is
     * restarted. For the button press (from 1), stopTimer first removes any queued 9001 so only
     * one tick chain runs.
     */
    private void getValue(int from) {
        if(!NetUtils.isConnect(this)) {
            return ;
        }
        String valuemobile = ""+mobile.getText().toString();
        if(valuemobile == null || !LoginUtil.isTelePhoneNumber(valuemobile)) {
            Toast.makeText(context, "您输入的手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        if(AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondTips(previousGetCode, this)) {
            showProgress(ThirdBindMobileActivity.this.getResources(). getString(R.string.getting_verifycode_msg));
            ThirdBindMobileActivity.this.sendVerifyCode(valuemobile);
        } else{
            if(from == 1) {
                stopTimer();
            }
            startTimer();
        }

    }
    /**
     * On first open the launch state is saved as false before LaunchTipActivity starts. In both
     * branches finish removes this screen.
     */
    private void jump(){
        if(isFirstOpen){
            SharedPreferencesUtil.saveLaunchState(this,false);
            Intent intent = new Intent(this, LaunchTipActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, HostFragmentActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Formats the server URL into the SMS template, then appends the token, or an empty string
     * when there is none, and "&type=4". The result still holds the {mobile} placeholder that
     * sendVerifyCode fills in.
     */
    public String obtainSMSUrl() {
        String curToken = getToken();
        String url = NetUtils.getServerUrl(this);
        String smsurl = String.format(this.getResources().getString(R.string.sms_verifycode_url_v2),url);
        smsurl += (curToken == null?"":curToken) + "&type=4";
        return smsurl;
    }
    /**
     * Sends the code request off the main thread and reports 5025 or 5026 to mHandler along with
     * the response object.
     */
    private void sendVerifyCode(final String mobile) {
        new Thread() {
            public void run() {
                try {

                    String url = obtainSMSUrl();
                    System.out.println("获取验证：" + mobile);
                    // The SMS URL carries a {mobile} placeholder that is replaced here. Any
                    // exception is printed and posts 5026 with no result object.
                    JSONObject resultObj = NetUtils.getContent(url.replace("{mobile}", mobile));
                    Message msg = new Message();
                    msg.obj = resultObj;
                    if (NetUtils.isSuccessful(resultObj)) {
                        msg.what = 5025;
                    } else {
                        msg.what = 5026;
                    }
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(5026);
                }
            }
        }.start();
    }
    /**
     * Queues the next 9001 tick one TIME_INTERVAL ahead, then shows the helper's message cut just
     * before "秒" and disables the button. For example, "58秒后" would show as "58". The message must
     * contain "秒", because indexOf returning -1 makes substring throw.
     */
    private void startTimer() {

        if(mHandler != null) {
            Message msg = mHandler.obtainMessage(9001);
            mHandler.sendMessageDelayed(msg, TIME_INTERVAL);

            String content = AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg(previousGetCode, this);
            content = content.substring(0,content.indexOf("秒"));
            get_yanzhengma.setText(content);
            get_yanzhengma.setBackgroundColor(getResources().getColor(R.color.skip_background));
            get_yanzhengma.setClickable(false);
        }
    }

    /**
     * Cancels every queued tick, restores the clickable "重发" button and sets previousGetCode to -1
     * in memory only, leaving the saved time untouched.
     */
    private void stopTimer() {
        if(mHandler != null) {
            mHandler.removeMessages(9001);
            get_yanzhengma.setText("重发");
            get_yanzhengma.setBackgroundColor(getResources().getColor(R.color.blue_bg));
            get_yanzhengma.setClickable(true);
            previousGetCode = -1;
        }
    }
    /**
     * Used by initView to pre-fill the number field.
     */
    private String getPhoneNum(){
        return LoginUtil.getPhoneNum(getApplicationContext());
    }
}

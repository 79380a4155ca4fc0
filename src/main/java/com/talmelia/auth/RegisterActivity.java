/*
 * Runs the mobile-number registration screen: it collects mobile, SMS code, password, nickname and
 * an optional head photo, validates them with AuthValidCheckHelper, and posts them to the server.
 * Each network call runs on its own worker thread and reports back only by sending a coded Message
 * to mHandler, whose handleMessage runs on the main thread and does all UI work. A successful
 * registration chains into autoLogin, and a successful login saves the user, updates KApplication
 * and opens HostFragmentActivity. buildData must fill registerUser and registerInfo before a send
 * thread reads them. The verification-code countdown is a chain of self-rescheduling 9001 messages
 * driven by previousGetCode.
 */
package com.talmelia.auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.activities.PhotoTakingDialog;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.healthreport.BrowserActivity;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view that setListeners registers, dispatching on the clicked view's id.
 */
public class RegisterActivity extends CommonActivity implements  android.view.View.OnClickListener{
    private static final String TAG = RegisterActivity.class.getSimpleName();

    private TextView tv_title;

    private EditText et_mobile;
    private EditText et_verify;
    private EditText et_passwd;
    private EditText et_confirm_passwd;
    private CheckBox ckb_terms;
    private TextView tv_terms;

    private View iv_return;
    private View iv_confirm;
    private Button btn_verify_obtain;

    private View k_auth_act_register_btn;

    /**
     * Account being registered: buildData creates it from mobile and lowercased password, quick
     * registration replaces it from the server reply, and the login-success branch fills and saves
     * it.
     */
    private LoginUser registerUser = null;

    private LinearLayout layout_cant_get_phone_num;

    /**
     * Form fields posted by the send threads; rebuilt from the current input on each buildData
     * call.
     */
    private HashMap<String, String> registerInfo = null;

    private HashMap<String, String> registerQuckInfo = null;

    /**
     * Time in milliseconds of the last successful code request, read by the countdown checks;
     * stopTimer resets it to -1.
     */
    private long previousGetCode = -1;

    /**
     * The URL fields are filled once in initResources from string templates and the server
     * address.
     */
    private String registerUrl = null;

    private String registerQuckUrl;

    private String registerUrl_v3 = null;

    private String smsUrl = null;

    private String loginUrl = null;

    /**
     * Cache path of the chosen head photo, uploaded as "headimg" by the v3 registration; stays
     * null if no photo was picked.
     */
    private String user_head_path = null;

    private boolean buildSuccess = false;

    private static final int HEAD_ICON_RADIUS = 2;

    private float btn_fontsize = 30.0F;

    private ImageView iv_user_head = null;

    private String phoneNum = "";

    private boolean quick_reg = false;
    private EditText k_auth_act_login_et_nickName;

    /**
     * True while the password field is masked; switchPasswordMode flips it.
     */
    private boolean hiddenPwd = true;

    private View k_auth_act_login_review_password;

    private ImageView k_auth_act_login_review_password_img;

    private boolean willExit = false;

    /**
     * Created during construction on the main thread, so this no-argument Handler binds to the
     * main looper and worker threads can hand results here for UI updates.
     */
    private Handler mHandler = new Handler(){
        @Override public void handleMessage(Message message){
            if(message.what == 5001){
                // registration succeeded
                closeProgressDialog();
                Toast.makeText(RegisterActivity.this, R.string.register_successful_msg,
                    Toast.LENGTH_SHORT).show();
                // obj is registerUser as sent by the registration thread, so the login reuses
                // exactly the mobile and password that were registered.
                LoginUser mCurUser= (LoginUser)message.obj;
                autoLogin(mCurUser);
            } else if(message.what == 5011){
                // quick registration succeeded
                closeProgressDialog();
                Toast.makeText(RegisterActivity.this, R.string.register_successful_msg,
                    Toast.LENGTH_SHORT).show();
                LoginUser mCurUser=new LoginUser();
                JSONObject jsonObject = (JSONObject)message.obj;
                String user_name = "";
                String pwd = "";
                try{
                    // If a key is missing, getString throws and the later keys are skipped; for
                    // example a reply with mobile but no userPwd logs in with that mobile and an
                    // empty password.
                    user_name = jsonObject.getJSONObject("regInfo").getString("mobile");
                    pwd = jsonObject.getJSONObject("regInfo").getString("userPwd");
                    jsonObject.getJSONObject("regInfo").getString("myId");
                } catch(JSONException e){
                    e.printStackTrace();
                }
                mCurUser.user_name = user_name;
                mCurUser.user_password = pwd;
                // Replacing registerUser lets the login-success branch fill and save this
                // quick-registered account.
                registerUser = new LoginUser(user_name, pwd, 1);
                autoLogin(mCurUser);
            } else if(message.what == 5002){
                // registration failed
                closeProgressDialog();
                JSONObject jsonObject = (JSONObject)message.obj;
                handleError(jsonObject, -1);
            } else if(message.what == 5003){
                // login succeeded
                closeProgressDialog();
                JSONObject jsonObject = (JSONObject)message.obj;
                if(jsonObject != null){
                    // The raw login reply is cached to login_user.json before any of it is parsed.
                    CommonActivity.writeCache(jsonObject.toString(), "login_user.json");

                    try{
                        JSONObject regInfo = jsonObject.getJSONObject("regInfo");
                        if(regInfo != null){
                            // optInt gives 0 when myId is absent or not numeric.
                            registerUser._id = regInfo.optInt("myId");
                        }
                    } catch(JSONException e){
                        e.printStackTrace();
                    }
                }

                if(registerUser != null){
                    // Order matters: the user is filled from the reply before being persisted and
                    // handed to KApplication below.
                    registerUser.fillUser(jsonObject, false);
                }
                SharedPreferencesUtil.saveLoginUser(RegisterActivity.this, registerUser);
                KApplication.getSharedApplication().setLoginUser(jsonObject);
                KApplication.getSharedApplication().setLoginInfo(registerUser);
                KApplication.getSharedApplication().setLogin(true);
                startUploadHealthRecord();

                Intent intent = new Intent(RegisterActivity.this, HostFragmentActivity.class);
                // Sets refresh_mainpage to true for the host activity; finish then drops this
                // screen from the back stack.
                intent.putExtra("refresh_mainpage", true);
                startActivity(intent);

                finish();
            } else if(message.what == 5004){
                // login failed
                closeProgressDialog();
                JSONObject jsonObject = (JSONObject)message.obj;
                handleError(jsonObject, R.string.login_error);
                // After a login failure the user is sent to LoginActivity and this screen
                // finishes.
                jumpToLoginUI();

            } else if(message.what == 2102){
                // verification code is being sent, nothing to do
            } else if(message.what == 2100){
                closeProgressDialog();

                //记录获取验证码的时间
                previousGetCode = System.currentTimeMillis();
                // Stored in preferences as well as the field; only the field drives the countdown
                // here.
                SharedPreferencesUtil.saveVerifycodeTime(RegisterActivity.this, previousGetCode);

                // The code reaches the user only by SMS; the server checks it at registration.
                showToast(R.string.k_auth_act_register_tip_verifycode_success_get_msg);
                startTimer();
            } else if(message.what == 2101){
                closeProgressDialog();
                JSONObject jsonObject = (JSONObject)message.obj;
                // handleError still runs after the 111 case, so that case also shows the generic
                // failure text.
                int jsonErrorCode = JsonUtil.getIntValueInJSON(jsonObject, "errorCode");
                // 111: the mobile number is already registered
                if(jsonErrorCode == 111){
                    JsonUtil.getStringValueInJSON(jsonObject, "requestStatus");
                    showToast(R.string.k_auth_act_register_tip_password_hasregister);
                    stopTimer();
                }
                handleError(jsonObject, R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
            } else if(message.what == -1){
                willExit = false;
            } else if(message.what == 9001){
                // countdown tick of the verification code button
                if(AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode, RegisterActivity.this) == false){
                    startTimer();
                } else{
                    stopTimer();
                }
            }
        }
    };



    /**
     * initViews must run before qRegister, which writes into et_mobile, and initResources builds
     * the URLs before any click can send a request.
     */
    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_auth_register_2_4);
        initViews();
        initResources();
        getPhoneNum();
        qRegister();
        if(getIntent() != null){
            // Records LoginActivity's class name in this activity's own intent under
            // "from_page_qualified_class_name".
            getIntent().putExtra("from_page_qualified_class_name", LoginActivity.class.getName());
        }

    }

    private void getPhoneNum(){
        // May be null or empty when no number is found; qRegister handles both.
        phoneNum = LoginUtil.getPhoneNum(getApplicationContext());
    }

    /**
     * Prefills the mobile field when a number was found. Both branches leave quick_reg false, so
     * checkQuick returns false and onClickRegister takes the normal path.
     */
    private void qRegister(){
        if(phoneNum != null && phoneNum.length() > 0){
            et_mobile.setText(phoneNum);
            quick_reg = false;
        } else{
            et_mobile.setText("");
            quick_reg = false;
        }
    }

    private void initViews(){
        tv_title = (TextView)findViewById(R.id.k_header_tv_title);
        tv_title.setText("填写手机号");
        tv_title.setVisibility(View.VISIBLE);

        tv_terms = (TextView)findViewById(R.id.k_auth_act_register_tv_terms);
        // The agreement text is an HTML string resource, rendered with Html.fromHtml.
        tv_terms.setText(Html.fromHtml(getResources().getString(R.string.k_auth_act_register_agreement)));
        et_mobile = (EditText)findViewById(R.id.k_auth_act_register_et_mobile);
        et_verify = (EditText)findViewById(R.id.k_auth_act_register_et_verify);

        et_passwd = (EditText)findViewById(R.id.k_auth_act_password);
        et_confirm_passwd = (EditText)findViewById(R.id.k_auth_act_confirm_password);

        k_auth_act_login_et_nickName = (EditText)findViewById(R.id.k_auth_act_login_et_nickName);

        ckb_terms = (CheckBox)findViewById(R.id.k_auth_act_register_ckb_terms);
        iv_return = findViewById(R.id.k_header_iv_return);
        iv_confirm = findViewById(R.id.k_header_iv_confirm);
        btn_verify_obtain = (Button)findViewById(R.id.k_auth_act_register_btn_verify_obtain);
        k_auth_act_register_btn = findViewById(R.id.k_auth_act_register_btn);
        layout_cant_get_phone_num = (LinearLayout)findViewById(R.id.layout_cant_get_phone_num);
        k_auth_act_login_review_password = findViewById(R.id.k_auth_act_login_review_password);
        iv_user_head = (ImageView)findViewById(R.id.iv_user_head);
        k_auth_act_login_review_password_img = (ImageView)findViewById(R.id.k_auth_act_login_review_password_img);
        setListeners();
    }

    /**
     * findViewById returns null for ids absent from the layout, so null views are skipped instead
     * of crashing.
     */
    private void setListeners(){
        View[] ids = { iv_return, iv_confirm, btn_verify_obtain, k_auth_act_register_btn,
            iv_user_head, k_auth_act_login_review_password, tv_terms };
        for(View view : ids){
            if(view != null){
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Each resource string is a format template filled with the server address. The SMS URL gets
     * "?type=1" appended and keeps a {mobile} placeholder that sendVerifyCode replaces.
     */
    private void initResources(){
        String serverUrl = NetUtils.getServerUrl(this);
        registerUrl = String.format(getResources().getString(R.string.user_register_url_v2), serverUrl);
        registerUrl_v3 = String.format(getResources().getString(R.string.user_register_url_v3), serverUrl);
        smsUrl = String.format(getResources().getString(R.string.sms_verifycode_url), serverUrl);
        smsUrl += "?type=1";
        loginUrl = String.format(getResources().getString(R.string.user_login_url_v2), serverUrl);
        registerQuckUrl = String.format(getResources().getString(R.string.user_qregister_url), serverUrl);
    }

    public void onClick(View v){
        int id = v.getId();
        if(id == R.id.k_auth_act_register_btn_verify_obtain){
            String mobile = et_mobile.getText().toString();
            if(checkNetWork() == false)
                return;
            // The || chain short-circuits, so only the first failing check runs; any failure stops
            // before a request is sent.
            if(AuthValidCheckHelper.checkMobileEmpty(mobile, this) || AuthValidCheckHelper.checkMobileNotValid(mobile, this)
                    || AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this))

            {
                return;
            }
            // If the waiting period has passed a new code is requested; otherwise the countdown is
            // restarted so the button shows the remaining time.
            if(AuthValidCheckHelper.verificationSendPeriodCheckWithTips(previousGetCode, this)){
                sendVerifyCode(mobile);
            }else{
                startTimer();
            }
        }
        else if(id == R.id.k_header_iv_confirm){
            // The header confirm icon and the bottom button both start registration.
            onClickRegister();
        } else if(id == R.id.k_header_iv_return){
            jumpToLoginUI();
        }
        else if(id == R.id.k_auth_act_register_btn){
            onClickRegister();
        } else if(id == R.id.iv_user_head){
            Intent intent = new Intent(this, PhotoTakingDialog.class);
            intent.putExtra("needCrop", true);
            // Request code 1579 is the value onActivityResult matches to route the result to
            // handlePhoto.
            startActivityForResult(intent, 1579);

        } else if(id == R.id.k_auth_act_login_review_password){
            switchPasswordMode();
        }else if(id== R.id.k_auth_act_register_tv_terms){
            Intent intent= new Intent(this,BrowserActivity.class);
            intent.putExtra("brower_target_url","http://www.health-terms.example/privacy.html");
            intent.putExtra("brower_target_title","用户协议");
            startActivity(intent);
        }
    }

    /**
     * Changing the transformation method re-renders the text, so the cursor is put back at the end
     * afterwards.
     */
    private void switchPasswordMode(){
        hiddenPwd = !hiddenPwd;
        if(hiddenPwd){
            k_auth_act_login_review_password_img.setBackgroundResource(R.drawable.k_btn_hidden_password);
            et_passwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else{
            k_auth_act_login_review_password_img.setBackgroundResource(R.drawable.k_btn_show_password);
            et_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        CharSequence text = et_passwd.getText();
        if(text instanceof Spannable){
            Selection.setSelection((Spannable)text, text.length());
        }
    }

    /**
     * A null bitmap is ignored. Corners are rounded with a 2 dip radius converted to pixels, and
     * the file path is stored as the view tag only when non-empty.
     */
    private void setUserHeadIcon(Bitmap bitmap, String filePath){
        if(bitmap == null){
            return;
        }

        //为bitmap添加圆角
        Bitmap cornerCroftBitamp = KUtil.getRoundedCornerBitmap(bitmap, dipToPx(HEAD_ICON_RADIUS));
        iv_user_head.setImageBitmap(cornerCroftBitamp);
        if(filePath != null && filePath.length() > 0){
            iv_user_head.setTag(filePath);
        }
        iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * The "data" bitmap is first saved to a cache file, then a compressed copy is decoded from
     * that file with factor 2; if decoding fails, the original bitmap is shown. user_head_path is
     * set only when a bitmap was returned.
     */
    private void handlePhoto(Intent data){
        if(data != null){
            Bundle extras = data.getExtras();
            // get bitmap
            KLog.d("extras is null?", (extras == null) + "");
            if(extras != null){
                Bitmap photo = (Bitmap)extras.getParcelable("data");
                String imageFilepath = KUtil.saveBitmapToCacheByStream(photo, KUtil.getPhotoFileName());
                KLog.d("imageFilepath is null?", (imageFilepath == null ? "imageFilepath is null" : "imageFilepath=" +
                    imageFilepath));

                if(photo != null){
                    Bitmap bitmap = KUtil.getCompressBitmap(imageFilepath, 2);
                    if(bitmap != null){
                        // set user head
                        setUserHeadIcon(bitmap, imageFilepath);
                    } else{
                        setUserHeadIcon(photo, imageFilepath);
                    }

                    // Writes -1 under "qquser_first" in the preferences file of the same name.
                    SharedPreferences sharedPreferences=getSharedPreferences("qquser_first",0);

                    SharedPreferences.Editor editor=sharedPreferences.edit();

                    editor.putInt("qquser_first",-1);

                    editor.commit();

                    user_head_path = imageFilepath;
                }
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("handleActivityResult", "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // A null result, as when the picker is cancelled, is ignored.
        if(data == null){
            return;
        }
        if(requestCode == 1579){
            KLog.d("handleActivityResult", "handlePhoto");
            handlePhoto(data);
        }
    }

    /**
     * The progress dialog is shown after the thread starts, but results are handled on the main
     * thread, which is still running this method, so the dialog is always up before the handler
     * closes it.
     */
    private void onClickRegister(){
        if(checkNetWork() == false)
            return;
        if(checkQuick() == true){
            buildData();
            sendQuckRegisterInfo();
        } else{
            if(checkNormal() == false)
                return;
            buildData();
            sendRegisterInfoV3();
        }
        showPostingDialog();
    }

    protected void showPostingDialog(){
        showProgress(getResources().getString(R.string.registing_msg));
    }

    /**
     * True only if quick_reg is set and every check passes; && short-circuits, so with quick_reg
     * false no helper runs at all.
     */
    private boolean checkQuick(){
        boolean b = true;
        String mobile = et_mobile.getText().toString();
        String nickName = k_auth_act_login_et_nickName.getText().toString();
        b = quick_reg == true && !AuthValidCheckHelper.checkMobileEmpty(mobile, this) &&
            !AuthValidCheckHelper.checkNicknameEmpty(nickName, this) &&
            !AuthValidCheckHelper.checkMobileNotValid(mobile, this) &&
            !AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this);
        return b;
    }

    /**
     * Returns false at the first failing check. The password is lowercased before validation,
     * matching what buildData sends, and is passed as both arguments.
     */
    private boolean checkNormal(){
        String mobile = "" + et_mobile.getText();
        String password = ("" + et_passwd.getText()).toLowerCase();
        String verifyCode = "" + et_verify.getText();
        String nickName = k_auth_act_login_et_nickName.getText().toString();
        if(AuthValidCheckHelper.checkMobileEmpty(mobile, this)||
        AuthValidCheckHelper.checkMobileNotValid(mobile, this)||
                        AuthValidCheckHelper.checkNicknameEmpty(nickName,
                        this)||AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(),
                        this) ||
        AuthValidCheckHelper.checkVerificationEmpty(verifyCode, this) ||
        AuthValidCheckHelper.checkPasswordNotValid(password, password,
                        this)

                ){
            return false;
        }
        return true;
    }

    /**
     * Reads the fields again rather than reusing checkNormal's values. Example: a channel with
     * productId 2 adds otherVersion "1", productId 4 adds "0", and any other product sends no
     * otherVersion. clientId is added only when a push id is stored.
     */
    private void buildData(){
        String mobile = "" + et_mobile.getText();
        String password = ("" + et_passwd.getText()).toLowerCase();
        String verifyCode = "" + et_verify.getText();
        k_auth_act_login_et_nickName.getText().toString();
        registerUser = new LoginUser(mobile, password, 1);
        registerInfo = new HashMap<String, String>();
        registerInfo.put("password", password);
        registerInfo.put("mobile", mobile);
        registerInfo.put("validatecode", verifyCode);
        registerInfo.put("nickName", String.valueOf(k_auth_act_login_et_nickName.getText().toString()));
        Channel channel = KApplication.getSharedApplication().getChannel();
        registerInfo.put("channel", String.valueOf(channel.code));
        registerInfo.put("system", "0");

        String clientId = SharedPreferencesUtil.getPushClientId(RegisterActivity.this);
        if(clientId != null && !clientId.isEmpty()){
            registerInfo.put("clientId", clientId);
        }

        if(channel.productId == 2){
            registerInfo.put("otherVersion", "1");
            KLog.d(TAG, "使用高血压管家客户端注册");
        }
        if(channel.productId == 4){
            registerInfo.put("otherVersion", "0");
            KLog.d(TAG, "使用低血压管家客户端注册");
        }

        if(user_head_path != null){
            KLog.d(TAG, "修改头像,需要上传新头像:" + user_head_path);
        }
    }

    /**
     * finish keeps Back from returning to this screen.
     */
    private void jumpToLoginUI(){
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts 2102 before the request, then 2100 or 2101 with the reply. If the GET throws, json
     * stays null and the result is reported as 2101 with a null object.
     */
    private void sendVerifyCode(String mobile){
        new Thread(){
            public void run(){
                // The mobile replaces the {mobile} placeholder left in smsUrl by initResources.
                String dataUrl = smsUrl.replace("{mobile}", mobile);
                KLog.d("dataUrl", dataUrl);
                JSONObject json = null;
                try{
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2102;
                    msg.arg1 = R.string.k_auth_act_register_btn_verify_sending;
                    mHandler.sendMessage(msg);

                    json = NetUtils.getContent(dataUrl);
                    KLog.d("获取验证码", "" + json);
                } catch(Exception e){
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage();
                msg.obj = json;
                if(NetUtils.isSuccessful(json)){
                    msg.what = 2100;
                    msg.arg1 = R.string.k_auth_act_register_btn_verify_sended;
                } else{
                    msg.what = 2101;
                    msg.arg1 = R.string.k_auth_act_register_btn_verify_failed;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Quick registration posts 5011 with the whole reply, from which the handler reads the
     * credentials, or 5002 on failure.
     */
    private void sendQuckRegisterInfo(){
        AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory
            .NORMAL_EVENT.UserQuickLogin));
        new Thread(){
            public void run(){
                KLog.d("registerUrl", registerQuckUrl);

                JSONObject jsonObject = LoginUtil.registUser(registerQuckUrl, registerInfo);

                Message msg = new Message();
                if(NetUtils.isSuccessful(jsonObject)){
                    msg.what = 5011;
                    msg.obj = jsonObject;
                } else{
                    msg.what = 5002;
                    msg.obj = jsonObject;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * v2 registration without a photo; it reports through the same 5001 and 5002 codes as the v3
     * call.
     */
    private void sendRegisterInfo(){
        AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory
            .NORMAL_EVENT.UserRegistration));
        new Thread(){
            public void run(){
                KLog.d("registerUrl", registerUrl);
                JSONObject jsonObject = LoginUtil.registUser(registerUrl, registerInfo);

                Message msg = new Message();
                if(NetUtils.isSuccessful(jsonObject)){
                    msg.what = 5001;
                    msg.obj = registerUser;
                } else{
                    msg.what = 5002;
                    msg.obj = jsonObject;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * v3 registration sends registerInfo plus the head photo file under the field "headimg";
     * user_head_path may be null when no photo was picked.
     */
    private void sendRegisterInfoV3(){
        AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory
            .NORMAL_EVENT.UserRegistration));
        new Thread(){
            public void run(){
                KLog.d("registerUrl", registerUrl_v3);
                // Success posts registerUser rather than the reply, so the handler logs in with
                // the locally entered credentials.
                JSONObject jsonObject = LoginUtil.registUser(registerUrl_v3, registerInfo, user_head_path, "headimg");
                Message msg = new Message();
                if(NetUtils.isSuccessful(jsonObject)){
                    msg.what = 5001;
                    msg.obj = registerUser;
                } else{
                    msg.what = 5002;
                    msg.obj = jsonObject;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Only writes start and finish log lines.
     */
    private void startUploadHealthRecord(){
        KLog.d(TAG, "start Upload HealthRecord...");
        KLog.d(TAG, "finish Upload HealthRecord...");
    }

    /**
     * Shows the login progress dialog, then logs in on a worker thread with userName, password and
     * device token. otherVersion follows the same 2 and 4 product rule as buildData, but reads the
     * product id through ChannelUtil. The reply is posted as 5003 or 5004.
     */
    private void autoLogin(final LoginUser mCurUser){
        showProgress(getResources().getString(R.string.logining_msg));
        AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory
            .NORMAL_EVENT.UserLogin));
        new Thread(){
            public void run(){
                HashMap<String, String> qparam = new HashMap<String, String>();
                qparam.put("userName", mCurUser.user_name);
                qparam.put("password", mCurUser.user_password);
                qparam.put("deviceToken", getDevicetoken());
                if(ChannelUtil.getProductID(RegisterActivity.this) == 2){
                    qparam.put("otherVersion", "1");
                    KLog.p("使用高血压管家客户端登录");
                }
                if(ChannelUtil.getProductID(RegisterActivity.this) == 4){
                    qparam.put("otherVersion", "0");
                    KLog.p("使用低血压管家客户端登录");
                }

                JSONObject json = LoginUtil.login(loginUrl, qparam);
                Message msg = new Message();
                msg.obj = json;
                if(NetUtils.isSuccessful(json)){
                    msg.what = 5003;
                } else{
                    msg.what = 5004;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private boolean checkNetWork(){
        return NetUtils.getNetworkIsAvailable(this);
    }

    /**
     * Delay in milliseconds between countdown ticks.
     */
    private long TIME_INTERVAL = 1000;

    /**
     * Queues the next tick one interval ahead, sets the label from the time left since
     * previousGetCode, and disables the button until stopTimer.
     */
    private void startTimer(){
        Message msg = mHandler.obtainMessage(9001);
        mHandler.sendMessageDelayed(msg, TIME_INTERVAL);
        btn_verify_obtain.setText(AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg2
            (previousGetCode, this));
        btn_verify_obtain.setClickable(false);
        btn_verify_obtain.setEnabled(false);
    }

    /**
     * Removing pending 9001 messages ends the tick chain. The label, clickability and
     * previousGetCode are reset together.
     */
    private void stopTimer(){
        mHandler.removeMessages(9001);
        btn_verify_obtain.setText(getResources().getString(R.string.k_auth_act_register_btn_verify_obtain));
        btn_verify_obtain.setClickable(true);
        btn_verify_obtain.setEnabled(true);
        previousGetCode = -1;
    }

    /**
     * Resets only the flag; the field's transformation method is not changed here.
     */
    public void onResume(){
        super.onResume();
        hiddenPwd = true;
    }

    /**
     * Stopping the countdown here removes pending ticks, so none fire while the screen is not
     * visible, and the button is enabled again on return.
     */
    protected void onStop(){
        super.onStop();
        stopTimer();
    }

    /**
     * Returns null: this screen lists no cache files.
     */
    public String[] getCacheFile(){
        return null;
    }
}

/*
 * Resets a forgotten password in two steps: the user asks for an SMS verification code for a
 * mobile number, then submits that code with a new password. Network calls run on background
 * threads and report back through mHandler with integer message codes. Those codes drive the UI:
 * progress dialogs, toasts, and a once-per-second countdown on the code button. That countdown is
 * tied to the last send time kept in previousGetCode and in shared preferences. A successful reset
 * triggers an automatic login with the same mobile and lowercased password, then opens the main
 * host screen. A failed login goes back to LoginActivity instead.
 */
package com.talmelia.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordFinderActivity extends CommonActivity implements View.OnClickListener {
	private Button k_auth_act_login_btn;
	
	private View k_auth_act_find_review_password;
	
	private ImageView k_auth_act_find_review_password_img;
	
	private TextView k_auth_act_find_timer_tips;
	
	private TextView tv_title;
	
	/**
	 * Built once in initResources from a string resource formatted with the server URL;
	 * resetPassword posts fieldToValue to it.
	 */
	private String pwd_reset_url = null;
	
	/**
	 * Holds a "{mobile}" placeholder that sendVerifyCode replaces, plus the "?type=2" query
	 * appended in initResources.
	 */
	private String smsUrl = null;

	/**
	 * Channel code read in onCreate; the value 23 restricts both the code request and the reset to
	 * numbers matching isUnicomMobile.
	 */
	private int cCode;
	
	private String loginUrl = null;
	
	/**
	 * Time in milliseconds of the last successful code request, or -1 after stopTimer; the
	 * countdown helpers measure the waiting period from it.
	 */
	private long previousGetCode = -1;
	
	/**
	 * Starts at -1 and is only read by backClick, so that branch runs.
	 */
	private int comeFrom = -1;
	
	/**
	 * Filled by onClick with mobile, validateCode and password just before resetPassword sends it.
	 */
	private HashMap<String, String> fieldToValue = null;
	
	private ImageView iv_confirm;
	private ImageView iv_return;
	private EditText et_mobile;
	private EditText et_verify;
	private EditText et_password;
	private EditText et_confirm_password;
	private Button btn_verify_obtain;
	private LoginUser nowUser = null;
	/**
	 * Delay between countdown ticks (message 9001), one second.
	 */
	private long TIME_INTERVAL = 1000L;
	private float btn_fontsize = 30f;
	private RelativeLayout act_find_blankRel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_pwd_find_v2_4);
		
		// Read before initViews so the channel checks in onClick have it.
		cCode = KApplication.getSharedApplication().getChannel().code;
		initResources();
		initViews();
		// Runs after the views exist and tags the current intent with LoginActivity's class name
		// under "from_page_qualified_class_name".
		if(getIntent() != null)getIntent().putExtra("from_page_qualified_class_name", LoginActivity.class.getName());	
	}

	private void initViews() {
		tv_title = (TextView)findViewById(R.id.k_header_tv_title);
		tv_title.setText("忘记密码");
		tv_title.setVisibility(View.VISIBLE);
		k_auth_act_find_timer_tips = (TextView)findViewById(R.id.k_auth_act_find_timer_tips);
		act_find_blankRel = (RelativeLayout)findViewById(R.id.act_find_blankRel);
		fieldToValue = new HashMap<String, String>();
		et_mobile = (EditText)findViewById(R.id.k_auth_act_pwd_find_et_mobile);
		et_verify = (EditText)findViewById(R.id.k_auth_act_pwd_find_et_verify);
		et_password = (EditText)findViewById(R.id.k_auth_act_pwd_find_et_passwd);
		et_confirm_password = (EditText)findViewById(R.id.k_auth_act_pwd_find_et_confirm_passwd);
		btn_verify_obtain = (Button)findViewById(R.id.k_auth_act_pwd_find_btn_verify_obtain);
		k_auth_act_login_btn = (Button)findViewById(R.id.k_auth_act_login_btn);
		
		k_auth_act_find_review_password = findViewById(R.id.k_auth_act_find_review_password);
		k_auth_act_find_review_password_img = (ImageView)findViewById(R.id.k_auth_act_find_review_password_img);
		
		int[] ids = new int[]{R.id.k_header_iv_return, R.id.k_header_iv_confirm, R.id.k_auth_act_pwd_find_btn_verify_obtain, R.id.k_auth_act_find_review_password, R.id.k_auth_act_login_btn};

		for(int id : ids){
			View view = findViewById(id);
			if(view != null)view.setOnClickListener(this);
		}
		
		// Prefill order for the mobile field: with no saved user, the device number; otherwise
		// user_name if it passes LoginUtil.isMobile, then bindedMobile, then the device number
		// again; empty if none applies.
		nowUser = SharedPreferencesUtil.getLoginUser(this);
		String mobile = "";
		if(nowUser == null){
			String number = getPhoneNum();
			if(number!=null && TextUtils.isEmpty(number) == false)mobile = number;
		}else if(nowUser.user_name != null && LoginUtil.isMobile(nowUser.user_name)){
			mobile = nowUser.user_name;
		}else if(nowUser.bindedMobile != null && LoginUtil.isMobile(nowUser.bindedMobile)){
			mobile = nowUser.bindedMobile;
		}else{
			String number = getPhoneNum();
			if(number!=null && TextUtils.isEmpty(number) == false)mobile = number;
		}
		
		et_mobile.setText(mobile);
		CharSequence text = et_mobile.getText();
		// Puts the cursor after the prefilled number, e.g. after the eleventh digit.
		if (!TextUtils.isEmpty(text)) {
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
	}

	/**
	 * 初始化资源
	 */
	private void initResources() {
		String serverUrl = NetUtils.getServerUrl(this);
		// Restores the last code-request time so the waiting period carries over when the screen
		// is reopened.
		previousGetCode = SharedPreferencesUtil.getVerifycodeTime(this);
		smsUrl = String.format(getResources().getString(R.string.sms_verifycode_url), serverUrl);
		
		smsUrl = smsUrl + "?type=2";
		
		pwd_reset_url = String.format(getResources().getString(R.string.reset_password_url), serverUrl);
		loginUrl = String.format(getResources().getString(R.string.user_login_url_v2), serverUrl);
	}
	private String getPhoneNum(){
    	return LoginUtil.getPhoneNum(getApplicationContext());
    }
	
	/**
	 * True gives plain TYPE_CLASS_TEXT, false adds the password variation so input is masked; a
	 * null editText is ignored.
	 */
	private void setEditTextValueVisible(EditText editText, boolean visibleFlag){
		if(visibleFlag){
			if(editText != null)editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}else{
			if(editText != null)editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	
	private void sendVerifyCode(final String userMobile) {
		new Thread() {
			@Override
			public void run() {
				// Runs on a worker thread; 2102 is posted first, then the final message is 2100 on
				// success or 2101 otherwise, with the JSON reply in obj.
				String dataUrl = smsUrl.replace("{mobile}", userMobile);
				KLog.d("dataUrl", dataUrl);
				JSONObject json = null;
				try {
					Message msg = mHandler.obtainMessage();
					msg.what = 2102;
					msg.arg1 = R.string.k_auth_act_register_btn_verify_sending;
					mHandler.sendMessage(msg);
					btn_verify_obtain.setClickable(false);
					// If this throws, json stays null and the success check below still decides
					// which message to send.
					json = NetUtils.getContent(dataUrl);
					KLog.d("获取验证码", "" + json);
				} catch (Exception e) {
					btn_verify_obtain.setClickable(true);
					e.printStackTrace();
				}
				
				Message msg = mHandler.obtainMessage();
				msg.obj = json;
				if (NetUtils.isSuccessful(json)) {
					msg.what = 2100;
					msg.arg1 = R.string.k_auth_act_register_btn_verify_sended;
				} else {
					btn_verify_obtain.setClickable(true);
					msg.what = 2101;
					msg.arg1 = R.string.k_auth_act_register_btn_verify_failed;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private  void resetPassword() {
		showProgress("正在重置密码...");
		
		// The analytics event is recorded before the request starts, whatever its outcome.
		AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserPasswordRetrieve));//统计事件
		
		new Thread() {
			@Override
			public void run() {
				// Both outcomes carry the server JSON in obj so the handler can read errorCode on
				// failure.
				JSONObject json = LoginUtil.resetPassword(pwd_reset_url,fieldToValue); 
				Message msg = Message.obtain();
				if (NetUtils.isSuccessful(json)) {
					msg.what = 5009;
					msg.obj = json;
				} else {
					msg.what = 5010;
					msg.obj = json;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_confirm:
      	case R.id.k_auth_act_login_btn:
			
			
			if (!checkNetWork()) {
				return;
			}
			// Both copies come from et_password and are lowercased the same way, e.g. "AbC123"
			// becomes "abc123"; autoLogin lowercases again so the login sends the same value.
			String password = "" + et_password.getText();
			String passwordCopy = "" + et_password.getText();
			password = password.toLowerCase();
			passwordCopy = passwordCopy.toLowerCase();
			String mobile = "" + et_mobile.getText();
			String verify = "" + et_verify.getText();
			
			// Checks stop at the first failure: empty mobile, channel 23 number pattern, mobile
			// format, empty code, then password rules; the helpers are expected to show their own
			// message when returning true.
			if(AuthValidCheckHelper.checkMobileEmpty(mobile, this))return;
			if((cCode == 23)&&!isUnicomMobile(mobile)){
                Toast.makeText(this,"仅支持联通手机号找回密码",Toast.LENGTH_LONG).show();
                return;
            }
			if(AuthValidCheckHelper.checkMobileNotValid(mobile, this))return;
			if(AuthValidCheckHelper.checkVerificationEmpty(verify, this))return;
			if(AuthValidCheckHelper.checkPasswordNotValid(password, passwordCopy, this))return;
			
			fieldToValue.put("mobile", mobile);
			fieldToValue.put("validateCode", verify);
			fieldToValue.put("password", password);
			
			resetPassword();
			
			break;
			
		case R.id.k_auth_act_pwd_find_btn_verify_obtain:
			if (!checkNetWork()) {
				return;
			}
			String userMobile = "" + et_mobile.getText();
			if(AuthValidCheckHelper.checkMobileEmpty(userMobile, this))return;
			if(AuthValidCheckHelper.checkMobileNotValid(userMobile, this))return;
			if((cCode == 23)&&!isUnicomMobile(userMobile)){
                Toast.makeText(this,"仅支持联通手机号找回密码",Toast.LENGTH_LONG).show();
                return;
            }
			// Sends a new code only when the helper allows it; otherwise it restarts the countdown
			// display from previousGetCode.
			if(AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondTips(previousGetCode,this)){
				sendVerifyCode(userMobile);
			}else{
				this.startTimer();
			}
			
			break;
		case R.id.k_header_iv_return:
			jumpToLoginUI(0);
			break;
		case R.id.k_auth_act_find_review_password:
			switchPasswordMode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts true, so the first toggle shows the password in clear text; only et_password changes,
	 * et_confirm_password keeps its own input type.
	 */
	private boolean hiddenPwd = true;
	private void switchPasswordMode(){
		hiddenPwd = !hiddenPwd;
		if(hiddenPwd){
			k_auth_act_find_review_password_img.setBackgroundResource(R.drawable.k_btn_hidden_password);
			et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else{
			k_auth_act_find_review_password_img.setBackgroundResource(R.drawable.k_btn_show_password);
			et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		// Moves the cursor to the end of the text after the transformation method changes.
		CharSequence text = et_password.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	/**
	 * Set from the "channel" extra in onResume, 0 when missing; only 16 is passed on to
	 * LoginActivity.
	 */
	private int channelCode;
	
	private boolean useChannel(){
		return (channelCode == 16);
	}
	
	/**
	 * comeFromPwd is 0 from the header back button and 1 after a failed automatic login; this
	 * activity finishes after starting LoginActivity.
	 */
	private void jumpToLoginUI(int comeFromPwd){
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("comeFromPassword", comeFromPwd);
		if(useChannel()){
			intent.putExtra("channel", channelCode);
		}
		startActivity(intent);
		finish();
	}
	
	private void backClick(){
		if(comeFrom < 0){
			// When hosted inside a parent activity, the back press goes to the parent; the
			// activity finishes in both cases.
			if(getParent()!=null){
				getParent().onBackPressed();
			} else {
				super.onBackPressed();
			}
			finish();
		}

	}
	
	@Override
	public void onBackPressed() {
		backClick();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so onResume reads the newest "channel" extra.
		setIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if(intent != null){
			channelCode = intent.getIntExtra("channel", 0);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clears pending ticks and resets the button and previousGetCode whenever the screen
		// stops.
		stopTimer();
	}
	
	@Override
	public String[] getCacheFile() {
		return null;
	}

	/**
	 * Runs on the main thread and dispatches on msg.what: 5009/5010 reset result, 2100/2101 code
	 * request result, 2102 sending notice, 9001 countdown tick, 5003/5004 automatic login result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 5009) {
		    	closeProgressDialog();
				
		    	Toast.makeText(PasswordFinderActivity.this, "密码重置成功", Toast.LENGTH_LONG).show();
		    	autoLogin();
				
			}else if(msg.what == 5010){
				closeProgressDialog();
				JSONObject result = (JSONObject)msg.obj;
				int error = JsonUtil.getIntValueInJSON(result, "errorCode");
				handleError(result, -1, R.string.pwd_reset_failed_msg);
				// errorCode 9 clears the code field and focuses it so a new code can be typed.
				if(error == 9){//重置失败时获取错误代码，并作处理
					et_verify.setText("");
					et_verify.requestFocus();
				}
			} else if (msg.what == 2102) {
				// 正在发送验证码，无需处理
			} else if (msg.what == 2100) {
				closeProgressDialog();
				// Recording the send time in memory and in preferences starts the waiting period
				// the countdown shows.
				previousGetCode = System.currentTimeMillis();
				SharedPreferencesUtil.saveVerifycodeTime(PasswordFinderActivity.this, previousGetCode);
				// The code reaches the user only by SMS; the server checks it with the new password.
				showToast(R.string.k_auth_act_register_tip_verifycode_success_get_msg);
				startTimer();
			} else if (msg.what == 2101) {
				closeProgressDialog();
				JSONObject json = (JSONObject) msg.obj;
				handleError(json, R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
				int error = JsonUtil.getIntValueInJSON(json, "errorCode");
				String errorMsg = getResources().getString(msg.arg1);
				// errorCode 120 replaces the resource text with the "user not registered" message.
				if(error == 120){
					errorMsg = "用户尚未注册";
					showToast("用户尚未注册");
				}
				
				showToast(errorMsg);
			} else if(msg.what == 9001){
				// Each tick re-arms itself while the check returns false and calls stopTimer once
				// it returns true.
				if(!AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode,PasswordFinderActivity.this)){
					startTimer();
				}else{
					stopTimer();
				}
			}else if(msg.what == 5003){
		    	closeProgressDialog();
				JSONObject json = (JSONObject) msg.obj;
				if (json != null) {
					// The raw login reply is cached as login_user.json before regInfo is parsed.
					writeCache(json.toString(), "login_user.json");

					try {
						// getJSONObject throws if regInfo is missing; the exception is caught, so
						// _id keeps its previous value and the login still completes.
						JSONObject jsonObj = json.getJSONObject("regInfo");
						if(jsonObj != null){
							registerUser._id = jsonObj.optInt("myId");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				SharedPreferencesUtil.saveLoginUser(PasswordFinderActivity.this, registerUser);
				KApplication.getSharedApplication().setLoginUser(json);
				KApplication.getSharedApplication().setLoginInfo(registerUser);
				KApplication.getSharedApplication().setLogin(true);
				
				showToast("自动登录成功!");
				
				Context ctx = PasswordFinderActivity.this;
				
				// The "refresh_mainpage" extra is sent to HostFragmentActivity, and this screen
				// finishes so back does not return to it.
				Intent intent = new Intent(PasswordFinderActivity.this, HostFragmentActivity.class);				
				intent.putExtra("refresh_mainpage", true);
				
				startActivity(intent);
				
				finish();
			} 	else if(msg.what == 5004){
		    	closeProgressDialog();
				JSONObject json = (JSONObject) msg.obj;
				handleError(json, R.string.login_error);
		    	jumpToLoginUI(1);
			}
		}
	};
	
	private void startTimer(){
		if((mHandler != null)&&(btn_verify_obtain != null)){
			Message msg = mHandler.obtainMessage(9001);
			mHandler.sendMessageDelayed(msg, TIME_INTERVAL);
			// Shows the remaining wait on the button and disables it; the first 9001 tick arrives
			// TIME_INTERVAL later.
			btn_verify_obtain.setText(AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg2(previousGetCode,this));
			btn_verify_obtain.setClickable(false);
			btn_verify_obtain.setEnabled(false);
			
		}
	}
	
	private void stopTimer(){
		if((mHandler != null)&&(btn_verify_obtain != null)){
			mHandler.removeMessages(9001);
			btn_verify_obtain.setText(getResources().getString(R.string.k_auth_act_register_btn_verify_obtain));
			btn_verify_obtain.setClickable(true);
			btn_verify_obtain.setEnabled(true);
			// Forgetting the send time means the next request is no longer held back by the old
			// period.
			previousGetCode = -1;
		}
	}
	
	private boolean checkNetWork() {
		boolean isNetworkAvailable = NetUtils.getNetworkIsAvailable(this);
		if (!isNetworkAvailable) {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_LONG).show();
		}
		return isNetworkAvailable;
	}
	
	private boolean isUnicomMobile(String userMobile){		
    	// Accepts 11 digits starting with 1 followed by 30-32, 55-56, 85-86, 45 or 76, e.g.
    	// 13012345678 matches but 13912345678 does not.
    	Pattern p = Pattern.compile("^1(3[0-2]|5[56]|8[56]|4[5]|7[6])\\d{8}$");
	    Matcher m = p.matcher(userMobile);
	    return m.matches();
    }

	/**
	 * Created on the main thread in autoLogin before the worker thread reads it, then saved and
	 * given its id when message 5003 arrives.
	 */
	private LoginUser registerUser = null;
	private void autoLogin() {
		showProgress(getResources().getString(R.string.logining_msg));
		
		AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLogin));//统计事件
		
		String mobile = "" + et_mobile.getText();
		String password = "" + et_password.getText();
		password = password.toLowerCase();

		// Built from the fields as they are when the reset succeeds, so the mobile and password
		// used for the reset are used to log in.
		registerUser = new LoginUser(mobile,password,1);
		
		
		new Thread() {
			@Override
			public void run() {
				JSONObject json = null;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userName", registerUser.user_name);
				map.put("password", registerUser.user_password);
				map.put("deviceToken", getDevicetoken());
				
				json = LoginUtil.login(loginUrl, map);
				
				Message msg = new Message();
				msg.obj = json;
				if (NetUtils.isSuccessful(json)) {
					msg.what = 5003;
				} else {
					msg.what = 5004;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}

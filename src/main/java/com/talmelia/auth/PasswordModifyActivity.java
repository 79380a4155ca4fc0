/*
 * Lets a logged-in user change their password. onCreate builds the request URL, then wires the
 * header's return and confirm buttons. Confirm checks the stored login, validates the three fields
 * and posts the old and new password from a background thread. The worker reports back through
 * mHandler. On success it stores the new password in the saved login user and returns to
 * LoginActivity; on failure it passes the server JSON to handleError.
 */
package com.talmelia.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class PasswordModifyActivity extends CommonActivity implements OnClickListener{
	private TextView tv_title;
	private EditText et_original;
	private EditText et_password;
	private EditText et_confirm_password;
	private ImageView iv_return;
	private ImageView iv_confirm;
	/**
	 * Built once in initResources and read later by the worker thread.
	 */
	private String pwd_modify_url = null;
	private HashMap<String, String> fieldToValue = null;
	private boolean buildSuccess = false;
	private LoginUser nowUser = null;
	private HashMap<String, String> registerInfo = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_auth_modify_password);
		this.initResources();
		this.initViews();
	}
	

    @SuppressWarnings("deprecation")
	private void initViews(){
    	this.tv_title = (TextView) this.findViewById(R.id.k_header_tv_title);
    	this.tv_title.setText(this.getResources().getString(R.string.k_auth_act_modify_password_tv_title));
    	this.tv_title.setVisibility(View.VISIBLE);
    	
    	this.et_original = (EditText) this.findViewById(R.id.k_auth_act_modify_password_et_original);
    	this.et_password = (EditText) this.findViewById(R.id.k_auth_act_modify_password_et_password);
    	this.et_confirm_password = (EditText) this.findViewById(R.id.k_auth_act_modify_password_et_confirm_password);
    	this.iv_return = (ImageView) this.findViewById(R.id.k_header_iv_return);
    	this.iv_confirm = (ImageView) this.findViewById(R.id.k_header_iv_confirm);
        this.setListeners();
    }
	
    private void setListeners(){
    	for(int id : new int[]{R.id.k_header_iv_return,R.id.k_header_iv_confirm}){
    		View view = this.findViewById(id);
    		if(view != null) {
    			view.setOnClickListener(this);
    		}
    	}
    }
	
	private void initResources(){
		String serverUrl = NetUtils.getServerUrl(this);
		String token = this.getToken();
		// The string resource is a format pattern that receives the server URL; the token is then
		// appended raw, and a null token appends nothing.
		this.pwd_modify_url = String.format(this.getResources().getString(R.string.modify_password_url), serverUrl);
		this.pwd_modify_url += (token == null ? "" : token);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
	    	this.jumpToLoginUI();
	    	break;
		case R.id.k_header_iv_confirm:
			   this.nowUser = SharedPreferencesUtil.getLoginUser(this);
			   if(this.nowUser == null || this.nowUser.user_name == null || "".equals(this.nowUser.user_name)){
			    	 this.showToast("您还没有登录,请先登录!");
			    	 this.jumpToLoginUI();
			    	 return;
			   }
			   // A true result means the input was rejected, so the click ends without a request.
			   // The fields are lowercased here just as in modifyPassword, so the values checked
			   // are the values sent.
			   boolean validRst = AuthValidCheckHelper.checkModifyPasswordNotValid(
				("" + this.et_original.getText()).toLowerCase(),
				("" + this.et_password.getText()).toLowerCase(), 
				("" + this.et_confirm_password.getText()).toLowerCase(), 
				this);
			   if(validRst){
				   return;
			   }
			   // Starting the request before showing the dialog is harmless: the reply is handled
			   // on this thread through mHandler and cannot run before onClick returns.
			   this.modifyPassword();
			   this.showProgress(this.getResources().getString(R.string.modifying_password_msg));
			break;
		default:
			break;
		}
	}
	
    private void jumpToLoginUI(){
   	    Intent intent = new Intent(this, LoginActivity.class);
        this.startActivity(intent);
   	    this.finish();
   }
    
    /**
     * Re-reads the fields on a worker thread so the network call stays off the UI thread. It
     * reports only by Message: 5009 with the new password when NetUtils.isSuccessful accepts the
     * response, otherwise 5010 with the raw JSON.
     */
    private void modifyPassword(){
    	new Thread(){
    		@Override
			public void run() {
    			String oriPsw = ("" + PasswordModifyActivity.this.et_original.getText()).toLowerCase();
    			String formPsw = ("" + PasswordModifyActivity.this.et_password.getText()).toLowerCase();
    			HashMap<String, String> request = new HashMap<String, String>();
    			request.put("oldpassword", oriPsw);
    			request.put("newpassword", formPsw);
    			JSONObject jsonObj = LoginUtil.modifyPassword(PasswordModifyActivity.this.pwd_modify_url,request);
    			Message message = Message.obtain();
    			if(NetUtils.isSuccessful(jsonObj)){
    				message.obj = formPsw;
    				message.what = 5009;
    			}else{
    				message.obj = jsonObj;
    				message.what = 5010;
    			}
    			PasswordModifyActivity.this.mHandler.sendMessage(message);
    		}
    	}.start();
    }
	
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, where dialogs and toasts may be touched.
     */
    private Handler mHandler = new Handler(){
    	@Override
		public void handleMessage(Message message) {
    		if(message.what == 2102){
    			PasswordModifyActivity.this.closeProgressDialog();
    			Toast.makeText(PasswordModifyActivity.this, R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
    			JSONObject jsonObj = (JSONObject) message.obj;
    		}else if(message.what == 2103){
    			PasswordModifyActivity.this.closeProgressDialog();
    			JSONObject jsonObj = (JSONObject) message.obj;
    			PasswordModifyActivity.this.handleError(jsonObj,R.string.modify_failed_msg);
    		}else if(message.what == 5009){
    			// Success: the new password, lowercased as it was sent, replaces user_password in
    			// the application's login info. That record is saved to shared preferences before
    			// returning to the login screen.
    			PasswordModifyActivity.this.closeProgressDialog();
    			Toast.makeText(PasswordModifyActivity.this, R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
    			String modifPsw = (String) message.obj;
    			LoginUser nowUser = KApplication.getSharedApplication().getLoginInfo();
				nowUser.user_password = modifPsw;
				SharedPreferencesUtil.saveLoginUser(PasswordModifyActivity.this, nowUser);
    			PasswordModifyActivity.this.jumpToLoginUI();
    			PasswordModifyActivity.this.finish();
    		}else if(message.what == 5010){
					// Failure: handleError receives the server JSON together with
					// modify_failed_msg.
					PasswordModifyActivity.this.closeProgressDialog();
					JSONObject jsonObj = (JSONObject) message.obj;
					PasswordModifyActivity.this.handleError(jsonObj,R.string.modify_failed_msg);
			}
		}
    };

	@Override
	public String[] getCacheFile() {
		return null;
	}
}

/*
 * Lets the user switch their own reminders and relatives' reminders on or off, saving the choice
 * to the server before keeping it locally. A toggle click copies its new state into the matching
 * field and starts a background request carrying both switches. The result returns to the main
 * thread through the handler, which stores both states in preferences on success or flips the
 * changed one back on failure.
 */
package com.talmelia.remindalarm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

public class RemindSettingActivity extends CommonActivity implements
		View.OnClickListener {
	
	/**
	 * Message codes the request thread sends to the handler.
	 */
	protected static final int SAVESUCCESS = 10010;
	protected static final int SAVEFAILED = 10086;
	private FrameLayout k_header_iv_return ;
	private TextView k_header_tv_title;
	private ToggleButton tog_rem_set_my;
	private ToggleButton tog_rem_set_friend ;
	/**
	 * Built once in onCreate from the resource template filled with the server address, with the
	 * token appended (empty when null); the switch parameters are added per request.
	 */
	private String update_kinship_reminder_conf_url;
	private boolean myremindState = false;
	private boolean friendremindState = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_remind_setting);
		String severUrl = NetUtils.getServerUrl(this);
		String url = this.getResources().getString(R.string.update_kinship_reminder_conf_url);
		update_kinship_reminder_conf_url = String.format(url, severUrl);
		String token = getToken();
		token =(token==null)?"":token;
		update_kinship_reminder_conf_url+=token;
		initview();
		setclick();
	}

	private void initview(){
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_tv_title.setText("亲友提醒");
		k_header_tv_title.setText("提醒管理");
		tog_rem_set_my = (ToggleButton) findViewById(R.id.tog_rem_set_my);
		tog_rem_set_friend = (ToggleButton) findViewById(R.id.tog_rem_set_friend);
		myremindState = SharedPreferencesUtil.getMyRemind(getApplicationContext());
		friendremindState = SharedPreferencesUtil.getOthersRemind(getApplicationContext());
		tog_rem_set_my.setChecked(myremindState);
		tog_rem_set_friend.setChecked(friendremindState);
		
	}
	private void setclick(){
		k_header_iv_return.setOnClickListener(this);
		tog_rem_set_my.setOnClickListener(this);
		tog_rem_set_friend.setOnClickListener(this);
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch the views and state fields.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case SAVESUCCESS:
				// Preferences are written only after the server confirms, so the receiver's
				// getMyRemind check follows the saved state.
				SharedPreferencesUtil.saveMyRemind(getApplicationContext(), myremindState);
				SharedPreferencesUtil.saveOthersRemind(getApplicationContext(), friendremindState);
				break;
			case SAVEFAILED:
				Toast.makeText(RemindSettingActivity.this, "保存失败，请稍候重试", 0).show();
				// 保存失败时还原被切换的开关状态
				if((Integer)msg.obj == 0){
					 // msg.obj is the index given to postStatusToServer: 0 undoes the own switch,
					 // 1 the relatives switch, and the toggles are then resynced to the fields.
					 myremindState = !myremindState;
				}else if((Integer)msg.obj == 1){
					friendremindState = !friendremindState;
				}
				tog_rem_set_my.setChecked(myremindState);
				tog_rem_set_friend.setChecked(friendremindState);
				break;

			}
			
		};
	};
	private void postStatusToServer(final int  index){
		if(Util.getNetworkIsAvailable(getApplicationContext())){
			showProgress("正在保存…");
			// Both switches go out on every save, e.g. own on and relatives off gives
			// &myselfSwitch=1&othersSwitch=0.
			final String requestUrl = this.update_kinship_reminder_conf_url + "&myselfSwitch="+(myremindState?"1":"0")
					+"&othersSwitch="+(friendremindState?"1":"0");
			new Thread(){
				public void run() {
					Message message = Message.obtain();
					// The index rides on the failure message so the handler knows which switch to
					// undo; the success path sends an empty message instead.
					message.obj = index;
					
					try {
						org.json.JSONObject result =Util.getContent(requestUrl);
						if(Util.isSuccessful(result)){
							handler.sendEmptyMessage(SAVESUCCESS);
						}else {
							message.what = SAVEFAILED;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						// Any exception from the request counts as a failed save.
						message.what = SAVEFAILED;
						handler.sendMessage(message);
						e.printStackTrace();
					}
				};
			}.start();
		}else {
			Toast.makeText(this, "网络状态不可用，请稍候重试", 0).show();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			finish();
			break;
		case R.id.tog_rem_set_my:
			// The toggle has already changed its checked state when the click arrives, so the
			// field takes the new value before posting.
			myremindState = tog_rem_set_my.isChecked();
			postStatusToServer(0);
			break;
		case R.id.tog_rem_set_friend:
			friendremindState = tog_rem_set_friend.isChecked();
			postStatusToServer(1);
			break;
		default:
			break;
		}
		
	}
	
}

/*
 * Collects a feedback title and body, checks login, non-empty content and network in onClick, then
 * runs SubmitFeedback to post them. onClick stores both texts in refeed_title and refeed_content
 * before starting the task, and doInBackground reads those fields through getMessageInfo, so the
 * order matters. The request URL comes from addMessageUrl. The task reports back by posting
 * SUBMIT_OK or SUBMIT_FAILED to mHandler, which shows the toast on the thread that created the
 * activity.
 */
package com.talmelia.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.MyProfileActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class ReqFeedBackActivity extends CommonActivity implements View.OnClickListener {

	private View k_header_iv_return;
	private TextView tv_title;
	private EditText kk_refeed_title;
	private EditText kk_refeed_content;
	private Button kk_refeed_button;
	private String refeed_title;
	private String refeed_content;
	
	private Button k_header_btn_confirm;

	static final int SUBMIT_OK = 123456;
	static final int SUBMIT_FAILED = 654321;
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * the UI thread. Messages come from doInBackground; msg.obj carries the response, but no case
	 * reads it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_OK:
					Util.ToastShow(ReqFeedBackActivity.this, "提交反馈成功！感谢您的宝贵意见!");
					// On success both inputs are cleared before leaving the screen.
					kk_refeed_title.setText("");
					kk_refeed_content.setText("");
					onBackPressed();
				break;
			case SUBMIT_FAILED:
					Util.ToastShow(ReqFeedBackActivity.this, "提交反馈失败！请稍后重试!");
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_reqfeed_back);

		k_header_iv_return = findViewById(R.id.k_header_iv_return);

		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText("意见反馈");
		tv_title.setVisibility(View.VISIBLE);
		
		View k_header_layout_confirm = findViewById(R.id.k_header_layout_confirm);
		if (k_header_layout_confirm != null)
			k_header_layout_confirm.setVisibility(View.VISIBLE);
		
		k_header_btn_confirm = (Button) findViewById(R.id.k_header_btn_confirm);
		k_header_btn_confirm.setText("发送");

		kk_refeed_title = (EditText) findViewById(R.id.kk_refeed_title);
		kk_refeed_content = (EditText) findViewById(R.id.kk_refeed_content);

		kk_refeed_button = (Button) findViewById(R.id.kk_refeed_button);

		kk_refeed_button.setOnClickListener(this);
		k_header_iv_return.setOnClickListener(this);
		k_header_btn_confirm.setOnClickListener(this);
		
		// Marks MyProfileActivity as the page this screen was opened from, by writing it into this
		// activity's own intent.
		if (getIntent() != null)
			getIntent().putExtra("from_page_qualified_class_name", MyProfileActivity.class.getName());
	}

	private void showActivity(Class<?> klass) {
		startActivity(new Intent(this, klass));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			finish();
			break;
		// The header confirm button and the in-form button fall through to the same submission
		// path.
		case R.id.k_header_btn_confirm:
		case R.id.kk_refeed_button:
			if(!KApplication.getSharedApplication().isLogin()){
				KUtil.showToast(this, "请登录以后再提交反馈!");
				return;
			}
			
			// These fields must be set before execute, since the background task reads them rather
			// than taking them as arguments.
			refeed_title = kk_refeed_title.getText().toString();
			refeed_content = kk_refeed_content.getText().toString();
			// Only the content is required.
			if (refeed_content.isEmpty()) {
				KUtil.showToast(this, "反馈内容不能为空");
				return;
			}

			if (!Util.getNetworkIsAvailable(this)) {
				KUtil.showToast(this, "网络连接不可用,请稍后重试");
				return;
			}
			
			SubmitFeedback iSubmitFeedback = new SubmitFeedback(this);
			String url = addMessageUrl();
			iSubmitFeedback.execute(url);
			
			AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.FeedbackSubmit));
		break;
		default:
			break;
		}

	}
	/**
	 * Only the advice value is cut. A 250-character body is sent as its first 200 characters,
	 * while the title goes through unchanged.
	 */
	public HashMap<String, String> getMessageInfo(String refeed_title, String refeed_content) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		// the content is cut to 200 characters
		String ad = refeed_content;
		if(ad != null && ad.length() > 200){
			ad =ad.substring(0,200);
		}
		params.put("title", refeed_title);
		
		params.put("advice", ad);
		return params;
	}
	/**
	 * The server base URL is placed into the format string, and the token is appended to the end
	 * when it is non-null. A null token leaves the URL unchanged.
	 */
	public String addMessageUrl() {
		String sig = NetUtils.getToken();
		String home = NetUtils.getServerUrl(this);
		String url_fmt = this.getResources().getString(R.string.add_message_url_v2);
		String url = String.format(url_fmt, home);
		if (null != sig) {
			url += sig;
		} else {
			url += "";
		}
		return url;
	}

	/**
	 * The string passed to execute is the full request URL. The UI result is delivered by message
	 * rather than through onPostExecute.
	 */
	class SubmitFeedback extends AsyncTask<String, Void, String> {
		private Context mContext;
		private ProgressDialog pBar;

		public SubmitFeedback(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("正在提交，请稍候！");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute only dismisses the dialog; the returned string is not used here.
			closeProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			
			HashMap<String, String> param = null;
			param = getMessageInfo(refeed_title, refeed_content);
			JSONObject object = null;
			try {
				// If this throws, object stays null and is still passed to isSuccessful below.
				object = NetUtils.saveGuardian(params[0], param);	
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String ret = "SUBMIT_FAILED";
			Message msg = Message.obtain();
			msg.obj = object;
			if (Util.isSuccessful(object)) {
				ret = "SUBMIT_OK";
				msg.what = SUBMIT_OK;
				KLog.d("ZDY", ret);
			} else {
				msg.what = SUBMIT_FAILED;
				KLog.d("ZDY", ret);
			}
			// Sending from the worker thread is what moves the result onto mHandler's thread for
			// the toast and field clearing.
			mHandler.sendMessage(msg);
			return ret;
		}
	}
}

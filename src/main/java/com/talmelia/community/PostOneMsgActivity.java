/*
 * Screen for posting a new question. initViews sets the layout and header, and a click on the
 * confirm button runs onConfirm, which checks the trimmed title and content and then calls submit.
 * submit posts the form on a background thread and hands the result JSON to mHandler on the main
 * thread. mHandler closes the progress dialog, then either shows the success text and finishes, or
 * shows the server's requestStatus or the fallback failure text. Subclasses override initViews and
 * onConfirm and reuse initHeader and submit.
 */
package com.talmelia.community;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 发布新问题（论坛右上角的发帖按钮进入，需已登录）。回复页沿用这里的页头和提交流程。
 */
public class PostOneMsgActivity extends CommonActivity implements View.OnClickListener {

	private EditText et_title;
	private EditText et_content;
	/**
	 * Set by each submit call and read when the response arrives, so a second submit before the
	 * first answers overwrites them.
	 */
	private String doneText;
	private String failText;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeProgressDialog();
			JSONObject json = (JSONObject) msg.obj;
			if (NetUtils.isSuccessful(json)) {
				showToast(doneText);
				finish();
			} else {
				// A null response or an empty requestStatus falls back to failText; otherwise the
				// server's text is shown.
				String status = json == null ? "" : json.optString("requestStatus");
				showToast(TextUtils.isEmpty(status) ? failText : status);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	protected void initViews() {
		setContentView(R.layout.community_post_msg);
		// Connects the confirm button and the back arrow to this activity's onClick.
		initHeader("发布问题", "发布");
		et_title = (EditText) findViewById(R.id.et_post_title);
		et_content = (EditText) findViewById(R.id.et_post_content);
	}

	protected void initHeader(String title, String confirmText) {
		((TextView) findViewById(R.id.k_header_tv_title)).setText(title);
		findViewById(R.id.k_header_layout_confirm).setVisibility(View.VISIBLE);
		Button k_header_btn_confirm = (Button) findViewById(R.id.k_header_btn_confirm);
		k_header_btn_confirm.setText(confirmText);
		k_header_btn_confirm.setOnClickListener(this);
		findViewById(R.id.k_header_iv_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			finish();
			break;
		case R.id.k_header_btn_confirm:
			onConfirm();
			break;
		}
	}

	protected void onConfirm() {
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		// Both fields are trimmed first, so input made only of whitespace counts as empty.
		if (title.isEmpty()) {
			showToast("请输入问题标题");
			return;
		}
		if (content.isEmpty()) {
			showToast("请输入问题内容");
			return;
		}
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("questionTitle", title);
		body.put("questionContent", content);
		submit(R.string.bbs_add_question, body, "正在发布...", "发布成功", "发布失败，请稍后重试");
	}

	/**
	 * 以表单 POST 到 urlRes（相对服务器地址，末尾接 token），结果在 mHandler 中提示；成功后关闭本页。
	 */
	protected void submit(final int urlRes, final HashMap<String, String> body, String progressText, String doneText, String failText) {
		// When offline, a toast is shown and the method returns before any progress dialog
		// appears.
		if (!NetUtils.getNetworkIsAvailable(this)) {
			showToast(R.string.neterror);
			return;
		}
		this.doneText = doneText;
		this.failText = failText;
		showProgress(progressText);
		new Thread() {
			public void run() {
				String token = LoginUtil.getToken();
				// The token is appended with no separator, and a null token adds nothing. The URL
				// resource string therefore has to end with whatever precedes the token.
				String url = NetUtils.getServerUrl(getApplicationContext()) + "/" + getString(urlRes)
						+ (token == null ? "" : token);
				JSONObject result = NetUtils.postInfo(url, body, null, null, false);
				// Carries the result, which may be null, back to mHandler on the main thread.
				mHandler.sendMessage(mHandler.obtainMessage(0, result));
			}
		}.start();
	}
}

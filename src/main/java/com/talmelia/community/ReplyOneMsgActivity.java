/*
 * Reply screen that reuses the parent's header and submit flow. initViews reads questionId, the
 * question title and the author name from the intent. onConfirm checks the trimmed reply and sends
 * it together with that questionId.
 */
package com.talmelia.community;

import android.widget.EditText;
import android.widget.TextView;

import com.talmelia.R;

import java.util.HashMap;

/**
 * 回复一个问题。由问题详情页带着 questionId、questionTitle、real_name 打开；
 * 回复成功后关闭，详情页在 onResume 中重新加载回复列表。
 */
public class ReplyOneMsgActivity extends PostOneMsgActivity {

	private int questionId;
	private EditText et_reply;

	@Override
	protected void initViews() {
		setContentView(R.layout.community_reply_msg);
		initHeader("回复", "发送");
		// Defaults to 0 when the extra is missing, and 0 is then sent as the questionId.
		questionId = getIntent().getIntExtra("questionId", 0);
		((TextView) findViewById(R.id.tv_reply_question_title)).setText(getIntent().getStringExtra("questionTitle"));
		((TextView) findViewById(R.id.tv_reply_question_name)).setText(getIntent().getStringExtra("real_name"));
		et_reply = (EditText) findViewById(R.id.et_reply_content);
	}

	@Override
	protected void onConfirm() {
		// Trimmed first, so a reply made only of whitespace is rejected before anything is sent.
		String comment = et_reply.getText().toString().trim();
		if (comment.isEmpty()) {
			showToast("请输入回复内容");
			return;
		}
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("questionId", questionId + "");
		body.put("comment", comment);
		submit(R.string.bbs_add_comment, body, "正在发送...", "回复成功", "回复失败，请稍后重试");
	}
}

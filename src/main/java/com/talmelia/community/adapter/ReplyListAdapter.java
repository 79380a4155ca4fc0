/*
 * Adapter for a question's replies. Each row shows avatar, name, relative time and text, plus a
 * report link that is hidden on the viewer's own replies. A report click checks the network and
 * shows a progress message. A background thread then calls the report URL and sends 5041 or 5042,
 * with the result JSON, to the handler the caller passed in. The list, questionId, handler and the
 * viewer's own id are fixed at construction.
 */
package com.talmelia.community.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.community.bean.BbsReplyBean;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.ShowHintUtil;
import com.talmelia.utils.Util;

import org.json.JSONObject;

import java.util.List;

/**
 * 问题详情页的回复列表。每条回复可被举报（自己的回复除外），结果以 5041（成功）/5042（失败）
 * 交给详情页的 handler，obj 为服务器返回的 JSONObject。
 */
public class ReplyListAdapter extends BaseAdapter {

	private Activity context;
	private List<BbsReplyBean> list;
	private int questionId;
	private Handler handler;
	/**
	 * Compared with each reply's userId to hide the report link on the viewer's own replies.
	 */
	private int myId;

	public ReplyListAdapter(Activity context, List<BbsReplyBean> list, int questionId, Handler handler, int myId) {
		this.context = context;
		this.list = list;
		this.questionId = questionId;
		this.handler = handler;
		this.myId = myId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public BbsReplyBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.community_reply_list_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.iv_reply_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_reply_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_reply_time);
			holder.comment = (TextView) convertView.findViewById(R.id.tv_reply_comment);
			holder.report = (TextView) convertView.findViewById(R.id.tv_reply_report);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BbsReplyBean reply = getItem(position);
		Util.getImageLoader(reply.getHeaderImage(), holder.head, R.drawable.default_photo);
		holder.name.setText(reply.getReal_name());
		holder.time.setText(CommunityUtil.getInfoTime(reply.getInsertTime()));
		holder.comment.setText(reply.getComment());
		// Both branches set the visibility, so a recycled row does not keep the previous reply's
		// state.
		if (reply.getUserId() == myId) {
			holder.report.setVisibility(View.GONE);
		} else {
			holder.report.setVisibility(View.VISIBLE);
			// A new listener is set on every bind and captures this row's reply, so a recycled
			// view reports the correct comment id.
			holder.report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					report(reply.getId());
				}
			});
		}
		return convertView;
	}

	/** 举报一条回复 */
	private void report(final int commentId) {
		// When offline, only a toast is shown: no progress message appears and nothing is sent to
		// the handler.
		if (!NetUtils.getNetworkIsAvailable(context)) {
			ShowHintUtil.showToast(R.string.neterror, context);
			return;
		}
		ShowHintUtil.showProgress("正在举报...", context);
		new Thread() {
			public void run() {
				String token = LoginUtil.getToken();
				// The token follows the resource string directly, then questionId and commentId
				// are appended as query parameters; e.g. questionId 12 and commentId 7 end the URL
				// in &questionId=12&commentId=7.
				String url = NetUtils.getServerUrl(context) + "/" + context.getResources().getString(R.string.bbs_report_comment)
						+ (token == null ? "" : token) + "&questionId=" + questionId + "&commentId=" + commentId;
				JSONObject result = NetUtils.getContent(url);
				Message msg = Message.obtain();
				// Any result that isSuccessful rejects gives 5042. The result JSON is sent along
				// in both cases.
				msg.what = NetUtils.isSuccessful(result) ? 5041 : 5042;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static class ViewHolder {
		ImageView head;
		TextView name, time, comment, report;
	}
}

/*
 * ListView adapter that inflates one question row per item and recycles rows through a ViewHolder
 * kept in the view tag. setList swaps in the caller's list and redraws, and getCount treats a null
 * list as empty. getView fills in the avatar, title, content, author, relative time, answer count
 * and a status badge.
 */
package com.talmelia.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.utils.Util;

import java.util.LinkedList;

/**
 * 最新问答列表的适配器。列表对象由调用方持有，setList 之后按位置直接对应。
 */
public class HypertensionQAAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount works before setList. setList keeps the caller's own list object,
	 * so later changes by the caller appear after notifyDataSetChanged.
	 */
	private LinkedList<CommunityInfo> list = new LinkedList<CommunityInfo>();

	public HypertensionQAAdapter(Context context) {
		this.context = context;
	}

	public void setList(LinkedList<CommunityInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CommunityInfo getItem(int position) {
		// No bounds check; the ListView only asks for positions below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given. Otherwise the holder stored in
		// the tag saves repeating the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.community_question_list_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.iv_question_head);
			holder.title = (TextView) convertView.findViewById(R.id.tv_question_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_question_content);
			holder.name = (TextView) convertView.findViewById(R.id.tv_question_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_question_time);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_question_comment_count);
			holder.status = (TextView) convertView.findViewById(R.id.tv_question_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityInfo info = getItem(position);
		// default_photo is passed as the fallback drawable for the avatar.
		Util.getImageLoader(info.getHeaderImage(), holder.head, R.drawable.default_photo);
		holder.title.setText(info.getQuestionTitle());
		holder.content.setText(info.getQuestionContent());
		holder.name.setText(info.getReal_name());
		holder.time.setText(CommunityUtil.getInfoTime(info.getInsertTime()));
		// e.g. a count of 3 becomes the text 3个回答.
		holder.commentCount.setText(info.getCommentCount() + "个回答");
		// 置顶优先于热帖，与详情页一致
		if (info.getIsRecommend() != 0) {
			holder.status.setText("置顶");
			holder.status.setBackgroundResource(R.drawable.k_community_heat_is_stick);
			holder.status.setVisibility(View.VISIBLE);
		} else if (info.getIsHot() != 0) {
			holder.status.setText("热帖");
			holder.status.setBackgroundResource(R.drawable.k_community_heat_is_hot);
			holder.status.setVisibility(View.VISIBLE);
		} else {
			// Every branch sets the visibility, so a recycled row never keeps a badge from a
			// previous item.
			holder.status.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView head;
		TextView title, content, name, time, commentCount, status;
	}
}

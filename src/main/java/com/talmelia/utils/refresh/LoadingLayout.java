/*
 * A TextView used as the header or footer of PullToRefreshBase. Its State picks the text, and the
 * header may add a last-updated line. PullToRefreshBase sets its height. getContentSize is both
 * the height to expand to and the pull distance that arms a release.
 */
package com.talmelia.utils.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下拉刷新的头部 / 上拉加载的底部, 用文字显示当前状态
 */
public class LoadingLayout extends TextView implements ILoadingLayout {

	private final boolean isHeader;
	private State state = State.NONE;
	private int contentSize;
	private CharSequence lastUpdatedLabel;

	public LoadingLayout(Context context, boolean isHeader) {
		super(context);
		this.isHeader = isHeader;
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// 50dp, which is used as both the threshold and the expanded height.
		contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		// RESET has no case, so it shows the default pull hint.
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
		// Re-applies the current state so the new label shows at once.
		setState(state);
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state) {
		this.state = state;
		// NONE keeps whatever text is already shown.
		if (state == State.NONE) {
			return;
		}
		String text;
		switch (state) {
		case RELEASE_TO_REFRESH:
			text = isHeader ? "松开刷新" : "松开加载更多";
			break;
		case REFRESHING:
		case LOADING:
			text = isHeader ? "正在刷新..." : "正在加载...";
			break;
		case NO_MORE_DATA:
			text = "没有更多数据了";
			break;
		default:
			text = isHeader ? "下拉刷新" : "上拉加载更多";
			break;
		}
		// Only the header shows the label, on a second line. An empty label is skipped.
		if (isHeader && lastUpdatedLabel != null && lastUpdatedLabel.length() > 0) {
			text = text + "\n最后更新: " + lastUpdatedLabel;
		}
		setText(text);
	}

	@Override
	public int getContentSize() {
		return contentSize;
	}

	@Override
	public void onPull(float scrollValue) {
		if (state == State.REFRESHING || state == State.LOADING) {
			return;
		}
		// Footers also use RELEASE_TO_REFRESH. PullToRefreshBase checks only that state to decide
		// whether a release starts work.
		setState(scrollValue >= contentSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}
}

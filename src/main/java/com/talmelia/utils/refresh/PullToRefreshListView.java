/*
 * Provides a ListView as the refreshable content. It reports top and bottom readiness from the
 * positions of the visible children. As the list's scroll listener, it starts loading when
 * scrolling stops at the bottom and scroll loading is on.
 */
package com.talmelia.utils.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉(或滚动到底部)加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Runs inside the base constructor, so the listener is in place before any scrolling.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		View c = mRefreshableView.getChildAt(0);
		// With no child laid out, for example an empty list, a pull-down is always allowed.
		if (c == null)
			return true;
		return mRefreshableView.getFirstVisiblePosition() == 0 && c.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mRefreshableView.getAdapter();
		// With no adapter or no items, a pull-up is allowed.
		if (adapter == null || adapter.getCount() == 0)
			return true;
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		// The last item must be visible and its bottom must lie within the list's height.
		return mRefreshableView.getLastVisiblePosition() == adapter.getCount() - 1
				&& last != null && last.getBottom() <= mRefreshableView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部时自动加载更多
		if (isScrollLoadEnabled() && scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()
				&& mRefreshableView.getAdapter() != null && mRefreshableView.getAdapter().getCount() > 0) {
			// Returns without doing anything if a refresh or load is already running.
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

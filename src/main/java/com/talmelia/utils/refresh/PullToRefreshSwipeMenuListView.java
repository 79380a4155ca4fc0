/*
 * Wraps a SwipeMenuListView in the pull-to-refresh base class. It creates the list and answers the
 * two edge tests that tell the base whether a pull may start at the top or the bottom.
 */
package com.talmelia.utils.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class PullToRefreshSwipeMenuListView extends PullToRefreshBase<SwipeMenuListView> {
	public PullToRefreshSwipeMenuListView(Context context) {
		this(context, null);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context,
													  AttributeSet attrs) {
		return new SwipeMenuListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Pull-down is allowed when the list shows no rows, or when adapter position 0 is first
		// and its top sits exactly at 0.
		View c = mRefreshableView.getChildAt(0);
		if (c == null)
			return true;
		return (mRefreshableView.getFirstVisiblePosition() == 0)
				&& (c.getTop() == 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		// An empty adapter always allows pull-up. Otherwise the last adapter item must be visible
		// and its bottom must not extend past this wrapper's height.
		if (mRefreshableView.getAdapter().getCount() == 0)
			return true;
		return (mRefreshableView.getLastVisiblePosition() == mRefreshableView
				.getAdapter().getCount() - 1)
				&& (mRefreshableView
						.getChildAt(mRefreshableView.getChildCount() - 1)
						.getBottom() <= getHeight());
	}

}

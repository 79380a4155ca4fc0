/*
 * An ExpandableListView that tells PullToRefreshLayout, through Pullable, whether it is at its top
 * or bottom edge. An empty list allows pulling both ways.
 */
package com.talmelia.utils.expanrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新、上拉加载的ExpandableListView
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {

	public PullableExpandableListView(Context context) {
		super(context);
	}

	public PullableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		// The first row must be visible and its top not above the list's top. With no child laid
		// out yet, this returns false.
		return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		// The last adapter position must be visible and its bottom must fit inside the measured
		// height.
		return getLastVisiblePosition() == getCount() - 1 && getChildAt(getChildCount() - 1) != null
				&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
	}
}

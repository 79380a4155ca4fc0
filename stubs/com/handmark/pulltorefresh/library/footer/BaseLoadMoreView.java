// Stand-in for the pull-to-refresh library's footer base class: a RecyclerView decoration that keeps
// mLoadMorePadding pixels free below the last item and lets the subclass draw there.
package com.handmark.pulltorefresh.library.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseLoadMoreView extends RecyclerView.ItemDecoration {
	/** Height of the footer area below the last item, in pixels. */
	protected int mLoadMorePadding;

	public BaseLoadMoreView(Context context, RecyclerView parent) {
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.Adapter adapter = parent.getAdapter();
		if (adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
			outRect.set(0, 0, 0, mLoadMorePadding);
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		onDrawLoadMore(c, parent);
	}

	/** Draws the footer; the base class draws nothing. */
	protected void onDrawLoadMore(Canvas canvas, RecyclerView parent) {
	}
}

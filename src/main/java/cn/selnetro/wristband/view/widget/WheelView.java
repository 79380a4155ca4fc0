/*
 * Vertical LinearLayout that rebuilds all its rows from a WheelViewAdapter whenever the adapter,
 * the row count or the current index changes. Rows outside the adapter's range are filled with
 * empty items so the current item stays in the middle; the current row is opaque and the others
 * are dimmed. Dragging by one row height moves the index by one, clamped to the list bounds.
 */
package cn.selnetro.wristband.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.selnetro.wristband.view.widget.adapter.WheelViewAdapter;

/**
 * 滚轮选择器：竖直显示当前项及其上下各几项，上下拖动切换当前项
 */
public class WheelView extends LinearLayout {

	private static final float UNSELECTED_ALPHA = 0.4f;

	private WheelViewAdapter mViewAdapter;

	/**
	 * Number of rows built; an odd count keeps the current item exactly centered.
	 */
	private int mVisibleItems = 5;

	private int mCurrentItem;

	private float mLastY;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		// A new adapter always starts at index 0.
		mCurrentItem = 0;
		rebuild();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamped to the list: with 10 items, 12 becomes 9 and -3 becomes 0.
		mCurrentItem = Math.max(0, Math.min(index, mViewAdapter.getItemsCount() - 1));
		rebuild();
	}

	/**
	 * 当前项在中间行；偶数行时上方多一行
	 */
	private void rebuild() {
		removeAllViews();
		if (mViewAdapter == null) {
			return;
		}
		// Example: current 0 with 5 rows gives first -2, so indices -2 to 2; getItem returns null
		// for -2 and -1, and empty items fill the top two rows.
		int first = mCurrentItem - mVisibleItems / 2;
		for (int i = first; i < first + mVisibleItems; i++) {
			// null is passed as convertView, so no view is reused across rebuilds.
			View item = mViewAdapter.getItem(i, null, this);
			if (item == null) {
				item = mViewAdapter.getEmptyItem(null, this);
			}
			item.setAlpha(i == mCurrentItem ? 1f : UNSELECTED_ALPHA);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mViewAdapter == null || getChildCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				// Keeps scrolling parents from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Row height comes from the first child, with a floor of 1 so the division below
				// never divides by zero.
				int itemHeight = Math.max(1, getChildAt(0).getHeight());
				float delta = event.getY() - mLastY;
				if (Math.abs(delta) >= itemHeight) {
					// 向下拖动显示前一项，向上拖动显示后一项
					int steps = (int) (delta / itemHeight);
					setCurrentItem(mCurrentItem - steps);
					mLastY += steps * itemHeight;
				}
				break;
		}
		// While an adapter and rows exist, every event is consumed, including up and cancel.
		return true;
	}
}

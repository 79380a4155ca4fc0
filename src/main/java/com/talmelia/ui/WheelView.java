/*
 * Vertical picker that shows offset*2+1 rows and treats the middle row as the selection. setItems
 * builds one TextView per item and pads offset blank rows above and below, so item i sits in the
 * middle exactly when the scroll position is i*itemHeight. onScrollChanged turns the scroll into
 * an index, and selectItem recolours the rows and notifies the listener. Call setOffset before
 * setItems, since the padding is built there.
 */
package com.talmelia.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件, 中间一项为选中项
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	// 选中项上下各显示的条数
	private int offset = 1;
	private int itemHeight;
	private int selectedIndex = -1;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		// 40dp in pixels, e.g. 80px at density 2; all scroll arithmetic uses this value.
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		// Reset so the next selection fires the listener even if it has the same index as before.
		selectedIndex = -1;
		// The blank padding lets the first and last items reach the middle row.
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		for (String item : items) {
			views.addView(createView(item));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		// Height is fixed to the visible rows only if layout params already exist; an offset of 1
		// gives 3 × itemHeight.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = itemHeight * (offset * 2 + 1);
			setLayoutParams(lp);
		}
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(item);
		return tv;
	}

	/**
	 * Selects right away; the listener fires here, and the later scroll maps to the same index, so
	 * there is no second call.
	 */
	public void setSeletion(final int position) {
		selectItem(position);
		// 布局之后才能滚动到该项
		post(new Runnable() {
			@Override
			public void run() {
				// Scroll offset position*itemHeight puts that item in the middle row because of
				// the padding above it.
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.onWheelViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Rounds to the nearest row: with 80px rows, t=130 gives 1.625, which rounds to 2.
		selectItem(Math.round((float) t / itemHeight));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 停在最近的一项上
			post(new Runnable() {
				@Override
				public void run() {
					// Snaps to the row that the last scroll change selected.
					smoothScrollTo(0, selectedIndex * itemHeight);
				}
			});
		}
		return super.onTouchEvent(ev);
	}

	private void selectItem(int index) {
		// Clamps into the item range; with no items the upper clamp gives -1, and the check below
		// returns.
		if (index < 0) {
			index = 0;
		}
		if (index > items.size() - 1) {
			index = items.size() - 1;
		}
		// An unchanged index returns early, so the listener fires once per change.
		if (index == selectedIndex || index < 0) {
			return;
		}
		selectedIndex = index;
		// The selected row's child index is index+offset because of the blank rows above; every
		// other row gets the second colour.
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == index + offset ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
		}
		if (onWheelViewListener != null) {
			onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}
}

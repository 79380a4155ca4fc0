// Stand-in for the SwipeMenuListView library: one row, the adapter's view with its menu to the right;
// the row scrolls left to show the menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

class SwipeMenuLayout extends ViewGroup {
	View content;
	final SwipeMenu menu;
	final LinearLayout menuView;
	int position;

	SwipeMenuLayout(Context context, View content, SwipeMenu menu, final SwipeMenuListView listView) {
		super(context);
		this.content = content;
		this.menu = menu;
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			LinearLayout button = new LinearLayout(context);
			button.setGravity(Gravity.CENTER);
			button.setBackground(item.background);
			if (item.icon != 0) {
				ImageView icon = new ImageView(context);
				icon.setImageResource(item.icon);
				button.addView(icon);
			}
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
					listView.menuItemClicked(position, SwipeMenuLayout.this.menu, index);
				}
			});
			menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
		}
		addView(content);
		addView(menuView);
	}

	void setContent(View view) {
		if (view != content) {
			removeView(content);
			content = view;
			addView(content, 0);
		}
	}

	int menuWidth() {
		int width = 0;
		for (SwipeMenuItem item : menu.items) {
			width += item.width;
		}
		return width;
	}

	boolean isOpen() {
		return getScrollX() > 0;
	}

	void open() {
		scrollTo(menuWidth(), 0);
	}

	void close() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = content.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = content.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		content.layout(0, 0, width, content.getMeasuredHeight());
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), content.getMeasuredHeight());
	}
}

/*
 * Builds a radial menu from an inflated layout that holds an ArcLayout for the item views and a
 * center hint image. init caches both children once, and each public method forwards to one of
 * them. Callers size the menu with setRadiusAndChildSize, set the span with setArc, and then add
 * items.
 */
package com.talmelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmelia.R;

public class ArcMenu extends RelativeLayout {

	private ArcLayout mArcLayout;
	private ImageView mHintView;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ArcMenu(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflates the layout into this view itself. Every later method needs item_layout and
	 * control_hint in that layout, or the casts and calls fail.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.arc_menu, this);

		mArcLayout = (ArcLayout) findViewById(R.id.item_layout);
		mHintView = (ImageView) findViewById(R.id.control_hint);

	}

	public void setCenterImage(int resId) {
		mHintView.setImageResource(resId);
	}

	/**
	 * childButtonRadius为负值时取radius
	 * 
	 * @param radius
	 * @param childButtonRadius
	 */
	public void setRadiusAndChildSize(int radius, int childButtonRadius) {

		// A negative child size means each item gets the same size as the radius.
		if (childButtonRadius < 0) {
			childButtonRadius = radius;
		}

		mArcLayout.setRadius(radius);
		mArcLayout.setChildSize(childButtonRadius);

		// 正中间的按钮不要遮住子按钮，就得控制它的大小
		int h = (mArcLayout.getRadius() - childButtonRadius / 2) * 3 / 2;

		// The side length h comes from the radius that ArcLayout reports, so the center image
		// stays inside the ring of items. For example, radius 200 and child 80 give (200 - 40) * 3
		// / 2 = 240, using integer math.
		FrameLayout.LayoutParams RL = new FrameLayout.LayoutParams(h, h);
		mHintView.setLayoutParams(RL);

	}

	public void setArc(float fromDegrees, float toDegrees) {
		mArcLayout.setArc(fromDegrees, toDegrees);
	}

	public void setCenterOnClickListener(OnClickListener listener) {
		mHintView.setOnClickListener(listener);
	}

	/**
	 * The item goes into the ArcLayout, not into this view, so its placement follows the arc set
	 * with setArc.
	 */
	public void addItem(View child, OnClickListener listener) {
		mArcLayout.addView(child);
		child.setOnClickListener(listener);
	}

	/**
	 * Clears only the arc items. The inflated ArcLayout and hint image stay, so addItem works
	 * again afterwards.
	 */
	@Override
	public void removeAllViews() {
		mArcLayout.removeAllViews();
	}
}

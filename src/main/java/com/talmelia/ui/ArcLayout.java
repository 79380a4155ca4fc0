/*
 * Places its children at equal angles on a circle of mRadius around its own centre. onMeasure
 * gives itself a fixed square just large enough for a child at any point of that circle and forces
 * every child to mChildSize square. onLayout spaces the children between mFromDegrees and
 * mToDegrees. Each setter calls requestLayout so the new value takes effect.
 */
package com.talmelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子控件沿圆弧排列的布局
 */
public class ArcLayout extends ViewGroup {

	private int mChildSize;
	private int mRadius;
	private float mFromDegrees = 0.0f;
	private float mToDegrees = 360.0f;

	public ArcLayout(Context context) {
		super(context);
	}

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRadius(int radius) {
		this.mRadius = radius;
		requestLayout();
	}

	public int getRadius() {
		return mRadius;
	}

	public void setChildSize(int size) {
		this.mChildSize = size;
		requestLayout();
	}

	public void setArc(float fromDegrees, float toDegrees) {
		this.mFromDegrees = fromDegrees;
		this.mToDegrees = toDegrees;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored: radius 100 and child size 40 give a 240 by 240 view.
		int size = mRadius * 2 + mChildSize;
		setMeasuredDimension(size, size);
		int childSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		float centerX = (r - l) / 2f;
		float centerY = (b - t) / 2f;
		// 整圆时首尾不重合
		float sweep = mToDegrees - mFromDegrees;
		// A full turn shares the sweep among all children so the last one doesn't land on the
		// first; a partial arc puts children at both ends. 4 children over 0–360 get 90° steps,
		// and 3 children over 0–90 get 45°. A single child sits at mFromDegrees.
		float perDegrees = count <= 1 ? 0 : (Math.abs(sweep) >= 360 ? sweep / count : sweep / (count - 1));
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// 0° points right and angles grow clockwise, since screen y grows downward.
			double radians = Math.toRadians(mFromDegrees + perDegrees * i);
			int cx = (int) (centerX + mRadius * Math.cos(radians));
			int cy = (int) (centerY + mRadius * Math.sin(radians));
			// Each child is centred on its point; with an odd child size, integer halving drops a
			// pixel.
			child.layout(cx - mChildSize / 2, cy - mChildSize / 2, cx + mChildSize / 2, cy + mChildSize / 2);
		}
	}
}

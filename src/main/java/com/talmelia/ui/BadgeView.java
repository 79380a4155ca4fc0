/*
 * Text view that stays hidden until show() and sits in a corner of a target view. When it is built
 * with an attached target, applyTo swaps the target out of its parent for a FrameLayout that holds
 * both the target and the badge. Later show() calls then set the badge's gravity and margins from
 * the stored position. The position and margin setters only store values, which take effect at the
 * next show().
 */
package com.talmelia.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件角上的提示标记, 默认隐藏
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;
	private OnShowStateChangeListener onShowStateChangeListener;

	public interface OnShowStateChangeListener {
		void onShow(BadgeView badge);

		void onHide(BadgeView badge);
	}

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// Starts GONE, so a new badge stays invisible until show().
		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	// 用FrameLayout替换目标控件, 目标和标记都放在其中
	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		// A target with no parent is left alone and the badge joins no layout; show() then only
		// changes visibility.
		if (parent == null) {
			return;
		}
		// The container takes over the target's original params and index, so it fills the
		// target's old slot; the target gets MATCH_PARENT params inside the container.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target, so the badge draws on top of it.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		parent.invalidate();
	}

	public View getTarget() {
		return target;
	}

	public void setBadgePosition(int position) {
		this.badgePosition = position;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		this.badgeMarginH = horizontal;
		this.badgeMarginV = vertical;
	}

	public void setOnShowStateChangeListener(OnShowStateChangeListener listener) {
		this.onShowStateChangeListener = listener;
	}

	public void show() {
		// Gravity and margins are applied again on every show, before the badge becomes visible.
		applyLayoutParams();
		setVisibility(View.VISIBLE);
		// The listener is called on every show and hide, even when visibility does not change.
		if (onShowStateChangeListener != null) {
			onShowStateChangeListener.onShow(this);
		}
	}

	public void hide() {
		setVisibility(View.GONE);
		if (onShowStateChangeListener != null) {
			onShowStateChangeListener.onHide(this);
		}
	}

	@Override
	public boolean isShown() {
		// Checks only this view's own visibility; View.isShown would also require every ancestor
		// to be visible.
		return getVisibility() == View.VISIBLE;
	}

	private void applyLayoutParams() {
		// Only a badge inside a FrameLayout, as set up by applyTo, can be positioned.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// The horizontal margin always goes on the side the badge is pinned to; for example,
		// top-right uses the right and top margins.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		// Any unknown position value falls back to top-right.
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
	}
}

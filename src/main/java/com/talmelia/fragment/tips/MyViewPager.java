/*
 * Lets a horizontal swipe on this ViewPager claim the gesture from its parent while leaving other
 * gestures to the parent. Each gesture records raw coordinates at the down point. On each move,
 * once the finger has drifted more than 10 pixels horizontally and less than 5 vertically, the
 * parent is told not to intercept. The pager then keeps the gesture until up or cancel.
 */
package com.talmelia.fragment.tips;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 实现和父布局间的接触事件处理
 */
public class MyViewPager extends ViewPager {
	private float downX;
	private float downY;
	private float moveX;
	private float moveY;
	// 是否viewpager滑动
	private boolean isViewpagerScoll = false;
	private ViewParent mPager;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 往下传
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获取父布局,防止父布局也有一些滑动处理事件
		mPager = getParent();
		switch (ev.getAction()) {
		// 手指按下
		case MotionEvent.ACTION_DOWN:
			System.out.println("outter ACTION_DOWN");
			downX = ev.getRawX();
			downY = ev.getRawY();
			break;
		// 手指移动
		case MotionEvent.ACTION_MOVE:
			// For example, 15 pixels right and 3 down from the down point locks the gesture to the
			// pager, while 15 right and 6 down leaves it with the parent.
			moveX = ev.getRawX();
			moveY = ev.getRawY();
			// After the lock, every later move keeps the parent out even if the drift turns
			// vertical.
			if (isViewpagerScoll) {
				// 让父布局将事件传给本布局的处理，
				mPager.requestDisallowInterceptTouchEvent(true);
			} else {
				// 水平滑动
				if (Math.abs(moveX - downX) > 10 & Math.abs(moveY - downY) < 5) {
					// 进入让父布局不处理事件分发和滑动事件
					mPager.requestDisallowInterceptTouchEvent(true);
					isViewpagerScoll = true;
				} else {
					// 其他滑动时让父布局拦截进行事件处理
					mPager.requestDisallowInterceptTouchEvent(false);
					isViewpagerScoll = false;
				}
			}
			break;
		// 抬起
		case MotionEvent.ACTION_UP:
			isViewpagerScoll = false;
			break;
		// 事件被拦截时
		case MotionEvent.ACTION_CANCEL:
			// Resets the lock just as ACTION_UP does, then falls into the default break.
			isViewpagerScoll = false;
		default:
			break;
		}
		// Always passes the event on to ViewPager, so paging still works whichever way the parent
		// was told.
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Adds a swipe-to-close gesture to a scroll view. setActivity supplies the screen and its class
 * name. onTouchEvent records the x position on down and up while scrolling carries on normally.
 * When the gesture ends, the screen is finished if the finger moved right by more than a quarter
 * of the screen width and the class name matches one of two detail screens.
 */
package com.talmelia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.talmelia.base.KApplication;
import com.talmelia.community.CommunityDetailActivity;
import com.talmelia.fragment.tips.HealthTipsDetailActivity;

@SuppressLint("ClickableViewAccessibility")
public class KScrollView extends ScrollView {
	private Activity activity;
	private static final String TAG="KScrollView";
	private float downX;
	private float upX;
	private float deltaX;
	private String className;
	
	/**
	 * Must be called before the first gesture ends: className is dereferenced on every up or
	 * cancel event.
	 */
	public void setActivity(Activity activity, String className) {
		this.activity = activity;
		this.className = className;
	}
	
	public KScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KScrollView(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass handles the event first so that vertical scrolling and flinging still
		// work.
		super.onTouchEvent(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX(); 
			break;
		
		case MotionEvent.ACTION_UP:
			//Touch UP
			upX = event.getX();
			break;
		
		default:
			break;
		}
		
		if (MotionEvent.ACTION_UP == event.getAction() ||
				MotionEvent.ACTION_CANCEL == event.getAction()) {

			deltaX = downX - upX;
			// For example, on a 1080-pixel screen the threshold is -270. Down at 100 and up at 400
			// give deltaX = -300, which finishes the screen. A cancel keeps the last upX, which is
			// 0 after a reset.
			int referWidth = -KApplication.screen_width/4;
			if(deltaX<referWidth) {
				if(className.equals(CommunityDetailActivity.class.getName()) ||
						className.equals(HealthTipsDetailActivity.class.getName())) {
					activity.finish(); //向右滑动超过四分之一屏宽时结束详情界面
				}
			}
			
			// Resets the positions so that the next gesture starts from zero.
			downX = upX =  deltaX = 0;
		}
		
		// The event is always reported as consumed, whatever the superclass returned.
		return true;
	}
}

/*
 * Reports focus on every isFocused call, so a marquee-ellipsized line keeps scrolling even when
 * the view does not hold input focus.
 */
package com.talmelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 
 * (跑马灯效果)
 * 
 */
public class MarqueesTextView extends TextView {

	public MarqueesTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MarqueesTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public MarqueesTextView(Context context) {
		super(context);

	}

	@Override
	public boolean isFocused() {
		return true;
	}
}

/*
 * Swallows every key event except Back by reporting it as handled, while Back goes through normal
 * dispatch and keeps its usual effect.
 */
package com.talmelia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * 不响应按键输入的对话框(插入的USB设备可能被当作键盘)
 */
public class NoKeyboardAlertDialog extends AlertDialog {

	public NoKeyboardAlertDialog(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
}

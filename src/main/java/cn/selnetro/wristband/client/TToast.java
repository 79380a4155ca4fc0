/*
 * Short-lived popup message: each show call builds a fresh TToast that carries its text and hands
 * it to PopupManager. onAttach inflates the toast layout and writes that text, and onDetach drops
 * both references.
 */
package cn.selnetro.wristband.client;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.PopupManager;
import cn.selnetro.wristband.base.layout.view.SimpleToast;

import com.talmelia.R;
import com.talmelia.base.KApplication;

public class TToast extends SimpleToast {
	TextView mToast;

	String mMsg;

	public static void show(String msg) {
		if (U.notNull(msg)) {
			TToast tToast = new TToast();
			tToast.mMsg = msg;
			PopupManager.getInstance().show(tToast);
		}
	}

	public static void show(int resId) {
		if (U.notNull(resId)) {
			TToast tToast = new TToast();
			// The resource id becomes text here through KApplication.getStr, so onAttach receives
			// the same String form as show(String) gives.
			tToast.mMsg = KApplication.getStr(resId);
			PopupManager.getInstance().show(tToast);
		}
	}
	@Override
	public View onAttach(LayoutInflater inflater) {
		View layout = inflater.inflate(R.layout.toast, null);
		mToast = (TextView) layout.findViewById(R.id.toast);
		mToast.setText(mMsg);
		return layout;
	}

	@Override
	public long getDuration() {
		return 1800l;
	}

	@Override
	public void onDetach() {
		mToast = null;
		mMsg = null;
	}

	/**
	 * Left empty, so nothing runs on display beyond onAttach's setup, and the parent's onDisplay
	 * is not called.
	 */
	@Override
	public void onDisplay(String name, View layout, int windowMode, Object... extras) {

	}

}

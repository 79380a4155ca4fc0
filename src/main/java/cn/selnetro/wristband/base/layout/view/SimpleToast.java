/*
 * Empty IToast defaults apart from a duration of 3 * 1000, that is 3000; display and detach do
 * nothing and onHide returns 0.
 */
package cn.selnetro.wristband.base.layout.view;

import android.view.View;

import cn.selnetro.wristband.base.layout.IToast;

/** 提示对象 */
public abstract class SimpleToast implements IToast {

	@Override
	public long getDuration() {
		return 3 * 1000;
	}

	@Override
	public void onDisplay(String layoutName, View layout, int opType,
			Object... params) {

	}

	@Override
	public long onHide(String layoutName) {
		return 0;
	}

	@Override
	public void onDetach() {

	}

}

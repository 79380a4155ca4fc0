/*
 * Empty defaults for the IProgress callbacks shown: display and detach do nothing, onHide returns
 * 0 and onGoBack returns false, so subclasses override only what they use.
 */
package cn.selnetro.wristband.base.layout.view;

import android.view.View;

import cn.selnetro.wristband.base.layout.IProgress;

/** 过程提示对象 */
public abstract class SimpleProgress implements IProgress {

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

	@Override
	public boolean onGoBack() {
		return false;
	}

}

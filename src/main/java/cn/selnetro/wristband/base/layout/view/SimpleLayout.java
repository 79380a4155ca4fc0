/*
 * Gives each ILayout callback shown here an empty default so subclasses override only what they
 * need. getName returns null and onHide returns 0. onKeyDown and onGoBack return false, and the
 * lifecycle, result and permission hooks do nothing.
 */
package cn.selnetro.wristband.base.layout.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.selnetro.wristband.base.layout.ILayout;

/** 视图对象信息 */
public abstract class SimpleLayout implements ILayout {

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void onDisplay(final String layoutName, final View layout,
			int opType, final Object... params) {
	}

	@Override
	public void onShow(String layoutName, View layout) {
	}

	@Override
	public long onHide(String layoutName) {
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onGoBack() {
		return false;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onActivityResult(int reqType, int resultCode, Intent d) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

	}

}

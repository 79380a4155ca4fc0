/*
 * Abstract AbsLayout base whose name is U.getName of the runtime class, so each subclass gets its
 * own; onDisplay and onHide only forward to the parent. findViewById searches getView(), and
 * setVisibility applies visible when s is true, otherwise hide, but only while isLayoutAttach()
 * holds.
 */
package cn.selnetro.wristband.client;

import android.view.View;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.view.AbsLayout;

public abstract class TLayout extends AbsLayout {
	@Override
	public void onDisplay(String name, View layout, int windowMode, Object... extras) {
		super.onDisplay(name, layout, windowMode, extras);
	}

	@Override
	public String getName() {
		return U.getName(getClass());
	}

	@Override
	public long onHide(String currentName) {

		return super.onHide(currentName);
	}

	/**
	 * 快捷查找控件
	 * 
	 * @param id
	 * @return
	 */
	public <T extends View> T findViewById(int id) {
		return U.findViewById(getView(), id);
	}

	/**
	 * 设置控件visibility
	 * 
	 * @param s
	 * @param id
	 * @param visible
	 * @param hide
	 */
	public void setVisibility(boolean s, int id, int visible, int hide) {
		if (isLayoutAttach()) {
			if (s)
				findViewById(id).setVisibility(visible);
			else
				findViewById(id).setVisibility(hide);
		}
	}
}

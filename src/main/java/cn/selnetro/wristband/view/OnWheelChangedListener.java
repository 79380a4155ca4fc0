package cn.selnetro.wristband.view;

import cn.selnetro.wristband.view.widget.WheelView;

/**
 * 滚轮改变监听
 */
public interface OnWheelChangedListener {
	/**
	 * 回调方法，当滚轮改变的时候被触发
	 * 
	 * @param wheel 滚轮view对象
	 * @param oldValue 上一个值
	 * @param newValue 新的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

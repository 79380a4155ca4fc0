package cn.selnetro.wristband.view;

import cn.selnetro.wristband.view.widget.WheelView;

/**
 * 滚轮view点击监听
 */
public interface OnWheelClickedListener {

	/**
	 * 滚轮点击滚动后，会激发该方法
	 * 
	 * @param wheel        滚轮view
	 * @param itemIndex    item的索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}

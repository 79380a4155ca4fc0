package cn.selnetro.wristband.view;

import cn.selnetro.wristband.view.widget.WheelView;

/**
 * 当滚轮停止或者滚动的回调的接口
 */
public interface OnWheelScrollListener {
	
	/**
	 * 回调接口，当滚动开始时被激发
	 * @param wheel 被激发的滚轮view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 回调接口，当滚动结束后被激发
	 * @param wheel 被激发的滚轮view
	 */
	void onScrollingFinished(WheelView wheel);
}

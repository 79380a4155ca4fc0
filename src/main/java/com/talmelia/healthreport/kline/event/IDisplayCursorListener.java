package com.talmelia.healthreport.kline.event;

/**
 * 当显示游标的View发生变化时回调的接口
 */
public interface IDisplayCursorListener {

	/**
	 * 
	 * @param index 游标的值
	 * @param count 游标的个数
	 * @param fromTouch 是否由手触发 true: 由手触发，false: 由UI代码触发
	 */
	public void onCursorChanged(int index,int count,boolean fromTouch);

}

/*
 * One-method callback whose only argument is the GridChart; it returns nothing.
 */
package com.talmelia.healthreport.kline.event;

import com.talmelia.healthreport.kline.view.GridChart;

/**
 * 封装对GridChart的onTouch事件感兴趣的反应，实现notifyEvent函数即可。
 */
public interface ITouchEventResponse {
	
	public void notifyEvent(GridChart gridChart);

}

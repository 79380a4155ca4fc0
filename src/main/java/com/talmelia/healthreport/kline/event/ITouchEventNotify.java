/*
 * Implementers manage a list of responses; removeNotify takes a position index rather than the
 * response object.
 */
package com.talmelia.healthreport.kline.event;

import com.talmelia.healthreport.kline.view.GridChart;

/**
 * 用来存放监听GridChart onTouch事件的监听事件的列表，并封装对列表的操作。
 */
public interface ITouchEventNotify {
	
	public void addNotify(ITouchEventResponse iTouchEventResponse);
	public void removeNotify(int position);
	public void removeAllNotify();
	public void notifyEventAll(GridChart gridChart);

}

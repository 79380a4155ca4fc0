/*
 * Placeholder refresh handling that ends every pull-down refresh or pull-up load five seconds
 * after it starts, always reporting result code 0 to the layout.
 */
package com.talmelia.utils.expanrefresh;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * 统一管理加载刷新事件
 */
public class CommonOnRefreshListener implements PullToRefreshLayout.OnRefreshListener {

	// 下拉刷新事件
	@Override
	@SuppressLint("HandlerLeak")
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 5秒延迟后结束刷新
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 刷新操作
				pullToRefreshLayout.refreshFinish(0);
			}
		};
		// A no-argument Handler binds to the calling thread's Looper, so refreshFinish runs back
		// on that thread after the 5000 ms delay.
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	// 上拉加载事件
	@Override
	@SuppressLint("HandlerLeak")
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 5秒延迟后结束加载
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 加载操作
				pullToRefreshLayout.loadmoreFinish(0);
			}
		};
		handler.sendEmptyMessageDelayed(0, 5000);
	}

}

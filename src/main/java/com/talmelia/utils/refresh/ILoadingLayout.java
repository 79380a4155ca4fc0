/*
 * Contract for a loading header or footer. Its owner sets and reads a State, feeds live pull
 * offsets through onPull and asks for the content height.
 */
package com.talmelia.utils.refresh;

public interface ILoadingLayout {

	/**
	 * The deprecated LOADING value is kept only so existing references still compile.
	 */
	public enum State {

		/**
		 * 初始状态:什么都不干（包括准备list或别的刷新）
		 */
		NONE,
		/**
		 * 重置状态
		 */
		RESET,

		/**
		 * 可以下拉刷新了
		 */
		PULL_TO_REFRESH,
		/**
		 * 下拉了，并且已经大于下拉刷新高度，现在释放，可以刷新
		 */
		RELEASE_TO_REFRESH,

		/**
		 * 正在刷新中
		 */
		REFRESHING,

		/**
		 * 加载更多已经过期，不再弹出
		 */
		@Deprecated
		LOADING, // 被加载更多作废

		/**
		 * 当加载数据返回无数据时放开就变成这个状态
		 */
		NO_MORE_DATA
	}

	/**
	 * 查看当前状态
	 */
	public State getState();

	/**
	 * setState
	 * 
	 * @param state
	 *            :要设置的状态
	 * 注意:state设置为NONE会改变状态但不会修改视图!
	 */
	public void setState(State state);

	/**
	 * 获取高度
	 */
	public int getContentSize();

	/**
	 * 实时监听下拉的移动,根据偏移量移动到正确的位置
	 */
	public void onPull(float scrollValue);

}

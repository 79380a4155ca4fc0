package com.talmelia.utils.expanrefresh;

/**
 * 下拉刷新,上来加载视图接口
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉,如果不重要设置true也可以.如果不规范,处理不是很好
	 * */
	 public boolean canPullDown();

	/***
	 * 判断是否可以上拉,如果不重要设置true也可以.如果不规范,处理不是很好
	 * */
	public boolean canPullUp();
}

/*
 * Defines a callback with one method that returns a boolean to its caller.
 */
package com.talmelia.utils;

/**
 * 回调
 */
public interface KangCallBack {
	boolean runCallBack();
}

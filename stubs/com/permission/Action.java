// Stand-in for the permission helper library (AndPermission 2.x style): the result callback.
package com.permission;

public interface Action<T> {
	void onAction(T data);
}

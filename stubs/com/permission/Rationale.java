// Stand-in for the permission helper library (AndPermission 2.x style): shown before asking again
// for permissions the user refused once; it runs execute to ask or cancel to give up.
package com.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {
	void showRationale(Context context, List<String> permissions, Runnable execute, Runnable cancel);
}

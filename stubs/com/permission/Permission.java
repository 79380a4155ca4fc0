// Stand-in for the permission helper library (AndPermission 2.x style): the permission group the app
// asks for, and the readable names of permissions.
package com.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Permission {

	/**
	 * Unlike the library's PHONE group, which also holds the call permissions, this holds only
	 * READ_PHONE_STATE.
	 */
	public static final class Group {
		/** The phone group, as far as the app's manifest declares it. */
		public static final String[] PHONE = new String[] { Manifest.permission.READ_PHONE_STATE };
	}

	/** One readable name for each kind of permission in the list, in order, without repeats. */
	public static List<String> transformText(Context context, List<String> permissions) {
		List<String> names = new ArrayList<String>();
		for (String permission : permissions) {
			String name;
			if (Manifest.permission.CAMERA.equals(permission)) {
				name = "相机";
			} else if (Manifest.permission.READ_PHONE_STATE.equals(permission)
					|| Manifest.permission.CALL_PHONE.equals(permission)) {
				name = "电话";
			} else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
					|| Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
				name = "存储";
			} else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
					|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
				name = "位置信息";
			} else {
				name = permission;
			}
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}
}

// Stand-in for the permission helper library (AndPermission 2.x style): checks permissions with
// ContextCompat.checkSelfPermission, asks for missing ones through PermissionActivity's
// requestPermissions, and calls onGranted or onDenied.
package com.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class AndPermission {
	private final Context context;

	private AndPermission(Context context) {
		this.context = context;
	}

	public static AndPermission with(Context context) {
		return new AndPermission(context);
	}

	public RuntimeOption runtime() {
		return new RuntimeOption(context);
	}

	/**
	 * True when one of the permissions is refused and the system will no longer ask for it (the user
	 * chose "don't ask again"), so only the system settings can grant it.
	 */
	public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
		if (!(context instanceof Activity)) {
			return false;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
				return true;
			}
		}
		return false;
	}

	public static class RuntimeOption {
		private final Context context;

		RuntimeOption(Context context) {
			this.context = context;
		}

		public PermissionRequest permission(String... permissions) {
			return new PermissionRequest(context, permissions);
		}

		public Setting setting() {
			return new Setting(context);
		}
	}
}

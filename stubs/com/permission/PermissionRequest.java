// Stand-in for the permission helper library (AndPermission 2.x style): one runtime permission
// request; start() answers at once when everything is granted, else asks through PermissionActivity.
package com.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
	final Context context;
	final String[] permissions;
	Rationale rationale;
	private Action<List<String>> granted;
	private Action<List<String>> denied;

	PermissionRequest(Context context, String[] permissions) {
		this.context = context;
		this.permissions = permissions;
	}

	public PermissionRequest rationale(Rationale rationale) {
		this.rationale = rationale;
		return this;
	}

	public PermissionRequest onGranted(Action<List<String>> granted) {
		this.granted = granted;
		return this;
	}

	public PermissionRequest onDenied(Action<List<String>> denied) {
		this.denied = denied;
		return this;
	}

	public void start() {
		List<String> refused = deniedPermissions();
		if (refused.isEmpty()) {
			dispatch(refused);
		} else {
			PermissionActivity.request(this);
		}
	}

	List<String> deniedPermissions() {
		List<String> list = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				list.add(permission);
			}
		}
		return list;
	}

	/** Reports the answer: onGranted with all permissions if none is refused, else onDenied with those. */
	void dispatch(List<String> refused) {
		if (refused.isEmpty()) {
			if (granted != null) {
				granted.onAction(Arrays.asList(permissions));
			}
		} else if (denied != null) {
			denied.onAction(refused);
		}
	}
}

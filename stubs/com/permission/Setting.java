// Stand-in for the permission helper library (AndPermission 2.x style): opens the app's page in the
// system settings and calls onComeback when the user returns.
package com.permission;

import android.content.Context;

public class Setting {
	public interface Action {
		void onAction();
	}

	final Context context;
	Action comeback;

	Setting(Context context) {
		this.context = context;
	}

	public Setting onComeback(Action comeback) {
		this.comeback = comeback;
		return this;
	}

	public void start() {
		PermissionActivity.openSetting(this);
	}
}

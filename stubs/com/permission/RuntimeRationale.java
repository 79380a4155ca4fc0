// Stand-in for the permission helper library's sample rationale: a plain dialog naming the refused
// permissions, asking again on "继续".
package com.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.List;

public class RuntimeRationale implements Rationale {
	@Override
	public void showRationale(Context context, List<String> permissions, final Runnable execute, final Runnable cancel) {
		String names = TextUtils.join("\n", Permission.transformText(context, permissions));
		new AlertDialog.Builder(context).setCancelable(false).setTitle("提示")
				.setMessage("使用此功能需要以下权限：\n" + names)
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						execute.run();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel.run();
					}
				}).show();
	}
}

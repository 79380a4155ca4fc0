/*
 * Shows a two-item dialog that starts either the camera or the image picker for a new profile
 * picture. Picking "拍照" sends the camera intent with an output file in the root of external
 * storage under IMAGE_FILE_NAME, and request code 10. Picking "从相册选择" sends a pick intent limited
 * to image types, with request code 20. Nothing is returned to the caller, so the calling activity
 * must handle both codes in its own onActivityResult. The cancel button has no listener and only
 * closes the dialog.
 */
package com.talmelia.community.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 修改头像：选择拍照或从相册选取。拍照结果写到外部存储的 IMAGE_FILE_NAME，
 * 调用方在 onActivityResult 中以请求码 10（拍照）或 20（相册）取回图片。
 */
public class HeadImageUtil {

	/**
	 * Shared with the caller, which must rebuild this same external-storage path to read the
	 * captured photo after request code 10 returns.
	 */
	public static final String IMAGE_FILE_NAME = "faceImage.jpg";

	public static void showDialog(final Activity activity, String title) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index in the item array, so 0 is the camera entry and any
						// other index is the album entry.
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its image to this file, so after request code 10
							// the caller reads the photo from the file rather than from the result
							// intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
							activity.startActivityForResult(intent, 10);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							activity.startActivityForResult(intent, 20);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}

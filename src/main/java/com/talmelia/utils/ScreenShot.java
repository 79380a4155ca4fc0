/*
 * Captures a View's drawing cache as a Bitmap with a strip trimmed from the top and bottom. When
 * external storage is writable, it also writes the image as a PNG to
 * talmelia/images/meature_result.png, replacing any earlier file.
 */
package com.talmelia.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/***************************************************************************
 * 截屏工具，可以截图一些特定区域
 ***************************************************************************/
public class ScreenShot {
	private static String TAG = ScreenShot.class.getSimpleName();

	public static void savePic(Bitmap bitmap, File file) {
		try {
			FileOutputStream output = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
			output.flush();
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * convert view to bitmap
	 * 
	 * @param view
	 *            需要截图的View
	 * @param statusHeight
	 *            需要去除的状态栏的高度值
	 * @param titleHeight
	 *            需要去除的底部高度值
	 */
	public static Bitmap convertViewToBitmap(View view, int statusHeight,
			int titleHeight) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));

		// Width and height come from the view's last layout, not from the measure call above.
		int width = view.getWidth();
		int height = view.getHeight();

		int x = 0;

		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();

		// Keeps the rows from statusHeight down to height minus titleHeight. For example, height
		// 1920, statusHeight 60 and titleHeight 120 give a 1740-row bitmap starting at y=60. The
		// two strips together must be smaller than height, otherwise createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(drawingCache, x, statusHeight, width, height
				- statusHeight - titleHeight);

		if (Util.hasSDCard4ReadAndWrite()) {
			// 图片默认保存到 sdcard/talmelia/images/
			File dir = new File(Environment.getExternalStorageDirectory(),
					"talmelia/images/");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(Environment.getExternalStorageDirectory(),
					"talmelia/images/meature_result.png");
			if (file.exists()) {
				file.delete();
			}

			if (view != null) {
				savePic(bitmap, file);
			}
		}
		return bitmap;
	}

	/**
	 * Called for the file it writes; the returned Bitmap is discarded.
	 */
	public static void shootView(View view, int statusHeight, int titleHeight) {

		convertViewToBitmap(view, statusHeight, titleHeight);
	}
}

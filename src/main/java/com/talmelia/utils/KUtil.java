/*
 * Collection of helpers: blood-pressure and heart-rate grading, bitmap rounding, sampling, saving
 * and remote loading, cache-file access, toasts and app-market links. Most file and JSON helpers
 * forward to FileUtil, Util or LoginUtil. setImage resolves a URL and hands the loading to
 * RemoteImageFetcher. fetchImage downloads a URL and can store the bytes in the same cache file
 * whose path setImage records in the view's tag.
 */
package com.talmelia.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 常用工具
 */
public class KUtil {

	// 血压分级界限(偏低, 正常, 正常高值, 轻度, 中度, 重度, 上限)
	private static final int[] SBP_BOUNDS = {50, 90, 120, 140, 160, 180, 220};
	/**
	 * Both tables are graded the same way: getLevel tests only the five inner bounds, while the
	 * first and last entries only anchor the interpolation at levels 0 and 5.
	 */
	private static final int[] DBP_BOUNDS = {30, 60, 80, 90, 100, 110, 130};

	/**
	 * 血压评估
	 * @return [0] 风险等级 0偏低 1正常 2正常高值 3轻度 4中度 5重度, [1] 决定等级的值 0收缩压 1舒张压, [2] 评估数值 0-120
	 */
	public static int[] getBloodPressEvaluation(int sbp, int dbp) {
		// For example, 135/85: systolic reaches 120 and is level 2; diastolic reaches 80 and is
		// also level 2.
		int sLevel = getLevel(sbp, SBP_BOUNDS);
		int dLevel = getLevel(dbp, DBP_BOUNDS);
		int[] result = new int[3];
		// A low result is reported only if the other reading is at most normal; when both are low,
		// the systolic value is reported. With one low reading and the other at level 2 or higher,
		// the code falls through and the higher evaluation wins. For example, 85/70 has levels 0
		// and 1 and gives [0, 0, 17].
		if (sLevel == 0 || dLevel == 0) {
			// 任一偏低且另一项不高于正常时视为偏低
			if (Math.max(sLevel, dLevel) <= 1) {
				result[0] = 0;
				result[1] = sLevel == 0 ? 0 : 1;
				result[2] = sLevel == 0 ? getEvaluation(sbp, 0, SBP_BOUNDS) : getEvaluation(dbp, 0, DBP_BOUNDS);
				return result;
			}
		}
		int sEval = getEvaluation(sbp, sLevel, SBP_BOUNDS);
		int dEval = getEvaluation(dbp, dLevel, DBP_BOUNDS);
		// Ties go to systolic. For 135/85, sEval is 40 + 15×20/20 = 55 and dEval is 40 + 5×20/10 =
		// 50, so the result is [2, 0, 55].
		if (sEval >= dEval) {
			result[0] = sLevel;
			result[1] = 0;
			result[2] = sEval;
		} else {
			result[0] = dLevel;
			result[1] = 1;
			result[2] = dEval;
		}
		return result;
	}

	private static int getLevel(int value, int[] bounds) {
		int level = 0;
		// Keeps the highest inner bound reached, so a value below bounds[1] is level 0 and
		// bounds[5] or above is level 5; systolic 135 is level 2.
		for (int i = 1; i < bounds.length - 1; i++) {
			if (value >= bounds[i]) {
				level = i;
			}
		}
		return level;
	}

	// 每一级占20, 在本级内按比例取值
	private static int getEvaluation(int value, int level, int[] bounds) {
		// Integer interpolation inside the level's span. A value below bounds[0] gives a negative
		// part that is clamped to the level floor: systolic 40 gives −5, clamped to 0.
		int eval = level * 20 + (value - bounds[level]) * 20 / (bounds[level + 1] - bounds[level]);
		if (eval < level * 20) {
			eval = level * 20;
		}
		// Level 5 may reach 120 instead of 119: systolic 200 gives 100 + 20×20/40 = 110, while 250
		// gives 135, which is capped at 120.
		int max = level == 5 ? 120 : level * 20 + 19;
		if (eval > max) {
			eval = max;
		}
		return eval;
	}

	/**
	 * 心率等级: 0 过缓, 1 正常, 2 过速
	 */
	public static int getHeartRateLevel(int bpm) {
		// 60 and 100 themselves count as normal.
		if (bpm < 60) {
			return 0;
		}
		if (bpm > 100) {
			return 2;
		}
		return 1;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int px) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// The output starts fully transparent. The rounded rectangle acts as a mask, and SRC_IN
		// keeps bitmap pixels only where it was drawn; the input bitmap is not changed.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, px, px, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap getCompressBitmap(String path, int sample) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The decoder divides width and height by the sample, so 4 gives a quarter of each; the
		// call returns null if the file cannot be decoded.
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * 保存图片到缓存目录
	 * @return 文件路径, 失败时为null
	 */
	public static String saveBitmapToCacheByStream(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return null;
		}
		// A file of the same name is overwritten; JPEG output drops any transparency.
		File file = new File(FileUtil.getCacheDataDir(), fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	public static String getPhotoFileName() {
		// Names are unique only to the second.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/**
	 * 加载图片(带缓存)到控件上, 之后执行回调
	 * @param url 图片地址, 相对地址时加上服务器地址
	 * @param sample 采样率, 0为原图
	 * @param radius 圆角
	 * @param defaultRes 没有图片时显示的图片, 0为无
	 */
	public static void setImage(final ImageView imageView, String url, String serverUrl, int sample, int radius,
			final int defaultRes, final KangCallBack callBack) {
		// An empty url shows the fallback, if any, and returns without fetching or running
		// callBack.
		if (TextUtils.isEmpty(url)) {
			if (defaultRes != 0) {
				imageView.setImageResource(defaultRes);
			}
			return;
		}
		// && binds before ||, so an http address, or an absolute path that exists on disk, is used
		// as is. Anything else is placed under serverUrl: img/a.jpg becomes serverUrl/img/a.jpg,
		// and a missing /up/a.jpg becomes serverUrl/up/a.jpg.
		final String imageUrl = url.startsWith("http") || url.startsWith("/") && new File(url).exists() ? url
				: serverUrl + (url.startsWith("/") ? "" : "/") + url;
		new RemoteImageFetcher(imageView, true, imageUrl, sample, radius, new RemoteImageFetcher.RemoteImageFetcherLinterface() {
			@Override
			public void onFetchedBitmap(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					// The tag becomes the cache file path for http addresses and imageUrl itself
					// otherwise.
					imageView.setTag(imageUrl.startsWith("http") ? RemoteImageFetcher.getImageCacheFile(imageUrl).getAbsolutePath() : imageUrl);
				} else if (defaultRes != 0) {
					imageView.setImageResource(defaultRes);
				}
				// callBack runs whether or not a bitmap arrived.
				if (callBack != null) {
					callBack.runCallBack();
				}
			}
		});
	}

	/**
	 * 下载图片, useCache时保存到图片缓存
	 */
	public static Bitmap fetchImage(String urlString, int inSampleSize, boolean useCache) {
		Bitmap result = null;
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
			InputStream inputStream = urlConnection.getInputStream();
			ByteArrayOutputStream bitmapOut = new ByteArrayOutputStream();
			// The whole body is held in memory so the same bytes can be both cached and decoded.
			copyStream(inputStream, bitmapOut);
			byte[] data = bitmapOut.toByteArray();
			if (useCache) {
				// The cache file is written before decoding, so bytes that fail to decode are
				// still cached.
				OutputStream output = new FileOutputStream(RemoteImageFetcher.getImageCacheFile(urlString));
				copyStream(new ByteArrayInputStream(data), output);
				output.close();
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 0 leaves the decoder's default and gives full size.
			if (inSampleSize != 0) {
				opt.inSampleSize = inSampleSize;
			}
			result = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	public static void copyStream(InputStream is, OutputStream os) {
		FileUtil.copyStream(is, os);
	}

	public static String getFileFromURL(String url) {
		return Util.getFileFromURL(url);
	}

	public static boolean hasSDCard4ReadAndWrite() {
		return FileUtil.hasSDCard4ReadAndWrite();
	}

	public static File getCacheDataDir() {
		return FileUtil.getCacheDataDir();
	}

	/**
	 * 缓存文件(login_user.json 等)在 FileUtil.getCacheDataDir() 下
	 */
	public static JSONObject getCacheJSON(String fileName) {
		return LoginUtil.getCacheJSON(fileName);
	}

	public static void writeCache(String content, String fileName) {
		FileUtil.writeCache(content, fileName, FileUtil.getCacheDataDir());
	}

	public static void deleteCache(String fileName) {
		File file = new File(FileUtil.getCacheDataDir(), fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, unlike TextUtils.isEmpty.
		return str == null || str.trim().length() == 0;
	}

	public static void showToast(Context context, String msg) {
		Util.ToastShow(context, msg);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 用指定的应用市场打开本应用
	 */
	public static void startMarket(Context context, String marketPackage) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// Limits the intent to the named market app; if that app is absent, startActivity throws
		// ActivityNotFoundException and a toast is shown.
		intent.setPackage(marketPackage);
		// NEW_TASK lets a non-Activity context start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(context, "未安装该应用市场");
		}
	}

	public static void startMarket(Context context) {
		// No package is set, so any app that handles market links may open it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(context, "未安装应用市场");
		}
	}
}

/*
 * Stores and loads objects as JSON strings in preferences through PreferenceHelper on the
 * application context. Entries are keyed either by a given string or by U.getName of the class.
 * Separately, it turns HTML text into a Spanned whose images are fetched from their src URLs.
 */
package cn.selnetro.wristband.client;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.helper.PreferenceHelper;
import cn.selnetro.wristband.helper.json.G;

import com.talmelia.base.KApplication;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class I {

	public static <T> T getPreferenceObject(Class<T> clazz) {
		String text = PreferenceHelper.create(KApplication.getContext())
				.getString(U.getName(clazz), null);
		return G.toObject(text, clazz);
	}

	public static <T> T getPreferenceObject(String key, Class<T> clazz) {
		String text = PreferenceHelper.create(KApplication.getContext())
				.getString(key, null);
		return G.toObject(text, clazz);
	}

	public static <T> List<T> getPreferenceList(String key, Class<T> clazz) {
		String text = PreferenceHelper.create(KApplication.getContext())
				.getString(key, null);
		return G.toList(text, clazz);
	}

	/**
	 * Nothing is written when U.notNull rejects the JSON, so an earlier stored value stays.
	 */
	public static <T> void setPreference(Class<T> clazz, T data) {
		String text = G.toJson(data);
		if (U.notNull(text)) {
			PreferenceHelper.create(KApplication.getContext()).putString(
					U.getName(clazz), text);
		}

	}

	/**
	 * Writes an empty string under the class key instead of deleting the entry, so a later
	 * getPreferenceObject passes that empty string to G.toObject.
	 */
	public static <T> void removePreference(Class<T> clazz) {
		PreferenceHelper.create(KApplication.getContext()).putString(
				U.getName(clazz), "");
	}

	public static void setPreference(String key, Object data) {
		String text = G.toJson(data);
		if (U.notNull(text)) {
			PreferenceHelper.create(KApplication.getContext()).putString(key,
					text);
		}
	}

	@SuppressLint("NewApi")
	public static Spanned unescape(String source) {
		Html.ImageGetter imageGetter = null;
		if (U.notNull(source)) {
			// Html.fromHtml calls this for each image tag. It opens the src as a URL on the
			// calling thread and uses the last path part, via File.getName, as the drawable's
			// source name.
			imageGetter = new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						URL url = new URL(source);
						File file = new File(source);
						drawable = Drawable
								.createFromStream(url.openStream(),
										file.getName()
										);
						// the stream may not decode to an image
						if (drawable != null) {
							// A new Drawable has empty bounds, so they are set to the image's
							// intrinsic size for it to take up space in the text.
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
						}

					} catch (MalformedURLException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}
					return drawable;
				}
			};
			Spanned span = Html.fromHtml(source, imageGetter, null);
			return span;
		}
		return null;
	}
}

// Stand-in for the Umeng share SDK: an image to share (never sent).
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
	public UMImage(Context context, File file) {
	}

	public UMImage(Context context, int resId) {
	}
}

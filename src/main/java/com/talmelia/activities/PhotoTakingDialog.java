/*
 * Activity shown as a dialog that starts the camera or the gallery picker and returns the chosen
 * image as a Bitmap extra named "data". When needCrop is set, a gallery pick takes an extra round
 * through the system crop action at 200×200 before the result comes back here. The cancel button,
 * or a result with no image, finishes with no result set.
 */
package com.talmelia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.talmelia.R;

import java.io.InputStream;

/**
 * 选择头像: 拍照或从相册选取, 结果Intent的 "data" 为图片Bitmap
 * 参数 needCrop: 从相册选取后是否裁剪
 */
public class PhotoTakingDialog extends Activity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	private boolean needCrop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_taking_dialog);
		// Read once at creation; false when the extra is absent.
		needCrop = getIntent().getBooleanExtra("needCrop", false);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_take_photo) {
			// No output file is given, so the camera returns only a small thumbnail Bitmap in the
			// "data" extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else if (id == R.id.btn_pick_photo) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_GALLERY);
		} else {
			// Any other click, in practice the cancel button, closes the dialog without a result.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result returns without finishing, so the dialog stays open for
		// another try.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Only gallery results get cropped; camera and crop results fall through to the extraction
		// below.
		if (requestCode == REQUEST_GALLERY && needCrop && data.getData() != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(data.getData(), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			// return-data asks the crop activity to put the Bitmap in the "data" extra, which the
			// next pass through this method reads.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CROP);
			return;
		}
		// Example: a crop result carries the Bitmap in its extras, while a plain gallery pick has
		// none and is decoded from its Uri.
		Bitmap photo = null;
		if (data.getExtras() != null) {
			photo = data.getExtras().getParcelable("data");
		}
		if (photo == null && data.getData() != null) {
			photo = decode(data.getData());
		}
		// With no image, finish runs without setResult, so the caller gets RESULT_CANCELED.
		if (photo != null) {
			Intent result = new Intent();
			result.putExtra("data", photo);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	private Bitmap decode(Uri uri) {
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, one sixteenth of the pixels, to keep
			// gallery photos small.
			opt.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure, such as an unreadable Uri, gives null.
			e.printStackTrace();
		}
		return null;
	}
}

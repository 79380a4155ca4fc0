/*
 * Displays the stored device's serial number and, when the stored info has a QR URL, a QR image
 * that encodes that URL. Device info is read once from shared preferences while the views are set
 * up. Both the header return button and the back key simply finish the screen.
 */
package com.talmelia.binddevice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.utils.SharedPreferencesUtil;
import com.dtr.zxing.encode.EncodingHandler;
import com.google.zxing.WriterException;

public class QRCodeActivity extends CommonActivity implements OnClickListener {
	private TextView tv_sn;
	private ImageView iv_qrcode;
	private TextView k_header_tv_title;
	private View k_header_iv_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_qrcode);
		initViews();
	}
	
	private void initViews() {
		DeviceInfo deviceInfo = SharedPreferencesUtil.getDeviceInfo(getApplicationContext());
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("二维码");
		k_header_iv_return = findViewById(R.id.k_header_iv_return);
		iv_qrcode=(ImageView) findViewById(R.id.iv_qrcode);
		tv_sn=(TextView) findViewById(R.id.tv_sn);
		k_header_iv_return.setOnClickListener(this);
		
		Bitmap qrcodeBitmap=null;
		// An empty QR URL skips encoding, and the image view keeps whatever its layout gives it.
		if (!TextUtils.isEmpty(deviceInfo.dQRCodeUrl)) {
			try {
				// The size argument is 175dp converted to pixels, so a display density of 2.0
				// yields 350.
				qrcodeBitmap=EncodingHandler.createQRCode(deviceInfo.dQRCodeUrl, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, getResources().getDisplayMetrics()));
			} catch (WriterException e) {
				// An encoding failure is printed and leaves the bitmap null, so no image is set
				// below.
				e.printStackTrace();
			}
		}
		if (qrcodeBitmap!=null) {
			iv_qrcode.setImageBitmap(qrcodeBitmap);
		}
		// The serial number is shown whatever happened with the QR image.
		tv_sn.setText("设备SN编号："+deviceInfo.dSerialNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	/**
	 * Back only finishes this activity without calling super.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}

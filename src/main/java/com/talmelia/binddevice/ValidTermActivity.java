/*
 * Shows the validity date of the stored device and offers renewal. initViews reads DeviceInfo
 * through SharedPreferencesUtil and displays dValidateDate. The pay button opens
 * DeviceRenewActivity, passing the AssociateDeviceActivity class name under
 * "from_page_qualified_class_name", and then finishes this screen.
 */
package com.talmelia.binddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.pay.DeviceRenewActivity;
import com.talmelia.utils.SharedPreferencesUtil;

public class ValidTermActivity extends CommonActivity implements View.OnClickListener {
	private View k_header_iv_return;
	private TextView k_header_tv_title;
	private TextView tv_valid_term;
	private View btn_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_validterm);
		initViews();
	}

	private void initViews() {
		DeviceInfo deviceInfo = SharedPreferencesUtil.getDeviceInfo(getApplicationContext());
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("设备管理");

		k_header_iv_return = findViewById(R.id.k_header_iv_return);
		k_header_iv_return.setOnClickListener(this);

		tv_valid_term = (TextView) findViewById(R.id.tv_valid_term);
		// Reads the stored date once at creation; a renewal made elsewhere is not reflected until
		// the screen is opened again.
		tv_valid_term.setText(deviceInfo.dValidateDate);

		btn_pay = findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// 支付
			Intent intent = new Intent(this, DeviceRenewActivity.class);
			intent.putExtra("from_page_qualified_class_name", AssociateDeviceActivity.class.getName());
			startActivity(intent);
			// Finishing means returning from the renewal screen does not land back here.
			finish();
			break;
		case R.id.k_header_iv_return:
			onBackPressed();
			break;
		default:
			break;
		}

	}
}

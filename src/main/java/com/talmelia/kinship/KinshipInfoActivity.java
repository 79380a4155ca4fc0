/*
 * Shows the profile of one friend chosen by a numeric id passed in the launching intent. onCreate
 * reads that id, looks up the views, wires the header's return button and then fills the views.
 * initData fills them only when the user is logged in, the id is positive and a matching entry
 * exists in the application's cached friends list. Otherwise the layout's defaults stay visible.
 * The return button and the back key both finish the activity.
 */
package com.talmelia.kinship;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.ui.RoundImageView;
import com.talmelia.utils.Util;

import java.util.List;

public class KinshipInfoActivity extends CommonActivity implements
		View.OnClickListener {

	private static final int HEAD_ICON_RADIUS = 2;

	/**
	 * Read from the "friend_id" extra and defaults to 0 when absent, so zero or a negative value
	 * makes initData return before any lookup.
	 */
	private long friend_id;

	private FrameLayout k_header_iv_return;
	private TextView k_header_tv_title;

	// 头像
	private RoundImageView riv_kinship_info_headimage;
	// 昵称
	private TextView tv_kinship_info_nickname;
	// 手机号码
	private TextView tv_kinship_info_mobile;
	// 二维码
	private ImageView iv_kinship_info_qrcode;
	// 性别
	private TextView tv_kinship_info_gender;
	// 年龄
	private TextView tv_kinship_info_age;
	// 习惯
	private TextView tv_kinship_info_habit;
	// 病史
	private TextView tv_kinship_info_history;
	// 地址
	private TextView tv_kinship_info_addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.k_activity_kinship_info);
		
		if (getIntent() != null) {
			// Writes KinshipListActivity's class name into this activity's own intent, so later
			// reads of getIntent() see it under this key.
			getIntent().putExtra("from_page_qualified_class_name",
					KinshipListActivity.class.getName());
			friend_id = getIntent().getLongExtra("friend_id", 0);
		}

		// initViews must run before setListeners, because the listener is attached to the return
		// button that initViews finds.
		initViews();
		setListeners();
		initData();
	}

	private void setListeners() {
		k_header_iv_return.setOnClickListener(this);
	}

	private void initViews() {
		riv_kinship_info_headimage = (RoundImageView) findViewById(R.id.riv_kinship_info_headimage);
		tv_kinship_info_nickname = (TextView) findViewById(R.id.tv_kinship_info_nickname);
		tv_kinship_info_mobile = (TextView) findViewById(R.id.tv_kinship_info_mobile);
		iv_kinship_info_qrcode = (ImageView) findViewById(R.id.iv_kinship_info_qrcode);
		tv_kinship_info_gender = (TextView) findViewById(R.id.tv_kinship_info_gender);
		tv_kinship_info_age = (TextView) findViewById(R.id.tv_kinship_info_age);
		tv_kinship_info_habit = (TextView) findViewById(R.id.tv_kinship_info_habit);
		tv_kinship_info_history = (TextView) findViewById(R.id.tv_kinship_info_history);

		k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("亲友信息");
	}

	private void initData() {
		// Checks without a toast, so a logged-out user silently sees an empty profile.
		if (!checkLogin(false)) {
			return;
		}

		if (friend_id <= 0) {
			return;
		}

		List<FriendsDataBean> friendslist = KApplication.getSharedApplication()
				.getAllFriendsList();
		FriendsDataBean friendbean = null;
		// Linear search where the first match wins, comparing the parsed string id against
		// friend_id. For example, friend_id 42 matches a bean whose id is "42". An id string that
		// is not an integer makes parseInt throw NumberFormatException.
		for (FriendsDataBean bean : friendslist) {
			if (Integer.parseInt(bean.getComonUserId()) == friend_id) {
				friendbean = bean;
				break;
			}
		}
		if (friendbean == null) {
			return;
		}

		riv_kinship_info_headimage = (RoundImageView) findViewById(R.id.riv_kinship_info_headimage);
		tv_kinship_info_nickname = (TextView) findViewById(R.id.tv_kinship_info_nickname);
		tv_kinship_info_mobile = (TextView) findViewById(R.id.tv_kinship_info_mobile);
		iv_kinship_info_qrcode = (ImageView) findViewById(R.id.iv_kinship_info_qrcode);
		tv_kinship_info_gender = (TextView) findViewById(R.id.tv_kinship_info_gender);
		tv_kinship_info_age = (TextView) findViewById(R.id.tv_kinship_info_age);
		tv_kinship_info_habit = (TextView) findViewById(R.id.tv_kinship_info_habit);
		tv_kinship_info_history = (TextView) findViewById(R.id.tv_kinship_info_history);

		// The mobile number is shown only if it is non-empty and at most 15 characters. A
		// 16-character value keeps the layout's default text.
		if (!TextUtils.isEmpty(friendbean.getMobile())
				&& friendbean.getMobile().length() <= 15) {
			tv_kinship_info_mobile.setText(friendbean.getMobile());
		}
		tv_kinship_info_nickname.setText(friendbean.getUserName());
		// Only 0 maps to female; every other gender value, including unexpected codes, shows male.
		if (friendbean.getGender() == 0) {
			tv_kinship_info_gender.setText("女");
		} else {
			tv_kinship_info_gender.setText("男");
		}
		// Age is shown only when positive. Appending "" makes it a String (35 becomes "35"), since
		// setText(int) would treat the number as a resource id.
		if (friendbean.getAge() > 0) {
			tv_kinship_info_age.setText(friendbean.getAge() + "");
		}

		initUserHeadImg(friendbean.getHeadImg());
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

	@Override
	public void onBackPressed() {
		finish();
	};

	private void initUserHeadImg(String pic) {
		if (pic != null) {
			// local paths are loaded as file URIs
			if (pic != null && !pic.isEmpty() && !pic.startsWith("http")) {
				pic = "file://" + pic;
			}
			Util.getImageLoader(pic, riv_kinship_info_headimage,
					R.drawable.k_btn_default_head_pic);
		}
	}

	/**
	 * Returns the application's login flag. The toast appears only when the user is logged out and
	 * showToast is true.
	 */
	private boolean checkLogin(boolean showToast) {
		boolean is_login = KApplication.getSharedApplication().isLogin();
		if (!is_login && showToast) {
			Toast.makeText(this,
					getResources().getString(R.string.k_auth_not_login),
					Toast.LENGTH_SHORT).show();
		}
		return is_login;
	}
}

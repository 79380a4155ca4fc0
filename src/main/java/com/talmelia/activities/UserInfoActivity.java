/*
 * Shows the logged-in user's profile and lets the user open editing, account binding or log out.
 * onCreate inflates the layout, sets up the one-decimal number format, finds the views and builds
 * the map from regInfo JSON keys to view ids. onResume then calls setUIData each time the screen
 * appears; it reads "regInfo" from the application's login user and fills the views. Accounts with
 * userType 40 (in regInfo or in the static KApplication.userType) are filled by QQUserSetData, and
 * a stored "qquser_first" flag decides whether name, avatar and gender come from the separate QQ
 * login JSON. The other accounts use an inline loop with the same formatting rules. Logging out
 * clears the login state held in KApplication.
 */
package com.talmelia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.auth.LoginUser;
import com.talmelia.auth.MyProfileActivity;
import com.talmelia.auth.ThirdBindActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends CommonActivity implements
		View.OnClickListener {

	private static final String TAG = UserInfoActivity.class.getSimpleName();

	/**
	 * 用户头像的圆角半径大小
	 */
	private static final int HEAD_ICON_RADIUS = 2;

	private TextView tv_title, etName, tv_sex, tv_bmi_status;
	private View btnClose;
	private ImageView iv_user_head;
	private View k_profile_third_bind, ll_third_bind;

	private Button k_header_btn_confirm;
	private View k_header_layout_confirm;

	private String QQAccessToken;
	private String QQOpenId;
	private String QQAccessTokenExpireTime;
	private String from;

	/**
	 * Set up by initResources to always print exactly one fraction digit, for example 22 becomes
	 * "22.0" and 22.46 becomes "22.5".
	 */
	private NumberFormat nf = null;

	/**
	 * 用户信息的字段和界面控件的值
	 */
	private HashMap<String, Integer> fieldToUIValue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.k_activity_user_info2_4);

		initResources();
		initViews();
		setListeners();

		// Records MyProfileActivity's class name on the launching intent under
		// "from_page_qualified_class_name".
		if (getIntent() != null) {
			getIntent().putExtra("from_page_qualified_class_name",
					MyProfileActivity.class.getName());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the getIntent call below, and any later one, sees the
		// new extras.
		setIntent(intent);

		Intent it = getIntent();
		QQAccessToken = it.getStringExtra("accesstoken");
		QQOpenId = it.getStringExtra("openid");
		// An openid equal to the literal "$OPID$" is treated as no openid at all.
		if (QQOpenId != null && !QQOpenId.isEmpty()
				&& QQOpenId.equals("$OPID$")) {
			QQOpenId = null;
		}
		QQAccessTokenExpireTime = it.getStringExtra("accesstokenexpiretime");
		from = it.getStringExtra("from");

		System.out.println("LogoFragment:from:" + from + ",QQOpenId" + QQOpenId
				+ ",QQAccessTokenExpireTime" + QQAccessTokenExpireTime);
	}

	private void initResources() {
		nf = NumberFormat.getNumberInstance();
		// 保留1位小数点
		nf.setMaximumFractionDigits(1);

		nf.setMinimumFractionDigits(1);
	}

	/**
	 * 初始化各个界面控件
	 * */
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText("基本信息");
		tv_title.setVisibility(View.VISIBLE);

		k_header_layout_confirm = findViewById(R.id.k_header_layout_confirm);
		k_header_layout_confirm.setVisibility(View.VISIBLE);
		k_header_btn_confirm = (Button) findViewById(R.id.k_header_btn_confirm);
		k_header_btn_confirm.setText("修改");

		tv_bmi_status = (TextView) findViewById(R.id.tv_bmi_status);

		btnClose = findViewById(R.id.k_header_iv_return);

		etName = (TextView) findViewById(R.id.et_name);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);

		k_profile_third_bind = findViewById(R.id.k_profile_third_bind);
		ll_third_bind = findViewById(R.id.ll_third_bind);
		LoginUser loginInfo = KApplication.getSelf().getLoginInfo();
		// Hides the third-party binding section when there is no login info, when the login user
		// type is "16", or when the channel code is 16.
		if (loginInfo == null || "16".equals(loginInfo.userType)
				|| ChannelUtil.getChannelCode(this) == 16) {
			ll_third_bind.setVisibility(View.GONE);
		}

		// 调用获取各个字段所对应的UI界面的控件的方法
		getFieldToUIItem();
	}

	private void setListeners() {
		btnClose.setOnClickListener(this);
		k_header_layout_confirm.setOnClickListener(this);
		k_profile_third_bind.setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			finish();
			break;
		case R.id.k_header_iv_confirm:
		case R.id.k_header_layout_confirm:
			// The false argument stops checkLogin's generic toast, so only the more specific
			// message below is shown.
			if (!checkLogin(false)) {
				Toast.makeText(context, "您还没有登录，请先登录后再编辑信息！",
						Toast.LENGTH_LONG).show();
				return;
			}

			Intent i = new Intent(this, EditUserInfoActivity.class);
			startActivity(i);
			break;

		case R.id.btn_logout:
			// QQ登录的用户退出登录时需要特殊处理
			JSONObject jo = KApplication.getSharedApplication().getLoginUser();
			JSONObject regInfo;
			try {
				// With no login user, regInfo is empty and optInt returns 0, giving "0". The QQ
				// branch is then chosen only by KApplication.userType == 40, because the whole &&
				// chain is ORed with that test.
				regInfo = jo != null ? jo.getJSONObject("regInfo") : new JSONObject();
				String userType = regInfo.optInt("userType") + "";
				if (userType != null && !userType.equals("")
						&& userType.equals("40")
						|| KApplication.userType == 40) {
					// The QQ branch also resets the static userType to 0 and deletes the cached
					// "QQ_login_user.json". Both branches clear the login user, the login info and
					// the login flag.
					SharedPreferencesUtil.deleteQQLoginUserInfo(this);
					KApplication.getSharedApplication().setLoginUser(null);
					KApplication.getSharedApplication().setLoginInfo(null);
					KApplication.getSharedApplication().setLogin(false);
					KApplication.userType = 0;
					CommonActivity.deleteCache("QQ_login_user.json");
				} else {
					SharedPreferencesUtil.deleteLoginUser(this);
					KApplication.getSharedApplication().setLoginUser(null);
					KApplication.getSharedApplication().setLoginInfo(null);
					KApplication.getSharedApplication().setLogin(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A duration of 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(this, "退出登陆成功", 1).show();

			i = new Intent(this, HostFragmentActivity.class); // 退出后返回主页面,并且标识页面刷新
			// Asks HostFragmentActivity to reload its main page, because the login state has just
			// changed.
			i.putExtra("refresh_mainpage", true);
			startActivity(i);
			break;
		case R.id.k_profile_third_bind:
			if (!checkLogin(false)) {
				Toast.makeText(context, "您还没有登录，请先登录后再绑定账号！",
						Toast.LENGTH_LONG).show();
				return;
			}
			i = new Intent(UserInfoActivity.this, ThirdBindActivity.class);
			// Tells ThirdBindActivity which screen it was opened from.
			i.putExtra("from_page_qualified_class_name",
					UserInfoActivity.class.getName());
			startActivity(i);
			break;
		}

	}

	/**
	 * Rounds the corners with a radius of 2 dp converted to pixels. It stores the URL as the view
	 * tag only when the URL is non-empty, and a null bitmap leaves the current image untouched.
	 */
	private void setUserHeadIcon(Bitmap bitmap, String url) {
		if (bitmap == null) {
			return;
		}

		Bitmap newBitmap = KUtil.getRoundedCornerBitmap(bitmap,
				dipToPx(HEAD_ICON_RADIUS));

		iv_user_head.setImageBitmap(newBitmap);
		if (url != null && url.length() > 0) {
			iv_user_head.setTag(url);
		}

		iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * 解析和设置用户头像
	 * 
	 * @param headImg
	 */
	private void initUserHeadImg(final String headImg) {
		// A null path keeps the current image. An empty string is passed to the loader as it is.
		if (headImg == null) {
			return;
		}

		String imageUrl = headImg;
		// 本地文件路径
		if (headImg != null && !headImg.isEmpty()
				&& !headImg.startsWith("http")) {
			imageUrl = "file://" + headImg;
		}

		// Loads the image asynchronously as a rounded image, using k_btn_default_head_pic as the
		// default image.
		Util.getImageLoaderRound(imageUrl, iv_user_head,
				R.drawable.k_btn_default_head_pic);
	}

	/**
	 * 获取各个界面控件的值以及各个字段的值取值的相应关系
	 */
	private HashMap<String, Integer> getFieldToUIItem() {
		// The map is built once and reused. "bindedOpenId" maps to an ImageView id, so both fill
		// loops handle it in their image branch instead of setting text.
		if (fieldToUIValue == null) {
			fieldToUIValue = new HashMap<String, Integer>();
			fieldToUIValue.put("real_name", R.id.et_name);
			fieldToUIValue.put("birthday", R.id.et_data_birthday_user_info);
			fieldToUIValue.put("bmi", R.id.tv_bmi);
			fieldToUIValue.put("height", R.id.tv_height);
			fieldToUIValue.put("weight", R.id.tv_weight);
			fieldToUIValue.put("registerTime", R.id.register_time);
			fieldToUIValue.put("bindedOpenId", R.id.qq_bindimage);
			fieldToUIValue.put("bindedMobile", R.id.tv_mobile);
			fieldToUIValue.put("age", R.id.tv_age);

		}
		return fieldToUIValue;
	}

	private void setUIData() {

		// When not logged in, the views keep whatever they last showed.
		if (!checkLogin(false)) {
			return;
		}
		JSONObject regInfo;
		JSONObject jo = KApplication.getSharedApplication().getLoginUser();
		try {
			// A null login user throws NullPointerException here. The catch at the end swallows
			// it, so the screen is left unchanged.
			regInfo = jo.getJSONObject("regInfo");
			int sex = Util.getIntValueInJSON(regInfo, "sex");
			String userType = regInfo.optInt("userType") + "";
			if (userType != null && !userType.equals("")
					&& userType.equals("40") || KApplication.userType == 40) { // QQ登陆用户：
																				// 40

				SharedPreferences sp = getSharedPreferences("qquser_first",
						Context.MODE_PRIVATE);
				// The value is -1 when the flag was never written. Only a stored 0 takes the
				// branch that reads the QQ login JSON.
				int FirstTag = sp.getInt("qquser_first", -1); // 通过键得到值

				if (FirstTag == 0) {
					JSONObject qqjo = KApplication.getSharedApplication()
							.getQQLoginUser();

					String nickname = qqjo.optString("nickname"); // QQ昵称

					if (nickname == null || nickname.length() == 0) {
						nickname = "康康用户";
					}

					String figureurl = qqjo.optString("figureurl_qq_1"); // QQ头像URL

					String qqsex = qqjo.optString("gender"); // 性别
					// Fills every mapped field from regInfo first, so the nickname set below
					// overrides the name that QQUserSetData wrote.
					QQUserSetData(regInfo);
					// Any gender other than "女", including an empty one, maps to 1. Only "女" maps
					// to 0.
					if (qqsex == null || qqsex.equals("")
							|| !qqsex.equals("女")) {
						sex = 1; // 默认是男的
					} else if (qqsex.equals("女")) {
						sex = 0;
					}

					etName.setText(nickname);

					initUserHeadImg(figureurl); // QQ用户显示QQ的头像
				} else { // 不是第一次的QQ用户，
					QQUserSetData(regInfo);
					String headImg = JsonUtil.getStringValueInJSON(regInfo,
							"headimg");
					KLog.d(TAG, "headImg=" + headImg);
					initUserHeadImg(headImg); // 显示注册信息中的头像
				}

			} else {
				// 遍历各个对应的字段和UI控件的setText()值
				for (String key : fieldToUIValue.keySet()) {
					if (key.equals("password")) {
						continue;
					}
					int viewId = fieldToUIValue.get(key);
					View obj = findViewById(viewId);
					// A missing value or the literal "null" is shown as an empty string.
					String value = JsonUtil.getStringValueInJSON(regInfo, key);
					// 对一些为null的字段不显示
					if (value == null || "null".equals(value)) {
						value = "";
					}
					// 如果是TextView控件
					if (obj instanceof TextView) {
						TextView objTextView = (TextView) obj;
						// 设置出生日期
						if (viewId == R.id.et_data_birthday_user_info && value != null
								&& value.length() >= 10) {
							value = value.substring(0, 10);
						}

						// 设置身高
						else if (viewId == R.id.tv_height) {
							if (!value.isEmpty()) {
								// Units are appended only to non-empty values, for example "170"
								// becomes "170CM".
								value += "CM";
							}
						}

						// 设置体重
						else if (viewId == R.id.tv_weight) {
							if (!value.isEmpty()) {
								value += "KG";
							}
						}

						// 设置注册日期
						else if (viewId == R.id.register_time) {
							if (!value.isEmpty()) {
								value = "注册时间：" + value;
							}
						}

						else if (viewId == R.id.et_name) {
							if (value.isEmpty()) {
								value = "康康用户";
							}
						}

						else if (viewId == R.id.tv_mobile) {
							// Mobile numbers longer than 11 characters are blanked.
							if (TextUtils.isEmpty(value) || value.length() > 11) {
								value = "";
							}
						}

						else if (viewId == R.id.tv_bmi) {
							double bmi2 = 0.0;
							try {
								// If the value cannot be parsed, for example when it is empty,
								// bmi2 stays 0.0. The view then shows "0.0" and the status becomes
								// 偏瘦.
								bmi2 = Double.parseDouble(value);
							} catch (Exception e) {
								e.printStackTrace();
							}

							value = nf.format(bmi2);
							// 显示中文的健康状态
							if (bmi2 >= 18.5 && bmi2 <= 23.9) {
								tv_bmi_status.setText("正常");
							} else if (bmi2 < 18.5) {
								tv_bmi_status.setText("偏瘦");
							} else if (bmi2 >= 24 && bmi2 < 28) {
								tv_bmi_status.setText("偏胖");
							} else if (bmi2 >= 28 && bmi2 < 30) {
								tv_bmi_status.setText("肥胖");
							} else if (bmi2 >= 30 && bmi2 < 40) {
								tv_bmi_status.setText("重度肥胖");
							} else if (bmi2 >= 40) {
								tv_bmi_status.setText("极重度肥胖");
							}
						}

						if (value != null) {
							objTextView.setText(value);
						}
					}

					// ImageView控件
					else if (obj instanceof ImageView) {
						ImageView objImageView = (ImageView) obj;
						// 设置手机绑定
						if (viewId == R.id.mobile_bindimage && value != null
								&& value.length() >= 10) {
							objImageView.setImageResource(R.drawable.mobile_bind);
						} else if (viewId == R.id.qq_bindimage && value != null
								&& value.length() >= 10) {
							objImageView.setImageResource(R.drawable.qq_bind);
						}
					}
				}
				String headImg = JsonUtil.getStringValueInJSON(regInfo,
						"headimg");
				KLog.d(TAG, "headImg=" + headImg);
				initUserHeadImg(headImg);
			}

			// A sex of 0 shows 女, and any other value shows 男.
			if (sex == 0) {// "sex":0,"sexStr":"女"
				tv_sex.setText("女");
			} else {
				tv_sex.setText("男");
			}

			KLog.d(TAG, "设置界面的用户信息:" + regInfo.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the same key-to-view formatting as setUIData's inline loop to the given JSON. It
	 * differs in two ways: it has no length check on the mobile number, and it always sets qq_bind
	 * on qq_bindimage whatever the value.
	 */
	public void QQUserSetData(final JSONObject qqjo) {
		// 遍历各个对应的字段和UI控件的setText()值
		for (String key : fieldToUIValue.keySet()) {
			if (key.equals("password")) {
				continue;
			}
			int viewId = fieldToUIValue.get(key);
			View obj = findViewById(viewId);

			String value = JsonUtil.getStringValueInJSON(qqjo, key);
			// 对一些为null的字段不显示
			if (value == null || "null".equals(value)) {
				value = "";
			}
			// 如果是TextView控件
			if (obj instanceof TextView) {
				TextView objTextView = (TextView) obj;
				// 设置出生日期
				if (viewId == R.id.et_data_birthday_user_info && value != null
						&& value.length() >= 10) {
					value = value.substring(0, 10);
				}

				// 设置身高
				else if (viewId == R.id.tv_height) {
					if (!value.isEmpty()) {
						value += "CM";
					}
				}

				// 设置体重
				else if (viewId == R.id.tv_weight) {
					if (!value.isEmpty()) {
						value += "KG";
					}
				}

				// 设置注册日期
				else if (viewId == R.id.register_time) {
					if (!value.isEmpty()) {
						value = "注册时间：" + value;
					}
				}

				else if (viewId == R.id.et_name) {
					if (value.isEmpty()) {
						value = "康康用户";
					}
				}

				else if (viewId == R.id.tv_bmi) {
					double bmi2 = 0.0;
					try {
						bmi2 = Double.parseDouble(value);
					} catch (Exception e) {
						e.printStackTrace();
					}

					value = nf.format(bmi2);
					// 显示中文的健康状态
					if (bmi2 >= 18.5 && bmi2 <= 23.9) {
						tv_bmi_status.setText("正常");
					}
					if (bmi2 >= 18.5 && bmi2 <= 23.9) {
						tv_bmi_status.setText("正常");
					} else if (bmi2 < 18.5) {
						tv_bmi_status.setText("偏瘦");
					} else if (bmi2 >= 24 && bmi2 < 28) {
						tv_bmi_status.setText("偏胖");
					} else if (bmi2 >= 28 && bmi2 < 30) {
						tv_bmi_status.setText("肥胖");
					} else if (bmi2 >= 30 && bmi2 < 40) {
						tv_bmi_status.setText("重度肥胖");
					} else if (bmi2 >= 40) {
						tv_bmi_status.setText("极重度肥胖");
					}

				}

				if (value != null) {
					objTextView.setText(value);
				}

			}

			// ImageView控件
			else if (obj instanceof ImageView) {
				ImageView objImageView = (ImageView) obj;
				// 设置手机绑定
				if (viewId == R.id.mobile_bindimage && value != null
						&& !value.equals("null") && value.length() >= 10) {
					objImageView.setImageResource(R.drawable.mobile_bind);
				} else if (viewId == R.id.qq_bindimage) {
					objImageView.setImageResource(R.drawable.qq_bind);
				}
			}
		}
	}

	/**
	 * Returns the application's login flag. When isNeedToast is true and the user is not logged
	 * in, it also shows the k_auth_not_login message. Every call in this class passes false.
	 */
	private boolean checkLogin(boolean isNeedToast) {

		boolean isLogin = KApplication.getSharedApplication().isLogin();

		if (!isLogin && isNeedToast) {
			Toast.makeText(this,
					getResources().getString(R.string.k_auth_not_login),
					Toast.LENGTH_SHORT).show();
		}
		return isLogin;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the profile on every resume, so changes made in EditUserInfoActivity appear on
		// return.
		setUIData();
	}
}

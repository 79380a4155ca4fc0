/*
 * Lets a logged-in user edit and save their profile: name, birthday with derived age, height,
 * weight, gender, head image, mobile number and QQ binding. Fields come from and go back to the
 * shared login-user JSON held by KApplication, under its "regInfo" object, through the
 * fieldToUIValue map from JSON keys to view ids. Network calls run on plain worker threads and
 * report back through mHandler by numeric message codes. The handler then updates the cached
 * regInfo with updateUserInfo and redraws with setUIData. Head-image choices arrive in
 * onActivityResult and are uploaded only on the next save.
 */
package com.talmelia.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.base.K;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.community.util.HeadImageUtil;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.DialogController;
import com.talmelia.utils.FileUtil;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.KangCallBack;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;
import com.permission.Action;
import com.permission.AndPermission;
import com.permission.Permission;
import com.permission.Setting;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 更新之前必须先登录
 * 
 */
public class EditUserInfoActivity extends CommonActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = EditUserInfoActivity.class.getSimpleName();

	private EditText etName;

	/**
	 * Built once in initResources as the save-service URL with the login token appended directly,
	 * or nothing appended when there is no token.
	 */
	private String userInfoSaveUrl;// 保存用户信息的Url
	private String dateStr;

	private EditText tv_height, tv_weight;

	private TextView tv_age, tv_title, btn_complete_habits, et_data_birthday_user_info;
	private TextView qq_bind, mobile, change_mobile,qq_nickName;
	/**
	 * Set when a new photo is taken or picked; sendUserInfo uploads photo_path only while this is
	 * true, and updateUserInfo copies a head path into regInfo only while it is true.
	 */
	private boolean headimg_changed = false;
	private RadioGroup radioGroup;

	/**
	 * Holds the last computed age; calculateAge returns this unchanged when the birthday text is
	 * not exactly ten characters.
	 */
	private int age;// 年龄
	/**
	 * Whole-number BMI from calculateBMI, sent as the "bmi" field by getUserInfo.
	 */
	private int bmi;// BMI指数
	/**
	 * Set by onCheckedChanged; getUserInfo reads the women radio button directly rather than this
	 * field.
	 */
	private int gender;// 性别 0女,1男

	/**
	 * Formats bmi with exactly one decimal place, so a bmi of 22 is sent as "22.0" in locales with
	 * a dot separator.
	 */
	private NumberFormat nf = null;
	/**
	 * JSON field name to view id, filled once by getFieldToUIItem; setUIData and QQUserSetData
	 * write views from it, and getUserInfo reads the same views back into the save request.
	 */
	private HashMap<String, Integer> fieldToUIValue = null;

	private View k_header_layout_confirm;
	private View btnClose;

	private Dialog BindNewMobileDialog = null;
	private Dialog unBindThirdDialog = null;
	/**
	 * Local cache file path of the chosen head image, set after a camera or gallery result and
	 * uploaded by sendUserInfo.
	 */
	private String photo_path = null;
	/**
	 * Head image value returned by the save service, stored into regInfo by updateUserInfo for QQ
	 * users (userType 40).
	 */
	private String QQhead = null;
	private String QQopenId = null;
	/**
	 * The map last sent by sendUserInfo, kept so the success handler can merge the same values
	 * into the cached regInfo.
	 */
	private HashMap<String, String> registerInfo = null;

	private ImageView iv_user_head;

	private RadioButton btn_man;
	private RadioButton btn_women;
	private Button k_header_btn_confirm;

	/**
	 * Created on the main thread with the activity, so results posted from worker threads are
	 * handled on the UI thread where toasts and view changes are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2102: {// 保存用户信息成功
				closeProgressDialog();
				Toast.makeText(EditUserInfoActivity.this, R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
				JSONObject result = (JSONObject) msg.obj;
				// The returned headimg text is stripped of quotes, square brackets, backslashes
				// and newlines so only the bare path or URL remains.
				if (result != null && result.toString().contains("headimg")) {
					QQhead = result.optString("headimg");
					QQhead = QQhead.replace("\"", "").replace("[", "").replace("]", "").replace("\\", "")
							.replace("\n", "");
				}
				// updateUserInfo must run before headimg_changed is cleared, because it only
				// copies the new head image into regInfo while that flag is still true.
				updateUserInfo(registerInfo, false);
				headimg_changed = false;
				setUIData();
				finish();
				break;
			}
			case 2103: {// 保存用户信息失败
				closeProgressDialog();
				JSONObject result = (JSONObject) msg.obj;
				handleError(result, R.string.modify_failed_msg);
				break;
			}
			case 5009: {// 修改密码成功
				closeProgressDialog();
				Toast.makeText(EditUserInfoActivity.this, R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
				// The new password arrives as the message object and is written into the in-memory
				// login info and persisted, so later logins use it.
				String password = (String) msg.obj;
				LoginUser loginInfo = KApplication.getSharedApplication().getLoginInfo();
				loginInfo.user_password = password;
				SharedPreferencesUtil.saveLoginUser(EditUserInfoActivity.this, loginInfo);
				break;
			}
			case 5010: {// 修改密码失败
				closeProgressDialog();
				JSONObject result = (JSONObject) msg.obj;
				handleError(result, R.string.modify_failed_msg);
				break;
			}
			case 5021: {// 头像加载成功
				Bitmap bitmap = (Bitmap) msg.obj;
				setUserHeadIcon(bitmap, null);
				break;
			}
			case 5022:// 头像加载失败
				Toast.makeText(EditUserInfoActivity.this, getResources().getString(R.string.k_account_headimg_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 5025: {// 验证码已发送
				String sended = getResources().getString(R.string.k_auth_act_register_btn_verify_sended);
				Toast.makeText(context, sended, Toast.LENGTH_SHORT).show();
				break;
			}
			case 5026: {// 获取验证码失败
				JSONObject result = (JSONObject) msg.obj;
				String failMsg = getResources().getString(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
				try {
					// Shows the server's own requestStatus text; if that key is missing, getString
					// throws and the generic failure message is shown instead.
					Toast.makeText(context, result.getString("requestStatus"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(context, failMsg, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			}
			case 5027: {// 更换手机号成功
				if (BindNewMobileDialog != null) {
					BindNewMobileDialog.dismiss();
				}
				// The new number is stored under both "mobile" and "bindedMobile" so setUIData,
				// which reads bindedMobile, redraws it.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", (String) msg.obj);
				map.put("bindedMobile", (String) msg.obj);
				updateUserInfo(map, false);
				headimg_changed = false;
				setUIData();
				Toast.makeText(context, "更换手机号成功!", Toast.LENGTH_SHORT).show();
				break;
			}
			case 5028: {// 更换手机号失败
				JSONObject result = (JSONObject) msg.obj;
				try {
					Toast.makeText(context, result.getString("requestStatus"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(context, "更换手机号失败!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			}
			case 5029: {// 绑定QQ成功
				closeProgressDialog();
				LoginUser user = (LoginUser) msg.obj;
				// Marks QQ as bound and makes the button unclickable so a second bind cannot be
				// started, then records the QQ nickname and openId in regInfo.
				qq_nickName.setText(user.user_name);
				qq_bind.setText("已绑定");
				qq_bind.setBackgroundResource(R.color.third_bind_bg);
				qq_bind.setClickable(false);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("bindedQQ", user.user_name);
				map.put("bindedOpenId", user.openId);
				updateUserInfo(map, false);
				headimg_changed = false;
				setUIData();
				Toast.makeText(context, "绑定成功!", Toast.LENGTH_SHORT).show();
				break;
			}
			case 5030: {// 绑定QQ失败
				closeProgressDialog();
				JSONObject result = (JSONObject) msg.obj;
				// Resets the QQ row to the unbound state and re-enables the button so the user can
				// retry.
				qq_nickName.setText("未绑定");
				qq_bind.setText("未绑定");
				qq_bind.setBackgroundResource(R.color.skip_background);
				qq_bind.setClickable(true);
				try {
					Toast.makeText(context, result.getString("requestStatus"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case 5031: {// 解除绑定成功
				if (unBindThirdDialog != null) {
					unBindThirdDialog.dismiss();
				}
				// unbind is true, so regInfo gets the literal string "null"; setUIData treats
				// "null" as empty and shows the row as unbound.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("bindedQQ", "null");
				map.put("bindedOpenId", "null");
				updateUserInfo(map, true);
				headimg_changed = false;
				setUIData();
				qq_nickName.setText("未绑定");
				qq_bind.setText("未绑定");
				qq_bind.setBackgroundResource(R.color.skip_background);
				Toast.makeText(context, "解除成功!", Toast.LENGTH_SHORT).show();
				break;
			}
			case 5032:// 解除绑定失败
				if (unBindThirdDialog != null) {
					unBindThirdDialog.dismiss();
				}
				Toast.makeText(context, "解除失败!", Toast.LENGTH_SHORT).show();
				break;
			case 5033: {
				closeProgressDialog();
				LoginUser user = (LoginUser) msg.obj;
				qq_nickName.setText(user.user_name);
				qq_bind.setText("已绑定");
				qq_bind.setBackgroundResource(R.color.third_bind_bg);
				qq_bind.setClickable(false);
				// Same bookkeeping as 5029, but without calling setUIData, so the other fields on
				// screen are not redrawn.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("bindedQQ", user.user_name);
				map.put("bindedOpenId", user.openId);
				updateUserInfo(map, false);
				headimg_changed = false;
				break;
			}
			// Shows the bound label but leaves the button clickable, unlike 5029.
			case 5034:
				closeProgressDialog();
				qq_bind.setText("已绑定");
				qq_bind.setBackgroundResource(R.color.third_bind_bg);
				qq_bind.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initResources builds the save URL and number format, initViews finds
		// views and builds fieldToUIValue, setListeners needs those views, and setUIData needs
		// both.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.k_activity_edit_user_info2_4);

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		// 初始化系统资源
		initResources();
		// 初始化视图组件
		initViews();
		// 设置视图组件的响应事件
		setListeners();
		// 设置基本信息
		setUIData();

		// 设置来源页面
		if (getIntent() != null) {
			// Adds the origin-page extra to this activity's own intent, naming UserInfoActivity's
			// class.
			getIntent().putExtra("from_page_qualified_class_name", UserInfoActivity.class.getName());
		}
	}

	private void initResources() {
		String token = getToken();
		// An empty string is appended when there is no token, so the URL never contains the text
		// "null".
		userInfoSaveUrl = NetUtils.getServiceUrl(this, R.string.save_edit_user_url) + (token == null ? "" : token);
		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1); // 保留小数点后一位
		nf.setMinimumFractionDigits(1);
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText(getResources().getString(R.string.k_account_edit_title));
		tv_title.setVisibility(View.VISIBLE);
		k_header_layout_confirm = findViewById(R.id.k_header_layout_confirm); // 确认键
		k_header_layout_confirm.setVisibility(View.VISIBLE);

		k_header_btn_confirm = (Button) findViewById(R.id.k_header_btn_confirm);
		k_header_btn_confirm.setText("保存");

		tv_height = (EditText) findViewById(R.id.tv_height);// 身高
		tv_weight = (EditText) findViewById(R.id.tv_weight);// 体重
		btn_women = (RadioButton) findViewById(R.id.shake_radio_one1);
		btn_man = (RadioButton) findViewById(R.id.shake_radio_two1);
		et_data_birthday_user_info = (TextView) findViewById(R.id.et_data_birthday_user_info);// 出生日期
		btnClose = findViewById(R.id.k_header_iv_return);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup1);
		etName = (EditText) findViewById(R.id.et_name);
		btn_complete_habits = (TextView) findViewById(R.id.btn_complete_habits);
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		tv_age = (TextView) findViewById(R.id.tv_age);// 年龄
		change_mobile = (TextView) findViewById(R.id.change_mobile);// 更换电话
		qq_nickName = (TextView) findViewById(R.id.qq_nickName);// QQ昵称
		qq_bind = (TextView) findViewById(R.id.qq_bind);// 绑定QQ
		mobile = (TextView) findViewById(R.id.bind_mobile);// 手机号
		// Builds fieldToUIValue here so it exists before setUIData iterates it in onCreate.
		getFieldToUIItem();

	}

	private void getQQDetail(final LoginUser user, String title, int curRes) {
		if (NetUtils.getNetworkIsAvailable(this)) {
			try {
				new Thread() {
					public void run() {
						try {
							// 获取QQ用户详细信息
							String getQQUserInfo = K.Constants.GET_QQ_USERINFO;// 获取详细信息的api
							String url = getQQUserInfo + "access_token=" + Uri.encode(user.access_token) + "&"
									+ "oauth_consumer_key=" + "YOUR_QQ_APP_ID" + "&" + "openid=" + Uri.encode(user.openId);// 请求的url
							String persondata = NetUtils.getDetail(url);
							if (TextUtils.isEmpty(persondata))
								return;

							JSONObject userinfo = new JSONObject(persondata);
							userinfo.getInt("ret");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a progress dialog, then on a worker thread logs in with the QQ openId as userType 40
	 * and works out a nickname, which postBindedQQ sends to the bind service.
	 */
	private void getQQUserInfo(final LoginUser user, String title) {
		if (NetUtils.getNetworkIsAvailable(this)) {
			try {
				showProgress(title);
				new Thread() {
					public void run() {
						try {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("openid", user.openId);
							params.put("userType", "40");
							params.put("system", "0");

							String clientId = SharedPreferencesUtil.getPushClientId(EditUserInfoActivity.this);
							if (clientId != null && !clientId.isEmpty()) {
								params.put("clientId", clientId);
							}
							String maHostUrl = NetUtils.getServerUrl(EditUserInfoActivity.this);
							String loginQQuser = EditUserInfoActivity.this.getResources().getString(R.string.qquser_login_url);// 取QQ用户信息的api
							loginQQuser = String.format(loginQQuser, maHostUrl);
							// 获取用户信息和token
							JSONObject result = LoginUtil.login(loginQQuser, params);

							// A response without hasRegister is treated as a failed lookup and the
							// bind is posted with an empty nickname.
							if (result != null && result.toString().contains("hasRegister")) {
								int hasRegister = result.getInt("hasRegister");// 0 首次使用系统(需要获取QQ返回的用户信息)；否则已注册使用(从服务器获取用户信息)
								String token = result.getString("token");
								JSONObject regInfo = result.getJSONObject("regInfo");
								// hasRegister 0 means the account is new to the server, so the
								// nickname must come from the QQ profile API and the profile is
								// also pushed to the server.
								if (hasRegister == 0) {// 首次
									// 获取QQ用户详细信息
									String getQQUserInfo = K.Constants.GET_QQ_USERINFO;// 获取详细信息的api
									String url = getQQUserInfo + "access_token=" + Uri.encode(user.access_token) + "&"
											+ "oauth_consumer_key=" + "YOUR_QQ_APP_ID" + "&" + "openid="
											+ Uri.encode(user.openId);// 请求的url
									String persondata = NetUtils.getDetail(url);
									if (TextUtils.isEmpty(persondata))
										return;

									JSONObject userinfo = new JSONObject(persondata);
									int res = userinfo.getInt("ret");
									if (res == 0) {// 获取用户信息成功
										HashMap<String, String> qqUserMap = new HashMap<String, String>();
										qqUserMap.put("userInfo", persondata);
										// 更新第三方用户信息
										String UpdataServerQQuser = EditUserInfoActivity.this.getResources().getString(R.string.editThirdPartyUser);// 更新QQ用户信息的api
										UpdataServerQQuser = String.format(UpdataServerQQuser, maHostUrl);
										// Sends the raw QQ profile JSON to the third-party user
										// update service, authorised by the token from the login
										// response.
										LoginUtil.postThirdPartyUser(UpdataServerQQuser + "?token=" + token, qqUserMap);
										user.user_name = userinfo.getString("nickname");
										postBindedQQ(user);
									} else {// 获取QQ用户信息失败
										user.user_name = "";
										postBindedQQ(user);
									}

								} else {// 已经登录过
									// Already registered: the nickname is taken from the server's
									// bindedQQ value.
									String tem = regInfo.getString("bindedQQ");
									user.user_name = tem;
									postBindedQQ(user);
								}

							} else {
								user.user_name = "";
								postBindedQQ(user);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Makes a blocking network call on the calling thread, so it is called from getQQUserInfo's
	 * worker thread; it posts 5029 with the user on success or 5030 with the server response
	 * otherwise. Nothing is sent when there is no token.
	 */
	private void postBindedQQ(final LoginUser user) {
		String token = getToken();
		if (token != null) {
			JSONObject result;
			try {
				result = Util.getContent(NetUtils.getServiceUrl(this, R.string.bind_third_account) + "?token=" + token + "&openId=" + Uri.encode(user.openId) + "&userType=40&nickname="
						+ Uri.encode(user.user_name));
				Message msg = new Message();

				if (Util.isSuccessful(result)) {
					msg.obj = user;
					msg.what = 5029;
				} else {
					msg.obj = result;
					msg.what = 5030;
				}
				mHandler.sendMessage(msg);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The QQ bind button is not registered here; setUIData attaches this listener only when the
	 * account shows as unbound.
	 */
	private void setListeners() {
		et_data_birthday_user_info.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		btnClose.setOnClickListener(this);
		k_header_layout_confirm.setOnClickListener(this);
		iv_user_head.setOnClickListener(this);
		change_mobile.setOnClickListener(this);
		btn_complete_habits.setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	/**
	 * Validates the form in order (name, height, weight), computes BMI, checks the network, then
	 * starts the upload; each failed check shows a toast and returns before anything is sent.
	 */
	private void saveUserInfo() {
		String weight = null, height = null;
		if (tv_weight != null) {
			weight = tv_weight.getText().toString();
		}
		if (tv_height != null) {
			height = tv_height.getText().toString();
		}
		String real_name = etName.getText().toString();

		if (real_name != null) {
			// All spaces are removed, so a name made only of spaces becomes empty and is rejected
			// below.
			real_name = real_name.replaceAll(" ", "");
		} else {
			real_name = "";
		}
		// The default placeholder name "主人" is rejected just like an empty name.
		if ((real_name == null || real_name.isEmpty() || real_name.trim().equals("主人"))) {
			Toast.makeText(context, "主人，给自己起个响亮的名字吧！", Toast.LENGTH_LONG).show();
			return;
		}

		// Height must lie between 40 and 250 inclusive when entered; an empty field skips the
		// check.
		if (height != null && !height.isEmpty() && Integer.parseInt(height) > 250) {
			Toast.makeText(context, "主人，姚明也没这么高呢！", Toast.LENGTH_LONG).show();
			return;
		} else if (height != null && !height.isEmpty() && Integer.parseInt(height) < 40) {
			Toast.makeText(context, "主人，小盆友都比你高啦吧！", Toast.LENGTH_LONG).show();
			return;
		}

		if (weight != null && !weight.isEmpty() && Integer.parseInt(weight) > 200) {
			Toast.makeText(context, " 主人，你没这么重吧！！", Toast.LENGTH_LONG).show();
			return;
		} else if (weight != null && !weight.isEmpty() && Integer.parseInt(weight) < 20) {
			Toast.makeText(context, " 主人，小盆友都比你重啦吧！", Toast.LENGTH_LONG).show();
			return;
		}

		// An empty height or weight is passed as 0, which makes calculateBMI fall back to the
		// field hints.
		calculateBMI(height == null || height.isEmpty() ? 0 : Integer.parseInt(height),
				weight == null || weight.isEmpty() ? 0 : Integer.parseInt(weight));

		// Checked after validation, so input errors are reported even while offline.
		if (!NetUtils.getNetworkIsAvailable(this)) {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
			return;
		}

		AnalyticsFactory
				.getAnalyser()
				.onEvent(this,
						KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserInfoSave));
		// The upload starts on its own thread first; the progress dialog shown next is closed by
		// the 2102 or 2103 handler.
		sendUserInfo();
		showProgress(getResources().getString(R.string.saving_msg));
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_data_birthday_user_info:
			Calendar c = Calendar.getInstance(Locale.CHINA);
			// The deprecated Date constructor counts years from 1900 and months from 0, so this
			// default is June 30 of 1960; it is used only if the birthday text does not parse.
			Date cudate = new Date(60, 5, 30); // 默认时间
			if (et_data_birthday_user_info != null && et_data_birthday_user_info.getText() != null) {

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

				try {
					cudate = format.parse(et_data_birthday_user_info.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Opens the picker on the current birthday, or on the default above when parsing
			// failed.
			c.setTime(cudate);
			int mYear = c.get(Calendar.YEAR); // 获取年份
			int mMonth = c.get(Calendar.MONTH);// 获取月份
			int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取日期
			DatePickerDialog ddd = new DatePickerDialog(EditUserInfoActivity.this, this, mYear, mMonth, mDay);
			if (Build.VERSION.SDK_INT >= 11) {
				Calendar maxdate = Calendar.getInstance(Locale.CHINA);
				maxdate.setTime(new Date()); // 当前系统时间
				// Future dates cannot be picked; the same Calendar object is then reused to build
				// the minimum date.
				ddd.getDatePicker().setMaxDate(maxdate.getTimeInMillis());
				maxdate.set(Calendar.YEAR, 1902);
				maxdate.set(Calendar.MONTH, Calendar.JANUARY);
				maxdate.set(Calendar.DAY_OF_MONTH, 1);
				maxdate.set(Calendar.HOUR_OF_DAY, 0);
				maxdate.set(Calendar.MINUTE, 0);
				maxdate.set(Calendar.SECOND, 0);

				// One millisecond is subtracted so the first day of the allowed range, at
				// midnight, stays selectable.
				ddd.getDatePicker().setMinDate(maxdate.getTimeInMillis() - 1L); // 1902-1-1
			}
			ddd.show();
			break;
		case R.id.k_header_iv_return:
			finish();
			break;
		case R.id.change_mobile:// 更换手机号
			// The dialog gets the current number, the SMS code URL, the change URL and mHandler,
			// which receives the 5025 to 5028 results.
			if (checkLogin(false)) {
				BindNewMobileDialog = DialogController.BindNewMobileDialog(context, mobile.getText().toString(),
						obtainSMSUrl(), obtainPostUrl(), mHandler);
				BindNewMobileDialog.show();
			} else
				Toast.makeText(context, "请先登录在绑定账号", Toast.LENGTH_SHORT).show();

			break;
		case R.id.qq_bind:// 绑定QQ
			if (checkLogin(false)) {
				// Binding starts only while the button reads "未绑定"; a bound account does nothing
				// here.
				if (qq_bind.getText().toString() != null && qq_bind.getText().toString().equals("未绑定")) {
					qqLogin(EditUserInfoActivity.this);
				}
			} else
				Toast.makeText(context, "请先登录在绑定账号", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_complete_habits:
		case R.id.k_header_layout_confirm:// 提交保存信息
			// checkLogin(true) shows a not-logged-in toast when it fails.
			if (checkLogin(true)) {
				saveUserInfo(); // 保存用户信息
			}
			break;
		case R.id.iv_bg_user_header:
		case R.id.iv_user_head:
			// On API 23 and later, camera and storage permissions are requested first and the
			// image dialog opens only when they are granted.
			if (Build.VERSION.SDK_INT >= 23) {
				requestPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE);
			} else {
				HeadImageUtil.showDialog(this, "修改头像");
			}

			break;
		case R.id.btn_logout:
			JSONObject jbj = KApplication.getSharedApplication().getLoginUser();

			try {
				String userType = "" + jbj.getJSONObject("regInfo").optInt("userType");
				// && binds tighter than ||, so the QQ branch runs if the stored userType is 40 or
				// the global KApplication.userType is 40.
				if (userType != null && !userType.equals("") && userType.equals("40") || KApplication.userType == 40) {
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

			// Leaves for the host screen with refresh_mainpage set so the main page reloads as
			// logged out.
			Toast.makeText(this, "退出登陆成功", Toast.LENGTH_LONG).show();
			Intent logoutIntent = new Intent(this, HostFragmentActivity.class);
			logoutIntent.putExtra("refresh_mainpage", true);
			startActivity(logoutIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the AndPermission runtime request; on grant it opens the head-image dialog, and on a
	 * denial marked always-denied it offers the settings dialog.
	 */
	private void requestPermission(String... permissions) {
		AndPermission.with(this).runtime().permission(permissions).onGranted(new Action<List<String>>() {
			@Override
			public void onAction(List<String> permissions) {
				HeadImageUtil.showDialog(EditUserInfoActivity.this, "修改头像");
			}
		}).onDenied(new Action<List<String>>() {
			@Override
			public void onAction(@NonNull List<String> permissions) {
				// If Permission.hasAlwaysDeniedPermission(this, permissions) return true, display a dialog, guide users by setting authorization.
				if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
					showSettingDialog(context, permissions);
				}
			}
		}).start();
	}

	/**
	 * Display setting dialog.
	 */
	private void showSettingDialog(Context context, final List<String> permissions) {
		// Cancel finishes this activity, while the settings button sends the user to system
		// settings through setPermission.
		String permissionText = context.getString(R.string.message_permission_always_failed,
				Permission.transformText(context, permissions));
		new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.title_dialog)
				.setMessage(permissionText).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPermission();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * Set permissions.
	 */
	private void setPermission() {
		// On return from settings the permissions are requested again on Marshmallow and later;
		// earlier versions go straight to the image dialog.
		AndPermission.with(this).runtime().setting().onComeback(new Setting.Action() {
			@Override
			public void onAction() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String permissions[] = { Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE };
					requestPermission(permissions);
				} else {
					HeadImageUtil.showDialog(EditUserInfoActivity.this, "修改头像");
				}
			}
		}).start();
	}

	/**
	 * The token is appended directly after the formatted resource, followed by "&type=4", so the
	 * resource text must end where the token value belongs.
	 */
	public String obtainSMSUrl() {

		String token = getToken();
		String maHostUrl = NetUtils.getServerUrl(this);
		String smsUrl = String.format(getResources().getString(R.string.sms_verifycode_url_v2), maHostUrl);
		return smsUrl + (token == null ? "" : token) + "&type=4";
	}

	/**
	 * Returns the unbind service URL with the token and the URI-encoded openId appended.
	 */
	public String obtainUnbind(String openId) {
		String token = getToken();
		String maHostUrl = NetUtils.getServerUrl(this);
		String unbindUrl = String.format(getResources().getString(R.string.third_unbind), maHostUrl);
		return unbindUrl + (token == null ? "" : token) + "&" + "openId=" + Uri.encode(openId);
	}

	/**
	 * QQ users (userType 40) get the third-party bind-mobile path, others the change-mobile path;
	 * the token is appended to either when present.
	 */
	public String obtainPostUrl() {
		String token = getToken();
		String url = NetUtils.getServerUrl(context) + "/"
				+ context.getResources().getString(R.string.third_bind_mobile);
		JSONObject jbj = KApplication.getSharedApplication().getLoginUser();

		String maHostUrl = NetUtils.getServerUrl(this);
		String otherurl = String.format(getResources().getString(R.string.user_change_mobile), maHostUrl);

		try {

			String userType = "" + jbj.getJSONObject("regInfo").optInt("userType");
			if (userType != null && !userType.equals("") && userType.equals("40") || KApplication.userType == 40) {
				otherurl = NetUtils.getServerUrl(context) + "/"
						+ context.getResources().getString(R.string.third_bind_mobile);
				otherurl += (token != null ? token : "");
			} else

				otherurl += (token != null ? token : "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return otherurl;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int years = c.get(Calendar.YEAR);
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.YEAR, year);
		c1.set(Calendar.MONTH, monthOfYear);
		c1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Years before 1902 or after the current year are rejected with a toast and the birthday
		// text is left unchanged.
		if (year < 1902 || year > years) {
			Toast.makeText(this, R.string.k_account_age_tip, Toast.LENGTH_LONG).show();
			return;
		}
		// monthOfYear is 0-based, like Calendar.MONTH, so it is set unchanged and formatted as
		// yyyy-MM-dd.
		et_data_birthday_user_info.setText(format.format(c1.getTime()));
		age = calculateAge();
		tv_age.setText(age + "");

	}

	/**
	 * BMI is weight in kg divided by height in metres squared, cut to an int: 65 kg at 170 cm
	 * gives 65 / 2.89 = 22.49, stored as 22.
	 */
	private int calculateBMI(int height, int weight) {
		if (height > 0 && weight > 0)
			this.bmi = (int) ((weight * 1.0) / Math.pow((height / 100.0), 2));// BMI={体重}/{身高(m)}的平方
		else {
			// With no entered value, each hint's last two characters are dropped and the rest is
			// parsed: a hint "170cm" gives 170. If the hints are too short, bmi keeps its previous
			// value.
			if (tv_height != null && tv_weight != null && tv_height.getHint() != null && tv_weight.getHint() != null
					&& tv_height.getHint().length() > 2 && tv_weight.getHint().length() > 2) {
				height = Integer.valueOf(tv_height.getHint().subSequence(0, tv_height.getHint().length() - 2) + "");
				weight = Integer.valueOf(tv_weight.getHint().subSequence(0, tv_weight.getHint().length() - 2) + "")
						.intValue();
				this.bmi = (int) ((weight * 1.0) / Math.pow((height / 100.0), 2));// BMI={体重}/{身高(m)}的平方
			}
		}
		return bmi;
	}

	/**
	 * Reads the birthday text as yyyy-MM-dd by fixed positions (year 0-4, month 5-7, day 8-10) and
	 * counts whole years to today.
	 */
	private int calculateAge() {
		String birth = "" + et_data_birthday_user_info.getText();
		int currentMonth = 0, currentDay = 0;
		int birthYear = 1900, birthMonth = 1, birthDay = 1;
		if (birth != null && birth.length() == 10) {
			birthYear = Integer.valueOf(birth.substring(0, 4));
			birthMonth = Integer.valueOf(birth.substring(5, 7));
			birthDay = Integer.valueOf(birth.substring(8, 10));
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.setTime(new Date());
			int currentYear = c.get(Calendar.YEAR);
			currentMonth = c.get(Calendar.MONTH) + 1;
			currentDay = c.get(Calendar.DAY_OF_MONTH);
			// The current month is made 1-based to match the text. Born month 8 day 15 with today
			// month 8 day 14 gives one year less than the year difference, because the birthday
			// has not yet come.
			if (currentMonth > birthMonth || (currentMonth == birthMonth && currentDay >= birthDay))
				age = currentYear - birthYear;
			else
				age = currentYear - birthYear - 1;
		}
		return age;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Gender is 0 for the first radio button (women) and 1 for the second (man); any other id
		// leaves it unchanged.
		int checkedRadioButtonId = group.getCheckedRadioButtonId();
		switch (checkedRadioButtonId) {
		case R.id.shake_radio_one1:
			btn_women.getText().toString();
			gender = 0;
			break;

		case R.id.shake_radio_two1:
			btn_man.getText().toString();
			gender = 1;
			break;

		default:
			break;
		}
	}


	private static final int HEAD_ICON_RADIUS = 2;

	/**
	 * A null bitmap is ignored. The tag records the image's file path only when one is given, so a
	 * call without a path keeps the previous tag.
	 */
	private void setUserHeadIcon(Bitmap bitmap, String filepath) {
		if (bitmap == null) {
			return;
		}
		// The corner radius is HEAD_ICON_RADIUS in dp, converted to pixels.
		bitmap = KUtil.getRoundedCornerBitmap(bitmap, dipToPx(HEAD_ICON_RADIUS));
		iv_user_head.setImageBitmap(bitmap);
		if (filepath != null && filepath.length() > 0) {
			this.iv_user_head.setTag(filepath);
		}
		iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);

	}

	/**
	 * 处理拍照获得的照片
	 * 
	 * @param data
	 */
	private void handlePhoto(Intent data) {
		// Takes the camera thumbnail from the "data" extra, caches it to a file, shows a
		// compressed copy or the thumbnail if compression fails, and marks the head image for
		// upload.
		if (data != null) {
			Bundle extras = data.getExtras();
			KLog.d("extras is null?", (extras == null) + "");
			if (extras != null) {
				Bitmap bm = (Bitmap) extras.getParcelable("data");
				String imageFilepath = KUtil.saveBitmapToCacheByStream(bm, KUtil.getPhotoFileName());
				KLog.d("imageFilepath is null?", (imageFilepath == null ? "imageFilepath is null" : "imageFilepath="
						+ imageFilepath));
				if (bm != null) {
					bm = KUtil.getCompressBitmap(imageFilepath, 2);
					if (bm != null) {
						setUserHeadIcon(bm, imageFilepath);
					} else {
						bm = (Bitmap) extras.getParcelable("data");
						setUserHeadIcon(bm, imageFilepath);
					}
					// Setting qquser_first to -1 stops setUIData from replacing the chosen image
					// with the QQ profile picture.
					final SharedPreferences mSharedPreferences = this.getSharedPreferences("qquser_first",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putInt("qquser_first", -1);
					editor.commit();

					photo_path = imageFilepath;
					headimg_changed = true;
				}
			}

		}
	}

	/**
	 * Builds the save request from the views listed in fieldToUIValue, plus sex from the radio
	 * buttons and the formatted bmi.
	 */
	private HashMap<String, String> getUserInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String param : fieldToUIValue.keySet()) {
			View viewComp = findViewById(fieldToUIValue.get(param));
			if (viewComp == null) {
				continue;
			} else if (viewComp instanceof EditText) {
				map.put(param, ((EditText) viewComp).getText() + "");
			} else if (viewComp instanceof TextView) {
				map.put(param, ((TextView) viewComp).getText() + "");
			}
		}

		// Sex is "0" when the women button is checked, otherwise "1".
		if (btn_women.isChecked()) {
			map.put("sex", "0");
		} else
			map.put("sex", "1");

		try {
			System.out.println("userInfo:" + map.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// bmi must be computed by calculateBMI before this runs, which saveUserInfo does
			// before starting sendUserInfo.
			map.put("bmi", nf.format(bmi));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;

	}

	public static boolean isSuccessful(JSONObject json) {
		return Util.isSuccessful(json);
	}

	/**
	 * On a worker thread, collects the form, uploads it with the optional new head image, and
	 * posts 2102 with the response on success or 2103 otherwise.
	 */
	private void sendUserInfo() {
		new Thread() {

			public void run() {

				registerInfo = getUserInfo();
				KLog.d("userInfoSaveUrl", userInfoSaveUrl);
				String path = null;
				// The local photo path is sent only when the head image changed, so an unchanged
				// image is not re-uploaded.
				if (headimg_changed) {
					path = photo_path;
					KLog.d(TAG, "修改头像,需要上传新头像:" + path);
				}
				KLog.d(TAG, "修改服务器账户信息:" + String.valueOf(registerInfo));
				JSONObject userJson = LoginUtil.modifyUser(userInfoSaveUrl, registerInfo, path);
				Message msg = Message.obtain();
				msg.obj = userJson;
				if (isSuccessful(userJson)) {
					msg.what = 2102;
				} else {
					msg.what = 2103;
				}
				mHandler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Copies the given values into the cached login user's regInfo object in place; unbind forces
	 * bindedQQ and bindedOpenId to the string "null". A null map changes nothing.
	 */
	private void updateUserInfo(HashMap<String, String> registerInfo, boolean unbind) {
		if (registerInfo == null) { // 如果创建用户失败, 不保存用户名和密码
			return;
		} else {
			// 保存信息
			JSONObject curUserInfo = KApplication.getSharedApplication().getLoginUser();
			System.out.println("curUserInfo:" + curUserInfo);
			if (curUserInfo != null) {
				try {
					// All keys are written as strings; the age, bindedQQ and bindedOpenId branches
					// only differ in the unbind handling.
					JSONObject regInfo = curUserInfo.getJSONObject("regInfo");
					// 更新数据对象
					for (String property : registerInfo.keySet()) {
						if (property.equals("age")) {
							regInfo.put("age", registerInfo.get(property));
						} else if (property.equals("bindedQQ")) {
							if (unbind)
								regInfo.put("bindedQQ", "null");
							else
								regInfo.put("bindedQQ", registerInfo.get(property));
						} else if (property.equals("bindedOpenId")) {
							if (unbind)
								regInfo.put("bindedOpenId", "null");
							else
								regInfo.put("bindedOpenId", registerInfo.get(property));
						} else {
							regInfo.put(property, registerInfo.get(property));
						}
					}
					// QQ users get the server-returned QQhead as headimg, others the local
					// photo_path, and only when a new image was chosen.
					if (headimg_changed) {
						if (KApplication.userType == 40) {

							if (QQhead != null && !QQhead.isEmpty()) {
								regInfo.put("headimg", QQhead);
							}

						} else {
							if (null != photo_path) {
								regInfo.put("headimg", photo_path);
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			KLog.d(TAG, "更新Session中的账户信息:" + curUserInfo.toString());
		}
	}

	/**
	 * Called once KUtil.setImage finishes loading; takes the file path stored in the image view's
	 * tag into photo_path.
	 */
	private void updateUserHeadImgPath() {
		if (iv_user_head != null && iv_user_head.getTag() != null) {
			photo_path = (String) iv_user_head.getTag();
		}

		if (null != photo_path && photo_path.length() > 0) {
			JSONObject curUserInfo = KApplication.getSharedApplication().getLoginUser();
			if (curUserInfo != null) {
				try {
					JSONObject regInfo = curUserInfo.getJSONObject("regInfo");
					if (null != photo_path && !photo_path.equals(iv_user_head.getTag())) {
						regInfo.put("headimg", photo_path);
						KLog.d(TAG, "更新Session中的图片信息:" + curUserInfo.toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * A local photo_path wins over the URL, so a newly chosen image stays visible after setUIData
	 * redraws the screen.
	 */
	private void initUserHeadImg(String headImgUrl) {
		if (null != photo_path) {
			Bitmap bm = KUtil.getCompressBitmap(photo_path, 2);
			setUserHeadIcon(bm, photo_path);
		} else {
			// 使用缓存
			KUtil.setImage(iv_user_head, headImgUrl, NetUtils.getServerUrl(this), 0, dipToPx(HEAD_ICON_RADIUS), 0, new KangCallBack() {
				@Override
				public boolean runCallBack() {
					updateUserHeadImgPath();
					return true;
				}
			});
		}
	}

	/**
	 * Lazily builds the field map once; later calls return the same map.
	 */
	private HashMap<String, Integer> getFieldToUIItem() {
		if (fieldToUIValue == null) {
			fieldToUIValue = new HashMap<String, Integer>();
			// editUserInfo页
			fieldToUIValue.put("real_name", R.id.et_name);
			fieldToUIValue.put("bindedMobile", R.id.bind_mobile);
			fieldToUIValue.put("birthday", R.id.et_data_birthday_user_info);
			fieldToUIValue.put("age", R.id.tv_age);
			fieldToUIValue.put("bindedQQ", R.id.qq_nickName);
			fieldToUIValue.put("height", R.id.tv_height);
			fieldToUIValue.put("weight", R.id.tv_weight);
		}
		return fieldToUIValue;
	}

	/**
	 * Redraws every field from the cached regInfo. QQ users (userType 40) take the QQ path; all
	 * others fill views from fieldToUIValue with per-field defaults. Does nothing when not logged
	 * in, and any exception stops the redraw at that point.
	 */
	private void setUIData() {
		if (!checkLogin(false))
			return;
		JSONObject mJO = KApplication.getSharedApplication().getLoginUser();
		System.out.println("mJO:" + mJO);
		try {
			mJO = mJO.getJSONObject("regInfo");
			int sex = Util.getIntValueInJSON(mJO, "sex");
			// 初始化基本信息的数据类
			String userType = "" + mJO.optInt("userType");
			if (userType != null && !userType.equals("") && userType.equals("40") || KApplication.userType == 40) {
				getCacheJSON("QQ_login_user.json");
				String nickname = "";
				String head = "";
				String gender = "";
				SharedPreferences sp;
				sp = getSharedPreferences("qquser_first", Context.MODE_PRIVATE);
				// A stored 0 means the QQ profile (nickname, picture, gender) should fill the
				// form; a missing key reads as -1, and picking a photo sets -1.
				int first = sp.getInt("qquser_first", -1);
				if (first == 0) {
					JSONObject mJOqq = KApplication.getSharedApplication().getQQLoginUser();
					nickname = mJOqq.optString("nickname");
					head = mJOqq.optString("figureurl_qq_1");
					gender = mJOqq.optString("gender");
					QQUserSetData(mJO);
					// QQ gender "女" selects women (0); anything else, including empty, selects man
					// (1).
					if (gender != null && !gender.equals("") && gender.equals("女"))
						sex = 0;
					else
						sex = 1;
					if (nickname == null || nickname.length() == 0)
						etName.setText("");
					else
						etName.setText(nickname);
					initUserHeadImg(head);
				} else {

					QQUserSetData(mJO);
					String headImg = JsonUtil.getStringValueInJSON(mJO, "headimg");
					KLog.d(TAG, "headImg=" + headImg);
					initUserHeadImg(headImg);
				}

			} else {
				// Fills each mapped view from regInfo; a "password" key would be skipped.
				for (String field : fieldToUIValue.keySet()) {
					if (field.equals("password")) { // 不获取密码
						continue;
					}
					int fieldRes = fieldToUIValue.get(field);
					View valueComp = findViewById(fieldRes);
					String defaultValue = JsonUtil.getStringValueInJSON(mJO, field);

					// A missing value or the literal text "null", as written by unbinding, becomes
					// empty.
					if (defaultValue == null || "null".equals(defaultValue)) {// 如果值为null,则设置为空字符串
						defaultValue = "";
					}
					if (valueComp instanceof EditText) {
						EditText curComp = ((EditText) valueComp);
						if (fieldRes == R.id.tv_height) {
							if (defaultValue.isEmpty()) {
								defaultValue = "";
							}
						} else if (fieldRes == R.id.tv_weight) {
							if (defaultValue.isEmpty()) {
								defaultValue = "";
							}
						} else if (fieldRes == R.id.et_name) {
							if (defaultValue.isEmpty()) {
								defaultValue = "";
							}
						}
						curComp.setText(defaultValue);
					} else if (valueComp instanceof TextView) {
						TextView curComp = ((TextView) valueComp);
						// Birthdays shorter than ten characters use the default birthday resource;
						// longer ones keep only yyyy-MM-dd, so a value with a time part loses the
						// time.
						if (fieldRes == R.id.et_data_birthday_user_info) {
							if (defaultValue == null || defaultValue.length() < 10) {
								defaultValue = getResources().getString(R.string.default_birthday);
							} else {
								defaultValue = defaultValue.substring(0, 10);
							}
						} else if (fieldRes == R.id.bind_mobile) {// 绑定电话
							if (defaultValue.isEmpty()) {
								defaultValue = "";
							}
						} else if (fieldRes == R.id.tv_mobile) {
							if (TextUtils.isEmpty(defaultValue) || defaultValue.length() > 11) {
								defaultValue = "";
							}
						} else if (fieldRes == R.id.qq_nickName) {// 绑定QQ
							// An empty or "null" QQ name shows "未绑定" and enables the bind button
							// with this activity as its listener.
							if (defaultValue == null || defaultValue.isEmpty() || defaultValue.equals("null"))
								defaultValue = "未绑定";
							if (defaultValue != null && defaultValue.equals("未绑定")) {
								qq_bind.setBackgroundResource(R.color.skip_background);
								qq_bind.setText("未绑定");
								qq_bind.setClickable(true);
								qq_bind.setOnClickListener(this);
							} else {
								// The row is marked bound only when the stored openId is longer
								// than ten characters.
								QQopenId = JsonUtil.getStringValueInJSON(mJO, "bindedOpenId");
								if (QQopenId != null && QQopenId.length() > 10) {
									qq_bind.setBackgroundResource(R.color.third_bind_bg);
									qq_bind.setText("已绑定");
									qq_bind.setClickable(false);
								}
							}
						}
						if (defaultValue != null)
							curComp.setText(defaultValue);
					}
				}
				String headImg = JsonUtil.getStringValueInJSON(mJO, "headimg");
				KLog.d(TAG, "headImg=" + headImg);
				initUserHeadImg(headImg);
			}

			// Sex 0 checks women; any other value checks man.
			if (sex == 0) {
				btn_women.setChecked(true);
				btn_man.setChecked(false);
			} else {
				btn_women.setChecked(false);
				btn_man.setChecked(true);
			}

			KLog.d(TAG, "设置界面的用户信息:" + mJO.toString());
			// Moves the cursor to the end of the name so editing continues after the existing
			// text.
			CharSequence text = etName.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * QQ-account version of the field fill: the mobile row's button shows "更换" or "未绑定", and the
	 * QQ row is always shown bound, with real_name as the name when bindedQQ is empty.
	 */
	public void QQUserSetData(JSONObject mJO) {

		for (String field : fieldToUIValue.keySet()) {
			if (field.equals("password")) { // 不获取密码
				continue;
			}
			int fieldRes = fieldToUIValue.get(field);
			View valueComp = findViewById(fieldRes);
			String defaultValue = JsonUtil.getStringValueInJSON(mJO, field);

			if (defaultValue == null || "null".equals(defaultValue)) {// 如果值为null,则设置为空字符串
				defaultValue = "";
			}
			if (valueComp instanceof EditText) {
				EditText curComp = ((EditText) valueComp);
				if (fieldRes == R.id.tv_height) {
					if (defaultValue.isEmpty()) {
						defaultValue = "";
					}
				} else if (fieldRes == R.id.tv_weight) {
					if (defaultValue.isEmpty()) {
						defaultValue = "";
					}
				} else if (fieldRes == R.id.et_name) {
					if (defaultValue.isEmpty()) {
						defaultValue = "";
					}
				}
				curComp.setText(defaultValue);
			} else if (valueComp instanceof TextView) {
				TextView curComp = ((TextView) valueComp);
				if (fieldRes == R.id.et_data_birthday_user_info) {
					if (defaultValue == null || defaultValue.length() < 10) {
						defaultValue = getResources().getString(R.string.default_birthday);
					} else {
						defaultValue = defaultValue.substring(0, 10);
					}
				} else if (fieldRes == R.id.bind_mobile) {// 绑定电话
					if (defaultValue.isEmpty()) {
						defaultValue = "";
					}
					// An empty mobile, or the literal "null", shows "未绑定" on the change-mobile
					// button; otherwise it reads "更换" on white.
					if (defaultValue == null || defaultValue.isEmpty() || defaultValue != null && defaultValue.equals("null")) {
						change_mobile.setBackgroundResource(R.color.skip_background);
						change_mobile.setText("未绑定");
					} else {
						change_mobile.setBackgroundResource(android.R.color.white);
						change_mobile.setText("更换");
					}
				} else if (fieldRes == R.id.qq_nickName) {// 绑定QQ
					defaultValue = JsonUtil.getStringValueInJSON(mJO, "bindedQQ");
					String qq_name = JsonUtil.getStringValueInJSON(mJO, "real_name");

					if (defaultValue == null || defaultValue.isEmpty()) {
						defaultValue = qq_name;
					}
					qq_bind.setBackgroundResource(R.color.third_bind_bg);
					qq_bind.setText("已绑定");
					qq_bind.setClickable(false);
				}
				if (defaultValue != null)
					curComp.setText(defaultValue);
			}
		}

	}

	/**
	 * Returns the global login state; becheckLogin only decides whether a not-logged-in toast is
	 * shown.
	 */
	private boolean checkLogin(boolean becheckLogin) {
		boolean islogin = KApplication.getSharedApplication().isLogin();
		if (!islogin && becheckLogin)
			Toast.makeText(this, getResources().getString(R.string.k_auth_not_login), Toast.LENGTH_SHORT).show();
		return islogin;
	}

	private void qqLogin(Activity mactivity) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 10 is the camera; the photo is read from HeadImageUtil.IMAGE_FILE_NAME in
		// external storage rather than from the result intent.
		if (requestCode == 10 && resultCode == RESULT_OK) { // 拍照
			try {
				if (FileUtil.hasSDCard4ReadAndWrite()) {
					File temp = new File(Environment.getExternalStorageDirectory(), HeadImageUtil.IMAGE_FILE_NAME);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 decodes at half width and half height, a quarter of the
					// pixels, to save memory.
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeFile(temp.getAbsoluteFile().toString(), options);
					String filepath = KUtil.saveBitmapToCacheByStream(bm, KUtil.getPhotoFileName());
					setUserHeadIcon(bm, filepath);
					// Resets qquser_first and records the cached copy so the next save uploads it
					// as the new head image.
					final SharedPreferences mSharedPreferences = this.getSharedPreferences("qquser_first",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putInt("qquser_first", -1);
					editor.commit();

					photo_path = filepath;
					headimg_changed = true;

				} else {
					Toast.makeText(context, "未找到SD卡，无法使用拍照功能", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 20) { // 从图库中获取了图片
			// Request 20 is the gallery: the image is read through the ContentResolver from the
			// returned URI, downsampled by 2, cached, shown and marked for upload.
			if (data != null) {
				Uri uri = null;
				try {
					uri = data.getData();
					if (uri != null) {
						ContentResolver cr = this.getContentResolver();
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 2;
							Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
							String filepath = KUtil.saveBitmapToCacheByStream(bitmap, KUtil.getPhotoFileName());
							setUserHeadIcon(bitmap, filepath);
							final SharedPreferences mSharedPreferences = this.getSharedPreferences("qquser_first",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.putInt("qquser_first", -1);
							editor.commit();

							photo_path = filepath;
							headimg_changed = true;
						} catch (FileNotFoundException e) {
							Log.e("Exception", e.getMessage(), e);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

}

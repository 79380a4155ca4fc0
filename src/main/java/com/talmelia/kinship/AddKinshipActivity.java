/*
 * Lets the signed-in user add a relative by mobile number, or set the relative who gets SMS
 * reminders, which also needs a nickname and an SMS verification code. onCreate reads the mode
 * from the intent and builds the request URLs. onClick checks the input and starts addKinship,
 * postSmsRemindKinshipToServer, sendVerifyCode or inviteKinship. Each of these does its network
 * call on a background thread and posts a result code to handler. handler runs on the main thread,
 * shows toasts or dialogs and updates cached state. The mobile and nickname fields are set in
 * onClick and read later by those threads and by handler.
 */
package com.talmelia.kinship;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.AuthValidCheckHelper;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.KinshipSmsReminderFriend;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * <li>
 * For Exp:<br>
 * 名称：添加亲友Activity<br>
 * 功能：添加亲友Activity，主要有以下功能:<br>
 * 添加亲友：可根据手机号添加亲友，手机对应服务器中的用户则直接添加亲友，要么则需发送短信邀请注册<br>
 * 邀请亲友：邀请亲友时，系统自动为亲友发送短信。<br>
 * </li>
 * </ul>
 *
 */
public class AddKinshipActivity extends CommonActivity implements
		View.OnClickListener {

	/**
	 * 一般添加亲友
	 */
	public static final int ADDKINSHIP = 0;
	/**
	 * 短信预警添加亲友
	 */
	public static final int ADDSMSREMINDKINSHIP = 1;

	/**
	 * 更改短信预警亲友
	 */
	public static final int CHANGESMSREMINDKINSHIP = 2;

	/**
	 * Intent extra key whose int value picks ADDKINSHIP, ADDSMSREMINDKINSHIP or
	 * CHANGESMSREMINDKINSHIP; when the extra is absent, onCreate falls back to ADDKINSHIP.
	 */
	public static final String ADDKINSHIPTYPE = "AddKingshipType";

	/**
	 * Result codes sent as Message.what to handler; they must stay distinct so its switch routes
	 * each one to the right branch.
	 */
	protected static final int ADD_KINSHIP_OK = 10000;
	protected static final int ADD_KINSHIP_FAILED = 10001;
	protected static final int KINSHIP_NOT_EXIST = 10002;
	protected static final int INVITE_KINSHIP_OK = 10003;
	protected static final int INVITE_KINSHIP_FAILED = 10004;
	protected static final int SENDVERIFYCODESUCCESS = 10005;
	protected static final int SENDVERIFYCODEFAILED = 10006;
	/**
	 * Countdown tick code, posted only by startTimer, which is why it is private.
	 */
	private static final int TIMER_MESSAGE_STATUS = 10007;
	protected static final int EDITSMSKINSHIPSUCCESS = 10008;
	protected static final int EDITSMSKINSHIPFAILED = 10009;
	/**
	 * Delay in milliseconds between countdown ticks, so the verification button label refreshes
	 * once a second.
	 */
	private static final long TIME_INTERVAL = 1000L;

	private static KLog kLog = KLog.getLog(AddKinshipActivity.class);

	/**
	 * 短信预警
	 */
	private LinearLayout ll_sms_reminder_kinship_add_area;
	/**
	 * 昵称
	 */
	private EditText et_kinship_add_friend_nickname;
	/**
	 * 手机号
	 */
	private EditText et_kinship_add_friend_mobile;
	/**
	 * 验证码
	 */
	private EditText et_kinship_add_friend_verifycode;
	/**
	 * 获取验证码
	 */
	private TextView btn_get_verifycode;

	/**
	 * Set only in the two SMS modes when the add button is pressed, and read again by handler
	 * after a successful save.
	 */
	private String nickname;
	/**
	 * Overwritten from the mobile field at the start of every onClick, including dialog button
	 * clicks. Background threads read it when they run.
	 */
	private String mobile;
	/**
	 * 添加请求地址
	 */
	private String add_kinship_url;
	/**
	 * 邀请请求地址
	 */
	private String invite_kinship_url;
	/**
	 * 发送短信验证码请求地址
	 */
	private String send_verifycode_url;
	/**
	 * 保存短信预警亲友地址
	 */
	private String post_sms_reminder_url;

	/**
	 * Must be set before initViews runs, because initViews uses it to choose which fields are
	 * visible and which title is shown.
	 */
	private int addKinshipType = ADDKINSHIP;

	// 界面标题Title
	private TextView k_header_tv_title;
	// 返回
	private FrameLayout k_header_iv_return;
	// 确认
	private FrameLayout k_header_layout_confirm;
	// 确认
	private Button k_header_btn_confirm;

	/** 邀请亲友提示对话框 */
	private Dialog inviteDialog;
	/** 邀请亲友提示对话框--邀请按钮 */
	protected View btn_invite_kinship;
	/** 邀请亲友提示对话框--放弃按钮 */
	protected View btn_give_up_invite;

	/** 添加亲友成功提示对话框 */
	private Dialog successDialog;
	/** 上次获取验证码的时间 */
	private long previousGetCode = -1;

	/**
	 * Created on the main thread, so every result posted from the worker threads is handled here,
	 * where touching views is allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Assigned once, when the success dialog is first built, and wired to this activity's
		// onClick.
		private Button btn_confirm_kinship;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_KINSHIP_OK: // 保存成功
				closeProgressDialog();

				// Both dialogs are built lazily the first time they are needed and then reused;
				// the isShowing check keeps a repeated message from showing one twice.
				if (successDialog == null) {
					successDialog = new Dialog(AddKinshipActivity.this,
							R.style.ok_dialog);
					View successDialogView = View.inflate(
							AddKinshipActivity.this,
							R.layout.k_dialog_add_success_kinship, null);
					btn_confirm_kinship = (Button) successDialogView
							.findViewById(R.id.btn_confirm_kinship);
					btn_confirm_kinship.setOnClickListener(AddKinshipActivity.this);
					successDialog.setContentView(successDialogView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
					// Not cancelable, so only btn_confirm_kinship in onClick closes it and clears
					// the mobile field.
					successDialog.setCancelable(false);
				}
				if (!successDialog.isShowing()) {
					successDialog.show();
				}
				break;
			case ADD_KINSHIP_FAILED:
				closeProgressDialog();
				Toast.makeText(AddKinshipActivity.this, "亲友添加失败，请稍候重试",
						Toast.LENGTH_SHORT).show();
				break;
			case KINSHIP_NOT_EXIST:// 亲友尚未注册
				closeProgressDialog();
				kLog.d("亲友尚未注册！");
				// Shown when the server reports that the number is not registered. Its invite and
				// give-up buttons are both routed to onClick.
				if (inviteDialog == null) {
					inviteDialog = new Dialog(AddKinshipActivity.this,
							R.style.ok_dialog);
					View inviteDialogView = View.inflate(
							AddKinshipActivity.this,
							R.layout.k_dialog_invite_kinship, null);
					btn_invite_kinship = inviteDialogView
							.findViewById(R.id.btn_invite_kinship);
					btn_give_up_invite = inviteDialogView
							.findViewById(R.id.btn_give_up_invite);
					btn_give_up_invite.setOnClickListener(AddKinshipActivity.this);
					btn_invite_kinship.setOnClickListener(AddKinshipActivity.this);
					inviteDialog.setContentView(inviteDialogView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
					inviteDialog.setCancelable(false);
				}
				if (!inviteDialog.isShowing()) {
					inviteDialog.show();
				}

				break;
			case INVITE_KINSHIP_OK:// 发送邀请成功
				closeProgressDialog();
				Toast.makeText(AddKinshipActivity.this, "邀请发送成功",
						Toast.LENGTH_SHORT).show();
				break;
			case INVITE_KINSHIP_FAILED:// 发送邀请失败
				closeProgressDialog();
				// obj is null when the request threw, and String.valueOf then logs "null".
				JSONObject result = (JSONObject) msg.obj;
				kLog.d("邀请失败。。。" + String.valueOf(result));
				Toast.makeText(AddKinshipActivity.this, "邀请发送失败",
						Toast.LENGTH_SHORT).show();
				break;
			case SENDVERIFYCODESUCCESS: // 发送验证码成功
				Toast.makeText(
						AddKinshipActivity.this,
						getResources().getString(
								R.string.k_auth_act_register_btn_verify_sended),
						Toast.LENGTH_SHORT).show();
				break;
			case SENDVERIFYCODEFAILED: // 发送验证码失败
				Toast.makeText(
						AddKinshipActivity.this,
						getResources().getString(
								R.string.k_auth_act_register_tip_verifycode_fail_get_msg),
						Toast.LENGTH_SHORT).show();
				break;
			case TIMER_MESSAGE_STATUS:
				// verificationSendPeriodCheck reports whether the waiting period since
				// previousGetCode is over. If it is not, another tick is scheduled; otherwise the
				// button is restored.
				boolean canGo = AuthValidCheckHelper
						.verificationSendPeriodCheck(previousGetCode,
								AddKinshipActivity.this);
				if (!canGo) {
					startTimer();
				} else {
					stopTimer();
				}
				break;
			case EDITSMSKINSHIPSUCCESS:
				closeProgressDialog();
				Toast.makeText(AddKinshipActivity.this, "设置短信预警亲友成功", Toast.LENGTH_SHORT).show();
				// Updates the cached reminder friend in place, creating and registering one first
				// if none is cached yet.
				KinshipSmsReminderFriend friendSaved = KApplication.getSelf()
						.getKinshipSmsReminderFriend();
				if (friendSaved == null) {
					friendSaved = new KinshipSmsReminderFriend();
					KApplication.getSelf()
							.setKinshipSmsReminderFriend(friendSaved);
				}
				JSONObject data = (JSONObject) msg.obj;
				// optInt yields 0 if the response has no id, and a cached id of 0 is not sent on
				// the next save.
				friendSaved.id = data.optInt("id");
				friendSaved.guardianAccount = mobile;
				// Masks the middle digits: for 13812345678 this gives nickname + "(138****5678)".
				// It relies on mobile having at least 11 characters.
				friendSaved.guardianName = nickname + "(" + mobile.substring(0, 3) + "****" 
				+ mobile.substring(7, 11) + ')';
				// Leaves the screen once the new reminder friend is saved.
				onBackPressed();
				break;
			case EDITSMSKINSHIPFAILED:
				closeProgressDialog();
				Toast.makeText(AddKinshipActivity.this, "设置短信预警亲友失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_kinship_add);
		AnalyticsFactory.getAnalyser().onEvent(getApplicationContext(),
				KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.RelativesAdd));
		// Read before initViews because the mode controls visibility and the title.
		addKinshipType = getIntent().getIntExtra(ADDKINSHIPTYPE, ADDKINSHIP);
		initViews();
		setListeners();

		// Each URL template is filled with the server base, and then the access token is appended
		// to the end, or nothing if it is null. The templates must therefore end where the token
		// belongs.
		String server = NetUtils.getServerUrl(this);
		add_kinship_url = String.format(getResources().getString(
				R.string.add_kinship_url), server);
		invite_kinship_url = String.format(getResources().getString(
				R.string.invite_kinship_url), server);
		send_verifycode_url = String.format(getResources().getString(
				R.string.sms_verifycode_url_v2), server);
		post_sms_reminder_url = String.format(getResources().getString(
				R.string.save_guardian_url_v2), server);
		String accessToken = this.getToken();
		add_kinship_url += accessToken == null ? "" : accessToken;
		invite_kinship_url += accessToken == null ? "" : accessToken;
		send_verifycode_url += accessToken == null ? "" : accessToken;
		post_sms_reminder_url += accessToken == null ? "": accessToken;

		kLog.d("" + KApplication.getSelf().getLoginUser());
	};

	/**
	 * Finds the views. The SMS area holding the verification code field and button is shown only
	 * in the two SMS modes. The title switch has no default, so any other mode keeps the layout's
	 * title.
	 */
	private void initViews() {
		ll_sms_reminder_kinship_add_area = (LinearLayout) findViewById(R.id.ll_sms_reminder_kinship_add_area);
		et_kinship_add_friend_nickname = (EditText) findViewById(R.id.et_kinship_add_friend_nickname);
		et_kinship_add_friend_verifycode = (EditText) findViewById(R.id.et_kinship_add_friend_verifycode);
		btn_get_verifycode = (TextView) findViewById(R.id.btn_get_verifycode);
		if (addKinshipType != ADDKINSHIP) {
			ll_sms_reminder_kinship_add_area.setVisibility(View.VISIBLE);
		} else {
			ll_sms_reminder_kinship_add_area.setVisibility(View.GONE);
		}
		
		et_kinship_add_friend_mobile = (EditText) findViewById(R.id.et_kinship_add_friend_mobile);
		k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_layout_confirm = (FrameLayout) findViewById(R.id.k_header_layout_confirm);
		// The header confirm button is made visible and relabelled as the add action for every
		// mode.
		k_header_layout_confirm.setVisibility(View.VISIBLE);
		k_header_btn_confirm = (Button) findViewById(R.id.k_header_btn_confirm);
		k_header_btn_confirm.setText("添加");
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		switch (addKinshipType) {
		case ADDKINSHIP:
			k_header_tv_title.setText("添加亲友");
			break;
		case ADDSMSREMINDKINSHIP:
		case CHANGESMSREMINDKINSHIP:
			k_header_tv_title.setText("互动亲友");
			break;
		}
	}

	/**
	 * Only the header and verification code buttons are wired here; the dialog buttons are wired
	 * when their dialogs are built.
	 */
	private void setListeners() {
		k_header_iv_return.setOnClickListener(this);
		k_header_btn_confirm.setOnClickListener(this);
		btn_get_verifycode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// getText() + "" turns the Editable into a String, and an empty field gives "".
		mobile = et_kinship_add_friend_mobile.getText() + "";
		switch (v.getId()) {
		case R.id.btn_get_verifycode:
			kLog.d("获取验证码按钮");
			// A code is sent only if the mobile is non-empty and valid and the resend period check
			// passes. previousGetCode is recorded before startTimer, because startTimer computes
			// its label from it.
			if (!AuthValidCheckHelper.checkMobileEmpty(mobile,
					getApplicationContext())
					&& !AuthValidCheckHelper.checkMobileNotValid(mobile,
							getApplicationContext())) {
				if (AuthValidCheckHelper.verificationSendPeriodCheckWithTips(
						previousGetCode, this)) {
					previousGetCode = System.currentTimeMillis();
					sendVerifyCode();
					startTimer();
				}

			}

			break;
		case R.id.btn_give_up_invite://对话框-放弃按钮
			kLog.d("对话框-放弃按钮");
			if (inviteDialog != null && inviteDialog.isShowing()) {
				inviteDialog.dismiss();
			}
			break;
		case R.id.btn_confirm_kinship://确定按钮
			if (successDialog != null && successDialog.isShowing()) {
				successDialog.dismiss();
			}
			// Clears the number so another relative can be entered right away.
			this.et_kinship_add_friend_mobile.setText("");
			break;
		case R.id.btn_invite_kinship://对话框-邀请按钮
			kLog.d("对话框-邀请按钮");
			if (inviteDialog != null && inviteDialog.isShowing()) {
				inviteDialog.dismiss();
			}
			// The invite reads the mobile field again when it builds its URL.
			inviteKinship();
			break;
		case R.id.k_header_iv_return:
			kLog.d("返回按钮");
			onBackPressed();
			break;
		case R.id.k_header_btn_confirm://添加按钮

			kLog.d("添加按钮");
			// Login is checked first, so no mobile validation or request happens while signed out.
			if (!ifUserLogin()) {
				Toast.makeText(this, R.string.k_auth_not_login,
						Toast.LENGTH_SHORT).show();
				return;
			}
				if (!TextUtils.isEmpty(mobile) && Util.isMobile(mobile)) {
				// Refuses the user's own number, compared with regInfo.mobile in the cached login
				// user.
				boolean loginUserMobile = isLoginUserMobile(mobile);
				if (loginUserMobile) {
					Toast.makeText(AddKinshipActivity.this, "您不能添加自己为亲友",
							Toast.LENGTH_SHORT).show();
				} else {
					switch (addKinshipType) {
	
					case ADDKINSHIP:
						// Checked against the cached friends list before any request is made, so a
						// known duplicate only shows a toast.
						if (!isFriendExsisted(mobile)) {
							addKinship();
						} else {
							Toast.makeText(
									this,
									getResources().getString(
											R.string.k_friends_exsist),
									Toast.LENGTH_SHORT).show();
						}
						break;
					case CHANGESMSREMINDKINSHIP:
					case ADDSMSREMINDKINSHIP:
						/*
						 * 短信预警--添加互动亲友
						 */
						nickname = et_kinship_add_friend_nickname.getText() + "";
						// In the SMS modes the nickname is checked first, then the verification
						// code; both must be non-empty before saving.
						if (TextUtils.isEmpty(nickname)) {
							Toast.makeText(
									this,
									getResources()
											.getString(
													R.string.k_auth_act_register_tip_nickname_isnotnull),
									Toast.LENGTH_SHORT).show();
						} else {
							String verifyCode = et_kinship_add_friend_verifycode
									.getText() + "";
							if (TextUtils.isEmpty(verifyCode)) {
								Toast.makeText(this, "验证码不能为空",
										Toast.LENGTH_SHORT).show();
							} else {
								postSmsRemindKinshipToServer();
							}
						}
	
						break;
					}
				}
			} else {
				Toast.makeText(this,
						R.string.k_auth_act_register_tip_mobile_isnotvalid,
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * 开启倒计时
	 */
	private void startTimer() {
		// Each tick handled in handler calls startTimer again, which chains one-second ticks until
		// the period ends. Meanwhile the button shows the remaining-time text and stays disabled.
		Message msg = handler.obtainMessage(TIMER_MESSAGE_STATUS);
		handler.sendMessageDelayed(msg, TIME_INTERVAL);
		btn_get_verifycode.setText(AuthValidCheckHelper
				.verificationSendPeriodCheckWithoutMsg(previousGetCode, this));
		btn_get_verifycode.setEnabled(false);
		btn_get_verifycode.setClickable(false);
	}

	/**
	 * 停止倒计时
	 */
	private void stopTimer() {
		// Removing any pending tick breaks the chain, so the countdown cannot restart the button
		// after it has been re-enabled.
		handler.removeMessages(TIMER_MESSAGE_STATUS);
		btn_get_verifycode.setText(getResources().getString(
				R.string.k_auth_act_register_btn_verify_obtain));
		btn_get_verifycode.setEnabled(true);
		btn_get_verifycode.setClickable(true);
	}

	/**
	 * 发送短信验证码
	 * 
	 */
	private void sendVerifyCode() {
		// Replaces the {mobile} placeholder in the URL. If the request throws, the exception is
		// only printed and no message is sent, so no toast appears.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = send_verifycode_url.replace("{mobile}", mobile);
				kLog.d(url);
				try {
					JSONObject verifyCode = Util.getContent(url);
					Message msg = Message.obtain();
					if (Util.isSuccessful(verifyCode)) {
						msg.obj = verifyCode;
						msg.what = SENDVERIFYCODESUCCESS;
						kLog.d("SendVerifyCode_OK");
					} else {
						msg.what = SENDVERIFYCODEFAILED;
						kLog.d("SendVerifyCode_FAILED");
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 
	 * 邀请好友
	 * 
	 */
	private void inviteKinship() {
		kLog.d("邀请好友。。。。。");
		// The mobile is appended as a &mobile= query parameter. When the request throws, result
		// stays null and is still passed to isSuccessful to choose the message code.
		if (Util.getNetworkIsAvailable(this.getApplicationContext())) {
			final String inviteUrl = invite_kinship_url + "&mobile="
					+ et_kinship_add_friend_mobile.getText();
			showProgress("正在发送邀请…");
			kLog.d("邀请url：" + inviteUrl);
			new Thread() {
				public void run() {
					JSONObject result = null;
					try {
						result = Util.getContent(inviteUrl);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Message message = Message.obtain();
					message.obj = result;
					if (Util.isSuccessful(result)) {

						message.what = INVITE_KINSHIP_OK;
					} else {

						message.what = INVITE_KINSHIP_FAILED;
					}
					handler.sendMessage(message);
				}
			}.start();
		} else {
			Toast.makeText(this, "网络不可用，请稍候重试", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 添加亲友
	 */
	private void addKinship() {
		// Sends receiveMobile as a POST parameter and reports the outcome through handler with the
		// parsed response attached.
		if (!Util.getNetworkIsAvailable(getApplicationContext())) {
			Toast.makeText(this, "网络不可用，请稍候重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// 提交请求
		final Map<String, String> paramsAcitivity = new HashMap<String, String>();
		final String receiveMobile = et_kinship_add_friend_mobile.getText()
				.toString();
		paramsAcitivity.put("receiveMobile", receiveMobile);
		showProgress("正在保存…");
		kLog.d("添加亲友url：" + add_kinship_url);
		new Thread() {
			public void run() {
				JSONObject result = null;
				try {
					result = Util.postInfo(add_kinship_url, paramsAcitivity,
							null, null, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = Message.obtain();
				message.obj = result;
				kLog.d(result + "");
				if (Util.isSuccessful(result)) {
					message.what = ADD_KINSHIP_OK;
				} else {
					// 错误码124：亲友尚未注册
					if (result != null
							&& "124".equals(result.optString("errorCode"))) {
						message.what = KINSHIP_NOT_EXIST;
					} else {
						message.what = ADD_KINSHIP_FAILED;
					}
				}
				handler.sendMessage(message);
			}
		}.start();

	}
	
	/**
	 * Saves the SMS reminder relative. The cached friend's id is included only when it is
	 * positive, and account, name and verification code are always sent.
	 */
	private void postSmsRemindKinshipToServer() {
		if (Util.getNetworkIsAvailable(this.getApplicationContext())) {
			final Map<String, String> paramsAcitivity = new HashMap<String, String>();
			KinshipSmsReminderFriend reminderFriend = KApplication.getSelf().getKinshipSmsReminderFriend();
			// For example, a cached id of 42 adds id=42, while a new or missing cached friend
			// sends no id.
			if (reminderFriend != null && reminderFriend.id > 0) {
				paramsAcitivity.put("id", reminderFriend.id + "");
			}
			paramsAcitivity.put("guardianAccount",mobile);
			paramsAcitivity.put("guardianName", nickname);
			paramsAcitivity.put("validateCode", et_kinship_add_friend_verifycode.getText() + "");
			showProgress("正在保存…");
			new Thread() {
				public void run() {
					try {
						JSONObject result = Util.postInfo(post_sms_reminder_url, paramsAcitivity,
								null, null, false);
						Message msg = Message.obtain();
						msg.obj = result;
						if (Util.isSuccessful(result)) {
							kLog.d("短信预警亲友：" + result);
							msg.what = EDITSMSKINSHIPSUCCESS;
							// On success, the cached login user's guardian entry is updated in place with
							// the saved guardian's number. This happens only when both the user and the guardian
							// object exist.
							JSONObject loginUser = KApplication.getSharedApplication()
									.getLoginUser();
							if (loginUser != null) {
								JSONObject guardian = loginUser
										.optJSONObject("guardian");
								if (guardian != null) {
									try {
										guardian.put("guardianAccount", paramsAcitivity.get("guardianAccount"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							msg.what = EDITSMSKINSHIPFAILED;
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, including one from the request, still sends the failure
						// code so that handler closes the progress dialog.
						handler.sendEmptyMessage(EDITSMSKINSHIPFAILED);
					}
				}
			}.start();
		} else {
			Toast.makeText(AddKinshipActivity.this, "网络不可用，请稍候重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Title: isFriendExsisted
	 * @Description: 添加亲友时，判断该亲友是否已添加
	 * @param mobile
	 *            手机号
	 * @return: boolean
	 */
	private boolean isFriendExsisted(String mobile) {
		// Linear scan with exact string equality. A null or empty number, or an empty or missing
		// list, gives false.
		if (mobile != null && !"".equals(mobile)) {
			List<FriendsDataBean> friends = KApplication.getSelf()
					.getAllFriendsList();
			if (friends != null && friends.size() > 0) {
				for (FriendsDataBean friend : friends) {
					if (mobile.equals(friend.getMobile())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Compares the number with regInfo.mobile from the cached login user. It returns false when
	 * the input is empty or the user or regInfo is missing.
	 */
	private boolean isLoginUserMobile(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		JSONObject loginUser = KApplication.getSelf().getLoginUser();
		if (loginUser != null) {
			JSONObject regInfo = loginUser.optJSONObject("regInfo");
			if (regInfo != null) {
				// optString gives "" when the key is absent, and a non-empty input never equals
				// that.
				String loginUserMobile = regInfo.optString("mobile");
				if (mobile.equals(loginUserMobile)) {
					return true;
				}
			}
		}
		return false;
	}

}

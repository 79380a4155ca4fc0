/*
 * Runs a settings screen for a Bluetooth LE blood-pressure watch. Each button either sends a
 * numbered command string through the shared BloodCommands object or, when no watch is connected,
 * opens BloodBindActivity and remembers the button in mActionId so the action can run after
 * binding. Results come back as EventBus events handled here; the handlers close the progress
 * dialog opened before the command and show a toast. Blood readings from the watch become
 * HealthRecord values, are posted to the health-check service on a background thread, and are
 * stored in the local database only when the server answers with errorCode 0. The EventBus
 * registration in initView must stay paired with the unregister in onDestroy.
 */
package cn.selnetro.wristband;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.common.BloodBindActivity;
import cn.selnetro.wristband.common.BloodCommands;
import cn.selnetro.wristband.event.BloodConntectEvent;
import cn.selnetro.wristband.event.BloodHistoryDelEvent;
import cn.selnetro.wristband.event.BloodHistoryEvent;
import cn.selnetro.wristband.event.GetDynamicTimeResultEvent;
import cn.selnetro.wristband.event.OperationDeviceResultEvent;
import cn.selnetro.wristband.model.PressureBean;
import cn.selnetro.wristband.view.ComnmAlertDialog;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.base.KApplication;
import com.talmelia.bean.ComonUserBean;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class WatchSettingActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Set to this activity in initView and used to build dialogs and start other activities.
	 */
	private Context mContext;
	/**
	 * Local database helper; uploadData writes a record through it only after the server accepts
	 * the upload.
	 */
	private DBManager mgr;
	
	/**
	 * syncCmd clears this just before sending the time command, and the first type 0
	 * OperationDeviceResultEvent sets it. A repeated result event therefore shows the success
	 * toast only once per time sync.
	 */
	boolean flag_sync_times = false;
	
	BloodCommands mBloodCommands;
	
	/**
	 * Codes passed to syncCmd; each one selects which command string is sent to the watch.
	 */
	private static final int FROM_SYNC_BLOOD=0;
	private static final int FROM_SYNC_TIMES=1;
	private static final int FROM_SYNC_DOWN_COUNT=2;
	private static final int FROM_SYNC_DEL_HISTORY=3;
	private static final int FROM_SYNC_SETTING=4;
	
	
	/**
	 * Id of the last tapped button that had to bind the watch first; the connection-event handler
	 * resumes that action once and clears it.
	 */
	int mActionId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		mContext = this;

		mgr = new DBManager(getApplicationContext());
		// The commands object comes from the application-wide blood test service, so every command
		// sent from this screen goes over the connection held there.
		mBloodCommands = KApplication.getSharedApplication().mBloodTestService.getCommands();
		// Registration lets the @Subscribe handlers below receive watch results while this
		// activity is alive.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_watch_setting);
		
		findViewById(R.id.test_cancel).setOnClickListener(this);
		
		findViewById(R.id.sync_blood).setOnClickListener(this);
		findViewById(R.id.del_history).setOnClickListener(this);
		findViewById(R.id.sync_times).setOnClickListener(this);
		findViewById(R.id.count_down).setOnClickListener(this);
		
		// When a watch is already connected on entry, the settings command is sent at once,
		// without a progress dialog or confirmation.
		if (KApplication.getSharedApplication().isConnectedBluetoothLe())
		{
			syncCmd(FROM_SYNC_SETTING);
		}
	}
	
	/**
	 * 时间同步完成返回
	 */
	@Subscribe
	public void onEventMainThread(OperationDeviceResultEvent arg0) {
		//回写结果
		int type = arg0.type;
		// Only type 0 is treated as the time-sync result; any other type leaves the dialog and
		// flag untouched.
		if (type == 0)
		{
			closeProgressDialog();
			if (!flag_sync_times)
			{
				Toast.makeText(this, "时间同步成功", Toast.LENGTH_LONG).show();
				flag_sync_times = true;
			}
		}
		
	}
	
	@Override
    public void onBackPressed() {
        // Back only finishes this activity.
        finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the EventBus would keep a reference to the finished activity and keep
		// calling its handlers.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.count_down:
			// Unlike the other buttons, count_down sends no command here. When connected it opens
			// DynamicTimeActivity; otherwise it records the id and opens the binding screen, and
			// the connection handler opens DynamicTimeActivity later.
			if (KApplication.getSharedApplication().isConnectedBluetoothLe())
			{
				Intent intent = new Intent(mContext,
						DynamicTimeActivity.class);
				mContext.startActivity(intent);
			}else{
				mActionId=R.id.count_down;
				Intent intent = new Intent(mContext,
						BloodBindActivity.class);
				mContext.startActivity(intent);
			}
			
			
			break;
		case R.id.del_history:
			syncDelHistory();
			break;
		case R.id.sync_blood:
			syncBloodData();
			break;
		case R.id.sync_times:
			syncTime();
			
			break;
		case R.id.test_cancel:
			onBackPressed();
		    break;
		}
	}
	
	/**
	 * 同步血压数据
	 */
	private void syncBloodData() {
		// The connection is checked when the user confirms, not when the button is tapped; cancel
		// only dismisses the dialog.
		ComnmAlertDialog.Builder builder = new ComnmAlertDialog.Builder(mContext);
		builder.setMessage("确定读取Kang Watch血压数据？");
		builder.setPositiveButton(mContext.getString(R.string.confirm_btn),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						if (KApplication.getSharedApplication().isConnectedBluetoothLe())
						{
							showProgress("正在同步血压数据，请稍后……");
							
							syncCmd(FROM_SYNC_BLOOD);
						}else{
							// The recorded id lets the BloodConntectEvent handler send the blood
							// command after binding; that replay shows no progress dialog.
							mActionId=R.id.sync_blood;
							Intent intent = new Intent(mContext,
									BloodBindActivity.class);
							mContext.startActivity(intent);
						}
					}
				});

		builder.setNegativeButton(mContext.getString(R.string.cancel_btn),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(true).build().show();

	}
	

	/**
	 * 同步时间
	 */
	private void syncTime() {

		// Same confirm, then send or bind, pattern as syncBloodData, but for the time command.
		ComnmAlertDialog.Builder builder = new ComnmAlertDialog.Builder(mContext);
		builder.setMessage("确定同步Kang Watch时间？");
		builder.setPositiveButton(mContext.getString(R.string.confirm_btn),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						if (KApplication.getSharedApplication().isConnectedBluetoothLe())
						{
							showProgress("正在同步时间，请稍后……");
							
							syncCmd(FROM_SYNC_TIMES);
						}else{
							mActionId=R.id.sync_times;
							Intent intent = new Intent(mContext,
									BloodBindActivity.class);
							mContext.startActivity(intent);
						}
						
						
					}
				});

		builder.setNegativeButton(mContext.getString(R.string.cancel_btn),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(true).build().show();
	}
	
	/**
	 * 同步删除历史数据
	 */
	private void syncDelHistory() {

		// Same confirm, then send or bind, pattern, but for clearing the watch history; the result
		// arrives as BloodHistoryDelEvent.
		ComnmAlertDialog.Builder builder = new ComnmAlertDialog.Builder(mContext);
		builder.setMessage("确定清除历史数据？");
		builder.setPositiveButton(mContext.getString(R.string.confirm_btn),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						if (KApplication.getSharedApplication().isConnectedBluetoothLe())
						{
							showProgress("正在清除，请稍后……");
							
							syncCmd(FROM_SYNC_DEL_HISTORY);
						}else{
							mActionId=R.id.del_history;
							Intent intent = new Intent(mContext,
									BloodBindActivity.class);
							mContext.startActivity(intent);
						}
					}
				});

		builder.setNegativeButton(mContext.getString(R.string.cancel_btn),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(true).build().show();
	}


	/**
	 * 下发同步指令
	 */
	public void syncCmd(final int from) {

		// new Handler() binds to the looper of the calling thread, so syncCmd must be called from
		// a thread that has one, such as the main thread. The command goes out 100 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			switch (from) {
			case FROM_SYNC_DEL_HISTORY:
				mBloodCommands.requestCommand("10003");
				break;
			case FROM_SYNC_TIMES:
				// Cleared before sending so the success toast can appear again for this new sync.
				flag_sync_times = false;
				mBloodCommands.requestCommand("10004");
				break;
			case FROM_SYNC_BLOOD:
				mBloodCommands.requestCommand("10002");
				break;
			case FROM_SYNC_DOWN_COUNT:
				mBloodCommands.requestCommand("10007");
				break;
			case FROM_SYNC_SETTING:
				// No break follows, but control only reaches default, which does nothing more.
				mBloodCommands.requestCommand("10011");
			default:
				break;
			}
			
			}
		}, 100);
	
	
	}
	
	@Subscribe
	public void onEventMainThread(GetDynamicTimeResultEvent arg0) {
		// The switch value is stored as text under "dynamic_time_switch"; for example, 1 is saved
		// as "1".
		int time_switch = arg0.time_switch;
		Log.e("dynamic_time_switch",time_switch+"");
		KApplication.getPref().setPreference("dynamic_time_switch", String.valueOf(time_switch));
	}
	

	/**
	 * At most one progress dialog exists at a time, because showProgress closes the previous one
	 * first.
	 */
	protected ProgressDialog progressDlg = null;

	public void closeProgressDialog() {
		// The null check and reset make repeated calls do nothing after the first, so several
		// result handlers can each call this.
		if (null != progressDlg) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	public void showProgress(String msg) {
		closeProgressDialog();
		progressDlg = new ProgressDialog(
				getParent() == null ? this : getParent());
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		// The user can cancel the dialog before a result arrives; the later result then finds
		// progressDlg null and only shows its toast.
		progressDlg.setCancelable(true);
		progressDlg.show();
	}

	@Subscribe
	public void onEventMainThread(BloodHistoryDelEvent arg0) {
		closeProgressDialog();
		Toast.makeText(WatchSettingActivity.this, "历史数据清除成功", Toast.LENGTH_LONG)
				.show();
	}


	/**
	 * Replays the action recorded in mActionId once a connection is reported, so a tap made while
	 * disconnected can finish after binding. Without such a tap it holds 0 and nothing runs.
	 */
	@Subscribe
	public void onEventMainThread(BloodConntectEvent arg0) {
		// The id is copied and cleared before the switch, so a second connection event does not
		// repeat the same action.
		int actionId = mActionId;
		mActionId = 0;
		switch(actionId) {
		case R.id.count_down:
			
			Intent intent = new Intent(mContext,
					DynamicTimeActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.del_history:
			syncCmd(FROM_SYNC_DEL_HISTORY);
			break;
		case R.id.sync_blood:
			syncCmd(FROM_SYNC_BLOOD);
			break;
		case R.id.sync_times:
			syncCmd(FROM_SYNC_TIMES);
			
			break;
		}
		
	}

	/**
	 * 血压数据上传服务器
	 */
	@Subscribe
	public void onEventMainThread(final BloodHistoryEvent arg0) {
		try {
			PressureBean pressureBean = arg0.pressureBean;
			// A null bean or a missing measureTime counts as "nothing to sync". The method returns
			// early, but the finally block still closes the dialog.
			if (!U.notNull(pressureBean) || !U.notNull(pressureBean.measureTime)) {
				Toast.makeText(WatchSettingActivity.this, "没有数据需要同步",
						Toast.LENGTH_LONG).show();
				return; 
			}
			Log.e("lwd",pressureBean.toString());
			// uploadData returns at once because it works on its own thread, so the toast below
			// reflects SUCCESS_STATE from the event, not the server reply.
			uploadData(pressureBean);
			Log.e("BluetoothLeService", arg0.SUCCESS_STATE + "");
			int success = arg0.SUCCESS_STATE;
			if (success == 1) {
				Toast.makeText(WatchSettingActivity.this, "血压数据同步成功", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Exceptions are only printed; the finally block closes the progress dialog either
			// way.
			e.printStackTrace();
		}finally {
			closeProgressDialog();
		}

	}

	public void uploadData(final PressureBean bean) {
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread, so the UI is touched below only through runOnUiThread.
				final PressureBean pressureBean = bean;
				if (null != pressureBean) {
					final HealthRecord hkdHealthInfo = new HealthRecord(); // 保存的数据类
					hkdHealthInfo.dbp_value = pressureBean.diastolic;
					hkdHealthInfo.pulse_value = pressureBean.pulse;
					hkdHealthInfo.sbp_value = pressureBean.systolic;
					hkdHealthInfo.record_datetime = pressureBean.measureTime;
					// The guardian phone number is attached only when family reminders are on and
					// a user is logged in; otherwise mobile keeps the HealthRecord default.
					if (SharedPreferencesUtil
							.getFamilyRemind(getApplicationContext())
							&& KApplication.getSharedApplication().isLogin()) {
						String num = getCurrentIntimateContactPhoneNumber();
						// A missing guardian and the literal text "null" both become an empty
						// string.
						if (num == null || num.equals("null")) {
							num = "";
						}
						hkdHealthInfo.mobile = num;
					}
					if (KApplication.getSharedApplication().isLogin()) {
						IComonUserBean userBean = getUserBean();
						// A null bean or the id "00000" leads to the visitor toast in the else
						// branch. A bean of any type other than 1 uploads nothing and shows
						// nothing.
						if (userBean != null && userBean.getComonUserId() != null
								&& !userBean.getComonUserId().equals("00000")) {
							if (userBean.getUserType() == 1) {
								// The id must be numeric; a non-numeric id makes parseInt throw on
								// this thread before anything is posted.
								hkdHealthInfo.family_id = Integer
										.parseInt(userBean.getComonUserId());
								hkdHealthInfo.user_name = userBean.getName();
								// These keys form the posted fields. measureType, indicator and
								// evaluation are not set from the bean, so they carry whatever
								// HealthRecord holds by default.
								final HashMap<String, String> healthInfo = new HashMap<String, String>();
								healthInfo.put("familyID",
										String.valueOf(hkdHealthInfo.family_id));
								healthInfo.put("sbp",
										String.valueOf(hkdHealthInfo.sbp_value));
								healthInfo.put("dbp",
										String.valueOf(hkdHealthInfo.dbp_value));
								healthInfo.put("pulse", String.valueOf(hkdHealthInfo.pulse_value));
								healthInfo.put("mobile", hkdHealthInfo.mobile);
								healthInfo.put("measureTime",
										hkdHealthInfo.record_datetime);
								healthInfo.put("measureType",
										hkdHealthInfo.measureType);
								healthInfo.put("risk",
										String.valueOf(hkdHealthInfo.indicator));
								healthInfo.put("evaluationValue",
										String.valueOf(hkdHealthInfo.evaluation));
								// For userType 40 accounts, stored OAuth credentials are added
								// only when both openId and the token are non-empty. A failure
								// while reading them is printed and the upload continues without
								// them.
								if (KApplication.userType == 40) {
									try {
										LoginUser loginUser = SharedPreferencesUtil
												.getLoginUser(getApplicationContext());
										if (loginUser != null) {
											String openIdStr = loginUser.openId;
											String access_tokenStr = loginUser.access_token;
											if (openIdStr != null
													&& !openIdStr.isEmpty()
													&& access_tokenStr != null
													&& !access_tokenStr.isEmpty()) {
												healthInfo.put(
														"access_token",
														access_tokenStr);
												healthInfo.put(
														"oauth_consumer_key",
														"YOUR_QQ_APP_ID");
												healthInfo.put("openid",
														openIdStr);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// measureType "0" logs a device-measure event and "1" logs a
								// manual-measure event; any other value logs nothing.
								if ("0".equals(hkdHealthInfo.measureType)) {
									AnalyticsFactory
											.getAnalyser()
											.onEvent(
													getApplicationContext(),
													KangAnalyticsEventFactory
															.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.DeviceMeasureSave));
								} else if ("1"
										.equals(hkdHealthInfo.measureType)) {
									AnalyticsFactory
											.getAnalyser()
											.onEvent(
													getApplicationContext(),
													KangAnalyticsEventFactory
															.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.ManualMeasureSave));
								}
								// A blocking POST to the add_health_check_url2 service URL with
								// the login token appended; this is acceptable only because it
								// runs on the background thread.
								JSONObject result = Util
										.postInfo(
												NetUtils.getServiceUrl(
														getApplicationContext(),
														R.string.add_health_check_url2)
														+ getToken(),
												healthInfo, null, null, false);
								// errorCode starts at -1 and stays there for a null result or a
								// missing field, so only an explicit 0 counts as success.
								int errorCode = -1;
								if (result != null) {
									errorCode = result.optInt("errorCode", -1);
								}
								// the access token is kept out of the log
								HashMap<String, String> loggedInfo = new HashMap<String, String>(healthInfo);
								loggedInfo.remove("access_token");
								Log.e("healthInfo", loggedInfo.toString());
								Log.e("resultInfo", String.valueOf(result));

								if (errorCode == 0) {
									// The record is saved locally only after the server accepted
									// it, already marked as uploaded.
									hkdHealthInfo.isUpload = HealthRecord.UPLOADED;
									mgr.insertHealthRecord(hkdHealthInfo);
								}
							}
						}

						else {
							// a Toast needs the main thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "访客数据不保存",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Reads guardian.guardianAccount from the login JSON. It returns null when there is no login
	 * object or no guardian entry.
	 */
	private String getCurrentIntimateContactPhoneNumber() {
		JSONObject loginObj = KApplication.getSharedApplication()
				.getLoginUser();
		if (loginObj != null) {
			JSONObject guardianObj = loginObj.optJSONObject("guardian");
			return guardianObj != null ? guardianObj
					.optString("guardianAccount") : null;
		}
		return null;
	}

	/**
	 * A logged-in user gets a bean built from regInfo with user type 1, or null when regInfo is
	 * absent. A user who is not logged in gets a guest bean with id "-101" and user type 0.
	 */
	private IComonUserBean getUserBean() {
		ComonUserBean userBean = null;
		boolean islogin = KApplication.getSharedApplication().isLogin();
		if (islogin) {
			JSONObject loginUserObj = KApplication.getSelf().getLoginUser();
			JSONObject myObj = loginUserObj.optJSONObject("regInfo");
			if (myObj != null) {
				userBean = new ComonUserBean();
				String myId = myObj.optString("myId");
				String real_name = myObj.optString("real_name");
				userBean.setComonUserId(myId);
				// optInt returns 0 for a missing field, so userType is never empty here; a missing
				// value becomes "0".
				String userType = myObj.optInt("userType") + "";
				// The special branch runs when either regInfo or the app-wide
				// KApplication.userType says 40.
				if ((userType != null && !userType.equals("") && userType.equals("40"))
						|| KApplication.userType == 40) {
					SharedPreferences mSharedPreferences = getSharedPreferences(
							"qquser_first", MODE_PRIVATE);
					int oldfirstuser = mSharedPreferences.getInt("qquser_first",
							-1);
					// When the qquser_first preference is 0, the name and avatar come from the
					// separate record returned by getQQLoginUser. Any cached image file for that
					// avatar URL is deleted before the URL is stored.
					if (oldfirstuser == 0) {
						JSONObject jsonObject = KApplication.getSelf()
								.getQQLoginUser();
						if (jsonObject != null) {
							String nickname = jsonObject.optString("nickname");
							userBean.setHeadImg(jsonObject
									.optString("figureurl_qq_1"));
							File mPicFile = Util.getImageCacheFile(jsonObject
									.optString("figureurl_qq_1"));
							if (mPicFile.exists()) {
								mPicFile.delete();
							}
							// An empty nickname falls back to "主人", the same default used
							// throughout this method.
							if (nickname != null && nickname.length() != 0) {
								userBean.setName(nickname);
							} else {
								userBean.setName("主人");
							}
							userBean.setAccountName("主人");

						} else {
							userBean.setName("主人");
						}
					} else {
						// Otherwise the name comes from real_name, again defaulting to "主人". A
						// non-empty headimg has its cached file deleted and is then stored.
						if (real_name != null && real_name.length() != 0) {
							userBean.setName(real_name);
						} else {
							userBean.setName("主人");
						}
						userBean.setAccountName("主人");
						String headImg = myObj.optString("headimg");
						if (headImg != null && !headImg.isEmpty()) {
							File mPicFile = Util.getImageCacheFile(headImg);
							if (mPicFile.exists()) {
								mPicFile.delete();
							}
							userBean.setHeadImg(headImg);
						}
					}
				}

				else {
					// For other account types, the account name is the mobile number when present
					// and "主人" when absent.
					userBean.setHeadImg(myObj.optString("headimg"));
					if (real_name != null && real_name.length() != 0) {
						userBean.setName(real_name);
					} else {
						userBean.setName("主人");
					}
					String mobile = myObj.optString("mobile");
					if (mobile != null && mobile.length() != 0) {
						userBean.setAccountName(mobile);
					} else {
						userBean.setAccountName("主人");
					}

				}

				// Every logged-in bean built here uses myId as its account id and user type 1,
				// which uploadData requires before posting.
				userBean.setAccountId(myId);
				userBean.setUserType(1);
			}

		}

		else {
			// The guest bean never reaches the upload, because uploadData only calls getUserBean
			// when a user is logged in.
			userBean = new ComonUserBean();

			userBean.setComonUserId("-101");
			userBean.setName("主人");
			userBean.setHeadImg("");
			userBean.setAccountId("-1");

			userBean.setUserType(0);

		}
		return userBean;
	}

}

/*
 * Lets the user create a reminder, or edit one passed in the launching intent under
 * "reminderBean", by choosing a target, a type, the weekdays to repeat on, an hour and minute on
 * two wheels, and a remark. onCreate restores the friend picked last time, initview binds the
 * views and sets defaults, and setclick wires the listeners; in edit mode the stored values are
 * applied only after the tap-target arrays exist. Clicks write into shared fields (remind_name,
 * reminder_type, weekRepeat, hour, minute, fid), and the confirm button packs them into a
 * ReminderBean through setRemind. saveReminder then posts it to the server or stores it locally on
 * a worker thread and reports back through handler, which closes the progress dialog and leaves
 * the screen on success.
 */
package com.talmelia.remindalarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.ReminderBean;
import com.talmelia.db.DBManager;
import com.talmelia.ui.BadgeView;
import com.talmelia.ui.RoundImageView;
import com.talmelia.ui.WheelView;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRemindActivity extends CommonActivity {
	private static KLog kLog = KLog.getLog(AddRemindActivity.class);
	/**
	 * Result codes the save thread puts in msg.what; SAVENATIVESUCCESS means the reminder went
	 * only into the local database.
	 */
	public static final int SAVESUCCESS = 1001;
	public static final int SAVEFAILED = 1002;
	public static final int SAVENATIVESUCCESS = 1003;
	
	public static final int FRIENDSAVEFAILED = 1005;
	/**
	 * Static, so all instances share it, and each initTime call rebuilds it; it holds the items of
	 * whichever wheel was set up last.
	 */
	private static String[] timeItems = null;
	private LinearLayout linearLayout_remind_tar, linearLayout_remind_type, linearLayout_remind_repeat;
	/**
	 * Defaults for a new reminder; type 1 matches the first type view, which setLinearClick
	 * highlights, because a type is its view index plus one.
	 */
	private String remind_name = "自己", reminder_remark = "", reminder_time = "";
	private int reminder_type = 1;
	private TextView[] textarray_tar = null, textarray_type = null, textarray_repeat = null;
	// 编辑状态下的提醒Bean
	private ReminderBean editReminderBean = null;
	/**
	 * Wheel values kept as the unpadded item strings; initview sets hour to "8" and minute stays
	 * "0" until a wheel or edit data changes it.
	 */
	private String hour = "0", minute = "0";
	private Intent editRemindIntent = null;
	/**
	 * Weekday labels currently selected, in click order; setRemind puts them back into weekmatch
	 * order.
	 */
	private List<String> weekRepeat;
	/**
	 * Weekday labels in saving order; a label's index here is also the index of its view in
	 * textarray_repeat, and the repeat views' texts must equal these strings for toggling and
	 * saving to agree.
	 */
	private String[] weekmatch = new String[] { "日", "一", "二", "三", "四", "五", "六" };
	private TextView text_add_select, text_add_friend;
	private PopupWindow mWindow = null;
	private View poView = null;
	private List<FriendsDataBean> allFriendsList = null;
	private GridView gridView_pupo_select = null;
	private ImageView imageView_popu_close = null;
	private List<BadgeView> badgeViewList = new ArrayList<BadgeView>();
	private List<RoundImageView> listimage = null;
	/**
	 * Name and fid (a numeric string) of the friend chosen in the popup or restored from
	 * preferences; fid stays null until one is set.
	 */
	private String nameSelect = "";
	private String fid = null;
	// 添加头标
	// 标题文本
	private TextView k_header_tv_title = null;
	// 返回按钮
	private FrameLayout k_header_iv_return = null;
	// 确定按钮
	private FrameLayout k_header_layout_confirm = null;
	private Button k_header_btn_confirm = null;
	private WheelView wheel_time_hour;
	private WheelView wheel_time_minute;
	private EditText editText_remark;

	/**
	 * Runs on the main thread and receives every result of saveReminder; it always closes the
	 * progress dialog first, and only the two success codes leave the screen.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case SAVESUCCESS: {
				Util.ToastShow(getApplicationContext(), "保存成功！");
				onBackPressed();
				break;
			}
			case SAVENATIVESUCCESS:
				Util.ToastShow(getApplicationContext(), "本地保存成功,数据将在应用下次启动时同步至服务器");
				onBackPressed();
				break;
			case SAVEFAILED: {
				Util.ToastShow(getApplicationContext(), "保存失败！");
				break;
			}
			
			case FRIENDSAVEFAILED: {
				Util.ToastShow(getApplicationContext(), "当前网络不可用，稍后重试");
				break;
			}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_add_remind);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		editRemindIntent = getIntent();
		if (editRemindIntent != null)
			editReminderBean = (ReminderBean) editRemindIntent.getSerializableExtra("reminderBean");
			// The friend restore runs on every launch, add or edit: the saved friend is kept only
			// if the application's friend list contains it (by the bean's equals) and that list
			// entry has otherSwitch not 0.
			FriendsDataBean thisFriendsDataBean = SharedPreferencesUtil.getAddRemindSelectKinship(getApplicationContext());
			List<FriendsDataBean> all = KApplication.getSelf().getAllFriendsList();
			boolean contains = all != null && all.contains(thisFriendsDataBean);
			if (contains ) {
				// The list entry is consulted only for its otherSwitch flag; the name and fid used
				// below come from the saved copy.
				FriendsDataBean friendsDataBean = all.get(all.indexOf(thisFriendsDataBean));
				if (friendsDataBean.getOtherSwitch() == 0) {
					thisFriendsDataBean = null;
				} else {
					if (all.contains(thisFriendsDataBean)) {
						thisFriendsDataBean = thisFriendsDataBean;
					} else {
						thisFriendsDataBean = null;
					}
				}
			}else {
				thisFriendsDataBean = null;
			}
		   
			if(thisFriendsDataBean != null){
				nameSelect = thisFriendsDataBean.getUserName();
			    fid = thisFriendsDataBean.getFid();
			}
		
		initview();
		setclick();

	}


	/**
	 * Applies a stored reminder to the views and fields, indexing the arrays initview creates, so
	 * it must run after initview. For time "7:30" or "7-30" the wheels select 7 and 30 and hour
	 * and minute become "7" and "30"; type 2 highlights textarray_type[1]. Only the target "自己"
	 * gets a highlighted target view, at index 0.
	 */
	private void setInitViewData(ReminderBean reminderBean) {
		String person_name = reminderBean.getPerson_name();
		int reminder_type = reminderBean.getReminder_type();
		String reminder_remark = reminderBean.getReminder_remark();
		String weeks = reminderBean.getWeeks();
		String reminder_time = reminderBean.getReminder_time();
		kLog.d("得到的时间字符串" + reminder_time);
		String[] hourmunite = null;
		if(reminder_time.contains(":"))
		hourmunite = reminder_time.split(":");
		else if(reminder_time.contains("-"))
		hourmunite = reminder_time.split("-");
		if ("自己".equals(person_name)) {
			textarray_tar[0].setBackgroundResource(R.drawable.kinship_add_alarm_reminder_bg);
			textarray_tar[0].setTextColor(Color.WHITE);
		}
		textarray_type[reminder_type - 1].setBackgroundResource(R.drawable.kinship_add_alarm_reminder_bg);
		textarray_type[reminder_type - 1].setTextColor(Color.WHITE);
		this.remind_name = person_name;
		this.reminder_type = reminder_type;
		this.editText_remark.setText(reminder_remark);
		this.wheel_time_hour.setSeletion(Integer.parseInt(hourmunite[0]));
		this.wheel_time_minute.setSeletion(Integer.parseInt(hourmunite[1]));
		this.hour = hourmunite[0];
		this.minute = hourmunite[1];
		// In edit mode this runs three times, once per setLinearClick call; getWeeks clears
		// weekRepeat first, so the repeats add no duplicates.
		getWeeks(weeks);
	}

	/**
	 * Rebuilds weekRepeat from a hyphen-joined string: "一-三-五" gives three entries and highlights
	 * repeat views 1, 3 and 5. A token not in weekmatch is still added but highlights nothing.
	 */
	private void getWeeks(String tempweeks) {
		weekRepeat.clear();
		String[] weekarray = tempweeks.trim().split("-");
		for (int i = 0, j = weekarray.length; i < j; i++) {
			weekRepeat.add(weekarray[i]);
			int weekmatcheindex = getmatchweek(weekarray[i]);
			if (weekmatcheindex != -1) {
				textarray_repeat[weekmatcheindex].setBackgroundResource(R.drawable.kinship_add_alarm_reminder_bg);
				textarray_repeat[weekmatcheindex].setTextColor(Color.WHITE);
			}
		}

	}

	/**
	 * Linear search for the label's position in weekmatch; -1 when it is absent, an empty token
	 * included.
	 */
	private int getmatchweek(String oneoftherepeats) {
		for (int i = 0; i < weekmatch.length; i++) {
			if (oneoftherepeats.equals(weekmatch[i]))
				return i;
		}
		return -1;
	}

	/**
	 * Order matters here: each wheel is assigned before its initTime call so the identity test
	 * there tells hour from minute, and weekRepeat exists before setclick can call
	 * setInitViewData.
	 */
	private void initview() {
		k_header_layout_confirm = (FrameLayout) findViewById(R.id.k_header_layout_confirm);
		k_header_layout_confirm.setVisibility(View.VISIBLE);
		k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_btn_confirm = (Button) findViewById(R.id.k_header_btn_confirm);
		wheel_time_hour = (WheelView) this.findViewById(R.id.wheel_time_hour);
		initTime(wheel_time_hour);
		wheel_time_minute = (WheelView) this.findViewById(R.id.wheel_time_minute);
		initTime(wheel_time_minute);
		// A new reminder starts at hour 8, minute 0; edit mode overwrites both later.
		wheel_time_hour.setSeletion(8);
		hour = "8";
		text_add_select = (TextView) this.findViewById(R.id.text_add_select);
		// The restored friend name is shown only when adding.
		if (!TextUtils.isEmpty(nameSelect) && editReminderBean == null) {
			text_add_select.setVisibility(View.VISIBLE);
			text_add_select.setText(nameSelect);
		} else {
			text_add_select.setVisibility(View.GONE);
		}
		text_add_friend = (TextView) this.findViewById(R.id.text_add_friend);
		linearLayout_remind_tar = (LinearLayout) this.findViewById(R.id.linearLayout_remind_tar);
		linearLayout_remind_type = (LinearLayout) this.findViewById(R.id.linearLayout_remind_type);
		linearLayout_remind_repeat = (LinearLayout) this.findViewById(R.id.linearLayout_remind_repeat);
		// Each array is sized by its layout's child count, so every child must be a TextView for
		// the cast in settextarray.
		textarray_tar = new TextView[linearLayout_remind_tar.getChildCount()];
		textarray_type = new TextView[linearLayout_remind_type.getChildCount()];
		textarray_repeat = new TextView[linearLayout_remind_repeat.getChildCount()];
		settextarray(linearLayout_remind_tar, textarray_tar);
		settextarray(linearLayout_remind_type, textarray_type);
		settextarray(linearLayout_remind_repeat, textarray_repeat);
		editText_remark = (EditText) findViewById(R.id.editText_remark);
		weekRepeat = new ArrayList<String>();
		listimage = new ArrayList<RoundImageView>();
		k_header_btn_confirm.setText("保存");

		if (editReminderBean != null) {
			k_header_tv_title.setText("编辑提醒");
			text_add_friend.setVisibility(View.GONE);
		} else {
			k_header_tv_title.setText("添加提醒");
			text_add_friend.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Snapshots the form into a new bean. Weeks come out in weekmatch order, not click order:
	 * selecting 五 then 一 yields "一-五". Time joins hour and minute with a colon and no padding, so
	 * 8 and 5 give "8:5". At least one selected label must be in weekmatch, since the trailing
	 * hyphen is cut with substring(0, length - 1); the confirm handler rejects an empty selection
	 * before calling this.
	 */
	private ReminderBean setRemind() {
		ReminderBean thisreminderBean = new ReminderBean();
		reminder_remark = editText_remark.getText().toString();
		reminder_time = hour + ":" + minute;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < weekmatch.length; i++) {
			if (this.weekRepeat.contains(weekmatch[i])) {
				sb.append(weekmatch[i]).append("-");
			}
		}
		String repeat_time_week = sb.substring(0, sb.length() - 1);
		kLog.d("设置提醒日期是：" + repeat_time_week);
		thisreminderBean.setPerson_name(remind_name);
		thisreminderBean.setReminder_type(reminder_type);
		thisreminderBean.setReminder_time(reminder_time);
		thisreminderBean.setReminder_remark(reminder_remark);
		thisreminderBean.setWeeks(repeat_time_week);
		return thisreminderBean;
	}

	/*
	 * wheeview初始化
	 */
	private void initTime(WheelView wheelView) {
		// wheel_time_hour is already assigned when either wheel arrives here, so only the hour
		// wheel gets 24 items and the minute wheel gets 60.
		if (wheelView.equals(wheel_time_hour)) {
			// timeItems is rebuilt for each wheel. Item index equals its number, so setSeletion(n)
			// selects the value n.
			timeItems = new String[24];
			for (int j = 0; j < 24; j++) {
				timeItems[j] = j + "";
			}
		} else {
			timeItems = new String[60];
			for (int k = 0; k < 60; k++) {
				timeItems[k] = k + "";
			}
		}
		// Selection goes back to 0 so a fresh wheel starts on its first value.
		wheelView.setOffset(1);
		wheelView.setItems(Arrays.asList(timeItems));
		wheelView.setSeletion(0);

	}

	/*
	 * 设置点击控件
	 */

	private void setclick() {
		// Must follow initview: the listeners read the views and arrays it creates, and in edit
		// mode setLinearClick loads the stored reminder.
		setSaveonclick(k_header_iv_return);
		setSaveonclick(text_add_friend);
		setLinearClick(linearLayout_remind_tar, textarray_tar);
		setLinearClick(linearLayout_remind_type, textarray_type);
		setLinearClick(linearLayout_remind_repeat, textarray_repeat);
		setWeelviewclick(wheel_time_hour);
		setWeelviewclick(wheel_time_minute);
		setSaveonclick(k_header_layout_confirm);

	}

	/**
	 * Keeps hour or minute in step with the wheel by storing the chosen item string; the view's
	 * identity decides which field is written.
	 */
	private void setWeelviewclick(final WheelView view) {

		view.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				if (view.equals(wheel_time_hour))
					hour = item;
				else if (view.equals(wheel_time_minute))
					minute = item;
			}
		});
	}

	/**
	 * One listener shared by the return button, the add-friend text and the confirm layout,
	 * dispatching on the clicked view's id.
	 */
	private void setSaveonclick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.k_header_layout_confirm: {
					// Checks run in order: no weekday, an unchanged edit, then a reminder for
					// someone other than "自己" with no friend; each shows a toast and stops before
					// any save.
					if (weekRepeat.size() == 0) {
						Util.ToastShow(AddRemindActivity.this, "您还没有选择重复时间");
						break;
					}
					ReminderBean saveBean = setRemind();
					// 如果是编辑状态，设置服务器id与本地唯一id
					if (editReminderBean != null) {
							 saveBean.set_id(editReminderBean.get_id());
							 saveBean.set_serverId(editReminderBean.get_serverId());
  						    // Both ids were copied first, so ReminderBean's equals compares the
  						    // form with the original, and an edit that changes no field is
  						    // refused.
  						    if (editReminderBean.equals(saveBean)) {
								Util.ToastShow(AddRemindActivity.this, "您没有做任何更改哦");
								break;
							}
					}
					// Reminders for anyone other than "自己" carry the fid of the friend picked in
					// the popup, or keep the original fid when editing.
					if(!"自己".equals(saveBean.getPerson_name())) {
						if (editReminderBean != null) {
							saveBean.setFid(editReminderBean.getFid());
						} else if (fid == null) {
							Util.ToastShow(AddRemindActivity.this, "请选择亲友");
							break;
						} else {
							// fid holds the friend id as a string and is parsed here.
							saveBean.setFid(Integer.parseInt(fid));
						}
					}
					// handler closes this dialog when the worker reports back, on success or
					// failure.
					showProgress("正在保存…");
					saveReminder(AddRemindActivity.this, saveBean, handler, false);
					break;
				}
				case R.id.k_header_iv_return: {
					onBackPressed();
					break;
				}
				case R.id.text_add_friend: {
					// The popup opens only when the application holds at least one friend.
					if (KApplication.getSelf().getAllFriendsList() == null || KApplication.getSelf().getAllFriendsList().size() == 0) {
						Toast.makeText(AddRemindActivity.this, "您还没有亲友", Toast.LENGTH_SHORT).show();
						return;
					}
					getPopupwindow();
					break;
				}
				}

			}
		});
	}

	/**
	 * Saves off the main thread and ends by sending msg to handler. With network available and
	 * ifOffline false it posts to the server first; a negative fid marks the user's own reminder,
	 * which is also written to the local database, while a friend's reminder (fid 0 or above) is
	 * only sent to the server. Without the server, own reminders fall back to a local save and
	 * friend reminders end in FRIENDSAVEFAILED.
	 */
	public static void saveReminder(final Context context, final ReminderBean saveBean, final Handler handler, final boolean ifOffline) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				DBManager dbManager = new DBManager(context);
				if (Util.getNetworkIsAvailable(context) && !ifOffline) {
					JSONObject resultInfo = ReminderCenter.postToServer(saveBean, CommonActivity.getToken(), context);
					kLog.e("resultInfo:" + resultInfo);
					// The server response travels with the message only on this path; the other
					// paths leave obj unset.
					msg.obj = resultInfo;
					if (Util.isSuccessful(resultInfo)) {
						kLog.d("提醒保存成功：" + resultInfo);
						// Own reminder: a new one (serverId below 0) takes the server's "id" so
						// the local row links to it; a JSON error leaves the id unchanged and the
						// local save still runs.
						if (saveBean.getFid() < 0){
							try {
								if (saveBean.get_serverId() < 0) {
									int serverId = resultInfo.getInt("id");
									saveBean.set_serverId((serverId));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A result above 0 from ReminderCenter.saveReminder counts as a stored
							// row.
							if (ReminderCenter.saveReminder(dbManager, saveBean, context) > 0){
								msg.what = SAVESUCCESS;
							}else {
								msg.what =SAVEFAILED;
							}
						}else {
							msg.what = SAVESUCCESS;
						}
					} else {
						if (saveBean.getFid() < 0) {
							// A reminder with both a local id and a server id is an edit of a
							// synced one, so it is flagged with isOfflineUpdate 1 before the local
							// save; other reminders keep their flag untouched.
							if (saveBean.get_id()>0 && saveBean.get_serverId()>0 && !ifOffline)
								saveBean.setIsOfflineUpdate(1); // 编辑提醒
							if (ReminderCenter.saveReminder(dbManager, saveBean, context) > 0){
								msg.what = SAVENATIVESUCCESS;
							}else {
								msg.what =SAVEFAILED;
							}
						}else {
							msg.what = FRIENDSAVEFAILED;
						}
					}
				} else {
					// Reached with no network or when ifOffline is true; the server is not
					// contacted and the same local fallback as a failed post applies.
					if (saveBean.getFid() < 0) {
						if (saveBean.get_id()>0 && saveBean.get_serverId()>0)
							saveBean.setIsOfflineUpdate(1); // 编辑提醒
							if (ReminderCenter.saveReminder(dbManager, saveBean, context) > 0){
								msg.what = SAVENATIVESUCCESS;
							}else {
								msg.what =SAVEFAILED;
							}
					}else {
						msg.what = FRIENDSAVEFAILED;
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * textarray初始化
	 */
	private void settextarray(LinearLayout linearLayout, TextView[] textarray) {
		// Each view's tag is its index, which the click listeners use to find their own view;
		// backgrounds are cleared so nothing looks selected.
		for (int i = 0, j = linearLayout.getChildCount(); i < j; i++) {
			textarray[i] = (TextView) linearLayout.getChildAt(i);
			textarray[i].setTag(i);
			textarray[i].setBackgroundResource(0);
		}

	}

	/*
	 * 组件点击监听
	 */
	private void setLinearClick(final LinearLayout linearLayout, final TextView[] textViews) {
		// Sets the initial highlight and wires one listener per child. A new reminder highlights
		// index 0 of the target and type groups; edit mode instead applies the stored reminder.
		// The arrays are compared by identity to tell the three groups apart.
		if (editReminderBean == null) {
			if (textViews.equals(textarray_tar) || textViews.equals(textarray_type)) {
				textViews[0].setBackgroundResource(R.drawable.kinship_add_alarm_reminder_bg);
				textViews[0].setTextColor(Color.WHITE);
			}
		} else {
			setInitViewData(editReminderBean);
		}
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			textViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Target and type are single choice: every view resets to black with no
					// background, then the clicked one is highlighted below. Target stores the
					// view's text as remind_name; type stores tag + 1, so the third view means
					// type 3.
					if (textViews.equals(textarray_tar) || textViews.equals(textarray_type)) {
						for (int j = 0; j < linearLayout.getChildCount(); j++) {
							textViews[j].setBackgroundResource(0);
							textViews[j].setTextColor(getResources().getColor(R.color.black));
						}
						if (textViews.equals(textarray_tar)) {
							String name = textViews[((Integer) v.getTag()).intValue()].getText().toString();
							remind_name = name;
						} else if (textViews.equals(textarray_type)) {
							reminder_type = (((Integer) v.getTag()).intValue() + 1);
						}
					} else if (textViews.equals(textarray_repeat)) {
						if (weekRepeat.contains(textViews[((Integer) v.getTag()).intValue()].getText().toString())) {
							v.setBackgroundResource(0);
							textViews[((Integer) v.getTag()).intValue()].setTextColor(getResources().getColor(
									R.color.black));
							weekRepeat.remove(textViews[((Integer) v.getTag()).intValue()].getText().toString());
							return;
						} else {
							weekRepeat.add(textViews[((Integer) v.getTag()).intValue()].getText().toString());
						}
					}
					v.setBackgroundResource(R.drawable.kinship_add_alarm_reminder_bg);
					textViews[((Integer) v.getTag()).intValue()].setTextColor(Color.WHITE);
				}
			});
		}
	}

	/**
	 * popupwindow and addview
	 * */

	private void getPopupwindow() {

		// The popup and its close button are built once and reused; its height is a third of the
		// screen.
		if (mWindow == null) {
			poView = LayoutInflater.from(AddRemindActivity.this).inflate(R.layout.k_select_popup, null);
			int heightall = KApplication.screen_height / 3;
			mWindow = new PopupWindow(poView, ViewGroup.LayoutParams.WRAP_CONTENT, heightall);
			mWindow.setOutsideTouchable(false);
			mWindow.setContentView(poView);
			mWindow.setFocusable(true);
			mWindow.setAnimationStyle((R.style.k_popuStyle));

			gridView_pupo_select = (GridView) poView.findViewById(R.id.gridView_pupo_select);
			imageView_popu_close = (ImageView) poView.findViewById(R.id.imageView_popu_close);
			imageView_popu_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing empties the badge list, so the next showing starts with only the
					// badges its grid creates.
					listimage.clear();
					badgeViewList.clear();
					mWindow.dismiss();
				}
			});

		}
		mWindow.showAtLocation(text_add_friend, Gravity.CENTER, 0, 0);

		// Each showing copies the application's friend list, drops friends whose otherSwitch is 0,
		// and sets a fresh adapter over the copy.
		allFriendsList = new ArrayList<FriendsDataBean>();
		allFriendsList.addAll(KApplication.getSelf().getAllFriendsList());
		Iterator<FriendsDataBean> iter = allFriendsList.iterator();
		while (iter.hasNext()) {
			FriendsDataBean object = (FriendsDataBean) iter.next();
			if (object.getOtherSwitch() == 0) {
				iter.remove();
			}
		}
		gridView_pupo_select.setAdapter(new gridAdapter());
	}

	/*
	 * GridView适配器
	 */
	class gridAdapter extends BaseAdapter {
		/**
		 * Serves the filtered friend copy to the grid; an item's position is also its id.
		 */
		public int getCount() {
			return allFriendsList.size();
		}

		public Object getItem(int arg0) {
			return allFriendsList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses the holder of a recycled view but attaches a new BadgeView to the head image on
		 * every bind; each one joins badgeViewList, so a tap can hide all badges made so far. A
		 * badge shows when the friend's user name equals nameSelect.
		 */
		public View getView(final int position, View convertView, ViewGroup group) {
			View view = null;
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.k_select_gridview_item, null);
				holder.text_popu_item = (TextView) view.findViewById(R.id.text_popu_item);
				holder.image_popu_item = (LinearLayout) view.findViewById(R.id.image_popu_item);
				holder.civ_headimg = (RoundImageView) view.findViewById(R.id.civ_headimg);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			final FriendsDataBean friendsDataBean = allFriendsList.get(position);
			final String name = friendsDataBean.getUserName();
			holder.text_popu_item.setText(name);
			Util.getImageLoader(friendsDataBean.getHeadImg(), holder.civ_headimg, R.drawable.k_btn_default_head_pic);
			// 处理选中状态
			holder.badgeView = setBadgeView(holder.civ_headimg);
			final BadgeView badgeView = holder.badgeView;
			if (!TextUtils.isEmpty(nameSelect) && nameSelect.equals(name) && !badgeView.isShown()) {
				badgeView.show();
			} else {
				if (badgeView.isShown()) {
					badgeView.hide();
				}
			}
			// Selecting a friend hides every badge, shows this one, records name and fid for the
			// confirm check, saves the friend so onCreate can restore it next time, then closes
			// the popup.
			holder.image_popu_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < badgeViewList.size(); i++) {
						badgeViewList.get(i).hide();
					}
					badgeView.show();
					nameSelect = holder.text_popu_item.getText().toString();
					kLog.d("点击" + nameSelect);
					fid = friendsDataBean.getFid();
					text_add_select.setVisibility(View.VISIBLE);
					text_add_select.setText(nameSelect);
				    SharedPreferencesUtil.saveAddRemindSelectKinship(getApplicationContext(), friendsDataBean);
					if (mWindow.isShowing())
						mWindow.dismiss();
					text_add_select.performClick();
				}

			});
			return view;
		}

		/**
		 * Caches the views of one grid cell; badgeView is replaced on each bind.
		 */
		class ViewHolder {
			private BadgeView badgeView;
			private TextView text_popu_item;
			private LinearLayout image_popu_item;
			private RoundImageView civ_headimg;
		}
	}

	/**
	 * Creates a badge at the bottom right of the head image and registers it in badgeViewList so
	 * later taps can hide it.
	 */
	private BadgeView setBadgeView(RoundImageView civ_headimg) {
		BadgeView badgeView = new BadgeView(this, civ_headimg);
		badgeView.setDuplicateParentStateEnabled(true);
		badgeView.setBackgroundResource(R.drawable.btn_kinship_select_selector);
		badgeView.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		badgeViewList.add(badgeView);
		return badgeView;
	}

}

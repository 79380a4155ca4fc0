/*
 * Shows the signed-in user's relatives in a swipe-to-delete list. A header above the list holds an
 * SMS warning switch and the name of the relative chosen for SMS warnings, and a footer below it
 * shows a contact count. onCreate builds the request URLs once, and onResume reloads the list on a
 * background thread each time the screen comes to the front. Every network call runs on a plain
 * Thread and reports back to mHandler by message code, so view and list changes happen on the main
 * thread. The list is stored in the application object, friendsList is refreshed from there after
 * each load, and deletes change it in place and write it back.
 */
package com.talmelia.kinship;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.KinshipSmsReminderFriend;
import com.talmelia.hrfriends.FMReportActivity;
import com.talmelia.ui.RoundImageView;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲友列表
 */
public class KinshipListActivity extends CommonActivity implements OnClickListener {
	private static KLog kLog = KLog.getLog(KinshipListActivity.class);
	
	/**
	 * Inflated on its own and added to the list as a header, so its widgets are looked up on this
	 * view rather than on the activity layout.
	 */
	private View k_activity_kinship_list_header;
	/** 短信预警亲属名字 */
	private TextView tv_sms_remind_kinship_name;
	/** 开关 */
	private ToggleButton tb_sms_remind_relatives;
	/** 如果已经有短信预警亲属，则显示“变更”，否则显示“添加” */
	private TextView btn_add_sms_remind_relatives;
	private SwipeMenuListView smlv_kinship_list;
	/** 底部显示：亲友数量 */
	private TextView tv_kinship_list_footer;
	/** 底部模块 */
	private View footerView;
	/**
	 * Set before each switch request so that mHandler can save it on success or flip it back on
	 * failure.
	 */
	private boolean isChecked = false; // 保存短信预警开关是否打开
	private FrameLayout k_header_iv_return;
	private TextView k_header_tv_title;
	/** 后台获取的亲友列表 */
	private List<FriendsDataBean> friendsList;
	/**
	 * Built for each delete inside the worker thread from del_friends_url, the token and the
	 * friend id.
	 */
	private String del_friends;
	private String del_friends_url = null;
	private String server_url = null;
	/** 数据适配器：记录画面数据 */
	private FriendsMebAdapter friendsMebAdapter;
	/** 更新亲友短信提醒开关：update_reminder_conf_url + "&isMeasureReminder=0&isMedicineReminder=0&isFriendReminder=(ToggleButton状态）" */
	private String update_reminder_conf_url;
	/**
	 * Set in initData from the application's reminder friend. It decides whether the header button
	 * opens AddKinshipActivity with type 2 or type 1.
	 */
	private boolean hasSmsRemindKinship;
	/** 无数据要显示时坐在这个类对象里面 */
	private NoDataAdapter noDataAdapter;
	/** 请求json亲友列表数据url */
	private String getFriendsListurl;
	
	/**
	 * What codes for the result of the switch update, read by mHandler; each must differ from the
	 * other codes in its switch (2102 to 2105 and 0).
	 */
	protected static final int UPDATESMSKINSHIPSTATUSSUCCESS = 1873423;
	protected static final int UPDATESMSKINSHIPSTATUSFAILED = 1823828;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initViews, which calls findViewById on this layout.
		setContentView(R.layout.k_activity_kinship_list);
		initViews();
		setListeners();
		
		// Each URL format takes server_url as its only argument. The token is appended to the list
		// and switch URLs here, or nothing when it is null; the delete URL gets its token later,
		// per delete.
		server_url = NetUtils.getServerUrl(this);
		String _token = getToken();
		
		del_friends_url = String.format(getResources().getString(R.string.delete_friends_url_v2), server_url);
		update_reminder_conf_url = String.format(getResources().getString(R.string.update_reminder_conf_url), server_url);
		getFriendsListurl = String.format(getResources().getString(R.string.retrieve_friends_url_v2), server_url);
		getFriendsListurl += (_token == null ? "" : _token);
		update_reminder_conf_url += (_token == null ? "" : _token);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate rebuilds the list and header each time the screen
		// returns, for example after coming back from the add screen.
		initData();
	}

	private void initData() {
		// Nothing is loaded when no user is logged in, and the views keep what they showed before.
		if(ifUserLogin()) {
			getFriendList();
			
			KinshipSmsReminderFriend mKinshipSmsRemindFriend = KApplication.getSelf().getKinshipSmsReminderFriend();
			// A reminder friend counts only when it is non-null and its id is above zero;
			// otherwise the placeholder text and "添加" are shown.
			if(mKinshipSmsRemindFriend != null && mKinshipSmsRemindFriend.id > 0) {
				tv_sms_remind_kinship_name.setText(mKinshipSmsRemindFriend.guardianName);
				btn_add_sms_remind_relatives.setText("变更");
				hasSmsRemindKinship = true;
			}else {
				tv_sms_remind_kinship_name.setText(R.string.no_sms_remind_kinship);
				btn_add_sms_remind_relatives.setText("添加");
				hasSmsRemindKinship = false;
			}
			// The switch state comes from local preferences, which are written only after the
			// server accepts a change.
			isChecked = SharedPreferencesUtil.getFamilyRemind(getApplicationContext());
			tb_sms_remind_relatives.setChecked(isChecked);
		}
	}


	/**
	 * 获取服务器数据（亲友）
	 */
	private void getFriendList() {
		if(Util.getNetworkIsAvailable(getApplicationContext())) {
			showProgress("正在加载…");
			new Thread() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject_retrieveFriend = Util.getContent(getFriendsListurl);
						if(Util.isSuccessful(jsonObject_retrieveFriend)) {
							KLog.d("亲友列表加载：", jsonObject_retrieveFriend.toString());
							// parseFriendsJson returns null when errorCode is not 0, and that
							// result is stored as it is before the handler reads the list back.
							KApplication.getSharedApplication().setAllFriendsList(parseFriendsJson(jsonObject_retrieveFriend));
							mHandler.sendEmptyMessage(2102);
						}else {
							mHandler.sendEmptyMessage(2103);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(2103);
					}
				}
				
			}.start();
		}else {
			// Without network, 2103 is sent at once so the handler still shows the list already
			// held by the application.
			mHandler.sendEmptyMessage(2103);
		}
	}
	
	
	/**
	 * 初始化view
	 */
	private void initViews() {
		// addHeaderView with false makes the header non-selectable, so it takes list position 0
		// without acting as a friend row.
		k_activity_kinship_list_header = View.inflate(getApplicationContext(), R.layout.k_activity_kinship_list_header, null);
		tv_sms_remind_kinship_name = (TextView) k_activity_kinship_list_header.findViewById(R.id.tv_sms_remind_kinship_name);
		tb_sms_remind_relatives = (ToggleButton) k_activity_kinship_list_header.findViewById(R.id.tb_sms_remind_relatives);
		btn_add_sms_remind_relatives = (TextView) k_activity_kinship_list_header.findViewById(R.id.btn_add_sms_remind_relatives);
		smlv_kinship_list = (SwipeMenuListView) findViewById(R.id.smlv_kinship_list);
		smlv_kinship_list.addHeaderView(k_activity_kinship_list_header, null, false);
		k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("我的亲友");
	}

	
	private void setListeners() {
		tb_sms_remind_relatives.setOnClickListener(this);
		btn_add_sms_remind_relatives.setOnClickListener(this);
		k_header_iv_return.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			onBackPressed();
			break;
			
		case R.id.tb_sms_remind_relatives://短信预警
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_LIST_CLICK_SMS_WARN);
			// The ToggleButton has already flipped itself when onClick runs, so this reads the
			// state the user just asked for.
			isChecked = tb_sms_remind_relatives.isChecked();
			kLog.d("短信预警开关OnClick："+isChecked);
			postCheckedToServer();
			break;
			
		case R.id.btn_add_sms_remind_relatives://添加/更改短信预警亲属
			kLog.d("添加短信预警亲友");
			// Type 2 opens the existing reminder relative and type 1 adds one; only the add case
			// is logged to analytics.
			if(hasSmsRemindKinship){ //有短信预警亲属
				jumpToAddKinship(2);
			}else { //没有短信预警亲属
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_LIST_CLICK_ADD_INTIMACY);
				jumpToAddKinship(1);
			}
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * 短信预警开关改变时提交服务器
	 */
	private void postCheckedToServer() {
		// For example, with isChecked true the URL ends in
		// "&isMeasureReminder=0&isMedicineReminder=0&isFriendReminder=1"; the other two reminders
		// are always sent as 0.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(update_reminder_conf_url).append("&isMeasureReminder=0")
		.append("&isMedicineReminder=0").append("&isFriendReminder=").append((isChecked ? 1 : 0));
		final String url = stringBuffer.toString();
		
		showProgress("正在保存…");
		new Thread() {
			public void run() {
				try {
					JSONObject userInfoJson = Util.getContent(url);
					if (Util.isSuccessful(userInfoJson)) {
						kLog.d("短信预警开关状态至服务器成功：" + isChecked);
						mHandler.sendEmptyMessage(UPDATESMSKINSHIPSTATUSSUCCESS);
					} else {
						mHandler.sendEmptyMessage(UPDATESMSKINSHIPSTATUSFAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(UPDATESMSKINSHIPSTATUSFAILED);
				}
			};
		}.start();
	}
	
	
	
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. The inner class holds a reference to the activity, which is why the lint warning is
	 * suppressed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			//短信预警开关改变至服务器成功
			case UPDATESMSKINSHIPSTATUSSUCCESS:
				closeProgressDialog();
				SharedPreferencesUtil.saveFamilyRemind(getApplicationContext(), isChecked);
				break;

			//短信预警开关改变至服务器失败：恢复开关状态
			case UPDATESMSKINSHIPSTATUSFAILED:
				closeProgressDialog();
				Toast.makeText(KinshipListActivity.this, "网络状态异常，暂不能切换开关状态", Toast.LENGTH_SHORT).show();
				// Undoes the user's change in both the field and the switch: a failed attempt to
				// turn the switch on sets isChecked back to false and unchecks it.
				isChecked = !isChecked;
				tb_sms_remind_relatives.setChecked(isChecked);
				break;
			
			// Success and failure end in the same refresh, so a failed load still shows the list
			// the application held before.
			case 2102: //success to get friends list from server
			case 2103: //get friends list info from server fail
				closeProgressDialog();
				friendsList = KApplication.getSelf().getAllFriendsList();
				refreshFriendsList();
				break;
				
			case 2104: //server side to delete friend success
				closeProgressDialog();
				// The list index captured when the delete was confirmed, set by the worker only on
				// success.
				int index = (Integer) msg.obj;
				friendsList.remove(index);
				// When rows remain, the adapter's notifyDataSetChanged override also updates the
				// footer count. When the last row is removed, the placeholder adapter is shown and
				// the footer is dropped; both footer fields are nulled so the next refresh
				// inflates a new footer.
				if(friendsList.size() > 0){
					friendsMebAdapter.notifyDataSetChanged();
					KApplication.getSharedApplication().setAllFriendsList(friendsList);
					kLog.d("列表:"+friendsList);
					kLog.d("适配器:"+friendsMebAdapter.getCount());
				} else {
					if(noDataAdapter == null) {
						noDataAdapter = new NoDataAdapter();
					}
					smlv_kinship_list.setAdapter(noDataAdapter);
					if(footerView != null){
						smlv_kinship_list.removeFooterView(footerView);
						tv_kinship_list_footer = null;
						footerView = null;
					}
				}
				break;	
				
			case 2105: //server side to delete friend fail
			// Code 0 comes from the catch block of the delete thread.
			case 0: //server side to delete friend exception
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				break;	

			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * 跳转至：添加亲属<p>
	 * @param type 0:正常添加亲属，1：添加短信预警亲属，2：跳转至短信预警亲属
	 */
	private void jumpToAddKinship(int type) {
		// The type values follow the javadoc above. The calling class name is passed so the next
		// screen knows where it was opened from.
		Intent intent = new Intent(getApplicationContext(), AddKinshipActivity.class);
		intent.putExtra("AddKingshipType", type);
		intent.putExtra("from_page_qualified_class_name", getClass().getName());
		startActivity(intent);
	}


	
	/**
	 * dp转px<br>
	 * @param dp
	 */
	private int dp2px(int dp) {
		// For example, 77 dp at a density of 2.0 gives 154 px; the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	
	
	/**
	 * 解析json 亲友列表<p>
	 * @param json
	 * @return
	 */
	private List<FriendsDataBean> parseFriendsJson(JSONObject json){
		// Stays null when json is null or empty, when errorCode is not 0, or when a key is
		// missing. A JSONException thrown in the middle of the loop leaves the entries parsed so
		// far in the list.
		List<FriendsDataBean> partFriendsList = null;
		if (json != null && json.length() > 0){
			try {
				int errorCode = json.getInt("errorCode");
				if (errorCode == 0) {
					JSONArray partFriends = null;
					partFriends = json.getJSONArray("friends");
					partFriendsList = new ArrayList<FriendsDataBean>();
					int friendsLength = partFriends.length();
					for (int i = 0; i < friendsLength; i++) {
						partFriendsList.add(FriendsDataBean.buildFriend(partFriends.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return partFriendsList;
	}
	
	
	protected void refreshFriendsList() {
		// A null list and an empty list both show the placeholder adapter's single row.
		if (friendsList == null || friendsList.size() < 1) {
			if (noDataAdapter == null) {
				noDataAdapter = new NoDataAdapter();
			}
			smlv_kinship_list.setAdapter(noDataAdapter);
		}else{
			// 展示亲友数量
			if(tv_kinship_list_footer == null || footerView == null){
				footerView = View.inflate(KinshipListActivity.this, R.layout.k_activity_kinship_list_footer_item, null);
				tv_kinship_list_footer = (TextView) footerView.findViewById(R.id.tv_kinship_list_footer);
				tv_kinship_list_footer.setText(friendsList.size() + "位联系人");
				smlv_kinship_list.addFooterView(footerView, null, false);
			}else {
				tv_kinship_list_footer.setText(friendsList.size() + "位联系人");
			}

			if (friendsMebAdapter == null){
				friendsMebAdapter = new FriendsMebAdapter();
			}
			// Called on every refresh, even when the adapter object is reused.
			smlv_kinship_list.setAdapter(friendsMebAdapter);

			
			/*************** SwipeMenuList - start ***************/
			// step 1. create a SwipeMenuCreator
			SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						// create "delete" item
						SwipeMenuItem resetItem = new SwipeMenuItem(
								getApplicationContext());
						// set item background
						resetItem.setBackground(new ColorDrawable(Color.rgb(0xF9,							0x3F, 0x25)));
						// set item width
						resetItem.setWidth(dp2px(77));
						// set item icon
						resetItem.setIcon(R.drawable.btn_delete_friend_selector);
						// add to menu
						menu.addMenuItem(resetItem);
					}
					
				};
				// set creator
				smlv_kinship_list.setMenuCreator(creator);

				// step 2. listener item click event
				smlv_kinship_list.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					
					@Override
					public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
						switch (index) {
						case 0:
							//删除
							analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_DEL_FRIEND);
							LayoutInflater inflater = LayoutInflater.from(KinshipListActivity.this);
							View view = inflater.inflate(R.layout.k_remind_dialog, null);
							// Made non-cancelable and its close icon is hidden, so only the two
							// text buttons can close it.
							final Dialog confirmDialog = new Dialog(KinshipListActivity.this, R.style.ok_dialog);
							confirmDialog.setContentView(view);
							confirmDialog.setCancelable(false);
							ImageView imageView_close = (ImageView) view.findViewById(R.id.imageView_close);
							imageView_close.setVisibility(View.GONE);
							TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
							TextView text_dialog_delete = (TextView) view.findViewById(R.id.text_dialog_delete);
							TextView text_dialog_edit = (TextView) view.findViewById(R.id.text_dialog_edit);
							
							tv_title.setText("您确定要删除此亲友吗？");
							text_dialog_delete.setText("确定");
							text_dialog_edit.setText("取消");

							// 确认删除：向服务器提交删除请求
							text_dialog_delete.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									showProgress("正在删除");
									// The swiped position is passed on; the worker looks up
									// friendsList at that index off the main thread.
									thread(position);
									confirmDialog.dismiss();
								}

								public void thread(final int index) {
									new Thread() {
										public void run() {
											try {
												FriendsDataBean info = friendsList.get((Integer) index);
												if (info == null || info.getComonUserId() == null) {
													return;
												}
												
												String _token = getToken();
												// The token and the id are appended in order; for
												// example, a comonUserId of "123" ends the URL with
												// "&id=123".
												del_friends = del_friends_url + (_token == null ? "" : _token) + "&id=" + info.getComonUserId();
												JSONObject delfriendjson = Util.deleteContent(del_friends);
												kLog.d("执行删除命令:id=" + info.getComonUserId());
												Message msg = Message.obtain();
												if (Util.isSuccessful(delfriendjson)) {
													msg.what = 2104;
													
													// 删除的亲友若是已选的提醒亲友，清除该选择
													FriendsDataBean mFriendsDataBean = SharedPreferencesUtil.getAddRemindSelectKinship(getApplicationContext());
													if(null != mFriendsDataBean) {
														if(info.getComonUserId().equals(mFriendsDataBean.getFid())) {
															SharedPreferencesUtil.clearAddRemindSelectKinship(getApplicationContext());
														}
													}
													
													msg.obj = index;
												} else {
													msg.what = 2105;
												}
												mHandler.sendMessage(msg);
											} catch (Exception e) {
												mHandler.sendEmptyMessage(0);
												e.printStackTrace();
											}
										};
									}.start();
								}
							});

							text_dialog_edit.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
								}
							});
							confirmDialog.show();
							break;
						}
					}
				});

				/*************** SwipeMenuList - end ***************/
				
				// 点击时"进入亲友详情"
				smlv_kinship_list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The id comes from getItemId, which is 0 for a non-numeric comonUserId,
						// so such rows open nothing.
						if (id > 0) {
							Intent in = new Intent(KinshipListActivity.this, KinshipInfoActivity.class);
							in.putExtra("friend_id", id);
							in.putExtra("from_page_qualified_class_name", KinshipListActivity.this.getClass().getName());
							startActivity(in);
						}
					}
				});
		}
	}
	


	/**
	 * 亲友列表适配器
	 */
	private class FriendsMebAdapter extends BaseAdapter{
		
		/**
		 * Keeps the footer count in step with the list. This runs only from the 2104 branch while
		 * rows remain, when the footer exists.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			tv_kinship_list_footer.setText(friendsList.size() + "位联系人");
		}
		
		@Override
		public int getCount() {
			// Reads friendsList directly; the adapter keeps no copy, so changes to the list show
			// after a notify.
			return friendsList.size();
		}

		@Override
		public FriendsDataBean getItem(int position) {
			return friendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 when comonUserId is null or not numeric.
			try {
				return Long.parseLong(friendsList.get(position).getComonUserId());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			final ViewHolder holder;
			final FriendsDataBean bean = getItem(position);

			// Recycled rows reuse the ViewHolder stored in the view's tag instead of calling
			// findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.k_activity_kinship_list_item, null);

				holder.mFriendName = (TextView) view.findViewById(R.id.friendsname);
				holder.mHeadImage = (RoundImageView) view.findViewById(R.id.friends_headimg);
				holder.iv_friend_data = (ImageView) view.findViewById(R.id.iv_friend_data);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			

			// The name falls back to the user name, then to the mobile number if it has more than
			// 7 characters, then to a fixed label. For example, an empty name with an 11-digit
			// mobile shows the number.
			if (!TextUtils.isEmpty(bean.getUserName())) {
				holder.mFriendName.setText(bean.getUserName());
			}else{
				if(!TextUtils.isEmpty(bean.getMobile()) && bean.getMobile().length() > 7) {
					holder.mFriendName.setText(bean.getMobile());
				}else{
					holder.mFriendName.setText("康康用户");
				}
			}

			// The listener is set again on each bind so that it captures this row's bean, even in
			// a recycled view.
			holder.iv_friend_data.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					kLog.d("查看亲友" + holder.mFriendName.getText().toString() + "的数据,id=" + getItemId(position));
					if (TextUtils.isEmpty(bean.getComonUserId())) {
						return;
					}
					// Sets the application's current data id before the report screen opens.
					KApplication.curShowDataID = Integer.valueOf(bean.getComonUserId());
					Intent in = new Intent(getApplicationContext(), FMReportActivity.class);
					in.putExtra("from_page_qualified_class_name", KinshipListActivity.class.getName());
					startActivity(in);
				}
			});

			// A null head image shows the default drawable; otherwise the loader is given the same
			// drawable as a fallback.
			if (bean.getHeadImg() == null) {
				holder.mHeadImage.setImageResource(R.drawable.k_btn_default_head_pic);
			} else {
				Util.getImageLoader(bean.getHeadImg(), holder.mHeadImage, R.drawable.k_btn_default_head_pic);
			}
			return view;
		}
	}
	
	/**
	 * 没有数据时显示该类的内容
	 */
	private class NoDataAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// One row holding the add button stands in for the empty list.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view each time and ignores convertView, since there is only ever
			// one row.
			View view = View.inflate(getApplicationContext(), R.layout.k_activity_kinship_list_no_data_item, null);
			TextView btn_add_relatives = (TextView) view.findViewById(R.id.btn_add_relatives);
			btn_add_relatives.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_ADD_FRIEND);
					kLog.d("无亲友时添加亲友按钮");
					jumpToAddKinship(0);
				}
			});
			return view;
		}
		
	}
	
	/**
	 * Caches a row's child views in its tag for reuse by getView.
	 */
	static final class ViewHolder {
		public TextView mFriendName;
		public RoundImageView mHeadImage;
		public ImageView iv_friend_data;
	}
	
}

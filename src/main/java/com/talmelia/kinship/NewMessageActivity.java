/*
 * Shows the current user's reminder invitations (types 1 to 5), friend requests (type 8) and text
 * notices (type 9), and lets the user accept or refuse the ones still pending. Each onResume
 * fetches the list in a background task, parses it and sorts it into msgList, then binds it
 * through NewMessageAdapter. The adapter reads msgList directly, so a notifyDataSetChanged redraws
 * whichever list is current. The accept and refuse buttons post the choice to the server, and on
 * success the matching entry's result is updated in place. An accepted reminder is also saved
 * locally, with completion reported to addRemindHandler, and an accepted friend joins the
 * application-wide friends list. Each progress dialog opened before a request is closed in the
 * matching completion callback.
 */
package com.talmelia.kinship;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.NewMessage;
import com.talmelia.bean.ReminderBean;
import com.talmelia.remindalarm.AddRemindActivity;
import com.talmelia.ui.RoundImageView;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMessageActivity extends CommonActivity implements View.OnClickListener {
	/** 新消息列表 */
	private List<NewMessage> msgList;
	
	/** 从服务端获取新消息列表的url */
	private String get_all_message_url;
	/** 确认亲友关系，或拒绝的url */
	private String confirm_friend_message_url;
	/** 确认提醒，或拒绝的url */
	private String confirm_reminder_message_url;
	
	/** 不同提醒类型的名称 */
	private final String[] reminderTypes = new String[]{ "服药", "测量", "运动", "睡眠", "起床" };

	/**
	 * The activity itself is the click listener only for this header view; row buttons get
	 * anonymous listeners built in getView.
	 */
	private View k_header_iv_return;
	private TextView k_header_tv_title;
	private ListView lv_message_list;
	private TextView tv_empty_view;
	/**
	 * Created once, on the first completed refresh, after msgList has been assigned, because
	 * getCount reads msgList straight away.
	 */
	private NewMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_new_message);
		// All three service URLs are resolved here before initViews and onResume, so every
		// background task that reads them later finds a value.
		get_all_message_url = NetUtils.getServiceUrl(this, R.string.get_all_message_url, true);
		confirm_reminder_message_url = NetUtils.getServiceUrl(this, R.string.confirm_reminder_message_url, true);
		confirm_friend_message_url = NetUtils.getServiceUrl(this, R.string.confirm_friend_message_url, true);
		initViews();
	}
	
	/** 初始化界面 */
	private void initViews() {
		lv_message_list = (ListView) findViewById(R.id.lv_message_list);
		tv_empty_view = (TextView) findViewById(R.id.tv_empty_view);
		// With the empty view set, the list shows tv_empty_view whenever the adapter reports zero
		// messages, including after a failed fetch.
		lv_message_list.setEmptyView(tv_empty_view);
		
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("消息");
		k_header_iv_return = findViewById(R.id.k_header_iv_return);
		k_header_iv_return.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from another screen picks up decisions made
		// elsewhere; each completed load replaces msgList entirely.
		refreshData();
	}

	/** 联网获取数据，填充界面 */
	private void refreshData() {
		// Without a network no task runs and msgList and the adapter stay as they were, so on a
		// first open both are still unset.
		if (Util.getNetworkIsAvailable(this)) {
			new AsyncTask<Object, Integer, JSONObject>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgress("正在加载…");
				}
				@Override
				protected void onPostExecute(JSONObject jsonResult) {
					super.onPostExecute(jsonResult);
					closeProgressDialog();
					// A failed response still yields a fresh empty list rather than keeping old
					// entries, so the rows clear and the empty view appears.
					if(NetUtils.isSuccessful(jsonResult)) {
						msgList = parseJsonToList(jsonResult);
					} else {
						msgList = new ArrayList<NewMessage>();
						Toast.makeText(NewMessageActivity.this, "无法获取到消息，请稍候重试", Toast.LENGTH_SHORT).show();
					}
					// The adapter is built only once; later refreshes just notify it, which works
					// because it reads the msgList field on each call rather than holding its own
					// copy.
					if (adapter == null) {
						adapter = new NewMessageAdapter();
						lv_message_list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				
				@Override
				protected JSONObject doInBackground(Object... params) {
					// Runs off the main thread; the JSON result, success or not, is handed to
					// onPostExecute, which decides with NetUtils.isSuccessful.
					return NetUtils.getContent(get_all_message_url);
				}
			}.execute(0);
		} else {
			Toast.makeText(this, "网络状态不可用，请稍候重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 解析服务端返回的消息列表，并按插入时间倒序排列
	 */
	protected List<NewMessage> parseJsonToList(JSONObject jsonResult) {
		List<NewMessage> infoList = new ArrayList<NewMessage>();
		
		// A missing or empty messageList returns an empty list without sorting.
		JSONArray jsonArray = jsonResult.optJSONArray("messageList");
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i=0; i<jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				int type = jsonObject.optInt("type");
				
				NewMessage ri = new NewMessage();
				// Types 1 to 5 carry reminder fields, 8 carries friend-request fields and 9 only
				// text content; any other type hits continue, which moves to the next array
				// element, so unknown types never reach the list.
				switch (type) {
				case 9:
					ri.userId = jsonObject.optInt("userId");
					ri.content = jsonObject.optString("content");
					ri.nickname = jsonObject.optString("nickname");
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					ri.sendUserId = jsonObject.optInt("sendUserId");
					ri.receiveUserId = jsonObject.optInt("receiveUserId");
					ri.sendNickname = jsonObject.optString("sendNickname");
					ri.reminderDate = jsonObject.optString("reminderDate");
					ri.receiveNickname = jsonObject.optString("receiveNickname");
					ri.reminderTime = jsonObject.optString("reminderTime");
					ri.reminderDesc = jsonObject.optString("reminderDesc");
					ri.result = jsonObject.optInt("result");
					break;
				case 8:
					ri.sendUserId = jsonObject.optInt("sendUserId");
					ri.receiveUserId = jsonObject.optInt("receiveUserId");
					ri.sendNickname = jsonObject.optString("sendNickname");
					ri.sendHeadImg = jsonObject.optString("sendHeadImg");
					ri.receiveNickname = jsonObject.optString("receiveNickname");
					ri.receiveHeadImg = jsonObject.optString("receiveHeadImg");
					ri.sendUserMobile = jsonObject.optString("sendUserMobile");
					ri.receiveUserMobile = jsonObject.optString("receiveUserMobile");
					ri.result = jsonObject.optInt("result");
					break;
				default:
					continue;
				}
				// Fields shared by every kept type are filled after the switch, once the type is
				// known to be handled.
				ri.type = type;
				ri.id = jsonObject.optInt("id");
				ri.insertTime = jsonObject.optString("insertTime");
				infoList.add(ri);
			}
			// Sorts newest first: d2.compareTo(d1) places a later insertTime ahead of an earlier
			// one.
			Collections.sort(infoList, new Comparator<NewMessage>() {
				public int compare(NewMessage lhs, NewMessage rhs) {
					// Parses with the yyyy-MM-dd HH:mm:ss pattern in the default locale, building
					// a new formatter for every comparison.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					try {
						Date d1 = sdf.parse(lhs.insertTime);
						Date d2 = sdf.parse(rhs.insertTime);
						return d2.compareTo(d1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// If either insertTime fails to parse, the pair compares as equal, so such
					// messages get no defined order relative to each other.
					return 0;
				}
			});
		}
		return infoList;
	}
	
	/** 处理新增提醒的结果 */
	@SuppressLint("HandlerLeak")
	protected Handler addRemindHandler = new Handler() {
		// Receives the outcome of AddRemindActivity.saveReminder started in confirmReminder and
		// closes the progress dialog shown just before that call. Codes 1002 and 1003 both refresh
		// the list, because the message result was already updated before saving began; any other
		// code closes the dialog but leaves the list as drawn.
		public void handleMessage(Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case 1002:
				Util.ToastShow(getApplicationContext(), "提醒创建失败，在应用下次启动时将重新创建");
				adapter.notifyDataSetChanged();
				break;
			case 1003:
				Util.ToastShow(getApplicationContext(), "保存成功");
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 确认接受提醒邀请或拒绝提醒邀请
	 * @param ri 新消息对象
	 * @param reminderType 确认为1，拒绝为2
	 */
	private void confirmReminder(final NewMessage ri, final int reminderType) {
		if(Util.getNetworkIsAvailable(getApplicationContext())) {
			final HashMap<String,String> infoMap = new HashMap<String, String>();
			infoMap.put("id", ""+ri.id);
			// The same code is later written into the local message, so getView shows the matching
			// status and hides the buttons.
			infoMap.put("result", ""+reminderType);	//回复的状态码：同意接受为1，拒绝为2
			new AsyncTask<Object, Integer, JSONObject>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgress("正在处理…");
				}
				@Override
				protected void onPostExecute(JSONObject jsonResponse) {
					super.onPostExecute(jsonResponse);
					closeProgressDialog();
					if(NetUtils.isSuccessful(jsonResponse)) {
						//确认与拒绝都需要更改消息中的result数据
						for (NewMessage temp : msgList) {
							// The entry is found in msgList by id, so the shown item is updated
							// even if it is a different instance carrying the same id.
							if(ri.id == temp.id) {
								temp.result = reminderType;
								break;
							}
						}
						// Only an acceptance creates a local reminder, and the list refresh then
						// waits for addRemindHandler; a refusal refreshes at once.
						if(reminderType == 1) {
							/** 确认接受提醒事件 */
							ReminderBean rb = new ReminderBean();
							// The server id of the created reminder comes from reminderAll.id; if
							// that object is absent, ri.reminderServerId keeps whatever value it
							// had.
							JSONObject reminderAll = jsonResponse.optJSONObject("reminderAll");
							if(reminderAll != null)
								ri.reminderServerId = reminderAll.optInt("id");
							
							// 设置参数
							rb.setPerson_name("自己");
							// The message type, 1 to 5, is reused as the reminder type, and
							// reminderDate is passed as the weeks field.
							rb.setReminder_type(ri.type);
							rb.setReminder_time(ri.reminderTime);
							rb.setReminder_remark(ri.reminderDesc);
							rb.setWeeks(ri.reminderDate);
							rb.set_serverId(ri.reminderServerId);
							
							showProgress("正在创建提醒…");
							// Passing addRemindHandler ties completion to the dialog shown on the
							// previous line; the handler is what closes it.
							AddRemindActivity.saveReminder(NewMessageActivity.this, rb, addRemindHandler, true);
							
						} else {
							/** 确认拒绝提醒事件 */
							adapter.notifyDataSetChanged();
						}
					} else {
						// On failure nothing local changes, so the message stays pending with its
						// buttons visible for another try.
						Toast.makeText(NewMessageActivity.this, "操作失败，请稍候重试", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				protected JSONObject doInBackground(Object... params) {
					// Posts id and result to the reminder confirmation URL off the main thread.
					return Util.postInfo(confirm_reminder_message_url, infoMap, null, null, false);
				}
			}.execute(0);
		} else {
			Toast.makeText(this, "网络状态不可用，请稍候重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 确认添加好友或拒绝好友
	 * @param ri 新消息对象
	 * @param result 确认为1，拒绝为2
	 */
	private void confirmKinship(final NewMessage ri, final int result) {
		if(Util.getNetworkIsAvailable(getApplicationContext())) {
			final HashMap<String,String> infoMap = new HashMap<String, String>();
			infoMap.put("id", ""+ri.id);
			infoMap.put("result", ""+result);	//确认状态码：同意接受为1，拒绝为2
			new AsyncTask<Object, Integer, JSONObject>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgress("正在保存…");
				}
				@Override
				protected void onPostExecute(JSONObject jsonResponse) {
					super.onPostExecute(jsonResponse);
					closeProgressDialog();
					if(NetUtils.isSuccessful(jsonResponse)) {
						/** 确认与拒绝都需要更改消息中的result数据 */
						for (NewMessage temp : msgList) {
							if(ri.id == temp.id) {
								temp.result = result;
								break;
							}
						}
						/** 如果是确认事件，将服务器返回的新亲友数据保存到本地 */
						if(result == 1) {
							// An accept response is read for a friend object whose myId is
							// compared against the ids already in the friends list.
							JSONObject friend = jsonResponse.optJSONObject("friend");
							String myId = friend.optString("myId");
							boolean isContains = false;
							// The application-wide friends list is created on demand, so the
							// duplicate check and the add below always have a list to work on.
							if (KApplication.getSelf().getAllFriendsList() == null) KApplication.getSelf().setAllFriendsList(new ArrayList<FriendsDataBean>());
							// A stored friend whose comonUserId equals myId counts as already
							// present, so accepting again adds no duplicate entry.
							for (FriendsDataBean bean : KApplication.getSelf().getAllFriendsList()) {
								if(bean.getComonUserId().equals(myId))
									isContains = true;
							}
							if(!isContains)
								KApplication.getSelf().getAllFriendsList().add(FriendsDataBean.buildFriend(friend));
						}
						// Unlike confirmReminder, both accept and refuse refresh the rows here
						// immediately.
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(NewMessageActivity.this, "操作失败，请稍候重试", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				protected JSONObject doInBackground(Object... params) {
					return Util.postInfo(confirm_friend_message_url, infoMap, null, null, false);
				}
			}.execute(0);
		} else {
			Toast.makeText(this, "网络状态不可用，请稍候重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Reads msgList on every call; refreshData assigns it before creating this adapter, so it is
	 * never read unset.
	 */
	private class NewMessageAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public NewMessage getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the server message id as the row id.
			return getItem(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when none is recycled, keeping its child views in a ViewHolder
			// tag; because rows are reused, each branch below sets visibility explicitly.
			if (convertView == null) {
				convertView = View.inflate(NewMessageActivity.this, R.layout.k_new_message_list_item, null);
				holder = new ViewHolder();
				holder.tv_msg_type = (TextView) convertView.findViewById(R.id.tv_msg_type);
				holder.tv_msg_status = (TextView) convertView.findViewById(R.id.tv_msg_status);
				holder.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
				holder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
				holder.btn_refuse = (TextView) convertView.findViewById(R.id.btn_refuse);
				holder.btn_accept = (TextView) convertView.findViewById(R.id.btn_accept);
				holder.riv_headimg = (RoundImageView) convertView.findViewById(R.id.riv_headimg);
				holder.iv_msg_direction_icon = (ImageView) convertView.findViewById(R.id.iv_msg_direction_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Direction is decided by comparing this id with the message's sender and receiver
			// ids.
			int currentUserId = LoginUtil.getCurrentUserId();
			final NewMessage message = getItem(position);
			int msgType = message.type;
			
			/** 该标志符来区分本条消息是否为我发出的 */
			boolean amISender = true;
			int msg_out_icon = R.drawable.btn_msg_out_selector;
			int msg_in_icon = R.drawable.btn_msg_in_selector;
			
			switch (msgType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				//标题: 提醒申请/提醒审核
				if(message.sendUserId == currentUserId) {
					holder.tv_msg_type.setText("提醒申请");
					amISender = true;
				} else {
					// When the current user matches neither id, no label is written and the row
					// keeps any label it had before recycling, while amISender still becomes
					// false.
					if(message.receiveUserId == currentUserId)
						holder.tv_msg_type.setText("提醒审核");
					amISender = false;
				}
				//状态与回复按钮
				if(amISender || message.result != 0) {
					// Buttons appear only for a received message still at result 0; own or
					// answered messages show status text instead: 0 pending, 1 accepted, any other
					// value refused.
					holder.tv_msg_status.setVisibility(View.VISIBLE);
					holder.btn_refuse.setVisibility(View.GONE);
					holder.btn_accept.setVisibility(View.GONE);
					//状态文字:待审核/已接受/已拒绝
					holder.tv_msg_status.setText(message.result == 0 ? "待审核" : message.result == 1 ? "已接受" : "已拒绝");
				} else {
					holder.tv_msg_status.setVisibility(View.GONE);
					holder.btn_refuse.setVisibility(View.VISIBLE);
					holder.btn_accept.setVisibility(View.VISIBLE);
					// Listeners are bound again on every bind, so a recycled row acts on the
					// message it now shows.
					holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmReminder(message, 2);	// 拒绝提醒申请
						}
					});
					holder.btn_accept.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmReminder(message, 1);	// 确认提醒申请
						}
					});
				}
				// Reminder rows never show an avatar.
				holder.riv_headimg.setVisibility(View.GONE);
				//正文标题
				StringBuilder msgTitle = new StringBuilder();
				if(amISender) {
					// reminderTypes is indexed by type minus 1, so type 1 picks the first name and
					// type 5 the fifth.
					msgTitle.append("我  ").append("申请为  ").append(message.receiveNickname)
						.append("  ").append("设置一条").append(reminderTypes[message.type - 1]).append("提醒");
				} else {
					msgTitle.append(message.sendNickname).append("  申请为  我  ").append("设置一条")
						.append(reminderTypes[message.type - 1]).append("提醒");
				}
				holder.tv_msg_title.setText(msgTitle.toString());
				//正文内容
				StringBuilder msgContent = new StringBuilder();
				String reminderTime = message.reminderTime;
				// Pads a single-digit hour or minute and normalises the separator to a colon: 8:5
				// and 8-5 both become 08:05, 12:30 stays as is, and a time with neither separator
				// is shown unchanged.
				if(reminderTime.contains(":")) {
					String[] split_meeting_time = reminderTime.split(":");
					if(split_meeting_time[0].length() == 1) //补0操作，如把8:5变为08:05
						split_meeting_time[0] = "0" + split_meeting_time[0];
					if(split_meeting_time[1].length() == 1)
						split_meeting_time[1] = "0" + split_meeting_time[1];
					reminderTime = split_meeting_time[0] + ":" + split_meeting_time[1];
				} else if(reminderTime.contains("-")) {
					String[] split_meeting_time = reminderTime.split("-");
					if(split_meeting_time[0].length() == 1) //补0操作，如把8-5变为08:05
						split_meeting_time[0] = "0" + split_meeting_time[0];
					if(split_meeting_time[1].length() == 1)
						split_meeting_time[1] = "0" + split_meeting_time[1];
					reminderTime = split_meeting_time[0] + ":" + split_meeting_time[1];
				}
				// In reminderDate every dash becomes two spaces; the description is appended only
				// when it is non-empty.
				msgContent.append(reminderTypes[message.type - 1]).append("，").append(reminderTime)
					.append("，").append(message.reminderDate.replaceAll("-", "  "));
				if(!TextUtils.isEmpty(message.reminderDesc)) {
					msgContent.append("，").append(message.reminderDesc);
				}
				holder.tv_msg_content.setVisibility(View.VISIBLE);
				holder.tv_msg_content.setText(msgContent.toString());
				//消息方向
				holder.iv_msg_direction_icon.setImageResource(amISender ? msg_out_icon : msg_in_icon);
				break;
				
			case 8:
				//标题: 好友申请/好友审核
				if(message.sendUserId == currentUserId) {
					holder.tv_msg_type.setText("好友申请");
					amISender = true;
				} else {
					if(message.receiveUserId == currentUserId)
						holder.tv_msg_type.setText("好友审核");
					amISender = false;
				}
				//状态与回复按钮
				if(amISender || message.result != 0) {
					holder.tv_msg_status.setVisibility(View.VISIBLE);
					holder.btn_refuse.setVisibility(View.GONE);
					holder.btn_accept.setVisibility(View.GONE);
					//状态文字:待审核/已接受/已拒绝
					holder.tv_msg_status.setText(message.result == 0 ? "待审核" : message.result == 1 ? "已接受" : "已拒绝");
				} else {
					holder.tv_msg_status.setVisibility(View.GONE);
					holder.btn_refuse.setVisibility(View.VISIBLE);
					holder.btn_accept.setVisibility(View.VISIBLE);
					holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmKinship(message, 2);	// 拒绝好友申请
						}
					});
					holder.btn_accept.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmKinship(message, 1);	//确认好友申请
						}
					});
				}
				//右边头像
				holder.riv_headimg.setVisibility(View.VISIBLE);
				Util.getImageLoader(amISender ? message.receiveHeadImg : message.sendHeadImg, holder.riv_headimg, R.drawable.k_btn_default_head_pic);
				//正文标题
				StringBuilder friendBuilder = new StringBuilder();
				if(amISender) {
					friendBuilder.append("我  ").append("申请成为  ").append(message.receiveNickname).append("  的亲友");
				} else {
					friendBuilder.append(message.sendNickname).append("  申请成为  我  ").append("的亲友");
				}
				holder.tv_msg_title.setText(friendBuilder.toString());
				//正文内容
				StringBuilder mobileBuilder = new StringBuilder();
				if(amISender) {
					// The other party's account string sets the line: longer than 11 characters
					// gives one of two labels chosen by its prefix, exactly 11 is masked keeping
					// the first three and last four, so 13900001111 becomes 139****1111, and any
					// other length leaves the content empty.
					if(!TextUtils.isEmpty(message.receiveUserMobile) && message.receiveUserMobile.length() > 11) {
						//微信或QQ用户
						if(message.receiveUserMobile.startsWith("oU-") || message.receiveUserMobile.startsWith("ojju_")) {
							mobileBuilder.append("微信用户");
						} else {
							mobileBuilder.append("QQ用户");
						}
					} else if(!TextUtils.isEmpty(message.receiveUserMobile) && message.receiveUserMobile.length() == 11) {
						//标准手机号
						mobileBuilder.append("对方康康号：").append(message.receiveUserMobile.substring(0, 3))
						.append("****").append(message.receiveUserMobile.substring(7, 11));
					}
				} else {
					// The same rules, applied to the sender's string when the message was
					// received.
					if(!TextUtils.isEmpty(message.sendUserMobile) && message.sendUserMobile.length() > 11) {
						//微信或QQ用户
						if(message.sendUserMobile.startsWith("oU-") || message.sendUserMobile.startsWith("ojju_")) {
							mobileBuilder.append("微信用户");
						} else {
							mobileBuilder.append("QQ用户");
						}
					} else if(!TextUtils.isEmpty(message.sendUserMobile) && message.sendUserMobile.length() == 11) {
						//标准手机号
						mobileBuilder.append("对方康康号：").append(message.sendUserMobile.substring(0, 3))
						.append("****").append(message.sendUserMobile.substring(7, 11));
					}
				}
				holder.tv_msg_content.setVisibility(View.VISIBLE);
				holder.tv_msg_content.setText(mobileBuilder.toString());
				//消息方向
				holder.iv_msg_direction_icon.setImageResource(amISender ? msg_out_icon : msg_in_icon);
				break;
				
			case 9:
				//标题: 异常值提醒
				holder.tv_msg_type.setText("异常值提醒");
				//状态:已发送
				holder.tv_msg_status.setVisibility(View.VISIBLE);
				// Type 9 rows never offer buttons and always show a fixed status, no avatar and
				// the outgoing icon.
				holder.btn_refuse.setVisibility(View.GONE);
				holder.btn_accept.setVisibility(View.GONE);
				holder.tv_msg_status.setText("已发送");
				//右边头像隐藏
				holder.riv_headimg.setVisibility(View.GONE);
				//正文标题(电话号码打码处理)
				Pattern p = Pattern.compile("[1][3,4,5,7,8][0-9]{9}");
				// Finds each 11-character run that starts with 1 and matches the pattern's
				// second-character set, keeping its first three and last four characters. replace
				// swaps every occurrence of the run, so a number repeated in the text is fully
				// masked on its first match.
				Matcher m = p.matcher(message.content);
				String displayText = message.content;
				while (m.find()) {
					String mobile = m.group();
					String phoneDisplay = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
					displayText = displayText.replace(mobile, phoneDisplay);
				}
				holder.tv_msg_title.setText(displayText);
				//正文内容
				holder.tv_msg_content.setVisibility(View.GONE);
				//消息方向
				holder.iv_msg_direction_icon.setImageResource(msg_out_icon);
				break;
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's child views, stored as that row's tag so getView can reuse them without
	 * further lookups.
	 */
	private static class ViewHolder {
		public TextView tv_msg_type; 	//消息类型
		public TextView tv_msg_status;		//消息状态
		public TextView tv_msg_title; 		//消息标题
		public TextView tv_msg_content; 		//消息内容
		public TextView btn_refuse;		//拒绝请求
		public TextView btn_accept;		//确定请求
		public RoundImageView riv_headimg;		//头像
		public ImageView iv_msg_direction_icon;		//消息方向
	}

	@Override
	public void onClick(View v) {
		// Only the header return view is registered here, and it behaves like the back key.
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}

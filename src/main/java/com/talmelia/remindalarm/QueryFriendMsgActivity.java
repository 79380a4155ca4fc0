/*
 * Lists reminder messages exchanged with friends, fetched from the server, and lets the receiver
 * of a pending message accept or reject it. onResume fetches the list on a worker thread; the
 * parsed list is posted to handler, which replaces allReminderMessageList and calls refreshData to
 * sort it and bind ListFriendAdapter, which reads that field directly. Accept or reject posts the
 * choice on another worker thread. On success, handler records the result on the matching message
 * and, for an accept, saves a local reminder through AddRemindActivity.saveReminder, whose outcome
 * comes back through addRemindHandler and triggers the redraw. List changes and view updates
 * happen on the main thread, inside the handlers and UI callbacks.
 */
package com.talmelia.remindalarm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.ReminderBean;
import com.talmelia.bean.ReminderMessage;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryFriendMsgActivity extends CommonActivity implements View.OnClickListener{

	/**
	 * Message codes for handler: the GETDATA pair ends a list fetch, the CONFIRM pair ends an
	 * accept or reject post; they only need to differ from each other within handler.
	 */
	protected static final int CONFIRMFAILED = 10086;
	protected static final int CONFIRMSUCCESS = 10010;
	protected static final int GETDATAFAILED = 10001;
	protected static final int GETDATASUCCESS = 10000;
	private static KLog kLog = KLog.getLog(QueryFriendMsgActivity.class);
	private ListView listView_queryfriend_msg;
	private ListFriendAdapter listFriendAdapter;

	/**
	 * Receives the outcome of AddRemindActivity.saveReminder after an accept and closes the
	 * progress shown before saving. Codes 1003 and 1002 both refresh the list so the accepted row
	 * is redrawn; any other code only closes the dialog.
	 */
	@SuppressLint("HandlerLeak") protected Handler addRemindHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case 1003:
				Util.ToastShow(getApplicationContext(), "保存成功");
				refreshData();
				break;
				// Refreshes even here, because the server had already confirmed the accept and the
				// message's result was updated.
				case 1002:
					Util.ToastShow(getApplicationContext(), "提醒创建失败，在应用下次启动时将重新创建");
					refreshData();
					break;
			}
		}
	};
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATASUCCESS:
				closeProgressDialog();
				// Replaces the list reference; ListFriendAdapter reads this field on every call,
				// so the notify in refreshData is enough to show it.
				allReminderMessageList = (List<ReminderMessage>) msg.obj;
				refreshData();
				break;
			case GETDATAFAILED:
				// On failure the previous list, or an empty one, is kept and redrawn, so the empty
				// view still appears.
				closeProgressDialog();
				refreshData();
				break;
			case CONFIRMSUCCESS:
				closeProgressDialog();
				// arg2 carries the flag sent to the server, 1 accept or 2 reject. Only an accept
				// builds a local reminder for the current user from the message's type, time,
				// description, weekdays and the server id set in postToServer.
				if(msg.arg2 == 1){
					ReminderMessage reminderMessage = (ReminderMessage)msg.obj;
					ReminderBean reminderBean = new ReminderBean();
					reminderBean.setPerson_name("自己");
					reminderBean.setReminder_type(reminderMessage.type);
					reminderBean.setReminder_time(reminderMessage.reminderTime);
					reminderBean.setReminder_remark(reminderMessage.reminderDesc);
					reminderBean.setWeeks(reminderMessage.reminderDate);
					reminderBean.set_serverId(reminderMessage.reminderServerId);
					kLog.d("接受提醒成功："+reminderBean);
					showProgress("正在保存…");
					AddRemindActivity.saveReminder(QueryFriendMsgActivity.this, reminderBean, addRemindHandler, true);
				}
				// Marks each message with the confirmed id with its new result, so its row loses
				// the buttons on the next redraw; the list is non-null here because the buttons
				// only come from its rows.
				for (ReminderMessage reminderMessage : allReminderMessageList) {
					if(reminderMessage.id == msg.arg1){
						reminderMessage.result = msg.arg2;
					}
				}
				// A reject redraws at once; an accept redraws later from addRemindHandler once the
				// save finishes.
				if(msg.arg2 == 2)
				{
					refreshData();
				}
				break;
			case CONFIRMFAILED:
				closeProgressDialog();
				Toast.makeText(QueryFriendMsgActivity.this, "操作失败，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Null until the first fetch result arrives; refreshData substitutes an empty list.
	 */
	private List<ReminderMessage> allReminderMessageList = null;
	/**
	 * Both URLs are fixed in onCreate with the token already appended; later requests reuse them
	 * as built.
	 */
	private String confirm_reminder_message_url = null;
	private String get_reminder_message_list_url;
	private LinearLayout k_noreminder_friend = null;

	private TextView button_addremind = null;
	private FrameLayout k_header_iv_return = null;
	private TextView k_header_tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_queryfriend_msg);
		String token = getToken();
		String serverUrl = NetUtils.getServerUrl(QueryFriendMsgActivity.this);
		// Each URL resource is a format string taking the server URL; the token is then appended
		// raw, or nothing when getToken returns null.
		confirm_reminder_message_url = String.format(context.getResources().getString(R.string.confirm_reminder_message_url),serverUrl);
		get_reminder_message_list_url = String.format(getResources().getString(R.string.get_reminder_message_list_url),serverUrl);
		confirm_reminder_message_url = confirm_reminder_message_url+(token == null?"":token);
		get_reminder_message_list_url =  get_reminder_message_list_url + (token == null?"":token);
		initview();
		setClick();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made on other screens appear on return.
		getData();
	}

	private void getData() {
		// Without login or network only a toast is shown and the current list stays as it is.
		if (ifUserLogin()) {
			if (Util.getNetworkIsAvailable(getApplicationContext())) {
				showProgress("正在加载…");
				// The request runs off the main thread. The new list travels in the message and is
				// replaced on the main thread, so handler always draws the new data.
				new Thread(){
						@Override
						public void run() {
							try {
								JSONObject json = Util.getContent(get_reminder_message_list_url);
								if (Util.isSuccessful(json)) {
									handler.sendMessage(handler.obtainMessage(GETDATASUCCESS, parseJsonToList(json)));
								}else {
									handler.sendEmptyMessage(GETDATAFAILED);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(GETDATAFAILED);
							}
						}
				}.start();
			}else {
				Toast.makeText(this, "当前网络状态不可用，请稍候重试", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A missing array gives an empty list, and entries that are not objects are skipped. Missing
	 * fields fall back to 0 or an empty string through optInt and optString. reminderServerId is
	 * not read here; it is only filled after a confirm.
	 */
	private List<ReminderMessage> parseJsonToList(JSONObject json) {
		List<ReminderMessage> lists = new ArrayList<ReminderMessage>();
		JSONArray array = json.optJSONArray("reminderMessageList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if(obj != null){
						ReminderMessage bean = new ReminderMessage();
						bean.id = obj.optInt("id");
						bean.sendUserId = obj.optInt("sendUserId");
						bean.receiveUserId = obj.optInt("receiveUserId");
						bean.insertTime = obj.optString("insertTime");
						bean.sendNickname = obj.optString("sendNickname");
						bean.reminderDate = obj.optString("reminderDate");
						bean.receiveNickname = obj.optString("receiveNickname");
						bean.reminderTime = obj.optString("reminderTime");
						bean.reminderDesc = obj.optString("reminderDesc");
						bean.result = obj.optInt("result");
						bean.type = obj.optInt("type");
						lists.add(bean);
					}
			}
		}
		
		return lists;
	}
	private void refreshData() {
		// 首次加载失败时列表尚未创建
		if(allReminderMessageList == null){
			allReminderMessageList = new ArrayList<ReminderMessage>();
		}
		//加载排序

		Collections.sort(allReminderMessageList, new Comparator<ReminderMessage>() {

			// Pending messages (result 0) come before handled ones: when at least one of the pair
			// is pending and they are not both pending from different senders, the result
			// difference decides, e.g. 0 versus 2 gives -2, so the pending one comes first. When
			// both are pending from different senders, the one the current user sent comes first.
			// When neither is pending, the newer insertTime comes first, and an unparsable time
			// leaves the pair equal.
			@Override
			public int compare(ReminderMessage lhs, ReminderMessage rhs) {
				int current_userId = LoginUtil.getCurrentUserId();
				kLog.d("currentUserId:"+current_userId+"         lhs  send:" +lhs.sendUserId+"         lhs  receive:" + lhs.receiveUserId+ 
						"          rhs  send:" + rhs.sendUserId+"          rhs  receive" + rhs.receiveUserId);
				
				//当为同一个创建人，他们之见的顺序不交叉
				if(lhs.sendUserId== rhs.sendUserId &&( lhs.result==0 || rhs.result==0))//当为同一个创建人发起，且有一条是未处理时，按处理状态排序
				{
					return lhs.result - rhs.result;
				}else if(lhs.sendUserId!= rhs.sendUserId && lhs.result == 0 && rhs.result ==0)//当两人发起且都是未处理时，自己发起的排在前面
				{
					 if(lhs.sendUserId == current_userId)
					{
						 return -1;
					}else if(rhs.sendUserId== current_userId){
						return 1;
					}else {
						return 0;
					}
				}else if(lhs.sendUserId != rhs.sendUserId && ! ((lhs.result!=0 && rhs.result!=0))){
					return lhs.result - rhs.result;
				}else { //按插入时间倒序排序
					// insertTime must match yyyy-MM-dd HH:mm:ss. For example, left 10:00:00 and
					// right 11:00:00 on the same day gives a positive result, so the later right
					// one sorts first.
					SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					try {
						Date leftDate = formater.parse(lhs.insertTime);
						Date rightDate = formater.parse(rhs.insertTime);
						return rightDate.compareTo(leftDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				return 0;
		}});
		// The adapter is created on the first refresh and only notified afterwards, since it reads
		// allReminderMessageList itself.
		if(listFriendAdapter == null){
			listFriendAdapter = new ListFriendAdapter();
			listView_queryfriend_msg.setAdapter(listFriendAdapter);
		}else {
			listFriendAdapter.notifyDataSetChanged();
		}
		// Shows k_noreminder_friend whenever the adapter count is zero.
		listView_queryfriend_msg.setEmptyView(k_noreminder_friend);
	}
	
	private void initview() {
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_tv_title.setText("亲友提醒");
		listView_queryfriend_msg = (ListView) findViewById(R.id.listView_queryfriend_msg);
		k_noreminder_friend = (LinearLayout) findViewById(R.id.k_noreminder_friend);
		button_addremind = (TextView) findViewById(R.id.button_addremind);
	}
	public void setClick() {
		button_addremind.setOnClickListener(this);
		k_header_iv_return.setOnClickListener(this);
	}
	/**
	 * 
	 * @param reminder_message 待确认的提醒消息
	 * @param flag 1为接受，2为拒绝
	 */
	private void postToServer(final ReminderMessage reminder_message,final int flag) {
		// The id and result form is built on the caller's thread; the network call and response
		// parsing run on a worker thread and report back only through handler.
		if (Util.getNetworkIsAvailable(getApplicationContext())) {
			final Map<String,String>params = new HashMap<String,String>();
					params.put("id", reminder_message.id +"");
					params.put("result", flag+"");
			showProgress("正在保存…");
			new Thread(){
				@Override
				public void run() {
					JSONObject json = Util.postInfo(confirm_reminder_message_url, params, null,null, true);
					if (Util.isSuccessful(json)) {
						//服务器创建提醒成功
						JSONObject optJSONObject = json.optJSONObject("reminderAll");
						if(optJSONObject!=null){
							// The id of the reminder the server created is kept on the message so
							// handler's accept branch can store it as the local reminder's server
							// id.
							reminder_message.reminderServerId = optJSONObject.optInt("id");
						}
						// arg1 carries the message id for handler's lookup, arg2 the chosen flag,
						// and obj the message used to build the local reminder.
						Message msg = Message.obtain();
						msg.what = CONFIRMSUCCESS;
						msg.arg1 = reminder_message.id;
						msg.arg2 = flag;
						msg.obj = reminder_message;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(CONFIRMFAILED);
					}
				}
			}.start();
		}else {
			Toast.makeText(this, "网络状态不可用，请稍候重试", Toast.LENGTH_SHORT).show();
		}
	}

	class ListFriendAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			// refreshData guarantees the field is non-null before this adapter is created, so the
			// count is zero rather than failing when nothing loaded.
			return allReminderMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return allReminderMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder  = null;
			// Rows are recycled: a new row caches its views in a ViewHolder tag, and a reused row
			// takes them back from that tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.k_query_list_item, null);
				viewHolder.k_text_send = (TextView) convertView.findViewById(R.id.k_text_send);
				viewHolder.k_text_receive = (TextView) convertView.findViewById(R.id.k_text_receive);
				viewHolder.k_text_item_time = (TextView) convertView.findViewById(R.id.k_text_item_time);
				viewHolder.k_text_item_remark = (TextView) convertView.findViewById(R.id.k_text_item_remark);
				viewHolder.k_text_item_type = (TextView) convertView.findViewById(R.id.k_text_item_type);
				viewHolder.k_text_result = (TextView) convertView.findViewById(R.id.k_text_result);
				viewHolder.k_button_accept = (TextView) convertView.findViewById(R.id.k_button_accept);
				viewHolder.k_button_refuse = (TextView) convertView.findViewById(R.id.k_button_refuse);
				viewHolder.k_text_weeks = (TextView) convertView.findViewById(R.id.textview_weeks);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ReminderMessage reminderMessage = allReminderMessageList.get(position);
			// Sender and receiver show 我 when that id is the current user, otherwise the nickname.
			if(LoginUtil.getCurrentUserId() == reminderMessage.sendUserId)
			{
				viewHolder.k_text_send.setText("我");
			}else {
				viewHolder.k_text_send.setText(reminderMessage.sendNickname);
			}
			if(LoginUtil.getCurrentUserId() == reminderMessage.receiveUserId){
				viewHolder.k_text_receive.setText("我");
			}else {
				viewHolder.k_text_receive.setText(reminderMessage.receiveNickname);
			}
			int result = reminderMessage.result;
			// Buttons appear only for pending messages addressed to the current user; listeners
			// are set again on each bind because a recycled row may have shown another message.
			if(result == 0 && reminderMessage.receiveUserId == LoginUtil.getCurrentUserId())//自己接收的未处理提醒
			{
				viewHolder.k_button_accept.setVisibility(View.VISIBLE);
				viewHolder.k_button_refuse.setVisibility(View.VISIBLE);
				viewHolder.k_text_result.setVisibility(View.GONE);
				viewHolder.k_button_accept.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						postToServer(reminderMessage, 1);
					}
				});
				viewHolder.k_button_refuse.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						postToServer(reminderMessage, 2);
					}
				});
			}else {
				viewHolder.k_button_accept.setVisibility(View.GONE);
				viewHolder.k_button_refuse.setVisibility(View.GONE);
				viewHolder.k_text_result.setVisibility(View.VISIBLE);
				// Other rows show a status text for results 0, 1 and any other value; the sender
				// sees the 被 wording, everyone else the 已 wording.
				if(LoginUtil.getCurrentUserId() == reminderMessage.sendUserId){
					viewHolder.k_text_result.setText(result == 0?"未确认":(result == 1?"被接受":"被拒绝"));
				}else {
					viewHolder.k_text_result.setText(result == 0?"未确认":(result == 1?"已接受":"已拒绝"));
				}
			}
			//字符串拆分补0
			String []timeStrings = reminderMessage.reminderTime.split(":");
			// Each one-digit part gets a leading 0, parts are joined with colons and the last
			// colon is dropped: "8:5" becomes "08:05", and an empty time stays empty.
			StringBuilder builder = new StringBuilder();
			for (String temp : timeStrings) {
				if(temp.length() == 1)
				{
					builder.append("0");
				}
				builder.append(temp).append(":");
			}
			String timeString = builder.substring(0, builder.length()-1);
			viewHolder.k_text_item_time.setText(timeString);
			viewHolder.k_text_item_remark.setText(reminderMessage.reminderDesc);
			viewHolder.k_text_item_type.setText(ReminderCenter.getTypeFromBean(reminderMessage.type));
			// The dash-separated reminderDate, also saved as the reminder's weeks, is shown with
			// tabs between entries.
			viewHolder.k_text_weeks.setText(reminderMessage.reminderDate.replaceAll("-", "\t"));
			return convertView;
		}
		
		class ViewHolder{
			private TextView k_text_item_time;
			private TextView k_text_item_remark;
			private TextView k_text_item_type;
			private TextView k_text_weeks;
			private TextView k_text_send;
			private TextView k_text_receive;
			private TextView k_text_result;
			private TextView k_button_accept;
			private TextView k_button_refuse;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
		    onBackPressed();
			break;
		case R.id.button_addremind:
			// Login is checked through KApplication here, while getData uses ifUserLogin; without
			// login nothing is opened.
			if(!KApplication.getSelf().isLogin())
			{
				Toast.makeText(this, "请登录后再添加提醒", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, AddRemindActivity.class);
			intent.putExtra("from_page_qualified_class_name", getClass().getName());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
}

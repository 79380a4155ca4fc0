/*
 * Lets the user either unbind the current device or transfer it to a relative, each after a
 * confirmation dialog and a network POST on a worker thread. Each worker posts a Message whose
 * what code records the outcome: 2102 or 2103 for the transfer, and 6100 or 2119 for the unbind.
 * The handler runs on the main thread, closes the progress dialog, and then either clears the
 * stored device info and leaves the screen, or shows an error toast. deviceInfo is reloaded from
 * shared preferences in every onResume and is used by the unbind flow, while the transfer thread
 * reads preferences itself.
 */
package com.talmelia.binddevice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DissociateDeviceActivity extends CommonActivity implements OnClickListener {
	private Button btn_cancle_dissociate;
	private Button btn_confirm_associate;
	private FrameLayout k_header_iv_return;
	private TextView k_header_tv_title;
	private Dialog attornDialog;
	private ListView lv_kinship_list;
	private List<FriendsDataBean> allFriendsList;
	/**
	 * Index into allFriendsList of the chosen relative. It is reset to 0 each time the transfer
	 * dialog opens, so the first relative starts out selected.
	 */
	private int selectedAttornKinshipPosition = 0;
	private String unbind_device_url;
	private Dialog confirmDialog;
	private String attorn_device_url;
	private DeviceInfo deviceInfo;
	private KinshipListAdapter adapter;
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage may touch
	 * toasts and views even though the messages come from worker threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed for every message, including codes that fall through
			// to default.
			closeProgressDialog();
			switch (msg.what) {
			case 2102://转让成功
				closeProgressDialog();
				//清除当前设备信息
				SharedPreferencesUtil.deleteDeviceInfo(getApplicationContext());
				Toast.makeText(DissociateDeviceActivity.this, "转让设备成功", Toast.LENGTH_SHORT).show();
				onBackPressed();
				break;
			case 2103://转让设备失败
				closeProgressDialog();
				String obj=String.valueOf(msg.obj);
				KLog.d(DissociateDeviceActivity.class, obj+"");
				// msg.obj is null when the POST returned nothing. The null check and the
				// empty-text check both fall back to the generic failure text.
				JSONObject response=(JSONObject) msg.obj;
				String errorText=response==null?null:response.optString("requestStatus");
				if(TextUtils.isEmpty(errorText)){
					errorText="转让设备失败，请稍候重试";
				}
				Toast.makeText(DissociateDeviceActivity.this, errorText, Toast.LENGTH_SHORT).show();
				break;
			case 2119:
				JSONObject jsonObject = (JSONObject) msg.obj;
				handleUnbindFailed(jsonObject);
				break;
			case 6100:
				JSONObject unbind_json=(JSONObject)msg.obj;
				handleUnbindSuccess(unbind_json);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_dissociate_device);
		initviews();
		setListeners();
		// Both URLs are resolved once here; each request appends the current login token to them.
		unbind_device_url = NetUtils.getServiceUrl(this, R.string.unbind_device_url);
		attorn_device_url=NetUtils.getServiceUrl(this, R.string.attorn_device_url);
	}

	private void setListeners() {
		k_header_iv_return.setOnClickListener(this);
		btn_cancle_dissociate.setOnClickListener(this);
		btn_confirm_associate.setOnClickListener(this);
		
	}

	private void initviews() {
		btn_cancle_dissociate=(Button) findViewById(R.id.btn_cancle_dissociate);
		btn_confirm_associate=(Button) findViewById(R.id.btn_confirm_associate);
		k_header_iv_return=(FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_tv_title=(TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("解除绑定");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			onBackPressed();
			break;
		case R.id.btn_confirm_associate:
			// The confirm button logs an analytics click before asking for confirmation; the
			// unbind itself only runs from that dialog.
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_DISSOCIATION_CLICK_DISSOCIATE);
			showConfirmDialog();
			break;

		case R.id.btn_cancle_dissociate:
			// This button starts the transfer-to-relative flow.
			showAttornDeviceDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * Single-choice list over allFriendsList. The checked row is the one whose position equals
	 * selectedAttornKinshipPosition.
	 */
	private class KinshipListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allFriendsList.size();
		}

		@Override
		public FriendsDataBean getItem(int position) {
			return allFriendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The fid string is parsed as a long, so a non-numeric fid throws
			// NumberFormatException.
			long fid = Long.valueOf(getItem(position).getFid());
			return fid;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, which avoids repeating the
			// findViewById lookups.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(DissociateDeviceActivity.this, R.layout.k_attorn_device_list_item, null);
				holder.tv_kinship_info = (TextView) convertView.findViewById(R.id.tv_kinship_info);
				holder.cb_selected = (CheckBox) convertView.findViewById(R.id.cb_selected);
				convertView.setTag(holder);
			}
			final FriendsDataBean bean = getItem(position);
			String mobile=bean.getMobile();
			StringBuilder sb=new StringBuilder();
			sb.append(bean.getUserName());
			sb.append("\t(");
			// Only 11-character mobiles are masked: replace(3, 7) swaps indices 3 to 6 for four
			// stars, so "12345678901" becomes "123****8901".
			if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
				StringBuilder sb2=new StringBuilder(mobile);
				String replace=sb2.replace(3, 7, "****").toString();
				sb.append(replace);
			}else{
				// Without a usable mobile, the label comes from the account type. Unlisted types
				// leave empty brackets, for example "name\t()".
				int userType = bean.getUserType();
				
				switch (userType) {
				case 16:
					sb.append("妙健康登录");
					break;

				case 25:
					sb.append("微信登录");
					break;
				case 40:
					sb.append("QQ登录");
					break;
				case 60:
					sb.append("新浪登录");
					break;

				default:
					break;
				}
			}
			sb.append(")");
			holder.tv_kinship_info.setText(sb.toString());
			if (selectedAttornKinshipPosition == position) {
				holder.cb_selected.setChecked(true);
			} else {
				holder.cb_selected.setChecked(false);
			}
			// The listener is rebound on every getView so it captures the row's current position.
			// A click moves the selection and redraws, leaving one box checked.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedAttornKinshipPosition = position;
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	private static class ViewHolder {
		public TextView tv_kinship_info;
		public CheckBox cb_selected;
	}

	
   private void showAttornDeviceDialog() {
	   // The relatives list is re-read on every open, so the dialog reflects the current list. An
	   // empty or null list stops here, before any dialog is built.
	   allFriendsList = KApplication.getSelf().getAllFriendsList();
		if (allFriendsList == null || allFriendsList.size() == 0) {//没有亲友可转让
			Toast.makeText(this, "您还没有亲友", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog and adapter are built once and reused. The adapter reads the field, so a list
		// reassigned above shows up after notifyDataSetChanged.
		if (attornDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.k_attorn_device_dialog, null);
			attornDialog = new Dialog(this, R.style.ok_dialog);
			attornDialog.setContentView(view);
			attornDialog.setCancelable(false);
			TextView tv_confirm = (TextView) view.findViewById(R.id.btn_confirm);
			TextView tv_cancel = (TextView) view.findViewById(R.id.btn_cancel);
			lv_kinship_list = (ListView) view.findViewById(R.id.lv_kinship_list);

			adapter = new KinshipListAdapter();
			lv_kinship_list.setAdapter(adapter);
			// 确定
			tv_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//请求网络
					attornDevice(allFriendsList.get(selectedAttornKinshipPosition).getFid());
					attornDialog.dismiss();
				}
			});
			// 取消
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					attornDialog.dismiss();
				}
			});
		}
		if (!attornDialog.isShowing()) {
			// The selection is reset and the list redrawn so that a pick from an earlier opening
			// is not carried over.
			selectedAttornKinshipPosition = 0;
			attornDialog.show();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}

   protected void attornDevice(final String fid) {
	   showProgress("正在转让设备…");
	   new Thread(){
		   @Override
		   public void run() {
			   String format = attorn_device_url+LoginUtil.getToken();
			   HashMap<String, String> params = new HashMap<>();
			   params.put("targetUserId", fid);
			   // The transfer always posts type "2" and takes the serial number from preferences
			   // read on this worker thread.
			   params.put("type", "2");
			   DeviceInfo deviceInfo = SharedPreferencesUtil.getDeviceInfo(getApplicationContext());
			   params.put("serialNumber", deviceInfo.dSerialNumber);
			   JSONObject postInfo = Util.postInfo(format, params, null, null, false);
			   Message obtain = Message.obtain();
			   // The code defaults to the failure code 2103 and switches to 2102 only when
			   // Util.isSuccessful accepts the response.
			   obtain.what=2103;
			   obtain.obj=postInfo;
			   if (Util.isSuccessful(postInfo)) {
				   obtain.what=2102;
			   }
			   handler.sendMessage(obtain);
		   }
	   }.start();
	}

   private void showConfirmDialog() {
	   // The confirm dialog is built once and reused. The close icon is hidden, so only the two
	   // text buttons dismiss it, and the delete and edit views are relabelled as confirm and
	   // cancel.
	   if (confirmDialog == null) {
		   View view = LayoutInflater.from(this).inflate(R.layout.k_remind_dialog, null);
		   confirmDialog = new Dialog(this, R.style.ok_dialog);
		   confirmDialog.setContentView(view);
		   confirmDialog.setCancelable(false);
		   ImageView imageView_close = (ImageView) view.findViewById(R.id.imageView_close);
		   imageView_close.setVisibility(View.GONE);

		   TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		   TextView text_dialog_delete = (TextView) view.findViewById(R.id.text_dialog_delete);
		   TextView text_dialog_edit = (TextView) view.findViewById(R.id.text_dialog_edit);
		   TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
		   tv_dialog_content.setVisibility(View.VISIBLE);
		   tv_title.setText("解绑设备");
		   tv_dialog_content.setText("解绑定后，将解除所有绑定关系(包括微信的)，你的历史数据不会丢失。\n\n你需再次扫描绑定设备，才能查看新的测量数据。");
		   text_dialog_delete.setText("确定");
		   text_dialog_edit.setText("取消");
		   // 确定
		   text_dialog_delete.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   //请求网络
				   unbindDevice();
				   confirmDialog.dismiss();
			   }
		   });
		   // 取消
		   text_dialog_edit.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   confirmDialog.dismiss();
			   }
		   });
	   }
	   if (!confirmDialog.isShowing()) {
		   confirmDialog.show();
	   }
   }

	private void unbindDevice() {
		// A null deviceInfo, meaning nothing was stored at the last onResume, gets the same
		// network toast as a missing connection.
		if (deviceInfo == null|| !Util.getNetworkIsAvailable(getApplicationContext())) {//判断是否有设备信息和网络
			Toast.makeText(this, "网络状态不可用，请稍候重试", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!ifUserLogin()) {//判断是否登录
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress("正在解除绑定…");
		new Thread(){
			@Override
			public void run() {
				// An exception thrown here is printed and no message is posted to the handler.
				try{
					HashMap<String, String> params = new HashMap<String, String>();
					// The device type is sent as its string form.
					params.put("type", deviceInfo.dType + "");// 设备类型
					params.put("serialNumber", deviceInfo.dSerialNumber);// 设备序列号
					String format = unbind_device_url + LoginUtil.getToken();
					JSONObject result = Util.postInfo(format, params, null, null, false);
					if (Util.isSuccessful(result)) {
						Message message = Message.obtain();
						message.obj = result;
						message.what = 6100;

						handler.sendMessage(message);
					} else {
						// 发送结果
						Message message = Message.obtain();
						message.obj = result;
						message.what = 2119;
						handler.sendMessage(message);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * On success, the app's Bluetooth measurement data and the stored device info are cleared
	 * before leaving through onBackPressed.
	 */
	private void handleUnbindSuccess(JSONObject jsonObject) {
		KApplication.getSelf().cleanBTMeasurement();
		SharedPreferencesUtil.deleteDeviceInfo(getApplicationContext());
		Toast.makeText(this, "解除绑定设备成功", Toast.LENGTH_SHORT).show();
		onBackPressed();
	}
	private void handleUnbindFailed(JSONObject jsonObject) {
		String info = "解除绑定设备失败";
		if (jsonObject != null) {
			KLog.print("解除绑定信息:" + jsonObject);
			// When a response exists, its requestStatus text replaces the default failure message
			// in the toast.
			info = jsonObject.optString("requestStatus");

		}
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onBackPressed() {
		DeviceInfo deviceInfo = SharedPreferencesUtil.getDeviceInfo(getApplicationContext());

		// Device types 0, 1 and 2 leave the intent untouched. Any other type adds an extra naming
		// AssociateDeviceByTypeActivity to this activity's own intent before the normal back
		// handling.
		int currentDeviceType = deviceInfo.dType;
		boolean from_page_qualified_class_name = currentDeviceType == 0
				|| currentDeviceType == 1 || currentDeviceType == 2;
		if ( !from_page_qualified_class_name) {
			Intent intent=getIntent();
			if(intent!=null){
				intent.putExtra("from_page_qualified_class_name", AssociateDeviceByTypeActivity.class.getName());
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// deviceInfo is refreshed on every resume, so unbinding uses whatever device is stored at
		// that moment.
		deviceInfo = SharedPreferencesUtil.getDeviceInfo(getApplicationContext());
	}
}

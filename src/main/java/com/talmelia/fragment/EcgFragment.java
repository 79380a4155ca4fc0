/*
 * Shows the logged-in user's stored ECG records in a paged, swipe-to-delete list, and starts a new
 * measurement once a USB ECG device reports ready. Records are read from DBManager five at a time
 * into ecgRecordList, which the inner adapter renders; pull-up paging, deletes and reloads all
 * change that list. SDK callbacks post messages to the displayMessage Handler, which alone sets
 * isDeviceReady. The start button and the insert-device dialog read that flag to choose between
 * login, measurement or waiting. The static canOnResume flag decides whether onResume reloads the
 * list from page one.
 */
package com.talmelia.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talmelia.R;
import com.talmelia.auth.LoginActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.EcgRecord;
import com.talmelia.db.DBManager;
import com.talmelia.measure.EcgMeasureActivity;
import com.talmelia.meatureresult.EcgMeasureResultActivity;
import com.talmelia.ui.NoKeyboardAlertDialog;
import com.talmelia.utils.DensityUtil;
import com.talmelia.utils.KUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.refresh.PullToRefreshBase;
import com.talmelia.utils.refresh.PullToRefreshSwipeMenuListView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.mhealth365.osdk.EcgOpenApiCallback;
import com.mhealth365.osdk.EcgOpenApiHelper;

import java.util.ArrayList;
import java.util.List;

public class EcgFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<SwipeMenuListView>, SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so it stays true across fragment instances once initSdk has run; after that,
	 * showInsertUSBDialog only refetches the helper when this instance's mHelper is null.
	 */
	public static boolean isInitEcgSdk = false;
	private EcgOpenApiHelper mHelper = null;

	private TextView tv_is_usb_insert;
	private List<EcgRecord> ecgRecordList = new ArrayList<EcgRecord>();
	private EcgRecordAdapter adapter;

	private View mainView;
	private View headerView;

	private SwipeMenuListView listView;
	private PullToRefreshSwipeMenuListView lv_ecg_list;
	private DBManager dbManager;
	/**
	 * Sample rate passed to the measurement screen; it starts at 200 and is replaced by the
	 * positive value that deviceReady reports.
	 */
	private int ecgSample = 200;
	private static final int TOAST_TEXT = 10002;

	/**
	 * 1-based page index passed to DBManager.getEcgRecord; every full reload resets it to 1 and
	 * clears the list first.
	 */
	private int pageNumber = 1;
	private final int PAGE_SIZE = 5;
	private View rl_ecg_start;
	private NoKeyboardAlertDialog noKeyboardAlertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.k_fragment_ecg, null);
		headerView = inflater.inflate(R.layout.k_ecg_listview_header, null);
		dbManager = new DBManager(getActivity());
		initViews();
		return mainView;
	}

	private void initViews() {
		lv_ecg_list = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_ecg_list);
		lv_ecg_list.setOnRefreshListener(this);
		lv_ecg_list.setPullRefreshEnabled(false);
		lv_ecg_list.setPullLoadEnabled(true);
		listView = lv_ecg_list.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(null);
		// The header holds the start button and is added as non-selectable, so tapping it fires no
		// item click.
		listView.addHeaderView(headerView, null, false);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 75));
				deleteItem.setIcon(R.drawable.btn_delete_friend_selector);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemClickListener(this);

		rl_ecg_start = headerView.findViewById(R.id.rl_ecg_start);
		tv_is_usb_insert = (TextView) headerView.findViewById(R.id.tv_is_usb_insert);
		tv_is_usb_insert.setText("开始");

		rl_ecg_start.setOnClickListener(this);
	}

	/**
	 * Sets the flag before registering the callback and starting init, so later dialog openings
	 * take the lighter refetch branch instead of reinitialising; synchronized on this fragment.
	 */
	private synchronized void initSdk() {
		isInitEcgSdk = true;
		mHelper = KApplication.getEcgHelperInstance();
		KApplication.getSelf().setOsdkCallback(mOsdkCallback);
		KApplication.getSelf().initEcgSdk();
	}

	private View findViewById(int id) {
		return mainView.findViewById(id);
	}

	@SuppressLint("HandlerLeak")
	private Handler displayMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOAST_TEXT:
				String str = (String) msg.obj;
				if (str != null) {
					Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
				}
				break;
			case EcgFragment.DEVICE_READY:
				isDeviceReady = true;
				break;
			case EcgFragment.DEVICE_NOT_READY:
			case EcgFragment.USB_PLUG_OUT:
				isDeviceReady = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set on pause, on item click and when the fragment is shown; onResume reloads only while it
	 * is set and then clears it, and hiding clears it so a resume while hidden does not reload.
	 */
	public static boolean canOnResume = false;

	@Override
	public void onResume() {
		super.onResume();
		if (canOnResume) {
			pageNumber = 1;
			ecgRecordList.clear();
			refreshData();
			KLog.i(getClass(), "OnResume");
			canOnResume = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		canOnResume = true;
	}

	/**
	 * An empty page past page 1 means the end of the records, so only a toast is shown and nothing
	 * is appended. The adapter is created on the first load; later loads only notify it.
	 */
	private void refreshData() {
		List<EcgRecord> ecgRecord = dbManager.getEcgRecord(LoginUtil.getCurrentUserId() + "", pageNumber, PAGE_SIZE);
		if (pageNumber > 1 && ecgRecord.size() == 0) {
			Toast.makeText(getActivity(), "没有更多记录了", Toast.LENGTH_SHORT).show();
		} else {
			ecgRecordList.addAll(ecgRecord);
			// Caps the list by dropping the oldest PAGE_SIZE entries, e.g. 101 records after
			// appending become 96.
			if (ecgRecordList.size() > 100) {
				for (int i = 0; i < PAGE_SIZE; i++) {
					ecgRecordList.remove(0);
				}
			}
			if (adapter == null) {
				adapter = new EcgRecordAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		KLog.i(getClass(), "OnHiddenChanged" + hidden);
		// Becoming visible reloads page one so records saved elsewhere appear.
		if (!hidden) {
			pageNumber = 1;
			ecgRecordList.clear();
			refreshData();
			canOnResume = true;
		} else {
			canOnResume = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_ecg_start:
			// Readiness comes only from a DEVICE_READY message; until then the dialog prompts for
			// the device and triggers SDK setup.
			if (isDeviceReady) {
				if (!KApplication.getSelf().isLogin()) {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
					startActivity(intent);
				} else {
					Intent measureIntent = new Intent(getActivity(), EcgMeasureActivity.class);
					measureIntent.putExtra("ECG_BROWSER_SAMPLE", ecgSample);
					startActivity(measureIntent);
				}
			} else {
				showInsertUSBDialog();
			}
			break;
		default:
			break;
		}
	}

	private void showInsertUSBDialog() {
		// Only warns: the dialog is still built and shown without USB host or accessory support;
		// toast duration 1 equals LENGTH_LONG.
		if (!KApplication.hasSystemFeature_USB_HOST() || !KApplication.hasSystemFeature_USB_ACCESSORY()) {
			Toast.makeText(getActivity(), "手机不支持usb host，无法连接设备", 1).show();
		}
		// Built once and reused; later calls only show it again.
		if (noKeyboardAlertDialog == null) {
			noKeyboardAlertDialog = new NoKeyboardAlertDialog(getActivity());
			noKeyboardAlertDialog.setCancelable(false);
			noKeyboardAlertDialog.setTitle("请插入掌上心电");
			noKeyboardAlertDialog.setMessage("请将掌上心电设备插入USB接口（若无法检测到设备接入，请尝试重新插入），待设备初始化完毕后点击“确认”键开始测量");
			// When the device is not ready yet, the dialog stays open and the SDK is told again
			// that a device is attached so detection is retried; dismiss is called only on the
			// login and measure paths.
			noKeyboardAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isDeviceReady) {
						if (!KApplication.getSelf().isLogin()) {
							Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
							startActivity(intent);
							noKeyboardAlertDialog.dismiss();
						} else {
							Intent measureIntent = new Intent(getActivity(), EcgMeasureActivity.class);
							measureIntent.putExtra("ECG_BROWSER_SAMPLE", ecgSample);
							startActivity(measureIntent);
							noKeyboardAlertDialog.dismiss();
						}
					} else {
						Toast.makeText(getActivity(), "设备还未准备好，请耐心等待或取消重试", Toast.LENGTH_SHORT).show();
						mHelper.notifyUSBDeviceAttach();
					}
				}
			});
			noKeyboardAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					noKeyboardAlertDialog.dismiss();
				}
			});
		}
		// Makes sure the helper exists and this fragment's callback is registered before asking
		// the SDK to check for the device; skipped entirely while the dialog is already showing.
		if (noKeyboardAlertDialog != null && !noKeyboardAlertDialog.isShowing()) {
			if (!isInitEcgSdk) {
				initSdk();
			} else if (mHelper == null) {
				mHelper = KApplication.getEcgHelperInstance();
				KApplication.getSelf().setOsdkCallback(mOsdkCallback);
			}
			mHelper.notifyUSBDeviceAttach();
			noKeyboardAlertDialog.show();
		}
	}

	/**
	 * Posts through displayMessage so SDK callbacks can request a toast without calling Toast
	 * themselves.
	 */
	public void ToastText(String text) {
		displayMessage.obtainMessage(EcgFragment.TOAST_TEXT, text).sendToTarget();
	}

	/**
	 * Message codes share one Handler with TOAST_TEXT (10002); these are 10003, 10004 and 10005,
	 * so none collide.
	 */
	protected static final int DEVICE_READY = 10003;
	protected static final int DEVICE_NOT_READY = DEVICE_READY + 1;
	protected static final int USB_PLUG_OUT = DEVICE_NOT_READY + 1;
	private boolean isDeviceReady = false;

	/**
	 * Pull-down is disabled in initViews, so nothing is needed here.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		// Advances the page before loading; the footer is marked complete at once because
		// refreshData queries the database synchronously.
		pageNumber++;
		refreshData();
		lv_ecg_list.onPullUpRefreshComplete();
	}
	
	private class OsdkCallbackImpl implements EcgOpenApiCallback.OsdkCallback {
		@Override
		public void usbSocketLost() {
			ToastText("usb设备连接断开！");
			displayMessage.sendEmptyMessage(EcgFragment.USB_PLUG_OUT);
		}

		@Override
		public void usbSocketConnect() {
			ToastText("usb设备已连接！");
		}

		@Override
		public void usbPlugOut() {
			ToastText("usb设备拔出！");
			displayMessage.sendEmptyMessage(EcgFragment.USB_PLUG_OUT);
		}

		@Override
		public void usbPlugIn() {
			ToastText("usb设备插入！");
		}

		/**
		 * A non-positive sample marks the device unusable; a positive one becomes ecgSample for
		 * the next measurement intent.
		 */
		@Override
		public void deviceReady(int sample) {
			if (sample <= 0) {
				ToastText("设备无法使用");
				displayMessage.sendEmptyMessage(EcgFragment.DEVICE_NOT_READY);
			} else {
				ToastText("心电设备已准备好！");
				ecgSample = sample;
				displayMessage.sendEmptyMessage(EcgFragment.DEVICE_READY);
			}
		}

		/**
		 * No action: readiness is cleared only by a non-positive deviceReady sample or by USB loss
		 * messages.
		 */
		@Override
		public void deviceNotReady(int arg0) {
		}
	}

	/**
	 * One callback instance per fragment, registered with KApplication by initSdk or
	 * showInsertUSBDialog.
	 */
	private OsdkCallbackImpl mOsdkCallback = new OsdkCallbackImpl();

	@Override
	public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
		// Index 0 is the delete button, the only item the SwipeMenuCreator adds.
		switch (index) {
		case 0:
			new AlertDialog.Builder(getActivity()).setTitle("删除记录").setMessage("确定删除此记录？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					EcgRecord remove = ecgRecordList.get(position);
					// The row leaves the list only when DBManager returns a value above -1; on
					// failure the list and adapter are left unchanged.
					if (dbManager.deleteEcgRecord(remove) > -1) {
						ecgRecordList.remove(position);
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			}).show();
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		canOnResume = true;
		Intent intent = new Intent(getActivity(), EcgMeasureResultActivity.class);
		// parent.getAdapter() is the adapter the list wraps around the header, so a position that
		// counts the header row still resolves to the right record.
		intent.putExtra("ecg_record", (EcgRecord) parent.getAdapter().getItem(position));
		startActivity(intent);
	}

	private class EcgRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ecgRecordList.size();
		}

		@Override
		public EcgRecord getItem(int position) {
			return ecgRecordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.k_ecg_listview_item, null);
			}
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_result = (TextView) convertView.findViewById(R.id.tv_result);
			TextView tv_heart_rate_lv = (TextView) convertView.findViewById(R.id.tv_heart_rate_lv);
			DonutProgress dp_hr = (DonutProgress) convertView.findViewById(R.id.dp_hr);
			DonutProgress dp_hr_percent = (DonutProgress) convertView.findViewById(R.id.dp_hr_percent);
			DonutProgress dp_rhythm_percent = (DonutProgress) convertView.findViewById(R.id.dp_rhythm_percent);

			EcgRecord record = getItem(position);
			// Shows the first 16 characters of measure_time; a shorter string makes substring
			// throw StringIndexOutOfBoundsException.
			tv_time.setText("测量时间：" + record.measure_time.substring(0, 16));
			tv_result.setText("平均心率：" + record.average_heart_rate + "bpm");
			dp_hr.setText(record.average_heart_rate + "bpm");
			dp_hr_percent.setText(record.normal_heart_rate + "%");
			// normal_heart_rate and normal_rhythm serve as both the percent label and the ring
			// progress.
			dp_hr_percent.setProgress(record.normal_heart_rate);
			dp_rhythm_percent.setText(record.normal_rhythm + "%");
			dp_rhythm_percent.setProgress(record.normal_rhythm);

			// The level from KUtil picks the ring colour and label: 0 slow, 1 normal, 2 fast; -1
			// sets neither, leaving whatever a recycled row already showed.
			int heartRateLevel = KUtil.getHeartRateLevel(record.average_heart_rate);
			switch (heartRateLevel) {
			case -1:
				break;
			case 0:
				dp_hr.setFinishedStrokeColor(0xFF68B3FF);
				tv_heart_rate_lv.setText("心率过缓");
				break;
			case 1:
				dp_hr.setFinishedStrokeColor(0xFFB5DB47);
				tv_heart_rate_lv.setText("心率正常");
				break;
			case 2:
				dp_hr.setFinishedStrokeColor(0xFFFF7575);
				tv_heart_rate_lv.setText("心率过快");
				break;
			}

			return convertView;
		}

	}

}

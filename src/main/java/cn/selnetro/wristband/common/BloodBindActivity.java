/*
 * Lists nearby Bluetooth devices whose names start with "bpw" and connects the one the user taps
 * through the blood test service held by the application. onResume takes a wake lock and registers
 * a broadcast receiver. It then either asks the user to turn Bluetooth on, or builds the list
 * adapter and starts discovery after 500 ms. Receiver broadcasts feed found and bonded devices
 * into the adapter, which rebuilds a flat list of header and device rows. Tapping a row calls
 * connect, and a later DeviceEvent with status 1 posts BloodConntectEvent and leaves the screen.
 */
package cn.selnetro.wristband.common;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selnetro.wristband.event.BloodConntectEvent;
import cn.selnetro.wristband.event.DeviceEvent;
import cn.selnetro.wristband.utils.ToastUtils;
import cn.selnetro.wristband.utils.Utils;

import com.talmelia.R;
import com.talmelia.base.KApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 血压设备绑定
 */
public class BloodBindActivity extends Activity {
	static final String TAG = "BloodBindActivity";

	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Request code that lets onActivityResult recognise the answer to the enable-Bluetooth prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Set only after the user taps a device that is not already connected, so connection events
	 * caused elsewhere do not close this screen.
	 */
	boolean isClick;
	/**
	 * Partial wake lock acquired in onResume and released in onPause, so each acquire has a
	 * matching release.
	 */
	private PowerManager.WakeLock mWakeLock;
	BloodTestService mBloodTestService;

	ListView listLv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.blood_bind);
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bind blood");

		// The adapter reads connectedDeviceAddr from this service on every rebuild, so it must be
		// set before onResume creates the adapter.
		mBloodTestService = KApplication.getSharedApplication().mBloodTestService;
		initViews();
	}

	TextView refresh_tv;

	void initViews() {
		listLv = (ListView) findViewById(R.id.listLv);
		refresh_tv = (TextView) findViewById(R.id.refresh_tv);
		findViewById(R.id.refresh_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's tag works as a scanning flag: the receiver sets it to "0" when
				// discovery starts and clears it when discovery finishes, so the same button
				// starts or cancels a scan.
				if (v.getTag() == null)
					doDiscovery();
				else
					mBluetoothAdapter.cancelDiscovery();
			}
		});
		findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 使用此检查确定BLE是否支持在设备上，然后你可以有选择地禁用BLE相关功能
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			onBackPressed();
		}

		// 初始化一个蓝牙适配器，对于API级别18和更高版本，得到一个引用BluetoothAdapter
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 检查设备上是否支持蓝牙
		if (mBluetoothAdapter == null) {
			onBackPressed();
			return;
		}
		listLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItemData item = (ItemData) parent.getItemAtPosition(position);
				final BluetoothDevice device = item.device;
				// Header rows carry no device, so tapping them does nothing.
				if (device == null)
					return;
				mBluetoothAdapter.cancelDiscovery();
				// Tapping the device that is already connected just closes the screen; any other
				// device starts a connection, with a progress dialog that stays until
				// onEventMainThread closes it.
				if (mBloodTestService.isConnected() && device.getAddress().equals(mBloodTestService.connectedDeviceAddr())) {
					finish();
				} else {
					isClick = true;
					showProgress("正在连接，请稍后......");
					mBloodTestService.connect(device.getName(), device.getAddress());
				}

			}
		});
	}

	final String ACTION_DISCOVERY_FINISHED = "android.bluetooth.adapter.action.DISCOVERY_FINISHED";
	final String ACTION_DISCOVERY_STARTED = "android.bluetooth.adapter.action.DISCOVERY_STARTED";

	private IntentFilter makeBlueIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		return intentFilter;
	}

	/**
	 * Counts every discovery start seen by the receiver; the finish branch uses it to limit
	 * automatic rescans.
	 */
	int searchCount;
	private final BroadcastReceiver mBlueReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_DISCOVERY_FINISHED.equals(action)) {
				refresh_tv.setTag(null);
				mLeDeviceListAdapter.updateSearching(false);
				// Starts another scan only while fewer than two scans have started and the adapter
				// reports no rows at all.
				if (searchCount < 2 && mLeDeviceListAdapter.getCount() == 0)
					doDiscovery();
			} else if (ACTION_DISCOVERY_STARTED.equals(action)) {
				searchCount++;
				refresh_tv.setTag("0");
				mLeDeviceListAdapter.updateSearching(true);
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 找到设备
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// addDevice filters, de-duplicates and rebuilds the rows but does not notify the
				// list, so the notification is sent here.
				mLeDeviceListAdapter.addDevice(device);
				mLeDeviceListAdapter.notifyDataSetChanged();
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// On any bond change, the adapter merges in all bonded devices that pass its name
				// filter.
				mLeDeviceListAdapter.addAllDevice(mBluetoothAdapter.getBondedDevices());
			}
		}
	};

	final int REQUEST_COARSE_LOCATION_PERMISSIONS = 999;
	boolean locationDenied;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_COARSE_LOCATION_PERMISSIONS:
			// Discovery starts only when the single requested permission is granted. A denial sets
			// locationDenied, so the delayed scan in onResume stops asking again on later resumes.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				locationDenied = false;
				mBluetoothAdapter.startDiscovery();
			} else {
				locationDenied = true;
				ToastUtils.showToast("无权限使用该功能");
			}
			break;
		default:
			break;
		}
	}

	// 开始查找
	public void doDiscovery() {
		// Runtime permissions do not exist below API 23. From API 23 on, classic discovery needs
		// location permission, and the request's answer comes back in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT < 23) {
			mBluetoothAdapter.startDiscovery();
			return;
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mBluetoothAdapter.startDiscovery();
			return;
		}
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
				REQUEST_COARSE_LOCATION_PERMISSIONS);

	}

	@Subscribe
	public void onEventMainThread(DeviceEvent event) {
		// The list is rebuilt on every device event, so the connected section and the status texts
		// follow the service's current state.
		mLeDeviceListAdapter.updateStatus();
		// 1 = 已连接
		if (event.deviceConnectStatus == 1 && isClick) {
			// The dialog is closed, other subscribers learn of the new blood connection, and the
			// screen is left.
			closeProgressDialog();
			EventBus.getDefault().post(new BloodConntectEvent());
			onBackPressed();
		}
	}

	/**
	 * 进度条
	 */
	protected ProgressDialog progressDlg = null;

	/**
	 * 关闭进度条
	 */
	public void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @param msg
	 */
	public void showProgress(String msg) {
		closeProgressDialog();
		// When this activity is hosted inside a parent activity, the dialog is attached to the
		// parent.
		progressDlg = new ProgressDialog(getParent() == null ? this : getParent());
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(true);
		progressDlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户选择不开启蓝牙
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			finish();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		mWakeLock.acquire();
		registerReceiver(mBlueReceiver, makeBlueIntentFilter());
		// While Bluetooth is off, no adapter is built and no scan starts. Cancelling the prompt
		// finishes the activity; after the prompt closes the activity resumes again and reaches
		// the other branch.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			// The adapter is built once and kept across resumes.
			if (mLeDeviceListAdapter == null) {
				mLeDeviceListAdapter = new LeDeviceListAdapter();
				listLv.setAdapter(mLeDeviceListAdapter);
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!locationDenied)
						doDiscovery();
				}
			}, 500);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Discovery stops and the receiver is unregistered so no broadcast touches the list while
		// paused. clear empties only the rows; the next rebuild restores them from the kept device
		// list.
		mBluetoothAdapter.cancelDiscovery();
		mWakeLock.release();
		unregisterReceiver(mBlueReceiver);
		if (mLeDeviceListAdapter != null)
			mLeDeviceListAdapter.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	static class ViewHolder {
		TextView deviceName;
		TextView status;
	}

	/**
	 * type 0 is a device row, type 1 the "connected" header, and type 2 the scanning header, whose
	 * isSearching flag drives the spinner.
	 */
	class ItemData {
		BluetoothDevice device;
		boolean isConnected;
		int type;
		boolean isSearching;
	}

	private class LeDeviceListAdapter extends BaseAdapter {
		/**
		 * mLeDevices is the source list, and items is the row list that handleData derives from
		 * it.
		 */
		private ArrayList<BluetoothDevice> mLeDevices;
		private List<ItemData> items;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();

			mLeDevices = new ArrayList<BluetoothDevice>();
			items = new ArrayList<ItemData>();
			mInflator = BloodBindActivity.this.getLayoutInflater();
			handleData();
		}

		public void addDevice(BluetoothDevice device) {
			if (device == null) {
				return;
			}
			// An earlier entry with the same address is removed, so the newly reported object
			// replaces it at the end of the list.
			for (Iterator<BluetoothDevice> iterator = mLeDevices.iterator(); iterator.hasNext();) {
				BluetoothDevice db = iterator.next();
				if (db.getAddress().equals(device.getAddress())) {
					iterator.remove();
					break;
				}
			}
			add(device);
			handleData();
		}

		public void addAllDevice(Set<BluetoothDevice> devices) {
			if (devices != null) {
				for (BluetoothDevice d : devices) {
					add(d);
				}
				handleData();
				notifyDataSetChanged();
			}

		}

		private void add(BluetoothDevice device) {
			// Keeps only names longer than three characters whose first three letters are "bpw" in
			// any case. For example, "BPW-01" passes, but "bpw" fails because its length is 3.
			if (Utils.notNull(device) && Utils.notNull(device.getName()) && device.getName().length() > 3
					&& device.getName().substring(0, 3).toLowerCase().equals("bpw")) {
				// Devices are matched by address, so a device already listed is not added again.
				if (Utils.notNullWithListSize(mLeDevices)) {
					for (BluetoothDevice db : mLeDevices) {
						if (db.getAddress().equals(device.getAddress())) {
							return;
						}
					}
				}
				mLeDevices.add(device);
			}
		}

		/**
		 * The scanning header comes first and devices are appended after it, while a connected
		 * device and then its header are pushed to index 0. Example: devices A, B (connected) and
		 * C give [connected header, B, scanning header, A, C].
		 */
		private void handleData() {
			List<ItemData> list = new ArrayList<ItemData>();
			ItemData title = new ItemData();
			title.type = 2;
			title.isSearching = isSearching;
			list.add(title);
			for (BluetoothDevice d : mLeDevices) {
				if (d.getAddress().equals(mBloodTestService.connectedDeviceAddr())) {
					ItemData data = new ItemData();
					data.type = 0;
					data.isConnected = true;
					data.device = d;
					list.add(0, data);

					ItemData title_connected = new ItemData();
					title_connected.type = 1;
					list.add(0, title_connected);
				} else {
					ItemData data = new ItemData();
					data.type = 0;
					data.device = d;
					list.add(data);
				}
			}
			items = list;
		}

		/**
		 * Kept so that each rebuild copies the current scanning state into the new scanning
		 * header.
		 */
		boolean isSearching;

		public void updateSearching(boolean isSearching) {
			this.isSearching = isSearching;
			// Only the first type 2 row is updated; handleData creates exactly one.
			for (ItemData data : items) {
				if (data.type == 2) {
					data.isSearching = isSearching;
					break;
				}
			}
			notifyDataSetChanged();
		}

		public void updateStatus() {
			handleData();
			notifyDataSetChanged();
		}

		public BluetoothDevice getDevice(int position) {
			return items.get(position).device;
		}

		public void clear() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getViewTypeCount() {
			// The three view types are the ItemData type values 0, 1 and 2, which getItemViewType
			// returns directly.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).type;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			ItemData data = items.get(i);
			int type = getItemViewType(i);
			// Header rows are inflated fresh each time and ignore the recycled view; only device
			// rows reuse views through ViewHolder.
			if (type > 0) {
				view = mInflator.inflate(R.layout.blood_item_title, viewGroup, false);
				TextView title = (TextView) view.findViewById(R.id.titleTv);
				View loadingPb = view.findViewById(R.id.loadingPb);
				if (type == 1) {
					title.setText(getString(R.string.connected_device_txt));
					loadingPb.setVisibility(View.INVISIBLE);
				} else if (type == 2) {
					if (data.isSearching) {
						title.setText(getString(R.string.round_device_txt));
						loadingPb.setVisibility(View.VISIBLE);
					} else {
						title.setText(getString(R.string.round_device_title));
						loadingPb.setVisibility(View.INVISIBLE);
					}
				}
				return view;
			} else {
				if (view == null) {
					view = mInflator.inflate(R.layout.blood_item_device, viewGroup, false);
					viewHolder = new ViewHolder();
					viewHolder.deviceName = (TextView) view.findViewById(R.id.device_tv);
					viewHolder.status = (TextView) view.findViewById(R.id.status_tv);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}

				BluetoothDevice device = data.device;
				final String deviceName = device.getName();
				if (!TextUtils.isEmpty(deviceName)) {
					String address = device.getAddress() + "";
					// Appends the last two address characters to tell same-named devices apart.
					// For example, "BPW01" at 00:11:22:33:44:5A is shown as "BPW01-5A".
					viewHolder.deviceName.setText(deviceName + (address.length() > 2 ? "-" + address.substring(address.length() - 2) : ""));
				} else
					viewHolder.deviceName.setText(device.getAddress() + "");

				String s = getString(R.string.home_title_right_disconnected);
				// The status text is taken from the service each time the row is drawn, not from
				// ItemData.isConnected.
				if (mBloodTestService.isConnected() && device.getAddress().equals(mBloodTestService.connectedDeviceAddr()))
					s = getString(R.string.home_title_right_connected);
				viewHolder.status.setText(s);
			}
			return view;
		}
	}
}

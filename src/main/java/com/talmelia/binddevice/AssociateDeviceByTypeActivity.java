/*
 * Lists the device types a user can associate and starts the flow for the one tapped. When the
 * network is up, the list comes from the server, and a successful response is also cached as raw
 * JSON in preferences. Offline, the list comes from that cache, and both paths fill the adapter
 * through parseJsonData. A tap branches on the item's type: a WeChat mini program, a
 * blood-pressure or blood-glucose page, or, for type 2, a QR scanner gated by the camera
 * permission. Denied permission cycles through requestPermission, showSettingDialog and
 * setPermission until the user grants it, cancels, or denies without "don't ask again".
 */
package com.talmelia.binddevice;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnetro.wristband.TestBloodActivity;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.bean.DeviceListBean;
import com.talmelia.binddevice.adapter.DeviceListAdapter;
import com.talmelia.measure.BluetoothMeasureActivity;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;
import com.dtr.zxing.activity.CaptureActivity;
import com.permission.Action;
import com.permission.AndPermission;
import com.permission.Permission;
import com.permission.Setting;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociateDeviceByTypeActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mDeviceListview;
    private DeviceListAdapter mDeviceListAdapter;
    private View k_header_iv_return;
    private TextView k_header_tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_associate_device_choose_type);
        initViews();
        setListeners();
        initDeviceData();
    }

    private void initDeviceData() {
        // Online, the cache is not shown first. The list stays empty until the request succeeds,
        // and a failed request does not fall back to the cache.
        if (NetUtils.getNetworkIsAvailable(context)) {
            getDeviceListData();
        } else {
            getLocalDeviceData();
        }
    }

    /**
     * 获取本地设备列表数据
     */
    private void getLocalDeviceData() {
        String dataJson = SharedPreferencesUtil.getDeviceListData(context);
        // An empty or absent cache leaves the list empty. Malformed JSON is logged and otherwise
        // ignored.
        if (!TextUtils.isEmpty(dataJson)) {
            try {
                parseJsonData(new JSONObject(dataJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setListeners() {
        k_header_iv_return.setOnClickListener(this);
        mDeviceListview.setOnItemClickListener(this);
    }

    private void initViews() {
        k_header_iv_return = findViewById(R.id.k_header_iv_return);
        k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        k_header_tv_title.setText("选择类型");

        mDeviceListview = (ListView) findViewById(R.id.device_listview);
        mDeviceListAdapter = new DeviceListAdapter(this);
        mDeviceListview.setAdapter(mDeviceListAdapter);
        // The empty ViewStub header and footer each take a list position. Position 1 is therefore
        // the first device, and the header-aware adapter used in onItemClick maps positions back
        // to beans.
        mDeviceListview.addHeaderView(new ViewStub(this));
        mDeviceListview.addFooterView(new ViewStub(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.k_header_iv_return) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getAdapter() here returns the ListView's header-aware wrapper, so the raw position picks
        // the right bean despite the header row.
        DeviceListBean deviceListBean = (DeviceListBean) adapterView.getAdapter().getItem(position);
        int type = deviceListBean.getType();
        String model = deviceListBean.getModel();

        //跳转到其他界面时，关闭血糖测量
        if (KApplication.getSharedApplication().isConnectedBluetoothLe()) {
            KApplication.getSharedApplication().mBloodTestService.disConnect();
        }
        Intent toIntent;
        switch (type) {

            // Type 0 hands off to the WeChat SDK to open the release build of a mini program, and
            // this page stays open.
            case 0://微信小程序
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                api.registerApp("YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
                break;
            case 1://血压计
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_ASSOCIATION_CLICK_ONE);

                // Types 1 and 2 require a login. Without one, a toast appears and the page stays
                // open.
                if (!KApplication.getSelf().isLogin()) {
                    Toast.makeText(this, "请登录后再进行关联操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Models containing BPW1 go to TestBloodActivity. Other type 1 models clear the
                // stored Bluetooth measurement and open BluetoothMeasureActivity with isAssociate
                // set. Both branches save the chosen name and model first.
                if (model.contains("BPW1")) {
                    SharedPreferencesUtil.setBindDevice(context, deviceListBean.getName(), deviceListBean.getModel());
                    toIntent = new Intent(this, TestBloodActivity.class);
                    startActivity(toIntent);
                } else {
                    toIntent = new Intent(this, BluetoothMeasureActivity.class);
                    toIntent.putExtra("from_page_qualified_class_name", this.getClass().getName());
                    toIntent.putExtra("isAssociate", true);
                    SharedPreferencesUtil.setBindDevice(context, deviceListBean.getName(), deviceListBean.getModel());
                    KApplication.getSelf().cleanBTMeasurement();
                    startActivity(toIntent);
                }
                // The picker closes after either type 1 branch, so back does not return to it.
                finish();
                break;
            case 2://DeviceII
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_ASSOCIATION_CLICK_TWO);

                if (!KApplication.getSelf().isLogin()) {
                    Toast.makeText(this, "请登录后再进行关联操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runtime camera permission exists only from Android 6.0, so older versions open
                // the scanner directly. A result of 0 is PERMISSION_GRANTED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != 0) {
                        requestPermission(Manifest.permission.CAMERA);
                        return;
                    } else {
                        jumpToQRCode();
                    }
                } else {
                    jumpToQRCode();
                }

                break;
            // Type 3 skips the login check and leaves this page open underneath.
            case 3:// 血糖仪
                SharedPreferencesUtil.setBindDevice(context, deviceListBean.getName(), deviceListBean.getModel());
                toIntent = new Intent(this, TestBloodActivity.class);
                startActivity(toIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 请求相机权限
     */
    private void requestPermission(String... permission) {
        // When granted, the scanner opens and this page finishes. When refused with "don't ask
        // again", a dialog offers the system settings; any other refusal finishes the page.
        AndPermission.with(getApplicationContext())
                .runtime()
                .permission(permission)
                .onGranted(new Action<List<String>>() { // 如果有一个权限授权就会回调。
                    @Override
                    public void onAction(List<String> permissions) {
                        // 授权成功。
                        jumpToQRCode();
                    }
                })
                .onDenied(new Action<List<String>>() { // 如果有一个权限拒绝就会回调。
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        // 授权失败。
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            showSettingDialog(context, permissions);
                        } else {
                            finish();
                        }
                    }
                })
                .start();
    }

    // 把用户选中“拒绝并且不再提醒”的权限值转为文字显示。
    private void showSettingDialog(Context context, List<String> permissions) {
        final String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(context, permissions)));
        // The dialog cannot be dismissed by tapping outside it, so the user must choose Settings,
        // which goes on to setPermission, or Cancel, which finishes the page.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void setPermission() {
        // Opens the system settings page for this app. On return the camera request runs again,
        // which comes back to the dialog if the permission is still always denied. Below Android
        // 6.0 the return does nothing.
        AndPermission.with(this)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        // 用户从设置回来了。
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermission(Manifest.permission.CAMERA);
                        }
                    }
                })
                .start();
    }

    /**
     * 请求设备列表数据
     */
    private void getDeviceListData() {
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                // Only a successful response is cached and shown, and it overwrites the whole
                // cached string.
                if (NetUtils.isSuccessful(json)) {
                    SharedPreferencesUtil.setDeviceListData(context, json.toString());
                    parseJsonData(json);
                }
            }

            @Override
            protected JSONObject doInBackground(String... arg0) {
                String url = NetUtils.getServiceUrl(context, R.string.get_device_list_url, false);
                JSONObject json = null;
                try {
                    // Any network or parse failure returns null, and onPostExecute then skips both
                    // the cache write and the list update.
                    json = Util.getContent(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    protected void parseJsonData(JSONObject json) {
        try {
            // getJSONArray throws when records is missing. The exception is caught below and the
            // adapter keeps its old list, as it also does for an empty array.
            JSONArray jsonArray = json.getJSONArray("records");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<DeviceListBean> deviceList = new ArrayList<>();
                // Every record needs all seven keys with the right types. One bad record throws,
                // discards the whole batch, and skips setListData.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj != null) {
                        DeviceListBean deviceListBean = new DeviceListBean();
                        deviceListBean.setId(obj.getInt("id"));
                        deviceListBean.setName(obj.getString("name"));
                        deviceListBean.setModel(obj.getString("model"));
                        deviceListBean.setType(obj.getInt("type"));
                        deviceListBean.setImageURL(obj.getString("imgUrl"));
                        deviceListBean.setNote(obj.getString("note"));
                        deviceListBean.setOrderNum(obj.getInt("orderNum"));
                        deviceList.add(deviceListBean);
                    }
                }
                mDeviceListAdapter.setListData(deviceList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转二维码扫描界面
     */
    private void jumpToQRCode() {
        // Opens the scanner and finishes this page, so backing out of the scanner does not return
        // to this list.
        Intent toIntent = new Intent(this, CaptureActivity.class);
        toIntent.putExtra("from_page_qualified_class_name", this.getClass().getName());
        startActivity(toIntent);
        finish();
    }

}

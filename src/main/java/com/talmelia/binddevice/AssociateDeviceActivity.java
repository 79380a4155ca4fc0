/*
 * Shows the device stored as associated with the account and sends taps to the pages that manage
 * it. Each resume starts a background refresh that may fetch the server's record and then save or
 * delete the stored copy. When the refresh ends, the screen is drawn again, always from the copy
 * held by SharedPreferencesUtil and never from the response itself. showDeviceInfo fills the
 * labels and then calls changeViewsByAssociationType, which picks the visible sections from the
 * stored type, so initViews must run before either of them. onClick reads the deviceInfo field
 * that showDeviceInfo last loaded, for the guide URL and for the bound-TV check.
 */
package com.talmelia.binddevice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnetro.wristband.WatchSettingActivity;
import cn.selnetro.wristband.common.BloodBindActivity;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.activities.MyBrowserActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.DeviceInfo;
import com.talmelia.pay.DeviceRenewActivity;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;

import org.json.JSONObject;

public class AssociateDeviceActivity extends CommonActivity implements View.OnClickListener {


    private LinearLayout ll_associate;
    private TextView btn_remove_associate;
    private TextView btn_chang_device;
    private TextView tv_device_type;
    private TextView tv_mac_address;
    private ImageView iv_device_icon;

    private View ll_deviceII_area;
    private View ll_device_sn;
    private TextView tv_device_sn;
    private View ll_qr_code;
    private TextView tv_valid_term;
    private View ll_service_valid_term;
    private View ll_mac_address;
    private View ll_pay;
    private View ll_operation_guide;
    private View ll_watch_setting;
    private View ll_watch_setting_line;
    private View ll_bind_tv;
    private TextView tv_bind_tv;

    /**
     * Copied from the stored dType on each showDeviceInfo call. Types 0 and 1 show the MAC row,
     * type 2 shows the serial-number area, and any other value, such as a negative one, shows the
     * change-device layout.
     */
    private int associateType;
    private TextView k_header_tv_title;
    private Button k_header_btn_cancel;
    private LinearLayout k_header_layout_show_cancel;
    private FrameLayout k_header_iv_return;
    /**
     * Reloaded from preferences on each showDeviceInfo call. onClick reads dGuideUrl and
     * dbindedTVMac from it, so a tap acts on the record as it stood at the last redraw, not at the
     * moment of the tap.
     */
    private DeviceInfo deviceInfo;
    /**
     * Written in onPreExecute on the main thread and read in doInBackground, so the URL is
     * resolved before the worker thread starts.
     */
    private String get_device_info_url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_associate_device);

        // Both setListeners and the first onResume use the views found here, so this call has to
        // come first.
        initViews();
        setListeners();
    }

    @Override
    public void onResume()
    {
        // execute() returns at once, so showDeviceInfo reads the copy that is stored now. Whatever
        // the task saves from the server is shown again when the task finishes.
        super.onResume();
        syncDeviceInfo();
        showDeviceInfo();
    }

    private void showDeviceInfo()
    {
        // Reads the stored record rather than reusing the field. A save or delete done by the
        // worker in syncDeviceInfo therefore appears on the next call.
        deviceInfo = SharedPreferencesUtil.getDeviceInfo(getApplicationContext());
        associateType = deviceInfo.dType;
        tv_device_type.setText(deviceInfo.dName);
        // The watch settings row and its divider appear only when the device name contains the
        // characters for "watch". The type is not checked for this.
        if (deviceInfo.dName.indexOf("手表") != -1)
        {
            ll_watch_setting.setVisibility(View.VISIBLE);
            ll_watch_setting_line.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_watch_setting.setVisibility(View.GONE);
            ll_watch_setting_line.setVisibility(View.GONE);
        }
        tv_valid_term.setText(deviceInfo.dValidateDate);
        // One stored field serves two rows: type 2 shows dSerialNumber in the serial-number row,
        // and every other type puts the same value in the MAC address row.
        if (associateType == 2)
            tv_device_sn.setText(deviceInfo.dSerialNumber);
        else
            tv_mac_address.setText(deviceInfo.dSerialNumber);

        Util.getImageLoader(deviceInfo.dDeviceImgUrl, iv_device_icon, R.drawable.app_icon);

        // A TV counts as bound only when its MAC is non-empty. onClick applies the same test, so
        // the label and the page a tap opens always agree.
        if (TextUtils.isEmpty(deviceInfo.dbindedTVMac))
            tv_bind_tv.setText("未绑定");
        else
            tv_bind_tv.setText("已绑定");
        // Runs last, so the visibility choices use the associateType set at the top of this
        // method.
        changeViewsByAssociationType();
    }


    /**
     * 从服务器更新设备信息
     */
    private synchronized void syncDeviceInfo()
    {
        // synchronized covers only creating and starting the task. The network work runs later on
        // a background thread, outside the lock.
        new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                showProgress("正在加载…");
                get_device_info_url = NetUtils.getServiceUrl(AssociateDeviceActivity.this, R.string.get_device_info_url, true);
            }

            @Override
            protected JSONObject doInBackground(Void... arg0)
            {
                // When logged out or offline nothing is fetched. The task still reaches
                // onPostExecute and redraws from the stored copy.
                if (KApplication.getSelf().isLogin() && Util.getNetworkIsAvailable(getApplicationContext()))
                {
                    DeviceInfo sharedDeviceInfo = SharedPreferencesUtil.getDeviceInfo(getApplicationContext());
                    // Only a record with a negative dType, or a type 2 record, is refreshed. A
                    // stored type 0 or type 1 record is kept as it is.
                    if (sharedDeviceInfo.dType < 0 || sharedDeviceInfo.dType == 2)
                    {
                        try
                        {
                            JSONObject json = Util.getContent(get_device_info_url);
                            // A failed response leaves the stored record untouched: nothing is
                            // saved and nothing is deleted.
                            if (Util.isSuccessful(json))
                            {
                                JSONObject deviceInfo = json.optJSONObject("deviceInfo");
                                // String.valueOf turns a missing object into the text "null", so
                                // this log line is written whether or not deviceInfo is present.
                                String deviceInfoStr = String.valueOf(deviceInfo);
                                KLog.d(AssociateDeviceActivity.class, "服务器存在设备信息：" + deviceInfoStr);
                                if (deviceInfo != null)
                                {
                                    int dType = deviceInfo.optInt("type");
                                    int system = deviceInfo.optInt("system");
                                    // Nothing is saved when a type 1 device needs Bluetooth 4 and
                                    // the phone lacks it, or when system is 1 for a type 0 or 1
                                    // device. For example, type 1 with system 1 is rejected even
                                    // on a Bluetooth 4 phone, while type 2 with system 1 is saved.
                                    if ((dType == 1 && !Util.isSupportBluetooth4(getApplicationContext())) || (system == 1 && (dType == 0 || dType == 1)))
                                    {
                                        KLog.d(AssociateDeviceActivity.class, "手机不支持蓝牙4.0或数据来源于IOS端");
                                        return null;
                                    }
                                    // Builds a fresh record instead of editing the stored one.
                                    // optString returns an empty string and optInt returns 0 for
                                    // absent keys, so a missing isDefault becomes false and a
                                    // missing name becomes an empty label.
                                    DeviceInfo newDeviceInfo = new DeviceInfo();
                                    newDeviceInfo.dType = dType;
                                    newDeviceInfo.dSerialNumber = deviceInfo.optString("serialNumber");
                                    newDeviceInfo.dName = deviceInfo.optString("name");
                                    newDeviceInfo.dModel = deviceInfo.optString("model");
                                    newDeviceInfo.dImgUrl = deviceInfo.optString("imgUrl");
                                    newDeviceInfo.dIsDefault = deviceInfo.optInt("isDefault") == 1;
                                    // Every record taken from this response is saved with
                                    // dIsUpload set to true.
                                    newDeviceInfo.dIsUpload = true;
                                    newDeviceInfo.dGuideUrl = deviceInfo.optString("guideUrl");
                                    newDeviceInfo.dQRCodeUrl = deviceInfo.optString("twoDimensionalCode");
                                    newDeviceInfo.dValidateDate = deviceInfo.optString("validateDate");
                                    newDeviceInfo.dbindedTVMac = deviceInfo.optString("bindedTV");
                                    try
                                    {
                                        // optInt returns 0 for a missing or non-numeric tvType
                                        // instead of throwing, so such a value is stored as 0.
                                        newDeviceInfo.dbindedTVType = deviceInfo.optInt("tvType");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        newDeviceInfo.dbindedTVType = -1;
                                    }
                                    // Replaces the stored record. The showDeviceInfo call in
                                    // onPostExecute then reads this new copy.
                                    SharedPreferencesUtil.saveDeviceInfo(getApplicationContext(), newDeviceInfo, true);
                                }
                                else
                                {
                                    // A successful response with no deviceInfo clears the stored
                                    // record only when it was type 2. A record with a negative
                                    // type is left in place.
                                    if (sharedDeviceInfo.dType == 2)
                                    {
                                        SharedPreferencesUtil.deleteDeviceInfo(getApplicationContext());
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // Network and parse errors are logged and dropped, and the stored copy
                            // keeps its earlier value.
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result)
            {
                super.onPostExecute(result);
                // doInBackground always returns null, so this step ends the loading state and shows
                // the stored copy again. It runs on every path.
                closeProgressDialog();
                showDeviceInfo();
            }

        }.execute((Void) null);
    }


    private void initViews()
    {
        ll_associate = (LinearLayout) findViewById(R.id.ll_associate);
        btn_remove_associate = (TextView) findViewById(R.id.btn_remove_associate);
        btn_chang_device = (TextView) findViewById(R.id.btn_chang_device);
        tv_device_type = (TextView) findViewById(R.id.tv_device_type);
        tv_mac_address = (TextView) findViewById(R.id.tv_mac_address);
        iv_device_icon = (ImageView) findViewById(R.id.iv_device_icon);
        ll_deviceII_area = findViewById(R.id.ll_deviceII_area);
        ll_device_sn = findViewById(R.id.ll_device_sn);
        tv_device_sn = (TextView) findViewById(R.id.tv_device_sn);
        ll_qr_code = findViewById(R.id.ll_qr_code);
        ll_mac_address = findViewById(R.id.ll_mac_address);
        ll_service_valid_term = findViewById(R.id.ll_service_valid_term);
        tv_valid_term = (TextView) findViewById(R.id.tv_valid_term);
        ll_pay = findViewById(R.id.ll_pay);
        ll_operation_guide = findViewById(R.id.ll_operation_guide);
        ll_watch_setting = findViewById(R.id.ll_watch_setting);
        ll_watch_setting_line = findViewById(R.id.ll_watch_setting_line);
        ll_bind_tv = findViewById(R.id.ll_bind_tv);
        tv_bind_tv = (TextView) findViewById(R.id.tv_bind_tv);
        k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
        k_header_layout_show_cancel = (LinearLayout) findViewById(R.id.k_header_layout_show_cancel);
        k_header_btn_cancel = (Button) findViewById(R.id.k_header_btn_cancel);
        k_header_btn_cancel.setText("取消");
        k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);

    }

    /**
     * Only the views named in each case change. Any view a case leaves out keeps the visibility it
     * had from the layout or from an earlier call.
     */
    private void changeViewsByAssociationType()
    {
        switch (associateType)
        {
            case 0:
            case 1:
                ll_associate.setVisibility(View.VISIBLE);
                ll_deviceII_area.setVisibility(View.GONE);
                // Types 0 and 1 hide the remove button. Case 2 does not touch it, so there it
                // keeps its current visibility.
                btn_remove_associate.setVisibility(View.GONE);
                k_header_layout_show_cancel.setVisibility(View.GONE);
                ll_mac_address.setVisibility(View.VISIBLE);
                btn_chang_device.setVisibility(View.VISIBLE);
                k_header_tv_title.setText("已关联的设备");
                break;
            case 2:
                ll_mac_address.setVisibility(View.GONE);
                ll_associate.setVisibility(View.VISIBLE);
                ll_deviceII_area.setVisibility(View.VISIBLE);
                btn_chang_device.setVisibility(View.GONE);
                k_header_layout_show_cancel.setVisibility(View.GONE);
                k_header_tv_title.setText("已关联的设备");
                break;
            // Reached for a negative or otherwise unknown type. Only the association panel, the
            // header cancel button and the title change here.
            default:
                ll_associate.setVisibility(View.GONE);
                k_header_layout_show_cancel.setVisibility(View.VISIBLE);
                k_header_tv_title.setText("变更设备");
                break;
        }
    }

    private void setListeners()
    {
        // One listener serves all of these views, and onClick tells them apart by view id.
        btn_remove_associate.setOnClickListener(this);
        btn_chang_device.setOnClickListener(this);
        k_header_iv_return.setOnClickListener(this);
        k_header_btn_cancel.setOnClickListener(this);
        ll_device_sn.setOnClickListener(this);
        ll_qr_code.setOnClickListener(this);
        ll_service_valid_term.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
        ll_operation_guide.setOnClickListener(this);
        ll_watch_setting.setOnClickListener(this);
        ll_bind_tv.setOnClickListener(this);


    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Both header controls simply close this page.
            case R.id.k_header_btn_cancel:
            case R.id.k_header_iv_return:
                finish();
                break;
            case R.id.btn_remove_associate:
                Intent remove_associate_intent = new Intent(getApplicationContext(), DissociateDeviceActivity.class);// 跳转去解除绑定页面
                // This and most of the later forwards pass this class's name under
                // from_page_qualified_class_name.
                remove_associate_intent.putExtra("from_page_qualified_class_name", this.getClass().getName());
                startActivity(remove_associate_intent);
                break;
            case R.id.ll_pay:
                Intent pay_intent = new Intent(this, DeviceRenewActivity.class);// 跳转去充值续费页面
                pay_intent.putExtra("from_page_qualified_class_name", AssociateDeviceActivity.class.getName());
                startActivity(pay_intent);
                break;
            case R.id.ll_device_sn:
            case R.id.ll_qr_code:
                Intent qr_code_intent = new Intent(this, QRCodeActivity.class);// 跳转去二维码页面
                qr_code_intent.putExtra("from_page_qualified_class_name", AssociateDeviceActivity.class.getName());
                startActivity(qr_code_intent);
                break;
            case R.id.ll_service_valid_term:
                Intent valid_term_intent = new Intent(this, ValidTermActivity.class);// 跳转去有效期页面
                valid_term_intent.putExtra("from_page_qualified_class_name", AssociateDeviceActivity.class.getName());
                startActivity(valid_term_intent);
                break;
            case R.id.ll_operation_guide:
                Intent operation_guide_intent = new Intent(this, MyBrowserActivity.class);// 跳转去操作指南页面
                // Uses the guide URL from the record loaded at the last redraw, not a fresh read
                // from preferences.
                operation_guide_intent.putExtra("brower_url", deviceInfo.dGuideUrl);
                operation_guide_intent.putExtra("brower_title", "操作指南");
                startActivity(operation_guide_intent);
                break;
            case R.id.ll_watch_setting:
                // With a live Bluetooth LE link the watch settings page opens; otherwise
                // BloodBindActivity opens.
                if(KApplication.getSharedApplication().isConnectedBluetoothLe())
                {
                    startActivity(new Intent(this, WatchSettingActivity.class));
                }
                else
                {
                    startActivity(new Intent(this, BloodBindActivity.class));
                }
                break;
            case R.id.btn_chang_device:
                Intent intent = new Intent(this, AssociateDeviceByTypeActivity.class);// 变更设备
                intent.putExtra("from_page_qualified_class_name", this.getClass().getName());
                startActivity(intent);
                break;
            case R.id.ll_bind_tv:
                // Same empty-MAC test as in showDeviceInfo: an unbound TV starts the bind flow,
                // and a bound one opens the scan result page.
                if (TextUtils.isEmpty(deviceInfo.dbindedTVMac))
                {
                    Intent bind_tv_intent = new Intent(this, BindTVPreActivity.class);// 绑定TV
                    bind_tv_intent.putExtra("from_page_qualified_class_name", this.getClass().getName());
                    startActivity(bind_tv_intent);
                }
                else
                {
                    Intent bind_tv_intent = new Intent(this, TVScanResultActivity.class);// 查看已绑定的TV
                    bind_tv_intent.putExtra("from_page_qualified_class_name", this.getClass().getName());
                    startActivity(bind_tv_intent);
                }
                break;
            default:
                break;
        }

    }

}

/*
 * Renewal screen where the user picks a plan (12 months for 60 with proId 2, or 24 months for 120
 * with proId 3) and a payment method. The pay button then starts either the WeChat flow
 * (GetPrepayIdTask) or the Alipay flow (AliPayGetTask). The chosen plan lives in the static money
 * and the instance proId: onCheckedChanged updates them and onResume re-syncs them from the radio
 * buttons. The static order_out_no, order_title and isPayOk are filled in by the async tasks so
 * that later screens can read them.
 */
package com.talmelia.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.talmelia.pay.asynctask.AliPayGetTask;
import com.talmelia.pay.asynctask.GetPrepayIdTask;
import com.talmelia.pay.payutil.PayUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 设备续费界面
 */
@SuppressLint("HandlerLeak")
public class DeviceRenewActivity extends CommonActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    protected static final String TAG = "DeviceRenewActivity";

    /**
     * Overwritten by AliPayGetTask or GetPrepayIdTask once a prepay response succeeds.
     */
    public static String order_out_no = "";
    public static String order_title = "";

    /**
     * Set by AliPayResultGetTask, and true only when Alipay reports status "9000".
     */
    public static boolean isPayOk = false;

    private PayUtil payUtil;

    private TextView title;

    private FrameLayout framLay;

    private RadioGroup k_renew_device_01;

    private RadioGroup k_renew_device_list_view;

    private RadioGroup k_renew_device_list_view_pay;

    private Button btn_go_to_pay;

    private RadioButton btn_pay_device_01;

    private RadioButton btn_pay_item_two;

    private RadioButton btn_pay_item_three;

    private RadioButton btn_pay_one;

    private RadioButton btn_pay_two;

    /**
     * Because it is static, the value carries over between instances, which is why onResume resets
     * it from the checked radio. It holds whole yuan and is cast to int when passed to the tasks.
     */
    private static float money = 60.0f;

    private ImageView btnBack;

    /**
     * Handed to GetPrepayIdTask, which fills it through payUtil.genPayReq.
     */
    private PayReq req;

    IWXAPI msgApi;

    /**
     * Sent to the server as proId: 2 for the 12-month plan, 3 for the 24-month plan.
     */
    private int proId = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.k_device_renew_acitivity);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-derives the price from the visible selection, since the static money may hold a stale
        // value. If neither plan is checked, the previous values remain.
        boolean yearExpense = btn_pay_item_two.isChecked();
        if (yearExpense) {
            money = 60.0f;
            proId = 2;
        } else {
            boolean onExpense = btn_pay_item_three.isChecked();
            if (onExpense) {
                money = 120.0f;
                proId = 3;
            }
        }
    }

    // 初始化界面
    private void initView() {
        btnBack = (ImageView) findViewById(R.id.k_header_iv_return);
        btnBack.setImageResource(R.drawable.k_header_btn_return);
        title = (TextView) findViewById(R.id.k_header_tv_title);
        framLay = (FrameLayout) findViewById(R.id.k_host_btn_return);
        framLay.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("设备续费");

        framLay.setOnClickListener(this);

        k_renew_device_01 = (RadioGroup) findViewById(R.id.k_renew_device_01);
        k_renew_device_list_view = (RadioGroup) findViewById(
                R.id.k_renew_device_list_view);
        k_renew_device_list_view_pay = (RadioGroup) findViewById(
                R.id.k_renew_device_list_view_pay);
        btn_go_to_pay = (Button) findViewById(R.id.btn_go_to_pay);

        btn_pay_device_01 = (RadioButton) findViewById(
                R.id.btn_pay_device_01);
        // The device info from SharedPreferencesUtil is dereferenced directly to show the serial
        // number.
        btn_pay_device_01.setText("设备SN号:"
                + SharedPreferencesUtil.getDeviceInfo(this).dSerialNumber);

        btn_pay_item_two = (RadioButton) findViewById(R.id.btn_pay_item_two);
        btn_pay_item_three = (RadioButton) findViewById(
                R.id.btn_pay_item_three);
        btn_pay_one = (RadioButton) findViewById(R.id.btn_pay_one);
        btn_pay_two = (RadioButton) findViewById(R.id.btn_pay_two);

        btn_pay_item_two.setText("12个月\t\t");
        // The price is appended after the tab-padded label as red text parsed from an HTML font
        // tag.
        btn_pay_item_two.append(Html.fromHtml("<font color=\"#ff0000\">¥60</font>"));
        btn_pay_item_three.setText("24个月\t\t");
        btn_pay_item_three.append(
                Html.fromHtml("<font color=\"#ff0000\">¥120</font>"));

        k_renew_device_01.setOnCheckedChangeListener(this);
        k_renew_device_list_view.setOnCheckedChangeListener(this);
        k_renew_device_list_view_pay.setOnCheckedChangeListener(this);

        btn_go_to_pay.setOnClickListener(this);

        payUtil = new PayUtil();
        req = new PayReq();
        // This single IWXAPI instance is registered once here and reused by every WeChat payment
        // started from this screen.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("WECHAT_APP_ID");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.k_host_btn_return:

                this.finish();

                break;
            case R.id.btn_go_to_pay:
                // Checks run in order: network, then login, then payment method. If neither
                // payment radio is checked, the click does nothing.
                if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
                    boolean isLogin = KApplication.getSharedApplication()
                            .isLogin();
                    if (isLogin) {
                        if (btn_pay_one.isChecked()) {
                            // 微信支付
                            GetPrepayIdTask getPrepayId = new GetPrepayIdTask(
                                    this, req, payUtil, msgApi, (int) money,
                                    proId);
                            getPrepayId.execute();
                        } else if (btn_pay_two.isChecked()) {
                            // 支付宝支付
                            new AliPayGetTask(this, (int) money,
                                    proId).execute();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请先登录",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请检查网络",
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the plan group changes state. The device and payment-method groups are read through
        // isChecked when the pay button is pressed.
        if (group.getId() == R.id.k_renew_device_01) {
        } else if (group.getId() == R.id.k_renew_device_list_view) {
            switch (checkedId) {
                case R.id.btn_pay_item_two:
                    money = 60.0f;
                    proId = 2;
                    break;
                case R.id.btn_pay_item_three:
                    money = 120.0f;
                    proId = 3;
                    break;
                // Any other id, including -1 when the group is cleared, falls back to the 12-month
                // plan.
                default:
                    money = 60.0f;
                    proId = 2;
                    break;
            }
        } else if (group.getId() == R.id.k_renew_device_list_view_pay) {
            switch (checkedId) {
                default:
                    break;
            }
        }
    }

    /**
     * 
     * getSDKVersion(获取SDK版本号)
     * 返回 void
     */
    public void getSDKVersion() {
        // Shows the Alipay SDK's version string as a short toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CHECK_FLAG = 2;
}

/*
 * Measuring page for when no device is bound, offering to link a device, open a WeChat mini
 * program to view devices, or enter data by hand. onCreateView inflates the layout, looks up the
 * views through a local findViewById helper and sends all three clicks to onClick. Text sizes and
 * the alert icon's padding are computed from the container width after the first layout pass.
 * Linking requires a logged-in user, otherwise only a toast is shown, plus the login screen when
 * the network is up. The WeChat API handle is created on each tap of the device link and kept in
 * api, which isWeChatAppInstalled reads.
 */
package com.talmelia.fragment.bloodpressure.innerpage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.binddevice.AssociateDeviceByTypeActivity;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.measure.ManualInputMeasureActivity;
import com.talmelia.utils.Util;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NoDeviceMeasurePage extends Fragment implements View.OnClickListener
{
    // 没有设备时的测量页面视图
    private View view;

    // 点击跳转到关联设备按钮中
    private TextView btn_associate;

    // 点击拉起微信小程序查看设备
    private TextView tv_link_go_to_see_device;

    // 点击跳转到手动输入界面
    private TextView tv_manual_measure_link;

    // 用于获取宽度的容器
    private LinearLayout ll_linear;

    // 左上角图标
    private ImageView iv_alert_icon;

    private TextView tv_no_device_tip;


    /**
     * Assigned in onClick for the device link; isWeChatAppInstalled dereferences it, so it must be
     * set before that method runs.
     */
    IWXAPI api;
    public NoDeviceMeasurePage()
    {
    }

    /**
     * Class-wide logger for layout sizing and navigation messages.
     */
    private static KLog klog = KLog.getLog(NoDeviceMeasurePage.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null parent, the container's layout params are not applied to the root; the
        // result is kept in view for the findViewById helper.
        view = inflater.inflate(R.layout.k_fragment_blood_pressure_no_device_measure_page, null);

        initViews();

        // Must follow initViews, because it uses the views that initViews looks up.
        setListeners();

        return view;
    }




    private void initViews()
    {
        // 关联设备
        btn_associate = (TextView) findViewById(R.id.btn_associate);

        tv_link_go_to_see_device = (TextView) findViewById(R.id.tv_link_go_to_see_device);
        // 给去看设备文本添加下划线
        tv_link_go_to_see_device.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        tv_no_device_tip = (TextView) findViewById(R.id.tv_no_device_tip);

        tv_manual_measure_link = (TextView) findViewById(R.id.tv_manual_measure_link);

        ll_linear = (LinearLayout) view.findViewById(R.id.ll_linear);

        iv_alert_icon = (ImageView) view.findViewById(R.id.iv_alert_icon);
        // 监听layout绘画完成事件
        ll_linear.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once, so the sizing below runs only on the first
                // layout pass.
                ll_linear.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int containWidth = ll_linear.getWidth();
                // At width 0 nothing is sized, and because the listener is gone there is no second
                // attempt.
                if(containWidth > 0)
                {
                    // 按容器宽度设置图标位置和字体大小
                    float basicTextSize = containWidth/(float)19.0;
                    // The base size is width/19, about 56.8 px for a 1080 px container.
                    klog.d("左上角图标OK");
                    // Padding is width/9.5 minus half the icon width: at 1080 px with an 80 px
                    // icon, 113.7 − 40 = 73.7, truncated to 73 px.
                    iv_alert_icon.setPadding(
                            (int) (containWidth / (float) 9.5 - (iv_alert_icon.getWidth() / (float) 2)), 0, 0, 0);

                    klog.d("中央文案OK");
                    // Central tip text is width/20, for example 54 px at 1080 px.
                    tv_no_device_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, containWidth / (float) 20);

                    klog.d("关联按钮OK");
                    // The associate button uses width/19.5, about 55.4 px at 1080 px.
                    btn_associate.setTextSize(TypedValue.COMPLEX_UNIT_PX, containWidth / (float) 19.5);

                    klog.d("去看设备OK");
                    // The device link and the manual link share the base size.
                    tv_link_go_to_see_device.setTextSize(TypedValue.COMPLEX_UNIT_PX, basicTextSize);

                    klog.d("手动输入OK");
                    tv_manual_measure_link.setTextSize(TypedValue.COMPLEX_UNIT_PX, basicTextSize);
                }
            }
        });
    }

    private void setListeners()
    {
        btn_associate.setOnClickListener(this);

        tv_link_go_to_see_device.setOnClickListener(this);

        tv_manual_measure_link.setOnClickListener(this);
    }


    /**
     * Searches only within this fragment's inflated view, so it works only after onCreateView has
     * assigned view.
     */
    private View findViewById(int resourceId){
        return view.findViewById(resourceId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // 关联设备按钮
            case R.id.btn_associate:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_COL_MEASURE_CLICK_ASSOCIATE);
                // When not logged in and offline, only a retry toast is shown; when online, a
                // login toast is shown and LoginActivity opens. In both cases the associate screen
                // is not opened on this tap.
                if(!KApplication.getSelf().isLogin()){
                    if(!Util.getNetworkIsAvailable(getActivity())){
                        Toast.makeText(getActivity(),"当前网络状态不可用，请稍候重试",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getActivity(),"请登录后再进行关联操作",Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    // The host activity's fully qualified class name goes under
                    // from_page_qualified_class_name, the same extra the associate intent carries
                    // below.
                    loginIntent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    startActivity(loginIntent);
                    return;
                }
                Intent intent = new Intent(getActivity(), AssociateDeviceByTypeActivity.class);
                intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                startActivity(intent);

                break;

            // 去看设备文本
            case R.id.tv_link_go_to_see_device:
                // 拉起微信小程序
                api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                // A new handle is created and registered with the same id on every tap, before any
                // request is built.
                api.registerApp("YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                req.miniprogramType = 0;//要打开的小程序版本。0为正式版，1为开发版，2为体验版

                // The request is sent only when the app is detected; otherwise a long toast with
                // the uninstalled message is shown.
                if (isWeChatAppInstalled(getContext())) {
                    api.sendReq(req);
                } else {
                    Toast.makeText(getContext(), getString(R.string.wechat_app_uninstalled_tips), Toast.LENGTH_LONG).show();

                }

                break;

            // 手动输入页面
            case R.id.tv_manual_measure_link:
                // The event is recorded before the manual input screen opens.
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_COL_MEASURE_CLICK_MANUAL);
                klog.d("跳转到手动输入页面");
                startActivity(new Intent(this.getActivity().getApplicationContext(), ManualInputMeasureActivity.class));

                break;
        }
    }

/**
 * Returns true when the SDK reports the app installed. Otherwise it scans every installed package
 * for the name com.tencent.mm, ignoring case, and returns false if none matches or the list is
 * null; api must already be set.
 */
public boolean isWeChatAppInstalled(Context context) {
        if (api.isWXAppInstalled()&&api.isWXAppInstalled()) {
            return true;
        } else {
            List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
            if (pInfo != null) {
                for (int i = 0; i < pInfo.size(); i++) {
                    if (pInfo.get(i).packageName.equalsIgnoreCase("com.tencent.mm"))
                        return true;
                }
            }
            return false;
        }
    }
    /**
     * Maps the enum to its event and reports it with the application context, so the fragment must
     * be attached.
     */
    public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT enevt){
        AnalyticsFactory.getAnalyser().onEvent(this.getActivity().getApplicationContext(),
                KangAnalyticsEventFactory.getNomalEvent(enevt));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the page's session is tracked only
        // while it is resumed.
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());

    }
}

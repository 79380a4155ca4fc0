/*
 * Measuring page that lets the user view the current user's result or report, or go to manual
 * input. onCreateView inflates the layout, looks up the views, underlines the two view buttons and
 * sends all three clicks to onClick. Text sizes and the alert icon's left padding are not fixed in
 * the layout; they are computed from the container width once the first global layout pass has
 * run. The result and report buttons write the current user id into KApplication.curShowDataID
 * before starting their activity.
 */
package com.talmelia.fragment.bloodpressure.innerpage;

import android.content.Intent;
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

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.healthreport.HealthDataChartActivity;
import com.talmelia.measure.ManualInputMeasureActivity;
import com.talmelia.meatureresult.MeatureResultActivity;
import com.talmelia.utils.LoginUtil;

public class MeasurePage2 extends Fragment implements View.OnClickListener{
    // 查看结果
    private TextView btn_see_result;
    // 查看报告
    private TextView btn_see_report;
    // 手动输入测量连接
    private TextView tv_manual_measure_link;

    // 提示文字，字号动态设置
    private TextView tv_tips;

    private ImageView iv_alert_icon;

    private View view;

    // 最外面的容器
    private LinearLayout ll_container;

    public MeasurePage2()
    {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.k_fragment_blood_pressure_measure_page2, null);
        // initViews中要根据ll_container的宽动态设置字体大小，而此时的ll_container.getWidth()=0，所以回调之后再去设置
        initViews();

        // Must run after initViews, because it uses the buttons that initViews looks up.
        setListeners();
        return view;
    }

    private void setListeners()
    {
        btn_see_result.setOnClickListener(this);

        btn_see_report.setOnClickListener(this);

        tv_manual_measure_link.setOnClickListener(this);
    }

    private void initViews()
    {
        ll_container = (LinearLayout) view.findViewById(R.id.ll_container);

        btn_see_result = (TextView) view.findViewById(R.id.btn_see_result);
        btn_see_report = (TextView) view.findViewById(R.id.btn_see_report);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        // 给两个查看按钮添加下划线
        btn_see_result.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // setPaintFlags replaces the whole flag set, so both buttons end up with only underline
        // and anti-aliasing.
        btn_see_report.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        tv_manual_measure_link = (TextView) view.findViewById(R.id.tv_manual_measure_link);

        iv_alert_icon = (ImageView) view.findViewById(R.id.iv_alert_icon);
        // 监听layout绘画完成事件
        ll_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once, so sizing runs only on the first layout pass;
                // later layouts, such as those caused by the text-size changes below, do not
                // resize again.
                ll_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int containWidth = ll_container.getWidth();

                // A width of 0 means the container has no size yet; nothing is sized then, and
                // since the listener is already removed there is no retry.
                if(containWidth > 0)
                {
                    // 按容器宽度设置图标位置和字体大小
                    float basicTextSize = containWidth/(float)19.5;
                    // Every size scales with the width; for a 1080 px container the base size is
                    // 1080/19.5, about 55.4 px.
                    KLog.d(MeasurePage2.class, "左上角图标OK");
                    // Left padding is one ninth of the width minus half the icon width: at 1080 px
                    // with an 80 px icon this gives 120 − 40 = 80 px, truncated by the int cast.
                    iv_alert_icon.setPadding(
                            (int) (containWidth / (float) 9 - (iv_alert_icon.getWidth() / (float) 2)), 0, 0, 0);

                    KLog.d(MeasurePage2.class, "文字OK");
                    // Tip text is width/20, for example 54 px at 1080 px; COMPLEX_UNIT_PX takes
                    // raw pixels with no density or font scaling.
                    tv_tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, containWidth / (float) 20);

                    // Both view buttons share the base size of width/19.5.
                    btn_see_result.setTextSize(TypedValue.COMPLEX_UNIT_PX, basicTextSize);

                    btn_see_report.setTextSize(TypedValue.COMPLEX_UNIT_PX, basicTextSize);

                    // The manual link is slightly larger, at width/19, about 56.8 px at 1080 px.
                    tv_manual_measure_link.setTextSize(TypedValue.COMPLEX_UNIT_PX, containWidth/(float)19);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 查看结果
            case R.id.btn_see_result:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_COL_MEASURE_CLICK_RESULT);
                // Points the shared data id at the logged-in user before the result screen opens;
                // the report case does the same.
                KApplication.curShowDataID = LoginUtil.getCurrentUserId();
                startActivity(new Intent(getActivity(), MeatureResultActivity.class));
                break;

            // 查看报告
            case R.id.btn_see_report:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_COL_MEASURE_CLICK_REPORT);
                KApplication.curShowDataID = LoginUtil.getCurrentUserId();
                startActivity(new Intent(getActivity(), HealthDataChartActivity.class));

                break;

            // 手动输入页面
            case R.id.tv_manual_measure_link:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_COL_MEASURE_CLICK_MANUAL);
                startActivity(new Intent(this.getActivity().getApplicationContext(), ManualInputMeasureActivity.class));
                break;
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
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}

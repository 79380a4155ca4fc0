/*
 * Entry page for blood-pressure measuring. It inflates its layout, then, once the host activity is
 * created, looks up a measure button and a manual-entry link and sends both clicks to one handler.
 * The measure button opens one of two measuring activities, chosen by the model string given
 * through setModel. The link records an analytics event and then opens manual input.
 */
package com.talmelia.fragment.bloodpressure.innerpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnetro.wristband.TestBloodActivity;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KLog;
import com.talmelia.measure.BluetoothMeasureActivity;
import com.talmelia.measure.ManualInputMeasureActivity;
import com.talmelia.utils.SharedPreferencesUtil;

public class MeasurePage extends Fragment implements View.OnClickListener
{
    private ImageView iv_measure_btn;
    private TextView  tv_manual_measure_link;

    private View view;

    private String model;
    public MeasurePage()
    {

    }

    /**
     * Supplies the model string that onClick compares, so it must be set before the measure button
     * is tapped, because onClick calls equals on it.
     */
    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null parent, the container's layout params are not applied to the root; the
        // result is kept in view for initViews.
        view = inflater.inflate(R.layout.k_fragment_blood_pressure_measure_page, null);
        return view;
    }

    private void initViews()
    {
        iv_measure_btn = (ImageView) view.findViewById(R.id.iv_measure_btn);

        tv_manual_measure_link = (TextView) view.findViewById(R.id.tv_manual_measure_link);
    }

    private void setListeners()
    {
        iv_measure_btn.setOnClickListener(this);

        tv_manual_measure_link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // 一代测量
            case R.id.iv_measure_btn:
                klog.d("跳转到一代测量页面");
                SharedPreferencesUtil.getDeviceInfo(getActivity());
                // Only the exact, case-sensitive model "BPW1" opens TestBloodActivity; any other
                // value opens BluetoothMeasureActivity.
                if(model.equals("BPW1")){
                    startActivity(new Intent(this.getActivity(),TestBloodActivity.class));
                }else{
                    startActivity(new Intent(this.getActivity().getApplicationContext(), BluetoothMeasureActivity.class));
                }
                break;

            // 手动输入页面
            case R.id.tv_manual_measure_link:
                klog.d("跳转到手动输入页面");
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_COL_MEASURE_CLICK_MANUAL);

                startActivity(new Intent(this.getActivity().getApplicationContext(), ManualInputMeasureActivity.class));
                break;
        }
    }

    /**
     * Maps the enum to its event through KangAnalyticsEventFactory and reports it with the
     * application context, so the fragment must be attached when this runs.
     */
    public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT enevt){
        AnalyticsFactory.getAnalyser().onEvent(this.getActivity().getApplicationContext(),
                KangAnalyticsEventFactory.getNomalEvent(enevt));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Class-wide logger used by onClick.
     */
    private static KLog klog = KLog.getLog(MeasurePage.class);
}

/*
 * Drives the blood-pressure measuring screen. On attach it binds its widgets and takes the command
 * channel from the application's blood-test service. Result events then switch between a testing
 * panel, showing a count and circular progress, and a finished panel with systolic, diastolic and
 * pulse bars. A final reading is stored as the only entry of list and a stop-data command is sent.
 * A later stop event passes that list on, a device-stop event leaves the screen, and clicks handle
 * back, stop, and the tips overlay.
 */
package cn.selnetro.wristband.layout;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.LayoutManager;
import cn.selnetro.wristband.client.TLayout;
import cn.selnetro.wristband.common.BloodCommands;
import cn.selnetro.wristband.event.BloodDeviceStopEvent;
import cn.selnetro.wristband.event.BloodStopEvent;
import cn.selnetro.wristband.event.BloodTestResultEvent;
import cn.selnetro.wristband.helper.DateHepler;
import cn.selnetro.wristband.model.PressureBean;
import cn.selnetro.wristband.utils.RequestCommand;
import cn.selnetro.wristband.view.widget.CircleProgressView;

import com.talmelia.R;
import com.talmelia.base.KApplication;

import java.util.ArrayList;

public class BloodLayout extends TLayout implements View.OnClickListener {

    TextView count_tv, connection_state, device_name;
    View dialog_tips_tv;
    ProgressBar systolic_progress_bar, pulse_progress_bar, diastolic_progress_bar;
    View mFinishView, TestingView;
    View dialog_tips_layout;
    TextView diastolic_value, systolic_value, pulse_value;
    CircleProgressView test_progress_bar;
    BloodCommands mBloodCommands;
    /**
     * Holds at most one reading, because state 2 clears it before adding. It is what a
     * BloodStopEvent passes on, and it is empty if no final result arrived.
     */
    ArrayList<PressureBean> list = new ArrayList<>();

    @Override
    protected void onAttach(View rootView) {
        super.onAttach(rootView);
        initViews();
    }

    void initViews() {
        findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getActivity().getString(R.string.home_title_text));
        findViewById(R.id.stop_btn).setOnClickListener(this);
        findViewById(R.id.tips_tv).setOnClickListener(this);
        count_tv = (TextView) findViewById(R.id.count_tv);
        device_name = (TextView) findViewById(R.id.device_name);
        dialog_tips_tv = findViewById(R.id.dialog_tips_tv);
        connection_state = (TextView) findViewById(R.id.connection_state);
        mFinishView = findViewById(R.id.processed_layout);
        TestingView = findViewById(R.id.processing_layout);
        // Starts on the testing panel. A state-2 result switches to the finished panel, and a
        // later state-1 update switches back.
        mFinishView.setVisibility(View.GONE);
        TestingView.setVisibility(View.VISIBLE);
        dialog_tips_layout = findViewById(R.id.dialog_tips_layout);
        dialog_tips_layout.setOnClickListener(this);
        systolic_value = (TextView) findViewById(R.id.systolic_value);
        systolic_progress_bar = (ProgressBar) findViewById(R.id.systolic_progress_bar);
        diastolic_value = (TextView) findViewById(R.id.diastolic_value);
        diastolic_progress_bar = (ProgressBar) findViewById(R.id.diastolic_progress_bar);
        pulse_value = (TextView) findViewById(R.id.pulse_value);
        pulse_progress_bar = (ProgressBar) findViewById(R.id.pulse_progress_bar);
        test_progress_bar = (CircleProgressView) findViewById(R.id.test_progress_bar);

        // Taken from the application-wide blood-test service. It is used by state-2 results and
        // the stop button, so it must be set before either can happen.
        mBloodCommands = KApplication.getSharedApplication().mBloodTestService.getCommands();


    }

    /**
     * Dispatches on the device state code: 1 is a progress tick, 2 is the final reading, and 3 to
     * 6 and 8 each show a hint string. Code 7 and any other value change nothing.
     */
    public void onEventMainThread(BloodTestResultEvent result) {
        switch (result.state) {
            case 1: {
                count_tv.setText(Math.abs(U.toInt(result.times)) + "");
                // The count is scaled against 300 to a percentage; for example times "150" gives
                // 0.5 and progress 50. Math.abs shows a negative count as positive, and values
                // above 300 give more than 100.
                float scale = (float) Math.abs(U.toInt(result.times)) / 300.0F;
                float progress = scale * 100;
                test_progress_bar.setProgress((int) progress);
                TestingView.setVisibility(View.VISIBLE);
                mFinishView.setVisibility(View.GONE);
            }
            break;
            case 2: {
                systolic_value.setText(Math.abs(U.toInt(result.h)) + "");
                // Diastolic and pulse text are shown as the raw received strings, while systolic
                // shows the absolute integer.
                diastolic_value.setText(result.l);
                pulse_value.setText(result.heart);
                // Each bar has its own scale: pulse over 120, systolic over 100 and diastolic over
                // 110. For example, pulse 72 gives 60, systolic 120 gives 120, and diastolic 80
                // gives 72.7, truncated to 72.
                float scale = (float) Math.abs(U.toInt(result.heart)) / 120.0F;
                float progress = scale * 100;
                pulse_progress_bar.setProgress((int) progress);

                float scale2 = (float) Math.abs(U.toInt(result.h)) / 100.0F;
                float progress2 = scale2 * 100;
                systolic_progress_bar.setProgress((int) progress2);


                float scale3 = (float) Math.abs(U.toInt(result.l)) / 110.0F;
                float progress3 = scale3 * 100;
                diastolic_progress_bar.setProgress((int) progress3);

                PressureBean bean = new PressureBean();
                bean.systolic = Math.abs(U.toInt(result.h));
                bean.diastolic = Math.abs(U.toInt(result.l));
                bean.pulse = Math.abs(U.toInt(result.heart));
                bean.measureTime = DateHepler.getNowTime();
                // Clearing first keeps only the latest reading, so repeated results never pile up.
                list.clear();
                list.add(bean);
                TestingView.setVisibility(View.GONE);
                mFinishView.setVisibility(View.VISIBLE);
                // Once the reading is on screen, the device is told to stop collecting.
                mBloodCommands.requestCommand(RequestCommand.STOP_TEST_DATA);
            }
            break;
            case 3://手掌必须保持稳定状态
                showDialog(getActivity().getString(R.string.blood_waggle_tips));
                break;
            case 4://手腕松紧度不合适
                showDialog(getActivity().getString(R.string.blood_flexible_tips));
                break;
            case 5://手腕太紧
                showDialog(getActivity().getString(R.string.blood_compact_tips));
                break;
            case 6://检测不到脉搏
                showDialog(getActivity().getString(R.string.no_bpm_tips));
                break;
            case 8://出错
                showDialog(getActivity().getString(R.string.error_tips));
                break;
            default:
                break;
        }
    }

    /**
     * Hands over whatever reading list holds when the stop arrives.
     */
    public void onEventMainThread(BloodStopEvent event) {
        uploadDataOnFinish(list);

    }

    /**
     * A stop reported by the device leaves the screen without sending any command.
     */
    public void onEventMainThread(BloodDeviceStopEvent event) {
        LayoutManager.getInstance().goBack();
    }

    @Override
    public void onDisplay(String action, View view, int reqCode, Object... params) {

    }

    @Override
    public int getLayout() {
        return R.layout.blood_layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                LayoutManager.getInstance().goBack();
                break;
            case R.id.stop_btn:
                // The stop button sends the return command and then pops the layout.
                goBackCommamd();
                break;
            // Tapping the overlay hides both the tips text and its layout; tips_tv shows both
            // again.
            case R.id.dialog_tips_layout:
                dialog_tips_tv.setVisibility(View.GONE);
                dialog_tips_layout.setVisibility(View.GONE);
                break;
            case R.id.tips_tv:
                dialog_tips_tv.setVisibility(View.VISIBLE);
                dialog_tips_layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void goBackCommamd() {
        mBloodCommands.requestCommand(RequestCommand.RETURN_CMD);
        LayoutManager.getInstance().goBack();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void showDialog(String msg) {

    }

    private void uploadDataOnFinish(ArrayList<PressureBean> dataList) {
    }


}

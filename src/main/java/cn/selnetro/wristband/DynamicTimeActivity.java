/*
 * Lets the user view and add time spans stored on the connected device, and turn the feature on or
 * off. Requests go out through BloodCommands string codes, and answers come back as EventBus
 * events on the main thread. initView wires the views, registers for events, restores the switch
 * from preferences and asks for the list. Each BloodDynamicTimeEvent then appends one entry to
 * timeSpaceBeanArrayList, which the adapter reads directly. A new span passes through
 * DeviceTimingDialog and an overlap check before being sent, and the switch changes only in
 * updateSwitch.
 */
package cn.selnetro.wristband;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnetro.wristband.common.BloodBindActivity;
import cn.selnetro.wristband.common.BloodCommands;
import cn.selnetro.wristband.event.BloodConntectEvent;
import cn.selnetro.wristband.event.BloodDynamicTimeEvent;
import cn.selnetro.wristband.event.DynamicTimeSwitchEvent;
import cn.selnetro.wristband.event.GetDynamicTimeResultEvent;
import cn.selnetro.wristband.event.OperationDeviceResultEvent;
import cn.selnetro.wristband.event.SetDynamicTimeResultEvent;
import cn.selnetro.wristband.helper.DateHepler;
import cn.selnetro.wristband.model.TimeSpaceBean;
import cn.selnetro.wristband.utils.Utils;
import cn.selnetro.wristband.view.DeviceTimingDialog;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.base.KApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DynamicTimeActivity extends CommonActivity implements View.OnClickListener {

    private Context mContext;
    private BloodCommands commands;
    private PullToRefreshListView mPullToRefreshListView;
    private TimeListAdapter timeListAdapter = null;
    /**
     * Owned by the activity but read and changed by the inner adapter, so clearing it and calling
     * notifyDataSetChanged empties the visible list.
     */
    private ArrayList<TimeSpaceBean> timeSpaceBeanArrayList = new ArrayList<>();

    View top_layout;
    CheckBox switch_box;

    private DeviceTimingDialog mDeviceTimingDialog;

    /**
     * At most one dialog exists at a time, because showProgress closes any previous one before
     * creating a new one.
     */
    protected ProgressDialog progressDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mContext = this;
        commands = KApplication.getSharedApplication().mBloodTestService.getCommands();
        // Registration here is paired with unregister in onDestroy; without it the bus would keep
        // delivering to a destroyed activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_dynamic_time);
        findViewById(R.id.test_cancel).setOnClickListener(this);
        mPullToRefreshListView = ((PullToRefreshListView) findViewById(R.id.pull_refresh_list));
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        timeListAdapter = new TimeListAdapter(mContext);
        mPullToRefreshListView.setAdapter(timeListAdapter);
        top_layout = findViewById(R.id.top_layout);

        switch_box = (CheckBox) findViewById(R.id.switch_box);
        findViewById(R.id.add_dynamic_time).setOnClickListener(this);
        mDeviceTimingDialog = (DeviceTimingDialog) findViewById(R.id.dialog_countdown_zlayout);

        switch_box.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every touch event stops the CheckBox from toggling itself, so
                // its checked state still shows the old value when the command is sent.
                if (event.getAction() != MotionEvent.ACTION_UP) return true;
                if (switch_box.isChecked()) {
                    //是打开状态就关闭
                    showProgress("正在关闭，请稍后...");
                }else{
                    showProgress("正在打开，请稍后...");
                }
                // The byte sent is the opposite of the current state: checked gives 0 and
                // unchecked gives 1.
                int state = switch_box.isChecked() ? 0 : 1;
                commands.requestCommand("10010",new byte[]{(byte)state});
                return true;
            }
        });
        getSwitch();
        getListData();
    }

    /**
     * Clears the list and sends 10008, then 10007 after 300 ms. Rows are added later, one per
     * BloodDynamicTimeEvent, and the first of these closes the progress dialog.
     */
    private void getListData(){
        showProgress("加载中...");
        timeSpaceBeanArrayList.clear();
        commands.requestCommand("10008");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commands.requestCommand("10007");
            }
        },300);
    }


    private void getSwitch(){
        // The default is "0", so any missing or unrecognised value leaves the box unchecked; only
        // the exact string "1" checks it.
        String switchStr = KApplication.getPref().getPreference("dynamic_time_switch", "0");
        if (switchStr.equals("1")) {
            //获取之前设置的开启状态
            switch_box.setChecked(true);
        } else {
            switch_box.setChecked(false);
        }
    }

    /**
     * 收到时间段，添加到列表
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(final BloodDynamicTimeEvent event) {
        closeProgressDialog();
        if (Utils.notNull(event.timeSpaceBean)) {
            // The header stays as laid out until at least one non-null entry arrives.
            top_layout.setVisibility(View.VISIBLE);
            timeListAdapter.addTime(event.timeSpaceBean);
        }
    }

    /**
     * 查询
     */
    @Subscribe
    public void onEventMainThread(final GetDynamicTimeResultEvent event) {
        closeProgressDialog();
        // The event's switch value is stored before the list is requested again, so the box
        // matches the device while the rows reload.
        updateSwitch(event.time_switch);
        //直接刷新列表
        getListData();
    }

    /**
     * 设置
     */
    @Subscribe
    public void onEventMainThread(final SetDynamicTimeResultEvent event) {
        closeProgressDialog();
        showToast("设置成功！");
        // The box still shows the pre-touch state because onTouch consumed the click, so inverting
        // it gives the new state. For example, a box that was checked gives 0 and ends up
        // unchecked.
        int switchInt = switch_box.isChecked() ? 0 : 1;
        updateSwitch(switchInt);
    }

    @Subscribe
    public void onEventMainThread(final OperationDeviceResultEvent event) {
        closeProgressDialog();
        // Only type 2 is handled. It reloads with 10007 alone, without the 10008 that getListData
        // sends first.
        if (event.type == 2) {
            showProgress("加载中，请稍后");
            Toast.makeText(context,
                    context.getString(R.string.add_device_countdown_success),
                    Toast.LENGTH_SHORT).show();
            timeSpaceBeanArrayList.clear();
            timeListAdapter.notifyDataSetChanged();
            commands.requestCommand("10007");
        }
    }

    private void updateSwitch(int state){
        // Persists the state as "0" or "1", checks the box only for 1, and posts
        // DynamicTimeSwitchEvent so other subscribers can react.
        Log.e("dynamic_time_switch",""+state);
        //保存到sp
        KApplication.getPref().setPreference("dynamic_time_switch",String.valueOf(state));
        switch_box.setChecked(state == 1);
        EventBus.getDefault().post(new DynamicTimeSwitchEvent());
    }

    /**
     * Caches the two row TextViews so recycled rows skip findViewById. deviceName holds the time
     * range and macTv holds the spacing value.
     */
    class ViewHolder {
        public TextView deviceName;
        public TextView macTv;
    }

    public class TimeListAdapter extends BaseAdapter {

        private Context context;

        public TimeListAdapter(Context context) {
            this.context = context;
        }

        public void addTime(TimeSpaceBean timeSpace) {
            timeSpaceBeanArrayList.add(timeSpace);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports 0 rows when the list is null or empty.
            if (Utils.notNullWithListSize(timeSpaceBeanArrayList)) {
                return timeSpaceBeanArrayList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (Utils.notNullWithListSize(timeSpaceBeanArrayList)) {
                return timeSpaceBeanArrayList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.item_deivce_time, null);
                holder = new ViewHolder();
                holder.deviceName = (TextView) convertView
                        .findViewById(R.id.device_tv);
                holder.macTv = (TextView) convertView.findViewById(R.id.mac_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TimeSpaceBean timeSpace = timeSpaceBeanArrayList.get(position);
            // The row text is built from string resources plus the bean fields, for example the
            // time label followed by "08:00-10:00".
            holder.deviceName.setText(context.getResources().getString(R.string.account_time_text) + timeSpace.startTime + "-" + timeSpace.endTime);
            holder.macTv.setText(context.getResources().getString(R.string.account_space_time_text) +  timeSpace.space + context.getResources().getString(R.string.account_space_text));
            return convertView;
        }
    }

    @Override
    public void closeProgressDialog() {
        if (null != progressDlg) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    @Override
    public void showProgress(String text) {
        closeProgressDialog();
        // When hosted inside a parent activity, the dialog is attached to that parent instead of
        // to this activity.
        progressDlg = new ProgressDialog(getParent() == null ? this : getParent());
        progressDlg.setMessage(text);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(true);
        progressDlg.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Remembers that "add" was tapped while disconnected, so the next connection event reopens the
     * time dialog once.
     */
    int action;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.test_cancel:
                finish();
                break;
            case R.id.add_dynamic_time:
                if (KApplication.getSharedApplication().isConnectedBluetoothLe()) {
                    // When already connected, the dialog opens at once; otherwise the user is sent
                    // to the bind screen and the click is remembered in action.
                    settingCountDonw();
                }else{
                    action = R.id.add_dynamic_time;
                    Intent intent = new Intent(mContext, BloodBindActivity.class);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(BloodConntectEvent event) {
        // action is reset before opening the dialog, so later connection events do nothing until
        // add is tapped again while disconnected.
        if (action == R.id.add_dynamic_time) {
            action = 0;
            //添加
            settingCountDonw();
        }
    }

    private void settingCountDonw() {
        // The listener is set again on each show, replacing the previous one.
        mDeviceTimingDialog.show();
        mDeviceTimingDialog
                .setTimingOnClickListener(new DeviceTimingDialog.DeviceTimingListenr() {

                    @Override
                    public void onTimeBetween(String startTime,
                                              String endTime, String repeat) {
                        /**
                         * 判断时间段是否重合
                         * */
                        if (Utils.notNullWithListSize(timeSpaceBeanArrayList)) {
                            if (timeSpaceBeanArrayList.size() == 1) {
                                TimeSpaceBean time1 = timeSpaceBeanArrayList.get(0);
                                if (DateHepler.isOverlap(time1.startTime, time1.endTime, startTime, endTime)) {
                                    Toast.makeText(mContext, mContext.getString(R.string.dynamic_time_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else if (timeSpaceBeanArrayList.size() == 2) {
                                TimeSpaceBean time1 = timeSpaceBeanArrayList.get(0);
                                if (DateHepler.isOverlap(time1.startTime, time1.endTime, startTime, endTime)) {
                                    Toast.makeText(mContext, mContext.getString(R.string.dynamic_time_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                TimeSpaceBean time2 = timeSpaceBeanArrayList.get(1);
                                if (DateHepler.isOverlap(time2.startTime, time2.endTime, startTime, endTime)) {
                                    Toast.makeText(mContext, mContext.getString(R.string.dynamic_time_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                        }

                        //根据当前的闹钟个数拼接
                        int clockNumber = 0;
                        // The fifth payload byte depends on the current entry count: 0 gives 17, 1
                        // gives 34, 2 gives 51, and 3 gives 17 again. Any larger count leaves it
                        // 0.
                        switch (timeSpaceBeanArrayList.size()) {
                            case 0:
                                clockNumber = 1 + 16;
                                break;
                            case 1:
                                clockNumber = 2 + 32;
                                break;
                            case 2:
                                clockNumber = 3 + 48;
                                break;
                            case 3:
                                clockNumber = 1 + 16;
                                break;
                        }

                        try {
                            // Times are expected as "H:M" text. For example, "08:30" yields hour 8
                            // and minute 30, each narrowed to a byte.
                            byte startHour = (byte) Integer.valueOf(startTime.split(":")[0]).intValue();
                            byte startMin = (byte) Integer.valueOf(startTime.split(":")[1]).intValue();
                            byte endHour = (byte) Integer.valueOf(endTime.split(":")[0]).intValue();
                            byte endMin = (byte) Integer.valueOf(endTime.split(":")[1]).intValue();
                            // Payload layout: start hour, start minute, end hour, end minute, the
                            // count-based byte, then repeat parsed as an integer.
                            final byte[] data = {startHour, startMin,
                                    endHour, endMin,
                                    (byte) clockNumber,
                                    (byte) Integer.valueOf(repeat).intValue()};
                            // The dialog is dismissed only after all fields parse. A bad value
                            // throws, is caught below, and leaves the dialog open with nothing
                            // sent.
                            mDeviceTimingDialog.dismiss();

                            showProgress("正在添加，请稍后...");
                            // 10008 is sent first, and the add command 10005 follows with the
                            // payload after an 8000 ms delay while the progress dialog stays up.
                            commands.requestCommand("10008");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    commands.requestCommand("10005", data);
                                }
                            }, 8000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                });
    }
}

/*
 * Builds byte frames for a Bluetooth wristband's blood-pressure and sampling functions and sends
 * them through SampleGattAttributes.sendMessage on the stored BluetoothGatt. It then turns the
 * device's reply frames into EventBus events. A string code picks both the frame to send and,
 * later, the parser for incoming data, so replies are read in terms of the last requested command.
 * Two fixed reply frames can switch that code themselves. Multi-frame readings are built by
 * holding a 10-byte frame until a 4-byte frame arrives. updateBTG must be called before any
 * request so that frames have a connection to go to.
 */
package cn.selnetro.wristband.common;

import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import cn.selnetro.wristband.event.BloodDeviceStopEvent;
import cn.selnetro.wristband.event.BloodDynamicTimeEvent;
import cn.selnetro.wristband.event.BloodHistoryDelEvent;
import cn.selnetro.wristband.event.BloodHistoryEvent;
import cn.selnetro.wristband.event.BloodStopEvent;
import cn.selnetro.wristband.event.BloodTestResultEvent;
import cn.selnetro.wristband.event.GetDynamicTimeResultEvent;
import cn.selnetro.wristband.event.OperationDeviceResultEvent;
import cn.selnetro.wristband.event.SetDynamicTimeResultEvent;
import cn.selnetro.wristband.model.PressureBean;
import cn.selnetro.wristband.model.TimeSpaceBean;
import cn.selnetro.wristband.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class BloodCommands {
    /**
     * Connection used for every outgoing frame; set only through updateBTG.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Command code shared by the send and receive paths; it stays set after a reply is handled, so
     * later frames reach the same parser.
     */
    private String mCurrentCommand;
    /**
     * First (10-byte) frame of a history record, kept until the matching 4-byte frame completes
     * it; null means no half-record is pending.
     */
    private byte[] mHistoryDataPrefix = null;
    /**
     * Same pairing buffer as the history prefix, but for a live measurement result.
     */
    private byte[] mResultDataPrefix = null;
    private ArrayList<PressureBean> historyList = new ArrayList<>();

    public void updateBTG(BluetoothGatt bluetoothGatt){
        mBluetoothGatt = bluetoothGatt;
    }

    /**
     * Sets the command code before sending, so responseCommand can route the device's reply to the
     * matching parser.
     */
    public void requestCommand(String currentCommand){
        mCurrentCommand = currentCommand;
        request();
    }

    /**
     * Variant for commands that carry caller-supplied bytes; only codes 10005 and 10010 use them.
     */
    public void requestCommand(String currentCommand,byte[] data){
        mCurrentCommand = currentCommand;
        request(data);
    }

    /**
     * Code 10005 reads data[0] to data[5] and code 10010 reads data[0], so the array must be at
     * least that long or indexing throws; other codes send nothing here.
     */
    private void request(byte[] data){
        switch (mCurrentCommand){
            case "10005":
                sendDeviceCountDownCommand(data);
                break;
            case "10010":
                setCountDownSwitchCommand(data[0]);
                break;
        }
    }

    /**
     * Codes 10001 and 10009 send the same stop frame but route replies differently, and 10009 is
     * also forced by a reply frame. Codes 10005, 10010 or unknown codes send nothing on this path.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void request(){
        switch (mCurrentCommand){
            case "10000":
                sendSatrtTestCommand();
                break;
            case "10001":
                sendStopTestCommand();
                break;
            case "10002":
                sendHistoryCommand();
                break;
            case "10003":
                sendHistoryClearCommand();
                break;
            case "10004":
                sendDeviceTimesCommand();
                break;
            case "10007":
                getCountDownCommand();
                break;
            case "10008":
                sendReturnCommand();
                break;
            case "10009":
                sendStopTestCommand();
                break;
            case "10011":
                getCountDownSwitchCommand();
                break;
        }
    }


    /**
     * 血压页面————开始测量命令
     * Command: 10000
     */
    private void sendSatrtTestCommand(){
        byte[] commands = Commands.getCommands((byte)0x02,(byte)0x00,(byte)0x00,(byte)0x02);
        SampleGattAttributes.sendMessage(mBluetoothGatt,commands);
    }

    /**
     * 血压页面————停止测量命令
     * Command: 10001
     */
    private void sendStopTestCommand(){
        byte[] commands = Commands.getCommands((byte)0x02,(byte)0x00,(byte)0x01,(byte)0x03);
        SampleGattAttributes.sendMessage(mBluetoothGatt,commands);
    }

    /**
     * 血压页面————结束测量命令
     * Command: 10008
     */
    private void sendReturnCommand(){
        byte[] commands = Commands.getCommands((byte)0x02,(byte)0x06,(byte)0x00,(byte)0x04);
        SampleGattAttributes.sendMessage(mBluetoothGatt,commands);
    }

    /**
     * 血压页面————测量结果刷新命令
     * Command: 10002
     */
    private void sendHistoryCommand(){
        byte[] commands = Commands.getCommands((byte)0x02,(byte)0x01,(byte)0x00,(byte)0x03);
        SampleGattAttributes.sendMessage(mBluetoothGatt,commands);
    }

    /**
     * 血压页面————清除历史数据命令
     * Command: 10003
     */
    private void sendHistoryClearCommand(){
        byte[] commands = Commands.getCommands((byte)0x02,(byte)0x02,(byte)0x00,(byte)0x00);
        SampleGattAttributes.sendMessage(mBluetoothGatt,commands);
    }

    /**
     * 血压页面————同步手机时间
     * Command: 10004
     */
    private void sendDeviceTimesCommand(){
        final Calendar c = Calendar.getInstance();
        // Keeps only the last two digits of the four-digit year, taken as characters 2 and 3 of
        // its decimal string, so it fits in one byte.
        byte mYear =  (byte)(Integer.valueOf(String.valueOf(c.get(Calendar.YEAR)).substring(2, 4)).intValue());
        // Calendar.MONTH is zero-based, so one is added to give months 1 to 12.
        byte mMonth = (byte) (c.get(Calendar.MONTH) + 1);
        byte mDay = (byte) c.get(Calendar.DAY_OF_MONTH);
        byte mHour = (byte) c.get(Calendar.HOUR_OF_DAY); // 时（24小时）
        byte mMinute = (byte) c.get(Calendar.MINUTE); // 分
        byte mSecond = (byte) c.get(Calendar.SECOND);  // 秒
        // Frame layout is 0x5A, then 0x00 0x07, then type 0x20 and the six time fields, so 0x07
        // counts the type byte plus six values. The last byte is computed by Utils.findLost over
        // every byte except the leading 0x5A.
        byte[] mValues = new  byte[]{(byte) 0x5A, (byte) 0x00, (byte) 0x07, (byte) 0x20, mYear, mMonth, mDay, mHour, mMinute, mSecond,
                (byte)Utils.findLost(new  int[]{0x00, 0x07, 0x20, mYear, mMonth, mDay, mHour, mMinute, mSecond})};
        SampleGattAttributes.sendMessage(mBluetoothGatt,mValues);
    }

    /**
     * 设置采样开关及时间段
     */
    private void sendDeviceCountDownCommand(byte[] values){
        // Expects six caller bytes in this fixed order: switch, start hour, start minute, end
        // hour, end minute, interval. They are copied unchanged into the frame.
        byte switchs = values[0];
        byte startPre = values[1];
        byte startPreM = values[2];
        byte endPre = values[3];
        byte endPreM = values[4];
        byte time = values[5];
        // Same seven-byte body shape as the time-sync frame, with type 0x21 and a trailing
        // Utils.findLost byte over all bytes after 0x5A.
        byte[] mValues = new  byte[]{(byte) 0x5A, (byte) 0x00, (byte) 0x07, (byte) 0x21, switchs, startPre, startPreM, endPre, endPreM, time,
                (byte)Utils.findLost(new  int[]{0x00, 0x07, 0x21, switchs, startPre, startPreM, endPre, endPreM, time})};

        SampleGattAttributes.sendMessage(mBluetoothGatt,mValues);
    }

    /**
     * 获取时间段命令
     */
    private void getCountDownCommand(){
        byte[] mValues = Commands.getCommands((byte)0x02,(byte)0x03,(byte)0x01,(byte)0x00);
        SampleGattAttributes.sendMessage(mBluetoothGatt,mValues);
    }


    /**
     * 获取采样开关
     */
    private void getCountDownSwitchCommand(){
        // Fixed six-byte frame with its last byte written literally rather than computed.
        byte[] mValues = new  byte[]{(byte) 0x5A,(byte) 0x00,(byte) 0x02,(byte) 0x04,(byte) 0x00,(byte) 0x06};
        SampleGattAttributes.sendMessage(mBluetoothGatt,mValues);
    }

    /**
     * 设置采样开关
     */
    private void setCountDownSwitchCommand(byte mSwitch){
        // Uses type 0x22 with the switch byte followed by five zero bytes, so the body keeps the
        // seven-byte length of the 0x21 frame; the zeros also enter the findLost input.
        byte[] mValues = new  byte[]{(byte) 0x5A,
                (byte) 0x00,
                (byte) 0x07,
                (byte) 0x22,
                (byte) mSwitch,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) Utils.findLost(new  int[]{0x00, 0x07, 0x22, mSwitch,0x00,0x00,0x00,0x00,0x00})};
        SampleGattAttributes.sendMessage(mBluetoothGatt,mValues);
    }

    /**
     * 血压页面————返回数据
     */
    public void responseCommand(byte[] values){
        // A null frame is dropped before logging or routing.
        if (null == values){
            return;
        }
        printLog(values);
        // The hex comparisons throughout assume toHexString yields uppercase digits with no
        // separators, two per byte.
        String mCode = Utils.toHexString(values);
        // These two reply frames override the stored command whatever was requested, sending later
        // frames to the measurement parser or to the stop event.
        if(Utils.notNull(mCode)&&mCode.equals(("5A0002510152"))){//测量完毕
            mCurrentCommand = "10000";
        }else if(Utils.notNull(mCode)&&mCode.equals(("5A0002510251"))){//暂停完毕
            mCurrentCommand = "10009";
        }
        // Nothing is routed until a command code has been set by a request or by one of the two
        // override frames; code 10008 has no reply handler.
        if (mCurrentCommand != null) {
            switch (mCurrentCommand){
                case "10000":
                    doStartTestData(values);
                    break;
                case "10001":
                    doStopTime(values);
                    break;
                case "10002":
                    doHistoryData(values);
                    break;
                case "10003":
                    doDelHistory(values);
                    break;
                case "10004":
                    doSyncSettingTime(values);
                    break;
                case "10005":
                    doCountDownTime(values);
                    break;
                case "10007":
                    doDynamicTimeData(values);
                    break;
                case "10009":
                    EventBus.getDefault().post(new BloodDeviceStopEvent());
                    break;
                case "10010":
                    EventBus.getDefault().post(new SetDynamicTimeResultEvent());
                    break;
                case "10011":
                    getDynamicTimeSwitchData(values);
                    break;
            }
        }
    }

    /**
     * Logs both the hex and decimal renderings with the frame length; null or empty frames are
     * skipped.
     */
    public void printLog(byte[] values){
        if (Utils.notNull(values)&&values.length>0){
            String mCode1 = Utils.toHexString(values);
            String mCode2 = Utils.toDecimaString(values);
            Log.e("lsw1",mCode1.toString() + "  lenght ="+values.length);
            Log.e("lsw2",mCode2.toString() + "  lenght ="+values.length);
        }
    }

    private void doStartTestData(byte[] values){
        String mCode = Utils.toHexString(values);
            // The frame 5A0002400042, also used elsewhere as a success reply, carries no
            // measurement data and is ignored here.
            if (!mCode.equals("5A0002400042")){
            // A six-byte frame is a status: known frames map to codes 3 to 8 and any other to 1.
            // For example, 5A0002520353 gives 0x05, posted with the decimal text of values[4].
            if (values.length == 6){
                int mCode2 = 0x07;
                switch (mCode){
                    case "5A0002520252":
                        mCode2 = 0x03;
                        break;
                    case "5A0002520353":
                        mCode2 = 0x05;
                        break;
                    case "5A0002520454":
                        mCode2 = 0x04;
                        break;
                    case "5A0002520151":
                        mCode2 = 0x06;
                        break;
                    case "5A0002500557":
                        mCode2 = 0x07;
                        break;
                    case "5A0002520050":
                        mCode2 = 0x08;
                        break;
                    default:
                        mCode2 = 0x01;
                        break;
                }
                if (mCode.substring(0, 6).equals("5A0002")){
                    EventBus.getDefault().post(new BloodTestResultEvent(mCode2,Utils.toDecima(values[4])));
                }
            }else if (values.length == 10){
                if (mResultDataPrefix==null)
                mResultDataPrefix = values;
            }else if (values.length == 4){
                if (mResultDataPrefix!=null){
                    // Diastolic and pulse come from the 4-byte frame, systolic from prefix byte 9,
                    // and the time from prefix bytes 3 to 7.
                    String diastolic = Utils.toDecima(values[0]);
                    String systolic = Utils.toDecima(mResultDataPrefix[9]);
                    String bpm = Utils.toDecima(values[1]);
                    byte year = mResultDataPrefix[3];
                    byte month = mResultDataPrefix[4];
                    byte day = mResultDataPrefix[5];
                    byte hour = mResultDataPrefix[6];
                    byte minute = mResultDataPrefix[7];
                    // Seconds are always written as 00 because the frames carry none.
                    byte seconde = 0;

                    StringBuilder mBuffer = new StringBuilder();
                    mBuffer.append(20).append(year).append("-");
                    // Pads month, day, hour and minute to two digits; for example month 5, day 9,
                    // hour 8, minute 3 give "05-09 08:03:00".
                    if (month<10) mBuffer.append(0);
                    mBuffer.append(month).append("-");
                    if (day<10) mBuffer.append(0);
                    mBuffer.append(day).append(" ");
                    if (hour<10) mBuffer.append(0);
                    mBuffer.append(hour).append(":");
                    if (minute<10) mBuffer.append(0);
                    mBuffer.append(minute).append(":");
                    if (seconde<10) mBuffer.append(0);
                    mBuffer.append(seconde);

                    EventBus.getDefault().post(new BloodTestResultEvent(2,diastolic,systolic,bpm,mBuffer.toString()));
                    // Clearing the prefix lets the next 10-byte frame start a new reading.
                    mResultDataPrefix = null;
                }
            }
        }
    }

    /**
     * 循环测量时间段结果
     * @param values
     */
    private void doDynamicTimeData(byte[] values){
        // Only a 10-byte frame holds a period. Bytes 3 and 4 give the start and bytes 5 and 6 the
        // end as zero-padded HH:mm, so 8 and 5 give "08:05", and byte 8 gives the interval. Any
        // other length posts a null bean.
        if (values.length == 10){
            TimeSpaceBean bean = new TimeSpaceBean();
            bean.startTime = String.format("%02d",Utils.toDecimaInt(values[3]))+":"+String.format("%02d",Utils.toDecimaInt(values[4]));
            bean.endTime = String.format("%02d",Utils.toDecimaInt(values[5]))+":"+String.format("%02d",Utils.toDecimaInt(values[6]));
            bean.space = Utils.toDecima(values[8]);
            EventBus.getDefault().post(new BloodDynamicTimeEvent(bean));
        }else {
            EventBus.getDefault().post(new BloodDynamicTimeEvent(null));
        }

    }

    /**
     * 血压页面————历史数据
     */
    private void doHistoryData(byte[] values){
        try {
            // Uses the same 10-byte-then-4-byte pairing as live results, but fills a PressureBean
            // with integer fields.
            if (values.length == 10){
                if (mHistoryDataPrefix==null)
                    mHistoryDataPrefix = values;
            }else if (values.length == 4) {
                // The bean is created even when no prefix is stored, in which case an empty bean
                // is still posted.
                PressureBean bean = null;
                try {
                    bean = new PressureBean();
                    if (mHistoryDataPrefix != null) {
                        bean.diastolic = Utils.toDecimaInt(values[0]);
                        bean.pulse = Utils.toDecimaInt(values[1]);
                        bean.systolic = Utils.toDecimaInt(mHistoryDataPrefix[9]);
                        byte year = mHistoryDataPrefix[3];
                        byte month = mHistoryDataPrefix[4];
                        byte day = mHistoryDataPrefix[5];
                        byte hour = mHistoryDataPrefix[6];
                        byte minute = mHistoryDataPrefix[7];
                        byte seconde = 0;
                        StringBuilder mBuffer = new StringBuilder();
                        mBuffer.append(20).append(year).append("-");
                        if (month<10) mBuffer.append(0);
                        mBuffer.append(month).append("-");
                        if (day<10) mBuffer.append(0);
                        mBuffer.append(day).append(" ");
                        if (hour<10) mBuffer.append(0);
                        mBuffer.append(hour).append(":");
                        if (minute<10) mBuffer.append(0);
                        mBuffer.append(minute).append(":");
                        if (seconde<10) mBuffer.append(0);
                        mBuffer.append(seconde);
                        bean.measureTime = mBuffer.toString();
                    }
                } catch (Exception e) {
                    Log.e("Error",e.getMessage());
                }finally{
                    // The finally block always clears the prefix and posts, so an exception while
                    // filling the bean still emits an event and the next record starts fresh.
                    mHistoryDataPrefix = null;
                    EventBus.getDefault().post(new BloodHistoryEvent(bean,0));
                    if (Utils.toHexString(values).equals("5A0002400042")){
                        EventBus.getDefault().post(new BloodHistoryEvent(bean,1));
                    }
                }

            }else if (values.length == 6){
                // A six-byte frame whose byte 4 is zero posts a null bean.
                if (values[4]==0x00){
                    EventBus.getDefault().post(new BloodHistoryEvent(null,0));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 停止测量结果
     * @param values
     */
    private void doStopTime(byte[] values){
        // Only the exact frame 5A0002400042 counts as success; any other reply posts nothing.
        if (Utils.toHexString(values).equals("5A0002400042")){
            EventBus.getDefault().post(new BloodStopEvent());
        }
    }

    /**
     * 删除历史数据结果
     * @param values
     */
    private void doDelHistory(byte[] values){
        if (Utils.toHexString(values).equals("5A0002400042")){
            EventBus.getDefault().post(new BloodHistoryDelEvent());
        }
    }

    /**
     * 同步手机时间结果
     * @param values
     */
    private void doSyncSettingTime(byte[] values){
        if (Utils.toHexString(values).equals("5A0002400042")){
            EventBus.getDefault().post(new OperationDeviceResultEvent(0));
        }
    }

    /**
     * 设置采样开关及时间段结果
     * @param values
     */
    private void doCountDownTime(byte[] values){
        if (Utils.toHexString(values).equals("5A0002400042")){
            // Posted with 2, while the time-sync success posts 0, so listeners can tell which
            // setting was confirmed.
            EventBus.getDefault().post(new OperationDeviceResultEvent(2));
        }
    }

    /**
     * 采样开关状态
     * @param values
     */
    private void getDynamicTimeSwitchData(byte[] values){
        // Reads byte 4, so the frame needs at least five bytes. The value is divided by 10 with
        // integer truncation: 10 gives 1 and 9 gives 0.
        int currentStatus = Utils.toDecimaInt(values[4]);
        currentStatus = currentStatus / 10;
        EventBus.getDefault().post(new GetDynamicTimeResultEvent(currentStatus));
    }

    public void onDestroy() {

    }
}

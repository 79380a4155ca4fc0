/*
 * Writes a blood-pressure reading into the S Health data store through the health-data SDK, and
 * handles connection, permission and failure along the way. initSHealthHelper initialises the SDK,
 * registers a write permission key for the blood-pressure type and starts an asynchronous connect.
 * The connection listener then checks that permission: if it is missing it asks for it, and the
 * permission listener continues once the user answers; if it is held, the stored reading is
 * inserted at once. The isReady flag is shared by all these paths. Every failure clears it, which
 * makes insertBP return without writing, and a granted permission sets it again. quit drops the
 * pending reading and disconnects.
 */
package com.talmelia.meatureresult.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ToggleButton;

import com.talmelia.base.KLog;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.utils.SharedPreferencesUtil;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDevice;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SHealthHelper {

    private static final String TAG = "SHealthHelper";
    /**
     * Starts true; each failure path in this class sets it false, and only the two
     * granted-permission branches set it back to true.
     */
    private boolean isReady = true;

    private Context pCon;
    private HealthConnectionErrorResult mConnError;
    private HealthPermissionManager pmsManager;
    private HealthDataStore mStore;
    /**
     * The permissions checked on connect and requested when missing; they are filled in
     * initSHealthHelper.
     */
    Set<HealthPermissionManager.PermissionKey> mPermissionkeySet = new HashSet<>();
    /**
     * The reading waiting to be written once the store is connected and permission is held. quit
     * sets it to null, so a late callback inserts nothing.
     */
    private HealthRecord measResult = null;
    /**
     * Optional toggle that is unchecked when the connection fails; it may be null.
     */
    private ToggleButton mtButton = null;


    public SHealthHelper(Context pCon) {
        this.pCon = pCon;
    }

    /**
     * Must run before anything else uses the store, because it creates mStore and pmsManager,
     * which the listeners and insertBP rely on. Connecting is asynchronous, so the reading is
     * written later from mConnectionListener, not here.
     */
    public void initSHealthHelper(
            HealthRecord measResult,
            ToggleButton mtButton) {
        try {
            HealthDataService healthDataService = new HealthDataService();
            this.measResult = measResult;
            this.mtButton = mtButton;
            KLog.i(TAG, "start healthDataService.initialize ");
            healthDataService.initialize(pCon);
            KLog.i(TAG, "healthDataService  initialized  ");
            // This data type string must match the one in insertBP's InsertRequest, so that the
            // granted permission covers the write.
            mPermissionkeySet
                    .add(new HealthPermissionManager.PermissionKey(
                            "com.samsung.health.blood_pressure",
                            HealthPermissionManager.PermissionType.WRITE));
            mStore = new HealthDataStore(pCon, mConnectionListener);
            // The permission manager is built on the store, so the store has to exist first.
            pmsManager = new HealthPermissionManager(mStore);
            mStore.connectService();
        } catch (Exception e) {
            isReady = false;
            KLog.e(TAG, "SHealthHelper init  failed ");
            e.printStackTrace();
        }
    }

    private final HealthDataStore.ConnectionListener mConnectionListener = new HealthDataStore.ConnectionListener() {

        // Runs after connectService succeeds. If any key maps to FALSE, the reading waits for the
        // permission dialog; otherwise it is written immediately.
        @Override
        public void onConnected() {
            KLog.i(TAG, "health data store Connected");
            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager
                    .isPermissionAcquired(mPermissionkeySet);
            if (resultMap.containsValue(Boolean.FALSE)) {
                isReady = false;
                KLog.i(TAG, "health data Connected,but no permiss, requestPermissions");
                requestPermissions();
            } else {
                KLog.i(TAG, "health data Connected,insert BP");
                isReady = true;
                if (measResult != null)
                    insertBP(measResult.sbp_value, measResult.dbp_value, measResult.pulse_value);
            }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            KLog.d(TAG, "health data ConnectionFailed");
            isReady = false;
            syncDataOff();
            showConnectionFailureDialog(error);
        }

        @Override
        public void onDisconnected() {
            KLog.e(TAG, "health data onDisconnected");
        }
    };

    private void syncDataOff() {

        SharedPreferencesUtil.saveSyncSHealth(pCon, false);
        if (mtButton != null)
            mtButton.setChecked(false);
    }

    /**
     * The SDK answers asynchronously through mPermissionListener. If the request itself throws,
     * isReady stays false and the reading is never written.
     */
    private void requestPermissions() {

        try {
            HealthResultHolder<HealthPermissionManager.PermissionResult> result = pmsManager
                    .requestPermissions(mPermissionkeySet);
            result.setResultListener(mPermissionListener);
        } catch (Exception e) {
            isReady = false;
            KLog.e(TAG, "Permission setting failed");
        }

    }

    private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mPermissionListener = new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {

        @Override
        public void onResult(HealthPermissionManager.PermissionResult result) {
            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result
                    .getResultMap();

            // One denied key counts as a refusal: the user is told, and nothing is written.
            if (resultMap.values().contains(Boolean.FALSE)) {
                isReady = false;
                showPermissionAlarmDialog();
            } else {
                isReady = true;
                if (measResult != null)
                    insertBP(measResult.sbp_value, measResult.dbp_value, measResult.pulse_value);
            }
        }

    };

    private void showPermissionAlarmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(pCon);
        builder.setTitle("注意：");
        builder.setMessage("授权后方能与S健康同步数据");
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    public void quit() {
        // measResult is cleared before disconnecting, so a listener callback that still arrives
        // finds null and skips the insert.
        measResult = null;
        if (mStore != null)
            mStore.disconnectService();
    }

    /**
     * The message is chosen from the error code only when the error has a resolution; otherwise
     * the generic message stays. OK runs that resolution, which casts pCon to Activity, and Cancel
     * is added only when a resolution exists.
     */
    private void showConnectionFailureDialog(HealthConnectionErrorResult error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(pCon);
        // Stored in a field so the OK click listener can read it after this method has returned.
        mConnError = error;
        String message = "不能连接到S 健康";

        if (mConnError.hasResolution()) {
            switch (error.getErrorCode()) {
                case 2:
                    message = "请安装S 健康";
                    break;
                case 4:
                    message = "请升级S 健康";
                    break;
                case 6:
                    message = "请先运行S 健康";
                    break;
                case 9:
                    message = "Please agree with S Health policy";
                    break;
                default:
                    message = "请确保S 健康可用";
                    break;
            }

        }

        alert.setMessage(message);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mConnError.hasResolution()) {
                    mConnError.resolve((Activity) pCon);
                }
            }
        });

        if (error.hasResolution()) {
            alert.setNegativeButton("Cancel", null);
        }
        alert.show();
    }


    /**
     * Builds one record stamped with the current time and the time-zone offset, attributes it to
     * the local device, and submits it as an insert for the blood-pressure type. It returns at
     * once when isReady is false. Any exception clears isReady, so later calls are skipped too.
     */
    public void insertBP(float sbp, float dbp, int pulse) {
        KLog.d(TAG, "SHealthHelper  insertBP() start,isready:" + isReady);
        if (!isReady)
            return;
        try {
            HealthData bp = new HealthData();
            long l = System.currentTimeMillis();
            // getOffset includes daylight saving at time l; for UTC+8 it is 28800000.
            long zoneOffsetInMillis = TimeZone.getDefault().getOffset(l);

            bp.putFloat("systolic", sbp);
            bp.putFloat("diastolic", dbp);
            bp.putInt("pulse", pulse);
            // Mean arterial pressure, for example 80 + (120 - 80) / 3 = 93.3.
            bp.putFloat("mean", dbp + (sbp - dbp) / 3f);
            bp.putLong("start_time", l);
            bp.putLong("time_offset",
                    zoneOffsetInMillis);
            HealthDeviceManager deviceManager = new HealthDeviceManager(mStore);
            HealthDevice device = deviceManager.getLocalDevice();

            bp.setSourceDevice(device.getUuid());
            KLog.i(TAG, "Device uuid:" + bp.getUuid());

            HealthDataResolver resolver = new HealthDataResolver(mStore, null);
            HealthDataResolver.InsertRequest insertRequest = new HealthDataResolver.InsertRequest.Builder()
                    .setDataType("com.samsung.health.blood_pressure")
                    .build();
            insertRequest.addHealthData(bp);

            resolver.insert(insertRequest);
        } catch (Exception e) {
            isReady = false;
            KLog.e(TAG, "insertBP  failed isReady  turn  off");
            e.printStackTrace();
        }
    }
}

/*
 * Second step of an Alipay payment. doInBackground passes the order string to the Alipay SDK's
 * PayTask.pay on a background thread and returns the raw result. onPostExecute wraps that result
 * in PayResult, turns the status into isPayOk and a toast, and then always opens
 * WXPayEntryActivity.
 */
package com.talmelia.pay.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talmelia.pay.DeviceRenewActivity;
import com.talmelia.pay.alipayutil.PayResult;
import com.talmelia.wxapi.WXPayEntryActivity;

public class AliPayResultGetTask extends AsyncTask<Void, Void, String> {

    private ProgressDialog dialog;

    private Activity context;

    private String aliPayResult;

    public AliPayResultGetTask(Activity c, String aliPayResult) {
        this.context = c;
        this.aliPayResult = aliPayResult;
    }

    @Override
    protected void onPreExecute() {

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(final String result) {

        PayResult payResult = new PayResult(result);
        payResult.getResult();

        String resultInfo = payResult.getResultStatus();
        // Only "9000" sets isPayOk to true. "8000" and every other status leave it false and
        // differ only in the toast shown.
        if (TextUtils.equals(resultInfo, "9000")) {
            DeviceRenewActivity.isPayOk = true;
            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
        } else {
            DeviceRenewActivity.isPayOk = false;
            // "8000"代表支付结果确认中
            if (TextUtils.equals(resultInfo, "8000")) {
                Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

            } else {
                // 其他值判断为支付失败
                Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

            }
        }

        // The result screen opens whatever the outcome, so it can read isPayOk and the order
        // fields stored earlier.
        Intent i = new Intent(context, WXPayEntryActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // PayTask.pay blocks until the user finishes in Alipay, which is why it runs off the main
        // thread.
        String aliResult = new PayTask(context).pay(aliPayResult);
        return aliResult;

    }

}

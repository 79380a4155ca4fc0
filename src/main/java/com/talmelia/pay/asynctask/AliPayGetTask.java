/*
 * First step of an Alipay payment. doInBackground formats the ali_prepay string resource with the
 * server URL, appends the login token, the price in whole yuan and proId, then fetches JSON. On
 * success, onPostExecute reads the prepayInfo string, parses it with HtmlParse.URLRequest, and
 * stores out_trade_no and body in DeviceRenewActivity's statics. It then hands the unchanged
 * prepayInfo to AliPayResultGetTask, which opens Alipay.
 */
package com.talmelia.pay.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talmelia.R;
import com.talmelia.base.KLog;
import com.talmelia.pay.DeviceRenewActivity;
import com.talmelia.pay.payutil.HtmlParse;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;

import java.util.Map;

import org.json.JSONObject;

public class AliPayGetTask extends AsyncTask<Void, Void, JSONObject> {

    private ProgressDialog dialog;

    private Activity context;

    private String money = "";

    private int proId;

    private static String TAG = "AliPayGetTask";

    private String prepayInfo = "";

    public static String str = "";

    public AliPayGetTask(Activity c, int money, int proId) {
        this.context = c;
        // The price becomes a string of whole yuan, so 60 becomes "60". Unlike the WeChat task, it
        // is not converted to fen.
        this.money = money + "";
        this.proId = proId;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(final JSONObject result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (NetUtils.isSuccessful(result)) {
            if (result == null) {
                return;
            }

            // optString returns an empty string rather than null when the key is absent.
            prepayInfo = result.optString("prepayInfo");
            Map<String, String> prepayInfoMap = HtmlParse
                    .URLRequest(prepayInfo);
            DeviceRenewActivity.order_out_no = prepayInfoMap.get("out_trade_no");
            DeviceRenewActivity.order_title = prepayInfoMap.get("body");
            // Double quotes are stripped from both parsed values, so a value such as "A1" in
            // quotes is stored as A1.
            DeviceRenewActivity.order_out_no = DeviceRenewActivity.order_out_no
                    .replaceAll("\"", "");
            DeviceRenewActivity.order_title = DeviceRenewActivity.order_title
                    .replaceAll("\"", "");

            KLog.e(TAG, "order_out_no:" + DeviceRenewActivity.order_out_no);
            KLog.e(TAG, "order_title:" + DeviceRenewActivity.order_title);
            // 将数据交由PAY处理
            if (prepayInfo == null) {
                return;
            }
            AliPayResultGetTask aliPayResultGetTask = new AliPayResultGetTask(
                    context, prepayInfo);
            aliPayResultGetTask.execute();
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        String url = String.format(
                context.getResources().getString(R.string.ali_prepay),
                NetUtils.getServerUrl(context));

        // The token is concatenated straight after the formatted resource, followed by the
        // orderPrice and proId query parameters.
        url = url + LoginUtil.getToken();
        url = url + "&orderPrice=" + this.money;
        url = url + "&proId=" + this.proId;
        KLog.e(TAG, "orderPrice:" + this.money + " proId:" + this.proId);
        // Whatever NetUtils returns is passed to onPostExecute, which checks it with
        // NetUtils.isSuccessful before reading any field.
        JSONObject json = NetUtils.getContent(url);
        return json;

    }

}

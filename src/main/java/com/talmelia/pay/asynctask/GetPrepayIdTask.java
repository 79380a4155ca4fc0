/*
 * WeChat payment step. A progress dialog is shown first; doInBackground then requests prepay JSON
 * from the wechat_prepay URL, sending the token, the price in fen and proId. onPostExecute
 * dismisses the dialog and, on success, converts the JSON into a WXPay through PayUtil and stores
 * the trade number and a title in DeviceRenewActivity's statics. Finally genPayReq fills the
 * shared PayReq and uses the registered IWXAPI.
 */
package com.talmelia.pay.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talmelia.R;
import com.talmelia.base.KLog;
import com.talmelia.pay.DeviceRenewActivity;
import com.talmelia.pay.bean.WXPay;
import com.talmelia.pay.payutil.PayUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

public class GetPrepayIdTask extends AsyncTask<Void, Void, JSONObject> {

    private ProgressDialog dialog;

    private Context context;

    private int money;

    private PayUtil payUtil;

    private PayReq req;

    private IWXAPI msgApi;

    private int proId;

    private static String TAG = "GetPrepayIdTask";

    public GetPrepayIdTask(Context context, PayReq req, PayUtil payUtil,
            IWXAPI msgApi, int money, int proId) {
        this.context = context;
        this.payUtil = payUtil;
        this.msgApi = msgApi;
        this.req = req;
        this.money = money;
        this.proId = proId;
    }

    @Override
    protected void onPreExecute() {
        // The dialog shown here is dismissed at the start of onPostExecute, whether the request
        // succeeded or not.
        dialog = ProgressDialog.show(context, null, "正在生成订单，请稍后……");
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // A null result is only logged; the user sees no message.
        if (result == null) {
            KLog.d(TAG, "支付失败");
            return;
        }
        if (NetUtils.isSuccessful(result)) {
            WXPay wxpay = payUtil.wxpay(result);

            DeviceRenewActivity.order_out_no = wxpay.getOutTradeNo();
            // The title uses the amount returned in the response, not the price chosen locally.
            DeviceRenewActivity.order_title = "康康二代服务套餐\t¥"
                    + wxpay.getMoney();

            payUtil.genPayReq(context, req, wxpay, msgApi);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        String url = String.format(
                context.getResources().getString(R.string.wechat_prepay),
                NetUtils.getServerUrl(context));
        // 价格以分为单位
        int money2 = money * 100;

        url = url + LoginUtil.getToken();
        url = url + "&orderPrice=" + money2;
        url = url + "&proId=" + this.proId;
        KLog.e(TAG, "orderPrice:" + money2 + " proId:" + this.proId);

        JSONObject json = NetUtils.getContent(url);
        return json;
    }
}

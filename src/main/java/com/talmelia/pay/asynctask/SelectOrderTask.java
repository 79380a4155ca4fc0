/*
 * Queries one order on a background thread and shows the result in a toast. doInBackground builds
 * the request URL from the configured service URL, the current login token and the order number,
 * then fetches the JSON. onPostExecute runs back on the UI thread: it shows the response's order
 * field when NetUtils judges the response successful, and a short failure toast otherwise.
 */
package com.talmelia.pay.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.pay.payutil.PayUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;

import org.json.JSONObject;

/**
 * 查询订单信息
 */
public class SelectOrderTask extends AsyncTask<Void, Void, JSONObject> {

    private Activity context;

    private PayUtil payUtil;

    private String orderNo;

    public SelectOrderTask(Activity context, PayUtil payUtil, String orderNo) {
        this.context = context;
        this.payUtil = payUtil;
        this.orderNo = orderNo;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        String url = NetUtils.getServiceUrl(context, R.string.select_order_url);
        // The token is appended directly to the configured URL, so that URL must end exactly where
        // the token value belongs.
        url = url + LoginUtil.getToken();
        url = url + "&orderNo=" + orderNo;
        return NetUtils.getContent(url);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (NetUtils.isSuccessful(result)) {
            Toast.makeText(context, result.optString("order"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "查询订单失败", Toast.LENGTH_SHORT).show();
        }
    }
}

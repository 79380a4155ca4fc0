/*
 * Turns the server's prepay JSON into a WXPay and then into a sent pay request. Call wxpay first,
 * then pass its result to genPayReq together with a PayReq and a ready IWXAPI.
 */
package com.talmelia.pay.payutil;

import android.content.Context;

import com.talmelia.pay.bean.WXPay;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

/**
 * 微信支付：解析服务器返回的预支付信息，生成支付请求并调起微信
 */
public class PayUtil {

    public WXPay wxpay(JSONObject result) {
        // optString yields an empty string for any missing key, so a partial response still builds
        // a WXPay.
        return new WXPay(result.optString("appid"), result.optString("partnerid"),
                result.optString("prepayid"), result.optString("package"),
                result.optString("noncestr"), result.optString("timestamp"),
                result.optString("sign"), result.optString("outTradeNo"),
                result.optString("money"));
    }

    public void genPayReq(Context context, PayReq req, WXPay wxpay, IWXAPI msgApi) {
        // Fills the caller's req in place; outTradeNo and money are not copied, and context is not
        // read.
        req.appId = wxpay.getAppId();
        req.partnerId = wxpay.getPartnerId();
        req.prepayId = wxpay.getPrepayId();
        req.packageValue = wxpay.getPackageValue();
        req.nonceStr = wxpay.getNonceStr();
        req.timeStamp = wxpay.getTimeStamp();
        req.sign = wxpay.getSign();
        msgApi.sendReq(req);
    }
}

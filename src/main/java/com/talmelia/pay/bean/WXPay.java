/*
 * Immutable holder for one prepay order: the constructor sets all nine fields once and only
 * getters follow. PayUtil.wxpay fills it from the server's JSON, and PayUtil.genPayReq copies the
 * first seven fields into the pay request. outTradeNo and money travel with the object but are not
 * part of that request.
 */
package com.talmelia.pay.bean;

/**
 * 微信预支付订单信息
 */
public class WXPay {

    private String appId;
    private String partnerId;
    private String prepayId;
    /**
     * Holds the value of the JSON key package; PayReq's matching field is also named packageValue.
     */
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;
    // 商户订单号
    private String outTradeNo;
    // 金额（元）
    private String money;

    public WXPay(String appId, String partnerId, String prepayId, String packageValue,
            String nonceStr, String timeStamp, String sign, String outTradeNo, String money) {
        this.appId = appId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.packageValue = packageValue;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.sign = sign;
        this.outTradeNo = outTradeNo;
        this.money = money;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getMoney() {
        return money;
    }
}

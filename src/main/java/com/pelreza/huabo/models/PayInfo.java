/*
 * Holds a WeChat pay order, with a setter only for appid. toString serializes every field through
 * Gson and writes packageValue under the key package, which Java can't use as a field name.
 */
package com.pelreza.huabo.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 微信支付的订单; toString() is the pay-order JSON that WeChatPay.pay reads.
 */
public class PayInfo {
    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

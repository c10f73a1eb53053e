/*
 * Holds the order reply, in which data is a raw string rather than an object.
 */
package com.bridalia.app.v4.http.response;

/**
 * 提交订单（/v4/submitPayment/）：data为支付参数字符串（支付宝paystr或微信weixinPay的JSON）
 */
public class V4ResOrder extends V4ResBase {

    /**
     * The caller must pass this on or parse it according to the payment method.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

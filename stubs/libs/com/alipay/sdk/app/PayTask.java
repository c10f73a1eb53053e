// Stand-in for the Alipay SDK (com.alipay.sdk.app): no Alipay client and no payment here. pay()
// answers in Alipay's result format "resultStatus={..};memo={..};result={..}" and says "6001" (the
// user left, nothing paid) unless a test's own call to setTestResultStatus chose another status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

    /** 测试专用：null 表示未支付 */
    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only, e.g. "9000" paid, "8000" pending; null goes back to unpaid. */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus != null ? testResultStatus : "6001";
        if (TextUtils.isEmpty(orderInfo)) {
            status = "4000"; // 订单信息为空，支付失败
        }
        String memo;
        switch (status) {
            case "9000": memo = "处理成功"; break;
            case "8000": memo = "正在处理中"; break;
            case "6001": memo = "用户中途取消"; break;
            default: memo = "订单支付失败"; break;
        }
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}

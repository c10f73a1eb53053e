// Stand-in for the Alipay SDK (com.alipay.sdk.app): no Alipay client and no payment here. pay()
// answers in Alipay's result format "resultStatus={..};memo={..};result={..}" and says "6001" (the
// user left, nothing paid) unless a test's own call to setTestResultStatus chose another status.
// Set to "9000" (paid), it also does what Alipay's server does after a payment: it posts the trade's
// result (order number, amount, seller) to the notify_url that the order string names, before it answers.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    /** 测试专用：null 表示未支付 */
    private static volatile String testResultStatus;

    /**
     * The activity is ignored in this stub, unlike Alipay's PayTask, which uses it to show its
     * payment screens.
     */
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
        if ("9000".equals(status)) {
            notifyMerchant(orderInfo);
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    /** 支付成功后的异步通知：按订单串里的 notify_url 告诉商户服务器；送不到时支付宝会重发，这里只记下 */
    private static void notifyMerchant(String orderInfo) {
        String url = field(orderInfo, "notify_url");
        if (url == null) {
            return;
        }
        try {
            String form = "trade_status=TRADE_SUCCESS";
            for (String[] name : new String[][]{{"out_trade_no", "out_trade_no"}, {"total_fee", "total_fee"}, {"seller_id", "partner"}}) {
                String value = field(orderInfo, name[1]);
                form += "&" + name[0] + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
            try (InputStream in = c.getInputStream()) {
                while (in.read() >= 0) {
                }
            }
        } catch (IOException e) {
            System.err.println("[alipay stand-in] notify " + url + ": " + e);
        }
    }

    private static String field(String orderInfo, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : null;
    }
}

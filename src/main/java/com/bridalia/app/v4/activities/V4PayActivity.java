/*
 * Runs a course purchase screen. It loads payment info for the course id passed in the intent,
 * shows the course totals and a price for the chosen payment kind, and on the pay button submits
 * an order whose returned data goes to either the Alipay or the WeChat SDK. Two radio groups set
 * ensure and payType, which index the payment kinds and payment types lists from the loaded info;
 * payType also picks the SDK branch. Alipay results come back through mHandler, while WeChat
 * results are read from the static WX_RESULT when the activity resumes. Both success paths end in
 * the same report-done dialog that closes the screen.
 */
package com.bridalia.app.v4.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.PayResult;
import com.bridalia.app.v4.entity.V4PayInfo;
import com.bridalia.app.v4.entity.V4PaymentKind;
import com.bridalia.app.v4.entity.V4PaymentType;
import com.bridalia.app.v4.http.response.V4ResOrder;
import com.bridalia.app.v4.http.response.V4ResPayInfo;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class V4PayActivity extends BaseActivityV4 {
    private static final String CURR_TITLE = "支付";

    /**
     * Action codes passed to requestData and echoed back to onRequestSuccess and onRequestFailed,
     * so the info load can be told apart from the order submit.
     */
    private final int GET_INFO = 0;
    private final int GO_PAY = 1;
    private final int GET_WXPAY_INFO = 100;

    /**
     * Intent extra key under which the caller passes the course id that onCreate reads.
     */
    public static String COURSE_ID = "COURSE_ID";
    private String course_id;
    private V4PayInfo v4PayInfo;

    private TextView tv_report_course, tv_user_nickname, tv_report_account, tv_total_knowledge, tv_total_lessons;
    private TextView tv_total_meetings, tv_total_practices, tv_report_value;
    private RadioGroup rg_is_ensure_job, rg_pay_type;
    /**
     * Index into the loaded payment kinds list: 0 for radio_button_1 and 1 for radio_button_2. It
     * picks both the price shown and the pay_type sent with the order.
     */
    private int ensure = 0;//是否保障就业
    /**
     * Index into the payment types list, and also the SDK switch in onRequestSuccess: 0 goes to
     * zfbPay and any other value goes to wxPay, so the list order has to match that split.
     */
    private int payType = 0;//支付方式

    private Dialog reportDoneDialog;
    /**
     * Public static so code outside this activity can set it. onResume treats 1 as success and 2
     * as failure, and resets it to 0 after handling either one.
     */
    public static int WX_RESULT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay);
        super.onCreate(savedInstanceState);
        // The account supplies the nickname and mobile shown by initData.
        mAccount = V4AccountUtil.getLoginedAccount(this);
        course_id = getIntent().getStringExtra(COURSE_ID);
        init();
        // Starts the info load; the form is filled only when it succeeds, in onRequestSuccess.
        requestData(GET_INFO);
    }

    /**
     * Fills the summary from v4PayInfo and the account, so it may only run after GET_INFO has
     * stored the info. The radio listeners are attached here as well, so taps made before the info
     * arrives do not change ensure or payType. Example: with two payment kinds and radio_button_2
     * checked, ensure becomes 1 and the shown price is the money of the second kind.
     */
    private void initData() {
        tv_report_course.setText(v4PayInfo.getCourse_name());
        tv_user_nickname.setText(mAccount.getNick_name());
        tv_report_account.setText(mAccount.getMobile());
        tv_total_knowledge.setText(v4PayInfo.getTotal_knowledge() + "个知识点");
        tv_total_lessons.setText(v4PayInfo.getTotal_lessons() + "个录播课时");
        tv_total_meetings.setText(v4PayInfo.getTotal_meetings() + "个直播课时");
        tv_total_practices.setText(v4PayInfo.getTotal_practices() + "次项目实践");
        // Shows the price for the current ensure index, which is 0 on first load.
        tv_report_value.setText(v4PayInfo.getPayment_kinds().get(ensure).getMoney());
        rg_is_ensure_job.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radio_button_1:
                        ensure = 0;
                        tv_report_value.setText(v4PayInfo.getPayment_kinds().get(ensure).getMoney());
                        break;
                    case R.id.radio_button_2:
                        ensure = 1;
                        tv_report_value.setText(v4PayInfo.getPayment_kinds().get(ensure).getMoney());
                        break;
                    default:
                        break;
                }
            }
        });
        // This switch has no default branch, so an unknown id leaves payType unchanged.
        rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radio_button_3:
                        payType = 0;
                        break;
                    case R.id.radio_button_4:
                        payType = 1;
                        break;
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so only its OK button closes it. That button flags the
     * drawer index screen to refresh its task info, dismisses the dialog and finishes this
     * activity.
     */
    private void showReportDone() {
        DialogParam param = new DialogParam(this, "", false);
        param.setCancelable(false);
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V4DrawerIndexActivity.needRefreshTaskInfo = true;
                reportDoneDialog.dismiss();
                finish();
            }
        });
        reportDoneDialog = DialogUtil.createReportDoneDialog(param);
        reportDoneDialog.show();
    }

    @Override
    protected void requestData(int actionType) {
        switch (actionType) {
            case GET_INFO:
                showLoadingDialog(this, "加载中...");
                RequestParams payInfoParams = new RequestParams("https://www.courses.example/v4/getPaymentInfo/");
                payInfoParams.addBodyParameter("ccourse_id", course_id);
                super.requestData(payInfoParams, actionType);
                break;
            case GO_PAY:
                // The order is submitted only when the selected payment type is marked valid;
                // otherwise a toast names it as unavailable and no request is made. This step
                // reads v4PayInfo, so it relies on GET_INFO having succeeded first.
                if (v4PayInfo.getPayment_types().get(payType).isValid()) {
                    RequestParams zfbOrderParams = new RequestParams("https://www.courses.example/v4/submitPayment/");
                    zfbOrderParams.addBodyParameter("careercourse_id", course_id);
                    // pay_type comes from the payment kind chosen with ensure, while
                    // service_provider comes from the payment type chosen with payType.
                    zfbOrderParams.addBodyParameter("pay_type", v4PayInfo.getPayment_kinds().get(ensure).getType());
                    zfbOrderParams.addBodyParameter("class_coding", v4PayInfo.getClass_name());
                    zfbOrderParams.addBodyParameter("service_provider", v4PayInfo.getPayment_types().get(payType).getType());
                    super.requestData(zfbOrderParams, actionType);
                } else {
                    showToast("当前" + v4PayInfo.getPayment_types().get(payType).getName() + "不可用.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int actionType, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        switch (actionType) {
            case GET_INFO:
                // Parses with Gson, keeps the data for the later GO_PAY request, then fills the
                // form.
                V4ResPayInfo zfbPayInfo = new Gson().fromJson(result, V4ResPayInfo.class);
                v4PayInfo = zfbPayInfo.getData();
                initData();
                break;
            case GO_PAY:
                try {
                    // Both branches parse the same order response, and payType alone decides which
                    // SDK gets its data string. A response that fails isSuccess does nothing, and
                    // a parse error is only printed.
                    if (payType == 0) {
                        V4ResOrder reData = JSON.parseObject(result, V4ResOrder.class);
                        if (reData.isSuccess()) {
                            zfbPay(reData.getData());
                        }
                    } else {
                        V4ResOrder reData = JSON.parseObject(result, V4ResOrder.class);
                        if (reData.isSuccess()) {
                            wxPay(reData.getData());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    @Override
    protected void onRequestFailed(int actionType, Throwable ex) {
        switch (actionType) {
            case GET_INFO:
                // Without the info nothing on the screen can be filled, so the activity closes.
                showToast("获取支付信息失败!!!");
                finish();
                break;
            case GO_PAY:
                // The screen stays open so the user can press the pay button again.
                showToast("获取订单信息失败!!!");
            default:
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v4_btn_pay:
                requestData(GO_PAY);
                break;
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WeChat results arrive outside this activity, so checking here shows the outcome when the
        // user returns from the WeChat app. Resetting to 0 keeps a later resume from showing the
        // same outcome twice.
        switch (WX_RESULT) {
            case 1:
                showReportDone();
                WX_RESULT = 0;
                break;
            case 2:
                showToast("支付失败");
                WX_RESULT = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Reads the weixinPay object from the order data, creates the API for its appid, and sends a
     * PayReq built from seven fields of that object. The result is not returned here; it comes
     * back later through WX_RESULT. A missing WeChat app, a failed registration or a missing field
     * each ends with a toast and finish().
     */
    private void wxPay(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject obj = jsonObject.getJSONObject("weixinPay");
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, obj.getString("appid"), false);
            if (!wxapi.isWXAppInstalled()) {
                showToast("请先安装微信客户端");
                finish();
            } else {
                // This registration result gates the request: only when it returns true is the
                // appid from the order registered and the request sent.
                boolean reg = wxapi.registerApp("YOUR_WX_APP_ID");
                if (reg) {
                    wxapi.registerApp(obj.getString("appid"));
                    PayReq req = new PayReq();
                    req.appId = obj.getString("appid");
                    req.partnerId = obj.getString("partnerid");
                    req.prepayId = obj.getString("prepayid");
                    req.packageValue = obj.getString("package");
                    req.nonceStr = obj.getString("noncestr");
                    req.timeStamp = obj.getString("timestamp");
                    req.sign = obj.getString("sign");
                    wxapi.sendReq(req);
                } else {
                    showToast("微信API注册失败");
                    finish();
                }
            }
        } catch (JSONException e) {
            showToast("数据加载失败!");
            finish();
        }
    }

    /**
     * Message what code that marks Alipay results for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Parses the order data on the calling thread, then runs the blocking PayTask.pay on a new
     * thread and posts its result string to mHandler.
     */
    private void zfbPay(String jsonString) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(V4PayActivity.this);

                    // Stays null if paystr is missing; the message below is posted either way.
                    String result = null;
                    try {
                        result = alipay.pay(jsonObject.getString("paystr"), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 在子线程中发起支付
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler is created in a field initializer while the activity is built on the main
     * thread, so handleMessage runs there and can show toasts and the dialog after the pay thread
     * finishes. Only SDK_PAY_FLAG messages are acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the raw string from PayTask, and only its status code
                    // decides which message is shown.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        showReportDone();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToast("支付结果确认中");
                        } else {
                            // 其他值视为支付失败
                            showToast("支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    @Override
    protected void initComponent() {
        // The pay button is routed to onClick, which starts GO_PAY.
        findViewById(R.id.v4_btn_pay).setOnClickListener(V4PayActivity.this);

        tv_report_course = (TextView) findViewById(R.id.tv_report_course);
        tv_user_nickname = (TextView) findViewById(R.id.tv_user_nickname);
        tv_report_account = (TextView) findViewById(R.id.tv_report_account);
        tv_total_knowledge = (TextView) findViewById(R.id.tv_total_knowledge);
        tv_total_lessons = (TextView) findViewById(R.id.tv_total_lessons);
        tv_total_meetings = (TextView) findViewById(R.id.tv_total_meetings);
        tv_total_practices = (TextView) findViewById(R.id.tv_total_practices);
        rg_is_ensure_job = (RadioGroup) findViewById(R.id.rg_is_ensure_job);
        tv_report_value = (TextView) findViewById(R.id.tv_report_value);
        rg_pay_type = (RadioGroup) findViewById(R.id.rg_pay_type);
    }
}

/*
 * Runs a two-step phone binding screen for the logged-in account: the user enters a phone number
 * and asks for a code, then types the code into the same field and the bind request is sent.
 * currStep records which step the single button triggers; it starts at GET_CODE and moves to
 * BIND_MOBILE only after a successful code request. The number saved in the first step is sent
 * again with the code. Requests go through the base class's requestData, and replies return to
 * onRequestSuccess or onRequestFailed tagged with the same method code. Leaving by the back key or
 * the title button first asks for confirmation.
 */
package com.bridalia.app.v4.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.CheckUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.xutils.http.RequestParams;

/**
 * 绑定手机界面
 */
public class V41BindPhoneActivity extends BaseActivityV4 {
    /** 退出前确认对话框--内部成员 */
    private Dialog confirmDialog;

    private TextView tv_edit_title;
    private ClearableEditText edit_phone_input_phonenum;
    private Button btn_phone;
    private TextView tv_waring;

    /**
     * Each of these codes is both a step value and a request method code, so the value passed to
     * requestData picks the request to send and later how its reply is handled.
     */
    private final int GET_CODE = 1;//获取验证码编码
    private final int BIND_MOBILE = 2;//绑定手机编码

    private String phoneNum = "";//手机号码
    private String phoneCode = "";//验证码

    private int currStep = GET_CODE;
    private String currTitle = "绑定手机";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v41bind_phone);
        // Kept so that a successful bind can write the new number onto this account object.
        mAccount = V4AccountUtil.getLoginedAccount(this);
        init();
    }

    @Override
    protected void requestData(int methodCode) {
        switch (methodCode){
            case GET_CODE:
                // Trimmed before checking, so input made only of spaces counts as empty.
                phoneNum = edit_phone_input_phonenum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum))
                {
                    showTopTip(true, "手机号码不能为空", true);
                    // Validation failures only show a tip and break before the loading dialog, so
                    // no request is sent.
                    break;
                }
                //验证手机格式
                if (!CheckUtil.isPhoneNumber(phoneNum))
                {
                    showTopTip(true, "手机号码格式不正确", true);
                    break;
                }

                //弹出等待
                showLoadingDialog(this, "获取验证码中...");

                RequestParams getCodeParams = new RequestParams("https://www.edu-app.example/v4/checkMobile/");
                //传值

                getCodeParams.addBodyParameter("mobile", phoneNum);

                // The base class sends the request; its outcome comes back through
                // onRequestSuccess or onRequestFailed with methodCode GET_CODE.
                super.requestData(getCodeParams,methodCode);
                break;
            case BIND_MOBILE:

                // After changeStep the field holds the code; phoneNum is not read again, so the
                // bind uses the number that received the code.
                phoneCode = edit_phone_input_phonenum.getText().toString().trim();

                if (TextUtils.isEmpty(phoneCode)){
                    showTopTip(true, "手机号码不能为空", true);
                    break;
                }

                //弹出等待
                showLoadingDialog(this, "绑定手机中...");
                RequestParams bindMobileParams = new RequestParams("https://www.edu-app.example/v4/bindMobile/");
                //传值
                bindMobileParams.addBodyParameter("mobile", phoneNum);
                bindMobileParams.addBodyParameter("mobile_code", phoneCode);

                super.requestData(bindMobileParams,methodCode);
                break;
        }
    }

    private void changeStep(){
        // Only called after a successful code request; from then on every button press sends the
        // bind request.
        currStep = BIND_MOBILE;
        tv_edit_title.setText("请输入验证码");
        btn_phone.setText("完成");
    }

    @Override
    protected void onRequestSuccess(int methodCode, String result) {
        // A reply that parses but reports failure is passed to onRequestFailed with a null
        // exception, so server-side and network failures show the same messages.
        V4ResBase resBase = JSON.parseObject(result,V4ResBase.class);
        if(resBase.isSuccess()){
            switch (methodCode){
                case GET_CODE:
                    showToast("获取验证码成功!");
                    changeStep();
                    break;
                case BIND_MOBILE:
                    showToast("绑定成功!");
                    // Updates the in-memory account object with the number from step one before
                    // the screen closes.
                    mAccount.setMobile(phoneNum);
                    finish();
                    break;
            }
        }else{
            onRequestFailed(methodCode,null);
        }

    }

    @Override
    protected void onRequestFailed(int methodCode, Throwable ex) {
        // ex为空时表示服务端返回失败
        String message = ex == null ? "" : ex.getMessage();
        switch (methodCode){
            case GET_CODE:
                showToast("获取验证码失败!"+message);
                break;
            case BIND_MOBILE:
                // The warning is shown only for a failed bind and is hidden again by
                // afterTextChanged on the next edit.
                tv_waring.setVisibility(View.VISIBLE);
                showToast("绑定手机失败!"+message);
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_bind_phone);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(currTitle);
        titleBtnLeft.setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        tv_edit_title = (TextView) findViewById(R.id.tv_edit_title);
        edit_phone_input_phonenum = (ClearableEditText) findViewById(R.id.edit_phone_input_phonenum);
        btn_phone = (Button) findViewById(R.id.btn_phone);
        tv_waring = (TextView) findViewById(R.id.tv_waring);
        btn_phone.setOnClickListener(this);
        edit_phone_input_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the input hides the bind-failure warning.
                tv_waring.setVisibility(View.GONE);
            }
        });
        edit_phone_input_phonenum.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_phone:
                // The same button sends whichever request currStep names.
                requestData(currStep);
                break;
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is built on first use and reused afterwards.
        if(confirmDialog==null)
            initConfirmDialog();
        confirmDialog.show();
    }

    private void initConfirmDialog() {
        //创建DialogParam对象
        DialogParam param = new DialogParam(this, "尚未完成绑定，您确定要退出吗？", true);
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming closes the screen without binding.
                finish();
            }
        });
        param.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the dialog and keeps the user on the current step.
                confirmDialog.dismiss();
            }
        });
        confirmDialog = DialogUtil.createConfirmDialog(param);
    }
}

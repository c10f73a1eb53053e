/*
 * Walks the user through a three-step password change on one input field. The server checks the
 * old password, the new password is checked locally, and the confirmation must match it before the
 * server is asked to apply the change. currStep records which step the single button acts on:
 * onClick passes it to requestData, and the same value comes back as the request type in
 * onRequestSuccess or onRequestFailed, which move to the next step or show an error. The old and
 * new passwords are kept in fields between steps because the final request sends both.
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
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.xutils.http.RequestParams;

public class V41ModifyPwdActivity extends BaseActivityV4 {

    private Button btn_phone;
    private ClearableEditText edit_input;
    private TextView tv_waring;
    private TextView tv_edit_title;

    /**
     * Step ids double as the request types passed to the base class, so the response callbacks can
     * tell the old-password check (1) from the final change (3); step 2 never reaches the server.
     */
    private final int INPUT_OLD = 1;
    private final int INPUT_NEW = 2;
    private final int CONFIRM = 3;

    private String oldPwd = "";
    private String newPwd = "";
    private String confirmNewPwd = "";

    private Dialog confirmDialog;

    private int currStep = INPUT_OLD;
    private String currTitle = "修改密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v41modify_pwd_phone);

        mAccount = V4AccountUtil.getLoginedAccount(V41ModifyPwdActivity.this);
        init();
    }

    @Override
    protected void requestData(int type) {
        // Each branch reads and trims the field, so surrounding spaces never count: "  abc12345 "
        // becomes "abc12345", which has length 8 and passes the new-password check. A failed check
        // shows the warning under the field and a top tip, then returns without changing step or
        // sending anything.
        switch (type) {
            case INPUT_OLD:
                oldPwd = edit_input.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    tv_waring.setText("密码不能为空");
                    tv_waring.setVisibility(View.VISIBLE);
                    showTopTip(true, "密码不能为空", true);
                    return;
                }

                showLoadingDialog(V41ModifyPwdActivity.this, "验证中...");
                RequestParams getCodeParams = new RequestParams("https://www.learning-site.example/v4/checkPassword/");
                getCodeParams.addBodyParameter("password", oldPwd);
                super.requestData(getCodeParams, type);
                break;
            case INPUT_NEW:
                newPwd = edit_input.getText().toString().trim();
                if (TextUtils.isEmpty(newPwd)) {
                    tv_waring.setText("密码不能为空");
                    tv_waring.setVisibility(View.VISIBLE);
                    showTopTip(true, "密码不能为空", true);
                    return;
                }
                if (newPwd.length() < 8) {
                    tv_waring.setText("密码不能小于8位");
                    tv_waring.setVisibility(View.VISIBLE);
                    showTopTip(true, "密码不能小于8位", true);
                    return;
                }
                // The new password only moves the form forward here; it is sent to the server
                // together with the old one in the confirm step.
                changeStep(CONFIRM);
                break;
            case CONFIRM:
                confirmNewPwd = edit_input.getText().toString().trim();
                if (TextUtils.isEmpty(confirmNewPwd)) {
                    tv_waring.setText("密码不能为空");
                    tv_waring.setVisibility(View.VISIBLE);
                    showTopTip(true, "密码不能为空", true);
                    return;
                }
                // Compares against the newPwd saved in the previous step, both trimmed; a mismatch
                // keeps the user on the confirm step to retype.
                if (!newPwd.equals(confirmNewPwd)) {
                    tv_waring.setText("两次输入的密码不一致");
                    tv_waring.setVisibility(View.VISIBLE);
                    showTopTip(true, "两次输入的密码不一致", true);
                    return;
                }
                showLoadingDialog(V41ModifyPwdActivity.this, "修改中...");
                RequestParams bindMobileParams = new RequestParams("https://www.learning-site.example/v4/modifyPassword/");
                bindMobileParams.addBodyParameter("old_password", oldPwd);
                bindMobileParams.addBodyParameter("new_password", newPwd);
                super.requestData(bindMobileParams, type);

                break;
        }
    }

    /**
     * Clearing the field first also fires the text watcher, which hides any warning left from the
     * previous step. Only INPUT_NEW and CONFIRM are handled; any other value just clears the
     * field.
     */
    private void changeStep(int step) {
        edit_input.setText("");
        switch (step) {
            case INPUT_NEW:
                currStep = INPUT_NEW;
                tv_edit_title.setText("请输入新密码");
                break;
            case CONFIRM:
                currStep = CONFIRM;
                tv_edit_title.setText("确认新密码");
                btn_phone.setText("完成");
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        // A reply that parses but reports failure is routed to onRequestFailed with no exception,
        // so a rejected password and a network error show the same message.
        V4ResBase res = JSON.parseObject(result, V4ResBase.class);
        if (res.isSuccess()) {
            switch (type) {
                // Passing the old-password check unlocks entering the new one, and the checked
                // value stays in oldPwd for the final request.
                case INPUT_OLD:
                    changeStep(INPUT_NEW);
                    break;
                case CONFIRM:
                    showToast("修改成功!");
                    finish();
                    break;
            }
        } else {
            onRequestFailed(type, null);
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        // Only the two server-backed steps have messages; any other type is ignored.
        switch (type) {
            case INPUT_OLD:
                tv_waring.setText("密码错误");
                tv_waring.setVisibility(View.VISIBLE);
                showToast("密码验证失败!");
                break;
            case CONFIRM:
                tv_waring.setText("修改密码失败!");
                tv_waring.setVisibility(View.VISIBLE);
                showToast("修改密码失败!");
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = this.findViewById(R.id.titlebar_bind_phone);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(currTitle);
        titleBtnLeft.setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        tv_edit_title = (TextView) findViewById(R.id.tv_edit_title);
        edit_input = (ClearableEditText) findViewById(R.id.edit_input);
        btn_phone = (Button) findViewById(R.id.btn_phone);

        tv_waring = (TextView) findViewById(R.id.tv_waring);

        btn_phone.setOnClickListener(this);

        edit_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit hides the warning, so it does not linger while the user corrects the input.
            @Override
            public void afterTextChanged(Editable s) {
                tv_waring.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone:
                requestData(currStep);
                break;
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
        }
    }

    /**
     * Back from the confirm step returns to entering the new password. From the first two steps it
     * asks before leaving, because the password has not been changed yet.
     */
    @Override
    public void onBackPressed() {
        if(currStep == CONFIRM) {
            changeStep(INPUT_NEW);
        }else {
            // The dialog is built on the first back press and reused by later ones.
            if(confirmDialog == null) {
                initConfirmDialog();
            }
            confirmDialog.show();
        }
    }

    private void initConfirmDialog() {
        DialogParam param = new DialogParam(V41ModifyPwdActivity.this, "尚未完成修改，您确定要退出吗？", true);
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        param.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog = DialogUtil.createConfirmDialog(param);
    }
}

/*
 * Gives V4 activities shared dialogs, login redirection, avatar loading and an HTTP request
 * pipeline keyed by an integer type. Subclasses pass RequestParams and a type to requestData; the
 * shared callback adds client and version fields, closes the loading dialog, and hands the raw
 * JSON to onRequestSuccess or onRequestFailed with that same type, unless the server reports the
 * session unauthorized, in which case the login screen opens instead. On every resume, locally
 * stored study progress records are posted to the server one by one, and each is removed only
 * after a successful reply, so unsent ones are retried on the next resume.
 */
package com.bridalia.app.v4.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.bridalia.app.MaiziApplication;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v4.activities.V4LoginActivity;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.entity.V4StudyProgress;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.utils.StudyProgressUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseActivityV4 extends BaseAutoLayoutActivity {

    private Dialog msgDialog;
    private Dialog progressDialog;

    /**
     * Paging state for subclasses' list requests; currPage starts at 1.
     */
    protected static final int PAGE_SIZE = 15;
    protected int currPage = 1;

    /**
     * Set to true whenever the login screen is opened for re-authorization; nothing here resets
     * it.
     */
    protected boolean isBackFromLogin = false;
    protected V4Account mAccount;

    private static final int STUDY_PROGRESS = 10000;

    // 消息对话框
    protected void showMsgDialog(final String msg) {
        // Pressing OK both dismisses the dialog and finishes this activity.
        DialogParam param = new DialogParam(BaseActivityV4.this, msg, false);
        param.setOkBtnStr("我知道了");
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
                finish();
            }
        });
        msgDialog = DialogUtil.createMessageDialog(param);
        msgDialog.show();
    }

    // 进度条对话框
    protected void showLoadingDialog(Context mContext, String msg) {
        // Any exception from building or showing the dialog is swallowed, so a failed show leaves
        // the screen without a spinner.
        try {
            if (TextUtils.isEmpty(msg)) {
                msg = "Loading...";
            }
            // The dialog is built once and reused while it exists, so msg takes effect only when
            // none is cached; dismissLoadingDialog nulls it, so the next call builds one with the
            // new text.
            if (progressDialog == null) {
                DialogParam param = new DialogParam(mContext, msg, true);
                progressDialog = DialogUtil.createLoadingDialog(param);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    // 取消进度条对话框
    protected void dismissLoadingDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application as the current one each time it is created.
        MaiziApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each stored record gets its own request; records are removed only in the success
        // callback, so a failed upload stays stored for the next onResume.
        List<V4StudyProgress> list = StudyProgressUtil.getStudyProgress(this);
        for (int i = 0; i < list.size(); i++) {

            final V4StudyProgress v4StudyProgress = list.get(i);

            updateStudyProgress(v4StudyProgress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void startActFinishCurr(Intent intent) {
        super.startActivity(intent);
        // 进入前,完成当前,不带动画
        setAnimFinish(false);
        super.finish();
    }

    protected void startLoginForAuthorization() {
        startLoginForAuthorization("权限验证失败,请重新登录", false);
    }

    protected void startLoginForAuthorization(String msg, boolean finishCurr) {
        isBackFromLogin = true;
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }

        // Finishing any existing login instance first keeps only one login screen open.
        if (V4LoginActivity.instance != null) {
            V4LoginActivity.instance.finish();
        }
        Intent intent = new Intent(this, V4LoginActivity.class);
        intent.putExtra("IS_AUTHORIZATION", true);
        if (finishCurr) {
            startActFinishCurr(intent);
        } else {
            startActivity(intent);
        }
    }

    // 加载头像url
    protected void loadAvatar(String avatarUrl, CircleImageView mAvatar) {
        try {
            // volley加载图片,带加载状态处理
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mAvatar, R.drawable.dft_avatar_profile, R.drawable.dft_avatar_profile);
            RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(avatarUrl), listener);
            mAvatar.setBorderColor(getResources().getColor(R.color.v2_avatar_line));
        } catch (Exception e) {
            LogUtil.e("Volley", "用户头像加载失败!");
            mAvatar.setBorderColor(getResources().getColor(R.color.transparent));
            mAvatar.setImageResource(R.drawable.dft_avatar_profile);
            e.printStackTrace();
        }
    }

    /**
     * @param params http请求参数
     * @param type   请求标记
     */
    protected void requestData(RequestParams params, final int type) {
        // Client and version fields are appended only when params exist.
        if (params != null) {
            params.addBodyParameter("client", "android");
            params.addBodyParameter("vno", "4.2.0");
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                V4ResBase reData = new Gson().fromJson(result, V4ResBase.class);
                // An unauthorized reply never reaches onRequestSuccess; it opens the login screen
                // with the default message and keeps this activity open.
                if (reData.isUnauthorized()) {
                    startLoginForAuthorization();
                } else {
                    onRequestSuccess(type, result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLoadingDialog();
                onRequestFailed(type, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void updateStudyProgress(final V4StudyProgress v4StudyProgress) {
        RequestParams params = new RequestParams("http://www.courses.example/v4/updateLesson/");
        params.addBodyParameter("client", "android");
        params.addBodyParameter("vno", "4.2.0");
        params.addBodyParameter("useritem_id", v4StudyProgress.getUseritem_id());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                V4ResBase reData = new Gson().fromJson(result, V4ResBase.class);
                if (reData.isSuccess()) {
                    StudyProgressUtil.removeStudyProgress(BaseActivityV4.this, v4StudyProgress);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLoadingDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * requestData(int) is the subclass's entry point for a request of a given type; results of the
     * two-argument requestData arrive on the two callbacks below with the type passed to it.
     */
    protected abstract void requestData(int type);

    protected abstract void onRequestFailed(int type, Throwable ex);

    protected abstract void onRequestSuccess(int type, String result);

}

/*
 * Abstract base activity that registers itself as the application's current activity on create,
 * offers a lazily built loading dialog and a message dialog, and wraps xUtils POST requests so
 * subclasses get results through onRequestSuccess or onRequestFailed, keyed by an int type. On
 * every resume it also resends each study-progress record held by StudyProgressUtil to the
 * lesson-update endpoint, and deletes a record once the server reports success. The loading dialog
 * is shared state: the success, error and finished callbacks dismiss it, so a caller shows it
 * before requestData and need not hide it.
 */
package com.bridalia.app.v4.base;

import android.app.Dialog;
import android.content.Context;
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
import com.bridalia.app.v4.entity.V4StudyProgress;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.utils.StudyProgressUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseFragmentActivityV4 extends BaseAutoLayoutFragmentActivity {

    /**
     * Created lazily by showLoadingDialog and reused while non-null; dismissLoadingDialog resets
     * it to null only when it was showing.
     */
    private Dialog progressDialog;
    /**
     * Holds the latest message dialog so its button listener can dismiss it; replaced on every
     * showMsgDialog call.
     */
    private Dialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this activity as the application's current activity on every creation.
        MaiziApplication.getInstance().setCurrentActivity(this);
    }

    /**
     * 信息框
     * @param msg
     */
    protected void showMsgDialog(String msg){
        // The single button both dismisses the dialog and finishes this activity, so acknowledging
        // the message always leaves the screen.
        DialogParam dialogParam = new DialogParam(this, msg, false);
        dialogParam.setOkBtnStr("我知道了");
        dialogParam.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
                finish();
            }
        });
        msgDialog = DialogUtil.createMessageDialog(dialogParam);
        msgDialog.show();
    }

    /**
     * 显示加载数据的dialog
     * @param mContext
     * @param msg
     */
    protected void showLoadingDialog(Context mContext, String msg){
        // Exceptions from creating or showing the dialog are swallowed, so a failure leaves the
        // screen without a spinner rather than crashing. The text is fixed when the dialog is
        // built, so a later call with a different msg keeps the old text while the dialog object
        // still exists.
        try{
            if(TextUtils.isEmpty(msg)){
                msg = "Loading...";
            }
            if(progressDialog == null){
                DialogParam dialogParam = new DialogParam(mContext, msg, true);
                progressDialog = DialogUtil.createLoadingDialog(dialogParam);
            }
            // Keeps repeated calls, such as two requests started back to back, from calling show
            // on an already visible dialog.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }catch (Exception e){

        }
    }

    protected void dismissLoadingDialog(){
        try{
            // Clearing the reference lets the next showLoadingDialog build a fresh dialog with its
            // new context and text.
            if(progressDialog != null){
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Declared for subclasses to start their own loading for the given id; this class never calls
     * it.
     */
    protected abstract void requestData(int pId);

    /**
     * 访问网络
     * @param params url和可选参数对象
     * @param type requestData中传入的参数
     */
    protected void requestData(RequestParams params, final int type){
        // Every non-null request gets the client and version fields appended before posting; a
        // null params is passed to xUtils unchanged.
        if(params != null){
            params.addBodyParameter("client","android");
            params.addBodyParameter("vno","4.2.0");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The subclass handler runs first and the dialog closes afterwards; onFinished
                // dismisses again, which does nothing once progressDialog is null. type is passed
                // through unchanged so one handler can tell requests apart, e.g. 1 for a list and
                // 2 for a detail.
                onRequestSuccess(type, s);
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                onRequestFailed(type, throwable);
                dismissLoadingDialog();
            }

            // Cancellation reaches neither subclass handler.
            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 网络访问成功后的回调
     * @param type
     * @param result
     */
    protected abstract void onRequestSuccess(int type, String result);

    /**
     * 网络访问失败后回调
     * @param type
     * @param ex
     */
    protected abstract void onRequestFailed(int type, Throwable ex);

    protected void loadAvatar(String avatar,CircleImageView mAvatar) {
        try {
            // The default avatar serves as both placeholder and error image; if setup throws, the
            // border is made transparent and the default avatar is shown instead.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                    mAvatar, R.drawable.dft_avatar_profile,
                    R.drawable.dft_avatar_profile);
            RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(avatar), listener);
            mAvatar.setBorderColor(getResources().getColor(R.color.v2_avatar_line));
        } catch (Exception e) {
            LogUtil.e("Volley", "用户头像加载失败!");
            mAvatar.setBorderColor(getResources().getColor(R.color.transparent));
            mAvatar.setImageResource(R.drawable.dft_avatar_profile);
            e.printStackTrace();
        }
    }

    /**************************提交学习课程开始**************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends one parallel request per stored record, without the loading dialog; a
        // record leaves storage only after the server confirms it, so failed uploads are retried
        // on the next resume.
        List<V4StudyProgress> v4StudyProgressList = StudyProgressUtil.getStudyProgress(this);
        for (int i = 0; i < v4StudyProgressList.size(); i++) {
            V4StudyProgress v4StudyProgress = v4StudyProgressList.get(i);
            updateStudyProgress(v4StudyProgress);
        }
    }

    private void updateStudyProgress(final V4StudyProgress v4StudyProgress) {
        RequestParams requestParams = new RequestParams("http://www.learning-api.example/v4/updateLesson/");
        requestParams.addBodyParameter("client","android");
        requestParams.addBodyParameter("vno", "4.2.0");
        // Sends the record's useritem_id alongside the same client and version fields requestData
        // adds.
        requestParams.addBodyParameter("useritem_id", v4StudyProgress.getUseritem_id());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only when the parsed V4ResBase reports success is this exact record removed;
                // errors and cancellations leave it stored.
                V4ResBase reData = new Gson().fromJson(result, V4ResBase.class);
                if (reData.isSuccess()) {
                    StudyProgressUtil.removeStudyProgress(BaseFragmentActivityV4.this, v4StudyProgress);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**************************提交学习课程结束**************************************/

}

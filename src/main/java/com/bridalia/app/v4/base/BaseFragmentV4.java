/*
 * Abstract fragment base with the same lazily built loading dialog and xUtils POST wrapper as the
 * activity base, plus a single toast shared by every instance. requestData appends client and
 * version fields and routes the result to onRequestSuccess or onRequestFailed by the caller's int
 * type. Here the dialog is closed before the subclass handler runs, and cancellation closes it
 * too.
 */
package com.bridalia.app.v4.base;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseFragmentV4 extends BaseFragment{
    private Dialog progressDialog;
    /**
     * Static, so every fragment of every subclass reuses one Toast: a new message replaces the
     * text of the one already shown instead of queueing another.
     */
    protected static Toast mToast;

    /**
     * 显示加载数据的dialog
     * @param mContext
     * @param msg
     */
    protected void showLoadingDialog(Context mContext, String msg){
        // A null or empty msg becomes "Loading..."; the text is fixed once the dialog is built,
        // and any exception is swallowed.
        try{
            if(TextUtils.isEmpty(msg)){
                msg = "Loading...";
            }
            if(progressDialog == null){
                DialogParam dialogParam = new DialogParam(mContext, msg, true);
                progressDialog = DialogUtil.createLoadingDialog(dialogParam);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }catch (Exception e){

        }
    }

    protected void dismissLoadingDialog(){
        try{
            // progressDialog is nulled only when it was showing, so a hidden dialog object is
            // reused by the next show.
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
     * 异步访问网络,回调处理
     * @param params
     * @param type
     */
    protected void requestData(RequestParams params, final int type){
        if(params != null){
            params.addBodyParameter("client","android");
            params.addBodyParameter("vno","4.2.0");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissLoadingDialog();
                onRequestSuccess(type, s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dismissLoadingDialog();
                onRequestFailed(type, throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {
                dismissLoadingDialog();
            }

            @Override
            public void onFinished() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Subclass entry point for starting its own loading; not called from this class.
     */
    protected abstract void requestData(int type);

    /**
     * 网络访问成功后的回调
     * @param type
     * @param result
     */
    protected abstract void onRequestSuccess(int type, String result);

    /**
     * 网络访问失败后的回调
     * @param type
     * @param ex
     */
    protected abstract void onRequestFailed(int type, Throwable ex);

    /**
     * 显示提示
     *
     * @param text
     */
    public void showToast(String text) {
        if (mToast == null) {
            // Built with this fragment's context on first use; later calls reuse it and reset the
            // duration to long before showing.
            mToast = Toast.makeText(this.getContext(), text, Toast.LENGTH_LONG);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }
}

/*
 * Gives fragments a cached root view, a shared toast, message and loading dialogs, and the same
 * type-keyed HTTP callback scheme as the activity base. onCreateView inflates the layout from
 * getResource once, injects annotated views, then calls init and initListener; later calls return
 * the cached view. requestData posts the params and passes the reply text with its integer type to
 * onRequestSuccess or onRequestFailed, closing the loading dialog on every outcome; unlike the
 * activity base, it does not check for an unauthorized reply.
 */
package com.bridalia.app.v4.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    private Dialog msgDialog;
    private Dialog progressDialog;

    /**
     * 共用的toast
     */
    private static Toast mToast;

    /**
     * 返回xml布局文件,用来inflate
     */
    protected abstract int getResource();

    protected abstract void init(View rootView);

    protected abstract void initListener();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation, injection and init run only the first time; when the fragment's view is
        // recreated, the same view and its state are handed back.
        if (rootView == null) {
            rootView = inflater.inflate(getResource(), null);
            ViewUtils.inject(this, rootView);
            init(rootView);
            initListener();
        }

        // The cached view may still be attached to its previous container, and a view that already
        // has a parent cannot be added to another, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 显示toast消息
     *
     * @param text
     */
    protected void showToast(String text) {
        try {
            if (mToast == null) {
                // The first toast is created with the current activity and kept for all later
                // messages.
                mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 消息对话框
    protected void showMsgDialog(final String msg) {
        DialogParam param = new DialogParam(getContext(), msg, false);
        param.setOkBtnStr("我知道了");
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing OK closes the dialog and finishes the host activity.
                msgDialog.dismiss();
                getActivity().finish();
            }
        });
        msgDialog = DialogUtil.createMessageDialog(param);
        msgDialog.show();
    }

    // 进度条对话框
    protected void showLoadingDialog(Context mContext, String msg) {
        try {
            if (TextUtils.isEmpty(msg)) {
                msg = "Loading...";
            }
            // Built once and reused; msg applies only when no dialog is cached, and dismissal
            // nulls it so the next call uses the new text.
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

    protected void requestData(RequestParams params, final int type) {
        if (params != null) {
            params.addBodyParameter("client", "android");
            params.addBodyParameter("vno", "4.2.0");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                onRequestSuccess(type, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLoadingDialog();
                onRequestFailed(type, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissLoadingDialog();
            }

            @Override
            public void onFinished() {
                // onFinished dismisses again after success, error or cancel; dismissLoadingDialog
                // does nothing when no dialog is showing, so the repeat has no effect.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 根据标记发起请求
     */
    protected abstract void requestData(int type);

    /**
     * 请求失败的回调
     */
    protected abstract void onRequestFailed(int type, Throwable ex);

    /**
     * 请求成功的回调
     */
    protected abstract void onRequestSuccess(int type, String result);
}

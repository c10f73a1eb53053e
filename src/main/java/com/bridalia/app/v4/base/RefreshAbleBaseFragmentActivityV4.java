/*
 * Same retry bar as the plain activity base, built on the fragment-activity base, plus a way to
 * send the user back to login when authorization fails. startLoginForAuthorization sets
 * isBackFromLogin, toasts a non-empty message, finishes any open login screen, opens a new one
 * flagged IS_AUTHORIZATION and finishes this activity. initRefresh must run after the content view
 * is set and before refreshSuccess, refreshFailed or startAnim.
 */
package com.bridalia.app.v4.base;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v4.activities.V4LoginActivity;

public abstract class RefreshAbleBaseFragmentActivityV4 extends BaseFragmentActivityV4 {
    protected ViewGroup refreshLayout;
    private ObjectAnimator anim;
    private ImageView refreshArrow;
    private TextView refreshTxt;
    private boolean isRefreshing = false;
    /**
     * Set before the login screen opens; nothing in this class reads or resets it, so its meaning
     * is left to subclasses.
     */
    protected boolean isBackFromLogin = false;

    protected void initRefresh() {
        refreshLayout = (ViewGroup) findViewById(R.id.v4_layout_refresh);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRefreshing) {
                    isRefreshing = true;
                    onRefreshCalled();
                }
            }
        });
        refreshTxt = (TextView) findViewById(R.id.v4_tv_refresh);
        refreshArrow = (ImageView) refreshLayout.findViewById(R.id.v4_img_refresh);
    }

    protected abstract void onRefreshCalled();

    /**
     * 重新登录
     */
    protected void startLoginForAuthorization() {
        // Uses the default authorization-failure message and false for finishCurr.
        startLoginForAuthorization("权限验证失败,请重新登录", false);
    }

    /**
     * 重新登录
     * @param msg
     * @param finishCurr
     */
    protected void startLoginForAuthorization(String msg, boolean finishCurr) {
        isBackFromLogin = true;
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
        // Finishing the existing login instance first leaves the newly started one as the only
        // login screen.
        if (V4LoginActivity.instance != null) {
            V4LoginActivity.instance.finish();
        }
        Intent intent = new Intent(this, V4LoginActivity.class);
        // The IS_AUTHORIZATION extra tells the login screen it was opened for re-authorization.
        intent.putExtra("IS_AUTHORIZATION", true);
        startActivity(intent);
        finish();
    }

    protected void refreshSuccess() {
        isRefreshing = false;
        stopAnim();
        refreshLayout.setVisibility(View.GONE);
    }

    protected void refreshFailed() {
        isRefreshing = false;
        stopAnim();
        refreshLayout.setVisibility(View.VISIBLE);
        refreshTxt.setText("数据加载失败，点击刷新");
    }

    protected void startAnim() {
        refreshTxt.setText("数据加载中...");
        float currRotation = refreshArrow.getRotation();
        // Folding the current rotation keeps the spin continuous: -450 becomes -90 before turning
        // to -7200 over 12 seconds.
        float rationStart = currRotation % -360f;
        anim = ObjectAnimator.ofFloat(refreshArrow, "rotation", rationStart, -20 * 360f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(12000L);
        anim.start();
    }

    private void stopAnim() {
        if (anim != null) {
            anim.cancel();
        }
    }

    /**
     * Static handler that only forwards messages to the default Handler.
     */
    protected static Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}

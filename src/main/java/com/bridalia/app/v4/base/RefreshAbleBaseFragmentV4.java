/*
 * Fragment version of the retry bar: initRefresh takes the fragment's root view and finds the bar,
 * its text and its arrow inside it, so it must run after that view is inflated. A tap fires
 * onRefreshCalled once until refreshSuccess or refreshFailed resets the guard and stops the spin.
 */
package com.bridalia.app.v4.base;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;

/**
 * 可刷新的Fragment基类
 */
public abstract class RefreshAbleBaseFragmentV4 extends BaseFragmentV4 {
    protected ViewGroup refreshLayout;
    private ObjectAnimator anim;
    private ImageView refreshArrow;
    private TextView refreshTxt;
    /**
     * Guards against repeated taps until one of the refresh result methods clears it.
     */
    private boolean isRefreshing = false;

    /**
     * 初始化刷新
     * @param v 包含刷新布局的根View
     */
    protected void initRefresh(View v) {
        refreshLayout = (ViewGroup) v.findViewById(R.id.v4_layout_refresh);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRefreshing) {
                    isRefreshing = true;
                    onRefreshCalled();
                }
            }
        });
        // Text and arrow are looked up inside the bar itself, not the whole root view.
        refreshTxt = (TextView) refreshLayout.findViewById(R.id.v4_tv_refresh);
        refreshArrow = (ImageView) refreshLayout.findViewById(R.id.v4_img_refresh);
    }

    /**
     * 刷新网络
     */
    protected abstract void onRefreshCalled();

    /**
     * 刷新成功
     */
    protected void refreshSuccess() {
        isRefreshing = false;
        stopAnim();
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * 刷新失败
     */
    protected void refreshFailed() {
        isRefreshing = false;
        stopAnim();
        refreshLayout.setVisibility(View.VISIBLE);
        refreshTxt.setText("数据加载失败，点击刷新");
    }

    protected void startAnim() {
        refreshTxt.setText("数据加载中...");
        float currRotation = refreshArrow.getRotation();
        // The remainder keeps the current rotation's sign, e.g. -450 becomes -90, then the arrow
        // turns linearly to -7200 over 12 seconds.
        float rationStart = currRotation % -360f;
        anim = ObjectAnimator.ofFloat(refreshArrow, "rotation", rationStart, -20 * 360f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(12000L);
        anim.start();
    }

    private void stopAnim() {
        // Does nothing if startAnim never ran; cancel leaves the arrow at its current angle for
        // the next spin to continue from.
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

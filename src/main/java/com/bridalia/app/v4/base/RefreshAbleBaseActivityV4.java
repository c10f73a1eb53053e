/*
 * Activity base adding a tap-to-retry bar: initRefresh binds the bar, and a tap calls
 * onRefreshCalled once until refreshSuccess hides the bar or refreshFailed shows it with a retry
 * message. startAnim spins the arrow while loading. initRefresh must run after the content view is
 * set and before the other methods, which use the views it finds.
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

public abstract class RefreshAbleBaseActivityV4 extends BaseActivityV4 {
    protected ViewGroup refreshLayout;
    private ObjectAnimator anim;
    private ImageView refreshArrow;
    private TextView refreshTxt;
    /**
     * Blocks repeated taps until refreshSuccess or refreshFailed clears it.
     */
    private boolean isRefreshing = false;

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
        // The remainder keeps the sign of the current rotation, so the spin continues from the
        // arrow's visible angle: rotation -450 starts at -90 and turns linearly to -7200 over 12
        // seconds.
        float rationStart = currRotation % -360f;
        anim = ObjectAnimator.ofFloat(refreshArrow, "rotation", rationStart, -20 * 360f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(12000L);
        anim.start();
    }

    private void stopAnim() {
        if (anim != null) {
            // Cancel leaves the arrow at its current angle, which the next startAnim picks up;
            // does nothing if no spin was started.
            anim.cancel();
        }
    }

    /**
     * Static handler with no custom handling; it only forwards messages to the default Handler.
     */
    protected static Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}

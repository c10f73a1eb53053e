/*
 * Base for FragmentActivity screens that provides title bar fields, one shared toast, a
 * self-hiding top tip and the screen width. Subclasses call init() after setContentView, so
 * initTitlebar runs before initComponent. The tip is a TextView added to the top of the content
 * frame. A delayed Handler task hides it, and that task is cancelled on each new tip, on tap and
 * in onDestroy. Unlike BaseAutoLayoutActivity, this class has no network error view, Gson,
 * keyboard or version helpers, and onClick does nothing.
 */
package com.bridalia.app.v4.base;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalia.app.R;

/**
 * v4 FragmentActivity的根基类:标题栏控件、顶部提示、Toast和屏幕宽度。
 * 子类在setContentView之后调用init(),由initTitlebar/initComponent找到各自的控件。
 */
public abstract class BaseAutoLayoutFragmentActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 顶部提示自动隐藏前的停留时间(毫秒)
     */
    protected static final long TIP_DELAY = 2000;

    /**
     * The title bar fields stay null until a subclass assigns them in initTitlebar.
     */
    protected View titlebarView;
    protected ImageView titleBtnLeft;
    protected ImageView titleBtnRight;
    protected TextView titleTxtCenter;
    protected TextView titleTxtRight;

    /**
     * Static and built from the application context, so all screens of this class share one toast
     * and a new message replaces the one on screen; it is separate from BaseAutoLayoutActivity's
     * toast.
     */
    private static Toast mToast;
    private TextView topTipView;
    private final Handler tipHandler = new Handler();
    private final Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            if (topTipView != null) {
                topTipView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 先初始化标题栏,再初始化其他控件
     */
    protected void init() {
        initTitlebar();
        initComponent();
    }

    protected abstract void initTitlebar();

    protected abstract void initComponent();

    /**
     * 点击由子类各自处理(子类会先调用super.onClick),这里没有共用的点击
     */
    @Override
    public void onClick(View v) {
    }

    public void showToast(String text) {
        try {
            if (mToast == null) {
                mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.show();
        } catch (Exception e) {
            // Any exception from building or showing the toast is printed and swallowed instead of
            // reaching the caller.
            e.printStackTrace();
        }
    }

    /**
     * 在内容区顶部显示一条提示:错误为红底,其他为绿底;autoHide为true时TIP_DELAY后隐藏,否则点击隐藏
     */
    public void showTopTip(boolean isError, String msg, boolean autoHide) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // With no content view to attach to, the message is shown as a toast instead.
        if (content == null) {
            showToast(msg);
            return;
        }
        // A new TextView is built the first time, and again once the old one is no longer a child
        // of the content frame, because a detached view would not be visible.
        if (topTipView == null || topTipView.getParent() != content) {
            topTipView = new TextView(this);
            topTipView.setGravity(Gravity.CENTER);
            topTipView.setTextColor(getResources().getColor(R.color.white));
            // This converts 8 dp to pixels; for example, density 2.0 gives 16 px.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            topTipView.setPadding(pad, pad, pad, pad);
            topTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipHandler.removeCallbacks(hideTipTask);
                    v.setVisibility(View.GONE);
                }
            });
            content.addView(topTipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        topTipView.setBackgroundColor(getResources().getColor(isError ? R.color.v4_red : R.color.v4_green));
        topTipView.setText(msg);
        topTipView.setVisibility(View.VISIBLE);
        topTipView.bringToFront();
        // The previous hide is cancelled first; for example, a tip shown 1.5 s after an
        // auto-hiding one still stays the full 2 s.
        tipHandler.removeCallbacks(hideTipTask);
        // Without autoHide, the tip stays until it is tapped or until a later auto-hiding tip
        // replaces it.
        if (autoHide) {
            tipHandler.postDelayed(hideTipTask, TIP_DELAY);
        }
    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    protected void onDestroy() {
        // Removing the pending hide keeps the Handler from running against a destroyed screen.
        tipHandler.removeCallbacks(hideTipTask);
        super.onDestroy();
    }
}

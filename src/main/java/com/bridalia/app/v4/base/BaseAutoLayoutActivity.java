/*
 * Base for AutoLayout activities. It gives subclasses title bar fields, a network error view, a
 * shared toast, a self-hiding top tip bar, soft keyboard helpers, screen width, app version lookup
 * and exit animations. Subclasses call init() after setContentView; it runs initTitlebar and then
 * initComponent, so component setup can rely on the title bar fields. onClick handles only the
 * left title button and is meant to be extended. The top tip lives in the content frame and is
 * hidden by a Handler task that is cancelled on each new tip, on tap and in onDestroy, so no hide
 * runs after the activity is destroyed.
 */
package com.bridalia.app.v4.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * v4 Activity的根基类(AutoLayout):标题栏控件、网络错误布局、顶部提示、Toast、软键盘、屏幕宽度和版本信息。
 * 子类在setContentView之后调用init(),由initTitlebar/initComponent找到各自的控件。
 */
public abstract class BaseAutoLayoutActivity extends AutoLayoutActivity implements View.OnClickListener {
    protected static final String TAG = "BaseAutoLayoutActivity";
    /**
     * 顶部提示自动隐藏前的停留时间(毫秒)
     */
    protected static final long TIP_DELAY = 2000;

    /**
     * A single Gson instance per activity that subclasses reuse for JSON conversion.
     */
    protected Gson gson = new Gson();

    /**
     * The title bar fields stay null here until a subclass assigns them in initTitlebar.
     */
    protected View titlebarView;
    protected ImageView titleBtnLeft;
    protected ImageView titleBtnRight;
    protected TextView titleTxtCenter;
    protected TextView titleTxtRight;
    protected View netErrorLayout;

    // 共用的toast,新消息替换正在显示的消息
    private static Toast mToast;
    /**
     * Created lazily by showTopTip, and recreated when it is no longer a child of the current
     * content view.
     */
    private TextView topTipView;
    private final Handler tipHandler = new Handler();
    /**
     * This only hides the tip; the view stays attached so the next showTopTip can reuse it.
     */
    private final Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            if (topTipView != null) {
                topTipView.setVisibility(View.GONE);
            }
        }
    };
    // finish时是否带退出动画
    private boolean animFinish = true;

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
     * 默认只处理标题栏返回键,子类按需覆盖
     */
    @Override
    public void onClick(View v) {
        // The left title button goes through onBackPressed, so the normal back handling and the
        // exit animation in finish both apply.
        if (v.getId() == R.id.titlebtn_left_act) {
            onBackPressed();
        }
    }

    /**
     * 没有设置netErrorLayout时什么也不做
     */
    protected void displayNetErrorLayout(boolean isError) {
        if (netErrorLayout == null) {
            return;
        }
        // The view is hidden with GONE rather than INVISIBLE, so it frees its layout space when
        // there is no error.
        netErrorLayout.setVisibility(isError ? View.VISIBLE : View.GONE);
    }

    public void showToast(String text) {
        try {
            // The toast is static and built from the application context, so it is shared by every
            // activity of this class without holding any one of them. Later calls only replace its
            // text, so a quick series of messages shows the latest one instead of queueing.
            if (mToast == null) {
                mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在内容区顶部显示一条提示:错误为红底,其他为绿底;autoHide为true时TIP_DELAY后隐藏,否则点击隐藏
     */
    public void showTopTip(boolean isError, String msg, boolean autoHide) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Without a content view there is nowhere to attach the tip, so the message falls back to
        // a toast.
        if (content == null) {
            showToast(msg);
            return;
        }
        // A new TextView is built the first time, and again once the old one has been removed from
        // the content frame, because updating a detached view would show nothing.
        if (topTipView == null || topTipView.getParent() != content) {
            topTipView = new TextView(this);
            topTipView.setGravity(Gravity.CENTER);
            topTipView.setTextColor(getResources().getColor(R.color.white));
            // This converts 8 dp to pixels; for example, density 3.0 gives 24 px on each side.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            topTipView.setPadding(pad, pad, pad, pad);
            topTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipHandler.removeCallbacks(hideTipTask);
                    v.setVisibility(View.GONE);
                }
            });
            // The content frame is a FrameLayout, so these params with Gravity.TOP pin the
            // full-width tip over the top of the page instead of pushing the layout down.
            content.addView(topTipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        topTipView.setBackgroundColor(getResources().getColor(isError ? R.color.v4_red : R.color.v4_green));
        topTipView.setText(msg);
        topTipView.setVisibility(View.VISIBLE);
        // This keeps the tip above any views added to the content frame after it was created.
        topTipView.bringToFront();
        // Any pending hide is cancelled first; otherwise a tip shown 1.5 s after an earlier
        // auto-hiding one would vanish after only 0.5 s.
        tipHandler.removeCallbacks(hideTipTask);
        if (autoHide) {
            tipHandler.postDelayed(hideTipTask, TIP_DELAY);
        }
    }

    protected void hideSoftInputFromWindow(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing input method service makes this a no-op.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showSoftInputFromWindow(View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable in touch mode first so requestFocus can succeed;
        // SHOW_IMPLICIT is only a request that the input method may decline.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public int getScreenWidth() {
        // The width is read from the default display's current metrics, so it follows the present
        // orientation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    protected int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // The version code is 0 whenever the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    protected String getVersionName() {
        PackageInfo info = getPackageInfo();
        // The version name falls back to "0.0.0" when the info or its versionName is missing.
        return info == null || info.versionName == null ? "0.0.0" : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置下一次finish是否带退出动画
     */
    protected void setAnimFinish(boolean animFinish) {
        // The flag persists and applies to every later finish until it is set again.
        this.animFinish = animFinish;
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow super.finish() to affect this exit: hold keeps the
        // screen below still while this one slides out to the right, and (0, 0) turns the
        // animation off.
        super.finish();
        if (animFinish) {
            overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // A pending hide is removed so the Handler does not touch this activity's tip view after
        // destruction.
        tipHandler.removeCallbacks(hideTipTask);
        super.onDestroy();
    }
}

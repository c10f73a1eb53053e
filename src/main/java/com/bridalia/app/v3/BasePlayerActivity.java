/*
 * Abstract base for the video player screens, giving subclasses shared timing and gesture
 * constants, helpers and UI hooks. onCreate records the display size in pixels, so getScreenWidth
 * and getScreenHeight are only meaningful after it has run. Network work goes through
 * requestData(RequestParams, int), which posts with xUtils and passes the integer tag back to the
 * abstract onRequestSuccess or onRequestFailed, so one subclass handler can tell several request
 * kinds apart. The class also offers a shared toast, a reader for the system auto-rotate setting,
 * a slide transition on every startActivity, an animation that shows or hides a progress ring, and
 * an error dialog that closes the screen.
 */
package com.bridalia.app.v3;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSimpleFragmentActivity;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.CircleProgressBar;

import io.vov.vitamio.MediaPlayer;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 播放器基类
 *
 */
public abstract class BasePlayerActivity extends BaseSimpleFragmentActivity implements View.OnClickListener, HandlerMsgTag, View.OnTouchListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    protected static final String TAG = "Z-Player";
    protected static final float PORTRAIT_MODEL_VIDEO_HEIGHT = 200.0f;
    /**
     * Times below are in milliseconds; AUTO_HIDE_INFO_TIME is the length of the displayProgressBar
     * animation.
     */
    protected static final long AUTO_HIDE_CONTROL_BAR_TIME = 4000;
    protected static final double MIN_SCROLL_DISTANCE = 15;

    protected static final int PAGE_SIZE = 15;
    /**
     * Scroll direction codes: horizontal is 0, vertical is 1, and -1 means no direction has been
     * picked.
     */
    protected static final int VERTICAL_SCROLL = 1;
    protected static final int HORIZONTAL_SCROLL = 0;
    protected static final int NO_SCROLL = -1;

    protected static final int VLC_PLAY_DELAY = 3;
    protected static final long AUTO_HIDE_INFO_TIME = 400;
    protected static final long VLC_PLAY_DELAY_TIME = 1000;
    protected static final long PLAYING_PROGRESS_LISTENER_RATE = 180;
    protected static final long VLC_PLAY_TIME_PROGRESS_FREQUENCY = 500;

    /**
     * Separate codes 0, 1 and 2, one for each thing that hides itself automatically.
     */
    protected static final int AUTO_HIDE_VLC_CONTROL_BAR = 0;
    protected static final int AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT = 1;
    protected static final int AUTO_HIDE_TIME_LAYOUT = 2;

    /**
     * Static, so one Toast is shared by all instances of this class; a new message replaces the
     * one on screen instead of queuing behind it.
     */
    protected static Toast mToast;

    protected boolean isFullScreen = false;
    protected boolean isDraging = false;
    protected boolean isAnimating = false;
    protected boolean isActivityDestroy = false;
    protected boolean isActivityPause = false;
    protected boolean once = false;

    protected long pausePosition = -1;

    // 屏幕宽度
    private int screenWidth;
    // 屏幕高度
    private int screenHeight;

    @Override
    public void showToast(String msg) {

        // The first call creates the Toast; later calls reuse it with the new text and a long
        // duration.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_LONG);
        }

        mToast.show();
    }


    protected abstract void initPlayer(String video_url, boolean basic);

    protected abstract void setTextTips(String str, boolean isProgress);

    protected abstract void initViews();

    protected abstract void initVideoControlBar();

    protected abstract void endReached(boolean hasEnd);

    protected abstract void onPlaying();

    protected abstract void updateLastOperatTime();

    protected abstract void displayVideoControlBar(boolean forceShow, boolean haveDelay, ObjectAnimator alphaAnim);

    protected abstract void updateControlBarState(boolean show);

    protected abstract void loadForVtmPlayer();

    protected abstract void requestData(int type);

    protected abstract void onRequestSuccess(int type, String result);

    protected abstract void onRequestFailed(int type, Throwable e);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除默认背景
        getWindow().setBackgroundDrawable(null);

        // 获取屏幕分辨率
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // Pixel size of the default display, read once when the activity is created.
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Returns the system auto-rotate flag, 1 when rotation follows the accelerometer and 0 when it
     * is locked; a missing setting also gives 0.
     */
    protected int getSystemGravity() {
        int gravity = 0;
        try {
            gravity = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);

        } catch (Settings.SettingNotFoundException e) {
        }
        return gravity;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Must follow super.startActivity so the new screen slides in from the right while this
        // one stays still.
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    /****
     * 显示进度条动画
     */
    protected void displayProgressBar(CircleProgressBar circlePb, boolean isHide) {

        float scaleX = 1;
        float scaleY = 2;
        float alpha = 1;
        float tempAlpha = 0;

        if (!isHide) {
            scaleX = 2;
            scaleY = 1;
            alpha = 0;
            tempAlpha = 1;
        }

        ObjectAnimator animScalePbX = ObjectAnimator.ofFloat(circlePb, "scaleX", scaleX, scaleY);
        ObjectAnimator animScalePbY = ObjectAnimator.ofFloat(circlePb, "scaleY", scaleX, scaleY);
        ObjectAnimator animAlphaPbAlpha = ObjectAnimator.ofFloat(circlePb, "alpha", alpha, tempAlpha);

        AnimatorSet animScaleSet = new AnimatorSet();

        // All three animators run together over AUTO_HIDE_INFO_TIME (400 ms).
        animScaleSet.play(animScalePbX)
                .with(animScalePbY)
                .with(animAlphaPbAlpha);

        animScaleSet.setDuration(AUTO_HIDE_INFO_TIME);
        animScaleSet.start();
    }

    /**
     * Sends a POST and echoes type to the matching result hook; a cancelled request reaches
     * neither hook, because onCancelled is empty.
     */
    protected void requestData(RequestParams params, final int type) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onRequestSuccess(type, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * Kept as a field so the OK button's listener can dismiss the same dialog it belongs to.
     */
    private Dialog msgDialog;
    /**
     * Shows msg with a single OK button; pressing it dismisses the dialog and finishes the
     * activity.
     */
    protected void showMsgDialog(String msg) {

        DialogParam param = new DialogParam(this, msg, false);
        param.setOkBtnStr("我知道了");
        param.setOkBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
                finish();
            }
        });

        // Assigned before show(), so msgDialog is already set by the time the button can be
        // clicked.
        msgDialog = DialogUtil.createMessageDialog(param);
        msgDialog.show();
    }
}

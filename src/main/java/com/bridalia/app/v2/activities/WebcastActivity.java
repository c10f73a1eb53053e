/*
 * Hosts a live webcast room. It reads a cast description from the launching intent, initializes
 * the RT SDK with it through RtComp, and joins the room once onInited supplies the join parameter;
 * it then shows video along with public or private chat. SDK callbacks arrive through an
 * RtSimpleImpl subclass and the chat callback methods, and are turned into tip text, dialogs or
 * handler messages. mHandler is the hub that runs send-button updates, list scrolling, control-bar
 * hiding, orientation changes and forced leaves on the UI thread. Full-screen state follows
 * orientation: requests rotate the screen, and onConfigurationChanged resizes the video area and
 * shows or hides the chat panes.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.callback.IChatCallBack;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.room.RTRoom;
import com.gensee.room.RtSdk;
import com.gensee.room.RtSimpleImpl;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.rtdemo.AlertUtil;
import com.gensee.rtdemo.adapter.GridViewAvatarAdapter;
import com.gensee.rtdemo.chat.PrivateChatManager;
import com.gensee.rtdemo.chat.PrivateChatMessage;
import com.gensee.rtdemo.chat.PublicChatManager;
import com.gensee.rtdemo.chat.PublicChatMessage;
import com.gensee.rtlib.ChatResource;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.RTLog;
import com.gensee.view.ChatEditText;
import com.gensee.view.GSVideoView;
import com.bridalia.app.R;
import com.bridalia.app.v2.cast.OnChatAdapter;
import com.bridalia.app.v2.entity.CastInfoEntity;
import com.bridalia.app.v2.utils.DisplayUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.base.BaseAutoLayoutActivity;

import java.util.Calendar;

/**
 * RtComp.Callback receives the init result (onInited or onErr), and IChatCallBack receives sent
 * and incoming chat. The activity itself is passed as the OnTaskRet listener for chat sends.
 * selectAvatar and onTaskRet have empty bodies.
 */
public class WebcastActivity extends BaseAutoLayoutActivity implements RtComp.Callback, IChatCallBack,
        GridViewAvatarAdapter.SelectAvatarInterface, OnTaskRet {

    public static RtSdk mRTSdk2;
    /**
     * Static, so it holds the nickname from the most recently created instance; it is assigned in
     * onCreate once the cast info is known to be present.
     */
    public static String currNickName = "";
    /**
     * Handled by the first switch in mHandler; onRelease sends it with the release reason stored
     * under "reason" in the message data.
     */
    private static final int WHAT_LEAVE_CAST = 0;
    private static final int AUTO_HIDE_CONTROL_BAR = 3;
    /**
     * Milliseconds without a touch on the video area before the full-screen title bar is hidden.
     */
    private static final long AUTO_HIDE_CONTROL_BAR_DELAY = 4000;
    private static final boolean HIDE_KEYBORD_WHEN_SEND = true;
    /**
     * In dp; setPortraitModel converts it with DisplayUtil.dip2px for the portrait video height.
     */
    private static final float PORTRAIT_MODEL_VIDEO_HEIGHT = 203;
    private RtSimpleImpl simpleImpl;
    private RtSdk rtSdk;

    /**
     * Read only in onCreate; while true, autoJoin starts SDK initialization there.
     */
    private boolean autoJoinAble = true;
    private boolean isCasting = false;//是否开始直播
    private boolean isVideoPlaying = false;//视频是否正在播放

    private boolean isFullScreen = false;
    private ViewGroup mVideoLayout;
    private View chatInputLayout;
    private View chatListLayout;
    private View webcastTipLayout;
    private GSVideoView videoView;
    private TextView errorTip;
    private Resources res;

    private ChatEditText mChatEditText;
    private Button castSendBtn;

    private Dialog msgDialog;
    private Dialog exitConfirmDialog;

    /**
     * Stamped by updateLastOperatTime; the delayed hide runnable measures elapsed time from this
     * value.
     */
    private long lastOperatTime = 0;
    /**
     * Set only in onPause and never cleared in this class, so onResume reopens audio and video
     * only after at least one pause, not on the first resume after onCreate.
     */
    private boolean pauseByUser = false;
    /**
     * True between onPause and onResume; onRoomJoin and isLiving check it so that a join or live
     * start while in the background still leaves the speaker closed and video undisplayed.
     */
    private boolean isPaused = false;

    private CastInfoEntity mCastInfo;
    private ViewGroup mTopPadding;
    protected View mTitlebarView;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LEAVE_CAST:
                    int reason = msg.getData().getInt("reason");
                    // Reason 0 shows nothing. Any other reason builds a one-button dialog whose
                    // button runs customBack to close the activity; reason 1, reason 3 and all
                    // other values each get their own message.
                    if (reason != 0) {
                        DialogParam param = new DialogParam(WebcastActivity.this, "", false);
                        param.setOkBtnStr(getString(R.string.txt_i_know));
                        param.setOkBtnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customBack();
                            }
                        });
                        if (reason == 1) {
                            param.setMsg("你被管理员踢出了直播教室");
                        } else if (reason == 3) {
                            param.setMsg("直播已结束");
                        } else {
                            param.setMsg("与直播教室失联");
                        }
                        msgDialog = DialogUtil.createMessageDialog(param);
                        // Dismissing an open exit confirmation first leaves the release dialog as
                        // the only one on screen.
                        if (exitConfirmDialog != null && exitConfirmDialog.isShowing()) {
                            exitConfirmDialog.dismiss();
                        }
                        msgDialog.show();
                    }
                    break;
                default:
                    break;
            }
            switch (msg.what) {
                case WHAT_SMOOTH_SCROLL:
                    // Requests a scroll toward the end of the chat list, so the newest message
                    // comes into view.
                    mContextListView.smoothScrollToPosition(Integer.MAX_VALUE);
                    break;
                case AUTO_HIDE_CONTROL_BAR:
                    // The runnable checks real elapsed time instead of trusting the delay.
                    // updateLastOperatTime removes only the queued message, not runnables already
                    // posted. Example: a tap at t=0 and another at t=3000 leave the first runnable
                    // firing at 4000, where it sees 1000 ms elapsed and keeps the bar.
                    postDelayed(new Runnable() {
                        public void run() {
                            // 超过4秒没有对视频区域进行操作，且处于全屏播放，则控制条消失
                            if (System.currentTimeMillis() - lastOperatTime >= AUTO_HIDE_CONTROL_BAR_DELAY
                                    && isFullScreen) {
                                mTitlebarView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, AUTO_HIDE_CONTROL_BAR_DELAY);
                    break;

                case WHAT_UPDATE_SEND_BTN_STATE:
                    // msg.obj is the CharSequence from the text watcher; trimming keeps the button
                    // disabled for whitespace-only input.
                    CharSequence cs = (CharSequence) msg.obj;
                    if (TextUtils.isEmpty(cs.toString().trim())) {
                        // The isEnabled checks mean the color is changed only when the enabled
                        // state flips, not on every keystroke.
                        if (castSendBtn.isEnabled()) {
                            castSendBtn.setEnabled(false);
                            castSendBtn.setTextColor(res.getColor(R.color.C2));
                        }
                    } else {
                        if (!castSendBtn.isEnabled()) {
                            castSendBtn.setEnabled(true);
                            castSendBtn.setTextColor(res.getColor(R.color.white));
                        }
                    }
                    break;
                // Sent after each orientation request; the requested fixed orientation stays in
                // force for 2000 ms before message 2031627 may replace it.
                case 2031626:
                    // 延迟2秒后再按系统重力感应设置屏幕方向
                    sendEmptyMessageDelayed(2031627, 2000);
                    break;
                case 2031627:
                    // ACCELEROMETER_ROTATION equal to 1 means system auto-rotate is on, so the
                    // sensor decides. Otherwise the screen is locked to landscape or portrait
                    // according to isFullScreen.
                    if (getSystemGravity() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        if (isFullScreen) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns true only for Enter, so every other key reaches the edit text normally.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isEnter = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                sendChat();
                isEnter = true;
            }
            return isEnter;
        }
    };

    /**
     * Assigned from onRoomJoin's user info.
     */
    private UserInfo self;
    // -1000 表示公共聊天（发给所有人）
    private long mUserID = -1000L;
    /**
     * Alias of rtSdk assigned in initChat; sendChat and onChatToPersion use this reference.
     * mUserID above is assigned only at its declaration, so sendChat in this class goes to the
     * public chat.
     */
    private RtSdk mRtSdk;
    private OnChatAdapter mOnChatAdapter;
    private ListView mContextListView;

    @SuppressLint("HandlerLeak")
    public Handler mChatHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mOnChatAdapter == null) {
                mOnChatAdapter = new OnChatAdapter(WebcastActivity.this, mHandler, mContextListView);
            }
            mOnChatAdapter.init(mUserID);
        }
    };

    /**
     * Watches the system auto-rotate setting; registered in onCreate and unregistered in
     * onDestroy. A change sends 2031627 directly, so the new setting applies without the
     * two-second wait.
     */
    private ContentObserver autoRotateObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mHandler.sendEmptyMessage(2031627);
        }
    };
    private ContentResolver mContentResolver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcast);
        // Without the extra, the activity toasts and finishes before any SDK object exists.
        // onDestroy still runs afterwards, which is why it null-checks simpleImpl and wraps the
        // observer unregister in a try.
        mCastInfo = (CastInfoEntity) getIntent().getSerializableExtra("CAST_OBJECT");
        if (mCastInfo == null) {
            showToast("直播信息错误");
            finish();
            return;
        } else {
            currNickName = mCastInfo.getNickName();
        }
        // UI work from these callbacks goes through setTipsMsg, runOnUiThread or mHandler rather
        // than touching views directly.
        simpleImpl = new RtSimpleImpl() {

            @Override
            public Context onGetContext() {
                return getBaseContext();
            }

            @Override
            protected void onVideoStart() {
                isLiving();
            }

            @Override
            protected void onVideoEnd() {
                isVideoPlaying = false;
                GenseeLog.d(TAG, "onVideoEnd");
                setTipsMsg("暂无直播画面");
            }

            @Override
            public void onRoomJoin(final int result, UserInfo self, boolean svrFailover) {
                GenseeLog.d(TAG, "onRoomJoin");
                super.onRoomJoin(result, self, svrFailover);
                WebcastActivity.this.self = self;

                // If the activity is already closing when the join completes, the room is left at
                // once instead of showing any result.
                if (isFinishing()) {
                    simpleImpl.leave(false);
                } else {
                    // Joined while in the background: silence audio and hide video, matching what
                    // onPause does.
                    if (isPaused) {
                        rtSdk.audioCloseSpeaker(null);
                        simpleImpl.unDisplayVideo();
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            String reason = null;
                            // Result 0 shows a success tip and returns without a dialog, because
                            // reason stays null. Codes 1 to 6 and any other code show an alert
                            // whose button leaves the room.
                            switch (result) {
                                case 0:
                                    setTipsMsg("加入直播教室成功");
                                    break;
                                case 1:
                                    reason = "加入失败，重试或联系管理员";
                                    break;
                                case 2:
                                    reason = "直播间已被锁定";
                                    break;
                                case 3:
                                    reason = "老师已经加入，请以其他身份加入";
                                    break;
                                case 4:
                                    reason = "人数已满，联系管理员";
                                    break;
                                case 5:
                                    reason = "编码不匹配";
                                    break;
                                case 6:
                                    reason = "已经超过直播结束时间";
                                    break;

                                default:
                                    // Unknown codes put the numeric result into the alert text.
                                    reason = "其他结果码：" + result + "，请联系管理员";
                                    break;
                            }
                            if (reason == null) {
                                return;
                            }

                            AlertUtil.showDialog(WebcastActivity.this, reason,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            leave(false);
                                        }
                                    }, null);
                        }
                    });
                }

            }

            @Override
            public void onRoomPublish(State s) {
                super.onRoomPublish(s);
                // State 1 means live and goes through isLiving; states 0, 2 and 3 only change the
                // tip text; any other value is ignored.
                byte castState = s.getValue();
                switch (castState) {
                    case 2:
                        setTipsMsg("直播已停止");
                        break;
                    case 3:
                        setTipsMsg("直播暂停");
                        break;
                    case 1:
                        isLiving();
                        break;
                    case 0:
                        setTipsMsg("直播未开始");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onJoin(boolean result) {
                // Only a failed join is reported; success is handled in onRoomJoin.
                if (!result) {
                    setTipsMsg("进入直播教室失败，请退出后重试");
                }
            }

            @Override
            protected void onRelease(int reason) {
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_LEAVE_CAST;
                msg.getData().putInt("reason", reason);
                mHandler.sendMessage(msg);
            }
        };
        // This SDK handle serves audio control and, through the mRtSdk alias, chat.
        rtSdk = simpleImpl.getRtSdk();
        res = getResources();

        // setTipsMsg and setVideoView below use views assigned in initComponent and initTitlebar,
        // so those must already have run by this point.
        super.init();
        setTipsMsg("正在加入直播房间...");

        ChatResource.initChatResource(this);

        // Starts asynchronous initialization; RtComp later calls onInited, which joins the room,
        // or onErr.
        if (autoJoinAble) {
            autoJoin();
        }
        simpleImpl.setVideoView(videoView);

        simpleImpl.getRtSdk().setQACallback(null);

        initChat();

        // The observer is registered with notifyForDescendants set to true.
        mContentResolver = getContentResolver();
        mContentResolver.registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                autoRotateObserver);//横竖屏切换

    }

    /**
     * Marks the cast as started, clears the tip, and removes any delayed 2031627 before sending it
     * immediately, so the orientation rule is applied once, now. If the activity is paused, it
     * then silences audio and video again.
     */
    protected void isLiving() {
        isCasting = true;
        isVideoPlaying = true;
        GenseeLog.d(TAG, "isLiving");
        setTipsMsg("");
        mHandler.removeMessages(2031627);
        mHandler.sendEmptyMessage(2031627);

        if (isPaused) {
            rtSdk.audioCloseSpeaker(null);
            simpleImpl.unDisplayVideo();
        }
    }

    protected void onResume() {
        super.onResume();
        // isPaused is cleared first. Audio and video are reopened only when an earlier onPause
        // closed them.
        isPaused = false;
        if (pauseByUser) {
            try {
                rtSdk.audioOpenSpeaker(null);
                simpleImpl.displayVideo();
            } catch (Exception e) {// 状态异常
                e.printStackTrace();
            }
            // The chat input is restored 150 ms later, only in portrait and only once casting has
            // begun, mirroring the delayed hide in onPause.
            if (!isFullScreen && chatInputLayout != null && isCasting) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        chatInputLayout.setVisibility(View.VISIBLE);
                    }
                }, 150);
            }
        }
    }

    protected void onPause() {
        super.onPause();
        pauseByUser = true;
        isPaused = true;
        // Exceptions from the SDK here are printed and ignored, so the lifecycle call still
        // completes.
        try {
            rtSdk.audioCloseSpeaker(null);
            simpleImpl.unDisplayVideo();
        } catch (Exception e) {// 状态异常
            e.printStackTrace();
        }
        if (chatInputLayout != null) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    chatInputLayout.setVisibility(View.INVISIBLE);
                }
            }, 150);
        }
    }

    /**
     * Built lazily on first use and reused afterwards: OK dismisses the dialog and leaves the
     * cast, Cancel only dismisses it.
     */
    private void initConfirmDialog() {
        DialogParam param = new DialogParam(this, getString(R.string.exit_confirm_webcast), false);
        param.setOkBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitConfirmDialog.dismiss();
                leaveCast();
            }
        });
        param.setCancelBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitConfirmDialog.dismiss();
            }
        });
        exitConfirmDialog = DialogUtil.createConfirmDialog(param);
    }

    private void leaveCast() {
        customBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_mole:
                hideSoftInputFromWindow(mChatEditText);
                break;

            case R.id.titlebtn_left_act:
                fullScreenByUser();
                break;

            case R.id.surface_layout:
                // Hiding the bar does not touch the timer; showing it stamps the time and
                // schedules the auto-hide check.
                if (isFullScreen) { // 全屏状态时点击切换控制区域的显示，显示后4秒无操作自动隐藏
                    if (mTitlebarView.getVisibility() == View.VISIBLE) {
                        mTitlebarView.setVisibility(View.INVISIBLE);
                    } else {
                        mTitlebarView.setVisibility(View.VISIBLE);
                        updateLastOperatTime();
                    }
                }
                break;

            case R.id.btn_cast_send:
                sendChat();
                break;
            case R.id.titlebtn_right_act:
                // In full screen the close button only leaves full screen; the exit confirmation
                // appears only in portrait.
                if (isFullScreen) {
                    fullScreenByUser();
                } else {
                    if (exitConfirmDialog == null) {
                        initConfirmDialog();
                    }
                    exitConfirmDialog.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Stamps the time and replaces any queued hide message, so each call schedules a fresh
     * four-second check through mHandler.
     */
    private void updateLastOperatTime() {
        lastOperatTime = System.currentTimeMillis();
        mHandler.removeMessages(AUTO_HIDE_CONTROL_BAR);
        mHandler.sendEmptyMessage(AUTO_HIDE_CONTROL_BAR);
    }

    @Override
    public void onBackPressed() {
        // Back in full screen forces portrait instead of exiting. Message 2031626 then hands
        // control back to the auto-rotate rule after 2000 ms, and isFullScreen is left for
        // setPortraitModel to clear.
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mHandler.sendEmptyMessage(2031626);
        } else {
            if (exitConfirmDialog == null) {
                initConfirmDialog();
            }
            exitConfirmDialog.show();
        }
    }

    private void customBack() {
        // Calls the superclass back handling, skipping this class's confirmation and full-screen
        // logic, and then sets the exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_bottom_out);
    }

    protected void initTitlebar() {
        mTopPadding = (ViewGroup) findViewById(R.id.titlebar_padding_top);
        mTitlebarView = findViewById(R.id.titlebar_webcast);
        titleBtnLeft = (ImageView) mTitlebarView.findViewById(R.id.titlebtn_left_act);//全屏切换
        titleBtnRight = (ImageView) mTitlebarView.findViewById(R.id.titlebtn_right_act);//关闭
        titleBtnLeft.setOnClickListener(this);
        titleBtnRight.setOnClickListener(this);
        initSystemBar();
        LogUtil.d(TAG, "initTitlebar complete");
    }

    private void initSystemBar() {
        try {
            // On API 19 and above, the padding view is sized to the status bar height and made
            // visible.
            if (Build.VERSION.SDK_INT >= 19) {
                ViewGroup.LayoutParams lp = mTopPadding.getLayoutParams();
                int top = ScreenUtils.getStatusHeight(this);
                lp.height = top;
                mTopPadding.setLayoutParams(lp);
                mTopPadding.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initComponent() {
        videoView = (GSVideoView) findViewById(R.id.surface_casting_cus);//视频显示区域
        errorTip = (TextView) findViewById(R.id.webcast_error_tip);//视频显示面的提示Textview
        webcastTipLayout = findViewById(R.id.webcast_tip_layout);//视频显示面的提示区域

        mChatEditText = (ChatEditText) findViewById(R.id.edit_cast);
        mChatEditText.setOnKeyListener(mKeyListener);
        castSendBtn = (Button) findViewById(R.id.btn_cast_send);
        castSendBtn.setOnClickListener(this);

        mVideoLayout = (ViewGroup) findViewById(R.id.surface_layout);//包裹播放区域视频View
        chatInputLayout = findViewById(R.id.layout_cast_im);//聊天输入区域
        chatListLayout = findViewById(R.id.chat_list_layout);
        simpleImpl.setVideoView(videoView);
        mVideoLayout.setOnClickListener(this);

        // Each change posts the current text after removing any pending update, so only the latest
        // text is evaluated.
        mChatEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_UPDATE_SEND_BTN_STATE;
                msg.obj = s;
                mHandler.removeMessages(WHAT_UPDATE_SEND_BTN_STATE);
                mHandler.sendMessage(msg);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.my_mole).setOnClickListener(this);
    }

    /**
     * Hides the keyboard and sends the trimmed text, public when mUserID is -1000 and private
     * otherwise, with this activity as the completion listener. Whitespace-only text sends
     * nothing, but the field is still cleared and the list scroll is still scheduled after
     * SMOOTH_DELAY.
     */
    private void sendChat() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (HIDE_KEYBORD_WHEN_SEND) {
                imm.hideSoftInputFromWindow(mChatEditText.getApplicationWindowToken(), 0);
            }
        }
        final String chatText = mChatEditText.getChatText().toString().trim();
        final String richText = mChatEditText.getRichText().toString().trim();
        if (!TextUtils.isEmpty(chatText)) {
            if (mUserID == -1000L) {
                mRtSdk.chatWithPublic(chatText, richText, this);
            } else {
                mRtSdk.chatWithPersion(chatText, richText, mUserID, this);
            }
        }
        mChatEditText.setText("");
        mHandler.removeMessages(WHAT_SMOOTH_SCROLL);
        mHandler.sendEmptyMessageDelayed(WHAT_SMOOTH_SCROLL, SMOOTH_DELAY);
    }

    /**
     * Runs on the UI thread. Null or empty text hides the tip area, and any other text shows it
     * with that message.
     */
    private void setTipsMsg(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(msg)) {
                    webcastTipLayout.setVisibility(View.GONE);
                } else {
                    webcastTipLayout.setVisibility(View.VISIBLE);
                }
                errorTip.setText(msg);
            }
        });
    }

    /**
     * Each cleanup step has its own try, so a failure while leaving the room does not skip
     * unregistering the rotation observer.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (exitConfirmDialog != null && exitConfirmDialog.isShowing()) {
                exitConfirmDialog.dismiss();
            }
            if (simpleImpl != null) {
                simpleImpl.leave(false);
            }
            mHandler.removeMessages(2031626);
        } catch (Exception e) {
        }
        try {
            mContentResolver.unregisterContentObserver(autoRotateObserver);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the init parameters from the cast info with the training service type; RtComp reports
     * back to this activity through onInited or onErr.
     */
    private void autoJoin() {
        String account = "YOUR_LOGIN_ACCOUNT";
        String pwd = "YOUR_LOGIN_PASSWORD";
        InitParam p = new InitParam();
        p.setDomain(mCastInfo.getDomain());//域名
        p.setNumber(mCastInfo.getRoom_num());//房间号
        p.setLoginAccount(account);//入会用户Id
        p.setLoginPwd(pwd);//密码
        p.setNickName(mCastInfo.getNickName());
        p.setJoinPwd(mCastInfo.getJoin_pwd_client());
        p.setServiceType(ServiceType.ST_TRAINING);
        RtComp comp = new RtComp(getApplicationContext(), this);
        comp.initWithGensee(p);
    }

    private void showToastOnUiThread(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(WebcastActivity.this, msg, 1).show();
            }
        });
    }

    /**
     * Codes 4, -104 and 0 map to string resources; any other code shows the generic message with
     * the number appended.
     */
    @Override
    public void onErr(int errCode) {
        RTLog.d(TAG, "onErr = " + errCode);

        String errorMsg = "初始化错误，错误码：" + errCode;
        switch (errCode) {
            case 4:
                errorMsg = getString(R.string.err_token);
                break;
            case -104:
                errorMsg = getString(R.string.txt_network_error);
                break;
            case 0:
                // 码不存在
                errorMsg = getString(R.string.room_not_existent);
                break;

            default:
                break;
        }
        setTipsMsg(errorMsg);
    }

    @Override
    public void onInited(String rtParam) {
        RTLog.d(TAG, "rtParam = " + rtParam);
        // Joins with an empty first argument and the parameter string returned by initialization.
        simpleImpl.joinWithParam("", rtParam);
    }

    private void initChat() {
        mContextListView = (ListView) findViewById(R.id.chat_context_listview);
        mRtSdk = rtSdk;
        mRtSdk.setChatCallback(this);//注册聊天
    }

    @Override
    public void onTaskRet(boolean arg0, int arg1, String arg2) {
    }

    @Override
    public void onChatEnable(boolean enable) {
        System.out.println("enable:" + enable);
    }

    @Override
    public void onChatJoinConfirm(boolean bRet) {
    }

    @Override
    public void onChatToPersion(long receiveId, String msg, String rich) {// 向指定人发送信息
        PrivateChatMessage message = new PrivateChatMessage();
        message.setText(msg);
        message.setTime(Calendar.getInstance().getTimeInMillis());
        message.setSendUserId(RTRoom.getIns().getUserId());
        message.setRich(rich);
        message.setReceiveUserId(receiveId);
        message.setSendUserName(mRtSdk.getSelfUserInfo().getName());

        PrivateChatManager.getIns().addMsg(receiveId, message);

        mChatHandler.sendEmptyMessage(0);
    }

    public void onChatWithPersion(UserInfo userInfo, String msg, String rich) {
        PrivateChatMessage message = new PrivateChatMessage();

        message.setText(msg);
        message.setTime(Calendar.getInstance().getTimeInMillis());

        message.setSendUserId(userInfo.getId());
        message.setRich(rich);
        message.setSendUserName(userInfo.getName());
        PrivateChatManager.getIns().addMsg(userInfo.getId(), message);
        // An incoming private message refreshes the list only when the open conversation is with
        // its sender. With mUserID at -1000, only the public thread is shown.
        if (mUserID == userInfo.getId()) {
            mChatHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onChatWithPublic(UserInfo userInfo, String msg, String rich) {
        PublicChatMessage mPublicChatMessage = new PublicChatMessage();

        mPublicChatMessage.setText(msg);
        mPublicChatMessage.setRich(rich);
        mPublicChatMessage.setSendUserName(userInfo.getName());
        mPublicChatMessage.setTime(Calendar.getInstance().getTimeInMillis());

        PublicChatManager.getIns().addMsg(mPublicChatMessage);
        // Public messages are always stored, but the list refreshes only while the public
        // conversation is selected.
        if (mUserID == -1000L) {
            mChatHandler.sendEmptyMessage(0);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the chat panes and close button and restores the normal-size video;
        // landscape hides them and fills the screen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            chatInputLayout.setVisibility(View.VISIBLE);
            chatListLayout.setVisibility(View.VISIBLE);
            titleBtnLeft.setImageResource(R.drawable.cast_full_in);
            titleBtnRight.setVisibility(View.VISIBLE);
            mTopPadding.setVisibility(View.VISIBLE);

            setPortraitModel();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chatInputLayout.setVisibility(View.GONE);
            chatListLayout.setVisibility(View.GONE);
            titleBtnLeft.setImageResource(R.drawable.cast_full_out);
            titleBtnRight.setVisibility(View.GONE);
            mTopPadding.setVisibility(View.GONE);
            setLandscapeModel();
        }
        // Both orientations show the title bar and start the hide check. In portrait the check
        // does nothing, because isFullScreen is false by then.
        mTitlebarView.setVisibility(View.VISIBLE);
        updateLastOperatTime();
    }

    public void setPortraitModel() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams paramsOuter = mVideoLayout.getLayoutParams();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        paramsOuter.width = dm.widthPixels;
        // Example: 203 dp on a density-2.0 screen gives a video area about 406 px tall, assuming
        // dip2px scales by density.
        paramsOuter.height = DisplayUtil.dip2px(this, PORTRAIT_MODEL_VIDEO_HEIGHT);
        mVideoLayout.setLayoutParams(paramsOuter);
        isFullScreen = false;
    }

    public void setLandscapeModel() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams paramsOuter = mVideoLayout.getLayoutParams();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        paramsOuter.width = dm.widthPixels;
        // Landscape uses the full display size from the metrics.
        paramsOuter.height = dm.heightPixels;
        mVideoLayout.setLayoutParams(paramsOuter);
        isFullScreen = true;
    }

    /**
     * The flag flips before the rotation request, so the later 2031627 message picks the matching
     * fixed orientation when auto-rotate is off.
     */
    private void fullScreenByUser() {
        if (isFullScreen) {
            isFullScreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            isFullScreen = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mHandler.sendEmptyMessage(2031626);
    }

    /**
     * A missing setting leaves the value at 0, which callers treat as auto-rotate off.
     */
    private int getSystemGravity() {
        int systemGravity = 0;
        try {
            systemGravity = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
        }
        return systemGravity;
    }

    @Override
    public void selectAvatar(String sAvatar, Drawable resId) {
    }

    /**
     * Milliseconds between sending a chat and scrolling the list.
     */
    public static final long SMOOTH_DELAY = 200;
    public static final int WHAT_SMOOTH_SCROLL = 1;
    private static final int WHAT_UPDATE_SEND_BTN_STATE = 4;
}

/*
 * Runs a live classroom session on the Gensee SDK. Once the audio and camera permissions are
 * granted, it builds an InitParam and lets RtComp turn it into an rtParam. It then initializes
 * RtSdk with that rtParam, registers this activity for the video, audio, chat, screen-share, LOD
 * and Q&A callbacks, and joins the room. After a successful join the mic is opened, a one-second
 * timer thread starts, and the screen waits for another user; the latest other user to join
 * becomes targetUserId, whose camera frames are drawn in videoViewCast, while screen-share frames
 * go to videoViewAs. Visibility and text changes triggered by SDK callbacks and the timer are
 * posted as numbered messages to handler. A failed join, a room leave or a back press before
 * joining ends in release(), which releases RtSdk and then finishes the activity.
 */
package com.bridalia.app.v4.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IQACallback;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.room.RtSdk;
import com.gensee.routine.LiveodItem;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSVideoView;
import com.gensee.view.LocalVideoViewEx;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.utils.Util;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.util.List;

/**
 * One instance serves as the callback object for every SDK interface it implements; many of these
 * callbacks have empty bodies and ignore their events.
 */
public class LiveActivity extends FragmentActivity implements RtComp.Callback, IRoomCallBack, IAudioCallBack,
        IChatCallBack, IAsCallBack, IVideoCallBack, ILodCallBack, IQACallback, OnClickListener, OnTouchListener {
    /**
     * Intent extra keys: ROOM_NUMBER is read into room_number and becomes the number or live id,
     * and TOKEN is passed to the SDK as the join password.
     */
    public static final String ROOM_NUMBER = "ROOM_NUMBER";
    public static final String TOKEN = "TOKEN";

    private TextView tvTime;// 计时
    private UserInfo self;
    private GSVideoView videoViewAs;
    private GSVideoView videoViewCast;
    private LocalVideoViewEx localVideoView;
    private Dialog exitDialog;// 点击退出键弹出的框
    /**
     * Connection settings filled in by initData and copied one by one into the InitParam.
     */
    private String domainString, numString, accountString, pwdString, nickString, joinPwdString, kStrng;
    /**
     * Set from the join result and used to leave the local user out of user-join and video-join
     * handling.
     */
    private long myUserId;//我的userId
    private boolean isVideoOpened = false;//是否打开视频流
    /**
     * Like isVideoOpened, this flips only when the SDK task reports success, except that
     * onRoomJoin sets it directly after opening the mic.
     */
    private boolean isMicOpened = false;// 是否打开了麦克风
    /**
     * Seconds of live time, counted up by message 5 only while isLiving is true; it is not reset
     * when the other user leaves, so the clock pauses and resumes.
     */
    private int liveTime = 0;// 直播时间

    private boolean isToolBarOpen = true;

    private ServiceType serviceType = ServiceType.ST_TRAINING;

    /**
     * Id of the most recent other user to join; onRoomJoin never sets it, so the display and frame
     * checks keyed on it match nobody until another user joins.
     */
    private long targetUserId;
    private String token;

    private TextView tvWaiting;//等待老师连接
    /**
     * Switched by messages 3 and 4 on the main thread and read by the timer thread to decide
     * whether to send a tick.
     */
    private boolean isLiving = false;//直播状态

    private LinearLayout ll_tool_bar;

    private String room_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // rtSdk, the intent extras and the whole SDK setup are created only in the grant callback,
        // so a refused request finishes the activity with rtSdk still null; the exit dialog below
        // is built in both cases.
        PermissionUtil.getInstance().request(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, new PermissionResultCallBack() {
            @Override
            public void onPermissionGranted() {
                rtSdk = new RtSdk();
                room_number = getIntent().getStringExtra(ROOM_NUMBER);
                token = getIntent().getStringExtra(TOKEN);
                initView();
                initData();
            }
            @Override
            public void onPermissionGranted(String... permissions) {
            }
            @Override
            public void onPermissionDenied(String... permissions) {
                Util.toastMessage(LiveActivity.this, "权限获取失败!");
                LiveActivity.this.finish();
            }
            @Override
            public void onRationalShow(String... permissions) {
                Util.toastMessage(LiveActivity.this, "权限获取失败!");
                LiveActivity.this.finish();
            }
        });

        // OK dismisses the dialog and goes through onBackPressed, so leaving from the exit button
        // follows the same path as the back key.
        DialogParam param = new DialogParam(this, "点击确定退出", false);
        param.setTitle("确定退出?");
        param.setOkBtnStr("确定");
        param.setOkBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                LiveActivity.this.onBackPressed();
            }
        });
        param.setCancelBtnStr("取消");
        param.setCancelBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog = DialogUtil.createConfirmDialogForUpdate(param);
    }

    private void changeToolBarStatus() {
        // Each call inverts the flag: the toolbar starts visible, the first tap hides it (GONE)
        // and the next tap shows it again.
        isToolBarOpen = !isToolBarOpen;
        ll_tool_bar.setVisibility(isToolBarOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        tvWaiting = (TextView) findViewById(R.id.tv_waiting);

        //计时
        tvTime = (TextView) findViewById(R.id.tv_time);

        // 本地视频窗口
        localVideoView = (LocalVideoViewEx) findViewById(R.id.locVideo);
        localVideoView.setOrientation(1);

        // 文档和视频
        videoViewAs = (GSVideoView) findViewById(R.id.videoAs);
        videoViewCast = (GSVideoView) findViewById(R.id.videoCasting);
        videoViewCast.setRenderMode(GSVideoView.RenderMode.RM_FILL_CENTER_CROP);

        // 显示隐藏底部tooBar
        ll_tool_bar = (LinearLayout) findViewById(R.id.ll_tool_bar);

        // Tapping either the camera view or the screen-share view toggles the bottom toolbar.
        videoViewCast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToolBarStatus();
            }
        });

        videoViewAs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToolBarStatus();
            }
        });

        // 切换摄像头
        findViewById(R.id.iv_camera_font).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                localVideoView.doCameraSwitch();
            }
        });

        // 打开视频
        findViewById(R.id.btnVideoSwitcher).setOnClickListener(new OnClickListener() {
            // Toggles the local camera; which branch runs depends on isVideoOpened, which only
            // changes inside the task result, so a second tap before the result arrives repeats
            // the same request.
            @Override
            public void onClick(View v) {
                if (isVideoOpened) {
                    boolean bSucc = rtSdk.videoCloseCamera(new OnTaskRet() {
                        @Override
                        public void onTaskRet(boolean ret, int id, String desc) {
                            if (ret) {
                                toast("关闭本地视频成功");
                                isVideoOpened = false;

                                // Message 7 makes the camera-switch icon follow the new
                                // isVideoOpened value on the main thread.
                                Message message = handler.obtainMessage();//设置客户端的消息对象

                                message.what = 7;

                                //最后由handler把消息发回给主线程
                                handler.sendMessage(message);
                            } else {
                                toast("关闭本地视频失败");
                            }
                        }
                    });

                    // A false return is reported right away, separately from the asynchronous
                    // result delivered to onTaskRet.
                    if (!bSucc) {
                        toast("关闭本地视频失败");
                    }

                } else {
                    // The switch icon is shown before the outcome is known; on success, message 7
                    // sets its visibility from isVideoOpened.
                    findViewById(R.id.iv_camera_font).setVisibility(View.VISIBLE);

                    boolean bSucc = rtSdk.videoOpenCamera(new OnTaskRet() {
                        @Override
                        public void onTaskRet(boolean ret, int id, String desc) {
                            if (ret) {
                                isVideoOpened = true;
                                toast("打开本地视频成功");

                                Message message = handler.obtainMessage();//设置客户端的消息对象

                                message.what = 7;

                                //最后由handler把消息发回给主线程
                                handler.sendMessage(message);
                            } else {
                                toast("打开本地视频失败");
                            }
                        }
                    });
                    if (!bSucc) {
                        toast("打开本地视频失败");
                    }
                }
            }
        });


        findViewById(R.id.btnExit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.show();
            }
        });

        //音频开关
        findViewById(R.id.btnAudio).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request-then-confirm pattern as the video toggle, but only the flag and a
                // toast change; no views are touched.
                if (isMicOpened) {
                    boolean bSucc = rtSdk.audioCloseMic(new OnTaskRet() {
                        @Override
                        public void onTaskRet(boolean ret, int id, String desc) {
                            if (ret) {
                                isMicOpened = false;
                                toast("关闭mic成功");
                            } else {
                                toast("关闭mic失败");
                            }
                        }
                    });

                    if (!bSucc) {
                        toast("关闭mic失败");
                    }
                } else {
                    boolean bSucc = rtSdk.audioOpenMic(new OnTaskRet() {
                        @Override
                        public void onTaskRet(boolean ret, int id, String desc) {
                            if (ret) {
                                isMicOpened = true;
                                toast("打开mic成功");
                            } else {
                                toast("打开mic失败");
                            }
                        }
                    });

                    if (!bSucc) {
                        toast("打开mic失败");
                    }

                }
            }
        });

    }

    /**
     * Fills the connection fields from the intent values and the stored nickname, then starts
     * initialization through a new RtComp; the result comes back in onInited or onErr.
     */
    private void initData() {
        domainString = "live.example";
        numString = room_number;
        accountString = "";
        pwdString = "";
        nickString = V4AccountUtil.getNickname(LiveActivity.this);
        joinPwdString = token;
        kStrng = "";

        serviceType = ServiceType.TRAINING;

        String domain = domainString;
        String number = numString;
        String account = accountString;
        String pwd = pwdString;
        String nickName = nickString;
        String joinPwd = joinPwdString;
        String k = kStrng;

        // Detaches any earlier RtComp before replacing it, so a stale instance can no longer call
        // back into this activity.
        if (action != null)
            action.setCallback(null);
        action = new RtComp(LiveActivity.this, LiveActivity.this);

        InitParam p = new InitParam();
        p.setDomain(domain);
        // Only a room number of exactly 8 characters is passed as the number. Any other length
        // is passed as the live id instead.
        if (number.length() == 8) {
            // For example "12345678" goes to setNumber, while "1234567" or "123456789" goes to
            // setLiveId.
            p.setNumber(number);
        } else {
            p.setLiveId(number);
        }

        p.setLoginAccount(account);
        p.setLoginPwd(pwd);
        p.setNickName(nickName);
        p.setJoinPwd(joinPwd);
        p.setServiceType(serviceType);
        p.setK(k);
        action.initWithGensee(p);
    }

    @Override
    public void onInited(String rtParam) {
        // Kept so that onJoin can re-initialize after a failed join; onRoomLeave clears it to stop
        // that retry.
        this.rtParam = rtParam;
        rtSdk.initWithParam("", rtParam, this);
    }

    @Override
    public void onErr(int result) {
        GenseeLog.d("LiveActivity", "onErr = " + result);
        // Known codes get a specific message; any other code is shown as it is, e.g. -5 gives
        // "初始化错误，错误码：-5,请查对".
        switch (result) {
            case -108:
                toast("第三方认证失败");
                break;
            case -107:
                toast("initParam 不正确");
                break;
            case -106:
                toast("请选择正确服务类型（webcast meeting training）");
                break;
            case -104:
                toast("请检查网络");
                break;
            case -101:
                toast("连接超时，请重试");
                break;
            case -100:
                toast("domain不正确");// 需要重新输入总域名
                break;
            case 0:
                toast("直播间不存在");
                break;
            case 4:
                toast("口令错误");
                break;
            default:
                toast("初始化错误，错误码：" + result + ",请查对");
                break;
        }

    }

    @Override
    public void onInit(boolean result) {
        GenseeLog.d("LiveActivity", "OnInit = " + result);
        // Callbacks are registered before join so that the join and room events reach this
        // activity; a false result does nothing further here.
        if (result) {
            rtSdk.setGSDocViewGx(null);
            rtSdk.setLocalVideoView(localVideoView);
            rtSdk.setVideoCallBack(this);
            rtSdk.setAudioCallback(this);
            rtSdk.setLodCallBack(this);
            rtSdk.setChatCallback(this);
            rtSdk.setVoteCallback(null);
            rtSdk.setAsCallBack(this);
            rtSdk.setQACallback(this);
            rtSdk.join(new OnTaskRet() {
                @Override
                public void onTaskRet(boolean ret, int id, String desc) {
                    GenseeLog.i("join ret = " + ret);
                    // Only a failure is reported; a successful join continues in onRoomJoin.
                    if (!ret) {
                        toast("加入失败");
                    }
                }
            });
        }
    }

    @Override
    public void onRoomJoin(int result, UserInfo self, boolean recover) {
        GenseeLog.d("LiveActivity", "onRoomJoin = " + result + " self " + self);
        switch (result) {
            case 0:
                this.self = self;
                toast("加入成功");
                myUserId = self.getId();
                setId(self.getId());

                // The mic is opened without waiting for a result and isMicOpened is set at once,
                // so the first tap on the audio button tries to close it.
                rtSdk.audioOpenMic(null);
                isMicOpened = true;

                // Message 0 shows the timer and the audio and video buttons and sets the waiting
                // text.
                Message message = handler.obtainMessage();//设置客户端的消息对象
                message.what = 0;//放置用于区分的消息标志

                //最后由handler把消息发回给主线程
                handler.sendMessage(message);

                // Interrupting any earlier timer before starting a new one keeps a single ticking
                // thread if onRoomJoin fires more than once.
                if (timerThread != null) {
                    timerThread.interrupt();
                }
                timerThread = new Thread(new MyThread());
                //开启线程
                timerThread.start();//系统将调用myThread的run()方法
                break;
            case -1:
                toast("加入参数错误");
                break;
            case 2:
                toast("直播间（课堂）被锁定");
                break;
            case 3:
                toast("组织者已经加入（老师已经加入）");
                break;
            case 4:
                toast("人数已满");
                break;
            case 5:
                toast("音频编码不匹配");
                break;
        }
        // Any nonzero result, including codes the switch does not list, releases the SDK and
        // finishes the activity.
        if (0 != result)
            release();
    }

    @Override
    public void onRoomLeave(int result) {
        GenseeLog.d("LiveActivity", "onRoomLeave = " + result);
        // Cleared so that a later onJoin(false) cannot re-initialize after the room was left.
        rtParam = null;
        switch (result) {
            case 0:
                toast("已经退出直播（课堂）");
                break;
            case 1:
                toast("被踢出直播（课堂）");
                break;
            case 2:
                toast("超时，直播(课堂已过期)");
                break;
            case 3:
                toast("直播（课堂）已经关闭");
                break;
        }
        // Every leave, whatever its reason code, releases the SDK and closes the activity.
        release();
    }

    /**
     * self is cleared first, so a back press afterwards takes the not-joined branch; finish is
     * posted to the UI thread because the release result arrives through a task callback.
     */
    private void release() {
        self = null;
        release(new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onRoomReconnecting() {
        toast("正在重连中");

    }

    @Override
    public void onRoomLock(boolean locked) {

    }

    @Override
    public void onRoomUserJoin(UserInfo user) {
        if (user != null) {
            GenseeLog.d("LiveActivity", "onRoomUserJoin " + user);
            Log.e("LiveActivity", "onRoomUserJoin : " + user.toString());
            // The local user's own join is ignored; each other user overwrites targetUserId, so
            // the latest joiner is the one whose video is drawn.
            if (user.getId() != myUserId) {
                toast(user.getName() + ":已加入!");

                targetUserId = user.getId();

                // Message 3 sets isLiving and hides the waiting text, which lets the timer start
                // counting.
                Message message = handler.obtainMessage();//设置客户端的消息对象
                message.what = 3;//放置用于区分的消息标志

                //最后由handler把消息发回给主线程
                handler.sendMessage(message);
            }

        }
    }

    @Override
    public void onRoomUserUpdate(UserInfo userInfo) {
        Log.e("LiveActivity", "onRoomUserUpdate : " + userInfo.toString());
        // Updates for the target user redisplay their video; updates for anyone else are only
        // logged.
        if (userInfo.getId() == targetUserId) {
            rtSdk.displayVideo(targetUserId, null);
        }
    }

    @Override
    public void onRoomUserLeave(UserInfo user) {
        // Any user leaving, not only the target, sends message 4, which clears isLiving and shows
        // the waiting text again.
        if (user != null) {
            Log.e("LiveActivity", "onRoomUserLeave : " + user.toString());
            toast(user.getName() + ":已离开");

            Message message = handler.obtainMessage();//设置客户端的消息对象
            message.what = 4;//放置用于区分的消息标志

            //最后由handler把消息发回给主线程
            handler.sendMessage(message);
        }
    }

    @Override
    public Context onGetContext() {
        return this;
    }

    @Override
    public void onAudioJoinConfirm(boolean ok) {

    }

    @Override
    public void onAudioMicOpened() {

    }

    @Override
    public void onAudioMicAvailable(boolean isAvailable) {

    }

    @Override
    public void onAudioMicClosed() {

    }

    @Override
    public void onAudioSpeakerOpened() {

    }

    @Override
    public void onAudioSpeakerClosed() {

    }

    @Override
    public void onAudioLevel(int level, long userId) {

    }

    @Override
    public void onRoomPublish(State state) {

    }

    @Override
    public void onRoomRecord(State state) {

    }

    @Override
    public void onRoomData(String key, long value) {

    }

    @Override
    public void onRoomBroadcastMsg(String msg) {

    }

    @Override
    public void onRoomRollcall(int timeout) {

    }

    @Override
    public void onRoomRollcallAck(long userId) {

    }

    @Override
    public void onRoomHandup(long userId, String data) {

    }

    @Override
    public void onRoomHanddown(long userId) {

    }

    @Override
    public void onChatJoinConfirm(boolean ok) {

    }

    @Override
    public void onChatWithPersion(UserInfo userInfo, String msg, String rich) {

    }

    @Override
    public void onChatWithPublic(UserInfo userInfo, String msg, String rich) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onChatToPersion(long userId, String msg, String rich) {

    }

    @Override
    public void onChatEnable(boolean enable) {

    }

    @Override
    public void onLodFailed(String id) {

    }

    @Override
    public void onLodStart(LiveodItem item) {

    }

    @Override
    public void onLodSkip(LiveodItem item) {

    }

    @Override
    public void onLodPause(LiveodItem item) {

    }

    @Override
    public void onLodStop(LiveodItem item) {

    }

    @Override
    public void onLodPlaying(LiveodItem item) {

    }

    @Override
    public void onLodAdd(LiveodItem item) {

    }

    @Override
    public void onLodRemove(String id) {

    }

    @Override
    public void onVideoJoinConfirm(boolean ok) {

    }

    @Override
    public void onVideoCameraAvailiable(boolean ok) {


    }

    @Override
    public void onVideoCameraOpened() {

        // Activates the local user's own video once the camera is open; this reads self, which is
        // set by a successful join.
        rtSdk.videoActive(self.getId(), true, null);
    }

    @Override
    public void onVideoCameraClosed() {


    }

    @Override
    public void onVideoJoin(UserInfo info) {
        if (info != null) {
            long id = info.getId();
            // An id equal to this fixed constant is always displayed; any other id is displayed
            // unless it is the local user's.
            if (9151314442816847872L == id) {
                rtSdk.displayVideo(id, null);
            } else if (id != myUserId) {
                rtSdk.displayVideo(id, null);
            }
            Log.e("LiveActivity", "onVideoJoin : " + info.toString() + " targetUserId : " + targetUserId);
        }


    }

    @Override
    public void onVideoLeave(long userId) {
        // Only the fixed id is undisplayed when it leaves; for other users the event is just
        // logged.
        if (9151314442816847872L == userId) {
            rtSdk.unDisplayVideo(userId, null);
        } else if (userId != myUserId) {
        }
        Log.e("LiveActivity", "onVideoLeave : userId = " + userId);
    }

    /**
     * Id of the user currently shown as the active video, or 0 when none is.
     */
    private long activeId = 0;

    @Override
    public void onVideoActived(UserInfo info, boolean on) {
        if (info != null) {
            long id = info.getId();
            // Only one active video is kept: if A is active and B turns on, A is undisplayed,
            // activeId becomes B and B is displayed; turning off clears activeId and undisplays
            // the reported id.
            if (on) {
                if (activeId != 0) {
                    rtSdk.unDisplayVideo(activeId, null);
                }
                activeId = id;
                rtSdk.displayVideo(id, null);
            } else {
                activeId = 0;
                rtSdk.unDisplayVideo(id, null);
            }
        }
    }

    @Override
    public void onVideoDisplay(UserInfo userInfo) {
        Log.e("LiveActivity", "onVideoDisplay : " + userInfo.toString());
    }

    @Override
    public void onVideoUndisplay(long userId) {
        Log.e("LiveActivity", "onVideoUndisplay : userId = " + userId);
    }

    @Override
    public void onVideoDataRender(long userId, int width, int height, int dataFormat, float horizontalSpacingAngle,
                                  byte[] data) {
        // Frames are drawn only for targetUserId and never for the fixed id; every frame is logged
        // whether it is drawn or not.
        if (9151314442816847872L != userId) {
            if (userId == targetUserId) {
                videoViewCast.onReceiveFrame(data, width, height);
            }
        }

        Log.e("LOG", "UserId:" + userId);
    }

    @Override
    public void onAsJoinConfirm(boolean ok) {

    }

    @Override
    public void onAsBegin(long owner) {

        // When a screen share starts, the target's video is undisplayed and message 1 swaps the
        // camera view for the screen-share view.
        rtSdk.unDisplayVideo(targetUserId, null);

        Message message = handler.obtainMessage();//设置客户端的消息对象
        message.what = 1;//放置用于区分的消息标志

        //最后由handler把消息发回给主线程
        handler.sendMessage(message);

    }

    @Override
    public ServiceType getServiceType() {
        return null;
    }

    @Override
    public void onAsData(byte[] data, int width, int height) {
        // Screen-share frames are handed to the view directly from the callback, with no handler
        // message.
        videoViewAs.onReceiveFrame(data, width, height);
    }

    @Override
    public void onQaQuestion(QaQuestion question, int state) {
        GenseeLog.d("LiveActivity", "onQaQuestion " + state);
        // Only states 0 and 1 are shown; the toast reads like "问答：\n问：content\n" followed by one
        // "答：name-content" line for each non-null answer, e.g. "答：T-ok".
        if (1 == state || 0 == state) {
            StringBuilder sb = new StringBuilder();
            sb.append("问答：").append('\n');
            // 问题ID
            question.getStrQuestionId();
            sb.append("问：");// 问题内容
            String strQuestionContent = question.getStrQuestionContent();
            sb.append(strQuestionContent).append('\n');
            // 提问者昵称
            question.getStrQuestionOwnerName();
            // 指定回答人
            question.getStrTaggedUserName();
            // 问题提出时间
            question.getDwQuestionTime();

            List<QaAnswer> ansList = question.getQaAnswerList();
            if (null != ansList) {
                for (QaAnswer ans : ansList) {
                    if (null == ans) {
                        continue;
                    }
                    // 回答id
                    ans.getStrAnswerId();
                    // 回答内容
                    String strAnswerContent = ans.getStrAnswerContent();
                    // 回答者昵称
                    String strAnswerOwnerName = ans.getStrAnswerOwnerName();
                    // 回答者id
                    ans.getLlAnswerOwnerId();
                    // 回答时间
                    ans.getDwAnswerTime();
                    sb.append("答：").append(strAnswerOwnerName).append('-').append(strAnswerContent)
                            .append('\n');
                }
            }
            //本地消息提示
            this.toast(sb.toString());
        }
    }

    @Override
    public void onQaSettingUpdate(boolean isAutoDispatchQuestion, boolean isAutoPublishQuestion, boolean isQAEnable) {
        GenseeLog.d("LiveActivity", "onQaSettingUpdate isAutoDispatchQuestion = " + isAutoDispatchQuestion
                + " isAutoPublishQuestion = " + isAutoPublishQuestion + " isQAEnable = " + isQAEnable);
    }

    @Override
    public void onQaJoinConfirm(int isOk) {

    }

    @Override
    public void onLottery(byte cmd, String info) {

    }

    @Override
    public void onNetworkBandwidth(int bpsSend, int bpsRec) {

    }

    @Override
    public void onNetworkReport(byte level) {

    }

    @Override
    public void onRoomPhoneCallingStatus(String number, int duration, int state) {

    }

    @Override
    public void onRoomPhoneServiceStatus(boolean status) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer thread is stopped and the room is left when the activity is destroyed.
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
        leaveCast();
    }

    private void leaveCast() {
        // rtSdk 只在获得权限后创建
        if (rtSdk != null) {
            rtSdk.leave(false, null);
        }
    }

    @Override
    public void onAsEnd() {

        // When the share ends, the target's video is displayed again and message 2 restores the
        // camera view.
        rtSdk.displayVideo(targetUserId, null);

        Message message = handler.obtainMessage();//设置客户端的消息对象
        message.what = 2;//放置用于区分的消息标志

        //最后由handler把消息发回给主线程
        handler.sendMessage(message);
    }

    @Override
    public String onSettingQuery(String key) {
        return null;
    }

    @Override
    public int onSettingQuery(String key, int defaultValue) {
        return 0;
    }

    @Override
    public void onSettingSet(String key, int value) {

    }

    @Override
    public void onSettingSet(String key, String value) {

    }

    @Override
    public void onJoin(boolean result) {
        // A failed join releases the SDK and, if rtParam is still held, calls initWithParam again,
        // restarting the onInit and join sequence.
        if (!result) {
            release(new OnTaskRet() {
                @Override
                public void onTaskRet(boolean ret, int id, String desc) {
                    if (null != rtParam) {
                        rtSdk.initWithParam("", rtParam, LiveActivity.this);
                    }
                }
            });
        }
    }

    private RtSdk rtSdk;
    /**
     * Shared between onRoomJoin, which replaces it, and onDestroy, which interrupts it and sets it
     * to null.
     */
    private volatile Thread timerThread;
    /**
     * The parameter string returned by RtComp; set in onInited and cleared in onRoomLeave.
     */
    private String rtParam;
    /**
     * Kept so that initData can detach the previous RtComp before creating a new one.
     */
    RtComp action;

    /**
     * The callback decides what follows: release() finishes the activity, and onJoin retries
     * initialization.
     */
    private void release(OnTaskRet ret) {
        rtSdk.release(ret);
    }

    @Override
    public void OnUpgradeNotify(String downloadUrl) {

    }

    public void onChatMode(boolean isChatMode) {

    }

    @Override
    public void onFreeMode(boolean isFreeMode) {

    }

    /**
     * Toasts are posted through runOnUiThread, so this can be called from SDK callbacks and task
     * results as well as from click handlers.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setId(long id) {

    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // self is null before a successful join and after release(), so the SDK is released and
        // the default back handling runs.
        if (null == self) {
            release();
            super.onBackPressed();
        } else {
            int entryCount = getSupportFragmentManager().getBackStackEntryCount();
            // With more than two back-stack entries the fragment is popped; otherwise the room is
            // left, and finishing is left to release(), which onRoomLeave runs.
            if (entryCount > 2) {
                super.onBackPressed();
            } else {
                leaveCast();
            }
        }
    }

    @Override
    public void onChatMode(int mode) {
        GenseeLog.d("LiveActivity", "onChatMode mode = " + mode);
    }


    /**
     * Timer loop run on its own thread, sending one tick message per second while a session is
     * live.
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            // The loop exits when the thread is interrupted, either through the flag or through
            // the InterruptedException from sleep; other exceptions are ignored so ticking
            // continues.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1000);
                    // Ticks are sent only while isLiving is true, so the clock does not advance
                    // while waiting for the other user.
                    if (isLiving) {
                        Message message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs on the main looper;
     * codes sent here are 0 joined, 1 and 2 share start and end, 3 and 4 user join and leave, 5
     * timer tick and 7 camera state.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tvTime.setVisibility(View.VISIBLE);
                    tvWaiting.setText("等待老师连接...");
                    findViewById(R.id.btnAudio).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnVideoSwitcher).setVisibility(View.VISIBLE);
                    break;
                case 1:// 开启文档
                    videoViewCast.setVisibility(View.GONE);
                    videoViewAs.setVisibility(View.VISIBLE);
                    break;
                case 2:// 关闭文档
                    videoViewCast.setVisibility(View.VISIBLE);
                    videoViewAs.setVisibility(View.GONE);
                    break;
                case 3:
                    isLiving = true;
                    tvWaiting.setVisibility(View.GONE);
                    break;
                case 4:
                    isLiving = false;
                    tvWaiting.setVisibility(View.VISIBLE);
                    break;
                case 5:// 刷新时间
                    liveTime++;
                    // Formats minutes and seconds with two digits each: 125 seconds gives "02:05";
                    // minutes are not capped, so 6000 seconds gives "100:00".
                    tvTime.setText(String.format("%02d", liveTime / 60) + ":" + String.format("%02d", liveTime % 60));
                    break;
                case 6:
                    isLiving = true;
                    tvWaiting.setText("进入直播中...");
                    tvWaiting.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    if (isVideoOpened) {
                        findViewById(R.id.iv_camera_font).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.iv_camera_font).setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}

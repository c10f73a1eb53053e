// Stand-in for the Gensee live SDK (com.gensee.room): a room client without network. The room is
// the one described by the rtParam from RtComp; this user is its only known member, with an id made
// from the room number and nick name. Every task answers its OnTaskRet and then reports through the
// callbacks as the SDK does, on the main thread: joining gives onJoin, onRoomJoin(0, self) and the
// modules' join confirms, and the room is reported as not started (no teacher is broadcasting).
// Mic, speaker, camera, own video and chat work on this user; tasks outside a room answer false.
package com.gensee.room;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IQACallback;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.common.ServiceType;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.LocalVideoViewEx;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RtSdk {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private IRoomCallBack roomCallBack;
    private IChatCallBack chatCallBack;
    private IAudioCallBack audioCallBack;
    private IVideoCallBack videoCallBack;
    private IAsCallBack asCallBack;
    private ILodCallBack lodCallBack;
    private IQACallback qaCallback;
    private LocalVideoViewEx localVideoView;

    /** 初始化后的房间参数，未初始化为 null */
    private Map<String, String> param;
    /** 入会后的自己，不在房间里为 null */
    private UserInfo self;
    private boolean cameraOpened;
    private boolean selfVideoActive;
    private final Set<Long> displayed = new HashSet<Long>();

    public boolean initWithParam(String url, String rtParam, IRoomCallBack callBack) {
        roomCallBack = callBack;
        Map<String, String> parsed = parse(rtParam);
        final boolean ok = !TextUtils.isEmpty(parsed.get("number")) || !TextUtils.isEmpty(parsed.get("liveId"));
        param = ok ? parsed : null;
        MAIN.post(() -> {
            if (roomCallBack != null) roomCallBack.onInit(ok);
        });
        return true;
    }

    public boolean join(OnTaskRet ret) {
        if (param == null || self != null) {
            return task(ret, false, null);
        }
        String nickName = param.get("nickName");
        final UserInfo me = new UserInfo(1000000000L + ((param.get("number") + param.get("liveId") + "|" + nickName).hashCode() & 0x7fffffffL), nickName);
        self = me;
        RTRoom.getIns().setUserId(me.getId());
        return task(ret, true, () -> {
            if (self != me || roomCallBack == null) return;
            roomCallBack.onJoin(true);
            roomCallBack.onRoomJoin(0, me, false);
            if (audioCallBack != null) audioCallBack.onAudioJoinConfirm(true);
            if (videoCallBack != null) videoCallBack.onVideoJoinConfirm(true);
            if (chatCallBack != null) chatCallBack.onChatJoinConfirm(true);
            roomCallBack.onRoomPublish(State.S_NONE);
        });
    }

    /** isClose 为 true 时关闭房间（原因 3），否则普通退出（原因 0） */
    public boolean leave(boolean isClose, OnTaskRet ret) {
        boolean ok = self != null;
        leaveRoom();
        final int reason = isClose ? 3 : 0;
        return task(ret, ok, () -> {
            if (roomCallBack != null) roomCallBack.onRoomLeave(reason);
        });
    }

    public boolean release(OnTaskRet ret) {
        leaveRoom();
        param = null;
        return task(ret, true, null);
    }

    public boolean audioOpenMic(OnTaskRet ret) {
        boolean ok = self != null;
        return task(ret, ok, () -> {
            if (audioCallBack != null) audioCallBack.onAudioMicOpened();
        });
    }

    public boolean audioCloseMic(OnTaskRet ret) {
        boolean ok = self != null;
        return task(ret, ok, () -> {
            if (audioCallBack != null) audioCallBack.onAudioMicClosed();
        });
    }

    public boolean audioOpenSpeaker(OnTaskRet ret) {
        boolean ok = self != null;
        return task(ret, ok, () -> {
            if (audioCallBack != null) audioCallBack.onAudioSpeakerOpened();
        });
    }

    public boolean audioCloseSpeaker(OnTaskRet ret) {
        boolean ok = self != null;
        return task(ret, ok, () -> {
            if (audioCallBack != null) audioCallBack.onAudioSpeakerClosed();
        });
    }

    /** 需要先 setLocalVideoView */
    public boolean videoOpenCamera(OnTaskRet ret) {
        boolean ok = self != null && localVideoView != null;
        if (ok) cameraOpened = true;
        return task(ret, ok, () -> {
            if (videoCallBack != null) videoCallBack.onVideoCameraOpened();
        });
    }

    public boolean videoCloseCamera(OnTaskRet ret) {
        final UserInfo me = self;
        boolean ok = me != null && cameraOpened;
        final boolean wasActive = selfVideoActive;
        cameraOpened = false;
        selfVideoActive = false;
        return task(ret, ok, () -> {
            if (videoCallBack == null) return;
            videoCallBack.onVideoCameraClosed();
            if (wasActive) videoCallBack.onVideoActived(me, false);
        });
    }

    /** 只有自己的视频：打开需要摄像头已开 */
    public boolean videoActive(long userId, final boolean active, OnTaskRet ret) {
        final UserInfo me = self;
        boolean ok = me != null && userId == me.getId() && (!active || cameraOpened);
        if (ok) {
            selfVideoActive = active;
            if (!active) displayed.remove(userId);
        }
        return task(ret, ok, () -> {
            if (videoCallBack != null) videoCallBack.onVideoActived(me, active);
        });
    }

    public boolean displayVideo(long userId, OnTaskRet ret) {
        final UserInfo me = self;
        boolean ok = me != null && userId == me.getId() && selfVideoActive;
        if (ok) displayed.add(userId);
        return task(ret, ok, () -> {
            if (videoCallBack != null) videoCallBack.onVideoDisplay(me);
        });
    }

    public boolean unDisplayVideo(final long userId, OnTaskRet ret) {
        boolean ok = self != null && displayed.remove(userId);
        return task(ret, ok, () -> {
            if (videoCallBack != null) videoCallBack.onVideoUndisplay(userId);
        });
    }

    /** 公聊消息也回给发送者自己 */
    public boolean chatWithPublic(final String text, final String rich, OnTaskRet ret) {
        final UserInfo me = self;
        boolean ok = me != null && !TextUtils.isEmpty(text);
        return task(ret, ok, () -> {
            if (chatCallBack != null) chatCallBack.onChatWithPublic(me, text, rich);
        });
    }

    public boolean chatWithPersion(final String text, final String rich, final long userId, OnTaskRet ret) {
        boolean ok = self != null && !TextUtils.isEmpty(text);
        return task(ret, ok, () -> {
            if (chatCallBack != null) chatCallBack.onChatToPersion(userId, text, rich);
        });
    }

    public UserInfo getSelfUserInfo() {
        return self;
    }

    public void setChatCallback(IChatCallBack callBack) {
        chatCallBack = callBack;
    }

    public void setAudioCallback(IAudioCallBack callBack) {
        audioCallBack = callBack;
    }

    public void setVideoCallBack(IVideoCallBack callBack) {
        videoCallBack = callBack;
    }

    public void setAsCallBack(IAsCallBack callBack) {
        asCallBack = callBack;
    }

    public void setLodCallBack(ILodCallBack callBack) {
        lodCallBack = callBack;
    }

    public void setQACallback(IQACallback callback) {
        qaCallback = callback;
    }

    /** 投票模块不在此替身中，调用方只传 null */
    public void setVoteCallback(Object voteCallBack) {
    }

    /** 文档模块不在此替身中，调用方只传 null */
    public void setGSDocViewGx(Object docView) {
    }

    public void setLocalVideoView(LocalVideoViewEx view) {
        localVideoView = view;
    }

    ServiceType serviceType() {
        String name = param == null ? null : param.get("serviceType");
        return TextUtils.isEmpty(name) ? null : ServiceType.valueOf(name);
    }

    private void leaveRoom() {
        self = null;
        cameraOpened = false;
        selfVideoActive = false;
        displayed.clear();
        RTRoom.getIns().setUserId(0);
    }

    // 先回 OnTaskRet，成功时再送事件
    private static boolean task(final OnTaskRet ret, final boolean ok, final Runnable event) {
        MAIN.post(() -> {
            if (ret != null) ret.onTaskRet(ok, 0, ok ? "" : "not in room");
            if (ok && event != null) event.run();
        });
        return ok;
    }

    private static Map<String, String> parse(String rtParam) {
        Map<String, String> map = new HashMap<String, String>();
        if (rtParam == null) return map;
        for (String pair : rtParam.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}

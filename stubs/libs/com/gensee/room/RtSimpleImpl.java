// Stand-in for the Gensee live SDK (com.gensee.room): the SDK's ready-made room client for watching a cast.
// joinWithParam initialises its RtSdk and joins once the init succeeded; a join opens the speaker.
// leave() leaves the room, or releases at once when not in one, and ends in onRelease(reason).
// onRoomJoin(int, UserInfo, boolean) hands on to onRoomJoin(int, UserInfo), so subclasses may
// override either. Settings asked by the SDK are kept in memory.
package com.gensee.room;

import android.content.Context;

import com.gensee.callback.IRoomCallBack;
import com.gensee.common.ServiceType;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.view.GSVideoView;

import java.util.HashMap;
import java.util.Map;

public abstract class RtSimpleImpl implements IRoomCallBack {

    private final RtSdk rtSdk = new RtSdk();
    private final Map<String, Object> settings = new HashMap<String, Object>();
    private GSVideoView videoView;
    /** 主讲视频是否显示；此替身里没有远端视频，只记状态 */
    private boolean videoDisplayed = true;

    public RtSdk getRtSdk() {
        return rtSdk;
    }

    public void setVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    public void joinWithParam(String url, String rtParam) {
        rtSdk.initWithParam(url, rtParam, this);
    }

    public void leave(boolean isClose) {
        if (!rtSdk.leave(isClose, null)) {
            release(0);
        }
    }

    public void displayVideo() {
        videoDisplayed = true;
    }

    public void unDisplayVideo() {
        videoDisplayed = false;
    }

    private void release(final int reason) {
        rtSdk.release((ret, id, desc) -> onRelease(reason));
    }

    protected void onRelease(int reason) {
    }

    protected void onVideoStart() {
    }

    protected void onVideoEnd() {
    }

    @Override
    public abstract Context onGetContext();

    @Override
    public ServiceType getServiceType() {
        return rtSdk.serviceType();
    }

    @Override
    public void onInit(boolean result) {
        if (result) {
            rtSdk.join(null);
        } else {
            onJoin(false);
        }
    }

    @Override
    public void onJoin(boolean result) {
    }

    @Override
    public void onRoomJoin(int result, UserInfo self, boolean svrFailover) {
        onRoomJoin(result, self);
    }

    public void onRoomJoin(int result, UserInfo self) {
        if (result == 0) {
            rtSdk.audioOpenSpeaker(null);
        }
    }

    @Override
    public void onRoomLeave(int reason) {
        release(reason);
    }

    @Override
    public String onSettingQuery(String key) {
        Object value = settings.get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public int onSettingQuery(String key, int defaultValue) {
        Object value = settings.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Override
    public void onSettingSet(String key, int value) {
        settings.put(key, value);
    }

    @Override
    public void onSettingSet(String key, String value) {
        settings.put(key, value);
    }

    // 以下房间事件默认不处理，子类按需覆盖
    @Override
    public void onRoomPublish(State state) {
    }

    @Override
    public void onRoomRecord(State state) {
    }

    @Override
    public void onRoomReconnecting() {
    }

    @Override
    public void onRoomLock(boolean locked) {
    }

    @Override
    public void onRoomUserJoin(UserInfo user) {
    }

    @Override
    public void onRoomUserUpdate(UserInfo user) {
    }

    @Override
    public void onRoomUserLeave(UserInfo user) {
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
    public void OnUpgradeNotify(String downloadUrl) {
    }

    @Override
    public void onFreeMode(boolean isFreeMode) {
    }

    @Override
    public void onChatMode(int mode) {
    }
}

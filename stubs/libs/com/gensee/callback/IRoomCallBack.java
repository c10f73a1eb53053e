// Stand-in for the Gensee live SDK (com.gensee.callback): room events of RtSdk.
package com.gensee.callback;

import android.content.Context;

import com.gensee.common.ServiceType;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

public interface IRoomCallBack {

    void onInit(boolean result);

    void onJoin(boolean result);

    /** result 0 = joined */
    void onRoomJoin(int result, UserInfo self, boolean svrFailover);

    /** reason 0 left, 1 kicked out, 2 timed out, 3 room closed */
    void onRoomLeave(int reason);

    void onRoomReconnecting();

    void onRoomLock(boolean locked);

    void onRoomUserJoin(UserInfo user);

    void onRoomUserUpdate(UserInfo user);

    void onRoomUserLeave(UserInfo user);

    Context onGetContext();

    ServiceType getServiceType();

    void onRoomPublish(State state);

    void onRoomRecord(State state);

    void onRoomData(String key, long value);

    void onRoomBroadcastMsg(String msg);

    void onRoomRollcall(int timeout);

    void onRoomRollcallAck(long userId);

    void onRoomHandup(long userId, String data);

    void onRoomHanddown(long userId);

    void onLottery(byte cmd, String info);

    void onNetworkBandwidth(int bpsSend, int bpsRec);

    void onNetworkReport(byte level);

    void onRoomPhoneCallingStatus(String number, int duration, int state);

    void onRoomPhoneServiceStatus(boolean status);

    String onSettingQuery(String key);

    int onSettingQuery(String key, int defaultValue);

    void onSettingSet(String key, int value);

    void onSettingSet(String key, String value);

    void OnUpgradeNotify(String downloadUrl);

    void onFreeMode(boolean isFreeMode);

    void onChatMode(int mode);
}

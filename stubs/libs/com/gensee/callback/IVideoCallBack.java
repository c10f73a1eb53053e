// Stand-in for the Gensee live SDK (com.gensee.callback): video events of RtSdk.
package com.gensee.callback;

import com.gensee.routine.UserInfo;

public interface IVideoCallBack {

    void onVideoJoinConfirm(boolean ok);

    void onVideoCameraAvailiable(boolean ok);

    void onVideoCameraOpened();

    void onVideoCameraClosed();

    void onVideoJoin(UserInfo user);

    void onVideoLeave(long userId);

    void onVideoActived(UserInfo user, boolean active);

    void onVideoDisplay(UserInfo user);

    void onVideoUndisplay(long userId);

    void onVideoDataRender(long userId, int width, int height, int dataFormat, float horizontalSpacingAngle, byte[] data);
}

// Stand-in for the Gensee live SDK (com.gensee.callback): chat events of RtSdk.
package com.gensee.callback;

import com.gensee.routine.UserInfo;

public interface IChatCallBack {

    void onChatJoinConfirm(boolean ok);

    /** a private message from user */
    void onChatWithPersion(UserInfo user, String msg, String rich);

    /** a public message from user (the sender's own message comes back too) */
    void onChatWithPublic(UserInfo user, String msg, String rich);

    /** this user's own private message to userId was sent */
    void onChatToPersion(long userId, String msg, String rich);

    void onChatEnable(boolean enable);
}

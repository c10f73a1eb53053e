// Stand-in for the Gensee demo app (com.gensee.rtdemo.chat): a private chat message between two users.
package com.gensee.rtdemo.chat;

public class PrivateChatMessage extends PublicChatMessage {

    private long sendUserId;
    private long receiveUserId;

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }
}

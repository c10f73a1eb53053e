// Stand-in for the Gensee demo app (com.gensee.rtdemo.chat): the public chat messages of this run, in order.
package com.gensee.rtdemo.chat;

import java.util.ArrayList;
import java.util.List;

public class PublicChatManager {

    private static final PublicChatManager INS = new PublicChatManager();

    private final List<PublicChatMessage> msgs = new ArrayList<PublicChatMessage>();

    public static PublicChatManager getIns() {
        return INS;
    }

    public synchronized void addMsg(PublicChatMessage msg) {
        msgs.add(msg);
    }

    /** 供聊天列表读取 */
    public synchronized List<PublicChatMessage> getMsgList() {
        return new ArrayList<PublicChatMessage>(msgs);
    }
}

// Stand-in for the Gensee demo app (com.gensee.rtdemo.chat): the private chat messages of this run, per other user's id.
package com.gensee.rtdemo.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateChatManager {

    private static final PrivateChatManager INS = new PrivateChatManager();

    private final Map<Long, List<PrivateChatMessage>> msgs = new HashMap<Long, List<PrivateChatMessage>>();

    public static PrivateChatManager getIns() {
        return INS;
    }

    public synchronized void addMsg(long userId, PrivateChatMessage msg) {
        List<PrivateChatMessage> list = msgs.get(userId);
        if (list == null) {
            list = new ArrayList<PrivateChatMessage>();
            msgs.put(userId, list);
        }
        list.add(msg);
    }

    /** 供聊天列表读取 */
    public synchronized List<PrivateChatMessage> getMsgList(long userId) {
        List<PrivateChatMessage> list = msgs.get(userId);
        return list == null ? new ArrayList<PrivateChatMessage>() : new ArrayList<PrivateChatMessage>(list);
    }
}

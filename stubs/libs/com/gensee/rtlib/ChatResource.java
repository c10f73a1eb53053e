// Stand-in for the Gensee live SDK (com.gensee.rtlib): loads the SDK's chat emoticons.
package com.gensee.rtlib;

import android.content.Context;

public class ChatResource {

    public static void initChatResource(Context context) {
        // 表情包在 SDK 的资源里；这里没有表情包可加载，聊天只收发文字
    }
}

// Stand-in for the Gensee live SDK (com.gensee.callback): screen-share events of RtSdk.
package com.gensee.callback;

public interface IAsCallBack {

    void onAsJoinConfirm(boolean ok);

    void onAsBegin(long owner);

    void onAsData(byte[] data, int width, int height);

    void onAsEnd();
}

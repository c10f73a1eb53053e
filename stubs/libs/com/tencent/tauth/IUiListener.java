// Stand-in for Tencent QQ Connect SDK (com.tencent.tauth): result listener of login and share.
package com.tencent.tauth;

public interface IUiListener {

    /** response is an org.json.JSONObject */
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

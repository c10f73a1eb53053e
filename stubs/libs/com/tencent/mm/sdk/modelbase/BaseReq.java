// Stand-in for WeChat Open SDK (com.tencent.mm.sdk.modelbase): base of the requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}

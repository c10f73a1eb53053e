// Stand-in for WeChat Open SDK (com.tencent.mm.sdk.modelmsg): sign-in request to WeChat.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

    public static class Req extends BaseReq {

        public String scope;
        public String state;
    }
}

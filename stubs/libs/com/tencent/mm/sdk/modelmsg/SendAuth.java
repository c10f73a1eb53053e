// Stand-in for WeChat Open SDK (com.tencent.mm.sdk.modelmsg): sign-in request to WeChat and its response
// (the code to exchange at WeChat's OAuth server).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {

        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {

        public String code;
    }
}

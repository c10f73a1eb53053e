// Stand-in for WeChat Open SDK (com.tencent.mm.sdk.openapi): receives WeChat's response (handleIntent).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}

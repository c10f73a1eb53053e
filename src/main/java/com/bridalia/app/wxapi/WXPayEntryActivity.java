/*
 * Receives WeChat's payment reply, records it as a static result code on V4PayActivity and closes.
 */
package com.bridalia.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bridalia.app.v4.activities.V4PayActivity;
import com.bridalia.app.v4.utils.WXUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页：记下支付结果（1 成功，2 失败或取消）后关闭，V4PayActivity 回到前台时按它提示。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that handleIntent cannot handle would bring no reply, so the screen closes
        // here.
        if (!WXAPIFactory.createWXAPI(this, WXUtils.WX_APP_ID, false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every error code other than ERR_OK, failure and cancel alike, becomes 2.
        V4PayActivity.WX_RESULT = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 2;
        finish();
    }
}

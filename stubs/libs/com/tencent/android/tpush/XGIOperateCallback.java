// Stand-in for Tencent XG push SDK (com.tencent.android.tpush): result callback of a register call.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    /** data is the device token on registration. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

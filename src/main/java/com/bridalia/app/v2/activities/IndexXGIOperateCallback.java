/*
 * Push registration callback for IndexActivity: on success it stores the device token in
 * IndexActivity.mToken and asks the activity to upload it; on failure it only logs.
 */
package com.bridalia.app.v2.activities;

import com.bridalia.app.v2.utils.LogUtil;
import com.tencent.android.tpush.XGIOperateCallback;

/**
 * IndexActivity 的信鸽注册回调：注册成功后记下设备 Token 并上传到服务器，失败只记日志。
 */
class IndexXGIOperateCallback implements XGIOperateCallback {

	private final IndexActivity indexActivity;

	IndexXGIOperateCallback(IndexActivity activity) {
		this.indexActivity = activity;
	}

	@Override
	public void onSuccess(Object data, int flag) {
		LogUtil.w("Push/Debug", "+++ register push sucess. token:" + data);
		// String.valueOf turns a null token into the text "null"; the token is stored before the
		// upload so it is kept even if the upload fails.
		IndexActivity.mToken = String.valueOf(data);
		try {
			indexActivity.updatePushToken(0);
		} catch (Exception e) {
			// Catches every exception so an upload error never escapes onSuccess.
			LogUtil.e("Push/Error", "上传推送Token失败", e);
		}
	}

	@Override
	public void onFail(Object data, int errCode, String msg) {
		LogUtil.w("Push/Debug", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
	}
}

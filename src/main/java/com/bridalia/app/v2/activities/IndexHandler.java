/*
 * Runs IndexActivity's deferred work on the main thread, chosen by message code: 1 shows the
 * update dialog when isNewVersion is set, building the dialog on first use; 2 replays the cached
 * progress; 12 and 6 only log.
 */
package com.bridalia.app.v2.activities;

import android.os.Handler;
import android.os.Message;

import com.bridalia.app.v2.utils.LogUtil;

class IndexHandler extends Handler{
	
	final IndexActivity indexActivity;
	
	IndexHandler(IndexActivity activity){
		this.indexActivity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 12: // token 绑定成功
			LogUtil.i("BaseFragmentActivity", "绑定Token成功");
			break;
		
		case 6: // token 绑定失败
			LogUtil.e("BaseFragmentActivity", "绑定Token失败");
			break;
			
		case 1: // 显示版本检查结果
			if(indexActivity.isNewVersion){
				if(indexActivity.updateConfirmDialog == null){
					indexActivity.initUpdateVersionDialog();
				}
				indexActivity.updateConfirmDialog.show();
			}
			break;
			
		case 2: // 恢复离线观看进度
			indexActivity.restoreProgressInfo();
			break;
		default:
			break;
		}
	}
}

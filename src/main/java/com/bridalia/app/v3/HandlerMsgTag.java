package com.bridalia.app.v3;

/**
 * 播放器公共Handler(mCommonHandler)的消息编号
 */
public interface HandlerMsgTag {

	// 延迟2秒后检查屏幕方向
	int MSG_CHECK_ORIENTATION_DELAY = 2031626;

	// 按重力感应设置/全屏状态检查屏幕方向
	int MSG_CHECK_ORIENTATION = 2031627;

	// 刷新播放进度
	int MSG_REFRESH_PROGRESS = 2031628;

	// 显示分享结果
	int MSG_SHARE_RESULT = 2031629;

	// 显示msg.obj中的提示
	int MSG_SHOW_TOAST = 2031631;
}

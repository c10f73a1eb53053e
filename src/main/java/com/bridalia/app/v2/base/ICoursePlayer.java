package com.bridalia.app.v2.base;

/**
 * Callbacks into the player view: destroy flag, Wi-Fi changes, and error messages.
 */
public interface ICoursePlayer {
	/**
	 * 设置播放器销毁标识
	 * @param isDestory
	 */
	void setDestory(boolean isDestory);
	/**
	 * 通知播放器中wifi变化
	 * @param isWifi
	 * @param message
	 */
	void notifyWIFIState(boolean isWifi,String message);

	/**
	 * 向播放器界面传递错误信息
	 * @param message
	 */
	void setErrorMsg(String message);
}

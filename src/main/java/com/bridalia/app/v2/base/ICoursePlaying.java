package com.bridalia.app.v2.base;

/**
 * Same contract as ICoursePlayer, addressed to the player's main screen.
 */
public interface ICoursePlaying {
	/**
	 * 设置播放器销毁标识
	 * @param isDestory
	 */
	void setDestory(boolean isDestory);
	
	/**
	 * 通知播放器主界面中wifi变化
	 * @param isWifi
	 * @param message
	 */
	void notifyWIFIState(boolean isWifi,String message);

	/**
	 * 向播放器主界面传递错误信息
	 * @param message
	 */
	void setErrorMsg(String message);
}

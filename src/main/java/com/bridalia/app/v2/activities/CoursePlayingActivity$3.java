/*
 * Runs the playback ticker: each 2031628 message samples the player's time and length, updates the
 * seek bar and time display, and reposts itself 500 ms later. One initial send therefore keeps it
 * running until the activity is finishing. lastLenght and updateLength persist across ticks, so
 * setMax runs and the length flag is true only on a tick where the reported length changes.
 */
package com.bridalia.app.v2.activities;

import android.os.Handler;
import android.os.Message;

import com.bridalia.app.v2.e.j;

class CoursePlayingActivity$3 extends Handler {
	final CoursePlayingActivity activity;
	boolean updateLength = false;
	int lastLenght = 0;
	CoursePlayingActivity$3(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 2031628:// 播放进度更新
			// Returning here skips the repost at the end, which is what stops the loop.
			if (activity.isFinishing()) {
				j.b("CoursePlayingActivity", "播放时间进度:CoursePlayingActivity Has Be destroyed");
				activity.stopVLC();
				activity.destoryActivity();
				return;
			}
			try {
				int currTime = (int)activity.mLibVLC.getTime();
				// Ticks are 500 ms apart, so an unchanged time while playing is treated as a stall.
				// play is called again and loading is shown.
				if (currTime == activity.lastTime && activity.mLibVLC.isPlaying()) {
					j.d("CoursePlayingActivity", "视频加载中...");
					activity.mLibVLC.play();
					activity.showVlcLoading();
				} else {
					//如果时间不相等，隐藏loading
					activity.hideVlcLoading();
				}
				activity.lastTime = (int)currTime;//设置上次播放进度
				activity.currVideoLength = (int)activity.mLibVLC.getLength();
				// Example: if the length reads 0 on early ticks and then 120000, only the first
				// tick that sees 120000 sets the max and passes true.
				if (lastLenght != activity.currVideoLength) {
					lastLenght = activity.currVideoLength;
					activity.mSeekBar.setMax(activity.currVideoLength);
					updateLength = true;
				} else {
					updateLength = false;
				}
				
				activity.mSeekBar.setProgress((int) currTime);
				activity.showVideoTime(currTime, activity.currVideoLength, updateLength);
			} catch (Exception e) {
				// A failed sample is only printed; the repost below still runs, so one bad tick
				// does not end the loop.
				e.printStackTrace();
			}
			// 递归调用，实现实时更新
			activity.playProgressHandler.sendEmptyMessageDelayed(2031628, 500);
			
			break;

		default:
			break;
		}

	}
}

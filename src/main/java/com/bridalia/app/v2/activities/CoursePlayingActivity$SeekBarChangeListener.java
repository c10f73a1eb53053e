/*
 * Seeks the video from the progress bar. Changes made by the user refresh the last-operation time.
 * Releasing the thumb sets the player's time to the bar position, resuming playback first if it
 * was not playing.
 */
package com.bridalia.app.v2.activities;

import android.widget.SeekBar;

/**
 * Listener to react to the user interaction with the progress bar
 */
class CoursePlayingActivity$SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    private int progress;
    final CoursePlayingActivity activity;

    CoursePlayingActivity$SeekBarChangeListener(CoursePlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.updateLastOperatTime();// 更新当前时间
            // 视频进度条
            this.progress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 视频进度条
        if (activity.mLibVLC != null) {
            if (!activity.mLibVLC.isPlaying()) {
                activity.mLibVLC.play();
            }
            // The position is reread from the bar when the touch ends, replacing the value kept in
            // onProgressChanged; nothing happens when mLibVLC is null.
            progress = seekBar.getProgress();
            activity.mLibVLC.setTime(progress);
        }
    }
}

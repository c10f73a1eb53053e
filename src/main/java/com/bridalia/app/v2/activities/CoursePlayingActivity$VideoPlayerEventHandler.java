/*
 * Reacts to player events delivered as messages, reading the event code from the "event" key of
 * the message data rather than from what. It holds the activity weakly and drops messages once the
 * activity is gone. The cases update the play/pause button, the keep-screen-on flag and touch
 * handling. They hand end of media, errors and video-output changes back to the activity.
 */
package com.bridalia.app.v2.activities;

import android.os.Bundle;
import android.os.Message;

import com.bridalia.app.R;
import com.bridalia.app.v2.e.j;

import org.videolan.vlc.util.WeakHandler;

// 用于处理CoursePlayingActivity VLC-MediaPlayer的Handler
class CoursePlayingActivity$VideoPlayerEventHandler extends WeakHandler<CoursePlayingActivity> {

    private static final String TAG = "CoursePlayingActivity";

    public CoursePlayingActivity$VideoPlayerEventHandler(CoursePlayingActivity owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        CoursePlayingActivity activity = getOwner();
        if (activity == null) // WeakReference could be GC'ed early
            return;
        Bundle b = msg.getData();
        int event = b.getInt("event");
        switch (event) {
        case 260: {
            j.d(TAG, "VLC--> EventHandler.MediaPlayerPlaying");
            j.b(TAG, "**************************VLC--> EventHandler.MediaPlayerPlaying");
            // For the event logged as playing, the activity state decides the action: a finishing
            // or destroyed activity is torn down, a paused one is paused again, and otherwise
            // playVideo runs.
            if (!activity.isFinishing() && !activity.isDestory) {
                if (activity.isActivityPause) {
                    j.b(TAG, "VLC--> Activity is Pause!!");
                    activity.pauseActivity();
                } else {
                    j.b(TAG, "VLC--> Activity is Normal!!");
                    activity.playVideo();
                }
            } else {
                j.b(TAG, "VLC--> Activity is Finished!!");
                activity.destoryActivity();
            }

            if (activity.isFullScreen) {
                activity.btnPlayPause.setImageResource(R.drawable.control_pause);
            } else {
                activity.btnPlayPause.setImageResource(R.drawable.course_play_selector);
            }
            // The content description records the button state, "0" after playing starts and "1"
            // after pause or stop, in step with the icon chosen for full-screen or inline mode.
            activity.btnPlayPause.setContentDescription("0");
            break;
        }

        case 261: {
            j.d(TAG, "VLC--> EventHandler.MediaPlayerPaused");
            // Keep-screen-on is cleared for pause, stop, end and error, so the display can sleep
            // when nothing is playing.
            activity.surfaceView.setKeepScreenOn(false);
            if (activity.isFullScreen) {
                activity.btnPlayPause.setImageResource(R.drawable.control_play);
            } else {
                activity.btnPlayPause.setImageResource(R.drawable.course_pause_selector);
            }
            activity.btnPlayPause.setContentDescription("1");
            break;
        }

        case 262: {
            j.d(TAG, "VLC--> EventHandler.MediaPlayerStopped");
            activity.surfaceView.setKeepScreenOn(false);
            // Stop also removes the touch handling from the video, which pause leaves in place.
            activity.videoRemoveTouchEvent();
            if (activity.isFullScreen) {
                activity.btnPlayPause.setImageResource(R.drawable.control_play);
            } else {
                activity.btnPlayPause.setImageResource(R.drawable.course_pause_selector);
            }
            activity.btnPlayPause.setContentDescription("1");
            break;
        }

        case 265: {
            j.d(TAG, "VLC--> EventHandler.MediaPlayerEndReached");
            activity.surfaceView.setKeepScreenOn(false);
            activity.endReached();
            break;
        }
        case 266: {
            j.d(TAG, "VLC--> EventHandler.MediaPlayerEncounteredError");
            activity.surfaceView.setKeepScreenOn(false);
            activity.encounteredError();
            break;
        }
        case 274: {
            j.d(TAG, "VLC--> EventHandler.MediaPlayerVout");
            // Only the video-output event hands the whole message on, since handleVout takes msg
            // itself.
            activity.handleVout(msg);
            break;
        }
        }

    }
}

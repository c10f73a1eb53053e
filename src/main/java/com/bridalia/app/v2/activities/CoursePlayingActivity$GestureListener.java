/*
 * Turns touch gestures on the player into playback controls. onDown records which side the touch
 * began on and resets the scroll state. onScroll acts only in full screen and while not loading,
 * and locks the gesture to one axis on its first clear movement. Horizontal drags then build up a
 * seek offset, while vertical drags change brightness on the left or volume on the right. A single
 * tap shows the control bar and hides the video list.
 */
package com.bridalia.app.v2.activities;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bridalia.app.v2.e.j;

class CoursePlayingActivity$GestureListener implements GestureDetector.OnGestureListener {

    private static final String TAG = "CoursePlayingActivity";
    private static final int CENTER_TYPE_TIME = 1;

    final CoursePlayingActivity activity;

    CoursePlayingActivity$GestureListener(CoursePlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d(TAG, "onDown-->" + e.getX() + ", " + e.getY());
        // The touch X is compared with half of getScreenHeight(); a touch past that value counts
        // as the right side, which later drives volume instead of brightness.
        if (e.getX() > activity.getScreenHeight() / 2) {
            activity.isStartFromLeft = false;
        } else {
            activity.isStartFromLeft = true;
        }
        // -1: direction not decided yet, 0: horizontal, 1: vertical
        activity.scrollDirection = -1;
        // Clearing forwardTime and forwardTargetTime makes every drag start its seek offset from
        // zero.
        activity.forwardTime = 0;
        activity.forwardTargetTime = 0;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG, "onFling-->velocityX:" + velocityX + ", velocityY:" + velocityY);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress-->" + e.getX() + ", " + e.getY());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!activity.isFullScreen) {
            return false;
        }
        if (activity.isLoading) {
            return false;
        }
        if (activity.scrollDirection == -1) {
            // A direction is chosen once per gesture: one axis must move more than 15 and more
            // than twice the other. For example, distanceX -20 with distanceY 5 picks horizontal,
            // while -20 with 12 picks neither and waits for the next event.
            if ((Math.abs(distanceX) > 15 && Math.abs(distanceX) > Math.abs(distanceY) * 2)) {
                activity.scrollDirection = 0;
                j.d(TAG, "******正在水平滑动!!");
                activity.pause();
                activity.displayCenterInfoLayout(CENTER_TYPE_TIME);
            } else if (Math.abs(distanceY) > 15 && Math.abs(distanceY) > Math.abs(distanceX) * 2) {
                activity.scrollDirection = 1;
                j.d(TAG, "******正在垂直滑动!!");

            }
        }

        if (Math.abs(distanceX) > 2 && Math.abs(distanceX) > Math.abs(distanceY) * 2
                && (activity.scrollDirection == 0)) {
            j.d(TAG, "进度拖拽:distanceX:" + distanceX + ",distanceY:" + distanceY);
            // distanceX is the previous position minus the current one, so dragging right
            // subtracts a negative value and grows forwardTime; events of -20 then -30 give 50.
            activity.forwardTime -= distanceX;
            j.d(TAG, "forwardTime:" + activity.forwardTime);
            if (activity.forwardTime >= 0) {
                activity.displayVlcTimeChanged(activity.forwardTime);
            } else {
                activity.displayVlcTimeChanged(activity.forwardTime);
            }

        }

        if (Math.abs(distanceY) > 15 && Math.abs(distanceY) > Math.abs(distanceX) * 2
                && activity.scrollDirection == 1) {
            j.d(TAG, "onScroll-->distanceX:" + distanceX + ", distanceY:" + distanceY);
            // Positive distanceY means the finger moved up, which raises brightness by 0.1 or
            // volume by 1; each qualifying event applies one fixed step.
            if (distanceY > 0) {
                if (activity.isStartFromLeft) {
                    activity.onBrightnessSlide(0.1f);
                } else {
                    activity.onVolumeSlide(1);
                }
            } else {
                j.d(TAG, "onScroll-->distanceX:" + distanceX + ", distanceY:" + distanceY);
                if (activity.isStartFromLeft) {
                    activity.onBrightnessSlide(-0.1f);
                } else {
                    activity.onVolumeSlide(-1);
                }
            }

        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d(TAG, "onShowPress-->" + e.getX() + ", " + e.getY());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        activity.lastOperatTime = System.currentTimeMillis();
        activity.displayControlBar();
        activity.showOrHideVideoList(8);
        return false;
    }

}

/*
 * Forwards requests to resize the video surface. A message whose what equals SURFACE_SIZE makes
 * the weakly held activity call changeSurfaceSize, and other codes are ignored. Nothing happens
 * once the activity has been collected.
 */
package com.bridalia.app.v2.activities;

import android.os.Message;

import org.videolan.vlc.util.WeakHandler;

class CoursePlayingActivity$VideoPlayerHandler extends WeakHandler<CoursePlayingActivity> {

    private static final int SURFACE_SIZE = 3;

    public CoursePlayingActivity$VideoPlayerHandler(CoursePlayingActivity owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        CoursePlayingActivity activity = getOwner();

        if (activity == null)
            return;

        switch (msg.what) {
        case SURFACE_SIZE:
            activity.changeSurfaceSize();
            break;
        }
    }
}

/*
 * Handles a failed comment-post request from Volley: it logs the error and sends
 * HANDLER_POST_COMMENT_ERROR to the activity's mHandler. CommentResponseListener sends the same
 * code for an unsuccessful or unreadable reply, so both kinds of failure reach one branch.
 */
package com.bridalia.app.v2.activities;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CoursePlayingActivity$CommentErrorListener implements Response.ErrorListener {

    private static final String TAG = "CoursePlayingActivity";
    private static final int HANDLER_POST_COMMENT_ERROR = 404;

    final CoursePlayingActivity activity;

    CoursePlayingActivity$CommentErrorListener(CoursePlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, error.getMessage(), error);
        activity.mHandler.sendEmptyMessage(HANDLER_POST_COMMENT_ERROR);
    }

}

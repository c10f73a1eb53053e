/*
 * Receives the string body of a comment-post request and turns it into a message on the activity's
 * mHandler. When isSuccess() is true it sends HANDLER_POST_COMMENT carrying the
 * ResponseCommentEntity; otherwise it sends HANDLER_POST_COMMENT_ERROR.
 */
package com.bridalia.app.v2.activities;

import android.os.Message;

import com.android.volley.Response;
import com.bridalia.app.v2.e.j;
import com.bridalia.app.v2.entity.ResponseCommentEntity;

class CoursePlayingActivity$CommentResponseListener implements Response.Listener<String> {

    private static final String TAG = "CoursePlayingActivity";
    private static final int HANDLER_POST_COMMENT = 403;
    private static final int HANDLER_POST_COMMENT_ERROR = 404;

    final CoursePlayingActivity activity;

    CoursePlayingActivity$CommentResponseListener(CoursePlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Any exception here, including a null entity or a malformed body, goes to the catch
            // block, which sends the same error code as a server-side failure.
            ResponseCommentEntity entity = activity.gson.a(response, ResponseCommentEntity.class);
            if (entity.isSuccess()) {
                Message message = activity.mHandler.obtainMessage();
                message.what = HANDLER_POST_COMMENT;
                message.obj = entity;
                activity.mHandler.sendMessage(message);
            } else {
                activity.mHandler.sendEmptyMessage(HANDLER_POST_COMMENT_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            j.a(TAG, "Json 解析失败,response:" + response);
            activity.mHandler.sendEmptyMessage(HANDLER_POST_COMMENT_ERROR);
        }

    }

}

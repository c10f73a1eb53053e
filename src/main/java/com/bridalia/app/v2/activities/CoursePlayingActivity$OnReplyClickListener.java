/*
 * Click handler for a reply button on one comment: it keeps that comment's id and user name and
 * passes them to displayCommentInput when tapped.
 */
package com.bridalia.app.v2.activities;

import android.view.View;

class CoursePlayingActivity$OnReplyClickListener implements View.OnClickListener {

    final CoursePlayingActivity activity;
    private long id;
    private String userName;

    public CoursePlayingActivity$OnReplyClickListener(CoursePlayingActivity activity, long id, String userName) {
        this.activity = activity;
        this.id = id;
        this.userName = userName;
    }

    @Override
    public void onClick(View v) {
        activity.displayCommentInput(id, userName);
    }

}

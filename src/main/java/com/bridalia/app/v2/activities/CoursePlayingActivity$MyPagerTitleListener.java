/*
 * Click handler for one pager title: it switches the ViewPager to the index fixed at construction
 * and highlights that title, so each title view needs its own instance.
 */
package com.bridalia.app.v2.activities;

import android.view.View;

class CoursePlayingActivity$MyPagerTitleListener implements View.OnClickListener {

    final CoursePlayingActivity activity;
    private int index = 0;

    public CoursePlayingActivity$MyPagerTitleListener(CoursePlayingActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(index);
        activity.setHighTitle(index);
    }
}

/*
 * Moves the tab indicator when the pager changes page. The indicator image slides from offset
 * times the old index to offset times the new one, and the new page's title is highlighted.
 */
package com.bridalia.app.v2.activities;

import android.support.v4.view.bu;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 页卡切换监听
 */
public class CoursePlayingActivity$MyOnPageChangeListener implements bu {

    final CoursePlayingActivity activity;

    public CoursePlayingActivity$MyOnPageChangeListener(CoursePlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currIndex must be read for the start position before it is overwritten; for example,
        // with offset 120, going from page 0 to 2 animates from 0 to 240.
        Animation animation = new TranslateAnimation(activity.offset * activity.currIndex,
                activity.offset * position, 0, 0);
        activity.currIndex = position;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(200);
        activity.imageView.startAnimation(animation);

        activity.setHighTitle(position);
    }
}

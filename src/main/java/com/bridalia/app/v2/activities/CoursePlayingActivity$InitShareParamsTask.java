/*
 * Builds the share parameters for the playing course in the background and then prepares the Weibo
 * dialog. Title, description and link come from string resources filled with the course name and
 * id. The sets stored in mParamsWeixin, mParamsCircle and mParamsQzone are the values
 * ShareClickListener passes to the platforms. mParamsWeibo is stored alongside them, and the Weibo
 * preview image and texts are filled here.
 */
package com.bridalia.app.v2.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.bridalia.app.R;
import com.bridalia.app.v2.e.k;

class CoursePlayingActivity$InitShareParamsTask extends AsyncTask<Void, Void, String[]> {

    final CoursePlayingActivity activity;

    CoursePlayingActivity$InitShareParamsTask(CoursePlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        String shareTitle = activity.getString(R.string.app_name);
        String shareDesc = activity.getString(R.string.share_desc, activity.playingCourseItem.getCourse_name());
        String shareUrl = activity.getString(R.string.shareUrl, activity.playingCourseItem.getCourse_id());
        Bitmap tempBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.ic_launcher))
                .getBitmap();
        // Only the Qzone parameters use this remote image; the other three sets get the launcher
        // icon bitmap.
        String shareImage = "http://share-images.example/static/images/ic_launcher_share.png";
        activity.mParamsWeixin = k.a(shareTitle, shareDesc, shareUrl,
                tempBitmap);
        activity.mParamsCircle = k.b(shareTitle, shareDesc, shareUrl,
                tempBitmap); // 微信朋友圈
        activity.mParamsQzone = k.a(shareTitle, shareDesc, shareUrl,
                shareImage);
        activity.mParamsWeibo = k.a(shareDesc, shareUrl,
                tempBitmap); // 新浪微博
        activity.ivShareWeibo.setImageResource(R.drawable.ic_launcher);
        activity.tvShareWeiboTittle.setText(shareTitle);
        activity.tvShareWeiboText.setText(shareDesc);
        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        // onPostExecute runs after doInBackground, so initWeiboDialog sees the Weibo parameters
        // and preview text already set.
        activity.initWeiboDialog();
        super.onPostExecute(result);
    }

}

/*
 * Handles taps in the share dialog. Each platform button shows a toast, shares the parameter set
 * built by InitShareParamsTask and closes the dialog. The Weibo button opens the separate Weibo
 * dialog instead, and the back button only closes.
 */
package com.bridalia.app.v2.activities;

import android.view.View;

import com.bridalia.app.R;

class CoursePlayingActivity$ShareClickListener implements View.OnClickListener {

    final CoursePlayingActivity activity;

    CoursePlayingActivity$ShareClickListener(CoursePlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ll_share_weixin:
            activity.showToast("分享到微信");
            activity.mPlatformWeixin.share(activity.mParamsWeixin);
            activity.mShareDialog.dismiss();
            break;
        case R.id.ll_share_circle:
            activity.showToast("分享到微信朋友圈");
            activity.mPlatformCircle.share(activity.mParamsCircle);
            activity.mShareDialog.dismiss();
            break;
        case R.id.ll_share_qzone:
            activity.showToast("分享到QQ空间");
            activity.mPlatformQzone.share(activity.mParamsQzone);
            activity.mShareDialog.dismiss();
            break;
        case R.id.ll_share_sina:
            activity.showToast("分享到新浪微博");
            // Weibo is not shared here directly: the separate dialog, whose image and text
            // InitShareParamsTask filled in, is shown and the share dialog is closed.
            activity.mShareWeiboDialog.show();
            activity.mShareDialog.dismiss();
            break;
        case R.id.pop_share_back:
            activity.mShareDialog.dismiss();
            break;
        }
    }

}

/*
 * Shows another user's profile and lets the logged-in user follow or unfollow them. onCreate reads
 * the target id, checks connectivity and requests the relationship info over HTTP. A parsed
 * success feeds setAccountInfo, which fills the title, counts, role marks and avatar. The
 * right-hand title text doubles as the follow toggle: onClick reads its current label to pick
 * follow or unfollow, and setFollow sends the change and rewrites the label on success. The
 * isUpdating flag keeps at most one follow request pending.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.entity.response.ResponseFriendDetailEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.entity.FriendDetailItem;

/**
 * 描述：用户信息
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class FriendProfileDetailActivity extends BaseSwipeActivity {

    private ImageView meAvatar, avatarMark;
    private TextView meName, meIsTeacher, meLocation, meFansCount, meFollowCount, meJob, meDesc;
    // Profile owner's id from the TARGET_ID extra, 0 when the extra is absent; sent as targetId in
    // both requests.
    private long friendId;
    // Logged-in account or null; when null, getUserInfo omits userId and UUID and setAccountInfo
    // hides the follow button.
    private AccountInfo account;

    // Set at the start of setFollow and cleared in its callbacks, so taps made while a follow
    // request is pending are dropped.
    private boolean isUpdating = false; // 是否在修改中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile_detail);
        // Runs after setContentView so the layout exists, and before initData so the title and
        // profile views can be written by the request callbacks.
        super.init();
        account = AccountUtil.getLoginedAccount(this);
        friendId = getIntent().getLongExtra("TARGET_ID", 0);
        initData();
    }

    /**
     * 初始化网络数据
     */
    private void initData() {
        // When offline the net-error layout is shown; tapping it routes through onClick back into
        // initData to retry.
        if (NetworkUtil.isConnected(this)) {
            displayNetErrorLayout(false);
            getUserInfo();
        } else {
            displayNetErrorLayout(true, "网络错误");
        }
    }

    /**
     * 设置Account信息
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("UseValueOf")
    protected void setAccountInfo(FriendDetailItem item) {
        // String.valueOf shows a null nickname as the text "null" instead of throwing; the same
        // holds for job, location and description below.
        titleTxtCenter.setText(String.valueOf(item.getNickname()));
        if (account == null) {
            titleTxtRight.setVisibility(View.GONE);
        } else {
            titleTxtRight.setVisibility(View.VISIBLE);
        }
        // The loading page is hidden only here, so it stays up when the request fails or the
        // server reports an error.
        findViewById(R.id.loading_page).setVisibility(View.GONE);

        meName.setText(String.valueOf(item.getNickname()));
        // For this nickname and id together, fixed count texts are shown and the follow button is
        // hidden, overriding the visibility set above.
        if ("小麦".equals(item.getNickname()) && 40296 == friendId) {
            meFansCount.setText("粉丝 999999+");
            meFollowCount.setText("关注 0");
            titleTxtRight.setVisibility(View.GONE);
        } else {
            meFansCount.setText("粉丝 " + item.getFans_count());
            meFollowCount.setText("关注 " + item.getFollow_count());
        }

        meJob.setText(String.valueOf(item.getJob()));
        meLocation.setText(String.valueOf(item.getLocation()));
        meDesc.setText(String.valueOf(item.getDesc()));

        // Type 0 shows the teacher mark and the teacher label, type 1 the student mark, and any
        // other value leaves the mark INVISIBLE so it still keeps its space.
        if (item.getType() == 0) {
            avatarMark.setImageResource(R.drawable.mark_teacher_big);
            avatarMark.setVisibility(View.VISIBLE);
            meIsTeacher.setVisibility(View.VISIBLE);
        } else if (item.getType() == 1) {
            avatarMark.setImageResource(R.drawable.mark_student_big);
            avatarMark.setVisibility(View.VISIBLE);
        } else {
            avatarMark.setVisibility(View.INVISIBLE);
        }

        // The teacher label is only ever made visible here, never hidden, so either condition is
        // enough to show it.
        if (item.getIs_teacher() == 1) {
            meIsTeacher.setVisibility(View.VISIBLE);
        }

        // These exact strings are what onClick compares against to choose between follow and
        // unfollow, so they must stay in step.
        if (item.getIs_follow() == 1) {
            titleTxtRight.setText("取消关注");
        } else {
            titleTxtRight.setText("关注");
        }

        try {
            // The same drawable serves as loading and error image; the catch only covers
            // exceptions thrown while starting the load, and falls back to a different default
            // avatar.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(meAvatar, R.drawable.dft_avatar_teacher, R.drawable.dft_avatar_teacher);
            RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(item.getAvatar()), listener);
        } catch (Exception e) {
            LogUtil.e("Volley", "Volley加载图片失败");
            meAvatar.setImageResource(R.drawable.dft_avatar_msg);
            e.printStackTrace();
        }
    }

    /**
     * @param action 行为0/1
     * @param type   0(表示取消关注)/1(关注)
     */
    private void setFollow(final String action, final String type) {
        // Guard against overlapping requests: a second call while one is pending returns without
        // sending.
        if (!isUpdating) {
            isUpdating = true;
        } else {
            return;
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
        params.addQueryStringParameter("UUID", account.getUUID());
        params.addQueryStringParameter("targetId", String.valueOf(friendId));
        params.addQueryStringParameter("action", action);
        // type is sent only with action "1"; onClick always passes "1", with type "1" to follow
        // and "0" to unfollow.
        if ("1".equals(action)) {
            params.addQueryStringParameter("type", type);
        }

        HttpUtils http = new HttpUtils();
        // Cache expiry 0 keeps identical GETs from being answered out of the HTTP cache, so each
        // toggle reaches the server.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "https://api.course-app.example/v3/followState/", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Set before the isFinishing check and for any response body, so the friends list
                // is marked for refresh even when the result is an error or the screen has closed.
                SharedPreferencesUtil.setParam(FriendProfileDetailActivity.this, "NEED_REFRESH_FRIENDS_LIST", true); // 设置朋友列表需要刷新
                if (!isFinishing()) {
                    LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
                    ResponseBaseEntity re = null;
                    try {
                        // A parse failure leaves re null, which falls through to the generic
                        // failure tip.
                        re = new Gson().fromJson(responseInfo.result, ResponseBaseEntity.class);
                    } catch (Exception e) {
                        LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                    }

                    if (re != null && re.isSuccess()) {
                        // On success the label flips to the opposite action; for example type "1"
                        // sets "取消关注", so the next tap sends type "0".
                        if ("1".equals(type)) {
                            showToast("关注成功");
                            titleTxtRight.setText("取消关注");
                        } else if ("0".equals(type)) {
                            showToast("取消关注成功");
                            titleTxtRight.setText("关注");
                        }
                    } else if (re != null && !TextUtils.isEmpty(re.getMessage())) {
                        showTopTip(true, String.valueOf(re.getMessage()), true);
                    } else {
                        showTopTip(true, "数据加载失败", true);
                    }
                    isUpdating = false;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showTopTip(true, "连接服务器失败,请稍后再试", true);
                // Clearing the flag after a failure lets the user tap again to retry.
                isUpdating = false;
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        RequestParams params = new RequestParams();
        // Without a logged-in account, only targetId is sent.
        if (account != null) {
            params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
            params.addQueryStringParameter("UUID", account.getUUID());
        }
        params.addQueryStringParameter("targetId", String.valueOf(friendId));

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "https://api.course-app.example/v3/getRelationshipInfo/", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The loading text in the title is later replaced by the nickname in
                // setAccountInfo.
                try {
                    titleTxtCenter.setText(getString(R.string.txt_loading));
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!isFinishing()) {
                    LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
                    ResponseFriendDetailEntity re = null;
                    try {
                        re = new Gson().fromJson(responseInfo.result, ResponseFriendDetailEntity.class);
                    } catch (Exception e) {
                        LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                    }
                    // Only a successful, parsed response fills the screen; server errors show the
                    // server's message when there is one.
                    if (re != null && re.isSuccess()) {
                        FriendDetailItem item = re.getData();
                        setAccountInfo(item);
                    } else if (re != null && !TextUtils.isEmpty(re.getMessage())) {
                        showTopTip(true, String.valueOf(re.getMessage()), true);
                    } else {
                        showTopTip(true, "数据加载失败", true);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Both the tip and the error layout are shown; tapping the layout retries through
                // initData.
                showTopTip(true, "数据加载失败", true);
                displayNetErrorLayout(true, "加载失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_error_common_page:
                initData();
                break;
            case R.id.titlebtn_left_act:
                this.finish();
                break;
            case R.id.titletxt_right_act:
                // Any label other than the two exact strings, such as the initial resource text,
                // makes the tap do nothing.
                String s = (String) titleTxtRight.getText();
                if ("关注".equals(s)) {
                    try {
                        setFollow("1", "1");
                    } catch (Exception e) {
                    }
                } else if ("取消关注".equals(s)) {
                    try {
                        setFollow("1", "0");
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        // The title bar views are looked up inside the titlebar view, and this activity handles
        // clicks on the back button and the follow text.
        titlebarView = findViewById(R.id.titlebar_profile_detail);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        titleTxtRight.setText(getString(R.string.txt_follow_add));
        titleTxtRight.setOnClickListener(this);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        // The error layout is clickable so that a tap can retry the load.
        netErrorLayout = findViewById(R.id.net_error_common_page);
        netErrorLayout.setOnClickListener(this);

        meAvatar = (ImageView) findViewById(R.id.me_avatar);
        avatarMark = (ImageView) findViewById(R.id.avatar_mark);
        meName = (TextView) findViewById(R.id.me_name);
        meLocation = (TextView) findViewById(R.id.me_district);
        meFansCount = (TextView) findViewById(R.id.me_fans_count);
        meFollowCount = (TextView) findViewById(R.id.me_follow_count);
        meJob = (TextView) findViewById(R.id.me_job);
        meDesc = (TextView) findViewById(R.id.me_desc);
        meIsTeacher = (TextView) findViewById(R.id.me_is_teacher);
    }
}

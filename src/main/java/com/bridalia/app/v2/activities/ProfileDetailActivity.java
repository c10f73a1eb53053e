/*
 * Shows the logged-in user's profile: nickname, location, job, description, a role mark, the
 * avatar and scope tags. onCreate runs the base init and publishes the static instance, and
 * onResume reloads the account every time so that edits made elsewhere appear on return. When no
 * account is stored, the screen shows a login prompt and taps lead to LoginActivity. The
 * comma-separated scope string is split, de-duplicated through myScopeList and shown as inflated
 * tag views.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料详情
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ProfileDetailActivity extends BaseSwipeActivity {
    private static final String CURR_TITLE = "我的资料";
    // Points to the live screen from onCreate until onDestroy, so other code can reach it; it is
    // null whenever the screen is not alive.
    public static ProfileDetailActivity instance;

    private ImageView meAvatar;
    private ImageView avatarMark;
    private TextView meName;
    private TextView meLocation;
    private TextView meJob;
    private TextView meDesc;
    private ViewGroup meLayout;
    // Read again on each resume; null means logged out, and onClick branches on that.
    private AccountInfo account;
    private LinearLayout myScopeLayout;
    // Tags already added during the current refresh; isChecked scans it to skip repeats.
    private List<String> myScopeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        super.init();
        this.account = AccountUtil.getLoginedAccount(this);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAccountInfo();
        // The push count is only read and logged here.
        int count = (Integer) SharedPreferencesUtil.getParam(ProfileDetailActivity.this,
                "KEY_PUSH_MSG_COUNT", 0);
        LogUtil.d("Push/Debug", "profile onResume,count:" + count);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void initAccountInfo() {
        this.account = AccountUtil.getLoginedAccount(this);
        // Logged-out state: hides the edit button, shows a prompt, and shows the arrow and a
        // selector background so the row looks tappable.
        if (this.account == null) {
            titleTxtRight.setVisibility(View.GONE);
            meName.setText("您还没有登录");
            meLocation.setText("点击登录");
            meAvatar.setImageResource(R.drawable.dft_avatar_msg);
            meLayout.setBackgroundResource(R.drawable.bg_b3_selector);
            meLayout.findViewById(R.id.v3_right_arrow).setVisibility(View.VISIBLE);
        } else {
            titleTxtRight.setVisibility(View.VISIBLE);
            meLayout.setBackgroundColor(getResources().getColor(R.color.B3));
            meLayout.findViewById(R.id.v3_right_arrow).setVisibility(View.GONE);
            meName.setText(this.account.getNickname());
            meLocation.setText(this.account.getProvince() + " " + this.account.getCity());
            meJob.setText(account.getJob() + "");
            meDesc.setText(account.getDesc() + "");
            // An empty tag string clears any tag views left from an earlier resume.
            if (!TextUtils.isEmpty(account.getScope_tag())) {
                refreshMyScope(account.getScope_tag());
            } else {
                this.myScopeLayout.removeAllViews();
            }
            // Type 0 shows the teacher mark and 1 the student mark; any other type hides the mark
            // but keeps its space (INVISIBLE).
            if (this.account.getType() == 0) {// 讲师
                avatarMark.setImageResource(R.drawable.mark_teacher_big);
                avatarMark.setVisibility(View.VISIBLE);
            } else if (this.account.getType() == 1) {
                avatarMark.setImageResource(R.drawable.mark_student_big);
                avatarMark.setVisibility(View.VISIBLE);
            } else {
                avatarMark.setVisibility(View.INVISIBLE);
            }
            // The Volley listener shows the default teacher avatar while loading and on error; an
            // exception thrown while building the request falls back to the message avatar.
            try {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(meAvatar, R.drawable.dft_avatar_teacher,
                        R.drawable.dft_avatar_teacher);
                RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(account.getAvatar()), listener);
            } catch (Exception e) {
                LogUtil.e("Volley", "Volley加载图片失败");
                meAvatar.setImageResource(R.drawable.dft_avatar_msg);
                e.printStackTrace();
            }
        }
    }

    // Clears both the views and the list first so repeated onResume calls do not stack tags. For
    // example, "a,,b,a" splits into a, "", b, a; the empty entry and the second a are skipped,
    // leaving two views, a and b.
    private void refreshMyScope(String scope_tag) {
        this.myScopeLayout.removeAllViews();
        if (this.myScopeList == null)
            this.myScopeList = new ArrayList<String>(0);
        else
            this.myScopeList.clear();
        String[] scopes = scope_tag.split(",");
        for (String s : scopes) {
            if (TextUtils.isEmpty(s))
                continue;
            if (isChecked(s))
                continue;
            // Inflated with a null parent, so addView gives the item default layout params instead
            // of those on its XML root.
            View v = getLayoutInflater().inflate(R.layout.item_scope_single, null);
            TextView tv = (TextView) v.findViewById(R.id.item_scope_name);
            tv.setText(s);
            this.myScopeList.add(s);
            this.myScopeLayout.addView(v);
        }
    }

    // Linear scan that returns true once the tag matches an entry already added.
    private boolean isChecked(String tag) {
        boolean isOk = false;
        for (String s : this.myScopeList) {
            if (tag.equals(s)) {
                isOk = true;
                break;
            }
        }
        return isOk;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                this.finish();
                break;
            // Logged out sends the user to login, otherwise to the profile editor; initAccountInfo
            // hides this button when logged out.
            case R.id.titletxt_right_act:// 到编辑页面
                if (account == null)
                    startActivity(new Intent(ProfileDetailActivity.this, LoginActivity.class));
                else
                    startActivity(new Intent(ProfileDetailActivity.this, InfoCenterProfileActivityV3.class));
                break;
            // The profile row reacts only when logged out.
            case R.id.me_profile_layout:
                if (account == null)
                    startActivity(new Intent(ProfileDetailActivity.this, LoginActivity.class));
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        this.titlebarView = findViewById(R.id.titlebar_profile_detail);
        this.titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        this.titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        this.titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        this.titleTxtCenter.setText(CURR_TITLE);
        // Shown by default here; initAccountInfo hides it again when there is no account.
        this.titleTxtRight.setVisibility(View.VISIBLE);
        this.titleTxtRight.setText(getString(R.string.txt_edit));
        titleTxtRight.setOnClickListener(this);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        meAvatar = (ImageView) findViewById(R.id.me_avatar);
        avatarMark = (ImageView) findViewById(R.id.avatar_mark);
        meName = (TextView) findViewById(R.id.me_name);
        meLocation = (TextView) findViewById(R.id.me_location);
        meJob = (TextView) findViewById(R.id.me_job);
        meDesc = (TextView) findViewById(R.id.me_desc);
        meLayout = (ViewGroup) findViewById(R.id.me_profile_layout);
        meLayout.setOnClickListener(this);
        myScopeLayout = (LinearLayout) findViewById(R.id.profile_scope_layout);
    }
}

/*
 * Shows another user's profile: a header with avatar, name and counts above a two-tab ViewPager
 * whose first tab is a paged activity feed and whose second is that user's course list. The target
 * id comes from the "TARGET_ID" extra in onCreate or onNewIntent, and both tabs are then loaded
 * through getDynamicData and getUserInfo, each an HTTP GET whose JSON Gson parses into the lists
 * mItems1 and mItems2. The header collapses upward as the current list scrolls: onScroll turns the
 * list position into a pixel offset through getScrollY and sets the header's translationY, clamped
 * by minHeight. Collapsing is only allowed once a tab holds more than MIN_DYN_COUNT rows. A
 * sequence number and a loading flag let only one feed request run at a time and drop responses
 * meant for an earlier target.
 */
package com.bridalia.app.v2.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.FriendsCourseListAdapter;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.response.ResponseDynamicEntity;
import com.bridalia.app.v2.entity.response.ResponseFriendDetailEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.adapter.DynamicListAdapter;
import com.bridalia.app.v3.entity.DynamicItem;
import com.bridalia.app.v3.entity.FriendCourseItem;
import com.bridalia.app.v3.entity.FriendDetailItem;

import java.util.ArrayList;
import java.util.List;

public class FriendProfileActivity extends BaseSwipeActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * SYS_NAME and SYS_ID together mark one special account: setAccountInfo shows DFT_COUNT as its
     * fans count and 0 as its follow count, and hides the right title text.
     */
    public static final String SYS_NAME = "小麦";
    public static final long SYS_ID = 40296l;
    public static final String DFT_COUNT = "999999+";

    /**
     * Threshold for both tabs: a list with this many rows or fewer keeps the header fixed, so with
     * 5 rows it never collapses and with 6 it may.
     */
    private static final int MIN_DYN_COUNT = 5;
    /**
     * Duration in milliseconds of every header translationY animation.
     */
    private static final long ANIM_DURATION = 160L;

    /**
     * Sent as pageSize with each feed request; currPage starts at 1, pull-up raises it, pull-down
     * and onNewIntent reset it, and a failed load rolls it back.
     */
    private static final int PAGE_SIZE = 15;
    private int currPage = 1;
    /**
     * Read from the "TARGET_ID" extra; the default 0 means no target was given and the activity
     * finishes.
     */
    private long friendId;
    private AccountInfo account;

    private View headerLayout;
    private View loadingPage;
    private ViewGroup mainHeader;

    private ImageView meAvatar;
    private ImageView avatarMark;
    private TextView meIsTeacher;
    private TextView meName;
    private TextView meFansCount;
    private TextView meFollowCount;
    private ViewGroup meLayout;

    /**
     * mItems1 is the list object handed to mAdapter1 and is cleared or appended to in place;
     * mItems2 is replaced wholesale by each profile response.
     */
    private List<DynamicItem> mItems1;
    private List<FriendCourseItem> mItems2;

    // 主标题栏指示线
    private ImageView imageView;
    /**
     * Horizontal distance the tab cursor moves per page index; set to half the screen width in
     * initCursorLine.
     */
    private int offset = 0;// 图片移动的偏移量

    // 主界面ViewPager
    private int currPageIndex = 0; // 当前页卡编号
    private ViewPager viewPager; // 页卡内容
    private List<View> mPages; // Tab页面列表

    private Resources res;
    private ColorStateList normalColor;

    /**
     * Whether the header may collapse for the feed tab (1) or the course tab (2); true only while
     * that list holds more than MIN_DYN_COUNT rows.
     */
    private boolean isMoveAble1 = false;
    private boolean isMoveAble2 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);

        res = getResources();

        // A missing extra yields 0, which leads to the finish branch below.
        friendId = getIntent().getLongExtra("TARGET_ID", 0);
        LogUtil.w("BaseActivity", "目标ID:" + friendId);
        account = AccountUtil.getLoginedAccount(FriendProfileActivity.this);

        if (friendId == 0) {
            showToast("数据加载失败");
            finish();
        } else {
            // Both loads come after init, as their code and callbacks touch the header, loading
            // page and list views.
            super.init();
            initDynamicData();
            initCourseData();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.w("BaseActivity", "*************onNewIntent called*************");

        // A reused instance gets a new target here, so all per-target state below is reset before
        // reloading.
        friendId = intent.getLongExtra("TARGET_ID", 0);

        account = AccountUtil.getLoginedAccount(FriendProfileActivity.this);

        if (friendId == 0) {
            showToast("数据加载失败");
            finish();
        } else {
            LogUtil.w("BaseActivity", "目标ID:" + friendId);
            LogUtil.w("BaseActivity", "account:" + account);

            LogUtil.w("BaseActivity", "mItems1:" + mItems1);
            LogUtil.w("BaseActivity", "mItems2:" + mItems2);

            assert mItems1 != null;
            assert mItems2 != null;

            // mItems1 is cleared in place rather than replaced, so the adapter built on this list
            // object stays bound to it.
            mItems1.clear();
            if (mItems2 != null) {
                mItems2.clear();
            }

            currPage = 1;
            isLoadingDynamic = false;
            // Bumping dynamicRequestSeq makes any feed request still running for the previous
            // target see a different number and drop its result; clearing isLoadingDynamic lets
            // the new request start at once instead of waiting on that stale one.
            dynamicRequestSeq++;

            isMoveAble1 = false;
            isMoveAble2 = false;

            loadingPage.setVisibility(View.VISIBLE);

            // Returns the header to translationY 0, the fully expanded position, from wherever it
            // was left.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mainHeader, "translationY", mainHeader.getTranslationY(), 0);
            anim.setDuration(ANIM_DURATION);
            anim.start();
            // Position 1 is the first row after the list header in getScrollY's model.
            mListView1.setSelection(1);
            mListView2.setSelection(1);

            initDynamicData();
            initCourseData();
        }
    }

    /**
     * When online, mItems2 is reset to an empty list and the course list arrives with the profile
     * in getUserInfo. When offline, the error layout is shown and the header is filled from a
     * FriendDetailItem that carries only friendId.
     */
    private void initCourseData() {
        if (NetworkUtil.isConnected(this)) {
            mItems2 = new ArrayList<>(0);
            getUserInfo();
            displayNetErrorLayout(false);
        } else {
            displayNetErrorLayout(true);

            FriendDetailItem item = new FriendDetailItem(friendId);
            setAccountInfo(item);
        }
    }

    /**
     * mItems1 is created once and kept across reloads. When offline, the error layout is shown
     * only if nothing is on screen yet, and both pull indicators are ended so they do not stay
     * spinning.
     */
    private void initDynamicData() {
        LogUtil.d("BaseActivity", "初始化动态数据");
        if (mItems1 == null) {
            mItems1 = new ArrayList<DynamicItem>();
        }
        if (NetworkUtil.isConnected(this)) {
            getDynamicData();
        } else {
            if (mItems1.size() <= 0) {
                displayNetErrorLayout(true);
            }
            mPullListView1.onPullDownRefreshComplete();
            mPullListView1.onPullUpRefreshComplete();
        }
    }

    /**
     * Fills the header from a profile item. Type 0 gets the teacher mark and label, type 1 gets
     * the student mark, and any other type hides the mark. Nothing here hides meIsTeacher, so the
     * label can only be turned on, either by type 0 or by is_teacher == 1.
     */
    protected void setAccountInfo(FriendDetailItem item) {

        titleTxtCenter.setText(String.valueOf(item.getNickname()));
        meName.setText(String.valueOf(item.getNickname()));
        // The special counts apply only when both the nickname and friendId match the system
        // constants.
        if (SYS_NAME.equals(item.getNickname()) && SYS_ID == friendId) {
            meFansCount.setText("粉丝 " + DFT_COUNT);
            meFollowCount.setText("关注 0");
            titleTxtRight.setVisibility(View.GONE);
        } else {
            meFansCount.setText("粉丝 " + item.getFans_count());
            meFollowCount.setText("关注 " + item.getFollow_count());
        }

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

        if (item.getIs_teacher() == 1) {
            meIsTeacher.setVisibility(View.VISIBLE);
        }

        try {
            // The teacher default image shows while loading and on a load error; if building or
            // sending the request throws, the catch block sets a different default instead.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(meAvatar, R.drawable.dft_avatar_teacher, R.drawable.dft_avatar_teacher);
            RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(item.getAvatar()), listener);
        } catch (Exception e) {
            LogUtil.e("Volley", "Volley加载图片失败");
            meAvatar.setImageResource(R.drawable.dft_avatar_msg);
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Fetches the profile and its course or career list. A 5000 ms cache expiry lets HttpUtils
        // answer a repeat call within that window from its cache.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", String.valueOf(friendId));

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(5000L);
        http.send(HttpRequest.HttpMethod.GET,
                "http://api.learning.example/v3/getUserCenterDetail/",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // Updating the title is best-effort; any exception is ignored.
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
                        // Results that arrive after the activity has begun finishing are dropped.
                        if (!FriendProfileActivity.this.isFinishing()) { // activity is no finishing
                            LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
                            ResponseFriendDetailEntity re = null;
                            try {
                                re = new Gson().fromJson(responseInfo.result, ResponseFriendDetailEntity.class);
                            } catch (Exception e) {
                                LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                            }

                            // Three outcomes: on success the header and course tab are filled; if
                            // the server sent a message it is shown; otherwise a generic failure
                            // tip is shown. In both failure cases the header falls back to an
                            // id-only item.
                            if (re != null && re.isSuccess()) {

                                FriendDetailItem item = re.getData();
                                setAccountInfo(item);

                                // When both lists are present, course_list is the one kept because
                                // it is assigned last. When neither is present, mItems2 keeps
                                // whatever value it had before this response.
                                if (re.getData().getCareer_list() != null) {
                                    mItems2 = re.getData().getCareer_list();
                                }

                                if (re.getData().getCourse_list() != null) {
                                    mItems2 = re.getData().getCourse_list();
                                }

                                if (mItems2.size() > 0) {
                                    // The adapter is created on the first non-empty result; later
                                    // results are pushed into it with its
                                    // notifyDataSetChanged(List).
                                    if (mAdapter2 == null) {
                                        mAdapter2 = new FriendsCourseListAdapter(FriendProfileActivity.this, mItems2);
                                        mListView2.setAdapter(mAdapter2);
                                    } else {
                                        mAdapter2.notifyDataSetChanged(mItems2);
                                    }
                                    // Uses the same threshold as the feed tab: 5 courses keep the
                                    // header fixed, 6 let it collapse.
                                    if (mItems2.size() <= MIN_DYN_COUNT) {
                                        isMoveAble2 = false;
                                    } else {
                                        isMoveAble2 = true;
                                    }
                                    emptyCoursePage.setVisibility(View.GONE);
                                } else {
                                    emptyCoursePage.setVisibility(View.VISIBLE);
                                }

                                mPullListView2.onPullDownRefreshComplete();
                            } else if (re != null && !TextUtils.isEmpty(re.getMessage())) {
                                showTopTip(true, String.valueOf(re.getMessage()), true);
                                setAccountInfo(new FriendDetailItem(friendId));
                                mPullListView2.onPullDownRefreshComplete();
                            } else {
                                showTopTip(true, "数据加载失败", true);
                                setAccountInfo(new FriendDetailItem(friendId));
                                mPullListView2.onPullDownRefreshComplete();
                            }
                            // The pull header is hidden now; message 0 hides the full-screen
                            // loading page 500 ms later through mHandler.
                            headerLayout.setVisibility(View.GONE);
                            mHandler.sendEmptyMessageDelayed(0, 500);
                        }
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Any failure shows the error layout and an id-only header, and it does
                        // not check isFinishing.
                        showTopTip(true, "数据加载失败", true);
                        displayNetErrorLayout(true);
                        mPullListView2.onPullDownRefreshComplete();
                        headerLayout.setVisibility(View.GONE);
                        mHandler.sendEmptyMessageDelayed(0, 500);

                        FriendDetailItem item = new FriendDetailItem(friendId);
                        setAccountInfo(item);
                    }
                }
        );

    }

    /**
     * isLoadingDynamic is true while a feed request runs. dynamicRequestSeq counts target changes
     * and is compared in the callbacks to reject old responses.
     */
    private boolean isLoadingDynamic = false;
    private int dynamicRequestSeq = 0;

    private DynamicListAdapter mAdapter1;
    private FriendsCourseListAdapter mAdapter2;

    /**
     * 获取动态数据
     */
    private void getDynamicData() {
        // Only one dynamic request may be in flight. Further pull or scroll triggers are dropped
        // until onSuccess, onFailure or a new intent clears the flag.
        if(!isLoadingDynamic) {
            isLoadingDynamic = true;
            // Captured so the callbacks can tell whether the target has changed since this request
            // was sent.
            final int seq = dynamicRequestSeq;
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("client", "android");
            params.addQueryStringParameter("userId", String.valueOf(friendId));
            params.addQueryStringParameter("page", String.valueOf(currPage));
            params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));

            HttpUtils http = new HttpUtils();
            // With a cache expiry of 0, each page is fetched fresh, unlike the 5000 ms profile
            // request.
            http.configCurrentHttpCacheExpiry(0L);// 0s hold
            http.send(HttpRequest.HttpMethod.GET,
                    "http://api.learning.example/v3/getDynamic/",
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            isLoadingDynamic = true;
                            // The pull header is shown only for a first-page load, not for
                            // scroll-triggered later pages.
                            if(currPage == 1) {
                                headerLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (!FriendProfileActivity.this.isFinishing() && seq == dynamicRequestSeq) { // activity is no finishing
                                LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
                                ResponseDynamicEntity re = null;
                                try {
                                    re = new Gson().fromJson(responseInfo.result, ResponseDynamicEntity.class);
                                } catch (Exception e) {
                                    LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                                }

                                if (re != null && re.isSuccess()) {
                                    List<DynamicItem> addList = re.getData().getList();
                                    // getData().getList() must be non-null here; an empty page
                                    // leaves mItems1 unchanged.
                                    int addSize = addList.size();
                                    if(addSize > 0){
                                        // On page 1 the old rows are replaced only when the new
                                        // page has rows, so an empty first page keeps whatever was
                                        // shown before.
                                        if(currPage == 1) {
                                            mItems1.clear();
                                        }
                                        mItems1.addAll(addList);
                                    }

                                    if (mAdapter1 == null) {
                                        // Without a logged-in account, -1L is passed as the
                                        // viewer's user id.
                                        if(account != null) {
                                            mAdapter1 = new DynamicListAdapter(FriendProfileActivity.this, mItems1, friendId, account.getUser_id());
                                        }else{
                                            mAdapter1 = new DynamicListAdapter(FriendProfileActivity.this, mItems1, friendId, -1L);
                                        }
                                        mListView1.setAdapter(mAdapter1);
                                    } else {
                                        mAdapter1.notifyDataSetChanged(mItems1);
                                    }

                                    // The header is animated only when a later page pushed the
                                    // list past the threshold; on page 1 the next scroll event
                                    // sets its position.
                                    if(mItems1.size() <= MIN_DYN_COUNT) {
                                        isMoveAble1 = false;
                                    }else {
                                        isMoveAble1 = true;
                                        if(currPage > 1) {
                                            animMainHeaderLayout();
                                        }
                                    }

                                    mPullListView1.onPullDownRefreshComplete();
                                    mPullListView1.onPullUpRefreshComplete();
                                    // Any non-empty page, even one shorter than PAGE_SIZE, keeps
                                    // more data on. For example, if page 3 returns 0 rows, it is
                                    // marked as the end.
                                    if (addSize > 0) {
                                        mPullListView1.setHasMoreData(true);
                                    } else {
                                        mPullListView1.setHasMoreData(false);
                                    }
                                } else {
                                    showToast("数据加载失败");
                                    // Undoes the pull-up increment so the same page is asked for
                                    // next time; page 1 stays at 1.
                                    if (currPage > 1) {
                                        currPage--;
                                    }
                                    mPullListView1.onPullDownRefreshComplete();
                                    mPullListView1.onPullUpRefreshComplete();
                                }
                                // The flag is cleared last, after all view updates, so no new
                                // request starts in between.
                                headerLayout.setVisibility(View.GONE);
                                mHandler.sendEmptyMessageDelayed(0, 500);
                                isLoadingDynamic = false;
                            }
                        }


                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A stale failure changes nothing, not even isLoadingDynamic, which
                            // onNewIntent has already reset.
                            if (seq != dynamicRequestSeq) {
                                return;
                            }
                            showToast("数据加载失败");
                            if (currPage > 1) {
                                currPage--;
                            }
                            mPullListView1.onPullDownRefreshComplete();
                            mPullListView1.onPullUpRefreshComplete();
                            headerLayout.setVisibility(View.GONE);
                            mHandler.sendEmptyMessageDelayed(0, 500);
                            isLoadingDynamic = false;
                        }
                    }
            );
        }
    }

    /**
     * True while a header animation runs; onScroll ignores events meanwhile so scroll-driven
     * translation does not fight the animator.
     */
    private boolean isTransing = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadingPage.setVisibility(View.GONE);
                    break;
            }
        }
    };

    // ***************************** 监听逻辑 ******************************** 
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                finish();
                break;

            case R.id.me_profile_layout:
                intent = new Intent(FriendProfileActivity.this, FriendProfileDetailActivity.class);
                intent.putExtra("TARGET_ID", friendId);
                startActivity(intent);
                break;

            // Tapping the network error page retries both loads.
            case R.id.net_error_common_page:
                initDynamicData();
                initCourseData();
                break;
        }
    }

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitlebar() {
        // The title bar fields are inherited and filled here; the left button closes the activity
        // through onClick.
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);

        titleBtnLeft.setOnClickListener(this);

        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initComponent() {
        // The cursor, pager and title setup run last; initTitles reads res, which onCreate sets
        // before init.
        netErrorLayout = findViewById(R.id.net_error_common_page);
        netErrorLayout.setOnClickListener(this);

        headerLayout = findViewById(R.id.pull_to_load_header_content);

        mainHeader = (ViewGroup) findViewById(R.id.header_layout);

        meAvatar = (ImageView) findViewById(R.id.me_avatar);
        avatarMark = (ImageView) findViewById(R.id.avatar_mark);
        meIsTeacher = (TextView) findViewById(R.id.me_is_teacher);
        meName = (TextView) findViewById(R.id.me_name);
        meFansCount = (TextView) findViewById(R.id.me_fans_count);
        meFollowCount = (TextView) findViewById(R.id.me_follow_count);
        meLayout = (ViewGroup) findViewById(R.id.me_profile_layout);
        meLayout.setOnClickListener(this);
        loadingPage = findViewById(R.id.f_common_loading_page);

        initCursorLine();
        initViewPager();
        initTitles();
    }

    private void initCursorLine() {
        imageView = (ImageView) findViewById(R.id.cursor1);
        int screenW = ScreenUtils.getScreenWidth(this);

        // With two tabs, each step is half the width: on a 1080 px screen the cursor moves 540 px
        // per tab.
        offset = screenW / 2;
    }

    /**
     * 初始化classTab页卡内容
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_info_center_course);

        // Page order sets currPageIndex: index 0 is the feed list and index 1 is the course list.
        mPages = new ArrayList<View>();

        LayoutInflater inflater = getLayoutInflater();
        View mPage1 = inflater.inflate(R.layout.page_pull_list_common, null);
        View mPage2 = inflater.inflate(R.layout.page_my_course, null);


        mPages.add(mPage1);
        mPages.add(mPage2);

        viewPager.setAdapter(new IndexViewPagerAdapter(mPages));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        initPage1(mPage1);
        initPage2(mPage2);
    }

    private PullToRefreshListView mPullListView1;
    private ListView mListView1;

    /**
     * The feed list loads more by scrolling rather than by pulling up. Pull-down restarts at page
     * 1. Pull-up raises currPage only when online and idle, so a trigger dropped by getDynamicData
     * does not skip a page: with page 2 in flight, a second trigger leaves currPage at 2.
     */
    private void initPage1(View v) {
        mPullListView1 = (PullToRefreshListView) v.findViewById(R.id.lv_list_common);
        mPullListView1.setPullLoadEnabled(false);
        mPullListView1.setScrollLoadEnabled(true);

        mPullListView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currPage = 1;
                initDynamicData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.isConnected(FriendProfileActivity.this) && !isLoadingDynamic) {
                    currPage++;
                }
                initDynamicData();
            }
        });
        mListView1 = mPullListView1.getRefreshableView();

        mListView1.setDividerHeight(0);
        mListView1.setDivider(null);

        mListView1.setSelected(true);

        // Both lists report to this activity's onScroll, which uses currPageIndex to decide which
        // one drives the header.
        mPullListView1.setOnScrollListener(this);
    }


    private PullToRefreshListView mPullListView2;
    private ListView mListView2;
    private View emptyCoursePage;

    /**
     * The course list has pull-down refresh only; its refresh and item clicks go to this
     * activity's onPullDownToRefresh and onItemClick.
     */
    private void initPage2(View v) {
        mPullListView2 = (PullToRefreshListView) v.findViewById(R.id.my_course_list);
        mPullListView2.setPullLoadEnabled(false);
        mPullListView2.setScrollLoadEnabled(false);

        mPullListView2.setOnRefreshListener(this);
        mListView2 = mPullListView2.getRefreshableView();

        mListView2.setDividerHeight(0);
        mListView2.setDivider(null);

        mListView2.setOnItemClickListener(this);

        mPullListView2.setOnScrollListener(this);

        emptyCoursePage = v.findViewById(R.id.empty_page_common);
    }

    //************************** 主标题栏Title部分 ***************************
    private TextView title1;
    private TextView title2;
    private TextView[] titles;

    /**
     * 初始化Title
     */
    private void initTitles() {
        title1 = (TextView) findViewById(R.id.my_dyn_tab_title);
        title2 = (TextView) findViewById(R.id.my_course_tab_title);

        // Array index equals page index, as MyPagerTitleListener and setHighTitle expect;
        // R.array.my_title needs at least two entries.
        titles = new TextView[2];
        titles[0] = title1;
        titles[1] = title2;

        int c = 0;
        String[] titleArr = res.getStringArray(R.array.my_title);
        for (TextView t : titles) {
            t.setText(titleArr[c]);
            t.setOnClickListener(new MyPagerTitleListener(c));
            c++;
        }
    }

    /**
     * Click handler for one tab title that switches the pager to its fixed index and highlights
     * that title.
     */
    private class MyPagerTitleListener implements View.OnClickListener {

        private int index = 0;

        public MyPagerTitleListener(int idx) {
            index = idx;
        }

        @Override
        public void onClick(View v) {
            // When the index differs from the current page, setCurrentItem also fires
            // onPageSelected, which calls setHighTitle as well.
            viewPager.setCurrentItem(index);
            setHighTitle(index);
        }
    }

    /**
     * Distance the header may slide up, computed in onScroll as header height minus h2; it stays 0
     * until a scroll event has measured both.
     */
    private int minHeight;

    /**
     * Moves the header for the current tab to -minHeight if that tab may collapse, or to 0 if not,
     * then lines up its list: selecting row 1 when collapsible and near the top, or row 0
     * otherwise. When the animation ends, isTransing is cleared and a one-pixel smooth scroll
     * makes the list report a scroll again, so onScroll resyncs the header.
     */
    private void animMainHeaderLayout() {

        isTransing = true;
        if (currPageIndex == 1) {
            int trans = 0;
            if (isMoveAble2) {
                trans = -minHeight;
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(mainHeader, "translationY", mainHeader.getTranslationY(), trans);
            anim.setDuration(ANIM_DURATION);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    isTransing = false;
                    if (mListView2.getFirstVisiblePosition() <= 1) {
                        mListView2.smoothScrollBy(-1, 1);
                    }
                }
            });

            if (isMoveAble2) {
                if (mListView2.getFirstVisiblePosition() <= 1) {
                    mListView2.setSelection(1);
                }
            } else {
                mListView2.setSelection(0);
            }
        } else {
            int trans = 0;
            if (isMoveAble1) {
                trans = -minHeight;
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(mainHeader, "translationY", mainHeader.getTranslationY(), trans);
            anim.setDuration(ANIM_DURATION);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    isTransing = false;
                    if (mListView1.getFirstVisiblePosition() <= 1) {
                        mListView1.smoothScrollBy(-1, 1);
                    }
                }
            });

            if (isMoveAble1) {
                if (mListView1.getFirstVisiblePosition() <= 1) {
                    mListView1.setSelection(1);
                }
            } else {
                mListView1.setSelection(0);
            }
        }
    }

    /**
     * Runs 300 ms later on mHandler. It parses the normal title colors from
     * R.xml.color_order_click once and caches them in normalColor, falling back to plain gray if
     * parsing failed, resets every title, then highlights the title at position.
     */
    private void setHighTitle(final int position) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (normalColor == null) {
                    try {
                        XmlResourceParser xrp1 = res.getXml(R.xml.color_order_click);
                        normalColor = ColorStateList.createFromXml(res, xrp1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                for (TextView tv : titles) {
                    if (normalColor != null) {
                        tv.setTextColor(normalColor);
                    } else {
                        tv.setTextColor(res.getColor(R.color.gray));
                    }
                }
                titles[position].setTextColor(res.getColor(R.color.v2_maizi_blue));
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pull-down on the course tab reloads the profile and course list through getUserInfo; when
     * offline it shows a tip and ends the pull at once.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (NetworkUtil.isConnected(this)) {
            headerLayout.setVisibility(View.VISIBLE);
            getUserInfo();
        } else {
            showTopTip(true, getString(R.string.txt_network_error), true);
            mPullListView2.onPullDownRefreshComplete();
        }
    }

    /**
     * The course list has pull and scroll loading turned off, so this is not expected to be
     * called.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Opens the tapped course: a positive career id wins over a course id. A small entity is built
     * from the row, sent as JSON in the intent extra, and the matching detail activity is started.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        FriendCourseItem item = (FriendCourseItem) mAdapter2.getItem(position);
        if (item != null) {
            if (item.getCareer_id() > 0) {
                CareerCourseItem career = new CareerCourseItem(item.getCareer_id(), item.getName(), item.getImg_url());
                String careerJson = new Gson().toJson(career);
                intent = new Intent(this, CareerDetailActivity.class);
                intent.putExtra("CAREER_JSON", careerJson);
                startActivity(intent);
            } else if (item.getCourse_id() > 0) {
                ExcellentCourseItem course = new ExcellentCourseItem(item.getCourse_id(), item.getCourse_name(), item.getImg_url(), item.getStudent_count());
                String courseJson = new Gson().toJson(course);
                intent = new Intent(this, CoursePlayingActivityVtm.class);
                intent.putExtra("COURSE_JSON", courseJson);
                startActivity(intent);
            } else {
                showTopTip(true, "课程信息错误", true);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Drives the header from the current tab's list. For example, with a 600 px header and h2 of
     * 100, minHeight is 500: a scroll of 200 sets translationY to -200, and a scroll of 800 is
     * clamped to -500. A non-collapsible tab leaves the header where it is.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!isTransing) {
            int currScrollY = 0;
            if (currPageIndex == 0) { // list1
                currScrollY = getScrollY(firstVisibleItem, mListView1);

                if (currScrollY < 0) {
                    return;
                }

                // The product is zero if either the header height or h2 has not been measured yet.
                if (mainHeader.getHeight() * h2 == 0) {
                    return;
                }

                minHeight = mainHeader.getHeight() - h2;
                if (isMoveAble1) {
                    if (currScrollY > minHeight) {
                        mainHeader.setTranslationY(-minHeight);
                    } else {
                        mainHeader.setTranslationY(-currScrollY);
                    }
                }

            } else if (currPageIndex == 1) { // list2
                currScrollY = getScrollY(firstVisibleItem, mListView2);

                if (currScrollY < 0) {
                    return;
                }

                if (mainHeader.getHeight() * h2 == 0) {
                    return;
                }

                minHeight = mainHeader.getHeight() - h2;

                if (isMoveAble2) {
                    if (currScrollY > minHeight) {
                        mainHeader.setTranslationY(-minHeight);
                    } else {
                        mainHeader.setTranslationY(-currScrollY);
                    }
                }
            }
        }
    }

    /**
     * Cached row heights: h1 and h2 are the first two rows and are shared by both lists; h3 is the
     * feed list's row height and h4 the course list's. Each is read once and kept while non-zero.
     */
    private int h1;
    private int h2;
    private int h3;
    private int h4;

    /**
     * Estimates how far the list has scrolled, assuming every row after position 1 has the same
     * height. For example, on tab 0 with firstPosition 3, top -20, h1 400, h2 100 and h3 150, it
     * returns 20 + 2*150 + 400 + 100 = 820. It returns -1 when the list has no children.
     */
    public int getScrollY(int firstPosition, AbsListView listView) {
        // getChildAt reads visible children, so these equal the list's first two rows only when
        // measured while the list shows its top.
        if (h1 * h2 == 0) {
            View firstItem = listView.getChildAt(0);
            View secondItem = listView.getChildAt(1);
            if (firstItem != null && secondItem != null) {
                h1 = firstItem.getHeight();
                h2 = secondItem.getHeight();
                LogUtil.d("Scroll/Debug", "[" + firstPosition + "]h1 ---> " + h1);
                LogUtil.d("Scroll/Debug", "[" + firstPosition + "]h2 ---> " + h2);
            }
        }

        try {
            if (currPageIndex == 0 && h3 == 0) {
                View mItem = listView.getChildAt(2);
                if (mItem != null) {
                    h3 = mItem.getHeight();
                    LogUtil.d("Scroll/Debug", "[" + firstPosition + "]h3 ---> " + h3);
                }
            } else if (currPageIndex == 1 && h4 == 0) {
                View mItem = listView.getChildAt(2);
                if (mItem != null) {
                    h4 = mItem.getHeight();
                    LogUtil.d("Scroll/Debug", "[" + firstPosition + "]h4 ---> " + h4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        View c = listView.getChildAt(0);
        if (c == null) {
            return -1;
        }
        int top = c.getTop();
        int currScroll = 0;
        if (firstPosition == 0) { //header
            // Still inside the first row: the scroll is how far its top has gone above the list's
            // edge.
            currScroll = -top;
        } else if (firstPosition == 1) {
            // The first row has scrolled out entirely, so its height h1 is added to the offset
            // within row 1.
            currScroll = -top + h1;
        } else if (currPageIndex == 0) {
            currScroll = -top + (firstPosition - 1) * h3 + h1 + h2;
        } else {
            currScroll = -top + (firstPosition - 1) * h4 + h1 + h2;
        }

        return currScroll;
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Built before currPageIndex is updated, so it runs from the old page's position to
            // the new one: with an offset of 540, moving from 0 to 1 slides from 0 to 540.
            Animation animation = new TranslateAnimation(offset * currPageIndex, offset * position, 0, 0);
            currPageIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            imageView.startAnimation(animation);
            setHighTitle(position);
            // Runs after currPageIndex changes, so it uses the new tab's collapse flag and list.
            animMainHeaderLayout();
        }
    }

    //*************************** 主标题栏Title部分结束 ****************************
}

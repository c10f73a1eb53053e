/*
 * Serves as the home screen after login. It resolves the current career from the launching intent
 * or from per-account preferences, requests that career's task map, and uses the returned lps
 * version to build a pager of two or three tabs. A separately loaded career list fills a dropdown;
 * a choice there goes through a Handler message into changeCareer, which saves the career, updates
 * the fragments and reloads the task map. Every network call goes through the base
 * requestData(params, what) and comes back to onRequestSuccess or onRequestFailed, keyed by the
 * request constants. The activity also checks for an app update, downloads the APK with
 * DownloadManager, and opens the installer only when the file's signatures match the installed
 * package; a push broadcast receiver keeps the message badge current.
 */
package com.bridalia.app.v4.activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.MainListener;
import com.bridalia.app.v2.entity.UpdateVersionEntity;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.UITools;
import com.bridalia.app.v2.utils.VersionUpdateUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.MyInfiniteViewPager;
import com.bridalia.app.v4.adapter.V4SquareLiveAdapter;
import com.bridalia.app.v4.adapter.ViewPagerAdapter;
import com.bridalia.app.v4.base.RefreshAbleBaseFragmentActivityV4;
import com.bridalia.app.v4.builder.XGPushBuilder;
import com.bridalia.app.v4.dialog.DropCourseDialog;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.entity.V4OneVOneMeeting;
import com.bridalia.app.v4.fragment.OneToOneFreeFragment;
import com.bridalia.app.v4.fragment.OneToOneLiveFreeFragment;
import com.bridalia.app.v4.fragment.V4IndexMenuFragment;
import com.bridalia.app.v4.fragment.V4TaskMapFragment;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResCareer;
import com.bridalia.app.v4.http.response.V4ResOneVOneMeetingInfo;
import com.bridalia.app.v4.http.response.V4ResTaskMap;
import com.bridalia.app.v4.listener.CustomDrawerListener;
import com.bridalia.app.v4.listener.OnFragmentRefreshListener;
import com.bridalia.app.v4.utils.V4AccountUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Several MainListener methods are implemented as empty bodies here, and
 * getParentSupportFragmentManager returns null, so callers going through that interface get no
 * effect from them on this screen.
 */
public class V4DrawerIndexActivity extends RefreshAbleBaseFragmentActivityV4 implements MainListener {
    /**
     * Title that initTitlebar shows in the center until onCreate replaces it with the resolved
     * career's name.
     */
    private static final String CURR_TITLE = "示例课堂";

    /********************
     * 常量 - REQUEST
     *******************/
    private final int CHECK_UPDATA = 0;
    /**
     * Request codes passed as `what` to the base requestData and matched again in onRequestSuccess
     * and onRequestFailed, so each value must stay distinct from the others.
     */
    private final int GET_MAYJOR = 1;
    /**
     * Still handled by both requestData and onRequestSuccess, where its response fills the
     * horizontal live strip and the teacher header.
     */
    @Deprecated
    private final int GET_LIVE = 2;
    /**
     * Sent from a live item click; on success it opens the booking screen for the item at index
     * chooseLive.
     */
    private final int VERIFY_MEETING = 3;
    private final int GET_TASK_MAP = 4;

    /*********************
     * 常量 - Handler What
     ********************/
    private static final int SHOW_VERSION_CHECK_RESULT = 1;
    private static final int WHAT_RESTORE_PROGRESS_INFO = 2;
    private static final int WHAT_CHECK_IS_OFFLINE = 3;

    /*********************
     * 成员变量
     ********************/
    private int[] drawableIds;

    /**
     * Static flags that are shared by every instance. onResume consumes each one only while logged
     * in: it refreshes the matching fragment and then resets the flag to false. While logged out
     * the flags stay set for a later resume.
     */
    public static boolean needRefreshTaskInfo = false;
    public static boolean needRefreshLiveInfo = false;

    /**
     * Current career. It is null until onCreate resolves it, and the live, verify and task map
     * request branches all read its id, so those requests must not be issued before it is set.
     */
    private V41Career v41Career;

    /**
     * Closed and open arrow icons swapped on the center title as the career dropdown opens and
     * dismisses; both get bounds in initTitlebar, because setCompoundDrawables draws nothing
     * without them.
     */
    private Drawable navIconDrawable;
    private Drawable navIconDrawableOpen;

    // Toast
    private static Toast mToast;
    private DrawerLayout mDrawerLayout;
    // 账号
    private V4Account mAccount;
    // 用户头像
    private CircleImageView mAvatar;
    /**
     * Unread badge in the title bar, driven only through setMsgCount.
     */
    private TextView tvMsgCount;

    // 消息接收器
    private MsgReceiver msgReceiver;
    // 上次回退时间
    private long lastBackTime = 0;

    // 更新版本
    private DownloadManager downloadManager;
    /**
     * One receiver instance serves both download broadcasts and must be unregistered in onDestroy.
     */
    private CompleteReceiver completeReceiver;
    /**
     * Id returned by DownloadManager.enqueue; CompleteReceiver compares incoming ids against it,
     * so only this activity's own update download triggers an install.
     */
    private long downloadId;
    private UpdateVersionEntity updateVersion;
    /**
     * Last path segment of the download URL. It is set before enqueueing and reused by
     * CompleteReceiver to rebuild the same file path.
     */
    private String apkFileName;
    /**
     * Subfolder under the public Downloads directory; it is deleted and recreated before each
     * download so only the new APK is inside.
     */
    private String DOWNLOAD_FOLDER_NAME = "exampleclass/apk";
    private long completeDownloadId;
    // 是否需要更新
    private boolean isNewVersion = false;
    /**
     * Built lazily the first time MyHandler shows the version result. It stays null when the
     * server sends no new_version or the update log is empty.
     */
    private Dialog updateConfirmDialog;
    private MyHandler mHandler;
    /**
     * Recreated on every successful career list response. onClick shows it only when mV41Careers
     * is non-null, and that same success branch sets both.
     */
    private DropCourseDialog dropCourseDialog;
    /**
     * Static handle to the live activity: set in onCreate and cleared in finish.
     */
    public static V4DrawerIndexActivity instance;
    private V4TaskMapFragment v4TaskMapFragment;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Parallel lists: index i gives tab i's fragment and label, and drawableIds[i] gives its icon,
     * so all three must stay the same length.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private RecyclerView rv_square_live;
    /**
     * Live items for the strip; after each response a blank placeholder is appended last, and a
     * click on that last slot opens the full live list.
     */
    private List<V4OneVOneMeeting> datas = new ArrayList<>();
    private V4SquareLiveAdapter v4SquareLiveAdapter;
    private CircleImageView v4_teacher_avatar;
    private TextView v4_tv_teacher_name;
    private LinearLayout ll_live;
    /**
     * Index 0 holds an empty placeholder career that the dropdown maps to the major selection
     * screen; real careers start at index 1.
     */
    private List<V41Career> mV41Careers;
    /**
     * Index of the tapped live item, read back when the verify request succeeds.
     */
    private int chooseLive = 0;
    private OneToOneFreeFragment oneToOneFreeFragment;
    private OneToOneLiveFreeFragment oneToOneLiveFreeFragment;
    protected RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the account and handler come first, then push registration, layout
        // and base init, download receivers, the update check, and finally career resolution and
        // the fragments.
        LogUtil.d("Debug", "******V4DrawerIndexActivity onCreate called");
        super.onCreate(savedInstanceState);
        instance = this;
        // The account is null when logged out; the career list is requested only when an account
        // exists, because that request reads the account token.
        mAccount = V4AccountUtil.getLoginedAccount(this);
        // Created before checkUpdate, because a successful update response posts
        // SHOW_VERSION_CHECK_RESULT to this handler.
        mHandler = new MyHandler(this);
        if (mAccount != null) {
            refreshMajor();
        }

        // A failure while setting up push is only logged, so the rest of onCreate still runs;
        // msgReceiver then stays null, and onDestroy checks for that before unregistering.
        try {
            XGPushBuilder.getInstance().init(this);
            initPushReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("BaseAutoLayoutFragmentActivity", "初始化信鸽失败!");
        }

        setContentView(R.layout.activity_v4_drawer_index);
        super.init();
        super.initRefresh();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // The same receiver is registered for both completion and notification-click actions; its
        // onReceive acts only when the broadcast's download id matches downloadId and the status
        // is successful.
        completeReceiver = new CompleteReceiver();
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

        // The update check runs only when a network is connected; an offline launch simply shows
        // no update prompt.
        if (NetworkUtil.isConnected(this)) {
            checkUpdate();
        }

        // The career comes from the "CAREER_OBJ" extra first, then from the JSON stored under
        // "<accountId>_CURR_CAREER". If neither exists, the guide screen opens and this activity
        // finishes, returning early so nothing below runs with a null career.
        v41Career = (V41Career) getIntent().getSerializableExtra("CAREER_OBJ");
        if (v41Career == null) {
            String careerJson = (String) SharedPreferencesUtil.getParam(this, V4AccountUtil.getAccountId(this) + "_CURR_CAREER", "");
            if (TextUtils.isEmpty(careerJson)) {
                jumpConductor();
                return;
            }
            v41Career = new Gson().fromJson(careerJson, V41Career.class);
        }
        // The resolved career is written back so a later launch without the extra restores it.
        SharedPreferencesUtil.setParam(this, V4AccountUtil.getAccountId(this) + "_CURR_CAREER", new Gson().toJson(v41Career));

        // The task map response decides the tab layout: onRequestSuccess passes its lps version to
        // initViewpager.
        requestData(GET_TASK_MAP);
        needRefreshTaskInfo = false; // a home that starts loads its task map anyway
        titleTxtCenter.setText(String.valueOf(v41Career.getCareer_name()));
        // The left drawer menu fragment goes into id_left_menu, the container whose width autoSize
        // sets at the end of onCreate.
        mDrawerLayout.addDrawerListener(new CustomDrawerListener(mDrawerLayout));
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu, new V4IndexMenuFragment()).commit();
        // The three page fragments are created once here and reused; initViewpager only regroups
        // them on each task map response, and changeCareer updates them in place.
        v4TaskMapFragment = V4TaskMapFragment.getInstance(v41Career);
        // A pull-to-refresh inside the task map fragment reloads the career list; the listeners of
        // the two one-to-one fragments do nothing.
        v4TaskMapFragment.setOnRefreshListener(new OnFragmentRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMajor();
            }
        });

        oneToOneFreeFragment = OneToOneFreeFragment.getInstance(v41Career);
        oneToOneFreeFragment.setOnRefreshListener(new OnFragmentRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        oneToOneLiveFreeFragment = OneToOneLiveFreeFragment.getInstance(v41Career);
        oneToOneLiveFreeFragment.setOnRefreshListener(new OnFragmentRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        autoSize();
    }

    /**
     * Guard required because the GET_MAYJOR branch of requestData reads mAccount.getToken().
     */
    private void refreshMajor() {
        if (mAccount != null) {
            requestData(GET_MAYJOR);
        }
    }

    /**
     * An lpsVersion of 4 gives three pages (task map, one-to-one free, live free) with three
     * titles and three icons. Any other value gives two pages (task map, live free), leaving the
     * one-to-one free fragment out.
     */
    private void initViewpager(int lpsVersion) {
        fragments.clear();
        fragments.add(v4TaskMapFragment);
        if (lpsVersion == 4) {
            fragments.add(oneToOneFreeFragment);
        }
        fragments.add(oneToOneLiveFreeFragment);

        titles.clear();
        titles.add("LPS");
        if (lpsVersion == 4) {
            titles.add("辅导");
            titles.add("约课");
        } else {
            titles.add("直播");
        }

        // A new adapter is built on every successful task map response, including pull refreshes
        // and career changes.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // With the limit equal to the page count, every page stays alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        if (lpsVersion == 4) {
            drawableIds = new int[]{R.drawable.ic_nav_lps_selector, R.drawable.ic_nav_1by1_selector, R.drawable.ic_nav_live_selector};
        } else {
            drawableIds = new int[]{R.drawable.ic_nav_lps_selector, R.drawable.ic_nav_live_selector};
        }
        // Runs from the last tab down to index 0 and selects each one, so tab 0 ends up selected;
        // with three tabs the order is 2, 1, 0. Each tab gets a custom view with titles.get(i) and
        // drawableIds[i].
        for (int i = titles.size() - 1; i >= 0; i--) {
            View view = getLayoutInflater().inflate(R.layout.item_tab, null);
            ImageView ivCon = (ImageView) view.findViewById(R.id.icon);
            TextView tvText = (TextView) view.findViewById(R.id.text1);
            tvText.setText(titles.get(i));
            ivCon.setImageResource(drawableIds[i]);
            tabLayout.getTabAt(i).setCustomView(view).select();
        }

        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Persists the chosen career under the per-account key and updates the title. The task map
     * fragment is refreshed directly, while the two one-to-one fragments only get the new career
     * and an isNeedRefresh flag. The task map request then rebuilds the pager for the new career's
     * lps version.
     */
    private void changeCareer(V41Career v41Career) {
        SharedPreferencesUtil.setParam(this, V4AccountUtil.getAccountId(this) + "_CURR_CAREER", new Gson().toJson(v41Career));
        this.v41Career = v41Career;
        titleTxtCenter.setText(v41Career.getCareer_name());
        v4TaskMapFragment.refresh(v41Career);

        oneToOneFreeFragment.setCareer(v41Career);
        oneToOneFreeFragment.isNeedRefresh = true;
        oneToOneLiveFreeFragment.setCareer(v41Career);
        oneToOneLiveFreeFragment.isNeedRefresh = true;

        requestData(GET_TASK_MAP);
    }

    @Override
    public void finish() {
        // The static instance is cleared right after finishing, so other code sees no live home
        // screen.
        super.finish();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is reloaded on every resume, so a login or logout on another screen shows up
        // here; when logged out only the default avatar is set.
        mAccount = V4AccountUtil.getLoginedAccount(this);
        if (mAccount == null) {
            mAvatar.setImageResource(R.drawable.dft_avatar_profile);
        } else {
            if (needRefreshTaskInfo) {
                v4TaskMapFragment.refreshData();
                needRefreshTaskInfo = false;
            }
            if (needRefreshLiveInfo) {
                oneToOneLiveFreeFragment.refresh();
                needRefreshLiveInfo = false;
            }
            setAccountInfo();
        }
    }

    private void initPushReceiver() {
        // Listens for the UPDATE_LISTVIEW action; each broadcast makes MsgReceiver recompute the
        // badge from the push counts.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bridalia.app.activity.UPDATE_LISTVIEW");
        registerReceiver(msgReceiver, intentFilter);
    }

    @Override
    protected void onRefreshCalled() {
        // The refresh animation starts at once, and both requests fire 300 ms later on
        // refreshHandler; the task map response then ends the refresh through refreshSuccess or
        // refreshFailed.
        startAnim();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMajor();
                requestData(GET_TASK_MAP);
            }
        }, 300);
    }

    public void setMsgCount(int count) {
        // A zero or negative count hides the badge with INVISIBLE, which keeps its layout space; a
        // count of 3 shows the text "3".
        if (count <= 0) {
            tvMsgCount.setVisibility(View.INVISIBLE);
        } else {
            tvMsgCount.setVisibility(View.VISIBLE);
            tvMsgCount.setText(String.valueOf(count));
        }
    }

    /**
     * 跳转引导页
     */
    private void jumpConductor() {
        Intent intent = new Intent(this, V4ConductorActivity.class);
        startActivity(intent);
        // Finishing keeps this screen, which has no career, off the back stack behind the guide
        // screen.
        finish();
    }

    /**
     * 设置头像
     */
    private void setAccountInfo() {
        if (mAccount != null) {
            // Avatar loading is delegated to the base class and runs only for a logged-in account.
            super.loadAvatar(mAccount.getAvatar(), mAvatar);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Only shows a toast and logs; the new intent's extras are not read, so the current career
        // stays as it was.
        showToast("V4DrawerIndexActivity onNewIntent");
        LogUtil.d("Debug", "******V4DrawerIndexActivity onNewIntent called");
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the task map fragment, which decides for itself
        // whether the request code is its own.
        v4TaskMapFragment.mOnActivityResult(requestCode, resultCode, data);
    }

    private void autoSize() {
        FrameLayout leftMenu = (FrameLayout) findViewById(R.id.id_left_menu);
        ViewGroup.LayoutParams lp = leftMenu.getLayoutParams();
        // The drawer container becomes 65% of the screen width, truncated to an int; a 1080 px
        // screen gives 702 px.
        lp.width = (int) (getScreenWidth() * 0.65);
    }

    public void openLeftMenu() {
        // Opens the left drawer; the right drawer is locked closed in initComponent.
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act: {
                openLeftMenu();
            }
            break;
            case R.id.titletxt_center_act: {
                // The career dropdown opens only when logged in and after the career list has
                // loaded; the title arrow switches to the open icon, and the dialog's onDismiss
                // switches it back.
                if (mAccount != null) {
                    if (mV41Careers != null) {
                        dropCourseDialog.showAsDropDown(titlebarView);
                        titleTxtCenter.setCompoundDrawables(null, null, navIconDrawableOpen, null);
                    } else {
                        showToast("数据加载失败!");
                    }
                }
            }
            break;
            case R.id.titletxt_right_act: {
                changeActivity(V4CourseStoreActivity.class);
            }
            break;
            case R.id.titlebtn_right_msg: {
                changeActivity(V4MessageActivity.class);
            }
            break;
            default: {
            }
            break;
        }
    }
    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.common_titlebar);
        titlebarView.findViewById(R.id.titlebtn_left_act).setOnClickListener(this);

        mAvatar = (CircleImageView) titlebarView.findViewById(R.id.v4_img_avatar);
        mAvatar.setImageResource(R.drawable.dft_avatar_profile);

        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleTxtCenter.setOnClickListener(this);

        navIconDrawable = getResources().getDrawable(R.drawable.nav_icon_drop);
        navIconDrawable.setBounds(0, 0, navIconDrawable.getMinimumWidth(), navIconDrawable.getMinimumHeight());
        navIconDrawableOpen = getResources().getDrawable(R.drawable.nav_icon_drop_open);
        navIconDrawableOpen.setBounds(0, 0, navIconDrawableOpen.getMinimumWidth(), navIconDrawableOpen.getMinimumHeight());
        // The drop arrow and its 8 dp padding are added only if an account exists when the title
        // bar is built; a logged-out title shows no arrow.
        if (mAccount != null) {
            titleTxtCenter.setCompoundDrawables(null, null, navIconDrawable, null);
            titleTxtCenter.setCompoundDrawablePadding(BitmapUtil.dip2px(this, 8));
        }


        // 设置课程库
        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        titleTxtRight.setText("课程库");
        titleTxtRight.setVisibility(View.VISIBLE);
        titleTxtRight.setOnClickListener(this);

        titlebarView.findViewById(R.id.titlebtn_right_msg).setOnClickListener(this);
        tvMsgCount = (TextView) titlebarView.findViewById(R.id.v4_tv_msg_count);
    }

    @Override
    protected void initComponent() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        // Only the right-side drawer is locked closed; the left menu drawer can still be opened by
        // gesture or by openLeftMenu.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.download_tablayout);
        rv_square_live = (RecyclerView) findViewById(R.id.rv_square_live);
        ll_live = (LinearLayout) findViewById(R.id.ll_live);
        v4_teacher_avatar = (CircleImageView) findViewById(R.id.v4_teacher_avatar);
        v4_tv_teacher_name = (TextView) findViewById(R.id.v4_tv_teacher_name);
        rv_square_live.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The live strip scrolls horizontally over datas, whose last entry is the placeholder.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_square_live.setLayoutManager(layoutManager);
        v4SquareLiveAdapter = new V4SquareLiveAdapter(this, datas);
        v4SquareLiveAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last index is the placeholder slot and opens the full live list for the
                // current career; with three real items plus the placeholder, a tap at index 3
                // opens the list. Other items start the verify request only when their status is
                // "1", and chooseLive records the index for the response.
                if (i == datas.size() - 1) {
                    startActivity(new Intent(V4DrawerIndexActivity.this, V4AllLiveActivity.class).putExtra("mCareerId", "" + v41Career.getCareer_id()));
                } else {
                    if (datas.get(i).getStatus().equals("1")) {
                        chooseLive = i;
                        requestData(VERIFY_MEETING);
                    }
                }
            }
        });
        rv_square_live.setAdapter(v4SquareLiveAdapter);

    }

    @Override
    public void changeActivity(Class<?> cls) {
        // A null target is only logged, so no activity starts.
        if (cls == null) {
            LogUtil.e("BaseAutoLayoutFragmentActivity", "The target Activity is Null");
        } else {
            startActivity(new Intent(this, cls));
        }
    }

    @Override
    public void changeMainFragment(Fragment currFragment, Fragment targetFragment, int direction) {

    }

    @Override
    public void setAdViewPager(MyInfiniteViewPager adViewPager) {

    }

    @Override
    public void changePage(int position) {

    }

    @Override
    public void changeTab(int position) {

    }

    @Override
    public FragmentManager getParentSupportFragmentManager() {
        return null;
    }

    @Override
    public void showTopTip(boolean isError, String msg, boolean autoHide) {
        super.showTopTip(isError, msg, autoHide);
    }

    @Override
    public void showToast(String text) {
        // A single static Toast is reused: the first call creates it with this activity, and later
        // calls only replace its text, so rapid messages do not queue up. Any exception is
        // swallowed so that showing a toast never interrupts the caller.
        try {
            if (null == mToast) {
                mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
            }

            mToast.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void showToastSingle(String text) {
        // Unlike showToast, this always creates a new long toast, so repeated calls queue one
        // after another.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back must be pressed twice within 2000 ms to leave: presses at 0 and 1500 ms exit,
            // while a second press at 2500 ms only restarts the window and shows the prompt again.
            // The exit calls the superclass onBackPressed directly, so the override below and its
            // exitApp are not reached this way.
            if (System.currentTimeMillis() - lastBackTime < 2000) {
                mToast.cancel();
                super.onBackPressed();
            } else {
                lastBackTime = System.currentTimeMillis();
                showToast("再按一次退出");
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public void onBackPressed() {
        // After the base back handling, exitApp finishes the activity and ends the process with
        // System.exit(1).
        super.onBackPressed();
        exitApp();
    }

    @Override
    public void exitApp() {
        finish();
        System.exit(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was created; any exception from unregistering
        // is ignored, so the push teardown below still runs.
        try {
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
            }
            if (completeReceiver != null) {
                unregisterReceiver(completeReceiver);
            }
        } catch (Exception e) {

        }
        // 销毁信鸽注册以及反注册监听
        XGPushBuilder.getInstance().destroyXGPush();

    }

    @Override
    public String getVersionName() {
        String versionName;
        try {
            // ---get the package info---
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // "0.0.0" is the fallback when the package lookup fails; this string is sent as
            // currVno in the update check.
            versionName = "0.0.0";
        }
        return versionName;
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        RequestParams params = new RequestParams("https://www.exampleclass.example/v4/checkUpdate/");
        // The installed version name goes to the server, and the reply comes back in
        // onRequestSuccess as CHECK_UPDATA.
        params.addBodyParameter("currVno", getVersionName());
        super.requestData(params, CHECK_UPDATA);
    }

    @Override
    protected void requestData(int what) {
        switch (what) {
            case GET_MAYJOR: {
                // 仅登录状态才能获取数据
                RequestParams params = new RequestParams("http://www.exampleclass.example/v4/getMyClass/");
                // Needs a logged-in account, because the token is read without a null check;
                // refreshMajor supplies that guard.
                params.addBodyParameter("token", mAccount.getToken());
                super.requestData(params, what);
            }
            break;
            case GET_LIVE: {
                RequestParams paramsLive = new RequestParams("http://www.exampleclass.example/v4/getOneVOneMeeting/");
                paramsLive.addBodyParameter("ccourse_id", "" + v41Career.getCareer_id());
                paramsLive.addBodyParameter("type", "1");
                super.requestData(paramsLive, what);
            }
            break;
            case VERIFY_MEETING: {
                // A loading dialog is shown before the verify request, and another before the task
                // map request; the career and live branches show none.
                showLoadingDialog(this, "验证中");
                RequestParams paramsVerify = new RequestParams("http://www.exampleclass.example/v4/verifyMeetingAvailable/");
                paramsVerify.addBodyParameter("meeting_id", "" + v41Career.getCareer_id());
                super.requestData(paramsVerify, what);
            }
            break;
            case GET_TASK_MAP: {
                showLoadingDialog(this, "加载中...");
                RequestParams paramsTaskMap = new RequestParams("http://www.exampleclass.example/v4/getTaskMap/");
                // The task map is requested for the current career's id, sent as ccourse_id.
                paramsTaskMap.addBodyParameter("ccourse_id", String.valueOf(v41Career.getCareer_id()));
                super.requestData(paramsTaskMap, what);
            }
            break;
        }
    }

    @Override
    protected void onRequestSuccess(int what, String result) {
        switch (what) {
            case CHECK_UPDATA: {
                try {
                    // A success flag in the reply means a newer version exists. The flag is stored
                    // and the dialog is shown through the handler message, and a parse failure
                    // counts as no update.
                    updateVersion = JSON.parseObject(result, UpdateVersionEntity.class);
                    if (updateVersion.isSuccess()) {
                        this.isNewVersion = true;
                        mHandler.sendEmptyMessage(SHOW_VERSION_CHECK_RESULT);
                    } else {
                        this.isNewVersion = false;
                    }
                } catch (Exception e) {
                    this.isNewVersion = false;
                    LogUtil.e("BaseAutoLayoutFragmentActivity", "新版本JSON解析失败", e);
                }
            }
            break;
            case GET_MAYJOR: {
                try {
                    V4ResCareer reData = JSON.parseObject(result, V4ResCareer.class);
                    if (reData.isSuccess()) {
                        // The list is rebuilt with the placeholder first and the server's careers
                        // after it; if the server returns two careers, the list has three entries
                        // and dropdown positions 1 and 2 map to them. The dialog is rebuilt over
                        // this list each time.
                        if (mV41Careers == null) {
                            mV41Careers = new ArrayList<>();
                        }
                        mV41Careers.clear();
                        mV41Careers.add(new V41Career());
                        mV41Careers.addAll(reData.getData().getList());
                        dropCourseDialog = new DropCourseDialog(this, mV41Careers, new DropCourseDialog.OnChooseListener() {
                            @Override
                            public void onChoose(int position) {
                                if (position == 0) {
                                    startActivity(new Intent(V4DrawerIndexActivity.this, V4MajorActivity.class));
                                } else {
                                    // The chosen career travels as a message on `handler`, whose
                                    // callback calls changeCareer when the message is handled.
                                    Message message = handler.obtainMessage();
                                    message.obj = mV41Careers.get(position);
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onDismiss() {
                                titleTxtCenter.setCompoundDrawables(null, null, navIconDrawable, null);
                            }
                        });
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            break;
            case GET_LIVE: {
                try {
                    V4ResOneVOneMeetingInfo reData = new Gson().fromJson(result, V4ResOneVOneMeetingInfo.class);
                    if (reData.isSuccess()) {
                        datas.clear();
                        datas.addAll(reData.getData().getList());
                        // The placeholder is appended after the real items, so a size above 1
                        // means at least one real live item and the strip is shown.
                        datas.add(new V4OneVOneMeeting());
                        if (datas.size() > 1) {
                            ll_live.setVisibility(View.VISIBLE);
                        } else {
                            ll_live.setVisibility(View.GONE);
                        }
                        v4SquareLiveAdapter.notifyDataSetChanged();
                        Glide.with(this).load(reData.getData().getAvatar()).asBitmap().into(v4_teacher_avatar);
                        v4_tv_teacher_name.setText(reData.getData().getTeacher_name());
                    } else {
                        ll_live.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            break;
            case VERIFY_MEETING: {
                try {
                    V4ResBase v4ResBase = JSON.parseObject(result, V4ResBase.class);
                    if (v4ResBase.isSuccess()) {
                        // Opens the booking screen with the chosen meeting serialized as JSON plus
                        // the current career id; a failed check shows the server's message
                        // instead.
                        startActivity(new Intent(this, V4OrderLiveActivity.class).putExtra("meeting", JSON.toJSONString(datas.get(chooseLive))).putExtra("ccourse_id", "" + v41Career.getCareer_id()));
                    } else {
                        showToast(v4ResBase.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case GET_TASK_MAP: {
                try {
                    V4ResTaskMap v4ResTaskMap = new Gson().fromJson(result, V4ResTaskMap.class);
                    if (v4ResTaskMap.isSuccess()) {
                        // The pager is rebuilt from the lps version; any parse failure or
                        // unsuccessful reply ends the pull refresh as failed.
                        initViewpager(v4ResTaskMap.getData().getLps_version());
                        viewPager.setVisibility(View.VISIBLE);
                        refreshSuccess();
                    } else {
                        refreshFailed();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    refreshFailed();
                }
            }
            break;
        }
    }

    @Override
    protected void onRequestFailed(int what, Throwable ex) {
        // Only update-check and task map failures are handled here; failures of the other request
        // codes are ignored.
        switch (what) {
            case CHECK_UPDATA: {
                LogUtil.e("BaseAutoLayoutFragmentActivity", "获取新版本失败", ex);
                this.isNewVersion = false;
            }
            break;
            case GET_TASK_MAP:
                refreshFailed();
                break;
        }

    }

    /**
     * Callback Handler created with the activity, so changeCareer runs on that thread's looper; it
     * is separate from mHandler, which only handles version and token messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            changeCareer((V41Career) msg.obj);
            return false;
        }
    });

    /********************************
     * 消息接收器
     *******************************/
    private class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The badge shows the sum of the push counts for types 1, 2 and 3.
            int count1 = XGPushBuilder.getInstance().getMessageCount(1);
            int count2 = XGPushBuilder.getInstance().getMessageCount(2);
            int count3 = XGPushBuilder.getInstance().getMessageCount(3);

            int msgCount = count1 + count2 + count3;
            LogUtil.d("Push/Debug", "当前总共收到[" + msgCount + "]条消息");
            setMsgCount(msgCount);
        }
    }

    /********************************
     * Activity Handler
     *******************************/
    private class MyHandler extends Handler {
        /**
         * A weak reference lets a finished activity be collected even while messages are pending;
         * messages that arrive after collection are dropped.
         */
        private WeakReference<V4DrawerIndexActivity> owner;

        public MyHandler(V4DrawerIndexActivity activity) {
            owner = new WeakReference<V4DrawerIndexActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            V4DrawerIndexActivity activity = owner.get();
            if (activity != null) {
                switch (msg.what) {
                    case SHOW_VERSION_CHECK_RESULT: {
                        try {
                            // The dialog is built once, on the first message with isNewVersion
                            // set. If building leaves it null, because there is no new_version or
                            // the update log is empty, nothing is shown.
                            if (activity.isNewVersion) {
                                if (activity.updateConfirmDialog == null) {
                                    activity.initUpdateVersionDialog();
                                }
                                if (activity.updateConfirmDialog != null) {
                                    activity.updateConfirmDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    // The codes 6 and 12 are only logged.
                    case 6: // 绑定token失败
                    {
                        LogUtil.e("BaseAutoLayoutFragmentActivity", "绑定Token失败");
                    }
                    break;
                    case 12: // 绑定token成功
                    {
                        LogUtil.i("BaseAutoLayoutFragmentActivity", "绑定Token成功");
                    }
                    break;
                }
            }
        }
    }

    /********************************
     * 下载APK通知
     *******************************/
    private class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LogUtil.d("BaseAutoLayoutFragmentActivity", "APK下载通知");
                // get complete download id
                completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completeDownloadId == downloadId) {
                    if (getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                        String apkFilePath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).append(File.separator).append(DOWNLOAD_FOLDER_NAME)
                                .append(File.separator).append(apkFileName).toString();
                        LogUtil.d("BaseAutoLayoutFragmentActivity", "安装APK路径：" + apkFilePath);
                        install(context, apkFilePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取任务状态
     */
    public int getStatusById(long downloadId) {
        // Returns the status column for this download id, or -1 when the query gives no row.
        return getInt(downloadId, DownloadManager.COLUMN_STATUS);
    }

    private int getInt(long downloadId, String columnName) {
        // Filters by one id, so at most one row is expected. The cursor is closed in finally on
        // every path, including the early return with the column value.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(columnName);
                int result = cursor.getInt(index);
                return result;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 开始下载进行更新
     */
    public void startDownloadNewVersionAPK() {
        // Any existing folder is deleted first so old APKs do not pile up, and then it is
        // recreated before enqueueing.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_FOLDER_NAME);
        if (folder.exists()) {
            deleteDir(folder);
        }
        String apkUrl = updateVersion.getData().getNew_version().getDown_url();
        LogUtil.d("BaseAutoLayoutFragmentActivity", "url: " + apkUrl);
        // Keeps the text after the last '/', so a URL ending in "a/b/c.apk" gives "c.apk"; a URL
        // with no '/' keeps the whole string.
        apkFileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        LogUtil.d("BaseAutoLayoutFragmentActivity", "文件名：" + apkFileName);
        Uri resource = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        // The destination is Downloads/DOWNLOAD_FOLDER_NAME/apkFileName, the same path
        // CompleteReceiver rebuilds before installing.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + File.separator + apkFileName);
        request.setTitle("ExampleClass");
        request.setDescription("正在下载示例课堂app v " + apkFileName);
        // The system notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Stored so CompleteReceiver can tell this download's completion apart from others.
        downloadId = downloadManager.enqueue(request);

        UITools.toastShowShort(this, getString(R.string.msg_setting_new_version));
    }

    public void deleteDir(File file) {
        // Depth-first delete: a plain file is removed at once, and a directory has its children
        // removed before itself, because File.delete fails on a non-empty directory. If listFiles
        // returns null, the children are skipped; the results of delete are not checked.
        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] childFiles = file.listFiles();
        if (childFiles != null) for (File childFile : childFiles) {
            deleteDir(childFile);
        }
        file.delete();
    }

    public boolean install(Context context, String filePath) {
        boolean success = false;
        File file = new File(filePath);
        // The installer opens only for a non-empty existing regular file whose package name and
        // signatures match this app; the method returns true only when that intent was started.
        if (file != null && file.length() > 0 && file.exists() && file.isFile() && hasSameSignature(context, file)) {
            success = true;
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setType("application/vnd.android.package-archive");
            i.setData(Uri.fromFile(file));
            // setData clears any type set earlier and setType clears the data, so setDataAndType
            // is the call that leaves both the file URI and the APK MIME type on the intent.
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(i);
        }
        return success;
    }

    private boolean hasSameSignature(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The archive must parse, carry at least one signature and declare this app's package
        // name; otherwise the result is false.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // The signatures are compared as sets, so order does not matter, but both sides must
            // contain exactly the same signatures; an extra or missing one gives false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void initUpdateVersionDialog() {
        // With no new_version in the reply, no dialog is built and updateConfirmDialog stays null.
        UpdateVersionEntity.NewVersion nv = updateVersion.getData().getNew_version();
        if (nv != null) {
            // Records a flag under "NEW_VERSION_" plus the installed version code; version code 42
            // gives the key "NEW_VERSION_42", and a failed lookup gives "NEW_VERSION_-1".
            SharedPreferencesUtil.setParam(this, "NEW_VERSION_" + getVersionCode(), true);
            String updateLog = VersionUpdateUtil.createUpdateLog(nv);
            if (!TextUtils.isEmpty(updateLog)) {
                DialogParam param = new DialogParam(this, updateLog, false);
                param.setOkBtnStr("更新");
                param.setOkBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download is enqueued before the dialog is dismissed; the listener
                        // reads updateConfirmDialog, which is assigned once DialogUtil returns
                        // below.
                        startDownloadNewVersionAPK();
                        updateConfirmDialog.dismiss();
                    }
                });

                // For a forced update the cancel button dismisses the dialog and finishes the
                // activity; otherwise it only dismisses the dialog.
                if (nv.isIs_force()) {
                    param.setCancelBtnStr("退出");
                    param.setCancelBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateConfirmDialog.dismiss();
                            finish();
                        }
                    });
                } else {
                    param.setCancelBtnStr("残忍拒绝");
                    param.setCancelBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateConfirmDialog.dismiss();
                        }
                    });
                }
                updateConfirmDialog = DialogUtil.createConfirmDialogForUpdate(param);
                // Touches outside the dialog do not close it, so leaving requires one of its two
                // buttons.
                updateConfirmDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    private int getVersionCode() {
        int versionCode;
        try {
            // ---get the package info---
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // -1 is the fallback when the package lookup fails; it only feeds the preference key
            // in initUpdateVersionDialog.
            versionCode = -1;
        }
        return versionCode;
    }
}

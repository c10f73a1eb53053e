/*
 * Builds the "me" tab. It has a header that shows the logged-in account or a login prompt, a
 * column of menu rows that open other screens, a strip of up to three offline downloads read from
 * the local database, and a strip of up to three courses or career items fetched from the server.
 * onCreateView wires the fixed views once, and onResume reloads the account and redraws the
 * header, the career strip, the download strip and the message badge. The career strip is drawn in
 * two passes: initCareerMenu(0) sets up the row and starts an HTTP request, and the request's
 * callback stores the list and calls initCareerMenu again with 1 or 2. While the downloader is
 * working, a Handler redraws the download strip every two seconds; onPause, onStop, onDestroyView
 * and onDestroy each cancel that loop.
 */
package com.bridalia.app.v2.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.activities.InfoCenterDownloadActivity;
import com.bridalia.app.v2.activities.InfoCenterMessageActivity;
import com.bridalia.app.v2.activities.InfoCenterProfileActivityV3;
import com.bridalia.app.v2.activities.LPSMyCourseActivity;
import com.bridalia.app.v2.activities.LoginActivity;
import com.bridalia.app.v2.activities.MyActivityListActivity;
import com.bridalia.app.v2.activities.MyCareerListActivity;
import com.bridalia.app.v2.activities.MyFriendsActivity;
import com.bridalia.app.v2.activities.MyPlayHistoryListActivity;
import com.bridalia.app.v2.activities.PlayingTeachersCourseActivity;
import com.bridalia.app.v2.activities.V3IndexActivity;
import com.bridalia.app.v2.activities.V4SettingActivity;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.dao.DownloadDao;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.DownloadInfoEntity;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.entity.TeacherItem;
import com.bridalia.app.v2.entity.response.ResponseMyCareerEntity;
import com.bridalia.app.v2.entity.response.ResponseSimpleCourseEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.Downloader;
import com.bridalia.app.v2.utils.FileUtils;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.entity.FriendCourseItem;

import java.util.Iterator;
import java.util.List;

/**
 * Fields such as root, mContext, mListener and the titlebar views are not declared here, so they
 * come from BaseFragment. Views registered with this fragment as their listener are routed to
 * onClick at the end of the class.
 */
public class IndexMeFragmentNice extends BaseFragment {
    //===============查处View========================================
    private View meLayout;//me头像
    private ImageView meAvatar;//头像
    /**
     * Shows a teacher or student mark taken from the account type.
     */
    private ImageView avatarMark;//头像标识 未实名 老师 学生
    private TextView meName;//me姓名
    private TextView meFans;//me粉丝
    private TextView meFollow;//me关注

    private View menuViewAct;
    private View menuViewFriend;
    private View menuViewCollection;
    private View menuViewAsk;
    private View menuViewArt;
    private View menuViewDownload;
    private View menuViewHistory;
    private View menuViewMsg;
    private View menuViewCareer;
    /**
     * Red badge on the message row. initMenuList shows it with fixed text, and setTips, run from
     * every onResume, replaces that text or hides the badge.
     */
    private TextView msgCountTv;//我的消息 未读数红点

    //===============PARAMS========================================
    private static final String CURR_TITLE = "我的";
    /**
     * Message code for the download polling loop in mHandler. The lifecycle methods remove queued
     * messages with this code to stop the loop.
     */
    private static final int WHAT_DOWNLOAD_LISTENER = 1;

    /**
     * Cached logged-in account, or null when logged out. It is read in onCreateView and reloaded
     * on every onResume, and the click listeners read this field at click time, not when they were
     * created.
     */
    private AccountInfo account;

    //===============下载菜单相关属性========================================
    private DownloadDao downloadDao;
    /**
     * Rows of the download table as of the last initDownMenu call; only the first three are drawn.
     */
    private List<DownloadInfoEntity> downItems;
    /**
     * Built anew by initErrorDialog on each tap on a missing-file download, and it must be built
     * before show() is called on it.
     */
    private Dialog errorDialog;
    /**
     * These three views are looked up on the first initDownMenu call and reused on later calls.
     */
    private LinearLayout downGridLayout;
    private LinearLayout downGridNameLayout;
    private View downSplitLine;
    private GreenDAOManger daoManger;

    //===============我的课程/事业相关属性========================================
    private List<MyCourseItem> careerItems;
    /**
     * Filled by getMyCourse for teacher accounts and drawn by initCareerMenu(2). It is set to null
     * on failure.
     */
    private List<FriendCourseItem> courseItems;
    /**
     * The grid and its divider are looked up again on every data pass of initCareerMenu.
     */
    private LinearLayout careerGridLayout;
    private View careerSplitLine;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // root is assigned first because initMenuList, initComponent and initTitlebar all look up
        // child views inside it.
        root = inflater.inflate(R.layout.fragment_index_me_nice, container, false);// 关联布局文件
        // mContext is already the host activity here, because onAttach runs before onCreateView.
        this.account = AccountUtil.getLoginedAccount(mContext);
        daoManger = new GreenDAOManger(mContext);
        // downloadDao is kept for OnDownClickListener, which saves a reset record through it.
        downloadDao = daoManger.getDaoSession().getDownloadDao();

        super.init();//初始化 totalbar 和 content 基本公共组件
        initSystemBar();
        // Only labels and listeners are bound here. Everything that depends on the account or on
        // data waits for onResume.
        initMenuList();

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity as mContext, so the setup in onCreateView and the later callbacks
        // can use it.
        this.mContext = activity;
    }

    /**
     * Nice! 初始化statusbar 兼容
     */
    private void initSystemBar() {
        if (titlebarView != null && Build.VERSION.SDK_INT >= 19) {//andriod 4.4+ 支持  完全手动设置padding
            // A translucent status bar lets content draw under it. The titlebar is therefore made
            // taller by the status bar height and padded down by the same amount. For example, a
            // 144px titlebar and a 72px status bar give a 216px bar whose content starts 72px from
            // the top.
            ScreenUtils.setTranslucentStatus(true, getActivity());
            ViewGroup.LayoutParams lp = titlebarView.getLayoutParams();
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.theme_titlebar_height);
            int top = ScreenUtils.getStatusHeight(mContext);
            lp.height = height + top;
            titlebarView.setPadding(0, top, 0, 0);
        }
    }

    // 初始化-登录用户信息
    private void initAccountInfo() {
        // 获取登录用户信息
        if (account != null) {
            LogUtil.d("BaseFragment", "account,id:" + account.getUser_id());
            meName.setText(account.getNickname());

            try {
                // 加载头像
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(meAvatar,
                        R.drawable.dft_avatar_profile, R.drawable.dft_avatar_profile);
                // The avatar URL is encoded before Volley fetches it. The listener shows the
                // default avatar while loading and on error, and the catch sets the same default
                // if the call itself throws.
                RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(account.getAvatar()), listener);
            } catch (Exception e) {
                LogUtil.e("Volley", "Volley加载图片失败");
                meAvatar.setImageResource(R.drawable.dft_avatar_profile);
                e.printStackTrace();
            }
            // Type 0 shows the teacher mark and type 1 the student mark. Any other value hides the
            // mark with INVISIBLE, so the header keeps its layout space.
            if (account.getType() == 0) {// 老师
                avatarMark.setImageResource(R.drawable.mark_teacher_big);
                avatarMark.setVisibility(View.VISIBLE);
            } else if (account.getType() == 1) {// 学生
                avatarMark.setImageResource(R.drawable.mark_student_big);
                avatarMark.setVisibility(View.VISIBLE);
            } else {// 没有认证
                avatarMark.setVisibility(View.INVISIBLE);
            }
            meFans.setText("粉丝 " + account.getFans_count());
            meFollow.setText("关注 " + account.getFollow_count());
        } else {
            // Logged-out header. Tapping it opens LoginActivity through onClick.
            meName.setText("您还没有登录");
            meAvatar.setImageResource(R.drawable.dft_avatar_profile);
            avatarMark.setVisibility(View.INVISIBLE);
            meFans.setText("点击登录");
            meFollow.setText("");
        }
    }

    /**
     * Binds the profile header views. A tap on the header goes to onClick, which chooses the login
     * screen or the profile screen based on the account.
     */
    @Override
    protected void initComponent() {
        // 个人信息入口
        meLayout = root.findViewById(R.id.me_profile_layout);
        meAvatar = (ImageView) root.findViewById(R.id.me_avatar);
        avatarMark = (ImageView) root.findViewById(R.id.avatar_mark);
        meName = (TextView) root.findViewById(R.id.me_name);
        meLayout.setOnClickListener(this);
        meFans = (TextView) root.findViewById(R.id.me_fans_count);
        meFollow = (TextView) root.findViewById(R.id.me_follow_count);
    }

    @Override
    protected void initTitlebar() {
        titlebarView = root.findViewById(R.id.titlebar_fg_profile);
        titleBtnRight = (ImageView) titlebarView.findViewById(R.id.titlebtn_right_fg);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_fg);


        titleTxtCenter.setText(CURR_TITLE);
        titleBtnRight.setOnClickListener(this);
    }

    /**
     * Every row uses the same item layout, so each label is found by the same id inside its row.
     * Each row gets a MyMenuClickListener whose tag picks the target screen when clicked. The
     * career row is left out here because its label and target depend on the account type;
     * initCareerMenu handles it.
     */
    private void initMenuList() {
        // 菜单列表实例id
        menuViewDownload = root.findViewById(R.id.item_menu_download);
        menuViewHistory = root.findViewById(R.id.item_menu_history);
        menuViewMsg = root.findViewById(R.id.item_menu_msg);
        msgCountTv = (TextView) menuViewMsg.findViewById(R.id.tv_count_num);
        menuViewFriend = root.findViewById(R.id.item_menu_friend);
        menuViewCollection = root.findViewById(R.id.item_menu_collection);
        menuViewAsk = root.findViewById(R.id.item_menu_ask);
        menuViewArt = root.findViewById(R.id.item_menu_art);
        menuViewAct = root.findViewById(R.id.item_menu_act);

        // 菜单标签
        ((TextView) menuViewDownload.findViewById(R.id.tv_menu_name)).setText("离线下载");
        ((TextView) menuViewHistory.findViewById(R.id.tv_menu_name)).setText("播放记录");
        ((TextView) menuViewMsg.findViewById(R.id.tv_menu_name)).setText("我的消息");
        // The badge starts visible with fixed text. setTips in onResume replaces the text or hides
        // the badge.
        msgCountTv.setText("22");
        msgCountTv.setVisibility(View.VISIBLE);
        ((TextView) menuViewFriend.findViewById(R.id.tv_menu_name)).setText("我的人脉");
        ((TextView) menuViewCollection.findViewById(R.id.tv_menu_name)).setText("我的收藏");
        ((TextView) menuViewAsk.findViewById(R.id.tv_menu_name)).setText("我的问答");
        ((TextView) menuViewArt.findViewById(R.id.tv_menu_name)).setText("我的文章");
        ((TextView) menuViewAct.findViewById(R.id.tv_menu_name)).setText("我的活动");

        //绑定监听
        menuViewDownload.setOnClickListener(new MyMenuClickListener("MY_DOWNLOAD"));
        menuViewHistory.setOnClickListener(new MyMenuClickListener("TAG_HISTORY"));
        menuViewMsg.setOnClickListener(new MyMenuClickListener("MY_MESSAGE"));
        menuViewFriend.setOnClickListener(new MyMenuClickListener("MY_FRIENDS"));
        menuViewCollection.setOnClickListener(new MyMenuClickListener("MY_COLLECTION"));
        menuViewAsk.setOnClickListener(new MyMenuClickListener("MY_ASK"));
        menuViewArt.setOnClickListener(new MyMenuClickListener("MY_ARTICLE"));
        menuViewAct.setOnClickListener(new MyMenuClickListener("MY_ACTIVITY"));

    }

    /**
     * Redraws the download strip from the database. It is called from onResume, from the polling
     * handler and from the error dialog's OK button, and each call redraws the same three slots.
     */
    private void initDownMenu() {
        daoManger = new GreenDAOManger(mContext);
        // A new GreenDAOManger and DAO session are created on each call, and loadAll reads every
        // row of the download table.
        downItems = daoManger.getDaoSession().getDownloadDao().loadAll();

        if (downGridLayout == null) {
            downGridLayout = (LinearLayout) menuViewDownload.findViewById(R.id.item_menu_child_layout);
            downGridNameLayout = (LinearLayout) menuViewDownload.findViewById(R.id.item_menu_child_name_layout);
            downSplitLine = menuViewDownload.findViewById(R.id.item_menu_child_split_line);
        }

        if (downItems != null && downItems.size() > 0) {
            downGridLayout.setVisibility(View.VISIBLE);
            downGridNameLayout.setVisibility(View.VISIBLE);
            downSplitLine.setVisibility(View.VISIBLE);

            // Each slot width is a third of the screen minus a share of the gaps. With a 1080px
            // screen, gapSize 30 and gapSize7 21: 1080/3 = 360, (30+21)*2/3 = 34, so width = 326.
            int screenWidth = ScreenUtils.getScreenWidth(mContext) / 3;
            int gapSize = mContext.getResources().getDimensionPixelSize(R.dimen.gap_size_normal);
            int gapSize7 = mContext.getResources().getDimensionPixelSize(R.dimen.gap_size_7dp);
            int width = screenWidth - (gapSize + gapSize7) * 2 / 3;
            // The height keeps a 130:82 width-to-height ratio. With width 326 it is 326*82/130 =
            // 205 after integer division.
            int height = width * 82 / 130;
            LogUtil.d("Debug", "width:" + width + "       height:" + height);

            NetworkImageView img1 = (NetworkImageView) downGridLayout.findViewById(R.id.menu_img_1);
            NetworkImageView img2 = (NetworkImageView) downGridLayout.findViewById(R.id.menu_img_2);
            NetworkImageView img3 = (NetworkImageView) downGridLayout.findViewById(R.id.menu_img_3);

            TextView name1 = (TextView) downGridNameLayout.findViewById(R.id.menu_name_1);
            TextView name2 = (TextView) downGridNameLayout.findViewById(R.id.menu_name_2);
            TextView name3 = (TextView) downGridNameLayout.findViewById(R.id.menu_name_3);

            NetworkImageView[] imgs = {img1, img2, img3};
            TextView[] names = {name1, name2, name3};

            // All three slots are first reset to hidden with placeholder images, so slots beyond
            // the number of records stay hidden. For example, two records leave the third slot
            // invisible.
            for (NetworkImageView img : imgs) {
                img.getLayoutParams().height = height;
                img.setDefaultImageResId(R.drawable.dft_course);
                img.setErrorImageResId(R.drawable.dft_course);
                img.setVisibility(View.INVISIBLE);
            }
            for (TextView name : names) {
                name.setVisibility(View.INVISIBLE);
            }

            int c = 0;
            for (DownloadInfoEntity item : downItems) {
                try {
                    // If setting the URL throws, the slot falls back to the placeholder image.
                    imgs[c].setImageUrl(VolleyUtil.encodeImageUrl(item.getImgUrl()),RequestManager.getImageLoader());
                } catch (Exception e) {
                    imgs[c].setImageResource(R.drawable.dft_course);
                }

                // Each thumbnail gets its own listener bound to that record.
                imgs[c].setOnClickListener(new OnDownClickListener(item));
                imgs[c].setVisibility(View.VISIBLE);
                names[c].setText(item.getName());
                names[c].setVisibility(View.VISIBLE);

                // Any drawn record below 100 percent clears isDownComplete. That keeps the polling
                // handler running while the downloader reports work.
                if (item.getPercent() < 100) {
                    isDownComplete = false;
                }

                // c is incremented after slot c is filled, so the loop stops once slots 0, 1 and 2
                // are filled. Records after the third are ignored, which also keeps c within the
                // three-slot arrays.
                if (++c > 2) break;
            }
        } else {
            // With no records, the strip, its labels and the divider are removed from the layout
            // with GONE.
            downGridLayout.setVisibility(View.GONE);
            downGridNameLayout.setVisibility(View.GONE);
            downSplitLine.setVisibility(View.GONE);
        }
    }

    /**
     * type 0 sets up the row and starts the request that matches the account type. type 1 draws
     * careerItems and type 2 draws courseItems; the getMyCareer and getMyCourse callbacks make
     * these calls.
     */
    private void initCareerMenu(int type) {
        if (type == 0) {
            menuViewCareer = root.findViewById(R.id.item_menu_career);
            if (account != null) {
                // Account type 0 (teacher, as in initAccountInfo) gets a row listing the account's
                // own courses. Other logged-in types get the career row.
                if (account.getType() == 0) {
                    ((TextView) menuViewCareer.findViewById(R.id.tv_menu_name)).setText("我的课程");
                    menuViewCareer.setOnClickListener(new MyMenuClickListener("TAG_COURSE"));

                    getMyCourse();
                } else {
                    ((TextView) menuViewCareer.findViewById(R.id.tv_menu_name)).setText("企业直通班");
                    menuViewCareer.setOnClickListener(new MyMenuClickListener("TAG_CAREER"));

                    getMyCareer();
                }
            } else {
                // When logged out, the row is removed with GONE and no request is sent.
                menuViewCareer.setVisibility(View.GONE);
            }
        } else {
            // If the row has not been looked up yet, the type 0 setup runs first. That path also
            // sends a new request for the current account.
            if (menuViewCareer == null) {
                initCareerMenu(0);
            }

            careerGridLayout = (LinearLayout) menuViewCareer.findViewById(R.id.item_menu_child_layout);
            careerSplitLine = menuViewCareer.findViewById(R.id.item_menu_child_split_line);

            // The row is shown when either list has entries. The loop below then reads only the
            // list that matches type.
            if ((careerItems != null && careerItems.size() > 0) || (courseItems != null && courseItems.size() > 0)) {
                menuViewCareer.setVisibility(View.VISIBLE);
                careerGridLayout.setVisibility(View.VISIBLE);
                careerSplitLine.setVisibility(View.VISIBLE);

                int screenWidth = ScreenUtils.getScreenWidth(mContext) / 3;
                int gapSize = mContext.getResources().getDimensionPixelSize(R.dimen.gap_size_normal);
                int gapSize2 = mContext.getResources().getDimensionPixelSize(R.dimen.gap_size_7dp);
                // Uses the same size rule as the download strip. With a 1080px screen and gaps of
                // 30 and 21, width is 326 and height is 205.
                int width = screenWidth - (gapSize + gapSize2) * 2 / 3;
                int height = width * 82 / 130;
                LogUtil.d("Debug", "width:" + width + "       height:" + height);

                NetworkImageView img1 = (NetworkImageView) careerGridLayout.findViewById(R.id.menu_img_1);
                NetworkImageView img2 = (NetworkImageView) careerGridLayout.findViewById(R.id.menu_img_2);
                NetworkImageView img3 = (NetworkImageView) careerGridLayout.findViewById(R.id.menu_img_3);

                NetworkImageView[] imgs = {img1, img2, img3};

                // Only the height and the placeholder images are set for all three slots.
                // Visibility changes only for slots that receive an item.
                for (NetworkImageView img : imgs) {
                    img.getLayoutParams().height = height;
                    img.setDefaultImageResId(R.drawable.dft_course);
                    img.setErrorImageResId(R.drawable.dft_course);
                }

                int c = 0;
                if (type == 1) {
                    // Career items open LPSMyCourseActivity through OnCareerClickListener. At most
                    // three are shown, using the same counter rule as initDownMenu.
                    for (MyCourseItem item : careerItems) {
                        try {
                            imgs[c].setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()),
                                    RequestManager.getImageLoader());
                        } catch (Exception e) {
                            imgs[c].setImageResource(R.drawable.dft_course);
                        }

                        imgs[c].setOnClickListener(new OnCareerClickListener(item));
                        imgs[c].setVisibility(View.VISIBLE);

                        if (++c > 2) break;
                    }
                } else {
                    // Course items open the course player through OnCourseClickListener, and the
                    // loop also stops after the third slot.
                    for (FriendCourseItem item : courseItems) {
                        try {
                            imgs[c].setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()),
                                    RequestManager.getImageLoader());
                        } catch (Exception e) {
                            imgs[c].setImageResource(R.drawable.dft_course);
                        }

                        imgs[c].setOnClickListener(new OnCourseClickListener(item));
                        imgs[c].setVisibility(View.VISIBLE);

                        if (++c > 2) {
                            break;
                        }
                    }
                }
            } else {
                // When both lists are empty or null, the row is removed together with its grid and
                // divider.
                menuViewCareer.setVisibility(View.GONE);
                careerGridLayout.setVisibility(View.GONE);
                careerSplitLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds, but does not show, the dialog for a completed download whose file is gone;
     * OnDownClickListener shows it after resetting the record. The OK button dismisses the dialog
     * and redraws the download strip, so the reset record appears with its new state.
     */
    private void initErrorDialog(final DownloadInfoEntity errorItem) {
        DialogParam param = new DialogParam(mContext, "未找到视频文件，可能已被删除！", true);
        param.setOkBtnStr("我知道了");
        param.setOkBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                initDownMenu();
            }
        });
        errorDialog = DialogUtil.createMessageDialog(param);
    }


    //====================点击事件=======================
    private class MyMenuClickListener implements View.OnClickListener {
        /**
         * Tag set in initMenuList or initCareerMenu. onClick compares it as a string to pick the
         * screen.
         */
        private String tag;

        public MyMenuClickListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            Intent intent = null;
            // Every target except offline downloads requires a login.
            boolean isNeedLogin = true;

            if (tag.equals("TAG_CAREER")) {
                intent = new Intent(mContext, MyCareerListActivity.class);
            } else if (tag.equals("TAG_COURSE")) {
                intent = new Intent(mContext, PlayingTeachersCourseActivity.class);
                // The course screen is opened for the account itself. The account is passed as a
                // TeacherItem named "我" with the account's user id, serialized to JSON under
                // TEACHER_JSON.
                TeacherItem teacher = new TeacherItem();
                teacher.setName("我");
                teacher.setTeacher_id(account.getUser_id());
                intent.putExtra("TEACHER_JSON", new Gson().toJson(teacher));
            } else if (tag.equals("MY_DOWNLOAD")) {
                intent = new Intent(mContext, InfoCenterDownloadActivity.class);
                isNeedLogin = false;//离线不需要登录
            } else if (tag.equals("TAG_HISTORY")) {
                intent = new Intent(mContext, MyPlayHistoryListActivity.class);
            } else if (tag.equals("MY_MESSAGE")) {
                intent = new Intent(mContext, InfoCenterMessageActivity.class);
            } else if (tag.equals("MY_FRIENDS")) {
                intent = new Intent(mContext, MyFriendsActivity.class);
            } else if (tag.equals("MY_ACTIVITY")) {
                intent = new Intent(mContext, MyActivityListActivity.class);
            }

            // When logged out, any target that needs a login is replaced by LoginActivity and a
            // toast. This also covers tags that matched no branch.
            if (account == null && isNeedLogin) {
                intent = new Intent(mContext, LoginActivity.class);
                mListener.showToast("请先登录");
            }


            if (intent != null) {
                mContext.startActivity(intent);
            }
        }
    }

    //==================异步数据请求====================
    private void getMyCourse() {
        // Fetches the teacher's own courses. No request is sent without an account.
        if (account != null) {
            RequestParams params = new RequestParams();
            // The query carries the client type, the app version code, the user id and the account
            // UUID. getMyCareer sends the same set.
            params.addQueryStringParameter("client", "android");
            params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
            params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
            params.addQueryStringParameter("UUID", account.getUUID());

            HttpUtils http = new HttpUtils();
            // A cache expiry of 0 keeps a cached GET response from being reused, so each call from
            // onResume reaches the server.
            http.configCurrentHttpCacheExpiry(0);
            http.send(HttpRequest.HttpMethod.GET, "https://api.edu-app.example/v3/getTeacherCourse/", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d("BaseFragment", "JSON--->" + responseInfo.result);
                            ResponseSimpleCourseEntity re = null;

                            try {
                                // Malformed JSON is logged and leaves re null, which falls into
                                // the else branch below.
                                re = new Gson().fromJson(responseInfo.result, ResponseSimpleCourseEntity.class);
                            } catch (Exception e) {
                                LogUtil.e("BaseFragment", "JSON解析失败：" + responseInfo.result, e);
                                e.printStackTrace();
                            }

                            if (re != null && re.isSuccess()) {
                                // Only a parsed response whose isSuccess() is true replaces
                                // courseItems and redraws the row with type 2.
                                courseItems = re.getData().getList();
                                initCareerMenu(2);
                            } else {
                                // On failure the list is cleared but the row is not redrawn, so
                                // the thumbnails drawn earlier stay until a later successful
                                // response.
                                courseItems = null;
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            courseItems = null;
                        }
                    });
        }
    }

    private void getMyCareer() {
        // Same request pattern as getMyCourse, here for the career list. Without an account it
        // only shows a toast.
        if (account == null) {
            mListener.showToast("尚未登录!!!");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("client", "android");
            params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
            params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
            params.addQueryStringParameter("UUID", account.getUUID());

            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(0);
            http.send(HttpRequest.HttpMethod.GET, "https://api.edu-app.example/v3/getMyCareer/", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.d("BaseFragment", "JSON--->" + responseInfo.result);
                            ResponseMyCareerEntity re = null;

                            try {
                                re = new Gson().fromJson(responseInfo.result, ResponseMyCareerEntity.class);
                            } catch (Exception e) {
                                LogUtil.e("BaseFragment", "JSON解析失败：" + responseInfo.result, e);
                                e.printStackTrace();
                            }

                            if (re != null && re.isSuccess()) {
                                // Redraws with type 1 so that initCareerMenu reads careerItems.
                                careerItems = re.getData().getList();
                                initCareerMenu(1);
                            } else {
                                careerItems = null;
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Clears the list without redrawing, as in getMyCourse.
                            careerItems = null;
                        }
                    });
        }
    }

    /**
     * Opens LPSMyCourseActivity for one career item. Its fields are copied into a CareerCourseItem
     * and passed as JSON, and the item's course_id becomes career_id. Any exception while building
     * or starting the intent shows a load-failure toast instead.
     */
    private class OnCareerClickListener implements View.OnClickListener {
        private MyCourseItem item;

        public OnCareerClickListener(MyCourseItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            try {
                CareerCourseItem career = new CareerCourseItem();
                career.setCareer_id(item.getCourse_id());
                career.setName(item.getName());
                career.setImg_url(item.getImg_url());
                career.setId(item.getId());
                String careerJson = new Gson().toJson(career);
                Intent intent = new Intent(mContext, LPSMyCourseActivity.class);
                intent.putExtra("CAREER_JSON", careerJson);

                mContext.startActivity(intent);
            } catch (Exception e) {
                mListener.showToast("数据加载失败");
                e.printStackTrace();
            }
        }

    }

    private class OnCourseClickListener implements View.OnClickListener {
        private FriendCourseItem item;

        public OnCourseClickListener(FriendCourseItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // A course with fewer than one lesson only shows the "updating" toast and opens
            // nothing.
            if (item.getLesson_count() < 1) {
                mListener.showToast("课程正在更新...");
            } else {
                ExcellentCourseItem courseItem = new ExcellentCourseItem();
                courseItem.setCourse_id(item.getCourse_id());
                courseItem.setCourse_name(item.getName());
                courseItem.setImg_url(item.getImg_url());
                // A course id of -1 opens nothing. Any other id opens CoursePlayingActivityVtm
                // with the course as JSON.
                if (courseItem.getCourse_id() != -1) {
                    String courseJson = new Gson().toJson(courseItem);
                    Intent intent = new Intent(mContext, CoursePlayingActivityVtm.class);
                    intent.putExtra("COURSE_JSON", courseJson);
                    mContext.startActivity(intent);
                }
            }
        }

    }

    /**
     * Handles a tap on a download thumbnail. Only state 4, a completed download, can play
     * directly; every other state opens the download list.
     */
    private class OnDownClickListener implements View.OnClickListener {
        private DownloadInfoEntity item;

        public OnDownClickListener(DownloadInfoEntity item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            if (item.getDownState() == 4) {// 已下载完成
                // If the completed file is gone, the dialog is built first so errorDialog is set.
                // The record is then reset to state 3 with zero percent, length and size, saved
                // through downloadDao, and the dialog is shown; its OK button redraws the strip.
                if (Downloader.isDeleted(item)) {
                    initErrorDialog(item);
                    item.setDownState(3);
                    item.setPercent(0);
                    item.setLength(0);
                    item.setDownSize(0);
                    downloadDao.update(item);
                    errorDialog.show();
                } else {
                    // 直接跳到播放界面（VTM）
                    ExcellentCourseItem courseItem = new ExcellentCourseItem();
                    courseItem.setCourse_id(item.getCourseId());
                    courseItem.setCourse_name(item.getCourseName());
                    courseItem.setImg_url(item.getImgUrl());
                    courseItem.setStage_id(item.getStage_id());

                    // A valid course id plays the local video. The course and a lesson built from
                    // the record are passed as JSON, together with the JUMP_FROM_DOWNLOAD flag.
                    if (courseItem.getCourse_id() != -1) {
                        LessonItem lessonItem = new LessonItem();
                        lessonItem.setVideo_id(item.getId());
                        lessonItem.setVideo_name(FileUtils.getFileName(item.getName()));
                        lessonItem.setVideo_url(item.getUrl());
                        lessonItem.setCourseName(item.getCourseName());

                        intent = new Intent(mContext, CoursePlayingActivityVtm.class);
                        intent.putExtra("COURSE_JSON", new Gson().toJson(courseItem));
                        intent.putExtra("LESSON_JSON", new Gson().toJson(lessonItem));
                        intent.putExtra("JUMP_FROM_DOWNLOAD", true);
                        mContext.startActivity(intent);
                    } else {
                        // A record whose course id is -1 opens the download list instead.
                        intent = new Intent(mContext, InfoCenterDownloadActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            } else {
                intent = new Intent(mContext, InfoCenterDownloadActivity.class);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Set true only by this initializer. onResume and initDownMenu set it false, and mHandler
     * keeps polling while it is false and Downloader reports work.
     */
    private boolean isDownComplete = true;

    /**
     * Polling loop for download progress. Each WHAT_DOWNLOAD_LISTENER message redraws the strip
     * and schedules the next one 2000 ms later, so the thumbnails refresh every two seconds while
     * a download runs. When the downloader is idle or isDownComplete is true, pending messages are
     * removed and the loop ends. The handler is an anonymous inner class that holds the fragment,
     * and the lifecycle methods remove its messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_DOWNLOAD_LISTENER:
                    if (Downloader.isWorking() && !isDownComplete) {
                        initDownMenu();
                        sendEmptyMessageDelayed(WHAT_DOWNLOAD_LISTENER, 2000);
                    } else {
                        removeMessages(WHAT_DOWNLOAD_LISTENER);
                    }
                    break;
            }

        }
    };

    /**
     * Nice! 动态更新 是否显示红点
     */
    public void refreshIsNewTips(int msgCount) {
        // Shows msgCount on the message badge. The count is forced to 0 when logged out, and zero
        // or negative counts hide the badge with INVISIBLE. Any exception, such as one from a call
        // made before initMenuList has set msgCountTv, is caught and ignored.
        AccountInfo curAccount = account;
        try {
            msgCount = (curAccount == null) ? 0 : msgCount;
            if (msgCount > 0) {
                msgCountTv.setVisibility(View.VISIBLE);
                msgCountTv.setText(String.valueOf(msgCount));
            } else {
                msgCountTv.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public void autoRefreshDyn(int runCount) {
    }

    @Override
    public void onResume() {
        // Runs on every return to the tab, so all account-dependent parts are redrawn here rather
        // than in onCreateView.
        super.onResume();

        // The account is reloaded so the header, menus and badge match the current login state.
        account = AccountUtil.getLoginedAccount(mContext);//数据更新


        // After this, initCareerMenu(0) starts a new request on each resume, and that request's
        // callback redraws the career strip.
        initAccountInfo();//登录用户信息 或 登录引导

        //我的课程或企业直通班
        initCareerMenu(0);

        //绑定下载事件
        mHandler.removeMessages(WHAT_DOWNLOAD_LISTENER);
        // Any earlier polling is removed first so only one loop runs. While the downloader works,
        // isDownComplete is cleared so the handler's check passes, and the first redraw comes from
        // the handler after 50 ms; otherwise the strip is drawn once right away.
        if (Downloader.isWorking()) {
            isDownComplete = false;
            mHandler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_LISTENER, 50);
        } else {
            initDownMenu();
        }

        // setTips runs last and replaces the badge text set in initMenuList.
        setTips();
    }

    public void setTips() {
        // The stored count defaults to 0 when the key is absent. The cast expects the stored value
        // to be an Integer.
        int msgCount = (Integer) SharedPreferencesUtil.getParam(mContext, "KEY_PUSH_MSG_COUNT", 0);
        LogUtil.d("Push/Debug", "tab setTips,msgCount:" + msgCount);
        refreshIsNewTips(msgCount);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause, onStop, onDestroyView and onDestroy each remove pending poll messages, so
        // polling stops when the tab leaves the foreground, and onResume starts it again.
        mHandler.removeMessages(WHAT_DOWNLOAD_LISTENER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeMessages(WHAT_DOWNLOAD_LISTENER);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeMessages(WHAT_DOWNLOAD_LISTENER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(WHAT_DOWNLOAD_LISTENER);
    }

    /**
     * Handles views registered with this fragment as their listener. The titlebar's right button
     * opens settings, and the profile header opens LoginActivity when logged out or the profile
     * screen otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_right_fg://设置
                Intent intent = new Intent(mContext, V4SettingActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.me_profile_layout://个人信息详情 或 登录入口
                Intent accountIntent;
                if (account == null) {
                    accountIntent = new Intent(mContext, LoginActivity.class);
                } else {
                    accountIntent = new Intent(mContext, InfoCenterProfileActivityV3.class);
                }
                mContext.startActivity(accountIntent);
                break;
        }
    }
}

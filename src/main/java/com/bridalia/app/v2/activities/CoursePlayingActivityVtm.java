package com.bridalia.app.v2.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.CommentListAdapter;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.base.ICoursePlayer;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CommentItem;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.entity.response.ResponseCommentEntity;
import com.bridalia.app.v2.entity.response.ResponseCoursePlayEntity;
import com.bridalia.app.v2.receiver.WifiStateReceiver;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.CheckUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.views.CircleProgressBar;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.BasePlayerActivity;
import com.bridalia.app.v3.TimeUtil;
import com.bridalia.app.v4.activities.V4CourseActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4EditQuestionActivity;
import com.bridalia.app.v4.builder.V4PlayerDownloadBuilder;
import com.bridalia.app.v4.builder.V4PlayerListBuilder;
import com.bridalia.app.v4.builder.V4ShareBuilder;
import com.bridalia.app.v4.commom.V4ShareCallback;
import com.bridalia.app.v4.db.PlayHistoryDao;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.entity.V4ShareEntity;
import com.bridalia.app.v4.entity.V4StudyProgress;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.entity.V4TaskInfo;
import com.bridalia.app.v4.entity.V4TaskVideoInfo;
import com.bridalia.app.v4.entity.V4Teacher;
import com.bridalia.app.v4.entity.V4Video;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResCourseLesson;
import com.bridalia.app.v4.http.response.V4ResTaskInfo;
import com.bridalia.app.v4.http.response.V4ResVideoTask;
import com.bridalia.app.v4.utils.StudyProgressUtil;
import com.bridalia.app.v4.utils.VideoTimeUtil;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconHandler;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.hdodenhof.circleimageview.CircleImageView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.http.RequestParams;

/**
 * Player screen that also acts as the comment list's refresh listener, the emoji picker's callback
 * target and the share callback. The HandlerLeak suppression covers the anonymous Handler
 * subclasses mHandler and mCommonHandler, which both hold a reference to this activity through
 * their inner-class link.
 */
@SuppressLint("HandlerLeak")
public class CoursePlayingActivityVtm extends BasePlayerActivity implements ICoursePlayer, PullToRefreshBase.OnRefreshListener<ListView>, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, V4ShareCallback {

    protected static final String TAG = "CoursePlayingActivity";
    /**
     * Static reference to the most recently created player; onCreate assigns it after the layout
     * and resources are set, before any view lookups made through super.init().
     */
    public static CoursePlayingActivityVtm instance = null;

    /**
     * Request type codes handed to requestData, which echoes the same code back into
     * onRequestSuccess or onRequestFailed so each answer is parsed with the right response class
     * and routed to the right handler message.
     */
    private static final int REQUEST_TYPE_GET_COMMENTS = 0;
    private static final int REQUEST_TYPE_SEND_COMMENTS = 1;
    private static final int REQUEST_TYPE_COLLECT = 3;
    private static final int REQUEST_TYPE_DEL_COLLECT = 4;
    private static final int REQUEST_TYPE_UPDATE_LESSON = 5;
    private static final int REQUEST_TYPE_LESSON_LIST = 6;
    private static final int REQUEST_TYPE_LESSON_INFO = 7;

    private static final long AUTO_HIDE_CONTROL_BAR_TIME = 4000; //自动隐藏控制栏时间(毫秒)
    private static final long VLC_PLAY_TIME_PROGRESS_FREQUENCY = 500; //VLC 时间进度条刷新频率(毫秒)
    private static final long AUTO_HIDE_INFO_TIME = 400; //自动隐藏提示信息时间(毫秒)
    /**
     * Speed choices for the picker. showSpeedSelector lists every entry that differs from
     * currPlaySpeed, and currPlaySpeed starts at 1.0 and only ever takes values from this array,
     * so exactly three remain to fill the three selector TextViews; adding a fifth speed would
     * need a fourth selector.
     */
    private static final float[] SPEEDS = {2f, 1.5f, 1.25f, 1f};

    /**
     * What codes for mCommonHandler's delayed hide messages. They are posted with removeMessages
     * first, so a new touch or operation pushes the hide time forward instead of queueing a second
     * hide.
     */
    private static final int AUTO_HIDE_VLC_CONTROL_BAR = 0;
    private static final int AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT = 1;
    private static final int AUTO_HIDE_TIME_LAYOUT = 2;

    /**
     * What codes for mHandler, which receives request results and shows their toasts, refreshes
     * the comment list or rolls back the favorite icon on the main thread.
     */
    private static final int WHAT_SET_PROGRESS = 400;
    private static final int WHAT_PLAY_OFFLINE_VIDEO = 402;
    private static final int WHAT_REFRESH_COMMENT = 403;
    private static final int WHAT_LOAD_FAILED_COMMENT = 404;
    private static final int WHAT_SEND_COMMENT_SUCCESS = 405;
    private static final int WHAT_SEND_COMMENT_FAILED = 406;
    private static final int WHAT_COLLECTION_SUCCESS = 407; //收藏,取消收藏成功
    private static final int WHAT_COLLECTION_FAILED = 408; //收藏，取消收藏失败
    private static final int WHAT_CACHE_PROGRESS_INFO = 409; //缓存播放进度

    /**
     * Compared against the per-callback distanceX and distanceY that onScroll receives, not the
     * total drag, so a gesture locks its direction only once one move step exceeds 15 px and is
     * also more than twice the other axis.
     */
    private static final double MIN_SCROLL_DISTANCE = 15; //滑动距离阈值
    private static final int VERTICAL_SCROLL = 1; //垂直滑动
    private static final int HORIZONTAL_SCROLL = 0; //水平滑动
    private static final int NO_SCROLL = -1; //尚未开始滑动

    private static final float PORTRAIT_MODEL_VIDEO_HEIGHT = 200; //竖屏状态视频高度
    /**
     * Passed to jumpToLogin as both the request code and an extra; onActivityResult compares them
     * with the result code to decide which action to resume after login.
     */
    private static final int RESULT_FOR_DOWNLOAD = 0;
    private static final int RESULT_FOR_COLLECTION = 1;
    private static final int RESULT_FOR_COMMENT = 3;

    private ViewPager mViewPager; //底部Tab内容显示
    private TextView tvStudentCount; //学习人数TextView
    private TextView tvCommentCount; //评论数量
    private TextView tvVideoName; //视频名称，标题
    private TextView tvLoading; //mole标题提示
    private RelativeLayout mMole; //点击展开TabBar的标题布局
    private ImageView arrowIcon; //顶部视频列表箭头ImageView

    private View currCenterLayout; //当前正在显示的滑动信息（音量/进度）
    private ViewGroup mVtmVideoLayout; //vtm 视频播放Group
    /**
     * Taken once in onCreate from mCourse. addViewHistory parses a fresh copy from it each time,
     * so the saved history entry gets the current index and position without changing mCourse
     * itself.
     */
    private String mCourseJson; //可以直接转成视图浏览记录统计课程信息的JSON字符串

    private VideoView mVtmVideo;//vtm 视频对象

    private ImageView mTimeChangedImg; //Center 进度变化提示Logo（快进快退）
    private TextView mTimeChangedTxt; //Center 进度变化提示Text

    private View mTimeChangedLayout; //Center 包含进度变化提示
    private View mVolumeBrightnessLayout; //Center 包含声音，亮度提示
    private ImageView mOperationBg; //中央提示，声音和亮度背景
    private ImageView mOperationPercent; //中央提示,声音和亮度进度显示
    private View tipsLayout;
    private TextView tipsTitle;
    private CircleProgressBar circlePb;
    private ProgressBar pb;

    private TextView currLessonName; //当前正在播放的视频名称
    protected View videoControlBar; //底部视频控制栏（进度条、暂停、视频列表...）
    private ImageView btnNext; //按钮：下一课
    private ImageView btnPlayPause; //按钮：播放/暂停
    protected TextView videoTimeCurr; //当前播放时间
    protected TextView videoTimeMax; //视频总时长
    private ImageView btnFullScreen; //按钮：全屏
    protected SeekBar mSeekBar; //视频时间进度条
    private LinearLayout videoListLayout; //全屏状态下，视频列表界面LinearLayout
    private ImageView videoListBtn; //全屏状态下，视频列表界面开关Btn
    private WifiStateReceiver mWifiStateReceiver; //WIFI广播接收者
    private AudioManager mAudioManager; //声音管理器
    private GestureDetector vlcGestureDetector; //播放视频时的手动手势基本事件检测类
    private EmojiconEditText commentInput; //底部评论输入框（可输入表情）
    private ImageView commentSend; //评论发送按钮
    private View commentLayout; //评论布局（底部输入框）

    private boolean isLps3 = false; //是否直接传入了视频对象，为true时不显示视频列表箭头和下载按钮
    private ListView mListViewComment; //课程评论下拉列表View
    private List<LessonItem> mItems; //课程下拉列表数据集合
    private CommentListAdapter mCommentAdapter;//评论列表适配器
    private TextView commentLoadingTips; //加载评论提示信息
    /**
     * Page number sent with the comment request; a pull-down sets it to 1 and a scroll-load adds
     * one, with 15 comments per page.
     */
    private int currPage = 1; //评论当前页码
    private List<CommentItem> mCommentItems; //评论集合
    private TextView[] titles; //Tab页签名字数组
    private TextView title1; //Tab页签名字-详情
    private TextView title2; //Tab页签名字-评论
    private View addFaceToolView; //Emoji 工具界面
    private ImageView mFaceBtn; //表情图标Button
    private ImageView imageView; //动画Cursor（线）
    private int offset = 0; //动画Cursor（线）左右滑动的宽度
    private int currPageIndex = 0; //当前Cursor（线）在哪个位置
    private TextView tvTeacherName; //教师姓名
    private TextView tvTeacherDesc; //教师描述
    private View errorView_2;
    private Dialog mShareDialog = null;
    private CircleImageView mTeacherAvatar;

    private LinearLayout speedLayout;
    private TextView speedSeletor1;
    private TextView speedSeletor2;
    private TextView speedSeletor3;
    private TextView[] speedSeletors;

    protected TextView videoPlaySpeed;

    /**
     * Set on the first buffering end so the jump to the position stored by VideoTimeUtil happens
     * once for this screen, not after every rebuffer.
     */
    private boolean isSeeked = false; //是否已跳转到上次记录的播放位置
    private boolean disableVideo = false; //禁止播放视频(测试阶段使用)
    private FloatingActionButton fab_edit_question;


    private PullToRefreshListView mPullListComment;

    /**
     * Cleared again when the send request succeeds or fails, or when the text is rejected as too
     * short before sending; while true, further send taps are ignored.
     */
    private boolean isSending = false; //提交评论标识，防止一次发送多条评论

    //评论基本信息（包括回复的对象）
    private long replyCommentId; //要回复评论的ID
    /**
     * Reply target set by displayCommentInput. replyCommentId stays at -2 after a reset and 0
     * after cleanReplyHint; requestData only attaches commentId when it is above 0, so both values
     * mean a plain comment.
     */
    private String replayToUser; //要回复评论的USER_NAME
    private String replayDesc; //要回复的评论内容
    private boolean isVisbilityFace = false; //是否显示表情界面
    /**
     * Decided once per gesture in onScroll; onDown puts it back to NO_SCROLL so a new touch can
     * choose a different direction.
     */
    private int scrollDirection; //滑动模式（恢复值在NO_SCROLL和VERTICAL_SCROLL,HORIZONTAL_SCROLL之间切换）
    private boolean isStartFromLeft; //Touch事件是否从屏幕左半部分开始
    /**
     * Sum of horizontal finger movement in pixels for the current drag, positive to the right;
     * displayVlcTimeChanged converts it at 200 ms per pixel into forwardTargetTime, which onTouch
     * seeks to on finger up.
     */
    private float forwardTime; //VLC 进度快进的时间
    private long forwardTargetTime; //VLC 进度快进的目标时间点
    private int mMaxVolume; //最大音量
    /**
     * -1 and -1f mean the next slide must read the current system volume or window brightness
     * first; AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT puts them back to these values after each gesture.
     */
    private int mVolume = -1; //当前声音
    private float mBrightness = -1f; //当前亮度
    private ContentObserver autoRotateObserver; //监听系统是否开启自动旋转
    private Resources res;
    private Uri uri;
    /**
     * While true, the next loadForVtmPlayer or initPlayer also attaches the info, buffering and
     * prepared listeners to the VideoView; it is then cleared so the listeners are set once.
     */
    private boolean isFirst = true;
    private float currPlaySpeed = 1.0f;
    /**
     * Lets notifyWIFIState skip the player restart on its first call, which comes from the
     * receiver's initial state rather than a real reconnect.
     */
    private boolean isWifiFirstNotify = true;
    private MyOnPreparedListener myOnPreparedListener = new MyOnPreparedListener();

    private AccountInfo mAccount;
    private V4Course mCourse;
    private V4Video mVideo;
    private V4Task currTask;
    private V4Teacher mTeacher;
    private List<V4Video> mVideoList;
    private DownloadInfo downloadInfo;
    private List<DownloadInfo> downloadInfoList;
    private V4ResTaskInfo v4ResTaskInfo;
    private V4TaskVideoInfo v4TaskVideoInfo;
    private List<V4TaskVideoInfo> v4TaskVideoInfoList;
    private ContentResolver mContentResolver;
    private V4PlayerDownloadBuilder mDownloadBuilder;
    private ImageView collectIcon; //收藏图标
    protected View fullTitlebar; //全屏状态下的标题栏
    protected TextView fullTitle;
    protected ImageView fullBack;
    private RelativeLayout fullscreenTitleLayout;
    private String mShareResponseMsg;
    /**
     * Throttles the 95 percent completion check in MSG_REFRESH_PROGRESS to at most once per second
     * even though the loop runs every 180 ms.
     */
    private long lastListenerTime = 0; //上一次检查学习进度的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the Vitamio native libraries are not ready the method returns before
        // setContentView, so none of the views or fields below are set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.activity_course_playing_vtm);
        res = getResources();
        instance = this;
        // The view fields used in the lines below, such as commentInput, titleTxtCenter and
        // arrowIcon, are assigned in initTitlebar and initComponent, so those lookups have to be
        // done before this point.
        super.init();
        vlcGestureDetector = new GestureDetector(this, onGestureListener);
        // A guest can watch but not comment; onActivityResult re-reads the account and enables the
        // input after a login that returns RESULT_FOR_COLLECTION or RESULT_FOR_COMMENT.
        mAccount = AccountUtil.getLoginedAccount(this);
        if (mAccount == null) {
            commentInput.setEnabled(false);
            commentInput.setHint("登录后,才可以发表评论哦");
        }
        mCourse = (V4Course) getIntent().getSerializableExtra("COURSE_OBJ");
        mVideo = (V4Video) getIntent().getSerializableExtra("VIDEO_OBJECT");
        currTask = (V4Task) getIntent().getSerializableExtra("TASK_OBJECT");
        // A COURSE_JSON extra replaces any COURSE_OBJ read just above, since it is parsed after
        // it.
        if (getIntent().hasExtra("COURSE_JSON"))
            mCourse = new Gson().fromJson(getIntent().getStringExtra("COURSE_JSON"), V4Course.class);
        // Launch from a download: download_info is the file being played and download_list the
        // other downloads of the same set, which changeVideo searches by label when the user
        // switches lessons.
        if (getIntent().hasExtra("download_info")) {
            String downloadJson = getIntent().getStringExtra("download_info");
            String downloadListJson = getIntent().getStringExtra("download_list");
            downloadInfo = new Gson().fromJson(downloadJson, DownloadInfo.class);
            downloadInfoList = JSON.parseArray(downloadListJson, DownloadInfo.class);
            isOfflineVideo = true;
            // Downloads of a type other than COURSE carry task info in their extra; the task video
            // whose name equals the download label is kept for the lesson update request, and the
            // item details are fetched to build mVideo.
            if (!downloadInfo.getDownload_type().equals(DownloadType.COURSE)) {
                v4ResTaskInfo = new Gson().fromJson(downloadInfo.getExtra(), V4ResTaskInfo.class);
                v4TaskVideoInfoList = v4ResTaskInfo.getData().getTask_video_list();
                for (int i = 0; i < v4TaskVideoInfoList.size(); i++) {
                    if (v4TaskVideoInfoList.get(i).getVideo_name().equals(downloadInfo.getLabel())) {
                        v4TaskVideoInfo = v4TaskVideoInfoList.get(i);
                        break;
                    }
                }
                titleTxtCenter.setText(v4ResTaskInfo.getData().getStage_name());
                requestData(REQUEST_TYPE_LESSON_INFO);
            } else {
                // COURSE downloads carry the course itself as JSON, so mCourse is taken from the
                // extra and the lesson list is requested further down.
                mCourse = new Gson().fromJson(downloadInfo.getExtra(), V4Course.class);
                titleTxtCenter.setText(mCourse.getCourse_name());
            }
        }
        if (mCourse != null) {
            // The course stores a 1-based index: a videoIndex of 3 selects list position 2, and a
            // missing or 0 index gives -1, which is raised to 0.
            currVideoIndex = mCourse.getVideoIndex() - 1;
            if (currVideoIndex < 0)
                currVideoIndex = 0;
            pausePosition = mCourse.getTimePoint();
            mCourseJson = new Gson().toJson(mCourse);
            titleTxtCenter.setText(mCourse.getCourse_name());
        }
        // A directly passed video plays at once and marks the screen as single-video mode;
        // otherwise a known course asks the server for its lesson list, and initVideoPlayer runs
        // when the list arrives.
        if (mVideo != null) {
            mTeacher = mVideo.getTeacher_info();
            initVideoPlayer();
            isLps3 = true;
        } else if (mCourse != null)
            requestData(REQUEST_TYPE_LESSON_LIST);
        // In single-video mode there is no list to open or download, so the arrow and the download
        // control are hidden.
        if (isLps3) {
            arrowIcon.setVisibility(View.GONE);
            findViewById(R.id.control_download).setVisibility(View.GONE);
        }
        mContentResolver = this.getContentResolver();
        // The observer watches the system auto-rotate setting and re-applies orientation through
        // message MSG_CHECK_ORIENTATION. It is unregistered in destoryActivity.
        mContentResolver.registerContentObserver(Settings.System
                        .getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                autoRotateObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        mCommonHandler.sendEmptyMessage(MSG_CHECK_ORIENTATION);
                    }
                });
        // Wi-Fi state changes are delivered to this screen through notifyWIFIState, which decides
        // whether playback can go on over mobile data.
        registerWifiReceiver();
        LogUtil.d(TAG, "VLC--> onCreate() Complete");
    }

    private void addViewHistory() {
        // The stored course gets a 1-based index again (currVideoIndex + 1), matching the minus
        // one done in onCreate, together with the last pause position. Errors from parsing or the
        // DAO are logged and dropped so leaving the screen does not fail.
        if (!TextUtils.isEmpty(mCourseJson)) {
            try {
                PlayHistoryDao dao = new PlayHistoryDao();
                V4Course course = new Gson().fromJson(mCourseJson, V4Course.class);
                course.setVideoIndex(currVideoIndex + 1);
                course.setTimePoint(pausePosition);
                dao.addHistory(course);
            } catch (Exception e) {
                LogUtil.e(TAG, "添加浏览记录失败", e);
                e.printStackTrace();
            }
        }
    }

    private void initVideoPlayer() {
        // Playback starts only when isPlayable allows it; the info texts and the comment refresh
        // below run either way so the tabs fill in even when video is blocked.
        if (disableVideo)
            setErrorMsg("测试期间,禁止播放视频");
        else if (isPlayable())
            loadForVtmPlayer();
        initData();
        setVideoInfo();
        // Starts the comment list's pull-down refresh after 200 ms, which loads page 1 for the
        // current mVideo.
        mPullListComment.doPullRefreshing(true, 200); //自动刷新
    }

    private void setVideoInfo() {
        // Offline mode with a local video shows only the download label and hides the list controls.
        if (isOfflineMode && isOfflineVideo) {
            tvLoading.setText("");
            currLessonName.setText(downloadInfo.getLabel());
            tvVideoName.setText(downloadInfo.getLabel());
            mMole.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        } else {
            // Fades the loading hint out over 400 ms and stops it taking clicks, since the video
            // info is now known.
            ObjectAnimator animator = ObjectAnimator.ofFloat(tvLoading, "alpha", 1f, 0f);
            animator.setDuration(400);
            animator.start();
            tvLoading.setClickable(false);
            // For a local file the download label is the title, because mVideo may not have loaded
            // when a download is played after its detail request failed.
            if (isOfflineVideo) {
                currLessonName.setText(downloadInfo.getLabel());
                tvVideoName.setText(downloadInfo.getLabel());
            } else {
                currLessonName.setText(String.valueOf(mVideo.getVideo_name()));
                tvVideoName.setText(String.valueOf(mVideo.getVideo_name()));
            }
            // Course data is preferred for the student count and the favorite state. The video's
            // own values are used only when there is no course and they have loaded (a download
            // played after its details failed to load has neither).
            if (mCourse != null)
                tvStudentCount.setText(String.valueOf(mCourse.getStudy_number()));
            else if (mVideo != null)
                tvStudentCount.setText(String.valueOf(mVideo.getStudy_number()));
            // Teacher details come from the course's lesson list answer or from the single video
            // or item detail answer, whichever set mTeacher.
            if (mTeacher != null) {
                tvTeacherName.setText(String.valueOf(mTeacher.getTeacher_name()));
                tvTeacherDesc.setText(String.valueOf(mTeacher.getTeacher_description()));
                loadAvatar(mTeacher.getTeacher_avatar(), mTeacherAvatar);
            }
            if (mCourse != null)
                updateCollectionState(mCourse.getIs_favorite());
            else if (mVideo != null)
                updateCollectionState(mVideo.getIs_favorite());
        }
    }

    /**
     * 加载用户头像
     */
    private void loadAvatar(String avatarUrl, final CircleImageView mAvatar) {
        try {
            // The default profile image is used both while loading and on error; VolleyUtil
            // encodes the URL before the request is queued.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mAvatar,
                    R.drawable.dft_avatar_profile, R.drawable.dft_avatar_profile);
            RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(avatarUrl), listener);
            mAvatar.setBorderColor(getResources().getColor(R.color.v2_avatar_line));
        } catch (Exception e) {
            LogUtil.e("Volley", "用户头像加载失败!");
            mAvatar.setBorderColor(getResources().getColor(R.color.transparent));
            mAvatar.setImageResource(R.drawable.dft_avatar_profile);
            e.printStackTrace();
        }
    }

    /**
     * 初始化列表数据集合
     */
    private void initData() {
        // The lesson and comment lists are only recreated when a network is available; when
        // offline the toast is shown and the lists keep their previous values.
        if (!NetworkUtil.isConnected(this)) {
            showToast(getString(R.string.txt_network_error));
        } else {
            mItems = new ArrayList<LessonItem>();
            mCommentItems = new ArrayList<CommentItem>();
        }
    }

    private void getCommentList() {
        try {
            // Does nothing without a network. With one, it hides the comment error view and
            // requests the page in currPage.
            if (NetworkUtil.isConnected(this)) {
                errorView_2.setVisibility(View.GONE);
                if (currPage == 1) {
                }
                requestData(REQUEST_TYPE_GET_COMMENTS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCommentList(List<CommentItem> commentList) {
        // A first page replaces the list; later pages append to it.
        if (currPage == 1)
            mCommentItems.clear();
        int addSize = commentList.size();
        // An empty first page adds one blank CommentItem as a placeholder row. An empty page turns
        // off loading more.
        if (addSize == 0 && mCommentItems.isEmpty()) {
            mCommentItems.add(new CommentItem());
            mPullListComment.setHasMoreData(false);
        }
        // Top-level comments reply to their own id and user. Child replies use the parent's
        // comment id with the child's user name, so a reply to a reply is filed under the same
        // top-level thread.
        for (CommentItem parent : commentList) {
            parent.setOnReplyClick(new OnReplyClickListener(parent.getComment_id(), parent.getUser_name()));
            mCommentItems.add(parent);
            for (CommentItem child : parent.getChild_list())
                child.setOnReplyClick(new OnReplyClickListener(parent.getComment_id(), child.getUser_name()));
        }
        // More pages are assumed only when the total is a multiple of the 15-item page size and
        // this page added something: 15 items after page 1 keeps loading on, while 23 items, or 1
        // placeholder row, stops it.
        if (mCommentItems.size() % 15 == 0 && addSize > 0)
            mPullListComment.setHasMoreData(true);
        else
            mPullListComment.setHasMoreData(false);
        // The adapter is created on the first result and only told about the new list afterwards,
        // so the ListView keeps its scroll position across pages.
        if (mCommentAdapter == null) {
            mCommentAdapter = new CommentListAdapter(this, mCommentItems);
            mListViewComment.setAdapter(mCommentAdapter);
        } else
            mCommentAdapter.notifyDataSetChanged(mCommentItems);
        if (currPage == 1) {
        }
    }

    /**
     * Click handler stored on each comment row; it carries the thread id and user name chosen in
     * setCommentList and opens the reply input for them.
     */
    private class OnReplyClickListener implements View.OnClickListener {
        private long id;
        private String userName;

        public OnReplyClickListener(long id, String userName) {
            this.id = id;
            this.userName = userName;
        }

        @Override
        public void onClick(View v) {
            CoursePlayingActivityVtm.this.displayCommentInput(id, userName);
        }
    }

    /**
     * 设置Emoji表单显示、隐藏
     */
    View.OnClickListener faceClick = new View.OnClickListener() {

        // Opening the emoji panel hides the soft keyboard so the two do not overlap; closing the
        // panel does not bring the keyboard back.
        @Override
        public void onClick(View v) {
            if (isVisbilityFace) {
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
            } else {
                isVisbilityFace = true;
                addFaceToolView.setVisibility(View.VISIBLE);
                hideSoftInputFromWindow(commentInput);
            }
        }
    };

    /**
     * 显示评论框，id为-2时隐藏评论框，恢复为未回复的情况
     *
     * @param userName
     */
    private void displayCommentInput(long id, String userName) {
        // The id -2 is a reset signal: it closes the emoji panel and keyboard, clears the text and
        // restores the default hint. It is also stored in replyCommentId, which later code treats
        // as no reply because it only uses ids above 0.
        LogUtil.d(TAG, "displayCommentInput,id:" + id + ", userName:" + userName);
        this.replyCommentId = id;
        this.replayToUser = userName;
        if (id == -2) {
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
            hideSoftInputFromWindow(commentInput);
            commentInput.setText("");
            commentInput.setHint(getString(R.string.hint_reply));
            this.replayToUser = null;
        } else if (mAccount == null)
            jumpToLogin(RESULT_FOR_COMMENT);
        else {
            commentInput.requestFocus();
            showSoftInputFromWindow(commentInput);
            if (!TextUtils.isEmpty(userName))
                commentInput.setHint("回复" + userName + ":");
            else
                commentInput.setHint(getString(R.string.hint_reply));
        }
    }

    /**
     * 发送课程评论
     */
    private void sendComment() {
        // Only one send can be in flight; isSending is cleared by the send answer, by a send
        // failure or by the too-short check in requestData.
        if (!isSending) {
            isSending = true;
            LogUtil.d(TAG, "sendComment called");
            requestData(REQUEST_TYPE_SEND_COMMENTS);
        }
    }

    /**
     * 更新收藏状态（亮粉色心型图标）
     */
    private void updateCollectionState(int state) {
        // The content description doubles as the stored favorite state: onClick reads it back to
        // choose between the collect and delete requests.
        if (state == 1) { //已经收藏
            collectIcon.setImageResource(R.drawable.v4_player_like_on);
            collectIcon.setContentDescription(getString(R.string._1));
        } else { //未收藏
            collectIcon.setImageResource(R.drawable.v4_player_like);
            collectIcon.setContentDescription(getString(R.string._0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_mole:
                hideSoftInputFromWindow(commentInput);
                break;
            case R.id.img_comment_send:
                // The trimmed text is kept in replayDesc because requestData reads the text from
                // that field, not from the input view.
                replayDesc = String.valueOf(commentInput.getText()).trim();
                if (!TextUtils.isEmpty(replayDesc))
                    sendComment();
                else {
                    showToast(getString(R.string.txt_comment_please_input));
                    commentInput.setText("");
                }
                break;
            case R.id.control_collection: //点击收藏按钮
                // The icon flips before the server answers. If the request fails,
                // WHAT_COLLECTION_FAILED sets it back according to whether its message starts with
                // the add or the delete wording.
                if (collectIcon.getContentDescription().equals(getString(R.string._0))) { //未收藏
                    requestData(REQUEST_TYPE_COLLECT);
                    updateCollectionState(1);
                } else {
                    requestData(REQUEST_TYPE_DEL_COLLECT);
                    updateCollectionState(0);
                }
                break;
            case R.id.control_download: //点击下载按钮
                // The download dialog builder is created once with the course JSON and reused for
                // later taps.
                if (mVideoList != null && mVideoList.size() > 0) {
                    if (mDownloadBuilder == null)
                        mDownloadBuilder = new V4PlayerDownloadBuilder(this, mCourseJson);
                    mDownloadBuilder.showDownloadDialog(mVideoList);
                } else
                    showToast("没有可下载的视频");
                break;
            case R.id.control_share:
                showShareDialog();
                break;
            case R.id.v4_img_arrow:
                if (mVideoList != null && mVideoList.size() > 0)
                    V4PlayerListBuilder.getInstance().init(this).displayVideoList(mVideoList, mVideo);
                else
                    showToast("没有更多视频");
                break;
            case R.id.titlebtn_left_act: //返回
                finish();
                break;
            case R.id.video_player_playpause_small: //暂停、播放视频
                // Taps during buffering are ignored because start or pause would be overridden by
                // onInfo when buffering ends.
                if (mVtmVideo.isBuffering()) {
                    showToast("正在缓冲...");
                    return;
                }
                updateLastOperatTime();
                // flag_uncheck in the description means the video is playing, so the tap pauses it
                // and stops the progress loop; any other value starts playback and restarts the
                // loop.
                if (btnPlayPause.getContentDescription().equals(getString(R.string.flag_uncheck))) { //暂停
                    mVtmVideo.pause();
                    btnPlayPause.setImageResource(R.drawable.vlc_play_big_selector);
                    btnPlayPause.setContentDescription(getString(R.string.flag_checked));
                    mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
                } else {
                    mVtmVideo.start();
                    btnPlayPause.setImageResource(R.drawable.vlc_pause_big_selector);
                    btnPlayPause.setContentDescription(getString(R.string.flag_uncheck));
                    LogUtil.d(TAG, "开启进度监听-onClick");
                    mCommonHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                }
                break;
            case R.id.video_player_next_small: //播放下一视频
                updateLastOperatTime();
                playNextVideo(false);
                break;
            case R.id.video_player_speed:
                showSpeedSelector();
                break;
            case R.id.video_player_size_small: //切换横竖屏，全屏切换
                changeOrientation();
                break;
            case R.id.fab_edit_question:

                mVtmVideo.pause();
                // The position is formatted as minutes and seconds: a pause at 125000 ms gives
                // 02’05”. The question source then holds the video name followed by that time.
                pausePosition = mVtmVideo.getCurrentPosition();
                String videoTime = String.format("%02d", pausePosition / 1000 / 60) + "’" + String.format("%02d", pausePosition / 1000 % 60) + "”";
                Intent questionIntent = new Intent(this, V4EditQuestionActivity.class);
                questionIntent.putExtra("CAREER_ID", "" + mVideo.getCourse_id());
                questionIntent.putExtra("SOURCE", mVideo.getVideo_name() + videoTime);
                questionIntent.putExtra("SOURCE_TYPE", "11");
                // The location JSON holds five ids in a fixed order: class, stage task, user item,
                // course and lesson. It reads currTask and mVideo, which only the task launch
                // provides, and initViewPager hides this button on course launches.
                String lpsJsonString = "{\"lps\":[";
                lpsJsonString += currTask.getClass_id() + ",";
                lpsJsonString += currTask.getStage_task_id() + ",";
                lpsJsonString += mVideo.getUseritem_id() + ",";
                lpsJsonString += mVideo.getCourse_id() + ",";
                lpsJsonString += mVideo.getLesson_id();
                lpsJsonString += "]}";
                questionIntent.putExtra("SOURCE_LOCATION", lpsJsonString);
                startActivity(questionIntent);
                break;
            case R.id.course_palying_error_1:
                initData();
                break;
            // With no lesson list yet the data lists are rebuilt; otherwise the comment list is
            // refreshed after 100 ms.
            case R.id.course_palying_error_2:
                if (mItems == null || mItems.size() <= 0)
                    initData();
                else
                    mPullListComment.doPullRefreshing(true, 100);
                break;
            case R.id.video_full_back:
                changeOrientation();
                break;
            default:
                break;
        }
    }

    /**
     * 仅弹出分享对话框
     */
    private void showShareDialog() {
        // Without a loaded video there is no title to share, so the dialog is not shown.
        if (mVideo == null) {
            showToast("视频信息加载错误");
            return;
        }
        V4ShareEntity shareEntity = new V4ShareEntity();
        shareEntity.setTitle(mVideo.getVideo_name());
        shareEntity.setSummary("本课程来自示例学院");
        shareEntity.setTargetUrl("http://www.eduapp.example");
        shareEntity.setImgUrl("http://www.eduapp.example/uploads/ad/app_share.jpg");
        V4ShareBuilder.getInstance().init(this, shareEntity, this).showNormalDialog();
    }

    @Override
    public void onShareSuccess() {
        showToast("分享成功");
    }

    @Override
    public void onReport() {

    }

    public void changeVideo(V4Video tVideo, int index) {
        // Picking the lesson already playing does nothing. When a download list exists, the new
        // lesson is local only if a download has a label equal to its name, and isOfflineVideo is
        // set to match; without a list the flag keeps its value.
        if (tVideo.getLesson_id() != mVideo.getLesson_id()) {
            if (downloadInfoList != null) {
                this.isOfflineVideo = false;
                for (int i = 0; i < downloadInfoList.size(); i++) {
                    if (downloadInfoList.get(i).getLabel().equals(tVideo.getVideo_name())) {
                        this.downloadInfo = downloadInfoList.get(i);
                        this.isOfflineVideo = true;
                        break;
                    }
                }
            }
            this.currVideoIndex = index;
            this.mVideo = tVideo;
            // The new video starts at its beginning, not where the screen last paused the old one.
            pausePosition = 0;
            // The new source is loaded only when isPlayable allows it; the info and comments are
            // updated either way so the screen matches the chosen lesson.
            if (isPlayable())
                loadForVtmPlayer();
            setVideoInfo();
            mPullListComment.doPullRefreshing(true, 200); //自动刷新
        }
    }

    private void showSpeedSelector() {
        // A second tap on the speed button closes the picker.
        if (speedLayout.getVisibility() == View.VISIBLE)
            speedLayout.setVisibility(View.GONE);
        else {
            // Lists the speeds other than the current one: at 1.0 the three options are 2.0, 1.5
            // and 1.25, each bound to a listener that applies its value.
            List<Float> temp = new ArrayList<Float>(3);
            for (float f : SPEEDS) {
                if (f != currPlaySpeed)
                    temp.add(f);
            }
            for (int i = 0; i < speedSeletors.length; i++) {
                speedSeletors[i].setText(String.valueOf(temp.get(i)) + "倍速");
                speedSeletors[i].setOnClickListener(new OnSpeedClickListener(temp.get(i)));
            }
            speedLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updatePlaySpeed(float speed) {
        // The speed is stored first so MyOnPreparedListener can apply it to a player that is not
        // prepared yet; a prepared player gets it right away.
        this.currPlaySpeed = speed;
        if (currMediaPlayer != null)
            currMediaPlayer.setPlaybackSpeed(currPlaySpeed);
    }


    /**
     * 切换横竖屏
     */
    private void changeOrientation() {
        // The request is based on isFullScreen, which setPortraitModel and setLandscapeModel keep
        // in step with the layout.
        if (isFullScreen)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The orientation is forced first. Message MSG_CHECK_ORIENTATION_DELAY then waits 2 s before handing control
        // back to the sensor if auto-rotate is on.
        mCommonHandler.sendEmptyMessage(MSG_CHECK_ORIENTATION_DELAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The account is read again in every case because the user may have logged in on the
        // screen just closed; the branches compare the result code with the codes given to
        // jumpToLogin.
        mAccount = AccountUtil.getLoginedAccount(this);
        if (resultCode == RESULT_FOR_DOWNLOAD) {
            if (mAccount != null)
                jumpToDownload();
        } else if (resultCode == RESULT_FOR_COLLECTION || resultCode == RESULT_FOR_COMMENT) {
            if (mAccount != null)
                commentInput.setEnabled(true);
        } else if (requestCode == 10103 || requestCode == 10104) //QQ、QQ空间分享回调
            V4ShareBuilder.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 无账户信息时，跳转到登录界面
     *
     * @param resultCode
     */
    protected void jumpToLogin(int resultCode) {
        // The same code goes into the extra and the request code, so the login screen can return
        // it as its result and onActivityResult can match it.
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("RESULT_CODE_FOR_LOGIN", resultCode);
        startActivityForResult(loginIntent, resultCode);
    }

    /**
     * 跳转到下载界面
     */
    private void jumpToDownload() {
        showToast("跳转到下载界面");
    }

    @Override
    protected void initTitlebar() {
        // Binds the portrait title bar and the favorite, download and share controls, all routed
        // to onClick; titleTxtCenter starts empty until onCreate sets a course or stage name.
        titlebarView = findViewById(R.id.titlebar_player);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText("");
        titleBtnLeft.setOnClickListener(this);
        collectIcon = (ImageView) findViewById(R.id.control_collection_img);
        findViewById(R.id.control_collection).setOnClickListener(this);
        findViewById(R.id.control_download).setOnClickListener(this);
        findViewById(R.id.control_share).setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        // The order matters: initSocial binds commentInput before onCreate uses it, and
        // initViewPager must run before initTitles and initCursorLine, which read titles to size
        // the cursor.
        initSocial();
        initViews();
        initVlcViews();
        initAudioView();
        initViewPager();
        initTitles();
        initCursorLine();
        tvVideoName = (TextView) findViewById(R.id.v4_tv_name);
        tvStudentCount = (TextView) findViewById(R.id.v4_tv_count);
        tvLoading = (TextView) findViewById(R.id.v4_tv_loading);
        arrowIcon = (ImageView) findViewById(R.id.v4_img_arrow);
        arrowIcon.setOnClickListener(this);
    }

    /**
     * 初始化Tab页签切换
     */
    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.v4_vp_common);
        List<View> pageList = new ArrayList<View>(0);
        // The pages are inflated with no parent, and their child views are looked up on the page
        // objects directly, since they are not yet attached to the activity.
        View page1 = LayoutInflater.from(this).inflate(R.layout.v4_page_player_1, null);
        View page2 = LayoutInflater.from(this).inflate(R.layout.v4_page_player_2, null);
        pageList.add(page1);
        pageList.add(page2);
        tvTeacherName = (TextView) page1.findViewById(R.id.v4_tv_teacher_name);
        tvTeacherDesc = (TextView) page1.findViewById(R.id.v4_tv_teacher_desc);
        mTeacherAvatar = (CircleImageView) page1.findViewById(R.id.v4_img_avatar);
        fab_edit_question = (FloatingActionButton) page1.findViewById(R.id.fab_edit_question);
        fab_edit_question.setOnClickListener(this);
        // A course launch has no task, so the question button and its tip are hidden on the
        // details page.
        if (getIntent().hasExtra("COURSE_OBJ")) {
            fab_edit_question.hide();
            page1.findViewById(R.id.fl_tip).setVisibility(View.GONE);
        }

        errorView_2 = page2.findViewById(R.id.course_palying_error_2);

        //课程评论下拉列表
        mPullListComment = (PullToRefreshListView) page2.findViewById(R.id.v4_lv_comment);
        // Loading more is triggered by scrolling to the bottom, which calls onPullUpToRefresh;
        // pulling up by hand is turned off.
        mPullListComment.setPullLoadEnabled(false);
        mPullListComment.setScrollLoadEnabled(true);
        mPullListComment.setOnRefreshListener(this);
        mListViewComment = mPullListComment.getRefreshableView();
        mListViewComment.setDividerHeight(0);
        mListViewComment.setDivider(null);

        mViewPager.setAdapter(new IndexViewPagerAdapter(pageList));
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initTitles() {
        // Each tab title gets a listener holding its index, so a tap moves the pager to that page;
        // titleArr and titles must stay the same length.
        titles = new TextView[2];
        title1 = (TextView) findViewById(R.id.player_tab_title_1);
        title2 = (TextView) findViewById(R.id.player_tab_title_2);
        tvCommentCount = (TextView) findViewById(R.id.v4_tv_comment_count);
        titles[0] = title1;
        titles[1] = title2;
        String[] titleArr = new String[]{"详情", "学习互动"};
        int c = 0;
        for (TextView t : titles) {
            t.setText(titleArr[c]);
            t.setOnClickListener(new MyPagerTitleListener(c));
            c++;
        }
    }

    private class MyPagerTitleListener implements View.OnClickListener {
        private int index = 0;

        public MyPagerTitleListener(int idx) {
            this.index = idx;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * 初始化动画相关的数据
     */
    private void initCursorLine() {
        imageView = (ImageView) findViewById(R.id.cursor);
        // The cursor moves one title width per page: on a 1080 px wide screen with two titles,
        // offset is 540.
        int screenW = ScreenUtils.getScreenWidth(this);// 获取分辨率宽度
        offset = screenW / titles.length;
    }

    /**
     * 未输入回复内容时，清除回复对象恢复为默认提示
     */
    public void cleanReplyHint() {
        LogUtil.d(TAG, "cleanReplyHint called");
        // Clears the reply target only for a logged-in user with a reply pending, an empty input
        // and the emoji panel closed; otherwise the hint and target stay.
        if (mAccount != null && replyCommentId > 0 && TextUtils.isEmpty(commentInput.getText())
                && addFaceToolView.getVisibility() != View.VISIBLE) {
            LogUtil.d(TAG, "cleanReplyHint do clean");
            commentInput.setText("");
            commentInput.setHint(getString(R.string.hint_reply));
            replyCommentId = 0;
            replayToUser = null;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(final int position) {
            // The cursor slides from the old page's offset to the new one, for example from 0 to
            // 540 px when moving to page 1, and stays there because fillAfter is set.
            Animation animation = new TranslateAnimation(offset * currPageIndex,
                    offset * position, 0, 0);
            currPageIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The details page hides mMole and drops the padding. The comments page shows
                    // mMole and reserves 50 dp of bottom padding while it is visible.
                    if (position == 0) {
                        mMole.setVisibility(View.GONE);
                        mViewPager.setPadding(0, 0, 0, 0);
                    } else {
                        mMole.setVisibility(View.VISIBLE);
                        mViewPager.setPadding(0, 0, 0, BitmapUtil.dip2px(CoursePlayingActivityVtm.this, 50));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            imageView.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * 初始化评论、表情相关控件
     */
    private void initSocial() {
        // Binds the comment bar: the mole tap hides the keyboard, the send tap goes to onClick and
        // the face button toggles the emoji panel.
        mMole = (RelativeLayout) findViewById(R.id.my_mole);
        mMole.setOnClickListener(this);
        commentInput = (EmojiconEditText) findViewById(R.id.edit_comment_content);
        commentSend = (ImageView) findViewById(R.id.img_comment_send);
        commentSend.setOnClickListener(this);
        commentLayout = findViewById(R.id.social_input_parent);

        mFaceBtn = (ImageView) findViewById(R.id.img_emoji_icon);
        mFaceBtn.setOnClickListener(faceClick);
        addFaceToolView = findViewById(R.id.emojicons);
        // Touching the input closes the emoji panel; returning false lets the EditText still take
        // the touch and open its keyboard.
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                return false;
            }
        });
        // The app's own emoji set is used rather than the system font's emoji.
        setEmojiconFragment(false);
    }

    /**
     * 设置为竖屏模式
     */
    public void setPortraitModel() {
        // The video area takes the full screen width and the fixed player_height dimension, and
        // the full-screen flag is cleared. The next-lesson and speed buttons are only offered in
        // landscape.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mVideoWidth = dm.widthPixels;
        ViewGroup.LayoutParams lpf = mVtmVideoLayout.getLayoutParams();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lpf.width = mVideoWidth;
        lpf.height = res.getDimensionPixelSize(R.dimen.player_height);
        mVtmVideoLayout.setLayoutParams(lpf);
        isFullScreen = false;
        btnNext.setVisibility(View.GONE); //竖屏状态不显示下一Video切换按钮
        videoPlaySpeed.setVisibility(View.GONE);
    }

    /**
     * 设置为横屏模式
     */
    public void setLandscapeModel() {
        // The video area fills the whole display, including the height freed by the full-screen
        // flag. The next button stays hidden in single-video mode because there is no list to
        // advance through.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mVideoHeight = dm.heightPixels;
        int mVideoWidth = dm.widthPixels;
        ViewGroup.LayoutParams lpf = mVtmVideoLayout.getLayoutParams();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lpf.width = mVideoWidth;
        lpf.height = mVideoHeight;
        mVtmVideoLayout.setLayoutParams(lpf);
        isFullScreen = true;
        if (isLps3) {
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setVisibility(View.VISIBLE); //横屏状态显示下一Video切换按钮
        }
        videoPlaySpeed.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newHeight = 0;
        boolean isFull = false;
        // The VideoView is told to lay out again for the new size before the controls are resized
        // below.
        mVtmVideo.setVideoLayout(1, 0);
        updateLastOperatTime();
        // Portrait restores the normal title bar and mole and hides the full-screen title, speed
        // picker and side video list. Landscape does the opposite, and both branches then resize
        // the control bar to their own dimension.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            btnFullScreen.setImageResource(R.drawable.vlc_full_in_selector);
            fullTitlebar.setVisibility(View.GONE);
            speedLayout.setVisibility(View.GONE);
            titlebarView.setVisibility(View.VISIBLE);
            videoListLayout.setVisibility(View.GONE);
            mMole.setVisibility(View.VISIBLE);
            setPortraitModel();
            isFull = false;
            newHeight = (int) getResources().getDimension(R.dimen.control_bar_height_normal);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            btnFullScreen.setImageResource(R.drawable.vlc_full_out_selector);
            fullTitlebar.setVisibility(View.VISIBLE);
            titlebarView.setVisibility(View.GONE);
            mMole.setVisibility(View.GONE);
            setLandscapeModel();
            isFull = true;
            newHeight = (int) getResources().getDimension(R.dimen.control_bar_height_full);
        }
        updateControlBarSize(isFull, newHeight);
    }

    /**
     * 更新控制栏在全屏、竖屏状态下的视图显示
     */
    private void updateControlBarSize(boolean isFull, int newHeight) {
        // A description equal to "0" selects a pause icon and anything else a play icon; full
        // screen uses the large drawables and portrait the small ones.
        if (isFull) {
            btnFullScreen.setImageResource(R.drawable.vlc_full_out_selector);
            if (btnPlayPause.getContentDescription().equals("0"))
                btnPlayPause.setImageResource(R.drawable.vlc_pause_big_selector);
            else
                btnPlayPause.setImageResource(R.drawable.vlc_play_big_selector);
        } else {
            btnFullScreen.setImageResource(R.drawable.vlc_full_in_selector);
            if (btnPlayPause.getContentDescription().equals("0"))
                btnPlayPause.setImageResource(R.drawable.vlc_pause_selector);
            else
                btnPlayPause.setImageResource(R.drawable.vlc_play_selector);
        }
        // The bar height and both square buttons take newHeight, so the buttons scale with the
        // control bar.
        ViewGroup.LayoutParams lp = videoControlBar.getLayoutParams();
        lp.height = newHeight;
        videoControlBar.setLayoutParams(lp);

        ViewGroup.LayoutParams fullBtnLp = btnFullScreen.getLayoutParams();
        fullBtnLp.width = newHeight;
        fullBtnLp.height = newHeight;
        btnFullScreen.setLayoutParams(fullBtnLp);

        ViewGroup.LayoutParams playBtnLp = btnPlayPause.getLayoutParams();
        playBtnLp.width = newHeight;
        playBtnLp.height = newHeight;
        btnPlayPause.setLayoutParams(playBtnLp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "************onPause() called");
        // isActivityPause tells onInfo not to start playback when buffering ends while the screen
        // is in the background.
        isActivityPause = true;
        mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
        // The position is saved before stopping or pausing, so onResume, the history entry and
        // VideoTimeUtil all see where the user left off.
        pausePosition = mVtmVideo.getCurrentPosition();
        V4CourseActivity.needRefreshTaskInfo = true;
        try {
            // Stores the position per task item so a later visit can seek there on its first
            // buffering end; an error here, such as a course launch without a task, is printed and
            // ignored.
            VideoTimeUtil.setTime(this, currTask.getItem_id(), pausePosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isActivityDestroy is set by onBackPressed, so leaving the screen stops playback, while
        // going to the background only pauses it.
        if (isActivityDestroy) {
            LogUtil.d(TAG, "************停止播放");
            mVtmVideo.stopPlayback();
        } else {
            LogUtil.d(TAG, "************暂停播放");
            mVtmVideo.pause();
        }
        addViewHistory();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "************onResume() called");
        super.onResume();
        // Resume work is only done after a real onPause, which skips the first onResume after
        // onCreate.
        if (isActivityPause) {
            LogUtil.d(TAG, "************pausePosition:" + pausePosition);
            isActivityPause = false;
            isActivityDestroy = false;
            if (mVtmVideo.isBuffering()) {
                LogUtil.d(TAG, "************视频依然在缓冲...");
            } else if (isPlayable()) {
                LogUtil.d(TAG, "************恢复播放!!!");
                mVtmVideo.start();
                // A duration of -1 is treated as the media no longer being ready (a stop, such as
                // the end of the course, released it). In that case the video is loaded again at
                // the saved position with the buffering tips. Otherwise onPlaying restarts the
                // progress and orientation messages.
                if (mVtmVideo.getDuration() == -1) {
                    loadForVtmPlayer();
                } else
                    onPlaying();
            }
        }
    }

    private void initAudioView() {
        // The maximum music-stream volume is read once and used as the upper bound in
        // onVolumeSlide.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void registerWifiReceiver() {
        // Listens for the Wi-Fi state change broadcast; destoryActivity unregisters it.
        mWifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(mWifiStateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "************onDestroy() called");
        super.onDestroy();
        try {
            // Listener cleanup runs inside a try so a receiver or observer that is already
            // unregistered does not stop the dialog cleanup below.
            destoryActivity();
            mContentResolver.unregisterContentObserver(autoRotateObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        V4PlayerListBuilder.getInstance().destroyDialog();
    }

    private void initVlcViews() {
        // Binds the portrait lesson title, the side video list with its button hidden, and the
        // volume/brightness overlay parts.
        LogUtil.d(TAG, "VLC--> initVlcViews called");
        currLessonName = (TextView) findViewById(R.id.curr_playing_lesson_title);
        videoListLayout = (LinearLayout) findViewById(R.id.video_list_layout);
        videoListBtn = (ImageView) findViewById(R.id.video_list_btn);
        videoListBtn.setVisibility(View.INVISIBLE);
        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
    }

    /**
     * 销毁Activity时释放监听和消息
     */
    private void destoryActivity() {
        // isDestory makes mHandler skip the favorite result toasts that could arrive after the
        // screen is gone.
        isDestory = true;
        try {
            mContentResolver.unregisterContentObserver(autoRotateObserver);
            unregisterReceiver(mWifiStateReceiver);
        } catch (Exception e) {
            LogUtil.e(TAG, "onDestory出错," + e.getMessage());
            e.printStackTrace();
        }
        try {
            LogUtil.d(TAG, "VLC--> destoryActivity() called");
            // Removes the pending control-bar hide and the delayed orientation check so they do
            // not act on a finished screen.
            mCommonHandler.removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
            mCommonHandler.removeMessages(MSG_CHECK_ORIENTATION_DELAY);
            LogUtil.d(TAG, "VLC--> onDestroy 结束VLC-->");
        } catch (Exception e) {
            LogUtil.e(TAG, "onDestory出错," + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 完成视频后提交该视频的进度信息
     */
    private void setCoursePlayProgress() {
        // A local file only reports progress when its download type is QUESTBALL. An online video
        // reports once: it needs a user item id above 0, a lesson not yet done and no earlier
        // report, and isUpdated is set before the request so the once-per-second 95 percent check
        // does not send it again.
        if (isOfflineVideo) {
            if (downloadInfo.getDownload_type().equals(DownloadType.QUESTBALL))
                requestData(REQUEST_TYPE_UPDATE_LESSON);
        } else {
            if (mVideo.getUseritem_id() > 0 && !mVideo.isUseritem_is_done() && !mVideo.isUpdated()) {
                LogUtil.i(TAG, "更新视频学习状态");
                mVideo.setUpdated(true);
                requestData(REQUEST_TYPE_UPDATE_LESSON);
            }
        }
    }

    /**
     * 获取系统是否开启了自动旋转
     *
     * @return
     */
    @Override
    protected int getSystemGravity() {
        // Returns 1 only when playback is allowed and the system auto-rotate setting is on; any
        // other case, including a missing setting, gives 0, which keeps the orientation fixed to
        // the current mode.
        int gravity = 0;
        try {
            if (isPlayable())
                gravity = Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
        }
        return gravity;
    }

    public static String millisToString(long millis) {
        // Splits the absolute value into hours, minutes and seconds: 3725000 ms gives 1:02:05,
        // 65000 ms gives 1:05 and -65000 ms gives -1:05. A US locale keeps the two-digit padding
        // in ASCII digits.
        boolean negative = millis < 0;
        millis = Math.abs(millis);
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;
        String time;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (millis > 0)
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
        else
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        return time;
    }

    /**
     * 更新最后一次操作的时间
     */
    @Override
    protected void updateLastOperatTime() {
        // Each user action restarts the 4 second countdown to AUTO_HIDE_VLC_CONTROL_BAR, so the
        // control bar stays up while the user keeps using it.
        lastOperatTime = System.currentTimeMillis();
        mCommonHandler.removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
        mCommonHandler.sendEmptyMessageDelayed(AUTO_HIDE_VLC_CONTROL_BAR, AUTO_HIDE_CONTROL_BAR_TIME);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen, then closes the emoji panel, and only then finishes;
        // isActivityDestroy tells onPause to stop playback instead of pausing it.
        if (isFullScreen)
            changeOrientation();
        else if (isVisbilityFace) {
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
        } else {
            isActivityDestroy = true;
            super.onBackPressed();
        }
    }

    @Override
    public void setErrorMsg(final String msg) {
        // Errors use the tip overlay with the error flag, which also stops the progress loop and
        // playback.
        setTextTips(msg, true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger up both center overlays are scheduled to hide after 400 ms, dragging ends, and
        // a horizontal gesture commits its seek.
        int eve = event.getAction() & MotionEvent.ACTION_MASK;
        switch (eve) {
            case MotionEvent.ACTION_UP:
                LogUtil.d("onTouch/Debug", "***** Touch事件结束");
                mCommonHandler.removeMessages(AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT);
                mCommonHandler.sendEmptyMessageDelayed(AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT, AUTO_HIDE_INFO_TIME);
                mCommonHandler.removeMessages(AUTO_HIDE_TIME_LAYOUT);
                mCommonHandler.sendEmptyMessageDelayed(AUTO_HIDE_TIME_LAYOUT, AUTO_HIDE_INFO_TIME);
                isDraging = false;
                if (scrollDirection == HORIZONTAL_SCROLL) {
                    LogUtil.d("onTouch/Debug", "播放[" + TimeUtil.millisToString(forwardTargetTime) + "]!");
                    // Small drags are dropped: at 60000 ms a target of 61500 ms is only 1500 ms
                    // away, so the user sees a toast and no seek happens. The progress loop is
                    // removed first and only restarted if the video is playing.
                    if (Math.abs(mVtmVideo.getCurrentPosition() - forwardTargetTime) > 2000) {
                        mVtmVideo.seekTo(forwardTargetTime); //快进、快退模式，松开手指后才真正开始播放
                        mVtmVideo.start();
                    } else
                        showToast("拖动时间太短");
                    mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
                    if (isVideoPlaying()) {
                        mCommonHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                    }
                }
                break;
        }
        // Every event, including the up handled above, also goes to the gesture detector, whose
        // result is returned as the touch result.
        return vlcGestureDetector.onTouchEvent(event);
    }

    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            LogUtil.d("onTouch/Debug", "onDown-->" + e.getX() + ", " + e.getY());
            // Chooses brightness or volume for a vertical slide by comparing the touch x with half
            // of getScreenHeight(). Each new gesture also clears its direction and drag totals.
            if (e.getX() > getScreenHeight() / 2) //设置亮度还是设置音量
                isStartFromLeft = false;
            else
                isStartFromLeft = true;
            scrollDirection = NO_SCROLL;
            forwardTime = 0; //每次手势延迟时间归0
            forwardTargetTime = 0;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            LogUtil.d("onTouch/Debug", "**********onShowPress called");

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtil.d("onTouch/Debug", "**********onSingleTapUp called");
            // A tap first closes the side video list if it is open; otherwise it toggles the
            // control bar, but only while playback is allowed.
            if (videoListLayout.getVisibility() == View.VISIBLE)
                displayFullVideoList(View.GONE);
            else if (isPlayable())
                displayVideoControlBar(videoControlBar.getVisibility() != View.VISIBLE, true, null);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Gestures act only in full screen and not while buffering, so the portrait layout
            // keeps normal scrolling.
            if (!isFullScreen)
                return false;
            if (mVtmVideo.isBuffering()) //正在缓冲...
                return false;
            // The direction locks on the first step that passes the threshold: distanceX 20 with
            // distanceY 5 gives horizontal, since 20 > 15 and 20 > 10. A step below the threshold
            // leaves it unset for the next callback.
            if (scrollDirection == NO_SCROLL) {
                if (Math.abs(distanceX) > MIN_SCROLL_DISTANCE &&
                        Math.abs(distanceX) > Math.abs(distanceY) * 2) {
                    scrollDirection = HORIZONTAL_SCROLL;
                    LogUtil.d("onTouch/Debug", "******正在水平滑动!!");
                    displayCenterInfoLayout(1);
                } else if (Math.abs(distanceY) > MIN_SCROLL_DISTANCE &&
                        Math.abs(distanceY) > Math.abs(distanceX) * 2) {
                    scrollDirection = VERTICAL_SCROLL;
                    LogUtil.d("onTouch/Debug", "******正在垂直滑动!!");
                }
            }
            if (Math.abs(distanceX) > 2 && Math.abs(distanceX) >
                    Math.abs(distanceY) * 2 && scrollDirection == HORIZONTAL_SCROLL) {
                isDraging = true; //拖动进度条
                LogUtil.d("onTouch/Debug", "进度拖拽:distanceX:" + distanceX + ",distanceY:" + distanceY);
                // Moving the finger right gives a negative distanceX, so forwardTime grows and the
                // target moves forward.
                forwardTime -= distanceX; //向左滑动时distanceX为正数，时间后退
                LogUtil.d("onTouch/Debug", "forwardTime:" + forwardTime);
                displayVlcTimeChanged(forwardTime);
            }
            // Each qualifying vertical step changes brightness by 0.1 or volume by one unit;
            // upward movement has positive distanceY and raises the value.
            if (Math.abs(distanceY) > MIN_SCROLL_DISTANCE &&
                    Math.abs(distanceY) > Math.abs(distanceX) * 2 && scrollDirection == VERTICAL_SCROLL) {
                //音量、亮度调节
                LogUtil.d("onTouch/Debug", "onScroll-->distanceX:" + distanceX + ", distanceY:" + distanceY);
                if (distanceY > 0) { //从下面到上面滑动，此时distanceY为正数，增加
                    if (isStartFromLeft)
                        onBrightnessSlide(0.1f);
                    else
                        onVolumeSlide(1);
                } else {
                    LogUtil.d("onTouch/Debug", "onScroll-->distanceX:" + distanceX + ", distanceY:" + distanceY);
                    if (isStartFromLeft)
                        onBrightnessSlide(-0.1f);
                    else
                        onVolumeSlide(-1);
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            LogUtil.d("onTouch/Debug", "**********onLongPress called");

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            LogUtil.d("onTouch/Debug", "**********onFling called");
            return false;
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Holds the last user-chosen value in milliseconds, since onPlaying and onInfo set the
        // bar's maximum to the video length in ms.
        private int progress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves update the time text and the auto-hide timer; progress set by the
            // refresh loop is ignored here.
            if (fromUser) {
                this.progress = progress;
                LogUtil.d(TAG, "onProgressChanged progress:" + progress);
                videoTimeCurr.setText(TimeUtil.millisToString(progress));
                updateLastOperatTime();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtil.d(TAG, "onStartTrackingTouch progress:" + progress);
            // The refresh loop is stopped while the thumb is held so it does not pull the thumb
            // back to the playing position.
            mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtil.d(TAG, "onStopTrackingTouch progress:" + progress);
            try {
                // Seeks to where the bar was let go.
                progress = seekBar.getProgress();
                mVtmVideo.seekTo(progress);
                videoTimeCurr.setText(TimeUtil.millisToString(progress));
                // The loop restarts only if the video is playing; a paused video waits for play to
                // restart it.
                if (isVideoPlaying()) {
                    mCommonHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void displayVlcTimeChanged(double modifyTime) {
        updateLastOperatTime();
        // The target is rebuilt from the current position each call because forwardTime is already
        // the total drag: at 30000 ms a total of 50 px gives 40000 ms, and -200 px gives -10000
        // ms, clamped to 0; targets beyond currVtmVideoLength are clamped to it.
        forwardTargetTime = (long) (mVtmVideo.getCurrentPosition()
                + modifyTime * 200); //每移动像素点对应200ms
        if (forwardTargetTime < 0)
            forwardTargetTime = 0;
        else if (forwardTargetTime > currVtmVideoLength)
            forwardTargetTime = currVtmVideoLength;
        LogUtil.d("onTouch/Debug", "modifyTime:" + modifyTime);
        LogUtil.d("onTouch/Debug", "modifyTime:" + forwardTargetTime + " / " + currVtmVideoLength);
        lastTime = forwardTargetTime;
        // The seek bar shows the target while dragging, and the direction icon follows the sign of
        // the drag, with zero counted as forward.
        mSeekBar.setProgress((int) forwardTargetTime);
        String time = TimeUtil.millisToString(forwardTargetTime);
        if (modifyTime >= 0)
            mTimeChangedImg.setImageResource(R.drawable.video_time_forward_bg);
        else
            mTimeChangedImg.setImageResource(R.drawable.video_time_back_bg);
        mTimeChangedTxt.setText(time + " / " + TimeUtil.millisToString(currVtmVideoLength));
        videoTimeCurr.setText(time);
    }

    /**
     * 滑动改变屏幕亮度
     *
     * @param percent 滑动改变的量
     */
    private void onBrightnessSlide(float percent) {
        LogUtil.d(TAG, "***** onBrightnessSlide() called,percent:" + percent);
        // The first step of a gesture reads the window's brightness; a negative value means the
        // window follows the system setting, so 0.5 is used as the start.
        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            if (mBrightness < 0.0f)
                mBrightness = 0.5f;
            mOperationBg.setImageResource(R.drawable.video_brightness_bg);
            displayCenterInfoLayout(0);
        }
        // The result stays in the range 0.1 to 1.0: 0.5 plus 0.1 gives 0.6, and 0.1 minus 0.1
        // gives 0, which is raised to 0.1 so the screen never goes fully dark from this slider.
        mBrightness += percent;
        if (mBrightness > 1.0f)
            mBrightness = 1.0f;
        else if (mBrightness <= 0)
            mBrightness = 0.1f;
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = mBrightness;
        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The percent bar's width is the full bar's width scaled by the brightness, so 0.6 fills
        // 60 percent of it.
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变声音大小
     *
     * @param addVol
     */
    private void onVolumeSlide(int addVol) {
        // The first step of a gesture reads the current music volume and switches the overlay to
        // the volume background.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
            mOperationBg.setImageResource(R.drawable.video_volumn_bg);
            displayCenterInfoLayout(0);
        }
        // The volume is clamped to 0 through mMaxVolume and applied with no flags, so the system
        // volume panel is not shown.
        mVolume += addVol;
        if (mVolume > mMaxVolume)
            mVolume = mMaxVolume;
        else if (mVolume < 0)
            mVolume = 0;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // Width is multiplied before dividing to keep integer precision: with a 300 px bar, volume
        // 8 and maximum 15 the width is 2400 / 15 = 160 px.
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * mVolume / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 显示中央区域动画
     *
     * @param type 0:显示音量、亮度提示，控其他中央说提示
     *             1:显示时间进度提示
     */
    private void displayCenterInfoLayout(int type) {
        // Shows one center overlay and hides the other so the volume/brightness and time overlays
        // never appear together; other type values change nothing.
        if (type == 0) {
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
            mTimeChangedLayout.setVisibility(View.GONE);
        } else if (type == 1) {
            mTimeChangedLayout.setVisibility(View.VISIBLE);
            mVolumeBrightnessLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示和隐藏视频列表
     *
     * @param visibility
     */
    protected void displayFullVideoList(int visibility) {
        ObjectAnimator anim = null;
        // The list slides in from the right by the x220 width while the control bar hides, and
        // slides out while the bar shows, both in one animator set.
        int width = res.getDimensionPixelSize(R.dimen.x220);
        if (visibility == View.VISIBLE) {
            videoListLayout.setVisibility(View.VISIBLE);
            anim = ObjectAnimator.ofFloat(videoListLayout, "translationX", width, 0);
            displayVideoControlBar(false, true, anim);
        } else {
            anim = ObjectAnimator.ofFloat(videoListLayout, "translationX", 0, width);
            displayVideoControlBar(true, true, anim);
        }
    }

    @Override
    protected void displayVideoControlBar(boolean isShow, boolean isAnim, final ObjectAnimator outerAnim) {
        LogUtil.d("Animation/Debug", "isAnimation:" + isAnimating);
        // Calls made during a running 300 ms animation are dropped, so a double tap cannot start
        // overlapping animations.
        if (isAnimating)
            LogUtil.w("Animation/Debug", "动画正在进行，请勿频繁点击！");
        else if (isShow && videoControlBar.getVisibility() != View.VISIBLE) {
            float height = getResources().getDimensionPixelSize(R.dimen.control_bar_height_normal);
            if (isFullScreen)
                height = getResources().getDimensionPixelSize(R.dimen.control_bar_height_full);
            videoControlBar.setVisibility(View.VISIBLE);
            if (isFullScreen)
                fullTitlebar.setVisibility(View.VISIBLE);
            updateLastOperatTime();
            if (isAnim) {
                // The bar rises from below by its own height while the full-screen title drops in
                // from above by the same distance; the height depends on full screen.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(videoControlBar, "translationY", height, 0);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(fullTitlebar, "translationY", -height, 0);
                AnimatorSet animSet = new AnimatorSet();
                if (outerAnim != null)
                    animSet.play(animator1).with(animator2).with(outerAnim);
                else
                    animSet.play(animator1).with(animator2);
                animSet.setDuration(300);
                animSet.start();
                LogUtil.d("Animation/Debug", "动画开始" + System.currentTimeMillis());
                isAnimating = true;
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogUtil.d("Animation/Debug", "动画结束:" + System.currentTimeMillis());
                        isAnimating = false;
                        // An outer animation here is the side list sliding out, so the list is
                        // hidden once it has left the screen.
                        if (outerAnim != null)
                            videoListLayout.setVisibility(View.GONE);
                    }
                });
            } else
                isAnimating = false;
        } else {
            // Hiding also closes the speed picker so it is not left floating without its bar.
            speedLayout.setVisibility(View.GONE);
            if (isAnim) {
                float height = getResources().getDimensionPixelSize(R.dimen.control_bar_height_normal);
                if (isFullScreen)
                    height = getResources().getDimensionPixelSize(R.dimen.control_bar_height_full);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(videoControlBar, "translationY", 0, height);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(fullTitlebar, "translationY", 0, -height);
                AnimatorSet animSet = new AnimatorSet();
                if (outerAnim != null)
                    animSet.play(animator1).with(animator2).with(outerAnim);
                else
                    animSet.play(animator1).with(animator2);
                animSet.setDuration(300);
                animSet.start();
                LogUtil.d("Animation/Debug", "动画开始" + System.currentTimeMillis());
                isAnimating = true;
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogUtil.d("Animation/Debug", "动画结束:" + System.currentTimeMillis());
                        isAnimating = false;
                        // Views are hidden only after the slide ends, so the animation stays
                        // visible while it runs.
                        videoControlBar.setVisibility(View.GONE);
                        if (isFullScreen)
                            fullTitlebar.setVisibility(View.GONE);
                    }
                });
            } else {
                isAnimating = false;
                videoControlBar.setVisibility(View.GONE);
                if (isFullScreen)
                    fullTitlebar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void notifyWIFIState(boolean isConn, String msg) {
        // A reconnect restarts the player only after the first notification and only if the video
        // is not already playing.
        if (isConn) {
            isOfflineMode = false;
            if (!isWifiFirstNotify && !isVideoPlaying()) {
                initVideoPlayer();
            }
        } else {
            isOfflineMode = true;
            // After losing Wi-Fi an online video shows an error without any network, a tip when
            // mobile playback is off, or a toast when mobile playback goes on; a downloaded video
            // switches to its local file.
            if (!isOfflineVideo) {
                if (!NetworkUtil.isConnected(this))
                    setErrorMsg(getString(R.string.txt_network_error));
                else if (!checkIsOpenMobliePlay()) {
                    showToast(getString(R.string.msg_playing_gprs_close));
                    setTextTips(getString(R.string.msg_playing_gprs_close), true);
                } else
                    showToast("WiFi已断开，正在用移动网络进行播放");
            } else {
                //播放已下载的本地视频
                initPlayer(downloadInfo.getFileSavePath(), isFirst);
                LogUtil.d(TAG, "正在播放离线视频...");
            }
        }
        isWifiFirstNotify = false;
    }

    /**
     * 是否开启2G/3G网络播放
     *
     * @return
     */
    private boolean checkIsOpenMobliePlay() {
        // Off Wi-Fi, mobile playback needs the MOBILE_PLAY_ABLE_V4 preference, which defaults to
        // false; on Wi-Fi it is allowed.
        if (!NetworkUtil.isWIFI(this))
            return (Boolean) SharedPreferencesUtil.getParam(this, "MOBILE_PLAY_ABLE_V4", false);
        return true;
    }

    @Override
    public void setDestory(boolean isDestory) {
        this.isDestory = isDestory;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
        // A pull-down goes back to page 1, so setCommentList replaces the list.
        currPage = 1;
        getCommentList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
        // Scroll-load asks for the next page; setCommentList appends it.
        currPage++;
        getCommentList();
    }

    private void setLastUpdateTime() {
        LogUtil.d(TAG, "setLastUpdateTime called");
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullListComment.setLastUpdatedLabel(text);

    }

    private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The prepared player is kept so updatePlaySpeed can change speed later, and the
            // current speed is applied now so a new video keeps the chosen speed.
            currMediaPlayer = mp;
            mp.setPlaybackSpeed(currPlaySpeed);
        }
    }

    private class OnSpeedClickListener implements View.OnClickListener {
        private float speed;

        public OnSpeedClickListener(float speed) {
            this.speed = speed;
        }

        @Override
        public void onClick(View v) {
            // Applies the chosen speed, shows it on the speed button and closes the picker.
            updatePlaySpeed(speed);
            videoPlaySpeed.setText(speed + "倍速");
            speedLayout.setVisibility(View.GONE);
        }
    }

    private boolean mEndReached = false;
    private boolean isPauseByUser = false; //用户暂停视频的标志
    private boolean isActivityPause = false; //Activity是否暂停
    private boolean isDestory = false; //视图是否销毁
    private boolean isLoading = true; //是否正在加载视频
    private boolean isOfflineMode = false; //WiFi断开时为true
    private boolean isOfflineVideo = false; //标记当前视频的播放地址是本地地址
    private int currVideoIndex; //标记当前正在播放视频的索引
    private MediaPlayer currMediaPlayer;

    /**
     * Read from the VideoView on the first buffering start of each load; the drag clamp and the 95
     * percent check in the refresh loop both use it.
     */
    private long currVtmVideoLength = 0; //计算当前正在播放的视频总时长（毫秒）
    private int lastParcent = 0;
    private long lastOperatTime = 0; //最后一次操作发生时间
    private long lastTime = 0; //最后一次拖动进度的目标时间点

    private void resetTipState() {
        // Prepares for a new load: once is set so the next buffering start reads the new length,
        // the controls are disabled, and the tip overlay, times and seek bar go back to zero.
        once = true;
        updateControlBarState(false);
        tipsLayout.setVisibility(View.VISIBLE);
        tipsTitle.setText(getString(R.string.txt_video_connecting));
        pb.setVisibility(View.VISIBLE);
        circlePb.setVisibility(View.VISIBLE);
        circlePb.setProgress(0);
        videoTimeCurr.setText(TimeUtil.millisToString(0));
        videoTimeMax.setText(TimeUtil.millisToString(0));
        mSeekBar.setProgress(0);
        mSeekBar.setMax(0);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogUtil.d(TAG, "************视频开始缓冲");
                // Playback that is no longer allowed, for example after Wi-Fi dropped with mobile
                // playback off, is stopped instead of buffered.
                if (!isPlayable())
                    mVtmVideo.stopPlayback();
                else {
                    // The first buffering start of a load sets the seek bar to the video length
                    // and, if a pause position was saved, shows it as the current time.
                    if (once) {
                        currVtmVideoLength = mVtmVideo.getDuration();
                        LogUtil.w(TAG, "************视频开始缓冲,视频长度:" + currVtmVideoLength + "ms");
                        mSeekBar.setMax((int) currVtmVideoLength);
                        videoTimeMax.setText(TimeUtil.millisToString(currVtmVideoLength));
                        if (pausePosition > 0) {
                            mSeekBar.setProgress((int) pausePosition);
                            videoTimeCurr.setText(TimeUtil.millisToString(pausePosition));
                        }
                        once = false;
                    }
                    updateControlBarState(true);
                    // pausePosition is cleared once used so a later reload of the same screen does
                    // not seek to an old position.
                    pausePosition = 0;
                    circlePb.setProgress(0);
                    // Playback is paused while buffering and the tip overlay shown; the buffering
                    // end case starts it again.
                    if (isVideoPlaying())
                        mVtmVideo.pause();
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isPlayable())
                    mVtmVideo.stopPlayback();
                else {
                    // Playback resumes only while the screen is in front; in the background the
                    // overlay is just removed and onResume restarts it later.
                    if (!isActivityPause) {
                        LogUtil.d(TAG, "************视频缓冲完成,即将播放!");
                        mVtmVideo.start();
                        onPlaying();
                        if (!isSeeked) {
                            isSeeked = true;
                            try {
                                // On the first buffering end the video jumps to the time stored by
                                // VideoTimeUtil for the task item; without a task the error is
                                // printed and playback goes on from where it is.
                                mVtmVideo.seekTo(VideoTimeUtil.getTimePostion(this, currTask.getItem_id()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                        LogUtil.w(TAG, "************视频缓冲完成,但是当前Activity已经不在栈顶!");
                    tipsLayout.setVisibility(View.GONE);
                }
                break;
            case 901: //下载速度变化
                // For the 901 info code the tip text switches to the buffering message while the
                // video is not playing; the extra value is only logged.
                if (!isVideoPlaying()) {
                    LogUtil.d(TAG, "************视频正在缓冲，速度：" + extra + " Kb/s");
                    tipsTitle.setText(getString(R.string.txt_video_buffering)); //正在缓冲
                }
                break;
        }
        // Returning true marks each info event as handled.
        return true;
    }

    private boolean isVideoPlaying() {
        // The VideoView can throw when it has no player, so any exception is reported as not
        // playing.
        try {
            return mVtmVideo.isPlaying();
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Logging happens only on a new multiple of 5 percent, but the circle progress updates on
        // every callback.
        if (percent != lastParcent && percent % 5 == 0) {
            LogUtil.d(TAG, "************视频正在缓冲，已完成：" + percent + "%");
            lastParcent = percent;
        }
        circlePb.setProgress(percent);
        // The first positive percent swaps the indeterminate spinner for the circle progress and
        // the buffering text.
        if (percent > 0 && pb.getVisibility() == View.VISIBLE) {
            pb.setVisibility(View.GONE);
            tipsTitle.setText(getString(R.string.txt_video_buffering)); //正在缓冲
        }
    }

    @Override
    protected void initViews() {
        mVtmVideo = (VideoView) findViewById(R.id.buffer);

        mVtmVideoLayout = (RelativeLayout) findViewById(R.id.video_group);
        tipsLayout = findViewById(R.id.tips_group);
        // Touches on the video group go to onTouch, which feeds the gesture detector for seeking,
        // volume and brightness.
        mVtmVideoLayout.setOnTouchListener(this);
        tipsTitle = (TextView) findViewById(R.id.tips_title);
        circlePb = (CircleProgressBar) findViewById(R.id.down_circle_progress);
        pb = (ProgressBar) findViewById(R.id.loading_pb);

        mTimeChangedLayout = findViewById(R.id.vlc_time_changed_layout);
        mTimeChangedImg = (ImageView) findViewById(R.id.vlc_time_changed_img);
        mTimeChangedTxt = (TextView) findViewById(R.id.vlc_time_changed_txt);

        initVideoControlBar();

        fullTitlebar = findViewById(R.id.fullscreen_title_layout);
        fullTitle = (TextView) fullTitlebar.findViewById(R.id.curr_playing_lesson_title);
        fullBack = (ImageView) fullTitlebar.findViewById(R.id.video_full_back);
        fullBack.setOnClickListener(this);
    }

    @Override
    protected void initVideoControlBar() {
        // Binds the control bar buttons to onClick, the seek bar to its listener and the three
        // speed selectors into the array that showSpeedSelector fills.
        videoControlBar = findViewById(R.id.video_control_small);
        btnFullScreen = (ImageView) videoControlBar.findViewById(R.id.video_player_size_small);
        btnFullScreen.setOnClickListener(this);
        videoTimeCurr = (TextView) videoControlBar.findViewById(R.id.video_player_time_small);
        videoTimeMax = (TextView) videoControlBar.findViewById(R.id.video_player_length_small);

        videoPlaySpeed = (TextView) videoControlBar.findViewById(R.id.video_player_speed);
        videoPlaySpeed.setOnClickListener(this);
        speedLayout = (LinearLayout) findViewById(R.id.video_player_speed_layout);
        speedSeletor1 = (TextView) speedLayout.findViewById(R.id.video_player_speed_1);
        speedSeletor2 = (TextView) speedLayout.findViewById(R.id.video_player_speed_2);
        speedSeletor3 = (TextView) speedLayout.findViewById(R.id.video_player_speed_3);
        speedSeletors = new TextView[3];
        speedSeletors[0] = speedSeletor1;
        speedSeletors[1] = speedSeletor2;
        speedSeletors[2] = speedSeletor3;

        mSeekBar = (SeekBar) videoControlBar.findViewById(R.id.video_player_seekbar_small);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        btnPlayPause = (ImageView) videoControlBar.findViewById(R.id.video_player_playpause_small);
        btnPlayPause.setOnClickListener(this);
        btnNext = (ImageView) videoControlBar.findViewById(R.id.video_player_next_small);
        btnNext.setOnClickListener(this);
    }

    /**
     * 播放视频
     */
    @Override
    protected void loadForVtmPlayer() {
        // Does nothing while playback is blocked. Otherwise the progress loop is stopped, the
        // source is chosen (the local file for a download, the stream URL for an online video) and
        // set on the VideoView.
        if (isPlayable()) {
            mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
            if (isOfflineVideo)
                uri = Uri.parse(downloadInfo.getFileSavePath());
            else
                uri = Uri.parse(mVideo.getVideo_url());
            mVtmVideo.setVideoURI(uri);
            // A saved pause position is requested right after the source is set, so playback
            // continues from there instead of the start.
            if (pausePosition > 0)
                mVtmVideo.seekTo(pausePosition);
            if (isFirst) {
                mVtmVideo.requestFocus();
                mVtmVideo.setOnInfoListener(this);
                mVtmVideo.setOnBufferingUpdateListener(this);
                mVtmVideo.setOnPreparedListener(myOnPreparedListener);
                isFirst = false;
            }
            // The tip overlay and times are reset so the next buffering start reads the new
            // length.
            resetTipState();
        }
    }

    @Override
    protected void initPlayer(String path, boolean isFirst) {
        // The URI always comes from downloadInfo, so callers may pass null for path, as
        // WHAT_PLAY_OFFLINE_VIDEO does; unlike loadForVtmPlayer it does not check isPlayable or
        // seek to pausePosition.
        setVideoInfo();
        mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
        uri = Uri.parse(downloadInfo.getFileSavePath());
        mVtmVideo.setVideoURI(uri);
        if (isFirst) {
            mVtmVideo.requestFocus();
            mVtmVideo.setOnInfoListener(this);
            mVtmVideo.setOnBufferingUpdateListener(this);
            mVtmVideo.setOnPreparedListener(myOnPreparedListener);
            // The field is cleared through this because the parameter of the same name hides it.
            this.isFirst = false;
        }
        resetTipState();
    }

    /**
     * 是否可以播放视频：
     * 非本地视频、WiFi已断开且未开启2G/3G播放时不可播放
     *
     * @return
     */
    public boolean isPlayable() {
        // Local files are always playable. An online video is blocked only when Wi-Fi is down and
        // mobile playback is off, for example Wi-Fi lost with the preference false; then the
        // control bar is hidden. The controls are enabled or disabled to match the result in every
        // case.
        boolean isAble = true;
        if (!isOfflineVideo) {
            if (isOfflineMode && !checkIsOpenMobliePlay()) {
                isAble = false;
                displayVideoControlBar(isAble, isAble, null);
            }
        }
        updateControlBarState(isAble);
        return isAble;
    }

    @Override
    protected void onPlaying() {
        LogUtil.d(TAG, "************设置视频信息");
        long length = mVtmVideo.getDuration();
        LogUtil.d(TAG, "************视频长度:" + length + "ms");
        // The seek bar maximum is set here only if buffering start has not already done it and the
        // length is known.
        if (once && length > 0) {
            mSeekBar.setMax((int) length);
            videoTimeMax.setText(TimeUtil.millisToString(length));
            once = false;
        }
        btnPlayPause.setImageResource(R.drawable.vlc_pause_big_selector);
        // flag_uncheck marks the video as playing, which the play/pause tap in onClick reads.
        btnPlayPause.setContentDescription(getString(R.string.flag_uncheck));
        // Each orientation check and the progress loop are removed before being sent, so only one
        // of each is queued.
        mCommonHandler.removeMessages(MSG_CHECK_ORIENTATION);
        mCommonHandler.sendEmptyMessage(MSG_CHECK_ORIENTATION);
        mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
        mCommonHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
    }

    @Override
    protected void endReached(boolean isAuto) {
        LogUtil.w(TAG, "************当前视频播放结束");
        // The lesson is reported before moving on, so the report uses the finished video rather
        // than the next one.
        setCoursePlayProgress();
        playNextVideo(true);

    }

    private void playNextVideo(boolean isAuto) {
        // Single-video mode and an empty list both end the course.
        if (isLps3) {
            playComplete();
            return;
        }
        if (mVideoList == null || mVideoList.size() == 0) {
            playComplete();
            return;
        }
        V4Video nextVideo = null;
        int tPosition = 0;
        // Finds the current lesson by id and takes the entry after it: with four videos and the
        // current at index 1, index 2 plays next. If the id is not found the position passes the
        // end and no next video is chosen.
        for (V4Video v : mVideoList) {
            if (mVideo.getLesson_id() == v.getLesson_id())
                break;
            tPosition++;
        }
        tPosition++;
        if (tPosition < mVideoList.size())
            nextVideo = mVideoList.get(tPosition);
        // At the last lesson an automatic end completes the course, while a tap on next only shows
        // a toast.
        if (nextVideo != null) {
            changeVideo(nextVideo, tPosition);
            V4PlayerListBuilder.getInstance().dismissDialog();
        } else if (isAuto)
            playComplete();
        else
            showToast("没有更多视频了");
    }

    private void playComplete() {
        // The screen returns to portrait before the completion tip is shown with the error flag,
        // which also stops playback.
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.isFullScreen = false;
        }
        setTextTips(getString(R.string.vlc_course_complete), true);
    }

    @Override
    protected void updateControlBarState(boolean enabled) {
        // The seek bar, play/pause and next buttons are enabled or disabled together.
        mSeekBar.setEnabled(enabled);
        btnPlayPause.setEnabled(enabled);
        btnNext.setEnabled(enabled);
    }

    @Override
    protected void setTextTips(String tip, boolean isError) {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsTitle.setText(tip);
        pb.setVisibility(View.GONE);
        circlePb.setVisibility(View.GONE);
        // Error tips also stop the refresh loop and release playback; plain tips leave playback
        // running.
        if (isError) {
            mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
            mVtmVideo.stopPlayback();
        }
    }

    protected void animationHideCenterLayout() {
        // Hides whichever center overlay is visible, checking the time overlay first; nothing
        // happens when neither is shown.
        currCenterLayout = null;
        if (mTimeChangedLayout.getVisibility() == View.VISIBLE)
            currCenterLayout = mTimeChangedLayout;
        else if (mVolumeBrightnessLayout.getVisibility() == View.VISIBLE)
            currCenterLayout = mVolumeBrightnessLayout;
        else
            return;
        // The overlay fades out and shrinks to 40 percent in 200 ms, then its alpha and scale are
        // set back to 1 so it appears full size the next time.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(currCenterLayout, "alpha", 1f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(currCenterLayout, "scaleX", 1f, 0.4f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(currCenterLayout, "scaleY", 1f, 0.4f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animator1).with(animator2).with(animator3);
        animSet.setDuration(200);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currCenterLayout.setVisibility(View.GONE);
                currCenterLayout.setAlpha(1f);
                currCenterLayout.setScaleX(1f);
                currCenterLayout.setScaleY(1f);
            }
        });
    }

    public void hideInputManager(Context ct) {
        try {
            // When no view has focus the lookup throws; the exception is logged and the call does
            // nothing.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e(TAG, "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * 设置Emoji表情
     *
     * @param useSystemDefault
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        // Places the emoji grid fragment in the emojicons container; its clicks come back through
        // onEmojiconClicked and onEmojiconBackspaceClicked.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons,
                        EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Backspace and emoji input edit commentInput directly, so emoji text goes into the same
        // field that send reads.
        EmojiconsFragment.backspace(commentInput);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentInput, emojicon);
    }

    @Override
    protected void requestData(final int type) {
        if (type == REQUEST_TYPE_LESSON_LIST) {
            RequestParams params = new RequestParams("https://www.eduapp.example/v4/getLessonList/");
            // The lesson list is requested by course id; onRequestSuccess merges the answer into
            // mCourse.
            params.addBodyParameter("course_id", String.valueOf(mCourse.getCourse_id()));
            super.requestData(params, type);
        } else if (type == REQUEST_TYPE_UPDATE_LESSON) {
            RequestParams params = new RequestParams("https://www.eduapp.example/v4/updateLesson/");
            // The user item id comes from the matched task video for a local file, or from mVideo
            // for an online one.
            if (isOfflineVideo)
                params.addBodyParameter("useritem_id", v4TaskVideoInfo.getUseritem_id());
            else
                params.addBodyParameter("useritem_id", String.valueOf(mVideo.getUseritem_id()));
            super.requestData(params, type);
        } else if (type == REQUEST_TYPE_COLLECT) {
            RequestParams params = new RequestParams("https://www.eduapp.example/v4/collectLesson/");
            params.addBodyParameter("lesson_id", String.valueOf(mVideo.getLesson_id()));
            super.requestData(params, type);
        } else if (type == REQUEST_TYPE_DEL_COLLECT) {
            RequestParams params = new RequestParams("https://www.eduapp.example/v4/delCollection/");
            params.addBodyParameter("lesson_id", String.valueOf(mVideo.getLesson_id()));
            super.requestData(params, type);
        } else if (type == REQUEST_TYPE_GET_COMMENTS) {
            RequestParams params = new RequestParams("https://www.eduapp.example/v4/getLessonComments/");
            params.addBodyParameter("lessonId", String.valueOf(mVideo.getLesson_id()));
            params.addBodyParameter("page", String.valueOf(currPage));
            // The page size of 15 matches the multiple-of-15 check in setCommentList that decides
            // whether more pages exist.
            params.addBodyParameter("pageSize", String.valueOf(15));
            super.requestData(params, type);
        } else if (type == REQUEST_TYPE_SEND_COMMENTS) {
            RequestParams params = new RequestParams("https://www.eduapp.example/v4/submitComment/");
            // The device model is sent as the source, with a fixed label when it is empty or only
            // digits.
            String fromDevice = Build.MODEL;
            if (TextUtils.isEmpty(fromDevice) || CheckUtil.isAllNumber(fromDevice))
                fromDevice = "Android端";
            params.addBodyParameter("from_device", fromDevice);
            SpannableStringBuilder builder = new SpannableStringBuilder(replayDesc);
            // Emoji are converted to their text form, and the result starts with a marker when the
            // text is too short; then the send is cancelled and isSending cleared so the user can
            // try again.
            replayDesc = EmojiconHandler.emojiToString(this, builder, true);
            if (replayDesc.startsWith("[WORD_LENGTH_NOT_ENOUGH]")) {
                showToast("请至少输入3个字哦");
                isSending = false;
            } else {
                // A reply gets the reply prefix with the target user name before the text, and
                // commentId is sent only for ids above 0, so the -2 reset value posts a plain
                // comment.
                if (replayToUser != null)
                    params.addBodyParameter("desc", "回复" + replayToUser + ":" + replayDesc);
                else
                    params.addBodyParameter("desc", replayDesc);
                params.addBodyParameter("lessonId", String.valueOf(mVideo.getLesson_id()));
                if (replyCommentId > 0)
                    params.addBodyParameter("commentId", String.valueOf(replyCommentId));
                super.requestData(params, type);
            }
        } else if (type == REQUEST_TYPE_LESSON_INFO) {
            RequestParams params = new RequestParams("https://www.eduapp.example/v4/getItemDetail/");
            params.addBodyParameter("class_id", String.valueOf(v4ResTaskInfo.getData().getClass_id()));
            params.addBodyParameter("stagetask_id", String.valueOf(v4ResTaskInfo.getData().getStagetask_id()));
            List<V4TaskInfo> v4TaskInfoList = v4ResTaskInfo.getData().getItem_list();
            // The item id is the item whose name equals the download label; if none matches the
            // request is sent without item_id.
            for (int i = 0; i < v4TaskInfoList.size(); i++) {
                if (v4TaskInfoList.get(i).getItem_name().equals(downloadInfo.getLabel())) {
                    params.addBodyParameter("item_id", String.valueOf(v4TaskInfoList.get(i).getItem_id()));
                    break;
                }
            }
            super.requestData(params, type);
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        // The lesson list answer fills in the favorite flag, student count, teacher and video list
        // on mCourse, then picks the lesson to play and starts it.
        if (type == REQUEST_TYPE_LESSON_LIST) {
            try {
                V4ResCourseLesson reData = gson.fromJson(result, V4ResCourseLesson.class);
                if (reData.isSuccess()) {
                    V4Course temp = reData.getData();
                    mCourse.setIs_favorite(temp.getIs_favorite());
                    mCourse.setStudy_number(temp.getStudy_number());
                    mCourse.setTeacher_info(reData.getData().getTeacher_info());
                    mCourse.setVideo_list(reData.getData().getVideo_list());
                    mVideoList = mCourse.getVideo_list();
                    mTeacher = mCourse.getTeacher_info();
                    // For a download the lesson whose name equals the download label replaces the
                    // index from the course; mVideo then comes from currVideoIndex, and an index
                    // outside the list ends in the catch below with a failure dialog.
                    if (downloadInfo != null) {
                        for (int i = 0; i < mVideoList.size(); i++) {
                            if (mVideoList.get(i).getVideo_name().equals(downloadInfo.getLabel())) {
                                currVideoIndex = i;
                                break;
                            }
                        }
                    }
                    mVideo = mVideoList.get(currVideoIndex);
                    initVideoPlayer();
                } else
                    showMsgDialog(String.valueOf(reData.getMessage()));
            } catch (Exception e) {
                showMsgDialog("视频列表加载失败");
            }
        } else if (type == REQUEST_TYPE_COLLECT) {
            // Favorite results go through mHandler with their message text; failure texts start
            // with the add or delete wording, which the handler uses to restore the icon.
            Message msg = mHandler.obtainMessage();
            try {
                ResponseBaseEntity re = gson.fromJson(result, ResponseBaseEntity.class);
                if (re.isSuccess()) {
                    msg.what = WHAT_COLLECTION_SUCCESS;
                    msg.getData().putString("msg", "添加收藏成功");
                } else {
                    msg.what = WHAT_COLLECTION_FAILED;
                    if (re != null)
                        msg.getData().putString("msg", re.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = WHAT_COLLECTION_FAILED;
                msg.getData().putString("msg", "添加收藏失败，服务器繁忙");
            }
            mHandler.sendMessage(msg);
        } else if (type == REQUEST_TYPE_DEL_COLLECT) {
            Message msg = mHandler.obtainMessage();
            try {
                ResponseBaseEntity re = gson.fromJson(result, ResponseBaseEntity.class);
                if (re.isSuccess()) {
                    msg.what = WHAT_COLLECTION_SUCCESS;
                    msg.getData().putString("msg", "删除收藏成功");
                } else {
                    msg.what = WHAT_COLLECTION_FAILED;
                    if (re != null)
                        msg.getData().putString("msg", re.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = WHAT_COLLECTION_FAILED;
                msg.getData().putString("msg", "删除收藏失败，服务器繁忙");
            }
            mHandler.sendMessage(msg);
        } else if (type == REQUEST_TYPE_GET_COMMENTS) {
            try {
                // A successful comment page is passed whole to mHandler, which updates the list,
                // count and refresh indicators; any other outcome sends the load failure.
                ResponseCommentEntity re = gson.fromJson(result, ResponseCommentEntity.class);
                if (re.isSuccess()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = WHAT_REFRESH_COMMENT;
                    msg.obj = re;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(WHAT_LOAD_FAILED_COMMENT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(WHAT_LOAD_FAILED_COMMENT);
            }
        } else if (type == REQUEST_TYPE_SEND_COMMENTS) {
            try {
                // The parsed answer goes out as WHAT_SEND_COMMENT_SUCCESS even if the server
                // refused it; the handler checks isSuccess before resetting the input.
                ResponseBaseEntity re = gson.fromJson(result, ResponseBaseEntity.class);
                Message msg = mHandler.obtainMessage();
                msg.obj = re;
                msg.what = WHAT_SEND_COMMENT_SUCCESS;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "Json 解析失败,response:" + result);
                mHandler.sendEmptyMessage(WHAT_SEND_COMMENT_FAILED);
            }
            isSending = false;
        } else if (type == REQUEST_TYPE_UPDATE_LESSON) {
            // A successful lesson update marks the course and index screens to reload their task
            // info.
            V4ResBase reData = gson.fromJson(result, V4ResBase.class);
            if (reData.isSuccess()) {
                V4CourseActivity.needRefreshTaskInfo = true;
                V4DrawerIndexActivity.needRefreshTaskInfo = true;
            }
        } else if (type == REQUEST_TYPE_LESSON_INFO) {
            // The item detail answer becomes mVideo and its teacher, and playback starts with
            // them.
            V4ResVideoTask reData = new Gson().fromJson(result, V4ResVideoTask.class);
            this.mVideo = reData.getData();
            mTeacher = mVideo.getTeacher_info();
            initVideoPlayer();
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null)
            ex.printStackTrace();
        // When the list or item details fail, a download is still played from its file after 200
        // ms; otherwise the failure dialog is shown.
        if (type == REQUEST_TYPE_LESSON_LIST || type == REQUEST_TYPE_LESSON_INFO) {
            if (downloadInfo != null)
                mHandler.sendEmptyMessageDelayed(WHAT_PLAY_OFFLINE_VIDEO, 200);
            else
                showMsgDialog("视频列表加载失败");
        } else if (type == REQUEST_TYPE_COLLECT) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_COLLECTION_FAILED;
            msg.getData().putString("msg", "添加收藏失败");
            mHandler.sendMessage(msg);
        } else if (type == REQUEST_TYPE_DEL_COLLECT) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_COLLECTION_FAILED;
            msg.getData().putString("msg", "删除收藏失败");
            mHandler.sendMessage(msg);
        } else if (type == REQUEST_TYPE_GET_COMMENTS) {
            mHandler.sendEmptyMessage(WHAT_LOAD_FAILED_COMMENT);
        } else if (type == REQUEST_TYPE_UPDATE_LESSON) {
            // A failed lesson update is saved as a study progress record with update set to false
            // through StudyProgressUtil, using the same user item id the request would have sent.
            V4StudyProgress v4StudyProgress = new V4StudyProgress();
            if (isOfflineVideo)
                v4StudyProgress.setUseritem_id(v4TaskVideoInfo.getUseritem_id());
            else
                v4StudyProgress.setUseritem_id(String.valueOf(mVideo.getUseritem_id()));
            v4StudyProgress.setUpdate(false);
            StudyProgressUtil.addStudyProgress(this, v4StudyProgress);
        } else if (type == REQUEST_TYPE_SEND_COMMENTS) {
            mHandler.sendEmptyMessage(WHAT_SEND_COMMENT_FAILED);
            isSending = false;
        }
    }

    /**
     * Handles request results on the main thread; favorite results are ignored once the screen is
     * destroyed.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SEND_COMMENT_SUCCESS: //发送评论成功
                    ResponseBaseEntity baseRe = (ResponseBaseEntity) msg.obj;
                    if (baseRe != null && baseRe.isSuccess()) {
                        showToast(getString(R.string.txt_comment_success));
                        // After a successful send the input is reset with -2 and page 1 is
                        // reloaded so the new comment appears.
                        displayCommentInput(-2, null);
                        currPage = 1;
                        getCommentList();
                    } else {
                        if (baseRe != null)
                            showToast(baseRe.getMessage() + "");
                    }
                    break;
                case WHAT_SEND_COMMENT_FAILED:
                    showToast(getString(R.string.txt_comment_failed));
                    break;
                case WHAT_REFRESH_COMMENT:
                    ResponseCommentEntity commentRe = (ResponseCommentEntity) msg.obj;
                    // Both the pull-down and the scroll-load indicators are completed, since
                    // either one may have started the request.
                    mPullListComment.onPullDownRefreshComplete();
                    mPullListComment.onPullUpRefreshComplete();
                    setCommentList(commentRe.getData().getList());
                    tvCommentCount.setText(String.valueOf(commentRe.getData().getComment_count()));
                    setLastUpdateTime();
                    commentLayout.setVisibility(View.VISIBLE);
                    break;
                case WHAT_LOAD_FAILED_COMMENT:
                    mPullListComment.onPullDownRefreshComplete();
                    mPullListComment.onPullUpRefreshComplete();
                    // A failed later page stops further loading; a failed first page keeps it
                    // enabled so the user can pull again.
                    if (currPage != 1)
                        mPullListComment.setHasMoreData(false);
                    break;
                case WHAT_PLAY_OFFLINE_VIDEO:
                    initPlayer(null, isFirst);
                    break;
                case WHAT_COLLECTION_SUCCESS:
                    if (!isDestory) {
                        try {
                            String success_msg = msg.getData().getString("msg");
                            showToast(success_msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case WHAT_COLLECTION_FAILED:
                    if (!isDestory) {
                        try {
                            String error_msg = msg.getData().getString("msg");
                            showToast(error_msg);
                            // A failed add puts the icon back to not-favorite, and any other
                            // failure back to favorite, undoing the change made in onClick.
                            if (error_msg.startsWith("添加"))
                                updateCollectionState(0); //服务器端收藏/取消收藏操作失败，还原为之前状态
                            else
                                updateCollectionState(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    ResponseCoursePlayEntity obj = (ResponseCoursePlayEntity) msg.obj;
                    break;
            }
        }

    };

    /**
     * 播放器相关消息：隐藏中央提示、检查屏幕方向、刷新播放进度
     */
    private Handler mCommonHandler = new Handler() {

        // Runs the playback and overlay timing on the main thread: overlay hiding, orientation
        // checks, the progress loop and share or toast messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT:
                    // Resetting the sentinels makes the next slide read the current system volume
                    // and brightness again.
                    mVolume = -1;
                    mBrightness = -1f;
                    animationHideCenterLayout();
                    break;
                case AUTO_HIDE_TIME_LAYOUT:
                    animationHideCenterLayout();
                    break;
                case MSG_CHECK_ORIENTATION_DELAY: //延迟检查屏幕方向
                    // The same orientation rule as MSG_CHECK_ORIENTATION runs after 2 seconds,
                    // giving a forced rotation time to finish before auto-rotate may take over
                    // again.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getSystemGravity() == 1)
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            else if (isFullScreen)
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            else
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }, 2000);
                    break;
                case MSG_CHECK_ORIENTATION: //检查屏幕方向
                    if (getSystemGravity() == 1)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    else if (isFullScreen)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case MSG_REFRESH_PROGRESS: //刷新播放进度
                    // The loop pauses while the length is unknown or the user is dragging, and
                    // stops until a path such as onPlaying sends a new message.
                    if (mVtmVideo.getDuration() > 0 && !isDraging) {
                        if (System.currentTimeMillis() - lastListenerTime > 1000) {
                            lastListenerTime = System.currentTimeMillis();
                            // The lesson counts as finished at 95 percent: for a 600000 ms video
                            // that is from 570000 ms on.
                            if (mVtmVideo.getCurrentPosition() * 100f / currVtmVideoLength >= 95f) //播放超过95%视为学完
                                setCoursePlayProgress();
                        }
                        videoTimeCurr.setText(TimeUtil.millisToString(mVtmVideo.getCurrentPosition()));
                        mSeekBar.setProgress((int) mVtmVideo.getCurrentPosition());
                        // Less than 360 ms left with playback stopped is taken as the end;
                        // endReached runs and the loop is not re-armed.
                        if (mVtmVideo.getDuration() - mVtmVideo.getCurrentPosition() < 360 && !isVideoPlaying()) {
                            endReached(true);
                            break;
                        }
                        // Re-arms the refresh every 180 ms. Every path that starts the loop
                        // removes pending MSG_REFRESH_PROGRESS messages first, so only one chain runs at a
                        // time.
                        sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 180);
                    }
                    break;
                case MSG_SHARE_RESULT:
                    // Shows the share result text kept in mShareResponseMsg.
                    showToast(mShareResponseMsg);
                    break;
                case MSG_SHOW_TOAST:
                    showToast(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

}

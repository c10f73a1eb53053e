/*
 * Plays the lesson videos of one course with LibVLC, on a screen that also shows the lesson
 * catalog, the comments and the teacher page in a three-page ViewPager. onCreate parses the course
 * (and optionally one lesson) from intent JSON. getCoursePlayInfo then loads the teacher and
 * lesson groups, setCourseLesson builds the catalog, and setCourseProgress picks the lesson to
 * start. changeLesson and resetPlayingLesson drive loadForVlc and getCommentList. LibVLC events
 * arrive on VideoPlayerEventHandler and surface resizes on VideoPlayerHandler, while three
 * main-thread Handlers schedule control-bar hiding, delayed play and a 500 ms progress poll. Touch
 * gestures on the video seek or change brightness and volume.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.PlayingLessonListAdapter;
import com.bridalia.app.v2.adapter.CommentListAdapter;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.base.BaseActivity;
import com.bridalia.app.v2.base.ICoursePlayer;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.Downloader;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MaiziShareTools;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CommentItem;
import com.bridalia.app.v2.entity.CourseProgress;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.entity.OfflineVideoProgressEntity;
import com.bridalia.app.v2.entity.TeacherItem;
import com.bridalia.app.v2.receiver.WifiStateReceiver;
import com.bridalia.app.v2.views.CircleProgressBar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.util.VLCInstance;

/**
 * Implements the surface callbacks that attach LibVLC's output, the touch listener that feeds the
 * gesture detector, the ShareSDK result callbacks, pull-to-refresh for the comment list,
 * ICoursePlayer (notifyWIFIState below) and IVideoPlayer (setSurfaceSize below).
 */
@SuppressLint("HandlerLeak")
public class CoursePlayingActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnTouchListener, PlatformActionListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ICoursePlayer, IVideoPlayer {

	/**
	 * Image attached to every set of share parameters built in InitShareParamsTask.
	 */
	private static final String SHARE_IMAGE_URL = "http://static.learning.example/static/images/ic_launcher_share.png";

	/**
	 * 没有滚动
	 */
	private static final int NO_SCROLL = -1;

	/**
	 * 水平方向滑动
	 */
	private static final int HORIZONTAL_SCROLL = 0;

	/**
	 * 竖直方向滑动
	 */
	private static final int VERTICAL_SCROLL = 1;

	/**
	 * Created in onCreate after the views exist; onTouch hands every surface touch event to it.
	 */
	private GestureDetector vlcGestureDetector;

	/**
	 * Key passed to ShareSDK.initSDK in initShareDialog before any platform is fetched.
	 */
	public static final String SHARE_MOB_APP_KEY = "YOUR_SHARESDK_APP_KEY";
	/**
	 * Passed by jumpToLogin as both the request code and an intent extra; onActivityResult
	 * compares the result code, not the request code, against these values.
	 */
	private static final int RESULT_FOR_DOWNLOAD = 0;
	private static final int RESULT_FOR_COLLECTION = 1;
	private static final int RESULT_FOR_COMMENT = 3;
	/**
	 * what values for mHandler; a code with no case in its switch, such as
	 * WHAT_COLLECTION_SUCCESS, falls to default and does nothing.
	 */
	private static final int WHAT_SET_PROGRESS = 400;
	private static final int WHAT_REFRESH_PROGRESS = 401;
	private static final int WHAT_PLAY_OFFLINE_VIDEO = 402;
	private static final int WHAT_REFRESH_COMMENT = 403;
	private static final int WHAT_LOAD_FAILED_COMMENT = 404;
	private static final int WHAT_SEND_COMMENT_SUCCESS = 405;
	private static final int WHAT_SEND_COMMENT_FAILED = 406;
	private static final int WHAT_COLLECTION_SUCCESS = 407;
	private static final int WHAT_COLLECTION_FAILED = 408;
	private static final int WHAT_CACHE_PROGRESS_INFO = 409;

	protected static final String TAG = "CoursePlayingActivity";

	/**
	 * Touch结束后自动隐藏音量亮度、时间信息布局的延时
	 */
	private static final long AUTO_HIDE_INFO_TIME = 400;

	/**
	 * what values for mCommonHandler: 0 re-arms or performs the control-bar auto-hide, 1 and 2
	 * hide the centre info overlays, 3 calls play().
	 */
	private static final int AUTO_HIDE_TIME_LAYOUT = 2;
	private static final int AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT = 1;
	private static final int AUTO_HIDE_VLC_CONTROL_BAR = 0;
	/**
	 * Milliseconds the control bar stays up after the last interaction before the auto-hide
	 * message hides it.
	 */
	private static final long AUTO_HIDE_CONTROL_BAR_TIME = 4000;
	private static final int VLC_PLAY_DELAY = 3;
	/**
	 * When true, loadForVlc and onResume show an error text instead of starting LibVLC.
	 */
	private boolean disableVlcForDebug = false;// 由于不影响其他模块 是否暂时禁用VLC播放视频(测试用)
	private static final long VLC_PLAY_DELAY_TIME = 1000;
	/**
	 * Interval in ms at which playProgressHandler re-posts itself while a video plays.
	 */
	private static final long VLC_PLAY_TIME_PROGRESS_FREQUENCY = 500;

	/**
	 * 如果小于这个则视为no scroll 不跳进度条
	 */
	private static final double MIN_SCROLL_DISTANCE = 15f;

	/**
	 * Static reference assigned in onCreate once the course JSON has parsed.
	 */
	public static CoursePlayingActivity instance = null;
	/**
	 * Lesson parsed from the LESSON_JSON extra; when present its id overrides the server's
	 * last-watched lesson in setCourseProgress, and notifyWIFIState then skips the no-network
	 * error.
	 */
	private LessonItem offlineLesson = null;
	/**
	 * Milestone id taken from the course, or -1 when the course's stage_id is not positive. While
	 * positive, the catalog stops at the matching group, the id is sent with
	 * setCoursePlayProgress, and offline playback progress is cached.
	 */
	private long currStageId = -1;
	/**
	 * SURFACE_SIZE is the only what value VideoPlayerHandler acts on; the other SURFACE_* values
	 * are modes that mCurrentSize selects in changeSurfaceSize.
	 */
	private static final int SURFACE_SIZE = 3;
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;

	ImageView btnPlayPause;
	TextView commentSend;
	LibVLC mLibVLC;
	Dialog mShareDialog;
	AlertDialog mShareWeiboDialog;
	SurfaceView surfaceView;

	/**
	 * Height of the video area in dp when not full screen; changeSurfaceSize converts it to
	 * pixels.
	 */
	private static final float PORTRAIT_MODEL_VIDEO_HEIGHT = 200;

	Platform mPlatformWeixin, mPlatformCircle;
	private Platform mPlatformQq;
	Platform mPlatformQzone;
	Platform mPlatformWeibo;
	private Platform mPlatformTencentWeibo;

	// 微信好友和朋友圈分享参数设置
	Wechat.ShareParams mParamsWeixin;
	WechatMoments.ShareParams mParamsCircle;

	// QQ空间
	QZone.ShareParams mParamsQzone;

	// 新浪微博分享信息设置
	SinaWeibo.ShareParams mParamsWeibo;

	/**
	 * 分享结果提示
	 */
	String mShareResponseMsg;

	ImageView ivShareWeibo;

	TextView tvShareWeiboTittle;

	TextView tvShareWeiboText;

	Resources res;

	ColorStateList normalColor;

	private SurfaceHolder mSurfaceHolder;

	private RelativeLayout mVideoLayout;

	private View mLoadingView;

	private ImageView controlCollection;

	/**
	 * Video frame size reported by LibVLC through setSurfaceSize; changeSurfaceSize uses their
	 * ratio to fit the view.
	 */
	private int mVideoHeight;

	private int mVideoWidth;

	private EditText commentInput;
	private View commentInputLayout;
	private ImageView commentEmptyTip;
	private TextView commentCancel;

	private LinearLayout videoListLayout;

	private ListView lvCourseLesson;
	private View progressView;
	PullToRefreshListView mPullListView;
	private ListView mListView;

	/**
	 * 最后一次操作VLC控制区时间
	 */
	long lastOperatTime = 0;

	/**
	 * 视频播放错误提示
	 */
	private TextView mVideoErrorTip;

	private AccountInfo account;

	/**
	 * Flat catalog list: each group contributes a header LessonItem that has only a group name,
	 * followed by that group's lessons. Code that looks for a playable lesson skips entries whose
	 * video_id is not positive, which is how the headers built without an id are passed over.
	 */
	List<LessonItem> mItems;

	CircleProgressBar pbCourseProgress;
	private TextView tvCourseName;

	/**
	 * Flat comment list in display order: each top-level comment directly followed by its replies.
	 */
	private List<CommentItem> commentItems;

	private CommentListAdapter commentAdapter;

	/**
	 * Catalog adapter created in setCourseLesson; resetPlayingLesson calls notifyDataSetChanged on
	 * it, so a lesson can only be switched after the catalog has been built.
	 */
	com.bridalia.app.v2.adapter.CourseLessonListAdapter mAdapter;
	private TextView currLessonName;

	private TextView title1, title2, title3;
	ImageView imageView;
	TextView[] titles;
	private List<View> mPages;
	ViewPager viewPager;
	private View errorView_1, errorView_2, errorView_3;
	private TextView tName;
	private TextView tDesc;
	private ImageView tAvatar;
	/**
	 * Filled from the course info response; InitShareParamsTask falls back to the course title
	 * when it is null, and the teacher-page button refuses to open until it is set.
	 */
	TeacherItem teacher;
	/**
	 * Parsed in onCreate; its target lesson is consumed once in setCourseProgress and cleared
	 * there.
	 */
	ExcellentCourseItem playingCourseItem;
	SeekBar mSeekBar;

	/**
	 * 视频播放进度条上显示时间
	 */
	private TextView mTextTime;

	/**
	 * 视频播放进度条上显示长度
	 */
	private TextView mTextLength;

	/* 全屏切换按钮 */
	private ImageView btnFullScreen;

	private LinearLayout vlcControlBar;

	/* 全屏显示头部标题栏 */
	private RelativeLayout fullscreenTitleLayout;

	/**
	 * 是否全屏展示
	 */
	boolean isFullScreen = false;

	/**
	 * 是否触发播放结束事件
	 */
	private boolean mEndReached = false;

	private boolean isPauseByUser = false;

	/**
	 * Activity是否暂停了
	 */
	boolean isActivityPause = false;

	/**
	 * 触发该Activity已销毁
	 */
	boolean isDestory = false;

	/**
	 * 视频是否正在加载中
	 */
	boolean isLoading = true;

	/**
	 * VLC视频触摸事件是否被开启
	 */
	private boolean surfaceHasBindOnTouchListener = false;

	/**
	 * 上下滑动音量和亮度变化布局
	 */
	View mVolumeBrightnessLayout;

	/**
	 * 视频时间进度被滑动后，时间变化布局
	 */
	View mTimeChangedLayout;

	/**
	 * 视频滑到指定位置所需秒数
	 */
	private TextView mTimeChangedTxt;

	/**
	 * 时间改变图标
	 */
	private ImageView mTimeChangedImg;

	/**
	 * 标题ActionBar
	 */
	private View mActionBarView;

	/**
	 * 手指滑到视频快进
	 */
	long forwardTargetTime = 0;

	long lastTime = 0;

	/**
	 * Decided once per vertical gesture in onScroll: a start in the left half of the surface
	 * adjusts brightness, the right half adjusts volume.
	 */
	boolean isStartFromLeft = false;

	/**
	 * 滑动时间
	 */
	float forwardTime = 0;

	/**
	 * 滑动方向
	 */
	int scrollDirection;

	/**
	 * 手机的声音管理器
	 */
	private AudioManager mAudioManager;

	/**
	 * 最大声音
	 */
	private int mMaxVolume;

	/**
	 * 当前声音
	 */
	int mVolume = -1;

	/**
	 * 累计的音量滑动变化量
	 */
	float mVolumeScroll = 0;

	/**
	 * 当前亮度
	 */
	float mBrightness = -1f;

	/**
	 * 内容解析者
	 */
	private ContentResolver mContentResolver;

	/**
	 * 微博分享弹出窗口布局
	 */
	private View mShareWeiboDialogView;

	/**
	 * 正在播放的课程章节Item
	 */
	private LessonItem currLessonItem;

	/**
	 * 监听系统自动旋转设置的变化
	 */
	private ContentObserver autoRotateObserver = new ContentObserver(
			new Handler()) {

		// The observer is registered for the auto-rotate setting but ignores every change.
		@Override
		public void onChange(boolean selfChange) {
		}
	};

	/**
	 * Id of the lesson last handed to LibVLC; loadForVlc does nothing when the chosen lesson has
	 * this id.
	 */
	private long currPlayingId = 0;
	/**
	 * Target of the comment input: -2 closes it, -1 means a new top-level comment, a positive id
	 * is a reply; only positive ids are sent as commentId.
	 */
	private long replyCommentId;
	/**
	 * Trimmed input text captured when the send button is clicked, read by sendComment.
	 */
	private String replayDesc;
	/**
	 * When non-null, sendComment prefixes the text with a reply marker and this name.
	 */
	private String replayToUser;
	private ListView vlcPlayableList;
	private ImageView btnNext;
	private ImageView videoListBtn;
	private ImageView mOperationBg;
	private ImageView mOperationPercent;

	/**
	 * Video length in ms, read from LibVLC when playback starts; it is the seek bar maximum and
	 * the upper clamp for gesture seeking.
	 */
	int currVideoLength = 0;

	/**
	 * True while notifyWIFIState reports WiFi off; loadForVlc then toasts about mobile playback,
	 * and endReached and loadForVlc pick the no-network text.
	 */
	boolean isOfflineMode = false;

	/**
	 * 页面通用消息处理
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 11 runs one step of the progress-ring animation with start and end taken from
			// the message bundle; 2031629 shows the share result text.
			switch (msg.what) {
			// Posted by setCourseProgress 500 ms after the course progress arrives.
			case 11:
				animationSetProgress(msg.getData().getInt("start"),
						msg.getData().getInt("end"));
				break;
			case WHAT_PLAY_OFFLINE_VIDEO:
				loadForVlc();
				break;
			case WHAT_SEND_COMMENT_SUCCESS:
				// -2 makes displayCommentInput hide the keyboard, hide the input and clear it.
				displayCommentInput(-2, null);
				break;
			case WHAT_SEND_COMMENT_FAILED:
				showToast("发送失败");
				// Restores the send button that onClick switched to a disabled sending state.
				commentSend.setText(getString(R.string.str_btn_send));
				commentSend.setEnabled(true);
				break;
			case WHAT_COLLECTION_FAILED:
				String tip = msg.getData().getString("COLLECTION_FAILED_TIP");
				if (!TextUtils.isEmpty(tip)) {
					showToast(tip);
				}
				break;
			case WHAT_CACHE_PROGRESS_INFO:
				cacheProgressInfo();
				break;
			// onError posts the share result here, while onCancel and onComplete post the same
			// code to mCommonHandler; both handlers show mShareResponseMsg.
			case 2031629:
				showToast(mShareResponseMsg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * VLC控制区、信息布局及播放延时消息处理
	 */
	Handler mCommonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Also receives 2031626 (surface resize) and 2031627 (read video length) from the
			// methods below.
			switch (msg.what) {
			case AUTO_HIDE_VLC_CONTROL_BAR:
				// arg1为0时重新开始计时,否则隐藏控制区
				if (msg.arg1 == 0) {
					// Re-posted with arg1 = 1 so the next delivery hides the bar; any user action
					// meanwhile sends arg1 = 0 again and restarts the 4 s wait.
					removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
					sendMessageDelayed(obtainMessage(AUTO_HIDE_VLC_CONTROL_BAR, 1, 0),
							AUTO_HIDE_CONTROL_BAR_TIME);
				} else if (!isLoading && vlcControlBar.getVisibility() == View.VISIBLE) {
					vlcControlBar.setVisibility(View.INVISIBLE);
					fullscreenTitleLayout.setVisibility(View.INVISIBLE);
					showOrHideVideoList(View.GONE);
				}
				break;
			case AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT:
				mVolumeBrightnessLayout.setVisibility(View.GONE);
				break;
			case AUTO_HIDE_TIME_LAYOUT:
				mTimeChangedLayout.setVisibility(View.GONE);
				break;
			// Posted by onResume 1000 ms after the activity returns.
			case VLC_PLAY_DELAY:
				play();
				break;
			// Collapses pending resize requests into one SURFACE_SIZE message for vlcHandler; sent
			// after full-screen toggles and on back from full screen.
			case 2031626:
				vlcHandler.removeMessages(SURFACE_SIZE);
				vlcHandler.sendEmptyMessage(SURFACE_SIZE);
				break;
			// Sent by startPlayVideo once playback has started: sizes the seek bar to the video
			// length in ms and shows both times.
			case 2031627:
				if (mLibVLC != null) {
					currVideoLength = (int) mLibVLC.getLength();
					mSeekBar.setMax(currVideoLength);
					showVideoTime((int) mLibVLC.getTime(), currVideoLength, true);
				}
				updateLastOperatTime();
				break;
			case 2031629:
				showToast(mShareResponseMsg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新视频播放时间监听
	 */
	Handler playProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The poll reschedules itself before anything else, so it keeps running every 500
				// ms until pause, stopVLC, setErrorMsg or pauseActivity removes code 2031628.
				if (mLibVLC != null && msg.what == 2031628) {
					playProgressHandler.removeMessages(2031628);
					playProgressHandler.sendEmptyMessageDelayed(2031628,
							VLC_PLAY_TIME_PROGRESS_FREQUENCY);
					// Skips the UI update after the end was reached with a known length, and while
					// LibVLC is not playing.
					if (!(mEndReached && mSeekBar.getMax() != 0)
							&& mLibVLC.isPlaying()) {
						long time = mLibVLC.getTime();
						// Remaining time; for a 600000 ms video at 90000 ms the labels read "1:30"
						// and " | 8:30".
						long progress = currVideoLength - time;
						String txtTime = millisToString(time);
						String txtTimeNew = millisToString(progress);
						mSeekBar.setProgress((int) time);
						mSeekBar.setSecondaryProgress((int) (currVideoLength));

						mTextTime.setText(txtTime);
						mTextLength.setText(" | " + txtTimeNew);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * VLC视频拖动监听事件
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar sb) {
			LogUtil.d(TAG, "SEEK开始拖动" + millisToString(sb.getProgress()));
			mCommonHandler.removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
		}

		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			// A drag released under 2 s seeks to 1000 ms instead of the exact position.
			if (sb.getProgress() < 2000) {
				mLibVLC.setTime(1000);
			} else {
				mLibVLC.setTime(sb.getProgress());
			}
			// Restarts the auto-hide timer that onStartTrackingTouch cancelled.
			updateLastOperatTime();
			LogUtil.d(TAG, "SEEK结束拖动" + millisToString(sb.getProgress()));
		}

		@Override
		public void onProgressChanged(SeekBar sb, int posP, boolean isFromUser) {
			// 得到进度条的最大值
			int max = sb.getMax();
			// Only user drags update the time label; with max 600000, a drag to 600000 gives
			// percent 100 and jumps to the next lesson, while 594000 gives 99 and does not.
			if (isFromUser && max > 0) {
				long time = sb.getProgress();
				String txtTime = millisToString(time);
				int percent = (int) (time * 100 / max);
				mTextTime.setText(txtTime);
				if (percent == 100) {
					playNextVideo();
				}
			}
		}
	};

	/**
	 * Set by loadForVlc when a downloaded file exists for the lesson; play and notifyWIFIState
	 * then skip their network checks.
	 */
	private boolean isOfflineVideo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated and res assigned before super.init and the init calls below,
		// since initTitles reads a string array from res.
		setContentView(R.layout.activity_course_playing);
		res = getResources();
		super.init();

		initShareDialog();
		initVlcPlayer();
		initAudioView();
		// Needs onGestureListener, which reads the surface view found by initVlcPlayer.
		vlcGestureDetector = new GestureDetector(this, onGestureListener);

		account = AccountUtil.getLoginedAccount(this);

		// COURSE_JSON is required and the activity closes without it; LESSON_JSON is optional and
		// names one lesson to play at once.
		String courseJson = getIntent().getStringExtra("COURSE_JSON");
		String json = getIntent().getStringExtra("LESSON_JSON");
		if (TextUtils.isEmpty(courseJson)) {
			showToast("课程信息加载失败[Error 10001]");
			finish();
		} else {
			try {
				playingCourseItem = gson.fromJson(courseJson,
						ExcellentCourseItem.class);
				// Any non-positive stage_id is normalised to -1, so later code only tests
				// currStageId > 0.
				if (playingCourseItem.getStage_id() > 0) {
					currStageId = playingCourseItem.getStage_id();
				} else {
					currStageId = -1;
				}
				System.out.println("lessonJson:" + json);
			} catch (Exception e) {
				showToast("课程信息加载失败[Error 10002]");
				finish();
				return;
			}

			if (!TextUtils.isEmpty(json)) {
				try {
					// Only id, name, url and course name are copied into the current lesson;
					// playing is posted 200 ms later through WHAT_PLAY_OFFLINE_VIDEO, which calls
					// loadForVlc.
					offlineLesson = gson.fromJson(json, LessonItem.class);
					if (offlineLesson != null) {
						currLessonItem = new LessonItem();
						currLessonItem.setVideo_id(offlineLesson
								.getVideo_id());
						currLessonItem.setVideo_name(offlineLesson
								.getVideo_name());
						currLessonItem.setVideo_url(offlineLesson
								.getVideo_url());
						currLessonItem.setCourseName(offlineLesson
								.getCourseName());
						mHandler.sendEmptyMessageDelayed(
								WHAT_PLAY_OFFLINE_VIDEO, 200);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			instance = this;

			// Offline start shows the reload view on all three pages; their clicks reach onClick,
			// which calls initData again.
			if (!NetworkUtil.isConnected(this)) {
				errorView_1.setVisibility(View.VISIBLE);
				errorView_2.setVisibility(View.VISIBLE);
				errorView_3.setVisibility(View.VISIBLE);
				errorView_1.setOnClickListener(this);
				errorView_2.setOnClickListener(this);
				errorView_3.setOnClickListener(this);
			} else {
				initData();
			}

			mContentResolver = this.getContentResolver();
			// Unregistered, together with the WiFi receiver below, in destoryActivity.
			mContentResolver.registerContentObserver(
					Settings.System
							.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
					true, autoRotateObserver);
			registerWifiReceiver();

			LogUtil.d(TAG, "VLC--> onCreate() Complete");
		}
	}

	/**
	 * Reloads the whole screen: checks the network, hides the catalog and teacher error views,
	 * then requests the course info.
	 */
	private void initData() {
		if (!NetworkUtil.isConnected(this)) {
			showToast(getString(R.string.tip_error_no_network));
		} else {
			errorView_1.setVisibility(View.GONE);
			errorView_3.setVisibility(View.GONE);
			// Fresh lists on each call, so a reload does not append to an earlier catalog or
			// comment list.
			mItems = new ArrayList<>();
			commentItems = new ArrayList<>();
			getCoursePlayInfo();
		}
	}

	/**
	 * 
	 * 函数介绍：获取播放页讨论信息
	 * 参数说明：
	 * 返回类型：void
	 */
	final void getCommentList() {
		// Does nothing while offline; requests the first page of up to 50 comments for
		// currLessonItem, so a current lesson must already be set.
		if (NetworkUtil.isConnected(this)) {
			errorView_2.setVisibility(View.GONE);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("client", "android");
			params.put("page", "1");
			params.put("pageSize", "50");
			params.put("lessonId", currLessonItem.getVideo_id());
			String url = VolleyUtil.getAbsolutUrl("https://www.learning.example/service/getCommentList/", params);
			StringRequest commentListJson = new StringRequest(url,
					json -> {
						LogUtil.d("text", "课程讨论结果json:" + json);
						try {
							JSONObject jsonObj = new JSONObject(json);
							// The pull-to-refresh label is updated before the result flag is
							// checked.
							setLastUpdateTime();
							if (jsonObj.getBoolean("result")) {
								JSONArray jsonArr = jsonObj.getJSONArray("datas");
								Type mType = new TypeToken<List<CommentItem>>() {
								}.getType();
								List<CommentItem> items = gson.fromJson(
										jsonArr.toString(), mType);
								setCommentList(items);
							} else {
								showToast(getString(R.string.tip_get_comment_failed));
								errorView_2.setVisibility(View.VISIBLE);
								errorView_2.setOnClickListener(CoursePlayingActivity.this);
							}
						} catch (Exception e) {
							showToast(getString(R.string.tip_get_comment_failed));
							errorView_2.setVisibility(View.VISIBLE);
							errorView_2.setOnClickListener(CoursePlayingActivity.this);
						}
						// The refresh indicator is closed after both a parsed response and a parse
						// failure, as well as in the error callback.
						mPullListView.onPullDownRefreshComplete();
					}, error -> {
						LogUtil.w(TAG, error.toString());
						showToast(getString(R.string.tip_get_comment_failed));
						errorView_2.setVisibility(View.VISIBLE);
						errorView_2.setOnClickListener(CoursePlayingActivity.this);
						mPullListView.onPullDownRefreshComplete();
					});
			mQueue.add(commentListJson);
		}
	}

	/**
	 * Rebuilds the flat list. An empty result shows the empty tip. Each reply's listener carries
	 * its own comment id but the top-level author's name, so a new reply is addressed to the
	 * thread starter.
	 */
	final void setCommentList(List<CommentItem> items) {
		commentItems.clear();
		if (items.size() == 0) {
			commentEmptyTip.setVisibility(View.VISIBLE);
		} else {
			commentEmptyTip.setVisibility(View.GONE);
		}
		for (CommentItem parent : items) {
			parent.setOnReplyClick(new OnReplyClickListener(parent
					.getComment_id(), parent.getUser_name()));
			commentItems.add(parent);
			for (CommentItem child : parent.getChild_list()) {
				child.setOnReplyClick(new OnReplyClickListener(child
						.getComment_id(), parent.getUser_name()));
				commentItems.add(child);
			}
		}
		// The adapter is built once; later calls pass the rebuilt list to notifyDataSetChanged.
		if (commentAdapter == null) {
			commentAdapter = new CommentListAdapter(this, commentItems);
			mListView.setAdapter(commentAdapter);
		} else {
			commentAdapter.notifyDataSetChanged(commentItems);
		}
	}

	/**
	 * Binds one comment's id and name so a click opens the input in reply mode.
	 */
	class OnReplyClickListener implements View.OnClickListener {
		private long commentId;
		private String userName;

		public OnReplyClickListener(long commentId, String userName) {
			this.commentId = commentId;
			this.userName = userName;
		}

		@Override
		public void onClick(View v) {
			displayCommentInput(commentId, userName);
		}
	};

	/**
	 * Stores the target before branching, so closing with -2 also resets the reply fields to -2
	 * and null.
	 */
	final void displayCommentInput(long commentId, String userName) {
		replyCommentId = commentId;
		replayToUser = userName;
		if (commentId == -2) {
			InputMethodManager imm = (InputMethodManager) getSystemService(CoursePlayingActivity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0); // 强制隐藏键盘
			commentInputLayout.setVisibility(View.GONE);
			commentInput.setText("");
		} else {
			// 是否登入
			if (account == null) {
				// A guest is sent to login with RESULT_FOR_COMMENT; onActivityResult re-reads the
				// account on return.
				jumpToLogin(RESULT_FOR_COMMENT);
			} else {
				commentSend.setText(getString(R.string.str_btn_send));
				commentSend.setEnabled(true);
				commentInputLayout.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.view_anim_bottom_in);
				commentInputLayout.startAnimation(animation);
				commentInput.requestFocus();
				showSoftInput(commentInput);
			}
		}
	}

	/**
	 * Relies on account being set; displayCommentInput only shows the input to a logged-in user.
	 */
	private void sendComment() {
		LogUtil.d(TAG, "sendComment called");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client", "android");
		params.put("UUID", account.getUUID());
		params.put("userId", account.getUser_id());

		if (replayToUser != null) {
			params.put("desc", "回复" + replayToUser + ":" + replayDesc);
		} else {
			params.put("desc", replayDesc);
		}
		params.put("lessonId", currLessonItem.getVideo_id());
		// New top-level comments (-1) send no commentId.
		if (replyCommentId > 0) {
			params.put("commentId", replyCommentId);
		}
		String url = VolleyUtil.getAbsolutUrl("https://www.learning.example/service/sendComment/", params);
		StringRequest sendCommentJson = new StringRequest(url,
				json -> {
					LogUtil.d("text", "评论返回结果json:" + json);
					try {
						JSONObject jsonObj = new JSONObject(json);
						if (jsonObj.getBoolean("result")) {
							// Success closes the input through mHandler and reloads the comments
							// so the new entry appears.
							mHandler.sendEmptyMessage(WHAT_SEND_COMMENT_SUCCESS);
							getCommentList();
						} else {
							mHandler.sendEmptyMessage(WHAT_SEND_COMMENT_FAILED);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(WHAT_SEND_COMMENT_FAILED);
					}
				}, error -> {
					LogUtil.w(TAG, error.toString());
					mHandler.sendEmptyMessage(WHAT_SEND_COMMENT_FAILED);
				});
		mQueue.add(sendCommentJson);
	}

	/**
	 * UUID and userId are added only for a logged-in user; the course id alone is enough for
	 * guests.
	 */
	private void getCoursePlayInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client", "android");
		if (account != null) {
			params.put("UUID", account.getUUID());
			params.put("userId", account.getUser_id());
		}
		params.put("courseId", playingCourseItem.getCourse_id());
		String url = VolleyUtil.getAbsolutUrl("https://www.learning.example/service/getCoursePlayInfo", params);
		StringRequest courseJson = new StringRequest(url,
				json -> {
					LogUtil.d("text", "课程返回结果json:" + json);
					try {
						JSONObject courseObj = new JSONObject(json);
						if (courseObj.getBoolean("result")) {
							// 第4步
							if (courseObj.has("teacher")) {
								// The teacher page is filled as soon as the teacher object parses,
								// before the catalog is built.
								teacher = gson.fromJson(courseObj.getJSONObject("teacher")
										.toString(), TeacherItem.class);
								setTeacherDetail();
							}

							// 第5步
							if (courseObj.has("lessonList")) {
								// lessonList is an array of arrays parallel to groupList:
								// lessonList[i] holds the lessons of groupList[i].
								JSONArray lessonListJson = courseObj
										.getJSONArray("lessonList");
								JSONArray groupListJson = courseObj.getJSONArray("groupList");
								boolean justCourse = false;
								// Finds the group whose stageId equals currStageId and adds groups
								// 0 to that index inclusive. For groups [stage 5, stage 7, isLine
								// 0] and currStageId 7, fitPos is 1, so the first two groups are
								// listed; if no stage matches, fitPos stays -1 and nothing is
								// added.
								if (currStageId > 0) {
									int fitPos = -1;
									int index = 0;
									for (int groupIndex = 0; groupIndex < groupListJson.length(); groupIndex++) {
										// Once a group with isLine 0 has been seen, the remaining
										// iterations only advance index and can no longer match.
										if (justCourse) {
											index++;
											continue;
										}
										int pos = groupIndex + index;
										JSONObject group = groupListJson.getJSONObject(groupIndex);
										if (group.has("isLine") && group.getInt("isLine") == 0) {
											justCourse = true;
											continue;
										}
										long stageId = group.getLong("stageId");
										if (currStageId == stageId) {
											fitPos = pos;
											break;
										}
									}
									for (int groupIndex = 0; groupIndex <= fitPos; groupIndex++) {
										JSONObject group = groupListJson.getJSONObject(groupIndex);
										JSONArray videoList = lessonListJson.getJSONArray(groupIndex);
										LessonItem item = new LessonItem();
										item.setGroupName(group.getString("name"));
										mItems.add(item);
										for (int lessonIndex = 0; lessonIndex < videoList.length(); lessonIndex++) {
											JSONObject lessonObj = videoList.getJSONObject(lessonIndex);
											LessonItem lessonItem = gson.fromJson(
													lessonObj.toString(), LessonItem.class);
											mItems.add(lessonItem);
										}
									}
								} else {
									// Without a milestone, every group except those with isLine 0
									// is added as a header followed by its lessons.
									for (int groupIndex = 0; groupIndex < groupListJson.length(); groupIndex++) {
										JSONObject group = groupListJson.getJSONObject(groupIndex);
										if (group.has("isLine") && group.getInt("isLine") == 0) {
											continue;
										}
										JSONArray videoList = lessonListJson.getJSONArray(groupIndex);
										LessonItem item = new LessonItem();
										item.setGroupName(group.getString("name"));
										mItems.add(item);
										for (int lessonIndex = 0; lessonIndex < videoList.length(); lessonIndex++) {
											JSONObject lessonObj = videoList.getJSONObject(lessonIndex);
											LessonItem lessonItem = gson.fromJson(
													lessonObj.toString(), LessonItem.class);
											mItems.add(lessonItem);
										}
									}
								}
							}

							// 第3步
							setCourseLesson(courseObj.getString("courseName"));
						} else {
							// A false result shows the server message and only the catalog reload
							// view; a missing msg throws and lands in the generic handler below.
							String msg = courseObj.getString("msg");
							if (!TextUtils.isEmpty(msg)) {
								showToast(msg);
							}
							errorView_1.setVisibility(View.VISIBLE);
							errorView_1
									.setOnClickListener(CoursePlayingActivity.this);
							errorView_2.setVisibility(View.GONE);
							errorView_3.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						showToast(getString(R.string.tip_load_failed));
						errorView_1.setVisibility(View.VISIBLE);
						errorView_1
								.setOnClickListener(CoursePlayingActivity.this);
						errorView_2.setVisibility(View.GONE);
						errorView_3.setVisibility(View.GONE);
					}
				}, error -> {
					LogUtil.w(TAG, error.toString());
					showToast(getString(R.string.tip_get_course_failed));
					errorView_1.setVisibility(View.VISIBLE);
					errorView_1.setOnClickListener(CoursePlayingActivity.this);
					errorView_2.setVisibility(View.GONE);
					errorView_3.setVisibility(View.GONE);
				});
		mQueue.add(courseJson);
	}

	/**
	 * Callers only reach this with a logged-in account. A parse or network failure still calls
	 * setCourseProgress(null), so a lesson is chosen either way.
	 */
	private void getCoursePlayProgress() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client", "android");
		params.put("UUID", account.getUUID());
		params.put("userId", account.getUser_id());
		params.put("courseId", playingCourseItem.getCourse_id());
		String url = VolleyUtil.getAbsolutUrl("https://www.learning.example/service/getCoursePlayProgress", params);
		StringRequest coursePlayProgressJson = new StringRequest(url,
				json -> {
					LogUtil.d("text", "课程返回结果json:" + json);
					try {
						CourseProgress progress = gson.fromJson(json,
								CourseProgress.class);
						setCourseProgress(progress);
					} catch (Exception e) {
						// 这里捕获是其他格式异常
						showToast("获取播放进度失败,请重试[Error 10010]");
						setCourseProgress(null);
					}
				}, error -> {
					LogUtil.w(TAG, error.toString());
					showToast("获取播放进度失败,请重试[Error 10011]");
					setCourseProgress(null);
				});
		mQueue.add(coursePlayProgressJson);
	}

	/**
	 * The url selects add or delete, and collectionStr labels the log and failure text. onClick
	 * has already switched the icon before this request; this method only reports failure by
	 * toast.
	 */
	private void setCollection(String url, final String collectionStr) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client", "android");
		params.put("UUID", account.getUUID());
		params.put("userId", account.getUser_id());
		params.put("courseId", playingCourseItem.getCourse_id());
		String newUrl = VolleyUtil.getAbsolutUrl(url, params);
		final Message message = mHandler.obtainMessage();
		StringRequest collectionJson = new StringRequest(newUrl,
				json -> {
					LogUtil.d("text", collectionStr + "结果json:" + json);
					// An empty response sends a bare failure code without a tip, so the handler
					// shows no toast.
					if (TextUtils.isEmpty(json)) {
						mHandler.sendEmptyMessage(WHAT_COLLECTION_FAILED);
					} else {
						try {
							JSONObject jsonObj = new JSONObject(json);
							if (jsonObj.getBoolean("result")) {
								message.what = WHAT_COLLECTION_SUCCESS;
							} else {
								message.what = WHAT_COLLECTION_FAILED;
								message.getData().putString(
										"COLLECTION_FAILED_TIP",
										collectionStr + "失败：" + json);
							}
						} catch (JSONException e) {
							message.what = WHAT_COLLECTION_FAILED;
							message.getData().putString(
									"COLLECTION_FAILED_TIP",
									collectionStr + "失败：" + json);
						}
						// On success the message carries WHAT_COLLECTION_SUCCESS, which mHandler
						// has no case for.
						mHandler.sendMessage(message);
					}
				}, error -> {
					LogUtil.w(TAG, error.toString());
					message.what = WHAT_COLLECTION_FAILED;
					message.getData().putString("COLLECTION_FAILED_TIP",
							collectionStr + "失败：" + error.getMessage());
					mHandler.sendMessage(message);
				});
		mQueue.add(collectionJson);
	}

	/**
	 * Records the current lesson (and milestone, if any) as last played; guests return at once. A
	 * toast appears only when the response is not JSON or lacks result; a false result is not
	 * reported.
	 */
	private void setCoursePlayProgress() {
		if (account == null) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client", "android");
		params.put("UUID", account.getUUID());
		params.put("userId", account.getUser_id());
		params.put("courseId", playingCourseItem.getCourse_id());
		params.put("lesson_id", currLessonItem.getVideo_id());
		// 里程碑，有些课程可能用不到
		if (currStageId > 0) {
			params.put("stage_id", (long) currStageId);
		}
		String url = VolleyUtil.getAbsolutUrl("https://www.learning.example/service/setCoursePlayProgress", params);
		StringRequest setPlayProgressJson = new StringRequest(url,
				json -> {
					LogUtil.d("text", "设置播放进度结果json:" + json);
					try {
						JSONObject jsonObj = new JSONObject(json);
						jsonObj.getBoolean("result");
					} catch (Exception e) {
						showToast("弹少侠送您出去的时候,少侠不幸摔了一跤...[Error 100001]");
					}
				}, error -> {
					LogUtil.w(TAG, error.toString());
					showToast("弹少侠送您出去的时候,少侠不幸摔了一跤...[Error 100002]");
				});
		mQueue.add(setPlayProgressJson);
	}

	/**
	 * 设置课程内容目录
	 * 第3步
	 */
	protected void setCourseLesson(String courseName) {
		// Also stores the name on the course so the download and share screens receive it.
		tvCourseName.setText(courseName);
		playingCourseItem.setCourse_name(courseName);
		// progressView, holding the course name and progress ring, is handed to the catalog
		// adapter.
		mAdapter = new com.bridalia.app.v2.adapter.CourseLessonListAdapter(this, mItems, progressView, null);
		lvCourseLesson.setAdapter(mAdapter);
		lvCourseLesson.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object obj = parent.getAdapter().getItem(position);
				if (obj instanceof LessonItem) {
					LessonItem item = (LessonItem) obj;
					if (item.isPlaying()) {
						showToast("正在播放");
					} else {
						changeLesson(item);
					}
				}
			}
		});
		// Guests skip the progress request and go straight to the default lesson choice.
		if (account != null) {
			getCoursePlayProgress();
		} else {
			setCourseProgress(null);
		}
	}

	final void changeLesson(LessonItem item) {
		// Clearing the user-pause flag lets the next Playing event run startPlayVideo. The old
		// video is stopped before the lesson is switched, and progress is posted last, since it
		// reads the new currLessonItem.
		isPauseByUser = false;
		stopVLC();
		showVlcLoading();
		resetPlayingLesson(item);
		setCoursePlayProgress();
	}

	/**
	 * 重置当前正在播放的章节
	 * 第6步
	 * 
	 */
	private void resetPlayingLesson(LessonItem item) {
		// Marks only the given item as playing and watched across the whole catalog; must run
		// after setCourseLesson created mAdapter.
		LogUtil.d(TAG, "第6步,重置当前正在播放的章节信息");
		currLessonItem = item;
		for (LessonItem ex : mItems) {
			ex.setPlaying(false);
		}
		currLessonItem.setPlaying(true);
		currLessonItem.setIs_watch(true);

		mAdapter.notifyDataSetChanged();// UI同步
		LogUtil.d(TAG, "第6.3步,列表滚动到上次播放视频位置,position:" + currLessonItem.getPositio());
		lvCourseLesson.getLastVisiblePosition();
		currLessonItem.getPositio();
		// In full screen the overlay lesson list is refreshed as well.
		if (isFullScreen) {
			refreshPlayableList(currLessonItem.getPositio());
		}
		// loadForVlc ignores the call when this lesson's id equals currPlayingId.
		loadForVlc();
		getCommentList();
	}
 
	final void animationSetProgress(final int start, final int end) {
		// Animates the ring one unit per step by posting itself. The step time is fixed on the
		// first call as 500 / (end - start) ms and each step waits three times that: 0 to 50 gives
		// 10 ms, so 30 ms per step and about 1.5 s in all. If the catalog is scrolled away from
		// the top, the ring jumps straight to end.
		if (end > start && lvCourseLesson.getFirstVisiblePosition() == 0) {
			if (eachProgressTime == -1) {
				eachProgressTime = progressTotalTime / (end - start);
			}
			Runnable r = new Runnable() {
				@Override
				public void run() {
					pbCourseProgress.setProgress(start + 1);
					animationSetProgress(start + 1, end);
				}
			};
			mHandler.postDelayed(r, eachProgressTime * eachCount);
		} else {
			pbCourseProgress.setProgress(end);
			// Reset so the next run computes its own step time.
			eachProgressTime = -1;
		}
	}

	private int eachProgressTime = -1;
	private int progressTotalTime = 500;
	int eachCount = 3;

	/**
	 * 设置播放进度
	 * 第2步
	 * 
	 */
	protected void setCourseProgress(CourseProgress progress) {
		// A null progress is replaced by a default object, so guests and failed requests reach the
		// same lesson-choosing code.
		if (progress == null) {
			progress = new CourseProgress(0, "", -1);
		}
		updateCollectionState(progress.getCollection_state());
		// A target lesson set on the course outranks the server's last-watched lesson; it is
		// cleared below so it applies once.
		LessonItem lesson = playingCourseItem.getTargetLesson();
		// The ring animation only runs when no target lesson is set.
		if (lesson == null) {
			Message message = mHandler.obtainMessage();
			message.getData().putInt("start", pbCourseProgress.getProgress());
			message.getData().putInt("end", progress.getProgress());
			message.what = 11;
			mHandler.sendMessageDelayed(message, 500);
		}
		// A lesson passed in LESSON_JSON replaces the server's lesson id.
		if (offlineLesson != null) {
			progress.setLesson_id((int) offlineLesson.getVideo_id());
		}
		if (lesson != null) {
			// pos counts from 1 over all items, headers included, so here positio is the item's
			// index plus one.
			int pos = 1;
			for (LessonItem item : mItems) {
				if (item.getVideo_id() == lesson.getVideo_id()) {
					item.setPositio(pos);
					// The target path uses changeLesson, which stops playback and posts progress;
					// the last-watched path below only calls resetPlayingLesson.
					changeLesson(item);
					break;
				}
				pos++;
			}
			playingCourseItem.setTargetLesson(null);
		} else {
			if (progress.getLesson_id() != -1) {
				int pos = 1;
				for (LessonItem item : mItems) {
					if (item.getVideo_id() == progress.getLesson_id()) {
						item.setPositio(pos);
						resetPlayingLesson(item);
						break;
					}
					pos++;
				}
			} else {
				// With no lesson id, the first item with a positive video id is played, and
				// positio is its plain index; if no such item exists, the index runs past the
				// list, throws, and the error text is shown.
				try {
					int first = 0;
					while (mItems.get(first).getVideo_id() <= 0) {
						first++;
					}
					LessonItem item = mItems.get(first);
					item.setPositio(first);
					changeLesson(item);
				} catch (Exception e) {
					setErrorMsg(getString(R.string.tip_maybe_leakage_resources));
				}
			}
		}
	}

	/**
	 * State 1 means collected. The content description is also the state that onClick reads to
	 * choose between add and delete.
	 */
	final void updateCollectionState(int collectionState) {
		if (collectionState == 1) {
			controlCollection.setImageResource(R.drawable.ic_bottom_collection_p);
			controlCollection.setContentDescription(getString(R.string.txt_item_un_collection));
		} else {
			controlCollection.setImageResource(R.drawable.ic_bottom_un_collection);
			controlCollection.setContentDescription(getString(R.string.txt_item_collection));
		}
	}

	/**
	 * The description is only replaced when non-empty. Volley's ImageLoader shows the default
	 * avatar both while loading and on error.
	 */
	protected void setTeacherDetail() {
		tName.setText(teacher.getName());
		if (!TextUtils.isEmpty(teacher.getDesc())) {
			tDesc.setText(teacher.getDesc());
		}
		try {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(tAvatar,
					R.drawable.ic_default_avatar,
					R.drawable.ic_default_avatar);
			com.bridalia.app.v2.volley.RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(teacher.getAvatar()),
					listener);
		} catch (Exception e) {
			LogUtil.w("Volley", "Volley加载图片失败");
			tAvatar.setImageResource(R.drawable.ic_default_avatar);
			e.printStackTrace();
		}
	}

	/**
	 * Switches page after 300 ms on mHandler.
	 */
	final void setHighTitle(final int position) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem(position);
			}
		};
		mHandler.postDelayed(r, 300);
	}

	/**
	 * Tab title click: switches to the page at the stored index.
	 */
	class MyPagerTitleListener implements View.OnClickListener {
		private int index;

		public MyPagerTitleListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * Moves the cursor indicator from currIndex to the new page and recolours the titles.
	 * Selecting page 1 loads comments when none are loaded and a lesson is set.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			switch (position) {
			case 0:
				if (currIndex == 1) {
					animTx(currIndex, 0);
				} else if (currIndex == 2) {
					animTx(currIndex, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animTx(currIndex, 1);
				} else if (currIndex == 2) {
					animTx(currIndex, 1);
				}
				if (commentItems.size() == 0 && currLessonItem != null) {
					getCommentList();
				}
				break;
			case 2:
				if (currIndex == 0) {
					animTx(currIndex, 2);
				} else if (currIndex == 1) {
					animTx(currIndex, 2);
				}
				break;
			}
			// Captured once from the outgoing title's current colour and reused as the unselected
			// colour afterwards.
			if (normalColor == null) {
				normalColor = titles[currIndex].getTextColors();
			}
			titles[currIndex].setTextColor(normalColor);
			currIndex = position;
			titles[position].setTextColor(getResources().getColor(R.color.main_text));
		}

		/**
		 * Instant (duration 0) move kept by fillAfter; with a 1080 px screen, offset is 360, so
		 * going from tab 0 to tab 2 slides from 0 to 720 px.
		 */
		private void animTx(int last, int next) {
			TranslateAnimation animation = new TranslateAnimation(last * offset, next * offset, 0, 0);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			animation.setDuration(0);
			animation.setInterpolator(new AccelerateInterpolator());
			imageView.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	int offset = 0, currIndex = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回键
			// isDestory makes the following onPause stop LibVLC instead of pausing it.
			isDestory = true;
			finish();
			break;
		case R.id.tool_collection: // 收藏
			if (account == null) {
				jumpToLogin(RESULT_FOR_COLLECTION);
			} else {
				// The content description set by updateCollectionState decides between add and
				// delete, and the icon flips before the server answers.
				if (v.getContentDescription().equals(getString(R.string.txt_item_collection))) {
					setCollection("https://www.learning.example/service/addCollection/", "添加");
					updateCollectionState(1);
				} else {
					setCollection("https://www.learning.example/service/delCollection/", "删除");
					updateCollectionState(0);
				}
			}
			break;
		case R.id.tool_download: // 下载
			// Download needs a catalog; a guest logs in first and is sent on by onActivityResult.
			if (mItems == null || mItems.size() == 0) {
				showToast(getString(R.string.tip_download_error));
				break;
			}
			if (account == null) {
				jumpToLogin(RESULT_FOR_DOWNLOAD);
			} else {
				jumpToDownload();
			}
			break;
		case R.id.tool_share: // 分享
			if (NetworkUtil.isConnected(this)) {
				// The dialog opens at once while InitShareParamsTask fills the share parameters in
				// the background; the platform buttons read those fields when tapped.
				new InitShareParamsTask().execute();
				mShareDialog.show();
			} else {
				showToast(getString(R.string.tip_share_failed));
			}
			break;
		case R.id.txt_reload_1:
			initData();
			break;
		case R.id.txt_reload_2:
			// Comment reload falls back to a full reload when there is no catalog or current
			// lesson.
			if (mItems == null || mItems.size() <= 0 || currLessonItem == null) {
				initData();
			} else {
				getCommentList();
			}
			break;
		case R.id.txt_reload_3:
			initData();
			break;
		case R.id.img_comment_course:
			if (teacher == null || playingCourseItem == null) {
				showToast(getString(R.string.txt_comment_wait_course));
			} else {
				Intent intent = new Intent(this, PlayingTeachersCourseActivity.class);
				intent.putExtra("TEACHER_JSON", gson.toJson(teacher));
				intent.putExtra("COURSE_JSON", gson.toJson(playingCourseItem));
				startActivity(intent);
			}
			break;
		case R.id.tvComment:
			displayCommentInput(-1, null);
			break;
		case R.id.tvCancel:
			displayCommentInput(-2, null);
			break;
		case R.id.tvSend:
			// Whitespace-only input trims to empty, so it is rejected and the input cleared.
			replayDesc = String.valueOf(commentInput.getText()).trim();
			if (!TextUtils.isEmpty(replayDesc)) {
				// A positive video id is needed for the lessonId parameter.
				if (currLessonItem != null && currLessonItem.getVideo_id() > 0) {
					commentSend.setText("发送中");
					commentSend.setEnabled(false);
					sendComment();
				} else {
					showToast("发送失败");
				}
			} else {
				showToast(getString(R.string.tip_input_comment_valid_failed));
				commentInput.setText("");
			}
			break;
		case R.id.btnPlayPause:
			System.out.println("flag:"
					+ btnPlayPause.getContentDescription());
			// Description "0" is set by the MediaPlayerPlaying event, so a click while playing
			// pauses; "1" is set by the MediaPlayerPaused event, so a click resumes.
			if (btnPlayPause.getContentDescription().equals("0")) {
				pause();
			} else {
				play();
			}
			break;
		case R.id.btnNext:
			playNextVideo();
			break;
		case R.id.btnFullScreen:
			updateLastOperatTime();
			fullScreenByUser();
			break;
		case R.id.btnVideoBack:
			isDestory = true;
			finish();
			break;
		case R.id.videoListBtn:
			try {
				if (mItems != null && mItems.size() != 0) {
					showOrHideVideoList(View.VISIBLE);
					refreshPlayableList(currLessonItem.getPositio());
				} else {
					showToast(getString(R.string.txt_no_playable_lesson));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// 更新当前用户信息
		account = AccountUtil.getLoginedAccount(this);
		// Branches on resCode, compared against the constants jumpToLogin sends.
		// RESULT_FOR_DOWNLOAD is 0, the same value as Activity.RESULT_CANCELED, so a cancelled
		// result also takes this branch and then depends on account being non-null.
		if (resCode == RESULT_FOR_DOWNLOAD) {
			if (account != null) {
				getCoursePlayProgress();
				jumpToDownload();
			}
		} else if (resCode == RESULT_FOR_COLLECTION
				|| resCode == RESULT_FOR_COMMENT) {
			if (account != null) {
				getCoursePlayProgress();
			}
		}
		super.onActivityResult(reqCode, resCode, data);
	}

	/**
	 * The code serves both as request code and as the RESULT_CODE_FOR_LOGIN extra.
	 */
	protected void jumpToLogin(int resultCode) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("RESULT_CODE_FOR_LOGIN", resultCode);
		startActivityForResult(intent, resultCode);
	}

	/**
	 * Sends the full flat catalog, group headers included, plus the course as JSON.
	 */
	private void jumpToDownload() {
		Intent intent = new Intent(this, PlayingDownloadActivity.class);
		intent.putExtra("LESSON_LIST_JSON", gson.toJson(mItems));
		intent.putExtra("COURSE_JSON", gson.toJson(playingCourseItem));
		startActivity(intent);
	}

	@Override
	protected void initTitlebar() {
		controlCollection = (ImageView) findViewById(R.id.tool_collection);
		controlCollection.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.tool_download).setOnClickListener(this);
		findViewById(R.id.tool_share).setOnClickListener(this);
		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		// The cursor offset must exist before pages and titles are wired, and the pages before the
		// title listeners switch between them.
		initCursorLine();
		initViewPager();
		initTitles();

		mActionBarView = findViewById(R.id.layAction);

		commentInputLayout = findViewById(R.id.commentInputLayout);
		commentInput = (EditText) findViewById(R.id.etComment);
		commentCancel = (TextView) findViewById(R.id.tvCancel);
		commentSend = (TextView) findViewById(R.id.tvSend);
		commentCancel.setOnClickListener(this);
		commentSend.setOnClickListener(this);
	}

	private void initCursorLine() {
		imageView = (ImageView) findViewById(R.id.cursor);
		// One third of the screen width, one slot per tab.
		offset = ScreenUtils.getScreenWidth(this) / 3;
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		mPages = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();
		// Page order matches tab order: 0 catalog, 1 comments, 2 teacher.
		View page1 = inflater.inflate(R.layout.include_page_course_catalog,
				null);
		View page2 = inflater.inflate(R.layout.include_page_course_comment,
				null);
		View page3 = inflater.inflate(R.layout.include_page_course_teacher,
				null);
		mPages.add(page1);
		mPages.add(page2);
		mPages.add(page3);
		// 装载适配器
		viewPager.setAdapter(new IndexViewPagerAdapter(mPages));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initPage1(page1, inflater);
		initPage2(page2);
		initPage3(page3);
	}

	private void initPage1(View container, LayoutInflater inflater) {
		errorView_1 = container.findViewById(R.id.txt_reload_1);
		lvCourseLesson = (ListView) container.findViewById(R.id.lvCourseLesson);
		// Inflated separately from the page and handed to the catalog adapter in setCourseLesson.
		progressView = inflater.inflate(
				R.layout.lay_course_progress_view, null);
		tvCourseName = (TextView) progressView
				.findViewById(R.id.tvCourseName);
		pbCourseProgress = (CircleProgressBar) progressView
				.findViewById(R.id.pbCourseProgress);
	}

	private void initPage2(View container) {
		errorView_2 = container.findViewById(R.id.txt_reload_2);
		commentEmptyTip = (ImageView) container.findViewById(R.id.img_comment_tip);
		mPullListView = (PullToRefreshListView) container.findViewById(R.id.lvComment);
		// Only pull-down refresh is active; pull-up and scroll loading stay off.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setOnRefreshListener(this);
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setDivider(null);

		container.findViewById(R.id.tvComment).setOnClickListener(this);
	}

	private void initPage3(View container) {
		errorView_3 = container.findViewById(R.id.txt_reload_3);
		tName = (TextView) container.findViewById(R.id.tv_hp_recommend_teacher_name);
		tDesc = (TextView) container.findViewById(R.id.txt_desc);
		tAvatar = (ImageView) container.findViewById(R.id.img_avatar);
		container.findViewById(R.id.img_comment_course).setOnClickListener(this);
	}

	private void initTitles() {
		title1 = (TextView) findViewById(R.id.txt_tab_1);
		title2 = (TextView) findViewById(R.id.txt_tab_2);
		title3 = (TextView) findViewById(R.id.txt_tab_3);
		titles = new TextView[3];
		titles[0] = title1;
		titles[1] = title2;
		titles[2] = title3;
		int index = 0;
		// The array must hold at least three titles, one per tab.
		String[] pageTitle = res.getStringArray(R.array.course_playing_title_array);
		for (TextView txt : titles) {
			txt.setText(pageTitle[index]);
			txt.setOnClickListener(new MyPagerTitleListener(index));
			index++;
		}
	}

	/**
	 * Full width by 200 dp, with the fullscreen window flag cleared.
	 */
	public void setPortraitModel() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏
		int videoheight = 200;
		params.width = dm.widthPixels;
		params.height = com.bridalia.app.v2.utils.DisplayUtil.dip2px(this, videoheight);
		mVideoLayout.setLayoutParams(params);
		isFullScreen = false;
		updateControlBar();
	}

	/**
	 * The video area takes the whole display and the window goes fullscreen.
	 */
	public void setLandscapeModel() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		params.width = dm.widthPixels;
		params.height = dm.heightPixels;
		mVideoLayout.setLayoutParams(params);
		isFullScreen = true;
		updateControlBar();
	}

	/**
	 * 函数介绍：界面横竖屏切换监听
	 * 参数说明：
	 * 返回类型：void
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int controlBarIconWidth = 0;
		boolean isLandspace = false;
		// Each orientation sets the layout, shows or hides the action bar and picks the icon size
		// from resources; afterwards the volume overlay is hidden and the surface resized.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mActionBarView.setVisibility(View.VISIBLE);
			setPortraitModel();
			controlBarIconWidth = (int) getResources().getDimension(
					R.dimen.video_portrait_icon_width);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mActionBarView.setVisibility(View.GONE);
			setLandscapeModel();
			isLandspace = true;
			controlBarIconWidth = (int) getResources().getDimension(
					R.dimen.video_landscape_icon_width);
		}
		updateControlBarSize(isLandspace, controlBarIconWidth);
		mVolumeBrightnessLayout.setVisibility(View.GONE);
		Message msg = vlcHandler.obtainMessage(SURFACE_SIZE);
		vlcHandler.sendMessage(msg);
	}

	/**
	 * Uses the same content-description test as the play/pause click to choose between play and
	 * pause drawables, large in landscape and small in portrait, then sizes the bar and both
	 * buttons to the given dimension.
	 */
	private void updateControlBarSize(boolean isLandspace, int controlBarIconWidth) {
		if (isLandspace) {
			btnFullScreen.setImageResource(R.drawable.ic_mediacontroller_video_restore);
			if (btnPlayPause.getContentDescription().equals("0")) {
				btnPlayPause.setImageResource(R.drawable.ic_mediacontroller_play_large);
			} else {
				btnPlayPause.setImageResource(R.drawable.ic_mediacontroller_pause_large);
			}
		} else {
			btnFullScreen.setImageResource(R.drawable.ic_mediacontroller_video_fullscreen);
			if (btnPlayPause.getContentDescription().equals("0")) {
				btnPlayPause.setImageResource(R.drawable.ic_mediacontroller_play_small);
			} else {
				btnPlayPause.setImageResource(R.drawable.ic_mediacontroller_pause_small);
			}
		}
		ViewGroup.LayoutParams params = vlcControlBar.getLayoutParams();
		params.height = controlBarIconWidth;
		vlcControlBar.setLayoutParams(params);
		params = btnFullScreen.getLayoutParams();
		params.width = controlBarIconWidth;
		params.height = controlBarIconWidth;
		btnFullScreen.setLayoutParams(params);
		params = btnPlayPause.getLayoutParams();
		params.width = controlBarIconWidth;
		params.height = controlBarIconWidth;
		btnPlayPause.setLayoutParams(params);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set before pauseActivity; endReached and encounteredError check it to stay quiet while
		// the screen is hidden.
		isActivityPause = true;
		pauseActivity();
		MobclickAgent.onPageEnd("CoursePlayingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		LogUtil.d(TAG, "VLC--> onResume() Called,isActivityPause:"
				+ isActivityPause + ",isPauseByUser:" + isPauseByUser);
		super.onResume();
		if (disableVlcForDebug) {
			setErrorMsg("Disable VLC for Debug Others");
		} else {
			isActivityPause = false;
			try {
				// After the end was reached, resuming only clears the flag. Otherwise: a user
				// pause just shows the controls, a live activity with a lesson replays after 1 s,
				// and the remaining case reloads the lesson.
				if (!mEndReached) {
					if (surfaceView != null) {
						surfaceView.setKeepScreenOn(true);
					}
					if (isPauseByUser) {
						LogUtil.d(TAG, "VLC--> onResume() 用户主动暂停视频播放!");
						// 防止用户暂停的时候,切换到其他Activity
						// ,回来时候自动播放这个漏洞,所以采用用户主动暂停时Dispaly空间让用户感觉是一个暂停状态
						displayControlBar();
					} else if (!isDestory && currLessonItem != null) {
						LogUtil.d(TAG, "VLC--> onResume() 没有被销毁并且不是新的,继续播!");
						// Removing first leaves a single pending play after repeated resumes.
						mCommonHandler.removeMessages(VLC_PLAY_DELAY);
						mCommonHandler.sendEmptyMessageDelayed(VLC_PLAY_DELAY,
								1000);
					} else if (mLibVLC != null && currLessonItem != null) {
						loadForVlc();
					}
					MobclickAgent.onPageStart("CoursePlayingActivity");
					MobclickAgent.onResume(this);
				} else {
					mEndReached = false;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "onResume出错," + e.getMessage());
				e.printStackTrace();
			}
			LogUtil.d(TAG, "VLC--> onResume() Complete");
		}
	}

	private void initAudioView() {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The music-stream maximum scales the volume gesture and its bar.
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void registerWifiReceiver() {
		mWifiStateReceiver = new WifiStateReceiver();
		IntentFilter filter = new IntentFilter();
		// Watches network state changes; notifyWIFIState below reacts to WiFi turning on or off.
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mWifiStateReceiver, filter);
	}

	private WifiStateReceiver mWifiStateReceiver;

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels queued Volley requests whose tag is this activity.
		mQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destoryActivity also clears currLessonItem; it is cleared again here.
		destoryActivity();
		currLessonItem = null;
	}

	/**
	 * Both handlers hold the activity through a WeakReference and ignore messages once it has been
	 * collected, so LibVLC's global event list keeps no strong path to it.
	 */
	private final Handler eventHandler = new VideoPlayerEventHandler(this);
	private final Handler vlcHandler = new VideoPlayerHandler(this);
	/**
	 * Selects the branch in changeSurfaceSize; starts at SURFACE_BEST_FIT.
	 */
	private int mCurrentSize = SURFACE_BEST_FIT;

	/**
	 * 处理LibVLC播放器事件
	 */
	private static class VideoPlayerEventHandler extends Handler {
		private final WeakReference<CoursePlayingActivity> owner;

		VideoPlayerEventHandler(CoursePlayingActivity owner) {
			this.owner = new WeakReference<CoursePlayingActivity>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			CoursePlayingActivity activity = owner.get();
			if (activity == null) {
				return;
			}
			// LibVLC puts the event type in the message bundle under "event".
			switch (msg.getData().getInt("event")) {
			case EventHandler.MediaPlayerPlaying:
				// "0" marks the playing state; playVideo then hides loading and starts the
				// progress poll.
				activity.btnPlayPause.setContentDescription("0");
				activity.btnPlayPause.setImageResource(activity.isFullScreen
						? R.drawable.ic_mediacontroller_play_large
						: R.drawable.ic_mediacontroller_play_small);
				activity.playVideo();
				break;
			case EventHandler.MediaPlayerPaused:
				activity.btnPlayPause.setContentDescription("1");
				activity.btnPlayPause.setImageResource(activity.isFullScreen
						? R.drawable.ic_mediacontroller_pause_large
						: R.drawable.ic_mediacontroller_pause_small);
				break;
			case EventHandler.MediaPlayerEndReached:
				activity.endReached();
				break;
			case EventHandler.MediaPlayerEncounteredError:
				activity.encounteredError();
				break;
			// handleVout closes the activity when the bundle's data is 0 and the end was not
			// reached.
			case EventHandler.MediaPlayerVout:
				activity.handleVout(msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理视频画面尺寸变化
	 */
	private static class VideoPlayerHandler extends Handler {
		private final WeakReference<CoursePlayingActivity> owner;

		VideoPlayerHandler(CoursePlayingActivity owner) {
			this.owner = new WeakReference<CoursePlayingActivity>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			CoursePlayingActivity activity = owner.get();
			if (activity == null) {
				return;
			}
			// Every other what value is ignored.
			if (msg.what == SURFACE_SIZE) {
				activity.changeSurfaceSize();
			}
		}
	}

	private void initVlcPlayer() {
		LogUtil.d(TAG, "VLC--> initVlcPlayer called");
		// The views come first, because later code (setErrorMsg) uses them even when LibVLC fails
		// to load.
		initVlcViews();

		surfaceView = (SurfaceView) findViewById(R.id.plVideoView);
		surfaceView.setKeepScreenOn(true);
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
		mSurfaceHolder.addCallback(this);

		try {
			// Shared LibVLC instance; on failure the error text is shown and no event handler is
			// registered.
			mLibVLC = VLCInstance.getLibVlcInstance();
		} catch (LibVlcException e) {
			e.printStackTrace();
			setErrorMsg("播放器初始化失败!!");
			return;
		}

		mEndReached = false;
		// Registered with LibVLC's global EventHandler; destoryActivity removes it.
		EventHandler.getInstance().addHandler(eventHandler);
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private void initVlcViews() {
		LogUtil.d(TAG, "VLC--> initVlcViews called");
		mVideoLayout = (RelativeLayout) findViewById(R.id.plVideoLayout);
		currLessonName = (TextView) findViewById(R.id.tvV1CoursePlayingName);
		mLoadingView = findViewById(R.id.plProgressbar);
		mVideoErrorTip = (TextView) findViewById(R.id.plTVVideoErrorTip);
		vlcControlBar = (LinearLayout) findViewById(R.id.plVideoControlBar);
		fullscreenTitleLayout = (RelativeLayout) findViewById(R.id.plVideoTitleLayout);
		videoListLayout = (LinearLayout) findViewById(R.id.vcue_video_list_layout);

		btnPlayPause = (ImageView) findViewById(R.id.btnPlayPause);
		btnNext = (ImageView) findViewById(R.id.btnNext);
		btnFullScreen = (ImageView) findViewById(R.id.btnFullScreen);
		videoListBtn = (ImageView) findViewById(R.id.videoListBtn);
		mTextTime = (TextView) findViewById(R.id.vcGoneTime);
		mTextLength = (TextView) findViewById(R.id.vcGoneLength);
		mSeekBar = (SeekBar) findViewById(R.id.vcSeek);

		mVideoLayout = (RelativeLayout) findViewById(R.id.plVideoLayout);

		// 音量和亮度信息布局
		mVolumeBrightnessLayout = findViewById(R.id.plLayoutSetting);
		mOperationBg = (ImageView) findViewById(R.id.plIvOperateBg);
		mOperationPercent = (ImageView) findViewById(R.id.plIvOperatePercent);

		// 时间进度信息布局
		mTimeChangedLayout = findViewById(R.id.plVideoTimeChanged);
		mTimeChangedImg = (ImageView) findViewById(R.id.plIvVideoTimeImg);
		mTimeChangedTxt = (TextView) findViewById(R.id.plTvVideoTime);

		vlcPlayableList = (ListView) findViewById(R.id.lvPlayableListView);
		vlcPlayableList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							showOrHideVideoList(View.GONE);
							// Row 0 also hides the error and loading views before switching.
							if (position == 0) {
								mVideoErrorTip.setVisibility(View.GONE);
								mLoadingView.setVisibility(View.GONE);
								surfaceView.setKeepScreenOn(true);
							}
							// Treats positio as a direct index into mItems to clear the old
							// playing mark.
							mItems.get(currLessonItem.getPositio())
									.setPlaying(false);
							mItems.get(position).setPlaying(true);
							changeLesson(mItems.get(position));
							mCommonHandler.removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
							// An empty message has arg1 0, so this restarts the 4 s auto-hide.
							mCommonHandler.sendEmptyMessage(AUTO_HIDE_VLC_CONTROL_BAR);
							refreshPlayableList(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		btnPlayPause.setOnClickListener(this);
		videoListBtn.setOnClickListener(this);
		btnFullScreen.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		findViewById(R.id.btnVideoBack).setOnClickListener(this);
	}

	final void loadForVlc() {
		if (disableVlcForDebug) {
			setErrorMsg("Disable VLC for Debug Others");
		} else {
			// The same lesson id is never reloaded; changing lessons is what makes a new load
			// possible.
			if (currLessonItem.getVideo_id() == currPlayingId) {
				LogUtil.w(TAG, "视频正在播放...");
			} else {
				LogUtil.d(TAG, "VLC--> loadForVlc called,url:" + currLessonItem.getVideo_url());
				if (currLessonItem != null) {
					currLessonName.setText(currLessonItem.getVideo_name());
					// A downloaded file wins over streaming and is turned into a URI for playMRL.
					String url = Downloader.getOfflineVideoPath(currLessonItem, this);
					if (!TextUtils.isEmpty(url)) {
						LogUtil.d(TAG, "VLC--> 播放离线视频,url:" + url);
						url = LibVLC.PathToURI(url);
						isOfflineVideo = true;
					} else {
						LogUtil.d(TAG, "VLC--> 播放在线视频,url:" + url);
						url = currLessonItem.getVideo_url();
						isOfflineVideo = false;
					}
					try {
						// Recorded before the network checks, so the id counts as loaded even when
						// playback is refused below.
						currPlayingId = currLessonItem.getVideo_id();
						// Streaming needs a connection plus either WiFi or the user's mobile-play
						// setting; otherwise the error text is shown and the player stopped.
						if (!isOfflineVideo) {
							if (!NetworkUtil.isConnected(this)) {
								setErrorMsg(getString(R.string.tip_error_no_network));
							} else if (!checkIsOpenMobliePlay()) {
								showToast(getString(R.string.tip_play_failed));
								setErrorMsg(getString(R.string.tip_error_no_network));
								stopVLC();
							} else {
								if (isOfflineMode) {
									showToast("正在使用移动网络播放视频");
								}
								mLibVLC.playMRL(url);
							}
						} else {
							mLibVLC.playMRL(url);
							// Offline playback queues a write of the watched lesson to preferences
							// through cacheProgressInfo.
							mHandler.sendEmptyMessage(WHAT_CACHE_PROGRESS_INFO);
						}
					} catch (Exception e) {
						LogUtil.e(TAG, "视频加载失败!");
						if (!isOfflineVideo && isOfflineMode) {
							setErrorMsg(getString(R.string.tip_error_no_network));
						}
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Only with a milestone and a logged-in account. It keeps a JSON list under
	 * OFFLINE_CACHE_PROGRESS and skips a duplicate course, lesson and stage triple; for example,
	 * replaying lesson 12 of course 3 at stage 5 adds nothing the second time.
	 */
	final void cacheProgressInfo() {
		try {
			if (currStageId > 0 && account != null) {
				OfflineVideoProgressEntity progress = new OfflineVideoProgressEntity();
				progress.setUUID(account.getUUID());
				progress.setUserId(account.getUser_id());
				progress.setCourseId(playingCourseItem.getCourse_id());
				progress.setStageId(currStageId);
				progress.setLessonId(currPlayingId);
				String vcueProgress = (String) SharedPreferencesUtil.getParam(this,
						"OFFLINE_CACHE_PROGRESS", "");
				List<OfflineVideoProgressEntity> items = null;
				if (TextUtils.isEmpty(vcueProgress)) {
					items = new ArrayList<OfflineVideoProgressEntity>();
				} else {
					Type mType = new TypeToken<List<OfflineVideoProgressEntity>>() {
					}.getType();
					items = gson.fromJson(vcueProgress, mType);
				}
				// 添加是否可以添加进本地的判断
				boolean canAdd = true;
				for (OfflineVideoProgressEntity each : items) {
					if (progress.getCourseId() == each.getCourseId()
							&& progress.getLessonId() == each.getLessonId()
							&& progress.getStageId() == each.getStageId()) {
						canAdd = false;
						break;
					}
				}
				if (!canAdd) {
					return;
				}
				items.add(progress);
				SharedPreferencesUtil.setParam(this,
						"OFFLINE_CACHE_PROGRESS", gson.toJson(items));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void endReached() {
		// Set even when paused, so onResume only clears it instead of restarting the finished
		// video.
		mEndReached = true;
		if (!isActivityPause) {
			LessonItem lesson = getNextLessonItem();
			if (lesson != null) {
				// The next lesson starts only while online; offline the player just stays ended.
				if (NetworkUtil.isConnected(CoursePlayingActivity.this)) {
					showToast(getString(R.string.tip_play_completed_will_go));
					changeLesson(lesson);
				}
			} else {
				if (isFullScreen) {
					setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
					isFullScreen = false;
				}
				// With no next lesson, an online video in mobile mode shows the no-network text
				// instead of the all-completed text.
				if (!isOfflineVideo && isOfflineMode) {
					setErrorMsg(getString(R.string.tip_error_no_network));
				} else {
					setErrorMsg(getString(R.string.tip_play_completed_all));
				}
				hideControlBar();
			}
		}
	}

	/**
	 * Called from the next button and from a seek-bar drag to 100 %; the toast tells whether a
	 * next lesson exists.
	 */
	private void playNextVideo() {
		LessonItem lesson = getNextLessonItem();
		if (lesson != null) {
			showToast(getString(R.string.str_playing_next));
			changeLesson(lesson);
		} else {
			showToast(getString(R.string.str_most));
		}
	}

	/**
	 * Returns the first item with a positive id after the current lesson, with positio set to its
	 * plain index. For [header, L(5), L(6), header, L(9)] and current 6, the header at index 3 is
	 * skipped and lesson 9 comes back with positio 4. It returns null when the current lesson is
	 * last or not found, and needs currLessonItem when the list is non-empty.
	 */
	private LessonItem getNextLessonItem() {
		LessonItem result = null;
		if (mItems != null && mItems.size() > 0) {
			boolean nextLesson = false;
			int pos = 0;
			for (LessonItem temp : mItems) {
				if (nextLesson && temp.getVideo_id() > 0) {
					result = temp;
					result.setPositio(pos);
					break;
				}
				if (temp.getVideo_id() == currLessonItem.getVideo_id()) {
					nextLesson = true;
				}
				pos++;
			}
		}
		return result;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			Log.d(TAG, "VLC--> surfaceChanged called");
			this.mSurfaceHolder = holder;
			// Reattaches on every surface change so LibVLC draws into the current surface.
			mLibVLC.attachSurface(mSurfaceHolder.getSurface(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "VLC--> surfaceCreated called");
		// Attaches only when the player loaded; surfaceDestroyed detaches under the same check.
		if (mLibVLC != null) {
			this.mSurfaceHolder = holder;
			mLibVLC.attachSurface(mSurfaceHolder.getSurface(), this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "VLC--> surfaceDestroyed called");
		if (mLibVLC != null) {
			mLibVLC.detachSurface();
		}
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// vlcHandler was created with the activity on the main thread, so the resize runs there
		// whatever thread calls this; removing first merges bursts of size reports.
		mVideoHeight = height;
		mVideoWidth = width;
		vlcHandler.removeMessages(SURFACE_SIZE);
		vlcHandler.sendEmptyMessage(SURFACE_SIZE);
	}

	final void handleVout(Message msg) {
		LogUtil.d(TAG, "VLC--> handleVout data--->" + msg.getData().getInt("data"));
		// A data value of 0 closes the activity unless playback had reached its end.
		if (msg.getData().getInt("data") == 0) {
			if (!mEndReached) {
				finish();
			}
		}
	}

	final void encounteredError() {
		setErrorMsg(getString(R.string.tip_error_encountered));
		// The error text is always shown; the toast only while the activity is in the foreground.
		if (!isActivityPause) {
			showToast(getString(R.string.tip_error_encountered));
		}
	}

	final void changeSurfaceSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The area is the full display in full screen, otherwise the display width by 200 dp. Best
		// fit keeps the video ratio inside it: 1280x720 (1.778) in a 1080x600 area gives 1.8 >
		// 1.778, so the width becomes 600 * 1.778 = 1066 and the view is 1066x600.
		int sw = dm.widthPixels;
		int sh = dm.heightPixels;
		if (!isFullScreen) {
			sh = com.bridalia.app.v2.utils.DisplayUtil.dip2px(this, PORTRAIT_MODEL_VIDEO_HEIGHT);
		}

		double dw = sw, dh = sh;
		double ar;

		double density = (double) mVideoWidth / (double) mVideoHeight;
		// calculate aspect ratio
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dw / dh < density) {
				dh = (int) (dw / density);
			} else {
				dw = (int) (dh * density);
			}
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / density);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * density);
			break;
		case SURFACE_FILL:
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dw / dh < ar) {
				dh = (int) (dw / ar);
			} else {
				dw = (int) (dh * ar);
			}
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dw / dh < ar) {
				dh = (int) (dw / ar);
			} else {
				dw = (int) (dh * ar);
			}
			break;
		case SURFACE_ORIGINAL:
			dh = mVideoHeight;
			dw = mVideoWidth;
			break;
		}

		// The buffer keeps the video's pixel size while the view's layout size sets how large it
		// appears.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = (int) dw;
		lp.height = (int) dh;
		surfaceView.setLayoutParams(lp);
		surfaceView.invalidate();
	}

	final void pauseActivity() {
		LogUtil.d(TAG, "VLC--> pauseActivity() called");
		// The poll and screen-on stop first. A pending exit (isDestory) stops LibVLC; otherwise it
		// pauses, and pause() then also sets isPauseByUser.
		playProgressHandler.removeMessages(2031628);
		try {
			surfaceView.setKeepScreenOn(false);
			if (mLibVLC != null) {
				if (isDestory) {
					LogUtil.d(TAG, "VLC--> onPause called VLC stop");
					stopVLC();
				} else {
					LogUtil.d(TAG, "VLC--> onPause called VLC pause");
					pause();
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "VLC--> onPause出错," + e.getMessage());
			e.printStackTrace();
		}
	}

	final void destoryActivity() {
		// The observer and the receiver share one try, so a failure on the first skips the second.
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
			if (mLibVLC != null) {
				// Detaches from LibVLC's events and clears every pending delayed message, so
				// nothing posts into a destroyed activity.
				mLibVLC.eventVideoPlayerActivityCreated(false);
				EventHandler.getInstance().removeHandler(eventHandler);
			}
			currLessonItem = null;
			mCommonHandler.removeMessages(VLC_PLAY_DELAY);
			mCommonHandler.removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
			mCommonHandler.removeMessages(2031626);
			playProgressHandler.removeMessages(2031628);
			LogUtil.d(TAG, "VLC--> onDestroy 结束VLC-->");
		} catch (Exception e) {
			LogUtil.e(TAG, "onDestory出错," + e.getMessage());
			e.printStackTrace();
		}
	}

	public void hideControlBar() {
		// Uses GONE, while the auto-hide uses INVISIBLE; displayControlBar treats both as hidden.
		vlcControlBar.setVisibility(View.GONE);
		fullscreenTitleLayout.setVisibility(View.GONE);
	}

	final void stopVLC() {
		if (mLibVLC != null) {
			mLibVLC.stop();
		}
		// Also stops the progress poll; the player itself is only touched when it was loaded.
		surfaceView.setKeepScreenOn(false);
		playProgressHandler.removeMessages(2031628);
	}

	final void pause() {
		// Sets isPauseByUser whenever it actually pauses, whether from the play button or from
		// pauseActivity.
		if (mLibVLC != null && mLibVLC.isPlaying()) {
			mLibVLC.pause();
			isPauseByUser = true;
		}
		playProgressHandler.removeMessages(2031628);
	}

	final void play() {
		// Streaming gets the same network and mobile-play checks as loadForVlc; a local file plays
		// directly. Either way the poll restarts at once.
		if (!isOfflineVideo) {
			if (!NetworkUtil.isConnected(this)) {
				setErrorMsg(getString(R.string.tip_error_no_network));
			} else if (!checkIsOpenMobliePlay()) {
				showToast(getString(R.string.tip_play_failed));
				setErrorMsg(getString(R.string.tip_error_no_network));
				stopVLC();
			} else {
				if (mLibVLC != null && !mLibVLC.isPlaying()) {
					mLibVLC.play();
				}
				playProgressHandler.removeMessages(2031628);
				playProgressHandler.sendEmptyMessage(2031628);
			}
		} else {
			if (mLibVLC != null && !mLibVLC.isPlaying()) {
				mLibVLC.play();
			}
			playProgressHandler.removeMessages(2031628);
			playProgressHandler.sendEmptyMessage(2031628);
		}
	}

	public void playVideo() {
		LogUtil.d(TAG, "VLC--> playVideo() Called");
		surfaceView.setKeepScreenOn(true);
		hideVlcLoading();
		mVideoErrorTip.setVisibility(View.GONE);
		// After a pause and resume only the auto-hide timer is reset; a fresh start also binds
		// gestures and reads the length.
		if (isPauseByUser) {
			updateLastOperatTime();
		} else {
			startPlayVideo();
		}
		LogUtil.d(TAG, "VLC--> 开启播放时间进度监听");
		playProgressHandler.removeMessages(2031628);
		// The first progress update comes 500 ms after the Playing event.
		playProgressHandler.sendEmptyMessageDelayed(2031628,
				VLC_PLAY_TIME_PROGRESS_FREQUENCY);
	}

	private void startPlayVideo() {
		LogUtil.d(TAG, "VLC--> startPlayVideo() called");
		// Clears the end flag and the loading state before reading the length through
		// mCommonHandler.
		mEndReached = false;
		isLoading = false;
		videoAddTouchEvent();
		mCommonHandler.removeMessages(2031627);
		mCommonHandler.sendEmptyMessage(2031627);
		LogUtil.d(TAG, "VLC--> startPlayVideo() Complete");
	}

	private void videoAddTouchEvent() {
		LogUtil.d(TAG, "VLC--> 视频添加触摸事件监听");
		// Binds once; gestures work only after the first successful playback.
		if (!surfaceHasBindOnTouchListener) {
			surfaceView.setOnTouchListener(this);
			surfaceHasBindOnTouchListener = true;
		}
	}

	final void videoRemoveTouchEvent() {
		LogUtil.d(TAG, "VLC--> 视频移除触摸事件监听");
		if (surfaceHasBindOnTouchListener) {
			surfaceView.setOnTouchListener(null);
			surfaceHasBindOnTouchListener = false;
		}
	}

	final void showVlcLoading() {
		// While isLoading is true, displayControlBar and the auto-hide leave the bar alone.
		isLoading = true;
		mVideoErrorTip.setVisibility(View.GONE);
		if (mLoadingView.getVisibility() != View.VISIBLE) {
			LogUtil.d(TAG, "VLC--> 显示Loading");
			mLoadingView.setVisibility(View.VISIBLE);
			hideControlBar();
		}
	}

	final void hideVlcLoading() {
		isLoading = false;
		// The bar was hidden when loading began, so displayControlBar here shows it and starts the
		// auto-hide.
		if (mLoadingView.getVisibility() != View.GONE) {
			LogUtil.d(TAG, "VLC--> 隐藏视频加载中,并开启ActionBar自动延时隐藏监听");
			mLoadingView.setVisibility(View.GONE);
			displayControlBar();
		}
	}

	protected void displayControlBar() {
		// A toggle: a visible bar is hidden, a hidden one is shown with the title only in full
		// screen, and the auto-hide is re-armed.
		if (!isLoading) {
			if (vlcControlBar.getVisibility() == View.VISIBLE) {
				vlcControlBar.setVisibility(View.INVISIBLE);
				fullscreenTitleLayout.setVisibility(View.INVISIBLE);
			} else {
				vlcControlBar.setVisibility(View.VISIBLE);
				if (isFullScreen) {
					fullscreenTitleLayout.setVisibility(View.VISIBLE);
				}
				mCommonHandler.removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
				mCommonHandler.sendEmptyMessage(AUTO_HIDE_VLC_CONTROL_BAR);
			}
		}
	}

	/**
	 * 设置视频播放时间和总时间
	 * 
	 * @param currentVideoTime
	 *            当前视频已经播放时间
	 * 
	 * @param totalVideoLength
	 *            视频总时间
	 * @param isNeedUpdateTotalLength
	 *            是否更新总时间
	 */
	final void showVideoTime(int currentVideoTime, int totalVideoLength,
			boolean isNeedUpdateTotalLength) {
		String videoTime = millisToString(currentVideoTime);
		mTextTime.setText(videoTime);
		// Used when playback starts to show both the current time and the full length.
		if (isNeedUpdateTotalLength) {
			String totalTime = millisToString(totalVideoLength);
			mTextLength.setText(totalTime);
		}
	}

	/** 
	 * @name:getSystemGravity
	 * @description:获取手机当前系统旋转选项 
	 * @return int 
	 * @note:1为开,0为关
	 **/
	final int getSystemGravity() {
		// Returns 0 when the setting is missing.
		int gravity = 0;
		try {
			gravity = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
		}
		return gravity;
	}

	/**
	 * 把毫秒转化为时间字符串
	 * 
	 * @param millis
	 *            输入毫秒数
	 * @return 返回[小时:]分:秒格式的时间
	 */
	public static String millisToString(long millis) {
		// Whole seconds only, minutes unpadded when there are no hours: 3725000 gives "1:02:05",
		// 65000 gives "1:05", -65000 gives "-1:05".
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String time;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		if (hours > 0) {
			time = (negative ? "-" : "") + hours + ":" + format.format(min)
					+ ":" + format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}
		return time;
	}

	final void updateLastOperatTime() {
		// Every call restarts the 4 s auto-hide countdown.
		lastOperatTime = System.currentTimeMillis();
		mCommonHandler.removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
		mCommonHandler.sendEmptyMessage(AUTO_HIDE_VLC_CONTROL_BAR);
	}

	@Override
	public void onBackPressed() {
		// In full screen, back returns to portrait; an open comment input closes next; only then
		// does the activity exit, marking isDestory so onPause stops LibVLC.
		if (isFullScreen) {
			setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
			mCommonHandler.sendEmptyMessage(2031626);
			isFullScreen = false;
		} else {
			if (commentInputLayout.getVisibility() == View.VISIBLE) {
				displayCommentInput(-2, null);
			} else {
				isDestory = true;
				super.onBackPressed();
			}
		}
	}

	private void fullScreenByUser() {
		updateLastOperatTime();
		// The flag flips here as well, so updateControlBar sees the new state before
		// onConfigurationChanged runs.
		if (isFullScreen) {
			setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
			isFullScreen = false;
		} else {
			setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
			isFullScreen = true;
		}
		updateControlBar();
		mCommonHandler.sendEmptyMessage(2031626);
	}

	public void updateControlBar() {
		updateLastOperatTime();
		// After the end the bar stays hidden; the next button and title show only in full screen,
		// and leaving full screen closes the overlay list.
		if (mEndReached) {
			vlcControlBar.setVisibility(View.GONE);
		} else {
			vlcControlBar.setVisibility(View.VISIBLE);
		}

		if (isFullScreen) {
			btnNext.setVisibility(View.VISIBLE);
			fullscreenTitleLayout.setVisibility(View.VISIBLE);
		} else {
			btnNext.setVisibility(View.GONE);
			fullscreenTitleLayout.setVisibility(View.GONE);
			videoListLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示视频播放错误信息并停止播放
	 */
	public void setErrorMsg(String msg) {
		// Stops the poll, hides loading and controls, shows the text, and stops LibVLC last.
		LogUtil.d(TAG, "视频播放错误,MSG:" + msg);
		playProgressHandler.removeMessages(2031628);
		mLoadingView.setVisibility(View.GONE);
		vlcControlBar.setVisibility(View.GONE);
		mVideoErrorTip.setVisibility(View.VISIBLE);
		mVideoErrorTip.setText(msg);
		stopVLC();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On finger up both info overlays hide after 400 ms, and a horizontal gesture commits the
		// seek target chosen while dragging.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指离开事件
		case MotionEvent.ACTION_UP:
			LogUtil.d(TAG, "***** Touch事件结束");
			mCommonHandler.removeMessages(AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT);
			mCommonHandler.sendEmptyMessageDelayed(
					AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT, AUTO_HIDE_INFO_TIME);
			mCommonHandler.removeMessages(AUTO_HIDE_TIME_LAYOUT);
			mCommonHandler.sendEmptyMessageDelayed(AUTO_HIDE_TIME_LAYOUT,
					AUTO_HIDE_INFO_TIME);
			if (scrollDirection == HORIZONTAL_SCROLL) {
				LogUtil.d(TAG, "播放[" + millisToString(forwardTargetTime) + "]!");
				mLibVLC.setTime(forwardTargetTime);
				play();
			}
			break;
		default:
			break;
		}
		// ACTION_UP is handled before the detector sees the event; onDown resets scrollDirection
		// at the start of each gesture.
		return vlcGestureDetector.onTouchEvent(event);
	}

	/*
	 * 函数介绍：手势监听
	 * 参数说明：
	 * 返回类型：void
	 */
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			LogUtil.d(TAG, "***** SingleTapUp");
			// A tap toggles the control bar.
			displayControlBar();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			LogUtil.d(TAG, "***** ShowPress");
		}

		/** 水平滑动调整播放进度, 竖直滑动在左半边调整亮度、右半边调整音量 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (currLessonItem == null || e1 == null) {
				return true;
			}
			// The direction is locked at the first movement of at least 15 px: dx 12, dy 5 (13 px)
			// is ignored, while dx 20, dy 5 locks horizontal.
			if (scrollDirection == NO_SCROLL) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				double scrollDistance = Math.sqrt(dx * dx + dy * dy);
				if (scrollDistance < MIN_SCROLL_DISTANCE) {
					return true;
				}
				// 确定了滑动方向
				scrollDirection = Math.abs(dx) > Math.abs(dy) ? HORIZONTAL_SCROLL
						: VERTICAL_SCROLL;
				isStartFromLeft = e1.getX() < surfaceView.getWidth() / 2;
			}

			if (scrollDirection == VERTICAL_SCROLL) {
				// distanceY is previous minus current position, so moving up gives a positive
				// change. For volume, fractional steps accumulate: with 15 levels, a move of 10 %
				// of the height gives 1.5, so one level is applied and 0.5 carried.
				float percent = distanceY / surfaceView.getHeight();
				if (isStartFromLeft) {
					onBrightnessSlide(percent);
				} else {
					mVolumeScroll += percent * mMaxVolume;
					int volumeDelta = (int) mVolumeScroll;
					mVolumeScroll -= volumeDelta;
					onVolumeSlide(volumeDelta);
				}
			} else {
				if (mLibVLC == null) {
					return true;
				}
				displayCenterInfoLayout(1);
				// Rightward movement makes distanceX negative, so forwardTime grows; at 200 ms per
				// pixel, 150 px right aims 30000 ms ahead.
				forwardTime -= distanceX;
				displayVlcTimeChanged(forwardTime);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LogUtil.d(TAG, "***** LongPress");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			LogUtil.d(TAG, "***** Fling");
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			LogUtil.d(TAG, "***** Down");
			// -1 sentinels make the next slide re-read the current brightness and volume.
			scrollDirection = NO_SCROLL;
			forwardTime = 0;
			mVolume = -1;
			mVolumeScroll = 0;
			mBrightness = -1f;
			return true;
		}
	};

	final void displayVlcTimeChanged(double percent) {
		updateLastOperatTime();
		// The parameter is the accumulated pixel offset, scaled by 200 ms and clamped to 0 to
		// length: at 60000 ms, an offset of -100 gives 40000.
		this.forwardTargetTime = (long) (mLibVLC.getTime() + 200 * percent);
		if (forwardTargetTime < 0) {
			forwardTargetTime = 0;
		} else if (forwardTargetTime > currVideoLength) {
			forwardTargetTime = currVideoLength;
		}

		LogUtil.d(TAG, "modifyTime:" + percent);
		LogUtil.d(TAG, "modifyTime:" + forwardTargetTime + " / " + currVideoLength);
	
		lastTime = forwardTargetTime;
		// Only the seek bar and overlay move here; LibVLC seeks on ACTION_UP.
		mSeekBar.setProgress((int)forwardTargetTime);
		String time = millisToString(forwardTargetTime);
		if (percent >= 0) {
			mTimeChangedImg.setImageResource(R.drawable.ic_vlc_forward);
		} else {
			mTimeChangedImg.setImageResource(R.drawable.ic_vlc_forward_rollback);
		}
		mTimeChangedTxt.setText(time + " / "
				+ millisToString(currVideoLength));
	}

	/**
	 * @name:onBrightnessSlide
	 * @description:滑动改变亮度
	 * @param percent
	 *            亮度变化量
	 **/
	final void onBrightnessSlide(float percent) {
		LogUtil.d(TAG, "***** onBrightnessSlide() called,percent:" + percent);
		// A negative window value means no override, so sliding starts from 0.5. Results above 1
		// clamp to 1 and results below 0 to 0.1.
		if (mBrightness == -1f) {
			mBrightness = this.getWindow().getAttributes().screenBrightness;
			if (mBrightness < 0.00f)
				mBrightness = 0.50f;
			mOperationBg.setImageResource(R.drawable.ic_vlc_brightness);
			this.displayCenterInfoLayout(0);
		}

		mBrightness += percent;
		if (mBrightness > 1.0f) {
			mBrightness = 1.0f;
		} else if (mBrightness < 0.0f) {
			mBrightness = 0.1f;
		}

		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		lpa.screenBrightness = mBrightness;
		getWindow().setAttributes(lpa);
		// The bar width is the full bar's width times the brightness, e.g. 300 px at 0.4 gives 120
		// px.
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = (int) (findViewById(R.id.plIvOperateFullPercent)
				.getLayoutParams().width * lpa.screenBrightness);
		mOperationPercent.setLayoutParams(lp);
	}

	/**
	 * @name:onVolumeSlide
	 * @description:滑动改变声音
	 * @param deltaY
	 *            音量变化量
	 **/
	final void onVolumeSlide(int deltaY) {
		// Read once per gesture and clamped to 0 to max; set with flags 0, so no system volume
		// panel appears. The bar width uses integer math: 300 px at 7 of 15 gives 140 px.
		if (mVolume == -1) {
			mVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;

			mOperationBg.setImageResource(R.drawable.ic_vlc_volume);
			this.displayCenterInfoLayout(0);
		}
		// 变更声音
		mVolume += deltaY;

		if (mVolume > mMaxVolume) {
			mVolume = mMaxVolume;
		} else if (mVolume < 0) {
			mVolume = 0;
		}

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
		// 变更进度条
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = findViewById(R.id.plIvOperateFullPercent).getLayoutParams().width
				* mVolume / mMaxVolume;
		mOperationPercent.setLayoutParams(lp);
	}

	/**
	 * 视频滑动时候显示信息布局
	 * 
	 * @param type
	 *            0为显示音量和亮度信息布局，1为显示时间变化布局
	 */
	final void displayCenterInfoLayout(int type) {
		// Other type values change nothing.
		if (type == 0) {
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
			mTimeChangedLayout.setVisibility(View.GONE);
		} else if (type == 1) {
			mTimeChangedLayout.setVisibility(View.VISIBLE);
			mVolumeBrightnessLayout.setVisibility(View.GONE);
		}
	}

	protected void showOrHideVideoList(int visibility) {
		videoListLayout.setVisibility(visibility);
	}

	@Override
	public void notifyWIFIState(boolean isOpen, String wifiName) {
		// WiFi on only clears offline mode. WiFi off with an online video shows the no-network
		// error when there is no connection, unless the screen was opened with a lesson JSON; with
		// mobile data but mobile play disabled, playback stops unless an error is already shown.
		if (isOpen) {
			isOfflineMode = false;
		} else {
			isOfflineMode = true;
			if (!isOfflineVideo) {
				if (!NetworkUtil.isConnected(this)) {
					if (offlineLesson == null) {
						setErrorMsg(getString(R.string.tip_error_no_network));
					}
				} else if (!checkIsOpenMobliePlay()
						&& mVideoErrorTip.getVisibility() != View.VISIBLE) {
					showToast(getString(R.string.tip_play_failed));
					setErrorMsg(getString(R.string.tip_error_no_network));
					stopVLC();
				}
			} else {
				LogUtil.d(TAG, "正在播放离线视频...");
			}
		}
	}

	/**
	 * 是否允许使用移动网络播放
	 * @return
	 */
	private boolean checkIsOpenMobliePlay() {
		// WiFi always allows playback; otherwise the MOBILE_PLAY_ABLE preference decides,
		// defaulting to false.
		if (!NetworkUtil.isWIFI(this)) {
			boolean isPlayable = (Boolean) SharedPreferencesUtil.getParam(this,
					"MOBILE_PLAY_ABLE", false);
			return isPlayable;
		} else {
			return true;
		}
	}

	public void setDestory(boolean isDestory) {
		// Setting true makes the next onPause stop LibVLC instead of pausing.
		this.isDestory = isDestory;
	}

	PlayingLessonListAdapter vlcPlayableAdapter;

	/**
	 * 刷新播放列表
	 */
	private void refreshPlayableList(int position) {
		// The adapter is built once over the same mItems list, so later calls only notify it of
		// changes.
		if (vlcPlayableAdapter == null) {
			vlcPlayableAdapter = new PlayingLessonListAdapter(this, mItems);
			vlcPlayableList.setAdapter(vlcPlayableAdapter);
		} else {
			vlcPlayableAdapter.notifyDataSetChanged();
		}
		vlcPlayableList.getLastVisiblePosition();
	}

	final void setLastUpdateTime() {
		LogUtil.d(TAG, "setLastUpdateTime called");
		// Shows the refresh time as the pull-to-refresh label.
		String text = com.bridalia.app.v3.TimeUtil.millisToString(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads the first page of comments for the current lesson.
		getCommentList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * 分享dialog上面的弹出窗口点击事件
	 */
	private View.OnClickListener onShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismisses first, then shares with the parameters InitShareParamsTask prepared.
			mShareDialog.dismiss();
			switch (v.getId()) {
			case R.id.weixin:
				mPlatformWeixin.share(mParamsWeixin);
				break;
			case R.id.weixin_circle:
				mPlatformCircle.share(mParamsCircle);
				break;
			case R.id.qq:
				mPlatformQq.share(mParamsQzone);
				break;
			case R.id.qq_z:
				mPlatformQzone.share(mParamsQzone);
				break;
			case R.id.weibo:
				// A Sina Weibo platform that is already valid gets a confirm dialog with the
				// preview text; otherwise it shares directly.
				if (mPlatformWeibo.isValid()) {
					initWeiboDialog();
					mShareWeiboDialog.show();
				} else {
					mPlatformWeibo.share(mParamsWeibo);
				}
				break;
			case R.id.weibo_c:
				mPlatformTencentWeibo.share(mParamsWeibo);
				break;
			default:
				break;
			}
		}
	};

	private void initShareDialog() {
		// 初始化第三方平台ShareSDK
		ShareSDK.initSDK(this, SHARE_MOB_APP_KEY);

		// 初始化分享弹出窗口
		mShareDialog = new Dialog(this, R.style.share_dialog);
		MaiziShareTools.initShareDialog(mShareDialog, this,
				getLayoutInflater(), onShareListener);

		// 初始化微博分享弹出窗口
		mShareWeiboDialogView = getLayoutInflater().inflate(
				R.layout.lay_vcue_share_weibo_word, null);
		ivShareWeibo = (ImageView) mShareWeiboDialogView
				.findViewById(R.id.ivShareWeibo);
		tvShareWeiboTittle = (TextView) mShareWeiboDialogView
				.findViewById(R.id.tvShareWeiboTittle);
		tvShareWeiboText = (TextView) mShareWeiboDialogView
				.findViewById(R.id.tvShareWeiboText);
		// 得到第三方对象
		mPlatformWeixin = ShareSDK.getPlatform(Wechat.NAME);
		mPlatformCircle = ShareSDK.getPlatform(WechatMoments.NAME);
		mPlatformQq = ShareSDK.getPlatform(QQ.NAME);
		mPlatformQzone = ShareSDK.getPlatform(QZone.NAME);
		mPlatformWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		mPlatformTencentWeibo = ShareSDK.getPlatform(TencentWeibo.NAME);
		mPlatformWeixin.setPlatformActionListener(this);
		mPlatformCircle.setPlatformActionListener(this);
		mPlatformQq.setPlatformActionListener(this);
		mPlatformQzone.setPlatformActionListener(this);
		mPlatformWeibo.setPlatformActionListener(this);
		mPlatformTencentWeibo.setPlatformActionListener(this);
	}

	/**
	 * 
	 * 函数介绍：初始化微博Dialog及其内容
	 * 参数说明：
	 * 返回类型：void
	 */
	final void initWeiboDialog() {
		// Built once around the preview view inflated in initShareDialog; the positive button
		// shares mParamsWeibo.
		if (mShareWeiboDialog == null) {
			mShareWeiboDialog = new AlertDialog.Builder(this)
					.setView(mShareWeiboDialogView)
					.setPositiveButton(R.string.btn_share_weibo, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							mPlatformWeibo.share(mParamsWeibo);
						}
					})
					.setNegativeButton(R.string.btn_cancel_weibo,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
	}

	/**
	 * 初始化分享ShareParams
	 */
	class InitShareParamsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The title is the course name, and the text is the teacher name or, without a
			// teacher, the title again; the Sina Weibo text joins both.
			String title = playingCourseItem.getCourse_name();
			String text = teacher != null ? teacher.getName() : title;

			mParamsWeixin = new Wechat.ShareParams();
			mParamsWeixin.setTitle(title);
			mParamsWeixin.setText(text);
			mParamsWeixin.setImageUrl(SHARE_IMAGE_URL);

			mParamsCircle = new WechatMoments.ShareParams();
			mParamsCircle.setTitle(title);
			mParamsCircle.setText(text);
			mParamsCircle.setImageUrl(SHARE_IMAGE_URL);

			mParamsQzone = new QZone.ShareParams();
			mParamsQzone.setTitle(title);
			mParamsQzone.setText(text);
			mParamsQzone.setImageUrl(SHARE_IMAGE_URL);

			mParamsWeibo = new SinaWeibo.ShareParams();
			mParamsWeibo.setText(title + " " + text);
			mParamsWeibo.setImageUrl(SHARE_IMAGE_URL);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The preview texts are set on the main thread once the parameters exist.
			tvShareWeiboTittle.setText(mParamsWeixin.getTitle());
			tvShareWeiboText.setText(mParamsWeibo.getText());
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		mShareResponseMsg = getString(R.string.str_share_cancel);
		// The text is shown through a handler created on the main thread rather than straight from
		// the callback.
		mCommonHandler.sendEmptyMessage(2031629);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		mShareResponseMsg = getString(R.string.str_share_success);
		mCommonHandler.sendEmptyMessage(2031629);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The two Wechat platforms get their own failure text; every other platform gets the
		// generic one.
		if (platform.getName() == Wechat.NAME
				|| platform.getName() == WechatMoments.NAME) {
			mShareResponseMsg = getString(R.string.str_share_failed_wechat);
		} else {
			mShareResponseMsg = getString(R.string.str_share_failed);
		}
		mHandler.sendEmptyMessage(2031629);
	}
}

/*
 * Plays a downloaded course video from its local file path in a Vitamio VideoView, with a side
 * list of the course's other finished downloads to switch between. onCreate parses the
 * DownloadInfo JSON from the intent, builds the list from the download manager and loads the file
 * through loadForVtmPlayer. From then on, the player's onInfo, onBufferingUpdate and onPrepared
 * callbacks drive the tips overlay, the seek bar range and the playback speed. One main-thread
 * Handler, mCommonHandler, carries the timed work: hiding overlays, reapplying screen orientation
 * from the system auto-rotate setting, and a PROGRESS_CHANGED loop that repaints the seek bar
 * every 180 ms. In full screen, horizontal drags seek, and vertical drags change window brightness
 * on the left or music volume on the right.
 */
package com.bridalia.app.v2.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.ICoursePlayer;
import com.bridalia.app.v2.receiver.WifiStateReceiver;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.views.CircleProgressBar;
import com.bridalia.app.v3.BasePlayerActivity;
import com.bridalia.app.v3.TimeUtil;
import com.bridalia.app.v4.adapter.V4VideoListAdapter;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadState;
import com.bridalia.app.v4.entity.V4Course;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the list's item-click listener and as the VideoView's info and buffering
 * listener. Fields such as isFullScreen, isDraging, once, pausePosition, isActivityDestroy,
 * isAnimating, titlebarView and mQueue are not declared here and are inherited.
 */
@SuppressLint("HandlerLeak") public class CoursePlayingActivityOffline extends BasePlayerActivity implements ICoursePlayer, AdapterView.OnItemClickListener {

	/** VLC播放器需要的UI控件 **/
	protected SeekBar mSeekBar;
	/**
	 * Both show times as TimeUtil.millisToString text; the seek bar's progress and max are kept in
	 * the same milliseconds.
	 */
	protected TextView videoTimeCurr, videoTimeMax;
	protected ImageView fullBack;
	protected TextView fullTitle;
	/**
	 * Shown only in landscape; it slides with the control bar in displayVideoControlBar.
	 */
	protected View fullTitlebar;
	protected View videoControlBar;
	/**
	 * Overlay for loading, buffering, errors and the end message; circlePb shows the buffering
	 * percent, and pb is a spinner hidden at the first positive percent.
	 */
	private View tipsLayout;
	private TextView tipsTitle;
	private CircleProgressBar circlePb;
	private ProgressBar pb;
	private ImageView btnPlayPause, btnFullScreen, btnNext;

	/** VLC播放器布局 */
	private ViewGroup mVtmVideoLayout;
	private VideoView mVtmVideo;
	protected TextView videoPlaySpeed;
	// 可选的播放倍速
	private static final float[] SPEEDS = { 2, 1.5f, 1.25f, 1 };
	private LinearLayout speedLayout;
	/**
	 * Filled in initVideoControlBar with the three selector views, in order.
	 */
	private TextView[] speedSeletors;
	private TextView speedSeletor1, speedSeletor2, speedSeletor3;
	private TextView currLessonName;
	protected final static String TAG = "CoursePlayingActivityOffline";
	private Uri uri;
	/**
	 * True until the first loadForVtmPlayer call, which registers the player listeners once; later
	 * episode switches only change the URI.
	 */
	private boolean isFirst = true;
	/**
	 * Kept across episode switches and applied again in onPrepared, because each prepare hands
	 * over a new MediaPlayer.
	 */
	private float currPlaySpeed = 1.0f;
	private MyOnPreparedListener myOnPreparedListener = new MyOnPreparedListener();
	// 当前播放器实例
	private MediaPlayer currMediaPlayer;
	// 视频当前总时长
	private long currVideoLength = 0;
	// 播放完毕开关
	private boolean mEndReached = false;

	private boolean isPauseByUser = false;
	// Activity精细化控制,判断是否被暂停
	private boolean isActivityPause = false;
	private boolean isDestory = false;
	// 是否正在加载的标识
	private boolean isLoading = true;
	// 上次手动操作时间
	private long lastOperatTime = 0;
	// 选集列表
	private LinearLayout videoListLayout;
	private ListView mListView;
	private ImageView videoListBtn;
	private TextView tvVideoName;

	// 上一次拖拽记录
	private long lastTime = 0;

	/**
	 * Rescheduled by updateLastOperatTime 4000 ms after each user action; destoryActivity removes
	 * it.
	 */
	private static final int AUTO_HIDE_VLC_CONTROL_BAR = 0;
	// Handler 消息:延迟检查屏幕方向
	private static final int CHECK_FULL = 2031626;
	// Handler 消息:根据重力感应设置屏幕方向
	private static final int ROTATION = 2031627;
	// Handler 消息:刷新播放进度
	private static final int PROGRESS_CHANGED = 2031628;
	// Handler 消息:显示提示
	private static final int BUFFER_TOAST = 2031631;
	// 手势是否从屏幕左侧开始
	private boolean isStartFromLeft = false;

	/**
	 * Each gesture locks to one of these on its first scroll event that passes
	 * MIN_SCROLL_DISTANCE; onDown resets it to NO_SCROLL.
	 */
	private static final int VERTICAL_SCROLL = 1;
	private static final int HORIZONTAL_SCROLL = 0;
	private static final int NO_SCROLL = -1;
	// 拖动方向状态信息
	private int scrollDirection;
	/**
	 * Pixels of movement in a single onScroll event needed to lock a direction; after a horizontal
	 * lock, moves over 2 px keep seeking.
	 */
	private static final double MIN_SCROLL_DISTANCE = 15.0;
	// 前进或后退的时长
	private float forwardTime = 0;
	// 前进或后退的结果
	private long forwardTargetTime = 0;
	private AudioManager mAudioManager;
	// 拖动信息
	private ImageView mOperationBg;
	private ImageView mOperationPercent;
	// 屏幕调整
	private static final long AUTO_HIDE_INFO_TIME = 400;
	private static final int AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT = 1;
	private static final int AUTO_HIDE_TIME_LAYOUT = 2;
	private View mVolumeBrightnessLayout;
	private View mTimeChangedLayout;
	private ImageView mTimeChangedImg;
	private TextView mTimeChangedTxt;
	private GestureDetector vlcGestureDetector;
	/**
	 * -1 means "read from the system on the next slide"; the hide message puts it back to -1, so
	 * each gesture starts from the real current value.
	 */
	private int mVolume = -1;
	/**
	 * Same -1 rule as mVolume, applied to window brightness in the range 0..1.
	 */
	private float mBrightness = -1f;

	private DownloadManager downloadManager;
	private Resources res;
	private String mCourseName;

	/**
	 * Only the FINISHED entries for mCourseName, in the order the download manager returns them.
	 */
	private List<DownloadInfo> mItems;
	/**
	 * The episode now playing; its label is the identity used to refuse replaying the same item
	 * and to mark it in the adapter.
	 */
	private DownloadInfo mDownloadInfo;

	private V4VideoListAdapter mAdapter;
	private WifiStateReceiver mWifiStateReceiver;

	/** 自动旋转 */
	// 系统音量最大值
	private int mMaxVolume;
	/**
	 * Set in onCreate only after the intent extra passed the empty check.
	 */
	public static CoursePlayingActivityOffline instance;
	private ContentResolver mContentResolver;
	/**
	 * Fires when the system auto-rotate setting changes and posts ROTATION, so the orientation is
	 * reapplied on the main handler.
	 */
	private ContentObserver autoRotateObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mCommonHandler.sendEmptyMessage(ROTATION);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so every message here runs on
	 * the UI thread and may touch views.
	 */
	private Handler mCommonHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Clearing the sentinels makes the next vertical drag reread the system volume and
			// brightness instead of continuing from stale values.
			case AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT:
				mVolume = -1;
				mBrightness = -1f;
				animationHideCenterLayout();
				break;
			case AUTO_HIDE_TIME_LAYOUT:
				animationHideCenterLayout();
				break;
			// Sent right after changeOrientation forces a fixed orientation; 2000 ms later it
			// gives control back to the sensor if auto-rotate is on, or else keeps the orientation
			// that matches isFullScreen.
			case CHECK_FULL:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// getSystemGravity returns 1 only when the system auto-rotate setting is 1
						// and isPlayable() is true.
						if (getSystemGravity() == 1) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						} else {
							if (isFullScreen) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} else {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						}
					}
				}, 2000);
				break;
			case ROTATION:
				if (getSystemGravity() == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					if (isFullScreen) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				break;
			// Runs only while the duration is known and no drag is in progress, and reschedules
			// itself every 180 ms. The loop stops when either condition fails or the end is
			// detected. Callers remove pending copies before sending, so only one loop runs.
			case PROGRESS_CHANGED:
				if (mVtmVideo.getDuration() > 0 && !isDraging) {
					if (System.currentTimeMillis() - lastListenerTime > 1000) {
						lastListenerTime = System.currentTimeMillis();
					}
					videoTimeCurr.setText(TimeUtil.millisToString(mVtmVideo.getCurrentPosition()));
					mSeekBar.setProgress((int) mVtmVideo.getCurrentPosition());
					// Example: duration 600000, position 599700, leaving 300 ms, which is under
					// 360, with the player stopped; that counts as the end. The return skips
					// rescheduling the loop.
					if (mVtmVideo.getDuration() - mVtmVideo.getCurrentPosition() < 360 && !isVideoPlaying()) {
						// 已经播放最后一帧,视频判定已结束!手动触发endReached
						endReached(true);
						return;
					}
					sendEmptyMessageDelayed(PROGRESS_CHANGED, 180);
				}
				break;
			case BUFFER_TOAST:
				// msg.obj goes through String.valueOf, so a null object shows as the text "null".
				showToast(String.valueOf(msg.obj));
				break;
			}
		}
	};
	private long lastListenerTime = 0;
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			LogUtil.d("onTouch/Debug", "onDown-->" + e.getX() + ", " + e.getY());
			// Splits the screen at half of getScreenHeight(): touches left of that line adjust
			// brightness, the rest adjust volume.
			if (e.getX() > getScreenHeight() / 2) {
				// 屏幕右侧雷区
				isStartFromLeft = false;
			} else {
				// 屏幕左侧雷区
				isStartFromLeft = true;
			}
			// Each new finger-down starts a fresh gesture: no direction lock and no seek offset.
			scrollDirection = NO_SCROLL;
			// 前进后退时长归0
			forwardTime = 0;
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
			// A tap first closes the episode list if it is open; otherwise it toggles the control
			// bar.
			if (videoListLayout.getVisibility() == View.VISIBLE) {
				// 若已开启右侧选集列表,按屏幕则自动隐藏列表
				displayFullVideoList(View.GONE);
			} else {
				if (isPlayable()) {
					displayVideoControlBar(videoControlBar.getVisibility() != View.VISIBLE, true, null);
				}
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Gestures are ignored in portrait and while the player is buffering.
			if (isFullScreen && !mVtmVideo.isBuffering()) {
				if (scrollDirection == NO_SCROLL) {
					// A lock needs more than 15 px on one axis and more than twice the movement on
					// the other. Example: distanceX 20 and distanceY 5 lock horizontal; distanceX
					// 20 and distanceY 12 lock nothing yet.
					if (Math.abs(distanceX) > MIN_SCROLL_DISTANCE && Math.abs(distanceX) > Math.abs(distanceY) * 2) {
						scrollDirection = HORIZONTAL_SCROLL;
						LogUtil.d("onTouch/Debug", "******正在水平滑动!!");
						// 显示水平滑动进度布局
						displayCenterInfoLayout(1);
					} else if (Math.abs(distanceY) > MIN_SCROLL_DISTANCE && Math.abs(distanceY) > Math.abs(distanceX) * 2) {
						scrollDirection = VERTICAL_SCROLL;
						LogUtil.d("onTouch/Debug", "******正在垂直滑动!!");
					}
				}
				// 满足水平滑动条件
				if (Math.abs(distanceX) > 2 && Math.abs(distanceX) > Math.abs(distanceY) * 2 && scrollDirection == HORIZONTAL_SCROLL) {
					// 标记正在拖拽进度
					isDraging = true;
					LogUtil.d("onTouch/Debug", "进度拖拽:distanceX:" + distanceX + ",distanceY:" + distanceY);
					forwardTime -= distanceX;
					LogUtil.d("onTouch/Debug", "forwardTime:" + forwardTime);
					displayVlcTimeChanged(forwardTime);
				}
				// 满足垂直滑动条件
				if (Math.abs(distanceY) > MIN_SCROLL_DISTANCE && Math.abs(distanceY) > Math.abs(distanceX) * 2 && scrollDirection == VERTICAL_SCROLL) {
					LogUtil.d("onTouch/Debug", "onScroll-->distanceX:" + distanceX + ", distanceY:" + distanceY);
					if (distanceY > 0) {
						// 屏幕左侧雷区
						if (isStartFromLeft) {
							onBrightnessSlide(0.1f);
						} else {// 屏幕右侧雷区
							onVolumeSlide(AudioManager.ADJUST_RAISE);
						}
					} else {
						LogUtil.d("onTouch/Debug", "onScroll-->distanceX:" + distanceX + ", distanceY:" + distanceY);
						if (isStartFromLeft) {
							onBrightnessSlide(-0.1f);
						} else {
							onVolumeSlide(AudioManager.ADJUST_LOWER);

						}
					}
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LogUtil.d("onTouch/Debug", "**********onLongPress called");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			LogUtil.d("onTouch/Debug", "**********onFling called");
			return false;
		}

	};

	// 离线视频标识
	private boolean isOfflineMode = false;
	private boolean isOfflineVideo = false;
	/**
	 * Last buffering percent that was logged; logging happens only on a changed multiple of 5.
	 */
	private int lastParcent = 0;

	/**
	 * Progress values are milliseconds, because the max is set to the video duration.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		private int progress = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags update the time label, so the progress loop's own setProgress calls
			// do not reset the hide timer.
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
			// Stops the progress loop during a drag so it does not pull the thumb back to the
			// playing position.
			mCommonHandler.removeMessages(PROGRESS_CHANGED);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LogUtil.d(TAG, "onStopTrackingTouch progress:" + progress);
			try {
				// The seek happens once, on release; the loop restarts only if the player is still
				// playing.
				progress = seekBar.getProgress();
				mVtmVideo.seekTo(progress);
				videoTimeCurr.setText(TimeUtil.millisToString(progress));
				if (isVideoPlaying()) {
					mCommonHandler.sendEmptyMessage(PROGRESS_CHANGED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private View currCenterLayout;

	/**
	 * All setup runs only when LibsChecker.checkVitamioLibs returns true. The layout is set before
	 * super.init(), because the view-binding overrides (initTitlebar, initComponent) use
	 * findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LibsChecker.checkVitamioLibs(this)) {
			setContentView(R.layout.activity_course_playing_vtm_offline);
			res = getResources();
			downloadManager = DownloadService.getDownloadManager();
			super.init();
			ScreenUtils.setStatusBarDarkMode(this, true);
			vlcGestureDetector = new GestureDetector(this, onGestureListener);
			String json = getIntent().getStringExtra("DOWNLOAD_INFO");
			// A missing extra ends setup after the dialog, before the player, the list, the
			// rotation observer and the WiFi receiver are set up.
			if (TextUtils.isEmpty(json)) {
				showMsgDialog("下载信息错误");
				return;
			}
			mDownloadInfo = new Gson().fromJson(json, DownloadInfo.class);
			instance = this;
			if (mDownloadInfo != null) {
				// The course name comes from the JSON in the download's extra field; initList uses
				// it as the key to fetch sibling downloads.
				V4Course course = new Gson().fromJson(mDownloadInfo.getExtra(), V4Course.class);
				mCourseName = course.getCourse_name();
				initVideoPlayer();
			}
			initList();
			mContentResolver = getContentResolver();
			// 给第一个参数uri的数据改变时设置监听
			mContentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, autoRotateObserver);
			// 注册广播
			registerWifiReceiver();
			LogUtil.d("CoursePlayingActivityOffline", "VLC--> onCreate() Complete");
		}
	}

	/**
	 * States are compared by their value() codes; the current label is passed to the adapter along
	 * with the filtered list.
	 */
	private void initList() {
		mItems = new ArrayList<>();
		List<DownloadInfo> list = downloadManager.getCurrDownloadInfoList(mCourseName);
		for (DownloadInfo di : list) {
			if (di.getState().value() == DownloadState.FINISHED.value()) {
				mItems.add(di);
			}
		}
		mAdapter = new V4VideoListAdapter(this, mItems, mDownloadInfo.getLabel());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Items are matched by label, so tapping the playing episode (or one with the same label) only
	 * shows a toast. Any other item stops playback, refreshes the list marking and reloads the
	 * player.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DownloadInfo downloadInfo = (DownloadInfo) mAdapter.getItem(position);
		if (downloadInfo != null) {
			if (downloadInfo.getLabel().equals(mDownloadInfo.getLabel())) {
				showToast("正在播放...");
			} else {
				mDownloadInfo = downloadInfo;
				if (mVtmVideo.isPlaying()) {
					mVtmVideo.stopPlayback();
				}
				mAdapter.notifyDataSetChanged(mItems, mDownloadInfo.getLabel());
				initVideoPlayer();
			}
		}
	}

	private void initVideoPlayer() {
		loadForVtmPlayer();
		setVideoInfo();
	}

	private void setVideoInfo() {
		currLessonName.setText(String.valueOf(mDownloadInfo.getLabel()));
		tvVideoName.setText(String.valueOf(mDownloadInfo.getLabel()));
	}

	/**
	 * The play/pause button's state lives in its content description: flag_uncheck means playing,
	 * and a tap then pauses and stops the progress loop.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			finish();
			break;
		case R.id.video_player_playpause_small:
			// Taps during buffering are refused, because onInfo pauses and resumes the player
			// around buffering itself.
			if (mVtmVideo.isBuffering()) {
				showToast("正在加载...");
				return;
			}
			updateLastOperatTime();
			if (btnPlayPause.getContentDescription().equals(getString(R.string.flag_uncheck))) {
				mVtmVideo.pause();
				btnPlayPause.setImageResource(R.drawable.vlc_play_big_selector);
				btnPlayPause.setContentDescription(getString(R.string.flag_checked));
				mCommonHandler.removeMessages(PROGRESS_CHANGED);
			} else {
				mVtmVideo.start();
				btnPlayPause.setImageResource(R.drawable.vlc_pause_big_selector);
				btnPlayPause.setContentDescription(getString(R.string.flag_uncheck));
				LogUtil.d(TAG, "开启进度监听-onClick");
				mCommonHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
			break;
		case R.id.video_player_next_small:
			updateLastOperatTime();
			break;
		case R.id.video_player_speed:
			showSpeedSelector();
			break;
		case R.id.video_list_btn:
			displayFullVideoList(View.VISIBLE);
			break;
		case R.id.video_player_size_small:// 全屏切换
			changeOrientation();
			break;
		case R.id.video_full_back:// 全屏下的返回键
			changeOrientation();
			break;
		}
	}

	/**
	 * Toggles the selector. Example: at 1.5x the three choices become 2.0, 1.25 and 1.0, each with
	 * a new listener bound to that value.
	 */
	private void showSpeedSelector() {
		if (speedLayout.getVisibility() != View.VISIBLE) {
			List<Float> temp = new ArrayList<Float>(3);
			for (float speed : SPEEDS) {
				if (speed != currPlaySpeed) {
					temp.add(speed);
				}
			}
			for (int i = 0; i < speedSeletors.length; i++) {
				speedSeletors[i].setText(temp.get(i) + "倍速");
				speedSeletors[i].setOnClickListener(new OnSpeedClickListener(temp.get(i)));
			}
			speedLayout.setVisibility(View.VISIBLE);
		} else {
			speedLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes effect at once on a prepared player; otherwise onPrepared applies it later.
	 */
	private void updatePlaySpeed(float speed) {
		currPlaySpeed = speed;
		if (currMediaPlayer != null) {
			currMediaPlayer.setPlaybackSpeed(currPlaySpeed);
		}
	}

	/** 屏幕旋转相关 */
	private void changeOrientation() {
		if (isFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mCommonHandler.sendEmptyMessage(CHECK_FULL);
	}

	/** 登陆相关 */
	protected void jumpToLogin(int resultCode) {
		Intent loginIntent = new Intent(CoursePlayingActivityOffline.this, LoginActivity.class);
		loginIntent.putExtra("RESULT_CODE_FOR_LOGIN", resultCode);
		startActivityForResult(loginIntent, resultCode);
	}

	/** 标题栏相关 */
	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_player);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText("");
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d(TAG, "initTitlebar complete");
	}

	/** 页面控件绑定相关 */
	@Override
	protected void initComponent() {
		initViews();
		initVlcViews();
		initAudioView();
		tvVideoName = (TextView) findViewById(R.id.v4_tv_name);
		mListView = (ListView) findViewById(R.id.v4_lv_videos);
	}

	/**
	 * Keeps full width but uses the fixed player_height dimension; the next and speed buttons
	 * exist only in landscape.
	 */
	public void setPortraitModel() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.LayoutParams paramsOuter = mVtmVideoLayout.getLayoutParams();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		paramsOuter.width = metrics.widthPixels;
		paramsOuter.height = res.getDimensionPixelSize(R.dimen.player_height);
		mVtmVideoLayout.setLayoutParams(paramsOuter);
		isFullScreen = false;
		btnNext.setVisibility(View.GONE);
		videoPlaySpeed.setVisibility(View.GONE);
	}

	/**
	 * Fills the whole display and sets isFullScreen, which enables gestures and picks the larger
	 * control-bar height.
	 */
	public void setLandscapeModel() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.LayoutParams paramsOuter = mVtmVideoLayout.getLayoutParams();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		paramsOuter.width = metrics.widthPixels;
		paramsOuter.height = metrics.heightPixels;
		mVtmVideoLayout.setLayoutParams(paramsOuter);
		isFullScreen = true;
		btnNext.setVisibility(View.VISIBLE);
		videoPlaySpeed.setVisibility(View.VISIBLE);
	}

	/**
	 * Any orientation other than portrait or landscape skips both branches, leaving isFull false
	 * and newHeight 0 for updateControlBarSize.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isFull = false;
		int newHeight = 0;
		// 按比例缩放视频
		mVtmVideo.setVideoLayout(1, 0);
		updateLastOperatTime();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			btnFullScreen.setImageResource(R.drawable.vlc_full_in_selector);
			fullTitlebar.setVisibility(View.GONE);
			speedLayout.setVisibility(View.GONE);
			titlebarView.setVisibility(View.VISIBLE);
			videoListLayout.setVisibility(View.GONE);
			setPortraitModel();
			isFull = false;
			newHeight = (int) getResources().getDimension(R.dimen.control_bar_height_normal);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			btnFullScreen.setImageResource(R.drawable.vlc_full_out_selector);
			fullTitlebar.setVisibility(View.VISIBLE);
			titlebarView.setVisibility(View.GONE);
			setLandscapeModel();
			isFull = true;
			newHeight = (int) getResources().getDimension(R.dimen.control_bar_height_full);
		}
		updateControlBarSize(isFull, newHeight);
	}

	/**
	 * Buttons become squares of newHeight. A content description of "0" selects the pause icon and
	 * anything else the play icon, in big or small variants by mode.
	 */
	private void updateControlBarSize(boolean isFull, int newHeight) {
		if (isFull) {
			btnFullScreen.setImageResource(R.drawable.vlc_full_out_selector);
			if (btnPlayPause.getContentDescription().equals("0")) {// Playing
				btnPlayPause.setImageResource(R.drawable.vlc_pause_big_selector);
			} else {
				btnPlayPause.setImageResource(R.drawable.vlc_play_big_selector);
			}
		} else {
			btnFullScreen.setImageResource(R.drawable.vlc_full_in_selector);
			if (btnPlayPause.getContentDescription().equals("0")) {// Playing
				btnPlayPause.setImageResource(R.drawable.vlc_pause_selector);
			} else {
				btnPlayPause.setImageResource(R.drawable.vlc_play_selector);
			}
		}
		ViewGroup.LayoutParams params = videoControlBar.getLayoutParams();
		params.height = newHeight;
		videoControlBar.setLayoutParams(params);
		params = btnFullScreen.getLayoutParams();
		params.width = newHeight;
		params.height = newHeight;
		btnFullScreen.setLayoutParams(params);
		params = btnPlayPause.getLayoutParams();
		params.width = newHeight;
		params.height = newHeight;
		btnPlayPause.setLayoutParams(params);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(TAG, "************onPause() called");
		LogUtil.d(TAG, "************isPlaying:" + isVideoPlaying());
		isActivityPause = true;
		mCommonHandler.removeMessages(PROGRESS_CHANGED);
		if (isActivityDestroy) {
			// 彻底释放VLC的内存
			LogUtil.d(TAG, "************停止播放");
			mVtmVideo.stopPlayback();
		} else {
			// 暂停VLC
			LogUtil.d(TAG, "************暂停播放");
			mVtmVideo.pause();
			pausePosition = mVtmVideo.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		LogUtil.d(TAG, "************onResume() called");
		super.onResume();
		if (isActivityPause) {
			LogUtil.d(TAG, "************pausePosition:" + pausePosition);
			isActivityPause = false;
			isActivityDestroy = false;
			if (mVtmVideo.isBuffering()) {
				LogUtil.d(TAG, "************视频依然在缓冲...");
			} else {
				if (isPlayable()) {
					LogUtil.d(TAG, "************恢复播放!!!");
					mVtmVideo.start();
					if (mVtmVideo.getDuration() == -1) {
						mVtmVideo.seekTo(pausePosition);
						resetTipState();// 设置进度条状态
					} else {
						onPlaying();
					}
				}
			}
		}
	}

	/**
	 * mMaxVolume is the clamp for onVolumeSlide and the denominator of its bar width.
	 */
	private void initAudioView() {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Listens for NETWORK_STATE_CHANGED_ACTION; destoryActivity unregisters it.
	 */
	private void registerWifiReceiver() {
		mWifiStateReceiver = new WifiStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mWifiStateReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "************onDestroy() called");
		super.onDestroy();
		try {
			destoryActivity();
			mContentResolver.unregisterContentObserver(autoRotateObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initVlcViews() {
		LogUtil.d(TAG, "VLC--> initVlcViews called");
		currLessonName = (TextView) findViewById(R.id.curr_playing_lesson_title);
		videoListLayout = (LinearLayout) findViewById(R.id.video_list_layout);
		videoListBtn = (ImageView) findViewById(R.id.video_list_btn);
		mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
		videoListBtn.setOnClickListener(this);
	}

	/**
	 * Two separate try blocks, so a failed unregister does not stop handler cleanup.
	 * PROGRESS_CHANGED is already removed by onPause, which runs before onDestroy.
	 */
	private void destoryActivity() {
		isDestory = true;
		// 释放资源
		try {
			mContentResolver.unregisterContentObserver(autoRotateObserver);
			// 取消广播
			unregisterReceiver(mWifiStateReceiver);
		} catch (Exception e1) {
			LogUtil.e(TAG, "onDestory出错," + e1.getMessage());
			e1.printStackTrace();
		}
		try {
			LogUtil.d(TAG, "VLC--> destoryActivity() called");
			// 移除自动隐藏控制条消息
			mCommonHandler.removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
			// 移除重力自动旋转消息
			mCommonHandler.removeMessages(CHECK_FULL);
			LogUtil.d(TAG, "VLC--> onDestroy 结束VLC-->");
		} catch (Exception e1) {
			LogUtil.e(TAG, "onDestory出错," + e1.getMessage());
			e1.printStackTrace();
		}
	}

	@Override
	protected int getSystemGravity() {
		int i = 0;
		try {
			if (isPlayable()) {
				i = Settings.System.getInt(getContentResolver(), "accelerometer_rotation");
			}
		} catch (Settings.SettingNotFoundException e) {
		}
		return i;
	}

	/**
	 * Example: 3725000 ms → 3725 s → sec 5, 62 min → min 2, hours 1 → "1:02:05"; 125000 ms →
	 * "2:05"; -5000 → "-0:05". Locale.US keeps the digits ASCII.
	 */
	public static String millisToString(long millis) {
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
		// millis now holds whole hours, so the hours field appears only for an hour or more.
		if (millis > 0) {
			time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}
		return time;
	}

	@Override
	protected void updateLastOperatTime() {
		lastOperatTime = System.currentTimeMillis();
		mCommonHandler.removeMessages(AUTO_HIDE_VLC_CONTROL_BAR);
		mCommonHandler.sendEmptyMessageDelayed(AUTO_HIDE_VLC_CONTROL_BAR, AUTO_HIDE_CONTROL_BAR_TIME);
	}

	private static final long AUTO_HIDE_CONTROL_BAR_TIME = 4000;

	@Override
	public void onBackPressed() {
		if (isFullScreen) {
			changeOrientation();
		} else {
			isActivityDestroy = true;
			super.onBackPressed();
		}
	}

	@Override
	public void setErrorMsg(String msg) {
		setTextTips(msg, true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			LogUtil.d("onTouch/Debug", "***** Touch事件结束");
			// 隐藏拖拽信息布局
			mCommonHandler.removeMessages(AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT);
			mCommonHandler.sendEmptyMessageDelayed(AUTO_HIDE_VOL_BRIGHTNESS_LAYOUT, AUTO_HIDE_INFO_TIME);
			// 隐藏拖拽信息布局
			mCommonHandler.removeMessages(AUTO_HIDE_TIME_LAYOUT);
			mCommonHandler.sendEmptyMessageDelayed(AUTO_HIDE_TIME_LAYOUT, AUTO_HIDE_INFO_TIME);
			// 停止拖拽标志位
			isDraging = false;
			if (scrollDirection == HORIZONTAL_SCROLL) {
				LogUtil.d("onTouch/Debug", "播放[" + TimeUtil.millisToString(forwardTargetTime) + "]!");
				// 差值大于2秒才跳转
				if (Math.abs(mVtmVideo.getCurrentPosition() - forwardTargetTime) > 2000) {
					mVtmVideo.seekTo(forwardTargetTime);
					mVtmVideo.start();
				} else {
					showToast("拖动时间太短");
				}
				mCommonHandler.removeMessages(PROGRESS_CHANGED);
				if (isVideoPlaying()) {
					mCommonHandler.sendEmptyMessage(PROGRESS_CHANGED);
				}
			}
			break;
		}
		return vlcGestureDetector.onTouchEvent(event);
	}

	/** VLC进度修改 */
	private void displayVlcTimeChanged(double modifyTime) {
		updateLastOperatTime();
		// 将距离转换为时间
		forwardTargetTime = (long) (mVtmVideo.getCurrentPosition() + modifyTime * 200);
		// 时间不能为负,不能拖爆视频最大值!
		if (forwardTargetTime < 0) {
			forwardTargetTime = 0;
		} else if (forwardTargetTime > currVideoLength) {
			forwardTargetTime = currVideoLength;
		}
		LogUtil.d("onTouch/Debug", "modifyTime:" + modifyTime);
		LogUtil.d("onTouch/Debug", "modifyTime:" + forwardTargetTime + " / " + currVideoLength);
		lastTime = forwardTargetTime;
		mSeekBar.setProgress((int) forwardTargetTime);
		String time = TimeUtil.millisToString(forwardTargetTime);
		if (modifyTime >= 0) {
			mTimeChangedImg.setImageResource(R.drawable.video_time_forward_bg);
		} else {
			mTimeChangedImg.setImageResource(R.drawable.video_time_back_bg);
		}
		mTimeChangedTxt.setText(new StringBuilder().append(time).append(" / ").append(TimeUtil.millisToString(currVideoLength)));
		videoTimeCurr.setText(time);
	}

	/**
	 * The first call of a gesture reads the window brightness; a negative value (no override)
	 * starts from 0.5. Values are clamped to 0.1..1. Example: 0.5 + 0.1 = 0.6 with a 200 px full
	 * bar makes the bar 120 px.
	 */
	private void onBrightnessSlide(float addBrightness) {
		LogUtil.d(TAG, "***** onBrightnessSlide() called" + ",percent:" + addBrightness);
		if (mBrightness == -1f) {
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness < 0.00f) {
				mBrightness = 0.50f;
			}
			mOperationBg.setImageResource(R.drawable.video_brightness_bg);
			// 显示
			displayCenterInfoLayout(0);
		}
		mBrightness += addBrightness;
		if (mBrightness > 1.0f) {
			mBrightness = 1.0f;
		} else if (mBrightness <= 0) {
			// 跟原生播放器一样,亮度不允许为0!否则得跳转到系统屏幕亮度调整页面
			mBrightness = 0.1f;
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		lpa.screenBrightness = mBrightness;
		getWindow().setAttributes(lpa);
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
		mOperationPercent.setLayoutParams(lp);
	}

	/**
	 * The first call of a gesture reads the stream volume and shows the overlay. Example: max 15,
	 * volume 7, raise → 8; a 200 px full bar gives 200*8/15 = 106 px, multiplied before the
	 * integer divide.
	 */
	private void onVolumeSlide(int addVol) {
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0) {
				mVolume = 0;
			}
			// 显示
			mOperationBg.setImageResource(R.drawable.video_volumn_bg);
			displayCenterInfoLayout(0);
		}
		// 变更声音
		mVolume += addVol;
		if (mVolume > mMaxVolume) {
			mVolume = mMaxVolume;
		} else if (mVolume < 0) {
			mVolume = 0;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
		// 变更进度条
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = findViewById(R.id.operation_full).getLayoutParams().width * mVolume / mMaxVolume;
		mOperationPercent.setLayoutParams(lp);
	}

	// type 0:音量/亮度布局, type 1:进度布局
	private void displayCenterInfoLayout(int type) {
		if (type == 0) {
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
			mTimeChangedLayout.setVisibility(View.GONE);
		} else if (type == 1) {
			mTimeChangedLayout.setVisibility(View.VISIBLE);
			mVolumeBrightnessLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing makes the list visible and slides it in from x220 while the control bar hides.
	 * Hiding passes the slide-out to displayVideoControlBar, whose show-animation end listener
	 * sets the list GONE.
	 */
	protected void displayFullVideoList(final int visibility) {
		int width = res.getDimensionPixelSize(R.dimen.x220);
		if (visibility == View.VISIBLE) {
			videoListLayout.setVisibility(View.VISIBLE);
			ObjectAnimator anim = ObjectAnimator.ofFloat(videoListLayout, "translationX", width, 0);
			displayVideoControlBar(false, true, anim);
		} else {
			ObjectAnimator anim = ObjectAnimator.ofFloat(videoListLayout, "translationX", 0, width);
			displayVideoControlBar(true, true, anim);
		}
	}
	/** VLC需要添加的Activity回调方法 */
	@Override
	public void notifyWIFIState(boolean isConn, String msg) {
	}

	/**
	 * True on WiFi; otherwise the stored MOBILE_PLAY_ABLE preference, false by default.
	 */
	private boolean checkIsOpenMobliePlay() {
		return NetworkUtil.isWIFI(this) ? true : (Boolean) SharedPreferencesUtil.getParam(this, "MOBILE_PLAY_ABLE", false);
	}

	/** VLC视频相关 */
	@Override
	public void setDestory(boolean isDestory) {
		this.isDestory = isDestory;
	}

	/**
	 * Setting once makes the next buffering start or onPlaying read the new duration; controls
	 * stay disabled and the seek bar range is 0 until then.
	 */
	private void resetTipState() {
		once = true;
		updateControlBarState(false);
		tipsLayout.setVisibility(View.VISIBLE);
		tipsTitle.setText("正在加载...");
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
		// 开始缓冲
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			LogUtil.d(TAG, "************视频开始缓冲");
			if (once) {
				// 视频正式开始
				currVideoLength = mVtmVideo.getDuration();
				LogUtil.w(TAG, "************视频开始缓冲,视频长度:" + currVideoLength + "ms");
				mSeekBar.setMax((int) currVideoLength);
				videoTimeMax.setText(TimeUtil.millisToString(currVideoLength));
				// A position saved in onPause is shown on the bar once, then cleared below so
				// later buffering does not reuse it.
				if (pausePosition > 0) {
					mSeekBar.setProgress((int) pausePosition);
					videoTimeCurr.setText(TimeUtil.millisToString(pausePosition));
				}
				once = false;
			}
			// 启用控制条
			updateControlBarState(true);
			// 清除暂停位置
			pausePosition = 0;
			circlePb.setProgress(0);
			if (isVideoPlaying()) {
				mVtmVideo.pause();
			}
			tipsLayout.setVisibility(View.VISIBLE);
			break;
		// 缓冲结束
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (!isActivityPause) {
				LogUtil.d(TAG, "************视频缓冲完成,即将播放!");
				mVtmVideo.start();
				// 更新各UI控件为播放状态
				onPlaying();
			} else {
				LogUtil.w(TAG, "************视频缓冲完成,但是当前Activity已经不在栈顶!");
			}
			tipsLayout.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			if (!isVideoPlaying()) {
				LogUtil.d(TAG, "************视频正在缓冲，速度：" + extra + " Kb/s");
				tipsTitle.setText(getString(R.string.txt_video_buffering));
			}
			break;
		}
		return true;
	}

	/**
	 * Exceptions from isPlaying are treated as not playing.
	 */
	private boolean isVideoPlaying() {
		boolean playing = false;
		try {
			playing = mVtmVideo.isPlaying();
		} catch (Exception e) {
		}
		return playing;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (percent != lastParcent && percent % 5 == 0) {
			LogUtil.d(TAG, "************视频正在缓冲，已完成：" + percent + "%");
			lastParcent = percent;
		}
		circlePb.setProgress(percent);

		if (percent > 0 && pb.getVisibility() == View.VISIBLE) {
			pb.setVisibility(View.GONE);
			tipsTitle.setText("正在加载...");
		}
	}

	@Override
	protected void initViews() {
		mVtmVideo = (VideoView) findViewById(R.id.buffer);
		mVtmVideoLayout = (RelativeLayout) findViewById(R.id.video_group);
		tipsLayout = findViewById(R.id.tips_group);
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

	/** VLC视频相关 */
	@Override
	protected void initVideoControlBar() {
		// 把控制层关联上界面
		videoControlBar = findViewById(R.id.video_control_small);
		btnFullScreen = (ImageView) videoControlBar.findViewById(R.id.video_player_size_small);
		btnFullScreen.setOnClickListener(this);
		videoTimeCurr = (TextView) videoControlBar.findViewById(R.id.video_player_time_small);
		videoTimeMax = (TextView) videoControlBar.findViewById(R.id.video_player_length_small);
		videoPlaySpeed = (TextView) videoControlBar.findViewById(R.id.video_player_speed);
		videoPlaySpeed.setOnClickListener(this);
		// 倍速选择器
		speedLayout = (LinearLayout) findViewById(R.id.video_player_speed_layout);
		speedSeletor1 = (TextView) speedLayout.findViewById(R.id.video_player_speed_1);
		speedSeletor2 = (TextView) speedLayout.findViewById(R.id.video_player_speed_2);
		speedSeletor3 = (TextView) speedLayout.findViewById(R.id.video_player_speed_3);
		// Must hold exactly three views, matching the three non-current entries of SPEEDS.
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

	@Override
	protected void displayVideoControlBar(boolean isShow, boolean isAnim, ObjectAnimator outerAnim) {
		LogUtil.d("Animation/Debug", "isAnimation:" + isAnimating);
		if (isAnimating) {
			LogUtil.w("Animation/Debug", "动画正在进行，请勿频繁点击！");
		} else {
			float height;
			height = getResources().getDimensionPixelSize(R.dimen.control_bar_height_normal);
			if (isFullScreen) {
				height = getResources().getDimensionPixelSize(R.dimen.control_bar_height_full);
			}
			if (isShow && videoControlBar.getVisibility() != View.VISIBLE) {
				videoControlBar.setVisibility(View.VISIBLE);
				if (isFullScreen) {
					fullTitlebar.setVisibility(View.VISIBLE);
				}
				updateLastOperatTime();
				if (isAnim) {
					// The bar rises from one bar height below its place while the title bar drops
					// from above; outerAnim, if given, runs in the same set.
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(videoControlBar, "translationY", new float[] { height, 0 });
					ObjectAnimator animator2 = ObjectAnimator.ofFloat(fullTitlebar, "translationY", new float[] { -height, 0 });
					AnimatorSet animSet = new AnimatorSet();
					if (outerAnim != null) {
						animSet.play(animator1).with(animator2).with(outerAnim);
					} else {
						animSet.play(animator1).with(animator2);
					}
					animSet.setDuration(300);
					animSet.start();
					LogUtil.d("Animation/Debug", "动画开始" + System.currentTimeMillis());
					isAnimating = true;
					animSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							LogUtil.d("Animation/Debug", "动画结束:" + System.currentTimeMillis());
							isAnimating = false;
							if (outerAnim != null) {
								// 隐藏视频列表
								videoListLayout.setVisibility(View.GONE);
							}
						}
					});
				} else {
					isAnimating = false;
				}
			} else {
				// The speed selector always closes when the bar hides.
				speedLayout.setVisibility(View.GONE);
				if (isAnim) {
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(videoControlBar, "translationY", new float[] { 0, height });
					ObjectAnimator animator2 = ObjectAnimator.ofFloat(fullTitlebar, "translationY", new float[] { 0, -height });
					AnimatorSet animSet = new AnimatorSet();
					if (outerAnim != null) {
						animSet.play(animator1).with(animator2).with(outerAnim);
					} else {
						animSet.play(animator1).with(animator2);
					}
					animSet.setDuration(300);
					animSet.start();
					LogUtil.d("Animation/Debug", "动画开始" + System.currentTimeMillis());
					isAnimating = true;
					animSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							LogUtil.d("Animation/Debug", "动画结束:" + System.currentTimeMillis());
							isAnimating = false;
							videoControlBar.setVisibility(View.GONE);
							if (isFullScreen) {
								fullTitlebar.setVisibility(View.GONE);
							}
						}
					});
				} else {
					isAnimating = false;
					videoControlBar.setVisibility(View.GONE);
					if (isFullScreen) {
						fullTitlebar.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected void requestData(int type) {

	}

	@Override
	protected void onRequestSuccess(int type, String result) {

	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {

	}

	@Override
	protected void loadForVtmPlayer() {
		// 重置Handler,移除进度监听消息
		mCommonHandler.removeMessages(PROGRESS_CHANGED);
		uri = Uri.parse(mDownloadInfo.getFileSavePath());
		mVtmVideo.setVideoURI(uri);
		if (isFirst) {
			mVtmVideo.requestFocus();
			mVtmVideo.setOnInfoListener(this);
			mVtmVideo.setOnBufferingUpdateListener(this);
			mVtmVideo.setOnPreparedListener(myOnPreparedListener);
			isFirst = false;
		}
		resetTipState();
	}

	@Override
	protected void initPlayer(String path, boolean needSkip) {
	}

	/**
	 * Also sets the control bar's enabled state on every call, and hides the bar without animation
	 * when not playable.
	 */
	private boolean isPlayable() {
		boolean isAble = isOfflineVideo || !isOfflineMode || checkIsOpenMobliePlay();
		if (!isAble) {
			displayVideoControlBar(false, false, null);
		}
		updateControlBarState(isAble);
		return isAble;
	}

	@Override
	protected void onPlaying() {
		LogUtil.d(TAG, "************设置视频信息");
		long length = mVtmVideo.getDuration();
		LogUtil.d(TAG, "************视频长度:" + length + "ms");
		if (once && length > 0) {
			mSeekBar.setMax((int) length);
			videoTimeMax.setText(TimeUtil.millisToString(length));
			once = false;
		}
		btnPlayPause.setImageResource(R.drawable.vlc_pause_big_selector);
		btnPlayPause.setContentDescription(getString(R.string.flag_uncheck));
		mCommonHandler.removeMessages(ROTATION);
		mCommonHandler.sendEmptyMessage(ROTATION);
		mCommonHandler.removeMessages(PROGRESS_CHANGED);
		mCommonHandler.sendEmptyMessage(PROGRESS_CHANGED);
	}

	@Override
	protected void endReached(boolean isAuto) {
		String tips = "当前视频播放结束";
		showToast(tips);
		LogUtil.w(TAG, "************" + tips);
		if (isFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isFullScreen = false;
		}
		setTextTips(getString(R.string.vlc_course_complete), true);
	}

	@Override
	protected void updateControlBarState(boolean enabled) {
		mSeekBar.setEnabled(enabled);
		btnPlayPause.setEnabled(enabled);
		btnNext.setEnabled(enabled);
	}

	@Override
	protected void setTextTips(String tip, boolean needStopPlayer) {
		tipsLayout.setVisibility(View.VISIBLE);
		tipsTitle.setText(tip);
		pb.setVisibility(View.GONE);
		circlePb.setVisibility(View.GONE);
		if (needStopPlayer) {
			mCommonHandler.removeMessages(PROGRESS_CHANGED);
			mVtmVideo.stopPlayback();
		}
	}

	/**
	 * The time layout takes priority over the volume/brightness layout. The 200 ms fade and shrink
	 * to 40% is undone at the end so the next show appears at full size and opacity.
	 */
	protected void animationHideCenterLayout() {
		currCenterLayout = null;
		if (mTimeChangedLayout.getVisibility() == View.VISIBLE) {
			currCenterLayout = mTimeChangedLayout;
		} else if (mVolumeBrightnessLayout.getVisibility() == View.VISIBLE) {
			currCenterLayout = mVolumeBrightnessLayout;
		} else {
			return;
		}
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(currCenterLayout, "alpha", new float[] { 1, 0 });
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(currCenterLayout, "scaleX", new float[] { 1, 0.4f });
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(currCenterLayout, "scaleY", new float[] { 1, 0.4f });
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(animator1).with(animator2).with(animator3);
		animSet.setDuration(200);
		animSet.start();
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				currCenterLayout.setVisibility(View.GONE);
				currCenterLayout.setAlpha(1);
				currCenterLayout.setScaleX(1);
				currCenterLayout.setScaleY(1);
			}
		});
	}

	/**
	 * Each prepare supplies the player instance and reapplies the chosen speed, so a speed
	 * survives episode switches.
	 */
	private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// 保存播放器实例
			currMediaPlayer = mp;
			// 设置播放倍速
			mp.setPlaybackSpeed(currPlaySpeed);
		}
	}

	/**
	 * The label uses Float's text form, e.g. 2 becomes "2.0倍速" and 1.25 becomes "1.25倍速".
	 */
	private class OnSpeedClickListener implements View.OnClickListener {
		private float speed;

		public OnSpeedClickListener(float speed) {
			this.speed = speed;
		}

		@Override
		public void onClick(View v) {
			updatePlaySpeed(speed);
			videoPlaySpeed.setText(new StringBuilder().append(speed).append("倍速").toString());
			speedLayout.setVisibility(View.GONE);
		}
	}
}

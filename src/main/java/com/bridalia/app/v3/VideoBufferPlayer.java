/*
 * Streams a fixed list of four video URLs one after another in a Vitamio VideoView. It shows
 * connecting and buffering tips, a control bar that hides itself, portrait/fullscreen switching,
 * and horizontal-swipe seeking in fullscreen. The usual flow is initPlayer, then buffering-start
 * and buffering-end events in onInfo, then onPlaying, then the self-rescheduling progress loop,
 * then endReached, then initPlayer for the next URL. mCommonHandler runs all timers: message 0
 * hides the bar, 2 hides the seek readout, plus the progress-refresh and orientation messages. The
 * shared flags once, isFullScreen, isDraging, isAnimating and pausePosition tie these callbacks
 * together.
 */
package com.bridalia.app.v3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.DisplayUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.views.CircleProgressBar;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vitamio缓冲式在线播放<br>
 * 功能：横竖屏切换、播放进度显示、手势调节进度
 */
public class VideoBufferPlayer extends BasePlayerActivity {
	
	/**
	 * Every playback command and every duration or position query goes through this view.
	 */
	private VideoView mVtmVideo;
	private ViewGroup mVtmVideoLayout;

	private View tipsLayout;
	private TextView tipsTitle;
	private CircleProgressBar circlePb;
	private ProgressBar pb;
	private View mTimeChangedLayout;
	private ImageView mTimeChangedImg;
	private TextView mTimeChangedTxt;
	
	protected View videoControlBar;
	protected ImageView playPauseBtn;
	protected ImageView playNextBtn;
	protected ImageView fullImg;
	protected SeekBar mSeekBar;
	protected TextView videoTimeCurr;
	protected TextView videoTimeMax;
	
	protected View fullTitlebar;
	protected TextView fullTitle;
	protected ImageView fullBack;

	/**
	 * currVideoIndex only ever increases, in endReached. Once it passes the last entry, every
	 * later end or next press takes the "no more" branch.
	 */
	private List<String> videoList;
	private int currVideoIndex = 0;
	
	private ContentResolver mContentResolver;
    private int mMaxVolume;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// When the check fails, this returns before the layout, player or observer are set up.
		if (!LibsChecker.checkVitamioLibs(this)){
			return;
		}
		setContentView(R.layout.videobuffer);
		super.init();
		
		videoList = new ArrayList<String>(0);
		// i runs from 1 to 4, giving four entries. Index 0 is opened with isFirst true, so the
		// player listeners are attached only that once.
		for (int i = 1; i < 5; i++) {
			videoList.add("http://videos.example/ui"+i+".mp4");
		}
		initPlayer(videoList.get(currVideoIndex), true);
        
		//检测屏幕旋转开关
		mContentResolver = getContentResolver();
        // notifyForDescendants is true; each change of the auto-rotate setting re-applies the
        // orientation rule through message MSG_CHECK_ORIENTATION.
        mContentResolver.registerContentObserver(Settings.System
                .getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                autoRotateObserver);
        
        // onTouch on the video layout feeds this detector. Its listener handles tap toggling and
        // swipe seeking.
        vlcGestureDetector = new GestureDetector(this,onGestureListener);
	}
	
	/**
	 * Type 1 shows the seek readout during a horizontal drag. Type 0 hides it at once, unlike
	 * animationHideCenterLayout, which fades it out.
	 */
	private void displayCenterInfoLayout(int type) {
		if(type==0){ // 隐藏
			mTimeChangedLayout.setVisibility(View.GONE);
		}else if(type==1){ // 进度
			mTimeChangedLayout.setVisibility(View.VISIBLE);
		}    		
	}
	
	@Override
	protected void initViews() {
		mVtmVideo = (VideoView) findViewById(R.id.buffer);
		mVtmVideoLayout = (RelativeLayout)findViewById(R.id.video_group);
		tipsLayout = findViewById(R.id.tips_group);
		mVtmVideoLayout.setOnTouchListener(this);
		tipsTitle = (TextView)findViewById(R.id.tips_title);
		circlePb = (CircleProgressBar)findViewById(R.id.down_circle_progress);
		pb = (ProgressBar)findViewById(R.id.loading_pb);
		
		mTimeChangedLayout = findViewById(R.id.vlc_time_changed_layout);
		mTimeChangedImg = (ImageView)findViewById(R.id.vlc_time_changed_img);
		mTimeChangedTxt = (TextView)findViewById(R.id.vlc_time_changed_txt);
		
		findViewById(R.id.control_back).setOnClickListener(this);
		
		initVideoControlBar();
		
		fullTitlebar = findViewById(R.id.video_full_title);
		fullTitle = (TextView)fullTitlebar.findViewById(R.id.vtm_full_title);
		
		fullBack = (ImageView)fullTitlebar.findViewById(R.id.vtm_full_back);
		fullBack.setOnClickListener(this);
	}
	
	@Override
	protected void updateLastOperatTime() {
		lastOperatTime = System.currentTimeMillis();
		mCommonHandler.removeMessages(0);
		mCommonHandler.sendEmptyMessageDelayed(0, 4000);
	}

	@Override
	protected void displayVideoControlBar(boolean isShow,boolean isAnim, ObjectAnimator outerAnim) {
		
		LogUtil.d("Animation/Debug", "isAnimation:"+isAnimating);
		if(isAnimating){
			LogUtil.w("Animation/Debug", "动画正在进行，请勿频繁点击！");
			return;
		}
		
		// Slide distance in pixels. On show, the bar moves from +height (below) to 0 and the title
		// bar from -height to 0; hiding reverses this.
		float height = getResources().getDimensionPixelSize(R.dimen.control_bar_height_normal);
		if (isShow) { // 需要显示
			videoControlBar.setVisibility(View.VISIBLE);
			if (isFullScreen) {
				fullTitlebar.setVisibility(View.VISIBLE);
			}
            updateLastOperatTime();
            
            if(isAnim){
            	ObjectAnimator animator1 = null;
            	ObjectAnimator animator2 = null;
                animator1 = ObjectAnimator.ofFloat(videoControlBar, "translationY", new float[] { height, 0 });
                animator2 = ObjectAnimator.ofFloat(fullTitlebar, "translationY", new float[] {-height,0});
            	
            	AnimatorSet animSet = new AnimatorSet();
				animSet.play(animator1).with(animator2);
				animSet.setDuration(300);
				animSet.start();
				LogUtil.d("Animation/Debug", "动画开始"+System.currentTimeMillis());
				// The listener is added right after start() on the UI thread, before any frame
				// runs, so it still sees the end of the 300 ms set and clears the flag.
				isAnimating = true;
				animSet.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						LogUtil.d("Animation/Debug", "动画结束:"+System.currentTimeMillis());
						isAnimating = false;
					}
				});
            }else{
            	// Translations are reset to 0 so bars left offset by an earlier animated hide
            	// reappear in place.
            	isAnimating = false;
            	videoControlBar.setTranslationY(0);
            	fullTitlebar.setTranslationY(0);
            }
    		         
		}  else { // 需要隐藏
			
			if(isAnim){ // 需要动画
				ObjectAnimator animator1 = null;
            	ObjectAnimator animator2 = null;
            	animator1 = ObjectAnimator.ofFloat(videoControlBar, "translationY", new float[] { 0, height });
            	animator2 = ObjectAnimator.ofFloat(fullTitlebar, "translationY", new float[] { 0, -height });
            	
            	AnimatorSet animSet = new AnimatorSet();
				animSet.play(animator1).with(animator2);
				animSet.setDuration(300);
				animSet.start();
				LogUtil.d("Animation/Debug", "动画开始"+System.currentTimeMillis());
				isAnimating = true;
				animSet.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						LogUtil.d("Animation/Debug", "动画结束:"+System.currentTimeMillis());
						isAnimating = false;
						videoControlBar.setVisibility(View.GONE);
						if (isFullScreen) {
							fullTitlebar.setVisibility(View.GONE);
						}
					}
				});
			}else{ // 不需要动画
				isAnimating = false;
				videoControlBar.setVisibility(View.GONE);
				if (isFullScreen) {
					fullTitlebar.setVisibility(View.GONE);
				}
			}
		} 
	}

	@Override
	protected void initVideoControlBar() {
		videoControlBar = findViewById(R.id.video_control_small);
		fullImg = (ImageView)videoControlBar.findViewById(R.id.video_player_size_small);
		fullImg.setOnClickListener(this);
		videoTimeCurr = (TextView)videoControlBar.findViewById(R.id.video_player_time_small);
		videoTimeMax = (TextView)videoControlBar.findViewById(R.id.video_player_length_small);

		mSeekBar = (SeekBar) videoControlBar.findViewById(R.id.video_player_seekbar_small);
	    mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
	    
	    playPauseBtn = (ImageView)videoControlBar.findViewById(R.id.video_player_playpause_small);
	    playPauseBtn.setOnClickListener(this);
	    
	    playNextBtn = (ImageView)videoControlBar.findViewById(R.id.video_player_next_small);
		playNextBtn.setOnClickListener(this);
	}

	@Override
	protected void onPlaying() {
		LogUtil.d("Z-Player", "************设置视频信息");
		long length = mVtmVideo.getDuration();
		LogUtil.d("Z-Player", "************视频长度:" + length + "ms");
		if (once && length>0) {
			mSeekBar.setMax((int)length);
			videoTimeMax.setText(TimeUtil.millisToString(length));
			once = false;
		}
		playPauseBtn.setImageResource(R.drawable.vlc_pause_big_selector);
		// The content description doubles as the play/pause state that onClick reads: flag_uncheck
		// means playing.
		playPauseBtn.setContentDescription(this.getString(R.string.flag_uncheck));
		
		// 根据屏幕方向设置
		mCommonHandler.removeMessages(MSG_CHECK_ORIENTATION);
		// Pending copies are removed before sending, so only one orientation check and one
		// progress loop are queued.
		mCommonHandler.sendEmptyMessage(MSG_CHECK_ORIENTATION);
		
		// 进度更新
		mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
		LogUtil.d("Z-Player", "开启进度监听-onPlaying");
		mCommonHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
		
		updateLastOperatTime();  
	}
	
	/**
	 * Fades and shrinks the readout to zero over 300 ms, then hides it and restores alpha and
	 * scale to 1. The next displayCenterInfoLayout(1) therefore shows it full size. Does nothing
	 * if it is already hidden.
	 */
	protected void animationHideCenterLayout() {
		if(mTimeChangedLayout.getVisibility()==View.VISIBLE){
			ObjectAnimator animator1 = null;
        	ObjectAnimator animator2 = null;
        	ObjectAnimator animator3 = null;
        	
        	
        	animator1 = ObjectAnimator.ofFloat(mTimeChangedLayout,
        			"alpha",
        			new float[] { 1, 0 });
        	animator2 = ObjectAnimator.ofFloat(mTimeChangedLayout,
        			"scaleX",
        			new float[] { 1, 0 });
        	animator3 = ObjectAnimator.ofFloat(mTimeChangedLayout,
        			"scaleY",
        			new float[] { 1, 0 });
        	
        	AnimatorSet animSet = new AnimatorSet();
			animSet.play(animator1).with(animator2).with(animator3);
			animSet.setDuration(300);
			animSet.start();
			animSet.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation) {
					mTimeChangedLayout.setVisibility(View.GONE);
					mTimeChangedLayout.setAlpha(1f);
					mTimeChangedLayout.setScaleX(1f);
					mTimeChangedLayout.setScaleY(1f);
				}
			});
		}
	}

	@Override
	protected void endReached(boolean isAuto) {
		LogUtil.w("Z-Player", "************当前视频播放结束");
		currVideoIndex++;
		if(currVideoIndex<videoList.size()){
			// With isFirst false, the listeners attached on the first call stay in place; only the
			// URI and the tip state change.
			initPlayer(videoList.get(currVideoIndex), false);
			showToast("播放下一节");
		}else{
			if(isAuto){ // 是自动播放到结尾
				LogUtil.w("Z-Player", "************停止播放");
				mVtmVideo.stopPlayback();
				updateControlBarState(false);
				setTextTips("视频播放完成", false);
			}else{
				showToast("没有更多视频了");
			}
		}		
	}

	@Override
	protected void updateControlBarState(boolean enabled) {
		mSeekBar.setEnabled(enabled);
		playPauseBtn.setEnabled(enabled);
		playNextBtn.setEnabled(enabled);
	}

	@Override
	protected void setTextTips(String tip, boolean isError) {
		// Both spinners are hidden so a static message is not shown as if still loading.
		tipsLayout.setVisibility(View.VISIBLE);
		tipsTitle.setText(tip);  
		pb.setVisibility(View.GONE); 
		circlePb.setVisibility(View.GONE);
	}
	
	/**
	 * 视频播放状态监听回调
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// On the first buffering of a video, the duration is stored in currVtmVideoLength, which
		// is the upper clamp for swipe seeking.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START: // 开始缓存视频
			LogUtil.d("Z-Player", "************视频开始缓冲");
			if (once) {  
				currVtmVideoLength = mVtmVideo.getDuration();
				LogUtil.w("Z-Player", "************视频开始缓冲,视频长度:" + currVtmVideoLength + "ms");
				mSeekBar.setMax((int)currVtmVideoLength);
				videoTimeMax.setText(TimeUtil.millisToString(currVtmVideoLength));
				// After a pause, the seek bar and time label are restored to the position saved in
				// onPause.
				if (pausePosition > 0L){
					mSeekBar.setProgress((int)pausePosition);
					videoTimeCurr.setText(TimeUtil.millisToString(pausePosition));
				}
				
				once = false;
			}
			updateControlBarState(true);
			// Cleared so a later buffering event in the same session does not reapply the old
			// position.
			pausePosition = 0L;
			circlePb.setProgress(0);
			// Playback is held while buffering; the buffering-end case below starts it again.
			if(mVtmVideo.isPlaying()){
				mVtmVideo.pause();
			}
			tipsLayout.setVisibility(View.VISIBLE); 
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END: // 缓存完成
			
			// isActivityPause blocks auto-start after onPause. onResume then starts playback
			// itself when it is not buffering.
			if(!isActivityPause){ // Activity正在栈顶才可以播放
				LogUtil.d("Z-Player", "************视频缓冲完成,即将播放!");
				mVtmVideo.start();
				onPlaying();
			}else{
				LogUtil.w("Z-Player", "************视频缓冲完成,但是当前Activity已经不在栈顶!");
			}
			
			tipsLayout.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED: // 下载速度
			// The buffering text is reapplied only while stopped, so a rate event during playback
			// leaves the tips alone.
			if (!mVtmVideo.isPlaying()) {
				LogUtil.d("Z-Player", "************视频正在缓冲，速度：" + extra + " Kb/s");
				tipsTitle.setText(getString(R.string.txt_video_buffering)); 
			}
			break;
		}
		// Returning true marks every info event as handled, including the ones not matched.
		return true;
	}
	
	/**
	 * 视频缓冲状态监听回调
	 */
	private int lastParcent = 0;
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
		// Logs only multiples of 5 that differ from the last logged value. For example, the
		// sequence 10, 10, 11, 15 logs 10 and 15.
		if(percent!=lastParcent && percent%5==0){
			LogUtil.d("Z-Player", "************视频正在缓冲，已完成：" + percent + "%");
			lastParcent = percent;
		}
		circlePb.setProgress(percent);
		// The first nonzero percent swaps the indeterminate spinner for the buffering text. The
		// visibility check makes this happen once per resetTipState.
		if(percent > 0 && pb.getVisibility() == View.VISIBLE){
			pb.setVisibility(View.GONE);  
			tipsTitle.setText(getString(R.string.txt_video_buffering));  
		} 	
	}

	/**
	 * 计时器传递过来的消息
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mCommonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After a manual toggle, the auto-rotate rule is reapplied 2000 ms later. If
			// auto-rotate is on, the sensor then takes over again.
			case MSG_CHECK_ORIENTATION_DELAY: // 延时按屏幕方向设置
				Message msgNew = Message.obtain();
				msgNew.what = MSG_CHECK_ORIENTATION;
				sendMessageDelayed(msgNew,2000);
				break;
			case 2: // 设置中间界面消失
				animationHideCenterLayout();
				break;
			case 0: // 设置UI层隐藏
				// Guards against a stale timer. For example, the last action at 1000 ms and a
				// message handled at 4500 ms gives 3500 < 4000, so the bar stays.
				if(System.currentTimeMillis() - lastOperatTime < 4000){
                    break;
				}
				try {
					// While buffering, hiding is put off by rearming the 4 s timer. If the call
					// throws, the exception is printed and the bar is hidden anyway.
					if(mVtmVideo.isBuffering()){
						updateLastOperatTime();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				displayVideoControlBar(false,true,null);
				break;
			case MSG_REFRESH_PROGRESS: // 更新播放进度
				
				// While the duration is unknown or a gesture drag is running, this returns without
				// rescheduling. The loop then stays stopped until MSG_REFRESH_PROGRESS is sent again, for
				// example by onPlaying or the play button.
				if(mVtmVideo.getDuration()<=0 || isDraging){  // 没有进度
					break;
				}
				
				// The loop runs every 180 ms, but position logging is throttled to once per 2000
				// ms.
				if((System.currentTimeMillis()-lastListenerTime)>2000){
					LogUtil.i("Z-Player", "正在监听播放进度:"+mVtmVideo.getCurrentPosition());
					lastListenerTime = System.currentTimeMillis();
				}
				
				videoTimeCurr.setText(TimeUtil.millisToString(mVtmVideo.getCurrentPosition()));
			    mSeekBar.setProgress((int)mVtmVideo.getCurrentPosition());
			    // Remaining time in ms. For example, duration 60000 and position 59800 give 200,
			    // under 360; if the player has stopped, this counts as the end.
			    long time = mVtmVideo.getDuration()-mVtmVideo.getCurrentPosition();
			    // Natural end is detected here rather than by a completion callback: once under
			    // 360 ms remain and the player has stopped, the video counts as finished and the
			    // loop is not rescheduled. Otherwise the loop posts itself again every 180 ms, so
			    // only one MSG_REFRESH_PROGRESS should be pending, which is why senders remove it first.
			    if(time<360 && !mVtmVideo.isPlaying()){ // Hack 播放自动结束
			    	endReached(true);
			    }else{
			    	sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 180);	
			    }
				break;
			case MSG_CHECK_ORIENTATION: // 设置屏幕方向
				// 获取屏幕方向
				if(getSystemGravity()==1){
					// 系统开关已经打开
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				 }else{
					if(isFullScreen){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 进度拖动监听
	 */
	private long lastListenerTime = 0L;
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Holds the last finger-set position. It starts at 0, persists across drags, and is what
		// seekTo uses on release.
		private int progress = 0; 
		public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) {
			// The refresh loop's setProgress calls pass fromUser false. Only finger moves update
			// the label and restart the hide timer.
			if (fromUser) { 
				this.progress = progress;
				LogUtil.d("Z-Player", "onProgressChanged progress:"+progress);
				videoTimeCurr.setText(TimeUtil.millisToString(progress));
				updateLastOperatTime();
			}
		}

		public void onStartTrackingTouch(SeekBar seekbar) {
			LogUtil.d("Z-Player", "onStartTrackingTouch progress:"+progress);
			// The loop stops so it cannot move the thumb out from under the finger.
			mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
		}

		public void onStopTrackingTouch(SeekBar seekbar) {
			LogUtil.d("Z-Player", "onStopTrackingTouch progress:"+progress);
			try {
				// Progress updates stopped in onStartTrackingTouch are restarted here while playing.
				mVtmVideo.seekTo(progress);
				videoTimeCurr.setText(TimeUtil.millisToString(progress));
				if(mVtmVideo.isPlaying()){
					mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
					mCommonHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 屏幕旋转状态监听回调
	 */
	private ContentObserver autoRotateObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange); 
            mCommonHandler.sendEmptyMessage(MSG_CHECK_ORIENTATION);
        }
    };
    
    private GestureDetector vlcGestureDetector;
    private Uri uri;
    // 上次操作的时间
    private long lastOperatTime = 0l;
    // 滑动方向：-1未定，0水平，1垂直
    private int scrollDirection;
    private boolean isStartFromLeft = false;
	
    /**
	 * 手势滑动监听
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener(){

		@Override
		public boolean onDown(MotionEvent e) {
			LogUtil.d("onTouch/Debug","onDown-->"+e.getX()+", "+e.getY());
	        if (e.getX() > getScreenHeight() / 2){ // 屏幕右侧
	        	isStartFromLeft = false;
	        }else{ // 屏幕左侧
	        	isStartFromLeft = true;
	        }
	        
	        scrollDirection = -1;
	        forwardTime = 0;
			forwardTargetTime = 0;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			LogUtil.d("onTouch/Debug","**********onShowPress called");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			LogUtil.d("onTouch/Debug","**********onSingleTapUp called");
			// A tap flips the bar's visibility with animation; during a running slide the call is
			// dropped.
			displayVideoControlBar(videoControlBar.getVisibility()!=View.VISIBLE,true,null);
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// Swipes count only in fullscreen and not while buffering.
			if(!isFullScreen){  // 不是全屏
				return false;
			}
			
			if(mVtmVideo.isBuffering()){ // 缓冲期间屏蔽滑动事件
				return false;
			}
			
			// The direction locks on the first clear move: more than 15 px on one axis and over
			// twice the other. A vertical lock does nothing here except block horizontal seeking
			// for the rest of the gesture.
			if(scrollDirection==-1){ // 尚未设置方向
				if((Math.abs(distanceX)>15 && Math.abs(distanceX)>Math.abs(distanceY)*2)){
					scrollDirection = 0;
					LogUtil.d("onTouch/Debug","******正在水平滑动!!");
					displayCenterInfoLayout(1);
				}else if(Math.abs(distanceY)>15 && Math.abs(distanceY)>Math.abs(distanceX)*2){
					scrollDirection=1;
					LogUtil.d("onTouch/Debug","******正在垂直滑动!!");
				}
			}
			
			// Even after a horizontal lock, moves of 2 px or less, or diagonal ones, are skipped.
			if((Math.abs(distanceX)>2 && Math.abs(distanceX)>Math.abs(distanceY)*2)&&scrollDirection==0){ // 进度拖动
				isDraging = true;
				LogUtil.d("onTouch/Debug","进度拖拽:distanceX:"+distanceX+",distanceY:"+distanceY);
				// distanceX is previous x minus current x, so a rightward drag is negative and
				// raises forwardTime. For example, three events of -10 px give 30.
				forwardTime = forwardTime-distanceX;
				LogUtil.d("onTouch/Debug","forwardTime:"+forwardTime);
				displayVlcTimeChanged(forwardTime);
			}	

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LogUtil.d("onTouch/Debug","**********onLongPress called");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			LogUtil.d("onTouch/Debug","**********onFling called");
			return false;
		}
		
	};
	
    /**
     * forwardTime is the summed drag in px for the current gesture. forwardTargetTime is the ms
     * target committed on ACTION_UP.
     */
    private float forwardTime = 0;
    private long forwardTargetTime = 0;
    private long currVtmVideoLength = 0L;
    private long lastTime = 0;
    /**
     * Each px of drag is 200 ms from the current position. For example, forwardTime 30 at 10000 ms
     * gives 16000. The target is clamped to 0..currVtmVideoLength; while that length is still 0,
     * any positive target clamps to 0.
     */
    private void displayVlcTimeChanged(double modifyTime) {
    	updateLastOperatTime();
    	// 设置目标进度
        forwardTargetTime = (long)(mVtmVideo.getCurrentPosition()+modifyTime*200);
        if(forwardTargetTime < 0){
        	forwardTargetTime = 0L;
        }else if(forwardTargetTime>currVtmVideoLength){
        	forwardTargetTime = currVtmVideoLength;
        }
        LogUtil.d("onTouch/Debug", "modifyTime:"+modifyTime);
        LogUtil.d("onTouch/Debug", "modifyTime:"+forwardTargetTime+" / "+currVtmVideoLength);
        lastTime = forwardTargetTime;
        // 跳到目标进度
        mSeekBar.setProgress((int)forwardTargetTime);
        String time = TimeUtil.millisToString(forwardTargetTime);
        // The icon follows the sign of the total drag, not the change from the previous target.
        if(modifyTime>=0){ // 快进
        	mTimeChangedImg.setImageResource(R.drawable.video_time_forward_bg); 
        }else{ // 快退
        	mTimeChangedImg.setImageResource(R.drawable.video_time_back_bg);
        }
        mTimeChangedTxt.setText(new StringBuilder(time).append(" / ").append(TimeUtil.millisToString(currVtmVideoLength)));
        videoTimeCurr.setText(time);
	}
    
    private int mVolume = -1; // 音量
	private float mBrightness = -1f; // 亮度

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			LogUtil.d("onTouch/Debug", "***** Touch事件结束");
			mCommonHandler.removeMessages(1);
			mCommonHandler.sendEmptyMessageDelayed(1, 400);
			mCommonHandler.removeMessages(2);
			mCommonHandler.sendEmptyMessageDelayed(2, 400);
			
			// Clearing isDraging lets the MSG_REFRESH_PROGRESS handler update the progress again.
			isDraging = false;
			
			if(scrollDirection==0){
				LogUtil.d("onTouch/Debug", "播放["+TimeUtil.millisToString(forwardTargetTime)+"]!");
				// A drag seek is applied only if it moves more than 2000 ms. For example, position
				// 10000 with target 11500 only shows a toast.
				if(Math.abs(mVtmVideo.getCurrentPosition()-forwardTargetTime)>2000){
					mVtmVideo.seekTo(forwardTargetTime);
					mVtmVideo.start();
				}else{
					showToast("拖动时间太短");
				}
				if(mVtmVideo.isPlaying()){
					mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
					mCommonHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
				}
			}
			break;
		}
		return vlcGestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.control_back: // 返回页面
				isActivityDestroy = true;
				finish();
				break;
			case R.id.video_player_playpause_small:
				
				// Play/pause is ignored while buffering, and a toast is shown.
				if(mVtmVideo.isBuffering()){
					showToast("正在缓冲...");
					return;
				}
				
				updateLastOperatTime();
				// Reads the state written in onPlaying and below. Pausing also stops the progress
				// loop, and playing restarts it.
				if (playPauseBtn.getContentDescription().equals(this.getString(R.string.flag_uncheck))) {
						mVtmVideo.pause();
						playPauseBtn.setImageResource(R.drawable.vlc_play_big_selector);
						playPauseBtn.setContentDescription(this.getString(R.string.flag_checked));
						mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
				} else {
						mVtmVideo.start();
						playPauseBtn.setImageResource(R.drawable.vlc_pause_big_selector);
						playPauseBtn.setContentDescription(this.getString(R.string.flag_uncheck));
						LogUtil.d("Z-Player", "开启进度监听-onClick");
						mCommonHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
				}
				break;
			case R.id.video_player_next_small: // 下一节
				// On the last video this only toasts; see endReached.
				endReached(false);
				updateLastOperatTime();
				break;
			case R.id.video_player_size_small:// 切换横竖屏
				// The small-bar size button and the fullscreen back arrow both use the same
				// toggle.
				changeOrientation();
				break;
			case R.id.vtm_full_back:
				changeOrientation();
				break;
			case R.id.titlebtn_left_act:
				finish();
				break;
		}
	}
	
	/**
	 * Chooses from isFullScreen, which only changes later, when onConfigurationChanged calls
	 * setPortraitModel or setLandscapeModel. The delayed check then reapplies the auto-rotate
	 * rule.
	 */
	private void changeOrientation(){
		if(isFullScreen){ // 设置竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{ // 设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mCommonHandler.sendEmptyMessage(MSG_CHECK_ORIENTATION_DELAY);
	}
	
	/**
	 * 设置播放链接并初始化播放器
	 * @param path
	 */
	@Override
	protected void initPlayer(String path, boolean isFirst) {
		mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
		LogUtil.d("Z-Player", "***************initPlayer:" + path);
		fullTitle.setText(""+path);
		uri = Uri.parse(path);
		// 设置播放器播放链接
		mVtmVideo.setVideoURI(uri);
		if(isFirst){
			// 获取焦点
			mVtmVideo.requestFocus();
			// 设置播放信息监听
			mVtmVideo.setOnInfoListener(VideoBufferPlayer.this);
			// 设置缓冲加载进度监听
			mVtmVideo.setOnBufferingUpdateListener(this);
			// 准备完成可播放时回调
			mVtmVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.setPlaybackSpeed(1.0f);
				}
			});
		}
		resetTipState();
	}
	
	private void resetTipState() {
		// Setting once to true lets the next buffering start or onPlaying record the new video's
		// duration. A max of 0 keeps the bar empty until then.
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
	public void onBackPressed() {
		// 全屏时先退出全屏
		if(isFullScreen){
			changeOrientation();
		}else{
			isActivityDestroy = true;
			super.onBackPressed();
		}
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 设置视频布局模式
		mVtmVideo.setVideoLayout(1, 0);
		// Shown without animation so both bars are reset to zero translation after the layout
		// change.
		displayVideoControlBar(true,false,null);
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullImg.setImageResource(R.drawable.vlc_full_in_selector);
			fullTitlebar.setVisibility(View.GONE);
			titlebarView.setVisibility(View.VISIBLE);
			setPortraitModel();
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullImg.setImageResource(R.drawable.vlc_full_out_selector);
			fullTitlebar.setVisibility(View.VISIBLE);
			titlebarView.setVisibility(View.GONE);
			setLandscapeModel();
		}
	}

	/**
	 * Portrait: full width, 200 dp high, window not fullscreen, next button hidden. isFullScreen
	 * set here is read by swipes, back handling and the orientation check.
	 */
	public void setPortraitModel() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		ViewGroup.LayoutParams paramsOuter = (ViewGroup.LayoutParams) mVtmVideoLayout
				.getLayoutParams();
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		paramsOuter.width = dm.widthPixels;
		paramsOuter.height = DisplayUtil.dip2px(this, 200);
		mVtmVideoLayout.setLayoutParams(paramsOuter);
		isFullScreen = false;
		playNextBtn.setVisibility(View.GONE);
	}

	/**
	 * Landscape: the layout fills the display metrics and the next button is shown.
	 */
	public void setLandscapeModel() {
	
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams paramsOuter = (ViewGroup.LayoutParams) mVtmVideoLayout
				.getLayoutParams();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		paramsOuter.width = dm.widthPixels;
		paramsOuter.height = dm.heightPixels;
		mVtmVideoLayout.setLayoutParams(paramsOuter);
		isFullScreen = true;
		playNextBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d("Z-Player", "************onPause() called");
		LogUtil.d("Z-Player", "************isPlaying:" + mVtmVideo.isPlaying());
		isActivityPause = true;
		mCommonHandler.removeMessages(MSG_REFRESH_PROGRESS);
		if (isActivityDestroy) {
			LogUtil.d("Z-Player", "************停止播放");
			mVtmVideo.stopPlayback();
		} else {
			LogUtil.d("Z-Player", "************暂停播放");
			mVtmVideo.pause();
			pausePosition = mVtmVideo.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		LogUtil.d("Z-Player", "************onResume() called");
		super.onResume();
		if (isActivityPause) {
			LogUtil.d("Z-Player", "************pausePosition:" + pausePosition);
			isActivityPause = false;
			isActivityDestroy = false;
			if(mVtmVideo.isBuffering()){
				LogUtil.d("Z-Player", "************视频依然在缓冲...");
			}else{
				LogUtil.d("Z-Player", "************恢复播放!!!");
				mVtmVideo.start();
				if(mVtmVideo.getDuration() == -1){
					// 时长无效时回到暂停位置并重置提示
					mVtmVideo.seekTo(pausePosition);
					resetTipState();
				}else{
					onPlaying();
				}
			}	
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("Z-Player", "************onDestroy() called");
		super.onDestroy();
		try {
			mContentResolver.unregisterContentObserver(autoRotateObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadForVtmPlayer() {
		
	}

	// 本播放器只播放固定的视频列表，不向服务器请求数据
	@Override
	protected void requestData(int type) {
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
	}

	@Override
	protected void onRequestFailed(int type, Throwable e) {
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_player);
		titleBtnLeft = (ImageView)titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText("视频播放器");
		titleBtnLeft.setOnClickListener(this);
	}

	@Override
	protected void initComponent() {
		initViews();	
	}

}

/*
 * Plays the splash animation on every launch and then opens V4ConductorActivity, with no guide and
 * no first-run check. onCreate looks up the logo group and the four word images, makes the status
 * bar translucent from KitKat on, and starts animSplash. When the slide ends, the animMZXY chain
 * begins, and its final step posts WHAT_START_INDEX_ACT to the handler.
 */
package com.bridalia.app.v2.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v4.activities.V4ConductorActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页
 */
@SuppressLint("InflateParams")
public class SplashActivityV4 extends Activity {

	/**
	 * animMZXY step 5 posts this message as the literal 1.
	 */
	private static final int WHAT_START_INDEX_ACT = 0x01;
	
	private ViewGroup newSplashLayout;
	private ImageView word1;
	private ImageView word2;
	private ImageView word3;
	private ImageView word4;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_START_INDEX_ACT:
				// Skips the jump if the page is already closing.
				if (!isFinishing()) {
					Intent intent = new Intent(SplashActivityV4.this, V4ConductorActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.hold, R.anim.zoom_out_splash);
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_v4);

		initComments();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			ScreenUtils.setTranslucentStatus(true, this);
		}
		
		animSplash();
	}
	
	private void animSplash() {
		// The logo starts 200 px below its final place and the words start fully transparent;
		// after a 400 ms delay the logo slides up over 800 ms.
		newSplashLayout.setTranslationY(200);
		word1.setAlpha(0f);
		word2.setAlpha(0f);
		word3.setAlpha(0f);
		word4.setAlpha(0f);
		float currTransY = newSplashLayout.getTranslationY();
		ObjectAnimator logoTransY = ObjectAnimator.ofFloat(newSplashLayout, "translationY", new float[]{currTransY, 0});
		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(800).play(logoTransY).after(400);
		animSet.start();
		animSet.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				animMZXY(1);
			};
		});
	}
	
	/**
	 * Fades word1 to word4 in order, 400 ms each, with each end calling the next step. Step 5
	 * posts the jump after 200 ms, about 3000 ms after animSplash starts; it creates no animator,
	 * which ends the chain.
	 */
	private void animMZXY(final int i) {
		ObjectAnimator anim = null;
		switch (i) {
		case 1:
			anim = ObjectAnimator.ofFloat(word1, "alpha", new float[]{0, 1});
			break;
		case 2:
			anim = ObjectAnimator.ofFloat(word2, "alpha", new float[]{0, 1});
			break;
		case 3:
			anim = ObjectAnimator.ofFloat(word3, "alpha", new float[]{0, 1});
			break;
		case 4:
			anim = ObjectAnimator.ofFloat(word4, "alpha", new float[]{0, 1});
			break;
		case 5:
			mHandler.sendEmptyMessageDelayed(1, 200);
			break;

		}
		if(anim != null){
			anim.setDuration(400);
			anim.start();
			anim.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					animMZXY(i + 1);
				};
			});
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Failures in the analytics calls are swallowed so they cannot stop the splash.
		try {
			MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
			MobclickAgent.onResume(this);//统计时长
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd(this.getClass().getSimpleName());
			MobclickAgent.onPause(this);//统计时长
		} catch (Exception e) {
		}
	}

	private void initComments() {
		newSplashLayout = (ViewGroup) findViewById(R.id.splash_main_layout);
		word1 = (ImageView) findViewById(R.id.splash_word_1);
		word2 = (ImageView) findViewById(R.id.splash_word_2);
		word3 = (ImageView) findViewById(R.id.splash_word_3);
		word4 = (ImageView) findViewById(R.id.splash_word_4);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the queued jump so it cannot fire after the page is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		System.gc();
	}
}

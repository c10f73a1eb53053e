/*
 * Decides between a first-run guide and an animated splash, then opens V4ConductorActivity.
 * onCreate reads the JUMP_FROM_SETTING extra: when it is set, the guide pager is built through the
 * handler and its enter button just closes the page. Otherwise a per-version preference flag
 * chooses the guide on first run or the splash animation on later runs. The splash chains
 * animSplash into animMZXY steps 1 to 5, and step 5 posts WHAT_START_INDEX_ACT, which the handler
 * turns into the jump. The enter button on the last guide page stores the flag as false and posts
 * the same message.
 */
package com.bridalia.app.v2.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.SplashViewPagerAdapter;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.V4ConductorActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressLint("InflateParams")
public class SplashActivity extends Activity implements View.OnClickListener {

	private static final int WHAT_START_INDEX_ACT = 0x01;
	private static final int WHAT_INIT_GUIDE = 0x02;
	
	/**
	 * True when the page is opened from settings to replay the guide; the first-run flag is then
	 * left unchanged.
	 */
	private boolean jumpFromSetting = false;
	private View splashLayout;
	private ViewGroup newSplashLayout;
	private ImageView word1;
	private ImageView word2;
	private ImageView word3;
	private ImageView word4;

	private View guideLayout;
	
	private ViewPager mViewPager;
	private List<View> mPages;
	
	private Button enterBtn;
	
	/**
	 * Preference key for the first-run flag, built in onCreate only on the normal path.
	 */
	private String isFirstRunTag;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_START_INDEX_ACT:
				// Skips the jump when the page is already closing, for example after the user
				// backed out during the animation.
				if (!isFinishing()) {
					Intent intent = new Intent(SplashActivity.this, V4ConductorActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.hold, R.anim.zoom_out_splash);
				}
				break;
				
			case WHAT_INIT_GUIDE:
				// When the guide is built through this message, a failure shows a toast and closes
				// the page.
				try {
					initViewPager();
				} catch (Exception e) {
					Toast.makeText(SplashActivity.this, "抱歉，新手引导界面错误", Toast.LENGTH_LONG).show();;
					SplashActivity.this.finish();
				}
				break;
				
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initComments();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			ScreenUtils.setTranslucentStatus(true, this);
		}
		
		jumpFromSetting = getIntent().getBooleanExtra("JUMP_FROM_SETTING", false);
		if(jumpFromSetting){
			mHandler.sendEmptyMessageDelayed(WHAT_INIT_GUIDE, 10);
		} else {
			// The key ends with the version name, so a new versionName gives a key with no stored
			// value and the guide shows once again; if the version lookup fails, the suffix is
			// 0.0.0.
			isFirstRunTag = "BridaLia_Android_" + getVersionName();
			boolean isFirstRun = (Boolean) SharedPreferencesUtil.getParam(this, isFirstRunTag, true);
			if(isFirstRun){
				initViewPager();
			} else {
				splashLayout.setVisibility(View.VISIBLE);
				guideLayout.setVisibility(View.GONE);
				animSplash();
			}
		}
	}
	
	private void animSplash() {
		// The logo starts 200 px below its place with all four words hidden; the set waits 400 ms,
		// slides the logo up over 800 ms, and then starts the word fades.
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
	 * Each call fades in one word over 400 ms and calls itself with i + 1 when it ends. Step 5
	 * creates no animator and posts message 1, which is WHAT_START_INDEX_ACT, after 200 ms. That
	 * gives 400 + 800 + 4 × 400 + 200 = 3000 ms from the start of animSplash until the next page
	 * opens.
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
		try {
			// The analytics calls are wrapped so any failure in them is ignored.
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
		splashLayout = findViewById(R.id.splash_layout);
		guideLayout = findViewById(R.id.guide_layout);
		newSplashLayout = (ViewGroup) findViewById(R.id.splash_main_layout);
		word1 = (ImageView) findViewById(R.id.splash_word_1);
		word2 = (ImageView) findViewById(R.id.splash_word_2);
		word3 = (ImageView) findViewById(R.id.splash_word_3);
		word4 = (ImageView) findViewById(R.id.splash_word_4);
	}

	private void initViewPager() {
		guideLayout.setVisibility(View.VISIBLE);
		splashLayout.setVisibility(View.GONE);
		
		LayoutInflater inflater = getLayoutInflater();
		mViewPager = (ViewPager) findViewById(R.id.splash_view_pager);
		// One page per guide image; the last page uses its own layout, which carries the enter
		// button.
		mPages = new ArrayList<View>(5);
		
		ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
		
		String[] guides = {"guide_001.png", "guide_002.png", "guide_003.png", "guide_004.png", "guide_005.png"};

		for (int i = 0; i < guides.length; i++) {
			View guideCommon;
			
			if(i == guides.length - 1){
				guideCommon = inflater.inflate(R.layout.item_guide_last, null);
				enterBtn = (Button) guideCommon.findViewById(R.id.guide_enter_btn);
				enterBtn.setOnClickListener(this);	
			} else {
				guideCommon = inflater.inflate(R.layout.item_guide_common, null);
			}

			ImageView img = (ImageView) guideCommon.findViewById(R.id.img_guide);
			// Images load from the app assets under guide/ and are stretched to fill the view.
			x.image().bind(img, "assets://guide/" + guides[i], imageOptions);
			mPages.add(guideCommon);
		}

		SplashViewPagerAdapter mAdapter = new SplashViewPagerAdapter(mPages);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
	}
	
	/**
	 * 获取版本名称versionName
	 * 
	 * @return 版本名称versionName
	 */
	private String getVersionName() {
		// Falls back to 0.0.0 when the package info lookup fails, so the first-run key is still
		// built.
		String versionName = "0.0.0";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending messages stops a queued jump from starting the next page after this one
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_enter_btn:
			if(jumpFromSetting){
				finish();
			} else {
				// Marks this version's guide as seen before moving on, so the next launch plays
				// the splash instead.
				SharedPreferencesUtil.setParam(this, isFirstRunTag, false);
				mHandler.sendEmptyMessage(WHAT_START_INDEX_ACT);
			}
			break;
		default:
			break;
		}
	}
}

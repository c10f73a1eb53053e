/*
 * Lists the signed-in user's careers in a gallery and lets them continue studying, read an
 * introduction, or go to payment for the selected career. onCreate restores the last chosen index
 * from preferences under a key built from the account id, and then requests the list, or asks for
 * login if no account is stored. The first response fills mItems, and later refreshes only append
 * careers with new ids. Each success rebuilds the gallery adapter and scrolls to the saved index.
 * Choosing an item updates nowChoose and the button states. Opening a career stores its index,
 * finishes this screen and any V4DrawerIndexActivity, and starts a new one carrying the career.
 * The static instance points at the live screen and is cleared in finish.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.adapter.V4GalleryAdapter;
import com.bridalia.app.v4.base.RefreshAbleBaseActivityV4;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.http.response.V4ResCareer;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.app.v4.views.GalleryView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class V4MyCareerActivity extends RefreshAbleBaseActivityV4 {
	private TextView tvAll;
	private List<V41Career> mItems;
	/**
	 * Gallery index the buttons act on; it changes only through the gallery's onChoose.
	 */
	private int nowChoose = 0;
	/**
	 * Saved index from preferences, used only to scroll the gallery after a load.
	 */
	private int currChoose = 0;
	private static final String CURR_TITLE = "我的专业";
	public static V4MyCareerActivity instance;
	private GalleryView galleryView;
	private TextView tv_free_study;
	private TextView tv_major_intro;
	private TextView tv_report;
	private V4GalleryAdapter v4GalleryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_v4_my_career);

		super.init();
		// The key is the account id followed by _CURR_CAREER_CHOOSE, the same key written when a
		// career is opened.
		currChoose = (Integer) SharedPreferencesUtil.getParam(this, V4AccountUtil.getAccountId(this) + "_CURR_CAREER_CHOOSE", 0);
		mAccount = V4AccountUtil.getLoginedAccount(this);
		if (mAccount == null) {
			startLoginForAuthorization("请先登录", true);
		} else {
			requestData(0);
		}
	}
	private void initData(){
		// A new adapter is made on every successful load, so the list shown is always the whole
		// current mItems.
		v4GalleryAdapter = new V4GalleryAdapter(this, mItems);
		galleryView.setAdapter(v4GalleryAdapter);
		galleryView.setOnItemChooseListener(new GalleryView.OnItemChooseListener() {
			@Override
			public void onChoose(int position) {
				nowChoose = position;
				refreshGallery();
			}
			
			@Override
			public void onClick(int position) {
				if (instance != null) {
					instance.finish();
				}
				if (V4DrawerIndexActivity.instance != null) {
					V4DrawerIndexActivity.instance.finish();
				}

				SharedPreferencesUtil.setParam(V4MyCareerActivity.this, V4AccountUtil.getAccountId(V4MyCareerActivity.this) + "_CURR_CAREER_CHOOSE", position);

				Intent intent = new Intent(V4MyCareerActivity.this, V4DrawerIndexActivity.class);
				intent.putExtra("CAREER_OBJ", (Serializable)mItems.get(position));
				startActFinishCurr(intent);
			}
		});
		// Skipped on an empty list; nowChoose is not reset by a reload.
		if (v4GalleryAdapter.getCount() > 0) galleryView.smoothToPosition(currChoose);
	}
	
	private void refreshGallery(){
		tv_free_study.setVisibility(View.VISIBLE);
		// Text depends on is_classed. Paid careers hide both the intro and payment buttons. Unpaid
		// careers show the intro, and show payment only when getIs_can_pay is not 0.
		if (mItems.get(nowChoose).is_classed()){
			tv_free_study.setText("继续学习");
		}else{
			tv_free_study.setText("免费学习");
		}
		if (mItems.get(nowChoose).is_payed()){
			tv_major_intro.setVisibility(View.INVISIBLE);
			tv_report.setVisibility(View.INVISIBLE);
		}else{
			tv_major_intro.setVisibility(View.VISIBLE);
			if (mItems.get(nowChoose).getIs_can_pay()==0){
				tv_report.setVisibility(View.INVISIBLE);
			}else{
				tv_report.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v4_tv_course_all:
			// 查看所有专业
			startActivity(new Intent(this, V4MajorActivity.class));
			break;
		case R.id.titlebtn_left_act:
			onBackPressed();
			break;
        case R.id.tv_free_study:
            // 连续学习

            if (instance != null) {
                instance.finish();
            }
            if (V4DrawerIndexActivity.instance != null) {
                V4DrawerIndexActivity.instance.finish();
            }

            SharedPreferencesUtil.setParam(this, V4AccountUtil.getAccountId(this) + "_CURR_CAREER_CHOOSE", nowChoose);

            Intent intent = new Intent(this, V4DrawerIndexActivity.class);
            intent.putExtra("CAREER_OBJ", mItems.get(nowChoose));
            startActFinishCurr(intent);

            break;
		case R.id.tv_major_intro:
			// 专业介绍
			Intent intentIntro=new Intent(this,OpenByWebActivity.class);
			intentIntro.putExtra(OpenByWebActivity.URL,mItems.get(nowChoose).getCareer_url());
			startActivity(intentIntro);
			break;
		case R.id.tv_report:
			// 跳转到支付界面
			startActivity(new Intent(this,V4PayActivity.class).putExtra(V4PayActivity.COURSE_ID,""+mItems.get(nowChoose).getCareer_id()));
			break;
		}
	}

	@Override
	protected void requestData(int type) {

		// mAccount must be non-null here; onCreate only calls this after the login check.
		showLoadingDialog(this,"加载中...");
		RequestParams params = new RequestParams("https://www.course-site.example/v4/getMyClass/");
		params.addBodyParameter("token", mAccount.getToken());
        super.requestData(params, type);
	}

	@Override
	protected void onRefreshCalled() {
		startAnim();
		// The animation starts first and the request is sent 300 ms later.
		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestData(0);
			}
		}, 300);
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:"+result);
		
		try {
			V4ResCareer reData = JSON.parseObject(result, V4ResCareer.class);

			if (reData.isSuccess()) {
				// For example, if the list holds ids [1,2] and the response has [2,3], the list
				// becomes [1,2,3]. Careers missing from the new response are kept.
				if(mItems == null || mItems.isEmpty()){
					mItems = reData.getData().getList();
				}else{
					mergeItems(reData.getData().getList());
				}
				initData();
				refreshSuccess();
			} else if (reData.isUnauthorized()) {
				startLoginForAuthorization();
				refreshFailed();
			} else {
				refreshFailed();
			}
		} catch(Exception e) {
			e.printStackTrace();
			refreshFailed();
		}
	}
	
	// Appends only the careers whose id is not already in the list
	private void mergeItems(List<V41Career> newList){
		List<V41Career> temp = new ArrayList<V41Career>();
		// Matches go into temp first so mItems is not changed while it is being scanned.
		// Duplicates inside newList itself are not checked against each other.
		for(V41Career newCareer:newList){
			boolean have = false;
			for(V4Career oldCareer:mItems){
				// Ids are compared with ==.
				if(oldCareer.getCareer_id() == newCareer.getCareer_id()){
					have = true;
					break;
				}
			}
			if(!have){
				temp.add(newCareer);
			}
		}
		mItems.addAll(temp);
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if (ex != null) {
			ex.printStackTrace();
		}
		refreshFailed();
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
		// Only the back button is wired here; the search area is not.
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);

		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);

		titleBtnLeft.setOnClickListener(this);

		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		// Refresh setup from the base class runs before the buttons below are bound.
		super.initRefresh();
		tvAll = (TextView) findViewById(R.id.v4_tv_course_all);
		tvAll.setOnClickListener(this);
		galleryView = (GalleryView) findViewById(R.id.gallery_view);
		tv_free_study = (TextView) findViewById(R.id.tv_free_study);
		tv_major_intro = (TextView) findViewById(R.id.tv_major_intro);
		tv_report = (TextView) findViewById(R.id.tv_report);
		
		tv_free_study.setOnClickListener(this);
		tv_major_intro.setOnClickListener(this);
		tv_report.setOnClickListener(this);

	}

	@Override
	public void finish() {
		super.finish();

		// Cleared so other screens stop finishing this closed screen through instance.
		instance = null;
	}

}

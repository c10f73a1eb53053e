package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.MainListener;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.views.MyInfiniteViewPager;
import com.bridalia.app.v4.adapter.V4FanCardAdapter;
import com.bridalia.app.v4.adapter.V4GalleryAdapter;
import com.bridalia.app.v4.base.RefreshAbleBaseFragmentActivityV4;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.entity.V4Major;
import com.bridalia.app.v4.fragment.V4IndexMenuFragment;
import com.bridalia.app.v4.http.response.V4ResMajor;
import com.bridalia.app.v4.listener.CustomDrawerListener;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.app.v4.views.FanListView;
import com.bridalia.app.v4.views.GalleryView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class V4MajorActivity extends RefreshAbleBaseFragmentActivityV4 implements MainListener{

    private static final String CURR_TITLE = "全部专业";
    private DrawerLayout mDrawerLayout;

    private FanListView fanListView;
    private GalleryView galleryView;
    private V4Account mAccount;

    private TextView tv_major_intro;
    private TextView tv_free_study;
    private TextView tv_report;

    private V4ResMajor v4ResMajor;
    private List<V4Major> v4Majors;   // 一级数据
    private List<V41Career> v41Careers;  // 二级数据

    private V4FanCardAdapter v4FanCardAdapter;
    private V4GalleryAdapter v4GalleryAdapter;

    private int nowDirect=0;   // 正在选择的大类
    private int nowChoose=0;   // 正在选择的小类
    private int currDirect=0;  // 当前的大类
    private int currChoose=0;  // 当前的小类

    private int pageType=0;   // 页面类型 : 0为免费学习，1为注册免费学习。目前暂无其他类型

    private CircleImageView mAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_major);
        if(getIntent().hasExtra("login")) pageType=1;   //pageType为1表示已登录
        super.init();
        requestData(0);
        mDrawerLayout.addDrawerListener(new CustomDrawerListener(mDrawerLayout));
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu, new V4IndexMenuFragment()).commit();
        autoSize();

        switch (pageType) {
            case 0:
                mAvatar.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                break;
            case 1:
                mAvatar.setVisibility(View.VISIBLE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,Gravity.RIGHT);
                break;
        }
    }

    private void initData() {

        currDirect = (int)SharedPreferencesUtil.getParam(this, V4AccountUtil.getAccountId(this)+"_CURR_MAJOR_DIRECT", 0);
        currChoose = (int)SharedPreferencesUtil.getParam(this, V4AccountUtil.getAccountId(this)+"_CURR_MAJOR_CHOOSE", 0);

        v4Majors = v4ResMajor.getData().getList();
        v4FanCardAdapter = new V4FanCardAdapter(this,v4Majors);
        fanListView.setAdapter(v4FanCardAdapter);

        v41Careers = new ArrayList<>();
        if(currDirect >= v4Majors.size()) currDirect = 0;
        if(v4ResMajor.getData().getList().size()>0)
            v41Careers.addAll(v4Majors.get(currDirect).getCareer_list());
        v4GalleryAdapter = new V4GalleryAdapter(this,v41Careers);
        galleryView.setAdapter(v4GalleryAdapter);

        if(v4FanCardAdapter.getCount()>currDirect) fanListView.smoothToPosition(currDirect);

        galleryView.setOnItemChooseListener(new GalleryView.OnItemChooseListener() {
            @Override
            public void onChoose(int position) {
                nowChoose = position;
                refreshGallery();
            }

            @Override
            public void onClick(int position) {
                if (V4MyCareerActivity.instance != null) {
                    V4MyCareerActivity.instance.finish();
                }

                if (V4DrawerIndexActivity.instance != null) {
                    V4DrawerIndexActivity.instance.finish();
                }

                SharedPreferencesUtil.setParam(V4MajorActivity.this, V4AccountUtil.getAccountId(V4MajorActivity.this)+"_CURR_MAJOR_DIRECT", nowDirect);
                SharedPreferencesUtil.setParam(V4MajorActivity.this, V4AccountUtil.getAccountId(V4MajorActivity.this)+"_CURR_MAJOR_CHOOSE", nowChoose);

                Intent intent = new Intent(V4MajorActivity.this, V4DrawerIndexActivity.class);
                intent.putExtra("CAREER_OBJ", v41Careers.get(position));
                startActivity(intent);

                V4MajorActivity.this.finish();
            }
        });
        fanListView.setOnItemChooseListener(new FanListView.OnItemChooseListener() {
            @Override
            public void onChoose(int position) {
                nowDirect = position;
                refreshRecom(position);
            }
        });
    }

    private void refreshRecom(int position) {
        v41Careers.clear();
        try {
            v41Careers.addAll(v4Majors.get(position).getCareer_list());

            if(currDirect == position && v4Majors.get(position).getCareer_list().size()>currChoose) {
                nowChoose = currChoose;
                galleryView.smoothToPosition(nowChoose);
            } else {
                nowChoose = 0;
            }
            refreshGallery();

            v4GalleryAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openLeftMenu(){
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }


    private void autoSize() {
        FrameLayout rightMenu = (FrameLayout) findViewById(R.id.id_left_menu);
        ViewGroup.LayoutParams lp = rightMenu.getLayoutParams();
        lp.width = (int)(getScreenWidth()*0.65);
    }

    private void refreshGallery() {
        if( v41Careers.get(nowChoose).is_classed()) {
            tv_free_study.setText("继续学习");
        } else {
            tv_free_study.setText("免费学习");
        }

        if(v41Careers.get(nowChoose).is_payed()) {
            tv_major_intro.setVisibility(View.INVISIBLE);
            tv_report.setVisibility(View.INVISIBLE);
        } else {
            tv_major_intro.setVisibility(View.VISIBLE);
            if(v41Careers.get(nowChoose).getIs_can_pay() == 0) {
                tv_report.setVisibility(View.INVISIBLE);
            } else {
                tv_report.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void requestData(int type) {
        showLoadingDialog(this,"加载中...");
        RequestParams params = new RequestParams("http://www.learnsite.example/v4/getDirectionCourse/");
        super.requestData(params,type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        try{
            Gson gson= new Gson();
            V4ResMajor reData = gson.fromJson(result, V4ResMajor.class);
            if(reData.isSuccess()){
                v4ResMajor = reData;
                initData();
                refreshSuccess();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        refreshFailed();
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView)titlebarView.findViewById(R.id.titlebtn_left_act);
        mAvatar = (CircleImageView)titlebarView.findViewById(R.id.v4_img_avatar);
        mAvatar.setImageResource(R.drawable.dft_avatar_profile);
        titleTxtCenter = (TextView)titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        mDrawerLayout = (DrawerLayout)findViewById(R.id.id_drawerLayout);
        fanListView = (FanListView)findViewById(R.id.fan_card_listview);
        galleryView = (GalleryView)findViewById(R.id.gallery_view);
        tv_free_study = (TextView)findViewById(R.id.tv_free_study);
        tv_major_intro = (TextView)findViewById(R.id.tv_major_intro);
        tv_report = (TextView)findViewById(R.id.tv_report);

        tv_free_study.setOnClickListener(this);
        tv_major_intro.setOnClickListener(this);
        tv_report.setOnClickListener(this);

        super.initRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_major_intro :
                if (v41Careers == null || v41Careers.size() <= nowChoose) break;
                Intent intentIntro = new Intent(this,OpenByWebActivity.class);
                intentIntro.putExtra(OpenByWebActivity.URL,v41Careers.get(nowChoose).getCareer_url());
                startActivity(intentIntro);
                break;

            case R.id.tv_free_study:
                if (v41Careers == null || v41Careers.size() <= nowChoose) break;
                if (V4MyCareerActivity.instance != null) {
                    V4MyCareerActivity.instance.finish();
                }

                if (V4DrawerIndexActivity.instance != null) {
                    V4DrawerIndexActivity.instance.finish();
                }

                SharedPreferencesUtil.setParam(this, V4AccountUtil.getAccountId(this)+"_CURR_MAJOR_DIRECT", nowDirect);
                SharedPreferencesUtil.setParam(this, V4AccountUtil.getAccountId(this)+"_CURR_MAJOR_CHOOSE", nowChoose);

                Intent intent = new Intent(this, V4DrawerIndexActivity.class);
                intent.putExtra("CAREER_OBJ", v41Careers.get(nowChoose));
                startActivity(intent);
                this.finish();
                break;
            case R.id.tv_report :
                if (v41Careers == null || v41Careers.size() <= nowChoose) break;
                startActivity(new Intent(this, V4PayActivity.class).putExtra(V4PayActivity.COURSE_ID, "" + v41Careers.get(nowChoose).getCareer_id()));
                break;
            case R.id.titlebtn_left_act:
                if(pageType==0) onBackPressed();
                else openLeftMenu();
                break;
        }
    }

    @Override
    protected void onRefreshCalled() {
        startAnim();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData(0);
            }
        }, 300);
    }

    @Override
    public void changePage(int position) {

    }

    @Override
    public void changeActivity(Class<?> cls) {
        if(cls == null)
            LogUtil.e("BaseAutoLayoutFragmentActivity", "The target Activity is Null");
        else {
            startActivity(new Intent(this, cls));
        }
    }

    @Override
    public void changeTab(int position) {

    }

    @Override
    public void changeMainFragment(Fragment currFragment, Fragment targetFragment, int direction) {

    }

    @Override
    public void setAdViewPager(MyInfiniteViewPager adViewPager) {

    }

    @Override
    public FragmentManager getParentSupportFragmentManager() {
        return null;
    }
    private static Toast mToast;
    @Override
    public void showToast(String text) {
        try {
            if(mToast == null)
                mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            else mToast.setText(text);
            mToast.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void showTopTip(boolean isError, String msg, boolean autoHide) {
        super.showTopTip(isError,msg,autoHide);
    }

    @Override
    public void showToastSingle(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }


    @Override
    public void exitApp() {
        finish();
        System.exit(1);
    }

    @Override
    public String getVersionName() {
        String versionName = "0.0.0";
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}

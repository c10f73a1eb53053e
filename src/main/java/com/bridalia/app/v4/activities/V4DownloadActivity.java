/*
 * Shows the offline-download screen: two fragment pages in a ViewPager tied to a TabLayout, above
 * a bar that shows how much storage is used. initData and onResume each post WHAT_REFRESH_SPACE
 * with a 100 ms delay. The handler reads the download directory's total and free space and its
 * used fraction from StorageUtils, sizes the bar to screen width × fraction, and writes the
 * summary text. checkIsFull then colours the bar. When StorageUtils reports the space as full, it
 * also stops all downloads through the DownloadManager obtained from DownloadService and shows a
 * dialog. The network request callbacks are empty.
 */
package com.bridalia.app.v4.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.V4SettingActivity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v3.utils.StorageUtils;
import com.bridalia.app.v4.adapter.ViewPagerAdapter;
import com.bridalia.app.v4.base.BaseFragmentActivityV4;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.fragment.CourseLibFragment;
import com.bridalia.app.v4.fragment.QuestBallFragment;

import java.util.ArrayList;
import java.util.List;

public class V4DownloadActivity extends BaseFragmentActivityV4 {

    private static final String CURR_TITLE="离线下载";
    private static final int WHAT_REFRESH_SPACE=1;

    private ImageView ivSpaceUsed;
    private TextView tvSpaceused;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private List<String> titles;

    /**
     * Kept as a field so a dialog already showing can be dismissed before another is built, and so
     * the button listeners can close it.
     */
    private Dialog spaceFullDialog;

    /**
     * Obtained in initData before the first space refresh is posted, so a full-storage check can
     * already stop downloads through it.
     */
    private DownloadManager downloadManager;

    /**
     * The anonymous Handler holds a reference to this activity; the lint warning about that is
     * suppressed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_REFRESH_SPACE:
                    // Any exception from the storage queries replaces the summary with a failure
                    // message and leaves the bar's width and colour unchanged.
                    try{
                        String dir=StorageUtils.getDownloadDir(V4DownloadActivity.this);
                        ViewGroup.LayoutParams lp=ivSpaceUsed.getLayoutParams();
                        float percent=StorageUtils.getCurrentDirSpacePercent(V4DownloadActivity.this);
                        // Example: a 1080 px wide screen and a fraction of 0.25 give a bar 270 px
                        // wide.
                        lp.width= (int) (getScreenWidth()*percent);
                        ivSpaceUsed.setLayoutParams(lp);
                        LogUtil.d("Download", "刷新空间信息," + "总空间:" + StorageUtils.getTotalSize(dir) + ", 剩余空间:" +StorageUtils.getAvailableSize(dir));
                        tvSpaceused.setText("手机存储： 总空间 " + StorageUtils.getTotalSizeString(dir) + " / 剩余 " +StorageUtils.getAvailableSizeString(dir));
                        checkIsFull(percent);
                    }catch(Exception e){
                        e.printStackTrace();
                        tvSpaceused.setText("存储信息获取失败");
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_download);
        //初始化界面
        init();
        //初始化数据
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so space freed elsewhere shows up; on first launch
        // this and initData both post a refresh.
        refreshSpaceInfo();
    }
    private void refreshSpaceInfo(){
        mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_SPACE, 100);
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
    protected void initTitlebar() {
        // Fills the title bar fields inherited from the base class; this activity is the back
        // button's listener, so taps reach onClick.
        titlebarView=findViewById(R.id.titlebar_act_common);
        titleBtnLeft= (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter= (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        ivSpaceUsed=(ImageView)findViewById(R.id.iv_space_used);
        tvSpaceused=(TextView)findViewById(R.id.tv_space_used);
        tabLayout=(TabLayout)findViewById(R.id.download_tablayout);
        viewPager=(ViewPager)findViewById(R.id.download_viewpager);
        fragments=new ArrayList<Fragment>();
        //两个Fragment
        fragments.add(new QuestBallFragment());
        fragments.add(new CourseLibFragment());
        // Titles are added in the same order as the fragments, so each title lines up with its
        // page by position.
        titles=new ArrayList<String>();
        titles.add("任务球");
        titles.add("课程库");
        pagerAdapter=new ViewPagerAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Links the tabs and the pager, so selecting a tab and swiping a page keep each other in
        // step.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initData(){
        downloadManager=DownloadService.getDownloadManager();
        refreshSpaceInfo();
    }

    /**
     * 检查是否满了
     */
    protected void checkIsFull(float percent){
        // Fullness is decided by StorageUtils, not by the fraction passed in. When full, downloads
        // stop, the dialog shows and the bar turns red. Otherwise 0.8 and above is yellow and
        // anything lower is green, so 0.85 gives yellow and 0.5 gives green.
        if(StorageUtils.currSpaceIsFull(this)){
            pauseAll(false);
            showSpaceFullDialog();
            ivSpaceUsed.setBackgroundColor(getResources().getColor(R.color.v4_red));
        }else{
            if(percent>= 0.8){
                ivSpaceUsed.setBackgroundColor(getResources().getColor(R.color.v4_yellow));
            }else {
                ivSpaceUsed.setBackgroundColor(getResources().getColor(R.color.v4_green));
            }
        }
    }

    private void pauseAll(boolean showTip){
        // Stops every download through the shared manager.
        downloadManager.stopAllDownload();
    }

    /**
     * 展示存储满了的Dialog
     */
    private void showSpaceFullDialog(){
        // Closing a dialog that is already showing keeps repeated full checks, such as one on each
        // resume, from stacking dialogs.
        if(spaceFullDialog!=null&&spaceFullDialog.isShowing()){
            spaceFullDialog.dismiss();
        }
        // With modifyAble false, a plain message dialog is built and its OK button only dismisses
        // it.
        boolean modifyAble=false;
        String msg="您的存储空间已不足 500 MB,为了保证手机的正常运行,请清理后,再来下载吧!";
        DialogParam param = new DialogParam(this,msg,true);
        if(modifyAble){
            param.setTitle("存储空间不足");
            param.setOkBtnStr("设置");
        }
        // A final copy so the anonymous listener can read the flag.
        final boolean modifyFlag=modifyAble;
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, when it already holds the dialog assigned
                // below.
                spaceFullDialog.dismiss();
                if(modifyFlag){
                    Intent intent = new Intent(V4DownloadActivity.this, V4SettingActivity.class);
                    intent.putExtra("JUMP_4_CACHE_DIR", true);
                    startActivity(intent);
                }
            }
        });
        param.setCancelBtnStr("取消");
        param.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spaceFullDialog.dismiss();
                // Cancelling also stops all downloads again.
                pauseAll(false);
            }
        });
        // The flag chooses between the confirm-style dialog and the plain message dialog.
        if(modifyAble){
            spaceFullDialog= DialogUtil.createConfirmDialogForUpdate(param);
        }else{
            spaceFullDialog= DialogUtil.createMessageDialog(param);
        }
        spaceFullDialog.show();
    }

}

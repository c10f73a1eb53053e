/*
 * Builds a profile screen: a list of menu rows is inflated from the nested MENUS table, and a
 * header animates as the ProfileScrollView scrolls. onCreateView inflates the layout and calls
 * super.init() before initData and initSystemBar, because those two use contentLayout and
 * statusView, which initComponent and initTitlebar assign. onScroll measures the header lazily on
 * its first useful call. From then on it moves, fades and shrinks the avatar, and it switches the
 * compact title bar on or off when the header passes under it. mContext is set in onAttach and is
 * used by every navigation and by the status bar sizing.
 */
package com.bridalia.app.v2.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.EmptyActivity;
import com.bridalia.app.v2.activities.InfoCenterClassActivity;
import com.bridalia.app.v2.activities.InfoCenterCollectionActivity;
import com.bridalia.app.v2.activities.InfoCenterCourseActivity;
import com.bridalia.app.v2.activities.InfoCenterDownloadActivity;
import com.bridalia.app.v2.activities.InfoCenterMessageActivity;
import com.bridalia.app.v2.activities.InfoCenterProfileActivityV3;
import com.bridalia.app.v2.activities.SettingActivity;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v3.views.ProfileScrollView;

@SuppressLint("HandlerLeak")
public class CopyOfIndexMeFragment extends BaseFragment implements ProfileScrollView.OnScrollListener,View.OnClickListener {
    private ProfileScrollView svProfile;
    private RelativeLayout topLayout;
    private LinearLayout contentLayout;
    private View titlebarView,statusView;

    private ImageView avatar,setting;
    private View avatarParent;

    /**
     * titleBarHeight, topHeight, realHeight, avatarSize and the avatar base position stay 0 until
     * onScroll first measures a laid-out header.
     */
    private int titleBarHeight;//标题栏高度
    private int topHeight; // 上面布局的高度
    private int realHeight; // 计算值
    private float avatarBaseX,avatarBaseY;//初始位置
    private int avatarSize;//头像的高宽
    /**
     * Keeps the title bar animation to one run for each crossing of the header edge; it also gates
     * the avatar moves, so they freeze while the compact bar is shown.
     */
    private boolean topIsVisible = true;//上方内容是否可见
    private boolean zoomAvatarAble = true;//是否缩放头像

    private Context mContext;
    /**
     * Each inner array becomes one visual group. A one-label group uses the single-row layout. A
     * larger group uses top, center and bottom rows: {"我的课程","我的收藏","我的班级"} gives top, center,
     * bottom, while {"我的任务","我的成就"} gives top and bottom with no center row. The labels are also
     * the keys that ProfileItemOnClickListener matches.
     */
    private static final String[][] MENUS = {{"我的任务","我的成就"},{"我的课程","我的收藏","我的班级"},
            {"我的下载","我的消息","我的资料","我的设备"},{"系统设置"}};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BaseFragment","ProfileFragment onCreateView called!");
        // attachToRoot is false because the fragment's container adds the returned view itself.
        root = inflater.inflate(R.layout.fragment_index_me, container, false);
        // Must come before initData, which adds rows to contentLayout found in initComponent.
        super.init();
        initData(inflater);
        // Runs after super.init() because it resizes statusView, which initTitlebar looks up.
        initSystemBar();
        return root;
    }

    private int statusHeight = 0;//系统顶部状态栏高度
    /**
     * 沉浸状态栏处理
     */
    private void initSystemBar() {
        // From KITKAT on, the status bar is made translucent so content draws under it. The
        // placeholder statusView is then given exactly the status bar height to push the page
        // below it; on older versions it keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ScreenUtils.setTranslucentStatus(true, this.getActivity());
            statusHeight = ScreenUtils.getStatusHeight(mContext);
            ViewGroup.LayoutParams statusLp = statusView.getLayoutParams();
            statusLp.height = statusHeight;
            statusView.setLayoutParams(statusLp);
        }
    }

    @Override
    protected void initComponent() {
        svProfile = (ProfileScrollView)root.findViewById(R.id.sv_profile);
        svProfile.setOnScrollListener(this);
        topLayout = (RelativeLayout)root.findViewById(R.id.topLayout);
        contentLayout = (LinearLayout)root.findViewById(R.id.contentLayout);
        avatar = (ImageView)root.findViewById(R.id.profile_avatar);
        avatarParent = root.findViewById(R.id.profile_avatar_parent);
        setting = (ImageView)root.findViewById(R.id.img_setting);
        setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_setting:
                mContext.startActivity(new Intent(mContext, SettingActivity.class));
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            Log.d("BaseFragment","ProfileFragment hidden");
        }else{
            Log.d("BaseFragment","ProfileFragment display");
        }
    }

    private void initData(LayoutInflater inflater){
        Log.d("BaseFragment", "ProfileFragment____________initData");
        for (int i = 0; i < MENUS.length; i++) {
            String[] childMenu = MENUS[i];
            // A one-label group, such as {"系统设置"}, gets a standalone row and skips the positional
            // loop.
            if(childMenu.length == 1){
                View view = inflater.inflate(R.layout.profile_item_single, contentLayout,false);
                TextView tv = (TextView)view.findViewById(R.id.profile_item_name);
                tv.setText(childMenu[0]);
                view.findViewById(R.id.profile_item).setOnClickListener(new ProfileItemOnClickListener(childMenu[0]));
                contentLayout.addView(view);
                continue;
            }

            for (int j = 0; j < childMenu.length; j++) {
                View view ;
                // The first row in a group takes the top style and the last the bottom style; any
                // rows between take the center style.
                if(j == 0){
                    view = inflater.inflate(R.layout.profile_item_top, contentLayout,false);
                }else if(j == childMenu.length -1){
                    view = inflater.inflate(R.layout.profile_item_bottom, contentLayout,false);
                }else{
                    view = inflater.inflate(R.layout.profile_item_center, contentLayout,false);
                }
                TextView tv = (TextView)view.findViewById(R.id.profile_item_name);
                tv.setText(childMenu[j]);
                // The label string is both the displayed text and the routing key, so changing a
                // label in MENUS also changes which branch onClick takes.
                view.findViewById(R.id.profile_item).setOnClickListener(new ProfileItemOnClickListener(childMenu[j]));
                contentLayout.addView(view);
            }
        }
    }

    /**
     * Routes a row tap by exact string equality between its stored label and the literals below.
     */
    private class ProfileItemOnClickListener implements View.OnClickListener{
        private String key;

        public ProfileItemOnClickListener(String key){
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            if ("我的课程".equals(key)) {
                //启动我的课程
                Intent intent = new Intent(mContext, InfoCenterCourseActivity.class);
                mContext.startActivity(intent);
            }else if("我的收藏".equals(key)){
                //启动我的收藏
                Intent intent = new Intent(mContext, InfoCenterCollectionActivity.class);
                mContext.startActivity(intent);
            }else if("我的班级".equals(key)){
                //启动我的班级
                Intent intent = new Intent(mContext, InfoCenterClassActivity.class);
                mContext.startActivity(intent);
            }else if("我的下载".equals(key)){
                //启动我的下载
                Intent intent = new Intent(mContext, InfoCenterDownloadActivity.class);
                mContext.startActivity(intent);
            }else if("我的消息".equals(key)){
                //启动我的消息
                Intent intent = new Intent(mContext, InfoCenterMessageActivity.class);
                mContext.startActivity(intent);
            }else if("我的资料".equals(key)){
                //启动我的资料
                Intent intent = new Intent(mContext,InfoCenterProfileActivityV3.class);
                mContext.startActivity(intent);
            } else if ("我的设备".equals(key)) {
                // This label only shows a toast and opens no screen.
                mListener.showToast("即将推出,敬请期待");
            } else {
                // Any label not matched above, such as "我的任务", "我的成就" or "系统设置", shows its own
                // text as a toast and then opens EmptyActivity.
                mListener.showToast(key);
                //其他目前全指向,空页面
                Intent intent = new Intent(mContext, EmptyActivity.class);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreateView, initSystemBar and every click handler use mContext,
        // and onAttach runs before onCreateView.
        mContext = activity;
        Log.d("BaseFragment", "ProfileFragment____onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BaseFragment", "ProfileFragment____onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("BaseFragment", "ProfileFragment____onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("BaseFragment", "ProfileFragment____onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BaseFragment", "ProfileFragment____onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("BaseFragment", "ProfileFragment____onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("BaseFragment", "ProfileFragment____onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("BaseFragment", "ProfileFragment____onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BaseFragment", "ProfileFragment____onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("BaseFragment", "ProfileFragment____onDetach");
    }

    @Override
    public void onScroll(int scrollY, int oldScrollY) {
        Log.d("BaseFragment", "ProfileFragment____onScroll:" + scrollY + ", oldScrollY:" + oldScrollY);
        //获取标题栏高度和顶部个人信息面板的高度
        if(this.topHeight <=0){
            this.topHeight = topLayout.getHeight();
            this.titleBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.theme_titlebar_height);
            if(this.topHeight <=0){
                Toast.makeText(getActivity(), "获取高度失败!!!!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The base position is captured once, before any offset is applied, because the moves
            // below are always computed from it rather than added to the current position.
            this.avatarSize = avatar.getWidth();
            this.avatarBaseX = avatarParent.getX();
            this.avatarBaseY = avatarParent.getY();

            // This is the scroll distance at which the header's bottom meets the title bar, e.g.
            // topHeight 500 and titleBarHeight 120 give 380. It also serves as the fade scale.
            this.realHeight = topHeight - titleBarHeight;
            Log.d("BaseFragment", "**********topHeight:"+topHeight+", titleBarHeight:"+titleBarHeight);
        }
        //滚动头像的位置和透明度
        if(topIsVisible){
            // The avatar drifts left by the full scroll and down by half of it, using integer
            // division: scrollY 101 moves it 101 left and 50 down.
            avatarParent.setX(avatarBaseX - scrollY);
            avatarParent.setY(avatarBaseY + scrollY/2);

            //头像透明度
            float alpha = (realHeight-scrollY/2.0f)/realHeight;
            avatarParent.setAlpha(alpha);


            if(zoomAvatarAble){
                // This is the header height still on screen minus a 10 px margin. With topHeight
                // 500 and scrollY 420 it is 70, so an 80 px avatar is resized to 70x70.
                int currHeight = topHeight - scrollY - 10;
                Log.w("BaseFragment", "********currHeight:"+currHeight+", avatarSize:"+avatarSize);
                if (currHeight < avatarSize ) {
                    LogUtil.w("BaseFragment", "当前高度小于头像高度,缩放头像");
                    //头像缩小
                    ViewGroup.LayoutParams lp = avatar.getLayoutParams();
                    lp.width = currHeight;
                    lp.height = currHeight;
                    avatar.setLayoutParams(lp);
                }
                // The original size is restored only when there is room again and the avatar was
                // actually shrunk. When currHeight equals avatarSize, neither branch runs.
                if(currHeight > avatarSize && avatar.getWidth() < avatarSize){
                    LogUtil.w("BaseFragment", "当前高度大于头像高度,并且当前头像不是最大化");
                    //头像还原
                    ViewGroup.LayoutParams lp = avatar.getLayoutParams();
                    lp.width = avatarSize;
                    lp.height = avatarSize;
                    avatar.setLayoutParams(lp);
                }
            }
        }

        // 标题栏可见性控制
        if (topIsVisible && (titleBarHeight+scrollY > topHeight)) {
            Log.d("BaseFragment", "**********已滚出去");
            titlebarView.setVisibility(View.VISIBLE);
            // This local avatar is the title bar's left view, not the header avatar field it
            // shadows.
            View avatar = titlebarView.findViewById(R.id.titlebtn_left_fg);
            View title = titlebarView.findViewById(R.id.titletxt_center_fg);
            float scale1=1.5f,scale2 = 1.0f;
            ObjectAnimator a1 = ObjectAnimator.ofFloat(avatar,"scaleX",scale1,scale2);
            ObjectAnimator a2 = ObjectAnimator.ofFloat(avatar,"scaleY",scale1,scale2);
            ObjectAnimator a3 = ObjectAnimator.ofFloat(avatar,"alpha", 0.4f, 1);

            // The title pulses vertically from 1 to 2.2 and back within the same 300 ms.
            ObjectAnimator a4 = ObjectAnimator.ofFloat(title,"scaleY",scale2, 2.2f,scale2);

            ObjectAnimator a5 = ObjectAnimator.ofFloat(setting,"rotation",0, 90);
            AnimatorSet aSet = new AnimatorSet();
            aSet.play(a1).with(a2).with(a3).with(a4).with(a5);
            aSet.setDuration(300);
            aSet.start();
            topIsVisible = false;
        } else if(!topIsVisible && titleBarHeight + scrollY < topHeight){
            topIsVisible = true;
            Log.d("BaseFragment", "**********已滚回来");
            titlebarView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initTitlebar() {
        // Both views are looked up here so that initSystemBar and onScroll can use them after
        // super.init().
        titlebarView = root.findViewById(R.id.titlebar_fg_profile);
        statusView = root.findViewById(R.id.status_bar_layout);
    }
}

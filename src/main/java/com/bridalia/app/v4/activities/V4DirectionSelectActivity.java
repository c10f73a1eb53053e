/*
 * Loads the list of directions from the server, places one label per direction at the centre of
 * directionLayout, and then animates the labels outward around the tip text. A successful response
 * is parsed with Gson into V4ResDirection and stored in mItems. initData then rebuilds the labels
 * and posts WHAT_SCAN_VIEW_SIZE. The handler polls every 20 ms until tvTips has a size, then
 * passes its width to animDirections. Pull-to-refresh repeats the request after a 300 ms delay,
 * and tapping a label opens V4RecommendActivity with that direction's id.
 */
package com.bridalia.app.v4.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.RefreshAbleBaseActivityV4;
import com.bridalia.app.v4.entity.V4Major;
import com.bridalia.app.v4.http.response.V4ResDirection;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * V4方向选择
 */

public class V4DirectionSelectActivity extends RefreshAbleBaseActivityV4 {

    private ViewGroup directionLayout;
    /**
     * Holds the labels from the latest initData in item order; animDirections picks each label's
     * movement by its position in this list, and the next initData removes these same views from
     * directionLayout.
     */
    private List<View> mDirectionViews;
    /**
     * Milliseconds each label's move takes.
     */
    private static final long ANIM_DURATION=1000;

    private TextView tvTips;
    private List<V4Major> mItems;

    private static final int WHAT_SCAN_VIEW_SIZE=1;

    /**
     * Static handle to the live screen, set in onCreate and reset to null in finish.
     */
    public static V4DirectionSelectActivity instance;

    /**
     * Indexed by item position in initData, so the first direction gets the first drawable; the
     * six entries line up with the six movement cases in animDirections.
     */
    private static final int[] BG_IDS={
            R.drawable.v4_direction_1,R.drawable.v4_direction_2,
            R.drawable.v4_direction_3,R.drawable.v4_direction_4,
            R.drawable.v4_direction_5,R.drawable.v4_direction_6
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_v4_direction);
        // Runs after setContentView so any view lookups made during base setup see this layout.
        super.init();
        requestData(0);
    }

    /**
     * Every label starts centred and moves trans = tipSize*2/5 + its own width away from its
     * current translation. Positions 1 to 6 go up-left, up, up-right, down-right, down and
     * down-left, with diagonals at 45 degrees. Labels past the sixth match no case and stay where
     * they are. Example: tipSize 300 and a label 100 wide give trans = 120 + 100 = 220, so a
     * diagonal label moves about 155.6 px on each axis.
     */
    private void animDirections(int tipSize){
        int i=1;
        double angle=45d;
        for(View v:mDirectionViews){
            int width=v.getWidth();
            int height=v.getHeight();
            LogUtil.d("Debug","--->"+width+" x "+height);
            // Integer arithmetic truncates: tipSize 301 gives 602/5 = 120.
            int trans=tipSize*2/5+width;
            float transX=v.getTranslationX();
            float transY=v.getTranslationY();
            switch (i){
                case 1:
                    AnimatorSet animSet1=new AnimatorSet();
                    // Starting the X and Y animators with with() runs both axes together, so the
                    // label travels in a straight diagonal line.
                    ObjectAnimator anim1x=ObjectAnimator.ofFloat(v,"translationX",transX,transX-getXValue(trans,angle));
                    ObjectAnimator anim1y=ObjectAnimator.ofFloat(v,"translationY",transY,transY-getYValue(trans,angle));
                    animSet1.play(anim1x).with(anim1y);
                    animSet1.setDuration(ANIM_DURATION);
                    animSet1.start();
                    break;
                case 2:
                    AnimatorSet animSet2=new AnimatorSet();
                    ObjectAnimator anim2=ObjectAnimator.ofFloat(v,"translationY",transY,transY-trans);
                    animSet2.setDuration(ANIM_DURATION);
                    animSet2.play(anim2);
                    animSet2.start();
                    break;
                case 3:
                    AnimatorSet animSet3=new AnimatorSet();
                    ObjectAnimator anim3x=ObjectAnimator.ofFloat(v,"translationX",transX,transX+getXValue(trans,angle));
                    ObjectAnimator anim3y=ObjectAnimator.ofFloat(v,"translationY",transY,transY-getYValue(trans,angle));
                    animSet3.play(anim3x).with(anim3y);
                    animSet3.setDuration(ANIM_DURATION);
                    animSet3.start();
                    break;
                case 4:
                    AnimatorSet animSet4=new AnimatorSet();
                    ObjectAnimator anim4x=ObjectAnimator.ofFloat(v,"translationX",transX,transX+getXValue(trans,angle));
                    ObjectAnimator anim4y=ObjectAnimator.ofFloat(v,"translationY",transY,transY+getYValue(trans,angle));
                    animSet4.play(anim4x).with(anim4y);
                    animSet4.setDuration(ANIM_DURATION);
                    animSet4.start();
                    break;
                case 5:
                    AnimatorSet animSet5=new AnimatorSet();
                    ObjectAnimator anim5=ObjectAnimator.ofFloat(v,"translationY",transY,transY+trans);
                    animSet5.setDuration(ANIM_DURATION);
                    animSet5.play(anim5);
                    animSet5.start();
                    break;
                case 6:
                    AnimatorSet animSet6=new AnimatorSet();
                    ObjectAnimator anim6x=ObjectAnimator.ofFloat(v,"translationX",transX,transX-getXValue(trans,angle));
                    ObjectAnimator anim6y=ObjectAnimator.ofFloat(v,"translationY",transY,transY+getYValue(trans,angle));
                    animSet6.play(anim6x).with(anim6y);
                    animSet6.setDuration(ANIM_DURATION);
                    animSet6.start();
                    break;
            }
            // The position counter, not the item, decides which case a label gets.
            i++;
        }
    }

    /**
     * Converts degrees to radians and returns the absolute cosine leg, so callers choose the sign.
     * For 45 degrees this gives radius*0.7071.
     */
    private float getXValue(float radius,double angle){
        float x= (float) (radius*Math.cos(angle*Math.PI/180d));
        return Math.abs(x);
    }

    private float getYValue(float radius,double angle){
        float y= (float) (radius*Math.sin(angle*Math.PI/180d));
        return Math.abs(y);
    }

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SCAN_VIEW_SIZE:
                    int width=tvTips.getWidth();
                    int height=tvTips.getHeight();
                    LogUtil.d("Debug",width+" x "+height);
                    // Both sides are 0 until tvTips has been laid out, so a zero product means the
                    // size is not known yet.
                    if(width*height>0){
                        // Drops any other queued poll, so a single animation pass runs for the
                        // size that was just found.
                        mHandler.removeMessages(WHAT_SCAN_VIEW_SIZE);
                        animDirections(width);
                    }else{
                        // Tries again in 20 ms until layout has produced a size.
                        mHandler.sendEmptyMessageDelayed(WHAT_SCAN_VIEW_SIZE,20);
                    }
                    break;
            }
        }
    };

    private void initData(){
        // The views from the previous load are removed from directionLayout before the new set is
        // built and added.
        if(mDirectionViews!=null){
            for(View old:mDirectionViews){
                directionLayout.removeView(old);
            }
        }
        // Sized to the item count; each item gets one inflated label.
        mDirectionViews=new ArrayList<View>(mItems.size());
        int i=0;
        for(V4Major direction:mItems){
            // Inflated without a parent, so the layout params are given explicitly when the label
            // is added.
            View child= LayoutInflater.from(this).inflate(R.layout.item_v4_direction,null);
            TextView tv=(TextView)child.findViewById(R.id.tv_v4_direction_name);
            tv.setText(direction.getDirection_name());
            tv.setBackgroundResource(BG_IDS[i]);
            // Each listener captures its own item, so a tap opens that label's direction.
            child.setOnClickListener(new V4DirectionClickListener(direction));
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // All labels start stacked at the centre; only the translation animation spreads them
            // apart.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Index 0 puts each new label first in the child order, so it is drawn beneath
            // children that are already present.
            directionLayout.addView(child,0,params);
            mDirectionViews.add(child);
            i++;
        }
        //更新View
        mHandler.sendEmptyMessage(WHAT_SCAN_VIEW_SIZE);
    }

    private class V4DirectionClickListener implements View.OnClickListener{

        private V4Major item;

        public V4DirectionClickListener(V4Major item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Intent intent=new Intent(V4DirectionSelectActivity.this,V4RecommendActivity.class);
            // The cast makes the extra a long whatever type the getter returns.
            intent.putExtra("DIRECTION_ID",(long) item.getDirection_id());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled here.
        switch (v.getId()){
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void requestData(int type) {
        // Builds the direction-list request and passes it, together with the request type, to the
        // base class.
        RequestParams params=new RequestParams("http://www.learnsite.example/v4/getDirectionList/");
        super.requestData(params,type);
    }

    @Override
    protected void onRefreshCalled() {
        // The refresh animation starts at once, and the reload follows 300 ms later on the base
        // class's refreshHandler.
        startAnim();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData(0);
            }
        },300);
    }

    @Override
    protected void onRequestSuccess(int type,String result) {
        LogUtil.d("Debug","**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        V4ResDirection reData = new Gson().fromJson(result, V4ResDirection.class);
        // Only a success flag replaces mItems and rebuilds the labels; a failed response leaves
        // the current labels in place.
        if (reData.isSuccess()) {
            mItems=reData.getData().getList();
            initData();
            refreshSuccess();
        } else {
            refreshFailed();
        }
    }

    @Override
    protected void onRequestFailed(int type,Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        // The exception may be null, so it is printed only when present.
        if(ex!=null)ex.printStackTrace();
        refreshFailed();
    }

    @Override
    protected void initTitlebar() {

    }

    @Override
    protected void initComponent() {
        directionLayout= (ViewGroup) findViewById(R.id.v4_direction_layout);
        tvTips= (TextView) findViewById(R.id.tv_v4_direction_tip);
        // The refresh setup runs after the two views have been looked up.
        super.initRefresh();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish so that instance no longer points at a finishing screen.
        instance = null;
    }

}

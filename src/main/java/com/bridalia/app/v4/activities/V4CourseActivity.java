/*
 * Shows one stage task as a horizontally scrolling row of item cards (projects, tests and
 * lessons), with a done counter and a star strip that follows the scroll. The task from the
 * launching intent drives a task-info request through the base class's requestData;
 * onRequestSuccess parses the reply, stores the class id, caches the task and rebuilds the cards
 * in initData. Each card's start button sends a detail request chosen by item type, and the
 * matching reply opens the test, lesson player or project detail screen with the task attached.
 * When the reply asks for a share, a successful share sends an unlock request, and an unlock
 * success opens the task map.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.base.RefreshAbleBaseActivityV4;
import com.bridalia.app.v4.builder.V4ShareBuilder;
import com.bridalia.app.v4.builder.V4TaskVideoDownloadBuilder;
import com.bridalia.app.v4.commom.V4ShareCallback;
import com.bridalia.app.v4.entity.V4Ad;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4ShareEntity;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.entity.V4TaskInfo;
import com.bridalia.app.v4.entity.V4TaskVideoInfo;
import com.bridalia.app.v4.entity.V4Test;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResProjectDetail;
import com.bridalia.app.v4.http.response.V4ResQuestion;
import com.bridalia.app.v4.http.response.V4ResTaskInfo;
import com.bridalia.app.v4.http.response.V4ResVideoTask;
import com.bridalia.app.v4.utils.Util;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.app.v4.utils.VideoTimeUtil;
import com.bridalia.app.v4.views.RoundImageView;
import com.bridalia.app.v4.views.StarListView;
import com.bridalia.app.v4.widget.RecoHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Implements V4ShareCallback so the share builder can report back through onShareSuccess and
 * onReport; the activity itself is also passed as the click listener for the title bar, the ad
 * card and the ad close button.
 */
public class V4CourseActivity extends RefreshAbleBaseActivityV4 implements V4ShareCallback {

    /**
     * Request codes passed to the base requestData and handed back to onRequestSuccess and
     * onRequestFailed, which branch on them, so they must stay distinct. Codes 1 and 5 go through
     * the overridden one-argument requestData; codes 2 to 4 go through the private overload that
     * takes a card's item.
     */
    private static final int REQUEST_TYPE_GET_TASK_INFO = 1;
    private static final int REQUEST_TYPE_GET_LESSON = 2;
    private static final int REQUEST_TYPE_GET_TEST = 3;
    private static final int REQUEST_TYPE_GET_PROJECT = 4;
    private static final int REQUEST_TYPE_ULOCK_TASK = 5;
    /**
     * Message code for the handler below, which re-posts itself until the card container has a
     * height.
     */
    private static final int WHAT_SCAN_VIEW_SIZE = 1;

    /**
     * Public and static; onResume reloads the task info while it is true, and refreshData always
     * sets it back to false.
     */
    public static boolean needRefreshTaskInfo = false;
    private LayoutInflater mInflater;
    private TextView tvCountDone;
    private TextView tvTotal;
    private RecoHorizontalScrollView mScrollView;
    private StarListView starListView;
    private LinearLayout mRecomLayout;
    private V4Task currTask;
    /**
     * Pixel height of mRecomLayout, applied as the height of every card; it stays 0 until the
     * container has been laid out.
     */
    private int layoutHeight = 0;
    private List<V4TaskInfo> mItems;
    private List<V4TaskVideoInfo> mVideoList;
    private List<Boolean> frontStars;
    private CardView cardView;
    private RoundImageView ivAdImage;
    private V4Ad v4Ad;
    private V4TaskVideoDownloadBuilder mDownloadBuilder;
    /**
     * Keeps the ad card setup to the first successful load, so a later refresh does not show an ad
     * card again after the user has closed it.
     */
    private boolean isLoadAd = false;
    private V4ResTaskInfo v4ResTaskInfo;
    /**
     * Raw JSON of the last task-info reply, handed to the download builder when that builder is
     * first created.
     */
    private String questJson;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SCAN_VIEW_SIZE:
                    // poll until the recommend layout has been measured
                    layoutHeight = mRecomLayout.getHeight();
                    // Once a height is known, pending copies of the message are removed, so this
                    // pass issues only one task-info request.
                    if (layoutHeight > 0) {
                        mHandler.removeMessages(WHAT_SCAN_VIEW_SIZE);
                        requestData(REQUEST_TYPE_GET_TASK_INFO);
                    } else {
                        mHandler.sendEmptyMessageDelayed(WHAT_SCAN_VIEW_SIZE, 20);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        Util.setStatusBarColor(this, R.color.title_black);
        // Read before refreshData(), which needs it to build the request; when the extra is
        // missing it is null and refreshData only shows a toast.
        currTask = (V4Task) getIntent().getSerializableExtra("TASK_OBJECT");
        mInflater = getLayoutInflater();
        super.init();
        refreshData();
        if (!Util.setMiuiStatusBarDarkMode(this, false)) {
            Util.setMeizuStatusBarDarkIcon(this, false);
        }
    }

    /**
     * Shows the loading dialog and requests the task info when a task is present. The static flag
     * is cleared in both cases, so onResume does not keep reloading.
     */
    private void refreshData() {
        if (currTask != null) {
            showLoadingDialog(this, "");
            requestData(REQUEST_TYPE_GET_TASK_INFO);
        } else {
            showToast("任务信息错误");
        }
        needRefreshTaskInfo = false;
    }

    /**
     * Rebuilds every card from mItems and then the counters and stars. doneCount is the server's
     * done_item value and is shown as "done/" in front of the card total.
     */
    private void initData(int doneCount) {
        if (!isLoadAd) {
            if (v4Ad != null) {
                Glide.with(this).load(v4Ad.getImg_url()).into(ivAdImage);
                cardView.setVisibility(View.VISIBLE);
                cardView.setOnClickListener(this);
            } else {
                cardView.setVisibility(View.GONE);
                mScrollView.setPadding(0, BitmapUtil.dip2px(this, 48), 0, 0);
                findViewById(R.id.ll_bottom).setPadding(0, 0, 0, BitmapUtil.dip2px(this, 32));
            }
            isLoadAd = true;
        }
        // Read again on each rebuild so every card takes the container's current height.
        layoutHeight = mRecomLayout.getHeight();
        mRecomLayout.removeAllViews();

        int mScreenWidth = ScreenUtils.getScreenWidth(this);
        // Side spacing is 50/750 of the screen width, and a card is the width minus two spacings;
        // for a 1080 px screen, 50*1080/750 = 72, so each card is 1080 - 144 = 936 px wide.
        int mSpaceWidth = (50 * mScreenWidth) / 750;
        int mItemWidth = mScreenWidth - 2 * mSpaceWidth;
        // Spacer views go at both ends of the row and are not counted, so card i sits at child
        // index i + 1 in mRecomLayout.
        View spaceLeft = mInflater.inflate(R.layout.item_v4_recom_space, null);
        mRecomLayout.addView(spaceLeft);
        View child = null;
        int count = 0;
        // Types other than PROJECT, TASK_PROJECT, TEST and LESSON get no card and are not counted.
        for (V4TaskInfo task : mItems) {
            child = null;
            if ("PROJECT".equals(task.getItem_type()) || "TASK_PROJECT".equals(task.getItem_type())) {
                child = mInflater.inflate(R.layout.item_v4_index_task_project, null);
                setProjectInfo(child, task);
            } else if ("TEST".equals(task.getItem_type())) {
                child = mInflater.inflate(R.layout.item_v4_index_task_test, null);
                setTestInfo(child, task);
            } else if ("LESSON".equals(task.getItem_type())) {
                child = mInflater.inflate(R.layout.item_v4_index_task_video, null);
                setVideoInfo(child, task);
            }
            if (child != null) {
                TextView tvName = (TextView) child.findViewById(R.id.v4_tv_task_name);
                ImageView ivVipMark = (ImageView) child.findViewById(R.id.iv_vip_mark);
                if (task.is_vip_project()) {
                    ivVipMark.setVisibility(View.VISIBLE);
                } else {
                    ivVipMark.setVisibility(View.GONE);
                }
                // Concatenating with "" turns a null name into the literal text null.
                tvName.setText(task.getItem_name() + "");
                child.findViewById(R.id.v4_btn_start).setOnClickListener(new
                        OnStartClickListener(task));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = mItemWidth;
                lp.height = layoutHeight;
                child.setLayoutParams(lp);
                // Only the card at the scroll view's current position keeps full height; for
                // position 1 with four cards, cards 0, 2 and 3 are scaled to 85% vertically.
                int position = mScrollView.getCurrPosition();
                if (count != position) {
                    child.setScaleY(0.85f);
                }
                mRecomLayout.addView(child);
                count++;
            }
        }

        View spaceRight = mInflater.inflate(R.layout.item_v4_recom_space, null);
        mRecomLayout.addView(spaceRight);
        // The scroll view gets the card count, not mItems.size(). Its onView callback passes the
        // scan rate to the star strip so the stars move with the cards.
        mScrollView.setItemCount(count);
        mScrollView.setOnItemChooseListener(new RecoHorizontalScrollView.OnItemChooseListener() {
            public void onChoose(int position) {
            }

            public void onClick(int position) {
            }

            public void onView(float scanRate) {
                starListView.scrollToX(scanRate);
            }
        });
        // With 5 cards and doneCount 2, the labels read "2/" and "5".
        tvTotal.setText(String.valueOf(count));
        tvCountDone.setText(doneCount + "/");
        initStars();
    }

    /**
     * Pull-to-refresh hook: it starts the refresh animation and reloads after 300 ms on the base
     * class's refreshHandler.
     */
    @Override
    protected void onRefreshCalled() {
        startAnim();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 300);
    }

    /**
     * The start label becomes "continue" when VideoTimeUtil has a non-zero saved position for this
     * item, and a done item overrides that label. The duration is video_time seconds split into
     * minutes:seconds with no zero padding, so 125 shows as 2:5.
     */
    private void setVideoInfo(View child, V4TaskInfo task) {
        TextView tvInfo = (TextView) child.findViewById(R.id.v4_tv_info);
        TextView tvStart = (TextView) child.findViewById(R.id.v4_tv_start);
        if (VideoTimeUtil.getTimePostion(this, task.getItem_id()) != 0) {
            tvStart.setText("继续学习");
        }
        if (task.isItem_done()) {
            Drawable drawable = getResources().getDrawable(R.drawable.card_icon_over_video_done);
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
            // set or the icon has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvStart.setCompoundDrawables(null, null, drawable, null);
            tvStart.setText("已完成");
            tvInfo.setText("时长:" + task.getVideo_time() / 60 + ":" + (task.getVideo_time() % 60));
        } else {
            tvInfo.setText("时长:" + task.getVideo_time() / 60 + ":" + (task.getVideo_time() % 60) + " " + VideoTimeUtil.getTime(this, task.getItem_id()));
        }
    }

    /**
     * A done test shows its accuracy percent as the score and a done icon; an undone test shows
     * "not answered" and a start label.
     */
    private void setTestInfo(View child, V4TaskInfo task) {
        TextView tvScore = (TextView) child.findViewById(R.id.v4_tv_score);
        TextView tvStart = (TextView) child.findViewById(R.id.v4_tv_start);
        if (task.isItem_done()) {
            Drawable drawable = getResources().getDrawable(R.drawable.card_icon_over_test_done);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvStart.setCompoundDrawables(null, null, drawable, null);
            tvStart.setText("已完成");
            tvScore.setText("得分：" + String.valueOf(task.getAccuracy_percent()) + "分");
        } else {
            tvScore.setText("未答题");
            tvStart.setText("开始答题");
        }
    }

    /**
     * Item-level projects (is_item true) hide the score line. Otherwise the score comes from
     * currTask, not from the card's item. An empty score shows the upload state from isItem_done,
     * and a non-empty score shows the score with a done icon and a "view review" label.
     */
    private void setProjectInfo(View child, V4TaskInfo task) {
        TextView tvScore = (TextView) child.findViewById(R.id.v4_tv_score);
        TextView tvStart = (TextView) child.findViewById(R.id.v4_tv_start);
        if (task.is_item()) {
            tvScore.setVisibility(View.GONE);
        } else {
            tvScore.setVisibility(View.VISIBLE);
            String score = currTask.getTask_score();
            if (TextUtils.isEmpty(score)) {
                if (task.isItem_done()) {
                    tvScore.setText("项目成绩：已上传");
                } else {
                    tvScore.setText("项目成绩：未上传");
                }
            } else {
                tvScore.setText("项目成绩：" + score);
                Drawable drawable = getResources().getDrawable(R.drawable.card_icon_over_project_done);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvStart.setCompoundDrawables(null, null, drawable, null);
                tvStart.setText("已完成，查看点评");
            }
        }
    }

    /**
     * The task's career is written to JSON and read back as a new V4Career object, which then goes
     * into the intent.
     */
    private void openTaskMap() {
        Intent intent = new Intent(this, V4TaskMapActivity.class);
        V4Career career = new Gson().fromJson(new Gson().toJson(currTask.getCareer()), V4Career.class);
        intent.putExtra("CAREER_OBJ", career);
        startActivity(intent);
    }

    /**
     * Only the task-info and unlock codes are handled here; any other code sends nothing. Task
     * info adds class_id only when it is positive, while unlock always sends it. The career id
     * goes out as ccourse_id.
     */
    @Override
    protected void requestData(final int type) {
        RequestParams params = null;
        if (type == REQUEST_TYPE_GET_TASK_INFO) {
            params = new RequestParams("https://www.learnhub.example/v4/getTaskInfo/");
            if (currTask.getClass_id() > 0) {
                params.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
            }
            params.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
            params.addBodyParameter("ccourse_id", String.valueOf(currTask.getCareer().getCareer_id()));
            super.requestData(params, type);
        } else if (type == REQUEST_TYPE_ULOCK_TASK) {
            params = new RequestParams("https://www.learnhub.example/v4/unlockTask/");
            params.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
            params.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
            super.requestData(params, type);
        }
    }

    /**
     * The chosen item's id is written into currTask first, so the task object later passed to the
     * next screen carries that item. A project request adds item_id only when it is positive. TEST
     * and LESSON both use the item-detail endpoint and are told apart only by the type code
     * returned with the reply.
     */
    private void requestData(final int type, V4TaskInfo task) {
        showLoadingDialog(this, "");
        currTask.setItem_id(task.getItem_id());
        RequestParams params = null;
        if (type == REQUEST_TYPE_GET_PROJECT) {
            params = new RequestParams("https://www.learnhub.example/v4/getTaskProjectDetail/");
            params.addBodyParameter("type", "1");
            params.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
            params.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
            if (currTask.getItem_id() > 0) {
                params.addBodyParameter("item_id", String.valueOf(currTask.getItem_id()));
            }
            super.requestData(params, type);
        } else {
            params = new RequestParams("https://www.learnhub.example/v4/getItemDetail/");
            params.addBodyParameter("type", "1");
            params.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
            params.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
            params.addBodyParameter("item_id", String.valueOf(currTask.getItem_id()));
            super.requestData(params, type);
        }
    }

    /**
     * Stored under the account id plus "_CURR_TASK" as the task's JSON; any exception is printed
     * and ignored, so a failed write does not stop the screen.
     */
    private void updateCurrTaskCache() {
        try {
            SharedPreferencesUtil.setParam(this, V4AccountUtil.getAccountId(this) + "_CURR_TASK", new Gson().toJson(currTask));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the reply says payment is not possible, the entity gets type 4369. Both heads strings
     * go to the unlock dialog, and the activity is the callback that receives the share result.
     */
    private void showShareDialog(boolean is_can_pay) {
        V4ShareEntity entity = new V4ShareEntity();
        entity.setTitle("学完打卡");
        entity.setSummary("我在示例学院又完成了一个学习任务，离学霸不远啦 ");
        entity.setTargetUrl("http://www.learnhub.example");
        entity.setImgUrl("http://www.learnhub.example/uploads/ad/app_share.jpg");
        if (!is_can_pay) {
            entity.setType(4369);
        }
        String[] heads = {"你完成了本任务，分享任务并返回示例学院可以解锁下一任务~", "我在示例学院又完成了一个学习任务，离学霸不远啦 "};
        V4ShareBuilder.getInstance().init(this, entity, this).showUnlockDialog(heads);
    }

    /**
     * Each branch parses the reply into the response class for its request code; a failed reply
     * shows the server message except for task info.
     */
    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        if (type == REQUEST_TYPE_GET_TASK_INFO) {
            V4ResTaskInfo reData = new Gson().fromJson(result, V4ResTaskInfo.class);
            // The reply, its ad and the raw JSON are stored before the success check; the download
            // dialog later relies on v4ResTaskInfo being non-null.
            v4ResTaskInfo = reData;
            v4Ad = v4ResTaskInfo.getData().getAd();
            questJson = result;
            if (reData.isSuccess()) {
                // The class id from the server replaces the one that came with the intent, and it
                // is cached before the cards are rebuilt.
                currTask.setClass_id(reData.getData().getClass_id());
                updateCurrTaskCache();
                mItems = reData.getData().getItem_list();
                mVideoList = reData.getData().getTask_video_list();
                initData(reData.getData().getDone_item());
                refreshSuccess();
                if (reData.getData().isTo_be_share()) {
                    showShareDialog(reData.getData().is_can_pay());
                }
            } else {
                refreshFailed();
            }
        } else if (type == REQUEST_TYPE_GET_TEST) {
            V4ResQuestion reData = new Gson().fromJson(result, V4ResQuestion.class);
            if (reData.isSuccess()) {
                Intent intent = new Intent(this, V4TestActivity.class);
                V4Test temp = reData.getData();
                // The reply carries no usable name, so the name saved when the card was clicked is
                // set on the test before it is serialized.
                temp.setItem_name(currTestTaskName);
                String json = new Gson().toJson(temp);
                intent.putExtra("TEST_JSON", json);
                intent.putExtra("TASK_OBJECT", currTask);
                startActivity(intent);
            } else {
                showToast(reData.getMessage());
            }
        } else if (type == REQUEST_TYPE_GET_LESSON) {
            V4ResVideoTask reData = new Gson().fromJson(result, V4ResVideoTask.class);
            if (reData.isSuccess()) {
                Intent intent = new Intent(this, CoursePlayingActivityVtm.class);
                intent.putExtra("VIDEO_OBJECT", reData.getData());
                intent.putExtra("TASK_OBJECT", currTask);
                startActivity(intent);
            } else {
                showToast(reData.getMessage());
            }
        } else if (type == REQUEST_TYPE_GET_PROJECT) {
            // This branch uses fastjson, and both the project and the task are passed as JSON
            // strings, not as Serializable extras as in the other branches.
            V4ResProjectDetail reData = JSON.parseObject(result, V4ResProjectDetail.class);
            if (reData.isSuccess()) {
                Intent intent = new Intent(this, V4ProjectDetailActivity.class);
                intent.putExtra("PROJECT_OBJECT", JSON.toJSONString(reData));
                intent.putExtra("TASK_OBJECT", JSON.toJSONString(currTask));
                startActivity(intent);
            } else {
                showToast(reData.getMessage());
            }
        } else if (type == REQUEST_TYPE_ULOCK_TASK) {
            V4ResBase reData = new Gson().fromJson(result, V4ResBase.class);
            if (reData.isSuccess()) {
                showToast("任务解锁成功");
                openTaskMap();
            } else {
                showToast(reData.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share builder sees the result first so it can finish any share flow that started
        // from the unlock dialog.
        V4ShareBuilder.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A task-info failure only ends the refresh state, so the old cards stay; failures of the
     * other requests show a toast.
     */
    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
        if (type == REQUEST_TYPE_GET_TASK_INFO) {
            refreshFailed();
        } else {
            showToast("数据加载失败!");
        }
    }

    /**
     * Holds the item behind one card. onClick repeats initData's type checks, so a card's layout
     * and its request always match.
     */
    private class OnStartClickListener implements View.OnClickListener {

        private V4TaskInfo task;

        public OnStartClickListener(V4TaskInfo task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            if ("PROJECT".equals(task.getItem_type()) || "TASK_PROJECT".equals(task.getItem_type())) {
                requestData(REQUEST_TYPE_GET_PROJECT, task);
            } else if ("TEST".equals(task.getItem_type())) {
                // Saved here and read in onRequestSuccess when the test reply arrives.
                currTestTaskName = task.getItem_name();
                requestData(REQUEST_TYPE_GET_TEST, task);
            } else if ("LESSON".equals(task.getItem_type())) {
                requestData(REQUEST_TYPE_GET_LESSON, task);
            }
        }
    }

    /**
     * Uses currTask for the title, so it needs a non-null task. The right-side button opens the
     * video download dialog.
     */
    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.common_titlebar);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(currTask.getTask_name());
        ImageView left_act = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        left_act.setOnClickListener(this);
        titlebarView.findViewById(R.id.titlebtn_right_down).setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        cardView = (CardView) findViewById(R.id.cardview);
        ivAdImage = (RoundImageView) findViewById(R.id.iv_ad_image);
        mScrollView = (RecoHorizontalScrollView) findViewById(R.id.v4_hsv_index);
        mRecomLayout = (LinearLayout) findViewById(R.id.v4_layout_recom_content);
        tvCountDone = (TextView) findViewById(R.id.v4_tv_count_done);
        tvTotal = (TextView) findViewById(R.id.v4_tv_total);
        findViewById(R.id.iv_ad_close).setOnClickListener(this);
        starListView = (StarListView) findViewById(R.id.starview);
        // Called after all views are bound.
        super.initRefresh();
    }

    /**
     * A finished share from the unlock dialog sends the unlock request, and an unlock success then
     * opens the task map.
     */
    @Override
    public void onShareSuccess() {
        requestData(REQUEST_TYPE_ULOCK_TASK);
    }

    @Override
    public void onReport() {
        // Opens the pay screen with the career id passed as a string.
        startActivity(new Intent(this, V4PayActivity.class).putExtra("COURSE_ID", "" + currTask.getCareer().getCareer_id()));
    }

    /**
     * One star per entry in mItems, true for done items, in list order.
     */
    private void initStars() {
        frontStars = new ArrayList<>();
        for (V4TaskInfo task : mItems) {
            frontStars.add(task.isItem_done());
        }
        starListView.setDatas(frontStars);
    }

    private String currTestTaskName = "";

    /**
     * The ad card opens the ad's callback URL in the web activity. Closing the ad hides the card
     * and applies the same padding initData uses when there is no ad.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardview:
                if (v4Ad != null) {
                    Intent intentIntro = new Intent(this, OpenByWebActivity.class);
                    intentIntro.putExtra(OpenByWebActivity.URL, v4Ad.getCallback_url());
                    startActivity(intentIntro);
                }
                break;
            case R.id.iv_ad_close:
                cardView.setVisibility(View.GONE);
                mScrollView.setPadding(0, BitmapUtil.dip2px(this, 48), 0, 0);
                findViewById(R.id.ll_bottom).setPadding(0, 0, 0, BitmapUtil.dip2px(this, 32));
                break;
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.v4_img_meeting:
                // The class meeting needs a positive class id; otherwise only a toast appears.
                if (currTask.getClass_id() <= 0) {
                    showToast("班级信息错误");
                } else {
                    Intent intent = new Intent(this, V4ClassMeetingActivity.class);
                    intent.putExtra("CLASS_ID", currTask.getClass_id());
                    startActivity(intent);
                }
                break;
            case R.id.titlebtn_right_down:
                showDownloadDialog();
                break;
        }
    }

    /**
     * Needs a task-info reply and a non-empty video list in it. The builder is created once with
     * the raw JSON held at that moment and then reused, while each call passes mVideoList from the
     * latest successful reply.
     */
    public void showDownloadDialog() {
        if (v4ResTaskInfo == null) {
            showToast("数据未加载完毕");
            return;
        }
        if (v4ResTaskInfo.getData().getTask_video_list() == null || v4ResTaskInfo.getData().getTask_video_list().size() <= 0) {
            showToast("没有可下载的视频");
            return;
        }
        if (mDownloadBuilder == null) {
            mDownloadBuilder = new V4TaskVideoDownloadBuilder(this, questJson);
        }
        mDownloadBuilder.showDownloadDialog(mVideoList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the static flag has been set since the last refreshData.
        if (needRefreshTaskInfo) {
            refreshData();
        }
    }
}

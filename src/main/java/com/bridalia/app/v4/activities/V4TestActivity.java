/*
 * Runs a timed multiple-choice test from a test passed in as JSON, showing one question per
 * ViewPager page and recording the chosen option on each V4Question. Picking an option moves to
 * the next page, and the submit button is enabled once every question has an answer. A Handler
 * redraws a countdown about every 200 ms from mStartTime and mTime until the time runs out.
 * Submitting posts all answers as one string and shows the score in a dialog, whose buttons
 * re-fetch the test from the server. A completed paper is rebuilt in review mode, which marks the
 * correct and chosen options instead of making them clickable.
 */
package com.bridalia.app.v4.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.utils.dialog.V4DialogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.builder.V4ShareBuilder;
import com.bridalia.app.v4.entity.V4Question;
import com.bridalia.app.v4.entity.V4ShareEntity;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.entity.V4Test;
import com.bridalia.app.v4.http.response.V4ResQuestion;
import com.bridalia.app.v4.http.response.V4ResTestResult;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class V4TestActivity extends BaseActivityV4 {
    /**
     * Request type that re-fetches the test detail, used after submitting so the server's
     * completed state and answers can be shown.
     */
    private static final int REQUEST_TYPE_GET_TEST = 0;
    /** 测试提交答案 */
    private static final int REQUEST_TYPE_SUBMIT = 1;

    /** 试题记录 */
    private ViewPager mViewPager;
    /**
     * Shows "question X of N", set to 1 on each rebuild and updated by the page-change listener.
     */
    private TextView tvProgress;

    /**
     * The countdown area and the right/wrong count area; initViewPager shows exactly one of them,
     * depending on whether the paper is completed.
     */
    private View timeLayout, resultLayout;
    /** 倒计时 */
    private TextView tvCountdown;

    /** 答对/答错数 */
    private TextView tvRight,tvWrong;

    /** 试题集合 */
    private List<V4Question> mQuestions;
    /** 布局试题列表 */
    private List<View> mPages;

    /**
     * Message code of the countdown tick; each tick reschedules itself until time runs out or it
     * is removed.
     */
    private static final int WHAT_COUNT_DOWN = 1;

    /**
     * Created anew by each showResult call; its two buttons are handled by this activity's
     * onClick.
     */
    private Dialog resultDialog;

    /**
     * Built on first timeout and reused for later timeouts.
     */
    private Dialog timeoutDialog;

    /** 课程实体 */
    private V4Task mTask;

    /**
     * The test being shown; replaced by the server's copy after each successful re-fetch.
     */
    private V4Test mTest;

    /**
     * Bound to the thread that creates the activity, so ticks run on the UI thread and may update
     * views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_COUNT_DOWN:
                    // Remaining seconds = mTime - whole seconds since mStartTime; for example,
                    // mTime 120 and 45 s elapsed leave 75, shown as 00：01：15.
                    long curr = System.currentTimeMillis();
                    long countdown=(curr - mStartTime) / 1000;
                    countdown=mTime-countdown;
                    if (countdown <= 0) {
                        showTimeoutDialog();
                        tvCountdown.setText("倒计时：00：00：00");
                        // Stops further ticks so the timeout dialog is shown only once per run.
                        mHandler.removeMessages(WHAT_COUNT_DOWN);
                    } else {
                        // The hour field is always the literal 00; minutes and seconds are
                        // zero-padded to two digits.
                        int min = (int) (countdown / 60);
                        String minStr =""+min;
                        if(min<10){
                            minStr="0"+min;
                        }
                        
                        int sec = (int) (countdown % 60);
                        String secStr =""+sec;
                        if(sec<10){
                            secStr="0"+sec;
                        }
                        tvCountdown.setText("倒计时：00："+minStr+"："+secStr);
                        // Clearing any queued tick before posting keeps only one tick chain alive.
                        mHandler.removeMessages(WHAT_COUNT_DOWN);
                        mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 200);
                    }
                    break;
            }
        }
    };

    /** 答题限时 秒 */
    private long mTime=0;
    
    /** 记录开始做题时间 */
    private long mStartTime = 0;

    /** 正确率 */
    private int mRightPercent = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_test);
        // The test arrives as JSON in the TEST_JSON extra and the task as a serializable
        // TASK_OBJECT; without either one the activity shows an error and finishes.
        String testJson = getIntent().getStringExtra("TEST_JSON");
        if (!TextUtils.isEmpty(testJson)) {
            mTest = new Gson().fromJson(testJson, V4Test.class);
            mQuestions = mTest.getPaper_detail();
            // 获取课程实体
            mTask = (V4Task) getIntent().getSerializableExtra("TASK_OBJECT");
            if (mTask == null) {
                showMsgDialog("测试信息错误");
                this.finish();
                return;
            }
            // mTest and mTask are both set before super.init() runs.
            super.init();
            if (mQuestions != null && mQuestions.size() > 0) {
                initViewPager();
            } else {
                showMsgDialog("没有测试题");
            }
            
            // Marks the course and drawer screens so they reload task information, even if the
            // test is never submitted.
            V4CourseActivity.needRefreshTaskInfo=true;
            V4DrawerIndexActivity.needRefreshTaskInfo=true;
        } else {
            showMsgDialog("测试信息错误");
            this.finish();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            // Result dialog's "查看" button: re-fetches the test so it comes back in review mode.
            case R.id.dialog_btn_cancel:
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
                // 查看测试结果
                requestData(REQUEST_TYPE_GET_TEST);
                break;
            // Result dialog's "分享" button: starts the same re-fetch and also opens the share
            // dialog.
            case R.id.dialog_btn_ok:
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
                // 重新拉取测试信息
                requestData(REQUEST_TYPE_GET_TEST);    
                
                showShareDialog();
                break;
            // Submit stops the countdown first; it is restarted in onRequestFailed if the
            // submission fails.
            case R.id.titletxt_right_act:
                // 提交测试
                mHandler.removeMessages(WHAT_COUNT_DOWN);
                requestData(REQUEST_TYPE_SUBMIT);
                break;
        }
    }

    /** 显示分享Dialog */
    private void showShareDialog() {
    	// The share summary embeds mRightPercent, so it relies on showResult having run first.
    	V4ShareEntity entity=new V4ShareEntity();
    	entity.setTitle(mTask.getTask_name());
    	entity.setSummary("我在"+mTask.getTask_name()+"的测试中正确率高达"+mRightPercent+"%，求超越！");
    	entity.setTargetUrl("http://www.course-site.example");
    	entity.setImgUrl("http://www.course-site.example/uploads/ad/app_share.jpg");
        V4ShareBuilder.getInstance().init(this, entity, null).showNormalDialog();
    }

    @Override
    protected void requestData(int type) {
        // Both requests send class_id and stagetask_id from mTask; this one takes item_id from
        // mTask, while the submit request takes it from mTest.
        if (type == REQUEST_TYPE_GET_TEST) {//重新拉取测试数据
            RequestParams params = new RequestParams("http://www.course-site.example/v4/getItemDetail/");
            params.addBodyParameter("class_id", String.valueOf(mTask.getClass_id()));
            params.addBodyParameter("stagetask_id", String.valueOf(mTask.getStage_task_id()));
            params.addBodyParameter("item_id", String.valueOf(mTask.getItem_id()));
            super.requestData(params, type);
        } else if (type == REQUEST_TYPE_SUBMIT) {
            RequestParams params = new RequestParams("http://www.course-site.example/v4/submitExamAnswer/");
            params.addBodyParameter("class_id", String.valueOf(mTask.getClass_id()));
            params.addBodyParameter("stagetask_id", String.valueOf(mTask.getStage_task_id()));
            params.addBodyParameter("item_id", String.valueOf(mTest.getItem_id()));
            // 拼接答案 {'题目id':'所选答案',...}
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            int c = 1;
            for (V4Question q : mQuestions) {
                // An answer that was never chosen becomes the text null through string
                // concatenation.
                sb.append("'" + q.getQuiz_id() + "':'" + q.getSelectAnswer() + "'");
                if (c < mQuestions.size()) {
                    sb.append(",");
                }
                c++;
            }
            sb.append("}");
            params.addBodyParameter("paper", sb.toString());
            super.requestData(params, type);
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        // A successful re-fetch replaces both the test and the question list, then rebuilds every
        // page.
        if (type == REQUEST_TYPE_GET_TEST) {
            V4ResQuestion reData = new Gson().fromJson(result, V4ResQuestion.class);
            if (reData.isSuccess()) {
                mTest = reData.getData();
                mQuestions = mTest.getPaper_detail();
                initViewPager();
            } else {
                showMsgDialog(reData.getMessage());
            }
        } else if (type == REQUEST_TYPE_SUBMIT) {
        	V4ResTestResult reData = new Gson().fromJson(result, V4ResTestResult.class);
            // isSuccess and showResult run inside the try, so any exception thrown there,
            // including a zero total in showResult, ends in the failure toast; parsing the JSON
            // happens before the try.
            try {
            	if (reData.isSuccess()) {
                    showResult(reData.getData());
                } else {
                	showToast(reData.getMessage());
                }
            } catch (Exception e) {
                showToast("答案提交失败");
            }
        }
    }

    private void showTimeoutDialog() {
        // The OK action clears every chosen answer, greys out submit and rebuilds the pages; the
        // rebuild restarts the countdown when the paper is not completed.
        if (timeoutDialog == null) {
            DialogParam param = new DialogParam(V4TestActivity.this, "答题时间到!\n请重新开始答题", false);
            param.setOkBtnStr("重新答题");
            param.setOkBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (V4Question q : mQuestions) {
                        q.setSelectAnswer(null);
                    }
                    titleTxtRight.setEnabled(false);
                    titleTxtRight.setTextColor(getResources().getColor(R.color.gray_666));
                    initViewPager();
                    timeoutDialog.dismiss();
                }
            });
            timeoutDialog = V4DialogUtil.createMessageDialog(param);
        }
        timeoutDialog.show();
    }

    /** 开始记录时间 */
    private void startCountDown(int expect_time) {
        // The limit comes in minutes and is stored in seconds; zero or a negative value falls back
        // to 2 minutes, so 120 s.
        mTime = (expect_time<=0?2:expect_time) * 60;
        // The message is only queued here and handled later on the looper, so mStartTime is
        // already set when the first tick reads it.
        mHandler.sendEmptyMessage(WHAT_COUNT_DOWN);
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued ticks so the countdown stops updating views after the activity is gone.
        mHandler.removeMessages(WHAT_COUNT_DOWN);
    }

    private void showResult(V4ResTestResult.TestResultData data) {
        // Submit is disabled right away so the same answers cannot be posted twice.
        titleTxtRight.setEnabled(false);
        titleTxtRight.setTextColor(getResources().getColor(R.color.gray_666));
        int right=data.getCorrect_quizs();
        int wrong=data.getFalse_quizs();
        DialogParam param = new DialogParam(V4TestActivity.this, "提交成功", true);
        // Integer division truncates: 7 right and 3 wrong give 70, 2 right and 1 wrong give 66; a
        // total of 0 throws, and the caller catches it.
        int rightPercent=right*100 /(right+wrong);
        // Saved for the share text built in showShareDialog.
        mRightPercent=rightPercent;
        param.setTitle("正确率:" + rightPercent + "%");
        param.setOkBtnStr("分享");
        param.setOkBtnClickListener(this);
        param.setCancelBtnStr("查看");
        param.setCancelBtnClickListener(this);
        resultDialog = DialogUtil.createResultDialog(param, right, wrong);
        resultDialog.show();
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
        // A failed re-fetch leaves the current pages unchanged.
        if (type == REQUEST_TYPE_GET_TEST) {
            showToast("查看失败");
        } else if (type == REQUEST_TYPE_SUBMIT) {
            showToast("答案提交失败");
            // Restarts the tick chain that was stopped on submit; mStartTime is kept, so the time
            // spent waiting for the server still counts against the limit.
            mHandler.removeMessages(WHAT_COUNT_DOWN);
            mHandler.sendEmptyMessage(WHAT_COUNT_DOWN);
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        // The test name becomes the title; String.valueOf turns a null name into the text "null"
        // rather than failing.
        titleTxtCenter.setText(String.valueOf(mTest.getItem_name()));
        titleBtnLeft.setOnClickListener(this);

        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        titleTxtRight.setText("提交");
        // Submit starts disabled and grey; nextQuestion enables it once every question has an
        // answer.
        titleTxtRight.setEnabled(false);
        titleTxtRight.setTextColor(getResources().getColor(R.color.gray_666));
        titleTxtRight.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        tvProgress = (TextView) findViewById(R.id.v4_tv_progress);
        timeLayout = findViewById(R.id.v4_layout_time);
        resultLayout = findViewById(R.id.v4_layout_result);
        tvRight = (TextView) findViewById(R.id.v4_tv_right);
        tvWrong = (TextView) findViewById(R.id.v4_tv_wrong);
        tvCountdown = (TextView) findViewById(R.id.v4_tv_countdown);
    }

    /** 初始化ViewPager */
    private void initViewPager() {
        if (mViewPager == null) {
            mViewPager = (ViewPager) findViewById(R.id.v4_vp_common);
        }
        if (mPages == null) {
            mPages = new ArrayList<View>();
        } else {
            mPages.clear();
        }
        for (V4Question question : mQuestions) {
            View page = LayoutInflater.from(this).inflate(R.layout.page_v4_test_question, null);
            mPages.add(page);
            TextView title = (TextView) page.findViewById(R.id.v4_tv_title);
            title.setText(String.valueOf(question.getTitle()));
            LinearLayout optionsLayout = (LinearLayout) page.findViewById(R.id.v4_layout_options);
            for (V4Question.V4Option option : question.getOption()) {
                View view = LayoutInflater.from(this).inflate(R.layout.v4_option_item, null);
                TextView tvOption = (TextView) view.findViewById(R.id.v4_tv_option);
                tvOption.setText(option.getKey() + ":" + option.getVal());
                // In review mode the correct option is filled blue with white text, and only a
                // wrong user choice gets a red outline; when the user chose correctly, only the
                // blue fill shows.
                if (mTest.isPaper_completed_state()) {
                    // 查看答案
                    if (option.getKey().equals(question.getCorrect_answer())) {
                        tvOption.setBackgroundResource(R.drawable.bg_corner_blue_2dp);
                        tvOption.setTextColor(Color.WHITE);
                    } else if (option.getKey().equals(question.getUser_answer())) {//选中 
                    	 tvOption.setBackgroundResource(R.drawable.v4_rect_red_line_2dp);
                    }
                } else {//答题
            	tvOption.setOnClickListener(new OnOptionSelectListener(option));
              }
                optionsLayout.addView(view);
            }
        }
        // The progress text starts at question 1 because the pager is reset to page 0 below.
        tvProgress.setText("第1题/" + mPages.size() + "题");
        // 设置正确率
        if (mTest.isPaper_completed_state()) {
            // INVISIBLE rather than GONE keeps the title bar layout unchanged while submitting is
            // not possible.
            titleTxtRight.setVisibility(View.INVISIBLE);
            timeLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            tvRight.setText(String.valueOf(mTest.getCorrect_quizs()));
            tvWrong.setText(String.valueOf(mTest.getFalse_quizs()));
        } else {
            titleTxtRight.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            // 开始记录答题时间
            startCountDown(mTest.getExpect_time());
        }
        // A new adapter is set each time so the pager shows the newly inflated pages.
        mViewPager.setAdapter(new IndexViewPagerAdapter(mPages));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Handles a click on one option of the question on the current page.
     */
    private class OnOptionSelectListener implements View.OnClickListener {

        private V4Question.V4Option option;

        public OnOptionSelectListener(V4Question.V4Option option) {
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            try {
                // Re-enables every option on the current page so that a previous choice is
                // cleared; the clicked option is then disabled to mark it as chosen.
                LinearLayout group = (LinearLayout) mPages.get(mViewPager.getCurrentItem()).findViewById(
                        R.id.v4_layout_options);
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).findViewById(R.id.v4_tv_option).setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            v.setEnabled(false);
            // The answer is stored on the question at the current pager index, which is the page
            // holding the clicked option.
            V4Question currQuestion = mQuestions.get(mViewPager.getCurrentItem());
            currQuestion.setSelectAnswer(option.getKey());
            nextQuestion();
        }

    }

    private void nextQuestion() {
        int currPosition = mViewPager.getCurrentItem();
        // On the last page the requested index is past the end, and ViewPager clamps it, so the
        // pager stays in place.
        mViewPager.setCurrentItem(++currPosition, true);
        // 是否做完
        boolean isComplete = true;
        // Stops at the first question without an answer; submit is only ever enabled here and is
        // never disabled here, since answers can only be changed, not cleared.
        for (V4Question q : mQuestions) {
            if (TextUtils.isEmpty(q.getSelectAnswer())) {
                isComplete = false;
                break;
            }
        }
        if (isComplete) {
            titleTxtRight.setEnabled(true);
            titleTxtRight.setTextColor(getResources().getColor(R.color.v4_green));
        }
    }

    /**
     * Keeps the progress text in step with the page shown, whether it was reached by swiping or by
     * answering.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int position) {
            // position is 0-based, so page 0 of 10 reads 第1题/10题.
            tvProgress.setText("第" + (position + 1) + "题/" + mPages.size() + "题");
        }
    }
}

/*
 * Shows the progress screen for one enrolled course. It reads the course from the launching
 * intent, loads the account's detail over Volley, and fills up to five summary rows with names,
 * counts and animated circular progress. Every network callback posts a Message to mHandler, so
 * parsing results and all view updates run in handleMessage on the main looper. Tapping a row
 * builds a bottom dialog whose list or stacked pages show lessons, homework, chapter quizzes, the
 * project or the course total test, reusing lists already loaded where it can. Quiz answers
 * advance through currQuestionPosition or currTotalQuestionPosition, each choice is posted to the
 * server, and a successful post reloads the detail so the rows stay current.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.LPSCourseStudyProgressListAdapter;
import com.bridalia.app.v2.adapter.LPSHomeworkProgressListAdapter;
import com.bridalia.app.v2.adapter.LPSTestChapterProgressListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.HomeworkItem;
import com.bridalia.app.v2.entity.LPSResponseCourseProgressEntity;
import com.bridalia.app.v2.entity.LPSResponseHomeworkProgressEntity;
import com.bridalia.app.v2.entity.LPSResponseMyCourseDetailEntity;
import com.bridalia.app.v2.entity.LPSResponseQuestionEntity;
import com.bridalia.app.v2.entity.LPSResponseTestChapterProgressEntity;
import com.bridalia.app.v2.entity.LPSResponseTestResultEntity;
import com.bridalia.app.v2.entity.LPSStageCourseItem;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.entity.QuestionAnswer;
import com.bridalia.app.v2.entity.QuestionItem;
import com.bridalia.app.v2.entity.TestChapterItem;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.entity.response.ResponseLPSProjectEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.CircleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the default-locale lint warning raised by the argument-less toLowerCase() calls that
 * build the answers parameter.
 */
@SuppressLint("DefaultLocale")
public class LPSMyCourseDetailActivity extends BaseSwipeActivity {
    
    /**
     * Default title placed in the title bar by initTitlebar, until setDetailInfo replaces it with
     * the course name.
     */
    private static final String CURR_TITLE = "课程详情";

    /**
     * Handler message codes start at 4097, which keeps them apart from the small literal codes 2,
     * 4, 6 and 11 that handleMessage also switches on.
     */
    private static final int WHAT_REFRESH_COURSE = 4097;
    private static final int WHAT_REFRESH_HOMEWORK = 4098;
    private static final int WHAT_REFRESH_TEST_CHAPTER = 4099;
    private static final int WHAT_REFRESH_QUESTION = 4100;
    private static final int WHAT_INTO_NEXT_QUESTION = 4101;
    private static final int WHAT_SEND_RESULT_SUCCESS = 4102;
    private static final int WHAT_SEND_RESULT_FAILED = 4103;
    private static final int WHAT_REFRESH_PROJECT = 4104;
    private static final int WHAT_REFRESH_TOTAL_TEST = 4105;
    private static final int WHAT_SEND_TOTAL_RESULT_SUCCESS = 4106;
    private static final int WHAT_REFRESH_TEST_RESULT = 4107;
    
    /**
     * Passed as the request code to startActivityForResult when the player opens; onActivityResult
     * matches on it to reload the detail.
     */
    public static final int RESULT_CODE_JUMP_FROM_LPS = 1;
    
    /**
     * Together with SCORE_ANIM_TIMES this drives animationSetScore: each step adds score / 4 and
     * waits 400 ms, so a score of 80 shows 0, 20, 40, 60 and then 80.
     */
    private static final long SCORE_ANIM_EACH_DELAY = 400L;
    private static final int SCORE_ANIM_TIMES = 4;

    private static final boolean ANIM_SCORE_ABLE = false;
    
    /**
     * Letters for option buttons by position: the option at index c is labelled and checked as
     * OPTION_TITLE[c], and the server's answer is compared to these letters ignoring case.
     */
    private static final String[] OPTION_TITLE = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};
    
    private static final int EACH_PROGRESS_TIME = 10;
    /**
     * Amount animationSetProgress adds to the bar on each 30 ms tick.
     */
    private static final int EACH_PROGRESS_COUNT = 3;
    
    /**
     * Logged-in account from AccountUtil. Its UUID and user id go into every request, so onCreate
     * finishes the activity when it is null.
     */
    private AccountInfo account;
    /**
     * Course parsed from the COURSE_JSON extra; its course id and stage id feed the requests and
     * the player intent.
     */
    private LPSStageCourseItem.LPSCourseItem course;
    
    /**
     * Reassigned each time initBottomDialog inflates a dialog, so list adapters always land in the
     * most recently built dialog.
     */
    private ListView mListView;
    
    private TextView tvName;
    private TextView tvState;
    private TextSwitcher tsScore;
    
    /**
     * The five summary rows, also collected in rows so that initRows can fill them by index.
     */
    private ViewGroup row1;
    private ViewGroup row2;
    private ViewGroup row3;
    private ViewGroup row4;
    private ViewGroup row5;
    
    /**
     * The dialog's FrameLayout that stacks pages such as project info, the total test intro,
     * questions and results; question pages briefly reach three children and then drop the one at
     * index 1 once the newest has slid in.
     */
    private FrameLayout dialogContentLayout;
    
    /**
     * Last dialog built, null until the first row tap; dismissBottomDialog wraps its dismiss call
     * in a catch, which covers onPause running before any row was tapped.
     */
    private Dialog bottomDialog;
    
    private Resources res;
    
    /**
     * Lists from the last successful fetch; initBottomDialog reuses a non-empty one instead of
     * refetching.
     */
    private List<LessonItem> mLessonItems;
    private List<HomeworkItem> mHomeworkItems;
    private List<TestChapterItem> mChapterItems;
    /**
     * Parsed project response, kept whole so that initBottomDialog reuses it only when isSuccess()
     * is true.
     */
    private ResponseLPSProjectEntity responseProject;
    private List<QuestionItem> mQuestionItems;
    /**
     * The question currently on screen in either quiz; OnOptionClickListener writes the choice and
     * its correctness into it.
     */
    private QuestionItem currQuestionItem;
    /**
     * Index into mQuestionItems. It is -1 until a question list arrives, is set to 0 then, and is
     * advanced after each answer; a value equal to the list size selects the summary page.
     */
    private int currQuestionPosition = -1;
    /**
     * Option container of the question page just built; OnOptionClickListener walks its children
     * by index to color them.
     */
    private ViewGroup optionGroup;
    private List<QuestionItem> mTotalTestItems;
    /**
     * Same role as currQuestionPosition, for mTotalTestItems.
     */
    private int currTotalQuestionPosition = -1;
    
    /**
     * rows[i] receives the i-th entry of the detail list in initRows.
     */
    private ViewGroup[] rows;
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // load the course detail
                case 4:
                    initData();
                    break;
                // course detail received
                case 2 :
                    // The first getDataFromNet overload has already parsed the body, so msg.obj is
                    // the entity itself, unlike the WHAT_ cases, which parse the raw string here.
                    LPSResponseMyCourseDetailEntity re = (LPSResponseMyCourseDetailEntity)msg.obj;
                    if(re.isSuccess()) {
                        setInformation(re);
                    } else {
                        showTopTip(true, re.getMessage(), true);
                        displayNetErrorLayout(true);
                    }
                    break;
                // loading failed
                case 6 :
                    showTopTip(true, "数据加载失败", true);
                    displayNetErrorLayout(true);
                    break;
                // progress bar animation
                case 11:
                    // Sent by initRows with start 0 and end set to the row's percent; the bar
                    // itself travels in msg.obj.
                    CircleProgressBar pb = (CircleProgressBar) msg.obj;
                    int start = msg.getData().getInt("start");
                    int end = msg.getData().getInt("end");
                    animationSetProgress(pb, start, end);
                    break;
                case WHAT_REFRESH_COURSE:
                    try {
                        // Any parse error, or a null data or list that throws, lands in the catch
                        // and is reported as the generic load failure through message 6.
                        LPSResponseCourseProgressEntity courseRe = gson.fromJson((String) msg.obj, LPSResponseCourseProgressEntity.class);
                        if(courseRe.isSuccess()) {
                            mLessonItems = courseRe.getData().getList();
                            initCourseProgressList();
                        } else {
                            showToast(courseRe.getMessage());
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(6);
                    }
                    break;
                case WHAT_REFRESH_HOMEWORK:
                    try {
                        LPSResponseHomeworkProgressEntity homeworkRe = gson.fromJson((String) msg.obj, LPSResponseHomeworkProgressEntity.class);
                        if(homeworkRe.isSuccess()) {
                            mHomeworkItems = homeworkRe.getData().getList();
                            initHomeworkProgressList();
                        } else {
                            showToast(homeworkRe.getMessage());
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(6);
                    }
                    break;
                case WHAT_REFRESH_TEST_CHAPTER:
                    try {
                        LPSResponseTestChapterProgressEntity chapterRe = gson.fromJson((String) msg.obj, LPSResponseTestChapterProgressEntity.class);
                        if(chapterRe.isSuccess()) {
                            mChapterItems = chapterRe.getData().getList();
                            // Only chapters not yet done get an OnTestChapterClickListener, which
                            // stores the chapter id and fetches its questions; done chapters get
                            // no such listener.
                            for(TestChapterItem item : mChapterItems) {
                                if(!item.isIs_done())
                                    item.setOnClickListener(new OnTestChapterClickListener(item.getChapter_id()));
                            }
                            initTestChapterProgressList();
                        } else {
                            showToast(chapterRe.getMessage());
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(6);
                    }
                    break;
                case WHAT_REFRESH_TEST_RESULT:
                    try {
                        LPSResponseTestResultEntity resultRe = gson.fromJson((String) msg.obj, LPSResponseTestResultEntity.class);
                        if(resultRe.isSuccess()) {
                            // The result list is drawn by showResultLayout as a page on top of
                            // dialogContentLayout.
                            showResultLayout(resultRe.getData().getList());
                        } else {
                            showToast(resultRe.getMessage());
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(6);
                    }
                    break;
                case WHAT_REFRESH_QUESTION:
                    try {
                        LPSResponseQuestionEntity questionRe = gson.fromJson((String) msg.obj, LPSResponseQuestionEntity.class);
                        if(questionRe.isSuccess()) {
                            // A fresh question list starts at index 0, and showQuestionLayout
                            // draws its first page.
                            mQuestionItems = questionRe.getData().getList();
                            currQuestionPosition = 0;
                            showQuestionLayout();
                        } else {
                            showToast(questionRe.getMessage());
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(6);
                    }
                    break;
                case WHAT_REFRESH_PROJECT:
                    try {
                        // Stored before the success check, so a failed response is kept too;
                        // initBottomDialog then refetches because isSuccess() is false.
                        responseProject = gson.fromJson((String) msg.obj, ResponseLPSProjectEntity.class);
                        if(responseProject.isSuccess()) {
                            initProjectInfo();
                        } else {
                            showToast(responseProject.getMessage());
                        }
                    } catch (Exception e) {
                        // Project failures only show a toast and leave the rest of the screen as
                        // it is.
                        showToast("项目制作加载失败");
                    }
                    break;
                case WHAT_REFRESH_TOTAL_TEST:
                    try {
                        LPSResponseQuestionEntity totalRe = gson.fromJson((String) msg.obj, LPSResponseQuestionEntity.class);
                        if(totalRe.isSuccess()) {
                            mTotalTestItems = totalRe.getData().getList();
                            currTotalQuestionPosition = 0;
                            showTotalQuestionLayout();
                        } else {
                            showToast(totalRe.getMessage());
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(6);
                    }
                    break;
                case WHAT_INTO_NEXT_QUESTION:
                    // Posted by OnOptionClickListener 800 or 1600 ms after a choice, and the flag
                    // picks which quiz to advance. The answers are posted first and then the index
                    // moves on; an index past the last question makes the show method build the
                    // score summary.
                    boolean isTotalTest = msg.getData().getBoolean("IS_TOTAL_TEST");
                    if(isTotalTest) {
                        sendTotalTestResult();
                        currTotalQuestionPosition++;
                        showTotalQuestionLayout();
                    } else {
                        sendTestResult();
                        currQuestionPosition++;
                        showQuestionLayout();
                    }
                    break;
                case WHAT_SEND_RESULT_SUCCESS :
                    ResponseBaseEntity sendRe = (ResponseBaseEntity)msg.obj;
                    if(sendRe.isSuccess()) {
                        LogUtil.d("BaseActivity", "提交测验结果成功");
                        // On a successful post the chapter cache is cleared, so the next open of
                        // the quiz dialog refetches chapter state, and message 4 reloads the
                        // detail rows.
                        mChapterItems.clear();
                        mHandler.sendEmptyMessage(4);
                    } else {
                        LogUtil.d("BaseActivity", "提交测验结果失败,msg:"+sendRe.getMessage());
                        showToast(sendRe.getMessage());
                    }
                    break;
                case WHAT_SEND_TOTAL_RESULT_SUCCESS:
                    ResponseBaseEntity sendTotalRe = (ResponseBaseEntity)msg.obj;
                    if(sendTotalRe.isSuccess()) {
                        LogUtil.d("BaseActivity", "提交课程总测验成功");
                        mHandler.sendEmptyMessage(4);
                    } else {
                        LogUtil.d("BaseActivity", "提交测验结果失败,msg:"+sendTotalRe.getMessage());
                        showToast(sendTotalRe.getMessage());
                    }
                    break;
                // Failures of either result post end here and change nothing on screen.
                case WHAT_SEND_RESULT_FAILED :
                    break;
                default: break;
            }
            
        }
        
    };
    
    private long currChapterId = -1;
    
    private boolean isJumped = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lps_my_course_detail);
        String courseJson = getIntent().getStringExtra("COURSE_JSON");
        // Without a course nothing can be requested, so the activity closes at once; the same
        // happens when the JSON fails to parse.
        if(courseJson == null || "".equals(courseJson)) {
            showToast("课程信息加载失败");
            finish();
            return;
        }
        try {
            course = gson.fromJson(courseJson, LPSStageCourseItem.LPSCourseItem.class);
        } catch (Exception e) {
            showToast("课程信息加载失败");
            finish();
            return;
        }
        // The queue exists before any request is queued; the first request runs from message 4.
        mQueue = Volley.newRequestQueue(this);
        res = getResources();
        super.init();
        // setDetailInfo writes to titleTxtCenter and tvName, which initTitlebar and initComponent
        // assign, so it comes after super.init().
        setDetailInfo();
        
        account = AccountUtil.getLoginedAccount(LPSMyCourseDetailActivity.this);
        if(account == null) {
            showToast("登录信息异常");
            finish();
        } else {
            // Detail loading is posted with a 50 ms delay rather than run inline, so it starts
            // after onCreate has returned.
            mHandler.sendEmptyMessageDelayed(4, 50);
        }
    }
    
    
    /**
     * When the course has no name, the default title and the layout's own text stay.
     */
    private void setDetailInfo() {
        if(!TextUtils.isEmpty(course.getName())) {
            titleTxtCenter.setText(course.getName());
            tvName.setText(course.getName());
        }
    }
    
    /**
     * Recursive step animation: each 30 ms tick shows start and schedules start + 3, and once
     * start reaches or passes end the bar shows end exactly. For end 50 the bar shows 0, 3, ...,
     * 48 over 17 ticks and then 50.
     */
    private void animationSetProgress(final CircleProgressBar pb, final int start, final int end) {
        final int newProgress= start;
        if(end > start) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    pb.setProgressWithColor(newProgress);
                    animationSetProgress(pb, newProgress + EACH_PROGRESS_COUNT, end);
                }
            }, 30L);
        } else {
            pb.setProgressWithColor(end);
        }
    }
    
    /**
     * Hides the loading layout and fills the header. The score is set only when it is
     * non-negative; otherwise the switcher keeps its "--" placeholder.
     */
    protected void setInformation(LPSResponseMyCourseDetailEntity re) {
        loadingLayout.setVisibility(View.GONE);
        if(re.getData().getScore() >= 0) {
            tsScore.setText(String.valueOf(re.getData().getScore()));
        }
        
        // pass_state indexes both the string array and these three colors, so it must lie in 0..2,
        // and the array resource must list the states in the same order.
        int[] colorArr = new int[] {res.getColor(R.color.v2_maizi_orange_2), res.getColor(R.color.v2_maizi_blue), res.getColor(R.color.v2_maizi_red)};
        String[] stateArr = res.getStringArray(R.array.pass_state_array);
        tvState.setText(stateArr[re.getData().getPass_state()]);
        tvState.setTextColor(colorArr[re.getData().getPass_state()]);
        
        initRows(re.getData().getList());
    }

    /**
     * Counts up in steps of score / SCORE_ANIM_TIMES with SCORE_ANIM_EACH_DELAY between texts, and
     * ends with one last delayed setText of the exact score.
     */
    private void animationSetScore(final TextSwitcher ts, final int start, final int score) {
        if(score > start) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    ts.setText(String.valueOf(start));
                    animationSetScore(ts, start + score / SCORE_ANIM_TIMES, score);
                }
                
            }, SCORE_ANIM_EACH_DELAY);
        } else {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    ts.setText(String.valueOf(score));
                }
            }, SCORE_ANIM_EACH_DELAY);
        }
    }
    
    /**
     * Checks connectivity first, so an offline start shows the error layout without queuing a
     * request; tapping that layout calls initData again.
     */
    private void initData() {
        if(NetworkUtil.isConnected(LPSMyCourseDetailActivity.this)) {
            getDataFromNet(2);
        } else {
            showToast(getString(R.string.txt_network_error));
            displayNetErrorLayout(true);
        }
    }
    
    /**
     * Detail request. The response is parsed in the listener, and the entity goes to the handler
     * under the given what, which initData passes as 2.
     */
    private void getDataFromNet(final int what) {
        Map<String, Object> qparams = new HashMap<String, Object> ();
        qparams.put("UUID", account.getUUID());
        qparams.put("userId", account.getUser_id());
        qparams.put("courseId", course.getCourse_id());
        
        String url = VolleyUtil.getAbsolutUrl("https://api.coursehub.example/v2/getMyCourseDetail/", qparams);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                LogUtil.d("Debug/JSON", response);
                try {
                    Message msg = mHandler.obtainMessage();
                    msg.what = what;
                    msg.obj = gson.fromJson(response, LPSResponseMyCourseDetailEntity.class);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("BaseActivity", "Json 解析失败,response:"+response);
                    mHandler.sendEmptyMessage(6);
                }
            }
            
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("BaseActivity", error.getMessage(), error);
                mHandler.sendEmptyMessage(6);
            }
        });
        
        mQueue.add(stringRequest);
    }

    /**
     * Shared request for every dialog fetch: host is the endpoint, and chapterId -1 means no
     * chapter, so courseId is sent instead. The raw body goes to the handler unparsed, and each
     * case parses it into its own type.
     */
    private void getDataFromNet(final int what, String host, long chapterId) {
        Map<String, Object> qparams = new HashMap<String, Object> ();
        qparams.put("UUID", account.getUUID());
        qparams.put("userId", account.getUser_id());
        if(chapterId != -1)
            qparams.put("chapterId", chapterId);
        else
            qparams.put("courseId", course.getCourse_id());
        
        String url = VolleyUtil.getAbsolutUrl(host, qparams);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                LogUtil.d("Debug/JSON", response);
                try {
                    Message msg = mHandler.obtainMessage();
                    msg.what = what;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("BaseActivity", "Json 解析失败,response:"+response);
                    mHandler.sendEmptyMessage(6);
                }
            }
            
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("BaseActivity", error.getMessage(), error);
                mHandler.sendEmptyMessage(6);
            }
        });
        
        mQueue.add(stringRequest);
    }

    /**
     * Posts answers for currChapterId. Every question with a non-empty choice is included, so each
     * call after an answer sends all the answers given so far in that chapter.
     */
    private void sendTestResult() {
        Map<String, Object> qparams = new HashMap<String, Object> ();
        qparams.put("UUID", account.getUUID());
        qparams.put("userId", account.getUser_id());
        qparams.put("chapterId", currChapterId);
        List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>(mQuestionItems.size());
        for(QuestionItem item : mQuestionItems) {
            if(!TextUtils.isEmpty(item.getChoose()))
                answers.add(new QuestionAnswer(item.getQuestion_id(), item.getChoose()));
        }
        // The whole JSON text is lowercased, keys and values alike, so a choice of "B" travels as
        // "b".
        qparams.put("answers", gson.toJson(answers).toLowerCase());
        
        String url = VolleyUtil.getAbsolutUrl("https://api.coursehub.example/v2/sendTestResult/", qparams);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                LogUtil.d("Debug/JSON", response);
                try {
                    Message msg = mHandler.obtainMessage();
                    msg.what = WHAT_SEND_RESULT_SUCCESS;
                    msg.obj = gson.fromJson(response, ResponseBaseEntity.class);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("BaseActivity", "Json 解析失败,response:"+response);
                    mHandler.sendEmptyMessage(WHAT_SEND_RESULT_FAILED);
                }
            }
            
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("BaseActivity", error.getMessage(), error);
                mHandler.sendEmptyMessage(WHAT_SEND_RESULT_FAILED);
            }
        });
        
        mQueue.add(stringRequest);
    }
    
    /**
     * Works like sendTestResult but for the course total test: it is keyed by courseId and reads
     * mTotalTestItems.
     */
    private void sendTotalTestResult() {
        Map<String, Object> qparams = new HashMap<String, Object> ();
        qparams.put("UUID", account.getUUID());
        qparams.put("userId", account.getUser_id());
        qparams.put("courseId", course.getCourse_id());
        List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>(mTotalTestItems.size());
        for(QuestionItem item : mTotalTestItems) {
            if(!TextUtils.isEmpty(item.getChoose()))
                answers.add(new QuestionAnswer(item.getQuestion_id(), item.getChoose()));
        }
        qparams.put("answers", gson.toJson(answers).toLowerCase());
        
        String url = VolleyUtil.getAbsolutUrl("https://api.coursehub.example/v2/sendTotalTestResult/", qparams);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                LogUtil.d("Debug/JSON", response);
                try {
                    Message msg = mHandler.obtainMessage();
                    msg.what = WHAT_SEND_TOTAL_RESULT_SUCCESS;
                    msg.obj = gson.fromJson(response, ResponseBaseEntity.class);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("BaseActivity", "Json 解析失败,response:"+response);
                    mHandler.sendEmptyMessage(WHAT_SEND_RESULT_FAILED);
                }
            }
            
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("BaseActivity", error.getMessage(), error);
                mHandler.sendEmptyMessage(WHAT_SEND_RESULT_FAILED);
            }
        });
        
        mQueue.add(stringRequest);
    }
    
    /**
     * Fills rows in the order of the detail list: entry i goes to rows[i], and rows holds five
     * rows. Each row's first child opens the bottom dialog for its entry.
     */
    private void initRows(List<LPSResponseMyCourseDetailEntity.MDetailInfo> list) {
        int c = 0;
        for(LPSResponseMyCourseDetailEntity.MDetailInfo info : list) {
            ViewGroup parent = rows[c];
            try {
                // This catch covers a row that has no first child; the rest of the row is still
                // filled.
                parent.getChildAt(0).setOnClickListener(new OnRowClickListener(info.getName(), info.getCount(), info.getDone()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            parent.setVisibility(View.VISIBLE);
            TextView tagName = (TextView) parent.findViewById(R.id.course_detail_name);
            tagName.setText(info.getName());
            TextView tagProgress = (TextView) parent.findViewById(R.id.course_detail_progress);
            // The project row shows its state text in brackets; every other row shows done/count.
            if("项目制作".equals(info.getName())) {
                tagProgress.setText("("+info.getProject_state()+")");
            } else {
                tagProgress.setText("("+info.getDone()+"/"+info.getCount()+")");
            }
            CircleProgressBar progressBar = (CircleProgressBar) parent.findViewById(R.id.circle_progress);
            progressBar.setCricleProgressColor(res.getColor(R.color.v2_maizi_red));
            progressBar.setCricleColor(res.getColor(R.color.v2_maizi_red));
            progressBar.setTextColor(res.getColor(R.color.v2_maizi_red));
            // The percent is truncated to an integer: done 3 of count 7 gives 42. A zero count or
            // zero done leaves it at 0, which also avoids dividing by zero.
            int percent = 0;
            if(info.getCount() > 0 && info.getDone() > 0) {
                percent = (int) ((float)info.getDone() / info.getCount() * 100);
            }
            // A full row shows the complete image and skips the bar; a partial row animates from 0
            // after 200 ms through message 11; an empty row sets the bar to 0.
            if(percent >= 100) {
                parent.findViewById(R.id.img_project_complete).setVisibility(View.VISIBLE);
            } else if(percent > 0) {
                Message msg = mHandler.obtainMessage();
                msg.obj = progressBar;
                msg.getData().putInt("start", 0);
                msg.getData().putInt("end", percent);
                msg.what = 11;
                mHandler.sendMessageDelayed(msg, 200L);
            } else {
                progressBar.setProgress(0);
            }
            c++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry path: hides the error layout and restarts loading.
            case R.id.net_error_layout_lps_course_detail :
                displayNetErrorLayout(false);
                initData();
                break;
            case R.id.titlebtn_left_act:
                finish();
                break;
            case R.id.bd_close :
                dismissBottomDialog();
                break;
            case R.id.lps_do_test_continue:
                // Slides the summary page out, then clears the chapter cache and refetches the
                // chapter list, so finished chapters show their new state in mListView.
                try {
                    removeAllExceptFirst();
                } catch (Exception e) {
                    showToast("继续做题失败！");
                }
                mChapterItems.clear();
                getDataFromNet(WHAT_REFRESH_TEST_CHAPTER, "https://api.coursehub.example/v2/getTestChapterList/", -1);
                break;
            case R.id.lps_do_test_break:
                dismissBottomDialog();
                break;
            case R.id.lps_do_test_iknow :
                // Only pages stacked in dialogContentLayout can be slid away; when there are none,
                // or removing one fails, the dialog closes instead.
                if(dialogContentLayout.getChildCount() > 0) {
                    try {
                        removeAllExceptFirst();
                    } catch (Exception e) {
                        dismissBottomDialog();
                    }
                } else {
                    dismissBottomDialog();
                }
                break;
            case R.id.lps_project_close :
                dismissBottomDialog();
                break;
            case R.id.lps_total_test_do :
                initTotalTestQuestion();
                break;
            case R.id.lps_total_test_later :
                dismissBottomDialog();
                break;
            default:
                break;
        }
    }
    
    /**
     * Slides the child at index 1 out and removes it when the animation ends, so the frame needs
     * at least two children; the child at index 0 stays.
     */
    private void removeAllExceptFirst() {
        Animation anim = AnimationUtils.loadAnimation(LPSMyCourseDetailActivity.this, R.anim.slide_right_out);
        dialogContentLayout.getChildAt(1).startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                dialogContentLayout.removeViewAt(1);
            }
        });
    }

    /**
     * The catch makes calls made before any dialog exists, such as from onPause, do nothing.
     */
    private void dismissBottomDialog() {
        try {
            bottomDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_lps_my_course_detail);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        netErrorLayout = findViewById(R.id.net_error_layout_lps_course_detail);
        netErrorLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout_common);
        
        tvName = (TextView) findViewById(R.id.tv_detail_course_name);
        tvState = (TextView) findViewById(R.id.tv_detail_pass_state);
        tsScore = (TextSwitcher) findViewById(R.id.ts_detail_test_score);
        tsScore.setFactory(new TextViewFactory("--", 40f));
        setAnimationStyle();
        
        row1 = (ViewGroup) findViewById(R.id.lps_my_course_detail_row_1);
        row2 = (ViewGroup) findViewById(R.id.lps_my_course_detail_row_2);
        row3 = (ViewGroup) findViewById(R.id.lps_my_course_detail_row_3);
        row4 = (ViewGroup) findViewById(R.id.lps_my_course_detail_row_4);
        row5 = (ViewGroup) findViewById(R.id.lps_my_course_detail_row_5);
        
        // rows lets initRows reach each summary row by list position.
        rows = new ViewGroup[5];
        rows[0] = row1; 
        rows[1] = row2;
        rows[2] = row3;
        rows[3] = row4;
        rows[4] = row5;
    }

    /**
     * Score changes push the new text up and the old text out.
     */
    private void setAnimationStyle() {
        Animation in = AnimationUtils.loadAnimation(LPSMyCourseDetailActivity.this, R.anim.push_up_in);
        Animation out = AnimationUtils.loadAnimation(LPSMyCourseDetailActivity.this, R.anim.push_up_out);
        tsScore.setInAnimation(in);
        tsScore.setOutAnimation(out);
    }
    
    /**
     * Builds a fresh dialog view on each tap, sizes its content to 85% of the screen height, and
     * points mListView and dialogContentLayout at it before choosing content by the row title.
     * Titles are matched against fixed strings, so an unmatched title leaves the dialog with only
     * its inflated layout.
     */
    private void initBottomDialog(String title, int count, int done) {
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_dialog_lps_detail, null);
        LinearLayout contentLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_content);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.height = (int) (getScreenHeight() * 0.85);
        contentLayout.setLayoutParams(lp);
        TextView titleView = (TextView) dialogView.findViewById(R.id.bd_lps_detail_title);
        titleView.setText(title);
        dialogView.findViewById(R.id.bd_close).setOnClickListener(this);
        mListView = (ListView) dialogView.findViewById(R.id.lv_bd_list);
        dialogContentLayout = (FrameLayout) dialogView.findViewById(R.id.bd_content_layout);
        if("课程学习".equals(title)) {
            // Cached lessons are reused unless the user has come back from the player, in which
            // case the list is refetched.
            if(mLessonItems != null && mLessonItems.size() != 0 && !isJumped) {
                initCourseProgressList();
            } else {
                getDataFromNet(WHAT_REFRESH_COURSE, "https://api.coursehub.example/v2/getMyCourseVideoList/", -1);
            }
        } else if("随堂测验".equals(title)) {
            if(mChapterItems != null && mChapterItems.size() != 0) {
                initTestChapterProgressList();
            } else {
                getDataFromNet(WHAT_REFRESH_TEST_CHAPTER, "https://api.coursehub.example/v2/getTestChapterList/", -1);
            }
        } else if("随堂作业".equals(title)) {
            if(mHomeworkItems != null && mHomeworkItems.size() != 0) {
                initHomeworkProgressList();
            } else {
                getDataFromNet(WHAT_REFRESH_HOMEWORK, "https://api.coursehub.example/v2/getMyHomeworkList/", -1);
            }
        } else if("项目制作".equals(title)) {
            if(responseProject != null && responseProject.isSuccess()) {
                initProjectInfo();
            } else {
                getDataFromNet(WHAT_REFRESH_PROJECT, "https://api.coursehub.example/v2/getProjectInfo/", -1);
            }
        } else if("课程总测验".equals(title)) {
            // The total test counts as done only when done > 0 and done == count; then earlier
            // pages are cleared and the result is fetched for the course. Otherwise the intro page
            // is shown.
            if(done > 0 && done == count) {
                dialogContentLayout.removeAllViews();
                getDataFromNet(WHAT_REFRESH_TEST_RESULT, "https://api.coursehub.example/v2/getTestResult/", -1);
            } else {
                initTotalTest();
            }
        }
        
        // The dialog is created after its fetches are queued, so responses that arrive later
        // update views already inside it. Back cancels it, but touches outside do not.
        bottomDialog = DialogUtil.createBottomDialog(dialogView, LPSMyCourseDetailActivity.this);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Resets isJumped, so later opens reuse the lesson list until the next jump to the player.
     */
    private void initCourseProgressList() {
        isJumped = false;
        final LPSCourseStudyProgressListAdapter mAdapter = new LPSCourseStudyProgressListAdapter(this, mLessonItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LessonItem lesson = (LessonItem) mAdapter.getItem(position);
                jumpToPlayer(lesson);
            }
        });
    }
    
    /**
     * Opens the player for the chosen lesson, passing the course and stage ids and the target
     * lesson as JSON in COURSE_JSON, and marks the lesson cache for refetch.
     */
    private void jumpToPlayer(LessonItem lesson) {
        isJumped = true;
        ExcellentCourseItem item = new ExcellentCourseItem();
        item.setStage_id(course.getStage_id());
        item.setCourse_id(course.getCourse_id());
        item.setTargetLesson(lesson);
        String courseJson = new Gson().toJson(item);
        Intent courseIntent = new Intent(LPSMyCourseDetailActivity.this,CoursePlayingActivityVtm.class);
        courseIntent.putExtra("COURSE_JSON", courseJson);
        startActivityForResult(courseIntent, RESULT_CODE_JUMP_FROM_LPS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RESULT_CODE_JUMP_FROM_LPS) {
            mHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Homework items cannot be opened here; a tap only shows a tip.
     */
    private void initHomeworkProgressList() {
        final LPSHomeworkProgressListAdapter mAdapter = new LPSHomeworkProgressListAdapter(this, mHomeworkItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showToast(getString(R.string.txt_upload_homework_tip));
            }
        });
    }

    /**
     * A tap on any chapter fetches that chapter's result by its id and stacks the result page.
     */
    private void initTestChapterProgressList() {
        final LPSTestChapterProgressListAdapter mAdapter = new LPSTestChapterProgressListAdapter(this, mChapterItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TestChapterItem item = (TestChapterItem) mAdapter.getItem(position);
                getDataFromNet(WHAT_REFRESH_TEST_RESULT, "https://api.coursehub.example/v2/getTestResult/", item.getChapter_id());
            }
        });
    }
    
    /**
     * Adds the project page on top in dialogContentLayout. It reads responseProject, so it runs
     * only after a successful project response.
     */
    private void initProjectInfo() {
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.page_lps_project, null);
        TextView completeState = (TextView) viewGroup.findViewById(R.id.lps_project_complete_state);
        TextView requirementDesc = (TextView) viewGroup.findViewById(R.id.lps_project_requirement_desc);
        completeState.setText(responseProject.getData().getProject_state());
        requirementDesc.setText(responseProject.getData().getProject_desc());
        
        viewGroup.findViewById(R.id.lps_project_close).setOnClickListener(this);
        
        dialogContentLayout.addView(viewGroup);
    }
    
    /**
     * Intro page for the total test: its do button starts the question fetch, and later closes the
     * dialog.
     */
    private void initTotalTest() {
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.page_lps_total_test, null);
        viewGroup.findViewById(R.id.lps_total_test_do).setOnClickListener(this);
        viewGroup.findViewById(R.id.lps_total_test_later).setOnClickListener(this);
        dialogContentLayout.addView(viewGroup);
    }
    
    private void initTotalTestQuestion() {
        getDataFromNet(WHAT_REFRESH_TOTAL_TEST, "https://api.coursehub.example/v2/getTotalTest/", -1);
    }
    
    
    
    /**
     * Builds a result page from server answers: one numbered row per answer, marked right or
     * wrong, with the last row's divider hidden; then the truncated percent right, so 2 of 3 gives
     * 66%.
     */
    protected void showResultLayout(List<QuestionAnswer> list) {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.item_lps_test_result, null);
        ViewGroup resultLayout = (ViewGroup) viewGroup.findViewById(R.id.lps_result_question_layout);
        
        // Server results offer only the acknowledge button, which slides this page away.
        viewGroup.findViewById(R.id.lps_do_test_continue).setVisibility(View.GONE);
        viewGroup.findViewById(R.id.lps_do_test_break).setVisibility(View.GONE);
        viewGroup.findViewById(R.id.lps_do_test_iknow).setVisibility(View.VISIBLE);
        viewGroup.findViewById(R.id.lps_do_test_iknow).setOnClickListener(this);

        int rightCount = 0;
        int errorCount = 0;
        int total = 0;
        for(QuestionAnswer answer : list) {
            View row = inflater.inflate(R.layout.item_lps_result_row, null);
            TextView rank = (TextView) row.findViewById(R.id.lps_result_question_rank);
            TextView state = (TextView) row.findViewById(R.id.lps_result_question_is_right);
            rank.setText("第"+(total+1)+"题");
            if(answer.isIs_right()) {
                rightCount++;
                state.setText(getString(R.string.txt_right));
                state.setTextColor(res.getColor(R.color.v2_maizi_blue));
            } else {
                errorCount++;
                state.setText(getString(R.string.txt_error));
                state.setTextColor(res.getColor(R.color.v2_maizi_red));
            }
            if(((total+1) == list.size())) {
                row.findViewById(R.id.lps_result_question_line).setVisibility(View.GONE);
            }
            resultLayout.addView(row);
            total++;
        }
        
        int rightPercent = (int) ((float) rightCount / total * 100);
        TextView tvRightPercent = (TextView) viewGroup.findViewById(R.id.tv_test_result_percent);
        TextView tvRightCount = (TextView) viewGroup.findViewById(R.id.tv_test_result_right_count);
        TextView tvErrorCount = (TextView) viewGroup.findViewById(R.id.tv_test_result_error_count);
        tvRightPercent.setText(rightPercent + "%");
        tvRightCount.setText(rightCount + "");
        tvErrorCount.setText(errorCount + "");
        
        // The page slides in only when something is already in the frame; on an empty frame it
        // simply appears.
        if(dialogContentLayout.getChildCount() > 0) {
            Animation anim = AnimationUtils.loadAnimation(LPSMyCourseDetailActivity.this, R.anim.slide_right_in);
            viewGroup.startAnimation(anim);
        }
        dialogContentLayout.addView(viewGroup);
    }

    /**
     * While currQuestionPosition is inside the list, builds a question page with one button per
     * option; past the end, builds the score summary from the isRight flags set on each item.
     */
    private void showQuestionLayout() {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup viewGroup;
        if(currQuestionPosition < mQuestionItems.size()) {
            currQuestionItem = mQuestionItems.get(currQuestionPosition);
            viewGroup = (ViewGroup) inflater.inflate(R.layout.item_lps_question, null);
            TextView qName = (TextView) viewGroup.findViewById(R.id.lps_question_name);
            qName.setText((currQuestionPosition+1) +"、"+ currQuestionItem.getQuestion_name());
            TextView qScale = (TextView) viewGroup.findViewById(R.id.tv_question_scale);
            qScale.setText((currQuestionPosition + 1) +"/"+ mQuestionItems.size());
            
            optionGroup = (ViewGroup) viewGroup.findViewById(R.id.lps_option_layout);
            int c = 0;
            // Each option button holds the correct answer and its own letter; isTotalTest false
            // routes the next step to sendTestResult.
            for(QuestionItem.MyOption optionItem : currQuestionItem.getOption_list()) {
                View option = inflater.inflate(R.layout.item_lps_question_option, null);
                Button btn = (Button) option.findViewById(R.id.lps_option_btn);
                btn.setText(OPTION_TITLE[c] + "："+optionItem.getOption());
                btn.setOnClickListener(new OnOptionClickListener(currQuestionItem.getAnswer(), OPTION_TITLE[c], false));
                optionGroup.addView(option);
                c++;
            }
        } else {
            // The chapter summary offers continue, which reloads the chapters, and break, which
            // closes the dialog.
            viewGroup = (ViewGroup) inflater.inflate(R.layout.item_lps_test_result, null);
            ViewGroup resultLayout = (ViewGroup) viewGroup.findViewById(R.id.lps_result_question_layout);
            
            viewGroup.findViewById(R.id.lps_do_test_continue).setOnClickListener(this);
            viewGroup.findViewById(R.id.lps_do_test_break).setOnClickListener(this);

            int rightCount = 0;
            int errorCount = 0;
            int total = 0;
            for(QuestionItem item : mQuestionItems) {
                View row = inflater.inflate(R.layout.item_lps_result_row, null);
                TextView rank = (TextView) row.findViewById(R.id.lps_result_question_rank);
                TextView state = (TextView) row.findViewById(R.id.lps_result_question_is_right);
                rank.setText("第"+(total+1)+"题");
                if(item.isRight()) {
                    rightCount++;
                    state.setText(getString(R.string.txt_right));
                    state.setTextColor(res.getColor(R.color.v2_maizi_blue));
                } else {
                    errorCount++;
                    state.setText(getString(R.string.txt_error));
                    state.setTextColor(res.getColor(R.color.v2_maizi_red));
                }
                if(((total+1) == mQuestionItems.size())) {
                    row.findViewById(R.id.lps_result_question_line).setVisibility(View.GONE);
                }
                resultLayout.addView(row);
                total++;
            }
            
            // Same truncated percentage as in showResultLayout: 4 right out of 5 gives 80%.
            int rightPercent = (int) ((float) rightCount / total * 100);
            TextView tvRightPercent = (TextView) viewGroup.findViewById(R.id.tv_test_result_percent);
            TextView tvRightCount = (TextView) viewGroup.findViewById(R.id.tv_test_result_right_count);
            TextView tvErrorCount = (TextView) viewGroup.findViewById(R.id.tv_test_result_error_count);
            tvRightPercent.setText(rightPercent + "%");
            tvRightCount.setText(rightCount + "");
            tvErrorCount.setText(errorCount + "");
        }
        // After the new page slides in, the frame may hold three children; the one at index 1, the
        // previous page, is then removed, leaving the base child and the newest page.
        Animation anim = AnimationUtils.loadAnimation(LPSMyCourseDetailActivity.this, R.anim.slide_right_in);
        viewGroup.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            
            public void onAnimationRepeat(Animation animation) {
            }
            
            public void onAnimationEnd(Animation animation) {
                if(dialogContentLayout.getChildCount() == 3) {
                    dialogContentLayout.removeViewAt(1);
                }
            }
        });
        dialogContentLayout.addView(viewGroup);
    }
    
    /**
     * Total-test counterpart of showQuestionLayout: it reads mTotalTestItems and
     * currTotalQuestionPosition and tags each option with isTotalTest true.
     */
    private void showTotalQuestionLayout() {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup viewGroup;
        if(currTotalQuestionPosition < mTotalTestItems.size()) {
            currQuestionItem = mTotalTestItems.get(currTotalQuestionPosition);
            viewGroup = (ViewGroup) inflater.inflate(R.layout.item_lps_question, null);
            TextView qName = (TextView) viewGroup.findViewById(R.id.lps_question_name);
            qName.setText((currTotalQuestionPosition+1) +"、"+ currQuestionItem.getQuestion_name());
            TextView qScale = (TextView) viewGroup.findViewById(R.id.tv_question_scale);
            qScale.setText((currTotalQuestionPosition + 1) +"/"+ mTotalTestItems.size());
            
            optionGroup = (ViewGroup) viewGroup.findViewById(R.id.lps_option_layout);
            int c = 0;
            for(QuestionItem.MyOption optionItem : currQuestionItem.getOption_list()) {
                View option = inflater.inflate(R.layout.item_lps_question_option, null);
                Button btn = (Button) option.findViewById(R.id.lps_option_btn);
                btn.setText(OPTION_TITLE[c] + "："+optionItem.getOption());
                btn.setOnClickListener(new OnOptionClickListener(currQuestionItem.getAnswer(), OPTION_TITLE[c], true));
                optionGroup.addView(option);
                c++;
            }
        } else {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.item_lps_test_result, null);
            ViewGroup resultLayout = (ViewGroup) viewGroup.findViewById(R.id.lps_result_question_layout);
            
            // The total summary hides continue and wires break to close the dialog.
            viewGroup.findViewById(R.id.lps_do_test_continue).setVisibility(View.GONE);
            viewGroup.findViewById(R.id.lps_do_test_break).setOnClickListener(this);

            int rightCount = 0;
            int errorCount = 0;
            int total = 0;
            for(QuestionItem item : mTotalTestItems) {
                View row = inflater.inflate(R.layout.item_lps_result_row, null);
                TextView rank = (TextView) row.findViewById(R.id.lps_result_question_rank);
                TextView state = (TextView) row.findViewById(R.id.lps_result_question_is_right);
                rank.setText("第"+(total+1)+"题");
                if(item.isRight()) {
                    rightCount++;
                    state.setText(getString(R.string.txt_right));
                    state.setTextColor(res.getColor(R.color.v2_maizi_blue));
                } else {
                    errorCount++;
                    state.setText(getString(R.string.txt_error));
                    state.setTextColor(res.getColor(R.color.v2_maizi_red));
                }
                if(((total+1) == mTotalTestItems.size())) {
                    row.findViewById(R.id.lps_result_question_line).setVisibility(View.GONE);
                }
                resultLayout.addView(row);
                total++;
            }
            
            int rightPercent = (int) ((float) rightCount / total * 100);
            TextView tvRightPercent = (TextView) viewGroup.findViewById(R.id.tv_test_result_percent);
            TextView tvRightCount = (TextView) viewGroup.findViewById(R.id.tv_test_result_right_count);
            TextView tvErrorCount = (TextView) viewGroup.findViewById(R.id.tv_test_result_error_count);
            tvRightPercent.setText(rightPercent + "%");
            tvRightCount.setText(rightCount + "");
            tvErrorCount.setText(errorCount + "");
        }
        Animation anim = AnimationUtils.loadAnimation(LPSMyCourseDetailActivity.this, R.anim.slide_right_in);
        viewGroup.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            
            public void onAnimationRepeat(Animation animation) {
            }
            
            public void onAnimationEnd(Animation animation) {
                if(dialogContentLayout.getChildCount() == 3) {
                    dialogContentLayout.removeViewAt(1);
                }
            }
        });
        dialogContentLayout.addView(viewGroup);
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        dismissBottomDialog();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Holds one detail row's name, count and done, so a tap can open the dialog for that row.
     */
    private class OnRowClickListener implements android.view.View.OnClickListener {

        private String title;
        private int count;
        private int done;

        public OnRowClickListener(String title, int count, int done) {
            this.title = title;
            this.count = count;
            this.done = done;
        }

        @Override
        public void onClick(View v) {
            // A new dialog is built only when none is showing, so repeated taps do not stack
            // dialogs.
            if(bottomDialog == null || !bottomDialog.isShowing()) {
                initBottomDialog(title, count, done);
                bottomDialog.show();
            }
        }

    }
    
    /**
     * Handles a tap on one option: records the choice on currQuestionItem, colors the buttons and
     * schedules the move to the next question.
     */
    private class OnOptionClickListener implements android.view.View.OnClickListener {

        private String choose;
        private String answer;
        private boolean isTotalTest;
        
        public OnOptionClickListener(String answer, String choose, boolean isTotalTest) {
            this.choose = choose;
            this.answer = answer;
            this.isTotalTest = isTotalTest;
        }

        @Override
        public void onClick(View v) {
            // When the device is offline at tap time, the choice is not recorded and only a toast
            // is shown.
            if(!NetworkUtil.isConnected(LPSMyCourseDetailActivity.this)) {
                showToast(getString(R.string.txt_network_error));
            } else {
                boolean isRight = false;
                // A null answer counts as wrong; the comparison ignores case, so answer "b"
                // matches choice "B".
                if(answer != null && answer.equalsIgnoreCase(choose)) {
                    isRight = true;
                }
                currQuestionItem.setRight(isRight);
                currQuestionItem.setChoose(choose);
                
                // Child i of optionGroup is the option labelled OPTION_TITLE[i]. The correct
                // option turns blue with a tick, a wrong choice turns red with a cross, and every
                // button is disabled so each question takes one answer.
                for(int i = 0; i < optionGroup.getChildCount(); i++) {
                    View option = optionGroup.getChildAt(i);
                    Button btn = (Button) option.findViewById(R.id.lps_option_btn);
                    ImageView rightImg = (ImageView) option.findViewById(R.id.lps_option_is_right);
                    
                    String currOption = OPTION_TITLE[i];
                    if(currOption.equalsIgnoreCase(answer)) {
                        btn.setBackgroundColor(res.getColor(R.color.v2_maizi_blue));
                        btn.setTextColor(res.getColor(R.color.white));
                        rightImg.setImageResource(R.drawable.ic_right_white);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                    if(currOption.equalsIgnoreCase(choose) && !isRight) {
                        btn.setBackgroundColor(res.getColor(R.color.v2_maizi_red));
                        btn.setTextColor(res.getColor(R.color.white));
                        rightImg.setImageResource(R.drawable.ic_error_white);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                    btn.setEnabled(false);
                }
                
                Message msg = mHandler.obtainMessage();
                msg.getData().putBoolean("IS_TOTAL_TEST", isTotalTest);
                msg.what = WHAT_INTO_NEXT_QUESTION;
                // After a wrong answer the colored page stays for 1600 ms instead of 800 ms before
                // the next question is shown.
                if(isRight) {
                    mHandler.sendMessageDelayed(msg, 800);
                } else {
                    mHandler.sendMessageDelayed(msg, 1600);
                }
            }
        }

    }

    /**
     * Supplies the TextSwitcher's views: each is a centered TextView with the given text and size,
     * in the blue color.
     */
    private class TextViewFactory implements ViewSwitcher.ViewFactory {
        
        private String text;
        private float size;
        
        public TextViewFactory(String text, float size) {
            this.text = text;
            this.size = size;
        }

        @Override
        public View makeView() {
            TextView t = new TextView(LPSMyCourseDetailActivity.this);
            t.setText(text);  
            t.setGravity(Gravity.CENTER);  
            t.setTextSize(size);
            t.setTextColor(res.getColor(R.color.v2_maizi_blue));
            return t;
        }
    
    }
    
    /**
     * Set on unfinished chapter items. A tap records the chapter in currChapterId, which
     * sendTestResult later uses, and fetches that chapter's questions.
     */
    private class OnTestChapterClickListener implements android.view.View.OnClickListener {
        
        private long id;

        public OnTestChapterClickListener(long id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            currChapterId = id;
            getDataFromNet(WHAT_REFRESH_QUESTION, "https://api.coursehub.example/v2/getQuestionList/", id);
        }
        
    }
}

/*
 * Shows the task map of one career course. onCreate takes the career from the intent extra, or
 * else from the JSON saved for the logged-in account. It then posts the course id to the task-map
 * endpoint through the refreshable base class. A successful response reaches initData, which fills
 * the progress tabs and the start-button label, flattens every stage's tasks into one adapter list
 * and picks the target task. The start button either posts that task to the fetch endpoint and
 * shows a result dialog, or opens it directly in V4DrawerIndexActivity. The static instance field
 * points at the running screen until finish clears it.
 */
package com.bridalia.app.v4.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.adapter.V4TaskMapAdapter;
import com.bridalia.app.v4.base.RefreshAbleBaseActivityV4;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4Stage;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.http.response.V4ResFetchTask;
import com.bridalia.app.v4.http.response.V4ResTaskMap;
import com.bridalia.app.v4.utils.V4AccountUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class V4TaskMapActivity extends RefreshAbleBaseActivityV4 {

    /**
     * Message code for mHandler, which re-sends it every 20 ms until tabLayout reports a non-zero
     * height.
     */
    private static final int WHAT_SCAN_VIEW_SIZE = 1;

    /**
     * Set in onCreate and reset to null in finish, so it refers to this screen only while it is
     * alive.
     */
    public static V4TaskMapActivity instance;

    /**
     * Built anew on each showFetchResult call, and both of its buttons dismiss it.
     */
    private Dialog resultDialog;

    /**
     * Reloaded on every onResume; null means nobody is logged in, so starting or fetching a task
     * sends the user to login instead.
     */
    private V4Account mAccount;

    private V4Career mCareer;
    /**
     * Latest successful task-map payload; getTargetTask, onClick and fetchTask read it, so they
     * need a response to have arrived first.
     */
    private V4ResTaskMap.Data mData;

    private ListView mListView;

    /**
     * One list instance for the whole activity: initData clears and refills it, so the adapter
     * keeps the same reference across refreshes.
     */
    private List<V4Task> mItems;
    private V4TaskMapAdapter mAdapter;

    private View tabLayout;

    /**
     * Task that jumpToIndex opens; getTargetTask, fetchTask or the public jumpToIndex(V4Task) set
     * it.
     */
    private V4Task mTask;

    private TextView tvStart;

    private TextView tab1;
    private TextView tab11;
    private TextView tab2;
    private TextView tab22;
    private TextView tab3;
    private TextView tab33;
    private TextView tab4;
    private TextView tab44;

    // Polls until the tab layout has been measured, then pads the list below it
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SCAN_VIEW_SIZE:
                    // Height stays 0 until the first layout pass; a 120 px tab bar, for example,
                    // gives the list 120 px of top padding. With clipping off, rows can still
                    // scroll under the tabs.
                    int h = tabLayout.getHeight();
                    if (h > 0) {
                        // Drops any duplicate scan still queued, so the padding is applied once.
                        removeMessages(WHAT_SCAN_VIEW_SIZE);
                        mListView.setClipToPadding(false);
                        mListView.setPadding(0, h, 0, 0);
                    } else {
                        sendEmptyMessageDelayed(WHAT_SCAN_VIEW_SIZE, 20L);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_v4_task_map);
        instance = this;

        // A career passed in the intent is saved as JSON under "<accountId>_CURR_CAREER", so a
        // later launch without the extra reuses it.
        mCareer = (V4Career) getIntent().getSerializableExtra("CAREER_OBJ");
        if (mCareer == null) {
            String careerJson = (String) SharedPreferencesUtil.getParam(V4TaskMapActivity.this,
                    V4AccountUtil.getAccountId(V4TaskMapActivity.this) + "_CURR_CAREER", "");
            if (TextUtils.isEmpty(careerJson)) {
                showMsgDialog("班级数据错误");
                // Returning here skips super.init() and the first request, so only the message
                // dialog appears.
                return;
            } else {
                mCareer = new Gson().fromJson(careerJson, V4Career.class);
            }

        } else {
            SharedPreferencesUtil.setParam(V4TaskMapActivity.this,
                    V4AccountUtil.getAccountId(V4TaskMapActivity.this) + "_CURR_CAREER", new Gson().toJson(mCareer));
        }

        super.init();

        // Created before requestData, because initData clears this list when the response comes
        // back.
        mItems = new ArrayList<V4Task>();

        requestData(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAccount = V4AccountUtil.getLoginedAccount(V4TaskMapActivity.this);

        // isBackFromLogin comes from the base class. It is reset after the reload, so ordinary
        // resumes do not fetch again.
        if (isBackFromLogin) {
            requestData(0);
        }
        isBackFromLogin = false;
    }

    public void finish() {
        super.finish();
        instance = null;
    }

    /**
     * Runs only on a successful response and assumes initComponent has already found every tab
     * view.
     */
    private void initData(V4ResTaskMap.Data data) {
        mData = data;

        // A class_id of 0 or less gives the free-start label. Otherwise is_just_beginning picks
        // between the start and continue labels.
        if (data.getClass_id() > 0) {
            if (data.isIs_just_beginning()) {
                tvStart.setText("开始学习");
            } else {
                tvStart.setText("继续任务");
            }

        } else {
            tvStart.setText("免费开始任务");
        }
        findViewById(R.id.v4_btn_map_start).setVisibility(View.VISIBLE);

        titleTxtCenter.setText(String.valueOf(mData.getCareercourse_name()));

        // Keeps mCareer's name in line with the server, since getTargetTask and fetchTask attach
        // mCareer to the task that gets opened.
        mCareer.setCareer_name(mData.getCareercourse_name());

        // Both counts at or below zero mean not enrolled, which shows the buy button. Otherwise
        // rank 3 of 40 shows "3/" and "40", and a negative count shows 99 (rank 5, count -1 gives
        // "5/99").
        if (data.getClass_students_count() <= 0 && data.getRank_number() <= 0) {// 没上课
            findViewById(R.id.v4_btn_map_buy).setVisibility(View.VISIBLE);

            tab1.setText("");
            tab11.setText("未报名");
        } else {
            findViewById(R.id.v4_btn_map_buy).setVisibility(View.GONE);

            tab1.setText(data.getRank_number() + "/");
            tab11.setText(data.getClass_students_count() < 0 ? "99" : data.getClass_students_count() + "");
        }

        // Each pair shows done count then total, e.g. "4/" and "12".
        tab2.setText(data.getDone() + "/");
        tab22.setText(data.getTotal() + "");

        tab3.setText(data.getDone_knowledge() + "/");
        tab33.setText(data.getToal_knowledge() + "");

        tab4.setText(data.getDone_test_item() + "/");
        tab44.setText(data.getToal_test_item() + "");

        // j restarts for each stage, giving positions within the stage. A stage of three tasks
        // yields positions 0, 1 and 2, and only position 2 is flagged last.
        mItems.clear();
        for (V4Stage stage : data.getStage_list()) {
            int j = 0;
            for (V4Task task : stage.getTask_list()) {

                if ((j + 1) == stage.getTask_list().size()) {
                    task.setLast(true);
                }
                task.setStageName(stage.getStage_name());
                task.setPosition(j);//任务在阶段内的位置
                mItems.add(task);
                j++;
            }
        }

        mTask = getTargetTask();

        // The adapter is created once; later refreshes hand it the refilled list and the new
        // target task.
        if (mAdapter == null) {
            mAdapter = new V4TaskMapAdapter(this, mItems, mTask);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged(mItems, mTask, false);
        }

    }

    /**
     * Walks the stages in order and returns the first task whose stage_task_id equals current_task
     * when that is positive, else the_first_task. For example, with current_task 0 and
     * the_first_task 17 it returns the first task with id 17. The outer check stops scanning once
     * a match is found.
     */
    private V4Task getTargetTask() {
        V4Task temp = null;
        for (V4Stage stage : mData.getStage_list()) {
            if (temp != null) {
                break;
            }

            for (V4Task task : stage.getTask_list()) {
                if (temp == null) {

                    if (mData.getCurrent_task() > 0) {
                        if (task.getStage_task_id() == mData.getCurrent_task()) {
                            temp = task;
                            break;
                        }
                    } else {
                        if (task.getStage_task_id() == mData.getThe_first_task()) {
                            temp = task;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        }

        // Stamps the class id and career onto the returned task so they travel with it as the
        // TASK_OBJECT extra.
        temp.setClass_id(mData.getClass_id());
        temp.setCareer(mCareer);

        return temp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.v4_btn_map_start:
                if (mAccount == null) {
                    startLoginForAuthorization("请先登录", false);
                } else {
                    // A class that is just beginning, or no class at all, first posts the target
                    // task to the fetch endpoint. An ongoing class recomputes the target and opens
                    // it directly.
                    if (mData.isIs_just_beginning() ||  mData.getClass_id() <= 0) {
                        fetchTask(null);
                    } else {
                        mTask = getTargetTask();
                        jumpToIndex();
                    }
                }

                break;
            case R.id.v4_btn_map_buy:
                customerService();
                break;
        }

    }

    private void customerService() {
        // ACTION_DIAL only opens the dialer with the number from the string resource; the user
        // still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.txt_consult_tel)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void jumpToIndex(V4Task task) {
        mTask = task;
        jumpToIndex();
    }

    private void jumpToIndex() {
        // Finishes any live instance of these four screens, including an older
        // V4DrawerIndexActivity. The new one then starts carrying mTask.
        if (V4MyCareerActivity.instance != null) {
            V4MyCareerActivity.instance.finish();
        }

        if (V4DirectionSelectActivity.instance != null) {
            V4DirectionSelectActivity.instance.finish();
        }

        if (V4RecommendActivity.instance != null) {
            V4RecommendActivity.instance.finish();
        }

        if (V4DrawerIndexActivity.instance != null) {
            V4DrawerIndexActivity.instance.finish();
        }

        Intent intent = new Intent(this, V4DrawerIndexActivity.class);
        intent.putExtra("TASK_OBJECT", mTask);
        startActFinishCurr(intent);
    }

    public void fetchTask(final V4Task task) {
        if (mAccount == null) {
            startLoginForAuthorization("请先登录", false);
        } else {
            RequestParams params = new RequestParams("http://www.courses.example/v4/fetchTask/");

            // class_id is sent only when positive, so free starts post just the stage task id.
            if (mData.getClass_id() > 0) {
                params.addBodyParameter("class_id", String.valueOf(mData.getClass_id()));
            }
            // A null task means fetching the map's target task, the current one or else the
            // first. mTask is set before the request so the dialog's start button opens the
            // fetched task.
            if (task == null) {
                mTask = getTargetTask();
                params.addBodyParameter("stagetask_id", String.valueOf(mTask.getStage_task_id()));
            } else {
                mTask = task;
                mTask.setClass_id(mData.getClass_id());
                mTask.setCareer(mCareer);

                params.addBodyParameter("stagetask_id", String.valueOf(task.getStage_task_id()));
            }

            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtil.d("Debug", "**************数据加载成功!!!");
                    LogUtil.d("Debug", "Result:" + result);

                    // Success shows the result dialog, an unauthorized reply sends the user to
                    // login, and any other reply toasts the server message.
                    V4ResFetchTask reData = new Gson().fromJson(result, V4ResFetchTask.class);
                    if (reData.isSuccess()) {
                        showFetchResult(reData.getData());
                    } else if (reData.isUnauthorized()) {
                        startLoginForAuthorization();
                    } else {
                        showToast(reData.getMessage());
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e("Debug", "**************数据加载失败!!!");
                    if (ex != null) {
                        ex.printStackTrace();
                    }

                    showToast("任务领取失败,请重试!");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * The cancel slot is labelled as the start button and opens mTask through jumpToIndex. The OK
     * slot, labelled "later", only closes the dialog.
     */
    private void showFetchResult(V4ResFetchTask.FetchData data) {
        DialogParam p = new DialogParam(V4TaskMapActivity.this, "提交成功", true);

        // String.valueOf turns a null name or time into the text "null" instead of throwing.
        p.setTitle(String.valueOf(data.getTask_name()));
        p.setMsg(String.valueOf(data.getExpect_time()));
        p.setCancelBtnStr("开始任务");
        p.setCancelBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                jumpToIndex();
            }
        });
        p.setOkBtnStr("稍后开始");
        p.setOkBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog = DialogUtil.createFetchTaskDialog(p, data.getKnowledges());
        resultDialog.show();

    }

    @Override
    protected void requestData(int requestType) {
        RequestParams params = new RequestParams("http://www.courses.example/v4/getTaskMap/");
        // The course id comes from mCareer, which onCreate must have set. requestType is passed
        // through and comes back in onRequestSuccess.
        params.addBodyParameter("ccourse_id", String.valueOf(mCareer.getCareer_id()));
        super.requestData(params, requestType);
    }

    @Override
    protected void onRefreshCalled() {
        startAnim();
        // Starts the refresh animation, then reloads after 300 ms on the base class's
        // refreshHandler.
        refreshHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                requestData(0);
            }
        }, 300L);
    }

    @Override
    protected void onRequestSuccess(int requestType, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        // A JSON parse error is treated like a failed request, so the refresh indicator always
        // ends.
        try {
            V4ResTaskMap reData = new Gson().fromJson(result, V4ResTaskMap.class);
            if (reData.isSuccess()) {
                initData(reData.getData());
                refreshSuccess();

            } else if (reData.isUnauthorized()) {
                startLoginForAuthorization();
                refreshFailed();

            } else {
                refreshFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            refreshFailed();
        }

    }

    @Override
    protected void onRequestFailed(int requestType, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
        refreshFailed();
    }

    @Override
    protected void initTitlebar() {

        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        // Shows the stored career name until initData replaces it with the server's course name.
        titleTxtCenter.setText(mCareer.getCareer_name());

        titleBtnLeft.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        mListView = (ListView) findViewById(R.id.v4_lv_task_map);

        tabLayout = findViewById(R.id.v4_layout_tab);
        // Starts the height polling that pads the list once the tab bar has been measured.
        mHandler.sendEmptyMessage(WHAT_SCAN_VIEW_SIZE);

        findViewById(R.id.v4_btn_map_start).setOnClickListener(this);
        findViewById(R.id.v4_btn_map_buy).setOnClickListener(this);

        tvStart = (TextView) findViewById(R.id.v4_tv_name);

        tab1 = (TextView) findViewById(R.id.v4_tv_map_tab_1);
        tab11 = (TextView) findViewById(R.id.v4_tv_map_tab_11);
        tab2 = (TextView) findViewById(R.id.v4_tv_map_tab_2);
        tab22 = (TextView) findViewById(R.id.v4_tv_map_tab_22);
        tab3 = (TextView) findViewById(R.id.v4_tv_map_tab_3);
        tab33 = (TextView) findViewById(R.id.v4_tv_map_tab_33);
        tab4 = (TextView) findViewById(R.id.v4_tv_map_tab_4);
        tab44 = (TextView) findViewById(R.id.v4_tv_map_tab_44);

        // Called last, after every view and click listener is in place.
        super.initRefresh();

    }

}

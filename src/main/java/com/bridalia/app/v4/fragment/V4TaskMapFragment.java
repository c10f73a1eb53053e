/*
 * Shows one career course's task map as a pull-to-refresh list, loaded from a task-map request
 * keyed by the career passed in through the fragment arguments. requestData posts either the map
 * request or the unlock request, and the base class routes each reply back to onRequestSuccess by
 * type. initData flattens the returned stages into one task list, picks the target task, caches it
 * per account and feeds the adapter. fetchTask posts its own request and, on success, offers a
 * dialog that opens the course screen for mTask. A completed share calls back onShareSuccess,
 * which unlocks mTask and then reloads the map.
 */
package com.bridalia.app.v4.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.activities.V4CourseActivity;
import com.bridalia.app.v4.activities.V4LoginActivity;
import com.bridalia.app.v4.activities.V4PayActivity;
import com.bridalia.app.v4.adapter.V4TaskMapAdapter;
import com.bridalia.app.v4.base.RefreshAbleBaseFragmentV4;
import com.bridalia.app.v4.builder.V4ShareBuilder;
import com.bridalia.app.v4.commom.V4ShareCallback;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.entity.V4ShareEntity;
import com.bridalia.app.v4.entity.V4Stage;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResFetchTask;
import com.bridalia.app.v4.http.response.V4ResTaskMap;
import com.bridalia.app.v4.listener.OnFragmentRefreshListener;
import com.bridalia.app.v4.utils.V4AccountUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the V4ShareCallback handed to V4ShareBuilder in showShareDialog, so share success and
 * the report action come back to this fragment.
 */
public class V4TaskMapFragment extends RefreshAbleBaseFragmentV4 implements V4ShareCallback {

    private ListView mListView;
    private List<V4Task> mItems;
    private LayoutInflater mInflater;
    private PullToRefreshListView mPullList;
    private V4TaskMapAdapter mAdapter;
    /**
     * The task that the course screen, the unlock request and the report action work on; initData,
     * fetchTask and jumpToCourse(V4Task) replace it.
     */
    private V4Task mTask;
    private LinearLayout layout_share;
    private TextView tv_report, tv_message;
    /**
     * Set after the first onCreateView, so a recreated view reuses root instead of inflating again
     * and requesting data again.
     */
    private boolean isReady = false;
    private Dialog resultDialog;
    private V4Account mAccount;
    /**
     * Last successful task-map payload; getTargetTask, fetchTask and showShareDialog read it, so
     * one map load must have succeeded before they run.
     */
    private V4ResTaskMap.Data mData;
    /**
     * Request type codes passed to requestData and handed back with the reply, so onRequestSuccess
     * can pick the matching parser.
     */
    private static final int REQUEST_TYPE_ULOCK_TASK = 0x05;
    private static final int REQUEST_TYPE_GET_TASK_INFO = 0x01;
    private V41Career mCareer;
    private OnFragmentRefreshListener mOnFragmentRefreshListener;

    /**
     * Assigned during a fragment's first view creation and kept until a later fragment replaces
     * it.
     */
    public static V4TaskMapFragment instance;

    /**
     * The career is stored under CAREER so onCreateView can read it back from the arguments.
     */
    public static V4TaskMapFragment getInstance(V41Career career) {
        V4TaskMapFragment fragment = new V4TaskMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CAREER", career);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!isReady) {
            root = inflater.inflate(R.layout.fragment_v4_task_map, container, false);
            mInflater = inflater;
            instance = this;
            mAccount = V4AccountUtil.getLoginedAccount(getContext());
            mCareer = (V41Career) getArguments().get("CAREER");
            super.init();
            // The list exists before the request goes out, so initData has a list to clear when
            // the reply arrives.
            mItems = new ArrayList<>();
            requestData(REQUEST_TYPE_GET_TASK_INFO);
            // The external listener is told to refresh on first creation, the same hook that a
            // pull-down gesture fires.
            if (null != mOnFragmentRefreshListener) {
                mOnFragmentRefreshListener.onRefresh();
            }
            isReady = true;
        }
        return root;
    }

    /**
     * Swaps the career and reloads its map; once an adapter exists, initData updates it instead of
     * creating a new one.
     */
    public void refresh(V41Career career) {
        this.mCareer = career;
        requestData(REQUEST_TYPE_GET_TASK_INFO);
    }

    private void initData(V4ResTaskMap.Data data) {
        mData = data;
        // The share bar shows only when the current task needs a share and the payload also allows
        // paying; if either flag is false it is hidden.
        if (data.isCurrenttask_need_share() && data.is_can_pay()) {
            layout_share.setVisibility(View.VISIBLE);
        } else {
            layout_share.setVisibility(View.GONE);
        }
        // The shared career object takes the course name from the reply, so tasks later stamped
        // with mCareer carry that name.
        mCareer.setCareer_name(mData.getCareercourse_name());
        mItems.clear();
        // Stages are flattened in order and positions restart in each stage: with stages of 2 and
        // 3 tasks, positions run 0,1 then 0,1,2, and the tasks at list indexes 1 and 4 get
        // setLast(true).
        for (V4Stage stage : data.getStage_list()) {
            int c = 0;
            for (V4Task task : stage.getTask_list()) {
                if (c + 1 == stage.getTask_list().size()) {
                    task.setLast(true);
                }
                task.setStageName(stage.getStage_name());
                task.setPosition(c);
                mItems.add(task);
                c++;
            }
        }
        // The target is chosen before the cache write and the adapter update, because both read
        // mTask.
        mTask = getTargetTask();
        updateCurrTaskCache();
        // The first load builds the adapter around mItems; later loads keep the same list instance
        // and pass the new data through the adapter's notifyDataSetChanged overload.
        if (null == mAdapter) {
            mListView = mPullList.getRefreshableView();
            mListView.setDividerHeight(8);
            mListView.setDivider(null);
            mAdapter = new V4TaskMapAdapter(this, mItems, mTask, data.isCurrenttask_need_share());
            mListView.setAdapter(mAdapter);
            mPullList.setHasMoreData(false);
        } else {
            mAdapter.notifyDataSetChanged(mItems, mTask, data.isCurrenttask_need_share());
        }
    }

    /**
     * 获取当前需要跳转到的任务
     */
    private V4Task getTargetTask() {
        // Walks stages and tasks in order and stops at the first match. If current_task is
        // positive, stage_task_id is compared with it, otherwise with the_first_task; with
        // current_task 0 and the_first_task 12, the first task whose id is 12 wins. The chosen
        // task is then stamped with the class id and the career.
        V4Task temp = null;
        for (V4Stage stage : mData.getStage_list()) {
            if (temp != null) break;
            for (V4Task task : stage.getTask_list()) {
                if (temp != null) break;
                if (temp == null) {
                    if (mData.getCurrent_task() > 0) {
                        if (task.getStage_task_id() == mData.getCurrent_task()) {
                            temp = task;
                        }
                    } else {
                        if (task.getStage_task_id() == mData.getThe_first_task()) {
                            temp = task;
                        }
                    }
                }
            }
        }
        temp.setClass_id(mData.getClass_id());
        temp.setCareer(mCareer);
        return temp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report:
                onReport();
            case R.id.tv_message:
                // INVISIBLE hides the message but keeps its layout space.
                tv_message.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Stores mTask as JSON under the account id followed by _CURR_TASK, so each account keeps its
     * own current task; a failure is only printed, and the previous value stays.
     */
    private void updateCurrTaskCache() {
        try {
            SharedPreferencesUtil.setParam(mContext, V4AccountUtil.getAccountId(mContext) + "_CURR_TASK", new Gson().toJson(mTask));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the payload does not allow paying, the entity's type is set to 4369 before the builder
     * sees it; the two header strings go to the unlock dialog.
     */
    public void showShareDialog() {
        V4ShareEntity entity = new V4ShareEntity();
        entity.setTitle("学完打卡");
        entity.setSummary("我在青禾课堂又完成了一个学习任务，离学霸不远啦 ");
        entity.setTargetUrl("http://www.edu-app.example");
        entity.setImgUrl("http://www.edu-app.example/uploads/ad/app_share.jpg");
        if (!mData.is_can_pay()) {
            entity.setType(4369);
        }
        String[] heads = new String[]{"你完成了本任务，分享任务并返回青禾课堂可以解锁下一任务~", "我在青禾课堂又完成了一个学习任务，离学霸不远啦 "};
        V4ShareBuilder.getInstance().init(getActivity(), entity, this)
                .showUnlockDialog(heads);
    }

    /**
     * Forwards activity results to the share builder singleton, which handles the results of the
     * share flow.
     */
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
        V4ShareBuilder.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets mTask before opening the course screen, so later unlock and report actions use the same
     * task.
     */
    public void jumpToCourse(V4Task task) {
        mTask = task;
        jumpToCourse();
    }

    private void jumpToCourse() {
        Intent intent = new Intent(getContext(), V4CourseActivity.class);
        // The whole task goes in the TASK_OBJECT extra, carrying the class id and career stamped
        // earlier.
        intent.putExtra("TASK_OBJECT", mTask);
        startActivity(intent);
    }

    /**
     * Without an account, read once in onCreateView, it only opens login. Otherwise it posts the
     * chosen task id, plus class_id when positive, and shows the result dialog on success. A
     * failed reply shows its message unless it is marked unauthorized, and a network error shows a
     * retry toast.
     */
    public void fetchTask(final V4Task task) {
        if (mAccount == null) {
            startActivity(new Intent(getActivity(), V4LoginActivity.class));
        } else {
            RequestParams params = new RequestParams("http://www.edu-app.example/v4/fetchTask/");
            if (mData.getClass_id() > 0) {
                params.addBodyParameter("class_id", String.valueOf(mData.getClass_id()));
            }
            // With no task given, mTask is chosen by getTargetTask, which prefers current_task
            // when it is positive, and the request names that same task.
            if (task == null) {
                mTask = getTargetTask();
                params.addBodyParameter("stagetask_id", String.valueOf(mTask.getStage_task_id()));
            } else {
                // A task supplied by the caller gets the same class id and career stamps that
                // getTargetTask adds, so the course screen receives the same data either way.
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
                    V4ResFetchTask reData = new Gson().fromJson(result, V4ResFetchTask.class);
                    if (reData.isSuccess()) {
                        showFetchResult(reData.getData());
                    } else {
                        if (!reData.isUnauthorized())
                            showToast(reData.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e("Debug", "**************数据加载失败!!!");
                    if (ex != null) ex.printStackTrace();
                    showToast("任务领取失败,请重试!");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * The cancel-side button starts the task: it dismisses, opens the course for mTask and reloads
     * the map so the fetched state shows; the ok-side button only dismisses. String.valueOf turns
     * a null name or time into the text null.
     */
    private void showFetchResult(V4ResFetchTask.FetchData data) {
        DialogParam param = new DialogParam(getContext(), "提交成功", true);
        param.setTitle(String.valueOf(data.getTask_name()));
        param.setMsg(String.valueOf(data.getExpect_time()));
        param.setCancelBtnStr("开始任务");
        param.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                jumpToCourse();
                requestData(REQUEST_TYPE_GET_TASK_INFO);
            }
        });
        param.setOkBtnStr("稍后开始");
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        // resultDialog is assigned before show, so the button listeners dismiss this dialog.
        resultDialog = DialogUtil.createFetchTaskDialog(param, data.getKnowledges());
        resultDialog.show();
    }

    @Override
    protected void requestData(int type) {
        // Get-info shows a loading dialog and sends the career id as ccourse_id; unlock sends
        // mTask's class and stage task ids without a loading dialog. Any other type value does
        // nothing.
        switch (type) {
            case REQUEST_TYPE_GET_TASK_INFO:
                showLoadingDialog(mContext, "");
                RequestParams params = new RequestParams("http://www.edu-app.example/v4/getTaskMap/");
                params.addBodyParameter("ccourse_id", String.valueOf(mCareer.getCareer_id()));
                super.requestData(params, type);
                break;
            case REQUEST_TYPE_ULOCK_TASK:
                RequestParams shareParams = new RequestParams("http://www.edu-app.example/v4/unlockTask/");
                shareParams.addBodyParameter("class_id", String.valueOf(mTask.getClass_id()));
                shareParams.addBodyParameter("stagetask_id", String.valueOf(mTask.getStage_task_id()));
                super.requestData(shareParams, type);
                break;
        }
    }

    @Override
    protected void onRefreshCalled() {
        // Starts the animation and issues the reload 300 ms later through the base class's
        // refreshHandler.
        startAnim();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData(REQUEST_TYPE_GET_TASK_INFO);
            }
        }, 300);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        // Map replies feed initData and then report refresh success; any unsuccessful reply
        // reports failure. Unlock success reloads the map so the newly unlocked task appears;
        // otherwise the server's message is toasted.
        switch (type) {
            case REQUEST_TYPE_GET_TASK_INFO:
                // The try covers initData as well, so an exception while building the list also
                // ends the refresh as failed.
                try {
                    V4ResTaskMap reData = new Gson().fromJson(result, V4ResTaskMap.class);
                    if (reData.isSuccess()) {
                        initData(reData.getData());
                        refreshSuccess();
                    } else {
                        if (reData.isUnauthorized()) {
                            refreshFailed();
                        } else {
                            refreshFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshFailed();
                }
                break;
            case REQUEST_TYPE_ULOCK_TASK:
                V4ResBase reData = new Gson().fromJson(result, V4ResBase.class);
                if (reData.isSuccess()) {
                    showToast("任务解锁成功");
                    refreshData();
                } else {
                    showToast(reData.getMessage());
                }
                break;
        }
    }

    public void refreshData() {
        requestData(REQUEST_TYPE_GET_TASK_INFO);
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) ex.printStackTrace();
        refreshFailed();
    }

    @Override
    protected void initTitlebar() {
        // No title bar is built; the override only logs.
        LogUtil.d("BaseFragment", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        mPullList = (PullToRefreshListView) root.findViewById(R.id.v4_lv_task_map);
        // Pull-up and scroll loading are off, so pull-down is the only gesture.
        mPullList.setPullLoadEnabled(false);
        mPullList.setScrollLoadEnabled(false);
        // Pull-down only notifies the external listener and ends the pull at once, without waiting
        // for data.
        mPullList.setOnRefreshListener(new com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (null != mOnFragmentRefreshListener) {
                    mOnFragmentRefreshListener.onRefresh();
                }
                mPullList.onPullDownRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        tv_report = (TextView) root.findViewById(R.id.tv_report);
        tv_message = (TextView) root.findViewById(R.id.tv_message);
        layout_share = (LinearLayout) root.findViewById(R.id.layout_share);
        // Both views send their clicks to this fragment's onClick.
        tv_report.setOnClickListener(this);
        tv_message.setOnClickListener(this);
        super.initRefresh(root);
    }

    @Override
    public void onShareSuccess() {
        requestData(REQUEST_TYPE_ULOCK_TASK);
    }

    @Override
    public void onReport() {
        startActivity(new Intent(getActivity(), V4PayActivity.class)
                .putExtra("COURSE_ID", "" + mTask.getCareer().getCareer_id()));
    }

    /**
     * The listener is called on first view creation and on each pull-down, so it must be set
     * before the view is first created to receive the first call.
     */
    public void setOnRefreshListener(final OnFragmentRefreshListener onFragmentRefreshListener) {
        mOnFragmentRefreshListener = onFragmentRefreshListener;
    }
}

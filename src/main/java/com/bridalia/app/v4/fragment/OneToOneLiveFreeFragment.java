/*
 * Shows either class meetings or one-to-one live sessions for the saved current task's class and
 * the career, and loads nothing until the page is first shown. The first visible hint runs
 * initData, which reads the task from preferences, sets up pull-to-refresh and starts a pull-down
 * that calls refresh. refresh rereads the task, resets to page 1, clears the live lists and sends
 * the request. onRequestSuccess picks a display from the response. A non-null list fills the
 * meeting adapter. Otherwise the current one-to-one meetings, plus one blank entry, and a growing
 * list of older meetings fill the live adapter. Page moves forward after each successful response,
 * and paging stops when a page holds fewer than 10 items.
 */
package com.bridalia.app.v4.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.OpenByWebActivity;
import com.bridalia.app.v4.activities.V4OrderLiveActivity;
import com.bridalia.app.v4.adapter.V4LiveAdapter;
import com.bridalia.app.v4.adapter.V4MeetingAdapter;
import com.bridalia.app.v4.base.BaseFragment;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4Live;
import com.bridalia.app.v4.entity.V4Meeting;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.http.response.V4ResMeetingList;
import com.bridalia.app.v4.listener.OnFragmentRefreshListener;
import com.bridalia.app.v4.utils.V4AccountUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class OneToOneLiveFreeFragment extends BaseFragment {
    private PullToRefreshListView mPullList;
    private ListView mListView;
    private LinearLayout v4_layout_none;
    private LinearLayout v4_layout_create;

    /**
     * Becomes true just before initData, so set-up runs once and refresh does nothing before it.
     */
    private boolean isLoad = false;
    /**
     * Set from outside to ask for a reload on the next visible hint, then cleared.
     */
    public boolean isNeedRefresh = false;
    private int page = 1;

    private Button v4_btn_pay;
    private Button v4_btn_create;

    private V41Career mCareer;

    /**
     * Cleared only when a response comes back for page 1, not by refresh.
     */
    private List<V4Meeting> datasMeeting = new ArrayList<V4Meeting>();

    /**
     * Current one-to-one meetings followed by one blank V4Live; built only when empty, so only the
     * first live response after a refresh fills it.
     */
    private List<V4Live> datas = new ArrayList<V4Live>();
    /**
     * Older meetings, added to by every live response until refresh clears them.
     */
    private List<V4Live> datasOld = new ArrayList<V4Live>();

    private V4MeetingAdapter v4MeetingAdapter;

    private V4LiveAdapter v4LiveAdapter;

    private OnFragmentRefreshListener mOnFragmentRefreshListener;
    /**
     * Read from preferences in initData and in every refresh; supplies the class id for the
     * request.
     */
    private V4Task mTask;

    /**
     * The career goes into the arguments under CAREER, where init reads it back.
     */
    public static OneToOneLiveFreeFragment getInstance(V41Career mCareer) {
        OneToOneLiveFreeFragment instance = new OneToOneLiveFreeFragment();
        Bundle args = new Bundle();
        args.putSerializable("CAREER", mCareer);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected int getResource() {
        return R.layout.fragment_one_to_one_live_free;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (isLoad) {
                if (isNeedRefresh) {
                    refresh();
                    isNeedRefresh = false;
                }
            } else {
                isLoad = true;
                initData();
            }
        }
    }

    @Override
    protected void init(View rootView) {
        mCareer = (V41Career) getArguments().get("CAREER");

        v4_btn_pay = (Button) rootView.findViewById(R.id.v4_btn_pay);
        v4_btn_create = (Button) rootView.findViewById(R.id.v4_btn_create);
        v4_btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentIntro = new Intent(getActivity(), OpenByWebActivity.class);
                intentIntro.putExtra(OpenByWebActivity.URL, "http://www.learnhub.example/wap/careercourse/");
                startActivity(intentIntro);
            }
        });
        v4_btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for booking a live session.
                getActivity().startActivity(new Intent(getActivity(), V4OrderLiveActivity.class));
            }
        });

    }

    private void initData() {
        // The key is the account id followed by _CURR_TASK, parsed with fastjson instead of Gson.
        String taskJson = (String) SharedPreferencesUtil.getParam(getActivity(), V4AccountUtil.getAccountId(getActivity()) + "_CURR_TASK", "");
        mTask = JSON.parseObject(taskJson, V4Task.class);

        v4_layout_none = (LinearLayout) rootView
                .findViewById(R.id.v4_layout_none);
        v4_layout_create = (LinearLayout) rootView.findViewById(R.id.v4_layout_create);
        mPullList = (PullToRefreshListView) rootView
                .findViewById(R.id.v4_lv_all_live);
        // Pull-up is off; reaching the bottom triggers onPullUpToRefresh, which requests the
        // current page as type 1.
        mPullList.setPullLoadEnabled(false);
        mPullList.setScrollLoadEnabled(true);
        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(1);
            }
        });
        // The delayed pull-down calls refresh, which sends the first request; the list adapter is
        // set later, inside onRequestSuccess.
        mPullList.doPullRefreshing(true, 200);
    }

    @Override
    protected void initListener() {
    }

    public void setCareer(V41Career c) {
        this.mCareer = c;
    }


    public void refresh() {
        if (isLoad) {
            String taskJson = (String) SharedPreferencesUtil.getParam(getActivity(), V4AccountUtil.getAccountId(getActivity()) + "_CURR_TASK", "");
            mTask = JSON.parseObject(taskJson, V4Task.class);
            page = 1;
            datas.clear();
            datasOld.clear();
            // The adapters still hold the cleared lists, so they are told before the new request
            // goes out.
            if (v4LiveAdapter != null) {
                v4LiveAdapter.notifyDataSetChanged();
            }
            if (v4MeetingAdapter != null) {
                v4MeetingAdapter.notifyDataSetChanged();
            }
            requestData(0);

            if (mOnFragmentRefreshListener != null) {
                mOnFragmentRefreshListener.onRefresh();
            }
        }
    }


    private void setLastUpdateTime() {
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullList.setLastUpdatedLabel(text);
    }

    @Override
    protected void requestData(int type) {
        RequestParams params = new RequestParams("http://www.learnhub.example/v4/getClassMeetingList/");
        // The class id comes from the saved task and the career id is sent as ccourse_id, along
        // with the page.
        params.addBodyParameter("class_id", String.valueOf(mTask.getClass_id()));
        params.addBodyParameter("ccourse_id", String.valueOf(mCareer.getCareer_id()));
        params.addBodyParameter("page", String.valueOf(page));
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);

        // The spinner is stopped before parsing, so it stops even when parsing throws below.
        if (type == 0) {
            mPullList.onPullDownRefreshComplete();
        } else {
            mPullList.onPullUpRefreshComplete();
        }
        // Any parse error or missing field lands in the catch and shows the empty layout.
        try {
            V4ResMeetingList reData = new Gson().fromJson(result, V4ResMeetingList.class);

            // Status 0 shows the empty layout and any other status shows the list. The branches
            // below can change this again.
            if (reData.getData().getStatus() == 0) {
                mPullList.setVisibility(View.GONE);
                v4_layout_none.setVisibility(View.VISIBLE);
            } else {
                mPullList.setVisibility(View.VISIBLE);
                v4_layout_none.setVisibility(View.GONE);
            }

            if (reData.isSuccess()) {
                if (reData.getData().getList() != null) {
                    // A meeting list is present: show it; otherwise show the one-to-one live lists
                    if (page == 1) {
                        datasMeeting.clear();
                    }
                    datasMeeting.addAll(reData.getData().getList());

                    mListView = mPullList.getRefreshableView();
                    mListView.setDividerHeight(8);
                    mListView.setDivider(null);
                    // A new adapter is made and set on every page over the same growing list.
                    v4MeetingAdapter = new V4MeetingAdapter(getActivity(), datasMeeting);
                    mListView.setAdapter(v4MeetingAdapter);
                    // Fewer than 10 items ends paging; 10 or more keeps it on.
                    if (reData.getData().getList().size() < 10) {
                        mPullList.setHasMoreData(false);
                    } else {
                        mPullList.setHasMoreData(true);
                    }
                } else {
                    // Example: current meetings [M1, M2] give [blank], then inserting at 0 gives
                    // [M1, M2, blank], so the blank entry is always last.
                    if (datas.size() == 0) {
                        datas.add(new V4Live());
                        datas.addAll(0, reData.getData().getOnevone_meeting_list());
                        mListView = mPullList.getRefreshableView();
                        mListView.setDividerHeight(8);
                        mListView.setDivider(null);
                        // The adapter gets both lists and draws current and older meetings from
                        // them.
                        v4LiveAdapter = new V4LiveAdapter(getActivity(), datas, datasOld);
                        mListView.setAdapter(v4LiveAdapter);
                    }
                    datasOld.addAll(reData.getData().getOnevone_old_meeting_list());
                    // Needs the adapter made by the first live response after a refresh, since
                    // later responses skip that block.
                    v4LiveAdapter.notifyDataSetChanged();
                    // A size of 1 means only the blank entry, and with no older meetings the
                    // create layout replaces the list.
                    if (datas.size() == 1 && datasOld.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        v4_layout_none.setVisibility(View.GONE);
                        v4_layout_create.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        v4_layout_none.setVisibility(View.GONE);
                        v4_layout_create.setVisibility(View.GONE);
                    }
                    // Only the older-meeting list counts for paging, because the current list is
                    // taken only once.
                    if (reData.getData().getOnevone_old_meeting_list().size() < 10) {
                        mPullList.setHasMoreData(false);
                    } else {
                        mPullList.setHasMoreData(true);
                    }
                }
                setLastUpdateTime();
                // Page moves forward in both branches, so the meeting and live lists share one
                // page counter.
                page += 1;
            } else {
                mPullList.setVisibility(View.GONE);
                v4_layout_none.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPullList.setVisibility(View.GONE);
            v4_layout_none.setVisibility(View.VISIBLE);


        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        // Page is unchanged, so the next load asks for the same page again.
        mPullList.setVisibility(View.GONE);
        v4_layout_none.setVisibility(View.VISIBLE);

        if (type == 0) {
            mPullList.onPullDownRefreshComplete();
        } else {
            mPullList.onPullUpRefreshComplete();
        }
    }

    public void setOnRefreshListener(OnFragmentRefreshListener onFragmentRefreshListener) {
        this.mOnFragmentRefreshListener = onFragmentRefreshListener;
    }
}

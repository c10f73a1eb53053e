/*
 * Shows a paged list of one-to-one questions for a career and loads nothing until the page is
 * first shown. The first visible hint calls initData, which sets up the pull-to-refresh list and
 * starts a pull-down that runs refresh. Later visible hints refresh only when a caller has set
 * isNeedRefresh. refresh rereads the current career from preferences, resets to page 1, clears the
 * list and requests it again. onRequestSuccess appends each page, moves the page forward and stops
 * scroll loading once a page comes back short. Request type 0 means pull-down and 1 means
 * scroll-load, and the type decides which spinner is stopped.
 */
package com.bridalia.app.v4.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.OpenByWebActivity;
import com.bridalia.app.v4.activities.V4EditQuestionActivity;
import com.bridalia.app.v4.adapter.V4OneToOneAdapter;
import com.bridalia.app.v4.base.BaseFragment;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4OneToOne;
import com.bridalia.app.v4.http.response.V4ResOneToOne;
import com.bridalia.app.v4.listener.OnFragmentRefreshListener;
import com.bridalia.app.v4.utils.V4AccountUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class OneToOneFreeFragment extends BaseFragment {
    private PullToRefreshListView mPullList;
    private ListView mListView;
    private V4OneToOneAdapter v4OneToOneAdapter;
    private LinearLayout v4_layout_none;
    private List<V4OneToOne> datas = new ArrayList<V4OneToOne>();
    /**
     * Becomes true just before initData runs, so the list is set up only once and refresh does
     * nothing before then.
     */
    private boolean isLoad = false;
    /**
     * Set from outside to ask for a reload on the next visible hint; cleared right after that
     * reload.
     */
    public boolean isNeedRefresh = false;
    /**
     * Next page to request; starts at 1 and goes up only after a successful response.
     */
    private int page = 1;

    private V41Career mCareer;

    private Button v4_btn_pay;
    private FloatingActionButton fab_edit_question;

    private OnFragmentRefreshListener mOnFragmentRefreshListener;

    /**
     * The career is stored in the arguments under CAREER, and init reads it back from there; init
     * needs the fragment to be built this way.
     */
    public static OneToOneFreeFragment getInstance(V41Career mCareer) {
        OneToOneFreeFragment instance = new OneToOneFreeFragment();
        Bundle args = new Bundle();
        args.putSerializable("CAREER", mCareer);
        instance.setArguments(args);
        return instance;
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
    protected int getResource() {
        return R.layout.fragment_one_to_one_free;
    }

    @Override
    protected void init(View rootView) {
        mCareer = (V41Career) getArguments().get("CAREER");
        v4_btn_pay = (Button) rootView.findViewById(R.id.v4_btn_pay);
        v4_btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentIntro = new Intent(getActivity(), OpenByWebActivity.class);
                intentIntro.putExtra(OpenByWebActivity.URL, "http://www.learnhub.example/wap/careercourse/");
                startActivity(intentIntro);
            }
        });

        fab_edit_question = (FloatingActionButton) rootView.findViewById(R.id.fab_edit_question);
        fab_edit_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), V4EditQuestionActivity.class);
                // The career id is sent as a string; the source fields are empty and the source
                // type is fixed at 10.
                intent.putExtra("CAREER_ID", "" + mCareer.getCareer_id());
                intent.putExtra("SOURCE_LOCATION", "");
                intent.putExtra("SOURCE", "");
                intent.putExtra("SOURCE_TYPE", "10");
                startActivity(intent);
            }
        });

    }

    private void initData() {
        v4_layout_none = (LinearLayout) rootView
                .findViewById(R.id.v4_layout_none);
        mPullList = (PullToRefreshListView) rootView
                .findViewById(R.id.v4_lv_one_to_one);
        // Pull-up loading is off; scrolling to the bottom loads more instead, through
        // onPullUpToRefresh and requestData(1) with the current page.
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
        mListView = mPullList.getRefreshableView();
        mListView.setDividerHeight(8);
        mListView.setDivider(null);
        v4OneToOneAdapter = new V4OneToOneAdapter(getActivity(), datas);
        mListView.setAdapter(v4OneToOneAdapter);
        // Starts a pull-down refresh after a 200 ms delay, which calls refresh(); isLoad is
        // already true by then, so the request goes out.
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
            // The key is the account id followed by _CURR_CAREER. When nothing is saved, a toast
            // is shown and the previous career is kept, and the request still goes out.
            String careerJson = (String) SharedPreferencesUtil.getParam(getActivity(), V4AccountUtil.getAccountId(getActivity()) + "_CURR_CAREER", "");
            if (!TextUtils.isEmpty(careerJson)) {
                mCareer = new Gson().fromJson(careerJson, V41Career.class);
            } else {
                showToast("数据错误!");
            }
            // Page, the more-data flag and the list are all reset before requesting, so the
            // response fills an empty list from page 1.
            page = 1;
            mPullList.setHasMoreData(true);
            datas.clear();
            requestData(0);
            // Null until initData has run.
            if (v4OneToOneAdapter != null) {
                v4OneToOneAdapter.notifyDataSetChanged();
            }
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
        RequestParams params = new RequestParams("http://www.learnhub.example/v4/getOneVOneList/");
        // Sends the career id and the current page as form body fields.
        params.addBodyParameter("career_id", String.valueOf(mCareer.getCareer_id()));
        params.addBodyParameter("page", page + "");
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        V4ResOneToOne reData = new Gson().fromJson(result, V4ResOneToOne.class);

        // Status 0 shows the empty layout. Any other status shows the list and the edit button.
        // The isSuccess check that follows can still switch back to the empty layout.
        if (reData.getData().getStatus() == 0) {
            mPullList.setVisibility(View.GONE);
            v4_layout_none.setVisibility(View.VISIBLE);
        } else {
            mPullList.setVisibility(View.VISIBLE);
            v4_layout_none.setVisibility(View.GONE);
            fab_edit_question.show();
        }

        if (reData.isSuccess()) {
            setLastUpdateTime();
            // Pages are added to the end of the list. For example, a first page of 20 items moves
            // page to 2, and a next page of 7 items ends scroll loading.
            datas.addAll(reData.getData().getList());
            v4OneToOneAdapter.notifyDataSetChanged();
            page += 1;
        } else {
            mPullList.setVisibility(View.GONE);
            v4_layout_none.setVisibility(View.VISIBLE);
        }
        // Ends the spinner for whichever kind of request produced this response.
        if (type == 0) {
            mPullList.onPullDownRefreshComplete();
        } else {
            mPullList.onPullUpRefreshComplete();
        }

        // Checked even when isSuccess is false; 20 is taken as a full page.
        if (reData.getData().getList().size() < 20) {
            mPullList.setHasMoreData(false);
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        // Page and the list are left unchanged, so the next scroll load asks for the same page
        // again.
        mPullList.setVisibility(View.GONE);
        v4_layout_none.setVisibility(View.VISIBLE);
        if (type == 0) {
            mPullList.onPullDownRefreshComplete();
        } else {
            mPullList.onPullUpRefreshComplete();
        }
    }

    /**
     * The listener is called at the end of every refresh that runs.
     */
    public void setOnRefreshListener(OnFragmentRefreshListener onFragmentRefreshListener) {
        this.mOnFragmentRefreshListener = onFragmentRefreshListener;
    }
}

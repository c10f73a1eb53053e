/*
 * Shows a paged list of live sessions for the course id passed in the intent, grouped under
 * headings built from each item's week and date, together with the teacher's avatar and name. A
 * pull-down asks for page 1 and replaces the list, while scrolling to the end asks for the current
 * page and appends to it. Both go through requestData with type 0 or 1, and the response callbacks
 * use that type to stop the matching refresh indicator. sortDatas is the list the adapter shows,
 * so it is changed in place and the adapter is then notified.
 */
package com.bridalia.app.v4.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v4.adapter.V4AllLiveAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.entity.V4OneVOneMeeting;
import com.bridalia.app.v4.entity.V4OneVOneMeetingSort;
import com.bridalia.app.v4.http.response.V4ResOneVOneMeetingInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

@Deprecated
public class V4AllLiveActivity extends BaseActivityV4{

    private String mCareerId;

    /**
     * Pages start at 1. The page advances only after a successful response. A pull-down asks for
     * page 1, and the page is reset to 1 only when that reply arrives.
     */
    private int page = 1;

    private PullToRefreshListView mPullList;
    private ListView mListView;
    private V4AllLiveAdapter v4AllLiveAdapter;

    private List<V4OneVOneMeetingSort> sortDatas = new ArrayList<V4OneVOneMeetingSort>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_live);

        mCareerId = getIntent().getStringExtra("mCareerId");
        init();
    }

    private void setLastUpdateTime() {
        LogUtil.d(TAG, "setLastUpdateTime called");
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullList.setLastUpdatedLabel(text);
    }

    @Override
    protected void requestData(int type) {
        RequestParams params = new RequestParams("http://www.learning-site.example/v4/getOneVOneMeeting/");
        params.addBodyParameter("ccourse_id", mCareerId);
        params.addBodyParameter("type","2");
        // Type 0 is the pull-down and always asks for page 1, leaving the page counter alone until
        // the reply arrives; type 1 asks for whatever page is next.
        params.addBodyParameter("page",(type == 0 ? 1 : page)+"");
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);

        // The indicator is stopped before parsing, so it stops spinning even when the reply
        // reports failure.
        if (type == 0)
            mPullList.onPullDownRefreshComplete();
        else
            mPullList.onPullUpRefreshComplete();

        //解析数据
        V4ResOneVOneMeetingInfo reData = JSON.parseObject(result, V4ResOneVOneMeetingInfo.class);
        if (reData.isSuccess()) {
            setLastUpdateTime();
            // A pull-down's page 1 replaces the rows, so they stay when it fails. Groups are formed
            // per response and appended. A title that continues on the next page starts a new group.
            if (type == 0) {
                sortDatas.clear();
                page = 1;
            }
            sortDatas.addAll(sortData(reData.getData().getList()));
            Glide.with(this).load(reData.getData().getAvatar()).asBitmap().into(ci_avatar);
            tv_name.setText(reData.getData().getTeacher_name());
            v4AllLiveAdapter.notifyDataSetChanged();
            // A page with fewer than 10 items is taken as the last one and stops scroll loading. A
            // full page of exactly 10 lets one more request go out, which comes back short: pages
            // of 10, 10 and 4 items stop after the third request.
            if(reData.getData().getList().size() < 10) {
                mPullList.setHasMoreData(false);
            }
            // After a pull-down the page was reset to 1 and becomes 2 here, so the next scroll
            // load asks for page 2.
            page++;
        }

    }

    /**
     * The page counter is not advanced, so the next scroll load retries the same page.
     */
    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        showToast("数据加载失败");
        if (type == 0)
            mPullList.onPullDownRefreshComplete();
        else
            mPullList.onPullUpRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                this.onBackPressed();
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.common_titlebar);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText("全部直播");

        titlebarView.findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
    }

    private CircleImageView ci_avatar;
    private TextView tv_name;

    @Override
    protected void initComponent() {
        ci_avatar = (CircleImageView) findViewById(R.id.ci_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        mPullList = (PullToRefreshListView) findViewById(R.id.v4_lv_all_live);
        // More pages load by scrolling to the end, which calls onPullUpToRefresh, rather than by a
        // pull-up gesture.
        mPullList.setPullLoadEnabled(false);
        mPullList.setScrollLoadEnabled(true);

        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                setLastUpdateTime();
                // A last page seen before stopped scroll loading; the refreshed list may have more.
                mPullList.setHasMoreData(true);
                requestData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(1);
            }
        });
        mListView = mPullList.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setDivider(null);

        v4AllLiveAdapter = new V4AllLiveAdapter(this, sortDatas,mCareerId);
        mListView.setAdapter(v4AllLiveAdapter);

        // Starts the first load through the pull-down path, so the initial request is type 0 for
        // page 1.
        mPullList.doPullRefreshing(true, 200);
    }

    /**
     * 将一维数据转换为二维数据
     */
    private List<V4OneVOneMeetingSort> sortData(List<V4OneVOneMeeting> inData){
        List<V4OneVOneMeetingSort> result = new ArrayList<V4OneVOneMeetingSort>();
        for(int i=0; i<inData.size(); i++) {
            boolean isHav = false;
            for(int j=0; j<result.size(); j++) {
                // The heading joins week and date with two spaces; it must match the title set
                // below exactly for items to share a group.
                String time = inData.get(i).getWeek_time()+"  "+inData.get(i).getDatetime();
                if(time.equals(result.get(j).getTitle())){
                    result.get(j).getData().add(inData.get(i));
                    isHav = true;
                    break;
                }
            }

            if(!isHav) {
                V4OneVOneMeetingSort v4OneVOneMeetingSort = new V4OneVOneMeetingSort();
                v4OneVOneMeetingSort.setTitle(inData.get(i).getWeek_time()+"  "+inData.get(i).getDatetime());
                v4OneVOneMeetingSort.setData(new ArrayList<V4OneVOneMeeting>());
                v4OneVOneMeetingSort.getData().add(inData.get(i));
                result.add(v4OneVOneMeetingSort);
            }
        }

        return result;
    }


}

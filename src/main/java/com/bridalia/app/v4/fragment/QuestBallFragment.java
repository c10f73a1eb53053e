/*
 * Shows the quest-ball downloads held by the shared download manager as a grid. When there are
 * none, it shows a horizontal row of recommended courses fetched from the server instead. Each
 * grid rebuild reads the manager's list, turns each quest-ball entry's extra JSON into a task
 * item, and switches between the list layout and the empty layout. The recommendation request is
 * sent from a rebuild only while the grid is empty and no recommendation load has succeeded; its
 * success callback fills the course row. init must run first, because it creates the grid adapter
 * and sets isReady, which gates the refreshes on resume and on becoming visible.
 */
package com.bridalia.app.v4.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.adapter.V4CourseAdapter;
import com.bridalia.app.v4.adapter.V4DownloadQuestBallGridAdapter;
import com.bridalia.app.v4.base.BaseFragment;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.http.response.V4ResCourseStore;
import com.bridalia.app.v4.http.response.V4ResTaskInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class QuestBallFragment extends BaseFragment {
    private RecyclerView courseList;
    private GridView v4_download_grid;
    private DownloadManager downloadManager;
    private V4CourseAdapter v4CourseAdapter;
    private V4DownloadQuestBallGridAdapter v4DownloadQuestBallGridAdapter;
    private View listLayout, noneLayout;
    /**
     * isReady turns true on the first grid rebuild. isRecomLoad turns true only after a successful
     * recommendation response, so a failed or rejected request is sent again on the next empty
     * rebuild.
     */
    protected boolean isReady = false, isRecomLoad = false;
    /**
     * Backing list shared with the grid adapter; it is cleared and refilled in place so the
     * adapter keeps seeing the same list.
     */
    private List<V4ResTaskInfo> mItems = new ArrayList<>();

    @Override
    protected int getResource() {
        return R.layout.fragment_download_questball;
    }

    @Override
    protected void init(View rootView) {
        courseList = (RecyclerView) rootView.findViewById(R.id.v4_layout_course_1);
        v4_download_grid = (GridView)rootView.findViewById(R.id.v4_download_grid);
        listLayout = rootView.findViewById(R.id.v4_sv_history);
        noneLayout = rootView.findViewById(R.id.v4_layout_none);
        v4DownloadQuestBallGridAdapter = new V4DownloadQuestBallGridAdapter(getContext(),mItems);
        v4_download_grid.setAdapter(v4DownloadQuestBallGridAdapter);

        refreshGrid();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips refreshing until init has found the views and created the adapter.
        if (isReady) {
            refreshGrid();
        }
    }

    /**
     *
     * @param isVisibleToUser 是否可见状态为true
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the base class rather than using the argument directly.
        if (getUserVisibleHint()) {
            onVisible();
        }
        else {
            onInvisible();
        }
    }

    // 显示时刷新表格
    protected void onVisible(){
        if (isReady) {
            refreshGrid();
        }
    }

    // 隐藏时不做操作
    protected void onInvisible(){}

    @Override
    protected void initListener() {
    }

    @Override
    protected void requestData(int type) {
        RequestParams params = new RequestParams("http://www.edu-site.example/v4/getExcellentRecom/");
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:"+result);

        V4ResCourseStore reData = new Gson().fromJson(result, V4ResCourseStore.class);
        try {
            // A missing data object or list throws here and lands in the catch, which shows the
            // generic failure message and leaves isRecomLoad false.
            if (reData.isSuccess()) {
                showEmptyInfo(reData.getData().getList());
                isRecomLoad = true;
            } else {
                showMsgDialog(reData.getMessage());
            }
        } catch (Exception e) {
            showMsgDialog("课程库加载失败");
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    /*更新表格内容*/
    private void refreshGrid(){
        isReady = true;
        // The manager is fetched again on every rebuild rather than kept from init.
        downloadManager = DownloadService.getDownloadManager();
        List<DownloadInfo> mList = downloadManager.getDownloadInfoList();

        mItems.clear();
        String lastExtra = "";
        // An entry is added only when its extra differs from the last one kept, so duplicates are
        // dropped only when adjacent: extras A, A, B, A give the three items A, B, A. Entries of
        // other download types leave lastExtra unchanged.
        for (DownloadInfo di : mList) {
            if(!lastExtra.equals(di.getExtra())&&di.getDownload_type()== DownloadType.QUESTBALL){
                V4ResTaskInfo taskInfo = new Gson().fromJson(di.getExtra(),V4ResTaskInfo.class);
                mItems.add(taskInfo);
                lastExtra = di.getExtra();
            }
        }

        if(mItems.size()>0){
            listLayout.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.GONE);
            noneLayout.setVisibility(View.VISIBLE);
            // With an empty grid, each resume or visibility change retries the request until one
            // load succeeds.
            if(!isRecomLoad){
                requestData(0);
            }
        }

        v4DownloadQuestBallGridAdapter.notifyDataSetChanged();
    }

    private void showEmptyInfo(final List<V4Course> list) {
        courseList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        courseList.setLayoutManager(layoutManager);
        v4CourseAdapter = new V4CourseAdapter(getContext(),list);
        v4CourseAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), CoursePlayingActivityVtm.class);
                    // Passes the clicked course object itself, which the cast requires to be
                    // Serializable, then finishes the host activity.
                    intent.putExtra("COURSE_OBJ", (Serializable) list.get(position));
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });
            courseList.setAdapter(v4CourseAdapter);
        }
    }

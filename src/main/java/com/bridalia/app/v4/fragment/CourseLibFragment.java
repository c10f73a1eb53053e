/*
 * Shows the course downloads held by the download service as a grid, with each course listed once
 * per run of consecutive downloads. When there are none, it asks the server once for recommended
 * courses and shows them in a horizontal list. Tapping a recommended course opens the playing
 * screen and closes the host activity. refreshGrid rebuilds the grid from init, from onResume once
 * the page is ready, and whenever the page becomes visible. isRecomLoad stops repeat
 * recommendation requests after one succeeds.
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
import com.bridalia.app.v4.adapter.V4DownloadGridAdapter;
import com.bridalia.app.v4.base.BaseFragment;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.http.response.V4ResCourseStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class CourseLibFragment extends BaseFragment {
    private RecyclerView courseList;
    private V4CourseAdapter v4CourseAdapter;

    private GridView v4_download_grid;
    private V4DownloadGridAdapter v4DownloadGridAdapter;
    /**
     * Set to true by the first refreshGrid or the first visible hint; onResume only refreshes
     * after that.
     */
    protected boolean isReady = false;
    /**
     * Becomes true only after a successful recommendation response; while false, every refresh
     * that finds no courses sends the request again.
     */
    protected boolean isRecomLoad = false;
    /**
     * The grid adapter is given this list object itself, so refreshGrid clears and refills it in
     * place rather than replacing it.
     */
    private List<V4Course> mItems = new ArrayList<>();

    private View listLayout;
    private View noneLayout;
    private DownloadManager downloadManager;

    @Override
    protected int getResource() {
        return R.layout.fragment_download_courselib;
    }

    @Override
    protected void init(View rootView) {
        courseList = (RecyclerView) rootView.findViewById(R.id.v4_layout_course_1);
        v4_download_grid = (GridView) rootView.findViewById(R.id.v4_download_grid);
        listLayout = rootView.findViewById(R.id.v4_sv_history);
        noneLayout = rootView.findViewById(R.id.v4_layout_none);

        v4DownloadGridAdapter = new V4DownloadGridAdapter(getContext(), mItems);
        v4_download_grid.setAdapter(v4DownloadGridAdapter);
        // The first fill runs here, so the grid and the empty layout are correct before any
        // visibility callback.
        refreshGrid();
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isReady) {
            refreshGrid();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isReady = true;
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        if (isReady) {
            refreshGrid();
        }
    }

    protected void onInvisible() {

    }

    @Override
    protected void requestData(int type) {
        // The type argument is only handed on to the base request and comes back in the callbacks.
        RequestParams params = new RequestParams("http://www.learnhub.example/v4/getExcellentRecom/");
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        // Parsing is outside the try; a response whose data or list is missing throws inside the
        // try and shows the generic load-failure message.
        V4ResCourseStore reData = new Gson().fromJson(result, V4ResCourseStore.class);
        try {
            if (reData.isSuccess()) {
                showEmptyInfo(reData.getData().getList());
                // Set only when the server reports success, so a failed or rejected load is
                // retried on the next empty refresh.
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

    private void refreshGrid() {
        isReady = true;
        // The manager is fetched again on every refresh, and its current list is read each time.
        downloadManager = DownloadService.getDownloadManager();
        List<DownloadInfo> mList = downloadManager.getDownloadInfoList();
        mItems.clear();
        String lastExtra = "";
        // lastExtra changes only on course entries, so non-course entries between two identical
        // extras do not split them. For example, extras A, A, B, A give three courses (A, B, A),
        // and A, (non-course X), A gives one.
        for (DownloadInfo di : mList) {
            // Skip consecutive downloads that belong to the same course
            if (!lastExtra.equals(di.getExtra())) {
                if (di.getDownload_type() == DownloadType.COURSE) {
                    V4Course course = new Gson().fromJson(di.getExtra(), V4Course.class);
                    mItems.add(course);
                    lastExtra = di.getExtra();
                }
            }
        }
        // Either the grid or the empty layout is shown, never both; the recommendation list lives
        // in the empty layout.
        if (mItems.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.GONE);
            noneLayout.setVisibility(View.VISIBLE);
            if (!isRecomLoad) {
                requestData(0);
            }
        }
        // Needed because mItems was changed in place behind the adapter.
        v4DownloadGridAdapter.notifyDataSetChanged();
    }

    private void showEmptyInfo(final List<V4Course> list) {
        // Each call builds a new horizontal layout manager and a new adapter around the list from
        // the response.
        courseList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        courseList.setLayoutManager(layoutManager);
        v4CourseAdapter = new V4CourseAdapter(getContext(), list);
        v4CourseAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), CoursePlayingActivityVtm.class);
                // The clicked element is sent under COURSE_OBJ; the cast needs V4Course to be
                // Serializable, or it fails at runtime.
                intent.putExtra("COURSE_OBJ", (Serializable) list.get(i));
                getActivity().startActivity(intent);
                // The host activity is finished after the player starts, so back does not return
                // to this screen.
                getActivity().finish();
            }
        });
        courseList.setAdapter(v4CourseAdapter);
    }
}

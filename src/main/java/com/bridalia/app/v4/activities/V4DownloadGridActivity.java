/*
 * Shows the user's offline course downloads as a two-column grid, with a bar above it showing how
 * much storage is used. Each onResume rebuilds the grid from the shared download manager's
 * records. It also posts a delayed handler message that sizes and colours the storage bar, and
 * when storage is full it stops every download and shows a dialog. When no downloaded course
 * exists, the grid is hidden and recommended courses are fetched from the server into a horizontal
 * list whose items open the player. The handler, refreshGrid and showEmptyInfo all rely on the
 * views bound in initComponent.
 */
package com.bridalia.app.v4.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.activities.V4SettingActivity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v3.utils.StorageUtils;
import com.bridalia.app.v4.adapter.V4CourseAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadState;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.http.response.V4ResCourseStore;
import com.bridalia.app.v4.utils.V4Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class V4DownloadGridActivity extends BaseActivityV4 {
    private static final String CURR_TITLE = "离线下载";
    /**
     * The only message code mHandler acts on; any other what value is ignored.
     */
    private static final int WHAT_REFRESH_SPACE = 1;

    private View listLayout, noneLayout;

    private DownloadManager downloadManager;

    // 空间使用View
    private ImageView ivSpaceUsed;
    private TextView tvSpaceused;
    /**
     * Kept as a field so the dialog's own buttons can dismiss it, and so a later full-space check
     * can close the previous dialog first.
     */
    private Dialog spaceFullDialog;

    private RecyclerView courseList;
    private V4CourseAdapter v4CourseAdapter;
    // 列表
    private LinearLayout contentLayout;

    /**
     * Courses built by refreshGrid, one per run of records that share the same extra JSON, and
     * laid out by initData.
     */
    private List<V4Course> mItems = new ArrayList<V4Course>();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_REFRESH_SPACE:
                    try {
                        String dir = StorageUtils.getDownloadDir(V4DownloadGridActivity.this);
                        // 空间占比View
                        ViewGroup.LayoutParams lp = ivSpaceUsed.getLayoutParams();
                        // The bar width is this fraction of the screen width; for example, 0.25 on
                        // a 1080 px wide screen gives a 270 px bar.
                        float percent = StorageUtils.getCurrentDirSpacePercent(V4DownloadGridActivity.this);
                        lp.width = (int) (getScreenWidth() * percent);
                        ivSpaceUsed.setLayoutParams(lp);

                        LogUtil.d("Download", "刷新空间信息,总空间:" + StorageUtils.getTotalSize(dir) + ", 剩余空间:" + StorageUtils.getAvailableSize(dir));

                        tvSpaceused.setText("手机存储： 总空间 " + StorageUtils.getTotalSizeString(dir) + " / 剩余 " + StorageUtils.getAvailableSizeString(dir));

                        // Picks the bar colour and may stop downloads, using the same percent that
                        // sized the bar.
                        checkIsFull(percent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvSpaceused.setText("存储信息获取失败");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_download_grid);
        super.init();
        // The manager owned by DownloadService; refreshGrid, setCompleteInfo and pauseAll all read
        // or act on it.
        this.downloadManager = DownloadService.getDownloadManager();

    }

    private void refreshGrid() {
        // 把所有Extra相同的去掉
        List<DownloadInfo> mList = downloadManager.getDownloadInfoList();
        mItems.clear();

        // Only consecutive records with equal extra JSON collapse into one course; the records A,
        // A, B, A yield three courses A, B, A.
        String lastExtra = "";
        for (DownloadInfo di : mList) {
            if (!lastExtra.equals(di.getExtra())) {
                V4Course course = new Gson().fromJson(di.getExtra(), V4Course.class);
                mItems.add(course);
                lastExtra = di.getExtra();
            }
        }

        // Drops the rows from the previous resume, since initData only appends.
        contentLayout.removeAllViews();
        if (mItems.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.GONE);
            initData();
        } else {
            // 没有下载记录,显示下载推荐
            listLayout.setVisibility(View.GONE);
            noneLayout.setVisibility(View.VISIBLE);
            // Type 0 is handed back unchanged in onRequestSuccess and onRequestFailed.
            requestData(0);
        }
    }

    private void showEmptyInfo(final List<V4Course> list) {
        courseList.setHasFixedSize(true);
        // A horizontal row of recommended courses; tapping one sends it to
        // CoursePlayingActivityVtm as COURSE_OBJ.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        courseList.setLayoutManager(layoutManager);

        v4CourseAdapter = new V4CourseAdapter(this, list);
        v4CourseAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(V4DownloadGridActivity.this, CoursePlayingActivityVtm.class);
                // The cast relies on V4Course being Serializable, which the Intent extra requires.
                intent.putExtra("COURSE_OBJ", (Serializable) list.get(i));
                startActFinishCurr(intent);
            }
        });
        courseList.setAdapter(v4CourseAdapter);
    }

    private void initData() {
        // 每行显示两个课程
        View mChild = null;
        // 计数器
        int index = 1;
        for (V4Course course : mItems) {
            if ((index % 2) == 1) {
                View child = LayoutInflater.from(this).inflate(R.layout.item_v4_download_grid_row, null);
                contentLayout.addView(child);

                // 显示第一个Item,隐藏第二个
                child.findViewById(R.id.v4_layout_item_2).setVisibility(View.INVISIBLE);
                View item1 = child.findViewById(R.id.v4_layout_item_1);
                item1.setOnClickListener(new OnGridCourseClickListener(course));
                TextView tvName = (TextView) item1.findViewById(R.id.v4_tv_name_1);
                ImageView img = (ImageView) item1.findViewById(R.id.v4_img_course_1);
                TextView tvComplete = (TextView) item1.findViewById(R.id.v4_tv_complete_1);
                // 赋值
                tvName.setText(course.getCourse_name() + "");
                mChild = child;
                // The image URL is encoded before binding, and every cell uses the shared
                // V4Tools.imageOptions.
                x.image().bind(img, VolleyUtil.encodeImageUrl(course.getImg_url()), V4Tools.imageOptions);
                setCompleteInfo(tvComplete, course.getCourse_id());
            } else if (mChild != null) {
                // 在当前Row中显示第二个Item
                View item2 = mChild.findViewById(R.id.v4_layout_item_2);
                item2.setVisibility(View.VISIBLE);
                item2.setOnClickListener(new OnGridCourseClickListener(course));
                TextView tvName = (TextView) item2.findViewById(R.id.v4_tv_name_2);
                ImageView img = (ImageView) item2.findViewById(R.id.v4_img_course_2);
                TextView tvComplete = (TextView) item2.findViewById(R.id.v4_tv_complete_2);
                // 赋值
                tvName.setText(course.getCourse_name() + "");
                x.image().bind(img, VolleyUtil.encodeImageUrl(course.getImg_url()), V4Tools.imageOptions);
                setCompleteInfo(tvComplete, course.getCourse_id());
            }
            index++;
        }
    }

    /**
     * 设置列表项的已下载章节数
     */
    private void setCompleteInfo(TextView tv, long courseID) {
        int completeCount = 0;
        // Counts only COURSE-type records for this course whose state value equals FINISHED, so
        // paused or running chapters are not counted.
        List<DownloadInfo> currList = downloadManager.getCurrDownloadInfoList(courseID, DownloadType.COURSE);
        for (DownloadInfo info : currList) {
            if (info.getState().value() == DownloadState.FINISHED.value()) {
                completeCount++;
            }
        }
        tv.setText("已下载" + completeCount + "个章节");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The space refresh is deferred by 100 ms through the handler, so refreshGrid below runs
        // first on this pass.
        refreshSpaceInfo();
        refreshGrid();
    }

    private void refreshSpaceInfo() {
        // Several quick resumes can queue several messages; each one only recomputes the same bar
        // and text.
        mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_SPACE, 100);
    }

    /**
     * 检测空间是否已满
     */
    protected void checkIsFull(float percent) {
        // Fullness is judged by StorageUtils, not by percent. Otherwise 0.8 and above is yellow
        // and anything lower is green; for example, 0.85 gives yellow and 0.5 gives green.
        if (StorageUtils.currSpaceIsFull(this)) {
            pauseAll(false);
            showSpaceFullDialog();
            ivSpaceUsed.setBackgroundColor(getResources().getColor(R.color.v4_red));
        } else if (percent >= .8) {
            ivSpaceUsed.setBackgroundColor(getResources().getColor(R.color.v4_yellow));
        } else {
            ivSpaceUsed.setBackgroundColor(getResources().getColor(R.color.v4_green));
        }
    }

    /**
     * 显示空间已满的提示,用户选择是否清理空间
     */
    private void showSpaceFullDialog() {
        // Closes any dialog already showing so that repeated checks never stack dialogs.
        if (spaceFullDialog != null && spaceFullDialog.isShowing()) {
            spaceFullDialog.dismiss();
        }
        // With modifyAble false, the plain message dialog is built, the settings title and button
        // text are not set, and OK only dismisses.
        boolean modifyAble = false;
        String msg = "您的存储空间已不足 500 MB,为了保证手机的正常运行,请清理后,再来下载吧!";
        final DialogParam param = new DialogParam(this, msg, true);
        if (modifyAble) {
            param.setTitle("存储空间不足");
            param.setOkBtnStr("设置");
        }
        // Copied into a final local so the anonymous listener can read it.
        final boolean jumpToSetting = modifyAble;
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners read the field when clicked; it holds this dialog because it is
                // assigned before show.
                spaceFullDialog.dismiss();
                if (jumpToSetting) {
                    Intent intent = new Intent(V4DownloadGridActivity.this, V4SettingActivity.class);
                    intent.putExtra("JUMP_4_CACHE_DIR", true);
                    startActivity(intent);
                }
            }
        });
        param.setCancelBtnStr("取消");
        param.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spaceFullDialog.dismiss();
                // Cancel stops all downloads again after closing the dialog.
                pauseAll(false);
            }
        });
        if (modifyAble) {
            spaceFullDialog = DialogUtil.createConfirmDialogForUpdate(param);
        } else {
            spaceFullDialog = DialogUtil.createMessageDialog(param);
        }
        spaceFullDialog.show();
    }

    /**
     * 停止下载
     */
    private void pauseAll(boolean showTip) {
        downloadManager.stopAllDownload();
    }

    @Override
    protected void requestData(int type) {
        String url = "http://www.courses.example/v4/getExcellentRecom/";
        RequestParams params = new RequestParams(url);
        // The base class sends the request; the result comes back through onRequestSuccess or
        // onRequestFailed with the same type.
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        V4ResCourseStore reData = new Gson().fromJson(result, V4ResCourseStore.class);
        // A null data object or list access error inside the block lands in the catch, which shows
        // a generic load failure message.
        try {
            if (reData.isSuccess()) {
                showEmptyInfo(reData.getData().getList());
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


    /**
     * Each grid cell gets its own listener holding that cell's course; a tap opens
     * V4DownloadListActivity with the course as COURSE_OBJ.
     */
    private class OnGridCourseClickListener implements View.OnClickListener {

        private V4Course course;

        public OnGridCourseClickListener(V4Course course) {
            this.course = course;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(V4DownloadGridActivity.this, V4DownloadListActivity.class);
            intent.putExtra("COURSE_OBJ", course);
            startActivity(intent);
        }
    }

    @Override
    protected void initTitlebar() {
        this.titlebarView = findViewById(R.id.titlebar_act_common);
        this.titleBtnLeft = (ImageView) this.titlebarView.findViewById(R.id.titlebtn_left_act);
        this.titleTxtCenter = (TextView) this.titlebarView.findViewById(R.id.titletxt_center_act);
        this.titleTxtCenter.setText(CURR_TITLE);
        this.titleBtnLeft.setOnClickListener(this);
        LogUtil.d(this.TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        ivSpaceUsed = (ImageView) findViewById(R.id.iv_space_used);
        tvSpaceused = (TextView) findViewById(R.id.tv_space_used);
        contentLayout = (LinearLayout) findViewById(R.id.v4_layout_content);
        listLayout = findViewById(R.id.v4_sv_history);
        noneLayout = findViewById(R.id.v4_layout_none);

        courseList = (RecyclerView) findViewById(R.id.v4_layout_course_1);
    }
}

/*
 * Drives the bottom dialog where the user picks course videos to download. showDownloadDialog
 * marks videos that already have a download record for the course, clears all ticks and shows the
 * dialog. Ticks come from row taps or the select-all label, whose text doubles as the select-all
 * state. The download button queues each ticked, not yet downloaded video that has a URL, saving
 * it under a per-course folder. The two-argument constructor must be used, because the no-argument
 * one leaves the activity and course null and the dialog needs both.
 */
package com.bridalia.app.v4.builder;

import android.app.Dialog;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.FileUtils;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.adapter.V4DownloadAdapter;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.entity.V4Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class V4PlayerDownloadBuilder implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Relative path under public external storage; the trailing separator lets the course name be
     * appended directly.
     */
    public final static String DOWNLOAD_FOLDER_NAME = "bridalia" + File.separator + "videos" + File.separator;
    private CoursePlayingActivityVtm mActivity;
    private V4Course mCourse;
    private List<V4Video> mItems;
    private DownloadManager downloadManager;

    private ListView mListView;
    private V4DownloadAdapter mAdapter;
    private Dialog downDialog;
    private TextView tvCheck;

    public V4PlayerDownloadBuilder() {
        downloadManager = DownloadService.getDownloadManager();
    }

    public V4PlayerDownloadBuilder(CoursePlayingActivityVtm act, String courseJson) {
        mActivity = act;
        // The course is parsed once and reused for three things: the download-record lookup, the
        // folder name, and the JSON extra attached to every queued download.
        mCourse = new Gson().fromJson(courseJson, V4Course.class);
        downloadManager = DownloadService.getDownloadManager();
    }

    public void showDownloadDialog(List<V4Video> list) {

        mItems = list;
        downloadManager.clearCache();
        List<DownloadInfo> downList = downloadManager.getCurrDownloadInfoList(mCourse.getCourse_id(),
                DownloadType.COURSE);

        // A video counts as downloaded when any record for this course has a label equal to its
        // video name, so matching is by name only. Flags are only ever set to true here, so a
        // video marked on an earlier call stays marked.
        for (V4Video v: mItems) {
            for (DownloadInfo di : downList) {
                if (di.getLabel().equals(v.getVideo_name())) {
                    v.setDown(true);
                    break;
                }
            }
        }

        // The dialog and list are built on the first call only. Later calls reuse them and bind
        // the new list through a new adapter.
        if (downDialog == null) {
            View dialogView = mActivity.getLayoutInflater().inflate(R.layout.v4_download_dialog, null);
            dialogView.findViewById(R.id.v4_img_close).setOnClickListener(this);
            dialogView.findViewById(R.id.v4_btn_down).setOnClickListener(this);
            tvCheck = (TextView) dialogView.findViewById(R.id.v4_tv_check_all);
            tvCheck.setOnClickListener(this);

            if (mListView == null) {
                mListView = (ListView) dialogView.findViewById(R.id.v4_lv_download);
                mListView.setOnItemClickListener(this);
            }

            if (mAdapter == null) {
                mAdapter = new V4DownloadAdapter(mActivity, mItems);
                mListView.setAdapter(mAdapter);

            } else {
                mAdapter.notifyDataSetChanged(mItems);
            }

            downDialog = DialogUtil.createBottomDialog(dialogView, mActivity);
        } else {
            // On later calls the list is rebound through a fresh adapter holding the new list; the
            // dialog and its listeners are reused.
            mAdapter = new V4DownloadAdapter(mActivity, mItems);
            mListView.setAdapter(mAdapter);
        }
        // Runs on every show, so ticks from a previous opening are cleared and the list scrolls
        // back to the top.
        resetStatus();
        downDialog.show();

    }

    private void resetStatus() {
        for (V4Video item : mItems) {
            item.setChecked(false);
        }

        // tvCheck标识下一次点击的动作
        tvCheck.setText("全选");
        mListView.setSelection(0);
    }

    /**
     * Reads the label to decide the action. The select-all state ticks every item, downloaded ones
     * included; those are filtered out later by getCheckedItems.
     */
    private void checkAll() {
        if ("全选".equals(String.valueOf(tvCheck.getText()))) {
            for (V4Video item : mItems) {
                item.setChecked(true);
            }

            tvCheck.setText("取消全选");

        } else {
            for (V4Video item : mItems) {
                item.setChecked(false);
            }

            tvCheck.setText("全选");
        }

        mAdapter.notifyDataSetChanged(mItems);

    }

    /**
     * 获取选中且未下载的项
     */
    private List<V4Video> getCheckedItems() {
        // An empty result is what makes the download button show the "choose videos" toast instead
        // of queuing anything.
        List<V4Video> checkedItems = new ArrayList<>();
        for (V4Video item : mItems) {
            if (item.isChecked() && !item.isDown()) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    /**
     * 获取选中项数量
     */
    private int getCheckedCount() {
        // Counts ticked items whether or not they are downloaded. onItemClick compares this count
        // with the full list size.
        int count = 0;
        for (V4Video item : mItems) {
            if (item.isChecked()) {
                count ++;
            }
        }
        return count;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        V4Video item = (V4Video) mAdapter.getItem(position);
        // Rows already downloaded ignore taps and cannot be ticked individually.
        if (!item.isDown()) {
            item.setChecked(!item.isChecked());
            mAdapter.notifyDataSetChanged(mItems);

            // The label offers select-all unless every item is ticked. Example: with 3 items, one
            // of them downloaded, ticking the other two gives 2 < 3, so the label still reads
            // select-all.
            if (getCheckedCount() < mItems.size()) {
                tvCheck.setText("全选");

            } else {
                tvCheck.setText("取消全选");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v4_tv_check_all:
                checkAll();
                break;
            case R.id.v4_img_close:
                downDialog.dismiss();
                break;
            case R.id.v4_btn_down:
                List<V4Video> checkedItems = getCheckedItems();
                if (checkedItems.size() > 0) {
                    // When the activity reports it cannot play, its message is shown and the
                    // dialog stays open with the ticks intact.
                    boolean playable = mActivity.isPlayable();
                    if (!playable) {
                        mActivity.showToast(mActivity.getString(R.string.msg_playing_gprs_close));
                        return;
                    }
                    try {
                        exeDownload(checkedItems);
                    } catch (DbException e) {
                        mActivity.showToast("下载错误，本地数据库创建失败");
                        downDialog.dismiss();
                    }
                } else {
                    mActivity.showToast("请选择要下载的视频");
                }
                break;
            default:
                break;
        }
    }

    private void exeDownload(List<V4Video> checkedItems) throws DbException {
        // The folder is bridalia/videos/<course name> under public external storage. For example,
        // a course named Java gives .../bridalia/videos/Java.
        File folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME + mCourse.getCourse_name());
        // Creates the whole folder chain when it is absent or exists as a non-directory path.
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }

        // Serialized once outside the loop, so every queued video carries the same course JSON.
        String extra = new Gson().toJson(mCourse);
        for (V4Video item : checkedItems) {
            String url = item.getVideo_url();
            // Videos with an empty or null URL are skipped silently, without a toast.
            if (TextUtils.isEmpty(url)) continue;
            String label = item.getVideo_name();
            // The target file is the folder, then the label, then whatever getFileType returns for
            // the URL, joined with no dot added. Example: if it returns ".mp4" for the URL, a
            // video labelled Intro in course Java goes to .../Java/Intro.mp4.
            DownloadService.getDownloadManager().startDownload(
                    extra,
                    url,
                    label,
                    folder.getPath() + File.separatorChar + label + FileUtils.getFileType(url),
                    DownloadType.COURSE,
                    true,
                    false,
                    null);
        }

        // Shown and the dialog closed even when every ticked item was skipped for lacking a URL.
        mActivity.showToast("开始下载...");
        downDialog.dismiss();
    }
}

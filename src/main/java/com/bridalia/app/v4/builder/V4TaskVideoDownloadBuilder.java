/*
 * Shows a bottom dialog listing a task's videos, lets the user tick them, and queues the ticked
 * ones with the shared download manager. showDownloadDialog first marks videos that already have a
 * download record for this stage task as downloaded, then builds or refreshes the dialog and
 * clears every tick. Item clicks and the select-all label toggle checked flags on the caller's
 * list items and keep the label text in step. The download button passes the ticked, not yet
 * downloaded items to exeDownload, which builds one file path per video inside a per-task folder
 * and starts each download with the whole task attached as JSON.
 */
package com.bridalia.app.v4.builder;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.FileUtils;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.adapter.V4DownloadQuestBallAdapter;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.entity.V4TaskVideoInfo;
import com.bridalia.app.v4.http.response.V4ResTaskInfo;
import com.bridalia.app.v4.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class V4TaskVideoDownloadBuilder implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Ends in a separator so the stage task id appended in exeDownload becomes a subfolder name.
     */
    public static final String DOWNLOAD_FOLDER_NAME = "bridalia" + File.separator + "videos" + File.separator;
    private DownloadManager downloadManager;
    private Dialog downDialog;
    /**
     * The caller's list; its items' checked and down flags are changed in place, so the adapter
     * and the caller see the same objects.
     */
    private List<V4TaskVideoInfo> mItems;
    private V4DownloadQuestBallAdapter mAdapter;
    private V4ResTaskInfo mTask;
    private ListView mListView;
    private Activity mActivity;
    private TextView tvCheck;

    /**
     * Leaves mActivity and mTask null, while showDownloadDialog and exeDownload read both, so
     * those need the two-argument constructor.
     */
    public V4TaskVideoDownloadBuilder() {
        this.downloadManager = DownloadService.getDownloadManager();
    }

    /**
     * taskJson must parse to a V4ResTaskInfo whose data holds the stage task id used both for the
     * download lookup and for the folder name.
     */
    public V4TaskVideoDownloadBuilder(Activity act, String taskJson) {
        this.mActivity = act;
        this.mTask = new Gson().fromJson(taskJson, V4ResTaskInfo.class);
        this.downloadManager = DownloadService.getDownloadManager();
    }

    public void showDownloadDialog(List<V4TaskVideoInfo> list) {
        this.mItems = list;
        //检查下载进度
        this.downloadManager.clearCache();
        // Matching is by label: a video counts as downloaded when a QUESTBALL record for this
        // stage task has a label equal to its video name, the same label exeDownload passes to
        // startDownload. Flags are only ever set to true here, never reset.
        List<DownloadInfo> downList = this.downloadManager.getCurrDownloadInfoList(mTask.getData().getStagetask_id(), DownloadType.QUESTBALL);
        for (V4TaskVideoInfo video : mItems) {
            for (DownloadInfo di : downList) {
                if (di.getLabel().equals(video.getVideo_name())) {
                    video.setDown(true);
                    break;
                }
            }
        }
        // Views, listeners and the adapter are built on the first call only. Later calls reuse
        // that dialog, give the adapter the new list, and reset and show it.
        if (this.downDialog == null) {
            View dialogView = this.mActivity.getLayoutInflater().inflate(R.layout.v4_download_dialog, null);
            dialogView.findViewById(R.id.v4_img_close).setOnClickListener(this);
            dialogView.findViewById(R.id.v4_btn_down).setOnClickListener(this);
            this.tvCheck = (TextView) dialogView.findViewById(R.id.v4_tv_check_all);
            this.tvCheck.setOnClickListener(this);

            if (this.mListView == null) {
                this.mListView = (ListView) dialogView.findViewById(R.id.v4_lv_download);
                this.mListView.setOnItemClickListener(this);
            }

            if (this.mAdapter == null) {
                this.mAdapter = new V4DownloadQuestBallAdapter(this.mActivity, this.mItems);
                this.mListView.setAdapter(this.mAdapter);
            } else {
                this.mAdapter.notifyDataSetChanged(this.mItems);
            }
            this.downDialog = DialogUtil.createBottomDialog(dialogView, this.mActivity);
        } else {
            this.mAdapter.notifyDataSetChanged(this.mItems);
        }
        resetStatus();
        this.downDialog.show();
    }

    /**
     * Runs on every show, so a reopened dialog starts with nothing ticked, the label back to 全选
     * and the list at the top; tvCheck and mListView exist only after the first showDownloadDialog
     * call.
     */
    private void resetStatus() {
        for (V4TaskVideoInfo item : this.mItems) {
            item.setChecked(false);
        }
        tvCheck.setText("全选");
        this.mListView.setSelection(0);

    }

    /**
     * The label text is the state: 全选 means this tap ticks every item, downloaded ones included,
     * and switches the label to 取消全选; any other text clears every tick.
     */
    private void checkAll() {
        if ("全选".equals(String.valueOf(this.tvCheck.getText()))) {
            for (V4TaskVideoInfo info : this.mItems) {
                info.setChecked(true);
            }
            this.tvCheck.setText("取消全选");
        } else {
            for (V4TaskVideoInfo info : this.mItems) {
                info.setChecked(false);
            }
            this.tvCheck.setText("全选");
        }
        this.mAdapter.notifyDataSetChanged(this.mItems);
    }

    /**
     * Downloaded items are left out even when ticked, so only new work is queued; an empty result
     * makes onClick show a prompt instead.
     */
    private List<V4TaskVideoInfo> getCheckedItems() {
        List<V4TaskVideoInfo> checkedItems = new ArrayList<V4TaskVideoInfo>();
        for (V4TaskVideoInfo item : this.mItems) {
            if (item.isChecked() && !item.isDown()) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    /**
     * Unlike getCheckedItems, this counts ticked items whether or not they are already downloaded.
     */
    private int getCheckedCount() {
        int count = 0;
        for (V4TaskVideoInfo item : this.mItems) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        V4TaskVideoInfo item = (V4TaskVideoInfo) this.mAdapter.getItem(position);
        // Downloaded rows ignore clicks. After a toggle the label reads 取消全选 only when every item
        // is ticked; with 5 items and 4 ticked, 4 < 5 gives 全选.
        if (!item.isDown()) {
            item.setChecked(!item.isChecked());
            this.mAdapter.notifyDataSetChanged(this.mItems);
            if (getCheckedCount() < this.mItems.size()) {
                this.tvCheck.setText("全选");
            } else {
                this.tvCheck.setText("取消全选");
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
                this.downDialog.dismiss();
                break;
            case R.id.v4_btn_down:
                List<V4TaskVideoInfo> checkedItems = getCheckedItems();
                if (checkedItems.size() <= 0) {
                    Util.toastMessage(this.mActivity, "请选择要下载的视频");
                } else {
                    try {
                        exeDownload(checkedItems);
                    } catch (DbException e) {
                        Util.toastMessage(this.mActivity, "下载错误，本地数据库创建失败");
                        this.downDialog.dismiss();
                    }
                }
                break;
        }
    }

    private void exeDownload(List<V4TaskVideoInfo> checkedItems) throws DbException {
        // For stagetask id 42 the folder is <external storage>/bridalia/videos/42.
        File folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME + mTask.getData().getStagetask_id());
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }

        // Serialized once and attached to each download as its extra data.
        String extra = new Gson().toJson(mTask);

        for (V4TaskVideoInfo video : checkedItems) {
            String url = video.getVideo_url();
            // Videos with an empty or null URL are skipped without notice.
            if (!TextUtils.isEmpty(url)) {
                String label = video.getVideo_name();
                // The file name is the video name followed by whatever FileUtils.getFileType
                // returns for the URL.
                String filePath = folder.getPath() + File.separatorChar + label + FileUtils.getFileType(url);
                // A name holding separators or .. can resolve outside the task folder; such videos
                // are skipped, not renamed.
                if (!isInsideFolder(folder, new File(filePath))) {
                    continue;
                }
                DownloadService.getDownloadManager().startDownload(extra, url, label,
                        filePath,
                        DownloadType.QUESTBALL, true, false, null);
            }
        }
        // The toast and dismissal happen even when every item was skipped.
        Util.toastMessage(this.mActivity, "开始下载...");
        downDialog.dismiss();
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops a sibling such as videos/420 from matching folder
            // videos/42 by prefix; any IOException while resolving counts as outside.
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

}

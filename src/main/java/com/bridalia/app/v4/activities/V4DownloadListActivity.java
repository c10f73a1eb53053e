/*
 * Shows the downloads that belong to one course or one staged task, taken from the shared
 * DownloadManager, and lets the user pause, resume, play or delete them. onCreate picks the list
 * from whichever intent extra is present. The adapter builds a DownloadItemViewHolder for each
 * row; the holder both draws the row and serves as the download callback, so it redraws on every
 * progress event. An edit mode, driven by isEditing and each DownloadInfo's checked flag, shows
 * check icons and a bottom bar. The title button, the select-all text, row taps and the delete
 * dialog all keep the select-all label and the delete count in step with those flags.
 */
package com.bridalia.app.v4.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v3.utils.StorageUtils;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadState;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.download.DownloadViewHolder;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.http.response.V4ResTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class V4DownloadListActivity extends BaseActivityV4 implements AdapterView.OnItemClickListener {
    private ListView downloadList;
    private TextView tvCheck, tvDel;
    /**
     * When true, row taps toggle selection instead of controlling the download, and refresh shows
     * the check icons.
     */
    private boolean isEditing = false;
    /**
     * Whether deletion also removes downloaded files; set only by the checkbox in the delete
     * dialog.
     */
    private boolean isDelFile = false;
    private static final String CURR_TITLE = "离线下载";
    private DownloadListAdapter mAdapter;
    private DownloadManager downloadManager;
    /**
     * Rows the adapter shows; deletion removes entries from it, and an empty list closes the
     * screen.
     */
    private List<DownloadInfo> mItems;
    /**
     * Exactly one of mCourse and mTask drives the screen; mTask is read only when mCourse is null.
     */
    private V4Course mCourse;
    private V4ResTaskInfo mTask;
    private Dialog spaceFullDialog, confirmDialog;
    private View bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_download_list);
        super.init();

        // The course arrives as a Serializable extra, while the task arrives as a JSON string
        // parsed with fastjson.
        if (getIntent().hasExtra("COURSE_OBJ")) {
            mCourse = (V4Course) getIntent().getSerializableExtra("COURSE_OBJ");
        }

        if (getIntent().hasExtra("TASK_OBJ")) {
            mTask = JSON.parseObject(getIntent().getStringExtra("TASK_OBJ"), V4ResTaskInfo.class);
        }

        // With neither extra, only a message is shown: no adapter is attached and downloadManager
        // stays null.
        if (mCourse == null && mTask == null) {
            showMsgDialog("数据错误");
        } else {
            downloadManager = DownloadService.getDownloadManager();
            // If both extras are present, the course wins and the list is fetched by course id
            // with the COURSE type.
            if (mCourse == null) {
                mItems = downloadManager.getCurrDownloadInfoList(mTask.getData().getStagetask_id(), DownloadType.QUESTBALL);
            } else {
                mItems = downloadManager.getCurrDownloadInfoList(mCourse.getCourse_id(), DownloadType.COURSE);
            }
            mAdapter = new DownloadListAdapter();
            downloadList.setAdapter(mAdapter);
            downloadList.setOnItemClickListener(this);
        }
    }

    /**
     * Resets isDelFile on each opening, so an untouched checkbox means the files are kept.
     */
    private void showConfirmDialog() {
        isDelFile = false;
        DialogParam param = new DialogParam(this, "你确定要删除吗？", false);
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                removeCheckedTask();
            }
        });

        param.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // The dialog gets an OnDialogCheckedListener so its checkbox can flip isDelFile.
        confirmDialog = DialogUtil.createDeleteDialog(param, new OnDialogCheckedListener());
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                this.onBackPressed();
                break;
            case R.id.titletxt_right_act:
                TextView tv = (TextView) v;
                // The mode is read from the title's current text, so that text doubles as the
                // edit-mode state and must match the "编辑" set in initTitlebar and setNormalState.
                if (tv.getText().toString().equals("编辑")) {
                    isEditing = true;
                    bottomLayout.setVisibility(View.VISIBLE);
                    tv.setText("取消");
                    mAdapter.notifyDataSetChanged();
                } else {
                    setNormalState();
                }
                break;
            case R.id.v4_tv_check_all:
                checkAll();
                break;
            case R.id.v4_tv_del:
                // The confirm dialog opens only when at least one row is checked; otherwise only a
                // toast is shown.
                if (getCheckedCount() > 0) {
                    showConfirmDialog();
                } else {
                    showToast("请选择要删除的视频");
                }
                break;
        }
    }

    /**
     * Click handler for the delete dialog's checkbox; until setIvChecked supplies the image view,
     * clicks do nothing.
     */
    public class OnDialogCheckedListener implements View.OnClickListener {
        private ImageView ivChecked;

        public void setIvChecked(ImageView ivChecked) {
            this.ivChecked = ivChecked;
        }

        @Override
        public void onClick(View v) {
            if (ivChecked != null) {
                // The on/off state is kept in the image's content description: "0" turns it on,
                // while any other value, null included, turns it off and resets it to "0".
                if ("0".equals(ivChecked.getContentDescription())) {
                    ivChecked.setContentDescription("1");
                    ivChecked.setImageResource(R.drawable.v4_check_on);
                    isDelFile = true;
                } else {
                    ivChecked.setContentDescription("0");
                    ivChecked.setImageResource(R.drawable.v4_check_normal);
                    isDelFile = false;
                }
            }
        }
    }

    /**
     * Checked items are gathered into a separate list first, so removing them from mItems does not
     * disturb the loop that walks it. An item whose removal throws DbException stays in mItems and
     * remains on screen.
     */
    private void removeCheckedTask() {
        showToast("isDelFile:" + isDelFile);
        List<DownloadInfo> list = getCheckedItems();
        for (DownloadInfo downloadInfo : list) {
            try {
                downloadManager.removeDownload(downloadInfo, isDelFile);
                mItems.remove(downloadInfo);
                mAdapter.notifyDataSetChanged();
            } catch (DbException ignored) {
            }
        }
        showToast("删除成功");
        // Closing the screen on an empty list avoids leaving the user in edit mode with nothing to
        // show.
        if (mItems.size() == 0) {
            finish();
        } else {
            setNormalState();
        }
    }

    /**
     * Direction comes from the button label. For example, with 3 items and the label "全选", all 3
     * get checked, the label flips and the delete text shows a count of 3.
     */
    private void checkAll() {
        if ("全选".equals(String.valueOf(tvCheck.getText()))) {
            for (DownloadInfo info : mItems) {
                info.setChecked(true);
            }
            tvCheck.setText("取消全选");
        } else {
            for (DownloadInfo info : mItems) {
                info.setChecked(false);
            }
            tvCheck.setText("全选");
        }
        mAdapter.notifyDataSetChanged();
        tvDel.setText("删除（" + getCheckedCount() + "）");
    }

    /**
     * Leaves edit mode: clears every check, hides the bottom bar and restores all three labels to
     * their starting text.
     */
    private void setNormalState() {
        removeChecked();
        bottomLayout.setVisibility(View.GONE);
        isEditing = false;
        mAdapter.notifyDataSetChanged();
        tvCheck.setText("全选");
        tvDel.setText("删除（0）");
        titleTxtRight.setText("编辑");
    }

    private void removeChecked() {
        for (DownloadInfo info : mItems) {
            info.setChecked(false);
        }
    }

    private List<DownloadInfo> getCheckedItems() {
        List<DownloadInfo> checkedItems = new ArrayList<>();
        for (DownloadInfo item : mItems) {
            if (item.isChecked()) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    /**
     * Rescans the whole list on each call; it runs after every toggle to refresh the labels.
     */
    private int getCheckedCount() {
        int count = 0;
        for (DownloadInfo item : mItems) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only acts in edit mode. For example, with 3 rows and 2 checked, the count 2 < 3 keeps "全选";
     * checking the third makes 3 == 3 and shows "取消全选".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadInfo downloadInfo = (DownloadInfo) mAdapter.getItem(position);
        if (downloadInfo != null && isEditing) {
            downloadInfo.setChecked(!downloadInfo.isChecked());
            mAdapter.notifyDataSetChanged();
            if (getCheckedCount() < mItems.size()) {
                tvCheck.setText("全选");
            } else {
                tvCheck.setText("取消全选");
            }
            tvDel.setText("删除（" + getCheckedCount() + "）");
        }
    }

    public class DownloadItemViewHolder extends DownloadViewHolder {
        @ViewInject(R.id.download_label)
        TextView label;
        @ViewInject(R.id.download_parent)
        TextView courseName;
        @ViewInject(R.id.download_state)
        TextView state;
        @ViewInject(R.id.v4_img_check)
        ImageView checkIcon;
        @ViewInject(R.id.v4_layout_content)
        View contentLayout;

        /**
         * Draws the row immediately so a freshly inflated view never shows empty fields.
         */
        public DownloadItemViewHolder(View view, DownloadInfo downloadInfo) {
            super(view, downloadInfo);
            refresh();
        }

        /**
         * Handles taps on the row body. Outside edit mode the download state picks the action:
         * CANCELED only shows a toast, WAITING and STARTED stop the download, ERROR and STOPPED
         * resume it after the storage and network checks, and FINISHED opens the player.
         */
        @Event(R.id.v4_layout_content)
        private void toggleEvent(View view) {
            if (isEditing) {
                downloadInfo.setChecked(!downloadInfo.isChecked());
                refresh();
                if (getCheckedCount() < mItems.size()) {
                    tvCheck.setText("全选");
                } else {
                    tvCheck.setText("取消全选");
                }
                tvDel.setText("删除（" + getCheckedCount() + "）");
            } else {
                DownloadState state = downloadInfo.getState();
                switch (state) {
                    case CANCELED:
                        showToast("已取消");
                        break;
                    case WAITING:
                    case STARTED:
                        downloadManager.stopDownload(downloadInfo);
                        refresh();
                        break;
                    case ERROR:
                        // When storage is full, every download is stopped, not just this row's,
                        // before the warning appears.
                        if (StorageUtils.currSpaceIsFull(V4DownloadListActivity.this)) {
                            downloadManager.stopAllDownload();
                            showSpaceFullDialog();
                        } else if (!isDownloadAble()) {
                            showToast(getString(R.string.msg_playing_gprs_close));
                        } else {
                            try {
                                // The resume reuses every stored parameter of this item, such as
                                // its URL, save path and flags, and passes this holder as the
                                // callback so progress redraws this row.
                                downloadManager
                                        .startDownload(
                                                downloadInfo.getExtra(),
                                                downloadInfo.getUrl(), downloadInfo.getLabel(),
                                                downloadInfo.getFileSavePath(),
                                                downloadInfo.getDownload_type(),
                                                downloadInfo.isAutoResume(),
                                                downloadInfo.isAutoRename(), this);
                            } catch (DbException e) {
                                Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case STOPPED:
                        if (StorageUtils.currSpaceIsFull(V4DownloadListActivity.this)) {
                            downloadManager.stopAllDownload();
                            showSpaceFullDialog();
                        } else if (!isDownloadAble()) {
                            showToast(getString(R.string.msg_playing_gprs_close));
                        } else {
                            try {
                                downloadManager
                                        .startDownload(
                                                downloadInfo.getExtra(),
                                                downloadInfo.getUrl(), downloadInfo.getLabel(),
                                                downloadInfo.getFileSavePath(),
                                                downloadInfo.getDownload_type(),
                                                downloadInfo.isAutoResume(),
                                                downloadInfo.isAutoRename(), this);
                            } catch (DbException e) {
                                Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case FINISHED:
                        jumpToPlayer(downloadInfo);
                        break;
                }
            }
        }

        /**
         * The base class rebinds the holder to the new info, then the row is redrawn from it.
         */
        @Override
        public void update(DownloadInfo downloadInfo) {
            super.update(downloadInfo);
            refresh();
        }

        @Override
        public void onWaiting() {
            refresh();
        }

        @Override
        public void onStarted() {
            refresh();
        }

        /**
         * The byte counts are not used; refresh reads the percentage from downloadInfo instead.
         */
        @Override
        public void onLoading(long total, long current) {
            refresh();
        }

        @Override
        public void onSuccess(File result) {
            refresh();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            refresh();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            refresh();
        }

        /**
         * The check image is only updated in edit mode, while visibility is set on every call, so
         * the icons hide as soon as edit mode ends.
         */
        public void refresh() {
            if (isEditing) {
                if (downloadInfo.isChecked()) {
                    checkIcon.setImageResource(R.drawable.v4_check_on);
                } else {
                    checkIcon.setImageResource(R.drawable.v4_check_normal);
                }
            }
            checkIcon.setVisibility(isEditing ? View.VISIBLE : View.GONE);
            // The parent name comes from the course when there is one, and from the task's stage
            // otherwise, matching the choice made in onCreate.
            if (mCourse == null) {
                courseName.setText(mTask.getData().getStage_name());
            } else {
                courseName.setText(mCourse.getCourse_name());
            }
            label.setText(downloadInfo.getLabel());
            if (downloadInfo.getState().value() == DownloadState.STARTED.value()) {
                state.setTextColor(getResources().getColor(R.color.v4_blue));
                // A started download with no ".tmp" file beside its save path has received no data
                // yet, so it shows the waiting text instead of a 0% figure.
                File tempFile = new File(downloadInfo.getFileSavePath() + ".tmp");
                if (tempFile.exists()) {
                    state.setText(downloadInfo.getProgress() + "%");
                } else {
                    state.setText("等待中");
                }
            } else if (downloadInfo.getState().value() == DownloadState.FINISHED.value()) {
                state.setTextColor(getResources().getColor(R.color.v4_green));
                state.setText("已完成");
            } else if (downloadInfo.getState().value() == DownloadState.STOPPED.value()) {
                state.setTextColor(getResources().getColor(R.color.v4_red));
                state.setText("已暂停");
            } else if (downloadInfo.getState().value() == DownloadState.CANCELED.value()) {
                state.setTextColor(getResources().getColor(R.color.gray));
                state.setText("已取消");
            } else {
                state.setTextColor(getResources().getColor(R.color.gray));
                state.setText(downloadInfo.getState().toString());
            }
        }
    }

    @Override
    protected void requestData(int type) {

    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        // Only logs; this screen takes its data from the download manager, not from a request.
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    /**
     * The right-hand title text starts as "编辑", the value onClick compares against to enter edit
     * mode.
     */
    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);

        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        titleTxtRight.setText("编辑");
        titleTxtRight.setVisibility(View.VISIBLE);
        titleTxtRight.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    /**
     * The select-all and delete labels share the activity's onClick with the title buttons.
     */
    @Override
    protected void initComponent() {
        downloadList = (ListView) findViewById(R.id.lv_download);
        tvCheck = (TextView) findViewById(R.id.v4_tv_check_all);
        tvDel = (TextView) findViewById(R.id.v4_tv_del);
        tvCheck.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        bottomLayout = findViewById(R.id.v4_layout_bottom_btn);
    }

    /**
     * Row objects come straight from mItems, so changes to that list show after
     * notifyDataSetChanged.
     */
    private class DownloadListAdapter extends BaseAdapter {
        private Context mContext;
        private final LayoutInflater mInflater;

        public DownloadListAdapter() {
            mContext = V4DownloadListActivity.this.getBaseContext();
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Reports no rows until the manager and list exist, which only happens on the
            // valid-extras path of onCreate.
            if (downloadManager != null && mItems != null) {
                return mItems.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DownloadItemViewHolder holder = null;
            DownloadInfo downloadInfo = mItems.get(i);

            // A new view gets a new holder stored in its tag. A recycled view keeps its holder,
            // which is rebound through update to the info for this position.
            if (view == null) {
                view = mInflater.inflate(R.layout.v4_item_download, null);
                holder = new DownloadItemViewHolder(view, downloadInfo);
                view.setTag(holder);
                holder.refresh();
            } else {
                holder = (DownloadItemViewHolder) view.getTag();
                holder.update(downloadInfo);
            }

            // running downloads are restarted with this row's holder as callback
            if (downloadInfo.getState().value() == DownloadState.STARTED.value()) {
                try {
                    downloadManager
                            .startDownload(downloadInfo.getExtra(),
                                    downloadInfo.getUrl(), downloadInfo.getLabel(),
                                    downloadInfo.getFileSavePath(),
                                    downloadInfo.getDownload_type(),
                                    downloadInfo.isAutoResume(), downloadInfo.isAutoRename(),
                                    holder);
                } catch (DbException e) {
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
            }
            return view;
        }
    }

    /**
     * Any copy still showing is dismissed first, so only one warning is on screen at a time.
     */
    private void showSpaceFullDialog() {
        if (spaceFullDialog != null && spaceFullDialog.isShowing()) {
            spaceFullDialog.dismiss();
        }
        String msg = "您的存储空间已不足 500 MB,为了保证手机的正常运行,请清理后,再来下载吧!";
        DialogParam param = new DialogParam(this, msg, true);
        param.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spaceFullDialog.dismiss();
            }
        });
        spaceFullDialog = DialogUtil.createMessageDialog(param);
        spaceFullDialog.show();
    }

    /**
     * Both the chosen item and the whole list are passed to the player as Gson JSON strings.
     */
    public void jumpToPlayer(DownloadInfo downloadInfo) {
        Intent intent = new Intent(V4DownloadListActivity.this, CoursePlayingActivityVtm.class);
        intent.putExtra("download_info", new Gson().toJson(downloadInfo));
        intent.putExtra("download_list", new Gson().toJson(mItems));
        startActivity(intent);
    }

    /**
     * Wi-Fi always allows downloads. On other networks the "MOBILE_PLAY_ABLE_V4" preference
     * decides, defaulting to false, so mobile downloads are refused until it is set.
     */
    public boolean isDownloadAble() {
        boolean downloadAble;
        if (!NetworkUtil.isWIFI(this)) {
            downloadAble = (Boolean) SharedPreferencesUtil.getParam(this, "MOBILE_PLAY_ABLE_V4", false);
        } else {
            downloadAble = true;
        }
        return downloadAble;
    }
}

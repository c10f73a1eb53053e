/*
 * Receives xUtils3 progress callbacks for one download and mirrors each event into its
 * DownloadInfo. It sets the state and progress, writes the record through DownloadManager, and
 * forwards the event to whichever DownloadViewHolder is bound at that moment. The holder is held
 * weakly and rebound with switchViewHolder as list rows are recycled, and it is notified only
 * while it still shows this same record. cancel() sets a flag and cancels the request given to
 * setCancelable; onFinished hands the record and this callback back to
 * DownloadManager.onTaskFinished.
 */
package com.bridalia.app.v4.download;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 一个下载任务的回调：更新DownloadInfo的状态、进度并写库，再通知当前绑定的DownloadViewHolder（可能没有）
 */
class DownloadCallback implements Callback.ProgressCallback<File>, Callback.Cancelable {

    private final DownloadInfo downloadInfo;
    private final DownloadManager downloadManager;
    /**
     * Held weakly so a row that scrolled away can be collected; it is null when no row shows this
     * task.
     */
    private WeakReference<DownloadViewHolder> viewHolderRef;
    /**
     * The handle of the running request; until setCancelable is called, cancel() only sets the
     * flag.
     */
    private Callback.Cancelable cancelable;
    private boolean cancelled = false;

    DownloadCallback(DownloadManager downloadManager, DownloadInfo downloadInfo) {
        this.downloadManager = downloadManager;
        this.downloadInfo = downloadInfo;
    }

    void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * 把正在进行的任务交给新的界面条目；任务已停止或已结束时返回false
     */
    synchronized boolean switchViewHolder(DownloadViewHolder viewHolder) {
        // A cancelled or ended task refuses the new holder and returns false, since no more
        // progress events will reach it.
        if (isStopped()) {
            return false;
        }
        viewHolderRef = viewHolder == null ? null : new WeakReference<>(viewHolder);
        return true;
    }

    // 条目已换绑到别的下载记录时不再通知它
    private DownloadViewHolder getViewHolder() {
        DownloadViewHolder viewHolder = viewHolderRef == null ? null : viewHolderRef.get();
        // For example, if the row still exists but now shows record id 7 while this task is id 3,
        // null is returned and the row is left alone.
        if (viewHolder != null && downloadInfo.equals(viewHolder.getDownloadInfo())) {
            return viewHolder;
        }
        return null;
    }

    private boolean isStopped() {
        // A task counts as stopped after an explicit cancel, or when its state's value() is
        // ordered after STARTED.
        return cancelled || downloadInfo.getState().value() > DownloadState.STARTED.value();
    }

    private void save() {
        try {
            downloadManager.updateDownloadInfo(downloadInfo);
        } catch (DbException ex) {
            // A database failure is only logged; the in-memory record and the view holder still
            // get the update.
            LogUtil.e(ex.getMessage(), ex);
        }
    }

    @Override
    public void onWaiting() {
        downloadInfo.setState(DownloadState.WAITING);
        save();
        DownloadViewHolder viewHolder = getViewHolder();
        if (viewHolder != null) {
            viewHolder.onWaiting();
        }
    }

    @Override
    public void onStarted() {
        downloadInfo.setState(DownloadState.STARTED);
        save();
        DownloadViewHolder viewHolder = getViewHolder();
        if (viewHolder != null) {
            viewHolder.onStarted();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Callbacks with isDownloading false report request upload progress and are ignored, so
        // they do not change state or write the record.
        if (!isDownloading) {
            return;
        }
        downloadInfo.setState(DownloadState.STARTED);
        // An unknown total of 0 or less leaves the progress unchanged instead of dividing by zero.
        // For example, 3,000,000 of 12,000,000 bytes gives 25, computed in long before the int
        // cast.
        if (total > 0) {
            downloadInfo.setProgress((int) (current * 100 / total));
        }
        // The record is written on every progress callback, not just at the end.
        save();
        DownloadViewHolder viewHolder = getViewHolder();
        if (viewHolder != null) {
            viewHolder.onLoading(total, current);
        }
    }

    @Override
    public void onSuccess(File result) {
        // The end state and its write happen under the lock that switchViewHolder holds, so a
        // holder is never accepted halfway through the change.
        synchronized (this) {
            downloadInfo.setState(DownloadState.FINISHED);
            downloadInfo.setProgress(100);
            save();
        }
        DownloadViewHolder viewHolder = getViewHolder();
        if (viewHolder != null) {
            viewHolder.onSuccess(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (this) {
            downloadInfo.setState(DownloadState.ERROR);
            save();
        }
        DownloadViewHolder viewHolder = getViewHolder();
        if (viewHolder != null) {
            viewHolder.onError(ex, isOnCallback);
        }
    }

    @Override
    public void onCancelled(CancelledException cex) {
        synchronized (this) {
            downloadInfo.setState(DownloadState.STOPPED);
            save();
        }
        DownloadViewHolder viewHolder = getViewHolder();
        if (viewHolder != null) {
            viewHolder.onCancelled(cex);
        }
    }

    @Override
    public void onFinished() {
        // The cancel flag is cleared as the task ends, before the record and this callback go back
        // to the manager.
        cancelled = false;
        downloadManager.onTaskFinished(downloadInfo, this);
    }

    @Override
    public void cancel() {
        // The flag is set first so isStopped is already true before the request's own onCancelled
        // arrives.
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}

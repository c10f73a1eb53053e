/*
 * Base class for a download list row. Subclasses declare their views and click handlers with
 * xUtils annotations, which the constructor injects, and implement the state callbacks forwarded
 * during a download. DownloadManager calls update whenever it rebinds a holder to a record.
 */
package com.bridalia.app.v4.download;

import android.view.View;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * 下载条目的界面持有者：构造时用xUtils注入子类的@ViewInject/@Event，
 * 下载回调（等待、开始、进度、完成、出错、取消）转给子类刷新界面
 */
public abstract class DownloadViewHolder {

    protected DownloadInfo downloadInfo;

    public DownloadViewHolder(View view, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // A null view skips injection, so a holder can track a record without a layout.
        if (view != null) {
            x.view().inject(this, view);
        }
    }

    public final DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    // 复用的条目换绑到另一条下载记录
    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    /**
     * isOnCallback comes from the xUtils onError signature; it is true when the error was thrown
     * inside callback code rather than by the request.
     */
    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}

/*
 * Keeps the list of offline downloads in memory, mirrored in an xUtils database, and runs each
 * download through x.http().get on one shared executor. startDownload finds or creates a record
 * and pairs it with a DownloadCallback stored in callbackMap. That callback reports back through
 * updateDownloadInfo and onTaskFinished. A record is treated as running while callbackMap holds a
 * callback for it, which is how clearCache, stopDownload and removeDownload tell live tasks apart.
 * Methods that touch downloadInfoList are synchronized on the instance, while callbackMap is
 * concurrent so the stop calls can skip the lock.
 */
package com.bridalia.app.v4.download;

import android.text.TextUtils;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * 离线下载管理：下载记录存于xUtils3数据库（download.db的download表），
 * 用x.http().get把文件下载到fileSavePath（下载中为fileSavePath + ".tmp"），进度和状态回写数据库。
 * 通过DownloadService.getDownloadManager()取得唯一实例
 */
public final class DownloadManager {

    static {
        // Registered in the static initializer so both converters exist before the constructor
        // opens the database and loads rows with DownloadType and DownloadState columns.
        ColumnConverterFactory.registerColumnConverter(DownloadType.class, new DownloadTypeConverter());
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    // 同时下载的任务数
    private static final int MAX_DOWNLOAD_THREAD = 2;

    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile DownloadManager instance;

    private final DbManager db;
    /**
     * Every request is given this executor through params.setExecutor, so at most
     * MAX_DOWNLOAD_THREAD downloads run at once and later ones queue.
     */
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    /**
     * Holds records in load and add order; entries are the same objects the running callbacks
     * update, and callers only ever get copies of the list.
     */
    private final List<DownloadInfo> downloadInfoList = new ArrayList<>();
    /**
     * Keyed by the in-memory DownloadInfo of a running task; lookups depend on DownloadInfo's
     * equals and hashCode.
     */
    private final Map<DownloadInfo, DownloadCallback> callbackMap = new ConcurrentHashMap<>();

    private DownloadManager() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("download.db")
                .setDbVersion(1);
        db = x.getDb(daoConfig);
        // 上次退出时未完成的任务一律记为暂停
        for (DownloadInfo info : loadAll()) {
            // Any record whose value() is below FINISHED's was interrupted when the process last
            // exited. It is set to STOPPED in memory here, and the database row keeps its old
            // state until the record is next updated.
            if (info.getState().value() < DownloadState.FINISHED.value()) {
                info.setState(DownloadState.STOPPED);
            }
            downloadInfoList.add(info);
        }
    }

    static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private List<DownloadInfo> loadAll() {
        try {
            // Ordered by id so the list follows creation order; a null result and a DbException
            // (which is logged) both yield an empty list.
            List<DownloadInfo> list = db.selector(DownloadInfo.class).orderBy("id").findAll();
            if (list != null) {
                return list;
            }
        } catch (DbException ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        return new ArrayList<>();
    }

    void updateDownloadInfo(DownloadInfo info) throws DbException {
        db.update(info);
    }

    // 任务结束（完成、出错或取消）后不再持有它的回调
    void onTaskFinished(DownloadInfo info, DownloadCallback callback) {
        // The two-argument remove drops the entry only if it still maps to this callback. A
        // cancelled older callback that finishes late therefore does not unregister the callback a
        // restart put in its place.
        callbackMap.remove(info, callback);
    }

    /**
     * 丢掉内存中的记录，重新从数据库读取；正在下载的记录保留内存中的对象（状态与进度以它为准）
     */
    public synchronized void clearCache() {
        List<DownloadInfo> fresh = new ArrayList<>();
        for (DownloadInfo info : loadAll()) {
            // A row whose object is already listed and still has a callback is a live task. Its
            // in-memory object is kept because the callback and the callbackMap key point to it,
            // and the fresh row may hold older progress.
            int index = downloadInfoList.indexOf(info);
            if (index >= 0 && callbackMap.containsKey(info)) {
                fresh.add(downloadInfoList.get(index));
            } else {
                fresh.add(info);
            }
        }
        downloadInfoList.clear();
        downloadInfoList.addAll(fresh);
    }

    /**
     * 全部下载记录（按添加顺序）
     */
    public synchronized List<DownloadInfo> getDownloadInfoList() {
        // Returns a copy, so callers can iterate it while downloads add or remove records.
        return new ArrayList<>(downloadInfoList);
    }

    /**
     * 某门课程(COURSE，id为course_id)或某个任务(QUESTBALL，id为stagetask_id)的下载记录，
     * id取自记录的extra（课程JSON或任务信息JSON）
     */
    public synchronized List<DownloadInfo> getCurrDownloadInfoList(long id, DownloadType type) {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : downloadInfoList) {
            // ownerId reparses extra for every record on each call. Records with missing or
            // unparsable extra give -1, so they match only a request for id -1.
            if (info.getDownload_type() == type && ownerId(info) == id) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 课程名为courseName的课程(COURSE)下载记录
     */
    public synchronized List<DownloadInfo> getCurrDownloadInfoList(String courseName) {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : downloadInfoList) {
            // A null courseName yields an empty list.
            if (info.getDownload_type() == DownloadType.COURSE && courseName != null) {
                JSONObject extra = parseExtra(info);
                if (extra != null && courseName.equals(extra.optString("course_name"))) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * Returns null for empty or malformed extra instead of throwing, so one bad record does not
     * break the lookups.
     */
    private static JSONObject parseExtra(DownloadInfo info) {
        if (TextUtils.isEmpty(info.getExtra())) {
            return null;
        }
        try {
            return new JSONObject(info.getExtra());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For example, a COURSE record with extra {"course_id":12} gives 12, and a QUESTBALL record
     * with {"data":{"stagetask_id":7}} gives 7. Other types and missing keys give -1.
     */
    private static long ownerId(DownloadInfo info) {
        JSONObject extra = parseExtra(info);
        if (extra == null) {
            return -1;
        }
        if (info.getDownload_type() == DownloadType.COURSE) {
            return extra.optLong("course_id", -1);
        }
        if (info.getDownload_type() == DownloadType.QUESTBALL) {
            JSONObject data = extra.optJSONObject("data");
            return data == null ? -1 : data.optLong("stagetask_id", -1);
        }
        return -1;
    }

    /**
     * 开始（或继续）下载label到fileSavePath；已有同label同路径的记录时沿用它。
     * 任务已在进行时只把进度通知改给viewHolder（可为null）
     */
    public synchronized void startDownload(String extra, String url, String label, String fileSavePath,
                                           DownloadType type, boolean autoResume, boolean autoRename,
                                           DownloadViewHolder viewHolder) throws DbException {
        // Normalized to an absolute path because the lookup below compares the stored fileSavePath
        // string exactly.
        String savePath = new File(fileSavePath).getAbsolutePath();
        DownloadInfo downloadInfo = db.selector(DownloadInfo.class)
                .where("label", "=", label)
                .and("fileSavePath", "=", savePath)
                .findFirst();
        if (downloadInfo != null) {
            // The in-memory object replaces the freshly read row when one exists, so the
            // callbackMap lookup and the UI see the same instance the running callback writes to.
            int index = downloadInfoList.indexOf(downloadInfo);
            if (index >= 0) {
                downloadInfo = downloadInfoList.get(index);
            }
            DownloadCallback running = callbackMap.get(downloadInfo);
            if (running != null) {
                if (viewHolder != null) {
                    viewHolder.update(downloadInfo);
                }
                // If the running callback accepts the new view holder, the task keeps going
                // untouched. Otherwise it is cancelled and restarted below with a fresh callback.
                if (running.switchViewHolder(viewHolder)) {
                    return;
                }
                running.cancel();
            }
        } else {
            downloadInfo = new DownloadInfo();
            downloadInfo.setExtra(extra);
            downloadInfo.setUrl(url);
            downloadInfo.setLabel(label);
            downloadInfo.setFileSavePath(savePath);
            downloadInfo.setDownload_type(type);
            downloadInfo.setAutoResume(autoResume);
            downloadInfo.setAutoRename(autoRename);
            downloadInfo.setState(DownloadState.WAITING);
            // saveBindingId inserts the row and writes the generated id back into the object,
            // giving it an identity for later update and delete calls.
            db.saveBindingId(downloadInfo);
        }

        if (viewHolder != null) {
            viewHolder.update(downloadInfo);
        }
        DownloadCallback callback = new DownloadCallback(this, downloadInfo);
        // Set to WAITING in memory for both new and resumed records; the row is written when the
        // callback later calls updateDownloadInfo.
        downloadInfo.setState(DownloadState.WAITING);
        callback.switchViewHolder(viewHolder);

        RequestParams params = new RequestParams(downloadInfo.getUrl());
        params.setAutoResume(downloadInfo.isAutoResume());
        params.setAutoRename(downloadInfo.isAutoRename());
        params.setSaveFilePath(downloadInfo.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        // Registered before the request starts, so a callback that fires at once already finds
        // itself in callbackMap and stopDownload can reach it.
        callbackMap.put(downloadInfo, callback);
        Callback.Cancelable cancelable = x.http().get(params, callback);
        callback.setCancelable(cancelable);

        // The contains check keeps a resumed record from being listed twice.
        if (!downloadInfoList.contains(downloadInfo)) {
            downloadInfoList.add(downloadInfo);
        }
    }

    /**
     * 暂停一个下载任务（状态在取消回调中变为STOPPED）
     */
    public void stopDownload(DownloadInfo downloadInfo) {
        // Not synchronized, since it only reads the concurrent callbackMap; a record with no
        // running callback is ignored.
        DownloadCallback callback = callbackMap.get(downloadInfo);
        if (callback != null) {
            callback.cancel();
        }
    }

    public void stopAllDownload() {
        // Iterating a ConcurrentHashMap stays valid while cancel leads to onTaskFinished removing
        // entries.
        for (DownloadCallback callback : callbackMap.values()) {
            callback.cancel();
        }
    }

    /**
     * 删除下载记录；deleteFile为true时连同已下载的文件（及未完成的.tmp文件）一起删除
     */
    public synchronized void removeDownload(DownloadInfo downloadInfo, boolean deleteFile) throws DbException {
        // The task is cancelled first so it is asked to stop before its row and list entry
        // disappear.
        stopDownload(downloadInfo);
        db.delete(downloadInfo);
        downloadInfoList.remove(downloadInfo);
        if (deleteFile && !TextUtils.isEmpty(downloadInfo.getFileSavePath())) {
            // Both deletes simply return false for a missing file; the .tmp file covers a download
            // that never finished.
            new File(downloadInfo.getFileSavePath()).delete();
            new File(downloadInfo.getFileSavePath() + ".tmp").delete();
        }
    }
}

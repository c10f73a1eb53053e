/*
 * xUtils3 entity for one download record in the download table. A unique index on label plus
 * fileSavePath, created with the table, makes the database reject a second row with the same pair.
 * extra holds JSON describing what the download belongs to. State and progress are kept current by
 * the download callbacks. equals and hashCode compare only the id, so a record reloaded from the
 * database matches the instance already held in memory.
 */
package com.bridalia.app.v4.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一条下载记录（xUtils3数据库表download）。同一label+fileSavePath只有一条；
 * extra为所属课程(COURSE)或任务(QUESTBALL)的JSON，checked只用于界面勾选，不入库
 */
@Table(name = "download", onCreated = "CREATE UNIQUE INDEX index_download ON download(label,fileSavePath)")
public class DownloadInfo {

    @Column(name = "id", isId = true)
    private long id;

    @Column(name = "label")
    private String label;

    @Column(name = "url")
    private String url;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "extra")
    private String extra;

    @Column(name = "download_type")
    private DownloadType download_type = DownloadType.UNKNOW;

    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    // 进度百分比 0~100
    @Column(name = "progress")
    private int progress;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public DownloadType getDownload_type() {
        return download_type;
    }

    public void setDownload_type(DownloadType download_type) {
        this.download_type = download_type;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    // 以数据库id判断是否同一条记录（列表删除、回调查找都依赖它）
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadInfo)) return false;
        // Records not yet saved all have id 0, so any two of them compare equal.
        return id == ((DownloadInfo) o).id;
    }

    @Override
    public int hashCode() {
        // The 64-bit id is folded into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}

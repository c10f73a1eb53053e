/*
 * Serializable lesson-video entry that carries server data (ids, watch flag, video URL and name)
 * together with list and playback state: playing flag, position, course and rank labels, group
 * header name, selection, download and upload-progress flags. Every accessor is a plain read or
 * write with no checks or side effects. serialVersionUID is fixed at 2, so serialized instances
 * stay readable only while the field set is compatible.
 */
package com.bridalia.app.v2.entity;

import java.io.Serializable;

/**
 * 课程视频
 */
public class LessonItem implements Serializable{
    private static final long serialVersionUID = 2L;
    private long id;
    private long stage_id;

    //-------学习进度--------
    private long video_id;
    /**
     * Defaults to false until setIs_watch is called.
     */
    private boolean is_watch;

    //--------课程、视频--------
    private String video_url; 						//课程播放地址
    private String video_name;						//课程视频播放名

    private boolean isPlaying;						//课程播放状态
    /**
     * Starts at -1 instead of 0, so a fresh item can be told apart from one whose position was
     * explicitly set to 0.
     */
    private int positio = -1;								//播放进度位置

    private String courseName;						//课程名称
    private String lessonRank;						//课时序号
    private String groupName;						//分组名(列表中分组标题项)
    private boolean isChecked;						//课程是否被选中
    private boolean isDownload;                     //课程是否已经下载
    /**
     * The explicit false equals the Java default; all the other booleans here also start false.
     */
    private boolean uploadProgress = false;

    public boolean isUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(boolean uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStage_id() {
        return stage_id;
    }

    public void setStage_id(long stage_id) {
        this.stage_id = stage_id;
    }

    public long getVideo_id() {
		return video_id;
	}

	public void setVideo_id(long video_id) {
		this.video_id = video_id;
	}

	public boolean isIs_watch() {
		return is_watch;
	}

	public void setIs_watch(boolean is_watch) {
		this.is_watch = is_watch;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_name() {
		return video_name;
	}

	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getPositio() {
		return positio;
	}

	public void setPositio(int positio) {
		this.positio = positio;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getLessonRank() {
		return lessonRank;
	}

	public void setLessonRank(String lessonRank) {
		this.lessonRank = lessonRank;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }
}

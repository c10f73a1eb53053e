/*
 * Describes one video lesson: its link, name, ids, teacher, favorite and study numbers, and flags
 * for done, watched, checked, downloaded, updated and playing. getLesson_id is the only accessor
 * with logic: it falls back to video_id when lesson_id is 0. All other methods just read or set a
 * field.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

public class V4Video implements Serializable {
	/**
	 * Its own serialization version; changing it breaks reading videos serialized earlier,
	 * including those inside V4Course lists.
	 */
	private static final long serialVersionUID = 1L;

	private String video_url;

	private String video_name;

	/**
	 * A long here, while V4StudyProgress keeps useritem_id as a String.
	 */
	private long useritem_id;

	private long lesson_id;

	private long course_id;

	private V4Teacher teacher_info;

	private int is_favorite;

	private int study_number;

	/**
	 * Starts false, so a new video reports not updated until setUpdated(true) is called.
	 */
	private boolean updated = false;

	private boolean useritem_is_done;

	private long video_id;

	private boolean is_watch;

	private boolean checked;

	private boolean isDown;
	
	// 标记当前是否播放中
	private boolean playing = false;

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

	public long getUseritem_id() {
		return useritem_id;
	}

	public void setUseritem_id(long useritem_id) {
		this.useritem_id = useritem_id;
	}

	/**
	 * Falls back to video_id when lesson_id is 0: lesson_id 0 with video_id 42 gives 42, lesson_id
	 * 7 gives 7 whatever video_id holds, and both 0 gives 0.
	 */
	public long getLesson_id() {
		return lesson_id == 0 ? video_id : lesson_id;
	}

	/**
	 * Storing 0 here makes getLesson_id return video_id instead.
	 */
	public void setLesson_id(long lesson_id) {
		this.lesson_id = lesson_id;
	}

	public long getCourse_id() {
		return course_id;
	}

	public void setCourse_id(long course_id) {
		this.course_id = course_id;
	}

	public V4Teacher getTeacher_info() {
		return teacher_info;
	}

	public void setTeacher_info(V4Teacher teacher_info) {
		this.teacher_info = teacher_info;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

	public int getStudy_number() {
		return study_number;
	}

	public void setStudy_number(int study_number) {
		this.study_number = study_number;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isUseritem_is_done() {
		return useritem_is_done;
	}

	public void setUseritem_is_done(boolean useritem_is_done) {
		this.useritem_is_done = useritem_is_done;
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The getter is isDown and the setter setDown, so any caller must use these names rather than
	 * the field name.
	 */
	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Only the flag is stored; nothing here clears playing on other videos when one is set to
	 * true.
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

}

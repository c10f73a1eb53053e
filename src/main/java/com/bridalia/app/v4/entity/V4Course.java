package com.bridalia.app.v4.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Describes a course: its id, name, image, favorite flag, learner numbers, teacher, and the
 * V4Video list that makes it up. It also holds playback position: which video is current and the
 * time reached within it. Both playback fields start with defaults, so a course whose setters were
 * never called reports video index 1 and time point 0.
 */
public class V4Course implements Serializable {
	/**
	 * Same fixed serialization version as the other entities here; changing it breaks reading
	 * instances serialized earlier.
	 */
	private static final long serialVersionUID = 4L;

	// 视频的下标
	private int videoIndex = 1;

	// 课程ID
	private long course_id;

	// 视频当前时间
	private long timePoint = 0;

	/**
	 * Null until setVideo_list runs; the setter stores the caller's list itself, not a copy.
	 */
	private List<V4Video> video_list;

	// 课程名字
	private String course_name;

	// 学习人数
	private int study_number;

	// 老师信息
	private V4Teacher teacher_info;

	// 课程的图片
	private String img_url;

	// 学习人数
	private int student_count;

	// 是否收藏
	private int is_favorite;

	/**
	 * Returns 1 on a course whose index was never set, because of the field's initial value.
	 */
	public int getVideoIndex() {
		return videoIndex;
	}

	public void setVideoIndex(int videoIndex) {
		this.videoIndex = videoIndex;
	}

	/**
	 * Returns 0 until a time point is stored; nothing checks that the value fits the current
	 * video.
	 */
	public long getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(long timePoint) {
		this.timePoint = timePoint;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

	public long getCourse_id() {
		return course_id;
	}

	public void setCourse_id(long course_id) {
		this.course_id = course_id;
	}

	/**
	 * student_count and study_number are separate fields set through separate setters; nothing
	 * keeps the two equal.
	 */
	public int getStudent_count() {
		return student_count;
	}

	public void setStudent_count(int student_count) {
		this.student_count = student_count;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public int getStudy_number() {
		return study_number;
	}

	public void setStudy_number(int study_number) {
		this.study_number = study_number;
	}

	public V4Teacher getTeacher_info() {
		return teacher_info;
	}

	public void setTeacher_info(V4Teacher teacher_info) {
		this.teacher_info = teacher_info;
	}

	/**
	 * May return null if no list was set, so callers must check before iterating.
	 */
	public List<V4Video> getVideo_list() {
		return video_list;
	}

	public void setVideo_list(List<V4Video> video_list) {
		this.video_list = video_list;
	}
}

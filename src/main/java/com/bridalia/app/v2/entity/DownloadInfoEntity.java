/*
 * Tracks one offline download, covering its source, byte counts, progress, state and the course it
 * belongs to, plus list-row UI state. It is Serializable, so instances can be written out and
 * restored. The two click listeners are transient and must be attached again after restoring.
 * copy() gives a listener-free duplicate that shares no mutable state.
 */
package com.bridalia.app.v2.entity;

import android.view.View;
import java.io.Serializable;

/**
 * 离线下载任务
 */
public class DownloadInfoEntity implements Serializable {
	/**
	 * Fixed at 1; instances saved with Java serialization are matched against this value when read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id and courseId are boxed Longs and stay null until set, unlike stage_id and position.
	 */
	private Long id;
	private String name;
	private String url;
	private long length;
	/**
	 * downSize, length and percent have independent setters; nothing recomputes percent, so after
	 * 50 of 200 bytes the caller must set 25 itself.
	 */
	private long downSize;
	private int percent;
	/**
	 * downState is a plain int with no meaning enforced here.
	 */
	private int downState;
	private String courseName;
	private String imgUrl;
	private Long courseId;
	private long stage_id;
	private int position;
	/**
	 * checked is not transient, so selection state is kept when the object is serialized or
	 * copied.
	 */
	private boolean checked;
	/**
	 * Transient listeners are skipped by Java serialization and come back null after an object is
	 * restored.
	 */
	private transient View.OnClickListener onClickListener;
	private transient View.OnClickListener onCheckClickListener;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getDownSize() {
		return downSize;
	}

	public void setDownSize(long downSize) {
		this.downSize = downSize;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getDownState() {
		return downState;
	}

	public void setDownState(int downState) {
		this.downState = downState;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public long getStage_id() {
		return stage_id;
	}

	public void setStage_id(long stage_id) {
		this.stage_id = stage_id;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public View.OnClickListener getOnCheckClickListener() {
		return onCheckClickListener;
	}

	public void setOnCheckClickListener(View.OnClickListener onCheckClickListener) {
		this.onCheckClickListener = onCheckClickListener;
	}

	/**
	 * 复制一份数据（不含监听器）
	 */
	public DownloadInfoEntity copy() {
		// Copies field by field; every copied field is a primitive, a boxed number or a String, so
		// the copy and the original can be changed independently.
		DownloadInfoEntity item = new DownloadInfoEntity();
		item.id = id;
		item.name = name;
		item.url = url;
		item.length = length;
		item.downSize = downSize;
		item.percent = percent;
		item.downState = downState;
		item.courseName = courseName;
		item.imgUrl = imgUrl;
		item.courseId = courseId;
		item.stage_id = stage_id;
		item.position = position;
		// The listeners are not copied, so the new item has null listeners until the caller sets
		// them.
		item.checked = checked;
		return item;
	}
}

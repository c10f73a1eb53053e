/*
 * Describes one task on a task map: its name, ids, status, score and progress, several boolean
 * flags, the stage it belongs to, and the position of its point on the drawn map. A task starts
 * locked, since task_is_locked defaults to true, and stays locked until the setter clears it. It
 * can also hold a class id and a V4Career reference, so one task carries its surrounding context
 * with it.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

public class V4Task implements Serializable {
	private static final long serialVersionUID = 4L;

	/**
	 * Starts true, so a task built without calling setTask_is_locked reads as locked.
	 */
	private boolean task_is_locked = true;

	/**
	 * Progress, status and score are all kept as Strings and are not parsed or checked here.
	 */
	private String task_progress;

	private boolean task_timeout;

	private String task_name;

	private boolean is_focus;

	private String task_status;

	private long item_id;

	private long stage_task_id;

	/**
	 * Separate from task_is_locked; the two flags are set independently, and nothing here keeps
	 * them consistent.
	 */
	private boolean task_can_be_unlocked;

	private String task_score;

	/**
	 * Held as a plain name, separate from the V4Stage objects, so renaming a stage does not update
	 * tasks that copied its name.
	 */
	private String stageName;

	// 是否是最后一个
	private boolean last;

	public long getItem_id() {
		return item_id;
	}

	public void setItem_id(long item_id) {
		this.item_id = item_id;
	}

	public long getStage_task_id() {
		return stage_task_id;
	}

	public void setStage_task_id(long stage_task_id) {
		this.stage_task_id = stage_task_id;
	}

	public boolean isTask_is_locked() {
		return task_is_locked;
	}

	public void setTask_is_locked(boolean task_is_locked) {
		this.task_is_locked = task_is_locked;
	}

	public String getTask_progress() {
		return task_progress;
	}

	public void setTask_progress(String task_progress) {
		this.task_progress = task_progress;
	}

	public boolean isTask_timeout() {
		return task_timeout;
	}

	public void setTask_timeout(boolean task_timeout) {
		this.task_timeout = task_timeout;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	/**
	 * The getter name isIs_focus follows the is_focus field, so callers must use it as written.
	 */
	public boolean isIs_focus() {
		return is_focus;
	}

	public void setIs_focus(boolean is_focus) {
		this.is_focus = is_focus;
	}

	public String getTask_status() {
		return task_status;
	}

	public void setTask_status(String task_status) {
		this.task_status = task_status;
	}

	public boolean isTask_can_be_unlocked() {
		return task_can_be_unlocked;
	}

	public void setTask_can_be_unlocked(boolean task_can_be_unlocked) {
		this.task_can_be_unlocked = task_can_be_unlocked;
	}

	public String getTask_score() {
		return task_score;
	}

	public void setTask_score(String task_score) {
		this.task_score = task_score;
	}

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	/**
	 * The last flag is only stored; nothing here works out whether the task really is the final
	 * one.
	 */
	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	// 任务图绘制点的位置
	private int position;

	/**
	 * A long, like the other ids on this task, and unset, so 0, until setClass_id runs.
	 */
	private long class_id;
	
	/**
	 * Holds a reference to a V4Career, so a serialized task also writes out that career.
	 */
	private V4Career career;

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setClass_id(long class_id) {
		this.class_id = class_id;
	}

	public long getClass_id() {
		return class_id;
	}

    public void setCareer(V4Career career) {
        this.career = career;
    }

    public V4Career getCareer() {
        return career;
    }
}

/*
 * Describes one item inside a task: its id, name, type, and completion, with quiz count, expected
 * time, accuracy and video length. item_type is meant to match one of the string constants in the
 * nested Type class. Some flags are booleans and some are Strings, and nothing converts between
 * them.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

public class V4TaskInfo implements Serializable {
	/**
	 * Fixed serialization version; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 4L;

	/**
	 * Read by both isIs_item and is_item; the two getters return the same field.
	 */
	private boolean is_item;

	/**
	 * Quiz count and expected time are Strings here, while V4Test keeps expect_time as an int.
	 */
	private String quiz_count;

	private String item_name;

	/**
	 * A String, while V4Task keeps its unlock flag as a boolean.
	 */
	private String item_can_be_unlocked;

	/**
	 * Compare it against the Type constants with equals, not ==, since the value is a String.
	 */
	private String item_type;

	private long item_id;

	private boolean item_done;

	private String expect_time;

	/**
	 * An int; nothing here limits it to 0–100.
	 */
	private int accuracy_percent;

    private int video_time;

	// 是否是重大项目
	private boolean is_vip_project;

	public boolean isIs_item() {
		return is_item;
	}

	public void setIs_item(boolean is_item) {
		this.is_item = is_item;
	}

	public String getQuiz_count() {
		return quiz_count;
	}

	public void setQuiz_count(String quiz_count) {
		this.quiz_count = quiz_count;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_can_be_unlocked() {
		return item_can_be_unlocked;
	}

	public void setItem_can_be_unlocked(String item_can_be_unlocked) {
		this.item_can_be_unlocked = item_can_be_unlocked;
	}

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public long getItem_id() {
		return item_id;
	}

	public void setItem_id(long item_id) {
		this.item_id = item_id;
	}

	public boolean isItem_done() {
		return item_done;
	}

	public void setItem_done(boolean item_done) {
		this.item_done = item_done;
	}

	public String getExpect_time() {
		return expect_time;
	}

	public void setExpect_time(String expect_time) {
		this.expect_time = expect_time;
	}

	public int getAccuracy_percent() {
		return accuracy_percent;
	}

	public void setAccuracy_percent(int accuracy_percent) {
		this.accuracy_percent = accuracy_percent;
	}

	/**
	 * Static, so it returns the constant without needing an instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public boolean is_item() {
		return is_item;
	}

	public boolean is_vip_project() {
		return is_vip_project;
	}

	public void setIs_vip_project(boolean is_vip_project) {
		this.is_vip_project = is_vip_project;
	}

    public int getVideo_time() {
        return video_time;
    }

    public void setVideo_time(int video_time) {
        this.video_time = video_time;
    }

    /**
     * An inner class used only as a holder for constants; they are compile-time constants, so
     * callers read them as V4TaskInfo.Type.TEST and so on without any instance.
     */
    public class Type {
		/**
		 * 测验
		 */
		public static final String TEST = "TEST";
		/**
		 * 视频
		 */
		public static final String VIDEO = "LESSON";

		/**
		 * 项目
		 */
		public static final String PROJECT = "PROJECT";

		/**
		 * The only constant without a doc comment; its value is the string TASK_PROJECT.
		 */
		public static final String TASK_PROJECT = "TASK_PROJECT";
	}
}

/*
 * Holds one test paper and its result: the paper and item ids, the item name, the expected time,
 * the list of V4Question entries, and the counts of correct and wrong answers with an accuracy
 * percentage. A flag records whether the paper was completed. The counts and percentage are only
 * stored; nothing here works them out from the questions.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;
import java.util.List;

public class V4Test implements Serializable {
	/**
	 * Fixed serialization version; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 4L;
	
	// 正确数量
	private int correct_quizs;
	
	// 准确率
	private int accuracy_percent;
	
	// 错误数量
	private int false_quizs;
	
	/**
	 * Paper id and item id are separate longs; nothing here links one to the other.
	 */
	private long paper_id;
	
	private long item_id;
	
	/**
	 * An int here, while V4TaskInfo keeps expect_time as a String.
	 */
	private int expect_time;
	
	/**
	 * Null until set; the setter stores the caller's list, so changes to it show through this
	 * object.
	 */
	private List<V4Question> paper_detail;
	
	// 是否完成当前测验
	private boolean paper_completed_state;
	
	/**
	 * Declared after the comment-marked fields, with its setter and getter at the end of the
	 * class.
	 */
	private String item_name;

	public int getCorrect_quizs() {
		return correct_quizs;
	}

	public void setCorrect_quizs(int correct_quizs) {
		this.correct_quizs = correct_quizs;
	}


	public int getAccuracy_percent() {
		return accuracy_percent;
	}

	public void setAccuracy_percent(int accuracy_percent) {
		this.accuracy_percent = accuracy_percent;
	}

	public int getFalse_quizs() {
		return false_quizs;
	}

	public void setFalse_quizs(int false_quizs) {
		this.false_quizs = false_quizs;
	}


	public long getPaper_id() {
		return paper_id;
	}

	public void setPaper_id(long paper_id) {
		this.paper_id = paper_id;
	}

	public long getItem_id() {
		return item_id;
	}

	public void setItem_id(long item_id) {
		this.item_id = item_id;
	}

	public int getExpect_time() {
		return expect_time;
	}

	public void setExpect_time(int expect_time) {
		this.expect_time = expect_time;
	}

	public List<V4Question> getPaper_detail() {
		return paper_detail;
	}

	public void setPaper_detail(List<V4Question> paper_detail) {
		this.paper_detail = paper_detail;
	}

	public boolean isPaper_completed_state() {
		return paper_completed_state;
	}

	public void setPaper_completed_state(boolean paper_completed_state) {
		this.paper_completed_state = paper_completed_state;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_name() {
		return item_name;
	}
	
	
}

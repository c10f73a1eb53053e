/*
 * The constructor sets question_id and answer for sending, and is_right is read back from the
 * reply; neither input has a getter.
 */
package com.bridalia.app.v2.entity;

/**
 * 提交的答案/返回的答题结果
 */
public class QuestionAnswer {
	private long question_id;
	private String answer;
	private boolean is_right;

	public boolean isIs_right() {
		return is_right;
	}

	public QuestionAnswer(long question_id, String answer) {
		this.question_id = question_id;
		this.answer = answer;
	}
}

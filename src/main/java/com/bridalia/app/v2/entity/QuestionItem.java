/*
 * Holds one test question with its options and correct answer, plus the user's choice and result.
 * choose and right are the only settable fields, so they are filled locally after parsing.
 */
package com.bridalia.app.v2.entity;

import java.util.List;

/**
 * 测试题目
 */
public class QuestionItem {
	private long question_id;
	private String question_name;
	private String answer;
	private List<MyOption> option_list;
	// 用户选择的答案
	private String choose;
	/**
	 * right is set by callers; nothing here compares choose with answer.
	 */
	private boolean right;

	public long getQuestion_id() {
		return question_id;
	}

	public String getQuestion_name() {
		return question_name;
	}

	public String getAnswer() {
		return answer;
	}

	public List<MyOption> getOption_list() {
		return option_list;
	}

	public String getChoose() {
		return choose;
	}

	public void setChoose(String choose) {
		this.choose = choose;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	/**
	 * MyOption wraps one option string from option_list.
	 */
	public static class MyOption {
		private String option;

		public String getOption() {
			return option;
		}
	}
}

/*
 * Holds one quiz question as the server sent it, together with the answer picked in the current
 * attempt, while V4Option supplies the key and text of each choice.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 测验题目（V4Test.paper_detail的元素）：题干、选项、正确答案、用户上次的答案；selectAnswer为本次选中的选项
 */
public class V4Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private String quiz_id;

	private String title;

	/**
	 * Only getters exist for the server fields, so nothing in this class changes them. The local
	 * pick lives apart in selectAnswer, which leaves user_answer untouched.
	 */
	private List<V4Option> option;

	private String correct_answer;

	private String user_answer;

	// 本次作答选中的选项key，只在本地使用
	private String selectAnswer;

	public String getQuiz_id() {
		return quiz_id;
	}

	public String getTitle() {
		return title;
	}

	public List<V4Option> getOption() {
		return option;
	}

	public String getCorrect_answer() {
		return correct_answer;
	}

	public String getUser_answer() {
		return user_answer;
	}

	public String getSelectAnswer() {
		return selectAnswer;
	}

	/**
	 * Setting this never touches correct_answer or user_answer, so comparing the pick with
	 * correct_answer is up to the caller.
	 */
	public void setSelectAnswer(String selectAnswer) {
		this.selectAnswer = selectAnswer;
	}

	/**
	 * 选项：key如"A"，val为选项文字
	 */
	public static class V4Option implements Serializable {

		private static final long serialVersionUID = 1L;

		private String key;

		private String val;

		public String getKey() {
			return key;
		}

		public String getVal() {
			return val;
		}
	}
}

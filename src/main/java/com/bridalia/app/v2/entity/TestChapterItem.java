/*
 * Holds a chapter test entry; name and is_done can be changed after parsing, and the click
 * listener is transient.
 */
package com.bridalia.app.v2.entity;

import android.view.View;

/**
 * 章节测试
 */
public class TestChapterItem {
	/**
	 * chapter_id has a getter only and is fixed once parsed.
	 */
	private long chapter_id;
	private String chapter_name;
	private boolean is_done;
	private transient View.OnClickListener onClickListener;

	public long getChapter_id() {
		return chapter_id;
	}

	public String getChapter_name() {
		return chapter_name;
	}

	public void setChapter_name(String chapter_name) {
		this.chapter_name = chapter_name;
	}

	public boolean isIs_done() {
		return is_done;
	}

	/**
	 * is_done can be flipped locally, for example after a test is finished, without a new reply.
	 */
	public void setIs_done(boolean is_done) {
		this.is_done = is_done;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}

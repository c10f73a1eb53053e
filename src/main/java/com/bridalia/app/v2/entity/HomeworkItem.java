/*
 * Read-only homework entry with id, name and an is_update flag exposed through isIs_update.
 */
package com.bridalia.app.v2.entity;

/**
 * 作业进度
 */
public class HomeworkItem {
	private long homework_id;
	private String homework_name;
	private boolean is_update;

	public long getHomework_id() {
		return homework_id;
	}

	public String getHomework_name() {
		return homework_name;
	}

	public boolean isIs_update() {
		return is_update;
	}
}

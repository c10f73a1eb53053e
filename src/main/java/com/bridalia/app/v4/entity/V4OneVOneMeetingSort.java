/*
 * Groups slots under one title string. data is a concrete ArrayList, which keeps the group
 * Serializable, and it is null until setData is called.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按“周几  日期”分组的一对一直播（标题与该组的直播）
 */
public class V4OneVOneMeetingSort implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	private ArrayList<V4OneVOneMeeting> data;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<V4OneVOneMeeting> getData() {
		return data;
	}

	public void setData(ArrayList<V4OneVOneMeeting> data) {
		this.data = data;
	}
}

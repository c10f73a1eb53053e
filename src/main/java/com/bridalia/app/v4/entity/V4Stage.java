/*
 * Names one stage and holds the list of V4Task entries in it.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;
import java.util.List;

public class V4Stage implements Serializable {
	private static final long serialVersionUID = 4L;

	private String stage_name;

	/**
	 * Null until setTask_list runs; the setter stores the caller's list itself, not a copy.
	 */
	private List<V4Task> task_list;

	public String getStage_name() {
		return stage_name;
	}

	public void setStage_name(String stage_name) {
		this.stage_name = stage_name;
	}

	public List<V4Task> getTask_list() {
		return task_list;
	}

	public void setTask_list(List<V4Task> task_list) {
		this.task_list = task_list;
	}
}

/*
 * Holds one entry of a task map: an id, a name, three counts with three matching Cmp counts, and
 * the list of TaskStageItem stages under it. It only stores values through getters and setters and
 * computes nothing.
 */
package com.bridalia.app.v4.entity;

import java.util.List;

public class TaskMapItem {


	private long id;

	private String name;

	private int taskCount;
	
	private int knowledgeCount;
	
	private int testCount;

	/**
	 * Unlike the plain counts, which start at 0, each Cmp count starts at 1, so an item whose Cmp
	 * setters are never called reports 1 rather than 0.
	 */
	private int taskCmpCount = 1;
	
	private int knowledgeCmpCount = 1;
	
	private int testCmpCount = 1;
	
	/**
	 * Null until setStageList runs; the setter keeps the caller's list object, so later changes to
	 * that list show through getStageList.
	 */
	private List<TaskStageItem> stageList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public int getKnowledgeCount() {
		return knowledgeCount;
	}

	public void setKnowledgeCount(int knowledgeCount) {
		this.knowledgeCount = knowledgeCount;
	}

	public int getTestCount() {
		return testCount;
	}

	public void setTestCount(int testCount) {
		this.testCount = testCount;
	}

	public int getTaskCmpCount() {
		return taskCmpCount;
	}

	public void setTaskCmpCount(int taskCmpCount) {
		this.taskCmpCount = taskCmpCount;
	}

	public int getKnowledgeCmpCount() {
		return knowledgeCmpCount;
	}

	public void setKnowledgeCmpCount(int knowledgeCmpCount) {
		this.knowledgeCmpCount = knowledgeCmpCount;
	}

	public int getTestCmpCount() {
		return testCmpCount;
	}

	public void setTestCmpCount(int testCmpCount) {
		this.testCmpCount = testCmpCount;
	}

	public List<TaskStageItem> getStageList() {
		return stageList;
	}

	public void setStageList(List<TaskStageItem> stageList) {
		this.stageList = stageList;
	}

}

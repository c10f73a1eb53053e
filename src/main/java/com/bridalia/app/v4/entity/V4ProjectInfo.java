/*
 * A mutable Gson bean for one project's details: description, material and image lists, the
 * teacher, the submission status and score, and ids linking it to a class and a stage task. Status
 * and score are strings, and the ids mix types, since class_id and stage_task_id are longs while
 * item_id is a string.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 项目实战详情（/v4/getTaskProjectDetail/ 的project_info）；project_status "0"未提交 "1"待评价，其他为已评分(project_score S/A/B/C/D)
 */
public class V4ProjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String project_name;

	private String project_desc;

	/**
	 * project_material and img_list are null rather than empty when the JSON omits them.
	 */
	private List<String> project_material;

	private List<String> img_list;

	private String teacher_name;

	private String teacher_header;

	/**
	 * Compared as a string, whereas V4OneToOne.ProjectItem keeps project_status as an int.
	 */
	private String project_status;

	private String project_score;

	private boolean is_free;

	private boolean show_score;

	/**
	 * The class and stage task ids are longs, while item_id below stays a string.
	 */
	private long class_id;

	private long stage_task_id;

	private String item_id;

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getProject_desc() {
		return project_desc;
	}

	public void setProject_desc(String project_desc) {
		this.project_desc = project_desc;
	}

	public List<String> getProject_material() {
		return project_material;
	}

	public void setProject_material(List<String> project_material) {
		this.project_material = project_material;
	}

	public List<String> getImg_list() {
		return img_list;
	}

	public void setImg_list(List<String> img_list) {
		this.img_list = img_list;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getTeacher_header() {
		return teacher_header;
	}

	public void setTeacher_header(String teacher_header) {
		this.teacher_header = teacher_header;
	}

	public String getProject_status() {
		return project_status;
	}

	public void setProject_status(String project_status) {
		this.project_status = project_status;
	}

	public String getProject_score() {
		return project_score;
	}

	public void setProject_score(String project_score) {
		this.project_score = project_score;
	}

	public boolean getIs_free() {
		return is_free;
	}

	public void setIs_free(boolean is_free) {
		this.is_free = is_free;
	}

	public boolean isShow_score() {
		return show_score;
	}

	public void setShow_score(boolean show_score) {
		this.show_score = show_score;
	}

	public long getClass_id() {
		return class_id;
	}

	public void setClass_id(long class_id) {
		this.class_id = class_id;
	}

	public long getStage_task_id() {
		return stage_task_id;
	}

	public void setStage_task_id(long stage_task_id) {
		this.stage_task_id = stage_task_id;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
}

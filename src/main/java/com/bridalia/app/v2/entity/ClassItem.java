/*
 * Class entry for a list, holding ids, counts, names, teacher, image and per-row UI state: a
 * checked flag and a click listener. Two getters compute their result instead of returning their
 * own field: getClass_name adds a suffix and getStudent_count reads curr_student.
 */
package com.bridalia.app.v2.entity;

import android.view.View;

/**
 * 班级对象
 */
public class ClassItem {
	private long class_id;
    private int curr_student;
    private int max_student;
    private String img_url;
    private String teacher;
    private String class_no;
    private String class_name;
    private int student_count;
    private boolean checked;	//是否被选中
    /**
     * The listener travels with the item, so whoever builds the row can attach the handler stored
     * for that particular class.
     */
    private View.OnClickListener clickListener;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public long getClass_id() {
		return class_id;
	}

	public void setClass_id(long class_id) {
		this.class_id = class_id;
	}

	public int getCurr_student() {
		return curr_student;
	}

	public void setCurr_student(int curr_student) {
		this.curr_student = curr_student;
	}

	public int getMax_student() {
		return max_student;
	}

	public void setMax_student(int max_student) {
		this.max_student = max_student;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getClass_no() {
		return class_no;
	}

	public void setClass_no(String class_no) {
		this.class_no = class_no;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getClass_name() {
		// 判断班级名称是否携带'班'
        if(class_name.endsWith("班")){
            return class_name;
        }
		return class_name+"班";
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public int getStudent_count() {
        // 学生人数取当前学生数
		return curr_student;
	}

	public void setStudent_count(int student_count) {
		this.student_count = student_count;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
}

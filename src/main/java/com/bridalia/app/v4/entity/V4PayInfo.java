/*
 * Carries what a payment screen shows for one course: course, class and teacher names, a
 * description, four totals, and two lists of payment options as V4PaymentKind and V4PaymentType.
 * Every total is kept as a String, so the values are held exactly as set and never checked or
 * converted here. The class has only getters and setters, plus a static getter for its
 * serialization version.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;
import java.util.List;

public class V4PayInfo implements Serializable {
	/**
	 * Fixed serialization version shared with the other entities here; changing it breaks reading
	 * instances serialized earlier.
	 */
	private static final long serialVersionUID = 4L;

	// 课程名称
	private String course_name;

	// 班级名称
	private String class_name;

	// 老师名称
	private String tearch_name;

	// 描述
	private String desc;

	// 总知识点
	private String total_knowledge;

	// 总视频
	private String total_lessons;

	// 在线会议
	private String total_meetings;

	// 上机实验
	private String total_practices;

	// 支付方式
	private List<V4PaymentKind> payment_kinds;

	/**
	 * Held separately from payment_kinds, with its own getter and setter; nothing here keeps the
	 * two lists consistent.
	 */
	private List<V4PaymentType> payment_types;

	public String getCourse_name() {
		return course_name;
	}

	/**
	 * Static, so it returns the constant 4 without needing an instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getTearch_name() {
		return tearch_name;
	}

	public void setTearch_name(String tearch_name) {
		this.tearch_name = tearch_name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * The totals are Strings, so code that needs a number must parse them; Integer.parseInt throws
	 * on a null or non-numeric value.
	 */
	public String getTotal_knowledge() {
		return total_knowledge;
	}

	public void setTotal_knowledge(String total_knowledge) {
		this.total_knowledge = total_knowledge;
	}

	public String getTotal_lessons() {
		return total_lessons;
	}

	public void setTotal_lessons(String total_lessons) {
		this.total_lessons = total_lessons;
	}

	public String getTotal_meetings() {
		return total_meetings;
	}

	public void setTotal_meetings(String total_meetings) {
		this.total_meetings = total_meetings;
	}

	public String getTotal_practices() {
		return total_practices;
	}

	public void setTotal_practices(String total_practices) {
		this.total_practices = total_practices;
	}

	public List<V4PaymentKind> getPayment_kinds() {
		return payment_kinds;
	}

	public void setPayment_kinds(List<V4PaymentKind> payment_kinds) {
		this.payment_kinds = payment_kinds;
	}

	public List<V4PaymentType> getPayment_types() {
		return payment_types;
	}

	public void setPayment_types(List<V4PaymentType> payment_types) {
		this.payment_types = payment_types;
	}

}

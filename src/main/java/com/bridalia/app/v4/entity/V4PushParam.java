/*
 * Carries the two values a push message needs here: the career it concerns and its message type.
 * Five int constants name the known message types.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 推送的对象参数
 */
public class V4PushParam implements Serializable{
	/**
	 * Its own serialization version, separate from the value the other entities use.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The TYPE_ constants are meant for message_type, but setMessage_type accepts any int and does
	 * not check it against them.
	 */
	public static final int TYPE_REMIND = 1;
    public static final int TYPE_CLASS_DYN = 2;
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_TASK_MAP = 4;
    public static final int TYPE_CLASS_MEETING = 5;
    
	/**
	 * A long, matching career_id in V4Career.
	 */
	private long career_id;
	private int message_type;
	public int getMessage_type() {
		return message_type;
	}
	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
	public long getCareer_id() {
		return career_id;
	}
	public void setCareer_id(long career_id) {
		this.career_id = career_id;
	}
	
	
}

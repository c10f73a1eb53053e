/*
 * Read-only profile of one friend: identity and avatar, type and teacher and follow flags, job,
 * description, location, fan and follow counts, and two course lists. The only way to set a field
 * here is the constructor, which fills just user_id.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 好友资料
 */
public class FriendDetailItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private long user_id;
	private String nickname;
	private String avatar;
	private int type;
	private int is_teacher;
	private int is_follow;
	private String job;
	private String desc;
	private String location;
	private int fans_count;
	private int follow_count;
	/**
	 * Both lists are returned as stored, possibly null, and callers get the same list objects.
	 * Their elements must be Serializable for this object to serialize.
	 */
	private List<FriendCourseItem> career_list;
	private List<FriendCourseItem> course_list;

	public long getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getType() {
		return type;
	}

	public int getIs_teacher() {
		return is_teacher;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public String getJob() {
		return job;
	}

	public String getDesc() {
		return desc;
	}

	public String getLocation() {
		return location;
	}

	public int getFans_count() {
		return fans_count;
	}

	public int getFollow_count() {
		return follow_count;
	}

	public List<FriendCourseItem> getCareer_list() {
		return career_list;
	}

	public List<FriendCourseItem> getCourse_list() {
		return course_list;
	}

	/**
	 * Everything except user_id keeps its default: null strings and lists, zero counts and flags.
	 */
	public FriendDetailItem(long user_id) {
		this.user_id = user_id;
	}
}

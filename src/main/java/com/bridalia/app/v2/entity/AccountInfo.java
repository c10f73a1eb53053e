/*
 * Holds the signed-in user's profile as stored and read back in JSON form. Identity fields and
 * follower counts can only be read, while the editable profile fields have matching setters. The
 * login time can only be written. No field is checked or derived from another, so whatever a JSON
 * reader or a setter puts in is kept as given.
 */
package com.bridalia.app.v2.entity;

/**
 * 登录账号信息（与ACCOUNT_INFO_V4中保存的JSON对应）
 */
public class AccountInfo {
	/**
	 * user_id, UUID and type have no setters, so a newly constructed AccountInfo keeps 0, null and
	 * 0 until a JSON reader fills them.
	 */
	private long user_id;
	/**
	 * Unlike the other profile fields, UUID can be read here but has no setter, so it cannot be
	 * changed after parsing.
	 */
	private String UUID;
	// 0:讲师 1:学员
	private int type;
	private String nickname;
	private String avatar;
	private String password;
	private String phone;
	private String email;
	private String QQ;
	/**
	 * province_id and province, and likewise city_id and city, are set independently; changing an
	 * id does not update its name, so callers must set both.
	 */
	private long province_id;
	private String province;
	private long city_id;
	private String city;
	private String job;
	private String desc;
	// 关注领域，以逗号分隔
	private String scope_tag;
	/**
	 * fans_count and follow_count have getters only and are never changed by this class.
	 */
	private int fans_count;
	private int follow_count;
	/**
	 * last_login_time has a setter but no getter here, so it can be written but not read through
	 * this class.
	 */
	private long last_login_time;

	public long getUser_id() {
		return user_id;
	}

	public String getUUID() {
		return UUID;
	}

	public int getType() {
		return type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String QQ) {
		this.QQ = QQ;
	}

	public long getProvince_id() {
		return province_id;
	}

	public void setProvince_id(long province_id) {
		this.province_id = province_id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public long getCity_id() {
		return city_id;
	}

	public void setCity_id(long city_id) {
		this.city_id = city_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getScope_tag() {
		return scope_tag;
	}

	public void setScope_tag(String scope_tag) {
		this.scope_tag = scope_tag;
	}

	public int getFans_count() {
		return fans_count;
	}

	public int getFollow_count() {
		return follow_count;
	}

	public void setLast_login_time(long last_login_time) {
		this.last_login_time = last_login_time;
	}
}

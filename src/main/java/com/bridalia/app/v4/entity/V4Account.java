package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * v4登录账号信息（/v4/login/、/v4/register/ 返回的data），Gson存入ACCOUNT_INFO_V4
 */
public class V4Account implements Serializable {

	private static final long serialVersionUID = 1L;

	private long user_id;

	private String token;

	private String nick_name;

	private String avatar;

	private int type;

	private String mobile;

	private boolean bindMobile;

	private boolean complete;

	private boolean baseComplete;

	private String school;

	private String gender;

	private String degree;

	private String birthday;

	private String real_name;

	private String qq;

	private String work_city;

	private String in_service;

	private String service_year;

	private String study_goal;

	private String study_base;

	private String genderTxt;

	private String degreeTxt;

	public long getUser_id() {
		return user_id;
	}

	public String getToken() {
		return token;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isBindMobile() {
		return bindMobile;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isBaseComplete() {
		return baseComplete;
	}

	public void setBaseComplete(boolean baseComplete) {
		this.baseComplete = baseComplete;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWork_city() {
		return work_city;
	}

	public void setWork_city(String work_city) {
		this.work_city = work_city;
	}

	public String getIn_service() {
		return in_service;
	}

	public void setIn_service(String in_service) {
		this.in_service = in_service;
	}

	public String getService_year() {
		return service_year;
	}

	public void setService_year(String service_year) {
		this.service_year = service_year;
	}

	public String getStudy_goal() {
		return study_goal;
	}

	public void setStudy_goal(String study_goal) {
		this.study_goal = study_goal;
	}

	public String getStudy_base() {
		return study_base;
	}

	public void setStudy_base(String study_base) {
		this.study_base = study_base;
	}

	public String getGenderTxt() {
		return genderTxt;
	}

	public void setGenderTxt(String genderTxt) {
		this.genderTxt = genderTxt;
	}

	public String getDegreeTxt() {
		return degreeTxt;
	}

	public void setDegreeTxt(String degreeTxt) {
		this.degreeTxt = degreeTxt;
	}
}

/*
 * Serializable holder for a cast session's SDK id, domain, state code, room number, two join
 * passwords and nickname, read and written through plain accessors that do no checks. The fixed
 * serialVersionUID of 1 keeps already-serialized instances readable as long as the field set stays
 * compatible.
 */
package com.bridalia.app.v2.entity;

import java.io.Serializable;

public class CastInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String SDK_ID;
	private String domain;
	/**
	 * state is a primitive int, so it reads as 0 until setState is called.
	 */
	private int state;
	private String room_num;
	private String join_pwd;
	private String join_pwd_client;	//讲师端
	private String nickName;

	public CastInfoEntity() {}

	public String getSDK_ID() {
		return SDK_ID;
	}

	public void setSDK_ID(String sDK_ID) {
		SDK_ID = sDK_ID;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getRoom_num() {
		return room_num;
	}

	public void setRoom_num(String room_num) {
		this.room_num = room_num;
	}

	public String getJoin_pwd() {
		return join_pwd;
	}

	public void setJoin_pwd(String join_pwd) {
		this.join_pwd = join_pwd;
	}
	
	public String getJoin_pwd_client() {
		return join_pwd_client;
	}

	public void setJoin_pwd_client(String join_pwd_client) {
		this.join_pwd_client = join_pwd_client;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}

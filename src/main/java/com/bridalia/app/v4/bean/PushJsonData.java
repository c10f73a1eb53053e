/*
 * Mutable holder for a push payload: an int type plus coach, backlog and meeting id strings, each
 * read and written through a plain getter and setter with no checks or defaults.
 */
package com.bridalia.app.v4.bean;

public class PushJsonData
{
    private int type;
    private String coach_id;
    private String backlog_id;
	private String meeting_id;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getCoach_id() {
		return coach_id;
	}
	public void setCoach_id(String coach_id) {
		this.coach_id = coach_id;
	}
	public String getBacklog_id() {
		return backlog_id;
	}
	public void setBacklog_id(String backlog_id) {
		this.backlog_id = backlog_id;
	}
	public String getMeeting_id() {
		return meeting_id;
	}
	public void setMeeting_id(String meeting_id) {
		this.meeting_id = meeting_id;
	}
    
}

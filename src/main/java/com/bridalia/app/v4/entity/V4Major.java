/*
 * Groups careers under one direction, holding the direction's name, int id and image link with its
 * list of careers. It only stores values and has no logic.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;
import java.util.List;

public class V4Major implements Serializable {
	private String direction_name;
	/**
	 * An int, while career ids in V4Career are long.
	 */
	private int direction_id;
	private String direction_img;
	/**
	 * Typed as V41Career, so each entry carries the extra class and payment fields on top of the
	 * base career fields.
	 */
	private List<V41Career> career_list;
	public String getDirection_name() {
		return direction_name;
	}
	public void setDirection_name(String direction_name) {
		this.direction_name = direction_name;
	}
	public int getDirection_id() {
		return direction_id;
	}
	public void setDirection_id(int direction_id) {
		this.direction_id = direction_id;
	}
	public String getDirection_img() {
		return direction_img;
	}
	public void setDirection_img(String direction_img) {
		this.direction_img = direction_img;
	}
	public List<V41Career> getCareer_list() {
		return career_list;
	}
	public void setCareer_list(List<V41Career> career_list) {
		this.career_list = career_list;
	}
}

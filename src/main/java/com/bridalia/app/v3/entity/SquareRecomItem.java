/*
 * Serializable recommendation entry holding an id, a type code and an image URL. Type codes 1 to 3
 * are declared as constants, but setType accepts any int.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 广场推荐实体
 */
public class SquareRecomItem implements Serializable {
	public static final int TYPE_ASK = 1;
	public static final int TYPE_ART = 2;
	public static final int TYPE_ACT = 3;

	private static final long serialVersionUID = 3L;

	/**
	 * Both default to -1, outside the TYPE range, so an item built with only an image keeps an
	 * unset id and type.
	 */
	private long recom_id = -1;
	private int type = -1;
	private String img_url;
	
	public SquareRecomItem() {
		super();
	}
	public SquareRecomItem(String img) {
		super();
		this.img_url = img;
	}
	public long getRecom_id() {
		return recom_id;
	}
	public void setRecom_id(long recom_id) {
		this.recom_id = recom_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
	
}

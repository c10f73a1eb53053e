/*
 * Serializable data holder for one collected entry, with a getter and setter pair for each field
 * and no validation. Three of the count getters replace a null or empty value with "0" and write
 * it back, so reading them changes the object's state. The other string fields, including
 * sign_count, are returned exactly as stored and may be null.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

public class CollectionItem implements Serializable {
	/**
	 * Serialized instances carry this UID, so changing it makes streams written with the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;

	private long collection_id;
	private long target_id;
	private String title;
	private int type;
	/**
	 * This is held as text rather than a number, so no conversion or default is applied to it.
	 */
	private String is_free;
	private String sign_count;
	private String reply_count;
	private String praise_count;
	private String watch_count;
	private String location;
	private String source;
	private String happen_time;
	private String img_url;
	private String article_content;
	private String scope;
	/**
	 * Both flags default to false. This class never reads them and only changes them through their
	 * setters.
	 */
	private boolean check;
	private boolean first;

	public String getHappen_time() {
		return happen_time;
	}

	public void setHappen_time(String happen_time) {
		this.happen_time = happen_time;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public long getCollection_id() {
		return collection_id;
	}

	public void setCollection_id(long collection_id) {
		this.collection_id = collection_id;
	}

	public long getTarget_id() {
		return target_id;
	}

	public void setTarget_id(long target_id) {
		this.target_id = target_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIs_free() {
		return is_free;
	}

	public void setIs_free(String is_free) {
		this.is_free = is_free;
	}

	public String getSign_count() {
		return sign_count;
	}

	public void setSign_count(String sign_count) {
		this.sign_count = sign_count;
	}

	public String getReply_count() {
		// A null or "" value becomes "0" and is stored back. An item whose reply_count was never
		// set therefore returns "0", and the field itself holds "0" if the object is serialized
		// afterwards.
		if(reply_count == null || "".equals(reply_count)){
			reply_count = "0";
		}
		return reply_count;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public String getPraise_count() {
		// This uses the same null-or-empty to "0" rule as the reply count. Whitespace or
		// non-numeric text is returned unchanged.
		if(praise_count == null || "".equals(praise_count)){
			praise_count = "0";
		}
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getWatch_count() {
		if(watch_count == null || "".equals(watch_count)){
			watch_count = "0";
		}
		return watch_count;
	}

	public void setWatch_count(String watch_count) {
		this.watch_count = watch_count;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getArticle_content() {
		return article_content;
	}

	public void setArticle_content(String article_content) {
		this.article_content = article_content;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
	
}

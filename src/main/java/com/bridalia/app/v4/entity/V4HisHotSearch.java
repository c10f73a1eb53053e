/*
 * A row of the search page list that is built locally from a type code and text rather than parsed
 * as a whole.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 搜索页顶部列表项：type 0为搜索历史（本地），1为热门搜索（/v4/getHotSearch/ 的list项）；first标记本组第一项
 */
public class V4HisHotSearch implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;

	private String name;

	private boolean first;

	/**
	 * This is the only way to set type and name; first stays false until setFirst.
	 */
	public V4HisHotSearch(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}
}

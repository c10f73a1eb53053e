/*
 * One row of a search result list, holding a name, a learner text, an id and a type code. type is
 * meant to be one of the TYPE_ constants (0 to 4), but neither constructor nor setType checks the
 * value.
 */
package com.bridalia.app.v2.entity;

public class SearchResultItem {
	public final static int TYPE_TITLE = 0;
	public final static int TYPE_CAREER = 1;
	public final static int TYPE_COURSE = 2;
	public final static int TYPE_ASK = 3;
    public final static int TYPE_ART = 4;

	private String couseName;
	private String currentLearner;
	private int type;
	private long id;

	public SearchResultItem() {	}

	/**
	 * This constructor leaves id at 0; use the four-argument form, or setId, when the row needs an
	 * id.
	 */
	public SearchResultItem(String couseName, String currentLearner, int type) {
		this.couseName = couseName;
		this.currentLearner = currentLearner;
		this.type = type;
	}

	public SearchResultItem(String couseName, String currentLearner, long id, int type) {
		this.couseName = couseName;
		this.currentLearner = currentLearner;
		this.id = id;
		this.type = type;
	}

	public String getCouseName() {
		return couseName;
	}

	public String getCurrentLearner() {
		return currentLearner;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public void setCouseName(String couseName) {
		this.couseName = couseName;
	}

	public void setCurrentLearner(String currentLearner) {
		this.currentLearner = currentLearner;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setType(int type) {
		this.type = type;
	}

}

/*
 * Pairs an ImageView with a full or empty flag for one star.
 */
package com.bridalia.app.v4.entity;

import android.widget.ImageView;

public class V4StarItem {
	private boolean isFull;
	private ImageView star;
	
	/**
	 * Leaves star null, so getStar returns null until setStar is called.
	 */
	public V4StarItem() {}
	
	/**
	 * Hides the view by setting its alpha to 0, and throws NullPointerException if star is null.
	 */
	public V4StarItem(boolean isFull, ImageView star) {
		super();
		this.isFull = isFull;
		this.star = star;
		this.star.setAlpha(0.0f);
	}

	public boolean isFull() {
		return isFull;
	}

	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	public ImageView getStar() {
		return star;
	}

	/**
	 * Unlike the two-argument constructor, this setter leaves the view's alpha unchanged.
	 */
	public void setStar(ImageView star) {
		this.star = star;
	};
	
}

/*
 * Single-method callback, with no arguments or result, for triggering a refresh.
 */
package com.bridalia.app.v4.listener;

/**
 * 刷新监听
 */
public interface OnFragmentRefreshListener {
	public void onRefresh();
}

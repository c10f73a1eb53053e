/*
 * Holds one device row: the name and address from the scan, a connection state, and the listener
 * the list attaches to the row's connect button.
 */
package com.bridalia.app.v2.ble.entity;

import android.view.View;

/**
 * 扫描到的蓝牙设备（列表中的一行）
 */
public class CustomBluetoothDevice {

	/**
	 * Equals the default int value of state, so a newly created device reads as disconnected until
	 * setState is called.
	 */
	public static final int STATE_DISCONNECTED = 0;

	private String name;
	private String address;
	// 0:未连接
	private int state;
	// 点击“连接”按钮
	private View.OnClickListener onClickListener;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}

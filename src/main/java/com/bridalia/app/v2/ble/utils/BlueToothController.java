/*
 * Wraps the system BluetoothAdapter, which is fetched once in the constructor. Every method first
 * checks for a missing adapter and then does nothing or returns false, so the class is usable on
 * devices without Bluetooth. Scanning uses the older LeScanCallback API, and stopLeScan must be
 * given the same callback object that started the scan.
 */
package com.bridalia.app.v2.ble.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 本机蓝牙适配器的封装：是否有蓝牙、是否支持BLE、开关状态、打开蓝牙、BLE扫描
 */
public class BlueToothController {

	private Context mContext;
	/**
	 * Null when the service or the adapter is unavailable; hasBlueTooth reports exactly that.
	 */
	private BluetoothAdapter mAdapter;

	public BlueToothController(Context context) {
		this.mContext = context;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = manager == null ? null : manager.getAdapter();
	}

	/**
	 * 本机是否有蓝牙
	 */
	public boolean hasBlueTooth() {
		return mAdapter != null;
	}

	/**
	 * 是否支持BLE(蓝牙4.0)
	 */
	public boolean isSupportBlueTooth() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 蓝牙是否已打开
	 */
	public boolean getBlueToothState() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	/**
	 * 打开蓝牙：requestCode小于0时直接打开（用户已在应用内确认），否则请求系统对话框，结果回到onActivityResult
	 */
	@SuppressWarnings("deprecation")
	public void turnOnBlueTooth(int requestCode) {
		if (mAdapter == null || mAdapter.isEnabled()) {
			return;
		}
		// Without an Activity there is nowhere to deliver a result, so the adapter is enabled
		// directly.
		if (requestCode < 0 || !(mContext instanceof Activity)) {
			mAdapter.enable();
		} else {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity) mContext).startActivityForResult(intent, requestCode);
		}
	}

	@SuppressWarnings("deprecation")
	public void startLeScan(BluetoothAdapter.LeScanCallback callback) {
		if (mAdapter != null) {
			mAdapter.startLeScan(callback);
		}
	}

	@SuppressWarnings("deprecation")
	public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
		if (mAdapter != null) {
			mAdapter.stopLeScan(callback);
		}
	}
}

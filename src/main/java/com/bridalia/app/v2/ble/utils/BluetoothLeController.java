/*
 * Keeps a single GATT connection for the app. The expected call order is newInstance, initialize,
 * then connect. Once connected, the callback discovers services and forwards service and
 * characteristic events to the two listeners. Only one BluetoothGatt and its address are kept, so
 * connecting to another device closes the previous one. reset clears everything after Bluetooth is
 * turned off and requires initialize again.
 */
package com.bridalia.app.v2.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.bridalia.app.v2.utils.LogUtil;

/**
 * BLE连接（GATT）的单例：连接/断开设备、发现服务、读写特征值
 */
public class BluetoothLeController {

	private static final String TAG = "BLE/Controller";

	/**
	 * Null until newInstance is called, and each newInstance call replaces it.
	 */
	private static BluetoothLeController instance;

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Paired with mDeviceAddress: connect sets both and close clears both.
	 */
	private BluetoothGatt mBluetoothGatt;
	private String mDeviceAddress;
	private boolean hasInit = false;

	private OnServiceDiscoverListener mOnServiceDiscoverListener;
	private OnDataAvailableListener mOnDataAvailableListener;

	/**
	 * 服务发现完成（连接可用）
	 */
	public interface OnServiceDiscoverListener {
		void onServiceDiscover(BluetoothGatt gatt);
	}

	/**
	 * 读到/写完特征值
	 */
	public interface OnDataAvailableListener {
		void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}

	private BluetoothLeController(Context context) {
		// The application context outlives any activity, so the singleton holds no reference to an
		// activity.
		this.mContext = context.getApplicationContext();
	}

	public static BluetoothLeController getInstance() {
		return instance;
	}

	public static BluetoothLeController newInstance(Context context) {
		instance = new BluetoothLeController(context);
		return instance;
	}

	/**
	 * 释放单例（调用者应先disconnect/close）
	 */
	public static void destoryInstance() {
		instance = null;
	}

	public boolean hasInit() {
		return hasInit;
	}

	/**
	 * 取得蓝牙适配器，失败返回false
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null) {
			LogUtil.e(TAG, "Unable to initialize BluetoothManager.");
			return false;
		}
		mBluetoothAdapter = manager.getAdapter();
		if (mBluetoothAdapter == null) {
			LogUtil.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		hasInit = true;
		return true;
	}

	public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
		mOnServiceDiscoverListener = l;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener l) {
		mOnDataAvailableListener = l;
	}

	public BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt;
	}

	/**
	 * 连接指定地址的设备，连接结果经回调通知
	 */
	public boolean connect(String address) {
		// Fails before initialize, after reset, or when no address is given.
		if (mBluetoothAdapter == null || address == null) {
			LogUtil.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// 同一设备且连接还在，直接重连
		if (address.equals(mDeviceAddress) && mBluetoothGatt != null) {
			return mBluetoothGatt.connect();
		}
		BluetoothDevice device;
		try {
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			LogUtil.w(TAG, "Device not found: " + address);
			return false;
		}
		// Any connection to a different device is closed before the new one replaces it.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		// autoConnect is false, so this is a direct connection attempt. Success is reported later
		// through onConnectionStateChange, not by this return value.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		mDeviceAddress = address;
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * 释放GATT资源，之后getBluetoothGatt()为null
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		// Cleared even when there is no GATT, so the next connect to any address takes the full
		// path.
		mDeviceAddress = null;
	}

	/**
	 * 蓝牙关闭后清空连接状态，下次使用需重新initialize
	 */
	public void reset() {
		close();
		mBluetoothAdapter = null;
		hasInit = false;
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt == null) {
			LogUtil.w(TAG, "BluetoothGatt not connected.");
			return;
		}
		// Queues the characteristic's current value for writing; the outcome arrives in
		// onCharacteristicWrite.
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Services are discovered as soon as the link comes up. Listeners only hear about the
			// connection once onServicesDiscovered succeeds.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				LogUtil.i(TAG, "Connected to GATT server, discovering services.");
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				LogUtil.i(TAG, "Disconnected from GATT server.");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery, or a success with no listener set, is only logged.
			if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null) {
				mOnServiceDiscoverListener.onServiceDiscover(gatt);
			} else {
				LogUtil.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (mOnDataAvailableListener != null) {
				mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Only gatt and characteristic are forwarded; the status argument stays here.
			if (mOnDataAvailableListener != null) {
				mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
			}
		}
	};
}

/*
 * Reports whether the device has an active network and whether that network is Wi-Fi, using the
 * connectivity service's active network info.
 */
package com.bridalia.app.v2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private static final String TAG = "NetworkUtil";

	public static boolean isConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo oNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		// A network that is still connecting counts as available; having no active network gives
		// false.
		boolean isOk = oNetworkInfo != null
				&& oNetworkInfo.isConnectedOrConnecting();

		LogUtil.d(TAG, "是否有网络：" + isOk);

		if (isOk) {
			LogUtil.d(TAG, "当前网络的类型是：" + oNetworkInfo.getType());
			LogUtil.d(TAG, "当前网络的类型的名字是：" + oNetworkInfo.getTypeName());
		}

		return isOk;

	}

	public static boolean isWIFI(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo oNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		boolean isOk = oNetworkInfo != null
				&& oNetworkInfo.isConnectedOrConnecting();

		if (isOk) {
			LogUtil.d(TAG, "当前网络的类型是：" + oNetworkInfo.getType());
			LogUtil.d(TAG, "当前网络的类型的名字是：" + oNetworkInfo.getTypeName());
			// A cellular or other non-Wi-Fi active network gives false, just as having no network
			// does.
			return oNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		} else {
			return false;
		}

	}

}

/*
 * Listens for Wi-Fi network-state broadcasts and passes connect and disconnect events on to the
 * course player that received them. Each broadcast reads the NetworkInfo extra and maps its state
 * to a notifyWIFIState call with a true or false flag and a message; other states are only logged.
 */
package com.bridalia.app.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.bridalia.app.v2.base.ICoursePlayer;
import com.bridalia.app.v2.utils.LogUtil;

public class WifiStateReceiver extends BroadcastReceiver {
	private static final String TAG = "MZWIFIStateReceiver";
	private ICoursePlayer mCoursePlayer;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiving context must implement ICoursePlayer, because this cast runs for every
		// broadcast, including ones whose action is ignored.
		mCoursePlayer = (ICoursePlayer) context;

		String action = intent.getAction();
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				State state = networkInfo.getState();

				boolean isConnected = state == State.CONNECTED;

				if (isConnected) {
					// 刚才打开了wifi.连接成功了
					LogUtil.i(TAG, "WIFI已成功连接!!!");
					mCoursePlayer.notifyWIFIState(true, "WIFI已连接");

				} else if (state == State.CONNECTING) {
					// 正在连接
					LogUtil.i(TAG, "正在连接,请耐心等待...");

				} else if (state == State.DISCONNECTED) {
					LogUtil.w(TAG, "WIFI已断开!!!");
					mCoursePlayer.notifyWIFIState(false, "WIFI已断开");

				} else {
					// Any other state, such as suspended or disconnecting, is only logged, and the
					// player is not notified.
					LogUtil.e(TAG, "I don't know what happened");
				}

			} else {
				LogUtil.e(TAG, "parcelableExtra is null");
			}
		}
	}

}

/*
 * Persists the Weibo OAuth token string in a private preferences file and rebuilds an
 * Oauth2AccessToken from it. Only the token string is stored, so nothing else the token object
 * carried is saved.
 */
package com.bridalia.app.v3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存/读取新浪微博授权得到的Token
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * 保存Token，null不保存
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}

	/**
	 * 读取保存的Token，没有保存过返回null
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing value and an empty stored value both produce null, so null means no usable
		// saved authorization.
		String token = pref.getString(KEY_ACCESS_TOKEN, "");
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		// 与授权回调相同，由Bundle中的access_token还原
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ACCESS_TOKEN, token);
		return Oauth2AccessToken.parseAccessToken(bundle);
	}
}

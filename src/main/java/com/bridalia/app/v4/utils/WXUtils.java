/*
 * Reads the open id and access token kept in shared preferences under KEY_OPENID and
 * KEY_ACCESS_TOKEN. Both getters fall back to an empty string.
 */
package com.bridalia.app.v4.utils;

import android.content.Context;

import com.bridalia.app.v2.utils.SharedPreferencesUtil;

public class WXUtils {
    public final static String WX_APP_ID        = "YOUR_WX_APP_ID";

    public final static String WX_APP_SECRET    = "YOUR_WX_APP_SECRET";

    public static final String KEY_OPENID = "KEY_OPENID";
    public static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    public static final String KEY_NICKNAME = "KEY_NICKNAME";

    public static String getWxOpenid(Context context) {
        // The cast expects the value saved under this key to be a String.
        return (String) SharedPreferencesUtil.getParam(context, KEY_OPENID, "");
    }

    public static String getWxAccessToken(Context context) {
        return (String) SharedPreferencesUtil.getParam(context, KEY_ACCESS_TOKEN, "");
    }
}

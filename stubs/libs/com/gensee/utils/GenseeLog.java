// Stand-in for the Gensee live SDK (com.gensee.utils): the SDK's log, written to logcat.
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i("GenseeLog", msg);
    }
}

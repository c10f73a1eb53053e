// Stand-in for the Gensee live SDK (com.gensee.utils): the RT module's log, written to logcat.
package com.gensee.utils;

import android.util.Log;

public class RTLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

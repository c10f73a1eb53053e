/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). The served SDK reports to Umeng's servers and
 * its obfuscated classes fail this JVM's bytecode verifier, so this keeps the page and session records the app
 * makes in memory and logs them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static final Map<String, Long> pageStarts = new HashMap<>();

    private static long sessionStart;

    public static void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    public static void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            Log.i(TAG, "page " + page + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void onResume(Context context) {
        sessionStart = SystemClock.elapsedRealtime();
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session " + context.getClass().getSimpleName() + ": "
                + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
    }
}

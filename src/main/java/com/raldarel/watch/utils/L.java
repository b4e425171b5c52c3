/*
 * Debug-level logging helpers: log uses the fixed tag "watch", logWithTag the caller's tag.
 */
package com.raldarel.watch.utils;

import android.util.Log;

public class L {
    private static final String TAG = "watch";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }
}

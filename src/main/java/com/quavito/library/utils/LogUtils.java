/*
 * Sends messages to logcat under one fixed tag, with a static switch that turns all output off at
 * once. Messages pass through String.valueOf, so null is logged as "null".
 */
package com.quavito.library.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";
    private static boolean sLogEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    public static void i(String msg) {
        if (sLogEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (sLogEnabled) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (sLogEnabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}

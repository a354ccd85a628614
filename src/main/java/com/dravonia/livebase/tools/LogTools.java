package com.dravonia.livebase.tools;

import android.util.Log;

/**
 * Debug log of the streaming library (tag "livebase"); off when {@link #enabled} is false.
 */
public class LogTools {
    private static final String TAG = "livebase";
    public static boolean enabled = true;

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg, Throwable t) {
        if (enabled) {
            Log.e(TAG, msg, t);
        }
    }
}

/*
 * Static helpers that write the ad SDK's messages to logcat at debug, info, warn and error levels,
 * all under the tag Adiscope.
 */
package com.fendabex.adiscope.core.log;

import android.util.Log;

/**
 * The ad SDK's logger, over android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "Adiscope";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}

/*
 * Sends log lines to android.util.Log only while one static switch is on, with one method for each
 * level.
 */
package com.belvanex.sdks.optimize;

import android.util.Log;

/**
 * The SDK's log: writes through android.util.Log while the debug switch is on, and drops the
 * messages otherwise. The switch follows the build's BuildConfig.DEBUG.
 */
public class KgLog {
    /**
     * Fixed when the class loads; nothing shown changes it later.
     */
    private static boolean sDebug = com.renvevia.kingscleanmaster.BuildConfig.DEBUG;

    public static boolean isDebug() {
        return sDebug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sDebug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}

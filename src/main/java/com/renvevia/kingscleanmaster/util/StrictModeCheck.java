/*
 * Sets StrictMode policies on debug builds and does nothing on release builds.
 */
package com.renvevia.kingscleanmaster.util;

import android.os.StrictMode;

import com.renvevia.kingscleanmaster.BuildConfig;

/**
 * Turns on StrictMode for debug builds. Violations are only logged: the screens write preferences
 * on the main thread, and a penalty that stopped them would stop the app.
 */
public class StrictModeCheck {

    public static void entryStrictMode() {
        if (!BuildConfig.DEBUG) {
            return;
        }
        // A thread policy applies only to the calling thread, so this must be called from the main
        // thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        // Leaked database objects and unclosed closeables are checked across the whole VM.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().build());
    }
}

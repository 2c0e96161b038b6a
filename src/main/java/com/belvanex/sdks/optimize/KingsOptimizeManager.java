/*
 * Runs one-key optimizing through a single instance per process, built on the application context.
 * cleanProcessAndCloseAutoStart has KingsTaskList read the running apps with their memory and kill
 * the selected ones, and sums the sizes it reports. It then walks the autostart apps and disables
 * the receivers of those on the autostart black list kept in preferences. init should run before
 * the first scan so the task-list tables exist.
 */
package com.belvanex.sdks.optimize;

import android.content.Context;

import com.belvanex.sdks.data.KingsTaskInfoDb;
import com.belvanex.sdks.data.KingsTaskList;
import com.renvevia.kingscleanmaster.data.PreferencesData;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The SDK's entry for one-key optimizing: it kills the checked running apps and closes the
 * autostart of the apps on the autostart black list. One per process.
 */
public class KingsOptimizeManager {
    private static final String TAG = "KingsOptimizeManager";
    /** Package prefixes of the maker's own apps, which are never killed nor offered for lists. */
    private static final String[] MAKER_PACKAGE_PREFIXES = { "com.renvevia.", "com.belvanex." };

    private static KingsOptimizeManager sInstance;
    private final Context mContext;

    private KingsOptimizeManager(Context context) {
        // The application context is kept so the static instance holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized KingsOptimizeManager getOptimizeManager(Context context) {
        if (sInstance == null) {
            sInstance = new KingsOptimizeManager(context);
        }
        return sInstance;
    }

    /** Opens the task lists' database, so its tables exist before the first scan reads them. */
    public void init() {
        // The first getWritableDatabase runs onCreate or onUpgrade, so the tables exist
        // afterwards.
        KingsTaskInfoDb.getInstance(mContext).getWritableDatabase();
    }

    /** Whether the package is one of the maker's own. */
    public boolean isKinggamePname(String packageName) {
        if (packageName == null) {
            return false;
        }
        for (String prefix : MAKER_PACKAGE_PREFIXES) {
            // A prefix match, so every package under a listed prefix counts, sub-packages
            // included.
            if (packageName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kills the running apps that the task lists and the user's lists check, then disables the
     * autostart receivers of the apps on the autostart black list that still have one enabled.
     *
     * @return {processes killed, MB freed, autostart apps closed}
     */
    public float[] cleanProcessAndCloseAutoStart() {
        KingsTaskList taskList = new KingsTaskList(mContext);
        taskList.readRunningAppWithReadMemory();
        // One entry per killed process, each a size in kB, as the sum below is logged.
        ArrayList<Long> killed = taskList.killSelectWithMemiry();
        long freedKb = 0;
        for (Long size : killed) {
            freedKb += size;
        }
        int closed = 0;
        HashSet<String> blackList = PreferencesData.getAutoStartAppsBlackList(mContext);
        for (KingsAutoStartApp app : KingsAutoStartHelper.getKingsAutoStartApps(mContext)) {
            // Only apps with at least one receiver still enabled are touched.
            if (blackList.contains(app.packageName) && app.isAutoStartEnable()) {
                KingsAutoStartHelper.disableAutoStart(app, mContext, false);
                // Counted only when no receiver is left enabled; a disable that partly failed is
                // not counted.
                if (!app.isAutoStartEnable()) {
                    closed++;
                }
            }
        }
        KgLog.d(TAG, "killed " + killed.size() + ", freed " + freedKb + " kB, closed " + closed);
        // Example: kills of 20480, 10240 and 5120 kB sum to 35840 kB, which returns {3, 35.0,
        // closed}. All three figures are carried as floats.
        return new float[] { killed.size(), freedKb / 1024f, closed };
    }
}

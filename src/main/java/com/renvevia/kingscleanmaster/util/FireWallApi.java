/*
 * Answers whether root is at hand by running one command through the SDK root executor and reading
 * what it prints.
 */
package com.renvevia.kingscleanmaster.util;

import android.content.Context;

import com.belvanex.sdks.optimize.KgLog;
import com.belvanex.sdks.optimize.KingsExecuteRoot;

/**
 * Root access checks for the screens that change other apps' components.
 */
public class FireWallApi {
    private static final String TAG = "FireWallApi";

    /**
     * Whether the app can run commands as root: it runs "id" through su and looks for uid 0.
     *
     * @param showErrors log why root is not at hand
     */
    public static boolean hasRootAccess(Context ctx, boolean showErrors) {
        String output = KingsExecuteRoot.getExecuteRoot(true).runCommand("id");
        // All three must hold: some output, no failure marker from the executor, and uid=0 in the
        // text; a null output counts as no root.
        boolean rooted = output != null && !output.contains(KingsExecuteRoot.FAILURE) && output.contains("uid=0");
        if (!rooted && showErrors) {
            KgLog.e(TAG, "no root access: " + output);
        }
        return rooted;
    }
}

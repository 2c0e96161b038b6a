/*
 * Adds a lock flag and an autostart query to the app's autostart record.
 */
package com.belvanex.sdks.optimize;

import com.renvevia.kingscleanmaster.optimize.autostart.AutoStartApp;

/**
 * The SDK's name for the app's AutoStartApp, with the lock the autostart screen keeps per app.
 */
public class KingsAutoStartApp extends AutoStartApp {
    /** A locked app keeps its autostart state: the screen refuses to change it. */
    public boolean isLocked;

    /** Whether the app may still start itself: at least one of its receivers is enabled. */
    public boolean isAutoStartEnable() {
        // Reads the state the base class keeps. KingsAutoStartHelper refreshes it through
        // updateEnableStaus after each scan or change.
        return isAllItemEnable();
    }
}

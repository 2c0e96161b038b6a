/*
 * Builds the list of other installed apps whose broadcast receivers answer the boot action or a
 * set of background actions, and switches those receivers on or off. getKingsAutoStartApps runs
 * collect once for each action group and merges the receivers into one record per package. It
 * marks each app and each receiver with the type bits of the groups that reached them, then
 * refreshes each record's enable state. disableAutoStart flips every recorded receiver of one app,
 * trying the package manager first and falling back to a pm command run as root.
 */
package com.belvanex.sdks.optimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renvevia.kingscleanmaster.optimize.autostart.AutoStartApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Finds the installed apps that start themselves, through receivers of the boot broadcast (type 1)
 * or of broadcasts that wake them in the background (type 2), and turns those receivers on or off.
 */
public class KingsAutoStartHelper {
    private static final String TAG = "KingsAutoStartHelper";
    private static final String[] BOOT_ACTIONS = { Intent.ACTION_BOOT_COMPLETED };
    /**
     * A receiver answering several of these actions is still a single item; its type just carries
     * the background bit.
     */
    private static final String[] BACKGROUND_ACTIONS = { "android.net.conn.CONNECTIVITY_CHANGE",
            Intent.ACTION_USER_PRESENT, Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED };

    /** Every other installed app with a boot or background receiver, enabled or not. */
    public static ArrayList<KingsAutoStartApp> getKingsAutoStartApps(Context context) {
        PackageManager pm = context.getPackageManager();
        // LinkedHashMap keeps apps in the order they were first seen, so the apps with boot
        // receivers come first in the result.
        LinkedHashMap<String, KingsAutoStartApp> apps = new LinkedHashMap<String, KingsAutoStartApp>();
        collect(context, pm, apps, BOOT_ACTIONS, AutoStartApp.TYPE_REBOOT);
        // Type bits are ORed, so an app reached by both groups ends up with both bits whatever the
        // order.
        collect(context, pm, apps, BACKGROUND_ACTIONS, AutoStartApp.TYPE_BACKGROUND);
        for (KingsAutoStartApp app : apps.values()) {
            // Must run after both collects, because it derives each app's state from the enabled
            // flags of its receiver items.
            app.updateEnableStaus();
        }
        return new ArrayList<KingsAutoStartApp>(apps.values());
    }

    private static void collect(Context context, PackageManager pm, LinkedHashMap<String, KingsAutoStartApp> apps,
            String[] actions, int type) {
        for (String action : actions) {
            // MATCH_DISABLED_COMPONENTS also returns receivers that are disabled now, so apps
            // already turned off still appear and can be turned back on.
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(action),
                    PackageManager.MATCH_DISABLED_COMPONENTS);
            if (receivers == null) {
                continue;
            }
            for (ResolveInfo info : receivers) {
                ActivityInfo receiver = info.activityInfo;
                // Skips entries without receiver info and this app's own receivers.
                if (receiver == null || context.getPackageName().equals(receiver.packageName)) {
                    continue;
                }
                KingsAutoStartApp app = apps.get(receiver.packageName);
                if (app == null) {
                    ApplicationInfo appInfo = receiver.applicationInfo;
                    app = new KingsAutoStartApp();
                    app.packageName = receiver.packageName;
                    app.name = String.valueOf(appInfo.loadLabel(pm));
                    app.srcPath = appInfo.sourceDir;
                    app.isSysApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    apps.put(app.packageName, app);
                }
                // Example: an app found by the boot action and then by ACTION_USER_PRESENT holds
                // TYPE_REBOOT | TYPE_BACKGROUND.
                app.type |= type;
                // Items are keyed by receiver class name, so a receiver met under two actions
                // stays one item.
                AutoStartApp.ComponmentItem item = app.receiverItems.get(receiver.name);
                if (item == null) {
                    item = new AutoStartApp.ComponmentItem();
                    item.componmentName = receiver.name;
                    // The enabled state is read only once, when the item is first recorded.
                    item.enabled = isEnabled(pm, receiver);
                    app.receiverItems.put(receiver.name, item);
                }
                item.type |= type;
            }
        }
    }

    private static boolean isEnabled(PackageManager pm, ActivityInfo receiver) {
        // A state of DEFAULT means no runtime override is set, so the enabled attribute from the
        // manifest decides.
        int state = pm.getComponentEnabledSetting(new ComponentName(receiver.packageName, receiver.name));
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return receiver.enabled;
        }
        // Every other state, including DISABLED_USER and DISABLED_UNTIL_USED, counts as disabled.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * Enables (allow) or disables every autostart receiver of the app, through the package
     * manager or, where it refuses another app's components, through pm as root; the item then
     * holds the state each receiver really has.
     */
    public static void disableAutoStart(KingsAutoStartApp app, Context context, boolean allow) {
        PackageManager pm = context.getPackageManager();
        for (AutoStartApp.ComponmentItem item : app.receiverItems.values()) {
            ComponentName component = new ComponentName(app.packageName, item.componmentName);
            try {
                // DONT_KILL_APP leaves the target's process running. Changing another package's
                // component needs a permission; without it this call throws SecurityException,
                // which the catch below handles.
                pm.setComponentEnabledSetting(component, allow ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                // Set only after the call returns, so a throw leaves the previous state recorded.
                item.enabled = allow;
            } catch (SecurityException e) {
                String output = KingsExecuteRoot.getExecuteRoot(true).runCommand(
                        (allow ? "pm enable " : "pm disable ") + component.flattenToShortString());
                // runCommand puts FAILURE into the text on a nonzero exit or an exception, so its
                // absence is taken as success.
                if (!output.contains(KingsExecuteRoot.FAILURE)) {
                    item.enabled = allow;
                } else {
                    KgLog.e(TAG, "cannot change " + component + ": " + output);
                }
            }
        }
        // Recomputes the app's overall state from the items just changed.
        app.updateEnableStaus();
    }
}

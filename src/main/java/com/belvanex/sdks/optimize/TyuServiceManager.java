/*
 * Wraps two activity manager calls: a force stop reached through reflection, because the method is
 * outside the public API, and a scan of running services for a class name.
 */
package com.belvanex.sdks.optimize;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Calls on the activity manager service that the public API does not offer.
 */
public class TyuServiceManager {
    private static final String TAG = "TyuServiceManager";

    /**
     * Stops every process and component of the package through the activity manager's
     * forceStopPackage, which only a system-signed caller may use.
     *
     * @return whether the call went through
     */
    public static boolean ForceStopPackage(Context context, String packageName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getMethod only finds public methods; if the method is missing, the catch below
            // returns false.
            Method forceStop = ActivityManager.class.getMethod("forceStopPackage", String.class);
            // A SecurityException from the service arrives wrapped in InvocationTargetException
            // and is caught too, so false covers both a missing method and a missing permission.
            forceStop.invoke(am, packageName);
            return true;
        } catch (Exception e) {
            KgLog.d(TAG, "forceStopPackage " + packageName + " refused: " + e);
            return false;
        }
    }

    /**
     * Whether a service of this class is running now.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry. On newer Android releases the platform only
        // returns the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // Only the class name is compared, not the package.
                if (service.service != null && className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Reads the phone's device id from the telephony service, returning null on any failure.
 */
package com.belvanex.sdks.systemservice;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Readings from the telephony service.
 */
public class TelephoneInfoUtil {

    /**
     * The phone's device id, or null where the service has none or refuses it to this app.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission and throws SecurityException without
            // it. The catch turns that into null.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }
}

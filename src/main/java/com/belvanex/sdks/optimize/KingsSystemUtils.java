/*
 * Keeps device and build values in public static fields, filled the first time each is asked for:
 * the device id from SystemInfo, the version code, and the channel meta-data. getDeviceMd5 hashes
 * the device id together with the manufacturer, model and device names. Nothing is locked, so two
 * threads may both fill a field, and the fields can be assigned from outside.
 */
package com.belvanex.sdks.optimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renvevia.kingscleanmaster.data.SystemInfo;

import java.security.MessageDigest;

/**
 * The device and build figures every request carries. Each is read once and kept in its field.
 */
public class KingsSystemUtils {
    /** The manifest's meta-data that names the channel the app was shipped through. */
    public static final String CHANNEL_META_DATA = "channel";

    public static String imie;
    public static String vcode;
    public static String channel;

    public static String getIMEI(Context context) {
        if (imie == null) {
            // A null result is not kept, so the next call asks again.
            imie = SystemInfo.getDeviceId(context);
        }
        return imie;
    }

    public static String getVcode(Context context) {
        if (vcode == null) {
            try {
                vcode = String.valueOf(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // Returns "" without keeping it, so a later call tries again.
                return "";
            }
        }
        return vcode;
    }

    public static String getChannelName(Context context) {
        // An empty channel is looked up again as well.
        if (channel == null || channel.length() == 0) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // String.valueOf of a missing key gives the text "null", and that text is kept. A
                // numeric value becomes its decimal text.
                channel = info.metaData == null ? "" : String.valueOf(info.metaData.get(CHANNEL_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
        return channel;
    }

    /** MD5 of the device id with the hardware's names, in hex. */
    public static String getDeviceMd5(Context context) {
        // A null device id joins the string as "null".
        String source = getIMEI(context) + Build.MANUFACTURER + Build.MODEL + Build.DEVICE;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))) {
                // %02x prints each byte, negative ones included, as two hex digits, so 16 digest
                // bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure of the digest or the encoding returns "".
            return "";
        }
    }
}

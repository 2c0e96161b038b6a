package com.belvanex.sdks.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/*
 * all installed PackagesInfo in the system  
 */
public class KingsPackagesInfo {
    public static final String ERR_TAG = "PackagesInfo.java";
    private List<ApplicationInfo> appList; //installed 
    
    public KingsPackagesInfo(Context c) {
        PackageManager pm = c.getApplicationContext().getPackageManager();
        // The list is a snapshot taken at construction, so later installs are not seen.
        appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }
    
    public ApplicationInfo getInfo(String packageName) {
        if (packageName != null) {
            for (ApplicationInfo appinfo : appList) {
                // Matches a process name or a package name, as callers pass either. The first match
                // wins, and a null name returns null.
                if (packageName.equals(appinfo.processName) || packageName.equals(appinfo.packageName))
                    return appinfo;
            }
        }
        return null;
    }
}

/*
 * Wraps one running process or installed app for a list, pairing the process record with app
 * metadata looked up through KingsPackagesInfo or the package manager. Callers usually build it
 * from a RunningAppProcessInfo and then call a fetch method to fill appinfo. The title, package
 * name and permission checks read whatever was resolved. The label is loaded once and cached.
 * Sorting puts non-system entries first, then orders by title.
 */
package com.belvanex.sdks.data;

import android.Manifest;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

public class KingsDetailProcess implements Comparable {
    public static final String ERR_TAG = "DetailProcess.java";
    private boolean mSystem;
    private boolean mChecked;
    private PackageManager pm;
    private ApplicationInfo appinfo = null;
    private PackageInfo pkginfo = null;
    private RunningAppProcessInfo runinfo = null;
    private Drawable appIcon;
    private String title = null;
    private long memory_size;

    private boolean isSencondTitle;
    public boolean isOriginalList;
    public boolean isCore;

    public KingsDetailProcess(Context c) {
        // Keeps only the package manager from the application context, not the passed context.
        pm = c.getApplicationContext().getPackageManager();
    }

    public KingsDetailProcess(Context c, RunningAppProcessInfo app) {
        runinfo = app;
        pm = c.getApplicationContext().getPackageManager();
    }

    public long getMemory_size() {
        return memory_size;
    }

    public void setMemory_size(long memory_size) {
        this.memory_size = memory_size;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean fg) {
        mChecked = fg;
    }

    public boolean isSystem() {
        return mSystem;
    }

    public void setSystem(boolean sys) {
        mSystem = sys;
    }

    public ApplicationInfo getAppinfo() {
        return appinfo;
    }

    public void setAppinfo(ApplicationInfo appinfo) {
        this.appinfo = appinfo;
    }

    public PackageInfo getPkginfo() {
        return pkginfo;
    }

    public void setPkginfo(PackageInfo pkginfo) {
        this.pkginfo = pkginfo;
    }

    public RunningAppProcessInfo getRuninfo() {
        return runinfo;
    }

    public void setRuninfo(RunningAppProcessInfo runinfo) {
        this.runinfo = runinfo;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void fetchApplicationInfo(KingsPackagesInfo pkg) {
        // Tries the process name first, then the first listed package. Only when pkgList is null
        // or empty does it try the part before a colon, so "com.x:remote" becomes "com.x". runinfo
        // must be non-null.
        if (appinfo == null)
            appinfo = pkg.getInfo(runinfo.processName);
        if (appinfo == null && runinfo.pkgList != null && runinfo.pkgList.length > 0)
            appinfo = pkg.getInfo(runinfo.pkgList[0]);
        else if (appinfo == null && runinfo.processName.contains(":"))
            appinfo = pkg.getInfo(runinfo.processName.substring(0, runinfo.processName.indexOf(":")));
    }

    public boolean fetchApplicationInfo(KingsPackagesInfo pkg, String packagename) {
        // Replaces any existing appinfo, even with null when the name is not found.
        appinfo = pkg.getInfo(packagename);
        return appinfo != null;
    }

    public boolean fetchApplicationInfoByProcName(KingsPackagesInfo pkg) {
        if (runinfo != null) {
            if (appinfo == null)
                appinfo = pkg.getInfo(runinfo.processName);
        }
        return appinfo != null;
    }

    public void fetchPackageInfo(String packagename) {
        // Does nothing once appinfo is set. If the package is missing, the exception is swallowed
        // and both fields keep their values.
        if (appinfo == null) {
            try {
                pkginfo = pm.getPackageInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
                appinfo = pkginfo.applicationInfo;
            } catch (NameNotFoundException e) {
            }
        }
    }

    public boolean isGoodProcess() {
        // An entry counts as usable when it has a process record, resolved app info, or both.
        return !(runinfo == null && appinfo == null);
    }

    public void whyBadProcess() {
    }

    public String getPackageName() {
        // Falls back to the process name, so runinfo must be set when appinfo is null.
        return (appinfo != null)
                ? appinfo.packageName
                : runinfo.processName;
    }

    public String getBaseActivity() {
        // Requires pkginfo to be set and to hold at least one activity.
        return pkginfo.activities[0].name;
    }

    public String getTitle() {
        // The label is loaded once and then reused. It stays null when neither appinfo nor
        // setTitle has supplied one.
        if (title == null && appinfo != null)
            title = appinfo.loadLabel(pm).toString();
        return title;
    }

    public void setTitle(String t) {
        title = t;
    }

    @Override
    public int compareTo(Object another) {
        // Entries in the same system group compare by title. Otherwise a user entry "Maps" against
        // a system entry "Clock" returns -1, so user entries sort first. Any other type of object
        // also gets -1. Both titles must be non-null.
        if (another instanceof KingsDetailProcess) {
            if (another != null) {
                if (mSystem == ((KingsDetailProcess) another).mSystem) {
                    return getTitle().compareTo(((KingsDetailProcess) another).getTitle());
                } else {
                    return mSystem
                            ? 1
                            : -1;
                }
            }
        }
        return -1;
    }

    public PackageInfo getPackageInfo(PackageManager pm, String packageName) {
        PackageInfo appInfo = null;
        try {
            // Uses the manager passed in rather than the field, and returns null when the package
            // is not installed.
            appInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
        }
        return appInfo;
    }

    public boolean isSmsPer() {
        // Checks the grant for appinfo's package, so appinfo must be resolved first.
        return pm.checkPermission(Manifest.permission.SEND_SMS, appinfo.packageName) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isNetPer() {
        return pm.checkPermission(Manifest.permission.INTERNET, appinfo.packageName) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isSystemApp(ApplicationInfo pInfo) {
        return (pInfo != null)
                ? ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                : false;
    }

    public boolean isSystemUpdateApp(ApplicationInfo pInfo) {
        return (pInfo != null)
                ? ((pInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                : false;
    }

    public boolean isUserApp(ApplicationInfo pInfo) {
        // Treats an app as a user app when its source path lies outside /system/. A null info
        // gives false.
        return (pInfo != null)
                ? (!pInfo.sourceDir.startsWith("/system/"))
                : false;
    }

    public boolean isSencondTitle() {
        return isSencondTitle;
    }

    public void setSencondTitle(boolean isSencondTitle) {
        this.isSencondTitle = isSencondTitle;
    }

}

/*
 * Reads one package's cache, code and data sizes on its own thread, calling PackageManager's
 * getPackageSizeInfo by reflection with an IPackageStatsObserver callback. The callback copies the
 * three sizes into fields and counts down the shared CountDownLatch, and a thrown exception counts
 * it down too. Callers start the thread, await the latch, then read the getters, which return 0
 * until the callback has stored values.
 */
package com.renvevia.kingscleanmaster.data;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.renvevia.kingscleanmaster.CleanMasterApplication;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

public class ReadAppSizeTread extends Thread {

    public static final String ERR_TAG = "ReadAppSizeTread.java";
    private CountDownLatch mCountDownLatch;

    private PackageManager pm;
    private String mPackageName;
    private long mCacheSize;
    private long mCodeSize;
    private long mDataSize;

    public ReadAppSizeTread(String packageName, CountDownLatch countDownLatch) {
        this.mPackageName = packageName;
        this.mCountDownLatch = countDownLatch;
        this.mCacheSize = 0L;
        this.mCodeSize = 0L;
        this.mDataSize = 0L;
    }

    public void run() {
        try {
            this.pm = CleanMasterApplication.mCommanContext.getPackageManager();
            // getPackageSizeInfo is hidden, so it is called via reflection
            Method method = this.pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(this.pm, this.mPackageName, new IPackageStatsObserver.Stub() {
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    ReadAppSizeTread.this.mCacheSize = pStats.cacheSize;
                    ReadAppSizeTread.this.mCodeSize = pStats.codeSize;
                    ReadAppSizeTread.this.mDataSize = pStats.dataSize;
                    ReadAppSizeTread.this.mCountDownLatch.countDown();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The sizes stay 0 here, and counting down keeps a waiter on the latch from blocking
            // when the reflective call fails.
            this.mCountDownLatch.countDown();
        }
    }

    public long getCacheSize() {
        return this.mCacheSize;
    }

    public long getCodeSize() {
        return this.mCodeSize;
    }

    public long getDataSize() {
        return this.mDataSize;
    }

    /**
     * Cache size is left out: e.g. code 10 MB and data 4 MB give 14 MB, however large the cache
     * is.
     */
    public long getAppSize() {
        return mCodeSize + mDataSize;
    }
}

/*
 * Holds one app's cache entry (size, icon, name, package name, version) and offers static helpers
 * that measure the data partition with StatFs and ask PackageManager to free storage.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 应用cache对象
 *
 */
public class CacheItem{
	public static final String ERR_TAG = "CacheItem.java";
	private long cacheSize;
	private Drawable icon;
	private String name;
	private String packageName;
	private String version;
	
	
	@Override
	public String toString() {
		return "CacheItem [cacheSize=" + cacheSize + ", icon=" + icon
				+ ", name=" + name + ", packageName=" + packageName
				+ ", version=" + version + "]";
	}
	public long getCacheSize() {
		return cacheSize;
	}
	public Drawable getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getVersion() {
		return version;
	}
	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	
	
	/**
	 * 通过PackageManager来清除系统缓存  
	 * @param context
	 */
	public static void clearnCrash(Context context){  
        PackageManager packageManager = context.getPackageManager();  
        try {  
            // freeStorageAndNotify is looked up by reflection; if it is missing or the call is
            // refused, the exception is caught, printed, and nothing else happens.
            Method method = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);  
            long envSize = getEnvironmentSize();  
            // Asks for free space equal to the whole partition minus one byte, more than can be
            // freed while anything is stored, so the system clears as much cache as it will. The
            // observer ignores the result.
            method.invoke(packageManager, envSize - 1, new IPackageDataObserver.Stub() {  
                @Override  
                public void onRemoveCompleted(String packageName, boolean suc) throws RemoteException {  
                } 
            });  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }  
	
	public static long getEnvironmentSize() {  
        File dataDir = Environment.getDataDirectory();  
        StatFs statFs = new StatFs(dataDir.getPath());  
        // Both values are held as long before multiplying, so large partitions do not overflow:
        // 4096 bytes times 16,000,000 blocks is 65,536,000,000, beyond the int range.
        long blockSize = statFs.getBlockSize();  
        long blockCount = statFs.getBlockCount();  
        return blockCount * blockSize;  
    } 
	
	 public static long getAvailableSize() {  
        File dataDir = Environment.getDataDirectory();  
        long size = 0;  
        // If the data directory is null, the method returns 0.
        if (dataDir != null) {  
            StatFs statFs = new StatFs(dataDir.getPath());  
            long blockSize = statFs.getBlockSize();  
            long availableBlocks = statFs.getAvailableBlocks();  
     
            size = availableBlocks * blockSize;  
        }  
        return size;  
    } 
	
}

/*
 * Keeps a phone cleaner's scan results and cleanup rules in shared static fields. It runs or
 * reloads scans for system garbage, large files and files left behind by removed apps, collects
 * per-app cache sizes, parses JSON rules from assets for cache and ad-platform junk, and deletes
 * files. Garbage and large-file lookups check the SoftCacheManager list first, then a serialized
 * file kept by LoadDataManager under an FSKEY_ constant, and scan again only when both are empty;
 * leftover-file results use only the serialized file. Synchronized static methods keep scans and
 * reads from overlapping. Totals such as mGarbageSize and mLargeFileSize are refreshed when a list
 * is rebuilt from disk or a scan finishes.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;

import com.renvevia.kingscleanmaster.common.FileOption;
import com.renvevia.kingscleanmaster.common.SoftCacheManager;
import com.renvevia.kingscleanmaster.data.MemoryStatus;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.freescan.LargeFileGarbageFsTask;
import com.renvevia.kingscleanmaster.freescan.LoadDataManager;
import com.renvevia.kingscleanmaster.freescan.SerializableObject;
import com.renvevia.kingscleanmaster.freescan.SerializableUtil;
import com.renvevia.kingscleanmaster.freescan.SystemGarbageFsTask;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.renvevia.kingscleanmaster.util.VestigeFileItem;
import com.renvevia.kingscleanmaster.util.VestigeFileUtil;
import com.renvevia.kingscleanmaster.util.VestigerResult;
import com.belvanex.sdks.optimize.KgLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptimizeDataManager {
    /**
     * Sum of the cache sizes added to mSorftCache by loadSorfCache; reset to zero there and by
     * clearnCrash.
     */
    public static long mSorfCacheSize;
    /**
     * Copied from SystemGarbageFsTask.mGarbageSize after a scan, or recomputed as the sum of item
     * sizes when the list is read back from disk.
     */
    public static long mGarbageSize;

    /**
     * Filled the same way as mGarbageSize, from LargeFileGarbageFsTask or from the large-file list
     * read from disk.
     */
    public static long mLargeFileSize;

    public static ArrayList<CacheItem> mSorftCache = new ArrayList<>();
    public static ArrayList<AdplatformItem> mAdPlatformInfoList = new ArrayList<>();
    public static ArrayList<OffCacheConfigItem> mOffCacheInfoList = new ArrayList<>();
    /**
     * Maps each accepted off-cache path to the extension blacklist of the config entry it came
     * from; all paths of one entry share the same list object.
     */
    public static Map<String, List<String>> mOffCacheFilterMap = new HashMap<String, List<String>>();
    /**
     * Keyed by the decimal string of each platform entry's hashCode(); after findAdGarbageList
     * only entries with at least one matched file remain.
     */
    public static HashMap<String, AdGarbageItem> mAdGarbageMap = new HashMap<>();

    /**
     * Evaluated once, when the class is loaded.
     */
    public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().toString();

    /**
     * volatile so that setInterupt() on another thread sees the task a running scan has published;
     * the scan sets it back to null when done.
     */
    static volatile SystemGarbageFsTask mSystemGarbageFsTask;
    static LargeFileGarbageFsTask mLargeFileGarbageFsTask;
    /**
     * Polled by doVestFileScan between its stages and set through setInterupt(boolean).
     */
    private static boolean isInterup = false;


    private static String mFileName = "cacheclear.dat";//废垃圾配置
    private static final String mConfigFileName = "fileclear3.dat";//残留配置


    /**
     * 初始化大文件扫描
     */
    public synchronized static void initLargeFileGarbage(Context context) {
        // No scan runs when external storage is not mounted, or when results already exist in
        // memory or on disk, so repeated calls do not rescan.
        if(!isSDcardExit()) {
            return;
        }
        if(hasLargeFileList()) {
            return;
        }
        mLargeFileSize=0;
        mLargeFileGarbageFsTask = new LargeFileGarbageFsTask(LoadDataManager.FSKEY_LARGEFILEGARGE);
        mLargeFileGarbageFsTask.setSoftCache(false);
        try {
            LoadDataManager.getLoadDataManager(context).scanSingleFileTask(mLargeFileGarbageFsTask);
            // The results are written to disk only when the task found at least one target.
            if (mLargeFileGarbageFsTask.getTargetListSize() > 0) {
                LoadDataManager.getLoadDataManager(context).writeSerializable(mLargeFileGarbageFsTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These steps follow the try block, so they also run when scanning or writing failed: the
        // task finishes, its static total is copied, and the task is marked interrupted before the
        // reference is dropped.
        mLargeFileGarbageFsTask.loadDataFinish();
        mLargeFileSize=LargeFileGarbageFsTask.mLargeFileSize;
        mLargeFileGarbageFsTask.setInterupter(true);
        mLargeFileGarbageFsTask=null;
    }


    /**
     * True when the in-memory list is non-empty; otherwise the answer is whether LoadDataManager
     * reports valid serialized data for the large-file key, so an empty in-memory list does not
     * count.
     */
    public static boolean hasLargeFileList(){
        ArrayList<LargeFileItem> largeFileList = (ArrayList<LargeFileItem>) SoftCacheManager.getListByKey(SoftCacheManager.KEY_OPTIMI_LARGE_FILE);
        if (largeFileList != null && largeFileList.size()>0) {
            return true;
        } else {
            return  (LoadDataManager.isDataValidate(LoadDataManager.FSKEY_LARGEFILEGARGE));
        }
    }

    /**
     * Returns the in-memory list whenever one exists, even an empty one. Otherwise it reads the
     * serialized list and recomputes mLargeFileSize, e.g. items of 10 and 25 bytes give 35. An
     * empty or unreadable disk copy is deleted and null is returned, so callers must handle null.
     */
    public synchronized static ArrayList<LargeFileItem> getLargeFileList(Context context){
        ArrayList<LargeFileItem> largeFileList = (ArrayList<LargeFileItem>) SoftCacheManager.getListByKey(SoftCacheManager.KEY_OPTIMI_LARGE_FILE);
        if (largeFileList == null ) {
            //直接，从磁盘里边去读取
            ArrayList<LargeFileItem> resultList = (ArrayList<LargeFileItem>) LoadDataManager.getLoadDataManager(context).readSerializable(LoadDataManager.FSKEY_LARGEFILEGARGE);
            if (resultList != null && resultList.size() > 0) {
                long temSize=0;
                    for(LargeFileItem item:resultList ){
                        temSize+=item.size;
                    }
               mLargeFileSize=temSize;
                return resultList;
            } else {
                LoadDataManager.deleteSeriaFile(LoadDataManager.FSKEY_LARGEFILEGARGE);//从磁盘里边读不到数据，那么。将缓存中的该文件清空
                return null;
            }
        }
        return largeFileList;
    }

    /**
     * Cache sizes are loaded only while none are held, because loadSorfCache appends without
     * clearing. This runs even without external storage, before the storage check and the check
     * for existing results.
     */
    public synchronized static void initLoadSoftGarbage(Context context) {
        if(getSoftCacheList().size()==0){
            loadSorfCache(context);
        }
        if(!isSDcardExit()) {
            return;
        }

        if(hasGabargeTotalList()) {
            return ;
        }
        mGarbageSize=0;
        // Published through the volatile field before scanning, so setInterupt() can stop this
        // scan from another thread.
        mSystemGarbageFsTask = new SystemGarbageFsTask(LoadDataManager.FSKEY_SYSTEMGARBAGE);
        mSystemGarbageFsTask.setSoftCache(true);
        try {
            LoadDataManager.getLoadDataManager(context).scanSingleFileTask(mSystemGarbageFsTask);
            if (mSystemGarbageFsTask.getTargetListSize() > 0) {
                LoadDataManager.getLoadDataManager(context).writeSerializable(mSystemGarbageFsTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the scan threw; the field is nulled last, so setInterupt() finds no
        // task once the scan is over.
        mSystemGarbageFsTask.loadDataFinish();
        mGarbageSize = SystemGarbageFsTask.mGarbageSize;
        mSystemGarbageFsTask.setInterupter(true);
        mSystemGarbageFsTask=null;
    }

    /**
     * Stops a running system-garbage scan if there is one; the isInterup flag, set by the other
     * overload, is left unchanged.
     */
    public static void setInterupt() {
        // Read once: the scan sets the field to null when it finishes.
        SystemGarbageFsTask task = mSystemGarbageFsTask;
        if(task!=null){ task.setInterupter(true);}
    }


    /**
     * Drops only the in-memory garbage list; the serialized copy and mGarbageSize are left as they
     * are.
     */
    public static void  clearSoftCache(){
        SoftCacheManager.removeListByKey(SoftCacheManager.KEY_OPTIMI_GARBAGE_TOTAL);
    }

    /**
     * Resets the in-memory list, the size total and the serialized file for system garbage
     * together.
     */
    public static void clear() {
        SoftCacheManager.removeListByKey(SoftCacheManager.KEY_OPTIMI_GARBAGE_TOTAL);
        mGarbageSize=0L;
        LoadDataManager.deleteSeriaFile(LoadDataManager.FSKEY_SYSTEMGARBAGE);
    }

    /**
     * Same two-step check as hasLargeFileList, for the system-garbage key.
     */
    public static boolean hasGabargeTotalList(){
        ArrayList<GarbageItem> gabargeList = (ArrayList<GarbageItem>) SoftCacheManager.getListByKey(SoftCacheManager.KEY_OPTIMI_GARBAGE_TOTAL);
        if (gabargeList != null && gabargeList.size()>0) {
            return true;
        } else {
            return  (LoadDataManager.isDataValidate(LoadDataManager.FSKEY_SYSTEMGARBAGE));
        }
    }

    /**
     * Mirrors getLargeFileList for system garbage: memory first, then disk with mGarbageSize
     * recomputed, and null with the disk file deleted when nothing can be read.
     */
    public synchronized static ArrayList<GarbageItem> getGabargeTotalList(Context context) {
            ArrayList<GarbageItem> gabargeList = (ArrayList<GarbageItem>) SoftCacheManager.getListByKey(SoftCacheManager.KEY_OPTIMI_GARBAGE_TOTAL);
            if (gabargeList == null) {
                ArrayList<GarbageItem> resultList = (ArrayList<GarbageItem>) LoadDataManager.getLoadDataManager(context).readSerializable(LoadDataManager.FSKEY_SYSTEMGARBAGE);
                if (resultList != null && resultList.size() > 0) {
                    long temSize=0;
                    for(GarbageItem item:resultList ){
                        temSize+=item.size;
                    }
                    mGarbageSize=temSize;
                    return resultList;
                } else {
                    LoadDataManager.deleteSeriaFile(LoadDataManager.FSKEY_SYSTEMGARBAGE);//从磁盘里边读不到数据，那么。将缓存中的该文件清空
                    return null;
                }
            }
            return gabargeList;
    }

    public static boolean isInterupt() {
        return isInterup;
    }

    /**
     * Sets the flag that doVestFileScan polls; while it is true every call returns an empty list
     * at once, and it stays set until reset here.
     */
    public static void setInterupt(boolean isInterup) {
        OptimizeDataManager.isInterup = isInterup;
    }

    /**
     * Returns leftover-file items from a full scan, from a merge of special-config results with
     * stored common results, or from the stored results alone, and saves the outcome under
     * FSKEY_VESTFIlE. The isInterup flag is checked between costly steps, and an interrupted call
     * returns an empty list without saving.
     */
    public synchronized static List<VestigeFileItem> doVestFileScan(Context context) {
        if (isInterup) {
            return Collections.emptyList();
        } else {

            List<VestigeFileItem> mVecVestigeFile = null;
            // True only when the first-write preference is set and valid serialized data already
            // exists; later it triggers recomputing each item's install flag.
            boolean isFreeScanData = false;
            if (PreferencesData.isFirstWriteRemantFile(context)) {
                if (LoadDataManager.isDataValidate(LoadDataManager.FSKEY_VESTFIlE)) {
                    isFreeScanData = true;
                }
            }

            // The stored results are discarded once, while the config-upgrade preference is unset;
            // isFreeScanData was decided before this deletion.
            if (!PreferencesData.getFileClearConfigUpgrade(context)) {//需要更新
                LoadDataManager.deleteSeriaFile(LoadDataManager.FSKEY_VESTFIlE);
                PreferencesData.setFileClearConfigUpgrade(context, true);
            }

            boolean specialConfig = VestigeFileUtil.isSpecialConfigReady(context);
            if (isInterup) {
                return Collections.emptyList();
            }

            // The special-config path runs only when there is no earlier merged data. A fresh full
            // scan is merged with any stored common results, and the first-write flag is set only
            // when such a merge took place.
            if (!isFreeScanData && specialConfig) {
                KgLog.d("wtf", "specialConfig");
                //更新最新配置
                VestigeFileUtil.reloadData(context);
                mVecVestigeFile = VestigeFileUtil.getInstance(context).checkVestige(VestigeFileUtil.clearAll);

                if (hasVestFileList()) {
                    KgLog.d("wtf", "doMergeVestigeFile");
                    //合并通用定义残留文件的扫描结果
                    List<VestigeFileItem> commonResult = getVestFileList(context);
                    VestigeFileUtil.doMergeVestigeFile(mVecVestigeFile, commonResult);
                    PreferencesData.setFirstWriteRemantFile(context, true);
                }
                if (isInterup) {
                    return Collections.emptyList();
                }
            } else {
                //读取通用的残留文件磁盘数据
                //说明此前没有保存过
                if(!PreferencesData.getFileClearConfigUpgrade2(context)){
                    // Until a result has been saved once, meaning the second upgrade preference is
                    // unset, a full scan runs; after that the stored list is reused, and a scan
                    // happens only when nothing valid is stored.
                    mVecVestigeFile = VestigeFileUtil.getInstance(context).checkVestige(VestigeFileUtil.clearAll);
                }else{
                    if(hasVestFileList()){//已有通用配置缓存
                        KgLog.d("wtf", "common has cache");
                        mVecVestigeFile = getVestFileList(context);
                    }else{//无通用配置缓存，重新扫描
                        KgLog.d("wtf", "common no cache");
                        mVecVestigeFile = VestigeFileUtil.getInstance(context).checkVestige(VestigeFileUtil.clearAll);
                        SerializableObject object = new SerializableObject(LoadDataManager.FSKEY_VESTFIlE, mVecVestigeFile);
                        SerializableUtil.writeObject(LoadDataManager.FSKEY_VESTFIlE, object);
                    }
                }
            }
            // A null result becomes an immutable empty list, which is returned without being
            // saved.
            if (mVecVestigeFile == null) {
                mVecVestigeFile = Collections.emptyList();
            } else {
                // Install flags are recomputed against the packages installed now: 1 when the
                // item's package is installed, 0 otherwise, e.g. an item whose app was removed
                // goes from 1 to 0.
                if (isFreeScanData) {
                    Iterator<VestigeFileItem> it = mVecVestigeFile.iterator();
                    List<ApplicationInfo> mAppList = context.getPackageManager().getInstalledApplications(0);
                    // Used only as a set of package names for containsKey lookups.
                    Map<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < mAppList.size(); i++) {
                        if (mAppList.get(i).packageName != null) {
                            map.put(mAppList.get(i).packageName, mAppList.get(i).packageName);
                        }
                    }
                    while (it.hasNext()) {
                        VestigeFileItem elem = it.next();
                        if (map.containsKey(elem.filePackage)) {
                            elem.install = 1;
                        } else {
                            elem.install = 0;
                        }
                    }
                    map.clear();
                }

                if (isInterup) {
                    return Collections.emptyList();
                }

                //保存通用配置缓存
                SerializableObject object = new SerializableObject(LoadDataManager.FSKEY_VESTFIlE, mVecVestigeFile);
                // Saving sets the second upgrade preference, so later calls without special config
                // reuse this stored list instead of scanning.
                SerializableUtil.writeObject(LoadDataManager.FSKEY_VESTFIlE, object);
                PreferencesData.setFileClearConfigUpgrade2(context,true);
            }
            return mVecVestigeFile;
        }
    }

    /**
     * Checks only the serialized copy, because leftover results are not kept in SoftCacheManager.
     */
    public static boolean hasVestFileList() {
        return LoadDataManager.isDataValidate(LoadDataManager.FSKEY_VESTFIlE);
    }

    /**
     * Reads the stored leftover list and checks it against the file system, since files may have
     * been removed since the scan. Never returns null: an empty or unreadable copy is deleted and
     * a new empty list is returned.
     */
    public synchronized static ArrayList<VestigeFileItem> getVestFileList(Context context) {
        //直接，从磁盘里边去读取
        ArrayList<VestigeFileItem> resultList = (ArrayList<VestigeFileItem>) LoadDataManager.getLoadDataManager(context).readSerializable(LoadDataManager.FSKEY_VESTFIlE);
        if (resultList != null && resultList.size() > 0) {
            //重新计算文件大小和判断文件是否存在
            for (VestigeFileItem item : resultList) {
                // Each item's fileSize is rebuilt as the sum of its results' fileSize; the
                // rfileSize of retained files is not added to it.
                Iterator<VestigerResult> vit = item.vestigerResult.iterator();
                item.fileSize = 0L;
                while (vit.hasNext()) {
                    VestigerResult result = vit.next();
                    result.fileSize = 0L;
                    // Paths that no longer exist are removed and the rest are summed, e.g.
                    // existing files of 100 and 50 bytes plus one missing path give fileSize 150
                    // and two remaining paths; retainFiles is handled the same way into rfileSize.
                    if (result.cfiles.size() > 0) {
                        Iterator<String> it = result.cfiles.iterator();
                        while (it.hasNext()) {
                            String path = it.next();
                            File file = new File(path);
                            if (file.exists()) {
                                result.fileSize += file.length();
                            } else {
                                it.remove();
                            }
                        }
                    }

                    result.rfileSize = 0L;
                    if (result.retainFiles.size() > 0) {
                        Iterator<String> it = result.retainFiles.iterator();
                        while (it.hasNext()) {
                            String path = it.next();
                            File file = new File(path);
                            if (file.exists()) {
                                result.rfileSize += file.length();
                            } else {
                                it.remove();
                            }
                        }
                    }
                    item.fileSize += result.fileSize;
                    // A result with no cleanable or retained bytes left is dropped, including one
                    // whose remaining files are all zero bytes; an item can end up with an empty
                    // vestigerResult list.
                    if (result.fileSize == 0 && result.rfileSize == 0) {
                        vit.remove();
                    }
                }
            }
        } else {
            LoadDataManager.deleteSeriaFile(LoadDataManager.FSKEY_VESTFIlE);//从磁盘里边读不到数据，那么。将缓存中的该文件清空
            resultList = new ArrayList<>();
        }
        return resultList;
    }


    /**
     * Removes stored items whose results are all gone and saves only when something was removed:
     * the file is rewritten, or deleted when no item is left. The pruning done while reading
     * reaches disk only through that same write.
     */
    public static void deleteCommonVestigeResult(Context context) {
        ArrayList<VestigeFileItem> common = getVestFileList(context);
        Iterator<VestigeFileItem> it = common.iterator();
        boolean change = false;
        while (it.hasNext()) {
            VestigeFileItem item = it.next();
            if (item.vestigerResult.isEmpty()) {
                it.remove();
                change = true;
            }
        }
        if(change){
            if(common.isEmpty()){
                LoadDataManager.deleteSeriaFile(LoadDataManager.FSKEY_VESTFIlE);
            }else{
                //保存通用配置缓存
                SerializableObject object = new SerializableObject(LoadDataManager.FSKEY_VESTFIlE, common);
                SerializableUtil.writeObject(LoadDataManager.FSKEY_VESTFIlE, object);
            }
       }
    }


    /**
     * Returns the shared static list itself, which clearnCrash empties through this getter; the
     * two getters below return their shared structures the same way.
     */
    public static ArrayList<CacheItem> getSoftCacheList() {

        return mSorftCache;
    }


    public static ArrayList<AdplatformItem> getAdGabargeList() {

        return mAdPlatformInfoList;
    }

    public static HashMap<String, AdGarbageItem> getAdGabargeMap() {
        return mAdGarbageMap;
    }

    //广告垃圾总空间
    public static long getAdGabargeSize() {
        // Adds up the size of every entry in the ad garbage map; an empty or null map gives 0.
        long result = 0;
        if (mAdGarbageMap != null) {
            Iterator<AdGarbageItem> it = mAdGarbageMap.values().iterator();
            while (it.hasNext()) {
                AdGarbageItem item = it.next();
                result += item.size;
            }
            return result;
        } else {
            return result;
        }
    }

    /*****************************废垃圾数据扫描部分***********************************************************************************************************/
    public static int readMemoryStatus(Context context) {
        // Free RAM percentage as the complement of the used one, e.g. 68 percent used gives 32.
        int usedPercent = MemoryStatus.getUsedRamPercent(context);
        return (100 - usedPercent);
    }

    /**
     * Adds a CacheItem for each launchable app whose cache size from MemoryStatus is positive;
     * apps without a launch intent are skipped. The list is appended to, not cleared, so a second
     * call duplicates entries, while mSorfCacheSize is reset and counts only the current pass.
     */
    public static void loadSorfCache(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> mAppList = pm.getInstalledApplications(0);
        mSorfCacheSize = 0;
        for (int i = 0; i < mAppList.size(); i++) {
            try {
                if (((mAppList.get(i)).packageName != null) && (pm.getLaunchIntentForPackage(mAppList.get(i).packageName) != null)) {
                    PackageInfo pi = pm.getPackageInfo(mAppList.get(i).packageName, 0);
                    String name = mAppList.get(i).loadLabel(pm).toString();
                    long csize = 0;
                    csize = MemoryStatus.getCacheSize(pi.packageName);
                    if (csize > 0) {
                        CacheItem item = new CacheItem();
                        item.setCacheSize(csize);
                        item.setName(name);
                        item.setPackageName(pi.packageName);
                        item.setVersion(pi.versionName);
                        mSorftCache.add(item);
                        mSorfCacheSize += csize;
                    }
                }
            } catch (Exception e) {
                // A failure for one app is logged and the loop moves on to the next app.
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks PackageManager to free storage through freeStorageAndNotify(long,
     * IPackageDataObserver), looked up by reflection when the method runs.
     */
    public static void clearnCrash(Context context) {
        PackageManager pm = context.getPackageManager();
        Method freeStorage = null;
        try {
            freeStorage = pm.getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
            // The amount asked for is one byte less than the whole data partition, e.g. a
            // partition of 32,000,000,000 bytes gives 31,999,999,999.
            long requestedSize = getEnvironmentSize() - 1;
            // The observer ignores its callback, so neither completion nor success is checked.
            IPackageDataObserver.Stub stub = new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded)
                        throws RemoteException {
                }
            };
            freeStorage.invoke(pm, requestedSize, stub);
            // The list and total are cleared right after the call, without waiting for the
            // observer; an exception, such as the method not being found, leaves them unchanged.
            getSoftCacheList().clear();
            mSorfCacheSize = 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Size of the data partition as block count times block size, both widened to long before
     * multiplying, e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000; 0 when there is no data
     * directory.
     */
    public static long getEnvironmentSize() {
        File dataDir = Environment.getDataDirectory();
        long size;
        if (dataDir == null)
            size = 0L;
        else {
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            size = blockCount * blockSize;
        }
        return size;
    }


    /**
     * True only when the path existed and is gone afterwards; a missing path gives false, and a
     * non-empty directory stays because File.delete does not recurse.
     */
    public static boolean deleteFileFromPath(String mPath) {
        boolean mflag = false;
        File mfile = new File(mPath);
        if (mfile.exists()) {
            mfile.delete();
            mflag = true;
        }
        if (mfile.exists()) {
            mflag = false;
        }
        return mflag;
    }

    /**
     * Deletes each path in turn and ignores the result for each; the Set overload below does the
     * same.
     */
    public static void deleteFilesFrom(List<String> paths) {

        for (String path : paths) {
            deleteFileFromPath(path);
        }
    }

    public static void deleteFilesFrom(Set<String> paths) {

        for (String path : paths) {
            deleteFileFromPath(path);
        }
    }

    /**
     * 解析json
     */
    private static void parseJsonAdPla(String jsonString) {
        // Appends one AdplatformItem per element of the adclear array to mAdPlatformInfoList
        // without clearing it first; a null string, as from a failed config read, adds nothing.
        if (jsonString == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray jsonAdClearArray = json.getJSONArray("adclear");
            JSONArray jsonPathArray = null;
            for (int j = 0; j < jsonAdClearArray.length(); j++) {
                json = (JSONObject) jsonAdClearArray.opt(j);
                AdplatformItem item = new AdplatformItem(json.getString("platfrom"));
                try {
                    jsonPathArray = json.getJSONArray("paths");
                } catch (Exception e) {
                    //没有paths时沿用上一项的paths
                    if (jsonPathArray == null) {
                        continue;
                    }
                }
                // Each element of the path array needs both path and exts; a missing key throws to
                // the outer catch, which ends parsing and keeps the items already added.
                for (int i = 0; i < jsonPathArray.length(); i++) {
                    JSONObject json2 = (JSONObject) jsonPathArray.opt(i);

                    String path = json2.getString("path");
                    // Empty paths are not stored, but their exts are still read, so exts gathers
                    // the extensions of all paths of the entry.
                    if (path != null && path.length() > 0) {
                        item.paths.add(path.trim());
                    }

                        JSONArray jsonPathArray_ = json2.getJSONArray("exts");
                        for (int k = 0; k < jsonPathArray_.length(); k++) {
                            String ext = (String) jsonPathArray_.opt(k);
                            if (ext != null && ext.length() > 0) {
                                item.exts.add(ext.trim());
                            }
                        }
                }

                mAdPlatformInfoList.add(item);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 解析json
     */
    private static void parseJsonOffcacheConfig(String jsonString) {
        // Rebuilds mOffCacheInfoList from the cacheclear array; mOffCacheFilterMap is not cleared
        // here, so the same path is overwritten and other paths pile up across calls.
        if (jsonString == null) {
            return;
        }
        try {
            mOffCacheInfoList.clear();

            JSONObject json = new JSONObject(jsonString);
            JSONArray jsonAdClearArray = json.getJSONArray("cacheclear");
            JSONArray jsonPathArray = null;
            for (int j = 0; j < jsonAdClearArray.length(); j++) {
                json = (JSONObject) jsonAdClearArray.opt(j);
                OffCacheConfigItem item = new OffCacheConfigItem(json.getString("pname"));
                item.name = json.getString("ntitle");
                try {
                    jsonPathArray = json.getJSONArray("paths");
                    // softName is read only after paths succeeds, so an entry that reuses the
                    // earlier paths array leaves softName unset by this method.
                    item.softName = json.getString("name");
                } catch (Exception e) {
                    //没有paths时沿用上一项的paths
                    if (jsonPathArray == null) {
                        continue;
                    }
                }
                for (int i = 0; i < jsonPathArray.length(); i++) {
                    JSONObject json2 = (JSONObject) jsonPathArray.opt(i);
                    String path = json2.getString("path");
                    if (path == null) {
                        continue;
                    } else {
                        path = path.trim();
                        // Only trimmed paths longer than seven characters are kept, e.g. /sdcard
                        // (seven) is dropped and /sdcard/a is kept; a dropped path's exts are not
                        // read.
                        if (path.length() > 7) {
                            if (path != null && path.length() > 0) {
                                item.paths.add(path);
                            }

                            JSONArray jsonPathArray_ = json2.getJSONArray("exts");
                            for (int k = 0; k < jsonPathArray_.length(); k++) {
                                String ext = (String) jsonPathArray_.opt(k);
                                if (ext != null && ext.length() > 0) {
                                    item.blackExts.add(ext.trim());
                                }
                            }
                            // All paths of one entry map to the same blackExts list, so each
                            // path's filter holds the extensions of every accepted path of that
                            // entry, including ones added later.
                            mOffCacheFilterMap.put(path, item.blackExts);
                        }
                    }
                }
                mOffCacheInfoList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取assert下文件内容
     */
    public static String readFileFromAsset(Context context, String fileName) {
        // Opens the named asset and passes the stream to SystemUtil.getXXmmFile together with
        // mFileName; returns null when the asset cannot be opened or read.
        String ret = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName, Context.MODE_PRIVATE);
            ret = SystemUtil.getXXmmFile(is, mFileName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static void loadOffCacheConfig(Context context) {
        // Parses the cache-clear asset only while the list is empty, so after freeOffCacheList the
        // next call parses it again.
        if(mOffCacheInfoList.size()==0){
        String json = readFileFromAsset(context, mFileName);
        parseJsonOffcacheConfig(json);
         }
    }

    public static List<OffCacheConfigItem> getOffCacheConfigItem() {
        return mOffCacheInfoList;
    }

    /**
     * Empties both off-cache structures, so loadOffCacheConfig treats the config as not loaded.
     */
    public static void freeOffCacheList() {
        mOffCacheFilterMap.clear();
        mOffCacheInfoList.clear();
    }

    public static String readConfigFile(Context context) {
        // Makes sure FileOption.mDataPath exists, copies the config asset there with
        // FileOption.copyFileFromAssets, then reads the copy through SystemUtil.getXXmmFile;
        // returns null when it cannot be opened or read.
        String ret = null;
        InputStream is = null;
        File files = new File(FileOption.mDataPath);
        if (!files.exists()) {
            Log.d("devtag", "OptimizeDataManager ------ readConfigFile--------------------mkdirs:");
            files.mkdirs();
        }
        FileOption.copyFileFromAssets(context, mConfigFileName, FileOption.mDataPath + mConfigFileName, false);
        try {
            is = new FileInputStream(FileOption.mDataPath + mConfigFileName);
            ret = SystemUtil.getXXmmFile(is, mConfigFileName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 加载广告平台数据
     */
    public static void loadAdPlatformGarbage(Context context) {
        // The config must be parsed before the scan, since findAdGarbageList walks
        // mAdPlatformInfoList; each step runs only while its structure is empty, so later calls
        // reuse earlier results.
        readAdPlatformInfoFromFile(context);
        if (getAdGabargeMap().size() == 0) {
            findAdGarbageList();
        }

    }

    private static void readAdPlatformInfoFromFile(Context context) {
        if (getAdGabargeList().size() == 0) {
            String configFile = readConfigFile(context);
            parseJsonAdPla(configFile);
        }

    }

    /**
     * Overwrites the file at the fixed path with the string's bytes in the default charset and
     * creates it if missing; when the parent directory is missing, creation fails and the
     * exception is logged.
     */
    private static void writeFile(String content) {
        content.getBytes();
        try {
            File file = new File("/mnt/sdcard/_devuser/0/json.txt");
            if (!file.exists()) {
                boolean createNewFileSuccess = file.createNewFile();
                KgLog.e("devtag", "writeFile -----createNewFileSuccess: "+createNewFileSuccess);
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
            KgLog.e("devtag2", "*****save file****" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HashMap<String, String> readContentFromAsset(Context context, String fileName) {
        // Builds a set-like map in which each trimmed line is both key and value, so duplicate
        // lines become one entry; on an I/O error the lines read so far are returned.
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            InputStream is = context.getAssets().open(fileName, Context.MODE_PRIVATE);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line = in.readLine();
            while (line != null) {
                line = line.trim();
                map.put(line, line);
                line = in.readLine();
            }
            is.close();
            in.close();
            return map;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * 从输入流读取信息
     */
    private static final synchronized void readFileOnLine(InputStream is, ArrayList<String> list) throws IOException {
        // Appends every line, trimmed, to the caller's list and closes the given stream at the
        // end.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = in.readLine();
        while (line != null) {
            list.add(line.trim());
            line = in.readLine();
        }
        is.close();
        in.close();
    }

    /**
     * 查找广告文件垃圾
     */
    private static void findAdGarbageList() {
        // Fills mAdGarbageMap from the parsed platform list: each entry's paths are scanned
        // recursively and the matching files are added to that entry's AdGarbageItem.
        ArrayList<AdplatformItem> mAdPlatformInfoList = getAdGabargeList();
        for (int i = 0; i < mAdPlatformInfoList.size(); i++) {
            AdplatformItem info = mAdPlatformInfoList.get(i);
            // An item already stored under the same key is reused and extended rather than
            // replaced.
            AdGarbageItem item = mAdGarbageMap.get(info.hashCode() + "");
            if (item != null) {
                item.hashCode = info.hashCode();
            }

            if (item == null) {
                item = new AdGarbageItem();
                item.name = info.name;
                item.hashCode = info.hashCode();
                mAdGarbageMap.put(info.hashCode() + "", item);
            }
            for (int j = 0; j < info.paths.size(); j++) {
                File file = new File(info.paths.get(j));
                findAdGarageFile(file, item, info.exts);
            }
            // Platforms with no matching files are removed, so the map holds only entries with
            // something to clean.
            if (item.adItemList.size() == 0) {
                mAdGarbageMap.remove(info.hashCode() + "");
            }
        }
    }



    /**
     * Walks a directory tree depth first, adding each regular file whose name passes isNeedAdd and
     * adding its length to item.size; a path that is missing or not a directory adds nothing.
     */
    private static void findAdGarageFile(File file, AdGarbageItem item, List<String> exts) {
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File subfile : files) {
                if (subfile.isFile()) {
                    if (isNeedAdd(exts, subfile.getName())) {
                        item.adItemList.add(subfile.getAbsolutePath());
                        item.size += subfile.length();
                    }
                } else {
                    findAdGarageFile(subfile, item, exts);
                }
            }
        }
    }

    /**
     * Matches by name suffix: an empty list accepts every file and blank entries are ignored, e.g.
     * a list holding .log accepts a.log but not a.txt, and a list of only blanks accepts nothing.
     */
    public static boolean isNeedAdd(List<String> exts, String fileName) {
        if (exts.size() > 0) {
            for (int i = 0; i < exts.size(); i++) {
                String ext = exts.get(i).trim();
                if (!ext.equals("")) {
                    if (fileName.endsWith(ext)) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }


    /**
     * 判断文件是否存在
     */
    public static boolean isFileExist(String path) {
        File destDir = new File(path);
        return destDir.exists();
    }

    /**
     * 判断sdcard是否存在
     */
    public static boolean isSDcardExit() {
        // Storage counts as present only in state MEDIA_MOUNTED; read-only mounts and every other
        // state give false.
        boolean result = false;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            result = true;
        }
        return result;
    }

}

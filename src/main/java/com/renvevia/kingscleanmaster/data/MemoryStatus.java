/*
 * Static helpers that measure device storage, RAM and CPU load, and format byte counts for
 * display. Storage sizes come from StatFs as block count times block size. They cover the data
 * partition, primary external storage, a given path, or every mounted volume found through
 * StorageManager by reflection. The external-storage and volume queries return ERROR (-1) when
 * external storage isn't mounted. RAM comes from ActivityManager and the first line of
 * /proc/meminfo, and CPU load from the change in /proc/stat counters between calls, kept in the
 * shared static fields usage, total and idle.
 */
package com.renvevia.kingscleanmaster.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.storage.StorageVolume;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class MemoryStatus {

    public static final String ERR_TAG = "MemoryStatus.java";
    // 要检测的最小存储空间，50MB
    private static final int MIN_STORAGE_SPACE_SIZE = 50 * 1024 * 1024;
    /**
     * Returned instead of a size when external storage isn't mounted; summing or formatting it
     * without a check gives -1 or "-1B".
     */
    static final int ERROR = -1;

    /**
     * These fields hold the previous /proc/stat sample for getCPU, so each call reports the load
     * since the last call; the first call compares against zero and so covers the time since boot.
     */
    static double usage = 0.0;
    static long total = 0L;
    static long idle = 0L;

    public static boolean externalMemoryAvailable() {

        // True only for the exact MEDIA_MOUNTED state, so a read-only mount counts as unavailable.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 
     * @Description: 获取手机可以使用的内部内存大小
     * @return: long
     */
    public static long getAvailableInternalMemorySize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        // Block size and count are held in longs before they are multiplied, so a large partition
        // doesn't overflow int: 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes, which
        // is above the int maximum.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    /**
     * 
     * @Description: 获取手机的内部内存the size of the flash memory in bytes
     * @return: long
     */
    public static long getTotalInternalMemorySize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        return totalBlocks * blockSize;
    }

    /**
     * 
     * @Description: 检测手机存储空间是否过小
     * 
     *               说明:
     * 
     *               <pre>
     * 1、手机存储总容量大于250M: 如果现有的存储空间小于50M则为过小；
     * 2、手机存储总容量小于等于250M: 如果现有的存储空间小于总空间的20%则为过小。
     * </pre>
     * 
     * @return: boolean
     */
    public static boolean isPhoneStorageSpaceIsTooSmall() {

        // The limit is the smaller of 50 MB and 20% of total internal storage, and it is compared
        // against free internal space. For example, 200 MB total gives a 40 MB limit, while 1 GB
        // total keeps the 50 MB limit.
        long twentyPercentSpaceSize = (long) (getTotalInternalMemorySize() * 0.2);
        if (twentyPercentSpaceSize >= MIN_STORAGE_SPACE_SIZE) {
        	// Free space exactly equal to the limit counts as enough, so the method returns false.
        	if(getAvailableInternalMemorySize()>=MIN_STORAGE_SPACE_SIZE)
        		return false;
        	else
        		return true;
        } else {
        	if(getAvailableInternalMemorySize()>=twentyPercentSpaceSize)
        		return false;
        	else
        		return true;
        }
    }

    /**
     * 
     * @Description: 获取手机外部可用容量大小
     * @return: long
     */
    public static long getAvailableExternalMemorySize() {

        long size;
        // Queries the primary external storage directory only when it is mounted; otherwise
        // returns ERROR.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        } else {
            size = ERROR;
        }

        return size;
    }

    /**
     * 
     * @Description: 获取手机外部总的容量大小
     * @return: long
     */
    public static long getTotalExternalMemorySize() {

        long size;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = totalBlocks * blockSize;
        } else {
            size = ERROR;
        }

        return size;
    }
    
    /**
     * 
     * @Description:根据路径检测总存储
     * @return: long
     */
    public static long getTotalExternalMemorySize(String aPath) {

        long size;
        // Unlike the no-argument versions, this method and getAvailableExternalMemorySize(String)
        // do no mount check and query whatever path they are given.
        StatFs stat = new StatFs(aPath);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        size = totalBlocks * blockSize;
        return size;
    }
    
    /**
     * 
     * @Description:根据路径检测可用存储
     * @return: long
     */
    public static long getAvailableExternalMemorySize(String aPath) {

        long size;
        StatFs stat = new StatFs(aPath);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        size = availableBlocks * blockSize;
        return size;
    }

    /**
     * 
     * @Description: 格式化文件Size成MB
     * @return: String
     */
    public static String formatMSize(long size) {
        NumberFormat df = NumberFormat.getNumberInstance();
        df.setMaximumFractionDigits(2);
        StringBuffer buffer = new StringBuffer();
        // The MB value is cast to long before formatting, which truncates it to whole megabytes:
        // 1,572,864 bytes is 1.5 MB and prints as "1". The default number format adds grouping, as
        // in "2,048".
        buffer.append(df.format((long) ((double) size / (1024 * 1024))));
        return buffer.toString();
    }

    /**
     * 
     * @Description: 格式化文件Size成B,K,M,G
     * @return: String
     */
    public static String formatSize(long size) {
        return formatSize2(size, 2);
    }
    
    /**
     * 
     * @Description: 格式化文件Size成B,K,M,G
     * @return: String
     */
    public static String formatSize2(long size, int fractionDigits) {
        NumberFormat df = NumberFormat.getNumberInstance();
        df.setMaximumFractionDigits(fractionDigits);
        StringBuffer buffer = new StringBuffer();
        // The unit thresholds are decimal (1000, 1,024,000, 1,048,576,000) but the divisors are
        // powers of 1024, so 1000 bytes prints as "0.98K". Negative input such as ERROR falls into
        // the byte branch and prints as "-1B".
        if (size < 1000) {// 1KB
            buffer.append(size);
            buffer.append("B");
        } else if (size < 1024000) {// 1MB
            buffer.append(df.format((double) size / 1024));
            buffer.append("K");
        } else if (size < 1048576000) {// 1GB
            buffer.append(df.format((double) size / (1024 * 1024)));
            buffer.append("M");
        } else {
            buffer.append(df.format((double) size / (1024 * 1024 * 1024)));
            buffer.append("G");
        }
        return buffer.toString();
    }

    public static String formatSize(double size, int digits) {
        NumberFormat df = NumberFormat.getNumberInstance();
        // This overload uses no fraction digits for K and one for M and G, and appends the raw
        // double for small sizes: 512 gives "512.0B" and 1,572,864 gives "1.5M".
        df.setMaximumFractionDigits(0);
        StringBuffer buffer = new StringBuffer();
        if (size < 1000) {// 1KB
            buffer.append(size);
            buffer.append("B");
        } else if (size < 1024 * 1000) {// 1MB
            buffer.append(df.format(size / 1024));
            buffer.append("K");
        } else if (size < 1024 * 1024 * 1000) {// 1GB
            df.setMaximumFractionDigits(1);
            buffer.append(df.format(size / (1024 * 1024)));
            buffer.append("M");
        } else {
            df.setMaximumFractionDigits(1);
            buffer.append(df.format(size / (1024 * 1024 * 1024)));
            buffer.append("G");
        }
        return buffer.toString();
    }

    public static long getAvailableRam(Context ctx) {// 返回的单位是 bytes

        ActivityManager activityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);

        return outInfo.availMem;
    }

    public static int getUsedRamPercent(Context ctx) {
        float avaram = getAvailableRam(ctx);
        float totalram = getTotalRam();
        float usedram = totalram - avaram;
        // The used share is truncated to a whole percent: 4 GB total with 1 GB available gives 75.
        // If /proc/meminfo could not be read, the total is 0 and the float division gives negative
        // infinity, which the cast turns into Integer.MIN_VALUE.
        int res = (int) (usedram / totalram * 100);
        return res;
    }

    public static float getUsedRam(Context ctx) {
        float avaram = getAvailableRam(ctx);
        float totalram = getTotalRam();
        float usedram = totalram - avaram;
        return usedram;
    }

    public static long getTotalRam() {// 读取手机总内存的方法
        String memInfoPath = "/proc/meminfo";
        long totalRam = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            String memInfo = bufferedReader.readLine();
            if (memInfo != null) {
                // Assumes the first line is the MemTotal entry, such as "MemTotal:  3915776 kB".
                // Its second whitespace-separated token is in kB and is multiplied by 1024 to give
                // bytes. An IOException leaves the result at 0.
                totalRam = Long.parseLong(memInfo.split("\\s+")[1]) * 1024;
            }
            bufferedReader.close();
        } catch (IOException e) {
        }
        return totalRam;
    }

    // 读取包名缓存大小
    public final static long getCacheSize(String name) {

        long cachesize = 0;
        // The latch starts at one and is passed only to the reader thread, so await blocks the
        // calling thread until that thread counts it down. An interrupt returns 0.
        CountDownLatch cachecountDownLatch = new CountDownLatch(1);
        ReadAppSizeTread thread = new ReadAppSizeTread(name,
                cachecountDownLatch);
        thread.start();
        try {

            // 等待读取线程countDown()后再继续
            cachecountDownLatch.await();
            cachesize = thread.getCacheSize();

        } catch (InterruptedException e) {
            e.printStackTrace();

        }
        return cachesize;

    }

    // 读取包名大小APP Size

    public final static long getAppSize(String name) {

        long datasize = 0;
        // Same handshake as getCacheSize, but it reads the thread's app size instead of its cache
        // size.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        ReadAppSizeTread thread = new ReadAppSizeTread(name, countDownLatch);
        thread.start();
        try {

            // 等待读取线程countDown()后再继续
            countDownLatch.await();
            datasize = thread.getAppSize();

        } catch (InterruptedException e) {
            e.printStackTrace();

        }
        return datasize;

    }

    // 查机CPu占有用
    public static double getCPU() {

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);

            String load = reader.readLine();
            reader.close();

            if (load != null) {
                // The aggregate line reads "cpu  user nice system idle ..." with two spaces after
                // "cpu". Splitting on a single space therefore leaves toks[1] empty, puts user,
                // nice and system in toks[2..4], and puts idle in toks[5].
                String[] toks = load.split(" ");

                long currTotal = Long.parseLong(toks[2])
                        + Long.parseLong(toks[3]) + Long.parseLong(toks[4]);
                long currIdle = Long.parseLong(toks[5]);
                // Busy share of the ticks since the previous call: if busy ticks grew by 100 and
                // idle ticks by 300, usage is 100 × 100 / 400 = 25. With no new ticks both deltas
                // are 0 and the float division yields NaN.
                usage = ((currTotal - total) * 100.0f / ((currTotal - total) + (currIdle - idle)));
                // Saving the sample after computing usage makes the next call measure only the
                // interval between the two calls.
                total = currTotal;
                idle = currIdle;

                return usage;
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0.0d;
    }

    // 获取文件可用内存
    public static long getAvailMemorySize(String path) {
        long size;
        // The mount check concerns primary external storage, not the given path, so even an
        // internal path yields ERROR when external storage is unmounted.
        if (externalMemoryAvailable()) {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        } else {
            size = ERROR;
        }

        return size;
    }
    
    

    // 获取文件总内存
    public static long getTotalMemorySize(String path) {

        long size;
        if (externalMemoryAvailable()) {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = totalBlocks * blockSize;
        } else {
            size = ERROR;
        }

        return size;
    }

    // 获取可用存储空间
    public static long getAvailableStorageMemorySize(Context ctx) {

        long size;
        if (externalMemoryAvailable()) {
            ArrayList<StorageVolume> list = getStorageList(ctx);
            size = 0;
            // Below Ice Cream Sandwich the volume list is empty, so internal plus primary external
            // storage is used instead; the mount check above keeps the external term from being
            // ERROR.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                size = getAvailableInternalMemorySize() + getAvailableExternalMemorySize();
            } else {
                // The removable and non-removable branches are complementary and add the same
                // measure, so each mounted volume is counted once. If reflection failed, the list
                // is empty and the result is 0.
                for (int i = 0; i < list.size(); i++) {

                    // 判断是否存在外置存储卡
                    if (list.get(i).isRemovable()) {

                        // 存在外部存储卡
                        size = size + getAvailMemorySize(list.get(i).getPath());
                    }

                    // 判断如果不是外置存储卡，把内置存储计算一次
                    if (!list.get(i).isRemovable()) {

                        String internalStoragePath = list.get(i).getPath();
                        // 内存
                        size = size + getAvailMemorySize(internalStoragePath);
                    }
                }
            }

        } else {
            size = ERROR;
        }

        return size;
    }
    
    // 获取存储总容量
    public static long getTotalStorageMemorySize(Context ctx) {
        // Mirrors getAvailableStorageMemorySize, with total sizes in place of free sizes.
        long size;
        if (externalMemoryAvailable()) {
            ArrayList<StorageVolume> list = getStorageList(ctx);
            size = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                size = getTotalInternalMemorySize() + getTotalExternalMemorySize();
            } else {
                for (int i = 0; i < list.size(); i++) {

                    // 判断是否存在外置存储卡
                    if (list.get(i).isRemovable()) {

                        // 存在外部存储卡
                        size = size + getTotalMemorySize(list.get(i).getPath());
                    }

                    // 判断如果不是外置存储卡，把内置存储计算一次
                    if (!list.get(i).isRemovable()) {

                        String internalStoragePath = list.get(i).getPath();
                        // 内存
                        size = size + getTotalMemorySize(internalStoragePath);
                    }
                }
            }
        } else {
            size = ERROR;
        }
        return size;
    }

    // 获取已挂载的存储列表（通过反射调用StorageManager）
    public static ArrayList<StorageVolume> getStorageList(Context context) {

        ArrayList<StorageVolume> array = new ArrayList<StorageVolume>();

        // Below Ice Cream Sandwich nothing is queried and an empty list is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Object storageManager = context
                    .getSystemService(Context.STORAGE_SERVICE);
            try {
                // getVolumeList and getVolumeState are looked up by name on the runtime class of
                // the storage service. Any exception, such as a missing method or a failed cast,
                // is logged, and the volumes already collected are returned.
                Method getVolumeListMethod = storageManager.getClass()
                        .getMethod("getVolumeList");

                Method getVolumeStateMethod = storageManager.getClass()
                        .getMethod("getVolumeState", String.class);

                getVolumeListMethod.setAccessible(true);

                Parcelable[] getVolumeList = (Parcelable[]) getVolumeListMethod
                        .invoke(storageManager);

                if (getVolumeList != null) {
                    for (Parcelable parcelable : getVolumeList) {
                        StorageVolume item = (StorageVolume) parcelable;

                        String state = (String) getVolumeStateMethod.invoke(
                                storageManager, item.getPath());

                        // Only volumes whose reported state is exactly MEDIA_MOUNTED are kept.
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            array.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

}

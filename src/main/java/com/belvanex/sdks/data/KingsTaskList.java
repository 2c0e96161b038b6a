/*
 * Builds a list of background processes or installed apps as KingsDetailProcess entries, decides
 * which ones start checked, and stops the checked ones. Each read method refreshes the launcher
 * package list and the input method list, fills the shared mProcessList through dealOneProcess and
 * addProcess, and records available memory. The default checked state comes from the
 * KingsTaskInfoDb white and black lists, the KingsUserBlackWhiteDb lists, the input method and
 * launcher sets, and isKinggamePname. getCount, getAt, selectAll, killSelect, killSelectWithMemiry
 * and killPosition then work on whatever the last read left in mProcessList. Stopping tries the
 * root paths first and falls back to ActivityManager.restartPackage.
 */
package com.belvanex.sdks.data;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.belvanex.sdks.optimize.KgLog;
import com.belvanex.sdks.optimize.KingsExecuteRoot;
import com.belvanex.sdks.optimize.KingsOptimizeManager;
import com.belvanex.sdks.optimize.TyuServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Task的管理器，用于封装后台任务的管理
 */
public class KingsTaskList {
    public static final String ERR_TAG = "KingsTaskList.java";
    public static String TAG = "KingsTaskList";
    /**
     * Available memory as text, such as "500MB". It stays null until one of the read methods has
     * run.
     */
    private String mMemoryInfo;
    /**
     * Available memory in whole megabytes, written by each read method. It stays 0 until the first
     * read.
     */
    private int mMemory;
    private KingsPackagesInfo mPackages;
    MemoryInfo meif;
    private Context mContext;
    private ActivityManager mActivityManager;
    private PackageManager mPackageManager;
    /**
     * Packages that answer the HOME intent, filled by getInstalledDesktopList and checked by
     * isHomeProcess.
     */
    private List<String> homeList = new ArrayList<String>();
    /**
     * Set by readIme. isIme walks this list, so readIme must have run first; each read method
     * calls it.
     */
    List<InputMethodInfo> mInputLists;
    private KingsTaskInfoDb mTaskDb;
    /**
     * Working list shared by the read, select and kill methods. addProcess keeps at most one entry
     * per package name.
     */
    public ArrayList<KingsDetailProcess> mProcessList = new ArrayList<KingsDetailProcess>();

    /**
     * 构造函数
     *
     * @param ctx
     */
    public KingsTaskList(Context ctx) {
        mContext = ctx;
        mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = ctx.getPackageManager();
        // The task database is reached through its getInstance method and used for the white and
        // black lists and for recording kill choices.
        mTaskDb = KingsTaskInfoDb.getInstance(mContext);
    }

    /**
     * 得到可用内存的描述
     */
    public String getMemoryInfo() {
        return mMemoryInfo;
    }

    public int getMemory() {
        return mMemory;
    }

    /**
     * 读取当前后台任务的进程列表
     */
    public ArrayList<KingsDetailProcess> readRunningApp() {
        // Starts from an empty list so entries from an earlier read are not merged into this one.
        mProcessList.clear();
        // 实例化包管理器
        mPackages = new KingsPackagesInfo(mContext);
        // 读取桌面(Home)应用列表
        getInstalledDesktopList();
        // The launcher and input method sets must be fresh before the loop, because the checking
        // rules below query isIme.
        readIme(mContext);
        // 循环处理，将系统返回的后台任务的信息列表加入我们自己的列表
        List<RunningAppProcessInfo> runningList = mActivityManager.getRunningAppProcesses();
        HashMap<String, String> whiteList = mTaskDb.getWhiteList();
        HashMap<String, String> blackList = mTaskDb.getBlackList();

        KgLog.i("ks", "whiteList size==" + whiteList.size() + "  blackList==" + blackList.size());

        // Processes named exactly "system" or "com.android.phone" are skipped and never appear in
        // the result.
        for (RunningAppProcessInfo info : runningList) {

            // 过滤掉我们不关心的进程信息
            if (info.processName.equals("system") || info.processName.equals("com.android.phone")) {
                continue;
            }

            KingsDetailProcess dp = new KingsDetailProcess(mContext, info);
            // 得到ApplicationInfo和Icon
            dp.fetchApplicationInfo(mPackages);
            final int pid = info.pid;
            final int[] myMempid = new int[] {
                 pid
            };
            // The array holds a single pid, so only element 0 of the result is read.
            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
            // Sum of four Debug.MemoryInfo figures, which the platform reports in kilobytes. For
            // example, 2000 + 3000 + 1500 + 2500 gives 9000.
            int memSize = memoryInfo[0].dalvikPrivateDirty + memoryInfo[0].dalvikPss + memoryInfo[0].nativePrivateDirty+memoryInfo[0].nativePss;
            // 获得进程占用的内存
            dp.setMemory_size(memSize);
            // 对进程信息判断一下是否采纳
            if (dp.isGoodProcess()) {

                // 将数据加入列表和赋初值
                dp.setSystem(!dp.isUserApp(dp.getAppinfo()));
                // isKinggamePname packages always start unchecked. This variant has no
                // home-package check and does not consult the user lists.
                if (KingsOptimizeManager.getOptimizeManager(mContext).isKinggamePname(dp.getPackageName())) {
                    dp.setChecked(false);
                } else {
                    // A system app starts checked only if the stored black list holds its package.
                    // A user app starts checked unless it is white-listed or is an input method.
                    if (dp.isSystem()) {
                        // 系统应用并且不在黑名单里则不选中
                        if (blackList.get(dp.getPackageName()) != null) {
                            dp.setChecked(true);
                        } else {
                            dp.setChecked(false);
                        }
                    } else {
                        // 第三方应用在以下条件中选中
                        // 不在白名单里，并且不是输入法
                        if (whiteList.get(dp.getPackageName()) != null) {
                            dp.setChecked(false);
                        } else {
                            dp.setChecked(!isIme(dp.getPackageName()));
                        }
                    }
                }
                // If the package is already listed, only its memory is added to the existing
                // entry; see addProcess.
                addProcess(dp);
            }
        }

        // These maps are cleared once the checked states have been decided.
        whiteList.clear();
        blackList.clear();

        MemoryInfo outInfo = new MemoryInfo();
        mActivityManager.getMemoryInfo(outInfo);
        // 1048576 is 1024 × 1024, so bytes become whole megabytes with the remainder dropped. For
        // example, 524288000 bytes gives 500.
        mMemory = (int) (outInfo.availMem / 1048576);
        mMemoryInfo = mMemory + "MB";
        // Returns a shallow copy. The entries are shared with mProcessList, so killSelect sees any
        // checked changes the caller makes.
        return new ArrayList<KingsDetailProcess>(mProcessList);
	}

    @SuppressWarnings("deprecation")
	public static boolean containsProcess(List<RunningAppProcessInfo> list, String packageName) {
        boolean result = false;
        if(TextUtils.isEmpty(packageName) || list == null)
            return false;
        for(RunningAppProcessInfo elem:list){
            String apname = elem.processName;
            if(packageName.equals(apname)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 读取当前后台任务的进程列表
     */
    public ArrayList<KingsDetailProcess> readRunningAppWithoutReadMemory() {
        // Same as readRunningApp, but memory is not measured and each package in a process gets
        // its own entry. Its return is built separately, and mProcessList is empty when it
        // returns.
        mProcessList.clear();
        // 实例化包管理器
        mPackages = new KingsPackagesInfo(mContext);
        // 读取桌面(Home)应用列表
        getInstalledDesktopList();
        readIme(mContext);
        // 循环处理，将系统返回的后台任务的信息列表加入我们自己的列表
        List<RunningAppProcessInfo> runningList = mActivityManager.getRunningAppProcesses();
        HashMap<String, String> whiteList = mTaskDb.getWhiteList();
        HashMap<String, String> blackList = mTaskDb.getBlackList();
        HashMap<String, String> whiteListUser = KingsUserBlackWhiteDb.getInstance(mContext).getWhiteList();
        HashMap<String, String> blackListUser = KingsUserBlackWhiteDb.getInstance(mContext).getBlackList();
        KgLog.i("ks", "whiteList size==" + whiteList.size() + "  blackList==" + blackList.size());

        ArrayList<KingsDetailProcess> tmpProcessList = new ArrayList<KingsDetailProcess>();

        for (RunningAppProcessInfo info : runningList) {

        	KgLog.i("ydy", "processName==" + info.processName);
            // 过滤掉我们不关心的进程信息
            if (info.processName.equals("system") || info.processName.equals("com.android.phone")) {
                KgLog.d("readRunningApp", "ignore1 " + info.processName);
                continue;
            }
            // The whole process is skipped when its process name is an isKinggamePname package.
            if(KingsOptimizeManager.getOptimizeManager(mContext).isKinggamePname(info.processName))
                continue;
            String[] packageList = info.pkgList;
            // With no package list, the entry is resolved from the process info alone.
            if(packageList == null || packageList.length <= 0){
            	KingsDetailProcess dp = new KingsDetailProcess(mContext, info);
                // 得到ApplicationInfo和Icon
                dp.fetchApplicationInfo(mPackages);
                dealOneProcess(dp,info,whiteList,blackList,whiteListUser,blackListUser);
                continue;
            }
            // A process that hosts several packages produces one entry per package. Entries with
            // the same package name are merged by addProcess.
            for(String tmpPname:packageList){
            	KingsDetailProcess dp = new KingsDetailProcess(mContext, info);
                // 得到ApplicationInfo和Icon
                dp.fetchApplicationInfo(mPackages,tmpPname);
                dp.fetchPackageInfo(tmpPname);
                // 对进程信息判断一下是否采纳
                dealOneProcess(dp,info,whiteList,blackList,whiteListUser,blackListUser);
            }
            // One more entry is resolved from the process name. It is added only when
            // fetchApplicationInfoByProcName returns true.
            KingsDetailProcess dp = new KingsDetailProcess(mContext, info);
            if(dp.fetchApplicationInfoByProcName(mPackages))
                dealOneProcess(dp,info,whiteList,blackList,whiteListUser,blackListUser);
        }
        //分切下
        Map<String,List<KingsDetailProcess>> analyMaps = new HashMap<String,List<KingsDetailProcess>>();
        // User apps and checked system apps go straight to the result. Unchecked system apps are
        // grouped by package-name prefix below.
        for (int i = 0; i < mProcessList.size();i++) {
        	KingsDetailProcess dp = mProcessList.get(i);
        	if(!dp.isSystem() || dp.isChecked()){
        		tmpProcessList.add(dp);
        		continue;
        	}
        	String pname = dp.getPackageName();
        	// Unchecked system packages under these two prefixes are dropped from the result.
        	if(pname.startsWith("com.android.") || pname.startsWith("com.google.")){
        		KgLog.i("ydy2"," pname"+pname);
        		continue;
        	}
        	// The key is the text before the second dot. For "com.vendor.music", first is 3, two
        	// is 10 and the key is "com.vendor". Names with fewer than two dots are dropped.
        	int first = pname.indexOf('.');
        	
        	KgLog.i("ydy2"," ****pname"+pname + " first==" + first);
        	if(first != -1 && pname.length()>first){
            	int two = pname.indexOf('.', first +1);
        	    if(two != -1){
        	    	String key = pname.substring(0, two);
    	    		if(analyMaps.containsKey(key)){
    	    			List<KingsDetailProcess> list = analyMaps.get(key);
    	    			list.add(dp);
    	    		}else{
    	    			List<KingsDetailProcess> list = new ArrayList<KingsDetailProcess>();
    	    			list.add(dp);
    	    			analyMaps.put(key, list);
    	    		}	
        	    }
            }
		}
        Iterator<String> iterator = analyMaps.keySet().iterator();
        while (iterator.hasNext()) {
			String key = iterator.next();
			List<KingsDetailProcess> list = analyMaps.get(key);
			// A prefix shared by more than 3 unchecked system packages is left out entirely.
			// Groups of 1 to 3 are checked and added.
			if(list.size() > 3){
				KgLog.i("ydy"," size>3" + " key" + key);
				continue;
			}
			for (int i = 0; i < list.size(); i++) {
	        	KingsDetailProcess kdp = list.get(i);
	        	KgLog.i("ydy"," size<3" + " key" + kdp.getPackageName());
	        	kdp.setChecked(true);
	        	tmpProcessList.add(kdp);
			}
			
			
		}
        analyMaps.clear();
        
        // Clearing here means getCount, getAt and the kill methods find nothing until another read
        // fills mProcessList.
        mProcessList.clear();
        whiteList.clear();
        blackList.clear();
      

        MemoryInfo outInfo = new MemoryInfo();
        mActivityManager.getMemoryInfo(outInfo);
        mMemory = (int) (outInfo.availMem / 1048576);
        mMemoryInfo = mMemory + "MB";
        return tmpProcessList;
    }
    
    
    /**
     * Measures memory per process and gives that same figure to every package entry of the
     * process. addProcess then sums the figures when the same package shows up again.
     */
    public ArrayList<KingsDetailProcess> readRunningAppWithReadMemory() {
        mProcessList.clear();
        // 实例化包管理器
        mPackages = new KingsPackagesInfo(mContext);
        // 读取桌面(Home)应用列表
        getInstalledDesktopList();
        readIme(mContext);
        // 循环处理，将系统返回的后台任务的信息列表加入我们自己的列表
        List<RunningAppProcessInfo> runningList = mActivityManager.getRunningAppProcesses();
        HashMap<String, String> whiteList = mTaskDb.getWhiteList();
        HashMap<String, String> blackList = mTaskDb.getBlackList();
        HashMap<String, String> whiteListUser = KingsUserBlackWhiteDb.getInstance(mContext).getWhiteList();
        HashMap<String, String> blackListUser = KingsUserBlackWhiteDb.getInstance(mContext).getBlackList();
        for (RunningAppProcessInfo info : runningList) {

            // 过滤掉我们不关心的进程信息
            if (info.processName.equals("system") || info.processName.equals("com.android.phone")) {
                KgLog.d("readRunningApp", "ignore1 " + info.processName);
                continue;
            }
            final int pid = info.pid;
            final int[] myMempid = new int[] {
                 pid
            };
            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
            // Same kilobyte sum as in readRunningApp. A process that lists two packages gives both
            // entries this full amount.
            int memSize = memoryInfo[0].dalvikPrivateDirty + memoryInfo[0].dalvikPss + memoryInfo[0].nativePrivateDirty+memoryInfo[0].nativePss;
            
            String[] packageList = info.pkgList;
            if(packageList == null || packageList.length <= 0){
            	KingsDetailProcess dp = new KingsDetailProcess(mContext, info);
                // 获得进程占用的内存
                dp.setMemory_size(memSize);
                // 得到ApplicationInfo和Icon
                dp.fetchApplicationInfo(mPackages);
                dealOneProcess(dp,info,whiteList,blackList,whiteListUser,blackListUser);
                continue;
            }
            for(String tmpPname:packageList){
            	KingsDetailProcess dp = new KingsDetailProcess(mContext, info);
                // 得到ApplicationInfo和Icon
                dp.fetchApplicationInfo(mPackages,tmpPname);
                dp.fetchPackageInfo(tmpPname);
                // 获得进程占用的内存
                dp.setMemory_size(memSize);
                dealOneProcess(dp,info,whiteList,blackList,whiteListUser,blackListUser);
            }
        }
        whiteList.clear();
        blackList.clear();
        
        MemoryInfo outInfo = new MemoryInfo();
        mActivityManager.getMemoryInfo(outInfo);
        mMemory = (int) (outInfo.availMem / 1048576);
        mMemoryInfo = mMemory + "MB";
        return new ArrayList<KingsDetailProcess>(mProcessList);
    }
    
    
    /**
     * Wraps every installed application rather than running processes, so no memory is measured.
     * The checked states come from the ApplicationInfo overload of dealOneProcess.
     */
    public ArrayList<KingsDetailProcess> readInstalledAppWithoutReadMemory() {
        mProcessList.clear();
        mPackages = new KingsPackagesInfo(mContext);
        // 读取桌面(Home)应用列表
        getInstalledDesktopList();
        readIme(mContext);
        // 循环处理，将系统返回的已安装应用的信息列表加入我们自己的列表
        List<ApplicationInfo> installedList = mPackageManager.getInstalledApplications(0);
        HashMap<String, String> whiteList = mTaskDb.getWhiteList();
        HashMap<String, String> blackList = mTaskDb.getBlackList();
        HashMap<String, String> whiteListUser = KingsUserBlackWhiteDb.getInstance(mContext).getWhiteList();
        HashMap<String, String> blackListUser = KingsUserBlackWhiteDb.getInstance(mContext).getBlackList();
        for (ApplicationInfo appInfo : installedList) {

            // 过滤掉我们不关心的进程信息
            if (appInfo.processName.equals("system") || appInfo.processName.equals("com.android.phone")) {
            	KgLog.d("readRunningApp", "ignore1 " + appInfo.processName);
                continue;
            }
            KingsDetailProcess dp = new KingsDetailProcess(mContext);
            dp.setAppinfo(appInfo);
            dealOneProcess(dp, appInfo, whiteList, blackList, whiteListUser, blackListUser);
        }

        whiteList.clear();
        blackList.clear();

        MemoryInfo outInfo = new MemoryInfo();
        mActivityManager.getMemoryInfo(outInfo);
        mMemory = (int) (outInfo.availMem / 1048576);
        mMemoryInfo = mMemory + "MB";
        return new ArrayList<KingsDetailProcess>(mProcessList);
    }
    
    /**
     * 判断单个进程是否采纳，设置其初始选中状态并加入列表
     */
    private void dealOneProcess(KingsDetailProcess dp,RunningAppProcessInfo info,
    		HashMap<String, String> whiteList,HashMap<String, String> blackList,
    		HashMap<String, String> whiteListUser,HashMap<String, String> blackListUser){
    	// 对进程信息判断一下是否采纳
        if (dp.isGoodProcess()) {
            // 将数据加入列表和赋初值
            dp.setSystem(!dp.isUserApp(dp.getAppinfo()));
            // Order matters because later steps override earlier ones. The isKinggamePname check
            // comes first, then the stored lists and the input method rule, then the home
            // override, and finally the user lists.
            if (KingsOptimizeManager.getOptimizeManager(mContext).isKinggamePname(dp.getPackageName())) {
                dp.setChecked(false);
            } else {
                if (dp.isSystem()) {
                    // 系统应用并且不在黑名单里则不选中
                    if (blackList.containsKey(dp.getPackageName())) {
                        dp.setChecked(true);
                    } else {
                        dp.setChecked(false);
                    }
                } else {
                    // 第三方应用在以下条件中选中
                    // 不在白名单里，并且不是输入法
                    if (whiteList.containsKey(dp.getPackageName())) {
                        dp.setChecked(false);
                    } else {
                        dp.setChecked(!isIme(dp.getPackageName()));
                    }
                }
                //首页白名单的不杀
                if(isHomeProcess(dp.getPackageName()))
                	dp.setChecked(false);
            }
            // The user lists override everything above, including the isKinggamePname case. When a
            // package is in both user lists, the black list wins, so it ends up checked.
            if(blackListUser.containsKey(dp.getPackageName()))
            	dp.setChecked(true);
            else if(whiteListUser.containsKey(dp.getPackageName()))
            	dp.setChecked(false);
            addProcess(dp);
        } else {
            // Rejected entries are only logged, and whyBadProcess is called on them.
            KgLog.d("readRunningApp", "ignore2 " + info.processName);
            dp.whyBadProcess();
        }
    }
    
    /**
     * Variant for installed apps. It has no isKinggamePname or home check, and the system flag is
     * worked out from the passed appInfo.
     */
    private void dealOneProcess(KingsDetailProcess dp,ApplicationInfo appInfo,
    		HashMap<String, String> whiteList,HashMap<String, String> blackList,
    		HashMap<String, String> whiteListUser,HashMap<String, String> blackListUser){
    	// 对进程信息判断一下是否采纳
        if (dp.isGoodProcess()) {
            // 将数据加入列表和赋初值
            dp.setSystem(!dp.isUserApp(appInfo));
            	// The same stored-list and input method rules as the process variant, with the
            	// user lists applied afterwards as overrides.
            	if (dp.isSystem()) {
                    // 系统应用并且不在黑名单里则不选中
                    if (blackList.get(dp.getPackageName()) != null) {
                        dp.setChecked(true);
                    } else {
                        dp.setChecked(false);
                    }
                } else {
                    // 第三方应用在以下条件中选中
                    // 不在白名单里，并且不是输入法
                    if (whiteList.get(dp.getPackageName()) != null) {
                        dp.setChecked(false);
                    } else {
                        dp.setChecked(!isIme(dp.getPackageName()));
                    }
                }
            if(blackListUser.containsKey(dp.getPackageName()))
            	dp.setChecked(true);
            else if(whiteListUser.containsKey(dp.getPackageName()))
            	dp.setChecked(false);
            addProcess(dp);
        } else {
            KgLog.d("readRunningApp", "ignore2 " + appInfo.processName);
            dp.whyBadProcess();
        }
    }
    
    /**
     * 获得总进程数，以绘制我们的ListView
     */
    public int getCount() {
        // Counts what the last read left in mProcessList, which is zero after
        // readRunningAppWithoutReadMemory.
        return mProcessList.size();
    }

    /**
     * 获得指定位置的进程信息，越界时返回null
     */
    public KingsDetailProcess getAt(int aIndex) {
        // Indexes at or past the end give null. A negative index still reaches ArrayList.get,
        // which throws.
        return aIndex >= mProcessList.size() ? null : mProcessList.get(aIndex);
    }

    /**
     * 释放掉所有被选中的进程并更新黑名单
     */
    public ArrayList<String> killSelect() {
        // Every entry is written back to the task database and then removed, so the list is empty
        // afterwards. Returns the package names that were stopped.
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < mProcessList.size(); i++) {
            KingsDetailProcess d = mProcessList.get(i);
            // Checked system apps are added to the black list and checked user apps are removed
            // from it. For unchecked entries it is the other way round.
            if (d.isChecked()) {
                // 对于被选择的进程，更新本进程是否释放的黑名单，供下次使用
                if (d.isSystem()) {
                    // 对于系统进程，则放入黑名单，下次依然选择
                    mTaskDb.insertBlack(d.getPackageName());
                } else {
                    // 对于非系统进程，则删除出黑名单，下次继续选择
                	KgLog.i("ydy", "TaskList killSelect*********deleteBlack");
                    mTaskDb.deleteBlack(d.getPackageName());
                }
                // 调用本类中的函数，释放本进程
                // 过滤掉home
                if(!isHomeProcess(d.getPackageName())){
                    killApp(d);
                    data.add(d.getPackageName());
                }
            } else {
                // 对于未被选择的进程则更新黑名单
                if (d.isSystem()) {
                    // 系统进程，删除出黑名单，下次继续不选择
                    mTaskDb.deleteBlack(d.getPackageName());
                } else {
                    // 非系统进程，则放入黑名单，下次继续不选择
                	KgLog.i("ydy", "TaskList killSelect*********insertBlack");
                    mTaskDb.insertBlack(d.getPackageName());
                }
            }            
            // 将本进程从列表中删除
           mProcessList.remove(d);
           // Removing the current entry shifts the rest down, and the decrement keeps i at 0, so
           // each pass handles the new head until the list is empty.
           i--;
        }
        return data;
    }
    
    /**
     * 释放掉所有被选中的进程并更新黑名单，返回被释放进程占用的内存
     */
    public ArrayList<Long> killSelectWithMemiry() {
        // Same walk as killSelect, but it returns the recorded memory size of each stopped entry
        // instead of its package name.
        ArrayList<Long> data = new ArrayList<Long>();
        for (int i = 0; i < mProcessList.size(); i++) {
            KingsDetailProcess d = mProcessList.get(i);
            if (d.isChecked()) {
                // 对于被选择的进程，更新本进程是否释放的黑名单，供下次使用
                if (d.isSystem()) {
                    // 对于系统进程，则放入黑名单，下次依然选择
                    mTaskDb.insertBlack(d.getPackageName());
                } else {
                    // 对于非系统进程，则删除出黑名单，下次继续选择
                	KgLog.i("ydy", "TaskList killSelect*********deleteBlack");
                    mTaskDb.deleteBlack(d.getPackageName());
                }
                // 调用本类中的函数，释放本进程
                // 过滤掉home
                if(!isHomeProcess(d.getPackageName())){
                    killApp(d);
                    // For entries built without a memory reading, this is whatever memory size the
                    // entry holds.
                    data.add(d.getMemory_size());
                }
            } else {
                // 对于未被选择的进程则更新黑名单
                if (d.isSystem()) {

                    // 系统进程，删除出黑名单，下次继续不选择
                    mTaskDb.deleteBlack(d.getPackageName());
                } else {
                    // 非系统进程，则放入黑名单，下次继续不选择
                	KgLog.i("ydy", "TaskList killSelect*********insertBlack");
                    mTaskDb.insertBlack(d.getPackageName());
                }
            }
            // 将本进程从列表中删除
            mProcessList.remove(d);
            // Keeps the index at the head while the list shrinks, just as in killSelect.
            i--;
        }
        return data;
    }

    /**
     * 全选或全部不选中列表
     *
     * @param aSelect 传入是否选中的标志
     */
    public void selectAll(boolean aSelect) {
        // Changes only the checked flags. Nothing is written to the database until killSelect
        // runs.
        for (KingsDetailProcess d : mProcessList) {
            d.setChecked(aSelect);
        }
    }

    /**
     * 释放指定位置的进程
     *
     * @param aSelect 传入要释放的指定进程位置
     */
    public void killPosition(int aSelect) {
        // Removes the entry before stopping it. An index out of range throws from ArrayList.remove
        // and nothing is stopped.
        KingsDetailProcess target = mProcessList.remove(aSelect);
        killApp(target);
    }

    /**
     * 释放一个后台进程，释放前的判断在killselect中做
     *
     * @param target 传入需要释放的进程信息
     */
    public void killApp(KingsDetailProcess target) {
        String killname = target.getPackageName();
        
        try {
        	// A false result or an exception from the root path both fall back to restartPackage
        	// on the same package name.
        	boolean res = killAppByRoot(mContext, killname);
        	 KgLog.d("ydy", "killApp " + killname +",res=" + res);
             if(!res)
            	 mActivityManager.restartPackage(killname);
		} catch (Exception e) {
			mActivityManager.restartPackage(killname);
		}
        
    }
    
    /**
     * Tries TyuServiceManager.ForceStopPackage first and then the shell "am force-stop" path. Any
     * exception gives false.
     */
    public static boolean killAppByRoot(Context context,String packageName){
    	boolean res = false;
    	try {
    		 res = TyuServiceManager.ForceStopPackage(context, packageName);
             if(!res)
            	 res = killAppByAMCommond(packageName,context);
		} catch (Exception e) {
			res = false;
		}
    	return res;    	
    }
    
    /**
     * 获取系统中所有桌面(Home)应用的包名列表
     */
    public void getInstalledDesktopList() {
        // Rebuilt on each call, so launchers installed or removed since the last read are picked
        // up.
        homeList.clear();
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Lists every activity that handles MAIN with the HOME category. With several launchers
        // installed, each one's package is added.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo ri : resolveInfo) {
            homeList.add(ri.activityInfo.packageName);
        }
    }

    /**
     * 判断是否是Home进程
     *
     * @param processName 传入进程的名称
     * @return 若为真则是Home进程
     */
    public boolean isHomeProcess(String processName) {
        // Matches exact package names against homeList, which getInstalledDesktopList must have
        // filled beforehand.
        for (int i = 0; i < homeList.size(); i++) {
            if (homeList.get(i).equals(processName)) {
                return true;
            }
        }
        //联系人应用也按Home进程处理
        return "com.android.contacts".equals(processName);
    }

    /**
     * 得到系统全部输入法
     *
     * @param context 传入上下文
     */
    public void readIme(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputLists = imm.getInputMethodList();
    }

    /**
     * 判断进程是否是输入法
     *
     * @param packageName 传入进程的包名
     * @return 若为真则是输入法进程
     */
    public boolean isIme(String packageName) {
        // Throws if readIme has not run, since mInputLists starts null.
        for (InputMethodInfo inputMethod : mInputLists) {
            if (inputMethod.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 合并存在的记录，向列表中加入一个进程，可能合并原来已有的，也可能合并新的记录
     *
     * @param dp 传入需要加入的列表的信息
     */
    private void addProcess(KingsDetailProcess dp) {
        boolean isFind = false;
        // Merging is by package name only. Two entries of 9000 and 1000 for one package leave a
        // single entry of 10000, and the later entry's other fields are dropped.
        if (mProcessList.size() > 0) {
            for (KingsDetailProcess ldb : mProcessList) {
                if (dp.getPackageName().equals(ldb.getPackageName())) {
                    long size = ldb.getMemory_size() + dp.getMemory_size();
                    ldb.setMemory_size(size);
                    isFind = true;
                    break;
                }
            }
        }
        if (!isFind) {
            mProcessList.add(dp);
        }
    }
    
    
    public static boolean killAppByAMCommond(String apkPackageName,Context context) {
		KgLog.d("wtf", "killAppByAMCommond");
		boolean result = true;

		// 只接受合法包名，避免拼入root shell命令
		if (apkPackageName == null || !apkPackageName.matches("[A-Za-z0-9_.]+")) {
			return false;
		}

		try {
			StringBuilder command = new StringBuilder();

			// Builds the command "am force-stop <package>" and runs it through the
			// KingsExecuteRoot shell.
			KingsExecuteRoot shell = KingsExecuteRoot.getExecuteRoot(true);
			command.append("am force-stop ");
			command.append(apkPackageName);

			String cmd = command.toString();

			String msg =  shell.runCommand(cmd);
			// Output containing the failure mark counts as failure and any other output counts as
			// success. Null output throws and returns false through the catch.
			if (msg.contains(KingsExecuteRoot.FAILURE)) {
				result = false;
			} else {
				result = true;
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}

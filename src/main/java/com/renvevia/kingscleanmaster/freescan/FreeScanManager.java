/*
 * Singleton that decides when the background scan service may run, and starts or stops it.
 * checkStart returns true only while SystemUtil.isScreenNotLocked reports false and the sampled
 * CPU use is at most 60. checkStop stops a running FreeScanService once that screen condition no
 * longer holds. start and stop only send intents to the service, and start does nothing without
 * external storage. The instance keeps the application context, plus the device model and release
 * read once at construction.
 */
package com.renvevia.kingscleanmaster.freescan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renvevia.kingscleanmaster.data.SystemInfo;
import com.renvevia.kingscleanmaster.optimize.OptimizeDataManager;
import com.renvevia.kingscleanmaster.service.FreeScanService;
import com.renvevia.kingscleanmaster.util.MyLog;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.belvanex.sdks.optimize.TyuServiceManager;

public class FreeScanManager {
    /** 时间单位尺度24小时 */
    public final static long SCAN_UNIT_TIME = 24*3600*1000L;
    /** 启动检测时间3分钟  */
    public final static int CHECK_START_TIME = 3 * 60 *1000;
    /** 循环检测时间10分钟 */
    public final static int CHECK_SCAN_TIME = 10 * 60 *1000;
    static FreeScanManager mFreeScanManager;
    private String modle;// 获取的手机型号
    private String version;// 获取手机的android版本
    private int cpuused=80;//cpu使用率

    Context mContext;

    /**
     * The application context is kept rather than the caller's, because the instance lives in a
     * static field beyond any one caller.
     */
    private FreeScanManager(Context context) {
        mContext = context.getApplicationContext();
        modle = Build.MODEL;// 获取的手机型号
        version = Build.VERSION.RELEASE;// 获取手机的android版本
}

    /**
     * The first caller's context creates the instance, and contexts passed later are ignored.
     */
    public static synchronized FreeScanManager getFreeScanManager(Context context) {
        if(mFreeScanManager == null) {
            mFreeScanManager = new FreeScanManager(context);
        }
        return mFreeScanManager;
    }

    /**
     * 是否可以进行后台扫描
     * @return true----- 可以进行扫描 false-----不能进行扫描
     */
    public synchronized boolean checkStart(){
    	boolean isKeyguard = checkKeyGuard();
    	if(isKeyguard){
    		MyLog.e("ydy", "checkstart start() isKeyguard=="+isKeyguard+
        			" cpuused=="+checkCpuused());
    		if(isKeyguard&&checkCpuused()){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * 是否该停止后台扫描
     */
    public void checkStop(){
        boolean isScreenNotLock = !checkKeyGuard();
        if(isScreenNotLock) {
        	if(isServiceRunning()){
        		stop();
        	}
        }
    }
    /**
     * 判断Service是否正在运行
     */
    private boolean isServiceRunning() {
        return TyuServiceManager.isServiceRunning(mContext, FreeScanService.class.getName());
    }
    /**
     * 判断锁屏是否满足条件
     * @return true 满足锁屏条件 false不满足条件
     */
    private boolean checkKeyGuard(){
		return !SystemUtil.isScreenNotLocked(mContext);
    }
    /**
     * 判断cpu使用率满足条件
     * @return true 满足cpu条件 false不满足条件
     */
    private boolean checkCpuused(){
    	// Each reading is stored in cpuused, so a failed read reuses the last value minus 10.
    	// Starting from 80, a first failure gives 70 and is refused, and a second gives 60 and
    	// passes.
    	int num = 10;
    	try{
          // On this one model and release the Samsung reading is tried first, and a result of -1
          // falls back to the generic reading.
          if(modle.equals("GT-I9100") && version.equals("4.0.3")){
        	cpuused = SystemInfo.getSamsungCpuUsed();
            if(cpuused == -1){
        	 cpuused = SystemInfo.getCpuUsed();
            }
          }else{
        	 cpuused  = SystemInfo.getCpuUsed(); 
          }
    	}catch(Exception e){
    		cpuused = cpuused -num;
    	}
    	// The cut-off is inclusive: 60 passes and 61 does not.
    	if(cpuused <= 60) return true;
    	
    	return false;
    }
    public synchronized void start() {
        if(!OptimizeDataManager.isSDcardExit()) return;
        Intent serviceIntent = new Intent(mContext, FreeScanService.class);
        mContext.startService(serviceIntent);
    }

    public synchronized void stop() {
        Intent serviceIntent = new Intent(mContext, FreeScanService.class);
        mContext.stopService(serviceIntent);
    }
}

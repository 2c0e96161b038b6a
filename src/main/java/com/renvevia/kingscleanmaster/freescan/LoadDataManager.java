/*
 * Runs the free scan and stores its results. loadTotalData clears the stop flags and walks
 * external storage once, feeding every file to the system-garbage and large-file tasks. It then
 * runs the path check and the trace scan, and records the finish time. Each task's result is
 * written through SerializableUtil under its key, and reads return it only while the file is
 * younger than the span listed in mMap. setInterupt reaches the tasks in both lists plus
 * CheckSdcardBelong and OptimizeDataManager, so a stop ends the walk at the next file.
 */
package com.renvevia.kingscleanmaster.freescan;

import android.content.Context;
import android.os.Environment;

import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.optimize.CheckSdcardBelong;
import com.renvevia.kingscleanmaster.optimize.GarbageItem;
import com.renvevia.kingscleanmaster.optimize.OptimizeDataManager;
import com.renvevia.kingscleanmaster.util.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadDataManager {
    public static final String FSKEY_SYSTEMGARBAGE = "fskey_001";
    public static final String FSKEY_APKSCLEAN = "fskey_002";
    public static final String FSKEY_REPEATFILE = "fskey_003";
    public static final String FSKEY_SOFTUPDATE = "fskey_004";
    public static final String FSKEY_VESTFIlE = "fskey_005";
    public static final String FSKEY_LARGEFILEGARGE = "fskey_006";
    /**
     * SystemGarbageFsTask also strips this root from paths to get storage-relative paths.
     */
    public static final String SdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    static LoadDataManager mLoadDataManager;
    Context mContext;
    /**
     * The list is rebuilt by every loadScanFileTasks call, and setInterupt reaches only the tasks
     * held here and in otherScanTask at that moment.
     */
    List<FsAbstraTask> fileScanTask = new ArrayList<FsAbstraTask>();
    List<FsAbstraTask> otherScanTask = new ArrayList<FsAbstraTask>();
    /**
     * Holds the empty folders found during a walk. They are merged into the system-garbage result
     * afterwards and the list is then cleared.
     */
    ArrayList<GarbageItem> mNullList = new ArrayList<GarbageItem>();

	private static final long TIME_UNIT = 3600000;
    
	private static final long  MLOAD_EXISTVALDATE_UNIT = 24*TIME_UNIT;

	/**
	 * Keys listed here expire 24 hours after their file was written. A key absent from the map,
	 * such as FSKEY_SOFTUPDATE, never expires, and isAllDataExits checks only these keys.
	 */
	public static final Map<String,Long> mMap = new HashMap<String,Long>();
	static{

		mMap.put(FSKEY_SYSTEMGARBAGE, MLOAD_EXISTVALDATE_UNIT);
		mMap.put(FSKEY_APKSCLEAN, MLOAD_EXISTVALDATE_UNIT);
		mMap.put(FSKEY_REPEATFILE, MLOAD_EXISTVALDATE_UNIT);
		mMap.put(FSKEY_VESTFIlE, MLOAD_EXISTVALDATE_UNIT);
		mMap.put(FSKEY_LARGEFILEGARGE, MLOAD_EXISTVALDATE_UNIT);
	}
	private LoadDataManager(Context context){mContext = context.getApplicationContext();}
    public static synchronized LoadDataManager getLoadDataManager(Context context) {
        if(mLoadDataManager == null) {
        	mLoadDataManager = new LoadDataManager(context);
        }
        return mLoadDataManager;
    }

    /** 后台加载所有的数据
     * 
     */
	public  synchronized void loadTotalData(){
    	// A scan stopped earlier left the flags set; this scan starts with them cleared.
    	setInterupt(false);
    	// A FreeScanInterupterException from the walk jumps to the catch, so the path check, the
    	// trace scan and the finish-time record are all skipped.
    	try {
    		loadScanFileTasks();
    		
    		// If more than 24 hours have passed since the stored time, checkAllPath runs again.
    		long time = PreferencesData.getMonitorAppPaths(mContext);
    		MyLog.d("garbage", "loadTotalData----------makePathTime: " + time);
		if(System.currentTimeMillis() - time > MLOAD_EXISTVALDATE_UNIT){
			MyLog.d("garbage",  "闲时配置文件生成成功！！！！");
			CheckSdcardBelong.getInstance(mContext).checkAllPath();
		}else if(System.currentTimeMillis() - time > MLOAD_EXISTVALDATE_UNIT * 7){
			CheckSdcardBelong.getInstance(mContext).extractUpContent(mContext);
		}
    		
    		OptimizeDataManager.doVestFileScan(mContext);
    		
    		PreferencesData.setLastFinishFreescanTime(mContext,System.currentTimeMillis());
		} catch (FreeScanInterupterException e) {e.printStackTrace();}
    }
    public Context getContext(){
    	return mContext;
    }
    /** 扫描文件目录
     * @throws FreeScanInterupterException 
     */
    public synchronized void loadScanFileTasks() throws FreeScanInterupterException{
    	// New task objects are made on every run, and their constructors zero the static size
    	// totals, so the results of an earlier scan are dropped.
    	fileScanTask.clear();
    	FsAbstraTask task =new SystemGarbageFsTask(LoadDataManager.FSKEY_SYSTEMGARBAGE);
    	fileScanTask.add(task);
    	task = new LargeFileGarbageFsTask(LoadDataManager.FSKEY_LARGEFILEGARGE);
		fileScanTask.add(task);
    	// Each file is offered to both tasks in turn, so a single walk serves both.
    	startScanRootDir(SdcardRoot,fileScanTask);
    	// 将扫描结果写入本地
    	for (FsAbstraTask fsAbstraTask : fileScanTask) {
    		// Empty folders collected by the walk join the system-garbage list before it is cached
    		// and written. mNullList is then cleared, so a later run does not add them again.
    		if(fsAbstraTask instanceof SystemGarbageFsTask){
    			((ArrayList<GarbageItem>)fsAbstraTask.getResultList()).addAll(mNullList);
    			mNullList.clear();
    		}
    		fsAbstraTask.loadDataFinish();
    		// The file is written even when the list is empty, which renews its timestamp for
    		// isDataValidate.
    		writeSerializable(fsAbstraTask);
    	}
    }
    /** 扫描非文件目录
     * @throws FreeScanInterupterException 
     */
    public synchronized void loadOtherScanTasks() throws FreeScanInterupterException{
    	otherScanTask.clear();
    	// The trace task ignores its path, so doScan is given null.
    	FsAbstraTask task = new VestFileFsTask(LoadDataManager.FSKEY_VESTFIlE,mContext);
		otherScanTask.add(task);
    	for (FsAbstraTask fsAbstraTask : otherScanTask) {
    		fsAbstraTask.doScan(null);
    		fsAbstraTask.loadDataFinish();
			
    		// Nothing is written when the trace check left no list.
    		if(fsAbstraTask.getResultList() != null){
    			writeSerializable(fsAbstraTask);
    		}
    	}
    }
    /**
     * @param rootPath 扫描的根目录
     * @param task 扫描的任务集合
     * @throws FreeScanInterupterException 
     */
    private void startScanRootDir(String rootPath,List<FsAbstraTask> task) throws FreeScanInterupterException{
    		// Clearing here means mNullList holds only the empty folders from this walk.
    		mNullList.clear();
    		File rootFile = new File(rootPath);
    		File[] childFiles;
    		// listFiles returns null when the root is missing or unreadable, and in that case
    		// nothing is scanned.
    		if(rootFile != null && ((childFiles = rootFile.listFiles()) != null)){
    			if(childFiles.length == 0){
    				// An empty root is itself recorded as an empty folder of size 0.
    				mNullList.add(new GarbageItem(rootFile.getName(),rootFile.getPath(),5,0));
    			}else{
		    		for (int i = 0; i < childFiles.length; i++) {
		    			String path = childFiles[i].getAbsolutePath();
		    			// Entries named .tmfs are skipped at every level, both here and in
		    			// dispatchFileToTask.
		    			if(!isFilterPath(childFiles[i].getName()))
		    				dispatchFileToTask(path,task);
					}
    			}
    		}
    }
	/** 把解析到的文件或者空文件夹发放到指定的任务集合中的各个任务中
	 * 
	 * @param path 待解析的文件路径
	 * @param task 任务集合
	 * @throws FreeScanInterupterException 
	 */
	private void dispatchFileToTask(String path,List<FsAbstraTask> task) throws FreeScanInterupterException{
    			File mCurrFile = new File(path);
    			if(isFilterPath(mCurrFile.getName())) return;
    	        // Files go to every task in list order. An interrupted task throws straight out of
    	        // the whole recursion.
    	        if(mCurrFile.isFile()) {
    	        	for (FsAbstraTask task2 : task) {
    	    			task2.doScan(mCurrFile.getAbsolutePath());
    	    		}
    	        } else{
    	        	File[] childFiles = mCurrFile.listFiles();
    	        	// Unreadable folders are skipped, empty ones become GarbageItem entries of
    	        	// size 0, and the rest are walked depth-first. For example, an empty folder b
    	        	// and a file c.log inside a give one entry for b and one scan of c.log.
    	        	if(childFiles != null){
    	        		if(childFiles.length == 0){
    	        			mNullList.add(new GarbageItem(mCurrFile.getName(),mCurrFile.getPath(),5,0));
    	        		}else{
			    	            for(int i = 0; i < childFiles.length; ++i) {
			    	            	dispatchFileToTask(childFiles[i].getAbsolutePath(),task);
			    	            }
    	        		}
    	            }
    	        }
	} 
    /** 功能扫描单个文件任务--- 
     * @param task 单独的任务
     */
    public synchronized void scanSingleFileTask(FsAbstraTask task){
    	// Walks the whole storage for one task without writing to disk, and the caller reads the
    	// task's list afterwards. An interrupt ends the walk early, but results collected so far
    	// are kept.
    	List<FsAbstraTask> tempfileTask = new ArrayList<FsAbstraTask>();
    	tempfileTask.add(task);
    	try {
    		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			startScanRootDir(rootPath,tempfileTask);
		} catch (FreeScanInterupterException e) {
			e.printStackTrace();
		}
    	// The same empty-folder merge as in loadScanFileTasks, applied to a single system-garbage
    	// task.
    	if(task instanceof SystemGarbageFsTask){
			((ArrayList<GarbageItem>)task.getResultList()).addAll(mNullList);
			mNullList.clear();
		}
    	// The listener is dropped once the walk ends, so the task reports nothing further to it.
    	task.removeIFsListener();
    	
    }
    public  synchronized void scanSingleOtherTask(FsAbstraTask task){
    	try {
    		// These tasks take their parameter string from setInitParas instead of a file path.
    		task.doScan(task.getInitParas());
    		if(task.getResultList() != null){
    			// Unlike loadOtherScanTasks, an empty result is not written.
    			int size = task.getTargetListSize();
				if(size > 0 ) writeSerializable(task);
    		}
		} catch (FreeScanInterupterException e) {
			e.printStackTrace();
		}
    	task.removeIFsListener();
    }
    /** 写scanTask可缓存对象
     * @param task 泛型
     */
    public  synchronized void writeSerializable(FsAbstraTask task){
		// Runs on the caller's thread and is serialised with the manager's other synchronized
		// methods.
		SerializableObject object = new SerializableObject(task.key,task.getResultList());
    	SerializableUtil.writeObject(task.key,object);
    }
    /**
     * The write happens on a new thread, so this method returns before the file exists, and the
     * object is serialised while the caller may still be using it.
     */
    public  synchronized void writeSerializable(final String key,final Object object){
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			SerializableObject object2 = new SerializableObject(key,object);
	    	SerializableUtil.writeObject(key,object2);
		}
	}).start();
		
    }
    /** 读SerializableObject对象中的结果列表值
     * @param key 文件名
     * @return 单一对象
     */
    public  synchronized Object readSerializable(String key){
    	// Returns null when the file is missing, expired, unreadable, holds a type outside the
    	// allowed set, or carries no list.
    	SerializableObject so = (SerializableObject) SerializableUtil.readObject(key);
    	if(so != null && so.mList != null){
    		return so.mList;
    	}
    	return null;
    	
    }

    /**
     * Only the tasks in the current lists are reached. A task passed to scanSingleFileTask or
     * scanSingleOtherTask has to be stopped through its own setInterupter.
     */
    public void setInterupt(boolean isInterupt){
    	for (FsAbstraTask fsAbstraTask : fileScanTask) {
			fsAbstraTask.setInterupter(isInterupt);
		}
    	for (FsAbstraTask fsAbstraTask : otherScanTask) {
    		fsAbstraTask.setInterupter(isInterupt);
		}
    	CheckSdcardBelong.getInstance(mContext).setInterupter(isInterupt);
    	OptimizeDataManager.setInterupt(isInterupt);
    }
    
    //过滤路径 .tmfs
    private static boolean isFilterPath(String fileName) {
        // The match is exact and case-sensitive on the name alone.
        if (fileName.equals(".tmfs")) return true;
        return false;
    }
    /** 释放缓存文件
     * @param key
     */
    public static void deleteSeriaFile(String key){
    	SerializableUtil.deleteSeriaFile(key);
    }
    /** 查询本地扫描结果的时效性
     * @param key
     * @return true 为是有效的可---false为无效的需要重新扫描现有
     */
    public static  boolean isDataValidate(String key){
    	return SerializableUtil.isDataValidate(key);
    }
    
    /**
     * Returns true only when a file exists for every key in mMap, whatever the file's age.
     * FSKEY_SOFTUPDATE is not checked.
     */
    public  static boolean isAllDataExits(){
    	 Iterator<String> iterator = mMap.keySet().iterator();
    	 boolean isAllExists = true;
    	 while(iterator.hasNext()){
    		 String key = iterator.next();
             File file = new File(SerializableUtil.SERIALIZABLE_SAVE_DIR, key);
             if(!file.exists()){
            	 isAllExists = false;
            	 break;
             }
    	 }
    	 
    	return isAllExists;
    }
}

/*
 * Base for one kind of scan. doScan checks the stop flag, lets the subclass handle the path
 * through scan, and passes scan's return value to the registered listener. Setting the stop flag
 * to true also drops the listener. The flag and the listener are volatile, so a stop set from
 * another thread is seen by the scanning thread before its next path.
 */
package com.renvevia.kingscleanmaster.freescan;

import java.util.List;

public abstract class FsAbstraTask {
	volatile IFsListener listener;
    private boolean isSoftCache = false;//是否需要缓存
    String key = "";
	volatile boolean isInterupter = false;
	public String initParas = "";
	
	public static final String EXCEPTION_INTERUPT = " action interupt scan !";
    public boolean isInterupter() {
		return isInterupter;
	}
	public void setInterupter(boolean isInterupter) {
		this.isInterupter = isInterupter;
		if(this.isInterupter){removeIFsListener();}
	}
	public FsAbstraTask(String key){this.key = key;}
    public void doScan(String path) throws FreeScanInterupterException{
    	if(isInterupter()){
    		throw  new FreeScanInterupterException(getClass().getName()+EXCEPTION_INTERUPT);
    	}
        Object obj = scan(path);
        // The listener is read once into a local, so a concurrent removeIFsListener cannot make it
        // null between the check and the call.
        IFsListener listener = this.listener;
        if(listener != null){listener.onResultChange(obj);}
    }
    public void loadDataFinish(){}
	public void setIFsListener(IFsListener listener){
		this.listener = listener;
	}
	public void removeIFsListener(){
		this.listener = null;
	}
	public boolean isSoftCache() {
        return isSoftCache;
    }
    public void setSoftCache(boolean isSoftCache) {
        this.isSoftCache = isSoftCache;
    }
	public String getInitParas() {
		return initParas;
	}
	public void setInitParas(String initParas) {
		this.initParas = initParas;
	}
	public int getTargetListSize() {
		int size = 0;
		try{
			// Subclasses are expected to return a List here. Anything else, or null, is caught and
			// counts as size 0.
			List<?> list = (List<?>)getResultList();
			size = list.size();
		}catch(Exception e){e.printStackTrace();}
		
		return size;
	}
	/** 既是扫描的判断， 也是数据存取的操作。
	 * @param path 扫描路径
	 * @return 单一扫描的对象
	 */
	public abstract Object scan(String path);
	
	/** 
	 * @return 单一扫描的结果集合
	 */
	public abstract Object getResultList();
	
	/** 释放数据
	 */
	public abstract void clearData();
}

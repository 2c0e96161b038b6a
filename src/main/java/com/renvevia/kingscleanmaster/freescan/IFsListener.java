/*
 * Callbacks for a scan task's listener. doScan calls onResultChange with every value scan returns,
 * null included.
 */
package com.renvevia.kingscleanmaster.freescan;

public interface IFsListener {
	/** 改变扫描列表
	 * @param obj 通过添加值得到改变过的列表值
	 */
	void onResultChange(Object obj);
	
	/** 任务结束
	 */
	void  onTaskEnd();
}

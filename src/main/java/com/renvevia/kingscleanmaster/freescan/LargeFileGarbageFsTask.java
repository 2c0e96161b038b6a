/*
 * Scan task that keeps every file above 10 MiB seen during a walk, together with a running total
 * of their sizes. The list is the result that gets written and cached.
 */
package com.renvevia.kingscleanmaster.freescan;

import com.renvevia.kingscleanmaster.common.SoftCacheManager;
import com.renvevia.kingscleanmaster.optimize.LargeFileItem;

import java.io.File;
import java.util.ArrayList;

public class LargeFileGarbageFsTask extends FsAbstraTask {
	
	private static final long LARGE_FILE_VALVE = 10 * 1024 * 1024;// 大文件阀值 ---10M;
	/**
	 * The field is static, so the total is shared by all instances and is reset by each new task
	 * or by clearData.
	 */
	public static long mLargeFileSize;
	ArrayList<LargeFileItem> mLargeFileTotalList = new ArrayList<LargeFileItem>();

	public LargeFileGarbageFsTask(String key) {
		super(key);
		mLargeFileTotalList.clear();
		mLargeFileSize = 0;
	}

	@Override
	public Object scan(String path) {
		File file = new File(path);
		LargeFileItem largeItem = null;
		long length = file.length();
		// The test is strictly greater, so a file of exactly 10485760 bytes is skipped. Missing
		// paths report length 0 and never match.
		if (length > LARGE_FILE_VALVE) {
			largeItem = new LargeFileItem(file.getName(), file.getAbsolutePath(), length);
			mLargeFileTotalList.add(largeItem);
			mLargeFileSize += length;
		}
		return largeItem;
	}

	@Override
	public Object getResultList() {
		return mLargeFileTotalList;
	}

	@Override
	public void loadDataFinish() {
		// The list is published to the shared cache only after setSoftCache(true).
		if (isSoftCache()) {
			SoftCacheManager.putListByKey(SoftCacheManager.KEY_OPTIMI_LARGE_FILE,
					mLargeFileTotalList);
		}
	}
	@Override
	public int getTargetListSize() {
		return mLargeFileTotalList.size();
	}
	@Override
	public void clearData() {
		mLargeFileTotalList.clear();
		mLargeFileSize = 0;
	}
}

/*
 * Process-wide cache that maps integer keys (the KEY_ constants) to soft references, so the
 * garbage collector can reclaim cached objects when memory is short. Callers store an object with
 * putListByKey and read it back with getListByKey, which returns null once the object has been
 * collected. removeListByKey clears an entry and drops it.
 */
package com.renvevia.kingscleanmaster.common;

import com.renvevia.kingscleanmaster.util.MyLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * SoftReference软引用缓存管理类
 */
public class SoftCacheManager {
	public static final int KEY_SOFTWARERECOMEND = 1;
	public static final int KEY_OPTIMI_GARBAGE_TOTAL = 2;
	public static final int KEY_OPTIMI_GARBAGE_SOFTCACH = 3;
	public static final int KEY_OPTIMI_GARBAGE_AD = 4;
	public static final int KEY_OPTIMI_GARBAGE_AD_RESULT = 5;
	public static final int KEY_OPTIMI_VESTIGE = 6;
	public static final int KEY_HISTORYCLEAN = 7;
	public static final int KEY_APP_PERMISSON_LIST = 8;
	public static final int KEY_APP_PERMISSON_PACKAGE = 9;
	public static final int KEY_PRIVATE_ANNOUNCE = 10;
	public static final int KEY_SOFT_INSTALL = 11;
	public static final int KEY_FLOW_RANK = 12;
	public static final int KEY_OPTIMI_LARGE_FILE = 13;
	

	/**
	 * Static and shared by every caller; an entry stays until removed, even after its object is
	 * collected.
	 */
	private static final HashMap<Integer, SoftReference<?>> mStaticList = new HashMap<Integer, SoftReference<?>>();
	



	public static void putListByKey(int key, Object softList) {

		if (softList != null) {

			// A repeated key is logged, and the old reference is cleared before it is replaced; a
			// null object is ignored and leaves any existing entry in place.
			if (mStaticList.containsKey(key)) {
				MyLog.w("SoftCacheManager", "有重复定义Key");
				removeListByKey(key);
			}

			SoftReference<Object> tempSoftRe = new SoftReference<Object>(softList);// 软引用ref无强引用
			mStaticList.put(key, tempSoftRe);
		}
	}



	public static Object getListByKey(int key) {

		return mStaticList.containsKey(key) ? mStaticList.get(key).get() : null;
	}



	/**
	 * True for any key that is present, even if its object was already collected, so a following
	 * getListByKey can still return null.
	 */
	public static boolean hasAddedList(int key) {

		if (mStaticList.size() == 0) {
			return false;
		}

		return mStaticList.containsKey(key);

	}



	public static void removeListByKey(int key) {

		if (mStaticList.containsKey(key)) {
			SoftReference<?> tempSoftRe =  mStaticList.get(key);
			if(tempSoftRe != null)
				tempSoftRe.clear();
			mStaticList.remove(key);
		}
	}



}

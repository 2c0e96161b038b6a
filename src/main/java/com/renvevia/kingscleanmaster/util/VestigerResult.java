/*
 * Holds one scan path's outcome as filled by VestigeFileItem: cfiles and fileSize hold deletable
 * files and their bytes, retainFiles and rfileSize the kept ones, and identity rests on filePath
 * alone.
 */
package com.renvevia.kingscleanmaster.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * @describe：扫描文件结果类
 *
 */
public class VestigerResult implements Serializable{
	
	public static final String ERR_TAG = "VestigerResult.java";
	
	private static final long serialVersionUID = 2062769211179666799L;
	
	/** 文件夹路径 */
	public String filePath = "";
	public String name;
	/**
	 * Label set by VestigeFileItem.initAddFileWithFilter from name, aname or the retained
	 * suffixes.
	 */
	public String TypeName;
	
	/** 文件路径 */
	public ArrayList<String> paths = new ArrayList<String>();
	
	/** 文件路径(存在删除的文件) */
	public Set<String> cfiles = new HashSet<String>();
	
	/** 白名单文件 */
	public ArrayList<String> retainFiles = new ArrayList<String>();
	
	/** 文件大小(Byte)*/
	public Long fileSize = 0l;
	
	/** 白名单文件大小(Byte)*/
	public Long rfileSize = 0l;
	
	public int type;
	
	/** 是否选中（Item区） */
	public boolean checked = false;
	
	public int[] retainTypes = new int[4];
	
	
	/**
	 * Arrays.asList wraps each whole collection as a single element, so paths, cfiles and
	 * retainFiles print inside an extra pair of brackets, such as "[[a, b]]".
	 */
	@Override
	public String toString() {
		return "VestigerResult [filePath=" + filePath + ", name=" + name
				+ ", TypeName=" + TypeName + ", paths=" + Arrays.asList(paths)
				+ ", cfiles=" + Arrays.asList(cfiles) + ", retainFiles="
				+ Arrays.asList(retainFiles) + ", fileSize=" + fileSize
				+ ", rfileSize=" + rfileSize + ", type=" + type+ ", checked="+ checked 
				+ ", retainTypes=" + Arrays.toString(retainTypes) + "]";
	}


	/**
	 * Two results are equal when their filePath strings match; all other fields are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if (o != null) {
			if (o == this)
				flag = true;
			else if (o instanceof VestigerResult) {
				VestigerResult tempStore = (VestigerResult) o;
				flag = this.filePath.equals(tempStore.filePath);
			}
		}
		return flag;
	}
	

	@Override
	public int hashCode() {
		// Derived only from filePath, matching equals.
		return 17 * 17 + this.filePath.hashCode();
	}
}

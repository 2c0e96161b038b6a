/*
 * Holds one scan target that VestigeFileItem registers and walks: filePath is the root of the
 * walk, name and aname feed the result's display fields, and type decides when a suffix-based
 * label is computed.
 */
package com.renvevia.kingscleanmaster.util;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * @describe：此类用于保存扫描路径
 *
 */
public class VestigerPath implements Serializable{
	
	/**扫描路径**/
	public String filePath = "";
	
	/*过滤白名单*/
	public Set<String> whiteSet = new HashSet<String>(); 
	
	/*报警路径*/
	public HashSet<String> alertSet = new HashSet<String>();
	
	/** 1 列表显示 文件类型
	 * */
	public int type;
	
	/**
	 * Copied to the result's name and used as the default TypeName.
	 */
	public String name;
	/**
	 * When non-empty, replaces TypeName in VestigeFileItem.initAddFileWithFilter.
	 */
	public String aname;
	
	/**共享对象类型   0其他  1 地理位置**/
	public int share;
	
	private static final long serialVersionUID = 2062769211179666799L;

}

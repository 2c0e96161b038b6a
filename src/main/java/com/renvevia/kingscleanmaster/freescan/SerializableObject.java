/*
 * Serializable wrapper that pairs a cache key with a task's result container. readSerializable
 * hands back only mList.
 */
package com.renvevia.kingscleanmaster.freescan;

import java.io.Serializable;

public class SerializableObject  implements Serializable{
	private static final long serialVersionUID = 1L;
	 public String key;//文件名
	 public Object mList;//FsAbstraTask中可缓存的容器对象
	public SerializableObject(String key,Object mList){
		this.key = key;
		this.mList = mList;
	}
}

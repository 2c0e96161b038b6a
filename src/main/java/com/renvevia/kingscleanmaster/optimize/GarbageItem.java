/*
 * Serializable record of one garbage entry with a name, path, numeric type and size; the
 * constructor leaves key unset.
 */
package com.renvevia.kingscleanmaster.optimize;

import java.io.Serializable;

/**
 * 垃圾对象类
 */
public class GarbageItem implements Serializable {
	public GarbageItem(String name, String path, int type,long size) {
		super();
		this.path = path;
		this.name = name;
		this.size = size;
		this.type = type;
	}
	public String path;
	public String name;
	public long size;
	public int type;
	public String key;
}

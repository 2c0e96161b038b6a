/*
 * Holds one ad-garbage entry: a name, a size that starts at zero, and a list of strings. The
 * no-argument constructor creates an empty list; the three-argument one keeps the caller's list
 * reference, so later changes to that list show up here.
 */
package com.renvevia.kingscleanmaster.optimize;

import java.util.ArrayList;

/**
 * 广告垃圾实体类
 *
 */
public class AdGarbageItem {

	public String name;
	
	public long size = 0;
	
	public ArrayList<String> adItemList;
	
	public AdGarbageItem() {
		adItemList = new ArrayList<String>();
	}
	
	public AdGarbageItem(String name,long size,ArrayList<String> adItemList) {
		this.name = name;
		this.size = size;
		this.adItemList = adItemList;
	}
	

	@Override
	public String toString() {
		return "AdGarbageItem [name=" + name + ", size=" + size
				+ ", adItemList=" + adItemList + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public ArrayList<String> getAdItemList() {
		return adItemList;
	}

	public void setAdItemList(ArrayList<String> adItemList) {
		this.adItemList = adItemList;
	}

	public int hashCode;
}

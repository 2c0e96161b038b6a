/*
 * Holds one cleanup result for an app: its names, total size, the list of cache entries found, a
 * directory, and whether it is checked for cleaning.
 */
package com.renvevia.kingscleanmaster.optimize;

import java.util.ArrayList;

//垃圾
public class OffCacheItem {

 public String name;
 public String pname;
 public String softName;
 public long size = 0;
 public ArrayList<String> cacheItemList;
 public String pathDir = "";
 public boolean isCheck;


 @Override
	public String toString() {
		return "OffCacheItem [name=" + name + ", pname=" + pname
				+ ", softName=" + softName + ", size=" + size
				+ ", cacheItemList=" + cacheItemList + ", pathDir=" + pathDir
				+ ", isCheck=" + isCheck + "]";
	}


 /**
  * Starts with an empty list, so cacheItemList is non-null here.
  */
 public OffCacheItem(){
	 cacheItemList = new ArrayList<String>();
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

 /**
  * Reads and writes cacheItemList, and the list passes by reference in both directions.
  */
 public ArrayList<String> getAdItemList() {
		return cacheItemList;
	}

 public void setAdItemList(ArrayList<String> adItemList) {
		this.cacheItemList = adItemList;
	}

  /**
   * Stores the caller's list as given; pname and softName stay null and pathDir stays empty.
   */
  public OffCacheItem(String name, long size, ArrayList<String> adItemLis) {
		super();
		this.name = name;
		this.size = size;
		this.cacheItemList = adItemLis;
	}

 

}

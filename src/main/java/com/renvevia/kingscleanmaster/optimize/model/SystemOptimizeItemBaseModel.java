/*
 * Models one row of an optimization list: title, icon resource, size with its formatted text,
 * check and loading flags, and optional parent and child rows. Checked state is stored per item.
 * isPartChildChecked and isAllChildChecked recompute their answers from the children's flags on
 * every call.
 */
package com.renvevia.kingscleanmaster.optimize.model;

import java.util.Iterator;
import java.util.List;

public class SystemOptimizeItemBaseModel {
	
	private int iconResId;
	private String title;
	
	public int groupPosition;
	
	public long optimizeSize;//显示到ui上的垃圾大小
	private String optimizeSizeFormatStr;//显示到ui上的垃圾大小转换为单位
	private boolean isChecked;
	private boolean isLoading;
	
	/**
	 * 是否有部分子项被选中
	 */
	public boolean partChildChecked = false;
	/**
	 * Rows are checkable unless setCheckable(false) is called.
	 */
	private boolean isCheckable = true;
	private boolean isSecondTitle;
	private List<SystemOptimizeItemBaseModel> childItems;
	private SystemOptimizeItemBaseModel parentItem;
	
	public String pname;// 包名
	/**
	 * A plain field; Object.hashCode() is not overridden by this class.
	 */
	public int hashCode;
	public SystemOptimizeItemBaseModel() {
		super();
	}
	public SystemOptimizeItemBaseModel(String title, long optimizeSize) {
		super();
		this.title = title;
		this.optimizeSize = optimizeSize;
	}
	public SystemOptimizeItemBaseModel(int groupIndex, String title, long optimizeSize) {
		super();
		this.groupPosition = groupIndex;
		this.title = title;
		this.optimizeSize = optimizeSize;
	}
	public SystemOptimizeItemBaseModel(String title, long optimizeSize, boolean isChecked) {
		super();
		this.title = title;
		this.optimizeSize = optimizeSize;
		this.isChecked = isChecked;
	}
	

	/**
	 * Parent and child links are left out, so printing never walks the tree.
	 */
	@Override
	public String toString() {
		return "SystemOptimizeItemBaseModel [groupPosition="
				+ groupPosition + ", title=" + title + ", optimizeSize="
				+ optimizeSize + ", optimizeSizeFormatStr="
				+ optimizeSizeFormatStr + ", isChecked=" + isChecked
				+ ", isLoading=" + isLoading + ", pname=" + pname
				+ ", hashCode=" + hashCode + "]";
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getOptimizeSize() {
		return optimizeSize;
	}
	public void setOptimizeSize(long optimizeSize) {
		this.optimizeSize = optimizeSize;
	}
	public String getOptimizeSizeFormatStr() {
		return optimizeSizeFormatStr;
	}
	public void setOptimizeSizeFormatStr(String optimizeSizeFormatStr) {
		this.optimizeSizeFormatStr = optimizeSizeFormatStr;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isLoading() {
		return isLoading;
	}
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	/**
	 * Group index and groupPosition are the same value under two names.
	 */
	public int getGroupIndex() {
		return groupPosition;
	}
	public void setGroupIndex(int groupIndex) {
		this.groupPosition = groupIndex;
	}
	public List<SystemOptimizeItemBaseModel> getChildItems() {
		return childItems;
	}
	public void setChildItems(List<SystemOptimizeItemBaseModel> childItems) {
		this.childItems = childItems;
	}
	public boolean isSecondTitle() {
		return isSecondTitle;
	}
	public void setSecondTitle(boolean isSecondTitle) {
		this.isSecondTitle = isSecondTitle;
	}
	
	public boolean isCheckable() {
		return isCheckable;
	}
	public void setCheckable(boolean isCheckable) {
		this.isCheckable = isCheckable;
	}
	public SystemOptimizeItemBaseModel getParentItem() {
		return parentItem;
	}
	public void setParentItem(SystemOptimizeItemBaseModel parentItem) {
		this.parentItem = parentItem;
	}
	
	/**
	 * True when at least one child is checked, including when all are; false with no children. The
	 * partChildChecked field is not read here.
	 */
	public boolean isPartChildChecked() {
		if(childItems == null || childItems.size() == 0){
			return false;
		}
		
		boolean partChecked = false;
		Iterator<SystemOptimizeItemBaseModel> iterator = childItems.iterator();
		while(iterator.hasNext()){
			SystemOptimizeItemBaseModel childItem = iterator.next();
			if(childItem.isChecked){
				partChecked = true;
				break;
			}
		}
		
		return partChecked;
	}
	
	/**
	 * A null or empty child list gives false, so a leaf is never fully checked; otherwise the loop
	 * stops at the first unchecked child. For children [checked, unchecked] this returns false
	 * while isPartChildChecked returns true.
	 */
	public boolean isAllChildChecked() {
		if(childItems == null || childItems.size() == 0){
			return false;
		}
		
		boolean allChecked = true;
		Iterator<SystemOptimizeItemBaseModel> iterator = childItems.iterator();
		while(iterator.hasNext()){
			SystemOptimizeItemBaseModel childItem = iterator.next();
			if(!childItem.isChecked){
				allChecked = false;
				break;
			}
		}
		
		return allChecked;
	}
	public int getIconResId() {
		return iconResId;
	}
	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

}

/*
 * Extends the base row with a system-app flag, a flag for the original list, and the row's
 * positions within the user-app and system-app groups of the displayed list. Its constructors only
 * forward to the base class.
 */
package com.renvevia.kingscleanmaster.optimize.model;

public class SystemOptimizeItemMemoryModel extends SystemOptimizeItemBaseModel {

	/**
	 * 判别是否是系统软件
	 */
	private boolean isSystemApp;// 判断是否是系统软件
	public boolean isOrginaList;// 是否初始列表用的
	
	/**
	 * 在可显示列表中的所属用户应用的位置
	 */
	private int userAppIndex;
	
	/**
	 * 在可显示列表中的所属系统应用的位置
	 */
	private int systemAppIndex;

	
	public SystemOptimizeItemMemoryModel() {
		super();
	}

	public SystemOptimizeItemMemoryModel(String title, long optimizeSize,
			boolean isChecked) {
		super(title, optimizeSize, isChecked);
	}

	public SystemOptimizeItemMemoryModel(String title, long optimizeSize) {
		super(title, optimizeSize);
	}

	public SystemOptimizeItemMemoryModel(int groupIndex, String title,
			long optimizeSize) {
		super(groupIndex, title, optimizeSize);
	}

	public boolean isSystemApp() {
		return isSystemApp;
	}

	public void setSystemApp(boolean isSystemApp) {
		this.isSystemApp = isSystemApp;
	}

	/**
	 * Both indexes stay 0 until set, so an unset row reads as the first position.
	 */
	public int getUserAppIndex() {
		return userAppIndex;
	}

	public void setUserAppIndex(int userAppIndex) {
		this.userAppIndex = userAppIndex;
	}

	public int getSystemAppIndex() {
		return systemAppIndex;
	}

	public void setSystemAppIndex(int systemAppIndex) {
		this.systemAppIndex = systemAppIndex;
	}
}

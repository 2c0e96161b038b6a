/*
 * Shared storage paths and file-type markers for the networking and update code. Every folder is
 * built from FOLDER_ROOT on external storage and ends with a slash, so a file name can be appended
 * directly.
 */
package com.renvevia.kingscleanmaster.net;

import android.os.Environment;

public class Constants {
	public static final String FOLDER_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/cleanerdata/";
	public static final String FOLDER_ICONS = FOLDER_ROOT + "icon/";
	public static final String FOLDER_PROTOCEL = FOLDER_ROOT + "protocol/";
	public static final String FOLDER_USERICONS = FOLDER_ROOT + "usericon/";
	public static final String FOLDER_UPDATE = FOLDER_ROOT + "update/";
	public static final String FOLDER_ERROR = FOLDER_ROOT + "error/";
	public static final String APK_TYPE = "update.apk"; // 更新包类型
	/**
	 * Sent as the type extra to AppUpdateService when the server offers a new black/white list
	 * download.
	 */
	public static final String TF_TYPE = "tf.dat"; // 黑白名单类型

	public static final boolean IS_SDK = false;
	// 隐藏目录
	public static final String PRIVATE_UPDATE = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/.cleanerdata/";
}

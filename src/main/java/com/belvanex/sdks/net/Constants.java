/*
 * Builds the fixed folder and file names the SDK uses under the external storage root. They are
 * computed once, when the class is first loaded.
 */
package com.belvanex.sdks.net;

import android.os.Environment;

public class Constants {
	public final static boolean IS_SDK = true;

	/**
	 * Ends with a slash so the subfolders below only append a name.
	 */
	public final static String FOLDER_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/renvevia/";

	public final static String FOLDER_ICONS = FOLDER_ROOT + "icon/";
	public final static String FOLDER_PROTOCEL = FOLDER_ROOT + "protocol/";
	public final static String FOLDER_USERICONS = FOLDER_ROOT + "usericon/";
	public final static String FOLDER_UPDATE = FOLDER_ROOT + "update/";
	public final static String FOLDER_ERROR = FOLDER_ROOT + "error/";

	/**
	 * A separate folder whose name starts with a dot, which most file listings hide by convention.
	 */
	public final static String PRIVATE_UPDATE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/."
			+ "renvevia" + "/";

	public static final String TF_TYPE = "tf.dat";
	public static final String APK_TYPE = "update.apk";
}

/*
 * Wraps one private SharedPreferences file with static typed setters and getters, plus named
 * helpers bound to fixed keys. Each setter fetches an editor, writes a single key and commits
 * synchronously, so values are on disk when the call returns. The launcher-times helpers build a
 * comma-separated list in one string, and the uploaded-content helper appends to one growing
 * string. The error-report counter is a long that callers read and store back through its own key.
 */
package com.belvanex.sdks.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceSdkData {
	/**
	 * Name of the preferences file all these helpers share; it is not final, so a change affects
	 * every later call.
	 */
	static String PREFS_NAME = "renvevia_preference";
	final static String FIRST_UPLOAD = "first_upload"; // 第一次安装
	final static String APPS_UPLOADED = "apps_uploaded"; // 上传的应用信息
	final static String APPS_UPLOAD_TIME = "apps_upload_time"; // 上一次上传应用的时间
	final static String FIRST_LANUCHER_UPLOAD = "lanucher_times"; // 应用启动次数
	final static String LANUCHER_DAY_UPLOAD = "lanucher_upload"; // 对于应用启动次数的每日记录

	/**
	 * Android returns the same cached SharedPreferences object for a given name within a process,
	 * so calling this each time is cheap.
	 */
	private static SharedPreferences getAppPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getAppPreferences(context).edit();
		editor.putString(key, value);
		// commit writes synchronously; its boolean result is ignored here and in the other
		// setters.
		editor.commit();
	}

	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void setLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putLong(key, value);
		editor.commit();
	}
	public static void setInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getPreferenceEditor(context);
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getInt(Context context, String key, int defValue) {
		return getAppPreferences(context).getInt(key, defValue);
	}
	public static long getLong(Context context, String key, long defValue) {
		return getAppPreferences(context).getLong(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getAppPreferences(context).getBoolean(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return getAppPreferences(context).getString(key, defValue);
	}

	private static SharedPreferences.Editor getPreferenceEditor(Context context) {
		return getAppPreferences(context).edit();
	}

	// 设置第一次安装
	public static void setFirstRegister(Context context, boolean flag) {
		setBoolean(context, FIRST_UPLOAD, flag);
	}

	// 是否是第一次安装
	public static boolean isFirstRegister(Context context) {
		// Reads false until setFirstRegister has stored a value.
		return getBoolean(context, FIRST_UPLOAD, false);
	}

	// 用于记录应用启动次数上传
	public static void setLanucherTimers(Context context, long oneTime) {
		String prex = "";
		// The value -1 clears the list by storing an empty string, not by removing the key.
		if (oneTime == -1) { // 清理次数
			setString(context, FIRST_LANUCHER_UPLOAD, prex);
			return;
		}
		prex = getString(context, FIRST_LANUCHER_UPLOAD, "");
		// The first value is stored bare and later ones are appended after a comma, for example
		// empty, then 100 gives "100", then 250 gives "100,250".
		if (prex.equals("")) {
			setString(context, FIRST_LANUCHER_UPLOAD, oneTime + "");
		} else {
			StringBuffer sb = new StringBuffer(prex);
			sb.append(",");
			sb.append(oneTime);
			setString(context, FIRST_LANUCHER_UPLOAD, sb.toString());
		}
	}

	// 获取应用启动次数上传时间
	public static String getLanucherTimers(Context context) {
		return getString(context, FIRST_LANUCHER_UPLOAD, "");
	}

	// 用于记录第二天的启动次数上传
	public static void setUploadTwoDay(Context context, long oneDay) {
		setLong(context, LANUCHER_DAY_UPLOAD, oneDay);
	}

	// 获取第二天的启动次数上传记录
	public static long getUploadTwoDay(Context context) {
		// Returns 0 if no day has been recorded.
		return getLong(context, LANUCHER_DAY_UPLOAD, 0);
	}

	// 上一次上传应用时间
	public static void setUploadAppsTime(Context context, long oneDay) {
		setLong(context, APPS_UPLOAD_TIME, oneDay);
	}

	// 获得上一次上传应用时间
	public static long getUploadAppsTime(Context context) {
		return getLong(context, APPS_UPLOAD_TIME, 0);
	}

	// 记录一下上传的应用信息
	public static void setUploadedContent(Context context, String content) {
		// The new content is concatenated with no separator, so callers supply their own, and the
		// stored string grows with every call.
		String old = getUploadedContent(context);
		setString(context, APPS_UPLOADED, old + content);
	}

	// 获取上传应用的历史记录
	public static String getUploadedContent(Context context) {
		return getString(context, APPS_UPLOADED, "");
	}

	// 错误信息上传
	private static final String ERRORREPORT_RETRY_TIMES = "error_report_times";

	// 获取上传失败重试次数
	public static long getErrorReportRTTimes(Context context) {
		// Reads the key directly; the result is the same as getLong with default 0.
		return getAppPreferences(context).getLong(ERRORREPORT_RETRY_TIMES, 0);
	}

	// 设置上传失败重试次数
	public static void setErrorReportRTTimes(Context context, long times) {
		setLong(context, ERRORREPORT_RETRY_TIMES, times);
	}

}

/*
 * Counts user actions per day in a separate preferences file, using keys of the form
 * yyyyMMdd_content. setUserCount increments today's counter for one action. countAllData turns
 * every stored entry into one JSON object keyed by date, each holding an inner object that maps
 * the action to its value. clearCountData wipes the whole file.
 */
package com.belvanex.sdks.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvanex.sdks.optimize.KgLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户行为统计,按每天，按每条内容 来统计 格式yyyyMMdd_key
 */
public class UserCountHabit {
	static String PREFS_NAME = "kings_usrerhabit_preference";
	//桌面一键清理
	public static final String DESK_ONECLEAR = "dk_oc";
	
	/**
	 * 遍历所有统计的结果
	 * @param context
	 * @return
	 */
	public static String countAllData(Context context) {
		// setUserCount stores Integers; setString may store text in the same file too.
		Map<String, ?> map = getAppPreferences(
				context).getAll();
		Iterator<String> it = map.keySet().iterator();
		JSONObject jsarry = new JSONObject();
		String date = "",key;  //表里的data key
		Object value; //data value
		String before = "";
		while(it.hasNext()) {
			key = it.next();
			value = map.get(key);
			try {
				// Splits at the first underscore; keys without one, or starting with one, are
				// skipped. For example, yyyyMMdd_dk_oc gives date yyyyMMdd and inner key dk_oc.
				int post = key.indexOf('_');
				if(post >= 1) {
					date = key.substring(0,post);
					if(date.equals(before) == false) {
						//表里的数据有不同的日期，所以会有多个json object
						before = date; 
					}
					JSONObject jo;
					// The map's iteration order is arbitrary, so an existing inner object for this
					// date is reused and entries of one date merge even when other dates come
					// between them.
					if(!before.equals("") && false == jsarry.isNull(before) ) {
						jo = jsarry.getJSONObject(before);
					}else {
						jo = new JSONObject();
					}
					KgLog.i("ydy","date=="+date+" key=="+key);
					// The value is stored as it was found: an Integer from counters, or a String
					// written by setString.
					jo.put(key.substring(post+1), value);
					jsarry.put(before, jo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return jsarry.toString();
	}

	private static SharedPreferences getAppPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 添加一条统计数值
	 * @param context
	 * @param content
	 */
	public static void setUserCount(Context context, String content) {
		// Dates use the device's default time zone, so a new day's key starts at local midnight.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		String td = sf.format(new Date(System.currentTimeMillis()));

		SharedPreferences.Editor editor = getPreferenceEditor(context);
		// Reads the stored count with default 0 and adds one, so the first call of a day stores 1
		// and the next stores 2.
		int count = getUserCount(context, td+"_"+content, 0); //上次的值先取出，再+1
		editor.putInt(td + "_" + content, ++count);
		editor.commit();
	}
	/**
	 * 取出某条统计数值
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getUserCount(Context context, String key, int defValue) {

		return getAppPreferences(context).getInt(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getAppPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * 清空统计数据
	 * @param context
	 */
	public static void clearCountData(Context context) {
		// Removes every key, including text stored with setString.
		getAppPreferences(context).edit()
		.clear().commit();
	}

	public static String getString(Context context, String key,
			String defValue) {
		return getAppPreferences(context).getString(key, defValue);
	}

	private static SharedPreferences.Editor getPreferenceEditor(Context context) {
		return getAppPreferences(context).edit();
	}

}

/*
 * Counts how often each feature is used per day in a private preference file, storing one int
 * under a key of the form yyyyMMdd_feature for each day and feature. setUserCount increments
 * today's key, and countAllData regroups every dated key into a JSON object of days mapped to
 * feature counts. clearCountData wipes the whole file, including values stored with setString.
 */
package com.renvevia.kingscleanmaster.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvanex.sdks.optimize.KgLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户的一些习惯
 */
public class UserCountHabit {


    /**
     * Feature names that follow the date and underscore in the stored keys.
     */
    public static  final String DESK_ONECLEAR_OWN= "dk_oc_own";
	public static  final String DESK_ONECLEAR= "dk_oc";
    public static  final String DESK_PAGE_GARBAGE= "page_gb";
    public static  final String DESK_PAGE_TASKCLEAN= "page_tc";
	public static  final String DESK_PAGE_AUTOSTART= "page_as";

	
	/**
	 * Every reader and writer opens this one preference file, so all counts and strings share it.
	 */
	static String PREFS_NAME="kings_usrerhabit_preference";
	
	/**
	 * 获取道道用户在机器上的数据
	 * @param context
	 * @return
	 */
	public static String countAllData(Context context){
		SharedPreferences sp =getAppPreferences(context);
		Map<String,?> map=sp.getAll();
		 Iterator<String> it=  map.keySet().iterator();
		 JSONObject jo =null;
		 JSONObject jsarry=new JSONObject();
		 String before="";
			while(it.hasNext()){
				String key=it.next();
				Object value=map.get(key);
			  try {
			 // '_' is the separator written by setUserCount. The date has no '_', so names like
			 // "page_gb" stay whole. Keys with no '_' or a leading '_' are skipped.
			 int post=key.indexOf('_');
			 if(post>=1){
			   String date=key.substring(0, post);
			   if(!before.equals(date)){//判断是否同一天的东西
				   before=date;
			   }
			   
			   // Keys come in map order, not sorted by date, so an existing day object is fetched
			   // and extended. For example, keys <day>_dk_oc=2 and <day>_page_gb=1 give
			   // {"<day>":{"dk_oc":2,"page_gb":1}}.
			   if(before.equals("")||jsarry.isNull(before)){
				   jo=new JSONObject();
			   }else{
				   jo=jsarry.getJSONObject(before);
			   }
			   KgLog.i("ydy", "date=="+date+" key=="+key);
			    jo.put(key.substring(post+1), value);
			    jsarry.put(before, jo);
			 }
			  } catch (Exception e) {
				// A key that fails is skipped and the loop goes on.
				e.printStackTrace();
			 }
			}
		return jsarry.toString();
	}
	private static SharedPreferences getAppPreferences(Context context){
		// MODE_MULTI_PROCESS asks the platform to reload the file when it changed on disk, so
		// counts written by another process of the app can be seen.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
	}
	/**
	 * 记录用户使用此功能的数量
	 * @param context
	 * @param key
	 */
	public static void setUserCount(Context context,String key){
		int value=1;
		SimpleDateFormat f=new SimpleDateFormat("yyyyMMdd");
		String date=f.format(new Date(System.currentTimeMillis()));
		SharedPreferences.Editor er=getPreferenceEditor(context);
		// The key is built from today's date in the default time zone, so a new day starts a fresh
		// count of 1; the read and the write are separate steps.
		int newValue=getUserCount(context,date+"_"+key, 0);
		KgLog.d("UserCountHabit", "setUserCount-----newValue: " +newValue + " ;value: " + value);
		 er.putInt(date+"_"+key, newValue+value);
		 // commit writes synchronously and blocks until the file is saved.
		 er.commit();
	}
	/**
	 * 获取自己新建的文件夹sharedprefernce数据
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getUserCount(Context context,String key,int defValue){
		SharedPreferences sp =getAppPreferences(context);
		return sp.getInt(key, defValue);
	}
	/**
	 * 
	 * @param context
	 * @param key
	 * @param vaule
	 */
	public static void setString(Context context,String key,String vaule){
		SharedPreferences.Editor er=getPreferenceEditor(context);
		 er.putString(key, vaule);
		 er.commit();
	}
	
	public static void clearCountData(Context context){
		// Removes every key in the file, dated counts and setString values alike.
		getPreferenceEditor(context).clear().commit();
		
	}
	
	public static String getString(Context context,String key,String defValue){
		SharedPreferences sp =getAppPreferences(context);
		return sp.getString(key, defValue);
	}
	
	private static SharedPreferences.Editor getPreferenceEditor(Context context){
		SharedPreferences	pref= getAppPreferences(context);
		SharedPreferences.Editor	er=pref.edit();
		
		return er;
	}
}

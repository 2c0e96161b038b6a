/*
 * Keeps a set of locked package names in a private SharedPreferences file, storing each name as
 * both key and value. Adding and removing each open a fresh editor and commit it on the same call.
 * getLockedAutoStartApps rebuilds the list from the file's keys alone.
 */
package com.renvevia.kingscleanmaster.optimize.autostart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AutoStartPreferencesData {
	
	/**
	 * Name of the preferences file; changing it leaves entries stored under the old name unread.
	 */
	private static final String AUTO_START_PREFS_NAME = "kings_locked_auto_start_app";
	
	private static SharedPreferences getAutoStartPreferences(final Context context) {
		return context.getSharedPreferences(AUTO_START_PREFS_NAME, Context.MODE_PRIVATE);
	}
    
    private static void setString(Context context, String key, String value){
    	final SharedPreferences.Editor er = getPreferenceEditor(context);
        er.putString(key, value);
        // commit writes synchronously, so the change is stored before the method returns.
        er.commit();
    }
    
    private static void removeString(Context context, String key){
    	final SharedPreferences.Editor er = getPreferenceEditor(context);
        er.remove(key);
        er.commit();
    }
    
    private static String getString(Context context, String key, String defValue){
    	SharedPreferences preferences = getAutoStartPreferences(context);
        return preferences.getString(key, defValue);
    }
    
    private static SharedPreferences.Editor getPreferenceEditor(Context context) {
        return getAutoStartPreferences(context).edit();
    }
    
    public static void setLockedAutoStartApp(Context context, String pkgName){
    	// The package name is both key and value, so adding the same name twice still leaves a
    	// single entry.
    	AutoStartPreferencesData.setString(context, pkgName, pkgName);
    }
    
    public static void getLockedAutoStartApp(Context context, String pkgName){
    	AutoStartPreferencesData.getString(context, pkgName, "");
    }
    
    public static void removeLockedAutoStartApp(Context context, String pkgName){
    	AutoStartPreferencesData.removeString(context, pkgName);
    }
    
    /**
     * Only the keys are read, so the stored values never need to be strings for this loop; the
     * order is whatever the map's key set yields, and an empty file gives an empty list.
     */
    public static ArrayList<String> getLockedAutoStartApps(Context context){
    	ArrayList<String> lockedAutoStartApps = new ArrayList<String>();
    	SharedPreferences globalPrefs = AutoStartPreferencesData.getAutoStartPreferences(context);
    	@SuppressWarnings("unchecked")
		Map<String, String> apps = (Map<String, String>) globalPrefs.getAll();
    	Set<String> keySet = apps.keySet();
    	for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			final String autoStartApp = iterator.next();
			lockedAutoStartApps.add(autoStartApp);
		}
    	return lockedAutoStartApps;
    }
}

package com.renvevia.kingscleanmaster.optimize.autostart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps locked package names in their own preferences file. Each entry uses the package name as
 * both key and value, so the key set is the locked list.
 */
public class AutoStartPreferencesData {
	
	private static final String AUTO_START_PREFS_NAME = "kings_locked_auto_start_app";
	
	private static SharedPreferences getAutoStartPreferences(final Context activity) {
		// Mode 0 is Context.MODE_PRIVATE.
		return activity.getSharedPreferences(AUTO_START_PREFS_NAME, 0);
	}
    
    private static void setString(Context activity, String key, String value){
    	final SharedPreferences.Editor er = getPreferenceEditor(activity);
        er.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the file is written.
        er.commit();
    }
    
    private static void removeString(Context activity, String key){
    	final SharedPreferences.Editor er = getPreferenceEditor(activity);
        er.remove(key);
        er.commit();
    }
    
    private static String getString(Context activity, String key, String defValue){
    	SharedPreferences preferences = getAutoStartPreferences(activity);
        return preferences.getString(key, defValue);
    }
    
    private static SharedPreferences.Editor getPreferenceEditor(Context activity) {
    	SharedPreferences pref = getAutoStartPreferences(activity);
        SharedPreferences.Editor er = pref.edit();
        return er;
    }
    
    public static void setLockedAutoStartApp(Context activity, String pkgName){
    	// Key and value are the same package name, so locking a package twice still leaves one
    	// entry.
    	AutoStartPreferencesData.setString(activity, pkgName, pkgName);
    }
    
    public static void getLockedAutoStartApp(Context activity, String pkgName){
    	AutoStartPreferencesData.getString(activity, pkgName, "");
    }
    
    public static void removeLockedAutoStartApp(Context activity, String pkgName){
    	AutoStartPreferencesData.removeString(activity, pkgName);
    }
    
    /**
     * Only keys are read, so every key in this file counts as a locked package. An empty file
     * gives an empty list, and the order is not guaranteed.
     */
    public static ArrayList<String> getLockedAutoStartApps(Context activity){
    	ArrayList<String> lockedAutoStartApps = new ArrayList<String>();
    	SharedPreferences globalPrefs = AutoStartPreferencesData.getAutoStartPreferences(activity);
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

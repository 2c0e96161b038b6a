/*
 * Scans the top-level directories of external storage, asks the RenveViaGarbageEngine which
 * subpaths belong to each installed non-system app, and records the accepted app-to-path links in
 * GarbagePathDb. checkAllPath drives one pass. startMonitorSdcard builds the directory items,
 * loadUserApp fills appMap with apps that have no config entry and writes configured apps straight
 * to the database, parseOnAppPaths queries the engine for each app, AnalysisPaths filters the
 * candidates into mResultMap, and writeToDb persists them. Config entries parsed from a JSON file
 * live in static collections shared by every thread. After a pass, extractUpContent builds or
 * rereads a JSON summary of directory suffixes and uploads it.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.data.UploadData;
import com.renvevia.kingscleanmaster.optimize.model.DcimBelongItem;
import com.renvevia.kingscleanmaster.optimize.model.SdcardBelongItem;
import com.renvevia.kingscleanmaster.optimize.model.ThreeLevelBelongItem;
import com.renvevia.kingscleanmaster.provider.GarbagePathDb;
import com.renvevia.kingscleanmaster.util.MyLog;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.renvevia.kingscleanmaster.util.VestigeFileItem;
import com.renvevia.kingscleanmaster.util.VestigerPath;
import com.renvevia.sdks.RenveViaGarbageEngine;
import com.belvanex.sdks.optimize.KgLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSdcardBelong {
	/**
	 * Created lazily by getInstance and kept for the process; it holds the Context of the first
	 * caller.
	 */
	private static CheckSdcardBelong mCheckSdcardBelong;
	/**
	 * Evaluated once at class load and used as the prefix removed to form storage-relative paths;
	 * replaceFirst treats it as a regex, so with "/mnt/sdcard" the path "/mnt/sdcard/foo" becomes
	 * "/foo".
	 */
	public static final String sdcardPath=Environment.getExternalStorageDirectory().getAbsolutePath(); 
	private Context mContext;
    /**
     * Package name to app for installed apps that no config entry covers; loadUserApp rebuilds it
     * and checkAllPath iterates it.
     */
    private Map<String, GAppItem> appMap = new HashMap<String,GAppItem >();
	/**
	 * One item per accepted top-level directory; checkAllPath clears it before each scan, because
	 * startMonitorSdcard only appends.
	 */
	private List<SdcardBelongItem> mPathItemList = new ArrayList<SdcardBelongItem>();
	
	/**
	 * Top-level names skipped case-insensitively by startMonitorSdcard.
	 */
	private String []mFilters={"LOST.DIR","traces","external_sd",".android_",".android_secure","system"};
	/**
	 * Polled between apps in checkAllPath; setting it from another thread stops the loop after the
	 * current app and skips analysis and the database write; checkAllPath resets it to false on
	 * entry.
	 */
	private boolean isInterupter=false;
	private static final String sep=" ";
	/**
	 * Static map from package name to storage-relative paths ending in "/"; parseOnAppPaths and
	 * addMap fill it, and writeToDb reads it.
	 */
	private static Map<String,Set<String>> mResultMap=new HashMap<String,Set<String>>();
	/**
	 * Cached upload JSON; while it exists extractUpContent sends its contents instead of
	 * rebuilding.
	 */
	private static String appsfileName="clearAppPaths.dat";
	/**
	 * Directory names that AnalysisPaths does not accept as evidence on their own in its short-key
	 * rule.
	 */
	private String[] mBigCompany={"tencent","baidu"};
	/**
	 * Config entries whose matchType is nonzero; checkCommonConfig matches their filePackage as a
	 * package-name prefix.
	 */
	static List<VestigeFileItem> leftPartList=new ArrayList<VestigeFileItem>();
	/**
	 * Config entries whose package name starts with "_"; loadUserApp writes them and then clears
	 * the list.
	 */
	static List<VestigeFileItem> noPnamePartList=new ArrayList<VestigeFileItem>();
	/**
	 * Config entries keyed by exact package name; a later duplicate in the config replaces an
	 * earlier one.
	 */
	static Map<String, VestigeFileItem> vestigeList = new HashMap<String, VestigeFileItem>();
	/**
	 * Set by startMonitorSdcard to the Android directory plus "/data/"; until a scan sets it,
	 * checkAndroidDir resolves a relative path.
	 */
	private static String androidPath="";
	private final static SimpleDateFormat DATA_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");
	private CheckSdcardBelong(Context c){
		mContext=c;
	}
	public boolean isInterupter(){
		return isInterupter;
	}
	
	public void setInterupter(boolean flag){
		isInterupter=flag;
	}
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized CheckSdcardBelong getInstance(Context c){
		if(mCheckSdcardBelong==null){
			mCheckSdcardBelong=new CheckSdcardBelong(c);
		}
		return mCheckSdcardBelong;
		
	}
	
	/**
	 * Does nothing unless storage is mounted; plain files are ignored. The Android directory only
	 * records androidPath, dcim and camera become DcimBelongItem, data and cache become
	 * ThreeLevelBelongItem, and every other directory becomes a plain SdcardBelongItem.
	 */
	public void startMonitorSdcard(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		  File sdcard=Environment.getExternalStorageDirectory();
		  File []files=sdcard.listFiles();
		  if(files==null||files.length==0){
			  return;
		  }
		  for(int i=0;i<files.length;i++){
			  File tmp=files[i];
			  // Any name containing "sdcard" (case-sensitive) is also skipped.
			  if(!isMatchFilter(tmp.getName(),mFilters)&&!tmp.getName().contains("sdcard")){
				  if(tmp.isDirectory()){
					  if(tmp.getName().equalsIgnoreCase("Android")){
						  KgLog.e("ydy5", "*****************path=="+tmp.getAbsolutePath()+"/data");
						  androidPath=tmp.getAbsolutePath()+"/data/";
					  }else if(tmp.getName().equalsIgnoreCase("dcim")||tmp.getName().equalsIgnoreCase("camera")){
					      mPathItemList.add(new DcimBelongItem(tmp.getAbsolutePath()));
					  }else if(tmp.getName().equalsIgnoreCase("data")||tmp.getName().equalsIgnoreCase("cache")){
						  mPathItemList.add(new ThreeLevelBelongItem(tmp.getAbsolutePath()));
					  }else{
					  mPathItemList.add(new SdcardBelongItem(tmp.getAbsolutePath()));
					  }
				  }
			  }
		  }
		}
	}
	
	/**
	 * Stops at the first entry equal to fileName ignoring case; an empty array gives false.
	 */
	private boolean isMatchFilter(String fileName,String[] desArray){
		boolean result=false;
		for(int i=0;i<desArray.length;i++){
			if(result){
				break;
			}
			if(desArray[i].equalsIgnoreCase(fileName)){
				result=true;
			}
		}
		
		return result;
	}
	
	/**
	 * On the first run, per the preference, the cached file is deleted so the JSON is rebuilt from
	 * the database's "up" config items. Each listed path is walked by cutFileNameSubfix, and items
	 * that record no directory are dropped.
	 */
	public void extractUpContent(Context context){
		boolean firstUpData=PreferencesData.isFirstUpCacheData(mContext);
		if(firstUpData){
			SystemUtil.deleteFile(appsfileName);
		}
		String json;
		if(!SystemUtil.isFileExit(appsfileName)){
			KgLog.d("upload","extractUpContent ------------ 1 -----------");
			List<VestigeFileItem> list = GarbagePathDb.getInstance(mContext).getGarbageConfigItem("up");
			KgLog.i("ydy", "list=="+list.size());
			List<UpItem> upList = new ArrayList<UpItem>();
			for (int i = 0; i<list.size(); i++) {
				VestigeFileItem item = list.get(i);
				UpItem upItem = new UpItem(item.filePackage,item.name);
				for(VestigerPath path:item.getVestigerPath()){
					// Skips a path that an earlier recursive walk already recorded under its own
					// key.
					if(!upItem.pathMap.containsKey(path.filePath)) {
						cutFileNameSubfix(path.filePath,upItem.pathMap);
					}
				}
				if(upItem.pathMap.size()>0){
					upList.add(upItem);
				}
			}
			json = buildJosnString2(context,upList);
			list.clear();
		}else{
			KgLog.d("upload","extractUpContent ------------ 2 -----------");
			json=SystemUtil.readFile(appsfileName);
		}
		KgLog.d("upload","extractUpContent ------------json: " + json);
		// An empty list still serialises as "[]", whose length is 2, so it is uploaded too.
		if(json.length()>0){
			UploadData.uploadGarbagePath(context, json);
		}
    
    }
	// Maps each directory to a comma-separated list of its files' last four name characters
	private void cutFileNameSubfix(String parent,Map<String,String> result) {
		// The walk is depth-first: subdirectories are recorded before their parent because the
		// parent's put happens after the loop. Example: "photo.jpg" gives ".jpg" and "ab" stays
		// "ab". A directory holding only subdirectories gets no entry of its own.
		File root = new File(parent);
		File[] files = root.listFiles();
		if(files == null || files.length == 0) {
			return;
		}
		String tmp = null;
		Set<String> set = new HashSet<String>();
		for(int j = 0; j < files.length; j++) {
			File subFile = files[j];
			if(subFile.isFile()) {
				String fileName = subFile.getName();
				if(fileName.length()>=4) {
					tmp = fileName.substring(fileName.length()-4);
				} else {
					tmp = fileName;
				}
				set.add(tmp);
				// At most 51 distinct suffixes are kept; the break also skips the remaining
				// siblings, including subdirectories not yet walked.
				if(set.size() > 50) break;
			}else {
				cutFileNameSubfix(subFile.getPath(), result);
			}
		}
		
		if(set.size() > 0) {
			Iterator<String> it = set.iterator();
			StringBuffer sb = new StringBuffer();
			while(it.hasNext()) {
				if(sb.length() == 0) {
		        sb.append(it.next());
				} else {
					sb.append("," + it.next());
				}
			}
			result.put(parent, sb.toString());
		}
	}
	
	/**
	 * With isChange, packages that are already in the database and that the config covers are
	 * deleted and held in deleteMap. Those still installed then fall through the main loop and are
	 * rewritten with their label. Those not installed are rewritten from deleteMap with the config
	 * name. Without isChange, database apps are skipped untouched.
	 */
	private synchronized void loadUserApp(Context context, boolean isChange){
		appMap.clear();
		Map<String, String> sepcialMap = GarbagePathDb.getInstance(mContext).getAppsPname(); 
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		ApplicationInfo info;
		String pname;
		String name;
		VestigeFileItem resultItem;
		Map<String, VestigeFileItem> deleteMap = new HashMap<String, VestigeFileItem>();
		if(isChange) {
			Iterator<String> it = sepcialMap.keySet().iterator();
			while(it.hasNext()) {
				pname = it.next();
				// checkCommonConfig can rename a shared prefix entry, so the item is captured here
				// per package.
				VestigeFileItem item = checkCommonConfig(pname);
				if(checkCommonConfig(pname) != null) {
					deleteMap.put(pname, item);
					GarbagePathDb.getInstance(mContext).deleteApp(pname);
					it.remove();
				}
			}
		}
		for (int i = 0; i < list.size(); i++) {
            // System apps are excluded by the FLAG_SYSTEM bit.
            if ((list.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
		        info = list.get(i);
                if (info == null)
                    continue;
                pname = info.packageName;
                if (pname.equals(context.getPackageName()))
                    continue;
                if (isChange) {
                    // An installed package is handled by the main loop below, so it no longer
                    // needs restoring from deleteMap.
                    deleteMap.remove(pname);
                }
                if (sepcialMap.containsKey(pname)) {
                    continue;
                }
                name = pm.getApplicationLabel(info).toString();
                // A config hit is written to the database with the app label; a miss goes to
                // appMap for the engine scan.
                resultItem = checkCommonConfig(pname);
                if (resultItem == null) {
                	GAppItem item = new GAppItem(pname, name,
                                info.publicSourceDir);
                        appMap.put(pname, item);
                } else if(resultItem != null){
                        writeToDb(resultItem, name);
                }
            }
        }
		
		if(isChange) {
			// Returning here also skips writing and clearing noPnamePartList.
			if(deleteMap.size() == 0) return ;
			Iterator<String> it = deleteMap.keySet().iterator();
			while(it.hasNext()) {
				pname = it.next();
				resultItem = deleteMap.get(pname);
				if(resultItem != null) {
					// A prefix entry is shared, and a later match may have renamed it.
					resultItem.filePackage = pname;
					writeToDb(resultItem, resultItem.name);
				}
				
			}
		}
		// Entries without a real package name are written under their "_" key unless the database
		// already lists it.
		for(int k = 0; k < noPnamePartList.size(); k++) {
			VestigeFileItem noPnameItem = noPnamePartList.get(k);		
			if(!sepcialMap.containsKey(noPnameItem.filePackage)){
			writeToDb(noPnameItem, noPnameItem.name);
			}
		}
		noPnamePartList.clear();
		KgLog.i("ydys", "app ****** sepcialMap==" + sepcialMap.size());

	}
	
	/**
	 * Runs once per preference flag. The flag is set before the thread starts, so a later call
	 * does not start it again. The thread waits 1.5 seconds, empties vestigeList so the config is
	 * reparsed, and reconciles the database via loadUserApp.
	 */
	public void firstWriteAppsToDb() {
		boolean first=PreferencesData.isFirstWriteToGpathDb(mContext);
		if(!first){
		  PreferencesData.SetFirstWriteToGpathDb(mContext, true);
	      new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				    vestigeList.clear();
					loadUserApp(mContext, true);
			}
		}).start();
		}
	}
	
	public static Map<String, VestigeFileItem> getVestigeList() {
		return vestigeList;
	}
	
	private void getVestigeListFromConfigFile() {
		// Parses only while the exact-match map is empty, so the config file is read once per
		// clear.
		if(vestigeList.size() == 0) {
			parseFileClearJson(OptimizeDataManager.readConfigFile(mContext));
			KgLog.e("ydys", "checkCommonConfig vestigeList size==" + vestigeList.size());
		}
	}
	
	/**
	 * An exact entry is looked up first, but a prefix entry overrides it; the first prefix in list
	 * order wins. Example: prefix "com.foo" matching "com.foo.bar" returns that shared entry with
	 * filePackage set to "com.foo.bar".
	 */
	private VestigeFileItem checkCommonConfig(String pname) {
		
		VestigeFileItem item = null;
		getVestigeListFromConfigFile();
		if (vestigeList.containsKey(pname)) {
			 item = vestigeList.get(pname);
		}
		// Prefix-matched entries take over the concrete package name
		for (int i = 0; i < leftPartList.size(); i++) {
			VestigeFileItem tmpitem = leftPartList.get(i);
			String vitualPname = tmpitem.filePackage;
			if(pname.startsWith(vitualPname)) {
				 item = tmpitem;
				 item.filePackage = pname;
				 break;
			}
		}
		return item;
	}
	 
	
	/**
	 * Expects key to be in appMap. Name evidence goes straight into the package's path set: the
	 * label contains the item's parentName of more than 5 bytes, or parentName contains the
	 * package name. Engine matches on each item's subpaths become BelongResultItem candidates for
	 * AnalysisPaths. The engine's string list is cleared afterwards, and an existing
	 * Android/data/<package> directory is added as well.
	 */
	private void parseOnAppPaths(String key){
		GAppItem appItem=appMap.get(key);
		String apkPath=appItem.appPath;
		String name=appItem.name;
		boolean isLoaded=RenveViaGarbageEngine.loadStrApk(apkPath);
		KgLog.i("haha", "apkPath*********"+apkPath+" isLoaded==="+isLoaded);
		Set<String> set=new HashSet<String>();
		
		if(isLoaded){
		    for(int i=0;i<mPathItemList.size();i++){
		    	SdcardBelongItem item=mPathItemList.get(i);
				if(!name.equals("")){
					  if(name.contains(item.parentName)){
						  byte []b=item.parentName.getBytes();
						  KgLog.i("ydy5", "****sorftName=="+item.parentName+" name=="+name+"  lenght=="+b.length);
						  // Counted in bytes of the default charset, which is UTF-8 on Android, so
						  // two CJK characters (6 bytes) pass while the ASCII "abcde" (5 bytes)
						  // does not.
						  if(b.length>5){
							String ppath=item.parentPath.replaceFirst(sdcardPath, "");
						    set.add(ppath+"/");
						  }
					  }
					  if(item.parentName.contains(key)){
						  String ppath=item.parentPath.replaceFirst(sdcardPath, "");
						  set.add(ppath+"/");
					  }
				}
				Map<String,String> subPaths=item.getPathMap();
		    	String []inPath =subPaths.keySet().toArray(new String[subPaths.size()]);
		    	String []result=RenveViaGarbageEngine.checkClearPaths(inPath);
		    	Map<String,String> tmpMap=new HashMap<String,String>();
		    	boolean hasFileMatch=false;
		    	if(result.length>0){
		    		// The parent's files are tried first; if they don't match and fewer than 3
		    		// subpaths matched, each matched subpath's files are tried until one does.
		    		hasFileMatch=canMatchFiles(item.parentPath,key);
		    	}
		    	for(int j=0;j<result.length;j++){
		    		if(!hasFileMatch){
		    			if(result.length<3){
		    				hasFileMatch=canMatchFiles(sdcardPath+subPaths.get(result[j]), key);
		    			}
		    			
		    		}
		    		tmpMap.put(result[j], subPaths.get(result[j]));
		    	}
		    	if(result.length>0){
		    	 item.AddTomResultList(new SdcardBelongItem.BelongResultItem(key,tmpMap,hasFileMatch));
		    	}
		    }
		}
		RenveViaGarbageEngine.clearStrList();
		String androidPath=checkAndroidDir(key);
		if(androidPath!=null){
			KgLog.i("ydy5", "****androidPath=="+androidPath);
		   set.add(androidPath+"/");
		}
		if(set.size()>0){
			// Replaces any earlier set for this package; addMap later merges accepted engine paths
			// into it.
			mResultMap.put(key, set);
		}
	}

	/**
	 * True when the engine flags at least one of up to 7 extracted file names; the matches are
	 * logged in debug builds.
	 */
	private boolean canMatchFiles(String path,String pname){
		 Map<String,String> filesMap=extractFiles(path);
		 if(filesMap.size()>0){
		    String []filesResult=RenveViaGarbageEngine.checkClearPaths(filesMap.keySet().toArray(new String[filesMap.size()]));
		    if(filesResult.length>0){
		    	Iterator<String> it=filesMap.keySet().iterator();
		    	while(it.hasNext()){
		    		MyLog.e("ydy5", "fileNames=="+it.next());
		    	}
		    	Log("---start---pname=="+pname+"    path=="+path, "agjlog7.txt");
		    	
		    	for(int i=0;i<filesResult.length;i++){
		    		Log("match fileName=="+filesResult[i], "agjlog7.txt");
		    	}
		    	return true;
		    }
		 }
		 return false;
	}
	
	// Collects up to 7 file names (with extension, no .db/.apk/.png) from up to three directory levels
	private Map<String,String> extractFiles(String path){
		// A name counts only with a dot that is neither first nor last: "a.txt" is kept, while
		// ".nomedia" and "log." are not. Files three levels down are read, but deeper directories
		// are not entered. A duplicate name keeps the later path.
		Map<String,String> namesMap=new HashMap<String,String>();
		File root=new File(path);
		File[] files=root.listFiles();
		if(files==null||files.length==0){
			return namesMap;
		}
		for(int i=0;i<files.length;i++){
			File subFile=files[i];
			if(subFile.isFile()){
				String fileName=subFile.getName();
				if(fileName.endsWith(".db")||fileName.endsWith(".apk")||fileName.endsWith(".png")){
					continue;
				}
				int n=fileName.lastIndexOf(".");
				if(n>0&&n+1<fileName.length()){
					// The size check comes before each put, so the map never exceeds 7 entries; a
					// break only leaves the innermost loop.
					if(namesMap.size()>=7){
						break;
					}
					namesMap.put(fileName, subFile.getPath());
				}
			}else{
				if(namesMap.size()>=7){
					break;
				}
				File[] files2=subFile.listFiles();
				if(files2==null||files2.length==0){
					continue;
				}
				for(int j=0;j<files2.length;j++){
					File subFile2=files2[j];
					if(subFile2.isFile()){
						String fileName=subFile2.getName();
						if(fileName.endsWith(".db")||fileName.endsWith(".apk")||fileName.endsWith(".png")){
						continue;
					    }
						int n=fileName.lastIndexOf(".");
						if(n>0&&n+1<fileName.length()){
							if(namesMap.size()>=7){
								break;
							}
							namesMap.put(fileName, subFile2.getPath());
						}
					}else{
						if(namesMap.size()>=7){
							break;
						}
						File[] files3=subFile2.listFiles();
						if(files3==null){
							continue;
						}
						for(int k=0;k<files3.length;k++){
							File subFile3=files3[k];
							if(subFile3.isFile()){
								String fileName=subFile3.getName();
								if(fileName.endsWith(".db")||fileName.endsWith(".apk")||fileName.endsWith(".png")){
								continue;
							    }
								int n=fileName.lastIndexOf(".");
								if(n>0&&n+1<fileName.length()){
									if(namesMap.size()>=7){
										break;
									}
									namesMap.put(fileName, subFile3.getPath());
								}
							}
						}
					}
				}
				
			}
		}
		return namesMap;
	}
	
	/**
	 * Synchronized so two passes cannot share mPathItemList and appMap. The upload runs after an
	 * exception is caught, but the early returns for no directories or an interrupt skip it.
	 */
	public synchronized void checkAllPath(){
		try
		  {
			
			isInterupter=false;
			Log("*****************start write***************!!!!!!!!!", "AgjLogs3.txt");
			mPathItemList.clear();
			mResultMap.clear();
			startMonitorSdcard();
			 if(mPathItemList.size()==0){
				KgLog.e("ydy", "size===0");
				return;
			}
			loadUserApp(mContext,false);
			Iterator<String> it=appMap.keySet().iterator();
			while(it.hasNext()&&!isInterupter){
				String key=it.next();
				// The app's own package is excluded by literal name.
				if(key.equals("com.renvevia.kingscleanmaster")){
					continue;
				}
				parseOnAppPaths(key);
			}
			if(isInterupter){
				return;
			}
			AnalysisPaths();
			writeToDb();
		} catch(Exception e)
		  {
		    e.printStackTrace();
		  }
		  extractUpContent(mContext);
		  KgLog.e("ydy2", "checkSdcardBelong**********************end****");
	}
	
	/**
	 * A candidate is accepted when its package contains the lowercased directory name, when files
	 * matched, or when it has 3 or more subpaths. Two-subpath candidates, and single-subpath
	 * candidates in an item with fewer than 4 candidates, need one convincing key. That is a key
	 * of more than 3 slash-separated parts, a 3-part key whose last part isn't a common name, or a
	 * shorter key long enough whose last part is neither common nor a big-company name.
	 */
	private void AnalysisPaths(){
		for(int i=0;i<mPathItemList.size();i++){
			SdcardBelongItem item=mPathItemList.get(i);
			List<SdcardBelongItem.BelongResultItem> list=item.getmResultList();
			KgLog.i("haha", "list size=="+list.size());
			if(list.size()>0){
				Log("---start----path  "+item.parentPath, "bfLogs2.txt");
				// Relative name without a leading slash, so directory "Foo" becomes "foo", and
				// package "com.foo.app" contains it.
				String parentPath=item.parentPath.replaceFirst(sdcardPath + "/", "");
				Iterator<SdcardBelongItem.BelongResultItem> it=list.iterator();
			    while(it.hasNext()){
				   SdcardBelongItem.BelongResultItem subItem=it.next();
				   if(subItem.pname.contains(parentPath.toLowerCase())||subItem.isFileMatch){
						addMap(subItem);
						continue;
					}
				   if(subItem.subPaths.size()>=3){
					   addMap(subItem);
					   continue;
				   }
				   if(subItem.subPaths.size()==2){
					   Map<String,String> tmpMap=subItem.subPaths;
					   boolean isFind=false;
					   Iterator<String> it2=tmpMap.keySet().iterator();
					   while(it2.hasNext()&&!isFind){
						   String key=it2.next();
						   // "a/b/c/d" splits into 4 parts and is accepted at once; "a/b/c" has 3
						   // and is decided by its last part alone.
						   String []twoStr=key.split("/");
						   KgLog.e("haha", "key =="+key+" length=="+twoStr.length+"  endRay=="+twoStr[twoStr.length-1]);
                          if(twoStr.length>3){
							   isFind=true;
						   }else{
							   if(twoStr.length==3){
								   if(!isMatchFilter(twoStr[twoStr.length-1], SdcardBelongItem.mSubCommonFilters)){
									   isFind=true;
								   }
								   continue;
							   }
							   
							   byte []b=key.getBytes();
							   // && binds tighter than ||, so the key passes with more than 6
							   // bytes, or with a dot and more than 5 characters.
							   if(b.length>6||key.split("\\.").length>1&&key.length()>5){
							    if(!isMatchFilter(twoStr[twoStr.length-1], SdcardBelongItem.mSubCommonFilters)){
							    	if(!isMatchFilter(twoStr[twoStr.length-1], mBigCompany)){
							    	  isFind=true;
							    	}
							    }
							   }
						   }
					   }
					   if(isFind){
						   addMap(subItem);
					   }
					   continue;
				   }
				   if(list.size()<4){
					   Map<String,String> tmpMap=subItem.subPaths;
					   boolean isFind=false;
					   Iterator<String> it2=tmpMap.keySet().iterator();
					   while(it2.hasNext()&&!isFind){
						   String key=it2.next();
						   String []twoStr=key.split("/");
						   KgLog.e("haha", "key =="+key+" length=="+twoStr.length+"  endRay=="+twoStr[twoStr.length-1]);
						   if(twoStr.length>3){
							   isFind=true;
						   }else{
							   if(twoStr.length==3){
								   if(!isMatchFilter(twoStr[twoStr.length-1], SdcardBelongItem.mSubCommonFilters)){
									   isFind=true;
								   }
								   continue;
							   }
							   
							   byte []b=key.getBytes();
							   // The single-subpath case is stricter by one: more than 7 bytes, or
							   // a dot and more than 6 characters.
							   if(b.length>7||(key.split("\\.").length>1&&key.length()>6)){
							    if(!isMatchFilter(twoStr[twoStr.length-1], SdcardBelongItem.mSubCommonFilters)){
							    	if(!isMatchFilter(twoStr[twoStr.length-1], mBigCompany)){
							    	  isFind=true;
							    	}
							    }
							   }
						   }
					   }
					   if(isFind){
						   addMap(subItem);
					   }
				   }
				   
				   Log("-----------end------------------------", "AgjLogs2.txt");
				}
			}
		}
	}
	/**
	 * Each stored path is prefixed with "/sdcard", hashed with String.hashCode and inserted. The
	 * app row gets the comma-joined hashes and flag 1, whereas config-driven rows use 0. Paths
	 * under dcim or camera get a fixed display name. Every key here came from appMap, so the label
	 * lookup finds its item.
	 */
	private void writeToDb(){
		Iterator<String> it=mResultMap.keySet().iterator();
		GarbagePathDb garbagepathdb = GarbagePathDb.getInstance(mContext);
		while(it.hasNext()){
			String key=it.next();
			Set<String> upPaths=mResultMap.get(key);
			Iterator<String> it2 = upPaths.iterator();
		    StringBuffer sps = new StringBuffer();
			StringBuffer sb=new StringBuffer();
			sb.append(key+"  "+upPaths.size());
			while(it2.hasNext()){
				String path="";
				String name="";
				String subPath = it2.next();
				if(subPath.toLowerCase().startsWith("/dcim")
						||subPath.toLowerCase().startsWith("/camera")) {
					name = "照片或截图";
				}
				path="/sdcard"+subPath;
				sb.append("   "+path);
				int hashcode=path.hashCode();
		    	if(sps.length()>0){
		    		sps.append(",");
		    	}
		    	sps.append(hashcode);
				garbagepathdb.insertPathItem(path, hashcode, null, 0, name, null);
			}
			String name=appMap.get(key).name;
			KgLog.e("ydy", "******** sps=="+sps.toString());
	    	garbagepathdb.insertApp(key,name, sps.toString(), 1);
			Log(sb.toString()+"\n", "AgjLogs2.txt");
		}
	}
	/**
	 * Each config path is hashed and stored with its whitelist joined by commas. The app row uses
	 * flag 0 and softName when non-empty, else the config name; an item without paths writes no
	 * app row.
	 */
	private void writeToDb(VestigeFileItem item, String softName){
		StringBuffer sps = new StringBuffer();
		for(int i=0; i < item.getVestigerPath().size(); i++){
			if(sps.length() > 0){
				sps.append(",");
			}
			VestigerPath vpath = item.getVestigerPath().get(i);
			int hashcode = vpath.filePath.hashCode();
			sps.append(hashcode);
			Iterator<String> it = vpath.whiteSet.iterator();
	    	StringBuffer exts = new StringBuffer();
	    	while(it.hasNext()){
	    		if(exts.length()>0){
	    			exts.append(",");
	    		}
	    		exts.append(it.next());
	    	}
	    	GarbagePathDb.getInstance(mContext).insertPathItem(vpath.filePath, hashcode, 
	    			exts.toString(), vpath.type, vpath.name, vpath.aname);
		}
		if(sps.length() > 0){
			String s = null;
			if(softName != null && softName.length() != 0) {
				s = softName;
			} else {
				s = item.name;
			}
			GarbagePathDb.getInstance(mContext).insertApp(item.filePackage, s, sps.toString(), 0);
		}
	}
	
	
	/**
	 * Merges the candidate's subpath values into the package's set, where the HashSet drops
	 * duplicates; the merged set is logged.
	 */
	private void addMap(SdcardBelongItem.BelongResultItem subItem){
		String []paths=subItem.subPaths.values().toArray(new String[subItem.subPaths.size()]);
		if(mResultMap.containsKey(subItem.pname)){
			Set<String> beforePaths=mResultMap.get(subItem.pname);
			for(int i=0;i<paths.length;i++){
				beforePaths.add(paths[i]);
			}
		}else{
			Set<String> addPaths=new HashSet<String>();
			for(int i=0;i<paths.length;i++){
				addPaths.add(paths[i]);
			}
			mResultMap.put(subItem.pname, addPaths);
		}
		Set<String> endPaths=mResultMap.get(subItem.pname);
		StringBuffer sb=new StringBuffer();
		sb.append("---start---"+subItem.pname+"\n      ");
		Iterator<String> it=endPaths.iterator();
		while(it.hasNext()){
			sb.append(it.next()+"   ");
		}
		Log(sb.toString(), "AgjLogs3.txt");
	}
	
	/**
	 * Returns a new array holding first's elements followed by second's.
	 */
	static String[]concat(String[] first, String[] second) {
		String[] merged = new String[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}

	/**
	 * Writes only in debug builds: it appends a space, the message and CRLF to a file in a fixed
	 * storage directory, and any failure is swallowed.
	 */
	public static void Log(String message,String fileName) {
		if(KgLog.isDebug()){
		try {
			KgLog.i("ydy", message);
			final String path = "/sdcard/com.renvevia.kingscleanmaster/"+fileName;
			File myFile = new File(path);
			FileOutputStream fos = new FileOutputStream(myFile, true);
			fos.write(sep.getBytes());
			fos.write(message.getBytes());
			fos.write("\r\n".getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}
		}
	}
	
	static class GAppItem{
		public String pname;
		public String name;
		public String appPath;
		
		public GAppItem(String pname,String name,String appPath){
			this.pname=pname;
			this.name=name;
			this.appPath=appPath;
		}
	}
	static class UpItem{
		public String pname;
		public String name;
		public Map<String, String> pathMap=new HashMap<String, String>();
		public UpItem(String pname,String name) {
			this.pname=pname;
			this.name=name;
		}
	}
	/**
	 * Returns the storage-relative path of Android/data/<pname> if it exists, else null; it
	 * depends on androidPath from a prior scan.
	 */
	public static String checkAndroidDir(String pname){
		File file=new File(androidPath+pname);
		if(file.exists()){
			String path=file.getAbsolutePath().replaceFirst(sdcardPath, "");
			return path;
		}else{
			return null;
		}
	}
	
	/**
	 * One object per UpItem with name, pname and a paths array of path/suffix pairs; an item whose
	 * put fails is left out.
	 */
	private static String buildJosnString2(Context context ,List<UpItem> list) {
		JSONArray upJsArray = new JSONArray();
		Iterator<UpItem> itr = list.iterator();
		while(itr.hasNext()) {
			UpItem item = itr.next();
			JSONObject param = new JSONObject();
			try {
				param.put("name", item.name);
				param.put("pname", item.pname);
				JSONArray subJsArray = new JSONArray();
				Iterator<String> itrStr = item.pathMap.keySet().iterator();
				while(itrStr.hasNext()){
					JSONObject pathParam = new JSONObject();
					String  path = itrStr.next();
					pathParam.put("path", path);
					pathParam.put("suffix", item.pathMap.get(path));
					subJsArray.put(pathParam);
				}
				param.put("paths", subJsArray);
				upJsArray.put(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return upJsArray.toString();
	}
	
	/**
	 * Builds the same upload shape from mResultMap, with labels from SystemUtil and " " when none
	 * is found.
	 */
	private static String buildJsonString(Context context) {
		Iterator<String> appPaths = mResultMap.keySet().iterator();
		JSONArray upJsArray = new JSONArray();
		while(appPaths.hasNext()) {
			String pname = appPaths.next();
			Set<String> upPaths = mResultMap.get(pname);
			String name = SystemUtil.getAppName(context, pname);
			if(name == null) {
				name = " ";
			}
			JSONObject param = new JSONObject();
			try {
				param.put("name", name);
				param.put("pname", pname);
				JSONArray subJsArray = new JSONArray(upPaths);
				param.put("paths", subJsArray);
				upJsArray.put(param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log(upJsArray.toString(), "agjlog4.txt");
		return upJsArray.toString();
	}
	
	private static String getSignature(String aTs) {
		String res = null;
		String s = "a=userOfflineCachinglog&ts=" + aTs + "&ver=1";
		return res;
	}
	
	/**
	 * Expects a "fileclear" array. An entry without "paths" is skipped; a path missing share,
	 * type, exts or alert throws to the outer catch, which ends the whole parse while keeping the
	 * entries already stored.
	 */
	private static void parseFileClearJson(String jsonString) {
		if(jsonString != null) {
			try {
				JSONArray jsonClearArray = new JSONObject(jsonString).getJSONArray("fileclear");
				for(int i = 0; i < jsonClearArray.length(); i++) {
					JSONObject json = (JSONObject)jsonClearArray.opt(i);
					JSONArray jsonPathArray = null;
					VestigeFileItem v = new VestigeFileItem();
					v.filePackage = json.getString("pname");
					v.name = json.getString("name");
					if(json.has("matchType")){
						v.matchtype = json.getInt("matchType");
						if(v.matchtype!=0){
							KgLog.d("ydys", "matchtype=" + v.matchtype);
						}
					}
					// Any nonzero "sel" marks the entry as selected.
					v.isCheck = json.getInt("sel") != 0 ? true : false;
				
					
					try {
						jsonPathArray = json.getJSONArray("paths");
					} catch (Exception e) {
						e.printStackTrace();
						if(jsonPathArray == null) {
							continue;
						}
					}
					
					for(int j = 0; j<jsonPathArray.length(); j++){
						VestigerPath vestigerPath = new VestigerPath();
						JSONObject pathJson = (JSONObject) jsonPathArray.opt(j);
						vestigerPath.filePath = pathJson.getString("path");
						if(pathJson.has("name")) {
							try {
								vestigerPath.name = pathJson.getString("name");
								if(pathJson.has("aname")) {
							       vestigerPath.aname = pathJson.getString("aname");
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
						vestigerPath.share = pathJson.getInt("share");
						vestigerPath.type = pathJson.getInt("type");	
						v.getVestigerPath().add(vestigerPath);
						// Both the "exts" and "alert" strings go into the same whiteSet; empty
						// strings are dropped.
						JSONArray jsonPathArray1 = pathJson.getJSONArray("exts");	
						for(int k = 0; k<jsonPathArray1.length(); k++){							
							String ext=(String)jsonPathArray1.opt(k);
							if(ext!=null&&ext.length()>0)
							vestigerPath.whiteSet.add(ext);
						}
						jsonPathArray1 = pathJson.getJSONArray("alert");	
						for(int k = 0; k<jsonPathArray1.length(); k++){							
							String ext=(String)jsonPathArray1.opt(k);
							if(ext!=null&&ext.length()>0)
							vestigerPath.whiteSet.add(ext);
						}
					}
					
					// A nonzero matchType sends the entry to prefix matching; otherwise a "_"
					// package goes to the no-package list and the rest are keyed by package.
					if(v.matchtype != 0) {
						leftPartList.add(v);
					} else {
					   if(v.filePackage.startsWith("_")){
						   KgLog.i("ydy", "no packName=="+v.filePackage);
						   noPnamePartList.add(v);
						}else{
						   vestigeList.put(v.filePackage, v);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	   }
	}
}

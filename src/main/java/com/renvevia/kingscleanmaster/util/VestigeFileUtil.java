/*
 * Finds leftover files of uninstalled apps and cache files of installed apps, following a JSON
 * rule list of per-package paths that is parsed into VestigeFileItem and VestigerPath objects and
 * cached in SoftCacheManager. Each scan copies every rule, checks it against the installed package
 * names, and sizes non-shared paths at once. Shared paths are first collected into shareRubbishMap
 * or shareVestigeMap, keyed by path, so a second pass sizes each such path through one owning
 * item. Results either stream to a VestigeFileScanCallBack or collect in a package-keyed Mylist.
 * Scans lock on ERR_TAG because the share maps are instance state cleared at the start and end of
 * each scan.
 */
package com.renvevia.kingscleanmaster.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.common.SoftCacheManager;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.optimize.OffCacheConfigItem;
import com.renvevia.kingscleanmaster.optimize.OptimizeDataManager;
import com.renvevia.kingscleanmaster.provider.GarbagePathDb;
import com.belvanex.sdks.optimize.KgLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VestigeFileUtil{
	public static final String ERR_TAG = "VestigeFileUtil.java";
	/**
	 * Values for typeFlag: clearVestige ignores type 1 (cache) paths and skips the shared-rubbish
	 * pass, while clearRubbish and clearAll both include them.
	 */
	public static final int clearVestige = 0;
	public static final int clearRubbish = 1;
	public static final int clearAll = 2;
	
	/**
	 * Built from the Context given to the first getInstance call; freeInstance drops it so the
	 * next call builds a new one.
	 */
	private static VestigeFileUtil mInstance;

	private Context context;
	/**
	 * Path of a shared directory mapped to the first item that registered it; filled and emptied
	 * within a single scan.
	 */
	private Map<String,VestigeFileItem> shareRubbishMap = new HashMap<String,VestigeFileItem>();
	private Map<String,VestigeFileItem> shareVestigeMap = new HashMap<String,VestigeFileItem>();
	/**
	 * Cleared at the start of each singlecheckVestige, and getOffCacheAddList hands out this same
	 * list object.
	 */
	private List<OffCacheConfigItem> mOffCacheAddList = new ArrayList<OffCacheConfigItem>();

	private VestigeFileUtil(Context context){
		this.context = context;
	}
	public static synchronized VestigeFileUtil getInstance(Context context){
		synchronized (ERR_TAG) {
			if(mInstance == null) {
				mInstance = new VestigeFileUtil(context);
				KgLog.i("ydy","**********VestigeFileUtil******************new mInstance*****");
			}
			return mInstance;
		}
	}
	public static void freeInstance(){
		mInstance = null;
	}

	/**
	 * This locks the instance, not ERR_TAG. SoftCacheManager's KEY_OPTIMI_VESTIGE holds the parsed
	 * config list.
	 */
	private synchronized List<VestigeFileItem> getVestList(){
		// A null result means the rules were never loaded or were removed, so they are parsed
		// again. parseJson stores nothing when it builds no items, so a second null becomes an
		// empty list and callers' loops run zero times.
		List<VestigeFileItem> it = (List<VestigeFileItem>) SoftCacheManager.getListByKey(SoftCacheManager.KEY_OPTIMI_VESTIGE);
		if(it==null){
			initConfigData(context);
			it = (List<VestigeFileItem>)SoftCacheManager.getListByKey(SoftCacheManager.KEY_OPTIMI_VESTIGE);
		}
		if(it==null){
			it= Collections.emptyList();
		}
		return it;
	}

	private synchronized void removeVestList(){
		SoftCacheManager.removeListByKey(SoftCacheManager.KEY_OPTIMI_VESTIGE);
	}

	public  static void reloadData(Context context){
		// Drops the cached rules and parses the config file again at once, instead of waiting for
		// the next getVestList call.
		SoftCacheManager.removeListByKey(SoftCacheManager.KEY_OPTIMI_VESTIGE);
		initConfigData(context);
	}
	
	private static void initConfigData(Context context){
        PreferencesData.SetFirstWriteToGpathDb(context,false);
		parseJson(OptimizeDataManager.readConfigFile(context), context);
	}

	public static boolean isSpecialConfigReady(Context context){
		boolean result = false;
		// True only when the upgrade preference is set and GarbagePathDb returns at least one item
		// for a null argument.
		if(PreferencesData.getFileClearConfigUpgrade2(context)){
			List<VestigeFileItem> it = GarbagePathDb.getInstance(context).getGarbageConfigItem(null);
			if(it!=null){
				if(it.size()>0){
					result = true;
				}
			}
		}
		return result;
	}

	public void checkVestige(int typeFlag,VestigeFileScanCallBack callBack) {
		synchronized (ERR_TAG) {
			int i;
			// Installed names are kept twice: as map keys for exact lookups, and as one string
			// with a comma before each name for prefix lookups.
			List<ApplicationInfo> mAppList = context.getPackageManager().getInstalledApplications(0);
			shareVestigeMap.clear();
			shareRubbishMap.clear();
			Map<String,String> map = new HashMap<String,String>();
			StringBuffer installedPnames = new StringBuffer();
			for(i=0; i<mAppList.size(); i++) {
				if(mAppList.get(i).packageName!=null){
					installedPnames.append(',');
					installedPnames.append(mAppList.get(i).packageName);
					map.put(mAppList.get(i).packageName, mAppList.get(i).packageName);
				}
			}
			String installedPnamesStr = installedPnames.toString();
			mAppList.clear();

			KgLog.i("ydy","getVestList size=="+getVestList().size()+" map size=="+map.size());
			// getVestList is called on every pass, so a rule list dropped by another caller is
			// reloaded within the loop. An early return leaves the share maps filled; the next
			// scan clears them before it uses them.
			for(i=0;i<getVestList().size();i++){
				if(callBack.isScanStopped()){
					KgLog.i("ydy2","VestigleFileUtil  checkVestige filePackage num=="+i+" getVestList size=="+getVestList().size());
					return ;
				}
				VestigeFileItem config = getVestList().get(i);
				// A fresh item gets the rule's fields so that fileSize and desc are set on the
				// copy. packageSet is the same set object as the rule's.
				VestigeFileItem v = new VestigeFileItem();
				v.name = config.name;
				v.deleteDir = config.deleteDir;
				v.filePackage = config.filePackage;
				v.install = config.install;
				v.isCheck = config.isCheck;
				v.packageSet = config.packageSet;
				v.matchtype = config.matchtype;
				v.setVistegerPath(config.getVestigerPath());
				v.fileSize=0L;

				boolean isInstalled = false;
				// With matchtype 1 a rule matches any package that starts with filePackage: rule
				// "com.a" is found in ",com.b,com.a.lite" through ",com.a". The comma keeps the
				// match at the start of a name. Any other matchtype needs an exact name.
				if(v.matchtype == 1){
					isInstalled = installedPnamesStr.contains(","+v.filePackage);
				}else{
					isInstalled = map.containsKey(v.filePackage);
				}
				if(isInstalled){
					initRubishPath(v,typeFlag);
				}else{
					initVestigerPath(v);
				}
				// Only items with a nonzero size are reported; install 0 adds the vestigefile
				// label to the name, and any other value adds the rubbishfile label.
				if(v.fileSize>0){
					v.desc = v.name + (v.install==0?context.getResources().getString(R.string.vestigefile):context.getResources().getString(R.string.rubbishfile));
					v.isCheck = true;
					callBack.add(v);
				}
			}

			if(typeFlag != clearVestige){
				Iterator<Map.Entry<String, VestigeFileItem>> RubbishIt = shareRubbishMap.entrySet().iterator();
				while (RubbishIt.hasNext()) {
					if(callBack.isScanStopped()){
						return ;
					}
						Map.Entry<String, VestigeFileItem> pairs = RubbishIt.next();
						VestigeFileItem item = pairs.getValue();
						for(VestigerPath tempPath : item.getVestigerPath()){
							// Only items marked installed are sized here. initVestigerPath also
							// registers shared cache paths for uninstalled items, and those
							// entries are passed over.
							if(tempPath.share == 1 && tempPath.type == 1 && tempPath.filePath.equals(pairs.getKey()) && item.install==1)
								item.initAddFileWithFilter(tempPath,tempPath.whiteSet,true,context);
						}
						if(item.install==1 && item.fileSize>0){
							item.desc = item.name + (item.install==0?context.getResources().getString(R.string.vestigefile):context.getResources().getString(R.string.rubbishfile));
							item.isCheck = true;
							callBack.add(item);
					}
				}
			}


			// Runs for every typeFlag. For each entry it sizes at most the first matching path,
			// and only while the owning item is still uninstalled. initRubishPath sets install to
			// 1 on an entry when an installed app shares its path.
			Iterator<Map.Entry<String, VestigeFileItem>> VestigeIt = shareVestigeMap.entrySet().iterator();
			while (VestigeIt.hasNext()) {
				if(callBack.isScanStopped()){
					return ;
				}
				Map.Entry<String, VestigeFileItem> pairs = VestigeIt.next();
					VestigeFileItem item = pairs.getValue();

				for(VestigerPath tempPath : item.getVestigerPath()){
					if(tempPath.share == 1 && tempPath.type == 0 && item.install == 0 && tempPath.filePath.equals(pairs.getKey())){
						item.initAddFileWithFilter(tempPath, tempPath.whiteSet, true,context);
						break;
					}
				}
				if(item.fileSize>0 && item.install==0){
					item.desc = item.name + (item.install==0?context.getResources().getString(R.string.vestigefile):context.getResources().getString(R.string.rubbishfile));
					item.isCheck = true;
					callBack.add(item);
				}
			}
			// Emptied again so no items from this scan remain for the next one.
			shareVestigeMap.clear();
			shareRubbishMap.clear();
		}	
	}

	public List<VestigeFileItem> checkVestige(int typeFlag) {
		synchronized (ERR_TAG) {
			shareVestigeMap.clear();
			shareRubbishMap.clear();
			List<ApplicationInfo> mAppList = context.getPackageManager().getInstalledApplications(0);
			Map<String,String> map = new HashMap<String,String>();
			for(int i=0; i<mAppList.size(); i++) {
				if(mAppList.get(i).packageName!=null){
					map.put(mAppList.get(i).packageName, mAppList.get(i).packageName);
				}
			}
			List<VestigeFileItem> it;
			try{
				// Any exception from the scan gives an empty list instead of reaching the caller.
				it = singlecheckVestige(typeFlag, map,false);
			}catch(Exception e){
				it = Collections.emptyList();
			}
			return it;
		}	
	}
	//typeFlag==0 清残留卸载残留, 1清缓存， typeFlag==2卸载残留清缓存
	public List<VestigeFileItem> checkVestige(int typeFlag,String pname) {
		// The one given name stands in for the installed set, and exceptions from
		// singlecheckVestige reach the caller.
		synchronized (ERR_TAG) {
			Map<String,String> map = new HashMap<String,String>();
			map.put(pname, pname);
			return singlecheckVestige(typeFlag, map,true);
		}	
	}
	/**
	 * Returns the first array element that starts with targer, or null. The array comes from a
	 * HashMap key set, so when several names match, which one wins is not fixed.
	 */
	private String findStartPname(String[] it,String targer){
		String pname = null;
		for(int i=0;i<it.length;i++){
			pname = it[i];
			if(pname.startsWith(targer)){
				return pname;
			}
		}
		return null;
	}
	
	private List<VestigeFileItem> singlecheckVestige(int typeFlag,Map<String,String> map,boolean isSigleDelete){
		synchronized (ERR_TAG) {
			// The names are copied before the loop because single mode clears map once a rule
			// matches.
			String[] pnameIt = map.keySet().toArray(new String[map.size()]);
			KgLog.d("ydy5","vsize="+getVestList().size());
			Mylist resultList = new Mylist();
			boolean isFind = false;
			mOffCacheAddList.clear();
			for(int i=0;i<getVestList().size();i++){
				// In single mode the loop stops on the pass after the matching rule is handled; in
				// full mode an empty installed set means no rule is scanned at all.
				if(isFind||map.size()==0){
					break;
				}
				VestigeFileItem config = getVestList().get(i);
				// Clearing map means the exact-name test below then fails, so an exact-match rule
				// is scanned as uninstalled. A prefix rule still finds the name through the
				// pnameIt snapshot.
				if(isSigleDelete){
					if(config.matchtype!=0) {
						String realPname = findStartPname(pnameIt, config.filePackage);
						if (realPname == null) continue;
						isFind = true;
						map.clear();
					}else{
						if(map.containsKey(config.filePackage)){
							isFind = true;
							map.clear();
						}else{
							continue;
						}
					}
				}
				VestigeFileItem v = new VestigeFileItem();
				v.name = config.name;
				v.deleteDir = config.deleteDir;
				v.filePackage = config.filePackage;
				v.isCheck = config.isCheck;
				v.packageSet = config.packageSet;
				v.filterPathMap = config.filterPathMap;
				v.matchtype = config.matchtype;
				v.setVistegerPath(config.getVestigerPath());
				v.fileSize=0L;

				boolean isInstalled = false;
				if(v.matchtype != 0){
					String realPname  = findStartPname(pnameIt, config.filePackage);
					if(realPname!=null){
						isInstalled = true;
						// A prefix rule takes the real installed name, so "com.a" matching
						// "com.a.lite" is stored and keyed in resultList as "com.a.lite".
						v.filePackage = realPname;
					}
				}else{
					isInstalled = map.containsKey(v.filePackage);
				}
				v.install=isInstalled?1:0;

				if(isInstalled){
					initRubishPath(v,typeFlag);
				}else if(v.filePackage.startsWith("_")){
					initRubishPath(v,typeFlag);
				}else{
					initVestigerPath(v);
				}

				// Here an item is included when it has any result entries, whatever its size.
				if(v.vestigerResult.size()>0){
					v.desc = v.name;
					v.isCheck=true;
					resultList.add(v);
				}
			}
			if(typeFlag != clearVestige){
				Iterator<Map.Entry<String, VestigeFileItem>> RubbishIt = shareRubbishMap.entrySet().iterator();
				while (RubbishIt.hasNext()) {
					Map.Entry<String, VestigeFileItem> pairs = RubbishIt.next();
						VestigeFileItem item = pairs.getValue();
						for(VestigerPath tempPath : item.getVestigerPath()){
							if(tempPath.share == 1 && tempPath.type == 1 && tempPath.filePath.equals(pairs.getKey()) && item.install==1)
								item.initAddFileWithFilter(tempPath,tempPath.whiteSet,true,context);
						}
					// Packages already in the result are skipped. A shared cache item with a size
					// is added checked; one with results but no size is added unchecked.
					if(!resultList.getMap().containsKey(item.filePackage) && item.install==1){
						if(item.fileSize>0){
							item.desc = item.name;
							item.isCheck = true;
							resultList.add(item);
						}else if(item.vestigerResult.size()>0){
							item.isCheck = false;
							resultList.add(item);	
						}
					}
				}
			}

			Iterator<Map.Entry<String, VestigeFileItem>> VestigeIt = shareVestigeMap.entrySet().iterator();
			while (VestigeIt.hasNext()) {
				Map.Entry<String, VestigeFileItem> pairs = VestigeIt.next();
				VestigeFileItem item = pairs.getValue();
				// The third argument to initAddFileWithFilter is true for uninstalled owners and
				// false for installed ones.
				for(VestigerPath tempPath : item.getVestigerPath()){
					if(tempPath.share == 1 && tempPath.type == 0 && tempPath.filePath.equals(pairs.getKey()))
						if(item.install==0)	item.initAddFileWithFilter(tempPath, tempPath.whiteSet, true,context);	
						else
							item.initAddFileWithFilter(tempPath, tempPath.whiteSet, false,context);
				}

				// Mylist is keyed by package, so adding an item with results replaces any entry
				// with the same package already in the list.
				if((!resultList.getMap().containsKey(item.filePackage) && item.fileSize>0) || item.vestigerResult.size()>0){
					item.desc = item.name;
						item.isCheck = true;
						resultList.add(item);
				}
			}
			map.clear();
			shareVestigeMap.clear();
			shareRubbishMap.clear();
			// The cached rules are dropped after each scan, so the next getVestList parses the
			// config file again.
			removeVestList();
			resultList.sort();
			List<VestigeFileItem> it = resultList.getList();

			// getList returned a new ArrayList, so clearing resultList leaves the returned list
			// intact.
			resultList.clear();
			return it;
		}
	}

	public List<OffCacheConfigItem> getOffCacheAddList() {
		return mOffCacheAddList;
	}

	//已安装应用: 非共享路径直接统计，共享路径先记入共享表
	private void initRubishPath(VestigeFileItem v,int typeFlag){
		// Sets install to 1 whatever it was before, and paths that do not exist are skipped. Type
		// 1 cache paths count only when typeFlag is not clearVestige. A shared type 0 path either
		// registers this item or adds its package to the existing entry, and ORs install to 1
		// there.
		v.install=1;
		for (VestigerPath vPath : v.getVestigerPath()) {
			File file = new File(vPath.filePath);
			if (file.exists()) {
				KgLog.e("ydys", "pname ==" + v.filePackage + "  path==" + vPath.filePath);

				if (vPath.type == 1 && typeFlag != clearVestige) {
					if (vPath.share == 0)
						v.initAddFileWithFilter(vPath, vPath.whiteSet, true,
								context);
					else
						initRubshFile(v, vPath);
				} else if (vPath.type == 0) {
					if (vPath.share == 1) {
						if (shareVestigeMap.containsKey(vPath.filePath)) {
							VestigeFileItem tempV = shareVestigeMap
									.get(vPath.filePath);
							tempV.packageSet.add(v.filePackage);
							tempV.install = v.install | tempV.install;
						} else {
							v.packageSet.add(v.filePackage);
							shareVestigeMap.put(vPath.filePath, v);
						}
					} else {
						v.initAddFileWithFilter(vPath, vPath.whiteSet, false,
								context);
					}
				}
			}
		}
		
	}
	
	//未安装应用: 统计卸载残留，共享路径先记入共享表
	private void initVestigerPath(VestigeFileItem v){
		// Non-shared type 0 paths are sized at once, shared type 0 paths go to initVestigeFile,
		// shared type 1 paths go to initRubshFile, and any other path, such as a non-shared type 1
		// path, is sized directly.
		v.install=0;
		for (VestigerPath vPath : v.getVestigerPath()) {
			File file = new File(vPath.filePath);
			if (file.exists()) {
				if (vPath.type == 0) {
					if (vPath.share == 0) {
						v.packageSet.add(v.filePackage);
						v.initAddFileWithFilter(vPath, vPath.whiteSet, true,
								context);
					}
					else
						initVestigeFile(v, vPath);
				} else if (vPath.type == 1 && vPath.share == 1) {
					initRubshFile(v, vPath);
				} else {
					v.initAddFileWithFilter(vPath, vPath.whiteSet, true,
							context);
				}
			}
		}
	}

	private void initRubshFile(VestigeFileItem v,VestigerPath vPath){
		// The first item to register a path owns it; later items only add their whitelist to every
		// owner path with the same filePath.
		if(shareRubbishMap.containsKey(vPath.filePath)){
			VestigeFileItem tempV = shareRubbishMap.get(vPath.filePath);
			List<VestigerPath> tempList= tempV.getVestigerPath();
			for(VestigerPath tempPath : tempList){
				if(vPath.filePath.equals(tempPath.filePath))
					tempPath.whiteSet.addAll(vPath.whiteSet);
			}
		}else{
			shareRubbishMap.put(vPath.filePath, v);
		}
	}
	private void initVestigeFile(VestigeFileItem v,VestigerPath vPath){
		if(shareVestigeMap.containsKey(vPath.filePath)){
			VestigeFileItem tempV = shareVestigeMap.get(vPath.filePath);
			// An owner already marked installed takes neither the package nor the whitelist;
			// otherwise both are merged, the whitelist into the first path that matches.
			if(tempV.install == 0){
				tempV.packageSet.add(v.filePackage);
				tempV.install = v.install | tempV.install;
			}else
				return;

			List<VestigerPath> tempList= tempV.getVestigerPath();
			for(VestigerPath tempPath : tempList){
				if(vPath.filePath.equals(tempPath.filePath)) {
					tempPath.whiteSet.addAll(vPath.whiteSet);
					break;
				}
			}
		}else{
			v.packageSet.add(v.filePackage);
			shareVestigeMap.put(vPath.filePath, v);
		}
	}

	/**
	 * Reads the "fileclear" array. Each element gives pname, name, sel and paths, plus an optional
	 * matchType, and each path gives path, share, type, exts and alert, plus optional name and
	 * aname. A thrown exception ends the parse: items built so far are still cached if there are
	 * any, but setRefreshGbpathAname is not called. A null string caches nothing.
	 */
	private static void parseJson(String jsonString,Context context){
		ArrayList<VestigeFileItem> vestigeList = new ArrayList<VestigeFileItem>();
		if(jsonString != null){
			StringBuilder log;
			JSONObject json;
			try{
				PreferencesData.getRefreshGbpathAname(context);

				json = new JSONObject(jsonString);
				JSONArray jsonArray =json.getJSONArray("fileclear");
				JSONArray jsonPathArray = null;
				for(int i=0;i<jsonArray.length();i++){
					log = new StringBuilder();
					json = (JSONObject)jsonArray.opt(i);
					VestigeFileItem v = new VestigeFileItem();
					v.filePackage = json.getString("pname");
					v.name = json.getString("name");
					if(json.has("matchType")){
						v.matchtype = json.getInt("matchType");
					}
					if(v.name==null){
						KgLog.i("gaojing","深度清理名字为空： "+v.filePackage);
					}
					log.append("包名: "+v.filePackage+"\t软件名称: "+v.name+"\tmatchType: "+v.matchtype);
					log.append("vestigerPaths: "+"\n");
					// A sel of 0 leaves the item unchecked, and any other value checks it.
					v.isCheck = json.getInt("sel")==0?false:true;
					try{
						// A missing key throws. When no earlier element had paths, the element is
						// left out of the list.
						jsonPathArray = json.getJSONArray("paths");
					}catch(Exception e){
						e.printStackTrace();
						//没有路径时沿用上一条的路径数组
						if(jsonPathArray == null) continue;
					}
					for(int j=0;j<jsonPathArray.length();j++){
						// New VestigerPath objects are built for each element, even when the array
						// is reused from an earlier element.
						VestigerPath vestigerPath = new VestigerPath();
						JSONObject pathJson = (JSONObject)jsonPathArray.opt(j);
						vestigerPath.filePath = pathJson.getString("path");
						log.append("文件路经: "+vestigerPath.filePath);
						if(pathJson.has("name")){
							vestigerPath.name = pathJson.getString("name");
							log.append("\t备注(name): "+vestigerPath.name);
						}
						if(pathJson.has("aname")){
							vestigerPath.aname = pathJson.getString("aname");
							log.append("\t备注2(aname): "+vestigerPath.aname);
						}
						vestigerPath.share = pathJson.getInt("share");
						log.append("\t是否共享(share): "+vestigerPath.share);
						vestigerPath.type = pathJson.getInt("type");
						log.append("\t是应用缓存还是建议保留(type): "+vestigerPath.type);
						
						// exts and alert are both required, since a missing one throws and ends
						// the whole parse. Non-empty strings from both go into one whiteSet.
						JSONArray wordArray = pathJson.getJSONArray("exts");
						for(int k=0;k<wordArray.length();k++){
							String ext = (String)wordArray.opt(k);
							if(ext!=null&&ext.length()>0){
								vestigerPath.whiteSet.add(ext);
							}
						}
						wordArray = pathJson.getJSONArray("alert");
						for(int k=0;k<wordArray.length();k++){
							String ext = (String)wordArray.opt(k);
							if(ext!=null&&ext.length()>0){
								vestigerPath.whiteSet.add(ext);
							}
						}
						log.append("\t白名单(whiteSet): "+Arrays.asList(vestigerPath.whiteSet).toString()+"\n");
						v.addVestigerPath(vestigerPath);
					}
					log.append("\n  ***************************************************");
					vestigeList.add(v);
				}
				
				PreferencesData.setRefreshGbpathAname(context,true);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(vestigeList.size()>0) {
				SoftCacheManager.putListByKey(SoftCacheManager.KEY_OPTIMI_VESTIGE, vestigeList);
			}
		}
	}

	public static void orgnizeVestigeItem(VestigeFileItem v){
	}

	/**
	 * Only the first toSize items of to are checked, so items added in this call are not compared:
	 * to [a] with from [b, b] becomes [a, b, b]. Items with no package are always appended.
	 */
	public static void doMergeVestigeFile(List<VestigeFileItem> to,List<VestigeFileItem> from){
		if(to!=null&&from!=null){
			int toSize=to.size();
			for(VestigeFileItem elem : from){
				if(!listContainsItem(to,elem,toSize)){
					to.add(elem);
				}
			}
		}
	}

	private static boolean listContainsItem(List<VestigeFileItem> to,VestigeFileItem item,int size){
		boolean result = false;
		if(item==null||TextUtils.isEmpty(item.filePackage)){
			return false;
		}
		for(int i=0;i<size;i++){
			VestigeFileItem elem = to.get(i);
			if(elem.filePackage.equals(item.filePackage)){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * isScanStopped is polled before each rule and each shared-map entry; add receives each item
	 * that has a size.
	 */
	public interface VestigeFileScanCallBack{
		void add(VestigeFileItem item);
		boolean isScanStopped();
	}
	
	public static class Mylist{
		/**
		 * A LinkedHashMap keeps insertion order, and putting a package again replaces the value
		 * but keeps its first position.
		 */
		private Map<String,VestigeFileItem> map = new LinkedHashMap<String, VestigeFileItem>();
		
		public void add(VestigeFileItem item){
			map.put(item.filePackage, item);
		}
		public void remove(VestigeFileItem item){
			map.remove(item.filePackage);
		}
		public VestigeFileItem getObject(String key){
			return map.get(key);
		}

		/** Puts the items in compareTo's order, which getList then keeps. */
		public void sort(){
			// The order comes from VestigeFileItem's own compareTo.
			List<VestigeFileItem> sorted = getList();
			Collections.sort(sorted);
			map.clear();
			for (VestigeFileItem item : sorted) {
				map.put(item.filePackage, item);
			}
		}
		public List<VestigeFileItem> getList(){
			return new ArrayList<VestigeFileItem>(map.values());
		}
		public Map<String, VestigeFileItem> getMap(){
			return map;
		}
		public void clear(){
			map.clear();
		}
		
	}


	/**
	 * A single table of names, opened through the application context. Each method is synchronized
	 * on the instance and closes the database before it returns.
	 */
	public static class VestigeFileDb extends SQLiteOpenHelper {
		public static final String ERR_TAG = "VestigeFileDb.java";
		private static final String DATABASE_NAME = "vestigefile.db";
		private static final int DATABASE_VERSION = 1;
		private static final String Table_Name = "vestiges";
		private static VestigeFileDb mInstance = null;

		public static synchronized VestigeFileDb getInstance(Context context) {
			if (mInstance == null) {
				mInstance = new VestigeFileDb(context.getApplicationContext());
			}
			 
			return mInstance;
		}
		public static synchronized void freeInstance(){
			mInstance = null;
		}

		private VestigeFileDb(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE "+Table_Name+"(_id INTEGER PRIMARY KEY,name TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		 /**
		  * Maps each stored name to itself; on an exception the names read so far are returned,
		  * and finally closes the database.
		  */
		 public synchronized HashMap<String,String> getDataMap() {
				HashMap<String,String> map = new HashMap<String,String>();
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables(Table_Name);
				SQLiteDatabase db = getWritableDatabase();
				try {
					Cursor c = qb.query(db, new String[] { "name"}, null, null, null, null, null);
					if(c!=null && c.getCount()>0){
						while (c.moveToNext()) {
							String pname = c.getString(0);
							map.put(pname, pname);
						}
					}
					if(c!=null)
						c.close();
				} catch (Exception e) {
					return map;
				}finally{
					db.close();
				}
				return map;
			 }

		public synchronized boolean inList(String name) {
			boolean rst = false;
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(Table_Name);
			SQLiteDatabase db = getWritableDatabase();
			// String.valueOf turns a null name into the text "null". The result is true when any
			// row has this name.
			Cursor c = qb.query(db, new String[]{"name"}, "name=?", new String[]{String.valueOf(name)}, null, null, null);        
			if(c.moveToFirst()) {
				rst = true;
			}
			if(c != null)
				c.close();
			if(db !=null )
			db.close();
			return rst;
		}
		 
		public synchronized void insertList(String name) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// Deleting first keeps one row per name; a failed delete is ignored and the insert
				// still runs.
				db.execSQL("delete from "+Table_Name+" where name=?", new Object[]{String.valueOf(name)});
			} catch (Exception e) {
			}
			db.execSQL("insert into " + Table_Name + "(name) values(?)", new Object[]{String.valueOf(name)});
			db.close();
		}
		
		public synchronized void deleteItem(String name){
			// Any failure while deleting is swallowed, so the caller cannot tell whether the row
			// went away.
			try {
				SQLiteDatabase sqliteDB = getWritableDatabase();
				sqliteDB.execSQL("delete from "+Table_Name+" where name=?", new Object[]{String.valueOf(name)});
				sqliteDB.close();
			} catch (Exception e) {
			}
		}
	}

}

/*
 * Finds the files left behind by a removed package and sorts them into files to delete and files
 * to keep. It then either deletes them or records the kept extensions in GarbagePathDb.
 * collectGbfromPname loads the package's path rules from GarbagePathDb, CheckSdcardBelong or the
 * parsed config JSON, walks each path through addFiles and isMatchSuffix, and stores a
 * VestigerResult in unInstPaths while addWhiteMap fills mWhiteExtsMap. The size, name and type
 * getters read that state, so they return empty values until collectGbfromPname has run for the
 * package. deleteGbFromPname or cancelGbFromPname then acts on the stored lists and drops all
 * three per-package entries.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.content.Context;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.provider.GarbagePathDb;
import com.renvevia.kingscleanmaster.util.VestigeFileItem;
import com.renvevia.kingscleanmaster.util.VestigerPath;
import com.renvevia.kingscleanmaster.util.VestigerResult;
import com.belvanex.sdks.optimize.KgLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VestigeManager {
	private Context mContext;
	/**
	 * Holds the single instance; getInstance keeps the Context from its first call and ignores the
	 * contexts passed later.
	 */
	private static VestigeManager mVestigeManager;

	/**
	 * These lists are matched with endsWith against lowercased file names, without a dot, so their
	 * order decides which category a name falls into; insertWhiteDb also tests exact membership in
	 * them.
	 */
	private static final String[] videoExts = new String[] { 
			"avi", 
			"mp4", 
			"wmv", 
			"flv", 
			"mov", 
			"3gp", 
			"mpg",
			"rmvb",
			"rm" 
	};
	
	private static final  String[] audioExts = new String[]{  
		"mp3", "wav", "wma", "mid", "flac", "m4a"  
	 };  
	
	private static final String[] books = new String[] { 
			"ebk", 
			"epub", 
			"umd", 
			"chm", 
			"pdf" 
	};
	
	/**
	 * Scan result per package name: deletable files in cfiles with their total in fileSize, kept
	 * files in retainFiles with their total in rfileSize, and the retainTypes flags.
	 */
	private Map<String, VestigerResult> unInstPaths = new HashMap<String, VestigerResult>(); 
	/**
	 * Display name of the config item, stored only when collectGbfromPname matched exactly one
	 * item.
	 */
	private Map<String, String> psoftNames = new HashMap<String, String>(); 
	/**
	 * Per package, a map from a configured root path to the comma-joined extensions kept under it,
	 * for example "mp3,apk".
	 */
	private Map<String, Map<String, String>> mWhiteExtsMap = new HashMap<String, Map<String, String>>();
	public VestigeManager(Context context) {
		mContext=context;
		
	}
	
	public static synchronized VestigeManager getInstance(Context context) {
		if (mVestigeManager == null) {
			mVestigeManager = new VestigeManager(context);
		}
		return mVestigeManager;
	}
	
	
	/**
	 * Does nothing unless collectGbfromPname stored a result for pname; the deletable files are
	 * always removed from disk.
	 */
	public synchronized void deleteGbFromPname(String pname,boolean isClear) {
		
			VestigerResult  result =unInstPaths.get(pname);
			if (result != null) {
				
				OptimizeDataManager.deleteFilesFrom(result.cfiles);
				// With isClear the kept files are deleted as well; otherwise only their extensions
				// are written to GarbagePathDb as whitelist rows.
				if(isClear){
					OptimizeDataManager.deleteFilesFrom(result.retainFiles);
				}else{
					// Must run before the removals below, because with a single path insertWhiteDb
					// takes its label from getRetainFilesType, which reads unInstPaths.
					insertWhiteDb(pname);
				}
				unInstPaths.remove(pname);
				psoftNames.remove(pname);
				mWhiteExtsMap.remove(pname);
			}
		
	}
	
	/**
	 * Returns at once while the work runs on a new thread, and deletes nothing from disk. A null
	 * pname drops every collected package without writing to the database.
	 */
	public synchronized void cancelGbFromPname(final String pname) {
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				// The maps are shared with the other synchronized methods of this manager.
				synchronized (VestigeManager.this) {
					if (pname == null) {
						unInstPaths.clear();
						psoftNames.clear();
						mWhiteExtsMap.clear();
					} else {
						// Runs before the removals so insertWhiteDb can still read this package's
						// entries in unInstPaths and mWhiteExtsMap.
						insertWhiteDb(pname);
						unInstPaths.remove(pname);
						psoftNames.remove(pname);
						mWhiteExtsMap.remove(pname);
					}
				}
			}
		} ).start();
	}


	/**
	 * Writes one GarbagePathDb row per configured path that had kept files, holding the path, a
	 * label and the comma-joined extensions. With one path the label is the package-wide list from
	 * getRetainFilesType; with several, each path's label comes from its own extensions.
	 */
	private void insertWhiteDb(String pname) {
		Map<String, String> pMap=mWhiteExtsMap.get(pname);
		if(pMap!=null){
			Iterator<String> it = pMap.keySet().iterator();  
			boolean  isMore = false;
			if(pMap.size()>1){
				isMore = true;
			}
			while (it.hasNext()) {  
				String path = it.next();
				String inexts=pMap.get(path);
				String name="";
				if(!isMore){
					name=getRetainFilesType(pname);
				}else{
					// Example: inexts "mp3,avi,txt" gives the audio label, then the video label,
					// then the apks label for "txt", joined with "、". Any extension outside the
					// three lists counts as apks, and the contains check keeps a label from
					// repeating.
					String[] strExts = inexts.split(",");
					for(int i=0;i<strExts.length;i++){
						if(Arrays.asList(audioExts).contains(strExts[i])){
							if(name.length()>0){
								if(!name.contains(mContext.getResources().getString(R.string.blue_flash_audio)))
									name+="、"+mContext.getResources().getString(R.string.blue_flash_audio);
							}else{
								name=mContext.getResources().getString(R.string.blue_flash_audio);
							}
						}else if(Arrays.asList(videoExts).contains(strExts[i])){
							if(name.length()>0){
								if(!name.contains(mContext.getResources().getString(R.string.blue_flash_video)))
									name+="、"+mContext.getResources().getString(R.string.blue_flash_video);
							}else{
								name=mContext.getResources().getString(R.string.blue_flash_video);
							}
						}else if(Arrays.asList(books).contains(strExts[i])){
							if(name.length()>0){
								if(!name.contains(mContext.getResources().getString(R.string.blue_flash_ebook)))
									name+="、"+mContext.getResources().getString(R.string.blue_flash_ebook);
							}else{
								name=mContext.getResources().getString(R.string.blue_flash_ebook);
							}
						}else{
							if(name.length()>0){
								if(!name.contains(mContext.getResources().getString(R.string.blue_flash_apks)))
									name+="、"+mContext.getResources().getString(R.string.blue_flash_apks);
							}else{
								name=mContext.getResources().getString(R.string.blue_flash_apks);
							}
						}
						
					}
				}
				
				GarbagePathDb.getInstance(mContext).insertPathItemExts(path, name, inexts);
				KgLog.e("ydys", "VestigeManager insertWhiteDb inexts=="+inexts+"  name=="+name);
			}
		}
	}
	
	/**
	 * Returns "" when no name was stored for pname.
	 */
	public String getSoftName(String pname) {
		if (psoftNames.containsKey(pname)) {
			return psoftNames.get(pname);
		} else {
			return "";
		}
	}
	
	
	/**
	 * Labels follow retainTypes in fixed order: audio, video, ebook, apks, joined by "、". Flags
	 * {1,0,0,1} give the audio label, then the apks label. Returns "" when pname has no result or
	 * no flag is set.
	 */
	public String getRetainFilesType(String pname){
		String s="";
		StringBuffer sb=new StringBuffer();
		if(unInstPaths.containsKey(pname)){
			VestigerResult result=unInstPaths.get(pname);
			if(result.retainTypes[0]==1){
				sb.append(mContext.getResources().getString(R.string.blue_flash_audio));
			}
			if(result.retainTypes[1]==1){
				if(sb.length()>0){
					sb.append("、");
				}
				sb.append(mContext.getResources().getString(R.string.blue_flash_video));
			}
			if(result.retainTypes[2]==1){
				if(sb.length()>0){
					sb.append("、");
				}
				sb.append(mContext.getResources().getString(R.string.blue_flash_ebook));
			}
			if(result.retainTypes[3]==1){
				if(sb.length()>0){
					sb.append("、");
				}
				sb.append(mContext.getResources().getString(R.string.blue_flash_apks));
			}
			if (sb.length() > 0) {
				s = sb.toString();
			}
		}
		return s;
	}
	
	/**
	 * Same labelling as getRetainFilesType for a caller's own flags array, which needs at least
	 * four elements; all-zero flags give "".
	 */
	public static String getFileType(int[] retainTypes,Context context){
		String s="";
		StringBuffer sb=new StringBuffer();

			if(retainTypes[0]==1){
				sb.append(context.getResources().getString(R.string.blue_flash_audio));
			}
			if(retainTypes[1]==1){
				if(sb.length()>0){
					sb.append("、");
				}
				sb.append(context.getResources().getString(R.string.blue_flash_video));
			}
			if(retainTypes[2]==1){
				if(sb.length()>0){
					sb.append("、");
				}
				sb.append(context.getResources().getString(R.string.blue_flash_ebook));
			}
			if(retainTypes[3]==1){
				if(sb.length()>0){
					sb.append("、");
				}
				sb.append(context.getResources().getString(R.string.blue_flash_apks));
			}
			if (sb.length() > 0) {
				s = sb.toString();
			}
		
		return s;
	}
	
	/**
	 * Parses the "fileclear" array into items keyed by "pname", and returns null for null input. A
	 * missing required key other than "paths" (such as "sel", "share", "type", "exts" or "alert")
	 * throws into the outer catch, which ends parsing with the items built so far. Only items with
	 * matchtype 0 whose pname does not start with "_" are kept. A later item with the same pname
	 * replaces an earlier one.
	 */
	private static Map<String, VestigeFileItem> parseFileClearJson(String jsonString) {
		VestigeFileItem itemList = null;
		Map<String, VestigeFileItem> vestigeList = new HashMap<String, VestigeFileItem>();
		if (jsonString == null) {
			return null;
		}

		try {
			JSONObject jsonData = new JSONObject(jsonString);
			JSONArray jsonClearArray = jsonData.getJSONArray("fileclear");
			JSONArray jsonPathArray = null;

			for (int i = 0; i < jsonClearArray.length(); i++) {
				JSONObject json = (JSONObject) jsonClearArray.opt(i);
				itemList = new VestigeFileItem();
				itemList.filePackage = json.getString("pname");
				itemList.name = json.getString("name");
				if (json.has("matchType")) {
					itemList.matchtype = json.getInt("matchType");
					if (itemList.matchtype != 0) {
						KgLog.d("ydys", "matchtype=" + itemList.matchtype);
					}
				}
				itemList.isCheck = json.getInt("sel") != 0;
				jsonPathArray = null;
				// getJSONArray throws when "paths" is missing or is not an array, so jsonPathArray
				// stays null and the item is skipped.
				try {
					jsonPathArray = json.getJSONArray("paths");
				} catch (Exception e) {
					e.printStackTrace();
					if (jsonPathArray == null) {
						continue;
					}
				}
				for (int j = 0; j < jsonPathArray.length(); j++) {
					VestigerPath vestigerPath = new VestigerPath();
					json = (JSONObject) jsonPathArray.opt(j);
					vestigerPath.filePath = json.getString("path");
					// A failure while reading the optional "name" or "aname" is only logged, and
					// the path is still added.
					if (json.has("name")) {
						try {
							vestigerPath.name = json.getString("name");
							if (json.has("aname")) {
								vestigerPath.aname = json.getString("aname");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					vestigerPath.share = json.getInt("share");
					vestigerPath.type = json.getInt("type");
					itemList.getVestigerPath().add(vestigerPath);
					// Entries from "exts" and from "alert" go into the same whiteSet, so either
					// kind keeps matching files; empty strings are dropped.
					JSONArray jsonPathArray1 = json.getJSONArray("exts");
					for (int k = 0; k < jsonPathArray1.length(); k++) {
						String ext = (String) jsonPathArray1.opt(k);
						if (ext != null && ext.length() > 0) {
							vestigerPath.whiteSet.add(ext);
						}
					}
					
					jsonPathArray1 = json.getJSONArray("alert");
					for (int k = 0; k < jsonPathArray1.length(); k++) {
						String ext = (String) jsonPathArray1.opt(k);
						if (ext != null && ext.length() > 0) {
							vestigerPath.whiteSet.add(ext);
						}
					}
				}

				if (itemList.matchtype == 0) {
					if (itemList.filePackage.startsWith("_")) {
						KgLog.i("ydy", "no packName==" + itemList.filePackage);
						continue;
					}
					vestigeList.put(itemList.filePackage, itemList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vestigeList;
	}

	/**
	 * 从数据库获取配置文件，更新unInstPaths
	 * 
	 * @param pname
	 *            软件包名
	 */
	public synchronized long collectGbfromPname(String pname) {

			// Lookup order: GarbagePathDb rows for pname first; if there are none,
			// CheckSdcardBelong's list; if that is empty as well, the config file parsed by
			// parseFileClearJson.
			List<VestigeFileItem> vestigeFileList = GarbagePathDb.getInstance(mContext).getGarbageConfigItem(pname);
			VestigerResult resultItem = new VestigerResult();
			if (vestigeFileList.size() == 0) { // 未从数据库获取到，尝试从配置文件获取
				Map<String, VestigeFileItem> vestigeList = CheckSdcardBelong.getVestigeList();
				if (vestigeList.size() == 0) {
					vestigeList = parseFileClearJson(OptimizeDataManager.readConfigFile(mContext)); // 解析配置文件
				}
				VestigeFileItem vestigeFileItem = vestigeList.get(pname);
				if (vestigeFileItem != null) {
					vestigeFileList.add(vestigeFileItem);
				}

			}

			// Only an exact single match is scanned; zero or several matches leave unInstPaths and
			// psoftNames unchanged.
			if (vestigeFileList.size() == 1) { // 匹配到1个
				List<VestigerPath> pathsItem = vestigeFileList.get(0).getVestigerPath();
				Map<String, String> filterMap = vestigeFileList.get(0).filterPathMap;
				psoftNames.put(pname, vestigeFileList.get(0).name);
				Set<String> whiteSets;
				VestigerPath pathItem;

				for (int j = 0; j < pathsItem.size(); j++) {
					pathItem = pathsItem.get(j);
					// Shared paths (share 1) are not scanned. Only their database row, located by
					// the hashCode of the path, is updated, so their files never enter cfiles or
					// retainFiles.
					if(pathItem.share==1){
						GarbagePathDb.getInstance(mContext).updateDeletePathItem(pathItem.share,pathItem.filePath.hashCode());
					}else{
						whiteSets = pathItem.whiteSet;
						// An empty whiteSet is passed as null, so isMatchSuffix skips the
						// whitelist step.
						if (whiteSets.size() > 0) {
							addFiles(pathItem.filePath, resultItem, whiteSets, pathItem, pname, filterMap); // 添加文件
						} else {
							addFiles(pathItem.filePath, resultItem, null, pathItem, pname, filterMap); // 添加文件
						}
					}
				}

				// Replaces any earlier result for pname, but earlier mWhiteExtsMap entries are not
				// reset, so extensions accumulate across scans.
				unInstPaths.put(pname, resultItem);
			}
		
		// Sum of the deletable and kept sizes found by this call.
		return resultItem.fileSize + resultItem.rfileSize;
	}
	
	/**
	 * Case-insensitive exact comparison with each entry; returns false for an empty array.
	 */
	private boolean isEqualSuffix(String suffix,String[] types){
		boolean isMatch=false;
		for (int i = 0; i < types.length; i++) { // 分析扩展名
			if (suffix.equalsIgnoreCase(types[i])) {
				isMatch=true;
				break;
			}
		}
		return isMatch;
	}

	/**
	 * 获取可清理的垃圾文件大小
	 * 
	 * @param pname
	 *            软件包名
	 * @return 垃圾文件大小
	 */
	public long getGbSize(String pname) {
		// Returns 0 until collectGbfromPname has stored a result for pname.
		if (unInstPaths.containsKey(pname)) {
			return unInstPaths.get(pname).fileSize;
		} else {
			return 0L;
		}
	}

	public long getRetainGbSize(String pname) {
		if (unInstPaths.containsKey(pname)) {
			return unInstPaths.get(pname).rfileSize;
		} else {
			return 0L;
		}
	}

	/**
	 * 
	 * @param fileName
	 *            文件名
	 * @param ends
	 *            后缀白名单
	 * @param item
	 *            待删除分类下垃圾信息
	 * @return 是否匹配文件保留列表,true为不删除的文件
	 */
	private boolean isMatchSuffix(String fileName, Set<String> ends, VestigerResult item, String parentPath, String pname) {
		// Returns true when the file is kept and false when it is deletable. Each kept extension
		// is recorded under parentPath, the configured root, not the file's own directory.
		// Example: "Song.MP3" with no whitelist becomes "song.mp3", does not end in ".apk" but
		// ends with "mp3", so retainTypes[0] becomes 1, "mp3" is recorded, and the method returns
		// true.
		String tmpfileName=fileName.toLowerCase();
		// An extension the path's rules keep is kept, whatever its kind.
		int dot = tmpfileName.lastIndexOf('.');
		// dot > 0 skips names without a dot and names whose last dot is the first character, such
		// as ".nomedia". A file kept here sets no retainTypes flag.
		if (ends != null && dot > 0 && isEqualSuffix(tmpfileName.substring(dot + 1), ends.toArray(new String[ends.size()]))) {
			addWhiteMap(parentPath, tmpfileName.substring(dot + 1), pname);
			return true;
		}
		if(tmpfileName.endsWith(".apk")){
			item.retainTypes[3]=1;
			addWhiteMap(parentPath,"apk", pname);
		}else{
			// Categories are checked audio, then video, then books; the first endsWith match wins.
			for (int i = 0; i < audioExts.length; i++) { // 分析扩展名
				if (tmpfileName.endsWith(audioExts[i])) {
					item.retainTypes[0]=1;
					addWhiteMap(parentPath, audioExts[i], pname);
					return true;
				}
			}
			for (int i = 0; i < videoExts.length; i++) { // 分析扩展名
				if (tmpfileName.endsWith(videoExts[i])) {
					item.retainTypes[1]=1;
					addWhiteMap(parentPath, videoExts[i], pname);
					return true;
				}
			}
			for (int i = 0; i < books.length; i++) { // 分析扩展名
				if (tmpfileName.endsWith(books[i])) {
					addWhiteMap(parentPath, books[i], pname);
					item.retainTypes[2]=1;
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Static variant that uses no whitelist and records nothing. An apk only has to end in "apk",
	 * without the dot, and the flags are set in the caller's array, which needs at least four
	 * elements.
	 */
	public static boolean isMatchSuffix(String fileName, int[] retainTypes) {
		String tmpfileName=fileName.toLowerCase();
		if(tmpfileName.endsWith("apk")){
			retainTypes[3]=1;
		}else{
			for (int i = 0; i < audioExts.length; i++) { // 分析扩展名
				if (tmpfileName.endsWith(audioExts[i])) {
					retainTypes[0]=1;
					return true;
				}
			}
			for (int i = 0; i < videoExts.length; i++) { // 分析扩展名
				if (tmpfileName.endsWith(videoExts[i])) {
					retainTypes[1]=1;
					return true;
				}
			}
			for (int i = 0; i < books.length; i++) { // 分析扩展名
				if (tmpfileName.endsWith(books[i])) {
					retainTypes[2]=1;
					return true;
				}
			}
			return false;
		}
	
		return true;
	}

	/**
	 * Extensions are appended comma-joined. An extension already in the list is not added again.
	 */
	private void addWhiteMap(String path, String ext, String pname) {
		// Wrapping both sides in commas makes the check whole-word. With "mp3" stored, ext "mp"
		// tests ",mp3," for ",mp,", finds no match, and the list becomes "mp3,mp".
		if (mWhiteExtsMap.containsKey(pname)) {
			Map<String, String> map = mWhiteExtsMap.get(pname);
			if (map.containsKey(path)) {
				String tmp = map.get(path);
				if (!("," + tmp + ",").contains("," + ext + ",")) {
					tmp += new StringBuilder(",").append(ext).toString();
					map.put(path, tmp);
				}
			} else {
				map.put(path, ext);
			}
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put(path, ext);
			mWhiteExtsMap.put(pname, map);
		}
	}

	/**
	 * 遍历垃圾文件所在的路径，找出需要进行删除和保留的文件列表
	 * 
	 * @param filePath
	 *            遍历路径
	 * @param item
	 *            结果暂存信息
	 * @param sets
	 *            白名单列表
	 */
	private void addFiles(String filePath, VestigerResult item, Set<String> sets, VestigerPath itemPath, String pname,
			Map<String, String> filterMap) {
		// Walks filePath depth-first and sends each file to retainFiles and rfileSize, or to
		// cfiles and fileSize, according to isMatchSuffix. A subdirectory whose lowercased path,
		// with or without a trailing "/", is a key of filterMap is skipped with all its contents;
		// the configured root itself is not checked.
		File root = new File(filePath);
		if (root.isDirectory()) {
			File[] files = root.listFiles();
			// listFiles returns null for an unreadable directory, which is then skipped like an
			// empty one.
			if (files!=null&&files.length > 0) {
				for (int i=0;i<files.length;i++) {
					File tmp=files[i];
					if (tmp.isDirectory()) {
						if (filterMap.containsKey(tmp.getPath().toLowerCase()) ||
								filterMap.containsKey(new StringBuilder(tmp.getPath().toLowerCase()).append("/").toString())) {
							continue;
						} else {
							addFiles(tmp.getAbsolutePath(), item, sets, itemPath, pname, filterMap);
						}
					} else {
						// Passes itemPath.filePath, the configured root, so kept extensions are
						// grouped per root, matching the rows insertWhiteDb writes.
						if (isMatchSuffix(tmp.getName(), sets, item, itemPath.filePath, pname)) { // 文件不删除，并添加到保留列表中
							item.rfileSize += tmp.length();
							item.retainFiles.add(tmp.getAbsolutePath());
							
						} else { // 文件可删除，并添加到删除列表中
							item.fileSize += tmp.length();
							item.cfiles.add(tmp.getAbsolutePath());
						}
					}
				}
			}
		} else {
			// A filePath that is not a directory is classified as a single file; a path that does
			// not exist also takes this branch and is added with a File.length() of 0.
			if (isMatchSuffix(root.getName(), sets, item, filePath, pname)) { // 文件不删除，并添加到保留列表中
				item.rfileSize += root.length();
				item.retainFiles.add(filePath);
				
			} else { // 文件可删除，并添加到删除列表中
				item.fileSize += root.length();
				item.cfiles.add(filePath);
			}
		}
	}

}

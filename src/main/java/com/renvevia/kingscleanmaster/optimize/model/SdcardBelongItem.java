/*
 * Builds, for one folder on the sd card, a map from path fragments to the relative paths they
 * stand for, plus a list of match results for that folder. The constructor runs the overridable
 * addFileObserver scan, which feeds each folder found to addPaths. addPaths strips the sd card
 * root and stores several key forms per path. Callers then add results through AddTomResultList,
 * which orders them by how many sub paths matched.
 */
package com.renvevia.kingscleanmaster.optimize.model;

import com.renvevia.kingscleanmaster.optimize.CheckSdcardBelong;
import com.belvanex.sdks.optimize.KgLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdcardBelongItem {
    public String parentPath = "";
    public String parentName = "";
    Map<String, String> pathMap = new HashMap<String, String>();
    List<BelongResultItem> mResultList = new ArrayList<BelongResultItem>();
    
    // 匹配都会用到
    public static String[] mSubCommonFilters = { "downloads",  "download",  "tempdata",  "temp",  "data",  "android",  "cache",
            "files",  "file", ".thumbnails", "settings", "database", "image", "video", "books", "application", "picture", "images", 
            "cover", "splash","Pictures", "camera", "audio", "thumb", "theme", "photo", "backup"};
    

    /**
     * Pairs a package name with its matched sub paths and the isFileMatch flag.
     */
    public static class BelongResultItem {
        public String pname = "";
        public Map<String, String> subPaths;
        public boolean isFileMatch = false; // 判断是否下面还有文件夹，如：有些目录下有文件，没文件夹。
        public BelongResultItem(String pname, Map<String, String> subPaths, boolean isFileMatch) {
            super();
            this.pname = pname;
            this.subPaths = subPaths;
            this.isFileMatch = isFileMatch;
        }
    }

    public SdcardBelongItem(String parentPath) {
        super();
        this.parentPath = parentPath;
        // In subclasses this override runs before their own constructor body; pathMap already
        // exists because this class's field initializers run first.
        addFileObserver(parentPath);
    }

    protected void addParentPath(String parentName) {
        if (parentName != null) {
            byte pbytes[] = parentName.getBytes();
            // Names of three bytes or fewer are skipped; for "MyApp" this adds "/MyApp" and
            // "MyApp/", both mapping to "/MyApp/".
            if (pbytes != null && pbytes.length > 3) {
                pathMap.put("/" + parentName, "/" + parentName + "/");
                pathMap.put(parentName + "/", "/" + parentName + "/");
            }

        }
    }

    protected void addFileObserver(String sdfs) { // 这里判断的是该文件夹其下文件夹的命名格式
        File file = new File(sdfs);
        parentName = file.getName();
        addParentPath(parentName);
        KgLog.e("ydy", "!!!parentPath====" + parentPath);
        File fs[] = file.listFiles();
        if (fs != null && fs.length > 0) {
            // At most 20 entries per level are looked at, and listFiles has no guaranteed order.
            for (int i = 0; i < fs.length && i < 20; i++) {
                File tmp = fs[i];
                if (tmp.isDirectory()) {
                    addPaths(tmp.getPath());// d/app
                    File tmp2fs[] = tmp.listFiles();
                    if(tmp2fs != null && tmp2fs.length > 0){
                    	for(int j = 0; j < tmp2fs.length && j < 20; j++){
                    		File tmp2 = tmp2fs[j];
                    		if(tmp2.isDirectory()){
                    			 addPaths(tmp2.getPath());// d/app/Download
                    		}
                    	}
                    }
                }
            }
            KgLog.e("ydytest", "ThreeLevelFs**** addFileObserver size==" + pathMap.size() + " parentName=="+ parentName);
        }
    }

    protected void addPaths(String thpaths) {
        if (thpaths != null) {
            // sdcardPath is used as a regular expression and only its first match is removed; with
            // a root of "/sdcard", "/sdcard/MyApp/Download" becomes "/MyApp/Download".
            String paths = thpaths.replaceFirst(CheckSdcardBelong.sdcardPath, ""); // d/app/Download
            if (paths != null) {
                byte pbytes[] = paths.getBytes();
                // Paths of at least 5 bytes are stored bare and with a trailing slash, both
                // mapping to the bare path.
                if (pbytes != null && pbytes.length >= 5) {
                    pathMap.put(paths, paths);// d/app/Download
                    pathMap.put(paths + "/", paths);// d/app/Download/
                }
                
                // Splitting "/MyApp" gives ["", "MyApp"], so length 2 means a first-level folder;
                // one whose name exceeds 3 bytes and is not a filter name also gets the keys
                // "/MyApp" and "MyApp/".
                String[] splits = paths.split("/");
                if(splits.length == 2){
                	String endName = splits[splits.length - 1];// 尾巴
                	byte abytes[] = endName.getBytes();
                	if (abytes.length > 3	&& !isMatchFilter(endName)) {
                		pathMap.put("/" + endName, paths);
                		pathMap.put(endName + "/", paths);
                		KgLog.i("ydy", "*****1111*****paths==" + paths + "  endName==" + endName);
                	} else if (splits.length > 2) {
                		pathMap.put("/" + splits[splits.length - 2] + "/" + endName, paths);
                		pathMap.put(splits[splits.length - 2] + "/" + endName + "/",paths);
                	}else {
                		KgLog.i("ydy", "*****2222*****paths==" + paths + "  endName==" + endName);
                	}
                }
            }
        }
    }
    
    private static boolean isMatchFileSuffix(String filePathname){
    	boolean isFil = false;
    	if(filePathname != null){
    		filePathname = filePathname.toLowerCase();
    		if(filePathname.endsWith(".db") 
        			|| filePathname.endsWith(".dat")
        			|| filePathname.endsWith(".txt")
        			|| filePathname.endsWith(".zip") ){
        		return true;
        	}
    	}
    	return isFil;
    }

    /**
     * Exact case-insensitive comparison; the loop stops at the first hit.
     */
    private boolean isMatchFilter(String paths) {
        boolean contain = false;
        for (int i = 0; i < mSubCommonFilters.length && !contain; i++) {
            if (mSubCommonFilters[i].equalsIgnoreCase(paths)) {
                contain = true;
            }
        }
        return contain;
    }

    public Map<String, String> getPathMap() {
        return pathMap;
    }

    public List<BelongResultItem> getmResultList() {
        return mResultList;
    }

    /**
     * Results with more than one sub path go to the front, so the latest such result comes first;
     * others append in order. A null subPaths throws here.
     */
    public void AddTomResultList(BelongResultItem paths) {
        if (paths.subPaths.size() > 1) {// 多于一个子路径的排在前面
            mResultList.add(0, paths);
        } else {
            mResultList.add(paths);
        }
    }
}

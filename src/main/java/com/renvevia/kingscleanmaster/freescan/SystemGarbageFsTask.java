/*
 * Scan task that sorts each file from the walk into a garbage type and keeps the matches with a
 * running total size. The first matching rule wins: a name ending in .tmp gives 1, .log gives 2, a
 * path under LOST.DIR gives 3, and thumbnail images under DCIM or dcim or three cache folders give
 * 4. Anything else is 0 and ignored. LoadDataManager later appends empty folders to the same list.
 */
package com.renvevia.kingscleanmaster.freescan;

import com.renvevia.kingscleanmaster.common.SoftCacheManager;
import com.renvevia.kingscleanmaster.optimize.GarbageItem;
import com.belvanex.sdks.optimize.KgLog;

import java.io.File;
import java.util.ArrayList;

public class SystemGarbageFsTask extends FsAbstraTask {
    /**
     * Static, and reset by each new instance or by clearData, so it reflects the most recently
     * created task.
     */
    public static long mGarbageSize;
    ArrayList<GarbageItem> mGabargeTotalList = new ArrayList<GarbageItem>();

    public SystemGarbageFsTask(String key) {
        super(key);
        mGabargeTotalList.clear();
        mGarbageSize = 0;
    }

    @Override
    public Object scan(String path) {
        File file = new File(path);
        GarbageItem garbageItem = null;
        int type = 0;
		String extName = file.getName();
		// The storage root is removed so the folder rules compare against relative paths such as
		// /LOST.DIR/x.
		String rPath = path.replaceFirst(LoadDataManager.SdcardRoot, "");
    	
        // The extension rules come first, so /LOST.DIR/a.log is type 2, not 3.
        if(extName.endsWith(".tmp")){
        	type = 1;
        }else if(extName.endsWith(".log")){
        	type = 2;
        }else if(rPath.startsWith("/LOST.DIR")){
        	type = 3;
        }else if((rPath.startsWith("/DCIM/.thumbnails") &&
				(extName.endsWith(".png") || extName.endsWith(".jpg") || extName.startsWith(".thumbdata")))){
        	type = 4;
        }else if((rPath.startsWith("/dcim/.thumbnails") &&
				(extName.endsWith(".png") || extName.endsWith(".jpg") || extName.startsWith(".thumbdata")))){
        	type = 4;
        }else if(rPath.startsWith("/Android/data/cache/downloadCache") ||
                rPath.startsWith("/Android/data/cache/popCache") ||
                rPath.startsWith("/Android/data/cache/iconCache")){
        	type = 4;
        }

        // Only typed files are stored and added to mGarbageSize. The returned item also goes to
        // the listener, and it is null for untyped files.
        if(type != 0) {
            garbageItem = new GarbageItem(file.getName(), file.getPath(), type, file.length());
            mGabargeTotalList.add(garbageItem);
            mGarbageSize += file.length();
            KgLog.w("ydy", "mGarbageSize:" + mGarbageSize);
        }
        return garbageItem;
    }

    @Override
    public Object getResultList() {
        return mGabargeTotalList;
    }

    @Override
    public void loadDataFinish() {
        if(isSoftCache()) {
            SoftCacheManager.putListByKey(SoftCacheManager.KEY_OPTIMI_GARBAGE_TOTAL, mGabargeTotalList);
        }
    }

    @Override
    public void clearData() {
        mGabargeTotalList.clear();
        mGarbageSize = 0;
    }

    @Override
    public int getTargetListSize() {
        return mGabargeTotalList.size();
    }
}

/*
 * Scan task that ignores its path and keeps the list VestigeFileUtil.checkVestige returns for
 * clearAll as its result. scan itself returns null, so the listener receives null. clearData
 * leaves the list in place.
 */
package com.renvevia.kingscleanmaster.freescan;

import android.content.Context;

import com.renvevia.kingscleanmaster.util.VestigeFileItem;
import com.renvevia.kingscleanmaster.util.VestigeFileUtil;
import com.belvanex.sdks.optimize.KgLog;

import java.util.List;

public class VestFileFsTask extends FsAbstraTask {
    private Context mContext;
    
    private List<VestigeFileItem> vestigeFileList;
    public VestFileFsTask(String key, Context c) {
        super(key);
        mContext = c;
    }
    @Override
    public Object scan(String path) {
        vestigeFileList = VestigeFileUtil.getInstance(mContext).checkVestige(VestigeFileUtil.clearAll);
        KgLog.i("ydy", "VestFileFsTask scan ****** size=="+vestigeFileList.size());
        return null;
    }

    @Override
    public Object getResultList() {
        return vestigeFileList;
    }

    @Override
    public void clearData() {

    }

    @Override
    public int getTargetListSize() {
        // Before any scan the list is null, and the base version then reports 0.
        return (vestigeFileList != null) ? vestigeFileList.size() : super.getTargetListSize();
    }
}

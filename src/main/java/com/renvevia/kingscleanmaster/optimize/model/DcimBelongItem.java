/*
 * Scans a DCIM-style folder two levels deep for SdcardBelongItem, registering its subfolders and
 * their subfolders in the path map. It replaces the base scan: the top folder's name is recorded
 * but not added to the map, and at each level only the first 20 listed entries are examined.
 */
package com.renvevia.kingscleanmaster.optimize.model;

import com.belvanex.sdks.optimize.KgLog;

import java.io.File;

public class DcimBelongItem extends SdcardBelongItem {
    public DcimBelongItem(String parentPath) {
        super(parentPath);
    }

    @Override
    protected void addFileObserver(String sdfs) {
        File file = new File(sdfs);
        this.parentName = file.getName(); // 第一级目录
        File fs[] = file.listFiles();
        if (fs != null && fs.length > 0) {
            for (int i = 0; i < fs.length && i < 20; i++) {
                File tmp = fs[i];
                // Thumbnail folders are skipped together with their children; Camera and 100ANDRO
                // (any case) are not added themselves, but their subfolders still are.
                if (tmp.isDirectory() && !tmp.getName().equalsIgnoreCase(".thumbnails")) {
                    if (!tmp.getName().equalsIgnoreCase("Camera") && !tmp.getName().equalsIgnoreCase("100ANDRO")) {
                        addPaths(tmp.getPath()); // 第二级目录
                    }

                    File tmp2fs[] = tmp.listFiles();
                    if (tmp2fs != null && tmp2fs.length > 0) {
                        for (int j = 0; j < tmp2fs.length && j < 20; j++) {
                            File tmp2 = tmp2fs[j];
                            if (tmp2.isDirectory()) {
                                addPaths(tmp2.getPath()); // 第三级目录
                            }
                        }
                    }
                }
            }
            
            KgLog.e("ydytest", "ThreeLevelFs**** DcimBelongItem size==" +pathMap.size() + " parentName==" + parentName );
        }
    }
}

/*
 * Scans a folder three levels deep for SdcardBelongItem, passing every subfolder found at the
 * second, third and fourth levels to addPaths. Its name is recorded but not added to the path map.
 * Only the first 20 listed entries of each directory are examined, so at most 20 + 400 + 8000
 * folders are added.
 */
package com.renvevia.kingscleanmaster.optimize.model;

import com.belvanex.sdks.optimize.KgLog;

import java.io.File;

public class ThreeLevelBelongItem extends SdcardBelongItem {
    public ThreeLevelBelongItem(String parentfs) {
        super(parentfs);
    }

    @Override
    protected void addFileObserver(String sdfs) {
        File file = new File(sdfs);
        this.parentName = file.getName(); // 第一级目录
        File fs[] = file.listFiles();
         
        if (fs != null && fs.length > 0) {
            for (int i = 0; i < fs.length && i < 20; i++) {
                File tmp = fs[i];
                if (tmp.isDirectory()) {
                    addPaths(tmp.getPath()); // 第二级目录 
                    File tmp2fs[] = tmp.listFiles();
                    if(tmp2fs != null && tmp2fs.length > 0){
                    	for(int j = 0; j < tmp2fs.length && j < 20; j++){
                    		File tmp2 = tmp2fs[j];
                    		if(tmp2.isDirectory()){
                    			 addPaths(tmp2.getPath());// 第三级目录
                    			 // listFiles gives null for a folder it cannot read, and the null
                    			 // check then skips that branch.
                    			 File tmp3fs[] = tmp2.listFiles();
                    			 if(tmp3fs != null && tmp3fs.length > 0){
                      				for(int k = 0; k < tmp3fs.length && k < 20; k++){
                          				File tmp3 = tmp3fs[k];
	                      				if(tmp3.isDirectory()){
	                      					addPaths(tmp3.getPath());// 第四级目录添加
	                      					KgLog.e("ydytest", "ThreeLevelFs**** ThreeLevelBelongItem ok==" + tmp3.getPath()  );
	                      				}
                          			}
                      			}
                    		}
                    	}
                    }
                	
                }
            }
            KgLog.e("ydytest", "ThreeLevelFs**** DcimBelongItem size==" +pathMap.size() + " parentName==" + parentName );
        }
    }
}

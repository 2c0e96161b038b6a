/*
 * Groups the leftover files found for one package. Scan paths are registered with addVestigerPath,
 * then initAddFileWithFilter walks each path into a VestigerResult. That result splits files by
 * suffix into deletable ones (cfiles) and kept ones (retainFiles). Registered paths, lowercased,
 * also go into filterPathMap, and the recursive walk skips any subdirectory listed there.
 * Deletable bytes are summed per result and in this item's fileSize, which sets the sort order,
 * while identity rests on the package name alone.
 */
package com.renvevia.kingscleanmaster.util;

import android.content.Context;
import android.text.TextUtils;

import com.renvevia.kingscleanmaster.optimize.VestigeManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * @describe：这个类用于保存一些残留文件信息
 *
 */
public class VestigeFileItem implements Comparable<VestigeFileItem>,Serializable{
	public static final String ERR_TAG = "VestigeFileItem.java";
	//可以删除文件或者文件夹
	public boolean deleteDir  = false;
	//名称
	public String name = "";
	//软件记录文件的包名
	public String filePackage = "";
	//介绍
	public String desc = "";
	//文件是否安装(0:未安装，1:已安装)
	public int install = 0;
	//安装文件所属包名
	public transient HashSet<String> packageSet = new HashSet<String>();
	//文件大小(Byte)
	public Long fileSize = 0l;
	//是否选中(用于删除)
	public boolean isCheck = false;
	//内容
	private transient List<VestigerPath> vestigerPath = new ArrayList<VestigerPath>();
	//扫描结果内容
	public List<VestigerResult> vestigerResult = new ArrayList<VestigerResult>();
	/**
	 * Keys are lowercased VestigerPath.filePath values, each mapped to "o". addFilterFiles
	 * compares them with a subdirectory path plus "/", so only registered paths ending in "/"
	 * cause a skip.
	 */
	public transient Map<String,String> filterPathMap = new HashMap<String,String>();
	//匹配类型
	public int matchtype;
	private static final long serialVersionUID = 1L;
	
	public VestigeFileItem(){
		super();
	}
	
	/**
	 * Stores the package name that equals and hashCode rely on.
	 */
	public VestigeFileItem(String pname){
		super();
		this.filePackage = pname;
	}
	
	public List<VestigerPath> getVestigerPath() {
		return vestigerPath;
	}
	
	public void setVistegerPath(List<VestigerPath> vistegerPath) {
		this.vestigerPath = vistegerPath;
	}
	
	public void addVestigerPath(VestigerPath vistegerPath) {
		// Transient fields are null after Java deserialization, so both collections are recreated
		// here on demand.
		if(filterPathMap == null) {
			filterPathMap = new HashMap<String,String>();
		}
		if(this.vestigerPath == null) {
			this.vestigerPath = new ArrayList<VestigerPath>();
		}
		// Lowercasing makes the later skip check case-insensitive.
		filterPathMap.put(vistegerPath.filePath.toLowerCase(), "o");
		this.vestigerPath.add(vistegerPath);
	}
	
	public void initAddFileWithFilter(VestigerPath vp, Set<String> retainTypes,boolean dele,Context context) {
		VestigerResult vgr = new VestigerResult();
		vgr.filePath = vp.filePath;
		vgr.name = vp.name;
		vgr.type = vp.type;
		int[] typeCounts = new int[4];
		// TypeName defaults to vp.name and is replaced by a non-empty aname. Otherwise it is
		// computed from the retained suffixes, but only when the name is empty or vp.type is 1.
		vgr.TypeName = vp.name;
		if(vp.aname != null && !vp.aname.equals("")) {
			vgr.TypeName = vp.aname;
		} else if (retainTypes.size()>0) {
			boolean b = false;
			if(TextUtils.isEmpty(vgr.name))
				b = true;	
			else if (vp.type==1) {
				b = true;
			}
			if(b) {
				// With five or more suffixes, typeCounts stays all zeros when
				// VestigeManager.getFileType is asked for a label.
				if(retainTypes.size() < 5) {
					for (String str : retainTypes) {
						VestigeManager.isMatchSuffix(str, typeCounts);
					}
				} 
				vgr.TypeName = VestigeManager.getFileType(typeCounts, context);
			}
		} 
		
		// dele marks the result checked, and below it sends files whose suffix is not retained to
		// cfiles instead of retainFiles.
		if(dele)
			vgr.checked = dele;
		addFilterFiles(vp.filePath,retainTypes,dele,vgr);
		// Results that collected no files are dropped.
		if(vgr.cfiles.size() > 0 || vgr.retainFiles.size() > 0)
			vestigerResult.add(vgr);
	}
	
	public void addFilterFiles(String path,Set<String> retainTypes,boolean isGarbage,VestigerResult vgr) {
		File f = new File(path);
		if (f.isDirectory()) {
			File[] files = f.listFiles();

			// An empty or unreadable directory, where listFiles returns null, adds nothing.
			if (files == null || files.length == 0) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				File temp = files[i];
				if (temp.isDirectory()) {
					String dirpath = temp.getPath();
					// Subdirectories registered as their own scan paths are skipped here, so their
					// files are not counted a second time.
					if(!filterPathMap.containsKey(dirpath.toLowerCase() + "/")) {
						addFilterFiles(dirpath, retainTypes, isGarbage,vgr);
					}
				} else {
					addFile(temp, retainTypes, isGarbage,vgr);
				}
			}
		} else {
			addFile(f, retainTypes, isGarbage,vgr);
		}
	}

    private void addFile(File temp,Set<String> retainTypes,boolean isGarbage,VestigerResult vgr) {
		if (!temp.exists()) {
			return;
		}

		String clientName = temp.getName();
		// index > 0 ignores a name whose only dot is its first character, such as ".nomedia", and
		// the bound check ignores a trailing dot. Such files fall through to the isGarbage split.
		int index = clientName.lastIndexOf(".");
		if (index > 0 && (index + 1) < clientName.length()) {
			String subffix = clientName.substring(index + 1);
			// The suffix match is exact and case-sensitive, so "a.JPG" does not match "jpg". A
			// match always goes to retainFiles, whatever isGarbage is.
			if (retainTypes.contains(subffix)) {
				vgr.retainFiles.add(temp.getPath());
				vgr.rfileSize += temp.length();
				return;
			} 
		}

		try {
			if (isGarbage) {
				vgr.cfiles.add(temp.getPath());
				vgr.fileSize += temp.length();
				// Only deletable bytes add to this item's fileSize, which compareTo sorts on.
				fileSize += temp.length();
			} else {
				vgr.retainFiles.add(temp.getPath());
				vgr.rfileSize += temp.length();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int hashCode() {
		// hashCode and equals use only filePackage, so two items for the same package count as the
		// same key in sets and maps whatever their contents.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((filePackage == null) ? 0 : filePackage.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VestigeFileItem other = (VestigeFileItem) obj;
		if (filePackage == null) {
			if (other.filePackage != null)
				return false;
		} else if (!filePackage.equals(other.filePackage))
			return false;
		return true;
	}
	
	@Override
	public int compareTo(VestigeFileItem another) {
		// Larger fileSize sorts first: 500 against 200 gives cop 300, so -1. Equal sizes fall back
		// to name in reverse order.
		long cop = this.fileSize - another.fileSize;
		if (cop != 0){
			return cop > 0 ? -1 : 1;
		}
		return -this.name.compareTo(another.name);
	}
}

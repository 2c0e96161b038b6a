/*
 * Describes one app's cache cleanup rule: package name, candidate paths, blacklisted extensions
 * and white-listed directories. Its equals compares two items path by path and, as a side effect,
 * adds to this item's whitePathDir each path of the other item that starts with one of this item's
 * paths.
 */
package com.renvevia.kingscleanmaster.optimize;

import com.belvanex.sdks.optimize.KgLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OffCacheConfigItem {

	public String name;

	public String pname;

	public String softName;

	public List<String> paths = new ArrayList<String>();

	public List<String> blackExts = new ArrayList<String>();

	public Set<String> whitePathDir = new HashSet<String>();

	public boolean isInstall = false;

	public OffCacheConfigItem(String pname) {
		this.pname = pname;
	}

	@Override
	public boolean equals(Object o) {
		OffCacheConfigItem item = (OffCacheConfigItem) o;
		// Items with different package names fall back to identity comparison.
		if (!item.pname.equals(pname))
			return super.equals(o);
		// Each other path is checked against each own path. With own path a/b and other paths
		// a/b/c then a/b, a/b/c lands in whitePathDir, then a/b matches exactly and true is
		// returned.
		for (int i = 0; i < item.paths.size(); i++) {
			String otherPath = item.paths.get(i);
			for (int j = 0; j < paths.size(); j++) {
				String ownPath = paths.get(j);
				
				if(ownPath.equals(otherPath)){
					KgLog.i("ydy2", "OffCacheConfigItem equals true!!!!!!!!!!!!!!!!!!!!!!");
					return true;
				}
				if(pname.equals("tv.pps.mobile")){
					KgLog.e("ydy2", "ownPath=="+ownPath+" otherPath=="+otherPath);
				}
				// paths nested under one of ours are remembered as white-listed dirs
				if (otherPath.startsWith(ownPath)) {
					KgLog.e("ydy2", "*******1");
					whitePathDir.add(otherPath);
				}
			}
		}
		// With no exact match the result is identity, though whitePathDir may still have grown.
		return super.equals(o);
	}
}

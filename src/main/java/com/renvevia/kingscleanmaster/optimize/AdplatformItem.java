/*
 * Pairs an ad platform name with lists of paths and extensions, both created empty for callers to
 * fill.
 */
package com.renvevia.kingscleanmaster.optimize;

import java.util.ArrayList;
import java.util.List;

public class AdplatformItem {
    public List<String> paths;
    public List<String> exts;//拓展名
    public String name;//广告平台名称
    public AdplatformItem(String name) {
        this.name = name;
        paths= new ArrayList<String>();
        exts= new ArrayList<String>();
    }
}

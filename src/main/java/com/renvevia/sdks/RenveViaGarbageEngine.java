/*
 * Exposes native entry points from the "bfengine" library, which is loaded once when the class
 * initializes. They scan APKs and dex files and check paths. findDexClass is the only instance
 * method.
 */
package com.renvevia.sdks;

public class RenveViaGarbageEngine
{
    static
    {       
        System.loadLibrary("bfengine");
    }

    public static native int readVersion();
    public static native boolean loadStrApk(String apkPath);
    public static native String[] scanApk(String apkPath, String pathLang);

    public static native void clearStrList();
    public static native String[] getDexClassList(String dexPath);
    public static native String[] checkClearPaths(String[] searchTree);
    public static native void FreeTrojanLib();
    public native boolean findDexClass(String className);
}

/*
 * Static helpers for the app's files on external storage. Each directory getter rebuilds its
 * folder path from a Constants value, creates the folder if it is missing and returns the path.
 * The save, read and delete helpers build names as folder path + name + extension, for PNG icons
 * in two folders and XML protocol files in another. Other helpers copy a stream to a file, fetch
 * bytes over HTTP GET, read whole files or /proc entries, check an APK through reflection and
 * report free space. The only shared state is the file system; the static block creates the root
 * folder when the class loads.
 */
package com.belvanex.sdks.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class SdcardFileUtil
{
	/**
	 * Used both as the starting capacity of the ByteArrayOutputStream and as the read chunk in
	 * readFile; a 1000-byte file is read as 256 + 256 + 256 + 232.
	 */
	private static final int BYTE_BUFFER_SIZE = 256;

	static{
		// Runs once when the class is first loaded, so the root folder exists before any method
		// runs; the mkdirs result is ignored, so a failure only shows later as a write error.
		final File folder = new File(Constants.FOLDER_ROOT);
		if(!folder.exists())
			folder.mkdirs();
	}
	/**
	 * 判断是否有SD卡
	 * @return
	 */
	public static boolean haveSDCard(){
	    // Only a read-write mount counts; a state such as MEDIA_MOUNTED_READ_ONLY makes this
	    // return false.
	    return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)); 
	}
	
	/**
	 * 更新下载路径
	 * 
	 * @return
	 */
	public static String getUpdatePath()
	{
		// The root is checked again here in case it was removed after the static block ran.
		File root = new File(Constants.FOLDER_ROOT);
		if (!root.exists()) {
			root.mkdirs();
		}
		File updateFile = new File(Constants.FOLDER_UPDATE);
		if(!updateFile.exists())
		{
			updateFile.mkdirs();
		}
		// java.io.File drops any trailing separator from an absolute path, so callers must add one
		// before a file name.
		return updateFile.getAbsolutePath();
	}
	
	/**
	 * 错误日志路径
	 * @return
	 */
	public static String getErrorPath()
	{		
		File root = new File(Constants.FOLDER_ROOT);
		if (!root.exists()) {
			root.mkdirs();
		}
		File errorFile = new File(Constants.FOLDER_ERROR);
		if(!errorFile.exists())
		{
			errorFile.mkdirs();
		}
		return errorFile.getAbsolutePath();
	}

	/**
	 * 获取安装包路径
	 * @return
	 */
	public static String getUpdateAppPath()
	{
		// mkdirs also creates any missing parent folders, so no separate root check is needed
		// here.
		File updatePath = new File(Constants.PRIVATE_UPDATE);
		if(!updatePath.exists())
			updatePath.mkdirs();
		return updatePath.getAbsolutePath();
	}

	public static String getIconPath()
	{
		File sdCardPath = Environment.getExternalStorageDirectory();
		// Unlike getUpdatePath, this keeps the raw concatenated string, so any trailing separator
		// in FOLDER_ICONS survives; the save and read helpers append the name straight onto it.
		String iconPath = sdCardPath.getPath() + Constants.FOLDER_ICONS;
		File sd = new File(iconPath);
		if(!sd.exists())
			sd.mkdirs();
		return iconPath;
	}
	
	public static String getUserIconPath()
	{
		File sdCardPath = Environment.getExternalStorageDirectory();
		String iconPath = sdCardPath.getPath() + Constants.FOLDER_USERICONS;
		File sd = new File(iconPath);
		if(!sd.exists())
			sd.mkdirs();
		return iconPath;
	}
	
	public static boolean saveBytesToFile(byte[] image, String name)
	{
		// A null name or an unmounted card returns false before the disk is touched; a null image
		// makes write throw, and the catch below turns that into false.
		if(name == null || !haveSDCard())
			return false;
		
		String path = getIconPath();
		File file = new File(path + name + ".png");
		// The old file is deleted and recreated, so even though the stream opens in append mode it
		// starts empty and the save acts as a replace.
		if(file.exists())
		{
			file.delete();
		}
		boolean bRet = false;
		try
		{
			file.createNewFile();
			FileOutputStream stream = new FileOutputStream(file, true);
			try
			{
				stream.write(image);
			}
			finally
			{
				// The stream closes even when write throws; bRet becomes true only after the write
				// and the close both succeed.
				stream.close();
			}
			bRet = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bRet;
	}
	
	public static byte[] getBytesFromFile(String name)
	{
		if(name == null || !haveSDCard())
			return null;
		
		String path = getIconPath();
		File file = new File(path + name + ".png");
		byte[] bt = null;
		// A missing file returns null, the same result as a read failure, so callers cannot tell
		// the two apart.
		if(!file.exists())
		{
		}
		else
		{
			try
			{
				FileInputStream stream = new FileInputStream(file);
				// For a FileInputStream, available() reports the bytes left in the file; an empty
				// file gives a zero-length array, not null.
				bt = new byte[stream.available()];
				stream.read(bt);
				stream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				bt = null;
			}
		}
		return bt;
	}
	
	/**
	 * Same replace-on-save steps as saveBytesToFile, but in the user icon folder.
	 */
	public static boolean saveUserBytesToFile(byte[] image, String name)
	{
		if(name == null || !haveSDCard())
			return false;
		
		String path = getUserIconPath();
		File file = new File(path + name + ".png");
		if(file.exists())
		{
			file.delete();
		}
		boolean bRet = false;
		try
		{
			file.createNewFile();
			FileOutputStream stream = new FileOutputStream(file, true);
			try
			{
				stream.write(image);
			}
			finally
			{
				stream.close();
			}
			bRet = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Mirrors getBytesFromFile for the user icon folder, with the same null results.
	 */
	public static byte[] getUserBytesFromFile(String name)
	{
		if(name == null || !haveSDCard())
			return null;
		
		String path = getUserIconPath();
		File file = new File(path + name + ".png");
		byte[] bt = null;
		if(!file.exists())
		{
		}
		else
		{
			try
			{
				FileInputStream stream = new FileInputStream(file);
				bt = new byte[stream.available()];
				stream.read(bt);
				stream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				bt = null;
			}
		}
		return bt;
	}
	public static boolean deleteUserIconFromFile(String name)
	{
		if(name == null || !haveSDCard())
			return false;
		
		String path = getUserIconPath();
		File file = new File(path + name + ".png");
		// File.delete returns false both when the file is absent and when it cannot be removed.
		return file.delete();
	}
	
	/**
	 * Resolves the same FOLDER_PROTOCEL folder as getDownloadPath, so protocol XML and downloads
	 * share a directory.
	 */
	private static String getProtocolPath()
	{
		File sdCardPath = Environment.getExternalStorageDirectory();
		String protocelPath = sdCardPath.getPath() + Constants.FOLDER_PROTOCEL;
		File sd = new File(protocelPath);
		if(!sd.exists())
			sd.mkdirs();
		return protocelPath;
	}
	
	public static boolean saveProtocelToFile(byte[] xml, String name)
	{
		// No null check on name: string concatenation turns null into the text "null", so the file
		// becomes null.xml.
		if(!haveSDCard())
			return false;
		
		String path = getProtocolPath();
		File file = new File(path + name + ".xml");
		if(file.exists())
		{
			file.delete();
		}
		boolean bRet = false;
		try
		{
			file.createNewFile();
			FileOutputStream stream = new FileOutputStream(file, true);
			try
			{
				stream.write(xml);
			}
			finally
			{
				stream.close();
			}
			bRet = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bRet;
	}
	
	public static byte[] getProtocolFromFile(String name)
	{
		if(name == null || !haveSDCard())
			return null;
		
		String path = getProtocolPath();
		File file = new File(path + name + ".xml");
		byte[] bt = null;
		if(!file.exists())
		{
		}
		else
		{
			try
			{
				FileInputStream stream = new FileInputStream(file);
				bt = new byte[stream.available()];
				stream.read(bt);
				stream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				bt = null;
			}
		}
		return bt;
	}
	
	public static boolean deleteProtocolFromFile(String name)
	{
		if(name == null || !haveSDCard())
			return false;
		
		String path = getProtocolPath();
		File file = new File(path + name + ".xml");
		return file.delete();
	}
	
	/**
	 * Returns false for a missing file. Otherwise it builds the hidden PackageParser by
	 * reflection, parses the APK with flags 0 and requires a non-null package and applicationInfo.
	 * It then builds an AssetManager and Resources over the APK. Any reflective or parse exception
	 * lands in the catch and gives false.
	 */
	public static boolean isApkValid(Context ctx, String apkFilePath){
		File apkFile = new File(apkFilePath);
        if (!apkFile.exists()) {
            return false;
        }
        boolean bRet = true;
        
        Resources res = null;
        
        final String PATH_PackageParser = "android.content.pm.PackageParser";
        final String PATH_AssetManager = "android.content.res.AssetManager";
        
        try {
			// 这是一个Package 解释器, 是隐藏的
			// 构造函数的参数只有一个, apk文件的路径
			Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
			// The parser is looked up by its one-argument constructor, which takes the APK path.
			Class<?>[] typeArgs = new Class<?>[1];
			typeArgs[0] = String.class;
			Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = apkFilePath;
			Object pkgParser = pkgParserCt.newInstance(valueArgs);
			
			// 这个是与显示有关的, 里面涉及到一些像素显示等等, 我们使用默认的情况
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			
			typeArgs = new Class<?>[4];
			typeArgs[0] = File.class;
			typeArgs[1] = String.class;
			typeArgs[2] = DisplayMetrics.class;
			// Integer.TYPE matches a primitive int parameter; Integer.class would not find the
			// method.
			typeArgs[3] = Integer.TYPE;
			
			Method pkgParser_parsePackageMtd = pkgParserCls.
					getDeclaredMethod("parsePackage", typeArgs);
			valueArgs = new Object[4];
			valueArgs[0] = new File(apkFilePath);
			valueArgs[1] = apkFilePath;
			valueArgs[2] = metrics;
			// The int 0 is boxed to an Integer here, and invoke unboxes it for the primitive
			// parameter.
			valueArgs[3] = 0;
			
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
			
			if (pkgParserPkg == null) {
				bRet = false;
				return bRet;
			}
			
			// 应用程序信息包, 这个公开的, 不过有些函数, 变量没公开
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			
			// The field is read once to check for null and again for the cast below.
			if (appInfoFld.get(pkgParserPkg) == null) {
				bRet = false;
				return bRet;
			}
			
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			
			// 用apk的资源路径构造AssetManager和Resources
			Class<?> assetMagCls = Class.forName(PATH_AssetManager);
			// Class.newInstance needs a public no-argument constructor; if there is none, the
			// exception goes to the catch.
			Object assetMag = assetMagCls.newInstance();
			typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = apkFilePath;
			// The return value of addAssetPath is ignored, so an asset path that fails to load is
			// not detected here.
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			
			Class<?> resourcesCls = Resources.class;
			Resources tempRes = ctx.getResources();
			typeArgs = new Class[3];
			// getConstructor matches declared parameter types exactly, so these runtime classes
			// must be the types Resources declares, or NoSuchMethodException falls to the catch.
			typeArgs[0] = assetMag.getClass();
			typeArgs[1] = tempRes.getDisplayMetrics().getClass();
			typeArgs[2] = tempRes.getConfiguration().getClass();
			
			Constructor<?> resourcesCt = resourcesCls.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetMag;
			valueArgs[1] = tempRes.getDisplayMetrics();
			valueArgs[2] = tempRes.getConfiguration();
			
			res = (Resources)resourcesCt.newInstance(valueArgs);
			// Only built to check the apk; its native asset manager is released here.
			((AssetManager) assetMag).close();
			
			// info came from a field already checked as non-null, so reaching this line yields
			// true.
			bRet = info != null;
			return bRet;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		
		return bRet;
        
	}
	
	/**
	 * 下载文件保存的路径
	 */
	public static String getDownloadPath()
	{
		File sdCardPath = Environment.getExternalStorageDirectory();
		// The folder is created on demand, the same way as the other getters.
		String protocelPath = sdCardPath.getPath() + Constants.FOLDER_PROTOCEL;
		File sd = new File(protocelPath);
		if(!sd.exists())
			sd.mkdirs();
		return protocelPath;
	}
	
	/**
	 * 将输入流复制到指定文件
	 * 
	 * @param inputStream
	 * @param targetFile
	 * @throws IOException
	 */
	public static void copyFile(final InputStream inputStream, final File targetFile) throws IOException
	{
		// Declared outside the try so the finally can close them; closing inBuff also closes the
		// caller's inputStream.
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try
		{
			// 新建文件输入流并对它进行缓冲
			inBuff = new BufferedInputStream(inputStream);
			// Recreating the file, together with opening the output stream without append, means
			// the copy never keeps old bytes.
			if (targetFile.exists())
			{
				targetFile.delete();
			}
			targetFile.createNewFile();
			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
			// 缓冲数组
			byte[] b = new byte[1024];
			int len;
			// read returns -1 only at end of stream; each pass writes just the len bytes actually
			// read, at most 1024.
			while ((len = inBuff.read(b)) != -1)
			{
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		}
		finally
		{
			if (inBuff != null)
			{
				inBuff.close();
			}
			if (outBuff != null)
			{
				outBuff.close();
			}
		}
	}
	
	// 获取图片二进制数据
	public static byte[] getImage(String path) throws Exception {
		// GET with a 6000 ms connect timeout and a 6000 ms read timeout. Any status other than 200
		// returns null without an exception, while network errors reach the caller as exceptions.
		URL url = new URL(path);
		HttpURLConnection httpURLconnection = (HttpURLConnection) url.openConnection();
		httpURLconnection.setRequestMethod("GET");
		httpURLconnection.setReadTimeout(6 * 1000);
		httpURLconnection.setConnectTimeout(6 * 1000);

		byte[] bys = null;
		try {
			if (httpURLconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLconnection.getInputStream();
				bys = readStream(inputStream);
				inputStream.close();
			}
		} finally {
			// Disconnects even when reading the response throws.
			httpURLconnection.disconnect();
		}
		return bys;
	}
	
	// 字节流转换字节数据
	private static byte[] readStream(InputStream inputStream) throws Exception {
		// Collects the stream in 1024-byte chunks until end of stream, and closes the input stream
		// it was given.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		outputStream.close();
		inputStream.close();
		return outputStream.toByteArray();
	}
	
	/**
	 * /proc/<pid>/cmdline holds the command-line arguments separated by NUL bytes; cutting at the
	 * first NUL keeps the first argument, so "app:remote\0x" gives "app:remote". Returns null when
	 * the file cannot be read.
	 */
	public static String getProcessName(final int pid)
    {
        String processName = null;
        
        if (null == processName)
        {
            try
            {
                processName = SdcardFileUtil.readFile("/proc/" + pid + "/cmdline", '\0');
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }

        return processName;
    }
	
	/**
	 * Reads until read returns 0 or -1. Any exception, including a missing file, returns null, and
	 * an empty file yields an empty array.
	 */
	public static byte[] readFile(final File file)
    {
        final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(BYTE_BUFFER_SIZE);
        final byte[] buffer = new byte[BYTE_BUFFER_SIZE];
        FileInputStream is = null;

        try
        {
            is = new FileInputStream(file);
            int len;
            while ((len = is.read(buffer)) > 0)
            {
                byteBuffer.write(buffer, 0, len);
            }
            is.close();
        }
        catch (final Exception e)
        {
            return null;
        }

        return byteBuffer.toByteArray();
    }
	
	/**
	 * Same loop as the File overload; readFile(String, char) relies on its null result for
	 * unreadable paths.
	 */
	public static byte[] readFile(final String file)
    {
        final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(BYTE_BUFFER_SIZE);
        final byte[] buffer = new byte[BYTE_BUFFER_SIZE];
        FileInputStream is = null;

        try
        {
            is = new FileInputStream(file);
            int len;
            while ((len = is.read(buffer)) > 0)
            {
                byteBuffer.write(buffer, 0, len);
            }
            is.close();
        }
        catch (final Exception e)
        {
            return null;
        }

        return byteBuffer.toByteArray();
    }
    
    public static String readFile(final String file, final char endBit)
    {
        final byte[] b = readFile(file);
        if (null != b)
        {
            for (int i = 0; i < b.length; i++)
            {
                // The char is widened to int and the byte is sign-extended, so this matches ASCII
                // markers such as '\0'; for "abc\0def" it returns "abc".
                if (endBit == b[i])
                {
                    return new String(b, 0, i);
                }
            }
            // With no marker, the whole array is decoded using the platform default charset.
            return new String(b);
        }
        return null;
    }
    
    public static long getSDCardAvailableSpace() {
    	StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().toString());
    	long blocSize = statFs.getBlockSize(); //每块字节数
    	long availaBlock = statFs.getAvailableBlocks(); //可用块数
    	// Both values are longs before the multiply, so 4096-byte blocks × 1,000,000 blocks =
    	// 4,096,000,000 does not overflow int.
    	return availaBlock*blocSize;
    }
}

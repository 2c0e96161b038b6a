package com.renvevia.kingscleanmaster.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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

public class SdcardFileUtil {
	static {
		File folder = new File(Constants.FOLDER_ROOT);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * 判断是否有SD卡
	 */
	public static boolean haveSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取update路径
	 */
	public static String getUpdatePath() {
		File folder = new File(Constants.FOLDER_ROOT);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		File updateFolder = new File(Constants.FOLDER_UPDATE);
		if (!updateFolder.exists()) {
			updateFolder.mkdirs();
		}
		return updateFolder.getAbsolutePath();
	}

	public static String getErrorPath() {
		File folder = new File(Constants.FOLDER_ROOT);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		File errorFolder = new File(Constants.FOLDER_ERROR);
		if (!errorFolder.exists()) {
			errorFolder.mkdirs();
		}
		return errorFolder.getAbsolutePath();
	}

	/**
	 * 获取update路径
	 */
	public static String getUpdateAppPath() {
		File updateFolder = new File(Constants.PRIVATE_UPDATE);
		if (!updateFolder.exists()) {
			updateFolder.mkdirs();
		}
		return updateFolder.getAbsolutePath();
	}

	/**
	 * 获取文件存到sdcard下icon的路径
	 */
	public static String getIconPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + Constants.FOLDER_ICONS;
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return path;
	}

	public static String getUserIconPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + Constants.FOLDER_USERICONS;
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return path;
	}

	/**
	 * @功能：保存icon至sdcard中
	 * @参数：保存数据和保存文件的唯一id
	 * @返回值：是否保存成功
	 */
	public static boolean saveBytesToFile(byte[] data, String flag) {
		boolean isSuc = false;
		if (flag == null || !haveSDCard())
			return isSuc;

		File iconFile = new File(getIconPath() + flag+".png");
		if (iconFile.exists()) {
			iconFile.delete();
		}
		try {
			iconFile.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(iconFile,
					true);
			try {
				fileOutputStream.write(data);
			} finally {
				fileOutputStream.close();
			}
			isSuc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuc;
	}

	public static byte[] getBytesFromFile(String flag) {
		byte[] iconData = null;
		if (flag == null || !haveSDCard())
			return iconData;
		File iconFile = new File(getIconPath() + flag+".png");
		if (iconFile.exists()) {
			FileInputStream fileInputStream;
			try {
				fileInputStream = new FileInputStream(iconFile);
				try {
					iconData = new byte[fileInputStream.available()];
					fileInputStream.read(iconData);
				} finally {
					fileInputStream.close();
				}
			} catch (Exception e) {
				iconData = null;
				e.printStackTrace();
			}
		}
		return iconData;
	}

	public static boolean saveUserBytesToFile(byte[] data, String flag) {
		boolean isSuc = false;
		if (flag == null || !haveSDCard())
			return isSuc;

		File iconFile = new File(getUserIconPath() + flag+".png");
		if (iconFile.exists()) {
			iconFile.delete();
		}
		try {
			iconFile.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(iconFile,
					true);
			try {
				fileOutputStream.write(data);
			} finally {
				fileOutputStream.close();
			}
			isSuc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuc;
	}

	public static byte[] getUserBytesFromFile(String flag) {
		byte[] iconData = null;
		if (flag == null || !haveSDCard())
			return iconData;

		File iconFile = new File(getUserIconPath() + flag+".png");
		if (iconFile.exists()) {
			FileInputStream fileInputStream;
			try {
				fileInputStream = new FileInputStream(iconFile);
				try {
					iconData = new byte[fileInputStream.available()];
					fileInputStream.read(iconData);
				} finally {
					fileInputStream.close();
				}
			} catch (Exception e) {
				iconData = null;
				e.printStackTrace();
			}
		}
		return iconData;
	}
	public static boolean deleteUserIconFromFile(String flag){
		boolean isDeleted = false;
		if (flag == null || !haveSDCard())
			return isDeleted;

		File iconFile = new File(getUserIconPath() + flag+".png");
		isDeleted = iconFile.delete();
		return isDeleted;
	}

	/**
	 * 获取文件存到sdcard下protocol的路径
	 */
	private static String getProtocolPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + Constants.FOLDER_PROTOCEL;
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return path;
	}

	/**
	 * @功能：保存protocol至sdcard中
	 * @参数：保存数据和保存文件的唯一id
	 * @返回值：是否保存成功
	 */
	public static boolean saveProtocelToFile(byte[] data, String flag) {
		boolean isSuc = false;
		if (!haveSDCard())
			return isSuc;
		File protocolFile = new File(getProtocolPath() + flag+".xml");
		if (protocolFile.exists()) {
			protocolFile.delete();
		}
		try {
			protocolFile.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(protocolFile,
					true);
			try {
				fileOutputStream.write(data);
			} finally {
				fileOutputStream.close();
			}
			isSuc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuc;
	}

	public static byte[] getProtocolFromFile(String flag) {
		byte[] protocolData = null;
		if (flag == null || !haveSDCard())
			return protocolData;
		File protocolFile = new File(getProtocolPath() + flag+".xml");
		if (protocolFile.exists()) {
			FileInputStream fileInputStream;
			try {
				fileInputStream = new FileInputStream(protocolFile);
				try {
					protocolData = new byte[fileInputStream.available()];
					fileInputStream.read(protocolData);
				} finally {
					fileInputStream.close();
				}
			} catch (Exception e) {
				protocolData = null;
				e.printStackTrace();
			}
		}
		return protocolData;
	}
	public static boolean deleteProtocolFromFile(String flag){
		boolean isDeleted = false;
		if (flag == null|| !haveSDCard())
			return isDeleted;
		File protocolFile = new File(getProtocolPath() + flag+".xml");
		isDeleted = protocolFile.delete();
		return isDeleted;
	}
	
	public static boolean isApkValid(Context ctx, String apkName)  {
        File file = new File(apkName);
        if (!file.exists()) {
            return false;
        }
        String  PATH_PackageParser = "android.content.pm.PackageParser";
        String  PATH_AssetManager = "android.content.res.AssetManager";
        try {
            Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
            Class<?>[] typeArgs = new Class<?>[1];
            typeArgs[0] = String.class;
            Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
            Object[] valueArgs = new Object[1];
            valueArgs[0] = apkName;

            Object pkgParser = pkgParserCt.newInstance(valueArgs);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            typeArgs = new Class<?>[4];
            typeArgs[0] = File.class;
            typeArgs[1] = String.class;
            typeArgs[2] = DisplayMetrics.class;
            typeArgs[3] = Integer.TYPE;
            Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage",typeArgs);
            valueArgs = new Object[4];
            valueArgs[0] = new File(apkName);
            valueArgs[1] = apkName;
            valueArgs[2] = metrics;
            valueArgs[3] = 0;

            Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,valueArgs);
            if (pkgParserPkg == null) {
                return false;
            }
            Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
            if (appInfoFld.get(pkgParserPkg) == null) {
                return false;
            }
            ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
            Class<?> assetMagCls = Class.forName(PATH_AssetManager);
            Object assetMag = assetMagCls.newInstance();
            typeArgs = new Class<?>[1];
            typeArgs[0] = String.class;
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",typeArgs);
            valueArgs = new Object[1];
            valueArgs[0] = apkName;
            assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
            Class<?> resCls = Resources.class;
            Resources res = ctx.getResources();
            typeArgs = new Class[3];
            typeArgs[0] = assetMag.getClass();
            typeArgs[1] = res.getDisplayMetrics().getClass();
            typeArgs[2] = res.getConfiguration().getClass();
            Constructor<?> resCt = resCls.getConstructor(typeArgs);
            valueArgs = new Object[3];
            valueArgs[0] = assetMag;
            valueArgs[1] = res.getDisplayMetrics();
            valueArgs[2] = res.getConfiguration();
            res = (Resources) resCt.newInstance(valueArgs);
            boolean ret = false;
            if ((info != null) ) {
            	ret = true;
            }
            return ret;
    	} catch (Exception e) {
			e.printStackTrace();  
		  }
    	return false;
    }
	
	public static String getDownloadPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + Constants.FOLDER_PROTOCEL;
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return path;
	}
	
	public static void copyFile(InputStream ins,File file) throws IOException{
	        
	        BufferedInputStream inBuff = null;
	        BufferedOutputStream outBuff = null;
	        try {
	            inBuff = new BufferedInputStream(ins);
	            
	            if(file.exists()){
	                file.delete();
	            }
	            file.createNewFile();
	            
	            outBuff = new BufferedOutputStream(new FileOutputStream(file));
	                            
	            byte[]buffer = new byte[1024];
	            int len = 0;
	            while((len=inBuff.read(buffer))!=-1){
	                outBuff.write(buffer, 0,len);
	            }
	            outBuff.flush();

	        } finally {
	            if(inBuff != null) inBuff.close();
	            if(outBuff != null) outBuff.close();  
	        }
	    }
	
	public static byte[] getImage(String path)throws Exception{
		URL url = new URL(path);
		
		HttpURLConnection httpURLconnection = (HttpURLConnection)url.openConnection();
		    
		httpURLconnection.setRequestMethod("GET");  
		
		httpURLconnection.setReadTimeout(6 * 1000);  //超时设置
		httpURLconnection.setConnectTimeout(6 * 1000); //设置连接超时
		try {
			if(httpURLconnection.getResponseCode() == HttpURLConnection.HTTP_OK){  //参数为200，即为正常
			     InputStream in = httpURLconnection.getInputStream();    //已流的形式返回
			     byte[] bs = readStream(in);    //边读
			     in.close(); 	
			     return bs;//将得到的 byte数组返回
			}else{
			    return null;
			}
		} finally {
			httpURLconnection.disconnect();
		}
		

	}
	
	private static byte[] readStream(InputStream in)throws Exception{  //读取出流中的数据
	        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int len = 0;
	        while((len = in.read(buffer)) != -1){
	            outputStream.write(buffer, 0, len);
	        }
	        outputStream.close();
	        in.close();
	        return outputStream.toByteArray();
	    }

	private static final int BYTE_BUFFER_SIZE = 256;
	    public static String getProcessName(int pid)
        {                
                String processName = null;
                
                // 从 /proc/<pid>/cmdline 读取进程名
                if (processName == null) {
                        try {
                                StringBuilder filepath = new StringBuilder();
                                filepath.append("/proc/").append(String.valueOf(pid)).append("/cmdline");
                                processName = readFile(filepath.toString(), '\u0000');
                        } catch (Exception e) {
                        		e.printStackTrace();
                        }
                }
                
                return processName;
        }
		
		public static byte[] readFile(File f) {
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(BYTE_BUFFER_SIZE);
			byte[] buffer = new byte[BYTE_BUFFER_SIZE];
			try {
				FileInputStream r = new FileInputStream(f);
				try {
					while (true) {
						int len = r.read(buffer);
						if (len <= 0) {
							break;
						}
						byteBuffer.write(buffer, 0, len);
					}
				} finally {
					r.close();
				}
			} catch (Exception e) {
				return null;
			}
			return byteBuffer.toByteArray();
		}		
		
		public static byte[] readFile(String path) {
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(BYTE_BUFFER_SIZE);
			byte[] buffer = new byte[BYTE_BUFFER_SIZE];
			try {
				FileInputStream r = new FileInputStream(path);
				try {
					while (true) {
						int len = r.read(buffer);
						if (len <= 0) {
							break;
						}
						byteBuffer.write(buffer, 0, len);
					}
				} finally {
					r.close();
				}
			} catch (Exception e) {
				return null;
			}
			return byteBuffer.toByteArray();
		}
		
		public static String readFile(String path, char endChar) {
			byte[] b = readFile(path);
			if (b == null) {
				return null;
			}
			for (int i = 0; i < b.length; i++) {
				if (endChar == b[i]) {
					return new String(b, 0, i);
				}
			}
			return new String(b);
		}
		
		//获取SD卡可用大小
		public static long getSDCardAvailableSpace() {
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.toString());
			long blocSize = statFs.getBlockSize();
			long availaBlock = statFs.getAvailableBlocks();
			return availaBlock * blocSize; 
		}
		
}

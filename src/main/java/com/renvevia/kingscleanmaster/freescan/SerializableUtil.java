/*
 * Stores scan results as Java-serialized files in one folder on external storage, one file per
 * key. writeObject replaces the file, but drops a write that isConflict reports as coming too soon
 * after the last write of that key. readObject returns the object only while isDataValidate
 * accepts the file's age and every class in the stream is one of CACHED_TYPES. writeObject and
 * readObject are synchronized on the class.
 */
package com.renvevia.kingscleanmaster.freescan;

import android.util.Log;

import com.belvanex.sdks.optimize.KgLog;
import com.renvevia.kingscleanmaster.optimize.GarbageItem;
import com.renvevia.kingscleanmaster.optimize.LargeFileItem;
import com.renvevia.kingscleanmaster.util.VestigeFileItem;
import com.renvevia.kingscleanmaster.util.VestigerPath;
import com.renvevia.kingscleanmaster.util.VestigerResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SerializableUtil {
	public static final String SERIALIZABLE_SAVE_DIR = "/sdcard/com.renvevia.kingscleanmaster/seria";
	private static final String SERIALIZABLE_SAVE_BASE_DIR = "/sdcard/com.renvevia.kingscleanmaster";
	private static final long WRITE_TIME_UNIT = 3000;
	/**
	 * Hold the key and time of the last accepted write. isConflict uses them, and all callers
	 * share them.
	 */
	private static String doingKey = "test";
	private static long actedTime = 0;
	/** What the free scan writes here: its results, their collections and field types. */
	private static final Set<String> CACHED_TYPES = new HashSet<String>(Arrays.asList(
			SerializableObject.class.getName(), GarbageItem.class.getName(), LargeFileItem.class.getName(),
			VestigeFileItem.class.getName(), VestigerResult.class.getName(), VestigerPath.class.getName(),
			ArrayList.class.getName(), HashSet.class.getName(), Long.class.getName(), Number.class.getName(),
			int[].class.getName(), Collections.emptyList().getClass().getName()));
	
	 public  synchronized static void writeObject(String fileName, Object o) {
		 try {
			 // When isConflict reports a clash, the write is dropped and the existing file stays
			 // as it is.
			 if(isConflict(fileName)) return;
			  // mkdir creates one level only, so the base folder is made before the seria folder
			  // inside it.
			  File pFile = new File(SERIALIZABLE_SAVE_BASE_DIR);
			  if(!pFile.exists()){
				  pFile.mkdir();
			  }
			  File wFileDir = new File(SERIALIZABLE_SAVE_DIR);
			  if(!wFileDir.exists()){
				  wFileDir.mkdir();
			  }
		      File f = new File(wFileDir, fileName);
		      if (f.exists()) {
		    	  // The old file is deleted first, so a failed write leaves either no file or a
		    	  // partial one, and readObject then returns null.
		    	  f.delete();
		      }
		      FileOutputStream os = new FileOutputStream(f);
		      // The finally block closes the file stream even when serialisation throws.
		      try {
		    	  ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
		    	  objectOutputStream.writeObject(o);
		    	  objectOutputStream.close();
		      } finally {
		    	  os.close();
		      }
		      KgLog.d("lijc", fileName+"**************writeSerializable success***********!!!!!!!");
		      Log.e("ydy", fileName+"****saveOK");
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	 }
	 public  synchronized static Object readObject(String key) {
		 try {
			 // Expired or missing files are refused before the file is opened.
			 if(!isDataValidate(key)) return null;
			 String path = SERIALIZABLE_SAVE_DIR + "/" + key;
			 File file = new File(path);
		      if (file.exists()) {
		          InputStream is = new FileInputStream(file);
		          try {
		        	  ObjectInputStream objectInputStream  = new ObjectInputStream(is) {
		        		  // The folder is on shared storage: only the types a scan result is made
		        		  // of are read, any other stops the read.
		        		  @Override
		        		  protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		        			  // Every class named in the stream, nested field types and arrays
		        			  // included, must be in CACHED_TYPES. The first other name throws
		        			  // InvalidClassException, which the IOException catch turns into
		        			  // null.
		        			  if (!CACHED_TYPES.contains(desc.getName())) {
		        				  throw new InvalidClassException(desc.getName(), "not part of a scan result");
		        			  }
		        			  return super.resolveClass(desc);
		        		  }
		        	  };
		        	  Object o = objectInputStream.readObject();
		        	  objectInputStream.close();
		        	  Log.e("ydy", key+"****readOK");
		        	  KgLog.d("lijc",key+"**************readSerializable success***********!!!!!!!");
		        	  return o;
		          } finally {
		        	  is.close();
		          }
		      }
		 } catch (StreamCorruptedException e) {
		      e.printStackTrace();
		 } catch (OptionalDataException e) {
		      e.printStackTrace();
		 } catch (FileNotFoundException e) {
		      e.printStackTrace();
		 } catch (IOException e) {
		      e.printStackTrace();
		 } catch (ClassNotFoundException e) {
		      e.printStackTrace();
		 }
		 return null;
	 }
	 /** 删除指定的文件
	 * @param fileName 序列化文件名
	 */
	public static void deleteSeriaFile(String fileName){
		 File wFile = new File(SERIALIZABLE_SAVE_DIR);
		 if(wFile.exists()){
			 File delFile = new File(wFile, fileName);
	      if(delFile.exists()){
	    	  delFile.delete();
	      }
		 }
	}
	/**
	 * @param key
	 * @return true 是同步时效中，false为脱离同步时效
	 */
	private static boolean isConflict(String key){
		if(key != doingKey){
			doingKey = key;
			actedTime = System.currentTimeMillis();
			return false;
		}else if(System.currentTimeMillis() - actedTime > WRITE_TIME_UNIT){
			doingKey = key;
			actedTime = System.currentTimeMillis();
			return false;
		}
		return true;
	}
	/**
	 * @param key key
	 * @return 返回是否有效
	 */
	public static boolean isDataValidate(String key){
		String path = SERIALIZABLE_SAVE_DIR + "/" + key;
		File file = new File(path);
	    if(file.exists()){
	    	// Keys in mMap expire after their listed span, counted from the file's last
	    	// modification. For example, a file written 25 hours ago against a 24-hour span gives
	    	// false. Keys outside mMap stay valid as long as the file exists.
	    	if(LoadDataManager.mMap.containsKey(key)){
	    		long valueTime = LoadDataManager.mMap.get(key);
	    		if(System.currentTimeMillis() - file.lastModified() < valueTime){
	    			return true;
	    		}else{
	    			KgLog.d("lijc", "**************readSerializable data timeout***********!!!!!!!");
	    			return false;
	    		}
	    	}else{
	    		return true;
	    	}
	    }
	    // A missing file is never valid.
	    return false;
	}
}

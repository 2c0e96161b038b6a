/*
 * Static helpers for device checks, icon scaling, a custom toast, dp/px conversion and byte-size
 * text, plus access to files in the app's private files directory. The methods keep no state of
 * their own. The private-file helpers all go through the shared
 * CleanMasterApplication.mCommanContext, so that context must be set before they run. getXXmmFile
 * is the one multi-step path: it copies a stream into a temporary file under FileOption.mDataPath
 * with some header bytes inverted. It then hands that file to XGz.UnGz to produce a second file,
 * reads the second file back as UTF-8 text and deletes both files.
 */
package com.renvevia.kingscleanmaster.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevia.kingscleanmaster.CleanMasterApplication;
import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.common.FileOption;
import com.renvevia.kingscleanmaster.common.XGz;
import com.belvanex.sdks.optimize.KgLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

import org.apache.http.util.EncodingUtils;

public class SystemUtil {
	public static final String ERR_TAG = "SystemUtil.java";
    /**
     * Size codes for resizeDrawable: ZERO always gives 30x30, and ONE to FOUR cap the bitmap at
     * 48, 96, 144 and 256 pixels square.
     */
    public static final int DRAWABLE_SIZE_TYPE_ZERO = 0;
    public static final int DRAWABLE_SIZE_TYPE_ONE = 1;
    public static final int DRAWABLE_SIZE_TYPE_TWO = 2;
    public static final int DRAWABLE_SIZE_TYPE_THREE = 3;
    public static final int DRAWABLE_SIZE_TYPE_FOUR = 4;
	
	/**
	 * 检测当前屏幕是否处于锁定状态
	 * @param con
	 * @return
	 */
	public static boolean isScreenNotLocked(Context con){
        KeyguardManager mKeyguardManager = (KeyguardManager) con.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns true unless the keyguard currently restricts input, which is when the lock
        // screen is showing.
        return !mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * 图片最大宽度高度
	 * @param mDrawable
	 * @param type
	 * @return
	 */
	public static Drawable resizeDrawable(Drawable mDrawable,int type){
		Drawable mNewIcon = null;
		// A null drawable gives null, as do a missing or recycled bitmap and a bitmap over 768 px
		// on either side; every other outcome returns a drawable.
		if(mDrawable == null){
			return null;
		}
		try{
			// Only a BitmapDrawable is scaled; any other Drawable subclass falls through to the
			// final return unchanged.
			if(mDrawable instanceof BitmapDrawable){
				Bitmap mBitmap = ((BitmapDrawable)mDrawable).getBitmap();
				if(mBitmap == null || mBitmap.isRecycled()){
					return null;
				}
				
				if(mBitmap.getWidth() > 768 || mBitmap.getHeight() > 768){
					return null;
				}
				
				// ZERO scales to 30x30 even when that enlarges the bitmap. The other cases only
				// shrink, and only when both sides exceed the target: 100x100 with TWO becomes
				// 96x96, while 40x200 with ONE stays as is. The aspect ratio is not kept, so
				// 64x200 with ONE becomes 48x48.
				switch(type){
					case DRAWABLE_SIZE_TYPE_ZERO:
						mNewIcon = new BitmapDrawable(Bitmap.createScaledBitmap(mBitmap,30,30,false));
						break;
					case DRAWABLE_SIZE_TYPE_ONE:
						if(mBitmap.getWidth() > 48 && mBitmap.getHeight() > 48){
							mNewIcon = new BitmapDrawable(Bitmap.createScaledBitmap(mBitmap,48,48,false));
						}
						break;
					case DRAWABLE_SIZE_TYPE_TWO:
						if(mBitmap.getWidth() > 96 && mBitmap.getHeight() > 96){
							mNewIcon = new BitmapDrawable(Bitmap.createScaledBitmap(mBitmap,96,96,false));
						}
						break;
					case DRAWABLE_SIZE_TYPE_THREE:
						if(mBitmap.getWidth() > 144 && mBitmap.getHeight() > 144){
							mNewIcon = new BitmapDrawable(Bitmap.createScaledBitmap(mBitmap,144,144,false));
						}
						break;
					case DRAWABLE_SIZE_TYPE_FOUR:
						if(mBitmap.getWidth() > 256 && mBitmap.getHeight() > 256){
							mNewIcon = new BitmapDrawable(Bitmap.createScaledBitmap(mBitmap,256,256,false));
						}
						break;
					default:
						break;
				}
				
				// No scaling happened, because the bitmap was small or the type unknown, so the
				// caller gets the original drawable back.
				if(mNewIcon == null){
					return mDrawable;
				}
				return mNewIcon;
			}
		}catch(Exception e){
			// A failure while scaling also returns the original drawable.
			e.printStackTrace();
			return mDrawable;
		}
		return mDrawable;
	}
	
	
	/**
	 * 判断sd卡是否存在
	 * @return
	 */
	public static boolean isSdCardMounted(){
		// True only for MEDIA_MOUNTED; a read-only mount reports false.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			return true;
		}
		return false;
	}
	
	/** 重写toast */
	public static void showToast(Context context,int titleResId){
		// Resource ids of zero or below are dropped before lookup; the String overload does the
		// actual display.
		if(titleResId <= 0 || context == null || context.getResources() == null){
			return;
		}
		showToast(context,context.getResources().getString(titleResId));
	}
	public static void showToast(Context context,String title){
		if(title == null || context == null || context.getResources() == null){
			return;
		}
		// Inflates the app's own toast layout and puts the text in its tv_toast_title view, in
		// place of Toast.makeText.
		View layout = LayoutInflater.from(context).inflate(R.layout.my_toast,null);
		TextView text = (TextView)layout.findViewById(R.id.tv_toast_title);
		text.setText(title);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * 根据手机分辨率从 dp转成px 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest: 10.3 dp at density 2.0
		// gives 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dpValue * scale + 0.5f);
	}
	/*** 
	 * 根据手机分辨率从 px to dp  
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 21 px at density 2.0 gives 10.5 + 0.5 = 11.0, so 11 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 格式化文件大小，如果data是负数就获取该负数的绝对值，如果不是负数不做处理。
	 * @param data
	 * @return
	 */
	public static String dataFormat(double data) {
		if (data < 0) {
			// 获取绝对值。
			data = 0 - data;
		}
		String size = "";
		StringBuffer buffer = new StringBuffer();
		NumberFormat df = NumberFormat.getNumberInstance();
		// The formatter allows at most two fraction digits; the string cut below may trim further.
		df.setMaximumFractionDigits(2);

		// Bytes are appended as a raw double, so 500 prints as "500.0B". Unit limits are multiples
		// of 1000 but the divisors are powers of 1024, so 1000 bytes is 0.9765625 KB. That formats
		// to "0.98" and is trimmed to "0.9KB".
		if (data < 1000) {
			size = "B";
			buffer.append(data);
		} else if (1000 <= data && data < 1000 * 1024) {
			size = "KB";
			buffer.append(df.format(data * 1d / 1024));
		} else if (1000 * 1024 <= data && data < 1000 * 1024 * 1024) {
			size = "MB";
			buffer.append(df.format(data * 1d / (1024 * 1024)));
		} else {
			size = "GB";
			buffer.append(df.format(data * 1d / (1024 * 1024 * 1024)));
		}

		KgLog.d("data", "------------buffer: " + buffer);

		try {
			// 小数点的位置。
			int value = buffer.indexOf(".");
			// Below GB the text is cut to one digit after the point without rounding, so a KB
			// value of 2.25 becomes "2.2". GB keeps two digits when present. Text with no '.',
			// such as "2", is left as formatted.
			if (value > 0) {
				if (!"GB".equals(size)) {
					buffer = new StringBuffer(buffer.toString().substring(0, value + 2));
				} else if (buffer.length() >= value + 3) {
					// 保留两位小数。
					buffer = new StringBuffer(buffer.toString().substring(0, value + 3));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			KgLog.e("dev", "SystemOptimizeTopScoreView ----- dataFormat exception----e: " + e.getMessage());
		}

		buffer.append(size);
		return buffer.toString();
	}
	
	/**
	 * 读取文件内容，并以String形式返回
	 * @param fileName
	 * @return
	 */
	public static String readFile(String fileName){
		String res = "";
		try{
			// Opens the named file in the app's private files directory; if the file is missing,
			// res stays the empty string.
			FileInputStream fin = CleanMasterApplication.mCommanContext.openFileInput(fileName); 
			// The buffer is sized from available() and filled by a single read() call, then
			// decoded as UTF-8.
			int length = fin.available(); 
			byte [] buffer = new byte[length]; 
			fin.read(buffer); 
			res = EncodingUtils.getString(buffer, "UTF-8"); 
			fin.close(); 
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		return res; 
	}

	/**
	 * 通过包名获取程序的应用名称
	 *
	 * @param context
	 * @param packname
	 * @return
	 */
	public static String getAppName(Context context, String packname) {
		String appName = null;
		PackageManager pm = context.getPackageManager();
		// Returns null when the package lookup throws, because the exception is swallowed, and an
		// empty string when the app's label is empty.
		try {
			ApplicationInfo info = pm.getApplicationInfo(packname, 0);
			if (info != null) {
				CharSequence name = info.loadLabel(pm);
				appName = TextUtils.isEmpty(name) ? "" : name.toString();
			}
		} catch (Exception e) {
		}
		return appName;
	}
	
	/**
	 * 删除指定文件
	 * @param fileName
	 */
	public static void deleteFile(String fileName) {
		// Resolves the name under the private files directory that readFile uses; a missing file
		// is ignored.
		File file = CleanMasterApplication.mCommanContext.getFileStreamPath(fileName); 
		if(file.exists())
			file.delete();
	}
	
	/**
	 * 判断文件是否存在
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExit(String fileName) {
		// Checks the same private files directory that readFile and deleteFile use.
		File file = CleanMasterApplication.mCommanContext.getFileStreamPath(fileName);
		return file.exists() ;
	}
	
	/**
	 * xxmm格式数据解析成字符串，src是xxmm数据的输入流，tmpPath+tmp和tmpPath+tmp2是数据目录下的临时文件
	 * 流程为 xxmm ->tmp ->tmp2->字符串
	 * 
	 * @param src
	 * @param tmpPath
	 * @return  文件中返回的字符串内容
	 */
	public static String getXXmmFile(InputStream src, String tmpPath) {
		// 输入数据
		BufferedInputStream in = new BufferedInputStream(src);
		// 输出到 tmpPath+tmp 文件
		BufferedOutputStream out = null;
		// 读取 tmpPath+tmp2 文件
		InputStream tmpIn = null;
		String rt = null;
		try {
			// tmpPath is appended directly to FileOption.mDataPath, so it must carry any separator
			// it needs; the two stage files are that path plus "tmp" and "tmp2".
			out = new BufferedOutputStream(new FileOutputStream(FileOption.mDataPath + tmpPath + "tmp"));
			byte[] buff = new byte[1024];
			// Only the first read's chunk, up to 1024 bytes, is patched below. On an empty stream
			// that read returns -1, the write after the patches throws, and the method returns
			// null.
			int len = in.read(buff);
			// 还原文件头中被取反的字节
			if (len > 17 ) {
				// XOR with 0xffffffff flips every bit of the byte; each offset is patched only
				// when the first chunk reaches past it.
				buff[17] ^= 0xffffffff;
			}
			if (len > 19 ) {
				buff[19] ^= 0xffffffff;
			}
			if (len > 23 ) {
				buff[23] ^= 0xffffffff;
			}
			if (len > 29 ) {
				buff[29] ^= 0xffffffff;
			}
			if (len > 31 ) {
				buff[31] ^= 0xffffffff;
			}
			if (len > 37 ) {
				buff[37] ^= 0xffffffff;
			}
			if (len > 41 ) {
				buff[41] ^= 0xffffffff;
			}
			if (len > 43 ) {
				buff[43] ^= 0xffffffff;
			}
			if (len > 47 ) {
				buff[47] ^= 0xffffffff;
			}
			if (len > 49 ) {
				buff[49] ^= 0xffffffff;
			}
			// The patched first chunk is written, then the rest of the stream is copied unchanged.
			out.write(buff, 0, len);
			len = in.read(buff);
			while (len != -1) {
				out.write(buff, 0, len);
				len = in.read(buff);
			}
			// Both streams are closed before XGz.UnGz reads tmp, so all buffered bytes are on disk
			// first.
			in.close();
			out.close();
			XGz.UnGz(FileOption.mDataPath + tmpPath + "tmp", FileOption.mDataPath + tmpPath + "tmp2");
			// tmp is removed as soon as tmp2 exists; tmp2 is removed in the finally block.
			FileOption.deleteFile(FileOption.mDataPath + tmpPath + "tmp");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			tmpIn = new FileInputStream(FileOption.mDataPath + tmpPath + "tmp2");
			buff = new byte[1024];
			// tmp2 is read fully into memory and decoded as UTF-8.
			for (int len2 = tmpIn.read(buff); len2 > 0; len2 = tmpIn.read(buff)) {
				bos.write(buff, 0, len2);
			}
			rt = new String(bos.toByteArray(), "utf-8");
		} catch (Exception e) {
		} finally {
			try {
				// Any failure along the way leaves rt null, and this block still deletes tmp2 and
				// closes whichever streams were opened.
				FileOption.deleteFile(FileOption.mDataPath + tmpPath + "tmp2");
				if (out != null) {
					out.close();
				}

				if (in != null) {
					in.close();
				}

				if (tmpIn != null) {
					tmpIn.close();
				}
			} catch (Exception e2) {
			}

		}

		return rt;
	}
}

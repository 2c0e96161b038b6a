/*
 * Static helpers that convert loosely typed values and format them for display. The get*
 * converters turn any object into a number, string or boolean through its toString text. They fall
 * back to the caller's default when the object is null or, for numbers, when parsing throws;
 * getPersent and getFileSize build on them. The rest convert between dp and pixels, format
 * durations and phone numbers, check phone numbers and join int arrays.
 */
package com.renvevia.kingscleanmaster;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 各种值的转换与格式化工具类
 */
public class ValueUtil {
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */
	public static int dip2px(Context context, float dpValue) {
	       // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
	       // plus 0.5 gives 5.
	       final float scale = context.getResources().getDisplayMetrics().density;
	       return (int) (dpValue * scale + 0.5f);
	}

    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
           final float scale = context.getResources().getDisplayMetrics().density;
           return (int) (pxValue / scale + 0.5f);
    }

	public static int getInt(Object src, int defaultValue) {
		int value = defaultValue;
		if (src != null) {
			try {
				// Text that is not a plain decimal integer, such as "12.5", makes valueOf throw
				// and the default is kept.
				value = Integer.valueOf(src.toString());
			} catch(Exception e) {
				value = defaultValue;
			}
		}
		return value;
	}
	
	public static String getStr(Object src, String defaultValue) {
		String value = defaultValue;
		if (src != null) {
			value = src.toString();
		}
		return value;
	}
	
	public static boolean isStrIn(Object src, String... tarArray) {
		boolean value = false;
		// A target matches when it is the very same reference as src, which covers both being
		// null, or when it equals src's text. An empty target list gives false.
		for (String tarStr : tarArray) {
			if (tarStr == src 
					|| (src != null && src.toString().equals(tarStr))) {
				value = true;
				break;
			}
		}
		return value;
	}
	
	public static long getLong(Object src, long defaultValue) {
		long value = defaultValue;
		if (src != null) {
			try {
				value = Long.valueOf(src.toString());
			} catch(Exception e) {
				value = defaultValue;
			}
		}
		return value;
	}
	
	public static boolean getBool(Object src, boolean defaultValue) {
		
		boolean value = defaultValue;
		
		if (src != null) {
			// Boolean.valueOf gives true only for "true" in any letter case, so any other non-null
			// text yields false rather than the default.
			value = Boolean.valueOf(src.toString());
		}
		
		return value;
	}
	
	public static double getDouble(Object src, double defaultValue) {
		double value = defaultValue;
		if (src != null) {
			try {
				value = Double.valueOf(src.toString());
			} catch(Exception e) {
				value = defaultValue;
			}
		}
		return value;
	}
	
	public static float getFloat(Object src, float defaultValue) {
		float value = defaultValue;
		if (src != null) {
			try {
				value = Float.valueOf(src.toString());
			} catch(Exception e) {
				value = defaultValue;
			}
		}
		return value;
	}
	
	/**
	 * Missing or unparsable inputs read as 0 and 100. The result is the floored percentage, set to
	 * 100 when the part exceeds the whole and to 0 when the whole is 0 or less. For example, 1 of
	 * 3 gives 33.3, floored to 33.
	 */
	public static int getPersent(Object smallNum, Object bigNum) {
		double sn = getDouble(smallNum, 0);
		double bn = getDouble(bigNum, 100);
		int ret = 0;
		if (bn <= 0) {
			ret = 0;
		} else if (sn > bn) {
			ret = 100;
		} else {
			double tmpd = 100.0 * sn / bn;
			ret = (int) Math.floor(tmpd);
		}
		return ret;
	}
	
	/**
	 * The byte count is first cut to whole kilobytes, so 5000000 bytes is 4882 KB. AUTO switches
	 * to MB from 1024 KB on, giving 4882 / 1024 = 4.77MB. A unit flag other than KB, MB or AUTO
	 * returns "unknown".
	 */
	public static String getFileSize(Object src, String unitFlag, String defaultValue) {
		String ret = "unknown";
		int nByte = getInt(src, 0);
		int n1024Byte = nByte / 1024;
		if (unitFlag.equals("KB")) {		
			ret = String.format("%dKB", n1024Byte);	
		} else if (unitFlag.equals("MB")) {
			double d1024KB = n1024Byte / 1024.0;
			ret = String.format("%.2fMB", d1024KB);
		} else if (unitFlag.equals("AUTO")) {
			if (n1024Byte < 1024) {
				ret = String.format("%dKB", n1024Byte);
			} else {
				double d1024KB = n1024Byte / 1024.0;
				ret = String.format("%.2fMB", d1024KB);
			}
		}		
		return ret;
	}
	
	public static boolean isHttpUrl(Object src) {
		boolean ret = false;
		if (src != null) {
			ret = src.toString().startsWith("http://");
		}
		return ret;
	}
	
	public static String fmtAudioDurationFromMillSeconds(Object src, String defaultValue,String format) {
		String ret = defaultValue;
		if (TextUtils.isEmpty(format)) {
			format = "mm:ss";
		}
		// Only an Integer source is formatted; any other type, null included, returns the default.
		if (src instanceof Integer) {
			int during = (Integer)src;
			Date date = new Date(during);
			SimpleDateFormat sf = new SimpleDateFormat(format);
			// A duration, not a time of day: formatted in UTC so no zone offset is added.
			sf.setTimeZone(TimeZone.getTimeZone("UTC"));
			ret = sf.format(date);
			// If the formatted text is a plain integer, parsing drops leading zeros: format "ss"
			// with 5000 ms gives "05", returned as "5". Output such as "01:05" from "mm:ss" fails
			// to parse and is kept.
			try {
				Integer conert = Integer.parseInt(ret);
				ret = String.valueOf(conert);
			} catch(Exception e) {}
		}
		return ret;
	}

	/**
	 * 把strPhoneNum这个号码中的-， 空格， +86去掉
	 */
	public static String fmtPhoneNumber(String strPhoneNum) {
		String result;
		if (TextUtils.isEmpty(strPhoneNum)) {
			result = "";
		} else {
			result = strPhoneNum;
			if (result.contains("-")) {
				result = result.replace("-", "");
			}
			if (result.contains(" ")) {
				result = result.replace(" ", "");
			}
			// Dashes and spaces are removed before the prefix test, so "+86 12-34 567" becomes
			// "1234567".
			if (result.startsWith("+86")) {
				result = result.substring(3);
			}
		}
		return result;
	}
	
	/**
	 * 检测手机号码是不是合法
	 * @return 合法返回true，否则返回false
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// At least five characters, all of them decimal digits: "12345" passes, while "1234a" and
		// "1234" fail.
		if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 5) {
			return false;
		} else {
			try {
				String regex  = "^[0-9]*$";
				if (phoneNumber.matches(regex)) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}
	
	/**
     * 把一个int数组转换成用split分隔的字符创
     */
    public static String conertIntsToSplitString(int params[], String split) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            sb.append(params[i]).append(split);
        }
        // Each value is followed by the separator, then the last separator is cut off. For
        // example, {1, 2, 3} with "," gives "1,2,3", and an empty array gives an empty string.
        if (params.length > 0) {
            sb.delete(sb.length() - split.length(), sb.length());
        }
        return sb.toString();
    }
	
}

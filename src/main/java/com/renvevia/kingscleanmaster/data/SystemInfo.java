/*
 * Reads device and system facts for display or upload. Kernel and CPU text come from /proc and
 * /sys through shell commands or file reads, CPU load is parsed from one pass of top, and screen,
 * Wi-Fi, Bluetooth, settings and identifier values come from Android services. Every method is
 * static and keeps no state, so calls can come in any order. The version, CPU-model, SD-card and
 * current-frequency readers print errors and return a fallback, while the top parsers and the
 * readSystemFileAsInt-based frequency readers throw to their caller.
 */
package com.renvevia.kingscleanmaster.data;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belvanex.sdks.systemservice.TelephoneInfoUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class SystemInfo {

	public static final String ERR_TAG = "SystemInfo.java";

	/**
	 * 获取系统内核版本
	 * 
	 * @return
	 */
	public static String fetch_version_info() {
		String result = null;
		CMDExecute cmdexe = new CMDExecute();
		try {
			String[] args = { "/system/bin/cat", "/proc/version" };
			// The output is cut just past the version token. For "Linux version 3.4.0 (build@host)
			// ...", "version " sits at index 6 and the next space ends "3.4.0", so the result is
			// "Linux version 3.4.0"; output without "version " or without a later space is
			// returned whole.
			result = cmdexe.run(args, "system/bin/");
			if (result != null) {
				String VER = "version ";
				int i = result.indexOf(VER);
				if (i >= 0) {
					int j = result.indexOf(" ", i + VER.length());
					if (j >= 0) {
						result = result.substring(0, j);
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static String readFile(String aFile) {
		// Returns only the first line of the file, or null when the file is empty, missing or
		// unreadable; the error is printed, not thrown.
		String rst = null;
		try {
			FileInputStream fis = new FileInputStream(aFile);
			DataInputStream in = new DataInputStream(fis);
			rst = in.readLine();
			in.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rst;
	}

	/**
	 * 获取处理器型号和当前频率
	 * 
	 * @return
	 */
	public static String fetch_cpu_info() {
		String result = null;
		CMDExecute cmdexe = new CMDExecute();
		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			result = cmdexe.run(args, "/system/bin/");
			// Keeps the text after the first colon that follows the first "Processor", up to the
			// end of that line, so "Processor\t: ARMv7 rev 0\n" becomes "ARMv7 rev 0" after the
			// trim; without a "Processor" entry the whole output is kept.
			int i = result.indexOf("Processor");
			if (i >= 0) {
				int j = result.indexOf(":", i);
				if (j >= 0) {
					int k = result.indexOf("\n", j);
					if (k >= 0) {
						result = result.substring(j + 1, k);
					} else {
						result = result.substring(j + 1);
					}
				}
			}
			result = result.trim();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (result != null) {
			// The frequency file holds kilohertz, so 1512000 becomes 1512 and is appended on a new
			// line as "1,512MHZ" in a locale that groups thousands, with at most one fractional
			// digit kept.
			String req = readFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			if (req != null) {
				long rl = Long.parseLong(req);
				NumberFormat df = NumberFormat.getNumberInstance();
				df.setMaximumFractionDigits(1);
				result += "\n" + df.format(rl / 1000.0) + "MHZ";
			}
		}
		return result;
	}

	/**
	 * 获取SD卡信息
	 * 
	 * @param name
	 * @return
	 */
	public static String getSdCardInfo(String name) {
		String temp = "";
		try {
			// The block device is chosen by directory presence: mmcblk1 when /sys/block/mmcblk1
			// exists, otherwise mmcblk0, and name selects the attribute file under its device
			// directory.
			File file = new File("/sys/block/mmcblk1");
			String memBlk = "";
			if (file.exists() && file.isDirectory()) {
				memBlk = "mmcblk1";
			} else {
				memBlk = "mmcblk0";
			}
			Process cmd = Runtime.getRuntime().exec(
					"cat /sys/block/" + memBlk + "/device/" + name);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					cmd.getInputStream()));
			// Only the first output line is kept; it is null when the command prints nothing,
			// while an exec failure leaves the empty string.
			temp = br.readLine();
			cmd.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 更加精确的占用CPU资源
	 * 
	 * @return
	 * @throws Exception
	 */
	public static int getCpuUsed() throws Exception {
		int temp = 0;
		Process p = Runtime.getRuntime().exec("top -n 1");
		BufferedReader br = new BufferedReader(new InputStreamReader(
				p.getInputStream()));
		String Result = "";
		while ((Result = br.readLine()) != null) {
			if (Result.trim().length() < 1) {
				continue;
			} else {
				// Only the first non-blank line of top is examined. Text before its first "%" is
				// split on "User" and the remainder parsed, so "User 12%, System 3%" yields 12; a
				// line without "User" leaves 0, and a non-numeric remainder throws
				// NumberFormatException to the caller.
				String[] CPUusage = Result.split("%");
				CPUusage = CPUusage[0].split("User");
				if (CPUusage != null && CPUusage.length > 1)
					temp = Integer.valueOf(CPUusage[1].trim());
				break;
			}
		}
		p.destroy();
		return temp;
	}

	/**
	 * 获取三星CPU资源
	 * 
	 * @return
	 * @throws Exception
	 */
	public static int getSamsungCpuUsed() throws Exception {
		int temp = -1;
		Process p = Runtime.getRuntime().exec("top -n 1");
		BufferedReader br = new BufferedReader(new InputStreamReader(
				p.getInputStream()));
		// The first line of top output is read and discarded before the search starts.
		String Result = br.readLine();
		while ((Result = br.readLine()) != null) {
			if (Result.trim().length() < 1) {
				continue;
			} else {
				String[] CPUusage = Result.split("%");
				// Text before the first "%" is split on ":" and the second piece is parsed as a
				// float and truncated, so "Cpu: 12.5%" yields 12; with no colon the result stays
				// -1.
				CPUusage = CPUusage[0].split(":");
				if (CPUusage.length > 1) {
					temp = (int) Float.parseFloat(CPUusage[1]);
				}
				break;
			}
		}
		p.destroy();
		return temp;
	}

	public static int getCPUFrequencyCur() throws Exception {
		final String lCmd_GetCurFreq = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
		return readSystemFileAsInt(lCmd_GetCurFreq);
	}

	public static int getCPUFrequencyMax() throws Exception {

		final String lCmd_GetMaxFreq = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		return readSystemFileAsInt(lCmd_GetMaxFreq);
	}

	private static int readSystemFileAsInt(final String pSystemFile)
			throws Exception {
		try {
			// cat runs as a separate process, and its whole output, with lines joined without
			// separators, must be a bare integer; any failure, including a parse error, is
			// rethrown wrapped in a new Exception.
			ProcessBuilder pb = new ProcessBuilder("/system/bin/cat",
					pSystemFile);
			Process process = pb.start();
			String content = SystemInfo.readFully(process.getInputStream());
			process.destroy();
			return Integer.parseInt(content);

		} catch (final Exception e) {
			throw new Exception(e);
		}

	}

	public static int getCurCpuFreq() {
		final String CUR_CPU_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
		// The non-numeric start value makes a failed read reach the NumberFormatException branch
		// below.
		String result = "N/A";

		try {
			FileReader fr = new FileReader(CUR_CPU_FREQ_FILE);
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			if (text != null) {
				result = text.trim();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An unreadable, empty or non-numeric file gives -1.
		try {
			return Integer.valueOf(result);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static final String readFully(InputStream pInputStream)
			throws IOException {
		// Line terminators are dropped and lines are joined directly, so "12\n34" reads as "1234";
		// the stream is not closed here.
		StringBuilder sb = new StringBuilder();
		Scanner sc = new Scanner(pInputStream);
		while (sc.hasNextLine()) {
			sb.append(sc.nextLine());
		}
		return sb.toString();
	}

	/**
	 * 获得屏幕分辨率
	 * 
	 * @param cx
	 * @return
	 */
	public static String getDisplayMetrics(Context cx) {
		String str = "";
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) cx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// Width comes first, e.g. "1080*1920" for a 1080 by 1920 pixel display.
		str = screenWidth + "*" + screenHeight;
		return str;
	}
	
	/**
	 * 获取某手机屏幕密度->dpi
	 * @param cx
	 * @return
	 */
	public static int getDisplayDensity(Context cx){
		int density = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) cx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		density = metrics.densityDpi;
		return density;
	}

	/**
	 * 判断手机硬件支不支持多点控制
	 * 
	 * @param cx
	 * @return
	 */
	public static boolean isMutiTouch(Context cx) {
		// 查看是否支持多点触控
		boolean isSupportMultiTouch = cx.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		return isSupportMultiTouch;
	}

	/**
	 * wifi 状态
	 * 
	 * @param cx
	 * @return Map<String, String> -------keys:wifistatus -状态 ip - mac -mac地址
	 */
	public static Map<String, String> getWifiInfo(Context cx) {
		WifiManager wifiManager = (WifiManager) cx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Map<String, String> netMap = new HashMap<String, String>();
		// Keys are wifistatus, ip, speed and mac, all stored as strings; the ip value is built by
		// intToIp.
		netMap.put("wifistatus", String.valueOf(wifiManager.isWifiEnabled()));
		netMap.put("ip", String.valueOf(intToIp(wifiInfo.getIpAddress())));
		int speed = wifiInfo.getLinkSpeed();
		// getLinkSpeed reports a negative value when the speed is unknown, which is stored as 0
		// instead.
		if (speed < 0) {
			speed = 0;
		}
		netMap.put("speed", String.valueOf(speed));
		netMap.put("mac", wifiInfo.getMacAddress());
		return netMap;
	}

	/**
	 * 将得到的int类型的IP转换为String类型
	 * 
	 * @param ip
	 * @return
	 */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
				+ "." + (ip >> 24 & 0xFF);
	}

	/**
	 * 获取蓝牙信息
	 * 
	 * @return -----1、当前蓝牙 状态 2、名字 3、 MAC地址
	 */
	public static String[] getBlueToothInfo() {
		BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
		if (blueAdapter == null) { // 如果为null怎表示当前手机不支持蓝牙功能
			return null;
		}
		// 如果有蓝牙，那么我们看看他的状态，ture为开启，false为未开启
		String[] mStatus = new String[3];
		// Slots are fixed: 0 holds "true" or "false" for enabled, 1 the adapter name and 2 its
		// hardware address.
		mStatus[0] = String.valueOf(blueAdapter.isEnabled());
		mStatus[1] = blueAdapter.getName();
		mStatus[2] = blueAdapter.getAddress();
		return mStatus;
	}

	/**
	 * 获取 手机网络、位置、数据同步 的状态
	 * 
	 * @param ctx
	 * @return
	 */
	// 手机网络状态
	public static boolean getMobileNetState(Context ctx) {
		int flag = 0;
		try {
			// The "mobile_data" secure setting reads 1 when mobile data is on; a missing setting
			// leaves 0 and gives false.
			flag = Settings.Secure.getInt(ctx.getContentResolver(),
					"mobile_data");
		} catch (Settings.SettingNotFoundException e) {
		}
		return flag == 1;
	}

	// 位置状态
	public static boolean getGPSState(Context ctx) {
		LocationManager alm = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network-based location does not count.
		return alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// 自动数据同步状态
	public static boolean getSyncState() {
		// This is the device-wide auto-sync switch, so no Context is needed.
		return ContentResolver.getMasterSyncAutomatically();
	}

	/**
	 * 获取 声音状态
	 */
	public static int getSoundState(Context ctx) {
		AudioManager ma = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		// Returns the raw ringer mode, one of AudioManager's RINGER_MODE_SILENT,
		// RINGER_MODE_VIBRATE or RINGER_MODE_NORMAL.
		return ma.getRingerMode();
	}
	
	/**
	 * 获取 屏幕自动旋转 是否开启
	 */
	public static boolean getReverseState(Context ctx) {
		// A missing setting defaults to 0, reported as rotation off.
		int flag = Settings.System.getInt(
				ctx.getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION, 0);
		return flag == 1;
	}
	
	/**
	 * 获取是否开启自动调节
	 * @param ctx
	 * @return true-自动调节    false-手动调节
	 */
	public static boolean getAutoLightState(Context ctx)  {
		ContentResolver contentResolver = ctx.getContentResolver();  
		int flag = 0;
		try {
			// A missing setting leaves 0, which does not equal the automatic mode, so the result
			// is false.
			flag =  Settings.System.getInt(contentResolver,Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
		
		}
	 	return Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == flag;
	}  
	
	/**
	 * 获取 屏幕亮度
	 */
	public static int getLightValue(Context ctx) {
		int brightness = 255;// 255-100%
		try {
			// The value is on a 0 to 255 scale; a missing setting returns the full-brightness
			// default.
			brightness = Settings.System.getInt(
					ctx.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return brightness;
	}
	
	public final static String getDeviceId(Context context){
		String deviceId = null;
		if (null == deviceId) {

			deviceId = TelephoneInfoUtil.getDeviceId(context);

		}
		// The telephony identifier is tried first, and ANDROID_ID is used when it is null or
		// empty; the result can still be null if both are absent.
		if ((null == deviceId) || (deviceId.length() <= 0)) {
			deviceId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return deviceId;
	}
}

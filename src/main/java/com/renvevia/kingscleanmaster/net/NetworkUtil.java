/*
 * Builds and starts the app's server requests. Each one is a NetConnectTask that posts a body to
 * one query type of a single endpoint, along with a shared header map of device and network
 * details. Each request method attaches a listener whose success branch records upload times in
 * PreferencesData or clears the data that was sent. It returns the task so callers can cancel it,
 * or null when there is nothing to send. Failure callbacks are empty, so unsent data stays in
 * place for a later call. Network reachability is probed through ConnectivityManager and cached in
 * mNetworkType for the headers.
 */
package com.renvevia.kingscleanmaster.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.data.UserCountHabit;
import com.renvevia.kingscleanmaster.net.appupdate.AppUpdateService;
import com.renvevia.kingscleanmaster.util.KingsErrorRecord;
import com.belvanex.sdks.data.KingsTaskInfoDb;
import com.belvanex.sdks.optimize.KgLog;
import com.belvanex.sdks.optimize.KingsSystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	private static final String TAG = "NetworkUtil";
	/**
	 * Every request goes to this one endpoint, and the qt query parameter selects the operation.
	 */
	private static final String URL = "https://api.service.example/v1.php?";
	private static final String URL_BASE_INFO = URL + "qt=base";
	private static final String URL_LANUCHER_INFO = URL + "qt=userdata";
	private static final String URL_ACTIVE_INFO = URL + "qt=active";
	private static final String URL_UPLOAD_APPS = URL + "qt=apps";
	private static final String URL_UPDATE_DB = URL + "qt=bwlist";
	private static final String URL_SUGGEST_FADEBACK = URL + "qt=feedback";
	private static final String URL_UPLOAD_ERRORCONTENT = URL + "qt=log";
	private static final String URL_UPLOAD_GARBAGE_PATH = URL + "qt=mark";
	private static final String URL_UPDATE_VERSION = URL + "qt=update";

	/**
	 * Cached network label. It is null until isNetWorking first runs, empty when offline or
	 * unknown, and otherwise a lower-cased wifi or the lower-cased mobile extra info.
	 */
	private static String mNetworkType;

	/**
	 * Returns true only when an active, available network exists, and refreshes mNetworkType as a
	 * side effect. Any exception makes it return false without touching the cached type.
	 */
	public static boolean isNetWorking(Context context) {
		boolean flag = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				flag = false;
				// Offline sets the cache to empty rather than null, so getNetworkType will not
				// probe again.
				mNetworkType = "";
			} else {
				String name = info.getTypeName();
				// For example, type name WIFI is stored as wifi. Other network types use their
				// extra info lower-cased, or empty when there is none.
				if (name.equals("WIFI")) {
					mNetworkType = info.getTypeName().toLowerCase(Locale.ENGLISH);
				} else if (info.getExtraInfo() != null) {
					mNetworkType = info.getExtraInfo().toLowerCase(Locale.ENGLISH);
				} else {
					mNetworkType = "";
				}
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	public static void startNetSetting(Context context) {
		Intent intent = null;
		// Above API 10 the general Settings screen opens. Older releases target the wireless
		// settings activity directly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName com = new ComponentName("com.android.settings",
			"com.android.settings.WirelessSettings");
			intent.setComponent(com);
			intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}

	public static String getNetworkType(Context context) {
		// Probes only when nothing is cached. Later calls return the stored label even if
		// connectivity has changed, until isNetWorking runs again.
		if (mNetworkType == null) {
			isNetWorking(context);
		}
		return mNetworkType;
	}

	/**
	 * Prefers the values already cached in KingsSystemUtils and looks them up only when missing.
	 * imei and vcode fall back only on null, while channel also falls back on an empty string.
	 */
	public static HashMap<String, String> getSendHeader(Context context) {
		String imei = KingsSystemUtils.imie;
		String vcode = KingsSystemUtils.vcode;
		String channel = KingsSystemUtils.channel;
		if (imei == null) {
			imei = KingsSystemUtils.getIMEI(context);
		}

		if (vcode == null) {
			vcode = KingsSystemUtils.getVcode(context);
		}

		if (TextUtils.isEmpty(channel)) {
			channel = KingsSystemUtils.getChannelName(context);
		}

		// Every request in this class sends this same set. net may be empty when offline or when
		// the type is unknown.
		HashMap<String, String> params = new HashMap<String, String>();
		/** 设备唯一号 */
		params.put("imei", imei);
		/** 版本 */
		params.put("vcode", vcode);
		/** 渠道id */
		params.put("channel", channel);
		// 网络状态
		params.put("net", getNetworkType(context));
		// Build.DEVICE
		params.put("producer", android.os.Build.DEVICE);
		// Build.MODEL
		params.put("product", android.os.Build.MODEL);
		// SDK 版本
		params.put("sdk", android.os.Build.VERSION.SDK);
		// MD5
		params.put("device-md5", KingsSystemUtils.getDeviceMd5(context));

		return params;
	}

	/**
	 * 读取 DATA 中的 URL，失败返回 null
	 * @param result
	 * @return
	 */
	public static String getJsonUrl(JSONObject result) {
		String url = null;
		try {
			JSONObject jb = result.getJSONObject("DATA");
			KgLog.i("UpdateLog", "*********getJsonUrl** " + jb.toString());
			url = jb.getString("URL");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return url;
	}
	


	
	/**
	 * Sends feedback as a JSON object with content, conn and categ. The file name is null, so a
	 * failed send is not saved for retry, and success only logs the reply.
	 */
	public static NetConnectTask requestSuggestFadeBack(final Context context,String content,
			String contact,String type) {
		KgLog.d(TAG,"--------requestSuggestFadeBack-----------------------");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content",content);
		params.put("conn",contact);
		params.put("categ",type);
		JSONObject jo = new JSONObject(params);
		KgLog.d(TAG,"--------requestSuggestFadeBack----------------------jo: " + jo);
		NetConnectTask task = new NetConnectTask(context);
		// The JSON text is passed as a String, so NetConnectTask sends it as UTF-8 bytes.
		task.execute(URL_SUGGEST_FADEBACK, jo.toString(), null,getSendHeader(context));
		task.setListener(new NetConnectTask.TaskListener() {

			@Override
			public void onPostExecute(byte[] result) {
				KgLog.d(TAG,"--------requestSuggestFadeBack----------------------onPostExecute ---response" + new String(result));
			}

			@Override
			public void onNetworkingError() {

			}

			@Override
			public void onNoNetworking() {
			}
		});
		
		return task;
	}
	
	/**
	 * Sends only the headers with no body, so NetConnectTask uses its body-less connect. The empty
	 * listener ignores the reply.
	 */
	public static NetConnectTask requestUpdateMyApp(final Context context) {
		   KgLog.d(TAG,"--------requestUpdateMyApp-----------------------");
			NetConnectTask task = new NetConnectTask(context);
			task.execute(URL_UPDATE_VERSION,null, null,getSendHeader(context));
			task.setListener(new NetConnectTask.TaskListener() {
				
				@Override
				public void onPostExecute(byte[] result) {
				}
				
				@Override
				public void onNetworkingError() {
				}
				
				@Override
				public void onNoNetworking() {
				}
			});
			
			return task;
	}
	
	/**
	 * 读取 DATA 中的 TYPE，失败返回 -1
	 * @param result
	 * @return
	 */
	private static int getJsonType(JSONObject result) {
		int type = -1;
		try {
			JSONObject jb = result.getJSONObject("DATA");
			KgLog.i("UpdateLog", "*********getJsonUrl** " + jb.toString());
			type = jb.getInt("TYPE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return type;
	}
	
	
	
	/**
	 * 系统第一次运行上传该信息，包括产商、型号、Android版本
	 * @param context
	 * @return
	 */
	public static NetConnectTask requestFirstMyApp(final Context context) {
			// On success the first-register flag is set to true. On any failure the flag is left
			// as it was, so a later call can try again.
			NetConnectTask task = new NetConnectTask(context);
			task.execute(URL_BASE_INFO, null, null,getSendHeader(context));
			task.setListener(new NetConnectTask.TaskListener() {
				
				@Override
				public void onPostExecute(byte[] result) {
					KgLog.d(TAG,"requestFirstMyApp--------------onPostExecute ----- bytes: " + new String(result));
					PreferencesData.setFirstRegister(context, true);
				}
				
				@Override
				public void onNetworkingError() {
					
				}
				
				@Override
				public void onNoNetworking() {
				}
			});
			
			return task;
	}
	
	/**
	 * 上传启动日期
	 */
	public static NetConnectTask requestLanuchMyApp(final Context context) {
		// Stored as comma-separated epoch milliseconds, with -1 meaning no launches recorded.
		String contents = PreferencesData.getLanucherTimers(context);
		KgLog.d(TAG,"--------requestLanuchMyApp -----contents: " + contents);
		if(!contents.isEmpty() && !contents.equals("-1")) {
			String[] contentlist =  contents.split(",");  //得到时间组
			String sd = "";
			JSONArray ja = new JSONArray();
			for (int i = 0; i < contentlist.length; i++) {
				// Only consecutive launches on the same local day are merged, because each day is
				// compared with the previous one only. For example, days A, A, B, A give [A, B,
				// A].
				SimpleDateFormat data =  new SimpleDateFormat("yyyy-MM-dd");
				// A non-numeric entry throws NumberFormatException out of this method.
				String after = data.format(new Date( Long.parseLong(contentlist[i])));
				if(sd.equals("") || !after.equals(sd))  {
					sd = after;
					ja.put(sd);
				}
			}
			KgLog.d(TAG,"--------requestLanuchMyApp -----contents ---- ja: " + ja);
			if(ja.length() == 0) return null;
			NetConnectTask task = new NetConnectTask(context);
			task.execute(URL_LANUCHER_INFO, ja.toString(), null,getSendHeader(context));
			task.setListener(new NetConnectTask.TaskListener() {
				
				@Override
				public void onPostExecute(byte[] result) {
					KgLog.d(TAG,"--------requestLanuchMyApp -----onPostExecute: " + new String(result));
					//清空启动时间记录
					PreferencesData.setLanucherTimers(context, -1L);
					PreferencesData.setLastUploadLauncherTimes(context, System.currentTimeMillis());
				}
				
				@Override
				public void onNetworkingError() {
				}
				
				@Override
				public void onNoNetworking() {
				}
			});
			
			return task;
		}
		return null;
	}
	
	
	/**
	 * 用户习惯上传方法
	 */
	public static NetConnectTask requestActiveMyApp(final Context context) {
		// Nothing is sent, and null is returned, when the habit data is empty or an empty JSON
		// object.
		String content = UserCountHabit.countAllData(context);
		
		KgLog.d(TAG,"requestActiveMyApp-----------content: " + content);
		NetConnectTask task = null;
		if( !content.isEmpty() && !content.equals("{}")) {
			task = new NetConnectTask(context);
			task.execute(URL_ACTIVE_INFO, content,null,getSendHeader(context));
			task.setListener(new NetConnectTask.TaskListener() {
				
				@Override
				public void onPostExecute(byte[] result) {
					KgLog.d(TAG,"requestActiveMyApp-----------onPostExecute: " + new String(result));
					// Counters are cleared only after the server replied with data. On failure
					// they keep accumulating for the next attempt.
					PreferencesData.setLastUploadUserHabit(context, System.currentTimeMillis());
					UserCountHabit.clearCountData(context);
				}
				
				@Override
				public void onNetworkingError() {
				}
				
				@Override
				public void onNoNetworking() {
				}
			});
		}
			
			return task;
	}
	
	public static NetConnectTask requestUploadMyApp(final Context context,final String content) {
		NetConnectTask task = new NetConnectTask(context);
		// content is sent unchanged as a String body.
		task.execute(URL_UPLOAD_APPS, content, null,getSendHeader(context));
		task.setListener(new NetConnectTask.TaskListener() {
			
			@Override
			public void onPostExecute(byte[] result) {
				// The value saved as uploaded content comes from loadingApps, not from the content
				// argument, and is saved only when loadingApps is non-null.
				PreferencesData.setUploadAppsTime(context, System.currentTimeMillis());
				if(loadingApps != null) {
					PreferencesData.setUploadedContent(context, loadingApps);
				}
			}
			
			@Override
			public void onNetworkingError() {
			}
			
			@Override
			public void onNoNetworking() {
			}
		});
		
		return task;
	}
	
	private static String loadingApps = null;
	public synchronized static void collectionAppsInfo(Context context) {
		
	}


	/**
	 * Sends the local task-database version. The reply's DATA.URL decides whether AppUpdateService
	 * starts a download tagged TF_TYPE. The update time is recorded only when such a download is
	 * started.
	 */
	public static NetConnectTask requestProcessDb(final Context context) {
		KgLog.d(TAG,"requestProcessDb----- ");
		NetConnectTask task = new NetConnectTask(context);
		String version = KingsTaskInfoDb.getInstance(context).getVersion();
		JSONObject jo = new JSONObject();
		try {
			jo.put("db_version", version);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		task.execute(URL_UPDATE_DB, jo.toString(), null,getSendHeader(context));
		task.setListener(new NetConnectTask.TaskListener() {
			
			@Override
			public void onPostExecute(byte[] result) {
				try {
					KgLog.d(TAG,"requestProcessDb-----\u3000------onPostExecute: " + new String(result));
					String url = null;
					// A reply that is not JSON is caught as JSONException, so no download starts
					// and no time is recorded.
					JSONObject jo = new JSONObject(new String(result));
					url = NetworkUtil.getJsonUrl(jo);
					
					/*
					 * 服务端返回 NA 或没有 URL 时不更新
					 */
					if(url == null || url.equals("NA")){
					} else {
						Intent intent = new Intent();
						intent.setClass(context, AppUpdateService.class);
						intent.putExtra("url", url);
						intent.putExtra("type", Constants.TF_TYPE);
						context.startService(intent);
						/*
						 * 记录最近一次更新黑白名单的时间
						 */
						PreferencesData.setLastUpdateBlackWhiteListTime(context, System.currentTimeMillis());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onNetworkingError() {
			}
			
			@Override
			public void onNoNetworking() {
			}
		});
		
		return task;
	}
	
	/**
	 * The error log file is deleted only after a successful upload, so a failed upload leaves it
	 * for the next try.
	 */
	public static NetConnectTask requestUploadError(final Context context, final String record) {
		NetConnectTask task = new NetConnectTask(context);
		task.execute(URL_UPLOAD_ERRORCONTENT, record, null,getSendHeader(context));
		task.setListener(new NetConnectTask.TaskListener() {
			
			@Override
			public void onPostExecute(byte[] result) {
				KgLog.d(TAG,"requestUploadError-----------onPostExecute: " + new String(result));
				KingsErrorRecord.deleteErrorLogFile();
			}
			@Override
			public void onNetworkingError() {
			}
			
			@Override
			public void onNoNetworking() {
			}
		});
		
		return task;
			    
			    
	}
	
	public static NetConnectTask requestUploadGarbagePath(final Context context ,final String paths) {
		NetConnectTask task = null; 
		// Null or the text of an empty JSON array sends nothing and returns null. Otherwise the
		// paths string is sent as the string value of content, not as a nested array.
		if(paths != null && !paths.equals("[]")) {
			task = new NetConnectTask(context);
			KgLog.d(TAG , "--------------------\n requestUploadGarbagePath-----content:" + paths + " \n");
			JSONObject jo = new JSONObject();
			try {
				jo.put("content", paths);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			task.execute(URL_UPLOAD_GARBAGE_PATH, jo.toString(), null,getSendHeader(context));
			task.setListener(new NetConnectTask.TaskListener() {
				
				@Override
				public void onPostExecute(byte[] result) {
					KgLog.d(TAG,"requestUploadGarbagePath-----------onPostExecute: " + new String(result));
					// Success sets both timestamps to the same moment and clears the
					// first-cache-upload flag.
					PreferencesData.setLastUploadGarbagePath(context, System.currentTimeMillis());
					PreferencesData.setMonitorAppPaths(context, System.currentTimeMillis());
					PreferencesData.setFirstUpCacheData(context, false);
				}
				
				@Override
				public void onNetworkingError() {
						
					
				}
				
				@Override
				public void onNoNetworking() {
				}
			});
			
		}
		
		
		return task;
			    
	}

	/**
	 * 更新接口返回的实体类
	 * @response { "DATA": { "TYPE": ..., "URL": ..., "LASTUPDATE": ... },
	 * "STATUS": ... }
	 */
	@SuppressWarnings("unused")
	static final class UpdateDomain {
		
		/**
		 * downloadType is compared against these values: 1 for a normal download and 2 for a
		 * forced one.
		 */
		private static final int DOWNLOAD_Type_NORMAL = 1; // 普通下载
		private static final int DOWNLOAD_Type_AUTO = 2; // 强制下载
		private int status;

		private long lastUpdate;
		private String downloadUrl;
		private String versionName;
		private int downloadType;

		/**
		 * Parses the whole reply text. It throws JSONException if STATUS, DATA, LASTUPDATE, URL or
		 * TYPE is missing or has the wrong type. versionName is never set here, so toString prints
		 * null for it.
		 */
		public UpdateDomain(String jsonobj) throws JSONException {
			JSONObject json = new JSONObject(jsonobj);
			this.status = json.getInt("STATUS");
			json = json.getJSONObject("DATA");
			this.lastUpdate = json.getLong("LASTUPDATE");
			this.downloadUrl = json.getString("URL");
			this.downloadType = json.getInt("TYPE");
		}

		@Override
		public String toString() {
			return "UpdateDomain [status=" + status + ", " + "lastUpdate="
					+ lastUpdate + ", donwloadUrl=" + downloadUrl
					+ ", versionName=" + versionName + ", downloadType="
					+ downloadType + "]";
		}

	}

}

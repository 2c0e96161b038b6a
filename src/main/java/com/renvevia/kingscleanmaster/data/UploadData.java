/*
 * Gates the app's server requests: launcher notices, usage habits, garbage paths, crash logs,
 * black and white list refreshes and app update checks. Each timed method reads a timestamp from
 * PreferencesData and calls the matching NetworkUtil request only when an interval widened by a
 * ninth has passed, while passing false for checkTimeInterval sends at once. firstRegister seeds
 * those timestamps on first registration, then startAlarm sets repeating broadcasts to
 * UploadReceiver every three days and every week.
 */
package com.renvevia.kingscleanmaster.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renvevia.kingscleanmaster.net.NetConnectTask;
import com.renvevia.kingscleanmaster.net.NetworkUtil;
import com.renvevia.kingscleanmaster.net.appupdate.UpdateAppTaskListener;
import com.renvevia.kingscleanmaster.optimize.CheckSdcardBelong;
import com.renvevia.kingscleanmaster.receiver.UploadReceiver;
import com.renvevia.kingscleanmaster.util.KingsErrorRecord;
import com.belvanex.sdks.net.SdcardFileUtil;
import com.belvanex.sdks.optimize.KgLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadData {

	private static final String  TAG = "UploadData";
	// 三天毫秒值
	private static final long TIME_INTERVAL_THREE_DAYS = 3 * 24 * 60 * 60 * 1000L;
	// 一周毫秒值
	private static final long TIME_INTERVAL_ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;
	// 十五天毫秒值
	private static final long TIME_INTERVAL_TWO_WEEK = 15 * 24 * 60 * 60 * 1000L;

	/**
	 * Each threshold is its base interval times 10/9, computed in long: three days, 259,200,000
	 * ms, becomes 288,000,000 ms or 80 hours; one week becomes 672,000,000 ms, about 186.7 hours;
	 * fifteen days becomes 1,440,000,000 ms or 400 hours.
	 */
	private static final long TIME_INTERVAL_THREE_DAYS_WITH_FAULT = TIME_INTERVAL_THREE_DAYS * 10 / 9;
	private static final long TIME_INTERVAL_ONE_WEEK_WITH_FAULT = TIME_INTERVAL_ONE_WEEK * 10 / 9;
	private static final long TIME_INTERVAL_TWO_WEEK_WITH_FAULT = TIME_INTERVAL_TWO_WEEK * 10 / 9;

	/**
	 * 上传所有信息
	 */
	public static void uploadAllData(Context context){
		//更新我家图标通知次数
		uploadLauncherTimes(context, false);
		//更新用户使用习惯
		uploadUserHabit(context, false);
	}

	/**
	 * 更新垃圾路径
	 */
	public static void uploadGarbagePath(Context context, String json){
		long lastUploadGarbagePath = PreferencesData.getLastUploadGarbagePaht(context);
		KgLog.d(TAG, "UploadData ------- uploadGarbagePath -----lastUploadGarbagePath: " + lastUploadGarbagePath);
		boolean timeInterval = false;
		// A stored 0 means no upload yet and counts as due at once.
		if (lastUploadGarbagePath == 0) {
			timeInterval = true;
		}else {
			if ((System.currentTimeMillis() - lastUploadGarbagePath) > TIME_INTERVAL_TWO_WEEK_WITH_FAULT) {
				timeInterval = true;
			}
		}
		KgLog.d(TAG, "UploadData ------- uploadGarbagePath -----json: " + json);
		// When the upload is due and no JSON is given, the content is extracted through
		// CheckSdcardBelong instead of sent here. When JSON is given it is sent only if due, and
		// when the upload is not due nothing happens either way.
		if (timeInterval && (json == null)) {
			CheckSdcardBelong.getInstance(context).extractUpContent(context);
		}else {
			KgLog.d(TAG, "UploadData ------- uploadGarbagePath -----timeInterval: " + timeInterval);
			if (timeInterval) {
				NetworkUtil.requestUploadGarbagePath(context, json);
			}	
		}

	}

	/**
	 * 更新我家图标通知次数
	 */
	public static void uploadLauncherTimes(Context context, boolean checkTimeInterval){
		if (!checkTimeInterval) {
			NetworkUtil.requestLanuchMyApp(context);
		}else {
			// Unlike the other timed checks, a stored 0 is not excluded here, so the elapsed time
			// equals the current clock value and the request is sent.
			long lastUploadLauncherTimes = PreferencesData.getLastUploadLauncherTimes(context);
			boolean timeInterval = (System.currentTimeMillis() - lastUploadLauncherTimes) > TIME_INTERVAL_THREE_DAYS_WITH_FAULT;
			KgLog.d(TAG, "UploadData ------- uploadLauncherTimes -----timeInterval: " + timeInterval);
			if (timeInterval) {
				NetworkUtil.requestLanuchMyApp(context);
			}			
		}

	}

	/**
	 * 检查我家版本更新
	 */
	public static void updateMyApp(Context context, boolean checkTimeInterval){
		// The listener reports update results as a notification and is attached to whichever
		// update task is started.
		UpdateAppTaskListener listener = new UpdateAppTaskListener(context, UpdateAppTaskListener.NOTIFY_TYPE_NOTIFICATION, null);
		if (!checkTimeInterval) {
			NetConnectTask updateAppTask = NetworkUtil.requestUpdateMyApp(context);
			updateAppTask.setListener(listener);
		}else {
			long lastUpdateTime = PreferencesData.getLastCheckUpdateTime(context);
			boolean timeInterval = (System.currentTimeMillis() - lastUpdateTime) > TIME_INTERVAL_ONE_WEEK_WITH_FAULT;
			KgLog.d(TAG, "UploadData ------- updateMyApp -----timeInterval: " + timeInterval);
			// A stored 0 blocks the timed check; firstRegister seeds this time, so the first timed
			// update check comes more than 186.7 hours after registration.
			if (lastUpdateTime != 0 && timeInterval) {
				NetConnectTask updateAppTask = NetworkUtil.requestUpdateMyApp(context);
				updateAppTask.setListener(listener);
			}
		}

	}

	/**
	 * 更新黑白名单
	 */
	public static void updateBlackWhiteList(Context context, boolean checkTimeInterval){
		if (!checkTimeInterval) {
			NetworkUtil.requestProcessDb(context);
		}else {
			long lastUpdateBlackWhiteListTime = PreferencesData.getLastUpdateBlackWhiteListTime(context);
			boolean timeInterval = (System.currentTimeMillis() - lastUpdateBlackWhiteListTime) > TIME_INTERVAL_THREE_DAYS_WITH_FAULT;
			KgLog.d(TAG, "UploadData ------- updateBlackWhiteList -----timeInterval: " + timeInterval);
			// As with app updates, a zero timestamp blocks the timed refresh, which otherwise
			// needs more than 80 hours since the stored time.
			if (lastUpdateBlackWhiteListTime != 0 && timeInterval) {
				NetworkUtil.requestProcessDb(context);
			}	
		}

	}

	/**
	 * 上传用户使用习惯
	 */
	public static void uploadUserHabit(Context context, boolean checkTimeInterval){
		if (!checkTimeInterval) {
			NetworkUtil.requestActiveMyApp(context);
		}else{
			long lastUploadUserHabit = PreferencesData.getLastUploadUserHabit(context);
			boolean timeInterval = (System.currentTimeMillis() - lastUploadUserHabit) > TIME_INTERVAL_THREE_DAYS_WITH_FAULT;
			KgLog.d(TAG, "UploadData ------- uploadUserHabit ---timeInterval: " + timeInterval);
			// A zero timestamp blocks the timed upload; firstRegister seeds it, so the first one
			// comes more than 80 hours later.
			if (lastUploadUserHabit != 0 && timeInterval) {
				NetworkUtil.requestActiveMyApp(context);
			}
			
		}
	}
	
	public static void uploadErrorLog(Context context){
			File errorLogFile = KingsErrorRecord.getInfoLogFile();
			// Nothing is sent when the crash log file is absent.
			boolean exists = errorLogFile.exists();
			KgLog.d(TAG, "UploadData ------- uploadErrorLog ----- exists: " + exists);
			if (exists) {
				byte[] content = SdcardFileUtil.readFile(errorLogFile);
				JSONObject jo = new JSONObject();
				try {
					// The whole file is decoded with the platform default charset into the
					// e_content field; if put fails, an empty object "{}" is still sent.
					jo.put("e_content", new String(content));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				KgLog.e(TAG, "uploadErrorLog ===== CrashLog==" + jo.toString());
				NetworkUtil.requestUploadError(context,jo.toString());
			}
	}

	public static void firstRegister(Context context){
		KgLog.d(TAG, "UploadData ------- firstRegister ------------");
		// The seeding and first request run only while isFirstRegister is false, while the alarms
		// are set on every call.
		if (!PreferencesData.isFirstRegister(context)) {
			KgLog.d(TAG, "UploadData ------- firstRegister --------------　２------------");
			long currentTimeMillis = System.currentTimeMillis();
			// All four timestamps get the same current time, which starts the interval counting
			// for the timed checks.
			PreferencesData.setLastCheckUpdateTime(context, currentTimeMillis);
			PreferencesData.setLastUpdateBlackWhiteListTime(context, currentTimeMillis);
			PreferencesData.setLastUploadUserHabit(context, currentTimeMillis);
			PreferencesData.setLastUploadLauncherTimes(context, currentTimeMillis);
			NetworkUtil.requestFirstMyApp(context);
		}
		startAlarm(context);
	}
	
	public static void startAlarm(Context context){
		//开启定时器上传数据
		KgLog.d(TAG, "UploadData ------- startAlarm ------------------------");
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent reportBroadcast = new Intent(context, UploadReceiver.class);
		reportBroadcast.setAction("com.renvevia.kingscleanmaster.report");
		// Both PendingIntents use request code 0 but differ by action, so they are distinct and
		// each keeps its own alarm; setting the same one again replaces its earlier schedule. RTC
		// alarms do not wake a sleeping device.
		PendingIntent reportPendingIntent = PendingIntent.getBroadcast(context, 0, reportBroadcast, 0);
		// The first report broadcast fires three days from now and repeats every three days.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + TIME_INTERVAL_THREE_DAYS, TIME_INTERVAL_THREE_DAYS, reportPendingIntent);
		
		Intent appUpdateBroadcast = new Intent(context, UploadReceiver.class);
		appUpdateBroadcast.setAction("com.renvevia.kingscleanmaster.appupdate");
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, appUpdateBroadcast, 0);
		// The update broadcast first fires a week from now and repeats weekly.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + TIME_INTERVAL_ONE_WEEK, TIME_INTERVAL_ONE_WEEK, updatePendingIntent);
	}

}

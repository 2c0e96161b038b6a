/*
 * Routes four broadcasts to UploadData. A connected Wi-Fi network starts a batch of uploads on a
 * background thread, then checks for an app update and schedules the alarm. Boot completion only
 * schedules the alarm. The two custom actions run a smaller report batch or an update check,
 * passing false where the Wi-Fi path passes true.
 */
package com.renvevia.kingscleanmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.renvevia.kingscleanmaster.data.UploadData;

public class UploadReceiver extends BroadcastReceiver {
	private static final String TAG = "UploadReceiver";
	private static final String REPORT_DATA = "com.renvevia.kingscleanmaster.report";
	private static final String CHECK_APP_UPDATE = "com.renvevia.kingscleanmaster.appupdate";

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "ConnectionChangeReceiver --- onReceive --- action: "+action);
		if (action == null) {
			return;
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only a connected Wi-Fi network triggers uploads. Mobile data changes, and a phone
			// without Wi-Fi, do nothing here.
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
				// The uploads are network work, so they run on a new thread rather than the main
				// thread that onReceive runs on. Registration comes first in the sequence.
				new Thread(new Runnable() {
					@Override
					public void run() {
						UploadData.firstRegister(context);
						UploadData.uploadLauncherTimes(context, true);
						UploadData.updateBlackWhiteList(context, true);
						UploadData.uploadUserHabit(context, true);
						UploadData.uploadErrorLog(context);
						UploadData.uploadGarbagePath(context, null);
					}
				}).start();
				// These run on the receiver's thread right after the upload thread is started,
				// without waiting for it to finish.
				UploadData.updateMyApp(context, true);
				UploadData.startAlarm(context);
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			UploadData.startAlarm(context);
		} else if (REPORT_DATA.equals(action)) {
			UploadData.uploadLauncherTimes(context, false);
			UploadData.uploadUserHabit(context, false);
			UploadData.updateBlackWhiteList(context, false);
		} else if (CHECK_APP_UPDATE.equals(action)) {
			UploadData.updateMyApp(context, false);
		}
	}
	
}

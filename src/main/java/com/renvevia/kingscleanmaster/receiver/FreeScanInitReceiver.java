/*
 * Arms or cancels a repeating wake-up alarm that starts FreeScanService, depending on charger
 * state. A power-connected broadcast arms the alarm, and any other action cancels it. Both paths
 * build the same PendingIntent (the same service component, request code 0 and no extras), so the
 * cancel matches the alarm set earlier.
 */
package com.renvevia.kingscleanmaster.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.renvevia.kingscleanmaster.freescan.FreeScanManager;
import com.renvevia.kingscleanmaster.service.FreeScanService;
import com.renvevia.kingscleanmaster.util.MyLog;

public class FreeScanInitReceiver extends BroadcastReceiver{
	/** 错误日志 TAG */
    public static final String ERR_TAG = "BatteryRecevier.java";
    
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MyLog.e("garbage", "FreeScanInitReceiver !!!!!!!!"+"onReceive action=="+action);
		// Only a power-connected action arms the alarm. Every other action delivered to this
		// receiver, including disconnection, cancels it.
		if(action.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED)){
			startFreeScanAlarmManager(context);	
		}else{
			cancleFreeScanAlarmManager(context);
		}
	}
	
	private void startFreeScanAlarmManager(Context context){
		 AlarmManager alarmMgr=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 Intent intent = new Intent(context.getApplicationContext(), FreeScanService.class);
	     PendingIntent pendIntent = PendingIntent.getService(context.getApplicationContext(), 0, intent,
							    		PendingIntent.FLAG_UPDATE_CURRENT);	      
	     // The first scan comes 3 minutes after plug-in, then every 10 minutes. Elapsed time keeps
	     // counting during sleep, and the WAKEUP type wakes the device.
	     long  triggerAtTime = SystemClock.elapsedRealtime() + FreeScanManager.CHECK_START_TIME;
	     // setRepeating replaces any alarm that already holds an equal PendingIntent, so repeated
	     // plug-ins restart one schedule rather than stacking several.
	     alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, FreeScanManager.CHECK_SCAN_TIME, pendIntent);
	}
	
	private void cancleFreeScanAlarmManager(Context context){
		 AlarmManager alarmMgr=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 Intent intent = new Intent(context.getApplicationContext(), FreeScanService.class);
	     PendingIntent pendIntent = PendingIntent.getService(context.getApplicationContext(), 0, intent,
							    		PendingIntent.FLAG_UPDATE_CURRENT);
	     // AlarmManager matches by intent equality, so this cancels only because the intent is
	     // built exactly as in startFreeScanAlarmManager.
	     alarmMgr.cancel(pendIntent);
	}
}

/*
 * Runs a one-time background data load while the device charges. FreeScanInitReceiver's alarm
 * starts this service. onCreate asks FreeScanManager whether to start, then registers a battery
 * listener unless a scan finished within SCAN_UNIT_TIME and all data exists. On battery updates,
 * AC or USB power with a level above 30 starts the HandlerThread, which loads the data, cancels
 * the alarm and stops the service. Otherwise the service stops, and it also cancels the alarm when
 * unplugged. onDestroy unregisters the listener and marks the shared LoadDataManager as
 * interrupted.
 */
package com.renvevia.kingscleanmaster.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.freescan.FreeScanManager;
import com.renvevia.kingscleanmaster.freescan.LoadDataManager;
import com.renvevia.kingscleanmaster.util.MyLog;

public class FreeScanService extends Service{
	/**
	 * Static, so it outlives one service instance. The null check in askregisterBatteryReceiver
	 * and the reset in unregisterBatteryReceiver keep at most one registration.
	 */
	private static BroadcastReceiver mBatteryReceiver;
	
	HandlerThread mThread;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		MyLog.e("garbage","FreeScanSerice oncreate");
		// The thread is only created here. It starts later, and only when a battery update shows
		// suitable charging.
		mThread = new MyHandlerThread("ServiceStartagj", Process.THREAD_PRIORITY_BACKGROUND);
		if(FreeScanManager.getFreeScanManager(getApplicationContext()).checkStart()){
			askregisterBatteryReceiver(this);
		}else{
			stopSelf();
		}
		super.onCreate();
	}
	
	 @Override
	 public void onDestroy() {
		 MyLog.e("garbage","**************FreeScanSerice onDestroy************");
		 unregisterBatteryReceiver(this);
		 // Flags the shared LoadDataManager as interrupted, because a load may still be running on
		 // mThread when the service is destroyed.
		 LoadDataManager.getLoadDataManager(this).setInterupt(true);
		 super.onDestroy();
	 }
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	 	return super.onStartCommand(intent, flags, startId);
	 }
	 
	private synchronized void askregisterBatteryReceiver(Context context){
    	if(mBatteryReceiver == null){
        	long tempTime = System.currentTimeMillis();
        	long scanTime = PreferencesData.getLastFinishFreescanTime(context.getApplicationContext());
        	// Skips the scan if the last one finished within 24 hours and all data exists.
        	if((tempTime - scanTime <= FreeScanManager.SCAN_UNIT_TIME) && LoadDataManager.isAllDataExits()){
        		//it in one day,not free scan;
        		return;
        	}
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mBatteryReceiver = new BatteryReceiver();
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
            // at once and the first decision follows immediately.
            context.registerReceiver(mBatteryReceiver,filter);
    	}
    }
	
	private void unregisterBatteryReceiver(final Context context){
		if(mBatteryReceiver != null){
			MyLog.e("garbage", "#$#@$!$#!$#!$!$#!$!$!$#!#$!$#$");
	        context.unregisterReceiver(mBatteryReceiver);
	        mBatteryReceiver = null;
	    }
	}
	
	private void startThread(){
		// A Thread can be started only once: one that has run its load is not started again.
		if(mThread != null && mThread.getState() == Thread.State.NEW){
			mThread.start();
		}
	}
	
	/**
	 * isAlive is false both before start and after run has returned.
	 */
	private boolean isThreadRunning(){
		if(mThread!= null){
			return mThread.isAlive();
		}
		return false;
	}
	
	 class BatteryReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {				
				String action = intent.getAction();
				if(action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)){
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					MyLog.e("garbage","level=="+level+" plugged=="+plugged);
					// Wireless charging does not count. For example, USB at level 30 fails the
					// check, but because the device is still plugged the alarm is kept, the
					// service stops, and the next alarm tries again.
					if((plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB ) 
							&& level > 30){
						if(!isThreadRunning()){
							startThread();
						}else{
							// While the load runs, each further battery update calls checkStop and
							// ignores its result.
							FreeScanManager.getFreeScanManager(getApplicationContext()).checkStop();
						}
					}else{
						if(plugged != BatteryManager.BATTERY_PLUGGED_AC && plugged != BatteryManager.BATTERY_PLUGGED_USB){							
							cancleFreeScanAlarmManager(context);
						}
						FreeScanService.this.stopSelf();
					}
				}
			}
			
		}
	
	/**
	 * Builds the same PendingIntent as FreeScanInitReceiver, so this cancel removes that
	 * receiver's repeating alarm.
	 */
	private void cancleFreeScanAlarmManager(Context context){
		 AlarmManager alarmMgr=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 Intent intent = new Intent(context.getApplicationContext(), FreeScanService.class);
	      PendingIntent pendIntent = PendingIntent.getService(context.getApplicationContext(), 0, intent,
							    		PendingIntent.FLAG_UPDATE_CURRENT);
	      alarmMgr.cancel(pendIntent);
	}
	
	class MyHandlerThread extends HandlerThread{
		public MyHandlerThread(String name, int priority) {
			super(name, priority);
		}
		/**
		 * Overriding run without calling super means no Looper is prepared; the thread runs only
		 * this body. stopSelf after the load leads to onDestroy.
		 */
		public void run() {
			MyLog.d("garbage","*********freeScan real start*****!!!!!!!");
			LoadDataManager.getLoadDataManager(FreeScanService.this).loadTotalData();
			cancleFreeScanAlarmManager(FreeScanService.this);
			FreeScanService.this.stopSelf();
		 }
		};
}

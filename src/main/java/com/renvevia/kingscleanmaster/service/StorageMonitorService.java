/*
 * Polls on a main-thread Handler every five minutes. Storage usage is compared with a percentage
 * from PreferencesData, and RAM usage with another. Storage over the limit shows a system-alert
 * dialog leading to junk cleaning, at most once per 48 hours. RAM over the limit posts a
 * notification that opens CleanTaskActivity, at most once per 3 hours. The last-shown times are
 * stored in PreferencesData, so the throttling holds across service restarts. A start intent with
 * the boolean extra "clean_rom_over_notification" cancels the notification.
 */
package com.renvevia.kingscleanmaster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.activities.CleanTaskActivity;
import com.renvevia.kingscleanmaster.activities.GarbageCleanActivity;
import com.renvevia.kingscleanmaster.data.MemoryStatus;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.view.NoticeUninstallDialog;
import com.belvanex.sdks.data.KingsMemoryStatus;
import com.belvanex.sdks.optimize.KgLog;

public class StorageMonitorService extends Service {
	protected static final String TAG = "StorageMonitorService";

	private static final int NOTIFICATION_ID = 10;
	
	protected static final int DEVICE_MEMORY_WHAT = 0;
	
	/**
	 * Values in milliseconds: 300,000 for the poll interval, 10,800,000 for the RAM throttle and
	 * 172,800,000 for the storage throttle.
	 */
	private static final long DEFAULT_CHECK_INTERVAL = 5 * 60 * 1000;
	private static final long CHECK_RAM_OVER_TIME_INTERVAL = 3 * 60 * 60 * 1000;
	private static final long CHECK_ROM_OVER_TIME_INTERVAL = 48 * 60 * 60 * 1000;
    /** The android system Notification manager */
    private NotificationManager mNotificationManager;
    
	/**
	 * Created on the service's main thread, so every check and dialog runs there.
	 */
	Handler mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void checkMemory() {
		boolean isRomOverLimit = PreferencesData.isRomOverLimit(getApplicationContext());
		KgLog.d(TAG, "StorageMonitorService ----------------isRomOverLimit: "+isRomOverLimit);
		if (isRomOverLimit) {
			long lastCheckRomOverTime = PreferencesData.getLastShowRomOverTime(getApplicationContext());
			long currentTimeMillis = System.currentTimeMillis();
			KgLog.d(TAG, "StorageMonitorService ----------------lastCheckRomOverTime: "+lastCheckRomOverTime
					+" currentTimeMillis: "+currentTimeMillis);
			// A stored time of 0 means the dialog has never been shown, so it may show at once.
			if (lastCheckRomOverTime == 0 || currentTimeMillis - lastCheckRomOverTime > CHECK_ROM_OVER_TIME_INTERVAL) {
				int romOverNum = PreferencesData.getRomOverNum(getApplicationContext());
				long mMemoryAvailSize = MemoryStatus.getAvailableStorageMemorySize(getApplicationContext());
				long mMemoryTotalSize = MemoryStatus.getTotalStorageMemorySize(getApplicationContext());
				// Turns the stored percentage into a fraction, for example 80 into 0.8.
				float romLimit = (float)romOverNum / 100;
				// Fraction of storage in use. With 32 GB total and 4 GB free, it is 28/32 = 0.875,
				// which is at least 0.8, so the dialog shows. A total of 0 gives NaN, the
				// comparison is false and no dialog shows.
				float useableRomPrecent = (float)(mMemoryTotalSize-mMemoryAvailSize) * 1/mMemoryTotalSize;
				KgLog.d(TAG, "StorageMonitorService ----------------romLimit: "+romLimit
						+" useableRomPrecent: "+useableRomPrecent);
				if (useableRomPrecent >= romLimit) {
					showDialog(romOverNum);
					// The time is saved only when the dialog is actually shown, so the 48-hour
					// window counts from the last display.
					PreferencesData.setLastShowRomOverTime(getApplicationContext(), currentTimeMillis);
				}
			}
		}
		boolean rawOverLimit=PreferencesData.isRawOverLimit(getApplicationContext());
		KgLog.i("ydy4", "StorageMonitorService ---------------- rawOverLimit=="+rawOverLimit);

		if(rawOverLimit){
			long lastCheckRamOverTime=PreferencesData.getLastShowRamOverTime(getApplicationContext());
			long currentTimeMillis=System.currentTimeMillis() ;
			KgLog.d(TAG, "StorageMonitorService ----------------lastCheckRamOverTime: "+lastCheckRamOverTime
					+" currentTimeMillis: "+currentTimeMillis);

			if(lastCheckRamOverTime == 0 || currentTimeMillis - lastCheckRamOverTime > CHECK_RAM_OVER_TIME_INTERVAL){
				int limit=PreferencesData.getRawOverNum(getApplicationContext());
				int mRawUsedSize=KingsMemoryStatus.getUsedRamPercent(getApplicationContext());
				KgLog.i("ydy4", "StorageMonitorService  limit=="+limit+"  ;mRawUsedSize: "+mRawUsedSize);

				// Usage must exceed the limit by at least two points: with a limit of 80, a value
				// of 82 triggers and 81 does not.
				if(mRawUsedSize>limit+1){
					PreferencesData.setLastShowRamOverTime(getApplicationContext(), currentTimeMillis);
	                mNotificationManager.notify(NOTIFICATION_ID, getNotification(getString(R.string.memory_usage_over) + " "+limit+getString(R.string.click_to_free)));
				}

			}
		}
		// Reschedules after every check, whatever the branches did, so polling continues until
		// onDestroy removes the callback.
		postCheckMemoryMsg(DEFAULT_CHECK_INTERVAL);
	}
	
	private void showDialog(int percent) {
		final NoticeUninstallDialog dialog = new NoticeUninstallDialog(getApplicationContext());
        // The window type is set before show, because an application context has no activity
        // window to attach the dialog to.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setDialogTitle(getString(R.string.txt_general_tips));
		dialog.setBtnOkText(getString(R.string.storagemonitorservice_clean));
		dialog.setTips(getString(R.string.storage_space_below)+percent+getString(R.string.start_clean_junk));
		dialog.setBtnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), GarbageCleanActivity.class);
				// An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				dialog.dismiss();
			}
		});
		dialog.setBtnLaterListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void postCheckMemoryMsg(long delay) {
		// Removing before posting keeps exactly one pending check, whether the call comes from
		// onCreate with 0 or from checkMemory with the interval.
		mHandler.removeCallbacks(mCheckRunnable);
		mHandler.postDelayed(mCheckRunnable, delay);
	}
	
	private Runnable mCheckRunnable = new Runnable() {
		
		@Override
		public void run() {
			checkMemory();
		}
	};
	
	@Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = getNotificationManager(getApplicationContext());
        postCheckMemoryMsg(0);
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			boolean cleanRomOverNotification = intent.getBooleanExtra("clean_rom_over_notification", false);
			if (cleanRomOverNotification) {
				// Cancels notification id 10, which in this class is the RAM-usage notification.
				mNotificationManager.cancel(NOTIFICATION_ID);
			}
		}
	    return super.onStartCommand(intent, flags, startId);
	}

    /**
     * 取消通知
     */
    @Override
    public void onDestroy() {
    	// Removes the pending check so that no check or notification follows destruction.
    	mHandler.removeCallbacks(mCheckRunnable);
        mNotificationManager.cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    private NotificationManager getNotificationManager(Context ct) {
		return (NotificationManager) ct
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * FLAG_AUTO_CANCEL clears the notification when tapped. setLatestEventInfo attaches the
	 * PendingIntent that opens CleanTaskActivity with a new-task flag.
	 */
	private Notification getNotification(String content) {
		Notification no = new Notification();
		no.icon = R.drawable.notify_icon;
		no.flags = Notification.FLAG_AUTO_CANCEL;

		no.contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		no.contentView.setTextViewText(R.id.tv_noti_content, content);
		no.contentView.setTextViewText(R.id.tv_noti_title, getString(R.string.app_name));

		// 设置通知点击后跳转
		Intent i = new Intent(getApplicationContext(), CleanTaskActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, i, 0);

		no.setLatestEventInfo(getApplicationContext(),
				getResources().getString(R.string.app_name), content, contentIntent);
		return no;
	}
}

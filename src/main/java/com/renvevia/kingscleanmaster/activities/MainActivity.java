/*
 * Runs the app's home screen: three buttons open the process cleaner, the garbage cleaner and the
 * auto-start manager, and two number circles show storage and RAM use. Each onResume starts a
 * worker thread that reads storage and RAM figures into fields and then sends UPDATE_MEMORY to
 * mHandler, which draws them on the main thread. The title bar's menu button opens a popup whose
 * items check for an update, open feedback or open the about screen. onCreate also records the
 * launch time, clears the update-ready notification and, when showRightsDialog is set, shows a
 * permissions dialog that the user can turn off.
 */
package com.renvevia.kingscleanmaster.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevia.kingscleanmaster.CleanMasterApplication;
import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.baseui.AbstractActivity;
import com.renvevia.kingscleanmaster.data.MemoryStatus;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.net.NetConnectTask;
import com.renvevia.kingscleanmaster.net.NetworkUtil;
import com.renvevia.kingscleanmaster.net.appupdate.AppUpdateService;
import com.renvevia.kingscleanmaster.net.appupdate.UpdateAppTaskListener;
import com.renvevia.kingscleanmaster.optimize.autostart.AutoStartActivity;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.renvevia.kingscleanmaster.view.CustomProgressDialog;
import com.renvevia.kingscleanmaster.view.MyTitleView;
import com.renvevia.kingscleanmaster.view.NumberCircleChangeView;
import com.renvevia.kingscleanmaster.view.ProgressCircle;
import com.renvevia.kingscleanmaster.view.UpdateDialog;
import com.renvevia.kingscleanmaster.view.menu.PopuItem;
import com.renvevia.kingscleanmaster.view.menu.PopuJar;
import com.belvanex.sdks.data.KingsMemoryStatus;
import com.belvanex.sdks.optimize.KgLog;

public class MainActivity extends AbstractActivity {
	private final static int UPDATE_MEMORY = 1;
	/**
	 * Action ids given to the popup items; onItemClick matches on these ids, not on the item's
	 * position in the list.
	 */
	private static final int ACTIONBAR_ID_CHECK_UPDATE = 0;
	private static final int ACTIONBAR_ID_FADEBACK = 1;
	private static final int ACTIONBAR_ID_ABOUT = 2;

    TextView main_page_rom_size;
    TextView main_page_memory_size;
    NumberCircleChangeView leftCircle;
    NumberCircleChangeView rightCircle;
    View btnRomBooster;
    View btnCleaner;
    View btnAutoStart;
    
    /**
     * Filled by the loadData worker thread and read by mHandler once UPDATE_MEMORY arrives; the
     * first pair holds storage figures, the second pair RAM figures.
     */
    long mMemoryAvailSize;
    long mMemoryTotalSize;
    long mRawTotalSize;
    long mRawUsedSize;
    
    UpdateDialog updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KgLog.d("usb", "MainActivity----------onCreate ------");
		setContentView(R.layout.activity_main);

		
		initViews();

		// showRightsDialog is a static flag that starts false; even when it is set, showDialog
		// only builds the dialog if the stored opt-out preference is unset.
		if(showRightsDialog)
		   showDialog();
		
		 // Stores the current time in preferences as this launch's timestamp.
		 PreferencesData.setLanucherTimers(getApplicationContext(), System.currentTimeMillis());
		
		 
		// Cancels the notification of a finished update if it is still showing. Cancelling an id
		// that is not posted does nothing.
		cancelReadyToOpenNotification();
	}
	
	private void cancelReadyToOpenNotification(){
	      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	      notificationManager.cancel(CleanMasterApplication.OPEN_APP_NOTIFICATION_ID);
	}

	/**
	 * Builds a new vertical popup on every menu press, anchored to the view passed in, so no popup
	 * state is kept between presses.
	 */
	private void showMenu(View v) {
		PopuItem checkUpdate = new PopuItem(ACTIONBAR_ID_CHECK_UPDATE, getString(R.string.check_for_updates), null);
		PopuItem fadeback = new PopuItem(ACTIONBAR_ID_FADEBACK, getString(R.string.menu_suggestion), null);
		PopuItem about = new PopuItem(ACTIONBAR_ID_ABOUT, getString(R.string.menu_about), null);
		
		final PopuJar mPopu = new PopuJar(this,PopuJar.VERTICAL);
		mPopu.addPopuItem(checkUpdate);
		mPopu.addPopuItem(fadeback);
		mPopu.addPopuItem(about);
		mPopu.setOnPopuItemClickListener(new PopuJar.OnPopuItemClickListener() {

			@Override
			public void onItemClick(PopuJar source, int pos, int actionId) {
				mPopu.getPopuItem(pos);
				
				// Each branch is keyed to one of the three action ids; an unknown id falls through
				// and does nothing.
				if (actionId == ACTIONBAR_ID_CHECK_UPDATE) {
					checkUpdate();
				} else if (actionId == ACTIONBAR_ID_FADEBACK) {
					Intent fadebackActivity = new Intent(MainActivity.this, FeedBackActivity.class);
					startActivity(fadebackActivity);
				} else if (actionId == ACTIONBAR_ID_ABOUT) {
					Intent aboutActivity = new Intent(MainActivity.this, AboutActivity.class);
					startActivity(aboutActivity);
				}
				
			}
		});
		
		mPopu.setOnDismissListener(new PopuJar.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		mPopu.show(v);
	}

	/**
	 * Takes one of three paths: a toast if an update APK is already downloading, a toast if there
	 * is no network, or else a network request whose result goes to an UpdateAppTaskListener in
	 * dialog mode.
	 */
	protected void checkUpdate() {
		if (AppUpdateService.isDownloadingUpdateApk) {
			Toast.makeText(getApplicationContext(), R.string.update_toast_downloading_update_apk_tip, Toast.LENGTH_SHORT).show();
		} else {
			boolean isNetWorking = NetworkUtil.isNetWorking(getApplicationContext());
			if (!isNetWorking) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_newwork_connection), Toast.LENGTH_SHORT).show();
			} else {
				final CustomProgressDialog progressDialog = new CustomProgressDialog(this, getString(R.string.getting_new_version));
				final NetConnectTask networkTask = NetworkUtil.requestUpdateMyApp(getApplicationContext());
				// The listener gets the progress dialog so that it can close it when the request
				// finishes.
				final UpdateAppTaskListener listener = new UpdateAppTaskListener(MainActivity.this, UpdateAppTaskListener.NOTIFY_TYPE_DIALOG, progressDialog);
				networkTask.setListener(listener);
				// Cancelling the progress dialog, for example with the back key, cancels the
				// network task as well; the isCancelled check keeps it from being cancelled twice.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (!networkTask.isCancelled()) {
							networkTask.cancel(false);
						}
					}
				});

				progressDialog.show();
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume refreshes the circles after the user comes back from one of
		// the cleaning screens.
		loadData();
		KgLog.d("usb", "MainActivity----------onResume ------");
		super.onResume();
	}
	
	private void initViews() {
		MyTitleView mTitlteView = (MyTitleView) findViewById(R.id.title_bar);
		mTitlteView.setTitleText(getString(R.string.app_name));
		mTitlteView.setBackisibility(View.INVISIBLE);
		mTitlteView.setHomeVisibility(View.VISIBLE);
		mTitlteView.setMenuVisibility(View.VISIBLE);
		mTitlteView.setMenuKeyListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks up the menu icon inside the title bar so that the popup is anchored under
				// it and not under the whole bar.
				View menu = v.findViewById(R.id.titlebar_menu);
				showMenu(menu);
			}
		});
		
		main_page_rom_size = (TextView) findViewById(R.id.main_page_rom_size);
		main_page_memory_size = (TextView) findViewById(R.id.main_page_memory_size);
		btnRomBooster = findViewById(R.id.btn_main_page_rom_booster_container);
		btnRomBooster.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(MainActivity.this,CleanTaskActivity.class);
			    startActivity(intent);
			}
		});
		btnCleaner = findViewById(R.id.btn_main_page_cleaner_container);
		btnCleaner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(MainActivity.this,GarbageCleanActivity.class);
			    startActivity(intent);
			}
		});
		btnAutoStart = findViewById(R.id.btn_main_page_auto_start_container);
		btnAutoStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(MainActivity.this,AutoStartActivity.class);
			    startActivity(intent);
			}
		});
		// The left circle uses the big style and shows storage use; the right circle uses the
		// small style and shows RAM use.
		leftCircle = (NumberCircleChangeView) findViewById(R.id.left_circle);
		leftCircle.setCircleType(ProgressCircle.CIRCLE_TYPE_BIG);
		rightCircle = (NumberCircleChangeView) findViewById(R.id.right_circle);
		rightCircle.setCircleType(ProgressCircle.CIRCLE_TYPE_SMALL);
	}
	
	private void loadData() {
		// The size queries run off the main thread; the results reach the UI only through the
		// UPDATE_MEMORY message.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				KgLog.d("usb", "MainActivity----------loadData ------");
				mMemoryAvailSize = MemoryStatus.getAvailableStorageMemorySize(getApplicationContext());
		    	mMemoryTotalSize = MemoryStatus.getTotalStorageMemorySize(getApplicationContext());
		    	mRawTotalSize = KingsMemoryStatus.getTotalRam();
		    	mRawUsedSize = (long) KingsMemoryStatus.getUsedRam(getApplicationContext());
				// Sent after all four fields are set, so the handler reads a complete set of
				// figures.
				mHandler.sendEmptyMessage(UPDATE_MEMORY);
			}
		}).start();
		
	}
	
	/**
	 * Created with no Looper argument while the activity is being built, so it runs on the main
	 * thread and may touch views.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MEMORY:
				// Left circle shows the used share of storage. Example: 8 GB free of 32 GB gives
				// memPercent 25, so the circle shows 75.
				int memPercent = (int)(((float)mMemoryAvailSize/(float)mMemoryTotalSize)*100);
				leftCircle.setTextNumber(100-memPercent);
				// A zero or negative total shows a fixed zero label instead of formatting the
				// figures.
				if(mMemoryTotalSize<=0L){
					main_page_memory_size.setText("0.0B/0.0B");
				}else{
					main_page_memory_size.setText(SystemUtil.dataFormat(mMemoryTotalSize - mMemoryAvailSize) + "/" + SystemUtil.dataFormat(mMemoryTotalSize));
				}
				// Right circle shows the used share of RAM. Example: 1.5 GB used of 3 GB gives 50;
				// the RAM text goes into main_page_rom_size.
				int rawPerent = (int)(((float)mRawUsedSize/(float)mRawTotalSize)*100);
				rightCircle.setTextNumber(rawPerent);
				main_page_rom_size.setText(SystemUtil.dataFormat(mRawUsedSize) + "/" + SystemUtil.dataFormat(mRawTotalSize));
				break;
			}
		}
		
	};
	
	@SuppressWarnings("unused")
	private void addShortcut(){
		
		// at most once every two days
		if (System.currentTimeMillis()-PreferencesData.isShortcut(getApplicationContext())>=172800000L) {
			// isShortcut returns the time of the last shortcut broadcast; 172800000 ms is 48
			// hours.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.widget_name));
			// With duplicate set to false the launcher is asked not to add a second icon if one
			// already exists.
			shortcut.putExtra("duplicate", false);
			// The shortcut launches OneKeyWidgetActivity directly.
			Intent actionIntent = new Intent(this, OneKeyWidgetActivity.class);
			actionIntent.setAction(Intent.ACTION_MAIN);
			actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
			shortcut.putExtra("android.intent.extra.shortcut.INTENT", actionIntent);
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,
					R.drawable.icon_clean_widget);
			shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconRes);
			sendBroadcast(shortcut); // 给系统发广播
			// Stores the broadcast time so that the 48-hour gate counts from now.
			PreferencesData.setShortcut(getApplicationContext(), System.currentTimeMillis());
		}
	}
	
	
	private static boolean showRightsDialog = false;
	
	/**
	 * Holds the checkbox state until the positive button is pressed; the checkbox listener is its
	 * only writer.
	 */
	boolean checkstatus = false;
	public void showDialog(){
		
		
		if (!PreferencesData.getShowGXUDialog(getApplicationContext())) {
			
			View checkView = LayoutInflater.from(this).inflate(R.layout.dialog_checkbox, null, false);
			CheckBox cb = (CheckBox) checkView.findViewById(R.id.checkbox);
			

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkstatus = isChecked;
					
				}
			});

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.txt_general_tips))
				.setMessage(getString(R.string.apply_for_rights))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
		
                          // The opt-out is saved only when the box is ticked, so confirming
                          // without ticking shows the dialog again on a later launch.
                          if(checkstatus)	
                        	  PreferencesData.setShowGXUDialog(getApplicationContext(), true);
					}
				})
				.setNegativeButton(getString(R.string.suggest_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining the permissions request closes the home screen.
						MainActivity.this.finish();
						
					}
				})
				.setView(checkView).create();
		
		dialog.show();
		}
	}
	
}

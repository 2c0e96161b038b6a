/*
 * Scans storage for six kinds of junk on a worker thread and shows them as groups of a
 * pinned-header expandable list, with a progress bar and running sizes. It then deletes the
 * checked entries on a second worker thread and swaps in a success layout. onCreate builds the six
 * group headers and the adapter before the scan thread runs the loaders in a fixed order. Each
 * loader adds to the size fields, stores its rows in the adapter and posts handler messages so the
 * main thread redraws. Loaders also key scan objects by row hashCode in largeFileMap and
 * vestigeFileMap, which the cleaners later read to find what to delete.
 */
package com.renvevia.kingscleanmaster.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.data.UserCountHabit;
import com.renvevia.kingscleanmaster.freescan.LoadDataManager;
import com.renvevia.kingscleanmaster.imagecache.ImageCache;
import com.renvevia.kingscleanmaster.imagecache.ImageFetcher;
import com.renvevia.kingscleanmaster.optimize.AdGarbageItem;
import com.renvevia.kingscleanmaster.optimize.KingsPinnedHeaderExpandableListView;
import com.renvevia.kingscleanmaster.optimize.KingsPinnedHeaderExpandableListViewAdapter;
import com.renvevia.kingscleanmaster.optimize.KingsPushUpListView;
import com.renvevia.kingscleanmaster.optimize.LargeFileItem;
import com.renvevia.kingscleanmaster.optimize.OffCacheItem;
import com.renvevia.kingscleanmaster.optimize.OptimizeDataManager;
import com.renvevia.kingscleanmaster.optimize.SystemOptimizeSanStatusView;
import com.renvevia.kingscleanmaster.optimize.SystemOptimizeTopScoreView;
import com.renvevia.kingscleanmaster.optimize.model.SystemOptimizeItemBaseModel;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.renvevia.kingscleanmaster.util.VestigeFileItem;
import com.renvevia.kingscleanmaster.util.VestigerResult;
import com.renvevia.kingscleanmaster.view.MyTitleView;
import com.belvanex.sdks.optimize.KgLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own listener for group expand and collapse from the pinned-header list, and
 * for row clicks from the adapter. currentStatus moves from SCANNING to SCANNED once all loaders
 * have run.
 */
public class GarbageCleanActivity extends Activity implements
		KingsPinnedHeaderExpandableListView.PinnedHeaderExpandableListViewListener,
		KingsPinnedHeaderExpandableListViewAdapter.OnPinnedHeaderExpandableListViewItemClickListener {
	/** 系统垃圾 索引 */
	public static final int LIST_ITEM_SYSTEM_GARBAGE_INDEX = 0;
	/** 应用表层垃圾 索引 */
	public static final int LIST_ITEM_APP_GARBAGE_INDEX = 1;
	/** 广告垃圾 索引 */
	public static final int LIST_ITEM_AD_GARBAGE_INDEX = 2;
	/** 卸载残留 */
	public static final int LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX = 3;
	
	/** 推荐保留 索引 */
	public static final int LIST_ITEM_RECOMMAND_RETAINED_INDEX = 4;
	
	/** 大文件垃圾 索引 */
	public static final int LIST_ITEM_LARGE_FILE_INDEX = 5;
	
	/**垃圾扫描中的项**/
	public static final int LIST_ITEM_SCANNING_STATUS = 10;
	
	/**垃圾扫描完成有垃圾中的项**/
	public static final int LIST_ITEM_SCANED_WITH_GARBAGE_STATUS = 11;
	/** 垃圾扫描完成没有垃圾中的项 **/
	public static final int LIST_ITEM_DISABLE_STATUS = 12;
	/** 清理中的项 **/
	public static final int LIST_ITEM_CLEANNING_STATUS = 13;
	/** 清理完成的项 **/
	public static final int LIST_ITEM_CLEARED_STATUS = 14;
	
	private static final String TAG = "GarbageClean";
	/** 更新顶部状态*/
    private static final int MSG_UPDATE_CURRENT_SCAN_STATUS = 1;
    /** 更新顶部总**/
    private static final int MSG_UPDATE_TOTAL_SCORE = 2;
    /** 更新建议清理*/
    private static final int MSG_UPDATE_SUGGEST_SCORE = 3;
    /** 更新已选项**/
    private static final int MSG_UPDATE_ONE_KEY_CLEAN_STATUS = 4;
    /** 处理组展开**/
    private static final int MSG_HANDLE_GROUP_EXPAND = 5;
    /** 更新适配器**/
    private static final int MSG_UPDATE_EXPANDABLE_LIST_DATA_CHANGE = 6;
    
	/**
	 * Disabled while a group-expand scroll is pending, and again enabled by the handler and when
	 * scanning ends, so taps during those moments are ignored.
	 */
	private ExpandableListView expandableListView ;
	/**
	 * Assigned only through updateCurrentScanStatus, with SCANNING in onCreate and SCANNED at the
	 * end of onLoadFinished on the scan thread. The button click, the progress runnable and the
	 * handler read it to decide what to do.
	 */
	private GarbageCleanStatus currentStatus = GarbageCleanStatus.SCANNING;
	/** 一键清理*/
	private TextView btn_onekey_clear;
	/**
	 * Created in initListItemData, so it is null until loadData has run; it wraps the expandable
	 * list together with the pinned top header views.
	 */
	private KingsPinnedHeaderExpandableListView mPinnedHeaderExpandableListView;
	private KingsPinnedHeaderExpandableListViewAdapter mPinnedHeaderExpandableListViewAdapter;
	private ImageFetcher mImageFetcher;
	KingsPushUpListView mPushUpListView;
	private SystemOptimizeTopScoreView lay_top_score_panel;
	private SystemOptimizeSanStatusView lay_scan_status_view;
	private View mParentView;
	/**
	 * The handler is created while the activity is constructed on the main thread, so every case
	 * below runs on the main looper even when the scan or clean thread sends the message; that is
	 * why all view work is routed through it.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			KgLog.d("lijc", "------------------------ handleMessage-------- what: " + msg.what);
			switch (msg.what) {
			case MSG_UPDATE_CURRENT_SCAN_STATUS:
				handleUpdateCurrentScanStatus();
				break;

			case MSG_UPDATE_TOTAL_SCORE:
				handleUpdateTotalScore();
				break;

			case MSG_UPDATE_SUGGEST_SCORE: {
				handleUpdateSuggestScore();
				break;
			}

			// 一键清理按钮状态更新
			case MSG_UPDATE_ONE_KEY_CLEAN_STATUS:
				handleUpdateOneKeyCleanStatus();
				break;

			case MSG_HANDLE_GROUP_EXPAND: //处理组展开
					int groupPosition = msg.arg1;
					// Group positions must be turned into a packed position and then into a flat
					// list position, because the scroll call counts every visible row, expanded
					// children included.
					int scrollPosition = 0;
					// 记录要展开的组元素在适配器中的位置
					scrollPosition = expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
					// 滚动到展开的组
					expandableListView.smoothScrollToPositionFromTop(scrollPosition, 0);
					
					// Re-enables the list that the group click listener disabled just before
					// posting this message with a 100 ms delay.
					expandableListView.setEnabled(true);
	
					break;
					
			case MSG_UPDATE_EXPANDABLE_LIST_DATA_CHANGE:
					// Loaders change adapter data on the scan thread, so the adapter is told about
					// it here on the main thread.
					mPinnedHeaderExpandableListViewAdapter.notifyDataSetChanged();
					break;
			}
		};
	
	};
	/**
	 * Bytes currently chosen for cleaning. Both updateSelected methods rebuild it from zero. When
	 * it is zero, the main button shows a toast instead of cleaning and the success view shows the
	 * no-junk text.
	 */
	private double mSelectedGarbageSize;
	/**
	 * Sum of only the system, app-cache, ad and uninstall sizes; retained and large-file sizes
	 * never reach it. It drives the top score and the background colour.
	 */
	private double mSuggestGarbageSize;
	/**
	 * Sum of every size passed to updateTotalScore, across all six groups. A zero total once the
	 * scan is done sends the user straight to the success view.
	 */
	private double mTotalGarbageSize;
	private MyTitleView myTitleView;
	/**
	 * Copied from OptimizeDataManager.mSorfCacheSize after the system scan. It is also the
	 * starting value of every selected-size recomputation, because the system group has no
	 * checkable rows.
	 */
	private long mSystemGarbgeSize;
	
	/**
	 * Maps a large-file row's hashCode to its LargeFileItem; doCleaningLargeFile reads it to get
	 * the path to delete.
	 */
	private Map<Integer,Object> largeFileMap = new HashMap<Integer,Object>();
	
	/**
	 * This and the other per-group size fields hold the size shown in each group header. Each
	 * loader resets its own field to zero first, except the ad size, which is taken straight from
	 * OptimizeDataManager.
	 */
	private long mLargeFileGarbageSize;	
	
	private long mRecommandRetainGarbageSize;
	
	private long uninstallVestigatalGarbageSize;
	
	private long mTotalAppGabageSize;

	private long mTotalAdGarbageSize;
	/**
	 * Package name mapped to the retained-file entries found by loadAppGarbage through
	 * addOffCacheMap. loadRecommandRetained turns it into the recommended-retain group.
	 */
	private Map<String,List<OffCacheItem>> mOffCacheMap = new HashMap<String, List<OffCacheItem>>();

	/**
	 * Holds the result of OptimizeDataManager.doVestFileScan. loadAppGarbage uses the entries with
	 * install == 1; loadUninstallVestigatal uses all others.
	 */
	private ArrayList<VestigeFileItem> vestigeFileList = new ArrayList<VestigeFileItem>();

	/**
	 * Maps a row hashCode to what a cleaner deletes from. The value is a single VestigerResult, a
	 * List of them (uninstall rows keyed by their whole result list) or an OffCacheItem (retained
	 * rows). That is why the cleaners test the type before casting.
	 */
	private Map<Integer,Object> vestigeFileMap = new HashMap<Integer,Object>();
    /** 更新已经扫描的状态 */
	private int mCurrentScannedStatus = 0;
	/**垃圾类型**/
    private static final int SCANED_STATUS_SYSTEM_GARBAGE_SCANNED = 1;
    /**
     * Each loader adds its bit once it finishes. Because the loaders run as system, app, ad,
     * uninstall, retained, large, the sum grows 1, 3, 7, 15, 31, 63, and the progress runnable
     * compares it against each bit to find the current stage. The ad and large-file loaders add
     * nothing when there is no SD card.
     */
    private static final int SCANED_STATUS_APP_GARBAGE_SCANNED = 1 << 1;
    private static final int SCANED_STATUS_AD_GARBAGE_SCANNED = 1 << 2;
    private static final int SCANED_STATUS_UNINSTALL_GARBAGE_SCANNED = 1 << 3;
    private static final int SCANED_STATUS_RETAINED_GARBAGE_SCANNED = 1 << 4;
    private static final int SCANED_STATUS_LARGE_GARBAGE_SCANNED = 1 << 5;
	
	
	/**
	 * Highest percent the bar may reach in the current stage. postDelay is the wait before the
	 * next tick, set to zero after a jump so the bar moves on at once.
	 */
	private int currentMaxProgress = 80;
	private long postDelay = 0;
	/**
	 * The runnable reposts itself on the handler until stopProgress or the scanned-status handler
	 * removes it. Each tick picks a stage from mCurrentScannedStatus, sets that stage's cap and
	 * tick delay, and lifts the bar to the stage floor if it is behind. It then adds one percent,
	 * held at the cap.
	 */
	private Runnable progressbarRunnable = new Runnable() {
		@SuppressLint("NewApi") 
		@Override
		public void run() 
		{			
			ProgressBar progressBar = lay_scan_status_view.getProgressBar();
			int percent = progressBar.getProgress();
			KgLog.d("progress", "-------------- mCurrentScannedStatus: " +mCurrentScannedStatus+ " ;;percent: " +percent);
			
			//SCANED_STATUS_SYSTEM_GARBAGE_SCANNED
			if (mCurrentScannedStatus < SCANED_STATUS_SYSTEM_GARBAGE_SCANNED) {
				// Nothing has finished yet, so the bar creeps toward 10 percent one step every 200
				// ms.
				currentMaxProgress = 10;
				postDelay = 200;
			} 
			//SCANED_STATUS_APP_GARBAGE_SCANNED
			else if (mCurrentScannedStatus < SCANED_STATUS_APP_GARBAGE_SCANNED) {
				// Only the system scan is done (sum 1): cap 30 with 500 ms ticks. A bar still
				// under 10 jumps straight to 10.
				currentMaxProgress = 30;
				postDelay = 500;
				if (percent < 10) {
					progressBar.setProgress(10);
					percent = 10;
					postDelay = 0;
				}
			}
			//SCANED_STATUS_AD_GARBAGE_SCANNED
			else if (mCurrentScannedStatus < SCANED_STATUS_AD_GARBAGE_SCANNED) {
				// For example, a sum of 3 (system and app done) lands here. A bar at 25 is set to
				// 30 and ticks again at once, then climbs one percent every 100 ms until it is
				// held at 40.
				currentMaxProgress = 40;
				postDelay = 100;
				if (percent < 30) {
					progressBar.setProgress(30);
					percent = 30;
					postDelay = 0;
				}
			}

			//SCANED_STATUS_UNINSTALL_GARBAGE_SCANNED
			else if (mCurrentScannedStatus < SCANED_STATUS_UNINSTALL_GARBAGE_SCANNED) {
				// A sum of 7 lands here. With the ad scan skipped the sum is 3 and stays in the
				// previous stage until the uninstall bit raises it to 11.
				currentMaxProgress = 60;
				postDelay = 200;
				if (percent < 40) {
					progressBar.setProgress(40);
					percent = 40;
					postDelay = 0;
				}
			}
			//SCANED_STATUS_RETAINED_GARBAGE_SCANNED
			else if (mCurrentScannedStatus < SCANED_STATUS_RETAINED_GARBAGE_SCANNED) {
				// Up to uninstall done (sum 15): cap 80, floor 60, 200 ms ticks.
				currentMaxProgress = 80;
				postDelay = 200;
				if (percent < 60) {
					progressBar.setProgress(60);
					percent = 60;
					postDelay = 0;
				}
			}
			//SCANED_STATUS_LARGE_GARBAGE_SCANNED
			else if (mCurrentScannedStatus < SCANED_STATUS_LARGE_GARBAGE_SCANNED) {
				// Everything but large files is done (sum 31): cap 95, one step per second. At sum
				// 63 no branch matches, so the previous tick's cap and delay stay in force.
				currentMaxProgress = 95;
				postDelay = 1000;
				if (percent < 80) {
					progressBar.setProgress(80);
					percent = 80;
					postDelay = 0;
				}
			}
			KgLog.d("progress", "-------------- percent: " +percent);
			// One percent per tick, never past 100.
			if (percent < 100) {
				percent += 1;
			}
			// Until the scan is marked SCANNED the bar cannot pass the stage cap. For example, it
			// waits at 60 while uninstall results are still loading.
			if (percent >= currentMaxProgress && GarbageCleanStatus.SCANNED != currentStatus) {
				percent = currentMaxProgress;
			}
			progressBar.setProgress(percent);
			// Reposts itself, which keeps the loop running on the main thread.
			handler.postDelayed(this, postDelay);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.garbage_clean);
		// The image cache must exist before initListItemData, which hands mImageFetcher to both
		// the pinned list and the adapter.
		initImageCache();
		// Views are looked up first because initListItemData needs the expandable list and the
		// top_group layout.
		initViews();
		// loadData creates the adapter, so it must come before initListeners, which registers on
		// that adapter.
		loadData();
		initListeners();
		// Posts the first status redraw, so the main button shows its cancel text during the scan.
		updateCurrentScanStatus(GarbageCleanStatus.SCANNING);
		// Counts this visit to the page with UserCountHabit.
		UserCountHabit.setUserCount(this, UserCountHabit.DESK_PAGE_GARBAGE);
	}

	private void initListeners() {
		// 设置监听器
		mPinnedHeaderExpandableListViewAdapter
				.setOnPinnedHeaderExpandableListViewItemClickListener(this);
		btn_onekey_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's meaning depends on currentStatus; see onOneKeyCleanButtonClick.
				onOneKeyCleanButtonClick();
			}
		});
	}

	/**
	 * 主按钮点击
	 */
	private void onOneKeyCleanButtonClick() {
		// During the scan the button cancels: the progress ticks stop and the activity closes.
		// Nothing here stops the loader thread.
		if (GarbageCleanStatus.SCANNING == currentStatus) {
			stopProgress();
			finish();
		} else if (GarbageCleanStatus.SCANNED == currentStatus) {
			// 没有选中的内存就直接返回
			if (mSelectedGarbageSize == 0) {
				// Nothing is selected, so the user is asked to pick at least one item.
				Toast.makeText(getApplicationContext(), getString(R.string.atleast_select_one),
						Toast.LENGTH_SHORT).show();
			} else {
				// Deletion runs on its own thread, and the success view replaces the list at once
				// without waiting for it.
				doOneKeyOptimize();
				showSuccessView();
			}
		} 
	}

	private void showSuccessView() {
		// 显示清理成功界面
		setContentView(R.layout.clean_success_view);
		// After setContentView the earlier view fields belong to the replaced layout, so the
		// success view looks up its own views.
		initSecondViews();
	}

	@Override
	public void onItemClick(
			SystemOptimizeItemBaseModel systemOptimizeItemBaseModel) {
		// A row click first syncs the pinned header's checkbox, then recomputes the selected size,
		// then refreshes the button text.
		mPinnedHeaderExpandableListView.updateTopHeadCheckboxState();
		// update Selected Optimize Size
		updateSelectedGarbageScoreOnItemClick();
		handler.sendEmptyMessage(MSG_UPDATE_ONE_KEY_CLEAN_STATUS);
	}

	private void loadData() {
		// Headers and the adapter are built synchronously; the loaders then fill them on a worker
		// thread.
		initListItemData();
		loadListItemsData();
	}

	private void loadListItemsData() {
		// One worker thread runs the loaders in this order. loadAppGarbage must come before the
		// uninstall and retained loaders, because it fills vestigeFileList and mOffCacheMap, which
		// they read.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Only posts the runnable, so the progress ticks themselves run on the main
				// thread.
				startProgress();
				loadSystemGarbage();
				loadAppGarbage();
				loadAdGarbage();
				loadUninstallVestigatal();
				loadRecommandRetained();
				loadLargeFileGarbage();
				// onLoadFinished marks the scan done; the handler also removes the runnable when
				// it handles the SCANNED status.
				onLoadFinished();
				stopProgress();
			}
		}).start();
	}

	private void startProgress() {
		// Starts the tick loop right away.
		handler.post(progressbarRunnable);
	}
	
	private void stopProgress() {
		// Removes any pending tick, which ends the self-reposting loop.
		handler.removeCallbacks(progressbarRunnable);
	}
	
	/**
	 * 处理全部加载完后的回调
	 * */
	protected void onLoadFinished() {
		// 有系统垃圾
		if (mSystemGarbgeSize!=0) {
			// The system group never has child rows. When it has garbage it gets DISABLE_STATUS
			// instead of the with-garbage status, and the group click listener only expands groups
			// with the with-garbage status.
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_SYSTEM_GARBAGE_INDEX, null, null,
					LIST_ITEM_DISABLE_STATUS);
		} else {
			// 没有系统垃圾
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_SYSTEM_GARBAGE_INDEX, null, null,
					LIST_ITEM_CLEARED_STATUS);
		}

		// 应用程序缓存加载完成
		if (isHeaderItemClickable(LIST_ITEM_APP_GARBAGE_INDEX)) {
			// For the other groups the status follows whether rows were stored. A group whose
			// loader found zero bytes never received rows from updateListViewItem, so it shows as
			// cleared.
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_APP_GARBAGE_INDEX, null, null,
					LIST_ITEM_SCANED_WITH_GARBAGE_STATUS);
			
		} else {
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_APP_GARBAGE_INDEX, null, null,
					LIST_ITEM_CLEARED_STATUS);
		}

		if (isHeaderItemClickable(LIST_ITEM_AD_GARBAGE_INDEX)) {
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_AD_GARBAGE_INDEX, null, null,
					LIST_ITEM_SCANED_WITH_GARBAGE_STATUS);

		} else {
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_AD_GARBAGE_INDEX, null, null,
					LIST_ITEM_CLEARED_STATUS);
		}

		if (isHeaderItemClickable(LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX)) {
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX, null, null,
					LIST_ITEM_SCANED_WITH_GARBAGE_STATUS);
		} else {
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX, null, null,
					LIST_ITEM_CLEARED_STATUS);
		}

		// 更新推荐保留
		if (isHeaderItemClickable(LIST_ITEM_RECOMMAND_RETAINED_INDEX)) {
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_RECOMMAND_RETAINED_INDEX, null, null,
					LIST_ITEM_SCANED_WITH_GARBAGE_STATUS);
		} else {
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_RECOMMAND_RETAINED_INDEX, null, null,
					LIST_ITEM_CLEARED_STATUS);
		}
		if (isHeaderItemClickable(LIST_ITEM_LARGE_FILE_INDEX)) {
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_LARGE_FILE_INDEX, null, null,
					LIST_ITEM_SCANED_WITH_GARBAGE_STATUS);

		} else {
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					LIST_ITEM_LARGE_FILE_INDEX, null, null,
					LIST_ITEM_CLEARED_STATUS);
		}
		

		// One refresh after all headers change. Passing false next installs the group click
		// listener that allows expanding.
		handler.sendEmptyMessage(MSG_UPDATE_EXPANDABLE_LIST_DATA_CHANGE);

		// 扫描全部的完成之后，将可展开的分组的点击事件恢复正常
		disableOrEnableExpandableListViewGroupClickable(expandableListView,
				false);

		// currentStatus changes here on the scan thread; the posted message then does the
		// main-thread work of the SCANNED state.
		updateCurrentScanStatus(GarbageCleanStatus.SCANNED);
	}

	/** 是否可以点击条目 */
	private boolean isHeaderItemClickable(int index) {
		// True only when the adapter holds a non-empty row list for that group; a null or empty
		// list gives false.
		ArrayList<SystemOptimizeItemBaseModel> arr = mPinnedHeaderExpandableListViewAdapter
				.getDataListByIndex(index);
		return arr != null && arr.size() > 0;
	}


	/**
	 * 更新当前界面的显示状态
	 * 
	 * @param status
	 */
	private void updateCurrentScanStatus(GarbageCleanStatus status) {
		// A null status keeps the current one but still posts a redraw.
		if (status != null) {
			currentStatus = status;
		}
		handler.sendEmptyMessage(MSG_UPDATE_CURRENT_SCAN_STATUS);
	}
	
	/**
	 * 更新扫描状态
	 * */
	private void handleUpdateCurrentScanStatus() {
		// During the scan only the scores and the button text are refreshed.
		if (currentStatus == GarbageCleanStatus.SCANNING) {
			handleUpdateSuggestScore();
			handleUpdateTotalScore();
			handleUpdateOneKeyCleanStatus();
		} else if (currentStatus == GarbageCleanStatus.SCANNED) {
			
			// When nothing at all was found, the success view replaces the list and the rest is
			// skipped, so the list is never enabled.
			boolean result = checkNoGarbage();
			if (result) {
				return;
			}
			handleUpdateSuggestScore();
			handleUpdateTotalScore();
			// reset selectedOptimize size after scanned
			updateSelectedGarbageScoreAfterScanned();
			// The adapter's status is set before notifyDataSetChanged, so the redraw uses the
			// scanned form of the rows.
			mPinnedHeaderExpandableListViewAdapter
			          .setStatus(KingsPinnedHeaderExpandableListViewAdapter.Status.SCANNED);
		mPinnedHeaderExpandableListViewAdapter.notifyDataSetChanged();
			expandableListView.setEnabled(true);
			mPushUpListView.setEnabled(true);
			// The bar was already set to 100 by handleUpdateTotalScore above, so further ticks are
			// stopped.
			handler.removeCallbacks(progressbarRunnable);
            
		}
	}

	
	private boolean checkNoGarbage() {
		// 判断是否没有垃圾
		if (mTotalGarbageSize == 0) {
			// Shows the success layout straight away with nothing cleaned.
			showSuccessView();
			return true;
		}
		return false;
	}

	/**
	 * 更新建议清理大小
	 * 
	 * @param suggestGarbageSize
	 */
	@SuppressWarnings("deprecation")
	private void updateSuggestScore(long suggestGarbageSize) {
		// Logs the whole call stack on each call, so the log shows which loader added each amount.
		StackTraceElement[] stackTrace = new Exception().getStackTrace();
		for (StackTraceElement s : stackTrace) {
			KgLog.d("score", "updateSuggestScore: " + s.toString())  ;
		}

		// Adds rather than sets, because each loader reports its part. Nothing in this class
		// resets the sum, so it only grows while the activity lives.
		mSuggestGarbageSize += suggestGarbageSize;
		KgLog.d("score", "updateSuggestScore --- 0 --- mSuggestGarbageSize: " + mSuggestGarbageSize
				+ "\t\t;suggestGarbageSize: " + suggestGarbageSize + " \n");
		// Called from the scan thread; the score redraw happens on the main thread.
		handler.sendEmptyMessage(MSG_UPDATE_SUGGEST_SCORE);

	}

	/**
	 * 更新建议清理的大小和背景
	 */
	private void handleUpdateSuggestScore() {
		// The top panel shows the suggested size, not the total.
		lay_top_score_panel.updateScore(mSuggestGarbageSize);
		updateTopViewBackground();
	}

	/**
	 * 根据垃圾的大小，更新建议清理的背景颜色
	 */
	private void updateTopViewBackground() {
		// The size in whole MiB picks the colour. For example, 157286400 bytes is 150, which keeps
		// orange; below 50 is green, above 300 is red, and exactly 50 or 300 stays orange.
		int level = (int) (mSuggestGarbageSize / (1024 * 1024));
		int color = R.color.bg_oringer;
		if (level < 50) {
			color = R.color.bg_green;
		} else if (level > 300) {
			color = R.color.bg_red;
		}

		// The colour resource is turned into a colour value before it is applied to all header
		// parts.
		setHeaderViewBackgroud(getResources().getColor(color));
	}

	private void updateTotalScore(long itemGarbageSize) {
		// Called once per item found, and each call posts a message, so a scan with many files
		// posts many redraws.
		mTotalGarbageSize += itemGarbageSize;
		handler.obtainMessage(MSG_UPDATE_TOTAL_SCORE).sendToTarget();
	}

	/**
	 * 更新顶部总的大小
	 */
	private void handleUpdateTotalScore() {
		// The prefix depends on the status. The SCANNED case also forces the bar to 100, since the
		// runnable's cap only lifts then.
		String formatTotalGarbageSize = SystemUtil.dataFormat(mTotalGarbageSize);
		String prefix = null;
		if (currentStatus == GarbageCleanStatus.SCANNING) {
			prefix = getString(R.string.is_scanning);
		} else if (currentStatus == GarbageCleanStatus.SCANNED) {
			prefix = getString(R.string.total_size);
			lay_scan_status_view.getProgressBar().setProgress(100);
		} 
		lay_scan_status_view.initStatus(prefix + formatTotalGarbageSize);
	}
	
	private void handleUpdateOneKeyCleanStatus() {
		KgLog.d("status", "-------------doRefreshBottomButtonStatus ----currentStatus: " + currentStatus);
		// The main button's text follows currentStatus: cancel while scanning, the clean label
		// after.
		switch (currentStatus) {
		case SCANNING:
			btn_onekey_clear.setText(R.string.garbage_clean_bottom_cancel);
			break;
		case SCANNED:
			KgLog.d("status", "-------------doRefreshBottomButtonStatus ----selectedOptimizeSize: " + mSelectedGarbageSize);
			// With nothing selected the plain label is shown. Otherwise the size from
			// SystemUtil.dataFormat is added inside a white font tag, which Html.fromHtml renders.
			if (mSelectedGarbageSize == 0) {
				btn_onekey_clear.setText(Html.fromHtml(getString(R.string.clean_junk)));
			} else {
				btn_onekey_clear.setClickable(true);
				String bottomSize = SystemUtil.dataFormat(mSelectedGarbageSize);
				btn_onekey_clear.setText(Html.fromHtml(getString(R.string.clean_junk)
						+ "  \t( <font color=\"#ffffff\">" + bottomSize + "</font> )"));
			}
			break;
			
		case CLEANNING:
			btn_onekey_clear.setText(R.string.garbage_clean_bottom_back);
			break;
		case CLEANED:
            // A CLEANED status closes the activity.
            finish();
			break;
		}
	}
	

	/**
	 * 所有扫描完成后更新已选系统垃圾项的总大小
	 */
	private void updateSelectedGarbageScoreAfterScanned() {
		HashMap<Integer, ArrayList<SystemOptimizeItemBaseModel>> listItemDatas = mPinnedHeaderExpandableListViewAdapter
				.getListItemData();
		// With no rows at all the selection stays as it was.
		if (listItemDatas == null || listItemDatas.size() == 0) {
			return;
		}
		// Starts from the system size, because the system group is always cleaned yet has no rows.
		// It then adds each checked top-level row of every group; unlike the item-click version,
		// it skips checked children under unchecked rows.
		mSelectedGarbageSize = 0;
		mSelectedGarbageSize += mSystemGarbgeSize;
		KgLog.d("score", "updateSelectedGarbageScoreAfterScanned --- 0 --- selectedOptimizeSize: "
				+ mSelectedGarbageSize);
		for (Iterator<Integer> iterator = listItemDatas.keySet().iterator(); iterator
				.hasNext();) {
			int key = iterator.next();
			ArrayList<SystemOptimizeItemBaseModel> list = listItemDatas.get(key);
			for (SystemOptimizeItemBaseModel model : list) {
				if (model.isChecked()) {
					long optimizeSize = model.getOptimizeSize();
					mSelectedGarbageSize += optimizeSize;
					KgLog.d("score", "updateSelectedGarbageScoreAfterScanned --- 1 --- selectedOptimizeSize: "
							+ mSelectedGarbageSize
							+ "\t\toptimizeSize: "
							+ optimizeSize);
				}
			}
		}
		KgLog.d("score", "updateSelectedGarbageScoreAfterScanned --- ***** --- selectedOptimizeSize: "
				+ mSelectedGarbageSize
				+ "\t\tmSuggestGarbageSize: " + mSuggestGarbageSize);
		// Posts a button refresh, so the label shows the new selection.
		handler.sendEmptyMessage(MSG_UPDATE_ONE_KEY_CLEAN_STATUS);
	}


	/**
	 * 列表项点击后，更新已选系统垃圾项的总大小
	 */
	private void updateSelectedGarbageScoreOnItemClick() {
		// For example, a system size of 10 MB, a checked app row of 4 MB, and an unchecked row
		// whose children are 1 MB checked and 2 MB unchecked give 15 MB. A checked row's children
		// are not added again, so nothing is counted twice.
		mSelectedGarbageSize = 0;
		mSelectedGarbageSize += mSystemGarbgeSize;

		HashMap<Integer, ArrayList<SystemOptimizeItemBaseModel>> listItemDatas = mPinnedHeaderExpandableListViewAdapter
				.getListItemData();
		// With no rows the selection is just the system size.
		if (listItemDatas == null || listItemDatas.size() == 0) {
			return;
		}
		for (Iterator<Integer> iterator = listItemDatas.keySet().iterator(); iterator
				.hasNext();) {
			int key = iterator.next();
			ArrayList<SystemOptimizeItemBaseModel> list = listItemDatas.get(key);
			for (SystemOptimizeItemBaseModel model : list) {
				KgLog.d("score", "updateSelectedGarbageScoreOnItemClick ------ model.getTitle: " + model.getTitle());
				if (model.isChecked()) {
					mSelectedGarbageSize += model.getOptimizeSize();
				} else {
					// item不是选中状态，看其 子childItem是否有选中
					List<SystemOptimizeItemBaseModel> childs = model.getChildItems();
					// An unchecked row without children adds nothing.
					if (childs == null) {
						continue;
					}
					for (SystemOptimizeItemBaseModel item : childs) {
						if (item.isChecked()) {
							mSelectedGarbageSize += item.getOptimizeSize();
						}
					}
				}
			}
		}
	}

	 /**
     * 大文件函数
     * */
	private void loadLargeFileGarbage() {
		// Large files are scanned only when the SD card check passes. Otherwise no rows or bit are
		// added, and onLoadFinished later marks the group cleared.
		if (OptimizeDataManager.isSDcardExit()) {
			OptimizeDataManager.initLargeFileGarbage(getApplicationContext());
			long startTime = System.currentTimeMillis();
			KgLog.d("time", "loadLargeFileGarbage ------- startTime " + startTime);
			// The two timestamps only feed the log with the time the large-file listing took.
			ArrayList<LargeFileItem> largeFileList = OptimizeDataManager
					.getLargeFileList(getApplicationContext());
			long endTime = System.currentTimeMillis();
			KgLog.d("time", "loadLargeFileGarbage -------  use time: " + (endTime - startTime)
					+ " ms");
			// Reset so a repeat run does not add to an old total.
			mLargeFileGarbageSize = 0;
			SystemOptimizeItemBaseModel data = null;
			ArrayList<SystemOptimizeItemBaseModel> childItems = new ArrayList<SystemOptimizeItemBaseModel>();
			if (largeFileList != null) {
				for (LargeFileItem largeFile : largeFileList) {
					// Large-file rows start unchecked, so they add nothing to the selection until
					// picked. Their sizes go to the total but not to the suggested size.
					data = new SystemOptimizeItemBaseModel(largeFile.name,
							largeFile.size);
					data.groupPosition = LIST_ITEM_LARGE_FILE_INDEX;
					mLargeFileGarbageSize += largeFile.size;
					updateTotalScore(largeFile.size);
					data.setChecked(false);
					// The row takes the LargeFileItem's hashCode and is mapped back to it, so
					// doCleaningLargeFile can find the file's path.
					data.hashCode = largeFile.hashCode();
					largeFileMap.put(data.hashCode, largeFile);
					childItems.add(data);
				}
				// Sorted largest first.
				compareShowItem(childItems);
			}
			// updateListViewItem below posts a second refresh after the rows are stored.
			handler.sendEmptyMessage(MSG_UPDATE_EXPANDABLE_LIST_DATA_CHANGE);

			updateListViewItem(LIST_ITEM_LARGE_FILE_INDEX,
					getString(R.string.big_file_junk),
					mLargeFileGarbageSize, childItems);
			// Marks the large-file stage done for the progress runnable.
			mCurrentScannedStatus += SCANED_STATUS_LARGE_GARBAGE_SCANNED;
		}

	}
	/** 加载系统垃圾*/
	protected void loadSystemGarbage() {

		ArrayList<SystemOptimizeItemBaseModel> childItems = new ArrayList<SystemOptimizeItemBaseModel>();

		// initLoadSoftGarbage fills the static mSorfCacheSize read next. The system group gets an
		// empty row list.
		OptimizeDataManager.initLoadSoftGarbage(getApplicationContext());
		mSystemGarbgeSize = OptimizeDataManager.mSorfCacheSize;
		updateTotalScore(mSystemGarbgeSize);
		// 建议清理
		updateSuggestScore(mSystemGarbgeSize);
		updateListViewItem(LIST_ITEM_SYSTEM_GARBAGE_INDEX,
				getString(R.string.system_junk_file),
				mSystemGarbgeSize, childItems);
		// Marks the system stage done, which moves the progress bar to its next stage.
		mCurrentScannedStatus +=SCANED_STATUS_SYSTEM_GARBAGE_SCANNED;
	}
	
    /** 
     * 卸载残留
     */
	protected void loadUninstallVestigatal() {
		// Reset so a repeat run does not add to an old total.
		uninstallVestigatalGarbageSize = 0;
		
		// Synthetic parent that is never added to the list. It only serves as the parent reference
		// of each top-level row and sums their sizes.
		SystemOptimizeItemBaseModel uninstData = new SystemOptimizeItemBaseModel(getString(R.string.uninstall_residual), 0);
		uninstData.groupPosition = LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX;
		
		SystemOptimizeItemBaseModel data = null;
		ArrayList<SystemOptimizeItemBaseModel> uninstChildItems = new ArrayList<SystemOptimizeItemBaseModel>();
				
		KgLog.d("uninstall", "loadUninstallVestigatal ------vestigeFileList.size: " + vestigeFileList.size());
		for (VestigeFileItem elem : vestigeFileList) {
			KgLog.d("uninstall", "loadUninstallVestigatal ------------elem " + elem);
			// 非安装时 用remaining值
			if (!elem.vestigerResult.isEmpty() && elem.fileSize > 0 && elem.install != 1) {
				data = new SystemOptimizeItemBaseModel(elem.desc,
						elem.fileSize);
				data.pname = elem.filePackage;
				data.groupPosition = LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX;
				// Uninstall rows start checked and count toward both the total and the suggested
				// size.
				data.setChecked(true);
				data.setParentItem(uninstData);
				// The row is keyed by the hashCode of the whole result list and mapped to that
				// list, which is why the cleaners also accept List values.
				data.hashCode = elem.vestigerResult.hashCode();
				
				vestigeFileMap.put(data.hashCode, elem.vestigerResult);
				uninstallVestigatalGarbageSize += elem.fileSize;
				uninstData.optimizeSize += elem.fileSize;
				updateTotalScore(elem.fileSize);
				updateSuggestScore(elem.fileSize);
			    List<SystemOptimizeItemBaseModel> grandchildItems = new ArrayList<SystemOptimizeItemBaseModel>();
			    // isMachine stays true only when every result has an empty name and is unchecked.
			    boolean isMachine=true;
			    VestigerResult oneResult = null;
			    for(VestigerResult v : elem.vestigerResult){
			    	if(!TextUtils.isEmpty(v.name)||v.checked){
			    		isMachine=false;
			    		break;
			    	}
			    }
			    // For machine results, the first positive-size result becomes oneResult and each
			    // later one's cfiles are appended to it, changing that first result's list.
			    // Otherwise each positive-size result becomes its own child row.
			    for (VestigerResult v : elem.vestigerResult) {
			    	if(v.fileSize>0){
			    		if(isMachine){
		    			   if(oneResult==null){
		    				   oneResult=v;
		    			   }else{
		    				   oneResult.cfiles.addAll(v.cfiles);
		    			   }
		    			   continue;
		    		   }
		    		KgLog.d("app", "loadUninstallVestigatal---- put to map ****** -----VestigerResult-------vr.name: "
							+ v.name+v.cfiles);
					SystemOptimizeItemBaseModel cData = new SystemOptimizeItemBaseModel(v.name, v.fileSize);
					// A result with no name shows the produce_file string as its title.
					if(v.name==null||v.name.length()==0){
						cData.setTitle(getString(R.string.produce_file));
					}
					cData.pname = elem.filePackage;
					// Each child keeps the checked state from the scan result.
					cData.setChecked(v.checked);
					cData.setGroupIndex(LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX);
					cData.setParentItem(data);
					grandchildItems.add(cData);
					cData.hashCode = v.hashCode();
					vestigeFileMap.put(v.hashCode(), v);
			    	}
				}
			    KgLog.d("app", "------------------------------------------\n");
			    KgLog.d("app", "loadAppGarbage----VestigerResult-------data.getTitle: " + data.getTitle() + " ;grandchildItems.size: " + grandchildItems.size());
			    KgLog.d("app", "------------------------------------------\n\n");
			    // Children are attached only when there are some. A row of merged results has none
			    // and is cleaned as a row by itself.
			    if(grandchildItems.size()>0){
			    	if(grandchildItems.size()>1){
			    		compareShowItem(grandchildItems);
			    	}
			    	data.setChildItems(grandchildItems);
				}
			    // A merged row is rekeyed to oneResult and inserted at the front. The size sort
			    // below reorders rows anyway, and since Collections.sort is stable, the front
			    // place only keeps it ahead of equal-sized rows added before it.
			    if(oneResult!=null){
			    	data.hashCode = oneResult.hashCode();
					vestigeFileMap.put(data.hashCode, oneResult);
					uninstChildItems.add(0,data);
			    }else{
			    	uninstChildItems.add(data);
			    }
			}
		}
		// 按大小从大到小排序并更新整个列表
		compareShowItem(uninstChildItems);
        // A zero total clears the group and discards the rows just built.
        updateListViewItem(LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX,
				getString(R.string.uninstall_residual),
				uninstallVestigatalGarbageSize, uninstChildItems);
		// Marks the uninstall stage done.
		mCurrentScannedStatus +=SCANED_STATUS_UNINSTALL_GARBAGE_SCANNED;
	}
	
	/**
	 * Requires a non-empty cacheItemList, since its last path is read; loadAppGarbage only calls
	 * this with retained files present. If an entry already stored for the package holds that last
	 * path, only its name is replaced and the new entry, with its size, is dropped.
	 */
	private void addOffCacheMap(String pname,OffCacheItem item){
		KgLog.d("rec", "addOffCacheMap------pname: " + pname + " ;item: " + item);
		if (mOffCacheMap.containsKey(pname)) {
			KgLog.d("rec", "addOffCacheMap-----------------1 -------------");
			List<OffCacheItem> list = mOffCacheMap.get(pname);
			for (OffCacheItem tmpItem : list) {
				if (tmpItem.cacheItemList.contains(item.cacheItemList
						.get(item.cacheItemList.size()-1))) {
					tmpItem.name = item.name;
					return;
				}
			}
			// No stored entry shares the path, so the new entry is added to the package's list.
			mOffCacheMap.get(pname).add(item);
		} else {
			KgLog.d("rec", "addOffCacheMap----------------- 2 -------------");
			// First entry for this package.
			List<OffCacheItem> list = new ArrayList<OffCacheItem>();
			list.add(item);
			mOffCacheMap.put(pname, list);
		}
	}

	/** 推荐保留*/
	private void loadRecommandRetained() {
		// Reset so a repeat run does not add to an old total.
		mRecommandRetainGarbageSize = 0;
		// 初始化垃圾数据List;

		SystemOptimizeItemBaseModel pData = null;
		ArrayList<SystemOptimizeItemBaseModel> pChildItems = new ArrayList<SystemOptimizeItemBaseModel>();

		SystemOptimizeItemBaseModel data = null;
		for (Iterator<String> it = mOffCacheMap.keySet().iterator(); it
				.hasNext();) {
			String key = it.next();
			KgLog.d("rec", "loadRecommandRetained-----------key: " + key);
			List<OffCacheItem> tmpList = mOffCacheMap.get(key);
			 // One parent per package. Its title defaults to the software_name string and is
			 // replaced by the softName of any item that has one.
			 pData = new SystemOptimizeItemBaseModel(getString(R.string.software_name),
					0);
			pData.groupPosition = LIST_ITEM_RECOMMAND_RETAINED_INDEX;
			ArrayList<SystemOptimizeItemBaseModel> childItems = new ArrayList<SystemOptimizeItemBaseModel>();

			SystemOptimizeItemBaseModel noTitleData;
			for (OffCacheItem item : tmpList) {
				if (item.size > 0) {
					// Named items become child rows. Nameless items become produce_file rows, each
					// keyed by a fresh OffCacheItem copy. Both kinds add to the total only, not to
					// the suggested size.
					if (item.name != null && item.name.length() > 0) {
						if (item.softName != null) {
							pData.setTitle(item.softName);
						}
						pData.pname = item.pname;
						pData.optimizeSize += item.size;
						data = new SystemOptimizeItemBaseModel(
								item.name, item.size);
						data.pname = item.pname;
						data.groupPosition = LIST_ITEM_RECOMMAND_RETAINED_INDEX;
						data.hashCode = item.hashCode();
						data.setParentItem(pData);
						childItems.add(data);
						mRecommandRetainGarbageSize += item.size;
						vestigeFileMap.put(data.hashCode, item);
					}else{
						if (item.softName != null) {
							pData.setTitle(item.softName);
						}
						pData.pname = item.pname;
						pData.optimizeSize += item.size;
						OffCacheItem tmp=null;
						
						// tmp is always null at this point, so each nameless item gets its own
						// copy holding its package, size and paths.
						if(tmp==null){
							tmp = new OffCacheItem();
						}
						KgLog.d("pdata", "****** pData --otherItem ------item.pname: " + item.pname);

						tmp.pname = item.pname;
						tmp.size += item.size;
						tmp.cacheItemList.addAll(item.cacheItemList);
						noTitleData = new SystemOptimizeItemBaseModel(getString(R.string.produce_file),
								0);
						noTitleData.pname = item.pname;
						noTitleData.groupPosition = LIST_ITEM_RECOMMAND_RETAINED_INDEX;
						noTitleData.hashCode = tmp.hashCode();
						noTitleData.setParentItem(pData);
						// Nameless rows go to the front; the size sort below reorders them when
						// there is more than one row.
						childItems.add(0,noTitleData);
						mRecommandRetainGarbageSize += item.size;
						vestigeFileMap.put(noTitleData.hashCode, tmp);
						noTitleData.optimizeSize += item.size;
					}
					 updateTotalScore(item.size);
				}
           }
			// A package with no positive-size items produces no parent at all.
			if (childItems.size() > 0) {
				if(childItems.size()>1){
					compareShowItem(childItems);
				}
				pData.setChildItems(childItems);
				pChildItems.add(pData);
			}
		}

		// Parents are sorted by their summed size.
		compareShowItem(pChildItems);
        updateListViewItem(LIST_ITEM_RECOMMAND_RETAINED_INDEX,
				getString(R.string.propose_to_retain),
				mRecommandRetainGarbageSize, pChildItems);
		// Marks the retained stage done.
		mCurrentScannedStatus +=SCANED_STATUS_RETAINED_GARBAGE_SCANNED;
	}
	/**  应用表层垃圾 app gabarge*/
	protected void loadAppGarbage() {
		// Both are cleared so a repeat call does not duplicate entries.
		vestigeFileList.clear();
		mOffCacheMap.clear();
		if(SystemUtil.isSdCardMounted()){
			// The interrupt flag is reset before scanning. Without a mounted SD card the list
			// stays empty, and the app, uninstall and retained groups all end up empty.
			OptimizeDataManager.setInterupt(false);
			vestigeFileList.addAll(OptimizeDataManager.doVestFileScan(this));
		}
		mTotalAppGabageSize = 0;
		// 初始化垃圾数据List
		SystemOptimizeItemBaseModel data = null;
		ArrayList<SystemOptimizeItemBaseModel> childItems = new ArrayList<SystemOptimizeItemBaseModel>();
		for (VestigeFileItem elem : vestigeFileList) {
			// 获取缓存文件
			if (!elem.vestigerResult.isEmpty()) {
				for (VestigerResult v : elem.vestigerResult) {
					// Retained files of any package, installed or not, with files and a positive
					// rfileSize go to mOffCacheMap for the retained group.
					if (v.retainFiles.size() > 0 && v.rfileSize > 0) {
						OffCacheItem item = new OffCacheItem();
						item.pname = elem.filePackage;
						item.name = v.TypeName;
						item.softName = elem.name;
						item.size = v.rfileSize;
						item.pathDir = v.filePath;
						item.cacheItemList.addAll(v.retainFiles);
						
						addOffCacheMap(elem.filePackage,item);
					}
				}

				// 已安装时的应用垃圾
				if (elem.fileSize > 0 && elem.install == 1) {
					data = new SystemOptimizeItemBaseModel(elem.desc,
							elem.fileSize);
					data.pname = elem.filePackage;
					data.groupPosition = LIST_ITEM_APP_GARBAGE_INDEX;
					mTotalAppGabageSize += elem.fileSize;
					updateTotalScore(elem.fileSize);
					updateSuggestScore(elem.fileSize);
					data.setChecked(true);
					// 获取残留文件优化数据List
					 List<SystemOptimizeItemBaseModel> grandchildItems = new ArrayList<SystemOptimizeItemBaseModel>();
					 
					 // The same machine-result rule as in the uninstall loader: all names empty
					 // and nothing checked means the results are merged into one.
					 boolean isMachine=true;
			// 如果VestigerResult 中的名字均不存在或为空 且没有选中 则认为是机器识别结果 将其作为一个整体item
					 VestigerResult oneResult = null;
					    for(VestigerResult vr : elem.vestigerResult){
					    	if(!TextUtils.isEmpty(vr.name)||vr.checked){
					    		isMachine=false;
					    		break;
					    	}
					    }

						// Unlike the uninstall loader, child titles are used as they are, and the
						// row's hashCode is set only when a merged result exists.
						for (VestigerResult v : elem.vestigerResult) {
							if(v.fileSize>0){
								if(isMachine){
				        		   if(oneResult==null){
				        			   oneResult=v;
				        		   }else{
				        			   oneResult.cfiles.addAll(v.cfiles);
				        		   }
				        		   continue;
				        		}
							SystemOptimizeItemBaseModel cData = new SystemOptimizeItemBaseModel(
									v.name, v.fileSize);
							cData.pname = elem.filePackage;
							cData.setChecked(v.checked);
							cData.setGroupIndex(LIST_ITEM_APP_GARBAGE_INDEX);
							cData.setParentItem(data);
							grandchildItems.add(cData);
							cData.hashCode = v.hashCode();
							vestigeFileMap.put(v.hashCode(), v);
							}
		                }
						
					if(grandchildItems.size()>0){
						if(grandchildItems.size()>1){
							compareShowItem(grandchildItems);
						}
						data.setChildItems(grandchildItems);
					}
					// A merged row is keyed to oneResult so the cleaner can find its files; it
					// also goes to the front before the size sort.
					if(oneResult!=null){
				    	data.hashCode = oneResult.hashCode();
						vestigeFileMap.put(data.hashCode, oneResult);
						childItems.add(0,data);
				    }else{
				    	childItems.add(data);
				    }

				}
			}
		}
	    // Sorted largest first before being stored.
	    compareShowItem(childItems);
	    updateListViewItem(LIST_ITEM_APP_GARBAGE_INDEX,
				getString(R.string.junk_cache),
				mTotalAppGabageSize, childItems);
		// Marks the app stage done.
		mCurrentScannedStatus +=SCANED_STATUS_APP_GARBAGE_SCANNED;
	}
	
	/** 获取广告垃圾 ad gabarge */
	protected void loadAdGarbage() {
		// Ad junk is scanned only when the SD card check passes; otherwise the group ends cleared.
		if (OptimizeDataManager.isSDcardExit()) {
			OptimizeDataManager.loadAdPlatformGarbage(getApplicationContext());
			HashMap<String, AdGarbageItem> adGabargeMap = OptimizeDataManager.getAdGabargeMap();
			Set<Map.Entry<String, AdGarbageItem>> adGarbageSet = adGabargeMap.entrySet();
			SystemOptimizeItemBaseModel data = null;
			ArrayList<SystemOptimizeItemBaseModel> childItems = new ArrayList<SystemOptimizeItemBaseModel>();
			for (Map.Entry<String, AdGarbageItem> item : adGarbageSet) {
				AdGarbageItem adGarbage = item.getValue();
				Log.d(TAG, "loadAdGarbage -------" + item.getKey() + " == " + adGarbage);
				data = new SystemOptimizeItemBaseModel(
						adGarbage.getName(), adGarbage.size);
				// The row takes the AdGarbageItem's hashCode. doCleaningAdGarbage finds the entry
				// again with String.valueOf of that value.
				data.hashCode = adGarbage.hashCode;
				// Ad rows start checked and each adds to both the total and the suggested size.
				data.setChecked(true);
				data.groupPosition = LIST_ITEM_AD_GARBAGE_INDEX;
				childItems.add(data);
				updateTotalScore(adGarbage.size);
				updateSuggestScore(adGarbage.size);
			}
			//更新广告垃圾
			mTotalAdGarbageSize = OptimizeDataManager.getAdGabargeSize();
			updateListViewItem(LIST_ITEM_AD_GARBAGE_INDEX,
					getString(R.string.ads_junk),
					mTotalAdGarbageSize, childItems);
			// Marks the ad stage done.
			mCurrentScannedStatus +=SCANED_STATUS_AD_GARBAGE_SCANNED;
		}
	}

	/**
	 * 更新索引指定的列表项的数据，
	 * @param index 更新条目的索引
	 * @param title 条目的标题
	 * @param garbageSize 垃圾的大小
	 * @param childItems 更新的子list数据
	 */
	private void updateListViewItem(int index, String title, long garbageSize,
			ArrayList<SystemOptimizeItemBaseModel> childItems) {
		// 更新整个列表
		if (garbageSize == 0) {
			// Called from the scan thread. A zero size marks the group cleared and stores no rows,
			// so the rows a loader built are discarded and isHeaderItemClickable later returns
			// false.
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					index, title,
					null,
					LIST_ITEM_CLEARED_STATUS);
		} else {
			// A non-zero size shows the formatted size and stores the rows, which lets the group
			// expand after the scan.
			mPinnedHeaderExpandableListViewAdapter.updateHeadItemByItemIndex(
					index, title,
					SystemUtil.dataFormat(garbageSize),
					LIST_ITEM_SCANED_WITH_GARBAGE_STATUS);
			// 更新内容子列表数据
			mPinnedHeaderExpandableListViewAdapter.setDataListToListView(index,
					childItems);
		}
		// Posts a refresh, because the adapter changed off the main thread.
		handler.sendEmptyMessage(MSG_UPDATE_EXPANDABLE_LIST_DATA_CHANGE);
	}
	/**
	 * 按优化大小从大到小排序
	 */
	private void compareShowItem(List<SystemOptimizeItemBaseModel> pChildItems) {
		// Sorts in place, largest first. For example, sizes 3, 8 and 5 MB become 8, 5, 3; equal
		// sizes keep their order, since Collections.sort is stable.
		Collections.sort(pChildItems, new Comparator<SystemOptimizeItemBaseModel>()
		{
			@Override
			public int compare(SystemOptimizeItemBaseModel lo,SystemOptimizeItemBaseModel ro)
			{
				// Only the sign of the difference is returned, as minus one, zero or one.
				float result = ro.getOptimizeSize() - lo.getOptimizeSize();
				if (result > 0)
				{
					result = 1;
				}
				else if (result < 0)
				{
					result =  -1;
				}
				else
				{
					result = 0;
				}
				return (int)result;
			}
		});
	}

	private void initListItemData() {
		// Builds six headers in index order, matching the LIST_ITEM index constants.
		ArrayList<GarbageCleanItem> items = new ArrayList<GarbageCleanItem>();
		// The first four groups start with select-all on; the retained and large-file groups start
		// with it off.
		GarbageCleanItem item1 = new GarbageCleanItem(LIST_ITEM_SYSTEM_GARBAGE_INDEX,
				getString(R.string.system_junk_file), "", true);
		GarbageCleanItem item2 = new GarbageCleanItem(LIST_ITEM_APP_GARBAGE_INDEX,
				getString(R.string.junk_cache), "",	true);
		GarbageCleanItem item3 = new GarbageCleanItem(LIST_ITEM_AD_GARBAGE_INDEX,
				getString(R.string.ads_junk), "", true);
		GarbageCleanItem item4 = new GarbageCleanItem(LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX,
				getString(R.string.uninstall_residual), "", true);
		GarbageCleanItem item5 = new GarbageCleanItem(LIST_ITEM_RECOMMAND_RETAINED_INDEX,
				getString(R.string.propose_to_retain), "", false);
		GarbageCleanItem item6 = new GarbageCleanItem(LIST_ITEM_LARGE_FILE_INDEX,
				getString(R.string.big_file_junk), "", false);

		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		items.add(item5);
		items.add(item6);

		// 更改分组的点击事件，监听不让展开和收起
		disableOrEnableExpandableListViewGroupClickable(expandableListView, true);
		// Before the adapter exists, group clicks are blocked for the whole scan; onLoadFinished
		// installs the listener that allows expanding.
		mPinnedHeaderExpandableListViewAdapter = new KingsPinnedHeaderExpandableListViewAdapter(
				this);
		mPinnedHeaderExpandableListViewAdapter.setItemHeaders(items);

		// 设置固定头部组View
		// 顶层Group的布局
		LinearLayout top_group = (LinearLayout) findViewById(R.id.top_group);
		// The pinned header reuses the title, icon, size text and checkbox views of the top_group
		// layout.
		TextView top_group_tv_title = (TextView) top_group
				.findViewById(R.id.tv_group_title);
		ImageView top_group_img_icon = (ImageView) top_group
				.findViewById(R.id.img_group_icon);
		// 顶层Group中显示垃圾大小的
		TextView tv_group_desc = (TextView) top_group
				.findViewById(R.id.tv_group_desc);
		// 顶层Group中的保留的Checkbox
		CheckBox  list_item_group_selectall = (CheckBox) top_group
				.findViewById(R.id.list_item_group_selectall);
		// 顶层Group中的父容器布局
		View list_item_group_selectall_container = top_group
				.findViewById(R.id.list_item_group_selectall_container);
		
		// The pinned list also receives the scan status view and the push-up view, and uses
		// R.drawable.icon_open for its icon.
		mPinnedHeaderExpandableListView = new KingsPinnedHeaderExpandableListView(
				expandableListView, mPinnedHeaderExpandableListViewAdapter,
				top_group, top_group_tv_title, list_item_group_selectall_container, 
				top_group_img_icon, tv_group_desc, 
				list_item_group_selectall, 
				R.drawable.icon_open, lay_scan_status_view, mPushUpListView);
		// 设置图片下载器，这样固定头部部分就会进行图标显示
		mPinnedHeaderExpandableListView.setImageFetcher(mImageFetcher);

		// 设置监听器
		mPinnedHeaderExpandableListView
				.setPinnedHeaderExpandableListViewListener(this);
		// 设置图片下载器，这样列表中部分就会进行图标显示
		mPinnedHeaderExpandableListViewAdapter.setImageFetcher(mImageFetcher);
	}

	/***展开**/
	@Override
	public void onGroupExpand(int groupPosition) {
		// 更新状态,由关闭变为展开
		mPinnedHeaderExpandableListViewAdapter.updateHeadItemExpanderByItemIndex(groupPosition, true);
	}

	/**折叠**/
	@Override
	public void onGroupCollapse(int groupPosition) {
		// 更新状态,由展开变为关闭
		mPinnedHeaderExpandableListViewAdapter.updateHeadItemExpanderByItemIndex(groupPosition, false);
	}

	
	/** 设置分组的点击事件，决定分组是否可以展开***/
	private void disableOrEnableExpandableListViewGroupClickable(
			ExpandableListView elv, final boolean isNotExpandable) {
		// Returning true consumes the click, which stops the list's own expand and collapse.
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {
				// While the scan runs, every group click is consumed.
				if (isNotExpandable) {
					return isNotExpandable;
				} else {
					GarbageCleanItem item = mPinnedHeaderExpandableListViewAdapter
							.getGroup(groupPosition);
					KgLog.d("wtf", "onGroupClick,item.status=" + item.status);
					// Groups that are not in the with-garbage status are ignored, which covers
					// cleared groups and the system group.
					if (item.status != LIST_ITEM_SCANED_WITH_GARBAGE_STATUS) {
						return true;
					}
				}
				// When a collapsed group is about to open and the push-up header is still showing,
				// the push-up view first snaps to screen 1.
				if (!mPushUpListView.isHeaderHidden()
						&& !expandableListView.isGroupExpanded(groupPosition)) {
					mPushUpListView.snapToScreen(1);
				}
				// Returning false lets the list collapse an expanded group itself; onGroupCollapse
				// then updates its header.
				if (expandableListView.isGroupExpanded(groupPosition)) {
					return false;
				}
				// Only one group is open at a time; -1 means no group is open.
				int openedGroup = mPinnedHeaderExpandableListView
						.getOpenedGroup();
				if (openedGroup != -1
						&& !expandableListView.isGroupExpanded(groupPosition)) {
					expandableListView.collapseGroup(openedGroup);
				}
				expandableListView.expandGroup(groupPosition);
				// The scroll to the opened group is posted 100 ms later, and the list stays
				// disabled until that message enables it again.
				Message msg = handler.obtainMessage(MSG_HANDLE_GROUP_EXPAND);
				msg.arg1 = groupPosition;
				handler.sendMessageDelayed(msg, 100);
				expandableListView.setEnabled(false);
				return true;
			}
		});
	}


	/**
	 * 清理完成后，用来展示完成界面的
	 */
	private void initSecondViews() {
		// Fills the success layout that showSuccessView has just set.
		View parentView = findViewById(R.id.container1);
		MyTitleView mTitlteView = (MyTitleView)parentView.findViewById(R.id.title_bar);
		mTitlteView.setTitleText(getString(R.string.gar_junk_clean));
		TextView mMemorySizeText = (TextView) parentView
				.findViewById(R.id.text_memory_size);
		String data = SystemUtil.dataFormat(mSelectedGarbageSize);
		// A zero selection shows the no-junk text; this is the case when checkNoGarbage found
		// nothing.
		if (mSelectedGarbageSize == 0) {
			mMemorySizeText.setText(getString(R.string.gar_no_junk));
		} else {
			String text = getString(R.string.clean_for_you) + " " + data + " "
					+ getString(R.string.gar_junkname);
			// The size is enlarged and coloured over data.length() characters, from a fixed offset
			// that depends on whether the language is zh. For example, a size text of six
			// characters at offset 12 covers characters 12 to 17.
			Locale locale = this.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			SpannableString msp = new SpannableString(text);
			if (language.equalsIgnoreCase("zh")) {
				msp.setSpan(new RelativeSizeSpan(1.2f), 6,
						6 + data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(Color.parseColor("#00bb72")), 6,
						6 + data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				msp.setSpan(new RelativeSizeSpan(1.2f), 12,
						12 + data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(Color.parseColor("#00bb72")), 12,
						12 + data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mMemorySizeText.setText(msp);
		}

		TextView onKeyButton = (TextView) parentView
				.findViewById(R.id.btn_onekey_clear);
		onKeyButton.setText(getString(R.string.task_finish));
		onKeyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent toMainPager = new Intent(GarbageCleanActivity.this,
						MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity, and this activity then finishes.
				toMainPager.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toMainPager);
				finish();
			}
		});

	}

	/**
	 * 清理功能函数-系统垃圾-应用的缓存-卸载残留-广告垃圾等等
	 */
	private void doOneKeyOptimize() {
		// One worker thread runs the cleaners in a fixed order; their return values are not used.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				quickClearSystemGarbage();
				doCleanAppGarbage();
				doCleaningAdGarbage();
				doCleaningUninstalVet();
				doCleanningRecommandRetained();
				doCleaningLargeFile();
			}
		}).start();
		
	}
	/**系统垃圾**/
	private long quickClearSystemGarbage() {
		// System junk is cleaned as a whole, with no per-row choice.
		OptimizeDataManager.clearnCrash(getApplicationContext());
		OptimizeDataManager.clearSoftCache();
		return OptimizeDataManager.mSorfCacheSize;
	}
	/**广告垃圾***/
	private void doCleaningAdGarbage() {
		// Only checked ad rows are used. Each is found in the manager's map by String.valueOf of
		// its hashCode, its paths are deleted, and its path list is emptied.
		ArrayList<SystemOptimizeItemBaseModel> parentList = mPinnedHeaderExpandableListViewAdapter.getExpendData(LIST_ITEM_AD_GARBAGE_INDEX);
		if (parentList == null)
			return;
		SystemOptimizeItemBaseModel model = null;
		HashMap<String, AdGarbageItem> mAdGarbageMap = OptimizeDataManager.getAdGabargeMap();
		AdGarbageItem ad;
		for (int i = 0; i < parentList.size(); i++) {
			model = parentList.get(i);
			if (model.isChecked()) {
					ad = mAdGarbageMap.get(String.valueOf(model.hashCode));
					ArrayList<String> list = ad.adItemList;
					if (list != null && list.size() > 0) {
						for (int j = 0; j < list.size(); j++) {
							String path = list.get(j);
							OptimizeDataManager.deleteFileFromPath(path);
						}
						list.clear();
					}
				}
		}
		// The whole ad map is cleared afterward, unchecked entries included.
		mAdGarbageMap.clear();
    }
	
    /**
     * Deletes every ad entry regardless of selection and returns the sum of their getSize values.
     */
    private long quickClearAdGarbage() {
  		long size = 0;
  		HashMap<String, AdGarbageItem> mAdGarbageMap = OptimizeDataManager.getAdGabargeMap();
  		Iterator<String> iterator = mAdGarbageMap.keySet().iterator();
  		int num = mAdGarbageMap.size();
  		String key;
  		AdGarbageItem ad;
  		if(num>0){
  		 while (iterator.hasNext()) {
  				key = iterator.next();
  				ad = mAdGarbageMap.get(key);
  				size+=ad.getSize();
  				// 删除广告垃圾的文件
  				ArrayList<String> list = ad.adItemList;
  				if (list != null && list.size() > 0) {
  					KgLog.i("ydy", "onListItemClick list==" + list.size());
  					for (int i = 0; i < list.size(); i++) {
  						String path = list.get(i);
  						OptimizeDataManager.deleteFileFromPath(path);
  					}
  					list.clear();
  				}
  			}
  		mAdGarbageMap.clear();
  		}
  		return size;
  	}
    /***大文件垃圾**/
    private long doCleaningLargeFile(){
    	// Only checked rows are deleted, each found in largeFileMap by the row's hashCode.
    	long largeFileSize = 0;
    	ArrayList<SystemOptimizeItemBaseModel> parentList = mPinnedHeaderExpandableListViewAdapter.getExpendData(LIST_ITEM_LARGE_FILE_INDEX);
		if (parentList == null)
			return 0;
		SystemOptimizeItemBaseModel model = null;
		LargeFileItem item;
		for (int i = 0; i < parentList.size(); i++) {
			model = parentList.get(i);
			if (model.isChecked()) {
					item = (LargeFileItem) largeFileMap.get(model.hashCode);
					largeFileSize += item.size;
					if (item != null) {
						OptimizeDataManager.deleteFileFromPath(item.path);
					}
				}
		}
		// Afterward LoadDataManager.deleteSeriaFile is called with the large-file key.
		LoadDataManager.deleteSeriaFile(LoadDataManager.FSKEY_LARGEFILEGARGE);
		return largeFileSize;
    }
    /**推荐保留**/
    private long doCleanningRecommandRetained(){
    	// The parent's check state is ignored and only checked children are deleted. Every parent
    	// has children, because loadRecommandRetained only keeps parents that have some.
    	long recommandRetainedGarbageSize = 0;
		ArrayList<SystemOptimizeItemBaseModel> list = mPinnedHeaderExpandableListViewAdapter.getExpendData(LIST_ITEM_RECOMMAND_RETAINED_INDEX);
		if (list == null)
			return 0;
		SystemOptimizeItemBaseModel model;
		SystemOptimizeItemBaseModel childModel;
		List<SystemOptimizeItemBaseModel> secondList;
		for (int i = 0; i < list.size(); i++) {
			model = list.get(i);
			// 获取子文件ITEM数据并遍历删除
			secondList = model.getChildItems();
			for (int j = 0; j < secondList.size(); j++) {
				childModel = secondList.get(j);
				if (childModel.isChecked()) {
					// Each child is wrapped on its own, so a failure on one child, a failed cast
					// included, does not stop the rest.
					try {
						OffCacheItem data = (OffCacheItem) vestigeFileMap.get(childModel.hashCode);
						if (data != null) {
							List<String> paths = data.cacheItemList;
							KgLog.d("rec", "doCleanningRecommandRetained ------ : " + paths);
							// The returned value sums the sizes of the entries that were found.
							recommandRetainedGarbageSize += data.size;
							OptimizeDataManager.deleteFilesFrom(paths);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
		}
		return recommandRetainedGarbageSize;
    }
    
	/**
	 * 删除卸载残留
	 */
	private long doCleaningUninstalVet() {
		// The parent's check state counts only for a row without children; otherwise only checked
		// children are deleted. Map values may be a single VestigerResult or a list of them.
		// deleteCommonVestigeResult runs once, only when hasVestFileList is true and something was
		// deleted.
		ArrayList<SystemOptimizeItemBaseModel> parentList = mPinnedHeaderExpandableListViewAdapter.getExpendData(LIST_ITEM_UNINSTALL_VESTIGITAL_INDEX);
		if (parentList == null) {
			return 0;
		}
		SystemOptimizeItemBaseModel model = null;
		SystemOptimizeItemBaseModel childModel = null;
		List<SystemOptimizeItemBaseModel> list ;
		VestigerResult v;
		long l=0;
		Object object;
		boolean hasCommonResult = OptimizeDataManager.hasVestFileList();
		List<VestigerResult> deleted=null;
		KgLog.d("app", "doCleaningUninstalVet: ------- hasCommonResult: " + hasCommonResult);
		
		// The deleted list is only built when common results exist; it only decides whether
		// deleteCommonVestigeResult runs.
		if (hasCommonResult) {
			deleted = new ArrayList<VestigerResult>();
		}
		for (int i = 0; i < parentList.size(); i++) {
			model = parentList.get(i);
			// 不判断父项是否选中，直接遍历子项
			// 获取子文件ITEM数据并遍历删除
				list = model.getChildItems();
				if(list == null || list.size() <= 0){
					// A row of merged machine results has no child rows: it is cleaned itself.
					list = Collections.singletonList(model);
				}
			for (int j = 0; j < list.size(); j++) {

				childModel = list.get(j);
				if (childModel.isChecked()) {
					// 删除文件
					object = vestigeFileMap.get(childModel.hashCode);
					if(object!=null){
					
					if(object instanceof VestigerResult){
						v=(VestigerResult) object;
						OptimizeDataManager.deleteFilesFrom(v.cfiles);
						l = v.fileSize;
							KgLog.d("app", "doCleaningUninstalVet: ------VestigerResult --- 1 ------ name: " + v.name + " ;cfiles: " + v.cfiles);
							if (hasCommonResult) {
								deleted.add(v);
							}
					}else{
						@SuppressWarnings("unchecked")
						List<VestigerResult> results = (List<VestigerResult>) object;
						for(int k = 0;k<results.size();k++){
							v = results.get(k);
							OptimizeDataManager.deleteFilesFrom(v.cfiles);
							KgLog.d("app", "doCleaningUninstalVet: ------VestigerResult ---2 ------ name: " + v.name + " ;cfiles: " + v.cfiles);
							l = v.fileSize;
							if (hasCommonResult) {
								deleted.add(v);
							}
						}
					}
					}
				}
			}
		}
		if (hasCommonResult && !deleted.isEmpty()) {
			OptimizeDataManager.deleteCommonVestigeResult(this);
		}
		return l;
	}

    /**应用表层垃圾**/
	private long doCleanAppGarbage() {
		// Same rules as the uninstall cleaner: checked children (or a checked row without any),
		// either value type, and a single common-result delete at the end.
		ArrayList<SystemOptimizeItemBaseModel> parentList = mPinnedHeaderExpandableListViewAdapter.getExpendData(LIST_ITEM_APP_GARBAGE_INDEX);
		// Nothing to clean when the app group has no rows.
		if (parentList == null) {
			return 0;
		}
		SystemOptimizeItemBaseModel model = null;
		SystemOptimizeItemBaseModel childModel = null;
		List<SystemOptimizeItemBaseModel> list;
		VestigerResult v;
		long l=0;
		// The common-result delete runs at most once, after all rows are handled.
		boolean hasCommonResult = OptimizeDataManager.hasVestFileList();
		List<VestigerResult> deleted=null;
		
		if (hasCommonResult) {
			deleted = new ArrayList<VestigerResult>();
		}
		for (int i = 0; i < parentList.size(); i++) {
			model = parentList.get(i);
			// 不判断父项是否选中，直接遍历子项
			// 获取子文件ITEM数据并遍历删除
				list = model.getChildItems();
				if(list == null || list.size() <= 0){
					// A row of merged machine results has no child rows: it is cleaned itself.
					list = Collections.singletonList(model);
				}
			for (int j = 0; j < list.size(); j++) {

				childModel = list.get(j);
				if (childModel.isChecked()) {
					// 删除文件
					Object object = vestigeFileMap.get(childModel.hashCode);
					if(object!=null){
					if(object instanceof VestigerResult){
						// A single result comes from a merged row or a child row.
						v = (VestigerResult) object;
						l = v.fileSize;
						OptimizeDataManager.deleteFilesFrom(v.cfiles);
							if (hasCommonResult) {
								deleted.add(v);
							}
					}else{
						// A List value is the whole result list stored under a row's hashCode.
						@SuppressWarnings("unchecked")
						List<VestigerResult> results = (List<VestigerResult>) object;
						for(int k = 0;k<results.size();k++){
							v = results.get(k);
							l = v.fileSize;
							OptimizeDataManager.deleteFilesFrom(v.cfiles);
							KgLog.e("app", "doCleanningRemnantFiles list !!! size==" + v.cfiles.size());
							if (hasCommonResult) {
								deleted.add(v);
							}
						}
					}
					}
				}
			}
		}
		
		// This runs on the cleaning thread, so the list is refreshed through the handler.
		handler.sendEmptyMessage(MSG_UPDATE_EXPANDABLE_LIST_DATA_CHANGE);

		if (hasCommonResult && !deleted.isEmpty()) {
			OptimizeDataManager.deleteCommonVestigeResult(this);
		}
		return l;
	}
	
	private void initViews() {
		// The title bar comes first, then the list and top panels that setHeaderViewBackgroud
		// needs, then the bottom button.
		initTilteBar();
		initListView();
		initBottomBar();

		// 改变背景
		setHeaderViewBackgroud(getResources().getColor(R.color.bg_green));
	}

	private void initBottomBar() {
		// 底部框
		btn_onekey_clear = (TextView) findViewById(R.id.btn_onekey_clear);
	}

	private void initListView() {
		// 垃圾点击列表
		mParentView = findViewById(R.id.garbage_clean_container);
		mPushUpListView = (KingsPushUpListView) findViewById(R.id.pushlistview);
		// The top status and score panels are looked up inside the push-up view, not the whole
		// layout.
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		
		//top-status-layout
		lay_scan_status_view = (SystemOptimizeSanStatusView) mPushUpListView
				.findViewById(R.id.lay_scan_status_view);
		//top-score-layout
		lay_top_score_panel = (SystemOptimizeTopScoreView) mPushUpListView
				.findViewById(R.id.lay_top_score_panel);
		
	}

	private void initTilteBar() {
		// title
		myTitleView = (MyTitleView) findViewById(R.id.title_bar);
		// The menu button in the title bar opens GarbageCleanSettings.
		myTitleView.setTitle(R.string.btn_main_page_cleaner);
		myTitleView.setMenuVisibility(View.VISIBLE);
		myTitleView.setMenuImageResource(R.drawable.btn_menu_setting);
		myTitleView.setMenuKeyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GarbageCleanActivity.this, GarbageCleanSettings.class);
				startActivity(i);
			}
		});
	}

	/**
	 * 设置头部的背景色
	 */
	private void setHeaderViewBackgroud(int color) {
		// The same colour goes on the container and both top panels, so the whole header changes
		// colour together.
		mParentView.setBackgroundColor(color);
		lay_scan_status_view.setBackgroundColor(color);
		lay_top_score_panel.setBackgroundColor(color);
	}

	/**
	 * Used by the image getter to load app icons by package name.
	 */
	PackageManager mPm;

	private void initImageCache() {
		mPm = getPackageManager(); // init image cache

		// 缓存图片的参数
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "thumbs");
		// Memory cache only; the disk cache is turned off.
		cacheParams
				.setMemCacheSizePercent(ImageCache.ImageCacheParams.DEFAULT_MEM_CACHE_PERCENT);
		cacheParams.diskCacheEnabled = false;
		// The ImageFetcher takes care of loading images into our ImageView
		mImageFetcher = new ImageFetcher(this, getResources()
				.getDimensionPixelSize(R.dimen.common_software_list_item_icon));
		mImageFetcher.setLoadingImage(R.drawable.ic_launcher);
		mImageFetcher.addImageCache(cacheParams);
		// getBitmap always returns null, so icons come from getDrabable.
		ImageFetcher.ImageGetter getter = new ImageFetcher.ImageGetter() {

			@Override
			public Bitmap getBitmap(String key) {
				return null;
			}

			@Override
			public Drawable getDrabable(String key) {
				Drawable icon = null;
				try {
					// The key is a package name. An unknown package makes getApplicationInfo
					// throw, and the catch then returns a null icon; this app's own package gets
					// clean_icon.
					ApplicationInfo mApplicationInfo = mPm
							.getApplicationInfo(key, 0);
					if (key.equals(getApplicationContext().getPackageName())) {
						icon = getResources().getDrawable(R.drawable.clean_icon);
					} else if (mApplicationInfo != null) {
						icon = SystemUtil.resizeDrawable(
								mApplicationInfo.loadIcon(mPm), SystemUtil.DRAWABLE_SIZE_TYPE_TWO);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return icon;
			}

		};

		// Installed after addImageCache, so both the list rows and the pinned header load icons
		// through this getter.
		mImageFetcher.setImageGetter(getter);
	}

	/**
	 * ExpandableListView使用的数据封装类
	 */
	public static final class GarbageCleanItem {
		// 索引
		public int  groupIndex;
		// 标题
		public String title;
		// 内存描述
		public String sizeStr;
		// 展开 true展开 false折叠
		public boolean expanded = false;
		// 状态
		public int status = LIST_ITEM_SCANNING_STATUS;
		// 是否全部选中 true 全选
		public boolean selectall = false;
		// 部分子项选中 true 选中 false未选中 当子项部分选中是true
		public boolean partChildChecked = false;

		/**
		 * Header data for one group: the constructor sets only the index, title, size text and
		 * select-all flag. status starts as scanning until a loader or onLoadFinished changes it.
		 */
		public GarbageCleanItem(int groupIndex, String title,
				String sizeDesc, boolean selectall) {
			this.groupIndex = groupIndex;
			this.title = title;
			this.sizeStr = sizeDesc;
			this.selectall = selectall;
		}
	}
	/**
	 * States for currentStatus.
	 */
	private static enum GarbageCleanStatus {
		SCANNING, SCANNED, CLEANNING, CLEANED
	}
}

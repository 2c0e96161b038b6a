/*
 * Scans the running processes on a background thread, picks which ones to offer for clearing using
 * built-in and user black and white lists, and shows them in a checkable list with icons and
 * memory sizes. Worker threads never touch views; they post message codes to mHandler, which
 * updates the header, the list and the clean button on the main thread. loadList is the shared
 * scan result: scans replace it, while the adapter keeps its own copy for display and taps. The
 * clean button acts only once a scan has finished, kills the checked packages on another thread
 * and swaps the screen to a summary of the memory freed.
 */
package com.renvevia.kingscleanmaster.activities;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.data.UserCountHabit;
import com.renvevia.kingscleanmaster.imagecache.ImageCache;
import com.renvevia.kingscleanmaster.imagecache.ImageFetcher;
import com.renvevia.kingscleanmaster.imagecache.Utils;
import com.renvevia.kingscleanmaster.service.StorageMonitorService;
import com.renvevia.kingscleanmaster.util.MyLog;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.renvevia.kingscleanmaster.view.MyTitleView;
import com.renvevia.kingscleanmaster.view.menu.PopuItem;
import com.renvevia.kingscleanmaster.view.menu.PopuJar;
import com.belvanex.sdks.data.KingsDetailProcess;
import com.belvanex.sdks.data.KingsMemoryStatus;
import com.belvanex.sdks.data.KingsPackagesInfo;
import com.belvanex.sdks.data.KingsTaskInfoDb;
import com.belvanex.sdks.data.KingsTaskList;
import com.belvanex.sdks.data.KingsUserBlackWhiteDb;
import com.belvanex.sdks.optimize.KgLog;
import com.belvanex.sdks.optimize.KingsOptimizeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CleanTaskActivity extends ListActivity {
    /**
     * Message codes for mHandler; background threads post them so that every view change runs on
     * the main thread.
     */
    private static final int MSG_INIT_VEIW = 1;
    private static final int MSG_REFRESH_ADAPTER = 2;
    private static final int MSG_CLEAN_FINISH = 3;
    private static final int MSG_SHOW_TOAST = 4;
    private static final int MSG_INIT_LOAD_FINISHED = 5;
    /**
     * Replaced rather than cleared on each scan: first by a synchronized list that
     * addDetailProcess fills, then by the sorted result.
     */
    List<KingsDetailProcess> loadList = new ArrayList<KingsDetailProcess>();
    private ImageFetcher mImageFetcher;
    PackageManager pm;

    TextView listTitle;
    TextView progress_number;
    TextView clean_task_used_text;
    TextView clean_task_all_text;
    TextView mMemorySizeText;
    TextView mMemoryPercentText;
    View topView;
    MyTitleView mTitlteView;
    /**
     * False while a scan runs; the clean button ignores clicks until it is true, so it never sums
     * a half-built list.
     */
    boolean isLoadedOk = false;
    /**
     * Filled by loadData before the scan starts, and read by the MSG_INIT_VEIW header and by
     * initSecondViews.
     */
    private long mRawUsedSize;
    private long mRawTotalSize;
    View oneKeycleanView;
    ListView mListView;
    TextView mEmptyText;
    /**
     * Package names to skip in a scan, refilled each scan with home launchers and input methods;
     * the value is only a tag.
     */
    Map<String, String> filterfMap = new HashMap<String, String>();
    TextView notifiText;
    TextView oneKeyButton;
    /**
     * Sum in KB of the checked entries, set by the clean button just before the summary screen
     * reads it.
     */
    long totalSize;

    /**
     * Called when a scan finishes and after each tap, so the button label always matches the
     * current checks.
     */
    private void refreshBottomView() {
        // The sum is in KB, so it is scaled ×1024 to bytes for dataFormat. For example, 2048 KB is
        // 2097152 bytes. It is taken from the adapter's copy, which a rescan leaves alone.
        double totalCheckedSize = 0;
        Iterator<KingsDetailProcess> iter = mAdapter.list.iterator();

        while (iter.hasNext()) {
            KingsDetailProcess db = iter.next();
            if (db.isChecked()) {
                totalCheckedSize += db.getMemory_size();
                Log.i("ydy", "pname==" + db.getPackageName());
            }
        }
        Log.i("data", "totalCheckedSize==" + totalCheckedSize);

        oneKeyButton.setText(Html.fromHtml(getString(R.string.one_key_clean) + "( <font color=\"#ffffff\">"
                + SystemUtil.dataFormat(totalCheckedSize * 1024) + "</font> )"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.cleantask_view);
        super.onCreate(savedInstanceState);
        // initViews must run first because initImageCache attaches a scroll listener to mListView.
        // The image fetcher must exist before loadData, because the first refresh message can
        // build the adapter, and its getView uses the fetcher.
        initViews();
        initImageCache();
        loadData();
        // Starts StorageMonitorService with the clean_rom_over_notification extra set to true, and
        // records a usage count for this page.
        cleanRomOverNotification();
        UserCountHabit.setUserCount(this, UserCountHabit.DESK_PAGE_TASKCLEAN);
    }

    private void cleanRomOverNotification() {
        Intent i = new Intent(this, StorageMonitorService.class);
        i.putExtra("clean_rom_over_notification", true);
        startService(i);
    }

    /**
     * Runs after the layout has been swapped to clean_success_view, so every view is looked up
     * again in the new layout. oneKeyButton is also reassigned, to that layout's button.
     */
    private void initSecondViews() {
        View parentView = findViewById(R.id.container1);
        mTitlteView = (MyTitleView) parentView.findViewById(R.id.title_bar);
        mTitlteView.setTitleText(getString(R.string.btn_main_page_rom_booster));

        mMemorySizeText = ((TextView) parentView.findViewById(R.id.text_memory_size));
        // totalSize is in KB, so it is scaled to bytes first. For example, 51200 KB becomes
        // 52428800 bytes before formatting.
        String data = SystemUtil.dataFormat(totalSize * 1024);
        String text = getString(R.string.clean_for_you) + " " + data + " " + getString(R.string.memory_size);
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        SpannableString msp = new SpannableString(text);

        // The highlight starts at a fixed character offset picked by the locale's language, 6 for
        // zh and 12 otherwise, and spans the formatted size's length.
        if (language.equalsIgnoreCase("zh")) {
            msp.setSpan(new RelativeSizeSpan(1.2f), 6, 6 + data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#00bb72")), 6, 6 + data.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            msp.setSpan(new RelativeSizeSpan(1.2f), 12, 12 + data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#00bb72")), 12, 12 + data.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        mMemorySizeText.setText(msp);

        mMemoryPercentText = ((TextView) parentView.findViewById(R.id.text_memory_percent));
        Log.i("ydy", "****initSecondViews total totalSize==" + totalSize);
        // The freed KB are scaled to bytes and compared with the total RAM. For example, 102400 KB
        // gives 10485760000 / 2147483648, which truncates to 4 percent.
        int percent = (int) (totalSize * 1024 * 100 / mRawTotalSize);
        // A small clean that truncates to 0 is shown as 1 percent.
        if (percent < 1) {
            percent = 1;
        }
        String percentStr = getString(R.string.speed_up_by) + " " + percent + "%";
        SpannableString persentMsp = new SpannableString(percentStr);
        if (language.equalsIgnoreCase("zh")) {
            persentMsp.setSpan(new RelativeSizeSpan(1.2f), 4, percentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            persentMsp.setSpan(new ForegroundColorSpan(Color.parseColor("#00bb72")), 4, percentStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            persentMsp
                    .setSpan(new RelativeSizeSpan(1.2f), 11, percentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            persentMsp.setSpan(new ForegroundColorSpan(Color.parseColor("#00bb72")), 11, percentStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        mMemoryPercentText.setText(persentMsp);
        oneKeyButton = (TextView) parentView.findViewById(R.id.btn_onekey_clear);
        oneKeyButton.setText(getString(R.string.task_finish));
        // On the summary screen the same button id closes this screen instead of cleaning again.
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent toMainPager = new Intent(CleanTaskActivity.this, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity in the task and drops what sits above
                // it.
                toMainPager.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toMainPager);
            }
        });

    }

    /**
     * Binds the first layout's views and wires the menu and the clean button; it has to run before
     * any message that touches these fields arrives.
     */
    private void initViews() {
        mTitlteView = (MyTitleView) findViewById(R.id.title_bar);
        mTitlteView.setTitleText(getString(R.string.btn_main_page_rom_booster));
        mTitlteView.setBackisibility(View.VISIBLE);
        mTitlteView.setMenuVisibility(View.VISIBLE);
        mTitlteView.setMenuKeyListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is anchored to the menu view inside the clicked title bar.
                View menu = v.findViewById(R.id.titlebar_menu);
                showMenu(menu);
            }
        });
        topView = findViewById(R.id.top_view);
        clean_task_all_text = (TextView) findViewById(R.id.clean_task_all_text);
        clean_task_used_text = (TextView) findViewById(R.id.clean_task_used_text);

        listTitle = (TextView) findViewById(R.id.list_title);
        mEmptyText = (TextView) findViewById(R.id.empty);
        oneKeycleanView = findViewById(R.id.layout_onekey_clear);

        mListView = getListView();
        progress_number = (TextView) findViewById(R.id.progress_number);
        oneKeyButton = (TextView) findViewById(R.id.btn_onekey_clear);
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked entries are gathered off the main thread, and the results reach the
                // screen only through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A click during a scan does nothing, not even the toast.
                        if (isLoadedOk) {
                            List<ApplicationInfo> checkedApps = new ArrayList<ApplicationInfo>();
                            // Reset so that a second clean after a rescan does not add to the
                            // earlier sum.
                            totalSize = 0;
                            Iterator<KingsDetailProcess> iter = loadList.iterator();
                            while (iter.hasNext()) {
                                KingsDetailProcess db = iter.next();
                                if (db.isChecked()) {
                                    totalSize += db.getMemory_size();
                                    checkedApps.add(db.getAppinfo());
                                    Log.i("ydy", "pname==" + db.getPackageName());
                                }
                            }
                            // With nothing checked, only the toast is shown, and the screen and
                            // the processes stay as they are.
                            if (checkedApps.size() == 0) {
                                mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                                return;
                            }
                            // totalSize is already final here, so the summary screen sees the full
                            // sum even though the killing happens afterwards on yet another
                            // thread.
                            mHandler.sendEmptyMessage(MSG_CLEAN_FINISH);
                            killAllApps(checkedApps);
                            UserCountHabit.setUserCount(getApplicationContext(), UserCountHabit.DESK_ONECLEAR_OWN);

                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Each package is first killed through KingsTaskList.killAppByRoot. If that returns false or
     * throws, ActivityManager.restartPackage is tried for that package, and the loop continues
     * with the next one.
     */
    public void killAllApps(final List<ApplicationInfo> checkedApps) {
        final ActivityManager activityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < checkedApps.size(); i++) {
                    String packageName = checkedApps.get(i).packageName;
                    try {
                        boolean res = KingsTaskList.killAppByRoot(getApplicationContext(), packageName);
                        KgLog.d("ydy", "killApp " + packageName + ",res=" + res);
                        if (!res) {
                            activityManager.restartPackage(packageName);
                        }
                    } catch (Exception e) {
                        activityManager.restartPackage(packageName);
                    }
                }
            }
        }).start();
    }

    private void initImageCache() {
        // Icons are held only in memory, sized by the default memory percentage, since the disk
        // cache is turned off below.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        pm = this.getPackageManager();

        cacheParams.setMemCacheSizePercent(ImageCache.ImageCacheParams.DEFAULT_MEM_CACHE_PERCENT);
        cacheParams.diskCacheEnabled = false;

        mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(
                R.dimen.common_software_list_item_icon));
        mImageFetcher.setLoadingImage(R.drawable.ic_launcher);
        mImageFetcher.addImageCache(cacheParams);
        ImageFetcher.ImageGetter getter = new ImageFetcher.ImageGetter() {

            @Override
            public Drawable getDrabable(String key) {
                Drawable icon = null;
                try {

                    ApplicationInfo mApplicationInfo = pm.getApplicationInfo(key, 0);
                    if (null != mApplicationInfo) {
                        icon = Utils.resizeDrawable(mApplicationInfo.loadIcon(pm), Utils.DRAWABLE_SIZE_TYPE_TWO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return icon;
            }

            @Override
            public Bitmap getBitmap(String key) {
                // Always null, so icons come only from getDrabable.
                return null;
            }
        };
        mImageFetcher.setImageGetter(getter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading is paused during a fling and resumed for any other scroll state.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                    KgLog.d("ImageCache", "mImageFetcher PauseWork");
                } else {
                    mImageFetcher.setPauseWork(false);
                    mImageFetcher.printImageCacheSize();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
    }

    /**
     * Each call starts a new scan thread. The order of messages is header first, then list
     * refreshes from the scan, then the button total.
     */
    private void loadData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                isLoadedOk = false;
                mRawTotalSize = KingsMemoryStatus.getTotalRam();
                mRawUsedSize = (long) KingsMemoryStatus.getUsedRam(getApplicationContext());
                // Posted before the slow scan so that the memory header fills in right away.
                mHandler.sendEmptyMessage(MSG_INIT_VEIW);
                readRunningAppWithReadMemory();
                // Posted only after the scan has swapped in the sorted list, so refreshBottomView
                // sums the final entries.
                mHandler.sendEmptyMessage(MSG_INIT_LOAD_FINISHED);
                isLoadedOk = true;
            }
        }).start();
    }

    /**
     * return whether or not the package is partner's
     */
    private boolean isPartnerPackage(String pkgName) {
        // Matches one fixed package name, and that process is then left out of the list.
        return pkgName != null && "com.cooeeui.brand.turbolauncher".equals(pkgName);
    }

    /**
     * For each running process not filtered out, a memory figure is read and one entry is made per
     * package. Each entry is checked by the lists and merged by package name into loadList, which
     * is finally reordered.
     */
    public List<KingsDetailProcess> readRunningAppWithReadMemory() {
        filterfMap.clear();
        // A new list of its own, safe to copy on the main thread while this scan fills it.
        loadList = Collections.synchronizedList(new ArrayList<KingsDetailProcess>());
        List<KingsDetailProcess> mProcessList = new ArrayList<KingsDetailProcess>();
        KingsDetailProcess tmp;
        KingsPackagesInfo mPackages = new KingsPackagesInfo(getApplicationContext());
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);// 获得activty管理

        // Both calls refill filterfMap, which the filter below consults, so they must run before
        // the process loop.
        getInstalledDesktopList();
        readIme(getApplicationContext());

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = mActivityManager.getRunningAppProcesses();
        KingsTaskInfoDb mTaskDb = KingsTaskInfoDb.getInstance(getApplicationContext());
        HashMap<String, String> whitelist = mTaskDb.getWhiteList();
        HashMap<String, String> blacklist = mTaskDb.getBlackList();

        KingsUserBlackWhiteDb mWhiteDb = KingsUserBlackWhiteDb.getInstance(getApplicationContext());
        HashMap<String, String> userWhiteList = mWhiteDb.getWhiteList();
        HashMap<String, String> userBlackList = mWhiteDb.getBlackList();

        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            tmp = new KingsDetailProcess(getApplicationContext(), processInfo);

            String pkgNames[] = processInfo.pkgList;
            for (String pkg : pkgNames) {
                KingsDetailProcess dp = new KingsDetailProcess(getApplicationContext(), processInfo);
                dp.fetchApplicationInfo(mPackages, pkg);
                dp.fetchPackageInfo(pkg);

            }
            if (isPartnerPackage(processInfo.processName)) {
                Log.d("white", "ignore ----partner: " + processInfo.processName);
            } else {
                Log.i("lijc222", "pkg==" + processInfo.processName + "  ;tmp.getTitle:" + tmp.getTitle());
                // The system and phone processes, this app itself, home launchers, input methods
                // and packages that isKinggamePname accepts are never listed.
                if (!processInfo.processName.equals("system")
                        && !processInfo.processName.equals("com.android.phone")
                        && !processInfo.processName.equals(getApplicationContext().getPackageName())
                        && !filterfMap.containsKey(processInfo.processName)
                        && !KingsOptimizeManager.getOptimizeManager(getApplicationContext())
                                .isKinggamePname(processInfo.processName)) {

                    int pid = processInfo.pid;
                    int[] myMempid = new int[] { pid };
                    // The four Debug.MemoryInfo fields, all in KB, are added into one figure for
                    // the whole process.
                    Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
                    int memSize = memoryInfo[0].dalvikPrivateDirty + memoryInfo[0].dalvikPss
                            + memoryInfo[0].nativePrivateDirty + memoryInfo[0].nativePss;

                    String[] pkgList = processInfo.pkgList;
                    if (pkgList != null && pkgList.length > 0) {
                        String pkg;
                        int i = 0;
                        // Every package in a shared process is given the full process figure, and
                        // addDetailProcess then sums the figures per package.
                        for (int j = 0; j < pkgList.length; j++) {
                            pkg = pkgList[j];
                            KingsDetailProcess dp = new KingsDetailProcess(getApplicationContext(), processInfo);
                            dp.fetchApplicationInfo(mPackages, pkg);
                            dp.fetchPackageInfo(pkg);
                            dp.setMemory_size(memSize);
                            dealOneProcess(dp, whitelist, blacklist);

                            // Every entry that is added is checked. Checked entries are added
                            // unless the user's white list holds them, while unchecked ones are
                            // added, now checked, only if the user's black list holds them.
                            if (dp.isChecked()) {
                                if (!userWhiteList.containsKey(dp.getPackageName())) {
                                    addDetailProcess(dp);
                                    Log.i("ydy", "pkg==" + pkg + "  index==" + (i++));
                                }
                            } else {
                                if (userBlackList.containsKey(dp.getPackageName())) {
                                    dp.setChecked(true);
                                    addDetailProcess(dp);
                                }
                            }
                        }
                    } else {
                        // A process without a package list gets its app info from the process
                        // itself.
                        KingsDetailProcess dp = new KingsDetailProcess(getApplicationContext(), processInfo);
                        dp.setMemory_size(memSize);
                        dp.fetchApplicationInfo(mPackages);
                        dealOneProcess(dp, whitelist, blacklist);
                        if (dp.isChecked()) {
                            if (!userWhiteList.containsKey(dp.getPackageName())) {
                                addDetailProcess(dp);
                            }
                        } else {
                            if (userBlackList.containsKey(dp.getPackageName())) {
                                dp.setChecked(true);
                                addDetailProcess(dp);
                            }
                        }
                    }

                }
            }
        }

        userBlackList.clear();
        userWhiteList.clear();
        whitelist.clear();
        blacklist.clear();

        // user apps go to the front, system apps to the back
        Iterator<KingsDetailProcess> iter = loadList.iterator();
        // User apps are inserted at index 0, which reverses their scan order. For example, U1, S1,
        // U2 becomes U2, U1, S1.
        while (iter.hasNext()) {
            KingsDetailProcess dp = iter.next();
            if (!dp.isSystem()) {
                mProcessList.add(0, dp);
            } else {
                mProcessList.add(dp);
            }
        }
        // The refresh message that follows shows the sorted list in place of the incremental one.
        loadList = mProcessList;
        mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
        return mProcessList;
    }

    /**
     * Entries with the same package name are merged by summing their memory. For example, 3000 KB
     * and then 2000 KB for one package become a single entry of 5000 KB.
     */
    private void addDetailProcess(KingsDetailProcess dp) {
        boolean isFind = false;
        if (loadList.size() > 0) {
            Iterator<KingsDetailProcess> iter = loadList.iterator();
            KingsDetailProcess ldb;
            while (iter.hasNext()) {
                ldb = iter.next();
                if (dp.getPackageName().equals(ldb.getPackageName())) {
                    long size = ldb.getMemory_size() + dp.getMemory_size();
                    ldb.setMemory_size(size);
                    isFind = true;
                    break;
                }
            }
        }
        if (!isFind) {
            loadList.add(dp);
        }
        // Posted on every add, so the list grows on screen while the scan is still running.
        mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
    }

    /**
     * Every activity that answers the home intent is marked so that its package is skipped in the
     * scan.
     */
    public void getInstalledDesktopList() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            filterfMap.put(ri.activityInfo.packageName, "home");
        }
    }

    /**
     * Every installed input method's package is marked so that it is skipped in the scan.
     */
    public void readIme(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethods = imm.getInputMethodList();
        for (InputMethodInfo ime : inputMethods) {
            filterfMap.put(ime.getPackageName(), "input");
        }
    }

    /**
     * System apps start checked only if the built-in black list holds them, and user apps start
     * checked unless the built-in white list holds them.
     */
    private void dealOneProcess(KingsDetailProcess dp, HashMap<String, String> whitelist,
            HashMap<String, String> blacklist) {
        if (dp.isGoodProcess()) {
            dp.setSystem(!dp.isUserApp(dp.getAppinfo()));
            if (dp.isSystem()) {
                if (blacklist.get(dp.getPackageName()) != null) {
                    dp.setChecked(true);
                } else {
                    dp.setChecked(false);
                }
            } else {
                if (whitelist.get(dp.getPackageName()) != null) {
                    dp.setChecked(false);// 已加入白名单
                } else {
                    dp.setChecked(true);
                }
            }
        } else {
            KgLog.d("readRunningApp", "ignore2 " + dp.getPackageName());
            // A process that isGoodProcess rejects keeps whatever checked state it already had.
            dp.whyBadProcess();
        }
    }

    /**
     * Built when the activity is constructed on the main thread, so the messages it handles run
     * there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            KgLog.d("clean", "---------msg.what: " + msg.what);
            switch (msg.what) {
                case MSG_INIT_VEIW: {
                    // Used over total gives a percentage. For example, 1610612736 of 2147483648 is
                    // 75, which falls in the middle band: red is at 80 or more, one color is below
                    // 60, and another covers the range between.
                    int percent = (int) (((float) mRawUsedSize / (float) mRawTotalSize) * 100);
                    if (percent >= 80) {
                        topView.setBackgroundColor(Color.parseColor("#ff0000"));
                    } else if (percent < 60) {
                        topView.setBackgroundColor(Color.parseColor("#05cc7f"));
                    } else {
                        topView.setBackgroundColor(Color.parseColor("#fdc133"));
                    }
                    progress_number.setText(percent + "");

                    clean_task_used_text.setText(getString(R.string.memory_used)
                            + KingsMemoryStatus.formatSize(mRawUsedSize));
                    clean_task_all_text.setText(getString(R.string.memory_total_size)
                            + KingsMemoryStatus.formatSize(mRawTotalSize));
                }
                    break;
                case MSG_REFRESH_ADAPTER: {
                    // An empty list hides the title, the list and the clean button, and shows the
                    // empty text instead; a list with entries shows them again.
                    if (loadList.size() == 0) {
                        mEmptyText.setVisibility(View.VISIBLE);
                        listTitle.setVisibility(View.GONE);
                        oneKeycleanView.setVisibility(View.GONE);
                        mEmptyText.setVisibility(View.VISIBLE);
                        getListView().setVisibility(View.GONE);
                    } else {
                        mEmptyText.setVisibility(View.GONE);
                        listTitle.setVisibility(View.VISIBLE);
                        oneKeycleanView.setVisibility(View.VISIBLE);
                        getListView().setVisibility(View.VISIBLE);
                    }
                    // The adapter is created once, on the first refresh, and later refreshes reuse
                    // it.
                    if (mAdapter == null) {
                        mAdapter = new MyAdapter(getApplicationContext());
                        setListAdapter(mAdapter);
                    }
                    // The adapter copies the list, so what is shown and what is tapped is a
                    // snapshot of loadList at this moment.
                    mAdapter.refreshData(loadList);
                    listTitle.setText(loadList.size() + " " + getString(R.string.apps_are_running));
                }
                    break;
                case MSG_CLEAN_FINISH: {
                    // Replaces the whole screen, so the views bound in initViews are detached from
                    // then on.
                    setContentView(R.layout.clean_success_view);
                    initSecondViews();
                }
                    break;
                case MSG_SHOW_TOAST: {
                    Toast.makeText(getApplicationContext(), getString(R.string.select_atleast_one), Toast.LENGTH_LONG)
                            .show();
                }
                    break;
                case MSG_INIT_LOAD_FINISHED: {
                    // Updates the button label with the total of the checked entries once the
                    // final list is in place.
                    refreshBottomView();
                }
                    break;
                default: {
                }
                    break;
            }
        }
    };
    MyAdapter mAdapter;

    /**
     * Holds its own list, refilled only through refreshData, and renders each entry's icon, title,
     * memory and check state.
     */
    class MyAdapter extends BaseAdapter {
        List<KingsDetailProcess> list = new ArrayList<KingsDetailProcess>();
        Context mContext;
        LayoutInflater mInflater;

        public MyAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * The list is cleared and refilled rather than swapped, so a later change to loadList does
         * not alter what is shown.
         */
        public void refreshData(List<KingsDetailProcess> tmp) {
            list.clear();
            list.addAll(tmp);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskViewHolder holder;
            // Rows are recycled with their view holder stored in the tag, so findViewById runs
            // only for newly inflated rows.
            if (convertView == null) {
                holder = new TaskViewHolder();
                convertView = mInflater.inflate(R.layout.tasklist_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.name);
                holder.memory_size = (TextView) convertView.findViewById(R.id.task_memory);
                holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }
            final KingsDetailProcess process = list.get(position);

            if (process == null) {
                convertView = null;
            } else {
                // Icons are fetched by package name, which the ImageGetter turns into an app icon.
                mImageFetcher.loadImage(process.getPackageName(), holder.img);
                holder.title.setText(process.getTitle());
                // Memory is stored in KB and shown in bytes through dataFormat.
                holder.memory_size.setText(SystemUtil.dataFormat(process.getMemory_size() * 1024));
                holder.check.setChecked(process.isChecked());
            }
            return convertView;
        }
    }

    private static class TaskViewHolder {
        public ImageView img;
        public TextView title;
        public TextView memory_size;
        public CheckBox check;
    }

    /**
     * Pending image work is told to stop early, and the memory cache is flushed when the screen
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets image loading go on again after onPause stopped it.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("ydy", "onItemclick");
        // The position indexes the adapter's copy, which is what the list shows, even while a
        // rescan refills loadList.
        KingsDetailProcess db = (KingsDetailProcess) mAdapter.getItem(position);
        if (db != null) {
            db.setChecked(!db.isChecked());
            // The row's checkbox is set directly instead of notifying the adapter, so the list is
            // not redrawn.
            CheckBox box = (CheckBox) v.findViewById(R.id.checkbox);
            box.setChecked(db.isChecked());
        }
        // Recomputes the button total from the adapter's list after the toggle.
        refreshBottomView();
        super.onListItemClick(l, v, position, id);
    }

    private static final int CLEAN_TASK_SETTINGS = 1;
    private static final int WHITE_LIST_SETTINGS = 2;
    private static final int CLEAN_TASK_ADD_SHORTCUT = 3;

    /**
     * Builds a vertical popup with the settings item and the white list item. Only the white list
     * screen is started for a result, with request code 1.
     */
    private void showMenu(View v) {
        KgLog.d("menu", "--------showMenu ----  2 -------");
        PopuItem setings = new PopuItem(CLEAN_TASK_SETTINGS, getString(R.string.clean_task_menu_settings));
        PopuItem whiteListSettings = new PopuItem(WHITE_LIST_SETTINGS,
                getString(R.string.clean_task_menu_white_list));
        PopuItem addShortcut = new PopuItem(CLEAN_TASK_ADD_SHORTCUT, getString(R.string.clean_task_menu_add_shortcut));
        final PopuJar mPopu = new PopuJar(this, PopuJar.VERTICAL);

        mPopu.addPopuItem(setings);
        mPopu.addPopuItem(whiteListSettings);
        mPopu.setOnPopuItemClickListener(new PopuJar.OnPopuItemClickListener() {

            @Override
            public void onItemClick(PopuJar source, int pos, int actionId) {
                mPopu.getPopuItem(pos);
                if (actionId == CLEAN_TASK_SETTINGS) {
                    Intent i = new Intent(CleanTaskActivity.this, CleanTaskSettings.class);
                    startActivity(i);
                } else if (actionId == WHITE_LIST_SETTINGS) {
                    Intent i = new Intent(CleanTaskActivity.this, CleanTaskWhiteList.class);
                    startActivityForResult(i, 1);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The white list's result code triggers a full rescan, whichever request it came from.
        if (resultCode == CleanTaskWhiteList.REPONSE_CODE) {
            MyLog.i("ydy", "CleanTaskActivity onActivityResult==");
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

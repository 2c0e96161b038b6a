/*
 * Shows the apps that can start themselves in two groups, allowed and forbidden, and lets the user
 * toggle each one or protect it with a lock. onCreate builds the views, then loads the app list,
 * blacklist and saved locks on one background thread and checks for root on another. Each thread
 * posts a message to the UI handler, which shows the list and calls refreshView. Taps only record
 * the wanted state in the static pending map and move the item between groups. onPause later runs
 * batOperationApp on a background thread to apply those states through the helper and keep the
 * saved blacklist in step.
 */
package com.renvevia.kingscleanmaster.optimize.autostart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.baseui.AbstractActivity;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.data.UserCountHabit;
import com.renvevia.kingscleanmaster.imagecache.ImageCache;
import com.renvevia.kingscleanmaster.imagecache.ImageFetcher;
import com.renvevia.kingscleanmaster.util.FireWallApi;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.renvevia.kingscleanmaster.view.MyTitleView;
import com.belvanex.sdks.optimize.KgLog;
import com.belvanex.sdks.optimize.KingsAutoStartApp;
import com.belvanex.sdks.optimize.KingsAutoStartHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Group membership is rebuilt by generateList. After that, handleClickedApp and the one-key button
 * change it by moving items between allowAutoStart and forbitAutoStart.
 */
public class AutoStartActivity extends AbstractActivity {

    /**
     * Sent by the loader thread after generateList has filled both groups.
     */
    private final static int MSG_LOAD_DATA_FINISHED = 1;
    /**
     * Sent by the root-check thread once mIsRooted holds its result.
     */
    private final static int MSG_ROOT_JUDGE_OVER = 2;
    /**
     * Wanted state per package name, true to allow and false to forbid. It is static, so choices
     * survive recreation of the activity, and batOperationApp reads it on a background thread
     * while the UI thread writes it, hence the concurrent map.
     */
    private static ConcurrentHashMap<String, Boolean> mCurrentOperatingApps = new ConcurrentHashMap<String, Boolean>();
    /**
     * State that batOperationApp last applied for each package. An entry equal to the pending one
     * lets a later batch skip that package.
     */
    private static ConcurrentHashMap<String, Boolean> mOperationedApps = new ConcurrentHashMap<String, Boolean>();
    /*
     * 为true表明当前批量操作正在进行；
     * 为false时onPause才会触发批量操作。
     */
    private static boolean IS_BAT_OPERATING = false;
    /**
     * Every app returned by the helper. batOperationApp looks items up in this list by package
     * name.
     */
    private ArrayList<KingsAutoStartApp> mAutoStartAppLoad = new ArrayList<>();
    private ExpandableListView mListView;
    private AutoStartAppAdapter mAdapter;
    /**
     * Keeps loadData from starting a second loader thread while one is running.
     */
    private boolean mIsLoading = false;
    /**
     * Written by the root-check thread. It decides whether rows are clickable and which button
     * drawables are used.
     */
    private boolean mIsRooted = false;
    private Handler mHandler;
    private View mLoading;
    private View mEmptyView;
    private TextView mAutoStartAllowCount;
    private View mParentView;
    /**
     * Packages this screen has forbidden, loaded from preferences. The batch thread changes the
     * same set, so reads and writes synchronize on the set itself.
     */
    private HashSet<String> mBlackList;
    private ProgressDialog mProgress_Dialog;
    private PackageManager pManager;
    private ImageFetcher mImageFetcher;
    private MyTitleView myTitleView;
    private View onekeyForbitAll;
    /**
     * Its length sets the adapter's group count: index 0 is allowed and index 1 is forbidden.
     */
    private String[] groupTitles = null;
    private ArrayList<KingsAutoStartApp> allowAutoStart = new ArrayList<KingsAutoStartApp>();
    private ArrayList<KingsAutoStartApp> forbitAutoStart = new ArrayList<KingsAutoStartApp>();
    /**
     * Package names saved as protected. generateList checks each app against this list.
     */
    private ArrayList<String> lockedAutoStartApp = new ArrayList<String>();
    private View mTipsNeedRoot;
    /**
     * Compares names by the collation rules of the Chinese locale rather than by raw character
     * values.
     */
    final Collator nameCompare = Collator.getInstance(Locale.CHINA);
    /**
     * Used to sort both groups by display name after each generateList.
     */
    Comparator<KingsAutoStartApp> kingsNameComparator = new Comparator<KingsAutoStartApp>() {

        @Override
        public int compare(KingsAutoStartApp lhs, KingsAutoStartApp rhs) {
            return nameCompare.compare(lhs.name, rhs.name);
        }

    };
    /**
     * Number of apps in the allowed state. updateAutoStartsAppCount builds it, taps adjust it, and
     * onPause saves it to preferences.
     */
    private int mAutoStartAppCount = 0;
    public LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_app_remove);
        // Order must match the adapter's group indexes: 0 for allowed apps, 1 for forbidden ones.
        groupTitles = new String[]{getString(R.string.self_boot_apps), getString(R.string.prohibited_self_boot)};
        initView();
        initListeners();

        // Created on the UI thread, so the loader and root-check threads send messages here
        // instead of touching views themselves.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_DATA_FINISHED:
                        mLoading.setVisibility(View.GONE);
                        // With no apps, the whole list area is hidden and the empty view is shown
                        // instead.
                        if (mAutoStartAppLoad.size() > 0) {
                            mParentView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                            mListView.setVisibility(View.VISIBLE);
                            // Both groups start expanded so every app is visible without a tap.
                            mListView.expandGroup(0);
                            mListView.expandGroup(1);
                            int allowCount = allowAutoStart.size();
                            // The header count uses the size of the allowed group, not
                            // mAutoStartAppCount.
                            mAutoStartAllowCount.setText(getString(R.string.auto_start_allow_count, allowCount));
                        } else {
                            mParentView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        // Runs for both outcomes so the one-key button and root tip match the
                        // loaded lists.
                        refreshView();
                        break;

                    case MSG_ROOT_JUDGE_OVER:
                        KgLog.d("root", "-------------------MSG_ROOT_JUDGE_OVER -------");
                        refreshView();
                        break;
                }
            }
        };
        mInflater = LayoutInflater.from(this);
        // The loader thread posts to mHandler, so the handler has to be assigned before this call.
        loadData();
        // The icon getter reads pManager. Icons are only requested when rows are bound, which
        // happens after the load message.
        pManager = this.getPackageManager();
        initImageCache();
        // A batch only starts from onPause while mIsRooted is true, so a running batch means root
        // was already confirmed and the check is skipped.
        if (IS_BAT_OPERATING) {
            mIsRooted = true;
            refreshView();
        } else {
            new Thread() {
                public void run() {
                    // The root check runs off the UI thread, and its result reaches the views
                    // through MSG_ROOT_JUDGE_OVER.
                    mIsRooted = FireWallApi.hasRootAccess(AutoStartActivity.this, true);
                    mHandler.sendEmptyMessage(MSG_ROOT_JUDGE_OVER);
                }
            }.start();
        }
        UserCountHabit.setUserCount(this, UserCountHabit.DESK_PAGE_AUTOSTART);
    }

    /**
     * Enables the one-key button only with root and at least one allowed app, and shows the
     * need-root tip when root is missing. It also redraws rows, since their button drawables
     * depend on mIsRooted.
     */
    private void refreshView() {
        KgLog.d("root", "-------------------MSG_ROOT_JUDGE_OVER -------" + "mIsRooted: " + mIsRooted);
        if (mIsRooted) {
            if (allowAutoStart.size() > 0) {
                onekeyForbitAll.setClickable(true);
                // Enabled look. The disabled branches also turn off clicks, not just the drawable.
                onekeyForbitAll.findViewById(R.id.btn_onekey_clear).setBackgroundResource(R.drawable.btn_bottombar_bg);
            } else {
                onekeyForbitAll.setClickable(false);
                onekeyForbitAll.findViewById(R.id.btn_onekey_clear).setBackgroundResource(
                        R.drawable.btn_bottombar_bg_disabled);
            }
            mTipsNeedRoot.setVisibility(View.GONE);
        } else {
            onekeyForbitAll.setClickable(false);
            onekeyForbitAll.findViewById(R.id.btn_onekey_clear).setBackgroundResource(
                    R.drawable.btn_bottombar_bg_disabled);
            mTipsNeedRoot.setVisibility(View.VISIBLE);
        }
        // Rows read mIsRooted when bound, so they are redrawn after any root or list change.
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        myTitleView = (MyTitleView) findViewById(R.id.title_bar);
        myTitleView.setTitle(R.string.auto_start_manage);
        mAutoStartAllowCount = (TextView) this.findViewById(R.id.auto_start_allow_count);
        onekeyForbitAll = findViewById(R.id.onekey_forbit_all);
        mListView = (ExpandableListView) this.findViewById(R.id.listview);

        mLoading = this.findViewById(R.id.loading);
        mEmptyView = this.findViewById(R.id.empty_view);

        // The loading view stays up and the list stays hidden until MSG_LOAD_DATA_FINISHED
        // arrives.
        mLoading.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        // Removes the default group arrow. getGroupView draws its own indicator.
        mListView.setGroupIndicator(null);

        mParentView = this.findViewById(R.id.list_parent_view);
        mProgress_Dialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user.
        mProgress_Dialog.setCancelable(false);
        mProgress_Dialog.setMessage(getResources().getString(R.string.heath_check_resolving));
        mAdapter = new AutoStartAppAdapter();
        mListView.setAdapter(mAdapter);

        ((TextView) this.findViewById(R.id.empty_tips_title))
                .setText(this.getString(R.string.selfboot_apk_notfound));

        mTipsNeedRoot = findViewById(R.id.tips_need_root);

    }

    private void initListeners() {
        onekeyForbitAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Iterator.remove lets items leave allowAutoStart during the loop without a
                // ConcurrentModificationException. Locked items stay in the allowed group.
                Iterator<KingsAutoStartApp> iterator = allowAutoStart.iterator();
                int allowCount = allowAutoStart.size();
                int lockedCount = 0;
                KingsAutoStartApp autoStartApp = null;
                while (iterator.hasNext()) {
                    autoStartApp = iterator.next();
                    if (!autoStartApp.isLocked) {
                        iterator.remove();
                        forbitAutoStart.add(autoStartApp);
                        // Only records the forbid wish. The system is changed later, by the batch
                        // started in onPause.
                        mCurrentOperatingApps.put(autoStartApp.packageName, false);
                        mAutoStartAppCount--;
                    } else {
                        lockedCount++;
                    }
                }
                // Example: with 5 allowed apps of which 2 are locked, 3 are moved and the toast
                // says 3. If all 5 are locked, nothing moves and the user is asked to unlock
                // first.
                if (allowCount == lockedCount) {
                    Toast.makeText(getApplicationContext(), getString(R.string.unlock_and_retry),
                            Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.has_forbidden) + " " + (allowCount - lockedCount) + " "
                                    + getString(R.string.app_self_boot), Toast.LENGTH_SHORT).show();
                refreshView();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggles one unlocked app between allowed and forbidden and keeps the count in step. Allowing
     * also locks the app, while forbidding also removes its lock.
     */
    private void handleClickedApp(KingsAutoStartApp item) {
        if (item == null)
            return;
        KgLog.d("wtf", "handleClickedApp " + item.packageName);

        // With a pending entry, that entry is the current state, and the new wanted state is its
        // opposite.
        if (mCurrentOperatingApps.containsKey(item.packageName)) {
            boolean status = mCurrentOperatingApps.get(item.packageName);

            mCurrentOperatingApps.put(item.packageName, !status);
            // A pending false means the app was forbidden, so it is now moved to the allowed
            // group.
            if (!status) {
                forbitAutoStart.remove(item);
                allowAutoStart.add(item);
                lockAutoStartApp(item);
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.has_allowed) + " " + item.name + " "
                                + getString(R.string.app_allowed_booting), Toast.LENGTH_SHORT)
                        .show();
                mAutoStartAppCount++;
            } else {
                allowAutoStart.remove(item);
                forbitAutoStart.add(item);
                unlockAutoStartApp(item);
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.has_forbidden) + " " + item.name + " "
                                + getString(R.string.app_disallowed_bootting), Toast.LENGTH_SHORT)
                        .show();
                mAutoStartAppCount--;
            }
        } else {
            // With no pending entry, the system state decides. A disabled app (true) gets the
            // wanted state true, meaning allow, and an enabled one gets false.
            boolean status = isItemDisable(item);
            mCurrentOperatingApps.put(item.packageName, status);
            if (status) {
                forbitAutoStart.remove(item);
                allowAutoStart.add(item);
                lockAutoStartApp(item);
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.has_allowed) + " " + item.name + " "
                                + getString(R.string.app_allowed_booting), Toast.LENGTH_SHORT)
                        .show();
                mAutoStartAppCount++;
            } else {
                allowAutoStart.remove(item);
                forbitAutoStart.add(item);
                unlockAutoStartApp(item);
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.has_forbidden) + " " + item.name + " "
                                + getString(R.string.app_disallowed_bootting), Toast.LENGTH_SHORT)
                        .show();
                mAutoStartAppCount--;
            }
        }
        refreshView();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts one background load. A call made while a load is running returns without doing
     * anything.
     */
    private void loadData() {
        if (mIsLoading)
            return;
        // Read on the UI thread before the worker starts, because isItemDisable in the worker
        // synchronizes on this set and would fail on null.
        mBlackList = PreferencesData.getAutoStartAppsBlackList(this);

        mIsLoading = true;
        new Thread() {
            public void run() {
                loadAutoStartApps();
                // Cleared only after loadAutoStartApps has posted its message, so a new load
                // cannot overlap the one that is finishing.
                mIsLoading = false;
            }
        }.start();

    }

    /**
     * Runs on the loader thread. The count and the locked list must be ready before generateList
     * uses them, and the message is sent last so the UI sees finished groups.
     */
    private void loadAutoStartApps() {

        mAutoStartAppLoad.clear();
        mAutoStartAppLoad.addAll(KingsAutoStartHelper.getKingsAutoStartApps(this));

        updateAutoStartsAppCount();
        // The locked list has to be loaded before generateList, which reads it for every app.
        lockedAutoStartApp = AutoStartPreferencesData.getLockedAutoStartApps(getBaseContext());
        generateList(mAutoStartAppLoad);

        mHandler.sendEmptyMessage(MSG_LOAD_DATA_FINISHED);
    }

    /**
     * Writes the whole set to preferences. The batch calls this while holding the set's lock.
     */
    private static void saveBlackList(HashSet<String> mBlackList, Context context) {

        PreferencesData.setAutoStartAppsBlackList(mBlackList, context);
    }

    /**
     * Linear search by package name. An empty list gives false.
     */
    private boolean isAutoStartAppLocked(ArrayList<String> locked, String packageName) {

        for (String app : locked) {
            if (app.equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * Sets the flag in memory and saves the package as locked, so generateList keeps it locked on
     * the next load.
     */
    private void lockAutoStartApp(KingsAutoStartApp autoStartApp) {
        autoStartApp.isLocked = true;
        AutoStartPreferencesData.setLockedAutoStartApp(getBaseContext(), autoStartApp.packageName);
    }

    /**
     * Clears the flag in memory and removes the package from the saved locked list.
     */
    private void unlockAutoStartApp(KingsAutoStartApp autoStartApp) {
        autoStartApp.isLocked = false;
        AutoStartPreferencesData.removeLockedAutoStartApp(getBaseContext(), autoStartApp.packageName);
    }

    /**
     * Flips the protection flag and persists it. It leaves the pending state and the group
     * unchanged, so the app stays where it is.
     */
    private void handleLockClick(KingsAutoStartApp autoStartApp) {
        boolean oldLockStatus = autoStartApp.isLocked;
        autoStartApp.isLocked = !oldLockStatus;
        if (oldLockStatus) {
            AutoStartPreferencesData.removeLockedAutoStartApp(getBaseContext(), autoStartApp.packageName);
            Toast.makeText(getApplicationContext(), autoStartApp.name + " " + getString(R.string.protection_canceled),
                    Toast.LENGTH_SHORT).show();
        } else {
            AutoStartPreferencesData.setLockedAutoStartApp(getBaseContext(), autoStartApp.packageName);
            Toast.makeText(getApplicationContext(), autoStartApp.name + " " + getString(R.string.being_protected),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits the loaded apps into the two groups and sets each app's lock flag from the saved
     * locked list.
     */
    private void generateList(ArrayList<KingsAutoStartApp> list) {
        forbitAutoStart.clear();
        allowAutoStart.clear();
        for (KingsAutoStartApp autoStartApp : list) {
            boolean lDisable = false;
            // A pending wish from this or an earlier visit overrides the system state. A pending
            // true means the app is not disabled.
            if (mCurrentOperatingApps.containsKey(autoStartApp.packageName)) {
                lDisable = !mCurrentOperatingApps.get(autoStartApp.packageName);
            } else {
                lDisable = isItemDisable(autoStartApp);
            }

            if (lDisable) {
                // A disabled app that is locked goes to the allowed group, with pending true, so
                // the next batch turns it back on.
                if (isAutoStartAppLocked(lockedAutoStartApp, autoStartApp.packageName)) {
                    autoStartApp.isLocked = true;
                    KgLog.d("lock", "generateList-----------lDisable-------auto start ------forbit-----locked --");
                    mCurrentOperatingApps.put(autoStartApp.packageName, true);
                    allowAutoStart.add(autoStartApp);
                } else {
                    KgLog.d("lock", "generateList-----------lDisable-------auto start ------forbit---- not -locked");
                    autoStartApp.isLocked = false;
                    forbitAutoStart.add(autoStartApp);
                }
            } else {
                if (isAutoStartAppLocked(lockedAutoStartApp, autoStartApp.packageName)) {
                    autoStartApp.isLocked = true;
                } else {
                    autoStartApp.isLocked = false;
                }
                // Enabled apps always go to the allowed group, locked or not.
                allowAutoStart.add(autoStartApp);
            }
        }
        // Both groups are sorted by name with the Chinese-locale collator.
        Collections.sort(forbitAutoStart, kingsNameComparator);
        Collections.sort(allowAutoStart, kingsNameComparator);
    }

    /**
     * Sets up icon loading with a memory cache only, using package names as keys.
     */
    private void initImageCache() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(ImageCache.ImageCacheParams.DEFAULT_MEM_CACHE_PERCENT);
        cacheParams.diskCacheEnabled = false;
        mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(
                R.dimen.common_software_list_item_icon));
        mImageFetcher.setLoadingImage(R.drawable.icon_default);
        mImageFetcher.addImageCache(cacheParams);
        ImageFetcher.ImageGetter getter = new ImageFetcher.ImageGetter() {

            @Override
            public Bitmap getBitmap(String data) {
                // Only the Drawable path below returns an icon for a package.
                return null;
            }

            @Override
            public Drawable getDrabable(String data) {

                Drawable icon = null;
                try {
                    // getApplicationInfo throws for a package that is not installed. The catch
                    // then leaves icon null.
                    ApplicationInfo mApplicationInfo = pManager.getApplicationInfo(data, 0);

                    // This app's own package shows its bundled icon instead of the one from the
                    // package manager.
                    if (data.equals(getApplicationContext().getPackageName()))
                        icon = getResources().getDrawable(R.drawable.clean_icon);
                    else if (mApplicationInfo != null)
                        icon = SystemUtil
                                .resizeDrawable(mApplicationInfo.loadIcon(pManager), SystemUtil.DRAWABLE_SIZE_TYPE_TWO);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return icon;
            }

        };
        mImageFetcher.setImageGetter(getter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exiting tasks early stops icon loads in progress while the screen is paused. onResume
        // turns this back off.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        // Saves the count that taps have adjusted, even when no batch runs.
        PreferencesData.setAutoStartAppsCount(this, mAutoStartAppCount);
        // Pending changes are written to the system only on pause, and only on a background
        // thread. This happens only when root is available, some change is recorded, and no
        // batch is already running.
        if (mIsRooted && !mCurrentOperatingApps.isEmpty() && !IS_BAT_OPERATING)
            new Thread() {
                public void run() {
                    // The batch applies the pending map against the loaded list and the shared
                    // blacklist. It uses the application context for the helper calls.
                    batOperationApp(AutoStartActivity.this, mAutoStartAppLoad, mBlackList);
                };
            }.start();

    }

    /**
     * Adds one for each app whose pending state is allow, or which has no pending state and is not
     * disabled. Example: A pending true, B pending false, C with no entry and enabled, gives 2. It
     * only adds, so it relies on starting from 0.
     */
    private void updateAutoStartsAppCount() {
        for (KingsAutoStartApp elem : mAutoStartAppLoad)
            if (isContainsInOpertaionMap(elem.packageName)) {
                if (isEnablesInOpertaionMap(elem.packageName))
                    mAutoStartAppCount++;
            } else if (!isItemDisable(elem))
                mAutoStartAppCount++;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the icon cache when the activity is destroyed.
        mImageFetcher.closeCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets icon loads run again after onPause stopped them.
        mImageFetcher.setExitTasksEarly(false);

    }

    /**
     * An app counts as off when this screen has blacklisted it or the helper reports its auto
     * start as not enabled.
     */
    private boolean isItemDisable(KingsAutoStartApp item) {
        // A batch from an earlier pause may still be changing the blacklist.
        synchronized (mBlackList) {
            return mBlackList.contains(item.packageName) || !item.isAutoStartEnable();
        }
    }

    /**
     * Two groups, built straight from allowAutoStart and forbitAutoStart. getChild and getGroup
     * return null and all ids are 0, so rows find their items through their positions.
     */
    private class AutoStartAppAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {

            ChildViewHolder holder;
            // Inflates a row only when there is no recycled view. A reused row takes its holder
            // from the tag.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = mInflater.inflate(R.layout.kings_autostart_list_child_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.name);
                holder.memory_size = (TextView) convertView.findViewById(R.id.task_memory);
                holder.right_modle_text = (TextView) convertView.findViewById(R.id.right_modle_text);
                holder.right_modle_icon = (ImageView) convertView.findViewById(R.id.right_modle_icon);
                holder.right_whole_item = convertView.findViewById(R.id.right_whole_item);
                holder.auto_start_lock = (ImageView) convertView.findViewById(R.id.auto_start_lock);
                holder.auto_start_lock_container = convertView.findViewById(R.id.auto_start_lock_container);

                holder.auto_start_line = convertView.findViewById(R.id.auto_start_line);

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Positions are stored on every bind so click listeners find the row's current item at
            // click time, even after the row is recycled.
            holder.groupPosition = groupPosition;
            holder.childPosition = childPosition;
            int allowCount = allowAutoStart.size();
            // Refreshes the header's allowed count on every row bind.
            mAutoStartAllowCount.setText(getString(R.string.auto_start_allow_count, allowCount));

            KingsAutoStartApp item = null;
            // Group 0 reads from the allowed list and group 1 from the forbidden list.
            if (groupPosition == 0) {
                item = allowAutoStart.get(childPosition);
            } else if (groupPosition == 1) {
                item = forbitAutoStart.get(childPosition);
            }
            holder.title.setText(item.name);
            String type = "";
            // One bit marks starting at boot and the other starting in the background. A type with
            // both bits gets the combined label.
            if (((item.type & AutoStartApp.TYPE_REBOOT) != 0) && (item.type & AutoStartApp.TYPE_BACKGROUND) != 0) {
                // Both bits set gives the combined reboot-and-background label. With neither bit,
                // the label stays empty.
                type = getResources().getString(R.string.auto_start_reboot_background);
            } else if ((item.type & AutoStartApp.TYPE_REBOOT) != 0) {
                type = getResources().getString(R.string.auto_start_reboot);
            } else if ((item.type & AutoStartApp.TYPE_BACKGROUND) != 0) {
                type = getResources().getString(R.string.auto_start_background);
            }

            // A pending state decides the button. True means allowed, so the row offers forbid and
            // shows the lock toggle.
            if (mCurrentOperatingApps.containsKey(item.packageName)) {
                boolean isEnable = mCurrentOperatingApps.get(item.packageName);
                if (isEnable) {
                    // Without root, the button uses the disabled drawables and no click listener
                    // is set further down.
                    holder.right_modle_icon.setImageResource(mIsRooted ? R.drawable.btn_forbit
                            : R.drawable.btn_forbit_disable);
                    holder.right_modle_text.setText(getString(R.string.autostartactivity_forbid));
                    holder.auto_start_lock_container.setVisibility(View.VISIBLE);
                    holder.auto_start_line.setVisibility(View.VISIBLE);
                    if (item.isLocked)
                        holder.auto_start_lock.setImageResource(R.drawable.btn_lock_locked);
                    else {
                        holder.auto_start_lock.setImageResource(R.drawable.btn_lock_unlock);
                    }
                } else {
                    holder.auto_start_lock_container.setVisibility(View.GONE);
                    holder.auto_start_line.setVisibility(View.GONE);
                    holder.right_modle_icon.setImageResource(mIsRooted ? R.drawable.btn_allow
                            : R.drawable.btn_allow_disable);
                    holder.right_modle_text.setText(getString(R.string.autostartactivity_allow));
                }
            } else {
                // With no pending state, the system state decides, read through isItemDisable.
                boolean itemDisable = isItemDisable(item);
                // Disabled apps offer allow and hide the lock toggle, because locks apply only to
                // allowed apps.
                if (itemDisable) {
                    holder.right_modle_icon.setImageResource(mIsRooted ? R.drawable.btn_allow
                            : R.drawable.btn_allow_disable);
                    holder.right_modle_text.setText(getString(R.string.autostartactivity_allow));
                    holder.auto_start_line.setVisibility(View.GONE);
                    holder.auto_start_lock_container.setVisibility(View.GONE);
                } else {
                    holder.right_modle_icon.setImageResource(mIsRooted ? R.drawable.btn_forbit
                            : R.drawable.btn_forbit_disable);
                    holder.right_modle_text.setText(getString(R.string.autostartactivity_forbid));
                    holder.auto_start_lock_container.setVisibility(View.VISIBLE);
                    holder.auto_start_line.setVisibility(View.VISIBLE);
                    if (item.isLocked)
                        holder.auto_start_lock.setImageResource(R.drawable.btn_lock_locked);
                    else {
                        holder.auto_start_lock.setImageResource(R.drawable.btn_lock_unlock);
                    }
                }
            }
            holder.memory_size.setText(type);

            // The lock toggle is clickable even without root, because locking only changes saved
            // preferences.
            holder.auto_start_lock_container.setTag(holder);
            holder.auto_start_lock_container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChildViewHolder holder = (ChildViewHolder) v.getTag();
                    int group = holder.groupPosition;
                    int child = holder.childPosition;
                    KingsAutoStartApp item = null;
                    if (group == 0) {
                        item = allowAutoStart.get(child);
                    } else if (group == 1) {
                        item = forbitAutoStart.get(child);
                    }
                    // Redraws so the lock icon shows the new state.
                    handleLockClick(item);
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Only rows on rooted devices react to taps. The listener is cleared otherwise because
            // recycled rows may still carry an old one.
            if (mIsRooted) {
                holder.right_whole_item.setTag(holder);
                holder.right_whole_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChildViewHolder holder = (ChildViewHolder) v.getTag();
                        int group = holder.groupPosition;
                        int child = holder.childPosition;
                        KingsAutoStartApp item = null;
                        if (group == 0) {
                            item = allowAutoStart.get(child);
                        } else if (group == 1) {
                            item = forbitAutoStart.get(child);
                        }
                        // Locked apps cannot be toggled. The user must remove the lock first.
                        if (item.isLocked)
                            Toast.makeText(getApplicationContext(), getString(R.string.unlock_and_retry),
                                    Toast.LENGTH_SHORT).show();
                        else
                            handleClickedApp(item);
                    }
                });
            } else {
                holder.right_whole_item.setOnClickListener(null);
            }
            // Loads the icon by package name. The loading image shows until the getter returns.
            mImageFetcher.loadImage(item.packageName, holder.img);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) { // 允许自动运行
                return allowAutoStart.size();
            } else if (groupPosition == 1) {// 禁止自动运行中
                return forbitAutoStart.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = mInflater.inflate(R.layout.kings_autostart_list_group_view, null);
                holder.list_item_group_indicator = (ImageView) convertView
                        .findViewById(R.id.list_item_group_indicator);
                holder.list_item_group_title = (TextView) convertView.findViewById(R.id.list_item_group_title);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            String groupTitle = null;
            int allowSize = allowAutoStart.size();
            int forbitSize = forbitAutoStart.size();
            if (groupPosition == 0) {
                // Example: 3 allowed apps use the plural unit. 0 or 1 app uses the singular one.
                if (allowSize > 1) {
                    groupTitle = groupTitles[groupPosition] + " ( " + allowSize + " "
                            + getString(R.string.autostartactivity_apps_unit);
                } else if (allowSize <= 1) {
                    groupTitle = groupTitles[groupPosition] + " ( " + allowSize + " "
                            + getString(R.string.autostartactivity_app_unit);
                }
            } else if (groupPosition == 1) {
                if (forbitSize > 1) {
                    groupTitle = groupTitles[groupPosition] + " ( " + forbitSize + " "
                            + getString(R.string.autostartactivity_apps_unit);
                } else if (forbitSize <= 1) {
                    groupTitle = groupTitles[groupPosition] + " ( " + forbitSize + " "
                            + getString(R.string.autostartactivity_app_unit);
                }
            }

            holder.list_item_group_title.setText(groupTitle);
            if (groupPosition == 0) {
                // Hides the expand arrow on an empty group.
                if (allowSize == 0) {
                    holder.list_item_group_indicator.setVisibility(View.GONE);
                } else {
                    holder.list_item_group_indicator.setVisibility(View.VISIBLE);
                }
            }
            if (groupPosition == 1) {
                if (forbitSize == 0) {
                    holder.list_item_group_indicator.setVisibility(View.GONE);
                } else {
                    holder.list_item_group_indicator.setVisibility(View.VISIBLE);
                }
            }

            // The arrow points up while the group is expanded and down while it is collapsed.
            if (isExpanded) {
                holder.list_item_group_indicator.setImageResource(R.drawable.list_expand_btn_up_bg);
            } else {
                holder.list_item_group_indicator.setImageResource(R.drawable.list_expand_btn_down_bg);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // No stable ids, because every id returned is 0.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable. Taps are handled by the listeners on the views inside each
            // row.
            return false;
        }
    }

    /**
     * Holds a row's views plus the positions from its latest bind, which click listeners read back
     * from the view tag.
     */
    private static class ChildViewHolder {
        public TextView title;
        public ImageView img;
        public TextView memory_size;
        public TextView right_modle_text;
        public ImageView right_modle_icon;
        public View right_whole_item;
        public ImageView auto_start_lock;
        public View auto_start_lock_container;
        public View auto_start_line;
        int groupPosition;
        int childPosition;

    }

    static class GroupViewHolder {
        public ImageView list_item_group_indicator;
        public TextView list_item_group_title;
    }

    /**
     * Static synchronized, so only one batch runs at a time on the class lock, even across
     * activity instances. It applies each pending state through the helper and keeps the blacklist
     * in step.
     */
    private static synchronized void batOperationApp(Context context, ArrayList<KingsAutoStartApp> apps,
            HashSet<String> list) {
        KgLog.d("auto", "batOperationApp");
        // While set, onPause does not start another batch, and a new onCreate skips its root
        // check.
        IS_BAT_OPERATING = true;
        Context ctx = context.getApplicationContext();
        String packageName;
        // The concurrent map's iterator tolerates the UI thread changing entries during the loop.
        // An entry added meanwhile may or may not be seen.
        Iterator<String> iterator = mCurrentOperatingApps.keySet().iterator();
        while (iterator.hasNext()) {
            packageName = iterator.next();

            KgLog.d("auto", "batOperationApp --------------packageName: " + packageName);

            // Skips packages whose applied state already equals the wanted state. The Boolean
            // references match because autoboxing gives the shared Boolean.TRUE and Boolean.FALSE.
            if (mOperationedApps.containsKey(packageName)) {
                if (mOperationedApps.get(packageName) == mCurrentOperatingApps.get(packageName))
                    continue; // 该任务已经持久化，跳过
            }
            KingsAutoStartApp item = getAutoStartApp(packageName, apps);
            // A package that is not in the loaded list is marked as applied, so later batches skip
            // it.
            if (item == null) {
                KgLog.d("auto", "batOperationApp -------2-------packageName: " + item);
                mOperationedApps.put(packageName, mCurrentOperatingApps.get(packageName));
                continue;
            }

            boolean aimStatus = mCurrentOperatingApps.get(packageName);
            KgLog.d("auto", "batOperationApp -------2-------aimStatus: " + aimStatus);
            // The allow case calls the helper with true and takes the package off the blacklist.
            // Preferences are written only when the set actually changed.
            if (aimStatus) { // 允许自启动
                KingsAutoStartHelper.disableAutoStart(item, ctx, true);
                KgLog.d("auto", "batOperationApp -------2-------disableAutoStart -------- true ---- ");
                synchronized (list) {
                    if (list.remove(item.packageName))
                        saveBlackList(list, ctx);
                }
            } else { // 禁止自启动
                // The forbid case calls the helper with false and adds the package to the
                // blacklist, again saving only when the set changed.
                KgLog.d("auto", "batOperationApp -------2-------disableAutoStart --------false ---- ");
                KingsAutoStartHelper.disableAutoStart(item, ctx, false);
                synchronized (list) {
                    if (list.add(item.packageName))
                        saveBlackList(list, ctx);
                }
            }
            // Marks the package as applied only if the wish did not change during the work.
            // Otherwise it stays pending for the next batch.
            if (aimStatus == mCurrentOperatingApps.get(packageName))
                mOperationedApps.put(packageName, aimStatus);
        }
        IS_BAT_OPERATING = false;
    }

    /**
     * Linear search by package name. Returns null when the package is not in the list.
     */
    private static KingsAutoStartApp getAutoStartApp(String pkgName, ArrayList<KingsAutoStartApp> list) {
        for (KingsAutoStartApp elem : list)
            if (pkgName.equals(elem.packageName))
                return elem;
        return null;
    }

    /**
     * Callers must check isContainsInOpertaionMap first, because unboxing a missing entry throws
     * NullPointerException.
     */
    public static boolean isEnablesInOpertaionMap(String packageName) {
        return mCurrentOperatingApps.get(packageName);
    }

    /**
     * True when the package has a pending state recorded on this or an earlier visit.
     */
    public static boolean isContainsInOpertaionMap(String packageName) {
        return mCurrentOperatingApps.containsKey(packageName);
    }

}

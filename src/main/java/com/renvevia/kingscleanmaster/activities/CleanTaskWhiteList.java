/*
 * Shows installed apps in two expandable groups, apps kept when tasks are cleaned (group 0) and
 * apps that are not (group 1), and lets the user move an app from one group to the other. A
 * background thread reads the database white and black lists and the user's own lists.
 * generateProcessList then sorts each installed application and posts two new lists to mHandler,
 * which swaps them in on the main thread and refreshes the adapter. Row buttons, and the bottom
 * button that moves every group-0 app at once, write the user's choice through mWhiteDb and update
 * the in-memory user maps. Both back paths set REPONSE_CODE as the activity result.
 */
package com.renvevia.kingscleanmaster.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.imagecache.ImageCache;
import com.renvevia.kingscleanmaster.imagecache.ImageFetcher;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.renvevia.kingscleanmaster.view.MyTitleView;
import com.belvanex.sdks.data.KingsTaskInfoDb;
import com.belvanex.sdks.data.KingsUserBlackWhiteDb;
import com.belvanex.sdks.optimize.KgLog;
import com.belvanex.sdks.optimize.KingsOptimizeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanTaskWhiteList extends Activity {
	/*
	 * 数据加载完成标记
	 */
	private static final int DATA_LAOD_FINISHED = 1;

	/**
	 * Set as the result by both the title-bar back button and the system back key, whether or not
	 * isModified was set.
	 */
	public static final int REPONSE_CODE = 2;
	/**
	 * Package names from KingsTaskInfoDb, used only as keys; filled on the loading thread before
	 * generateProcessList reads them.
	 */
	private HashMap<String, String> dbWhiteList;
	private HashMap<String, String> dbBlackList;
	/**
	 * The user's own choices from KingsUserBlackWhiteDb; after addToUserWhiteList or
	 * addToUserBlackList a package is in at most one of these two maps.
	 */
	private HashMap<String, String> userWhiteList;
	private HashMap<String, String> userBlackList;

	/**
	 * Assigned in generateUserList on the loading thread; the add-to-user-list methods write
	 * through it.
	 */
	private KingsUserBlackWhiteDb mWhiteDb;
	private WhiteListAdapter mAdapter;
	public LayoutInflater mInflater;
	private Handler mHandler;
	// 白名单列表
	private ArrayList<WhiteProcess> whiteList = new ArrayList<CleanTaskWhiteList.WhiteProcess>();
	// 非白名单列表
	private ArrayList<WhiteProcess> noWhiteList = new ArrayList<CleanTaskWhiteList.WhiteProcess>();
	private ExpandableListView mListView;
	private View mLoading;
	/**
	 * Loads row icons by package name through the ImageGetter set up in initImageCache.
	 */
	private ImageFetcher mImageFetcher;

	private MyTitleView myTitleView;
	boolean isModified = false;

	private View oneKeyForbitAll;
	private String[] groupTitles = null;
	/**
	 * Package names of home launchers (value "home") and input methods (value "input"); any key
	 * here is left out of both groups. Entries are only added, never cleared, so later rebuilds
	 * keep earlier ones.
	 */
	Map<String, String> filterfMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_white_list);

		// Index order matches groupPosition: 0 is the white list, 1 the non-white list, and
		// getGroupCount returns this length.
		groupTitles = new String[] { getString(R.string.white_list),
				getString(R.string.non_white_list) };

		initViews();
		// The adapter only inflates views when the list lays itself out, which happens after
		// onCreate returns, so setting mInflater after initViews is in time.
		mInflater = LayoutInflater.from(this);

		// Created on the main thread, so it runs on the main looper; the loading and one-key
		// threads post their results here.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DATA_LAOD_FINISHED:
					// The lists built off the main thread take their place here, where the
					// adapter reads them.
					ArrayList<WhiteProcess>[] lists = (ArrayList<WhiteProcess>[]) msg.obj;
					whiteList = lists[0];
					noWhiteList = lists[1];
					mLoading.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// Both groups are opened after the new lists are in place, so every row shows
					// without a tap.
					mListView.expandGroup(0);
					mListView.expandGroup(1);
					refreshBottomView();
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		};

		// Set up before loadData so the fetcher exists before any row can be bound.
		initImageCache();
		loadData();
	}

	private void initViews() {
		myTitleView = (MyTitleView) findViewById(R.id.title_bar);
		myTitleView.setTitle(R.string.clean_task_menu_white_list);
		myTitleView.setBackKeyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(REPONSE_CODE);
				finish();
			}
		});
		mLoading = findViewById(R.id.loading);
		mLoading.setVisibility(View.VISIBLE);

		mListView = (ExpandableListView) findViewById(R.id.listview);
		// Removes the default arrow; getGroupView draws its own up or down indicator.
		mListView.setGroupIndicator(null);
		mAdapter = new WhiteListAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);

		oneKeyForbitAll = findViewById(R.id.onekey_forbit_all);
		oneKeyForbitAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oneKeyForbid();
				// Runs before oneKeyForbid's thread has rebuilt anything, so it sees the old
				// lists; the bottom button is refreshed again when the handler receives the
				// rebuilt lists.
				refreshBottomView();
			}
		});
	}

	/*
	 * 从数据库加载数据
	 */
	private void loadData() {
		// Database and PackageManager work stays off the main thread; the only result that reaches
		// the UI is the message posted at the end of generateProcessList.
		new Thread(new Runnable() {

			@Override
			public void run() {

				KingsTaskInfoDb mTaskDb = KingsTaskInfoDb
						.getInstance(getApplicationContext());
				dbWhiteList = mTaskDb.getWhiteList();
				dbBlackList = mTaskDb.getBlackList();

				KgLog.d("white",
						"-------- dbWhiteList.size: " + dbWhiteList.size());
				KgLog.d("white",
						"-------- dbBlackList.size: " + dbBlackList.size());
				// Must run first: generateProcessList reads userWhiteList and userBlackList.
				generateUserList();
				generateProcessList();

				KgLog.d("white", "whiteList.size: " + whiteList.size());
				KgLog.d("white", "noWhiteList.size: " + noWhiteList.size());
			}
		}).start();
	}

	/*
	 * 整理用户白名单
	 */
	private void generateUserList() {
		mWhiteDb = KingsUserBlackWhiteDb.getInstance(getApplicationContext());
		userWhiteList = mWhiteDb.getWhiteList();
		userBlackList = mWhiteDb.getBlackList();
	}

	/**
	 * Puts every group-0 app on the user black list, then rebuilds both groups from scratch rather
	 * than moving rows one by one.
	 */
	private void oneKeyForbid() {
		// Takes a copy of whiteList before starting the thread, because the main thread changes
		// whiteList while the loop would still be walking it.
		final List<WhiteProcess> deleteList = new ArrayList<CleanTaskWhiteList.WhiteProcess>();
		deleteList.addAll(whiteList);
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (WhiteProcess w : deleteList) {
					addToUserBlackList(w);
				}
				// The rebuild applies the full rules again, e.g. an app in dbWhiteList that is now
				// in userBlackList lands in the non-white group.
				generateProcessList();
			}
		}).start();
	}

	/**
	 * Writes the database, then the map; any black-list entry for the same package is deleted, so
	 * a package on the user black list ends up only on the user white list.
	 */
	protected void addToUserWhiteList(WhiteProcess tmp) {
		isModified = true;
		String packageName = tmp.pkgName;
		mWhiteDb.insertWhite(packageName);
		userWhiteList.put(packageName, packageName);
		if (userBlackList.containsKey(packageName)) {
			mWhiteDb.deleteBlack(packageName);
			userBlackList.remove(packageName);
		}
	}

	/**
	 * Enables the bottom button only while group 0 has rows and swaps its background to match; it
	 * touches views, so it is called only on the main thread.
	 */
	private void refreshBottomView() {
		if (whiteList.size() > 0) {
			oneKeyForbitAll.setClickable(true);
			oneKeyForbitAll.findViewById(R.id.btn_onekey_clear)
					.setBackgroundResource(R.drawable.btn_bottombar_bg);
		} else {
			oneKeyForbitAll.setClickable(false);
			oneKeyForbitAll.findViewById(R.id.btn_onekey_clear)
					.setBackgroundResource(R.drawable.btn_bottombar_bg_disabled);
		}
	}

	/**
	 * Mirror of addToUserWhiteList: records the package as black and drops any user white-list
	 * entry for it.
	 */
	protected void addToUserBlackList(WhiteProcess tmp) {
		isModified = true;
		String packageName = tmp.pkgName;
		userBlackList.put(packageName, packageName);
		mWhiteDb.insertBlack(packageName);
		if (userWhiteList.containsKey(packageName)) {
			userWhiteList.remove(packageName);
			mWhiteDb.deleteWhite(packageName);
		}
	}

	/**
	 * 合作方包名
	 */

	private boolean isPartnerPackage(String pkgName) {
		if (pkgName != null) {
			if ("com.cooeeui.brand.turbolauncher".equals(pkgName)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 整理进程列表: built into lists of its own, which the handler puts in place
	 */
	private void generateProcessList() {
		// Locals shadow the fields, so the adapter keeps showing the old lists until the handler
		// swaps these in.
		ArrayList<WhiteProcess> whiteList = new ArrayList<WhiteProcess>();
		ArrayList<WhiteProcess> noWhiteList = new ArrayList<WhiteProcess>();
		// Both calls fill filterfMap before the loop below checks it.
		getInstalledDesktopList();
		readIme(this);
		PackageManager packageManager = this.getPackageManager();
		List<ApplicationInfo> packageinfos = packageManager
				.getInstalledApplications(0);
		for (ApplicationInfo applicationInfo : packageinfos) {
			String packageName = applicationInfo.packageName;
			// Applications running in the "system" or "com.android.phone" process are dropped
			// before any list check.
			if (applicationInfo.processName.equals("system")
					|| applicationInfo.processName.equals("com.android.phone")) {
				KgLog.d("white", "ignore1 " + applicationInfo.processName);
				continue;
			}
			if (isPartnerPackage(applicationInfo.packageName)) {
				Log.d("white",
						"ignore ----partner: " + applicationInfo.processName);
				continue;
			}
			/*
			 * 不显示默认桌面以及输入法
			 */
			if (!filterfMap.containsKey(packageName)) {
				if (KingsOptimizeManager
						.getOptimizeManager(getApplicationContext())
						.isKinggamePname(applicationInfo.packageName)) {
					// 不显示自家游戏包名
					continue;
				}
				if (dbWhiteList.containsKey(packageName)) {
					if (userBlackList.containsKey(packageName)) {
						// 用户黑名单拥有权限对白名单list做优先处理
						addToNoWhiteList(applicationInfo, noWhiteList);
					} else {
						addToWhiteList(applicationInfo, whiteList);
					}
				} else {
					if (userWhiteList.containsKey(packageName)) {
						addToWhiteList(applicationInfo, whiteList);
					} else {
						// 没有数据库白名单而且没有用户白名单
						if (isSystemApp(applicationInfo)) {
							// 系统应用，黑名单里面，用户无白名单权限，属于非白名单
							if (dbBlackList.containsKey(packageName)
									&& notInUserWhiteList(packageName)) {
								// 黑名单
								addToNoWhiteList(applicationInfo, noWhiteList);
							}
						} else {
							// 非系统应用，普通非白名单应用
							if (notInUserWhiteList(packageName)) {
								addToNoWhiteList(applicationInfo, noWhiteList);
							}

						}

					}
				}
			}
		}
		// One message carries both lists; the handler takes index 0 as whiteList and index 1 as
		// noWhiteList.
		mHandler.obtainMessage(DATA_LAOD_FINISHED, new ArrayList[] { whiteList, noWhiteList }).sendToTarget();
	}

	private boolean notInUserWhiteList(String packageName) {
		return !userWhiteList.containsKey(packageName);
	}

	/*
	 * 判断应用是否为系统应用
	 */
	public boolean isSystemApp(String pkgName) {
		// Returns false when the package is not installed, since the lookup exception is caught;
		// otherwise tests the FLAG_SYSTEM bit.
		boolean isSysApp = false;
		try {
			ApplicationInfo applicationInfo = getPackageManager()
					.getApplicationInfo(pkgName, 0);
			if (applicationInfo != null) {
				isSysApp = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isSysApp;
	}

	/**
	 * Same test for an ApplicationInfo already in hand, with no lookup; null gives false.
	 */
	public boolean isSystemApp(ApplicationInfo applicationInfo) {
		boolean isSysApp = false;
		if (applicationInfo != null) {
			isSysApp = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
		}
		return isSysApp;
	}

	private void addToNoWhiteList(ApplicationInfo applicationInfo, List<WhiteProcess> noWhiteList) {
		// The label is loaded through PackageManager here, once per app, so binding a row does not
		// reload it.
		WhiteProcess whiteProcess = new WhiteProcess();
		whiteProcess.appName = applicationInfo
				.loadLabel(getPackageManager()).toString();
		whiteProcess.pkgName = applicationInfo.packageName;
		whiteProcess.isSystemProcess = isSystemApp(applicationInfo);

		KgLog.d("white", "addToNoWhiteList-------- appName: "
				+ whiteProcess.appName + " ;whiteProcess: "
				+ whiteProcess.pkgName);
		noWhiteList.add(whiteProcess);

	}

	private void addToWhiteList(ApplicationInfo applicationInfo, List<WhiteProcess> whiteList) {
		WhiteProcess whiteProcess = new WhiteProcess();
		whiteProcess.appName = applicationInfo
				.loadLabel(getPackageManager()).toString();
		whiteProcess.pkgName = applicationInfo.packageName;
		whiteProcess.isSystemProcess = isSystemApp(applicationInfo);

		KgLog.d("white", "addToWhiteList--- ****** ----- appName: "
				+ whiteProcess.appName + " ;whiteProcess: "
				+ whiteProcess.pkgName);
		whiteList.add(whiteProcess);

	}

	/**
	 * Queries activities that answer MAIN with category HOME, limited to default-capable ones,
	 * i.e. the installed launchers, and adds their packages to filterfMap.
	 */
	public void getInstalledDesktopList() {
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo ri : resolveInfo) {

			filterfMap.put(ri.activityInfo.packageName, "home");
		}
	}

	/**
	 * Adds the package of every installed input method to filterfMap.
	 */
	public void readIme(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (InputMethodInfo in : imm.getInputMethodList()) {
			filterfMap.put(in.getPackageName(), "input");
		}
	}

	private void initImageCache() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "thumbs");
		cacheParams
				.setMemCacheSizePercent(ImageCache.ImageCacheParams.DEFAULT_MEM_CACHE_PERCENT);
		// Memory cache only, sized as a share of the heap; icons are scaled to the list-item icon
		// dimension.
		cacheParams.diskCacheEnabled = false;
		mImageFetcher = new ImageFetcher(this, getResources()
				.getDimensionPixelSize(
						R.dimen.common_software_list_item_icon));
		mImageFetcher.setLoadingImage(R.drawable.icon_default);
		mImageFetcher.addImageCache(cacheParams);
		ImageFetcher.ImageGetter getter = new ImageFetcher.ImageGetter() {

			@Override
			public Drawable getDrabable(String key) {
				Drawable icon = null;
				ApplicationInfo mApplicationInfo = null;
				try {
					mApplicationInfo = getPackageManager()
							.getApplicationInfo(key, 0);
					// This app's own row uses its bundled clean_icon rather than its launcher
					// icon.
					if (key.equals(getApplicationContext().getPackageName())) {
						icon = getResources().getDrawable(R.drawable.clean_icon);
					} else if (mApplicationInfo != null) {
						icon = SystemUtil
								.resizeDrawable(
										mApplicationInfo
												.loadIcon(getPackageManager()),
										SystemUtil.DRAWABLE_SIZE_TYPE_TWO);
					}
				} catch (Exception e) {
					// Any failure, such as a package removed after the list was built, leaves icon
					// null and null is returned.
					e.printStackTrace();
				}
				return icon;
			}

			@Override
			public Bitmap getBitmap(String key) {
				// Icons come only through getDrabable; the fetcher gets no bitmaps from here.
				return null;
			}
		};
		mImageFetcher.setImageGetter(getter);
	}

	@Override
	public void onBackPressed() {
		setResult(REPONSE_CODE);
		super.onBackPressed();
	}

	/**
	 * Holds the positions the view was last bound to, because a recycled row gets new positions on
	 * each bind and the click listener reads them from the tag.
	 */
	private static class ChildViewHolder {
		int groupPosition;
		int childPosition;
		public ImageView img;
		public TextView title;
		public TextView desc_title;
		public TextView right_modle_text;
		public ImageView right_modle_icon;
		public View right_whole_item;
	}


	static class GroupViewHolder {
		public ImageView list_item_group_indicator;
		public TextView list_item_group_title;
	}

	private class WhiteListAdapter extends BaseExpandableListAdapter {

		private Context context;

		public WhiteListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return groupTitles.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if (groupPosition == 0) {
				if (whiteList != null) {
					count = whiteList.size();
				}

			} else if (groupPosition == 1) {
				if (noWhiteList != null) {
					count = noWhiteList.size();
				}
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object obj = null;
			if (groupPosition == 0) {
				obj = whiteList.get(childPosition);
			} else if (groupPosition == 1) {
				obj = noWhiteList.get(childPosition);
			}
			return obj;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = mInflater.inflate(
						R.layout.kings_autostart_list_group_view, null);
				holder.list_item_group_indicator = (ImageView) convertView
						.findViewById(R.id.list_item_group_indicator);
				holder.list_item_group_title = (TextView) convertView
						.findViewById(R.id.list_item_group_title);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			String groupTitle = null;
			// Title is the group name, " (", the count, a space and a unit string: a count of 0 or
			// 1 uses app_unit, 2 or more uses app_units; e.g. 3 apps gives groupTitles[0] + " (3 "
			// + app_units.
			int whiteListSize = whiteList.size();
			int noWhiteListSize = noWhiteList.size();
			if (groupPosition == 0) {
				if (whiteListSize <= 1) {
					groupTitle = groupTitles[groupPosition] + " ("
							+ whiteListSize + " "
							+ getString(R.string.app_unit);
				} else {
					groupTitle = groupTitles[groupPosition] + " ("
							+ whiteListSize + " "
							+ getString(R.string.app_units);
				}
			} else if (groupPosition == 1) {
				if (noWhiteListSize <= 1) {
					groupTitle = groupTitles[groupPosition] + " ("
							+ noWhiteListSize + " "
							+ getString(R.string.app_unit);
				} else {
					groupTitle = groupTitles[groupPosition] + " ("
							+ noWhiteListSize + " "
							+ getString(R.string.app_units);
				}
			}

			holder.list_item_group_title.setText(groupTitle);
			// The indicator is hidden for an empty group, since there is nothing to expand.
			if (groupPosition == 0) {
				if (whiteListSize == 0) {
					holder.list_item_group_indicator.setVisibility(View.GONE);
				} else {
					holder.list_item_group_indicator.setVisibility(View.VISIBLE);
				}
			}
			if (groupPosition == 1) {
				if (noWhiteListSize == 0) {
					holder.list_item_group_indicator.setVisibility(View.GONE);
				} else {
					holder.list_item_group_indicator.setVisibility(View.VISIBLE);
				}
			}
			if (isExpanded) {
				holder.list_item_group_indicator
						.setImageResource(R.drawable.list_expand_btn_up_bg);
			} else {
				holder.list_item_group_indicator
						.setImageResource(R.drawable.list_expand_btn_down_bg);
			}

			return convertView;
		}


		@Override
		public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
			final ChildViewHolder holder;

			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = mInflater.inflate(
						R.layout.kings_autostart_list_child_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.name);
				holder.desc_title = (TextView) convertView
						.findViewById(R.id.task_memory);
				holder.right_modle_text = (TextView) convertView
						.findViewById(R.id.right_modle_text);
				holder.right_modle_icon = (ImageView) convertView
						.findViewById(R.id.right_modle_icon);
				holder.right_whole_item = convertView
						.findViewById(R.id.right_whole_item);

				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// Rewritten on every bind so the tag always carries this row's current positions.
			holder.groupPosition = groupPosition;
			holder.childPosition = childPosition;
			WhiteProcess item = null;
			if (groupPosition == 0) {
				item = whiteList.get(childPosition);
			} else if (groupPosition == 1) {
				item = noWhiteList.get(childPosition);
			}
			holder.title.setText(item.appName);
			// Looks the package up again through PackageManager on each bind to choose the system
			// or user app description.
			if(isSystemApp(item.pkgName)){
				holder.desc_title.setText(getString(R.string.clean_task_white_list_desc_title_system_app));
			}else{
				holder.desc_title.setText(getString(R.string.clean_task_white_list_desc_title_user_app));
			}
			
			// Group 0 rows offer removal from the white list, group 1 rows offer adding to it.
			if (groupPosition == 0) {
				holder.right_modle_icon.setImageResource(R.drawable.btn_remove);
				holder.right_modle_text
						.setText(getString(R.string.clean_task_white_list_remove));
			} else {
				holder.right_modle_icon.setImageResource(R.drawable.btn_add);
				holder.right_modle_text
						.setText(getString(R.string.clean_task_white_list_add));
			}

			holder.right_whole_item.setTag(holder);
			holder.right_whole_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the positions from the tag at click time, so they match the row as
					// last bound.
					ChildViewHolder holder = (ChildViewHolder) v.getTag();
					int groupPosition = holder.groupPosition;
					int childPosition = holder.childPosition;
					try {
						// Group 0: the app goes on the user black list and moves to the end of
						// noWhiteList; group 1 does the reverse. remove() matches the same
						// WhiteProcess object returned by getChild.
						if (groupPosition == 0) {
							WhiteProcess tmp = (WhiteProcess) getChild(
									groupPosition, childPosition);
							addToUserBlackList(tmp);
							whiteList.remove(tmp);
							noWhiteList.add(tmp);
						} else if (groupPosition == 1) {
							WhiteProcess tmp = (WhiteProcess) getChild(
									groupPosition, childPosition);
							addToUserWhiteList(tmp);
							noWhiteList.remove(tmp);
							whiteList.add(tmp);
						}
					} catch (IndexOutOfBoundsException e) {
						KgLog.e("taskwhite", "child--onClick----outOfBounds---e: "
								+ e.getMessage());
						e.printStackTrace();
					}
					refreshBottomView();

					notifyDataSetChanged();
				}
			});

			// The key is the package name, which the ImageGetter turns into the app's icon.
			mImageFetcher.loadImage(item.pkgName, holder.img);

			return convertView;
		}


		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows cannot be selected; actions come only from the right-hand button's click
			// listener.
			return false;
		}
	}

	/**
	 * One row: appName is the loaded label, and pkgName is the key for the user maps and the icon
	 * cache.
	 */
	private class WhiteProcess {
		String appName;
		String pkgName;
		boolean isSystemProcess;
	}
}

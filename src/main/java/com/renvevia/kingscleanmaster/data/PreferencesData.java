/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, as static accessors for flags,
 * thresholds, timestamps and small string lists. The named accessors all go through the typed get
 * and set methods. Those methods look the file up again from the given Context on every call, so
 * the class holds no state besides PREFS_NAME and the key constants. Each wrapper fixes its own
 * key and default, so its callers need not know the key strings. Writes go through Editor.commit,
 * which stores each change synchronously before returning.
 */
package com.renvevia.kingscleanmaster.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belvanex.sdks.optimize.KgLog;

import java.util.HashSet;
import java.util.Iterator;

@SuppressWarnings("unused")
public class PreferencesData {

	private static final String BOOLEAN_IS_FIRST_WRITE_TO_GPATHDB = "is_first_write_to_gpathdb";

	/**
	 * Not final, and getAppPreferences reads it on every lookup, so reassigning it sends that call
	 * and every later one to a different preferences file.
	 */
	static String PREFS_NAME = "kings_preference";

	// 上次信息上传的时间
	private static final String LAST_CHECK_UPDATE_TIME = "last_check_update_time";

	// 更新黑白名单上次更新时间
	private static final String LAST_UPDATE_BLACK_WHITE_LIST_TIME = "last_update_black_white_list_time";

	private static final String ROM_OVER_FLAG = "romoverNotice";

	private static final String RAW_OVER_FLAG = "rawoverNotice";

	private static final String ROM_OVER_NUM = "romoverNumber";

	private static final String RAW_OVER_NUM = "rawoverNumber";

    // 上次提示rom超限的时间
	private static final String LAST_SHOW_ROM_OVER_TIME = "last_check_rom_over_time";

	private static final String LAST_SHOW_RAM_OVER_TIME = "last_check_ram_over_time";

	private static final String AUTO_START_APPS_BLACK_LIST = "auto_start_apps_black_list";

	/**
	 * The key is spelled "auot" and must stay so; changing the string would orphan counts already
	 * stored under it.
	 */
	private static final String AUTO_START_APPS_COUNT = "auot_start_apps_count";

	// 上次上传用户习惯的时间
	private static final String LAST_UPLOAD_USER_HABIT = "last_upload_user_habit";

	// 上次上传进入快速清理的时间
	private static final String LAST_UPLOAD_LAUNCHER_TIMES = "last_upload_launcher_times";

	// 垃圾数据
	private static final String LAST_UPLOAD_GARBAGE_PATH = "last_upload_garbage_path";

	// 是否已经第一次注册
	private static final String FIRST_UPLOAD = "first_upload";

	// 应用列表上传的时间
	static final String APPS_UPLOAD_TIME = "apps_upload_time";

	/**
	 * setUploadedContent only ever appends to the value under this key, so it grows with each
	 * call.
	 */
	static final String APPS_UPLOADED = "apps_uploaded";

	// 进入系统的时间列表
	static final String FIRST_LANUCHER_UPLOAD = "lanucher_times";

	static final String LANUCHER_DAY_UPLOAD = "lanucher_upload";

	// 广告信息
	static final String GXBDIALOG = "gxb_dialog";

	private static final String NOTICE_UNINSTALL_GARBAGE_FLAG = "notice_uninstall_garbage";

	// 上次扫描的时间
	private static final String FREESCAN_FINISH_TIME = "freescanFinishTime";

	// 上次扫描的目录列表的文件签名
	private static final String OPTIMI_MONITOR_APP_PATH = "MonitorAppPaths";

	// 是否需要缓存数据
	private static final String SYSTEMOPTIMIZE_GBPATH_UP = "systemoptimize_gbpath_up";

	// 写入遗留文件到数据库
	private static final String SYSTEMOPTIMIZE_SERIA_REMANT = "systemoptimize_seria_remant";

	// 根据签名获取apkname
	private static final String SYSTEMOPTIMIZE_GBPATH_ANAME = "systemoptimize_gbpath_aname";

	// 是否清理文件配置已经升级
	private static final String FILE_CLEAR_CONFIG_UPGRADE = "file_clear_config_upgrade";
    private static final String FILE_CLEAR_CONFIG_UPGRADE2 = "file_clear_config_upgrade2";
    private static final String IS_CLEANING_SYSTEM_RUBBISH = "is_cleaning_system_rubbish";
	/**
	 * The value under this key is a timestamp, not a flag; isShortcut reads 0 as having no
	 * shortcut.
	 */
	static final String SHOTCUT = "Shortcut_time";


	// 精简应用显示高级删除提示
    private static final String ADVANCE_DELETE_SHOW = "systemoptimize_advanced_delete_show";

    // 已经提示过存储空间不足的目录
    private static final String STORAGE_EXCESS_REMIND = "storage_excess_remind_show";

    //　ｅｒｒｏｒ　ｒＥＰＯＲＴ 配置文件

	/**错误报告上传失败次数*/
    static final String ERRORREPORT_RETRY_TIMES = "error_report_times";



	/**
	 * Nothing is cached here; each call asks the Context for the file, and MODE_PRIVATE keeps the
	 * file private to this app.
	 */
	private static SharedPreferences getAppPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存String类型键值
	 */
	public static void setString(Context context, String key, String value) {
		SharedPreferences pref = getAppPreferences(context);
		Editor er = pref.edit();
		er.putString(key, value);
		// commit is synchronous: the value is on disk when this returns, at the cost of blocking
		// the calling thread for the write.
		er.commit();
	}

	/**
	 * 保存boolean类型键值
	 */
	public static void setBoolean(Context context, String key, boolean value) {
		// Each setter opens its own Editor, so two setter calls in a row are two separate commits,
		// not one batch.
		Editor er = getPreferenceEditor(context);
		er.putBoolean(key, value);
		er.commit();
	}

	/**
	 * 保存long类型键值
	 */
	public static void setLong(Context context, String key, long value) {
		Editor er = getPreferenceEditor(context);
		er.putLong(key, value);
		er.commit();
	}

	/**
	 * 保存int类型键值
	 */
	public static void setInt(Context context, String key, int value) {
		Editor er = getPreferenceEditor(context);
		er.putInt(key, value);
		er.commit();
	}

	/** 获取int类型信息 */
	public static int getInt(Context context, String key, int defValue) {
		// defValue comes back only when the key is absent; if the key holds a value of another
		// type, SharedPreferences throws ClassCastException, and the same holds for the other
		// getters.
		return getAppPreferences(context).getInt(key, defValue);
	}

	/** 获取long类型信息 */
	public static long getLong(Context context, String key, long defValue) {
		return getAppPreferences(context).getLong(key, defValue);
	}

	/** 获取boolean类型信息 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getAppPreferences(context).getBoolean(key, defValue);
	}

	/** 获取String类型信息 */
	public static String getString(Context context, String key, String defValue) {
		return getAppPreferences(context).getString(key, defValue);
	}

	private static Editor getPreferenceEditor(Context cx) {
		return getAppPreferences(cx).edit();
	}

	/**
	 * 设置快捷方式的时间戳
	 *
	 * @param context
	 */
	public static void setShortcut(Context context, long time) {
		setLong(context, SHOTCUT, time);
	}

	/**
	 * 获取是否有快捷方式
	 *
	 * @param context
	 * @return 0 没有快捷方式 否则为时间戳
	 */
	public static long isShortcut(Context context) {
		// A stored time of 0 is indistinguishable from having no shortcut, since 0 is also the
		// default.
		return getLong(context, SHOTCUT, 0);
	}

	/**
	 * *********************************************************** *
	 * 广告位的key值 *
	 * ********************************************************
	 **/
	public static void setShowGXUDialog(Context context, boolean flag) {
		setBoolean(context, GXBDIALOG, flag);
	}

	public static boolean getShowGXUDialog(Context context) {
		return getBoolean(context, GXBDIALOG, false);
	}

	/**
	 * 判断是否需要进行缓存数据
	 *
	 * @param context
	 * @return
	 */
	public static boolean isFirstUpCacheData(Context context) {
		// Defaults to true, so on a fresh install the cache data counts as needing a refresh until
		// setFirstUpCacheData(false) is stored.
		return getBoolean(context, SYSTEMOPTIMIZE_GBPATH_UP, true);
	}

	/**
	 * 设置是否需要刷新缓存列表
	 *
	 * @param context
	 * @param bool
	 *            true 需要 false 不需要
	 */
	public static void setFirstUpCacheData(Context context, boolean bool) {
		setBoolean(context, SYSTEMOPTIMIZE_GBPATH_UP, bool);
	}

	/*************************** 卸载应用时通告缓存残留 *********************************/

	/**
	 * 判断是否需要通知
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNoticeUninstallGarbage(Context context) {
		// Defaults to true: the notice stays on until it is explicitly turned off.
		return getBoolean(context, NOTICE_UNINSTALL_GARBAGE_FLAG, true);
	}

	/**
	 * 设置是否需要通知
	 *
	 * @param context
	 * @param bool
	 */
	public static void setNoticeUninstallGarbage(Context context, boolean bool) {
		setBoolean(context, NOTICE_UNINSTALL_GARBAGE_FLAG, bool);
	}

	/*************************** rom空间超限提示 *********************************/

	/**
	 * 判断是否通告内存超限
	 *
	 * @param context
	 * @return
	 */
	public static boolean isRomOverLimit(Context context) {
		// Defaults to true, like the RAM flag, so the ROM notice is on until disabled.
		return getBoolean(context, ROM_OVER_FLAG, true);
	}

	/**
	 * 设置是否通告rom超限
	 *
	 * @param context
	 * @param bool
	 */
	public static void setRomOverLimit(Context context, boolean bool) {
		setBoolean(context, ROM_OVER_FLAG, bool);
	}

	/**
	 * 获取超限阀值
	 *
	 * @return
	 */
	public static int getRomOverNum(Context context) {
		// Falls back to 85 when no threshold is stored; the setter names this value a percent.
		return getInt(context, ROM_OVER_NUM, 85);
	}

	/**
	 * 设置超限阀值
	 *
	 * @param percent
	 */
	public static void setRomOverNum(Context context, int percent) {
		setInt(context, ROM_OVER_NUM, percent);
	}

	/**
	 * 获取上次检测rom超限的时间
	 *
	 * @param context
	 * @return
	 */
	public static long getLastShowRomOverTime(Context context) {
		// Returns 0 until setLastShowRomOverTime stores a value; the unit is whatever the caller
		// stores.
		return getLong(context, LAST_SHOW_ROM_OVER_TIME, 0);
	}

	/**
	 * 设置上次检测rom超限时间
	 *
	 * @param time
	 */
	public static void setLastShowRomOverTime(Context context, long time) {
		setLong(context, LAST_SHOW_ROM_OVER_TIME, time);
	}

	/*****************************
	 * 内存
	 ******************************************/

	/**
	 * 获取超限阀值
	 *
	 * @return
	 */
	public static int getRawOverNum(Context context) {
		// Same 85 default as the ROM threshold but under a separate key, so the two thresholds
		// change independently.
		return getInt(context, RAW_OVER_NUM, 85);
	}

	/**
	 * 设置超限阀值
	 *
	 * @param percent
	 */
	public static void setRawOverNum(Context context, int percent) {
		setInt(context, RAW_OVER_NUM, percent);
	}

	/**
	 * 记录上次检测内存预警时间
	 *
	 * @param time
	 */
	public static void setLastShowRamOverTime(Context context, long time) {
		setLong(context, LAST_SHOW_RAM_OVER_TIME, time);
	}

	/**
	 * 获取上次检测内存预警的时间
	 *
	 * @return 上次检测内存预警的时间
	 */
	public static long getLastShowRamOverTime(Context context) {
		return getLong(context, LAST_SHOW_RAM_OVER_TIME, 0);
	}

	/**
	 * 判断是否通告内存超限
	 *
	 * @param context
	 * @return
	 */
	public static boolean isRawOverLimit(Context context) {
		// Defaults to true, so the RAM notice is on until setRawOverLimit(false) is stored.
		return getBoolean(context, RAW_OVER_FLAG, true);
	}

	/**
	 * 设置是否通告内存超限
	 *
	 * @param context
	 * @param bool
	 */
	public static void setRawOverLimit(Context context, boolean bool) {
		setBoolean(context, RAW_OVER_FLAG, bool);
	}

	/*************************** 缓存扫描时间 *********************************/

	/**
	 * 获取上次扫描可释放空间的时间
	 *
	 * @return
	 */
	public static long getLastFinishFreescanTime(Context context) {
		return getLong(context, FREESCAN_FINISH_TIME, 0);
	}

	/**
	 * 记录一次可释放空间扫描时间
	 *
	 * @param time
	 */
	public static void setLastFinishFreescanTime(Context context, long time) {
		setLong(context, FREESCAN_FINISH_TIME, time);
	}

	/*************************** 缓存扫描目录列表 *********************************/

	/**
	 * 获取Monitor app paths
	 *
	 * @return
	 */
	public static long getMonitorAppPaths(Context context) {
		// Stores and returns a single long, 0 when unset, not a list of paths.
		return getLong(context, OPTIMI_MONITOR_APP_PATH, 0);
	}

	/**
	 * 设置Monitor app paths
	 *
	 * @param context
	 */
	public static void setMonitorAppPaths(Context context, long time) {
		setLong(context, OPTIMI_MONITOR_APP_PATH, time);
	}

	/**
	 * 判断是否需要进行写入数据库
	 *
	 * @param context
	 * @return
	 */
	public static boolean isFirstWriteToGpathDb(Context context) {
		// Defaults to false, unlike isFirstUpCacheData, so the write counts as not needed until
		// SetFirstWriteToGpathDb(true) is stored.
		return getBoolean(context, BOOLEAN_IS_FIRST_WRITE_TO_GPATHDB, false);
	}

	/**
	 * 设置是否需要写入数据库
	 *
	 * @param context
	 * @param bool
	 *            true 需要 false 不需要
	 */
	public static void SetFirstWriteToGpathDb(Context context, boolean bool) {
		setBoolean(context, BOOLEAN_IS_FIRST_WRITE_TO_GPATHDB, bool);
	}

	/**
	 * 判断是否需要写入遗留文件
	 *
	 * @param context
	 * @return
	 */
	public static boolean isFirstWriteRemantFile(Context context) {
		// Defaults to false, so remnant writing is off until set to true.
		return getBoolean(context, SYSTEMOPTIMIZE_SERIA_REMANT, false);
	}

	/**
	 * 设置是否需要写入遗留文件
	 *
	 * @param context
	 * @param bool
	 *            true 需要 false 不需要
	 */
	public static void setFirstWriteRemantFile(Context context, boolean bool) {
		setBoolean(context, SYSTEMOPTIMIZE_SERIA_REMANT, bool);
	}

	/**
	 * 判断是否根据signature找到apkname了
	 *
	 * @param context
	 * @return
	 */
	public static boolean getRefreshGbpathAname(Context context) {
		// false until setRefreshGbpathAname(true) records that the conversion has run.
		return getBoolean(context, SYSTEMOPTIMIZE_GBPATH_ANAME, false);
	}

	/**
	 * 设置是否根据signature找到apkname了
	 *
	 * @param context
	 * @param bool
	 *            true 已经转了 false 还没转
	 */
	public static void setRefreshGbpathAname(Context context, boolean bool) {
		setBoolean(context, SYSTEMOPTIMIZE_GBPATH_ANAME, bool);
	}

	/**
	 * 获取废数据检测器xml文件配置已经升级
	 *
	 * @param context
	 *            上下文
	 * @return 是否已经升级
	 */
	public static boolean getFileClearConfigUpgrade(Context context) {
		// The two upgrade flags use separate keys, so setting one leaves the other unchanged; both
		// read false until set.
		return getBoolean(context, FILE_CLEAR_CONFIG_UPGRADE, false);
	}

	/**
	 * 设置废数据检测器xml文件
	 *
	 * @param context
	 *            上下文
	 * @param state
	 *            当前的升级标识
	 */
	public static void setFileClearConfigUpgrade(Context context, boolean state) {
		setBoolean(context, FILE_CLEAR_CONFIG_UPGRADE, state);
	}
    /**
     * 获取废数据检测器xml文件配置已经升级
     *
     * @param context
     *            上下文
     * @return 是否已经升级
     */
    public static boolean getFileClearConfigUpgrade2(Context context) {
        return getBoolean(context, FILE_CLEAR_CONFIG_UPGRADE2, false);
    }

    /**
     * 设置废数据检测器xml文件
     *
     * @param context
     *            上下文
     * @param state
     *            当前的升级标识
     */
    public static void setFileClearConfigUpgrade2(Context context, boolean state) {
        setBoolean(context, FILE_CLEAR_CONFIG_UPGRADE2, state);
    }

    /**
     * 获取是否正在清理
     * @param context
     * @return
     */
    public static boolean isCleaningSystemRubbish(Context context) {
        // The flag is persisted, so a true stored before the process ends is still read back as
        // true in the next run unless it is reset.
        return getBoolean(context, IS_CLEANING_SYSTEM_RUBBISH, false);
    }

    /**
     * 设置是否正在清理
     *
     * @param context
     *            上下文
     * @param state
     *            是否正在清理
     */
    public static void setCleaningSystemRubbish(Context context, boolean state) {
        setBoolean(context, IS_CLEANING_SYSTEM_RUBBISH, state);
    }


    /**
     * 判断是否需要显示高级删除提示
     *
     * @param context
     * @return
     */
    public static boolean showAdvacedDeleteDilag(Context context) {
        // Defaults to true, so the prompt shows until setAdvacedDeleteDilag(false) is stored.
        return getBoolean(context, ADVANCE_DELETE_SHOW, true);
    }

    /**
     * 设置是否需要显示高级删除提示
     *
     * @param context
     * @param bool
     */
    public static void setAdvacedDeleteDilag(Context context, boolean bool) {
        setBoolean(context, ADVANCE_DELETE_SHOW, bool);
    }

    /**
     * 判断是否已经显示过存储空间不足提醒
     *
     * @param context
     * @return
     */
    public static boolean hasShownStorageExcessRemind(Context context) {
        // Defaults to false, so the reminder counts as not yet shown on a fresh install.
        return getBoolean(context, STORAGE_EXCESS_REMIND, false);
    }

    /**
     * 设置是否已经显示过存储空间不足提醒
     *
     * @param context
     * @param bool
     */
    public static void shownStorageExcessRemind(Context context, boolean bool) {
        setBoolean(context, STORAGE_EXCESS_REMIND, bool);
    }

    /**
     * 存储开机启动时的黑名单，以"#"分隔
     * @param context
     */
    public static void setAutoStartAppsBlackList(HashSet<String> set, Context context) {
        // A null set leaves the stored list untouched; an empty set stores an empty string.
        if (set != null) {
            String result = "";
            Iterator<String> iterator = set.iterator();
            int count = 0;
            while (iterator.hasNext()) {
                // count only decides whether a "#" goes before the next entry; e.g. {a, b} gives
                // "a#b" or "b#a", since HashSet iteration order is unspecified.
                if (count > 0) {
                    result += "#";
                }
                result += iterator.next();
                count ++;
            }
            // The whole list is written in one commit, replacing any earlier list.
            setString(context, AUTO_START_APPS_BLACK_LIST, result);
        }
    }

    /**
     * 获取开机启动时存储的黑名单
     * @param context
     * @return
     */
    public static HashSet<String> getAutoStartAppsBlackList(Context context) {
        String result = getString(context, AUTO_START_APPS_BLACK_LIST, "");
        // The round trip holds only for entries without "#", which would come back split into
        // several names; with nothing stored, "" splits into one empty element, so the set then
        // holds a single empty entry instead of being empty.
        String[] results = result.split("#");
        HashSet<String> set = new HashSet<String>();
        for(String temp : results) {
            set.add(temp);
        }
        return set;
    }

    /**
     * 获取开机启动的应用数量
     * @param context
     * @return
     */
    public static int getAutoStartAppsCount(Context context) {
        // -1 signals that no count has been stored yet, as distinct from a stored count of 0.
        return getInt(context, AUTO_START_APPS_COUNT, -1);
    }

    /**
     * 设置开机启动应用的数量
     * @param context
     * @param count
     */
    public static void setAutoStartAppsCount(Context context, int count) {
        setInt(context, AUTO_START_APPS_COUNT, count);
    }

    /**
     * 获取用户行为上传的时间
     *
     * @param context
     * @return
     */
    public static long getLastCheckUpdateTime(Context context) {
        return getLong(context, LAST_CHECK_UPDATE_TIME, 0);
    }

    /**
     * 设置用户行为上传的时间
     *
     * @param context
     * @param time
     */
    public static void setLastCheckUpdateTime(Context context, long time) {
        // Every stored time is logged at debug level under the UploadData tag before it is
        // written.
        KgLog.d("UploadData", "UploadData ------- setLastCheckUpdateTime -----time: " + time);
        setLong(context, LAST_CHECK_UPDATE_TIME, time);
    }

    /**
     * 获取黑白名单更新的时间
     *
     * @param context
     * @return
     */
    public static long getLastUpdateBlackWhiteListTime(Context context) {
        return getLong(context, LAST_UPDATE_BLACK_WHITE_LIST_TIME, 0);
    }

    /**
     * 设置黑白名单更新的时间
     *
     * @param context
     * @param time
     */
    public static void setLastUpdateBlackWhiteListTime(Context context, long time) {
        setLong(context, LAST_UPDATE_BLACK_WHITE_LIST_TIME, time);
    }

    /**
     * 获取用户习惯上传的时间
     *
     * @param context
     * @return
     */
    public static long getLastUploadUserHabit(Context context) {
        return getLong(context, LAST_UPLOAD_USER_HABIT, 0);
    }

    /**
     * 设置用户习惯上传的时间
     *
     * @param context
     * @param time
     */
    public static void setLastUploadUserHabit(Context context, long time) {
        setLong(context, LAST_UPLOAD_USER_HABIT, time);
    }

    /**
     * 设置点击快速清理上传的时间
     *
     * @param context
     */
    public static void setLastUploadLauncherTimes(Context context, long time) {
        setLong(context, LAST_UPLOAD_LAUNCHER_TIMES, time);
    }

    /**
     * 获取点击快速清理上传的时间
     *
     * @param context
     * @return
     */
    public static long getLastUploadLauncherTimes(Context context) {
        return getLong(context, LAST_UPLOAD_LAUNCHER_TIMES, 0);
    }

    /**
     * 设置垃圾上传的时间
     *
     * @param context
     */
    public static void setLastUploadGarbagePath(Context context, long time) {
        setLong(context, LAST_UPLOAD_GARBAGE_PATH, time);
    }

    /**
     * 获取垃圾上传的时间
     *
     * @param context
     * @return
     */
    public static long getLastUploadGarbagePaht(Context context) {
        return getLong(context, LAST_UPLOAD_GARBAGE_PATH, 0);
    }

    /**
     * 设置是否第一次注册
     */
    public static void setFirstRegister(Context context, boolean flag) {
        setBoolean(context, FIRST_UPLOAD, flag);
    }

    /**
     * 判断是否第一次注册
     */
    public static boolean isFirstRegister(Context context) {
        // Defaults to false until setFirstRegister(true) is stored.
        return getBoolean(context, FIRST_UPLOAD, false);
    }


    /**
     * 记录用户进入系统的时间列表，以","分隔；传入-1时清空
     *
     * @param context
     * @param oneTime
     */
    public static void setLanucherTimers(Context context, long oneTime) {
        // -1 is the reset value: it clears the list instead of being appended, so -1 itself can
        // never be recorded.
        if (oneTime == -1) {
            setString(context, FIRST_LANUCHER_UPLOAD, "");
        } else {
            // Read, append, then write back: the list grows by one entry per call and is shortened
            // only by passing -1.
            String prex = getString(context, FIRST_LANUCHER_UPLOAD, "");
            // The first value goes in without a leading comma and later ones are appended after
            // one; e.g. stored "100" plus 200 becomes "100,200".
            if (prex.equals("")) {
                setString(context, FIRST_LANUCHER_UPLOAD, oneTime + "");
            } else {
                StringBuffer sb = new StringBuffer(prex);
                sb.append(",");
                sb.append(oneTime);
                setString(context, FIRST_LANUCHER_UPLOAD, sb.toString());
            }
        }

    }

    /**
     * 获取用户进入系统的时间列表
     *
     * @param context
     * @return
     */
    public static String getLanucherTimers(Context context) {
        return getString(context, FIRST_LANUCHER_UPLOAD, "");
    }

    public static void setUploadAppsTime(Context context, long oneDay) {
        setLong(context, APPS_UPLOAD_TIME, oneDay);
    }

    public static long getUploadAppsTime(Context context) {
        return getLong(context, APPS_UPLOAD_TIME, 0);
    }

    public static void setUploadedContent(Context context, String content) {
        String old = getUploadedContent(context);
        // Appends with no separator, so "a" then "b" stores "ab"; any delimiter has to be part of
        // content.
        setString(context, APPS_UPLOADED, old + content);
    }

    public static String getUploadedContent(Context context) {
        return getString(context, APPS_UPLOADED, "");
    }


}

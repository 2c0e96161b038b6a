/*
 * Keeps a local SQLite store of leftover-file rules in two tables: app rows map a package name to
 * a comma-separated list of path hashes (sps), and path rows hold one path each with its hash
 * (pathh), a share count (sharen), an extension list, a type and names. Callers add apps and
 * paths, then rebuild VestigeFileItem and VestigerPath objects by following each app's sps list
 * into the path table by pathh. sharen counts how many apps use a path: insertPathItem raises it
 * on a repeated path, and deleteApp lowers it or removes the row. The read and write methods are
 * synchronized on the one instance that getInstance hands out, so they run one at a time.
 */
package com.renvevia.kingscleanmaster.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.util.VestigeFileItem;
import com.renvevia.kingscleanmaster.util.VestigerPath;
import com.belvanex.sdks.optimize.KgLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GarbagePathDb extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "garbpath.db";
    /**
     * Opening an older file runs onUpgrade, whose steps are keyed on versions below 4 and below 3.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_APP = "appspath";
    private static final String TABLE_PATH = "pathitem";

    private static GarbagePathDb mInstance = null;

    /**
     * Holding the application context keeps the long-lived singleton from pinning an Activity.
     */
    public static synchronized GarbagePathDb getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GarbagePathDb(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Only drops the reference; the next getInstance call builds a new helper.
     */
    public static synchronized void freeInstance() {

        mInstance = null;
    }

    /**
     * Cursors from queryApps are read by position: 0 is pname, 1 is name, 2 is sps, so reordering
     * this array breaks getGarbageConfigItem and deleteApp.
     */
    private String[] AP_PROJECT = new String[] {
            "pname", "name", "sps", "up"
    };

    /**
     * Read by position: 0 path, 1 pathh, 2 sharen, 3 exts, 4 type, 5 name, 6 aname;
     * getGarbageConfigItem and getPathConfigList depend on this order.
     */
    private String[] PI_PROJECT = new String[] {
            "path", "pathh", "sharen", "exts", "type", "name", "aname"
    };

    private String[] PA_PROJECT = new String[] {
            "pname", "pathh"
    };

    Context mContext;

    private GarbagePathDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sps stores the pathh values of the app's path rows joined by commas; up marks rows
        // picked out by queryUpApps.
        db.execSQL("CREATE TABLE " + TABLE_APP + "(_id INTEGER PRIMARY KEY," +
                "pname TEXT,"
                + "name TEXT," + "sps TEXT," + "up INTEGER " + ");");

        db.execSQL("CREATE TABLE " + TABLE_PATH + "(_id INTEGER PRIMARY KEY,"
                + "path TEXT," + "pathh INTEGER," + "sharen INTEGER,"
                + "exts TEXT," + "type INTEGER," + "name TEXT,"
                + "aname TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Each step is checked separately, so a version 2 file gets both columns and a version
            // 3 file gets only up.
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE " + TABLE_APP + " ADD up INTEGER DEFAULT 0;");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE " + TABLE_PATH + " ADD aname TEXT;");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills aname only when the first row found for this path has a null or empty aname, so an
     * existing name is never replaced. It returns the number of rows updated, which is 0 when the
     * path is unknown or aname is already set.
     */
    public synchronized long refeshPathItemAname(String path, String aname) {
        long rtVal = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query(TABLE_PATH, new String[] { "aname" }, "path=?",
                new String[] { path }, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            ContentValues values = new ContentValues();
            values.put("aname", aname);
            String tmp = c.getString(0);
            // The update matches on path, so every row with this path gets the new aname, not just
            // the one checked.
            if (null == tmp || tmp.equals("")) {
                rtVal = db.update(TABLE_PATH, values, "path=?",
                        new String[] { path });
            }
        }
        if (c != null) {
            c.close();
        }
        return rtVal;
    }

    /**
     * A path already stored with a nonzero sharen gets its count raised by one (for example 2
     * becomes 3) and its type refreshed, and the method returns 0. Otherwise a new row is inserted
     * with sharen 1, and the method returns SQLiteDatabase.insert's result.
     */
    public synchronized long insertPathItem(String path, int hash, String exts, int type, String name, String aname) {
        long rtVal = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query(TABLE_PATH, new String[] { "sharen" }, "path=?",
                new String[] { path }, null, null, null);

        int sharen = 0;

        if (c != null && c.getCount() > 0) {
            // With several rows for the path, the last one read decides sharen.
            while (c.moveToNext()) {
                sharen = c.getInt(0);
            }
        }
        if (c != null) {
            c.close();
        }

        // A stored sharen of 0 is handled like a missing row, so a fresh row is inserted.
        if (sharen != 0) {
            ContentValues values = new ContentValues();
            sharen += 1;
            values.put("sharen", sharen);
            values.put("type", type);
            // Keeps the stored name when the caller passes none; exts, pathh and aname are left as
            // first inserted.
            if (!TextUtils.isEmpty(name)) {
                values.put("name", name);
            }
            db.update(TABLE_PATH, values, "path=?", new String[] { path });
        } else {
            ContentValues values = new ContentValues();
            sharen += 1;
            values.put("sharen", sharen);
            values.put("type", type);
            values.put("path", path);
            values.put("pathh", hash);
            values.put("exts", exts);
            values.put("name", name);

            if (aname != null) {
                values.put("aname", aname);
            }

            rtVal = db.insert(TABLE_PATH, null, values);

        }
        return rtVal;
    }

    /**
     * Sets exts and name only when no row for the path has a non-empty exts, so an existing
     * extension list is kept. It returns the number of rows updated, 0 when the path is unknown or
     * already has extensions.
     */
    public synchronized long insertPathItemExts(String path, String name, String inexts) {
        long rtVal = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query(TABLE_PATH, new String[] { "exts" }, "path=?",
                new String[] { path }, null, null, null);

        int extsLength = 0;

        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                String exts = c.getString(0);
                if (exts != null && exts.length() > 0) {
                    extsLength = exts.length();
                }
            }
        }
        if (c != null) {
            c.close();
            // Runs only after the cursor is closed, and only when no non-empty exts was seen.
            if (extsLength == 0) {
                ContentValues values = new ContentValues();
                extsLength++;
                values.put("exts", inexts);
                values.put("name", name);
                rtVal = db.update(TABLE_PATH, values, "path=?",
                        new String[] { path });

            }
        }
        return rtVal;
    }

    /**
     * synchronized on delete path
     */
    public synchronized void updateDeletePathItem(int shareNum, int pathh) {
        // shareNum is the count the caller read before deleting; it is lowered by one with a floor
        // of 1, so 3 becomes 2 and 1 stays 1, and every row with this pathh gets the new value.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            shareNum = ((shareNum-1)<1) ? 1 : (shareNum-1);
            values.put("sharen", shareNum);
            db.update(TABLE_PATH, values, "pathh=?", new String[] { ""
                    + pathh });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null returns every path row. The caller owns the returned cursor and must close it.
     */
    public synchronized Cursor queryPathItems(Integer pathh) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        if (pathh != null) {
            c = db.query(TABLE_PATH, PI_PROJECT, "pathh=?",
                    new String[] { "" + pathh }, null, null, null);
        } else {
            c = db.query(TABLE_PATH, PI_PROJECT, null, null, null, null, null);
        }

        return c;
    }

    /**
     * Adds a row without checking for an existing pname, so repeated calls leave several rows that
     * queryApps returns together.
     */
    public synchronized long insertApp(String pname, String name, String sps, int up) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pname", pname);
        values.put("name", name);
        values.put("sps", sps);
        values.put("up", up);
        return db.insert(TABLE_APP, null, values);
    }

    public synchronized Cursor queryApps(String pname) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        if (pname != null) {
            // The literal "up" is not matched as a package name; it selects rows through
            // queryUpApps instead.
            if ("up".equals(pname)) {
                c = queryUpApps(1);
            } else {
                c = db.query(TABLE_APP, AP_PROJECT, "pname=?", new String[]{pname}, null, null, null);
            }
        } else {
            c = db.query(TABLE_APP, AP_PROJECT, null, null, null, null, null);
        }
        return c;
    }

    /**
     * 查询要更新的缓存数据
     *
     * @param up
     * @return
     */
    private synchronized Cursor queryUpApps(int up) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        // When PreferencesData.isFirstUpCacheData returns true, every app row is returned whatever
        // its up value; otherwise only rows whose up equals the argument.
        if (!PreferencesData.isFirstUpCacheData(mContext)) {
            c = db.query(TABLE_APP, AP_PROJECT, "up=?", new String[]{up + ""}, null, null, null);
        } else {
            c = db.query(TABLE_APP, AP_PROJECT, null, null, null, null, null);
        }
        return c;
    }

    public synchronized Map<String, String> getAppsPname() {
        // Each key maps to itself, so the map serves as a set and duplicate package rows collapse
        // into one entry.
        Map<String, String> pnames = new HashMap<String, String>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query(TABLE_APP, new String[] { "pname" }, null, null,
                null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    String pname = c.getString(0);
                    pnames.put(pname, pname);
                }
            }
            c.close();
        }

        return pnames;
    }

    public synchronized List<VestigeFileItem> getGarbageConfigItem(String pname) {
        List<VestigeFileItem> resultList = new ArrayList<VestigeFileItem>();
        // pname follows queryApps: null reads all apps and "up" reads the rows queryUpApps
        // selects.
        Cursor c = queryApps(pname);
        Cursor pathCursor = null;

        if (c != null) {
            try {
                KgLog.i("ydys",
                        "getGarbageConfigItem --- c.getCount==" + c.getCount());
                while (c.moveToNext()) {
                    VestigeFileItem item = new VestigeFileItem(c.getString(0));
                    item.name = c.getString(1);
                    String sps = c.getString(2);
                    KgLog.i("ydys", "getGarbageConfigItem name==" + item.name + "  sps==" + sps);
                    // sps holds pathh numbers. For example, "12,34" gives two lookups, one by 12
                    // and one by 34. A pathh without a path row is skipped. A non-numeric entry
                    // throws, and the catch below ends the whole scan, returning the items built
                    // so far.
                    String[] paths = sps.split(",");
                    for (int i = 0; i < paths.length; i++) {
                        pathCursor = queryPathItems(Integer.parseInt(paths[i]));
                        if (pathCursor != null) {
                            // Only the first row for a pathh is used.
                            if (!pathCursor.moveToFirst()) {
                                pathCursor.close();
                                continue;
                            }
                            VestigerPath vpath = new VestigerPath();
                            vpath.filePath = pathCursor.getString(0);
                            vpath.name = pathCursor.getString(5);
                            vpath.aname = pathCursor.getString(6);

                            String exts = pathCursor.getString(3);
                            if (exts != null && exts.length() > 0) {
                                // The comma-separated extensions become the path's whiteSet; "a,b"
                                // adds "a" and "b".
                                String[] extR = exts.split(",");
                                if (extR.length > 0) {
                                    List<String> list = Arrays.asList(extR);
                                    vpath.whiteSet.addAll(list);
                                }
                            }
                            // share becomes 1 only when more than one app counts the path, for
                            // example sharen 2.
                            vpath.share = (pathCursor.getInt(2) > 1) ? 1 : 0;
                            vpath.type = pathCursor.getInt(4);
                            item.addVestigerPath(vpath);
                            if (vpath.share == 1) {
                                KgLog.i(
                                        "ydys",
                                        "getGarbageConfigItem sharePath=="
                                                + vpath.filePath);
                            }
                            pathCursor.close();
                        }
                    }
                    resultList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing pathCursor here covers a throw that ends the loop before its own close.
                c.close();
                if (pathCursor != null) {
                    pathCursor.close();
                }
            }

        }
        return resultList;
    }

    public synchronized List<VestigerPath> getPathConfigList() {
        List<VestigerPath> paths = new ArrayList<VestigerPath>();
            // Every path row becomes one VestigerPath, read with the same column positions as
            // getGarbageConfigItem.
            Cursor pathCursor = queryPathItems(null);
            if (pathCursor != null) {
                while (pathCursor.moveToNext()) {
                    VestigerPath vpath = new VestigerPath();
                    vpath.filePath = pathCursor.getString(0);
                    vpath.name = pathCursor.getString(5);
                    String exts = pathCursor.getString(3);
                    if (exts != null && exts.length() > 0) {
                        String[] extR = exts.split(",");
                        if (extR.length > 0) {
                            List<String> list = Arrays.asList(extR);
                            vpath.whiteSet.addAll(list);
                        }
                    }
                    vpath.share = (pathCursor.getInt(2) > 1) ? 1 : 0;
                    vpath.type = pathCursor.getInt(4);
                    paths.add(vpath);
                }
                pathCursor.close();
            }
        return paths;
    }

    public synchronized void deleteApp(String pname) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Path updates and the app row delete commit together. updateDeletePathItem and deletePath
        // reach the same open database through getWritableDatabase, so their writes join this
        // transaction.
        db.beginTransaction();
        try {

            Cursor c = db.query(TABLE_APP, AP_PROJECT, "pname=?",
                    new String[] { pname }, null, null, null);

            if (c != null) {
                // A package without a row has no paths to delete.
                String sps = c.moveToFirst() ? c.getString(2) : "";
                // A path row another app still counts loses one share; any other is removed.
                String[] hashs = sps.split(",");
                for (int i = 0; i < hashs.length; i++) {
                    Cursor p = db.query(TABLE_PATH, new String[] { "sharen" }, "pathh=?",
                            new String[] { hashs[i] }, null, null, null);
                    // A hash with no path row reads as 0 and takes the delete branch.
                    int sharen = p.moveToFirst() ? p.getInt(0) : 0;
                    p.close();
                    if (sharen > 1) {
                        // A non-numeric hash throws here; setTransactionSuccessful is then skipped
                        // and endTransaction rolls back every change.
                        updateDeletePathItem(sharen, Integer.parseInt(hashs[i]));
                    } else {
                        deletePath(hashs[i]);
                    }
                }
                c.close();
                KgLog.i("ydy", "deletePath pname==" + pname + " sps==" + sps);
            }

            // Removes every row for the package, though only the first row's sps was walked above.
            db.delete(TABLE_APP, "pname=?", new String[] { pname });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every row with this pathh whatever its sharen; deleteApp calls it only once the
     * count is 1 or less.
     */
    public synchronized void deletePath(String hash) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(TABLE_PATH, "pathh=?", new String[] { hash });
        KgLog.i("ydy", "deletePath result==" + result);
    }
}

/*
 * Keeps two lists of package names, a white list in table tw and a black list in table tb, in one
 * SQLite file behind a single shared helper. getInstance builds the helper lazily from the
 * application context, and freeInstance closes it so the next getInstance starts fresh. Reads
 * return a HashMap in which each name maps to itself, so callers can test membership with
 * containsKey. Writes delete any matching row before inserting, so these methods keep one row per
 * name. Errors are printed and swallowed: a failed read returns an empty or partly filled map, and
 * a failed write changes nothing further.
 */
package com.belvanex.sdks.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.belvanex.sdks.optimize.KgLog;

import java.util.HashMap;

/**
 * 进程黑白名单db
 * 
 */
public class KingsUserBlackWhiteDb extends SQLiteOpenHelper {

	public static final String ERR_TAG = "KingsUserBlackWhiteDb.java";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "user_process_white_black.db";
	Context mContext;

	/**
	 * Single shared helper, read and replaced only inside the class-locked getInstance and
	 * freeInstance.
	 */
	private static KingsUserBlackWhiteDb mInstance = null;

	public static synchronized KingsUserBlackWhiteDb getInstance(Context context) {
		if (mInstance == null)
			mInstance = new KingsUserBlackWhiteDb(context.getApplicationContext());
		return mInstance;
	}

	/**
	 * Closes the helper's database and drops the reference; the next getInstance builds a fresh
	 * helper.
	 */
	public static synchronized void freeInstance() {
		if (mInstance != null)
			mInstance.close();
		mInstance = null;
	}

	private KingsUserBlackWhiteDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables have the same shape, and _id INTEGER PRIMARY KEY is assigned by SQLite on
		// each insert.
		db.execSQL("CREATE TABLE tw(_id INTEGER PRIMARY KEY,package TEXT);");
		db.execSQL("CREATE TABLE tb(_id INTEGER PRIMARY KEY,package TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 获取白名单数据
	 * @return
	 */
	synchronized public HashMap<String,String> getWhiteList() {
		HashMap<String,String> map = new HashMap<String,String>();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("tw");

			// The first call opens the file and runs onCreate if the tables do not exist yet.
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = qb.query(db, new String[] { "package" }, null, null, null, null, null);
			// An empty table skips the loop and returns an empty map.
			if (c != null && c.getCount() > 0) {
				String pname = null;
				while (c.moveToNext()) {
					pname = c.getString(0);
					// A name stored twice collapses to a single map entry.
					map.put(pname, pname);
					KgLog.i("ydy","getWhiteList pname=="+pname);
				}
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			// Any exception here, including one thrown mid-loop, still returns the entries
			// collected so far.
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 获取黑名单数据
	 * @return
	 */
	synchronized public HashMap<String,String> getBlackList() {
		HashMap<String,String> map = new HashMap<String,String>();
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("tb");

			SQLiteDatabase db = getWritableDatabase();
			Cursor c = qb.query(db, new String[] { "package" }, null, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				String pname = null;
				while (c.moveToNext()) {
					pname = c.getString(0);
					map.put(pname, pname);
					KgLog.i("ydy","getBlackList pname=="+pname);
				}
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 向白名单表中插入一条数据
	 * 
	 */
	public void insertWhite(String name) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Deleting first keeps at most one row per name, and the re-inserted row gets a new
			// _id.
			db.execSQL("delete from tw where package=?", new Object[] { name });
			db.execSQL("insert into tw(package) values(?)", new Object[] { name });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向白名单表中删除一个元素
	 * 
	 * @param name
	 */
	public void deleteWhite(String name) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Deleting a name that is not present affects no rows and raises no error.
			db.execSQL("delete from tw where package=?", new Object[] { name });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向黑名单表中插入一条数据
	 * 
	 */
	public void insertBlack(String name) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Same delete-then-insert step as the white list, applied to tb.
			db.execSQL("delete from tb where package=?", new Object[] { name });
			db.execSQL("insert into tb(package) values(?)", new Object[] { name });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向黑名单表中删除一个元素
	 * 
	 * @param name
	 */
	public void deleteBlack(String name) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("delete from tb where package=?", new Object[] { name });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}

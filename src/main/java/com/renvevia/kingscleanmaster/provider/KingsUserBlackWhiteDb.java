/*
 * Stores two user-chosen lists of package names in SQLite: table tw holds the white list and tb
 * the black list, one package per row. The insert methods delete any existing row for the name
 * first, so a package appears at most once in each table. The getters read a whole table into a
 * map whose keys and values are both the package name. The getters are synchronized on the shared
 * instance; the insert and delete methods are not.
 */
package com.renvevia.kingscleanmaster.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.belvanex.sdks.optimize.KgLog;

import java.util.HashMap;

public class KingsUserBlackWhiteDb extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "user_process_white_black.db";
    private static final int DATABASE_VERSION = 1;
    public static final String ERR_TAG = "KingsUserBlackWhiteDb.java";
    private static KingsUserBlackWhiteDb mInstance = null;
	
	/**
	 * Holding the application context keeps the long-lived singleton from pinning an Activity.
	 */
	public static synchronized KingsUserBlackWhiteDb getInstance(Context context) {
		if (mInstance == null) {
			mInstance =  new KingsUserBlackWhiteDb(context.getApplicationContext());
		}		
		return mInstance;
	}
	
	public static synchronized void freeInstance() {
		 
		// Only drops the reference; the next getInstance call builds a new helper.
		mInstance = null;
	}
	
    Context mContext;
    
    private KingsUserBlackWhiteDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE tw(_id INTEGER PRIMARY KEY,"
				+ "package TEXT" + ");");
    	
    	db.execSQL("CREATE TABLE tb(_id INTEGER PRIMARY KEY,"
				+ "package TEXT" + ");");
    }
    
    /**
     * At version 1 there is no earlier schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    /**
     * 获得白名单列表
     * 
     * @return
     */
    public synchronized HashMap<String, String> getWhiteList() {
    	// Returns an empty map when the table is empty, and on an exception keeps whatever was
    	// read before it.
    	HashMap<String, String> map=new HashMap<String, String>();
    	try {

        	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        	qb.setTables("tw");
        	SQLiteDatabase db = this.getWritableDatabase();
        	Cursor c = qb.query(db, new String[] { "package" }, null, null,
        			null, null, null);
        	if (c != null) {
        		if (c.getCount() > 0) {
        			while (c.moveToNext()) {
        				String pname = c.getString(0);
        				// Keying by the name collapses duplicates, so the map works as a set.
        				map.put(pname, pname);
        				KgLog.i("ydy", "getWhiteList pname==" + pname);
        			}
        		}
        		
        	}
        	if (c!=null) {
        		c.close();	
    		}
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return map;
    }
    
    /**
     * 获得黑名单列表
     * 
     * @return
     */
    public synchronized HashMap<String, String> getBlackList() {
    	// Same behavior as getWhiteList, reading table tb.
    	HashMap<String, String> map=new HashMap<String, String>();
    	try {
        	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        	qb.setTables("tb");
        	SQLiteDatabase db = this.getWritableDatabase();
        	Cursor c = qb.query(db, new String[] { "package" }, null, null,
        			null, null, null);
        	if (c != null) {
        		if (c.getCount() > 0) {
        			while (c.moveToNext()) {
        				String pname = c.getString(0);
        				map.put(pname, pname);
        				KgLog.i("ydy", "getBlackList pname==" + pname);
        			}
        		}
        		
        	}
        	if (c!=null) {
        		c.close();	
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return map;
    }
        
    /**
     * 插入白名单
     */
    public void insertWhite(String name) {

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Deleting before inserting keeps one row per package, so calling this twice with the
			// same name leaves one entry.
			db.execSQL("delete from tw where package=?", new Object[] { name });
			db.execSQL("insert into tw(package) values(?)", new Object[] { name });
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
     
    
    /**
	 * 删除白名单
	 */
	public void deleteWhite(String name) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Removes every row for the name; an unknown name changes nothing.
			db.execSQL("delete from tw where package=?", new Object[] { name });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * 插入黑名单
	 */
	public void insertBlack(String name) {
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Same delete-then-insert as insertWhite, so each package has at most one row in tb.
			db.execSQL("delete from tb where package=?", new Object[] { name });
			db.execSQL("insert into tb(package) values(?)", new Object[] { name });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除黑名单
	 */
	public void deleteBlack(String name) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Removes every row for the name from tb; an unknown name changes nothing.
			db.execSQL("delete from tb where package=?", new Object[] { name });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
     
}

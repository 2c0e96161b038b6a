/*
 * Keeps two lists of package names in SQLite, a white list in table tasks and a black list in
 * tasksblack. The version of the lists last received is kept in shared preferences, not in the
 * database. getInstance hands out one helper per process, and every read and write opens the
 * writable database through it, so the first use creates the tables (onCreate) or brings an older
 * file up to version 2 (onUpgrade). updateFromServer parses a JSON payload, merges its names
 * through insertWhite and insertBlack, then stores its version for getVersion. Reads return maps
 * from each name to itself, used as sets.
 */
package com.belvanex.sdks.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stores task names in two tables, tasks for the white list and tasksblack for the black list,
 * each with one name column.
 */
public class KingsTaskInfoDb extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "taskinfo.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on the next
     * open, so every step up needs a matching branch there.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String ERR_TAG = "TaskInfoDb.java";
    /**
     * Shared by getInstance and freeInstance, which are both synchronized on the class, so they
     * never race on it.
     */
    private static KingsTaskInfoDb mInstance = null;
    /** Preferences file and key of the version of the task lists the server last sent. */
    private static final String VERSION_PREFS = "taskinfo";
    private static final String KEY_VERSION = "db_version";
    private static final String DEFAULT_VERSION = "0";
	
	/**
	 * One helper per process, built on the application context so the static field holds no
	 * Activity.
	 */
	public static synchronized KingsTaskInfoDb getInstance(Context context) {
		if (mInstance == null) {
			mInstance =  new KingsTaskInfoDb(context.getApplicationContext());
		}		
		return mInstance;
	}
	
	public static synchronized void freeInstance() {
		 
		// Only the reference is dropped and the helper is not closed. The next getInstance builds
		// a new helper over the same file.
		mInstance = null;
	}
	
    Context mContext;

    private KingsTaskInfoDb(Context context) {
        // A null factory means the default cursor factory. The file itself is only opened on the
        // first getWritableDatabase.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE tasks(_id INTEGER PRIMARY KEY,"
				+ "name TEXT" + ");");
    	db.execSQL("CREATE TABLE tasksblack(_id INTEGER PRIMARY KEY,"
				+ "name TEXT" + ");");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// tasksblack arrived with version 2. Fresh installs get it from onCreate, so only a
    	// database still at version 1 needs it created here.
    	if (oldVersion==1) {
    		db.execSQL("CREATE TABLE tasksblack(_id INTEGER PRIMARY KEY,"
    				+ "name TEXT" + ");");
		}
    }
    
  /**
   * 获得白名单列表
   * 
   * @return
   */
  public synchronized HashMap<String, String> getWhiteList() {
  	// Each name maps to itself, so the map acts as a set. Errors are logged and yield an empty or
  	// partial map.
  	HashMap<String, String> map=new HashMap<String, String>();
  	try {
  		
  		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
  		qb.setTables("tasks");
  		// The writable open is used even for reading, so a read before any write still creates or
  		// upgrades the tables.
  		SQLiteDatabase db = this.getWritableDatabase();
  		Cursor c = qb.query(db, new String[] { "name" }, null, null,
  				null, null, null);
  		if (c != null) {
  			// An empty table leaves the map empty rather than null.
  			if (c.getCount() > 0) {
  				while (c.moveToNext()) {
  					String pname = c.getString(0);
  					// A name stored twice collapses into one key.
  					map.put(pname, pname);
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
  	// Works as getWhiteList does, but over tasksblack. Any exception is printed, and the map is
  	// returned with whatever it held by then.
  	HashMap<String, String> map=new HashMap<String, String>();
  	try {
  		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
  		qb.setTables("tasksblack");
  		SQLiteDatabase db = this.getWritableDatabase();
  		Cursor c = qb.query(db, new String[] { "name" }, null, null,
  				null, null, null);
  		if (c != null) {
  			if (c.getCount() > 0) {
  				while (c.moveToNext()) {
  					String pname = c.getString(0);
  					map.put(pname, pname);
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
			// Deleting before inserting keeps each name at most once in tasks.
			db.execSQL("delete from tasks where name=?", new Object[] { name });
			// The name is bound as an argument, so quotes inside it need no escaping.
			db.execSQL("insert into tasks(name) values(?)", new Object[] { name });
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
			// Deleting a name that is not stored changes nothing and raises no error.
			db.execSQL("delete from tasks where name=?", new Object[] { name });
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
			// The same delete-then-insert keeps each name at most once in tasksblack.
			db.execSQL("delete from tasksblack where name=?", new Object[] { name });
			db.execSQL("insert into tasksblack(name) values(?)", new Object[] { name });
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
			db.execSQL("delete from tasksblack where name=?", new Object[] { name });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
  
	/**
	 * The version of the task lists the server last sent; "0" before the first.
	 */
	public String getVersion() {
		// Read from preferences on every call instead of being held in a field, so a version
		// written by updateFromServer shows up at once.
		return mContext.getSharedPreferences(VERSION_PREFS, Context.MODE_PRIVATE)
				.getString(KEY_VERSION, DEFAULT_VERSION);
	}

	/**
	 * Takes the task-list file the server sends (tf.dat): a JSON object
	 * {"version": "...", "white": [names], "black": [names]}. Its names join the lists and its
	 * version is kept for the next request.
	 */
	public void updateFromServer(String content) throws JSONException {
		// Text that is not a JSON object throws JSONException here, before anything is written.
		JSONObject lists = new JSONObject(content);
		JSONArray white = lists.optJSONArray("white");
		// optJSONArray yields null for a missing or non-array key, and the loop condition treats
		// that as empty. Names are only added, never removed: a table holding {a} and a payload
		// with white ["b"] end up as {a, b}.
		for (int i = 0; white != null && i < white.length(); i++) {
			// An element that JSONArray cannot return as a string throws JSONException. The names
			// before it stay inserted and the version stays unchanged.
			insertWhite(white.getString(i));
		}
		JSONArray black = lists.optJSONArray("black");
		for (int i = 0; black != null && i < black.length(); i++) {
			insertBlack(black.getString(i));
		}
		// getString throws when "version" is missing, after the names are already merged, so the
		// stored version only moves when the payload carries one. commit writes synchronously.
		mContext.getSharedPreferences(VERSION_PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_VERSION, lists.getString("version")).commit();
	}
}

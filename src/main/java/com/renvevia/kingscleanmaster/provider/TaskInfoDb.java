package com.renvevia.kingscleanmaster.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.HashMap;

/**
 * Stores task names in two tables, tasks for the white list and tasksblack for the black list,
 * each with one name column.
 */
public class TaskInfoDb extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "taskinfo.db";
    private static final int DATABASE_VERSION = 2;
    public static final String ERR_TAG = "TaskInfoDb.java";
    private static TaskInfoDb mInstance = null;
	
	/**
	 * One helper per process, built on the application context so the static field holds no
	 * Activity.
	 */
	public static synchronized TaskInfoDb getInstance(Context context) {
		if (mInstance == null) {
			mInstance =  new TaskInfoDb(context.getApplicationContext());
		}		
		return mInstance;
	}
	
	public static synchronized void freeInstance() {
		 
		mInstance = null;
	}
	
    Context mContext;

    private TaskInfoDb(Context context) {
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
   * 获得黑名单列表
   * 
   * @return
   */
  public synchronized HashMap<String, String> getBlackList() {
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
  
}

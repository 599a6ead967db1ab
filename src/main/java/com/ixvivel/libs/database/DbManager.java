/*
 * Keeps one process-wide DbManager whose DbOpenHelper opens the database. The first getInstance
 * call fixes the database name and version, and later calls return that same instance whatever
 * arguments they pass. close() shuts the helper and clears the instance so the next getInstance
 * builds a new one.
 */
package com.ixvivel.libs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库基本管理
 */
public class DbManager {
	private static class DbOpenHelper extends SQLiteOpenHelper {

		public DbOpenHelper(Context context) {
			// Default database file name with schema version 2.
			super(context, "lookdoctor2.db", null, 2);
		}
		public DbOpenHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}

	}

	

	private DbOpenHelper helper;
	private static DbManager instance;

	private DbManager(Context context) {
		helper = new DbOpenHelper(context);
	}
	private DbManager(Context context,String dbName, int dbVersion) {
		helper = new DbOpenHelper(context,dbName,dbVersion);
	}

	public synchronized static DbManager getInstance(Context context) {
		if (instance == null) {
			instance = new DbManager(context);
		}
		return instance;
	}



	public synchronized static DbManager getInstance(Context context,String dbName, int dbVersion) {
		if (instance == null) {
			instance = new DbManager(context,dbName,dbVersion);
		}
		return instance;
	}

	public void close() {
		if (instance != null) {
			helper.close();
			// Clearing the static field lets a later getInstance create a new helper, possibly
			// with another name or version.
			instance = null;
		}
	}

	public SQLiteDatabase getDb(boolean isWriteable) {
		if(isWriteable){
			return helper.getWritableDatabase();
		}else{
			return helper.getReadableDatabase();
		}
	}
	
	public  SQLiteOpenHelper getSQLiteOpenHelper(){
		return helper;
	}

}

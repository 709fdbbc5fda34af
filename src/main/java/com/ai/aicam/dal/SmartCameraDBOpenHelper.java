/*
 * Opens aiCamDB.db and wraps the raw SQLite calls the data layer needs: a query that returns a
 * cursor, insert, update, delete, and a batch of statements run in one transaction. createDatabase
 * stores the table-creation SQL and then opens the database for writing. A new file therefore runs
 * onCreate with those statements, and an older file runs onUpgrade, which steps forward one
 * version at a time.
 */
package com.ai.aicam.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ai.aicam.core.SmartCameraGlobals;

/**
 * Opens aiCamDB.db. The database stays open across calls, since threads share the helper and a
 * close on one would break a query running on another.
 */
public class SmartCameraDBOpenHelper extends SQLiteOpenHelper{
	Context context ;
	
	/**
	 * Read by onCreate, so it has to be set through createDatabase before the database file is
	 * first created.
	 */
	private String[] CreateTableSql;
	public static final String TEST_TAG = "SmartCameraDBOpenHelper";

	public SmartCameraDBOpenHelper(Context context,SQLiteDatabase.CursorFactory factory, int version) {
		// The name always comes from SqlConfig, whatever the caller passes. The version decides
		// whether opening triggers onUpgrade.
		super(context,SqlConfig.DbName,null,version);
		this.context = context;
	}

	public void createDatabase(String[] TableCreateSql) {
		this.CreateTableSql = TableCreateSql;
		// Opening for writing is what makes SQLiteOpenHelper run onCreate or onUpgrade.
		SQLiteDatabase db = getWritableDatabase();
		db.close();
	}
	
	/*
	 * Implemented as per the super-class's requirements.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.i(TEST_TAG, "Database created successfully.");
		// If one statement fails, the rest of the array is skipped, and the error is logged rather
		// than thrown.
		try {
			for (int i = 0; i < CreateTableSql.length; i++)
				db.execSQL(CreateTableSql[i]);
			Log.i(TEST_TAG, "Tables created successfully.");
		} catch (SQLException e) {
			Log.e(TEST_TAG,"While Creating Tables Exception is generated", e);
		}
	}
	
	 @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	      Log.i("DB-Upgrade", "Upgrading from version " + oldVersion + " to "+ newVersion);

	        // Special update cases
	        for(int upgradingVersion=oldVersion; upgradingVersion<newVersion; upgradingVersion++) {
	          switch (upgradingVersion){
	            case 1: db.execSQL(SqlConfig.SqlAddColumnMediaDateModified);
	            		break;
	            default:
	          }
	        }
	    }
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		Log.i(TEST_TAG, "Database opened.");
	}

	/*
	 * if selectionArgs is null no problem. method will work
	 */
	public synchronized Cursor select(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
		  if (context == null)
		    context = SmartCameraGlobals.getContext();
		  
		  SQLiteDatabase db = getReadableDatabase();
          if (db != null && db.isOpen()) {
              cursor = db.rawQuery(sql, selectionArgs);
              
              if (cursor.getCount() > 0) {
                  cursor.moveToFirst();
              }
              
          }
		} catch (Exception e) {
			cursor = null;
			e.printStackTrace();
		}
		return cursor;
	}

	public long insert(String tablename,String nullColumnHack,ContentValues newValues){
		SQLiteDatabase wdb = null;
		// -1 stays when no database is available. SQLiteDatabase.insert also returns -1 on
		// failure.
		long RowId = -1;
		wdb = getWritableDatabase();
		if (wdb != null) {
			// Write-ahead logging is switched on before each write, so readers on other threads
			// can keep querying while a write runs.
			wdb.enableWriteAheadLogging(); 
			RowId = wdb.insert(tablename,null,newValues);
		}
		return RowId;
	}

	public int update(String tablename, ContentValues values,String whereClause, String[] whereArgs){
		SQLiteDatabase wdb = null;
		int updatedRow = -1;
		wdb = getWritableDatabase();
		if (wdb != null) {
			wdb.enableWriteAheadLogging(); 
			updatedRow= wdb.update(tablename, values, whereClause, whereArgs);
		}

		return updatedRow;
	}

	public int delete(String tablename, String whereClause, String[] whereArgs){
		SQLiteDatabase wdb = null;
		int deleteRow = -1;
		wdb = getWritableDatabase();
		if (wdb != null) {
			wdb.enableWriteAheadLogging(); 
			deleteRow= wdb.delete(tablename, whereClause, whereArgs);
		}
		return deleteRow;
	}
	
	/**
	 * Runs every statement in one transaction that is committed after the last one. The return
	 * value is always 0.
	 */
	public int executeInTransaction(String[] queryString){
			SQLiteDatabase wdb   = getWritableDatabase();
			wdb.enableWriteAheadLogging(); 
			wdb.beginTransaction();					
			for (int i = 0; i < queryString.length; i++){
				wdb.execSQL(queryString[i]);
			}
			wdb.setTransactionSuccessful();
			wdb.endTransaction();		
	
		return 0;
	}
}

/*
 * Creates, seeds and migrates an SQLite database that holds a buttons table (name, zorder,
 * visibility) and a pie table (action, pos, drawable). The inner helper works on the connection
 * that open() obtains. On a fresh database it creates both tables and inserts twelve button rows,
 * whose order depends on the API level. On an older stored version it chains step methods up to
 * version 7. open() keeps the writable database in DB so that close() can close it, so open() has
 * to run before close().
 */
package com.smart.swkey;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class dbAdapter {
	public final String DATABASE_NAME="kiumiu.db";
	public final String TABLE_BUTTON="buttons";
	public final String TABLE_PIE="pie";
	
	/**
	 * Raising this makes the helper call onUpgrade with the stored version. onUpgrade has branches
	 * only for target versions 4 to 7, so a higher value would leave the schema unchanged.
	 */
	public final int DATABASE_VERSION = 7;
	
	public final String BUTTON_KEY_ID = "_id";
	public final String BUTTON_NAME = "name";
	public final String BUTTON_ORDER = "zorder";
	public final String BUTTON_VISIBILITY = "visibility"; 
	
	public final String PIE_KEY_ID = "_id";
	public final String PIE_ACTION = "action";
	public final String PIE_ORDER = "pos";
	public final String PIE_DRAWABLE = "drawable";

	
	/**
	 * Written by the helper constructor; no shown method reads it.
	 */
	private Context context;
	/**
	 * Set both in onCreate and in open(). close() dereferences it, so open() must have run first.
	 */
	private SQLiteDatabase DB;
	
	/**
	 * Inserts that omit zorder or visibility get 0 and 1. dbInstance.getOrders lists only rows
	 * with visibility 1.
	 */
	private final String CREATE_BUTTON="create table buttons (_id integer primary key autoincrement, name text not null, zorder integer default 0 not null, visibility integer default 1 not null)";
	private final String CREATE_PIE="create table pie (_id integer primary key autoincrement, action text not null, pos integer default 0 not null, drawable bolb not null)";
	
	public dbAdapter(){}
	
	private class dbHelper extends SQLiteOpenHelper {

		public dbHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			dbAdapter.this.context=context;
		}
		
		/**
		 * Runs only when the database has no schema yet, from inside getWritableDatabase in
		 * open(). The tables are created before seeding because the seed inserts target the
		 * buttons table.
		 */
		@Override
		public void onCreate(SQLiteDatabase db){
			DB=db;
			DB.execSQL(CREATE_BUTTON);
			DB.execSQL(CREATE_PIE);
			
			try {
				// Reads SDK_INT by reflection. SDK_INT 10 picks sdkOld, and 11 or above picks
				// sdkNew. If the field lookup throws, the catch logs version 3 and seeds the older
				// layout.
				int version = android.os.Build.VERSION.class.getField("SDK_INT").getInt(null);
				Log.d("button", "SDK version is: " + version);
				if (version >=11) {
					sdkNew(db); // API 11 and above
				} else {
					sdkOld(db); // below API 11
				}
			} catch (Exception e) {
				Log.d("button", "SDK version is: 3");
				e.printStackTrace();
				sdkOld(db);
			}

		}

		/**
		 * Inserts twelve visible buttons with zorder 0 to 11, in the order back, task, home,
		 * power, call, camera, search, menu, volup, voldn, dpad, PopControl.
		 */
		public void sdkNew(SQLiteDatabase db){
			ContentValues v1 = new ContentValues();
			v1.put(BUTTON_NAME, "back");
			v1.put(BUTTON_ORDER, 0);
			v1.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v1);
			
			ContentValues v2 = new ContentValues();
			v2.put(BUTTON_NAME, "task");
			v2.put(BUTTON_ORDER, 1);
			v2.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v2);
			
			ContentValues v3 = new ContentValues();
			v3.put(BUTTON_NAME, "home");
			v3.put(BUTTON_ORDER, 2);
			v3.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v3);
			
			ContentValues v4 = new ContentValues();
			v4.put(BUTTON_NAME, "power");
			v4.put(BUTTON_ORDER, 3);
			v4.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v4);
			
			ContentValues v5 = new ContentValues();
			v5.put(BUTTON_NAME, "call");
			v5.put(BUTTON_ORDER, 4);
			v5.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v5);
			
			ContentValues v6 = new ContentValues();
			v6.put(BUTTON_NAME, "camera");
			v6.put(BUTTON_ORDER, 5);
			v6.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v6);
			
			ContentValues v7 = new ContentValues();
			v7.put(BUTTON_NAME, "search");
			v7.put(BUTTON_ORDER, 6);
			v7.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v7);
			
			ContentValues v8 = new ContentValues();
			v8.put(BUTTON_NAME, "menu");
			v8.put(BUTTON_ORDER, 7);
			v8.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v8);
			
			ContentValues v9 = new ContentValues();
			v9.put(BUTTON_NAME, "volup");
			v9.put(BUTTON_ORDER, 8);
			v9.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v9);
			
			ContentValues v10 = new ContentValues();
			v10.put(BUTTON_NAME, "voldn");
			v10.put(BUTTON_ORDER, 9);
			v10.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v10);
			
			ContentValues v11 = new ContentValues();
			v11.put(BUTTON_NAME, "dpad");
			v11.put(BUTTON_ORDER, 10);
			v11.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v11);
			
			ContentValues v12 = new ContentValues();
			v12.put(BUTTON_NAME, "PopControl");
			v12.put(BUTTON_ORDER, 11);
			v12.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v12);
		}
		
		/**
		 * Uses the same twelve names as sdkNew, but menu takes zorder 1 and task takes zorder 7.
		 * The variable numbers do not follow the zorder values.
		 */
		public void sdkOld(SQLiteDatabase db){
			ContentValues v1 = new ContentValues();
			v1.put(BUTTON_NAME, "back");
			v1.put(BUTTON_ORDER, 0);
			v1.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v1);
			
			ContentValues v12 = new ContentValues();
			v12.put(BUTTON_NAME, "menu");
			v12.put(BUTTON_ORDER, 1);
			v12.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v12);
			
			ContentValues v2 = new ContentValues();
			v2.put(BUTTON_NAME, "home");
			v2.put(BUTTON_ORDER, 2);
			v2.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v2);
			
			ContentValues v3 = new ContentValues();
			v3.put(BUTTON_NAME, "power");
			v3.put(BUTTON_ORDER, 3);
			v3.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v3);
			
			ContentValues v4 = new ContentValues();
			v4.put(BUTTON_NAME, "call");
			v4.put(BUTTON_ORDER, 4);
			v4.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v4);
			
			ContentValues v5 = new ContentValues();
			v5.put(BUTTON_NAME, "camera");
			v5.put(BUTTON_ORDER, 5);
			v5.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v5);
			
			ContentValues v6 = new ContentValues();
			v6.put(BUTTON_NAME, "search");
			v6.put(BUTTON_ORDER, 6);
			v6.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v6);
			
			ContentValues v8 = new ContentValues();
			v8.put(BUTTON_NAME, "task");
			v8.put(BUTTON_ORDER, 7);
			v8.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v8);
			
			ContentValues v10 = new ContentValues();
			v10.put(BUTTON_NAME, "volup");
			v10.put(BUTTON_ORDER, 8);
			v10.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v10);
			
			ContentValues v11 = new ContentValues();
			v11.put(BUTTON_NAME, "voldn");
			v11.put(BUTTON_ORDER, 9);
			v11.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v11);
			
			ContentValues v9 = new ContentValues();
			v9.put(BUTTON_NAME, "dpad");
			v9.put(BUTTON_ORDER, 10);
			v9.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v9);
			
			ContentValues v7 = new ContentValues();
			v7.put(BUTTON_NAME, "PopControl");
			v7.put(BUTTON_ORDER, 11);
			v7.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v7);
		}
		
		/**
		 * Chains the step methods from oldVersion to newVersion so that each step runs once, in
		 * order; going from 4 to 7 runs upgrade4To5, upgrade5To6 and upgrade6To7. An oldVersion
		 * with no matching branch drops the buttons table and reruns onCreate, which reseeds all
		 * twelve buttons. A newVersion outside 4 to 7 matches no branch and changes nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		    if (newVersion == 4) {
		        if (oldVersion == 3) {
		            upgrade3To4(db);
		        } else {
	            db.execSQL("DROP TABLE IF EXISTS "+TABLE_BUTTON);
	            onCreate(db);
		        }
		    }
		    else if (newVersion == 5) {
		        if (oldVersion == 3) {
		            upgrade3To4(db);
		            upgrade4To5(db);
		        } else if (oldVersion == 4) {
		        	upgrade4To5(db);
		        } else {
		            db.execSQL("DROP TABLE IF EXISTS "+TABLE_BUTTON);
		            onCreate(db);
		        }
		    }
		    else if (newVersion == 6) {
		        if (oldVersion == 3) {
		            upgrade3To4(db);
		            upgrade4To5(db);
		            upgrade5To6(db);
		        } else if (oldVersion == 4) {
		        	upgrade4To5(db);
		        	upgrade5To6(db);
		        } else if (oldVersion == 5) {
		        	upgrade5To6(db);
		        } else {
		            db.execSQL("DROP TABLE IF EXISTS "+TABLE_BUTTON);
		            onCreate(db);
		        }
		    }
		    else if (newVersion == 7) {
		        if (oldVersion == 3) {
		            upgrade3To4(db);
		            upgrade4To5(db);
		            upgrade5To6(db);
		            upgrade6To7(db);
		        } else if (oldVersion == 4) {
		        	upgrade4To5(db);
		        	upgrade5To6(db);
		        	upgrade6To7(db);
		        } else if (oldVersion == 5) {
		        	upgrade5To6(db);
		        	upgrade6To7(db);
		        } else if (oldVersion == 6) {
		        	upgrade6To7(db);
		        } else {
		            db.execSQL("DROP TABLE IF EXISTS "+TABLE_BUTTON);
		            onCreate(db);
		        }
		    }

			
		}
		
		/**
		 * Appends the dpad button at zorder 10 for databases created before that button existed.
		 */
		public void upgrade3To4(SQLiteDatabase db) {
            Log.d("button", "upgrading DB from 3 to 4");
            ContentValues v9 = new ContentValues();
			v9.put(BUTTON_NAME, "dpad");
			v9.put(BUTTON_ORDER, 10);
			v9.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v9);
		}
		
		/**
		 * Adds the row under the name Pie at zorder 11. upgrade6To7 later renames it to
		 * PopControl, the name onCreate seeds, so both paths end with the same row name.
		 */
		public void upgrade4To5(SQLiteDatabase db) {
            Log.d("button", "upgrading DB from 4 to 5");
            ContentValues v10 = new ContentValues();
			v10.put(BUTTON_NAME, "Pie");
			v10.put(BUTTON_ORDER, 11);
			v10.put(BUTTON_VISIBILITY, 1);
			db.insert(TABLE_BUTTON, null, v10);
			
			
		}
		
		/**
		 * Touches only the pie table; button rows stay as they are.
		 */
		public void upgrade5To6(SQLiteDatabase db) {
			try {
				db.execSQL(CREATE_PIE);
			} catch (Exception e) {
				//pie table already exist, it's fine
			}
		}
		
		/**
		 * Renames every row whose name is exactly Pie. The name is bound through the ?
		 * placeholder, so a row holding a space-prefixed name written by dbInstance.updateAll does
		 * not match.
		 */
		public void upgrade6To7(SQLiteDatabase db) {
			ContentValues dbValues = new ContentValues();
			String args[] = {"Pie"};
			dbValues.put(BUTTON_NAME, "PopControl");
			db.update(TABLE_BUTTON, dbValues, "name=?", args);
		}
	}
	
	/**
	 * Each call builds a new helper. getWritableDatabase runs onCreate or onUpgrade as needed
	 * before returning the connection, and it throws if the database cannot be opened;
	 * dbInstance.getInstance catches that.
	 */
	public SQLiteDatabase open(Context context) throws SQLException {
		dbHelper helper = new dbHelper(context);
		// kept for close(), also when onCreate did not run
		DB = helper.getWritableDatabase();
		return DB;
	}
	/**
	 * Closes only the connection from the latest open() call.
	 */
	public void close(){
		DB.close();
	}
	
}

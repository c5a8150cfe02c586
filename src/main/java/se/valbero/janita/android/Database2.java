/*
 * Keeps a license key and a start time in one row (_id 1) of an SQLite table, reached through a
 * nested SQLiteOpenHelper. open() must run before any read or write because it sets the database
 * handle, and close() releases it. On a schema version change the helper saves the row's values,
 * drops and recreates the table, then writes them back.
 */
package se.valbero.janita.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import se.valbero.janita.License;

public class Database2 {

	private static String TABLE = "data2";
	public static String LICENSE = "license";
	private static String START = "start";
	private static String ID = "_id";
	private static int VERSION = 5;
	/**
	 * Passed with the stored key to every License built by getLicense.
	 */
	private static final byte product_code = 88;
	private static String CREATE_DATA = "create table " + TABLE + "("
			+ ID + " integer primary key, "
			+ LICENSE + " text, "
			+ START + " text);";
	
	private SQLiteDatabase sqlite;
	private final Context context;
	
	private DatabaseHelper db;
	
	static String TAG = "Database2Tag";

	public Database2(Context c) {
		context = c;
	}
	
	/**
	 * Creates the helper, which may run onCreate or onUpgrade before the writable handle is
	 * returned.
	 */
	public Database2 open() throws SQLException {
		Log.i(TAG,"open: version: "+VERSION);
		db = new DatabaseHelper(context);
		sqlite = db.getWritableDatabase();
		return this;
	}

	
	public License getLicense() {
		String _key;
		Cursor c = sqlite.query(TABLE, new String[] {LICENSE}, ID+"="+1, null, null, null, null, null);
		if (c.moveToFirst()) {
			_key = c.getString(0);
			c.close();
			// Keys shorter than 20 characters count as no license, so a blanked key also yields
			// null.
			if (_key == null || _key.length() < 20) {
				return null;
			}
			else {
				return new License(product_code, _key);
			}
		}
		else {
			c.close();
			return null;
		}
	}
	
	public void deleteLicense() {
		Log.i(TAG,"deleteLicense");
		ContentValues cv = new ContentValues();
		cv.put(ID,1);
		cv.put(LICENSE, "");
		// The null where clause applies the change to every row in the table.
		sqlite.update(TABLE, cv, null, null);
	}
	
	/**
	 * Reads the stored epoch milliseconds, or, if no row exists yet, records the current time as
	 * the start and returns that.
	 */
	public Calendar getStart() {
		long start;
		Cursor c = sqlite.query(TABLE, new String[] {START}, ID+"="+1, null, null, null, null, null);
		if (c.moveToFirst()) {
			start = c.getLong(0);
		}
		else {
			start = (new Date()).getTime();
			insertValue(START,String.valueOf(start));
		}
		c.close();
		
		Calendar start_date = new GregorianCalendar();
		start_date.setTime(new Date(start));
		return start_date;
	}
	
	public void close() {
		db.close();
	}
	
	/**
	 * Returns the updated row count when row 1 exists, otherwise the row id from inserting row 1.
	 */
	public long insertValue(String column_name, String value) {
		long result;
		Log.i(TAG,"insertValue");
		Cursor c = sqlite.query(TABLE, new String[] {column_name}, ID+"="+1, null, null, null, null, null);
		if (c.moveToFirst()) {
			
			c.getString(0);
			c.close();
			Log.i(TAG,"updateValue");
			result = updateValues(column_name,value);
		}
		else {

			c.close();
			ContentValues cv = new ContentValues();
			cv.put(ID,1);
			cv.put(column_name, value);
			Log.i(TAG,"insertValue");
			result = sqlite.insert(TABLE, null, cv);
		}
		return result;
	}

	public int updateValues(String column_name, String value) {
		
		ContentValues cv = new ContentValues();
		cv.put(column_name, value);
		return sqlite.update(TABLE, cv, "_id = 1", null);	
	}
	
	/**
	 * Builds the table on first use and rebuilds it whenever VERSION differs from the stored
	 * version.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		// Values carried over from the old table when the database is upgraded
		private String start = null;
		private String license = null;
		
		DatabaseHelper(Context context) {
			super(context, TABLE, null, VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG,"Database2.DatabaseHelper.onCreate()");
			db.execSQL(CREATE_DATA);
			// A fresh install has both values null, so no row is written until a later
			// insertValue.
			if (start != null || license != null) {
				ContentValues cv = new ContentValues();
				cv.put(ID, 1);
				cv.put(LICENSE, license);
				cv.put(START, start);
				db.insert(TABLE,null,cv);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG,"onUpgrade: old "+oldVersion+" new: "+newVersion);
			// Only the first row's values are kept for the rebuilt table.
			Cursor c = db.query(TABLE, new String[] { LICENSE, START }, null, null, null, null, null, null);
			if (c.moveToFirst()) {
				start = c.getString(1);
				license = c.getString(0);
			}
			c.close();
			// Coming from version 4, the start time is not carried over.
			if (oldVersion==4) {
				start = null;
			}

			Log.i(TAG,"Upgrading database2 from version "
					+ oldVersion + " to "
					+ newVersion 
					+ ". Time: " + start);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
			
		}

	}

}

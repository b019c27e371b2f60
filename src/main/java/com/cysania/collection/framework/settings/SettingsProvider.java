/*
 * Content provider that stores settings in an SQLite file named settings_db under the
 * StorageManager base path. Four URI paths select four tables: scanner settings, master data,
 * key-value pairs and processed times. getType turns a matched URI into its table name, and
 * insert, query and update pass that name to SQLiteDatabase. onCreate opens the database through
 * SettingsDatabaseHelper. The helper creates all four tables for a new file, and on an upgrade to
 * version 2 it adds the key-value table and copies three SharedPreferences files into it.
 */
package com.cysania.collection.framework.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import app.device.StorageManager;

import java.util.Map;

/**
 * SettingsProvider is a content provider that is used as a Key Value pair
 * SqlLite Database for storing the scanner settings, master data setup
 * configuration values and so on
 * 
 */
public class SettingsProvider extends ContentProvider {

	private final String tag = "SettingsProvider";

	// All settings that needs to saved in key value pair gets saved in this
	// table
	private final static String KEY_VALUE_TABLE_NAME = "KeyValueTableSettings";

	// All Scanner Settings values gets saved in this Scanner_Settings table
	private final static String SCANNER_TABLE_NAME = "ScannerSettings";

	// All Master data setup related information like area Id and territory Id
	// gets saved in this MasterDataSettings table
	private final static String MASTER_TABLE_NAME = "MasterDataSettings";

	// All Processed end time values needs to saved here
	private final static String PROC_TIME_INFO_TABLE_NAME = "ProcessedTimeInfoSettings";

	/**
	 * Codes 1 to 4 are used directly in the switches below, and an unmatched Uri gives -1.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("com.cysania.collection.framework.settings.SettingsProvider",
				"ScannerSettings", 1);
		uriMatcher.addURI("com.cysania.collection.framework.settings.SettingsProvider",
				"MasterDataSettings", 2);

		uriMatcher.addURI("com.cysania.collection.framework.settings.SettingsProvider",
				"KeyValueTableSettings", 3);

		uriMatcher.addURI("com.cysania.collection.framework.settings.SettingsProvider",
				"ProcessedTimeInfoSettings", 4);

	}

	/**
	 * Opened in onCreate and shared by every operation.
	 */
	private SQLiteDatabase database;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		switch (uriMatcher.match(uri)) {
		// Only the scanner table can be deleted from; every other Uri returns 0 without touching
		// the database.
		case 1:
			count = database.delete(SCANNER_TABLE_NAME, selection,
					selectionArgs);
			break;
		default:
			return 0;
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {

		Log.i(tag, "########## getType #############");
		switch (uriMatcher.match(uri)) {
		case 1:
			Log.i(tag, "############ SCANNER TABLE CASE #################");
			// Returns a table name, not a MIME type; insert, query and update depend on this to
			// find their table.
			return SCANNER_TABLE_NAME;

		case 2:
			Log.i(tag, "############ MASTER TABLE CASE #################");
			return MASTER_TABLE_NAME;

		case 3:
			Log.i(tag, "############ KEY VALUE TABLE CASE #################");
			return KEY_VALUE_TABLE_NAME;

		case 4:
			Log.i(tag, "############ PROC TIME INFO TABLE CASE #################");
			return PROC_TIME_INFO_TABLE_NAME;
		default:
			return null;
		}

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Log.i(tag, "insert");
		String tableName = getType(uri);
		// An unmatched Uri or null values inserts nothing. The method returns null on every path
		// that returns, and the new row id is discarded.
		if (tableName != null && values != null) {

			try {
				database.insert(tableName, null, values);
			} catch (SQLException e) {

				// On an SQLException the database is closed, the error is logged and a new
				// SQLException is thrown to the caller.
				if (database != null) {
					database.close();
				}

				String key = "Exception: while inserting Setting Provider";
				String value = key + e.getMessage();
				String url = "";
				LogUtil.logAppMessage(getContext().getApplicationContext(), url,
						tag, value, ILogManager.LogCategory.ERROR);
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		return null;
	}

	@Override
	public boolean onCreate() {

		Log.i(tag, "onCreate ######");
		/**
		 * Creates a database. This will be executed in ContentProvider's
		 * onCreate().
		 */

		database = new SettingsDatabaseHelper(getContext())
				.getWritableDatabase();

		// These two tables are created again here with IF NOT EXISTS, so they exist after every
		// open, whichever helper path ran.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + KEY_VALUE_TABLE_NAME
				+ "(Key Text primary key, Value Text);");

		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ PROC_TIME_INFO_TABLE_NAME
				+ "(Id integer primary key, Last_Updated_Time long);");

		if (database != null) {
			Log.i(tag, " DB not null");
		} else {
			Log.i(tag, "DB is NULL");
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Log.i(tag, "query");

		String tableName = getType(uri);

		Log.i(tag, "Querying table " + tableName);
		// The projection argument is not used, so all columns are returned.
		return database.query(tableName, null, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		Log.i(tag, "update");

		String tableName = getType(uri);
		// The selection is passed through as given; a null selection updates every row, which
		// SettingsManager relies on for the single-row tables.
		int count = database.update(tableName, values, selection, selectionArgs);

		return count;
	}

	// Adapter class
	public static class SettingsDatabaseHelper extends SQLiteOpenHelper {

		private Context context = null;

		public SettingsDatabaseHelper(Context context) {
			// Schema version 2. Opening an older file runs onUpgrade, and a new file runs
			// onCreate.
			super(context, StorageManager.getInstance()
					.getBasePathFor(context) + "/settings_db",
					null, 2);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {

			Log.i("SettingsDBHelper", "######### onCreate ############");
			// A new file gets all four tables here, so onUpgrade runs only for files created at an
			// older version.
			_db.execSQL("create table if not exists " + SCANNER_TABLE_NAME
					+ "(Id integer primary key, Scanner_Name text,"
					+ "Scanner_Address text,Scanner_Type int); ");

			_db.execSQL("create table if not exists " + MASTER_TABLE_NAME
					+ "(Id integer primary key, Area_Id long,"
					+ "Territory_Id long,Market_Id long); ");

			_db.execSQL("CREATE TABLE IF NOT EXISTS " + KEY_VALUE_TABLE_NAME
					+ "(Key Text primary key, Value Text);");

			_db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ PROC_TIME_INFO_TABLE_NAME
					+ "(Id integer primary key, Last_Updated_Time long);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs when the target version is 2, for example 1 to 2.
			if (2 == newVersion) {
				// Adding KeyValueTable Settings table
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ KEY_VALUE_TABLE_NAME
						+ "(Key Text primary key, Value Text);");
				// The files are copied in this order. Key is the primary key, so when a key
				// appears in more than one file the insert for the later file fails, and the first
				// value stays.
				copyPreferences(db, "RestoreStatePrefs");
				copyPreferences(db, "SyncStatePrefs");
				copyPreferences(db, "UploadCounterPreference");
			}

		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Don't do anything.

		}

		private void copyPreferences(SQLiteDatabase db, String prefName) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			Map<String, ?> allPrefs = sharedPreferences.getAll();

			if (allPrefs != null) {
				for (Map.Entry<String, ?> prefValue : allPrefs.entrySet()) {
					ContentValues insertValues = new ContentValues();
					insertValues.put("Key", prefValue.getKey());
					// Every preference value is saved as text through toString, so true becomes
					// "true" and 5L becomes "5".
					insertValues.put("Value", prefValue.getValue().toString());
					db.insert(KEY_VALUE_TABLE_NAME, null, insertValues);
				}
			}
		}
	}

}

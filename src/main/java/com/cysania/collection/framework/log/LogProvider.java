/*
 * Stores app log rows in a SQLite table named logs and serves them through content URIs. onCreate
 * opens the database through LogDatabaseHelper and creates the table; the query, insert and delete
 * paths all use the database field it sets, so they need it to have run first. The static
 * UriMatcher turns each URI path into a code. query uses that code to pick a log-type filter for
 * queryLogs, to read the two legacy tables, or to fetch one timestamp. delete uses it to clear
 * rows or to drop the legacy tables. insert writes to the table name that getType returns, and
 * update does nothing.
 */
package com.cysania.collection.framework.log;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.cysania.collection.framework.utils.LogUtil;

import app.device.StorageManager;

/**
 * This content provider stores the logs in the log database and serves the queries on them.
 */


public class LogProvider extends ContentProvider {

	/**
	 * Built once in the static block; a URI that isn't registered there matches as NO_MATCH, which
	 * no switch below handles, so it falls through to the default results.
	 */
	private static UriMatcher uriMatcher;
	private LogDatabaseHelper dbHelper;
	/**
	 * Set by onCreate and shared by every query, insert and delete; it stays null until then.
	 */
	SQLiteDatabase database = null;

	/**
	 * Every path below is registered under this authority, so a URI with any other authority never
	 * matches.
	 */
	private static final String AUTHORITY = "com.cysania.collection.framework.log.LogProvider";

	private final String tag = "LogPovider";

	/**
	 * These codes must stay distinct. delete handles LOGS and DROPLOGSINLEGACYTABLES, and query
	 * handles the rest. Only LOGS maps to a table name in getType, so only that URI can take
	 * inserts.
	 */
	private static final int LOGS = 1;
	private static final int LOGSINLEGACYTABLES = 2;
	private static final int LOGSINLOGSTABLE = 3;
	private static final int SYNCLOGSINLOGSTABLE = 4;
	private static final int APPLOGSINLOGSTABLE = 5;
	private static final int USERLOGSINLOGSTABLE = 6;
	private static final int SYNCAPPLOGSINLOGSTABLE = 7;
	private static final int SYNCUSERLOGSINLOGSTABLE = 8;
	private static final int APPUSERLOGSINLOGSTABLE = 9;
	private static final int MINTIMESTAMPINLOGSTABLE = 10;
	private static final int DROPLOGSINLEGACYTABLES = 11;
	static {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Each path is matched exactly, with no wildcard, so a URI with extra segments such as
		// logs/5 does not match.
		uriMatcher.addURI(AUTHORITY, "logs", LOGS);
		uriMatcher.addURI(AUTHORITY, "minTimeInLogsTable", MINTIMESTAMPINLOGSTABLE);
		uriMatcher.addURI(AUTHORITY, "syncLogsInLogsTable", SYNCLOGSINLOGSTABLE);
		uriMatcher.addURI(AUTHORITY, "appLogsInLogsTable", APPLOGSINLOGSTABLE);
		uriMatcher.addURI(AUTHORITY, "userLogsInLogsTable", USERLOGSINLOGSTABLE);
		uriMatcher.addURI(AUTHORITY, "syncAppLogsInLogsTable", SYNCAPPLOGSINLOGSTABLE);
		uriMatcher.addURI(AUTHORITY, "syncUserLogsInLogsTable", SYNCUSERLOGSINLOGSTABLE);
		uriMatcher.addURI(AUTHORITY, "appUserLogsInLogsTable", APPUSERLOGSINLOGSTABLE);
		uriMatcher.addURI(AUTHORITY, "logsInLogsTable", LOGSINLOGSTABLE);
		uriMatcher.addURI(AUTHORITY, "logsInLegacyTables", LOGSINLEGACYTABLES);
		uriMatcher.addURI(AUTHORITY, "dropLogsInLegacyTables", DROPLOGSINLEGACYTABLES);
	}

	/**
	 * This method constructs the query with the "where clause" for the passed in the criteria parameters
	 * @param args - the criteria passed in
	 * @return - query which is applied on the db
	 */

	private Cursor queryLogs(String[] args) {
		// Get the Cursor from the Database and send it to the caller

		StringBuilder query= new StringBuilder();
		StringBuilder queryStringBuilderTemp = new StringBuilder();
		StringBuilder queryStringBuilder = new StringBuilder();

		// Expects args in the order userId, fromTime, toTime, offset, limit, type ordinal. With a
		// null array or fewer than six entries, null is returned without querying.
		if(args!= null &&args.length>=6) {
			try {
				// quotes are doubled so the values stay inside their SQL literals
				String userId = String.valueOf(args[0]).replace("'", "''");
				String fromTime = String.valueOf(args[1]).replace("'", "''");
				String toTime = String.valueOf(args[2]).replace("'", "''");
				queryStringBuilderTemp.append("SELECT timestamp, message, type, category FROM logs");
				queryStringBuilder.append(" WHERE ( ");
				// If args[5] is null, or is an ordinal outside 0 to 6, the parentheses stay empty
				// and the SQL can't be parsed. The exception rawQuery throws is caught below, so
				// null comes back.
				if(args[5]!= null)
				{
					// args[5] is a LogType ordinal (SYNC 0, APP 1, USER 2, ALL 3, SYNC_APP 4,
					// SYNC_USER 5, APP_USER 6) compared with the stored type column. For example,
					// "5" builds ( (userid='u1' AND type ='2') OR type ='0' ), which selects the
					// user's own rows plus every SYNC row. A non-numeric value throws
					// NumberFormatException, which the SQLException catch doesn't handle.
					if ((Integer.parseInt(args[5])) == ILogManager.LogType.USER.ordinal()) {
						queryStringBuilder.append("(" + "userid" + "="
								+ "'" + userId + "'" + " AND " + "type" + " ="
								+ "'" + args[5] + "'"
								+ ")");
					} else if (Integer.parseInt(args[5]) == ILogManager.LogType.SYNC_APP.ordinal()) {
						queryStringBuilder.append("type" + "=" + "'"
								+ ILogManager.LogType.SYNC.ordinal() + "'" + " OR "
								+ "type" + " ="
								+ "'" + ILogManager.LogType.APP.ordinal() + "'"
						);
					} else if (Integer.parseInt(args[5]) == ILogManager.LogType.SYNC_USER.ordinal()) {
						queryStringBuilder.append("(" + "userid" + "="
								+ "'" + userId + "'" + " AND " + "type" + " ="
								+ "'" + ILogManager.LogType.USER.ordinal() + "'"
								+ ")"
								+ " OR "
								+ "type" + " ="
								+ "'" + ILogManager.LogType.SYNC.ordinal() + "'"
						);
					} else if (Integer.parseInt(args[5]) == ILogManager.LogType.APP_USER.ordinal()) {
						queryStringBuilder.append("(" + "userid" + "="
								+ "'" + userId + "'" + " AND " + "type" + " ="
								+ "'" + ILogManager.LogType.USER.ordinal() + "'"
								+ ")"
								+ " OR "
								+ "type" + " ="
								+ "'" + ILogManager.LogType.APP.ordinal() + "'"
						);
					} else if (Integer.parseInt(args[5]) == ILogManager.LogType.SYNC.ordinal() ||
							Integer.parseInt(args[5]) == ILogManager.LogType.APP.ordinal()) {
						queryStringBuilder.append("type" + " ="
								+ "'" + args[5] + "'"
						);
					} else if (Integer.parseInt(args[5]) == ILogManager.LogType.ALL.ordinal()) {
						// ALL keeps USER rows only for this userId but takes every APP and SYNC
						// row.
						queryStringBuilder.append("(" + "userid" + "="
								+ "'" + userId + "'" + " AND " + "type" + " ="
								+ "'" + ILogManager.LogType.USER.ordinal() + "'"
								+ ")"
								+ " OR "
								+ "type" + " ="
								+ "'" + ILogManager.LogType.APP.ordinal() + "'"
								+ " OR "
									+ "type" + " ="
									+ "'" + ILogManager.LogType.SYNC.ordinal() + "'");
					}
				}

				// This clause sits after the closing parenthesis, so it applies to every type
				// branch. BETWEEN includes both ends, so rows at exactly fromTime or toTime are
				// returned.
				queryStringBuilder.append(" ) AND "+"timestamp" + " BETWEEN " + "'" + fromTime+ "'" + " AND " + "'" + toTime+ "'");
				// Slot 4 is the limit and slot 3 the offset. Because rows come newest first, limit
				// 10 with offset 20 returns the 21st to 30th most recent matches. Spaces around
				// the numbers are trimmed before parsing.
				long limit = Long.parseLong(String.valueOf(args[4]).trim());
				long offset = Long.parseLong(String.valueOf(args[3]).trim());
				query.append(queryStringBuilderTemp.toString() + queryStringBuilder.toString()+ " ORDER BY " + "timestamp" + " DESC " + " LIMIT " + limit + " OFFSET " + offset);
				// The cursor is handed back open, and the caller is responsible for closing it.
				return database.rawQuery(query.toString(), null);
			} catch(SQLException exception){
				Log.e("LOG CLIENT", "Log Exception in querying the Database");
			}
		}
		return null;
	}

	/**
	 * Will read logs from the old legacy tables to populate in user friendly format to the user
	 * @return the cursor over the legacy logs, or null if the legacy tables don't exist
	 */
	private Cursor queryLegacyLogs(){

		StringBuilder query= new StringBuilder();
		Cursor cursorTableOne = null;
		Cursor cursorTableTwo = null;

		try{
			// Check whether both legacy tables exist
			cursorTableOne = database.rawQuery("SELECT name FROM sqlite_master WHERE name = 'logspart1' and type='table'", null);
			cursorTableTwo = database.rawQuery("SELECT name FROM sqlite_master WHERE name = 'logspart2' and type='table'", null);
			if(cursorTableOne == null || cursorTableOne.getCount() == 0 || cursorTableTwo == null
					|| cursorTableTwo.getCount() == 0)
			{
				Log.i("LOG CLIENT", "########## logspart1 and logspart2 tables don't exist #########");
				return null;
			}

			if (cursorTableOne.getCount() > 0)
				query.append("SELECT * FROM logspart1");
			if (cursorTableTwo.getCount() > 0){
				query.append(" UNION ");
				query.append("SELECT * FROM logspart2");
			}
			// Unlike queryLogs, this returns legacy rows oldest first. UNION also drops rows that
			// are duplicated across the two tables. SELECT * on both needs the same number of
			// columns in each table; otherwise the query fails and the catch returns null.
			query.append(" ORDER BY timestamp ASC");
			return database.rawQuery(query.toString(), null);
		} catch(Exception exception){
			Log.i("LOG CLIENT", "Exception while picking legacy logs " + exception.getMessage());
		} finally{
			// Only the two existence-check cursors are closed here; the cursor returned above
			// comes from a separate query and stays open for the caller.
			if(cursorTableOne != null)
				cursorTableOne.close();
			if(cursorTableTwo != null)
				cursorTableTwo.close();
		}

		return null;
	}
	
	/**
	 * Will query for the timestamp of a single entry in the table. We are doing a "limit 1"{only one entry} so that
	 * only the first entry in the table comes back to us.
	 * @param tableName
	 * @return
	 */
	private Cursor queryTableTimestamps(String tableName){
		
		StringBuilder queryStringBuilder= new StringBuilder();

		// Returns at most one row holding only the timestamp column; an empty table gives a cursor
		// with no rows. The table name goes straight into the SQL, and the only caller passes
		// logs.
		queryStringBuilder.append("SELECT " + "timestamp" + " from " + tableName + " LIMIT 1");
		return database.rawQuery(queryStringBuilder.toString(), null);
	}
	

	/**
	 * This method calls the db methods corresponding to the passed in uri
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		switch (uriType) {
		case LOGS:
		{
			try {
				// selectionArgs are not passed on, so the selection must carry its values inline
				// rather than use ? placeholders. A null selection deletes every row. The return
				// value is the number of rows deleted.
				return database.delete("logs", selection, null);
			}
			catch (SQLException exception) {
				// After a failure the case falls out through break, and 0 is returned.
				Log.i("LOG CLIENT","Exc while deleting records/ dropping table -- "+ exception.getMessage());
			}
		}
		break;
		// Drops both legacy tables. IF EXISTS lets this run even when a table is already gone, and
		// the method still returns 0.
		case DROPLOGSINLEGACYTABLES: {
			try {
				String deleteQuery = "DROP TABLE IF EXISTS 'logspart1'";
				Log.i("LOG CLIENT","Query = "+ deleteQuery);
				database.execSQL(deleteQuery);
				
				deleteQuery = "DROP TABLE IF EXISTS 'logspart2'";
				database.execSQL(deleteQuery);
			} catch (SQLException exception) {
				Log.i("LOG CLIENT","Exc while deleting records/ dropping table -- "+ exception.getMessage());
			}
			
		}
		break;
		}
		// Reached after the drop case, after a failed delete, and for any unmatched URI.
		return 0;
	}

	/**
	 * This method will provide the string representation of the Uri type that is supported by the CP
	 */
	@Override
	public String getType(Uri uri) {
		// insert uses this value as its table name, so only the logs URI has somewhere to write;
		// any other URI gives null.
		switch(uriMatcher.match(uri)) {
		case LOGS:
			return "logs";

		}
		return null;
	}

	/**
	 * This method will interact with the DB to insert records into it
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String nullColumnHack = null;
		ContentValues tempValues;
		// Null values become an empty set. With no nullColumnHack, SQLite can't insert a
		// completely empty row, so that insert fails.
		if(values!=null)
			tempValues = new ContentValues(values);
		else {
			tempValues = new ContentValues();
		}

		String type  = getType(uri);
		try {
			// A failed row is reported as -1, which is only logged; the caller sees no error.
			if (database.insert(type, nullColumnHack, tempValues) == -1)
				Log.e(tag, "Failed to insert row into " + uri);

		} catch(SQLException exception) {
			String errMsg = "Exception in inserting log:" + exception.getMessage();
			LogUtil.logAppMessage(getContext().getApplicationContext(), "", tag, errMsg, ILogManager.LogCategory.ERROR);
			throw new SQLException("Failed to insert row into "+uri);
		}
		// No row URI is ever returned, even after a successful insert.
		return null;
	}

    /**
     * This method will be called when CP is created.
     */
	@Override
	public boolean onCreate() {
		// LogDatabaseHelper's callbacks are empty, so the schema is created here. "create table if
		// not exists" makes this safe to run on every start. The type column holds the LogType
		// ordinal that queryLogs filters on.
		dbHelper = new LogDatabaseHelper(getContext());
		database = dbHelper.getWritableDatabase();
		String createTableQuery = "create table if not exists logs("
				+"_id integer primary key autoincrement, "
				+"deviceid integer,"
				+"userid text,"
				+"timestamp long, "
				+"module text,"
				+"message text,"
				+"errorcode text,"
				+"numbytes long, "
				+"norecords integer, "
				+"fromserver text,"
				+"toserver text,"
				+"status text, "
				+"transmissionstatus text,"
				+"type integer, "
				+"category integer"
				+");";
		database.execSQL(createTableQuery);
		return true;
	}

    /**
     * This method will provide the cursor to be iterate upon for parsing the result for the supplied criteria
     */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		Log.i("LOG CLIENT", "@@@@@@@@@@ QUERY METHOD @@@@@@@@@@@@@");
		Log.i("LOG CLIENT", "@@@@@@@@@@ URI = " + uri);

		Cursor checkCursor = null;
		int uriType = -1;
		// A null URI keeps -1, which no case matches, so null is returned. The LOGS and drop URIs
		// also have no case here and give null.
		if(uri != null)
			  uriType = uriMatcher.match(uri);
		switch(uriType){
		// The URI, not the caller, picks the type: slot 5 of the caller's own array is
		// overwritten. selectionArgs must therefore hold at least six entries; a null or shorter
		// array throws here before queryLogs can check its length.
		case SYNCLOGSINLOGSTABLE:
			selectionArgs[5] = String.valueOf(ILogManager.LogType.SYNC.ordinal());
			checkCursor = queryLogs(selectionArgs);  
			break;
		case APPLOGSINLOGSTABLE:
			selectionArgs[5] = String.valueOf(ILogManager.LogType.APP.ordinal());
			checkCursor = queryLogs(selectionArgs);  
			break;
		case USERLOGSINLOGSTABLE:
			selectionArgs[5] = String.valueOf(ILogManager.LogType.USER.ordinal());
			checkCursor = queryLogs(selectionArgs);  
			break;
		case SYNCAPPLOGSINLOGSTABLE:
			selectionArgs[5] = String.valueOf(ILogManager.LogType.SYNC_APP.ordinal());
			checkCursor = queryLogs(selectionArgs);  
			break;
		case SYNCUSERLOGSINLOGSTABLE:
			selectionArgs[5] = String.valueOf(ILogManager.LogType.SYNC_USER.ordinal());
			checkCursor = queryLogs(selectionArgs);  
			break;
		case APPUSERLOGSINLOGSTABLE:
			selectionArgs[5] = String.valueOf(ILogManager.LogType.APP_USER.ordinal());
			checkCursor = queryLogs(selectionArgs);  
			break;
		// logsInLogsTable asks for every kind of log, so it maps to ALL.
		case LOGSINLOGSTABLE: 
			selectionArgs[5] = String.valueOf(ILogManager.LogType.ALL.ordinal());
			checkCursor = queryLogs(selectionArgs);  
			break;

		case LOGSINLEGACYTABLES: 
			checkCursor = queryLegacyLogs();
			break;
		case MINTIMESTAMPINLOGSTABLE:
			checkCursor = queryTableTimestamps("logs");
			break;
		}
		return checkCursor;
	}

	/**
	 * This method is not implemented 
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always reports zero rows changed and writes nothing.
		return 0;
	}

	public class LogDatabaseHelper extends SQLiteOpenHelper {
		public LogDatabaseHelper(Context context){
			// The database file is named logdata under StorageManager's base path for this
			// context, and the helper opens it at schema version 2.
			super(context, StorageManager.getInstance().getBasePathFor(context) + "/" + "logdata", null, 2);
		}
		/**
		 * Nothing is created here; the logs table is made by the provider's onCreate after the
		 * database opens.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		/**
		 * Version changes run no migration, so the existing logs table and any legacy tables stay
		 * as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Overridden so that opening a file with a version higher than 2 does not throw, which the
		 * default onDowngrade would do.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}

package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import app.db.DatabaseManager;
import app.device.StorageManager;
import app.dictionary.DictionaryContract;
import app.task.CollectionDb;
import app.task.QuestionCache;
import app.task.ShelfConstants;
import app.task.ShelfTaskManager;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This provider is responsible for populating the tables in master database with its respective schemas when called for the first time.
 * Also it will be used to work with the tables whenever it is required.
 */
public class CollectionProvider extends ContentProvider{
	public static String logTag = "CollectionProvider";

	// Table operation URIs
	public static final Uri TIME_SHEET_TABLE_URI = 
			Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of TimeSheet Table");

	public static final Uri INSTORE_TIMESHEET_URI =
			Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Instore Tracking TimeSheet Table");

	public static final Uri INSTORE_NOTIFICATION_TABLE_URI = 
			Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Instore Notification Table");

	public static final Uri NOTIFICATION_LOG_URI = 
			Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/insert into notification log table");

	public static final Uri ACCRUED_COUNT_LOG_TABLE_URI = 
			Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Accrued Count Log Table");

	public static final Uri WEEKS_IN_TIME_SHEET_URI = 
			Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Weeks in TimeSheet Table");

	public static final Uri totalCollectedHoursUri = 
			Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Total collected hours in TimeSheet Table");

	public static final Uri PROACTIVE_NEW_ITEM_PURCHASE_URI = 
			Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert ProActive New Item Purchase collection Data table");

	public static final Uri NEW_ITEM_NOT_FOUND_URI = 
			Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert New Item Not Found Collection Data Table");

	/**
	 * Starts as NO_MATCH, so an unregistered URI matches -1 and reaches the default branch, which
	 * throws IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private final static int IC_AD_DEVICE = 1;
	private final static int TIME_IDLE = 5;
	private final static int TIME_ACTUAL = 6;
	private final static int GET_OFFSET_TIMES = 10;
	private final static int CREATE_SIGNOFF_TABLE=50;
	private final static int CREATE_TIMETRACKING_TABLE=60;
	private final static int GET_COLLECTED_TIME=80;
	private final static int GET_COLLECTED_TIME_BY_DATE=90;
	private final static int GET_WEEK_COLLECTION_DATA=150;
	private final static int UPC_COUNT=200;
	private final static int GET_EXISTING_UPC_NUMBER=220;
	private final static int GET_STORES_WHERE_COLLECTION_HAPPENS=230;
	private final static int GET_SIGNOFF_TIME=240;
	private final static int CREATE_TIMESHEET_SIGN_OFF_TABLE = 250;
	private final static int GET_WEEKS_TO_LIST_DATES = 290;
	private final static int CREATE_INDEX_ON_STORENUMBER=310;
	private final static int CREATE_INDEX_ON_COLLECTIONDATE=320;
	private final static int COLLECTION_TIME_TRACKER=330;
	private final static int TEMP_DETAILS_CUUNT=340;

	/**
	 * Kept across query calls. The IC_AD_DEVICE case sets it, and cases 8, UPC_COUNT, 210,
	 * GET_EXISTING_UPC_NUMBER and CREATE_INDEX_ON_STORENUMBER read it. Those cases must therefore
	 * follow an IC_AD_DEVICE call on this same provider instance. Calls on different threads all
	 * see the same value.
	 */
	private String collectionTableName;
	private String icDeviceTable;
	private String qcDeviceTable;
	private String icTableFullName;
	private String formattedTaskNumber;
	private String dateValue;
	private String qcTableName;
	/**
	 * The catch blocks call context.getApplicationContext(). While context is null, a query that
	 * fails in those handlers throws NullPointerException instead of logging.
	 */
	public Context context=null;
	private final String authority;
	// Database helper
	private ShelfTaskManager databaseHelper;
	private QuestionCache dataHelper;

	/*
	 * This method will fetch the record from database.
	 * It accepts 5 parameters and return the records matched with the parameter.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Read only by case 350.
		TaskDataSource taskDataSource = TaskManager.getInstance();
		int match = uriMatcher.match(uri);
		// Every branch works on the shared collection database. The table-creation branches return
		// null rather than a cursor.
		SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch(match){

		case IC_AD_DEVICE:
			// The table name is "IC00" plus the first argument, so a four-digit argument such as
			// 8000 gives IC008000. The name is kept in collectionTableName for the later count and
			// lookup cases.
			collectionTableName = "IC00"+ selectionArgs[0];
			String in_store_table_create = "create table if not exists " + quoteIdentifier(collectionTableName);
			db.execSQL(in_store_table_create + " ( IRI_Week integer, Emp_ID TEXT( 16 ), Store_Number integer, Device_ID TEXT( 32 ), Time_Stamp long, Collection_Method TEXT( 1 ), Display_Location integer, Standard integer, UPC_Number TEXT ( 32 ), Dips integer, Inventory integer, Void integer, Facings integer, Units_Deep integer, Units_High integer, Display_Type integer, POP_Present numeric, Department_Type integer, POP_Detail TEXT( 100 ), Perimeter_Breakout integer, Transmitted integer );");
			return null;

		// Unlike the per-task tables, this table has a primary key on week, employee and store, so
		// a second row for the same triple is rejected.
		case 2:
			db.execSQL("create table if not exists QC008000 ( IRI_Week integer, Emp_ID TEXT( 16 ), Store_Number integer, Device_ID TEXT( 32 ), Time_Stamp datetime, Collection_Method TEXT( 1 ), Reason_Code integer, Transmitted integer, PRIMARY KEY ( IRI_Week, Emp_ID, Store_Number ) );");
			return null;

		case TIME_IDLE:
			qb.setTables("TIME_IDLE");
			return qb.query(db, projection, selection, selectionArgs, null, null, null);

		case TIME_ACTUAL:
			qb.setTables("TIME_ACTUAL");
			return qb.query(db, projection, selection, selectionArgs, null, null, null);

		// Reads collectionTableName left by an earlier IC_AD_DEVICE call. If there was none, the
		// name is "null" and the query fails on a missing table. Arguments: 0 employee, 1 store, 2
		// week.
		case 8:
			return db.rawQuery("SELECT COUNT(UPC_Number) FROM " + quoteIdentifier(collectionTableName)
					+ " WHERE Emp_ID = ? AND Store_Number = ? AND IRI_Week = ?",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2])});

		// Only the builder-based cases pass sortOrder through. The raw-query cases fix their own
		// ORDER BY or have none.
		case GET_OFFSET_TIMES: 
			qb.setTables("EVENTS");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		case CREATE_SIGNOFF_TABLE:
			db.execSQL("CREATE TABLE IF NOT EXISTS Task_Sign_Off ( IRI_Week INTEGER, Emp_ID TEXT( 16 ), Store_Number INTEGER, Task_Number INTEGER,Device_ID TEXT( 32 ), Time_Stamp LONG, Sign_Off INTEGER,Transmitted BOOLEAN  );");
			return null;

		case CREATE_TIMETRACKING_TABLE:
			db.execSQL("CREATE TABLE IF NOT EXISTS Time_Tracking_Timesheet ( IRI_Week INTEGER, Emp_ID TEXT( 16 ), Store_Number INTEGER, Task_Number INTEGER,Activity_Code TEXT( 10 ), Time_Code TEXT( 10 ), Last_Updated_Date LONG, Collection_Date LONG, Collection_Minutes INTEGER, Transmitted INTEGER, Pay_Type_Count VARCHAR, Collected_min double, TimeStamp long);");
			return null;

		// Lists each week once, newest first, for the employee in argument 0.
		case 70:
			return db.rawQuery("SELECT DISTINCT IRI_Week from Time_Tracking_Timesheet WHERE Emp_ID = ? ORDER BY IRI_Week DESC",
					new String[]{String.valueOf(selectionArgs[0])});

		// Argument 3 (the employee) is always read, so the array needs at least four entries.
		// Arguments 0 to 2 are optional filters. Argument 0 is a date whose first ten characters
		// become a LIKE prefix. Arguments 1 (store) and 2 (task) are skipped when they are "0" or
		// empty. Only the A108 activity is summed.
		case GET_COLLECTED_TIME: {
			String in_store_time_without_rtrim = "SELECT SUM(Collection_Minutes), Pay_Type_Count FROM Time_Tracking_Timesheet WHERE Activity_Code = 'A108' AND Emp_ID = ?";
			List<String> queryArgs = new ArrayList<>();
			queryArgs.add(String.valueOf(selectionArgs[3]));
			for(int i = 0;i<selectionArgs.length;i++){
				switch(i){
				case 0:
					if(selectionArgs[i] != null && !selectionArgs[i].equals("")){
						// The pattern is written back into the caller's array. For example,
						// "abcdefghijk" becomes "abcdefghij%". A value shorter than ten characters
						// throws StringIndexOutOfBoundsException.
						selectionArgs[i] = selectionArgs[i].substring(0, 10) + "%";
						in_store_time_without_rtrim += " AND Collection_Date LIKE  ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				case 1:
					// Only argument 0 is null-checked, so a null store or task argument throws
					// here.
					if(!selectionArgs[i].equals("0") && !selectionArgs[i].equals("")){
						in_store_time_without_rtrim += " AND Store_Number = ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				case 2:
					if(!selectionArgs[i].equals("0") && !selectionArgs[i].equals("")){
						in_store_time_without_rtrim += " AND Task_Number = ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				}
			}
			return db.rawQuery(in_store_time_without_rtrim, queryArgs.toArray(new String[0]));
		}

		// Arguments: 0 week, 1 employee, 3 store, 4 activity code, 5 date. The date is cut to a
		// ten-character LIKE prefix and written back into the array. Argument 2, the task number,
		// filters only when the activity is not A048.
		case GET_COLLECTED_TIME_BY_DATE: {
			selectionArgs[5] = selectionArgs[5].substring(0, 10) + "%";
			String selectRecordsByDate = "SELECT * FROM Time_Tracking_Timesheet WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND Activity_Code = ? AND Collection_Date LIKE ?";
			List<String> queryArgs = new ArrayList<>();
			queryArgs.add(String.valueOf(selectionArgs[0]));
			queryArgs.add(String.valueOf(selectionArgs[1]));
			queryArgs.add(String.valueOf(selectionArgs[3]));
			queryArgs.add(selectionArgs[4]);
			queryArgs.add(selectionArgs[5]);
			if(!selectionArgs[4].equals("A048")){
				selectRecordsByDate = selectRecordsByDate + " AND Task_Number = ?";
				queryArgs.add(String.valueOf(selectionArgs[2]));
			}
			return db.rawQuery(selectRecordsByDate, queryArgs.toArray(new String[0]));
		}

		// An SQLiteException, such as a missing QC008000 table, yields null instead of
		// propagating.
		case 110:
			qb.setTables("QC008000");
			try{
				return qb.query(db, projection, selection, selectionArgs, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// The week comes from argument 1 and the employee from argument 0, the reverse of their
		// order in the SQL.
		case 120:
			return db.rawQuery("SELECT * FROM Task_Sign_Off WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Task_Number = ?"
					+ " AND Store_Number = ?", new String[]{String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[0]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// The count runs only when argument 2 matches an existing table name in sqlite_master,
		// compared case-insensitively. With no match, c stays null and null is returned. Arguments
		// 0 and 1 bound the Time_Stamp range, 3 is the store and 4 the employee.
		case 125: {
			Cursor cursor = null;
			Cursor c = null;
			try{
				cursor = db.rawQuery("SELECT name FROM sqlite_master where type = 'table';",null);
				if(cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()){
					do{
						// Count only when the requested table exists
						if(cursor.getString(0).equalsIgnoreCase(selectionArgs[2])){
							String s2 = "SELECT COUNT() FROM " + selectionArgs[2];
							// The explicit IS NULL keeps rows that have no UPC. In SQL, NULL !=
							// '99999' evaluates to NULL, so those rows would otherwise be dropped.
							c = db.rawQuery(s2 + " WHERE Time_Stamp BETWEEN ?"
									+ " AND ?"
									+ " AND Store_Number = ?"
									+ " AND Emp_ID = ? AND (UPC_number != '99999' OR UPC_number is NULL )",
									new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
									String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
						}
					}while(cursor.moveToNext());
				}
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.ERROR);
			}finally{
				// Only the sqlite_master cursor is closed here. The count cursor c goes back to
				// the caller, who must close it.
				if(cursor!=null) cursor.close();
			}
			return c;
		}

		// Uses the same existence check as case 125 but counts non-null UPC_Number values.
		// Argument 5 is the task type. DISPLAY, or any table whose name contains 8000, drops rows
		// with Standard 999999. SHELFPLS on other tables drops rows with UPC_NUMBER 5.
		case 130: {
			Cursor cursor = null;
			Cursor c = null;
			try{
				cursor = db.rawQuery("SELECT name FROM sqlite_master where type = 'table';",null);
				if(cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()){
					do{
						// Count only when the requested table exists
						if(cursor.getString(0).equalsIgnoreCase(selectionArgs[2])){
							String s2 = "SELECT COUNT(UPC_Number) FROM " + selectionArgs[2];
							String s3 = s2 + " WHERE Time_Stamp BETWEEN ? AND ?"
									+ " AND Store_Number = ?"
									+ " AND Emp_ID = ?";
							if(selectionArgs[5].equalsIgnoreCase("DISPLAY") || selectionArgs[2].contains("8000")){
								s3 = s3 + " AND Standard<>999999";
							}
							if(selectionArgs[5].equalsIgnoreCase("SHELFPLS") && !selectionArgs[2].contains("8000")){
								s3 = s3 + " AND UPC_NUMBER<>5";
							}
							c = db.rawQuery(s3, new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
									String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
						}
					}while(cursor.moveToNext());
				}
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.ERROR);
			}finally{
				if(cursor!=null) cursor.close();
			}
			return c;
		}

		// Uses the same optional-filter layout as GET_COLLECTED_TIME (3 employee, 0 date prefix, 1
		// store, 2 task). It sums the A048 activity and returns no Pay_Type_Count column.
		case 140: {
			String time_code_To_get_minutes = "SELECT SUM(Collection_Minutes) FROM Time_Tracking_Timesheet WHERE Activity_Code = 'A048' AND Emp_ID = ?";
			List<String> queryArgs = new ArrayList<>();
			queryArgs.add(String.valueOf(selectionArgs[3]));
			for(int i = 0;i<selectionArgs.length;i++){
				switch(i){
				case 0:
					if(selectionArgs[i] != null && !selectionArgs[i].equals("")){
						selectionArgs[i] = selectionArgs[i].substring(0, 10) + "%";
						time_code_To_get_minutes = time_code_To_get_minutes + " AND Collection_Date LIKE  ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				case 1:
					if(!selectionArgs[i].equals("0") && !selectionArgs[i].equals("")){
						time_code_To_get_minutes += " AND Store_Number = ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				case 2:
					if(!selectionArgs[i].equals("0") && !selectionArgs[i].equals("")){
						time_code_To_get_minutes += " AND Task_Number = ?";
						queryArgs.add(selectionArgs[i]);
					}
					break;
				}
			}
			return db.rawQuery(time_code_To_get_minutes, queryArgs.toArray(new String[0]));
		}

		// Always reads the fixed IC008000 table, whatever collectionTableName holds.
		case GET_WEEK_COLLECTION_DATA:
			qb.setTables("IC008000");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		case 160:
			qb.setTables("Task_Sign_Off");
			try{
				return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// Arguments: 0 employee, 1 week, 3 store, 2 task. Store and task are bound in swapped
		// order.
		case 170:
			return db.rawQuery("SELECT Sign_Off,Transmitted from Task_Sign_Off WHERE Emp_ID = ? AND IRI_Week = ?"
					+ " AND Store_Number = ?"
					+ " AND Task_Number = ?", new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[2])});

		// Arguments in order: week, employee, task, store. Only events with status HLP or HLX are
		// summed; case 190 does the same for QCX.
		case 180:
			return db.rawQuery("SELECT SUM( Start_Time) ASStart_Time,SUM( End_Time) ASEnd_Time FROM EVENTS WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Task_Number = ?"
					+ " AND Store_Number = ?"
					+ " AND Task_Event_Status IN ( 'HLP','HLX')", new String[]{String.valueOf(selectionArgs[0]),
					String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		case 190:
			return db.rawQuery("SELECT SUM( Start_Time) ASStart_Time,SUM( End_Time) ASEnd_Time FROM EVENTS WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Task_Number = ?"
					+ " AND Store_Number = ? AND Task_Event_Status = 'QCX'",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// Reads collectionTableName from an earlier IC_AD_DEVICE call. Arguments: 0 Standard, 1
		// employee, 2 store, 3 week.
		case UPC_COUNT:
			return db.rawQuery("SELECT COUNT(UPC_Number) FROM " + quoteIdentifier(collectionTableName)
					+ " WHERE Standard = ? AND Emp_ID = ? AND Store_Number = ?"
					+ " AND IRI_Week = ?", new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// Returns at most one row: the highest Standard other than 999999.
		case 210:
			return db.rawQuery("SELECT Standard FROM  " + quoteIdentifier(collectionTableName) + " WHERE Emp_ID = ? AND Store_Number = ?"
					+ " AND IRI_Week = ?"
					+ " AND Standard<>999999 ORDER BY Standard DESC LIMIT 1", new String[]{String.valueOf(selectionArgs[0]),
					String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2])});

		// Returns at most one row: the most recent UPC for the given Standard, by Time_Stamp.
		case GET_EXISTING_UPC_NUMBER:
			return db.rawQuery("SELECT UPC_Number FROM " + quoteIdentifier(collectionTableName) + " WHERE Standard = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND IRI_Week = ? ORDER BY Time_Stamp DESC LIMIT 1",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// Argument 1 is cut to a ten-character LIKE prefix in place, and argument 2 is the
		// employee. Argument 0 is not read. Only A108 rows with positive minutes count.
		case GET_STORES_WHERE_COLLECTION_HAPPENS:
			selectionArgs[1] = selectionArgs[1].substring(0, 10) + "%";
			return db.rawQuery("SELECT DISTINCT Store_Number from Time_Tracking_Timesheet WHERE Activity_Code = 'A108' AND Emp_ID = ? AND Collection_Minutes > 0 AND Collection_Date LIKE ? ORDER BY Store_Number",
					new String[]{String.valueOf(selectionArgs[2]), selectionArgs[1]});

		// Needs Timesheet_SignOff, which CREATE_TIMESHEET_SIGN_OFF_TABLE creates. Arguments: 0
		// employee, 1 device.
		case GET_SIGNOFF_TIME: {
			String query = "SELECT Time_Stamp FROM Timesheet_SignOff WHERE Emp_ID = ? AND Device_ID = ?";
			Log.i("Query is" , "Query is" +query);
			return db.rawQuery(query, new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1])});
		}

		case CREATE_TIMESHEET_SIGN_OFF_TABLE:
			Log.i("TimesheetSignOffContract.TIMESHEET_TASK_SIGN_OFF_TABLE_CREATE", "Query is CREATE TABLE IF NOT EXISTS Timesheet_SignOff ( Emp_ID TEXT( 16 ), Device_ID TEXT( 32 ), Time_Stamp LONG, Transmitted BOOLEAN );");
			db.execSQL("CREATE TABLE IF NOT EXISTS Timesheet_SignOff ( Emp_ID TEXT( 16 ), Device_ID TEXT( 32 ), Time_Stamp LONG, Transmitted BOOLEAN );");
			return null;

		case 280:
			return db.rawQuery("SELECT * FROM Timesheet_SignOff WHERE Emp_ID = ? AND Device_ID = ?",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1])});

		// Arguments: 1 employee, 0 store, 2 activity. Argument 3 is the date pattern and is used
		// as given, so the caller must supply any % wildcard.
		case GET_WEEKS_TO_LIST_DATES:
			return db.rawQuery("SELECT DISTINCT IRI_Week from Time_Tracking_Timesheet WHERE Emp_ID = ? AND Store_Number = ?"
					+ " AND Activity_Code = ? AND Collection_Date LIKE ? ORDER BY IRI_Week DESC",
					new String[]{String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[0]),
					String.valueOf(selectionArgs[2]), String.valueOf(selectionArgs[3])});

		// Falls back to IC008000 when no IC_AD_DEVICE call has set a name. SQLite index names are
		// unique per database, so once event_index exists on one table, IF NOT EXISTS skips
		// creating it for any other table.
		case CREATE_INDEX_ON_STORENUMBER:
			if(collectionTableName == null)
				collectionTableName = "IC008000";
			db.execSQL("CREATE INDEX IF NOT EXISTS event_index ON "+
					quoteIdentifier(collectionTableName)+" (Store_Number,IRI_Week,Standard)");
			return null;

		// Fails with "no such table" until CREATE_TIMETRACKING_TABLE has created
		// Time_Tracking_Timesheet.
		case CREATE_INDEX_ON_COLLECTIONDATE:
			db.execSQL("CREATE INDEX IF NOT EXISTS collectiondate_index ON Time_Tracking_Timesheet (Collection_Date)");
			return null;

		case COLLECTION_TIME_TRACKER:
			qb.setTables("collectionTimeTracker");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Argument 4 picks the table: DISPLAY uses IC008000 and SHELFPLS uses "IC00" plus argument
		// 2. Any other non-null value leaves tableStr null, which quotes to "null", so the query
		// fails and null is returned. A null argument 4 makes taskType.equals throw, and the outer
		// handler returns null.
		case TEMP_DETAILS_CUUNT: {
			String taskType = selectionArgs[4];
			String tableStr = null;
			if(taskType!=null){
				if(taskType.equals("DISPLAY")){
					tableStr = "IC008000";
				}else if(taskType.equals("SHELFPLS")){
					tableStr = "IC00"+selectionArgs[2];
				}
			}
			// The count runs on a temporary database with the collection and dictionary databases attached
			String pathToSavedDatabase = null;
			SQLiteDatabase sqLiteDatabase = null;
			Cursor finalCursor = null;
			try{
				pathToSavedDatabase = StorageManager.getInstance().getTempDbDir()+"TempDB";
				// CREATE_IF_NECESSARY creates the scratch file on first use, and the same path is
				// reused on every call. Only an SQLiteException from this block reaches the
				// close-and-delete code below. The normal path returns from inside the try and
				// leaves the file in place.
				sqLiteDatabase = SQLiteDatabase.openDatabase(pathToSavedDatabase, null, SQLiteDatabase.CREATE_IF_NECESSARY);
				if(sqLiteDatabase == null){
					return null;
				}
				StringBuilder query = new StringBuilder();
				query.append("SELECT COUNT() FROM ");
				query.append("CollectionDB1." + quoteIdentifier(tableStr) + " collection");
				query.append(" INNER JOIN ");
				query.append("DictionaryDB2.UPCDATA dictionary");
				query.append("  ON ");
				query.append("collection.Store_Number");
				query.append(" = ?");
				query.append(" AND ");
				query.append("collection.Emp_ID");
				query.append(" = ?");
				query.append(" AND ");
				query.append("collection.IRI_Week");
				query.append(" = ?");
				// The filters sit in the JOIN's ON clause. Both task types count only collection
				// rows whose UPC is present in the dictionary. DISPLAY also leaves out rows whose
				// Standard is 999999.
				if(taskType.equals("DISPLAY")){
					query.append(" AND Standard<>999999");
					query.append(" AND collection.UPC_Number=dictionary.UPC_Number");
				}
				else if(taskType.equals("SHELFPLS")){
					query.append(" AND collection.UPC_Number=dictionary.UPC_Number");
				}
				// These flags record how far attaching got. The catch uses them to report which
				// attach failed, and the finally uses them to detach only what was attached.
				boolean isdictionaryAttached = false;
				boolean isCollectionAttached = false;
				try {
					// The dictionary is attached before the collection. If this first attach
					// fails, neither flag is set and nothing is detached.
					sqLiteDatabase.execSQL("ATTACH DATABASE '"+DictionaryContract.databasePath + "' AS DictionaryDB2");
					isdictionaryAttached = true;
					sqLiteDatabase.execSQL("ATTACH DATABASE '"+CollectionDb.databasePath + "' AS CollectionDB1");
					isCollectionAttached = true;

					// Arguments are bound in SQL order: 1 store, 0 employee, 3 week.
					finalCursor =  sqLiteDatabase.rawQuery(query.toString(), new String[]{String.valueOf(selectionArgs[1]),
							String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[3])});
					if(finalCursor != null){
						Log.d("CollectionProvider", "Result = "+finalCursor.getCount());
					}
				} catch (SQLiteException e) {
					if(!isdictionaryAttached){
						Log.e("CollectionProvider", "Failed to attach Dictionary DB");
					}
					if(!isCollectionAttached){
						Log.e("CollectionProvider", "Failed to attach collection DB");
					}
					Log.e("CollectionProvider", "Failed to perform query = "+query);
				}
				catch (SQLException e) {
					if(!isdictionaryAttached){
						Log.e("CollectionProvider", "Failed to attach Dictionary DB");
					}
					if(!isCollectionAttached){
						Log.e("CollectionProvider", "Failed to attach collection DB");
					}
					Log.e("CollectionProvider", "Failed to perform query = "+query);
				} 
				catch (Exception ex){
					Log.e("CollectionProvider", "Exception occured in getting recognized UPC count");
				}finally{
					//Detaching all attached DBs
					if(isCollectionAttached){
						try {
							Log.d("CollectionProvider", "Detaching Collection DB");
							sqLiteDatabase.execSQL("DETACH DATABASE CollectionDB1");
						} catch (SQLiteException e) {
							Log.e("CollectionProvider", "Failed to detach collection DB");
						} 
						catch (SQLException e) {
							Log.e("CollectionProvider", "Failed to detach collection DB");
						} 
						catch (Exception ex){
							Log.e("CollectionProvider", "Failed to detach collection DB");
						}
					}
					if(isdictionaryAttached){
						try {
							Log.d("CollectionProvider", "Detaching Dictionary DB");
							sqLiteDatabase.execSQL("DETACH DATABASE DictionaryDB2");
						} catch (SQLiteException e) {
							Log.e("CollectionProvider", "Failed to detach Dictionary DB");
						} 
						catch (SQLException e) {
							Log.e("CollectionProvider", "Failed to detach Dictionary DB");
						} 
						catch (Exception ex){
							Log.e("CollectionProvider", "Failed to detach Dictionary DB");
						}
					}
					sqLiteDatabase.close();
				}
				return finalCursor;
			}catch(SQLiteException e){
				// the temporary database is closed and removed below
			}catch(Exception exception){
				Log.e("CollectionProvider", "Exception occured in getting recognized UPC count");
				return finalCursor;
			}
			if(sqLiteDatabase != null){
				sqLiteDatabase.close();
			}
			File f = new File(pathToSavedDatabase);
			if(f.exists()){
				f.delete();
			}
			return finalCursor;
		}

		// Builds table IC00<argument 0> from six fixed leading columns plus the rows
		// getTaskColumns returns (column 0 is the name, column 1 the type). The last row closes
		// the list with Transmitted. For example, rows (A, TEXT) and (B, INTEGER) give "...
		// Time_Stamp long, A TEXT ,B INTEGER , Transmitted INTEGER  );".
		case 350: {
			String columnDefinitions = "( IRI_Week INTEGER, Emp_Id TEXT(16), Store_number INTEGER, Device_ID TEXT(32), Collect_method TEXT(1), Time_Stamp long, ";
			Cursor columnCursor = null;
			try{
				columnCursor = taskDataSource.getTaskColumns(context, Integer.valueOf(selectionArgs[0]));
				boolean hasColumns = false;
				if(columnCursor != null){
					Log.d("Collectionprovider", "Cursor is::" + columnCursor.toString());
					int count = columnCursor.getCount();
					// Replaces the shared column list on every call. Case 440 reads this list to
					// choose its index columns, so this case must run first for the same task.
					ShelfConstants.collectionColumns = new ArrayList<>();
					if(columnCursor.moveToFirst()){
						int position = 0;
						do{
							position++;
							String columnName = columnCursor.getString(0);
							String columnType = columnCursor.getString(1);
							List<String> columns = ShelfConstants.collectionColumns;
							if(columns != null){
								columns.add(columnName);
							}
							// Comparing position with the row count identifies the last row, which
							// is the only one that gets the closing text.
							if(position < count){
								columnDefinitions = columnDefinitions + columnName + " " + columnType + " ,";
							}else{
								columnDefinitions = columnDefinitions + columnName + " " + columnType
										+ " , Transmitted INTEGER  );";
							}
						}while(columnCursor.moveToNext());
						hasColumns = true;
					}
				}
				icDeviceTable = "IC00" + selectionArgs[0];
				String createTable = "create table if not exists " + quoteIdentifier(icDeviceTable);
				// With no rows the definition is never closed, so this throws rather than running
				// it. The exception is caught and logged, and no table is created.
				if(!hasColumns){
					throw new NullPointerException("Not able to create collection Table");
				}
				db.execSQL(createTable + columnDefinitions);
			}catch(SQLiteException e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}catch(Exception e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}finally{
				if(columnCursor != null){
					columnCursor.close();
				}
			}
			return null;
		}

		// Creates QC00<argument 0> and also keeps the name in qcDeviceTable.
		case 360: {
			qcDeviceTable = "QC00" + selectionArgs[0];
			String createTable = "create table if not exists " + quoteIdentifier(qcDeviceTable)
					+ " ( IRI_Week integer, Emp_ID TEXT( 16 ), Store_Number integer, Device_ID TEXT( 32 ), Time_Stamp long, mod_tag TEXT( 1 ), Collection_Method TEXT( 1 ), corrected_flag TEXT( 1 ), translation_task integer, qcunderpercent integer, ReasonCD_ID integer, qcCategoryStatus integer, COLL_SEQ integer, Transmitted integer );";
			try{
				db.execSQL(createTable);
			}catch(SQLiteException e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}
			return null;
		}

		// The selection is used with null arguments, so it must contain its values literally. The
		// same holds for every builder case below that passes null arguments.
		case 410:
			qb.setTables(quoteIdentifier(qcDeviceTable = "QC00" + selectionArgs[0]));
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// The index name carries argument 0, so each IC00 table gets its own index, unlike
		// event_index. If ShelfConstants.collectionColumns is still null, the NullPointerException
		// is logged and no index is created.
		case 440:
			icDeviceTable = "IC00" + selectionArgs[0];
			try{
				String indexCreation = "CREATE INDEX IF NOT EXISTS " + quoteIdentifier("event_shelf_index" + selectionArgs[0]) + " ON "
						+ quoteIdentifier(icDeviceTable)
						+ " (IRI_Week,Store_number,AISLETYPE,SECTION,Time_Stamp,UPC_NUMBER,SHELF";
				// Optional location columns are indexed only when the collection table has them
				if(ShelfConstants.collectionColumns.contains("SIDE")){
					indexCreation = indexCreation + ",SIDE";
				}
				if(ShelfConstants.collectionColumns.contains("AISLE")){
					indexCreation = indexCreation + ",AISLE";
				}
				if(ShelfConstants.collectionColumns.contains("STOREWALL")){
					indexCreation = indexCreation + ",STOREWALL";
				}
				if(ShelfConstants.collectionColumns.contains("DISPLAYLOCATION")){
					indexCreation = indexCreation + ",DISPLAYLOCATION";
				}
				if(ShelfConstants.collectionColumns.contains("UNNUMAISLE")){
					indexCreation = indexCreation + ",UNNUMAISLE";
				}
				db.execSQL(indexCreation + ")");
			}catch(SQLiteException e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}catch(Exception e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}
			return null;

		case 450:
			qb.setTables(quoteIdentifier("IC00" + selectionArgs[0]));
			try{
				return qb.query(db, projection, selection, null, null, null, sortOrder);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		case 500:
			qb.setTables("TEMP");
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// Works like case 350, with three differences: the columns come from getGroupTaskColumns,
		// names are quoted with backticks, and a UPC_number long column is added when no returned
		// name matches it case-insensitively. Only SQLiteException is caught here. The
		// NullPointerException for a null or empty column cursor therefore reaches the caller,
		// after the finally closes the cursor.
		case 600: {
			String columnDefinitions = "( IRI_Week INTEGER, Emp_Id TEXT(16), Store_number INTEGER, Device_ID TEXT(32), Time_Stamp long, Collect_method TEXT(1), group_loop_id INTEGER, group_sub_loop_id INTEGER, ";
			Cursor columnCursor = TaskManager.getGroupTaskColumns(context, Integer.valueOf(selectionArgs[0]));
			try{
				boolean hasColumns = false;
				if(columnCursor != null){
					boolean hasUpcColumn = false;
					if(columnCursor.moveToFirst()){
						do{
							String columnName = columnCursor.getString(0);
							if("UPC_number".toUpperCase().equalsIgnoreCase(columnName.toUpperCase())){
								hasUpcColumn = true;
							}
							columnDefinitions = columnDefinitions + "`" + columnName + "` "
									+ columnCursor.getString(1) + " ,";
						}while(columnCursor.moveToNext());
						hasColumns = true;
					}
					if(!hasUpcColumn){
						columnDefinitions = columnDefinitions + "UPC_number long ,";
					}
					columnDefinitions = columnDefinitions + "Transmitted INTEGER  );";
				}
				icDeviceTable = "IC00" + selectionArgs[0];
				String createTable = "create table if not exists " + quoteIdentifier(icDeviceTable);
				if(!hasColumns){
					throw new NullPointerException("Not able to create collection Table");
				}
				db.execSQL(createTable + columnDefinitions);
			}catch(SQLiteException e){
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}finally{
				if(columnCursor != null){
					columnCursor.close();
				}
			}
			return null;
		}

		case 640:
			qb.setTables(quoteIdentifier("IC00" + selectionArgs[0]));
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// Same schema as case 360 plus a DummyCustomQuality column. The name is kept in
		// qcTableName.
		case 650: {
			qcTableName = "QC00" + selectionArgs[0];
			String createTable = "create table if not exists " + quoteIdentifier(qcTableName)
					+ " ( IRI_Week integer, Emp_ID TEXT( 16 ), Store_Number integer, Device_ID TEXT( 32 ), Time_Stamp long, mod_tag TEXT( 1 ), Collection_Method TEXT( 1 ), corrected_flag TEXT( 1 ), translation_task integer, qcunderpercent integer, ReasonCD_ID integer, qcCategoryStatus integer, COLL_SEQ integer, Transmitted integer, DummyCustomQuality integer);";
			try{
				db.execSQL(createTable);
			}catch(SQLiteException e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
			}
			return null;
		}

		case 680:
			qb.setTables(quoteIdentifier(qcTableName = "QC00" + selectionArgs[0]));
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		// The task number is zero-padded to six digits, so 5227 becomes "005227" and the table is
		// IC005227. The read cases use the same pattern: 740 for 5227, 800/830 for 5228, 840/870
		// for 5229, 890/930 for 5226 and 940/970 for 5230.
		case 700: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5227));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag varchar(1), collect_method varchar(1), corrected_flag varchar(1), upc_number varchar(255), iri_upc_number long, keycat_number long, assigned_store_number INTEGER, same_chain INTEGER, start_time_stamp long, find_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id varchar(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd varchar(1), delete_tstamp long, transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		case 740:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5227));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		case 750:
			db.execSQL("CREATE TABLE IF NOT EXISTS new_item_images ( iri_week INTEGER, task_number INTEGER, store_number INTEGER, emp_id VARCHAR(10), device_id VARCHAR(20), upc_number long, iri_upc_number long, keycat_number INTEGER, image_path varchar(255), image_name varchar(255), open_tstamp varchar(255), transmitted_date_tstamp varchar(255), transmitted_Flag INTEGER, init_add_tstamp long, status_cd varchar(1), delete_tstamp long,task_type varchar(20),sequence_number INTEGER,group_id INTEGER ,group_loop_id INTEGER ,group_sub_loop_id INTEGER );");
			return null;

		case 790:
			qb.setTables("new_item_images");
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		case 800: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5228));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag VARCHAR(1), collect_method VARCHAR(1), corrected_flag VARCHAR(1), upc_number long, iri_upc_number long, keycat_number INTEGER, tracking_number VARCHAR(100), assigned_store_number  INTEGER, same_chain INTEGER, start_time_stamp long, find_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id VARCHAR(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd VARCHAR(1), delete_tstamp long, transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		case 830:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5228));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		case 840: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5229));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag VARCHAR(1), collection_method VARCHAR(1), corrected_flag VARCHAR(1), upc_number long, iri_upc_number long, keycat_number INTEGER, reason_code VARCHAR(50), assigned_store_number INTEGER, same_chain INTEGER, start_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id VARCHAR(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd VARCHAR(1), delete_tstamp long, transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		case 870:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5229));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		case 890: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5226));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag varchar(1), collect_method varchar(1), corrected_flag varchar(1), upc_number varchar(255), iri_upc_number long, keycat_number long, assigned_store_number INTEGER, same_chain INTEGER, start_time_stamp long, find_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id  varchar(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd varchar(1), delete_tstamp long , transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		case 930:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5226));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		case 940: {
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5230));
			icTableFullName = "IC" + formattedTaskNumber;
			String createTable = "create table if not exists " + icTableFullName;
			db.execSQL(createTable
					+ " ( qa_id long, iri_week INTEGER, store_number long, emp_id VARCHAR(6), device_id VARCHAR(20), open_tstamp long, mod_tag VARCHAR(1), collect_method VARCHAR(1), corrected_flag VARCHAR(1), upc_number long, iri_upc_number long, keycat_number INTEGER, tracking_number VARCHAR(100), assigned_store_number INTEGER, same_chain INTEGER, start_time_stamp long, find_time_stamp long, finish_time_stamp long, init_add_tstamp long, last_upd_tstamp long, last_upd_user_id VARCHAR(8), qa_tstamp long, warehouse_tstamp long, delivered_tstamp long, status_cd VARCHAR(1), delete_tstamp long, transmitted INTEGER, image_flag INTEGER);");
			return null;
		}

		case 970:
			formattedTaskNumber = String.format("%06d", Integer.valueOf(5230));
			qb.setTables("IC" + formattedTaskNumber);
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		case 990:
			db.execSQL("CREATE TABLE IF NOT EXISTS new_item_images_log ( iri_week INTEGER, task_number INTEGER, store_number INTEGER, emp_id VARCHAR(10), device_id VARCHAR(20), upc_number long, iri_upc_number long, keycat_number INTEGER, image_path varchar(510), image_name varchar(510), open_tstamp varchar(255), transmitted_date_tstamp varchar(255), transmitted_Flag INTEGER, task_type varchar(20),sequence_number INTEGER,group_id INTEGER ,group_loop_id INTEGER ,group_sub_loop_id INTEGER);");
			return null;

		case 1020:
			qb.setTables("new_item_images_log");
			try{
				return qb.query(db, projection, selection, null, null, null, null);
			}catch(SQLiteException exp){
				Log.e("CollectionProvider","Exception "+exp.getMessage());
				return null;
			}

		case 1110:
			try{
				String taskType = selectionArgs[3];
				String storeColumn;
				if(taskType != null){
					if(taskType.equalsIgnoreCase("SHELFPLS")){
						storeColumn = "Store_number";
					}else if(selectionArgs[3].equalsIgnoreCase("CUSTOM")){
						storeColumn = "Store_number";
					}else{
						storeColumn = "";
					}
				}else{
					storeColumn = "";
				}
				String valueFilter;
				if(selectionArgs[3].equalsIgnoreCase("SHELFPLS")){
					valueFilter = "ifnull(" + quoteIdentifier(selectionArgs[5]) + ", 0) <> 5 AND ifnull(" + quoteIdentifier(selectionArgs[7])
							+ ", 0) <> 100 AND ";
				}else{
					valueFilter = selectionArgs[3].equalsIgnoreCase("CUSTOM")
							? "ifnull(" + quoteIdentifier(selectionArgs[5]) + ", 0) <> 99999 AND ifnull(" + quoteIdentifier(selectionArgs[7])
							+ ", '') <> 'P' AND " : "";
				}
				String maxQuery = "SELECT MAX(" + quoteIdentifier(selectionArgs[6]) + ") AS " + quoteIdentifier(selectionArgs[6])
						+ " FROM " + quoteIdentifier("IC00" + selectionArgs[0])
						+ " WHERE " + storeColumn + " = ? AND " + valueFilter + "IRI_Week between"
						+ " ? AND ? ORDER BY IRI_Week DESC";
				return DatabaseManager.getInstance().getCollectionDb().rawQuery(maxQuery,
						new String[]{String.valueOf(selectionArgs[4]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2])});
			}catch(Exception e){
				Log.e("CollectionProvider","Exception "+e.getMessage());
				return null;
			}

		case 1120:
			try{
				String actualTimeQuery = "SELECT Collection_Minutes FROM TIME_ACTUAL WHERE Emp_ID = ? AND Store_Number = ? AND IRI_Week = ?"
						+ " AND Task_Number = ? AND Collection_Date = ?;";
				return DatabaseManager.getInstance().getCollectionDb().rawQuery(actualTimeQuery,
						new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2]),
						String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
			}catch(Exception e){
				Log.e("CollectionProvider","Exception "+e.getMessage());
				return null;
			}

		case 1130:
			return queryCase1130(selectionArgs);
		case 1140:
			return queryCase1140(selectionArgs);
		case 1150:
			return queryCase1150(selectionArgs);
		case 1160:
			return queryCase1160(selectionArgs);

		case 1170: {
			String frQuery = "SELECT * FROM Time_Tracking_Timesheet WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND Task_Number = ?"
					+ " AND  substr(Collection_Date, 1, 10) = ? AND Time_Code = 'FR';";
			return DatabaseManager.getInstance().getCollectionDb().rawQuery(frQuery,
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2]),
					String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
		}

		case 1180: {
			String idleTimeQuery = "SELECT Collection_Minutes FROM TIME_IDLE WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND Task_Number = ? AND Collection_Date = ?;";
			return DatabaseManager.getInstance().getCollectionDb().rawQuery(idleTimeQuery,
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[2]),
					String.valueOf(selectionArgs[3]), String.valueOf(selectionArgs[4])});
		}

		case 1190:
			selectionArgs[5] = selectionArgs[5].substring(0, 10) + "%";
			return db.rawQuery("SELECT SUM(Collection_Minutes) AS Collection_Minutes FROM Time_Tracking_Timesheet WHERE IRI_Week = ?"
					+ " AND Emp_ID = ? AND Store_Number = ?"
					+ " AND Activity_Code = 'A108' AND Collection_Date LIKE ?",
					new String[]{String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[1]),
					String.valueOf(selectionArgs[3]), selectionArgs[5]});

		case 1200:
			return queryCase1200(selectionArgs);
		case 1220:
			return queryCase1220(selectionArgs);
		case 1230:
			return queryCase1230(selectionArgs);
		case 1240:
			return queryCase1240(selectionArgs);

		case 1260:
			db.execSQL("CREATE TABLE IF NOT EXISTS manual_timesheet ( Identity INTEGER PRIMARY KEY, iri_week INTEGER, Device_id TEXT( 32 ), emp_id TEXT( 16 ), activity TEXT( 50 ), start_date_time LONG, end_date_time LONG, activity_time_in_minutes INTEGER, start_location INTEGER, end_location INTEGER, created_date_time LONG, modified_date_time LONG, transmitted_date_time LONG, Active SMALL INTEGER, Mileage long, status TEXT( 10 ));");
			return null;

		case 1280:
			return queryCase1280(selectionArgs);
		case 1290:
			return queryCase1290(selectionArgs);
		case 1310:
			return queryCase1310(selectionArgs);
		case 1320:
			return queryCase1320(selectionArgs);
		case 1350:
			return queryCase1350(selectionArgs);
		case 1360:
			return queryCase1360(selectionArgs);
		case 1370:
			return queryCase1370(selectionArgs);
		case 1380:
			return queryCase1380(selectionArgs);
		case 1390:
			return queryCase1390(selectionArgs);

		case 1400:
			db.execSQL("create table if not exists timetracking_notification(notification_id integer primary key autoincrement, device_id TEXT( 32 ), employee_id TEXT( 16 ), iri_week INTEGER, notification_type VARCHAR(10), interval_accrued INTEGER, interval_notification INTEGER, interval_action TEXT(16), notification_date long, transmitted_date_time LONG);");
			return null;

		case 1420:
			return queryCase1420(selectionArgs);
		case 1440:
			return queryCase1440(selectionArgs);
		case 1450:
			return queryCase1450(selectionArgs);

		case 1480:
			db.execSQL("create table if not exists timetracking_activity_accrual(collection_date long, emp_id TEXT( 16 ), activity_type VARCHAR(10), interval_accrued INTEGER);");
			return null;

		case 1520:
			return queryCase1520(selectionArgs);

		default:
			throw new IllegalArgumentException("Unknown URI: "+uri);
		}
	}

	/**
	 * Wraps a table or column name in double quotes for SQLite and doubles any quote inside, so
	 * the name stays a single identifier: a"b becomes "a""b". A null name does not throw;
	 * String.valueOf turns it into the identifier "null".
	 */
	private static String quoteIdentifier(String name){
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
}

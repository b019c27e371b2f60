package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;
import app.db.DatabaseManager;
import app.task.ShelfTaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

public class CollectionProvider extends ContentProvider {

	public static String logTag = "CollectionProvider";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.cysania.collection.framework.task.CollectionProvider/insert into accrued count log table");
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	
	private final String authority;
	private ShelfTaskManager databaseHelper;
	private String icTableFullName;
	public Context context = null;
	private String dateValue;
	private String collectionTableName;

	private String icTableName;

	
	public Cursor getCollectionTime(String[] selectionArgs)
	{
		String query = "SELECT SUM(Actual_Time) AS Actual_Time"+ " FROM ("+
		"SELECT CASE WHEN (TT.Collection_Minutes > PT.TIME) THEN TT.Collection_Minutes ELSE PT.TIME END "+
		"Actual_Time "+
		"FROM Approved_Time_Info PT "+
		"LEFT JOIN Time_Tracking_Timesheet TT "+
		"ON PT.Emp_ID = TT.Emp_ID "+
		"AND PT.Store_Number = TT.Store_Number "+
		"AND PT.Collection_Date = substr(TT.Collection_Date,1,10) "+
		"AND PT.Task_Number = TT.Task_Number "+
		"AND PT.IRI_Week = TT.IRI_Week "+
		"AND PT.Device_ID = ? " +  
		"WHERE (PT.Code = 'TW' OR PT.Code = 'FR') "+
		"AND PT.IRI_Week = CAST(? AS NUMERIC) AND PT.Emp_ID = ? "+
		"Union ALL SELECT TT.Collection_Minutes AS Actual_Time FROM Time_Tracking_Timesheet TT "+
		"LEFT JOIN Approved_Time_Info PT "+
		"ON PT.Emp_ID = TT.Emp_ID "+
		"AND PT.Store_Number = TT.Store_Number "+ 
		"AND PT.Collection_Date = substr(TT.Collection_Date,1,10) "+ 
		"AND PT.IRI_Week = TT.IRI_Week "+ 
		"AND PT.Device_ID = ? "+
		"AND PT.Code = TT.Time_Code "+ 
		"AND PT.Task_Number = TT.Task_Number "+ 
		"WHERE TT.IRI_Week = CAST(? AS NUMERIC) "+  
		"AND TT.Emp_ID = ? "+
		"AND (TT.Time_Code = 'TW' OR TT.Time_Code = 'FR') "+  
		"AND TT.Activity_Code = 'A108' "+
		"AND PT.Time IS NULL);";
		
		// The union adds tracked collection time that has no matching approved time entry
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		Cursor cursor		 = database.rawQuery(query, new String[] {
				selectionArgs[2], selectionArgs[0], selectionArgs[1],
				selectionArgs[2], selectionArgs[0], selectionArgs[1] });
		return cursor;
		
	}
	
	public Cursor getFSRLastMessageTimestamp(String[] selectionArgs){
		Log.d("CollectionProvider", "getFSRLastMessageTimestamp");
		
		Cursor cursorTimeStamp = null;

		try {
			String query = "SELECT MAX(TaskDB_Create_Timestamp) AS TaskDB_Create_Timestamp FROM TOPAZ_Message_Master";
			Log.d("CollectionProvider", "query: " + query);

			SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();

			cursorTimeStamp = database.rawQuery(query, null);
		} catch (SQLiteException e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
		return cursorTimeStamp;
	}
	
	public Cursor getFSRMessageDetails(String[] message_receipent_ids) {
		Log.d("CollectionProvider", "getFSRMessageDetails");
		Cursor cursor = null;

		try {
			// Messages for any of the three recipients that are valid right now, newest first
			String query = "SELECT * " +
					" FROM TOPAZ_Message_Master" +
					" WHERE Employee_ID IN (CAST(? AS NUMERIC) , CAST(? AS NUMERIC) , CAST(? AS NUMERIC) )" +
					" AND Valid_From_Date <= " + System.currentTimeMillis() +
					" AND Valid_To_Date >= " + System.currentTimeMillis() +
					" ORDER BY TaskDB_Create_Timestamp DESC";

			Log.d("CollectionProvider", "Query is: " + query);

			SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();

			cursor = database.rawQuery(query, new String[] {
					message_receipent_ids[0], message_receipent_ids[1], message_receipent_ids[2] });

		} catch (SQLiteException e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
		return cursor;
	}

	public Cursor getUnreadFSRMessages(String[] message_receipent_ids) {

		Cursor cursor = null;

		try {
			String query = "SELECT * " +
					" FROM TOPAZ_Message_Master" +
					" WHERE Employee_ID IN (CAST(? AS NUMERIC) , CAST(? AS NUMERIC) , CAST(? AS NUMERIC) )" +
					" AND Read_Status = 0" +
					" AND Valid_From_Date <= " + System.currentTimeMillis() +
					" AND Valid_To_Date >= " + System.currentTimeMillis() +
					" ORDER BY TaskDB_Create_Timestamp DESC";

			SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();

			cursor = database.rawQuery(query, new String[] {
					message_receipent_ids[0], message_receipent_ids[1], message_receipent_ids[2] });

		} catch (SQLiteException e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		} catch (Exception e) {
			LogUtil.logAppMessage(context.getApplicationContext(),
					"", logTag, e.getMessage(),
					ILogManager.LogCategory.FAILURE_BOLD);
		}
		return cursor;

	}
	

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int delCount = 0;
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		switch (uriType) {
			case 420:
				try {
					delCount = database.delete("IC00" + String.valueOf(databaseHelper.getShelfId()), where, selectionArgs);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
				
			case 630:
				try {
					delCount = database.delete("IC00" + selectionArgs[0], where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 460:
				try {
					icTableName = "IC00" + String.valueOf(databaseHelper.getShelfId());
					delCount = database.delete(icTableName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;

			case 150:
				delCount = database.delete("IC008000", where, selectionArgs);
				break;
				
			case 780:
				try {
					icTableFullName = "new_item_images";
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;

			// task tables are named "IC" followed by the six-digit task id
			case 920:
				try {
					dateValue = String.format("%06d", 5226);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 730:
				try {
					dateValue = String.format("%06d", 5227);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 835:
				try {
					dateValue = String.format("%06d", 5228);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 880:
				try {
					dateValue = String.format("%06d", 5229);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 980:
				try {
					dateValue = String.format("%06d", 5230);
					icTableFullName = "IC" + dateValue;
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 1010: 
				try {
					icTableFullName = "new_item_images_log";
					delCount = database.delete(icTableFullName, where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 160:
				delCount = database.delete("Task_Sign_Off",
						where, selectionArgs);
				break;
			case 690:
				try {
					database.delete("Time_Tracking_Timesheet", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 10:
				try {
					database.delete("EVENTS", where, selectionArgs);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 1250:
				try {
					database.delete("TOPAZ_Message_Master", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 1340:
				try {
					delCount = database.delete("manual_timesheet", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 300:
				try {
					delCount = database.delete(
							"Time_Tracking_Timesheet", where,
							selectionArgs);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			case 330:
				try {
					delCount = database.delete(
							"collectionTimeTracker", where,
							selectionArgs);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 1540:
				try {
					database.delete("timetracking_activity_accrual", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
			case 1460:
				try {
					database.delete("timetracking_notification", where, null);
	
				} catch (SQLException e) {
					throw new SQLException("Failed to delete row" + uri);
				}
				break;
	
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			
	
		return delCount;
	}
	
	public Cursor getIdleTime(String[] selectionArgs)
	{
		String query = "SELECT SUM(Idle_Time) AS Idle_Time FROM ("+
		"SELECT CASE WHEN (ID.Collection_Minutes > AT.TIME) THEN ID.Collection_Minutes ELSE AT.TIME END AS Idle_Time "+ 
		"FROM Approved_Time_Info AT "+
		"LEFT JOIN TIME_IDLE ID "+  
		"ON AT.IRI_Week = ID.IRI_Week "+  
		"AND AT.Emp_ID = ID.Emp_ID "+   
		"AND AT.Store_Number = ID.Store_Number "+  
		"AND AT.Device_ID = ID.Device_ID "+  
		"AND AT.Task_Number = ID.Task_Number "+  
		"AND AT.Collection_Date = ID.Collection_Date "+  
		"WHERE AT.Code = 'ID' AND AT.IRI_Week = CAST(? AS NUMERIC) AND AT.Emp_ID = ? "+            
		"UNION ALL SELECT ID.Collection_Minutes "+
		"FROM TIME_IDLE ID "+
		"LEFT JOIN Approved_Time_Info AT "+ 
		"ON AT.IRI_Week = ID.IRI_Week "+
		"AND AT.Emp_ID = ID.Emp_ID "+ 
		"AND AT.Store_Number = ID.Store_Number "+  
		"AND AT.Device_ID = ID.Device_ID "+  
		"AND AT.Task_Number = ID.Task_Number "+  
		"AND AT.Collection_Date = ID.Collection_Date "+
		"WHERE ID.IRI_Week = CAST(? AS NUMERIC) AND ID.Emp_ID = ? "+  
		"AND AT.IRI_Week IS NULL);";
		
		// The union adds idle time that has no matching approved time entry
		
		Cursor cursor;
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		cursor = database.rawQuery(query, new String[] {
				selectionArgs[0], selectionArgs[1], selectionArgs[0], selectionArgs[1] });	
		return cursor;
		
	}
	
	

	public Cursor getManualTimesheetTime(String[] selectionArgs)
	{
		// active manual timesheet entries summed per activity, employee, month and week
		DatabaseManager.getInstance().getCollectionDb()
				.execSQL("CREATE TABLE IF NOT EXISTS temp_manual_timesheet AS "
						+ "SELECT Identity, iri_week, Device_id, emp_id, activity, start_date_time, end_date_time, "
						+ " SUM(activity_time_in_minutes ) AS activity_time_in_minutes, start_location, end_location, created_date_time, "
						+ "modified_date_time, transmitted_date_time, Active, Mileage, status FROM manual_timesheet "
						+ "WHERE Active = 1 GROUP BY activity, emp_id,  substr(strftime('%m-%d-%Y',start_date_time/1000,'unixepoch','localtime' ),4,2 ), iri_week");

		String query = "SELECT SUM(Instore_Worked_Time) AS Actual_Time"+ " FROM ("+
		"SELECT CASE WHEN (TT.activity_time_in_minutes > PT.TIME) THEN TT.activity_time_in_minutes ELSE PT.TIME END "+
		"Instore_Worked_Time "+
		"FROM Approved_Time_Info PT "+
		"LEFT JOIN temp_manual_timesheet TT "+
		"ON PT.Emp_ID = TT.emp_id "+ 
		"AND PT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 )  "+ 
		"AND PT.IRI_Week = TT.iri_week "+
		"AND PT.Device_ID = ? "+
		"AND PT.Code = TT.activity "+
		"AND TT.Active = 1 "+
		"WHERE (PT.Code = 'OR') "+
		"AND PT.IRI_Week = CAST(? AS NUMERIC) AND PT.Emp_ID = ? "+
		"Union ALL SELECT TT.activity_time_in_minutes AS Actual_Time "+
		"FROM temp_manual_timesheet TT LEFT JOIN Approved_Time_Info PT ON PT.Emp_ID = TT.emp_id "+
		"AND PT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 ) "+
		"AND PT.IRI_Week = TT.iri_week AND PT.Device_ID = ? " +
		"AND PT.Code = TT.activity "+
		"WHERE TT.iri_week = CAST(? AS NUMERIC) AND TT.Emp_ID = ? AND TT.Active = 1 "+
		"AND (TT.activity = 'OR') "+
		"AND PT.Time IS NULL);";
		
		Cursor cursor =null;
		
		try {
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		cursor = database.rawQuery(query, new String[] {
				selectionArgs[2], selectionArgs[0], selectionArgs[1],
				selectionArgs[2], selectionArgs[0], selectionArgs[1] });	
		return cursor;
		
	} catch (Exception e) {
				e.printStackTrace();
	}
		
		return cursor;
		
	}
	public Cursor getApprovedTimeSummary(String[] selectionArgs)
	{
		String whereClause = 	" WHERE IRI_Week = CAST(? AS NUMERIC) AND Emp_ID = ?;";
		Cursor cursor;
		String query =
		"SELECT "+ 
		"SUM( CASE WHEN CODE = 'SK' THEN TIME END ) AS Used_Sick_Time, "+
		"SUM( CASE WHEN CODE = 'BR' THEN TIME END ) AS Break_Time, "+
		"SUM( CASE WHEN CODE = 'AST' THEN TIME END ) AS Accrued_Sick_Time, "+ 
		"SUM( CASE WHEN CODE = 'AD' THEN TIME END ) AS Admin_Time, "+
		"SUM( CASE WHEN CODE = 'GT' THEN TIME END ) AS Guaranteed_Time, "+
		"SUM( CASE WHEN CODE = 'FT' THEN TIME END ) AS Manager_Approved_Time, "+
		"SUM( CASE WHEN CODE = 'QT' THEN TIME END ) AS Quality_Time "+
		"FROM Approved_Time_Info"+ whereClause;
		
		cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query,
				new String[] { selectionArgs[0], selectionArgs[1] });
		
		return cursor;
	}

}

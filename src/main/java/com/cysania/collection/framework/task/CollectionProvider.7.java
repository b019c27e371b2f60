package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import app.task.QuestionCache;
import app.task.ShelfTaskManager;

import app.db.DatabaseManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

/**
 * Content provider that maps a matcher code to one table of the collection database and updates
 * it. It also offers two raw summary queries over approved time and timesheet rows.
 */
public class CollectionProvider extends ContentProvider {
	public static String logTag = CollectionProvider.class.getSimpleName();

	/**
	 * The authority is the fully qualified class name, so moving or renaming the class changes all
	 * three URIs.
	 */
	public static final Uri WEEKS_IN_TIME_SHEET_URI = Uri.parse("content://" + CollectionProvider.class.getName() + "/"+"Weeks in TimeSheet Table");
	public static final Uri totalCollectedHoursUri = Uri.parse("content://" + CollectionProvider.class.getName() + "/" + "Total collected hours in TimeSheet Table");
	public static final Uri lastNotificationRecordUri = Uri.parse("content://" + CollectionProvider.class.getName() + "/" + "QueryLastNotificationRecordDetails");

	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	}
	private String tableVersion;
	private String qcDeviceTable, icDeviceTable, qcTableName, icTableName, collectionTableName;
	public Context context = null;
	private ShelfTaskManager shelfTaskManager;
	private QuestionCache questionCache;

	public Cursor querySummary(String[] sArr){
		// rawQuery binds every argument as text, so the week is cast to compare as an integer.
		String where = " WHERE IRI_Week = CAST(? AS INTEGER) AND Emp_ID = ?;";
		// A code with no rows in the week sums to NULL, not 0, because each CASE has no ELSE.
		String qry = "SELECT SUM( CASE WHEN CODE = 'SK' THEN TIME END ) AS Used_Sick_Time, "+
				"SUM( CASE WHEN CODE = 'BR' THEN TIME END ) AS Break_Time, "+
				"SUM( CASE WHEN CODE = 'AST' THEN TIME END ) AS Accrued_Sick_Time, "+
				"SUM( CASE WHEN CODE = 'AD' THEN TIME END ) AS Admin_Time, "+
				"SUM( CASE WHEN CODE = 'GT' THEN TIME END ) AS Guaranteed_Time, "+
				"SUM( CASE WHEN CODE = 'FT' THEN TIME END ) AS Manager_Approved_Time, "+
				"SUM( CASE WHEN CODE = 'QT' THEN TIME END ) AS Quality_Time "+
				"FROM "+ "Approved_Time_Info" + where;
		// sArr[0] is the week and sArr[1] the employee ID.
		String[] args = new String[]{String.valueOf(sArr[0]), String.valueOf(sArr[1])};
		Cursor cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(qry, args);
		return cursor;
	}

	/**
	 * sArr holds the week, employee ID and device ID at indexes 0, 1 and 2. Fewer than three
	 * entries throws ArrayIndexOutOfBoundsException.
	 */
	public Cursor queryTravelTime(String[] sArr){
		// The first branch sums timesheet travel rows (activity A048), using the approved TR time
		// when its flag is Y and the collected minutes otherwise. The second branch adds approved
		// TR rows with no matching timesheet row, found by TT.IRI_Week being null after the left
		// join, so no trip is counted twice. Dates match on the first ten characters of the
		// timesheet date.
		String qry = "SELECT SUM(Travel_Time) AS Travel_Time FROM" +
				" (SELECT CASE WHEN AT.Flag = 'Y' THEN AT.TIME " +
				"ELSE TT.Collection_Minutes END Travel_Time" +
				" FROM Time_Tracking_Timesheet TT LEFT JOIN Approved_Time_Info AT" +
				" ON AT.Device_ID = ? " +
				"AND TT.IRI_Week = AT.IRI_Week AND TT.Emp_ID = AT.Emp_ID" +
				" AND TT.Store_Number = AT.Store_Number AND AT.Collection_Date = substr( TT.Collection_Date, 1, 10 ) " +
				"AND AT.Code = 'TR' Where TT.Activity_Code = 'A048'" +
				" AND  TT.IRI_Week = CAST(? AS INTEGER)" +
				" AND TT.Collection_Minutes <> 0" +
				" AND TT.Emp_ID = ?" +
				" UNION ALL SELECT TIME AS Travel_Time FROM Approved_Time_Info AT LEFT" +
				" JOIN Time_Tracking_Timesheet TT ON TT.IRI_Week = AT.IRI_Week AND TT.Emp_ID" +
				" = AT.Emp_ID AND TT.Store_Number = AT.Store_Number AND AT.Collection_Date" +
				" = substr( TT.Collection_Date, 1, 10 )" +
				" AND AT.Device_ID = ?" +
				" AND TT.Activity_Code = 'A048' AND TT.Collection_Minutes <> 0 " +
				"Where AT.Code = 'TR' AND  AT.IRI_Week = CAST(? AS INTEGER)" +
				" AND AT.Emp_ID = ? AND TT.IRI_Week IS NULL);";
		// arguments follow the order of the placeholders: device, week, employee, twice
		String[] args = new String[]{String.valueOf(sArr[2]), String.valueOf(sArr[0]), String.valueOf(sArr[1]),
				String.valueOf(sArr[2]), String.valueOf(sArr[0]), String.valueOf(sArr[1])};
		Cursor cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(qry, args);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		SQLiteDatabase database = DatabaseManager.getInstance().getCollectionDb();
		int count = 0;
		// Only the 770 case assigns this variable.
		String tableName = "";
		switch (match)
		{

			case 150:
				String table = "IC008000";
				count = database.update(table, values, selection, selectionArgs);
				break;

			case 1330:
				String tableName1 = "manual_timesheet";
				// In the guarded cases a failure is logged and count stays 0, so the method
				// returns 0. The unguarded cases let the exception reach the caller.
				try {
					count = database
							.update(tableName1, values, selection, selectionArgs);
				}catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;

			case 1430:
				String tableName11 = "timetracking_notification";
				try {
					count = database
							.update(tableName11, values, selection, selectionArgs);
				}catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;

			case 1560:
				String tableName111 = "timetracking_activity_accrual";
				try {
					count = database.update(tableName111, values, selection, selectionArgs);
				}catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;

			case 1210:
				String tableName12 = "TOPAZ_Message_Master";
				try {
					count = database
							.update(tableName12, values, selection, selectionArgs);
				}catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;

			case 330:
				String tableName13= "collectionTimeTracker";
				count = database.update(tableName13, values, selection, selectionArgs);
				break;

			case 270:
				count = database.update("Timesheet_SignOff", values, selection, selectionArgs);
				break;
			case 100:
				String tableName2 = "Time_Tracking_Timesheet";
				count = database
						.update(tableName2, values, selection, selectionArgs);
				break;
			case 7:
				// falls back to the default collection table when none was chosen yet
				if (collectionTableName == null) {
					// The default is stored in the field, so later calls keep using it until it is
					// changed.
					collectionTableName = "IC008000";
				}
				count = database.
						update(collectionTableName, values, selection, selectionArgs);
				break;
			case 400:
				try {
					// The name comes from the shelf id, so shelf 8000 gives QC008000. The name is
					// kept in the field after the call.
					qcTableName = "QC00" + String.valueOf(shelfTaskManager.getShelfId());
					// selectionArgs is not passed here, so selection must carry its values without
					// ? placeholders. The same holds for every case that passes null.
					count = database.update(qcTableName, values,
							selection, null);
				} catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;
			case 620:
				// The table is named from the current group id in questionCache.
				String groupId = String.valueOf(questionCache.getGroupId());
				icDeviceTable = "IC00" + groupId;
				count = database.update(icDeviceTable,
						values, selection, null);
				break;
			case 670:
				try {
					String id = String.valueOf(questionCache.getGroupId());
					qcDeviceTable = "QC00"+ id;
					count = database.update(qcDeviceTable, values, selection, null);
				} catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				} catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;
			case 480:
				try {
					icTableName = "IC00" + String.valueOf(shelfTaskManager.getShelfId());
					count = database.update(icTableName, values,
							selection, null);
				} catch (SQLiteException ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				catch (Exception ex){
					LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
				}
				break;
			case 770:
				tableName = "new_item_images";
				count = database.update(tableName, values, selection, null);
				break;
			case 10:
				count = database.update("EVENTS", values, selection, selectionArgs);
				break;
			case 30:
				count = database.update("Task_Sign_Off", values, selection, selectionArgs);
				break;
			case 5:
				count = database.update("TIME_ACTUAL", values, selection, selectionArgs);
				break;
			case 6:
				count = database.update("TIME_IDLE", values, selection, selectionArgs);
				break;

			case 960:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5230);
				String tblName = "IC" + tableVersion;
				count = database.update(tblName, values, selection, null);
				break;
			case 850:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5229);
				String tblName1 = "IC" + tableVersion;
				count = database.update(tblName1, values, selection, null);
				break;
			case 820:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5228);
				String tblName2 = "IC" + tableVersion;
				count = database.update(tblName2, values, selection, null);
				break;
			case 720:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5227);
				String tblName3 = "IC" + tableVersion;
				count = database.update(tblName3, values, selection, null);
				break;
			case 910:
				// for getting multiple table for collection
				tableVersion = String.format("%06d", 5226);
				String tblName4 = "IC" + tableVersion;
				count = database.update(tblName4, values, selection, null);
				break;
			case 20:
				count = database.update("QC008000", values, selection, null);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
}

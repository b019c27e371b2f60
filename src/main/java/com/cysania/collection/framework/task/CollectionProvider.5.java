package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import app.db.DatabaseAccess;
import app.task.QuestionCache;
import app.task.ShelfTaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

/**
 * A content provider that routes inserts by matched URI code to tables in the collection database.
 * It also exposes two direct queries: travel time and unread messages.
 */
public class CollectionProvider extends ContentProvider {
    public static String logTag = "CollectionProvider";
    public static final Uri TIME_SHEET_TABLE_URI = Uri
            .parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of TimeSheet Table");
    public static final Uri NOTIFICATION_LOG_URI = Uri
            .parse("content://com.cysania.collection.framework.task.CollectionProvider/insert into notification log table");
    public static final Uri ACCRUED_COUNT_LOG_URI = Uri
            .parse("content://com.cysania.collection.framework.task.CollectionProvider/insert into accrued count log table");
    /**
     * Starts with NO_MATCH, so a URI that was never registered makes match() return -1 and reaches
     * the default case.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * These fields hold the table name built by the most recent insert of each kind. They are
     * overwritten on every such call.
     */
    private String collectionTableName;
    private String icTableName;
    private String qcTableName;
    private String icTableFullName;
    private String strValueDate;
    private String icDeviceTable;
    private String qcDeviceTable;
    public Context context = null;

    private ShelfTaskManager databaseHelper;
    private QuestionCache dataHelper;

    /**
     * Each matched code writes to exactly one table. Null values always end in an SQLException
     * naming the URI. A caught SQLException is logged and then rethrown with only the URI in its
     * message, so the original message survives only in the log. The returned Uri is never
     * assigned, so callers always receive null rather than a row URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newUri = null;
        int uricode = uriMatcher.match(uri);

        // The database comes from the DatabaseAccess singleton on each call. The provider does not
        // own it and does not close it.
        SQLiteDatabase db = DatabaseAccess.getInstance().getCollectionDb();

        /* Picks the target table according to the matched URI code */
        switch (uricode) {
            case 3:
                if (values != null) {
                    try {
                        // Writes to whatever collectionTableName holds when this runs; nothing in
                        // insert sets it.
                        db.insert(collectionTableName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserintIC table" + e.getMessage();
                       LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);

                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 4:
                if (values != null) {
                    try {
                        db.insert("QC008000", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 5:
                if (values != null) {
                    try {
                        db.insert("TIME_ACTUAL", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 6:
                if (values != null) {
                    try {
                         db.insert("TIME_IDLE", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 9:
                if (values != null) {
                    try {
                        db.insert("Time_Tracking_Timesheet", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint time_tracking_timesheet table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "",
                                "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case 10:
                if (values != null) {
                    try {
                        db.insert("EVENTS", null, values);
                    } catch (SQLException e) {
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 40:
                if (values != null) {
                    try {
                        db.insert("Task_Sign_Off", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 150:
                if (values != null) {
                    try {
                        db.insert("IC008000", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 260:
                if (values != null) {
                    try {
                        db.insert("Timesheet_SignOff", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 330:
                if (values != null) {
                    try {
                        db.insert("collectionTimeTracker", null, values);
                    } catch (SQLException e) {

                        String msg = "Exception: while inserint collection temp table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 370:
                if (values != null) {
                    /* IC table name is the "IC00" prefix plus the shelf id */
                    icTableName = "IC00"
                            + String.valueOf(databaseHelper.getShelfId());
                    try {
                        db.insert(icTableName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 380:
                if (values != null) {
                    /* QC table name is the "QC00" prefix plus the shelf id */
                    qcTableName = "QC00"
                            + String.valueOf(databaseHelper.getShelfId());
                    try {
                        db.insert(qcTableName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 420:
                if (values != null) {
                    try {
                        // Writes to the literal table "IC00", with no shelf or group id appended.
                        db.insert("IC00", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 610:
                if (values != null) {
                    /* IC table name is the "IC00" prefix plus the group id */
                    icDeviceTable = "IC00" + String.valueOf(dataHelper.getGroupId());
                    try {
                        db.insert(icDeviceTable, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 660:
                if (values != null) {
                    /* QC table name is the "QC00" prefix plus the group id */
                    qcDeviceTable = "QC00" + String.valueOf(dataHelper.getGroupId());
                    try {
                        db.insert(qcDeviceTable, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint QC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 710:
                if (values != null) {
                    try {
                        // "%06d" left-pads to six digits, so 5227 becomes "005227" and the table
                        // is "IC005227". A value longer than six digits is not cut, so 1234567
                        // would give "IC1234567".
                        strValueDate = String.format("%06d", 5227);
                        icTableFullName = "IC"+ strValueDate;
                        db.insert(icTableFullName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 760:
                if (values != null) {
                    try {
                        // icTableFullName is updated to the table name even though the insert
                        // below uses the literal.
                        icTableFullName = "new_item_images";
                        db.insert("new_item_images", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 810:
                if (values != null) {
                    try {
                        // Pads to "005228", so rows go to "IC005228". The name is used inline and
                        // icTableFullName is left as it was.
                        strValueDate = String.format("%06d", 5228);
                        db.insert("IC" + strValueDate, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 860:
                if (values != null) {
                    try {
                        // Pads to "005229", so the table is "IC005229".
                        strValueDate = String.format("%06d", 5229);
                        icTableFullName = "IC"+ strValueDate;
                        db.insert(icTableFullName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 900:
                if (values != null) {
                    try {
                        // Pads to "005226", so the table is "IC005226".
                        strValueDate = String.format("%06d", 5226);
                        icTableFullName = "IC"+ strValueDate;
                        db.insert(icTableFullName, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 950:
                if (values != null) {
                    try {
                        // Pads to "005230", so rows go to "IC005230". As in the 5228 case,
                        // icTableFullName is not updated.
                        strValueDate = String.format("%06d", 5230);
                        db.insert("IC" + strValueDate, null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 1000:
                if (values != null) {
                    try {
                        // As in the new_item_images case, icTableFullName is set to the same name
                        // the insert uses.
                        icTableFullName = "new_item_images_log";
                        db.insert("new_item_images_log", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 1040:
                if (values != null) {
                    try {
                        // icTableFullName is set here as well, before the insert.
                        icTableFullName = "affordable_care_limit_results";
                        db.insert("affordable_care_limit_results", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint afforable_care_limit_results   table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 1060:
                if (values != null) {
                    try {
                        db.insert("device_sync_status", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while inserint IC table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into "
                                + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 1270:
                if (values != null) {
                    try {
                        db.insert("manual_timesheet", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while insert into manual timesheet table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 1410:
                if (values != null) {
                    try {
                        db.insert("timetracking_notification", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while insert into timetracking_notification table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            case 1500:
                if (values != null) {
                    try {
                        db.insert("timetracking_activity_accrual", null, values);
                    } catch (SQLException e) {
                        String msg = "Exception: while insert into timetracking_activity_accrual table" + e.getMessage();
                        LogUtil.logAppMessage(this.getContext().getApplicationContext(), "", "TaskFramwork", msg, ILogManager.LogCategory.ERROR);
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
                break;
            default:
                // Any code without a case here, including the matcher's NO_MATCH of -1, ends in
                // IllegalArgumentException rather than SQLException.
                throw new IllegalArgumentException("Unknown URI: " + uri + "");
        }

        return newUri;
    }

    /**
     * Expects selectionArgs with at least three entries: [0] week, [1] employee id, [2] device id.
     * A shorter array throws ArrayIndexOutOfBoundsException, and query errors are not caught here.
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getTravelTime (String[] selectionArgs) {
        // Travel time is the sum of two disjoint sets. The first branch takes each
        // manual_timesheet 'TR' row and uses the approved TIME when a matching Approved_Time_Info
        // row has Flag 'Y', otherwise its own activity_time_in_minutes. The second branch adds
        // approved 'TR' rows that have no matching Time_Tracking_Timesheet row at all, which is
        // what TT.IRI_Week IS NULL selects after the LEFT JOIN. The device id sits in the ON
        // clause rather than WHERE, so a manual row with no approval for that device is still
        // kept, with AT columns NULL. start_date_time is in milliseconds and is divided by 1000 to
        // get seconds for 'unixepoch', then formatted in local time as MM-DD-YYYY. Collection_Date
        // must be stored in that exact ten-character form to match. Rows whose Collection_Minutes
        // is NULL drop out along with those equal to 0, because NULL <> 0 is not true. When
        // nothing matches, SUM still returns one row whose Travel_Time is NULL, not 0.
        String strQuery = "SELECT SUM(Travel_Time) AS Travel_Time FROM (SELECT CASE WHEN AT.Flag = 'Y' THEN AT.TIME " +
                "ELSE TT.activity_time_in_minutes END Travel_Time FROM manual_timesheet TT " +
                "LEFT JOIN Approved_Time_Info AT ON AT.Device_ID = ? " +
                "AND TT.iri_week = AT.IRI_Week AND TT.emp_id = AT.Emp_ID " +
                "AND AT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 )" +
                " AND AT.Code = 'TR' Where TT.activity = 'TR' AND  TT.IRI_Week = ?" +
                " AND TT.Collection_Minutes <> 0 AND TT.Emp_ID = ? UNION ALL " +
                "SELECT TIME AS Travel_Time FROM Approved_Time_Info AT LEFT JOIN Time_Tracking_Timesheet TT ON " +
                "TT.iri_week = AT.IRI_Week AND TT.emp_id = AT.Emp_ID " +
                "AND AT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 )" +
                " AND AT.Device_ID = ? AND TT.activity = 'TR' AND TT.activity_time_in_minutes <> 0 " +
                "Where AT.Code = 'TR' AND  AT.IRI_Week = ? AND AT.Emp_ID = ? AND " +
                "TT.IRI_Week IS NULL);" ;
        // Arguments in placeholder order: device id, week, employee id (twice)
        String[] queryArgs = {selectionArgs[2], selectionArgs[0], selectionArgs[1],
                selectionArgs[2], selectionArgs[0], selectionArgs[1]};

        return DatabaseAccess.getInstance().getCollectionDb().rawQuery(strQuery, queryArgs);
    }

    /**
     * The provider opens nothing here. The database is fetched from DatabaseAccess inside each
     * call, and true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        context = getContext();
        return true;
    }

    /**
     * Expects at least three employee ids in selectionArgs. Passing the same id more than once
     * does not duplicate rows, because IN only tests membership. Results are newest first by
     * MessageID, and only rows with Read_Status 1 are returned.
     */
    public Cursor getUnreadMessages (String[] selectionArgs) {

        Cursor cursor = null;
        try {
            String strQuery = "SELECT *  FROM TOPAZ_Message_Master WHERE Employee_ID IN ( ? , ? , ? )" +
                    " AND Read_Status = 1 ORDER BY MessageID DESC";
            String[] queryArgs = {selectionArgs[0], selectionArgs[1], selectionArgs[2]};

            cursor = DatabaseAccess.getInstance().getCollectionDb().rawQuery(strQuery, queryArgs);

        } catch (SQLiteException e) {
            // Logging reads the context saved in onCreate, so this depends on onCreate having run
            // first.
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);

        }
        catch (Exception ex){
             LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);

        }

        return cursor;
    }

}

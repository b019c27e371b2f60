package com.cysania.collection.framework.task;

import android.content.ContentProvider;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import app.db.DatabaseManager;
import app.device.WeekCalendar;
import app.task.QuestionCache;
import app.task.ShelfTaskManager;
import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CollectionProvider extends ContentProvider {

    public static String logTag = "CollectionProvider";

    public static final Uri INSTORE_TIMESHEET_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Instore Tracking TimeSheet Table");
    public static final Uri INSTORE_NOTIFICATION_TABLE_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Instore Notification Table");
    public static final Uri ACCRUED_COUNT_LOG_TABLE_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Creation of Accrued Count Log Table");
    public static final Uri CONTENT_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/insert into accrued count log table");
    public static final Uri INSERT_LOG_URI = Uri.parse("content://com.cysania.collection.framework.task.CollectionProvider/Insert Into Log Table");

    private String icTableName;
    private String icTableFullName;
    private String icDeviceTable;

    private String qcTableName;
    private String qcDeviceTable;
    /**
     * Starts as null. The catch blocks log through it, so it must be assigned before any query can
     * fail.
     */
    public Context context = null;
    private final String authority = "TaskFramwork";
    private QuestionCache dataHelper;

    private ShelfTaskManager databaseHelper;

    /**
     * Both helpers are singletons, fetched once for each provider instance.
     */
    public CollectionProvider() {
        dataHelper = QuestionCache.getInstance();
        databaseHelper = ShelfTaskManager.getInstance();
    }

    /**
     * Returns active rows of the employee and device whose start and end times span the given
     * timestamp, in milliseconds. urlParams holds 1. timestamp, 2. emp id, 3. device id. On
     * failure the error is logged and null is returned.
     */
    private Cursor getInstorTimesheetBreakTimeCrossOverRecords(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getInstorTimesheetBreakTimeCrossOverRecords");
        Cursor cursor = null;
        try {
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            String start_time = urlParams[0];
            String emp_id= urlParams[1];
            String device_id= urlParams[2];

            // Build query
            String query = "SELECT * FROM manual_timesheet WHERE (? BETWEEN start_date_time AND end_date_time AND emp_id = ? AND Device_id = ? AND Active= '1' )";

            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{start_time, emp_id, device_id});
        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * Method to get worked time records of an employee from instore timesheet  table
     * @param urlParams 1. iri week 2. emp id 3. device id
     */
    private Cursor getInstoreWorkedTimeRecords(String[] urlParams) {
        // create temp instore table
        String temp_table_query= "CREATE TABLE IF NOT EXISTS temp_manual_timesheet AS " +
                "SELECT Identity, iri_week, Device_id, emp_id, activity, start_date_time, end_date_time, " +
                " SUM(activity_time_in_minutes ) AS activity_time_in_minutes, start_location, end_location, created_date_time, modified_date_time, transmitted_date_time, Active, Mileage, status FROM manual_timesheet " +
                "WHERE Active = 1 GROUP BY activity, emp_id,  substr(strftime('%m-%d-%Y',start_date_time/1000,'unixepoch','localtime' ),4,2 ), iri_week";

        // Get db instance and execute query
        DatabaseManager.getInstance().getCollectionDb().execSQL(temp_table_query);

        Cursor cursor = null;
        try {
        String iri_week=urlParams[0];
        String emp_id=urlParams[1];
        String device_id=urlParams[2];
        int iriWeek = Integer.parseInt(iri_week);

        // Sums the in-store worked minutes for the week from two parts joined by UNION ALL. The
        // first part keeps each approved TW row and takes the larger of the approved time and the
        // recorded minutes. When no recorded row matches, that comparison is NULL, so the CASE
        // falls back to the approved time. The second part adds recorded TW rows that have no
        // approved match. For example, approved 30 with recorded 45 gives 45, and a recorded 20
        // with no approval adds 20, for a total of 65. Collection_Date is compared with the full
        // local MM-DD-YYYY string, so it has to be stored in that form.
        String query = "SELECT SUM(Instore_Worked_Time) AS Actual_Time FROM " +
                        "(SELECT CASE WHEN (TT.activity_time_in_minutes > PT.TIME) THEN TT.activity_time_in_minutes ELSE PT.TIME END Instore_Worked_Time " +
                        "FROM Approved_Time_Info PT "+
                        "LEFT JOIN temp_manual_timesheet TT " +
                        "ON PT.Emp_ID = TT.emp_id " +
                        "AND PT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 )  " +
                        "AND PT.IRI_Week = TT.iri_week " +
                        "AND PT.Device_ID = ? " +
                        "AND PT.Code = TT.activity " +
                        "AND TT.Active = 1 " +
                        "WHERE (PT.Code = 'TW') " +
                        "AND PT.IRI_Week = " + iriWeek + " " +
                        "AND PT.Emp_ID = ? " +
                        "Union ALL " +
                        "SELECT TT.activity_time_in_minutes AS Actual_Time " +
                        "FROM temp_manual_timesheet TT " +
                        "LEFT JOIN Approved_Time_Info PT " +
                        "ON PT.Emp_ID = TT.emp_id " +
                        "AND PT.Collection_Date = substr(strftime('%m-%d-%Y', TT.start_date_time / 1000, 'unixepoch', 'localtime'), 1, 10 ) " +
                        "AND PT.IRI_Week = TT.iri_week " +
                        "AND PT.Device_ID = ? " +
                        "AND PT.Code = TT.activity " +
                        "WHERE TT.iri_week = " + iriWeek + " " +
                        "AND TT.Emp_ID = ? " +
                        "AND TT.Active = 1 AND (TT.activity = 'TW') AND PT.Time IS NULL);";

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{device_id, emp_id, device_id, emp_id});
        } catch (Exception e) {
            // On any failure the exception is printed and null is returned. The returned cursor is
            // not closed here.
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * code to get active records of the current and next collection week that cover the given timestamp
     * @param urlParams, input params::::1. current timestamp,2. emp id, 3. device id, 4. location , 5. created date time of an entry to be ignored, or -1
     */
    private Cursor getInstoreTimesheetRecordsByEvent(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getInstoreTimesheetRecordsByEvent");

        // Get current week iri_week and collectionWeek details from setup
        Calendar calendar = Calendar.getInstance();
        // Same week selection as in getMostRecentActivityRecordsStatus. Here the lookup sits
        // outside the try, so a missing or non-numeric setup entry throws to the caller.
        int iri_week = WeekCalendar.countWeeks(calendar);
        if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)== 1)
            iri_week=iri_week+1;

        TaskManager taskManager = TaskManager.getInstance();
        ArrayList<String> timesheetDetails = taskManager.getTaskSetupStrings(context, iri_week);
        int collectionWeek = Integer.parseInt(timesheetDetails.get(2));
        int nextCollectionWeek = Integer.parseInt(timesheetDetails.get(3));

        // Build query
        String query;
        String[] args;
        try {
            // Get input params
            String current_timestamp= urlParams[0];
            String emp_id= urlParams[1];
            String created_date_time= urlParams[4];

            // created_date_time must be numeric. A non-number throws, is logged, and the method
            // returns null. A value of -1 means no entry is excluded.
            if(Long.valueOf(created_date_time)==-1) {
                query = "SELECT * FROM manual_timesheet WHERE (? BETWEEN start_date_time AND end_date_time AND emp_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND Active= '1' )";
                args = new String[]{current_timestamp, emp_id};
            }
            else {
                query = "SELECT * FROM manual_timesheet WHERE (? BETWEEN start_date_time AND end_date_time AND emp_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND Active= '1' AND created_date_time<> ? )";
                args = new String[]{current_timestamp, emp_id, created_date_time};
            }

            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            return DatabaseManager.getInstance().getCollectionDb().rawQuery(query, args);
        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return null;

    }

    /**
     * code to get Instore records by dates
     * @param urlParams, input params::::1. current week 2. emp id, 3. device id
     */
    private Cursor getInstoreTimeSheetRecordsByDate(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getInstoreTimeSheetRecordsByDate");

        String query;
        Cursor cursor = null;

        try {
            // Get input params
            String iri_week= urlParams[0];
            String emp_id= urlParams[1];
            String device_id= urlParams[2];

            // Build query
            String whereClause = "iri_week >= " + Integer.parseInt(iri_week) + " AND iri_week <= " + (Integer.parseInt(iri_week)+1) + " AND emp_id = ? AND Device_id = ? AND Active= '1'";
            // The range covers the given week and the one after, so 42 gives weeks 42 and 43.
            // parseInt keeps only a plain number in the SQL text. A non-numeric week throws, is
            // logged, and null is returned.
            query = "SELECT * FROM manual_timesheet WHERE " + whereClause + " ORDER BY start_date_time DESC";
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{emp_id, device_id});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * code to get Instore summary records for the Day
     * @param urlParams, input params::::1. current week 2. emp id, 3. device id
     */
    private Cursor getInstoreTimeSheetSummaryRecordsForTheDay(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getInstoreTimeSheetSummaryRecordsForTheDay");

        String query;
        Cursor cursor = null;

        Calendar now = Calendar.getInstance();
        // The day of month is zero-padded to match the two characters SQLite yields from position
        // 9 of YYYY-MM-DD, so 5 becomes "05". Both sides use the device's local time zone.
        // Together with the single iri_week, rows of that week started on today's day number are
        // returned.
        String day = String.format("%02d", now.get(Calendar.DAY_OF_MONTH));
        now.getDisplayName(Calendar.DAY_OF_MONTH, Calendar.LONG, Locale.US);

        try {
            // Get input params
            String iri_week= urlParams[0];
            String emp_id= urlParams[1];
            String device_id= urlParams[2];

            // Build query
            String whereClause =   " substr(strftime('%Y-%m-%d', start_date_time / 1000, 'unixepoch', 'localtime'), 9, 10 ) = '"+ day+"'" + " AND iri_week = " + Integer.parseInt(iri_week) + " AND emp_id = ? AND Device_id = ? AND Active= '1'";
            query = "SELECT * FROM manual_timesheet WHERE " + whereClause + " ORDER BY start_date_time DESC";

            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{emp_id, device_id});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * code to get last msg timestamp/received timestamp
     */
    private Cursor getFsrLastMessageTimestamp(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getFSRLastMessageTimestamp");

        String query;
        Cursor cursor = null;
        try {
            // Build query
            query = "SELECT * FROM manual_timesheet WHERE Active= '1' ORDER BY start_date_time DESC";

            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, null);

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * code to get accrued count records of an employee by activity type on the day of the given timestamp
     * @param urlParams, 1. emp id 2. activity type 3. timestamp
     */
    private Cursor getLastAccruedCountRecordDetails(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getLastAccruedCountRecordDetails");

        String query;
        Cursor cursor = null;

        try {
            Calendar currentTimestamp = Calendar.getInstance();
            String assignedEmpId=urlParams[0];
            String selectedActivityType=urlParams[1];
            String lastOpenedTimestamp=urlParams[2];

            // Day of month of the given timestamp
            currentTimestamp.setTimeInMillis(Long.valueOf(lastOpenedTimestamp));
            // The timestamp is in milliseconds. The day is read in the device's default time zone,
            // the same zone SQLite's 'localtime' uses for collection_date. Only the two-digit day
            // is compared in the query.
            String day = String.format("%02d", currentTimestamp.get(Calendar.DAY_OF_MONTH));

            // Build query
            String whereClause = "emp_id = ? AND activity_type = ? AND  substr(strftime('%Y-%m-%d', collection_date / 1000, 'unixepoch', 'localtime'), 9, 10 ) = '"+ day+"'";
            query = "SELECT  * FROM timetracking_activity_accrual WHERE " + whereClause + " ORDER BY collection_date DESC";
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{assignedEmpId, selectedActivityType});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }


    /**
     * code to get notification details with all intervals
     * @param urlParams, 1. iri week 2. emp id 3. device id
     */
    private Cursor getLastNotificationRecordDetails(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getLastNotificationRecordDetails");

        String query;
        Cursor cursor = null;

        try {
            // Get input params
            String iri_week= urlParams[0];
            String empId= urlParams[1];
            String deviceId= urlParams[2];

            // Build query
            String whereClause = "iri_week = " + Integer.parseInt(iri_week) + " AND employee_id = ? AND device_id = ?";
            // Returns all notification rows of the week for the employee and device, newest first,
            // so the first row is the last notification.
            query = "SELECT * FROM timetracking_notification WHERE " + whereClause + " ORDER BY notification_date DESC";
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{empId, deviceId});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }

    /**
     * code to get the status of the most recent instore records
     * @param urlParams, 1.current timestamp 2. emp id 3. device id 4. location 5. end time 6. condition to get records 7. created date time of an entry to be ignored, or -1
     */
    private Cursor getMostRecentActivityRecordsStatus(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getMostRecentActivityRecordsStatus");

        String query;
        try {
            // Get current week iri_week and collectionWeek details from setup
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK 1 is Calendar.SUNDAY, so on Sundays the week count moves to the next
            // week before the setup lookup. Entries 2 and 3 of the setup strings are parsed as the
            // collection week and the following one, and rows are limited to these two weeks. A
            // missing or non-numeric entry throws, and null is returned.
            int iri_week = WeekCalendar.countWeeks(calendar);
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 1)
                iri_week = iri_week + 1;

            TaskManager taskManager = TaskManager.getInstance();
            ArrayList<String> timesheetDetails = taskManager.getTaskSetupStrings(context, iri_week);
            int collectionWeek = Integer.parseInt(timesheetDetails.get(2));
            int nextCollectionWeek = Integer.parseInt(timesheetDetails.get(3));

            // Get input params
            String current_timestamp = urlParams[0];
            String emp_id = urlParams[1];
            String device_id = urlParams[2];
            String end_time = urlParams[4];
            String conditionFilter = urlParams[5];

            String[] args;
            // conditionFilter selects the query. "3" compares against the latest end, and "2"
            // against the earliest start of rows ending after now. "0" lists rows with a different
            // end time, and any other value lists all active rows of the two weeks. Parameter 4,
            // the location, is not read.
            if (conditionFilter.contentEquals("3")) {
                // Index 6 holds the created_date_time of an entry to leave out, and "-1" means no
                // entry is excluded. When the end time is also "-1", the aggregate subquery still
                // yields one row.
                if (urlParams[6].contentEquals("-1")) {
                    if (end_time.contentEquals("-1")) {
                        query = "SELECT CASE WHEN -1 = -1 THEN 1 ELSE 0 END AS result " +
                                "FROM ( " +
                                "SELECT MAX(end_date_time) AS max_end_time " +
                                "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ")) AS a";
                        args = new String[]{emp_id, device_id};
                    } else {
                        // result is 1 only when both the given end time and the current timestamp
                        // are later than the latest recorded end. For example, a latest end of
                        // 1000, an end time of 1500 and a current time of 1200 give 1. With no
                        // matching rows, max_end_time is NULL, so result is 0 and result_empty is
                        // 1. That is how an empty pair of weeks is told apart from a conflict.
                        query = "SELECT (CASE WHEN " + Long.parseLong(end_time) + " > max_end_time AND " + Long.parseLong(current_timestamp) + " > max_end_time THEN 1 ELSE 0 END ) AS result, " +
                                " (CASE WHEN max_end_time IS NULL THEN 1 ELSE 0 END ) AS result_empty  " +
                                "FROM ( " +
                                "SELECT MAX(end_date_time) AS max_end_time " +
                                "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ")) AS a";
                        args = new String[]{emp_id, device_id};
                    }
                } else {
                    if (end_time.contentEquals("-1")) {
                        query = "SELECT CASE WHEN -1 = -1 THEN 1 ELSE 0 END AS result " +
                                "FROM ( " +
                                "SELECT MAX(end_date_time) AS max_end_time " +
                                "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND created_date_time<> ?) AS a";
                        args = new String[]{emp_id, device_id, urlParams[6]};
                    } else {
                        query = "SELECT (CASE WHEN " + Long.parseLong(end_time) + " > max_end_time AND " + Long.parseLong(current_timestamp) + " > max_end_time THEN 1 ELSE 0 END ) AS result, " +
                                " (CASE WHEN max_end_time IS NULL THEN 1 ELSE 0 END ) AS result_empty  " +
                                "FROM ( " +
                                "SELECT MAX(end_date_time) AS max_end_time " +
                                "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND created_date_time<> ?) AS a";
                        args = new String[]{emp_id, device_id, urlParams[6]};
                    }
                }
            } else if (conditionFilter.contentEquals("2")) {
                if (urlParams[6].contentEquals("-1")) {
                    // result is 1 when the given end time falls before the earliest start among
                    // rows that end after the current timestamp. With no such rows, min_start_time
                    // is NULL and result is 0.
                    query = "SELECT CASE WHEN " + Long.parseLong(end_time) + " < min_start_time THEN 1 ELSE 0 END AS result " +
                            "FROM ( " +
                            "SELECT MIN(start_date_time) AS min_start_time " +
                            "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND end_date_time > ?) AS a";
                    args = new String[]{emp_id, device_id, current_timestamp};
                } else {
                    query = "SELECT CASE WHEN " + Long.parseLong(end_time) + " < min_start_time THEN 1 ELSE 0 END AS result " +
                            "FROM ( " +
                            "SELECT MIN(start_date_time) AS min_start_time " +
                            "FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND created_date_time<> ? AND end_date_time > ?) AS a";
                    args = new String[]{emp_id, device_id, urlParams[6], current_timestamp};
                }
            } else if (conditionFilter.contentEquals("0")) {
                // all active records except those whose end timestamp equals the given end time
                query = "SELECT * FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") AND end_date_time <> ? ORDER BY start_date_time DESC";
                args = new String[]{emp_id, device_id, end_time};
            } else {
                query = "SELECT * FROM manual_timesheet WHERE Active= '1' AND emp_id = ? AND Device_id = ? AND iri_week IN (" + collectionWeek + "," + nextCollectionWeek + ") ORDER BY start_date_time DESC";
                args = new String[]{emp_id, device_id};
            }
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            return DatabaseManager.getInstance().getCollectionDb().rawQuery(query, args);

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return null;
    }

    /**
     * code to get notification logs of a given type
     * @param urlParams, 1. iri week 2. emp id 3. device id 4. notification type
     */
    private Cursor getNotificationLogsByType(String[] urlParams) {
        Log.d(CollectionProvider.class.getSimpleName(), "getNotificationLogsByType");

        String query;
        Cursor cursor = null;

        try {
            // Get input params
            String iri_week= urlParams[0];
            String emp_id= urlParams[1];
            String device_id= urlParams[2];
            String notificationType=urlParams[3];

            // Build query
            String whereClause = "iri_week = " + Integer.parseInt(iri_week)
                    + " AND employee_id = ?"
                    + " AND device_id = ?"
                    + " AND notification_type = ?"
                    +" AND interval_action IN ('SHOW','ACK','END')";
            // Only SHOW, ACK and END interval actions are returned, newest notification first. A
            // non-numeric week throws, is logged, and null is returned.
            query = "SELECT * FROM timetracking_notification WHERE " + whereClause + " ORDER BY notification_date DESC";
            Log.d(CollectionProvider.class.getSimpleName(), "query: " + query);

            // Execute query
            cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(query, new String[]{emp_id, device_id, notificationType});

        } catch (SQLiteException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", logTag, ex.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
        return cursor;
    }


}

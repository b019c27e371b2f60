/*
 * Keeps one TaskTimeTracker per task entry in a process-wide singleton and holds the storage and
 * rule helpers they use. trackTask and getOrCreateTracker find a tracker through matchesTask or
 * create one, and a tracker removes itself once its last user leaves. Static helpers turn records
 * into ContentValues for three CollectionProvider URIs and look rows up by task, employee, store,
 * device and date. resolveTimeRule adds the stored minutes for the task's period to the elapsed
 * time and picks the first CareThreshold whose range holds the total, keeping that total for
 * getTotalTime.
 */
package app.timesheet;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.task.CareThreshold;
import app.task.CareThresholdCache;
import app.task.TaskDataSource;
import app.task.TaskManager;
import app.task.TimeSummary;

import com.cysania.collection.framework.task.CollectionProvider;

import app.device.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeTrackerManager {
    private static TimeTrackerManager sInstance;

    /**
     * Source of the setup strings and TimeSummary rows read by resolveTimeRule.
     */
    private TaskDataSource dataStore;
    private CareThresholdCache timeRules;
    /**
     * Last total from resolveTimeRule, or raised by addTime; lastTime keeps the previous
     * resolveTimeRule total so a drop can be detected.
     */
    private int totalTime;
    private int lastTime;
    private android.content.Context context;
    private ArrayList<TaskTimeTracker> trackers;

    private TimeTrackerManager(android.content.Context context) {
        dataStore = TaskManager.getInstance();
        timeRules = CareThresholdCache.getInstance();
        // The application context is kept rather than the caller's, because the singleton lives as
        // long as the process.
        this.context = context.getApplicationContext();
        this.totalTime = 0;
        this.lastTime = 0;
        this.trackers = new ArrayList<TaskTimeTracker>();
    }

    /**
     * Adds without checking for a match; both callers check first while holding the instance lock.
     */
    private TaskTimeTracker createTracker(TimeEntry taskData) {
        TaskTimeTracker tracker = new TaskTimeTracker(context, taskData);
        trackers.add(tracker);
        return tracker;
    }

    // Date Time Helper Functions
    @SuppressLint("SimpleDateFormat")
    public static String currentDate() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        String d = sdf.format(dt);
        return d;
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static TimeTrackerManager getInstance(android.content.Context context) {
        if (sInstance == null) {
            synchronized (TimeTrackerManager.class) {
                if (sInstance == null) {
                    sInstance = new TimeTrackerManager(context);
                }
            }
        }

        return sInstance;
    }

    // DB Handler Functions
    public static void insertReportRecord(android.content.Context context, ReportRecord record) {

        ContentValues values = new ContentValues();
        values.put("Task_Number", record.taskNumber);
        values.put("IRI_Week", record.iriWeek);
        values.put("Emp_ID", record.employeeId);
        values.put("Store_Number", record.storeNumber);
        values.put("Device_ID", record.deviceId);
        values.put("Transmitted", record.transmitted);
        values.put("Collection_Minutes", record.collectionMinutes);
        values.put("Collection_Date", record.collectionDate);

        //Insert node into database
        context.getContentResolver().insert(CollectionProvider.timeActualUri, values);

    }

    /**
     * Maps a snapshot onto an events row: endDay becomes Task_Number, startDay Store_Number, label
     * Emp_ID, year IRI_Week, startTime and elapsedMinutes Start_Time and End_Time, and code
     * Task_Event_Status; device id and serial numbers are read from DeviceUtil at insert time.
     */
    public static void insertTimeEntry(android.content.Context context, TimeSnapshot snapshot) {

        ContentValues values = new ContentValues();
        values.put("Task_Number", snapshot.endDay);
        values.put("IRI_Week", snapshot.year);
        values.put("Emp_ID", snapshot.label);
        values.put("Store_Number", snapshot.startDay);
        values.put("Device_ID", DeviceUtil.getDeviceId(context));
        values.put("Start_Time", snapshot.startTime);
        values.put("End_Time", snapshot.elapsedMinutes);
        values.put("Task_Event_Status", snapshot.code);
        values.put("Transmitted", snapshot.synced);
        values.put("Device_Serial_Number",DeviceUtil.getSerialNumber(context));
        values.put("Scanner_Serial_Number",DeviceUtil.getDeviceInfo(context));
        //Insert node into database
        context.getContentResolver().insert(CollectionProvider.eventsUri, values);

    }

    /**
     * Same columns as a report record plus Start_Time and End_Time, written to timeIdleUri.
     */
    public static void insertCollectionRecord(android.content.Context context, CollectionRecord record) {

        ContentValues values = new ContentValues();
        values.put("Task_Number", record.taskNumber);
        values.put("IRI_Week", record.iriWeek);
        values.put("Emp_ID", record.employeeId);
        values.put("Store_Number", record.storeNumber);
        values.put("Device_ID", record.deviceId);
        values.put("Start_Time", record.startTime);
        values.put("End_Time", record.endTime);
        values.put("Transmitted", record.transmitted);
        values.put("Collection_Minutes", record.collectionMinutes);
        values.put("Collection_Date", record.collectionDate);

        //Insert node into database
        context.getContentResolver().insert(CollectionProvider.timeIdleUri, values);

    }

    /**
     * On a hit the first row's Collection_Minutes is copied into the record and the cursor is
     * returned still open, so the caller must close it; with no rows the cursor is closed and null
     * is returned.
     */
    public static Cursor findReportRecord(android.content.Context context, ReportRecord record) {
        String query = "Task_Number=?"+
        		" AND Emp_ID=?"+
        		" AND Store_Number=?"+
        		" AND Device_ID=?"+
        		" AND Collection_Date=?";
        String[] args = {String.valueOf(record.taskNumber), String.valueOf(record.employeeId),
        		String.valueOf(record.storeNumber), String.valueOf(record.deviceId),
        		String.valueOf(record.collectionDate)};

        //Query for finding node in db
        Cursor c = context.getContentResolver().query(CollectionProvider.timeActualUri, null, query, args, null);
        Log.d("TimeTrackerManager", query);
        if (c != null && c.getCount() > 0) {

            if (c.moveToFirst()) {
            	record.collectionMinutes = c.getInt(c.getColumnIndex("Collection_Minutes"));
            	Log.d("TimeTrackerManager", "record found");
            }
        }
        else{
        	if (c != null) {
        		c.close();
        	}
        	c = null;
        }
        return c;
    }

    /**
     * Same lookup against timeIdleUri; TaskTimeTracker.startTracking relies on the minutes being
     * filled in and closes the cursor itself.
     */
    public static Cursor findCollectionRecord(android.content.Context context, CollectionRecord record) {
        String query = "Task_Number=?"+
        		" AND Emp_ID=?"+
        		" AND Store_Number=?"+
        		" AND Device_ID=?"+
        		" AND Collection_Date=?";
        String[] args = {String.valueOf(record.taskNumber), String.valueOf(record.employeeId),
        		String.valueOf(record.storeNumber), String.valueOf(record.deviceId),
        		String.valueOf(record.collectionDate)};
        //Query for finding node in db
        Cursor c = context.getContentResolver().query(CollectionProvider.timeIdleUri, null, query, args, null);
        Log.d("TimeTrackerManager", query);

        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
            	record.collectionMinutes = c.getInt(c.getColumnIndex("Collection_Minutes"));
            	Log.d("TimeTrackerManager", "record found");
            }
        }
        else{
        	if (c != null) {
        		c.close();
        	}
        	c = null;
        }

        return c;
    } 

	/**
	 * Clears Transmitted on rows currently marked '1' for the given week, employee, store and
	 * task; device and date are not part of the match. Failures are printed and swallowed, and the
	 * result is always 0.
	 */
	public static int markReportTransmitted(android.content.Context context,
			ReportRecord record) {
		ContentValues values = new ContentValues();
		values.put("Transmitted", false);
		String query = "Transmitted= '1' AND IRI_Week = ? AND Emp_ID = ? AND Store_Number = ?"+
				" AND Task_Number = ?";
		String[] args = {String.valueOf(record.iriWeek), String.valueOf(record.employeeId),
				String.valueOf(record.storeNumber), String.valueOf(record.taskNumber)};
		try{
			context.getContentResolver().update(CollectionProvider.timeActualUri, values,  query, args);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Same reset against timeIdleUri, with the same swallowed failures and constant 0.
	 */
	public static int markCollectionTransmitted(android.content.Context context,
			CollectionRecord record) {
		ContentValues values = new ContentValues();
		values.put("Transmitted", false);
		String query = "Transmitted= '1' AND IRI_Week = ? AND Emp_ID = ? AND Store_Number = ?"+
				" AND Task_Number = ?";
		String[] args = {String.valueOf(record.iriWeek), String.valueOf(record.employeeId),
				String.valueOf(record.storeNumber), String.valueOf(record.taskNumber)};
		try{
			context.getContentResolver().update(CollectionProvider.timeIdleUri, values,  query, args);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}

    /**
     * Overwrites minutes and week and clears Transmitted on the rows matched by the same five
     * columns as findReportRecord; returns how many rows were updated.
     */
    public static int updateReportMinutes(android.content.Context context, ReportRecord record) {

        ContentValues values = new ContentValues();
        values.put("Collection_Minutes", record.collectionMinutes);
        values.put("Transmitted", false);
        values.put("IRI_Week", record.iriWeek);

        String query = "Task_Number=?"+
        		" AND Emp_ID=?"+
        		" AND Store_Number=?"+
        		" AND Device_ID=?"+
        		" AND Collection_Date=?";
        String[] args = {String.valueOf(record.taskNumber), String.valueOf(record.employeeId),
        		String.valueOf(record.storeNumber), String.valueOf(record.deviceId),
        		String.valueOf(record.collectionDate)};

        //Update node in db
        return context.getContentResolver().update(CollectionProvider.timeActualUri, values, query, args);

    }

    /**
     * Sets End_Time to the current time while saving minutes and week and clearing Transmitted, on
     * rows matched like findCollectionRecord.
     */
    public static void updateCollectionEndTime(android.content.Context context, CollectionRecord record) {

        ContentValues values = new ContentValues();
        values.put("End_Time", System.currentTimeMillis());
        values.put("Collection_Minutes", record.collectionMinutes);
        values.put("Transmitted", false);
        values.put("IRI_Week", record.iriWeek);

        String query = "Task_Number=?"+
        		" AND Emp_ID=?"+
        		" AND Store_Number=?"+
        		" AND Device_ID=?"+
        		" AND Collection_Date=?";
        String[] args = {String.valueOf(record.taskNumber), String.valueOf(record.employeeId),
        		String.valueOf(record.storeNumber), String.valueOf(record.deviceId),
        		String.valueOf(record.collectionDate)};

        //Update node in db
        context.getContentResolver().update(CollectionProvider.timeIdleUri, values, query, args);

    }

    //TIME TRACKING OPERATIONS
    public synchronized void trackTask(TimeEntry taskInfo) {
        boolean foundExisting = false;
        for (TaskTimeTracker inTracker : trackers) {
            if (inTracker.matchesTask(taskInfo)) {
                foundExisting = true;
                break;
            }
        }
        if (!foundExisting) {
            createTracker(taskInfo);
        }
    }


    /**
     * Returns the first matching rule in list order, or null if none matches. Setup strings 2 and
     * 3 are parsed as the two task numbers the period covers, so a non-numeric value throws
     * NumberFormatException.
     */
    public CareThreshold resolveTimeRule(int taskNumber, String employeeId, int elapsedTime) {
        CareThreshold match = null;
        ArrayList<CareThreshold> ruleList = timeRules.getThresholds();
        ArrayList<String> list = dataStore.getTaskSetupStrings(context, taskNumber);
        int weekIndex1 = Integer.parseInt(list.get(2));
        int weekIndex2 = Integer.parseInt(list.get(3));

        int timeInWeek = 0;

        timeInWeek = sumTimeForWeek(context, taskNumber, employeeId, weekIndex1, weekIndex2);
        totalTime = timeInWeek + elapsedTime;

        // A total lower than the previous call's, for example 300 after 420, resets
        // ActualTimeUpdater's fired state.
        if (totalTime < lastTime)
            ActualTimeUpdater.resetFired();

        lastTime = totalTime;
        // Week-1 rules are tested only for the first task number; week-2 rules for both, but for
        // the first task number only the closed range counts. A week-2 rule from 2400 to 2400 with
        // a total of 2500 matches for the second task number through the open-ended test, where
        // equal bounds mean "at least", yet fails for the first.
        for (int i = 0; i < ruleList.size(); ++i) {
            if (ruleList.get(i).getWeekNumber() == 1 && taskNumber == weekIndex1) {
                if ((totalTime >= ruleList.get(i).getLowerValue() && totalTime <= ruleList.get(i).getUpperValue()) ||
                        (totalTime >= ruleList.get(i).getLowerValue() && ruleList.get(i).getLowerValue() == ruleList.get(i).getUpperValue())) {
                    match = ruleList.get(i);
                    break;
                }
            } else if (ruleList.get(i).getWeekNumber() == 1 && taskNumber == weekIndex2) {
                // week 1 rules do not apply to the second week
            } else if (ruleList.get(i).getWeekNumber() == 2 && taskNumber == weekIndex1) {
                if (totalTime >= ruleList.get(i).getLowerValue() && totalTime <= ruleList.get(i).getUpperValue()) {
                    match = ruleList.get(i);
                    break;
                }
            } else if (ruleList.get(i).getWeekNumber() == 2 && taskNumber == weekIndex2) {
                if ((totalTime >= ruleList.get(i).getLowerValue() && totalTime <= ruleList.get(i).getUpperValue()) ||
                        (totalTime >= ruleList.get(i).getLowerValue() && ruleList.get(i).getLowerValue() == ruleList.get(i).getUpperValue())) {
                    match = ruleList.get(i);
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Returns the existing tracker for a matching entry so every caller shares its counts and
     * timers; otherwise creates one.
     */
    public synchronized TimeService getOrCreateTracker(TimeEntry taskInfo) {

        for (TaskTimeTracker tracker : trackers) {
            if (tracker.matchesTask(taskInfo)) {
                return tracker;
            }
        }

        return createTracker(taskInfo);
    }

    //Methods for taking care of time data ----
    public synchronized int getTotalTime() {
        return totalTime;
    }
    
    /**
     * Adds the eight minute fields of one TimeSummary when activeTask equals code1, or of two
     * summaries, for activeTask - 1 and activeTask, when it equals code2; any other task gives 0.
     * With activeTask 42 equal to code2, the summaries for 41 and 42 are added.
     */
    public int sumTimeForWeek(android.content.Context context, int activeTask, String employeeId, int code1, int code2) {

        int sum1 = 0;
        int sum2 = 0;

        if (activeTask == code1) {
            TimeSummary week = dataStore.getTimeSummary2(context, activeTask, employeeId);
            sum1 = week.workedMinutes + week.idleMinutes + week.travelMinutes + week.helpMinutes + week.qcMinutes + week.collectionMinutes + week.accruedMinutes + week.extraMinutes;
        } else if (activeTask == code2) {
        	TimeSummary weekLast = dataStore.getTimeSummary2(context, activeTask - 1, employeeId);
        	TimeSummary week = dataStore.getTimeSummary2(context, activeTask, employeeId);
            
        	sum1 = weekLast.workedMinutes + weekLast.idleMinutes + weekLast.travelMinutes + weekLast.helpMinutes + weekLast.qcMinutes + weekLast.collectionMinutes + weekLast.accruedMinutes + weekLast.extraMinutes;
            sum2 = week.workedMinutes + week.idleMinutes + week.travelMinutes + week.helpMinutes + week.qcMinutes + week.collectionMinutes + week.accruedMinutes;
            sum2+= week.extraMinutes;
        }
        int sum = sum1 + sum2;
        return sum;
    }

    /**
     * Only raises the running total; the next resolveTimeRule call replaces it.
     */
    public synchronized void addTime(int time) {
        totalTime += time;
    }

    /**
     * Called when a tracker's last user leaves, so a later lookup for the same entry builds a new
     * tracker.
     */
    public synchronized void removeTracker(TaskTimeTracker tracker) {
        if (sInstance != null) {
            trackers.remove(tracker);
        }
    }
}

package app.timesheet;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.db.DatabaseManager;
import app.device.DeviceUtil;
import app.device.WeekCalendar;
import app.model.ActivityItem;
import app.task.ShelfCounter;
import app.task.ShelfTaskRecord;
import app.task.TaskInfo;
import app.task.TaskManager;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This is a singleton class used to store and retrieve state across time sheet entry
 * activities.
 */
public class TimeSheetManager
{
  /**
   * This is static, so the value belongs to the class and not to the singleton. setWeek writes it,
   * and getWeek reads it.
   */
  private static int week;
  private static int year;
  private static TimeSheetManager instance = null;
  private TaskInfo employee;
  private ArrayList<TimeSheetData> entries = new ArrayList<TimeSheetData>();
  private ArrayList<ActivityItem> items = new ArrayList<ActivityItem>();
  private ArrayList<ShelfTaskRecord> editRecords = new ArrayList<ShelfTaskRecord>();
  private ArrayList<ShelfTaskRecord> pendingRecords = new ArrayList<ShelfTaskRecord>();
  private ArrayList<ShelfTaskRecord> activeRecords = new ArrayList<ShelfTaskRecord>();
  private ArrayList<ShelfTaskRecord> sundayRecords = new ArrayList<ShelfTaskRecord>();

  /**
   * Retrieves a singleton instance of this class.
   *
   * @return Singleton instance.
   */
  public static TimeSheetManager getInstance()
  {
    // The instance is created on first use. Every later call returns the same object, so all
    // callers share the lists below.
    if(instance == null)
    {
      instance = new TimeSheetManager();
    }
    return instance;
  }

  /**
   * Initializes the employee instance of this class with the current week and the id of the
   * current user.
   *
   * @param context Application's context.
   */
  private void initEmployee(Context context)
  {
    // Every public method that reaches TaskManager or the database calls this first. The employee
    // is rebuilt from today's date and the signed-in user each time.
    employee = new TaskInfo();
    // This is stored as text: the countWeeks value for the current date, without the Sunday
    // adjustment used elsewhere.
    employee.week = String.valueOf(WeekCalendar.countWeeks(Calendar.getInstance()));

    //Fetch the id of the current user
    IAuthenticationManager authMgr = AuthenticationManager.getInstance(context);
    // The badge of the signed-in employee becomes the emp_id used in every query here.
    employee.employeeId = authMgr.getCurrentEmployee().employeeId;
  }

  /**
   * Loads the summary for the current employee.
   *
   * @param context Application's context.
   * @return Summary information.
   */
  public ShelfCounter loadSummary(Context context)
  {
    // employee is set only by initEmployee. Until another method here has run, the value passed is
    // null.
    return TaskManager.getInstance().getEmployeeSettings(context, employee);
  }

  /**
   * Checks whether there is a pending timesheet for the current employee.
   *
   * @param context Application's context.
   * @param gpsLat First value passed to the task manager.
   * @param gpsLon Second value passed to the task manager.
   * @param localTimestamp Third value passed to the task manager.
   * @return Result of the task manager check.
   */
  public boolean submitTimeSheet(Context context, long gpsLat, long gpsLon,
        long localTimestamp)
  {
    // The employee is refreshed first, so the check uses the current week and user.
    initEmployee(context);
    TaskManager taskManager = TaskManager.getInstance();
    return taskManager
          .isTimesheetPending(context, employee, gpsLat, gpsLon, localTimestamp);
  }

  /**
   * Retrieves the list of activity items.
   *
   * @return List of ActivityItem entries.
   */
  public List<ActivityItem> getItems()
  {
    // This returns the live list, not a copy. Changes by the caller show up in the singleton.
    return items;
  }

  /**
   * Retrieves the list of activity items.
   *
   * @return List of ActivityItem entries.
   */
  public ArrayList<ActivityItem> getItemsList()
  {
    // This is the same list object as getItems, typed as ArrayList.
    return items;
  }

  /**
   *
   * @return the list of active records
   */
  public ArrayList<ShelfTaskRecord> getActiveRecords(){return activeRecords;}

  /**
   *
   * @return the list of sunday records
   */
  public ArrayList<ShelfTaskRecord> getSundayRecords(){return sundayRecords;}

  /**
   * Retrieves the list of edit records.
   *
   * @return List of ShelfTaskRecord entries.
   */
  public ArrayList<ShelfTaskRecord> getEditRecords()
  {
    // This returns the live list, so the caller shares it with the singleton.
    return editRecords;
  }

  /**
   * Retrieves the last open TW or OR time sheet record of the current employee.
   *
   * @param context Application's context.
   * @return The last open record found, or null if there is none.
   */
  public synchronized ShelfTaskRecord getOpenTimeSheetRecord(Context context)
  {
    initEmployee(context);


    //get DeviceID by using application context
    String deviceId =  DeviceUtil.getDeviceId(context);
    int iriWeek = WeekCalendar.countWeeks(Calendar.getInstance());
    int currentIndexOfDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    //get task setup strings using iri week
    if(currentIndexOfDay == 1)//adding +1 extra for Sunday
    {
      iriWeek = iriWeek + 1;
    }
    // The week used here already includes the Sunday +1.
    ArrayList<String> setupStrings = TaskManager.getInstance().getTaskSetupStrings(context, iriWeek);

    // The setup list must have at least four entries, and entries 2 and 3 must be integer text.
    // Otherwise an IndexOutOfBoundsException or NumberFormatException leaves this method before
    // any query runs.
    int iriWeek2 = Integer.parseInt(setupStrings.get(2));
    int iriWeek3 = Integer.parseInt(setupStrings.get(3));

    // Only rows whose end_date_time is '-1' count as open. The two week numbers come from parsed
    // ints, so they can be joined into the text directly. Employee and device ids are bound as
    // parameters instead.
    String query = "SELECT * FROM manual_timesheet" +
          " WHERE Active= '1'" +
          " AND emp_id = ?" +
          " AND Device_id = ?" +
          " AND iri_week IN (" + iriWeek2 + "," + iriWeek3 +")" +
          " AND activity IN ('TW', 'OR') " +
          " AND end_date_time= '-1'";
    SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();
    // The placeholders follow the order emp_id, then Device_id.
    Cursor cursor = db.rawQuery(query,
          new String[]{String.valueOf(employee.employeeId), String.valueOf(deviceId)});
    ShelfTaskRecord currentRecord = null;
    // This logs the number of matching rows before any are mapped.
    Log.d("TimeSheetDataInstance", "isOpenTimeSheetRecords record count : " + cursor.getCount());
    //transport cursor data into ShelfTaskRecord Class instance
    try
    {
      if (cursor.getCount() > 0)
      {
        if (cursor.moveToFirst())
        {
          // Each row builds a fresh record that replaces currentRecord. With several matching
          // rows, the one returned is the last the cursor yields. There is no ORDER BY, so that is
          // SQLite's row order.
          do
          {
            currentRecord = new ShelfTaskRecord();
            // Every column is read three ways (int, long, string). Each field then takes the
            // reading that matches its type. Column names match case-insensitively, and columns
            // with no branch are ignored.
            for (int i = 0; i < cursor.getColumnCount(); i++)
            {
              String colName = cursor.getColumnName(i);
              // The column index is looked up by name from the name just read, so it resolves back
              // to i except when two columns share a name.
              int colInt = cursor.getInt(cursor.getColumnIndex(colName));
              long colDt = cursor.getLong(cursor.getColumnIndex(colName));
              String colString = cursor.getString(cursor.getColumnIndex(colName));

              if (colName.equalsIgnoreCase("iri_week"))
              {
                currentRecord.sortOrder = colInt;
              }
              if (colName.equalsIgnoreCase("Device_id"))
              {
                currentRecord.title = colString;
              }
              if (colName.equalsIgnoreCase("emp_id"))
              {
                currentRecord.description = colString;
              }
              if (colName.equalsIgnoreCase("activity"))
              {
                currentRecord.code = colString;
              }
              if (colName.equalsIgnoreCase("start_date_time"))
              {
                currentRecord.startTime = colDt;
              }
              if (colName.equalsIgnoreCase("end_date_time"))
              {
                currentRecord.endTime = colDt;
              }
              if (colName.equalsIgnoreCase("activity_time_in_minutes"))
              {
                currentRecord.status = colInt;
              }
              if (colName.equalsIgnoreCase("start_location"))
              {
                currentRecord.progress = colInt;
              }
              if (colName.equalsIgnoreCase("end_location"))
              {
                currentRecord.stage = colInt;
              }
              if (colName.equalsIgnoreCase("created_date_time"))
              {
                currentRecord.rewardId = colDt;
              }
              if (colName.equalsIgnoreCase("modified_date_time"))
              {
                currentRecord.expireTime = colDt;
              }
              if (colName.equalsIgnoreCase("Active"))
              {
                currentRecord.quantity = colInt;
              }
              if (colName.equalsIgnoreCase("Mileage"))
              {
                currentRecord.claimTime = colDt;
              }
              if (colName.equalsIgnoreCase("status"))
              {
                currentRecord.iconUrl = colString;
              }
            }
            // This logs each mapped row's start time.
            Log.d("TimeSheetDataInstance", "getTimeSheetEditInfoData : " + currentRecord.getStartTime());
          } while (cursor.moveToNext());
        }
      }
    } finally
    {
      // The cursor is closed even when mapping a row throws.
      cursor.close();
    }
    // This is null when no row matched.
    return currentRecord;
  }

  /**
   * Whether a TW (time worked) entry of the current employee is still open: loadTwRecords, under
   * the name the landing's task-start gate calls (an open OR/BR/ML entry is hasActiveRecords).
   */
  public boolean hasOpenTaskEntry(Context context)
  {
    return loadTwRecords(context);
  }

  /**
   * The following method retrieves the category entries.
   *
   * @return List of TimeSheetData objects.
   */
  public ArrayList<TimeSheetData> getRecords()
  {
    return entries;
  }

  /**
   * The following method retrieves the current week being queried.
   *
   * @return Integer value representing the current week.
   */
  public int getWeek()
  {
    return week;
  }

  /**
   * Passes the given values for the current employee to the task manager.
   *
   * @param context Application's context.
   * @param category First value passed to the task manager.
   * @param location Second value passed to the task manager.
   * @param time Third value passed to the task manager.
   * @return Result of the task manager call.
   */
  public boolean insertEntry(Context context, long category, long location, long time)
  {
    initEmployee(context);
    TaskManager taskManager = TaskManager.getInstance();
    // The TaskManager result is passed back unchanged.
    return taskManager.isActivityOutdated(context, employee, category, location, time);
  }

  /**
   * Passes the given values for the current employee to the task manager.
   *
   * @param context Application's context.
   * @param category First value passed to the task manager.
   * @param location Second value passed to the task manager.
   * @param time Third value passed to the task manager.
   * @return Result of the task manager call.
   */
  public boolean deleteEntry(Context context, long category, long location, long time)
  {
    initEmployee(context);
    TaskManager taskManager = TaskManager.getInstance();
    // The TaskManager result is passed back unchanged.
    return taskManager.isTimesheetUpdateRequired(context, employee, category, location, time);
  }

  /**
   * Returns the value from the task manager if the EMPLOYEE table has both the State_Code and
   * the Country_Code columns, else 0. Errors also return 0.
   *
   * @param context Application's context.
   * @param taskInfo Task information, such as the iri week and employee information.
   * @return Value from the task manager, or 0.
   */
  public int getCountForEmployee(Context context, TaskInfo taskInfo)
  {
    try
    {
      DatabaseManager databaseManager = DatabaseManager.getInstance();

      // Both column checks run against the task database, not the collection database used by the
      // queries below.
      boolean isStateCode = DatabaseManager.columnExists(databaseManager.getTaskDb(), "EMPLOYEE", "State_Code");
      boolean isCountryCode = DatabaseManager.columnExists(databaseManager.getTaskDb(), "EMPLOYEE", "Country_Code");

      // getTimeWorkedInputAllowed is reached only when EMPLOYEE has both State_Code and
      // Country_Code. If either is absent, the result is 0.
      if (isStateCode && isCountryCode)
      {
        TaskManager taskManager = TaskManager.getInstance();
        return taskManager.getTimeWorkedInputAllowed(context, taskInfo);
      } else
      {
        return 0;
      }
    } catch (Exception e)
    {
      // Any exception, including one from TaskManager, is logged and mapped to 0.
      e.printStackTrace();
      return 0;
    }
  }


  /**
   * Passes the given time range for the current employee to the task manager.
   *
   * @param context Application's context.
   * @param startTime Start time.
   * @param endTime End time.
   * @return Result of the task manager call.
   */
  public boolean updateDateRange(Context context, long startTime, long endTime)
  {
    initEmployee(context);
    TaskManager taskManager = TaskManager.getInstance();
    // The TaskManager result is passed back unchanged.
    return taskManager.hasCollectionRecord(context, employee, startTime, endTime);
  }

  /**
   * Passes the given start time for the current employee to the task manager.
   *
   * @param context Application's context.
   * @param deleteStartTime Start time.
   * @return Result of the task manager call.
   */
  public boolean deleteRecord(Context context, long deleteStartTime)
  {
    initEmployee(context);
    TaskManager taskManager = TaskManager.getInstance();
    // The TaskManager result is passed back unchanged.
    return taskManager.hasActiveEvent(context, employee, deleteStartTime);
  }

  /**
   * Sets the list of ActivityItems information to the given list.
   *
   * @param items List of new entries.
   */
  public void setItems(ArrayList<ActivityItem> items)
  {
    // This stores the caller's list reference itself. Later changes by the caller show up here.
    this.items = items;
  }

  /**
   * The following method sets the current week being queried.
   *
   * @param week Integer value representing the current week.
   */
  public void setWeek(int week)
  {
    // This writes the shared static field, so every holder of the class sees the new week.
    TimeSheetManager.week = week;
  }

  /**
   * The following method sets the year being queried.
   *
   * @param year Integer value representing the current year.
   */
  public void setYear(int year)
  {
    TimeSheetManager.year = year;
  }


  /**
   * On Sunday, check iriweek records for open active entries
   *
   * @param context Application's context.
   * @return true if an open record is found, else false
   */
  public boolean loadSundayRecords(Context context)
  {
    //check if it is sunday
    if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != 1)
    {
      return false;
    }
    // Unlike the other loaders, this one is reached only on Sunday. It uses the countWeeks value
    // without the Sunday +1.
    initEmployee(context);

    //get DeviceID by using application context
    String device_id = DeviceUtil.getDeviceId(context);
    // This is the week given to getTaskSetupStrings below.
    int iri_week = WeekCalendar.countWeeks(Calendar.getInstance());
    WeekCalendar.getWeekIndex(Calendar.getInstance());

    // This list needs the same four-entry, integer-text shape as elsewhere, or parsing below
    // throws.
    ArrayList<String> setupStrings = TaskManager.getInstance().getTaskSetupStrings(context, iri_week);

    int iriWeek2 = Integer.parseInt(setupStrings.get(2));
    int iriWeek3 = Integer.parseInt(setupStrings.get(3));

    // There is no activity filter here, so an open row of any activity counts.
    String SQL = "SELECT * FROM manual_timesheet" +
          " WHERE Active= '1'" +
          " AND emp_id = ?" +
          " AND Device_id = ?" +
          " AND iri_week IN ("+iriWeek2+","+iriWeek3+")" +
          " AND end_date_time= '-1'";
    SQLiteDatabase db=DatabaseManager.getInstance().getCollectionDb();

    Cursor cursor = db.rawQuery(SQL,
          new String[]{String.valueOf(employee.employeeId), String.valueOf(device_id)});
    //transport cursor data into ShelfTaskRecord Class instance
    ShelfTaskRecord record2 = null;
    // True is returned only when at least one row matched. Otherwise false is returned and the
    // Sunday list is left untouched.
    if (cursor.getCount()>0)
    {
      try
      {
        if (cursor.getCount() > 0)
        {
          if (cursor.moveToFirst())
          {
            do
            {
              record2 = new ShelfTaskRecord();
              for (int i = 0; i < cursor.getColumnCount(); i++)
              {
                String colName = cursor.getColumnName(i);
                int colInt = cursor.getInt(cursor.getColumnIndex(colName));
                Long colDt = cursor.getLong(cursor.getColumnIndex(colName));
                String colString = cursor.getString(cursor.getColumnIndex(colName));

                if (colName.equalsIgnoreCase("iri_week"))
                {
                  record2.sortOrder = colInt;
                }
                if (colName.equalsIgnoreCase("Device_id"))
                {
                  record2.title = colString;
                }
                if (colName.equalsIgnoreCase("emp_id"))
                {
                  record2.description = colString;
                }
                if (colName.equalsIgnoreCase("activity"))
                {
                  record2.code = colString;
                }
                if (colName.equalsIgnoreCase("start_date_time"))
                {
                  record2.startTime = colDt;
                }
                if (colName.equalsIgnoreCase("end_date_time"))
                {
                  record2.endTime = colDt;
                }
                if (colName.equalsIgnoreCase("activity_time_in_minutes"))
                {
                  record2.status = colInt;
                }
                if (colName.equalsIgnoreCase("start_location"))
                {
                  record2.progress = colInt;
                }
                if (colName.equalsIgnoreCase("end_location"))
                {
                  record2.stage = colInt;
                }
                if (colName.equalsIgnoreCase("created_date_time"))
                {
                  record2.rewardId = colDt;
                }
                if (colName.equalsIgnoreCase("modified_date_time"))
                {
                  record2.expireTime = colDt;
                }
                if (colName.equalsIgnoreCase("Active"))
                {
                  record2.quantity = colInt;
                }
                if (colName.equalsIgnoreCase("Mileage"))
                {
                  record2.claimTime = colDt;
                }
                if (colName.equalsIgnoreCase("status"))
                {
                  record2.iconUrl = colString;
                }
              }
              if(cursor.isFirst())
              {
                //clear previously loaded records
                getInstance().getSundayRecords().clear();
              }
              getInstance().getSundayRecords().add(record2);
            }
            while (cursor.moveToNext());
          }
        }
      }
      finally
      {
        cursor.close();
      }
      return true;
    }
    cursor.close();
    return false;
  }




  /**
   * check iriweek records for OR active entries
   *
   * @param context Application's context.
   * @return true if an open record is found, else false
   */
  public synchronized boolean loadOrRecords(Context context )
  {
    initEmployee(context);

    //get DeviceID by using application context
    String deviceId =  DeviceUtil.getDeviceId(context);
    int iriWeek = WeekCalendar.countWeeks(Calendar.getInstance());
    int currentIndexOfDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    //get task setup strings using iri week
    if(currentIndexOfDay == 1)//adding +1 extra for Sunday
    {
      // On Sunday this is one more than countWeeks. For example, 40 becomes 41.
      iriWeek = iriWeek + 1;
    }

    ArrayList<String> setupStrings = TaskManager.getInstance().getTaskSetupStrings(context, iriWeek);

    // A bad setup list throws here, before activeRecords is cleared.
    int iriWeek2 = Integer.parseInt(setupStrings.get(2));
    int iriWeek3 = Integer.parseInt(setupStrings.get(3));

    //clear previously loaded records
    getInstance().getActiveRecords().clear();
    // activeRecords has just been emptied. If no row matches, it stays empty and false is
    // returned. loadOrRecords, reloadOrRecords and loadTwRecords all fill this same list, so
    // whichever ran last decides what it holds.
    String SQL = "SELECT * FROM manual_timesheet" +
          " WHERE Active= '1'" +
          " AND activity= 'OR'" +
          " AND emp_id = ?" +
          " AND Device_id = ?" +
          " AND iri_week IN ("+iriWeek2+","+iriWeek3+")" +
          " AND end_date_time= '-1'";
    SQLiteDatabase db=DatabaseManager.getInstance().getCollectionDb();
    Cursor cursor = db.rawQuery(SQL,
          new String[]{String.valueOf(employee.employeeId), String.valueOf(deviceId)});
    ShelfTaskRecord record2 = null;
    // The outer check decides the return value. The inner check and moveToFirst guard the row
    // loop.
    if (cursor.getCount()>0)
    {
      //transport cursor data into ShelfTaskRecord Class instance
      try
      {
        if (cursor.getCount() > 0)
        {
          if (cursor.moveToFirst())
          {
            do
            {
              record2 = new ShelfTaskRecord();
              for (int i = 0; i < cursor.getColumnCount(); i++)
              {
                String colName = cursor.getColumnName(i);
                int colInt = cursor.getInt(cursor.getColumnIndex(colName));
                Long colDt = cursor.getLong(cursor.getColumnIndex(colName));
                String colString = cursor.getString(cursor.getColumnIndex(colName));

                if (colName.equalsIgnoreCase("iri_week"))
                {
                  record2.sortOrder = colInt;
                }
                if (colName.equalsIgnoreCase("Device_id"))
                {
                  record2.title = colString;
                }
                if (colName.equalsIgnoreCase("emp_id"))
                {
                  record2.description = colString;
                }
                if (colName.equalsIgnoreCase("activity"))
                {
                  record2.code = colString;
                }
                if (colName.equalsIgnoreCase("start_date_time"))
                {
                  record2.startTime = colDt;
                }
                if (colName.equalsIgnoreCase("end_date_time"))
                {
                  record2.endTime = colDt;
                }
                if (colName.equalsIgnoreCase("activity_time_in_minutes"))
                {
                  record2.status = colInt;
                }
                if (colName.equalsIgnoreCase("start_location"))
                {
                  record2.progress = colInt;
                }
                if (colName.equalsIgnoreCase("end_location"))
                {
                  record2.stage = colInt;
                }
                if (colName.equalsIgnoreCase("created_date_time"))
                {
                  record2.rewardId = colDt;
                }
                if (colName.equalsIgnoreCase("modified_date_time"))
                {
                  record2.expireTime = colDt;
                }
                if (colName.equalsIgnoreCase("Active"))
                {
                  record2.quantity = colInt;
                }
                if (colName.equalsIgnoreCase("Mileage"))
                {
                  record2.claimTime = colDt;
                }
                if (colName.equalsIgnoreCase("status"))
                {
                  record2.iconUrl = colString;
                }
              }
              // Rows are appended in cursor order, one record per row.
              getInstance().getActiveRecords().add(record2);
            }
            while (cursor.moveToNext());
          }
        }
      } finally
      {
        cursor.close();
      }
      return true;
    }
    cursor.close();
    return false;
  }

  /**
   * check iriweek records for all open active entries
   *
   * @param context Application's context.
   * @return true if an open record is found, else false
   */
  public synchronized boolean reloadOrRecords(Context context)
  {
    // Any failure is caught here and turned into a false result. That covers the setup strings,
    // parsing, the query or mapping. The active list may already have been cleared when that
    // happens.
    try
    {
      initEmployee(context);

      //get DeviceID by using application context
      String deviceId = DeviceUtil.getDeviceId(context);
      int iriWeek = WeekCalendar.countWeeks(Calendar.getInstance());
      int currentIndexOfDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

      //get task setup strings using iri week
      if (currentIndexOfDay == 1)//adding +1 extra for Sunday
      {
        // On Sunday this is one more than countWeeks.
        iriWeek = iriWeek + 1;
      }
      ArrayList<String> setupStrings = TaskManager.getInstance().getTaskSetupStrings(context, iriWeek);

      int iriWeek2 = Integer.parseInt(setupStrings.get(2));
      int iriWeek3 = Integer.parseInt(setupStrings.get(3));

      //clear previously loaded records
      getInstance().getActiveRecords().clear();

      // Despite the method name, no activity filter is applied, so every open row for the employee
      // and device is loaded.
      String SQL = "SELECT * FROM manual_timesheet" +
            " WHERE Active= '1'" +
            " AND emp_id = ?" +
            " AND Device_id = ?" +
            " AND iri_week IN (" + iriWeek2 + "," + iriWeek3 + ")" +
            " AND end_date_time= '-1'";
      SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();
      Cursor cursor = db.rawQuery(SQL,
            new String[]{String.valueOf(employee.employeeId), String.valueOf(deviceId)});
      // This logs the number of open rows before mapping.
      Log.d("TimeSheetDataInstance", "isOpenTimeSheetRecords record count : " + cursor.getCount());

      ShelfTaskRecord record2 = null;
      if (cursor.getCount() > 0)
      {
        //transport cursor data into ShelfTaskRecord Class instance
        try
        {
          if (cursor.getCount() > 0)
          {
            if (cursor.moveToFirst())
            {
              do
              {
                record2 = new ShelfTaskRecord();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                {
                  String colName = cursor.getColumnName(i);
                  int colInt = cursor.getInt(cursor.getColumnIndex(colName));
                  long colDt = cursor.getLong(cursor.getColumnIndex(colName));
                  String colString = cursor.getString(cursor.getColumnIndex(colName));

                  if (colName.equalsIgnoreCase("iri_week"))
                  {
                    record2.sortOrder = colInt;
                  }
                  if (colName.equalsIgnoreCase("Device_id"))
                  {
                    record2.title = colString;
                  }
                  if (colName.equalsIgnoreCase("emp_id"))
                  {
                    record2.description = colString;
                  }
                  if (colName.equalsIgnoreCase("activity"))
                  {
                    record2.code = colString;
                  }
                  if (colName.equalsIgnoreCase("start_date_time"))
                  {
                    record2.startTime = colDt;
                  }
                  if (colName.equalsIgnoreCase("end_date_time"))
                  {
                    record2.endTime = colDt;
                  }
                  if (colName.equalsIgnoreCase("activity_time_in_minutes"))
                  {
                    record2.status = colInt;
                  }
                  if (colName.equalsIgnoreCase("start_location"))
                  {
                    record2.progress = colInt;
                  }
                  if (colName.equalsIgnoreCase("end_location"))
                  {
                    record2.stage = colInt;
                  }
                  if (colName.equalsIgnoreCase("created_date_time"))
                  {
                    record2.rewardId = colDt;
                  }
                  if (colName.equalsIgnoreCase("modified_date_time"))
                  {
                    record2.expireTime = colDt;
                  }
                  if (colName.equalsIgnoreCase("Active"))
                  {
                    record2.quantity = colInt;
                  }
                  if (colName.equalsIgnoreCase("Mileage"))
                  {
                    record2.claimTime = colDt;
                  }
                  if (colName.equalsIgnoreCase("status"))
                  {
                    record2.iconUrl = colString;
                  }
                }
                // This logs each mapped row's start time before it is appended.
                Log.d("TimeSheetDataInstance", "getTimeSheetEditInfoData : " + record2.getStartTime());
                // Records are added to the list cleared above, in cursor order.
                getInstance().getActiveRecords().add(record2);
              } while (cursor.moveToNext());
            }
          }
        } finally
        {
          cursor.close();
        }
        // True means at least one row was loaded into activeRecords.
        return true;
      }
      cursor.close();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    // Reached both when no row matched and after an exception.
    return false;
  }


  /**
   * check iriweek records for open OR, BR and ML entries
   *
   * @param context Application's context.
   * @return true if an open record is found, else false
   */
  public boolean hasActiveRecords(Context context)
  {

    // Only the row count is used; no record is built or stored.
    initEmployee(context);

    //get DeviceID by using application context
    String device_id =  DeviceUtil.getDeviceId(context);
    int iri_week = WeekCalendar.countWeeks(Calendar.getInstance());
    int currentIndexOfDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    //get task setup strings using iri week
    if(currentIndexOfDay == 1)//adding +1 extra for Sunday
    {
      // On Sunday this is one more than countWeeks.
      iri_week = iri_week + 1;
    }
    ArrayList<String> setupStrings = TaskManager.getInstance().getTaskSetupStrings(context, iri_week);

    int iriWeek2 = Integer.parseInt(setupStrings.get(2));
    int iriWeek3 = Integer.parseInt(setupStrings.get(3));

    String SQL = "SELECT * FROM manual_timesheet" +
          " WHERE Active= '1'" +
          " AND emp_id = ?" +
          " AND Device_id = ?" +
          " AND iri_week IN ("+iriWeek2+","+iriWeek3+")" +
          " AND activity IN ('OR', 'BR', 'ML') " +
          " AND end_date_time= '-1'";

    SQLiteDatabase db=DatabaseManager.getInstance().getCollectionDb();
    Cursor cursor = db.rawQuery(SQL,
          new String[]{String.valueOf(employee.employeeId), String.valueOf(device_id)});
    // A count above zero is enough to return true.
    boolean found = cursor.getCount()>0;
    cursor.close();
    if (found)
    {
      return true;
    }
    return false;
  }



  /**
   * check iriweek records for TW active entries
   *
   * @param context Application's context.
   * @return true if an open record is found, else false
   */
  public synchronized boolean loadTwRecords(Context context )
  {
    initEmployee(context);

    //get DeviceID by using application context
    String device_id =  DeviceUtil.getDeviceId(context);
    int iri_week = WeekCalendar.countWeeks(Calendar.getInstance());
    int currentIndexOfDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    //get task setup strings using iri week
    if(currentIndexOfDay == 1)//adding +1 extra for Sunday
    {
      // On Sunday this is one more than countWeeks.
      iri_week = iri_week + 1;
    }
    ArrayList<String> setupStrings = TaskManager.getInstance().getTaskSetupStrings(context, iri_week);

    // A bad setup list throws here, before activeRecords is cleared.
    int iriWeek2 = Integer.parseInt(setupStrings.get(2));
    int iriWeek3 = Integer.parseInt(setupStrings.get(3));

    //clear previously loaded records
    getInstance().getActiveRecords().clear();
    // Only TW rows are loaded, replacing whatever an OR load put in activeRecords.
    String SQL = "SELECT * FROM manual_timesheet" +
          " WHERE Active= '1'" +
          " AND activity= 'TW'" +
          " AND emp_id = ?" +
          " AND Device_id = ?" +
          " AND iri_week IN ("+iriWeek2+","+iriWeek3+")" +
          " AND end_date_time= '-1'";
    SQLiteDatabase db=DatabaseManager.getInstance().getCollectionDb();
    Cursor cursor = db.rawQuery(SQL,
          new String[]{String.valueOf(employee.employeeId), String.valueOf(device_id)});
    ShelfTaskRecord record2 = null;
    // True is returned only when at least one TW row matched. Otherwise activeRecords stays empty.
    if (cursor.getCount()>0)
    {
      //transport cursor data into ShelfTaskRecord Class instance
      try
      {
        if (cursor.getCount() > 0)
        {
          if (cursor.moveToFirst())
          {
            do
            {
              record2 = new ShelfTaskRecord();
              for (int i = 0; i < cursor.getColumnCount(); i++)
              {
                String colName = cursor.getColumnName(i);
                int colInt = cursor.getInt(cursor.getColumnIndex(colName));
                Long colDt = cursor.getLong(cursor.getColumnIndex(colName));
                String colString = cursor.getString(cursor.getColumnIndex(colName));

                if (colName.equalsIgnoreCase("iri_week"))
                {
                  record2.sortOrder = colInt;
                }
                if (colName.equalsIgnoreCase("Device_id"))
                {
                  record2.title = colString;
                }
                if (colName.equalsIgnoreCase("emp_id"))
                {
                  record2.description = colString;
                }
                if (colName.equalsIgnoreCase("activity"))
                {
                  record2.code = colString;
                }
                if (colName.equalsIgnoreCase("start_date_time"))
                {
                  record2.startTime = colDt;
                }
                if (colName.equalsIgnoreCase("end_date_time"))
                {
                  record2.endTime = colDt;
                }
                if (colName.equalsIgnoreCase("activity_time_in_minutes"))
                {
                  record2.status = colInt;
                }
                if (colName.equalsIgnoreCase("start_location"))
                {
                  record2.progress = colInt;
                }
                if (colName.equalsIgnoreCase("end_location"))
                {
                  record2.stage = colInt;
                }
                if (colName.equalsIgnoreCase("created_date_time"))
                {
                  record2.rewardId = colDt;
                }
                if (colName.equalsIgnoreCase("modified_date_time"))
                {
                  record2.expireTime = colDt;
                }
                if (colName.equalsIgnoreCase("Active"))
                {
                  record2.quantity = colInt;
                }
                if (colName.equalsIgnoreCase("Mileage"))
                {
                  record2.claimTime = colDt;
                }
                if (colName.equalsIgnoreCase("status"))
                {
                  record2.iconUrl = colString;
                }
              }
              // One record is appended per open TW row, in cursor order.
              getInstance().getActiveRecords().add(record2);
            }
            while (cursor.moveToNext());
          }
        }
      } finally
      {
        // The cursor is closed even when mapping a row throws.
        cursor.close();
      }
      return true;
    }
    cursor.close();
    return false;
  }

}

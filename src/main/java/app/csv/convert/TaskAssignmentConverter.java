/*
 * Turns rows of the assignment CSV into SQL text for the task status summary tables, and registers
 * one instance under the task setup URL when the class loads. dropTables builds the schema: it
 * gives a fresh staging table and makes sure the summary table exists with a Task_Type column.
 * prepareDatabase may empty the summary table, depending on HttpHelper.counter, the dictionary
 * check and the last UPC sync time. buildStatement appends one plain INSERT per row into the
 * staging table. buildInsertSummary builds the summary-table INSERT, which can skip duplicates.
 * Both builders read the same fields: employee id from column 0, store from 1, week from 2, task
 * number from 3 and task type from 17.
 */
package app.csv.convert;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.task.TaskManager;

import app.csvexport.ListenerRegistry;
import app.csvexport.ServerUrls;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.sync.net.HttpHelper;
import com.cysania.collection.framework.utils.LogUtil;

public class TaskAssignmentConverter extends BaseCsvToSqliteConverter {
  static {
    // Creates and registers a single instance. TimeCodeConverter registers under the same
    // taskSetupUrl key, and the two return different file prefixes.
    ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new TaskAssignmentConverter());
  }

  // Calling this loads the class, which runs the static registration.
  public static void ensureLoaded() {
  }

  @Override
  public String getDataDirectory() {
    return ServerUrls.taskSetupUrl;
  }

  @Override
  public String getFilePrefix() {
    // File name prefix for the assignment CSV files within the task setup directory.
    return "assignment";
  }

  /**
   * The conversion outcome is ignored; nothing in this class depends on it.
   */
  @Override
  public void setReady(boolean success) {
  }

  @Override
  public boolean createTables(Context appContext, SQLiteDatabase db) {
    // Creates nothing. All table setup for this converter is done in dropTables.
    return false;
  }

  @Override
  public boolean dropTables(Context appContext, SQLiteDatabase db) {
    // Recreate the Task_Status_Summary_Staging table and make sure Task_Status_Summary exists with a Task_Type column.
    try {
      // Dropping the staging table first means each run starts with an empty staging table built
      // from the column list below. The CREATE that follows then always runs, despite its IF NOT
      // EXISTS.
      if (tableExists(db, "Task_Status_Summary_Staging")) {
        db.execSQL("DROP TABLE " + "Task_Status_Summary_Staging");
      }

      db.execSQL("CREATE TABLE IF NOT EXISTS "
                 + "Task_Status_Summary_Staging"
                 + " ( "
                 + "SignOff_Status INTEGER, "
                 + "Quality_Check_Status INTEGER, "
                 + "Last_Collection_Time INTEGER, "
                 + "Estimated_Minutes INTEGER, "
                 + "BFD_Status TEXT( 5 ), "
                 + "Task_Type TEXT( 16 ),"
                 + "Task_Number INTEGER, "
                 + "Week_Number INTEGER, "
                 + "Employee_ID TEXT(16), "
                 + "Store_Number INTEGER, "
                 + "Self_Assigned_Task INTEGER )");

      // Existing summary tables lacking Task_Type get the column through ALTER TABLE, which keeps
      // their rows. This check must come before the CREATE below, since a table created there
      // already has the column.
      if (tableExists(db, "Task_Status_Summary")) {

        if (!columnExists(db, "Task_Status_Summary", "Task_Type")) {
          db.execSQL("ALTER TABLE "
                     + "Task_Status_Summary" + " ADD COLUMN "
                     + "Task_Type" + " TEXT( 16 )");
        }
      }

      // Does nothing when the table survived the step above; it only covers a first run.
      db.execSQL("CREATE TABLE IF NOT EXISTS "
                 + "Task_Status_Summary"
                 + " ( "
                 + "SignOff_Status INTEGER, "
                 + "Quality_Check_Status INTEGER, "
                 + "Last_Collection_Time INTEGER, "
                 + "Estimated_Minutes INTEGER, "
                 + "BFD_Status TEXT( 5 ), "
                 + "Task_Type TEXT( 16 ),"
                 + "Task_Number INTEGER, "
                 + "Week_Number INTEGER, "
                 + "Employee_ID TEXT(16), "
                 + "Store_Number INTEGER, "
                 + "Self_Assigned_Task INTEGER )");
    } catch (SQLException e) {
      // Any failing step ends up here. Steps that already ran stay applied, because nothing here
      // wraps them in a transaction.
      String message =
          "Error while creating the"
          + "Task_Status_Summary"
          + " table : " + e.getMessage();
      LogUtil.logAppMessage(appContext.getApplicationContext(), "",
          "CSVToSQLiteConversion", message, ILogManager.LogCategory.WARNING);
      Log.e("TaskAssignmentCSVToSqliteConverter", "Error in creating table");
      return false;
    }

    return true;
  }

  @Override
  public void prepareDatabase(Context appContext, SQLiteDatabase db) {
    // When HttpHelper.counter equals 2, the summary table is emptied on every call, held back only
    // by the dictionary check.
    if (HttpHelper.counter == 2) {
      try {
        // Rows are kept whenever TaskManager reports a dictionary mismatch.
        if (!TaskManager.getInstance().hasDictionaryMismatch()) {
          db.execSQL("DELETE FROM "
                     + "Task_Status_Summary");
        } else {
          Log.d("TaskAssignmentCSVToSqliteConverter", "No need to drop task_status_summary table");
        }
      } catch (SQLException e) {
        String message =
            "Error while dropping the"
            + "Task_Status_Summary"
            + " table while doing data simulation : " + e.getMessage();
        LogUtil.logAppMessage(appContext.getApplicationContext(), "",
            "CSVToSQLiteConversion", message,
            ILogManager.LogCategory.WARNING);
        Log.e("TaskAssignmentCSVToSqliteConverter", "Error in deleting records from table");
      }
    } else {
      // In other cases, rows are cleared only when no UPC sync has been recorded (time 0) or the
      // table lacks Task_Type. columnExists also returns false when the query itself fails, for
      // example when the table is missing; the DELETE then fails and is logged below.
      if (SyncManager.getInstance(appContext).getLastUpcSyncTime() == 0
          || !columnExists(db, "Task_Status_Summary", "Task_Type")) {
        try {
          if (!TaskManager.getInstance().hasDictionaryMismatch()) {
            db.execSQL("DELETE FROM "
                       + "Task_Status_Summary");
          }
        } catch (SQLException e) {
          String message = "Error while dropping the" +
                           "Task_Status_Summary"
                           + " table : " + e.getMessage();
          LogUtil.logAppMessage(appContext.getApplicationContext(), "",
              "CSVToSQLiteConversion", message,
              ILogManager.LogCategory.WARNING);
          Log.e("TaskAssignmentCSVToSqliteConverter", "Error in deleting records from table");
        }
      }
    }
  }

  @Override
  public StringBuilder buildStatement(Context appContext, String[] columns, boolean deviceTask, StringBuilder sb) {

    // Rows read through the normal path always go to the staging table, never straight into the
    // summary table.
    return appendStagingRow(appContext, columns, deviceTask, sb);
  }

  /**
   * Builds an INSERT into Task_Status_Summary from the same column positions as the staging
   * insert. The status fields and estimated minutes are written as 0, and BFD_Status is written as
   * 'NA'. The statement is appended to sb, not executed.
   */
  public StringBuilder buildInsertSummary(Context appContext, String[] columns, boolean deviceTask, StringBuilder sb,
                                          boolean goldDb) {
    // 1 - Start the INSERT INTO statement, the new row will be added to the summary table.
    sb.append("INSERT INTO ")
      .append("Task_Status_Summary")
      .append(" (")
      .append("SignOff_Status").append(",")
      .append("Quality_Check_Status").append(",")
      .append("Last_Collection_Time").append(",")
      .append("Estimated_Minutes").append(",")
      .append("BFD_Status").append(",")
      .append("Task_Number").append(",")
      .append("Week_Number").append(",")
      .append("Employee_ID").append(",")
      .append("Store_Number").append(",")
      .append("Task_Type").append(",")
      .append("Self_Assigned_Task")
      .append(" ) ");

    // 2 - Check if last task refresh device time is 0.
    if(SyncManager.getInstance(appContext).getLastTaskRefreshDeviceTime() == 0) {
      // When no task refresh device time is recorded (0), a plain VALUES insert is used, so the
      // row is added unconditionally.
      sb.append(" Values (");
    } else {
      // Otherwise the values become a SELECT, so that a WHERE NOT EXISTS clause can follow the
      // selected values.
      sb.append(" SELECT ");
    }

     // 4 - Add signoff status
    sb.append("0").append(",");

    // 5 - Add qualityCheck status
    sb.append("0").append(",");
    // 6 - Add Last collection time
    sb.append("0").append(",");
    // 7 - Add Estimated minutes
    sb.append("0").append(",");
    // 8 - Add bfd status
    sb.append("'").append("NA").append("'").append(",");
    // 9 - Add task number
    sb.append(sqlNumber(columns[3])).append(",");
    // 10- Add week number
    sb.append(sqlNumber(columns[2])).append(",");
    // 11 - Add employee id
    sb.append("'").append(escapeQuotes(columns[0])).append("'").append(",");
    // 12 - Add store number
    sb.append(sqlNumber(columns[1])).append(",");

    // 13 - Add Task Type
    sb.append("'").append(escapeQuotes(columns[17])).append("'")
      .append(",");
    // 14 - Add self assigned task
    // Assignments read from the CSV file are never self assigned, so this field is 0.
    sb.append("0");

    // Skip the row when the same task, week, store and task type already exists under any employee id
     if(SyncManager.getInstance(appContext).getLastTaskRefreshDeviceTime() == 0) {
       // Both branches test getLastTaskRefreshDeviceTime and must agree. The VALUES form needs
       // this closing parenthesis, and the SELECT form must not have one.
       sb.append(")");
     } else {
       // The employee id is not part of the match. Example: task 5, week 12, store 300, type X
       // gives "... SELECT 0,0,0,0,'NA',5,12,'E1',300,'X',0 WHERE NOT EXISTS (SELECT Employee_ID
       // FROM Task_Status_Summary WHERE Task_Number=5 AND Week_Number=12 AND Store_Number=300 AND
       // Task_Type='X')".
       sb.append(" WHERE NOT EXISTS (SELECT ")
         .append("Employee_ID")
         .append(" FROM ")
         .append("Task_Status_Summary")
         .append(" WHERE ")
         .append("Task_Number")
         .append("=")
         .append(sqlNumber(columns[3]))
         .append(" AND ")
         .append("Week_Number")
         .append("=")
         .append(sqlNumber(columns[2]))
         .append(" AND ")
         .append("Store_Number")
         .append("=")
         .append(sqlNumber(columns[1]))
         .append(" AND ")
         .append("Task_Type")
         .append("=")
         .append("'")
         .append(escapeQuotes(columns[17]))
         .append("'")
         .append(") ");
     }
    return sb;
  }

  /**
   * Always uses the VALUES form and performs no duplicate check, so repeated CSV rows give
   * repeated staging rows. The columns array must have at least 18 entries because index 17 is
   * read.
   */
  private StringBuilder appendStagingRow(Context appContext, String[] columns, boolean deviceTask, StringBuilder sb) {
    // 1 - Start the INSERT INTO statement, the new row will be added to the staging table.
    sb.append("INSERT INTO ")
      .append("Task_Status_Summary_Staging")
      .append(" (")
      .append("SignOff_Status").append(",")
      .append("Quality_Check_Status").append(",")
      .append("Last_Collection_Time").append(",")
      .append("Estimated_Minutes").append(",")
      .append("BFD_Status").append(",")
      .append("Task_Number").append(",")
      .append("Week_Number").append(",")
      .append("Employee_ID").append(",")
      .append("Store_Number").append(",")
      .append("Task_Type").append(",")
      .append("Self_Assigned_Task")
      .append(" ) ");

    sb.append(" Values (");

    // 4 - Add signoff status
    sb.append("0").append(",");

    // 5 - Add qualityCheck status
    sb.append("0").append(",");
    // 6 - Add Last collection time
    sb.append("0").append(",");
    // 7 - Add Estimated minutes
    sb.append("0").append(",");
    // 8 - Add bfd status
    sb.append("'").append("NA").append("'").append(",");
    // 9 - Add task number
    sb.append(sqlNumber(columns[3])).append(",");
    // 10- Add week number
    sb.append(sqlNumber(columns[2])).append(",");
    // 11 - Add employee id
    sb.append("'").append(escapeQuotes(columns[0])).append("'").append(",");
    // 12 - Add store number
    sb.append(sqlNumber(columns[1])).append(",");

    // 13 - Add Task Type
    sb.append("'").append(escapeQuotes(columns[17])).append("'")
      .append(",");
    // 14 - Add self assigned task
    // Assignments read from the CSV file are never self assigned, so this field is 0.
    sb.append("0");

    sb.append(")");

    return sb;
  }

  /**
   * Formats a CSV field as an SQL literal. Null becomes the bare word null. Trimmed numeric text
   * is written unquoted. Anything else is quoted with its quotes escaped. Examples: " 42 " gives
   * 42, "1e3" gives 1e3, "" gives '' and "12a" gives '12a'.
   */
  private String sqlNumber(String value) {
    if (value == null) {
      return "null";
    }
    String trimmed = value.trim();
    // Accepts an optional sign, then digits with an optional fraction or a leading-dot fraction,
    // then an optional exponent. Examples: "-7", "3.", ".5" and "2E+4" all match.
    if (trimmed.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?")) {
      return trimmed;
    }
    // The quoted form uses the untrimmed value, so surrounding spaces in text fields are kept.
    return "'" + escapeQuotes(value) + "'";
  }

  /**
   * Returns false without querying when the name or database is null, or the database is closed.
   */
  private boolean tableExists(SQLiteDatabase db, String
      tableName) {
    if (tableName == null || db == null || !db.isOpen()) {
      return false;
    }
    // Counts matching sqlite_master entries with bound parameters; a count above zero means the
    // table exists.
    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
        new String[]{
            "table", tableName
        });
    try {
      if (!cursor.moveToFirst()) {
        return false;
      }
      int count = cursor.getInt(0);
      return count > 0;
    } finally {
      // The cursor is closed on every path, including the early return above.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  /**
   * A LIMIT 0 query returns no rows, but the cursor still carries the table's column names, so
   * getColumnIndex can find the column. Any error, such as a missing table, is reported as false.
   * The table name is concatenated into the SQL, so callers pass fixed names.
   */
  private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
    Cursor cursor = null;
    try {
      cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
      int colIndex = cursor.getColumnIndex(columnName);
      if (colIndex != -1) {
        return true;
      }
      return false;
    } catch (Exception e) {
      Log.d("... - isColumnExistsInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
      return false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}

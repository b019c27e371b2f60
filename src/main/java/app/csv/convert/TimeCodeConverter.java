/*
 * Loads the timecode CSV into the TIME_CODE table, registering one instance under the task setup
 * URL when the class loads. dropTables only creates the table if it is absent, and prepareDatabase
 * empties it. buildStatement then turns each row's columns 2, 3 and 4 into one INSERT. Rows whose
 * three fields are all null or empty get no statement; buildStatement returns null for them
 * instead of the builder.
 */
package app.csv.convert;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.csvexport.ListenerRegistry;
import app.csvexport.ServerUrls;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

/**
 * A CSV to SQLITE converter for timecode data
 */
public class TimeCodeConverter extends BaseCsvToSqliteConverter {

  static {
    // Shares the taskSetupUrl key with TaskAssignmentConverter; the file prefix below differs.
    ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new TimeCodeConverter());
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
    // File name prefix for the timecode CSV files in the task setup directory.
    return "tt_timecodes";
  }

  @Override
  public boolean createTables(Context appContext, SQLiteDatabase db) {
    // Creates nothing; the table is created in dropTables.
    return false;
  }

  @Override
  public boolean dropTables(Context appContext, SQLiteDatabase db) {
    // Create the TIME_CODE table.
    try {
      // Nothing is dropped here. An existing table and its rows are kept until prepareDatabase
      // clears them.
      db.execSQL("CREATE TABLE IF NOT EXISTS "
                 + "TIME_CODE"
                 + " ( "
                 + "Activity_Code TEXT( 16 ), "
                 + "Timecode_Id TEXT( 16 ), "
                 + "Timecode_Description TEXT( 64 ) );");

    } catch (SQLException e) {
      String message =
          "Error while creating the"
          + "TIME_CODE"
          + " table : " + e.getMessage();
      LogUtil.logAppMessage(appContext.getApplicationContext(), "",
          "CSVToSQLiteConversion", message, ILogManager.LogCategory.WARNING);
      Log.e("TimeCodesCSVToSqliteConverter", "Error in creating table");
      return false;
    }

    return true;
  }

  @Override
  public void prepareDatabase(Context appContext, SQLiteDatabase db) {
      try {
          // Every call removes all rows, so a new load replaces the previous timecodes instead of
          // adding to them.
          db.execSQL("DELETE FROM "
                  + "TIME_CODE");
      } catch (SQLException e) {
          String message =
                  "Error while dropping the"
                          + "TIME_CODE"
                          + " table : " + e.getMessage();
          LogUtil.logAppMessage(appContext.getApplicationContext(), "",
                  "CSVToSQLiteConversion", message,
                  ILogManager.LogCategory.WARNING);
          Log.e("TimeCodesCSVToSqliteConverter", "Error in deleting table");
      }
  }

  @Override
  public StringBuilder buildStatement(Context appContext, String[] columns, boolean deviceTask, StringBuilder sb) {
    return appendTimeCodeRow(appContext, columns, deviceTask, sb);
  }

  private StringBuilder appendTimeCodeRow(Context appContext, String[] columns, boolean deviceTask, StringBuilder sb) {
    // 1 - Start the INSERT INTO statement, the new row will be added to the table.
    // COLUMN NAMES ACTIVITY_CODE,TIMECODE_ID,TIMECODE_DESCRIPTION
    Boolean isValid = true;
    // The nested checks mark a row invalid only when all three of activity code, timecode id and
    // description are null or empty. For example, "", "", "Lunch" is still inserted, with two
    // empty strings.
    String activityCode = columns[2];
    if(activityCode == null || activityCode.equals("")) {
        String timeCodeID = columns[3];
        if(timeCodeID == null || timeCodeID.equals("")) {
            String timeCodeDecription = columns[4];
            if(timeCodeDecription == null || timeCodeDecription.equals("")) {
                isValid = false;
            }
        }
    }
      if(isValid) {
        sb.append("INSERT INTO ")
                .append("TIME_CODE")
                .append(" (")
                .append("Activity_Code").append(",")
                .append("Timecode_Id").append(",")
                .append("Timecode_Description")
                .append(")");

        sb.append(" Values (");
        // 4 - Add ACTIVITY_CODE
        sb.append("'").append(escapeQuotes(columns[2])).append("'").append(",");
        // 5 - Add TIME_CODE_ID
        sb.append("'").append(escapeQuotes(columns[3])).append("'").append(",");
        // 6 - Add TIME_CODE_DESCRIPTION
        sb.append("'").append(escapeQuotes(columns[4])).append("'");

        sb.append(")");

        return sb;
      }
      // sb is left untouched, and null is returned so that no statement exists for this row.
      return null;
  }

}

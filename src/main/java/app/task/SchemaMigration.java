/*
 * Adds the Collected_min and TimeStamp columns to Time_Tracking_Timesheet in the collection
 * database, checking each one first, so repeat calls change nothing and a half-finished run
 * completes on the next call.
 */
package app.task;

import app.db.DatabaseManager;

public class SchemaMigration {

    public static void addTimesheetColumns(){
        if(!DatabaseManager.columnExists(DatabaseManager.getInstance().getCollectionDb(),"Time_Tracking_Timesheet", "Collected_min")) {
            DatabaseManager.getInstance().getCollectionDb().execSQL("ALTER TABLE Time_Tracking_Timesheet ADD COLUMN Collected_min double");
        }
        if(!DatabaseManager.columnExists(DatabaseManager.getInstance().getCollectionDb(),"Time_Tracking_Timesheet", "TimeStamp")) {
            DatabaseManager.getInstance().getCollectionDb().execSQL("ALTER TABLE Time_Tracking_Timesheet ADD COLUMN TimeStamp long");
        }
    }
}

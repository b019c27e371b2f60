/*
 * Keeps the weekly worked-time limits of the task database in memory as one shared, lazily created
 * object. getThresholds reads the table on first use. reload builds a complete new list and then
 * swaps it in. Every method is synchronized, so a reader never meets a list that is half built,
 * and a missing database or table leaves an empty list rather than null.
 */
package app.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import app.db.DatabaseManager;

/**
 * The weekly worked-time limits of the task setup (task database table affordable_care_limits),
 * read once and again after each sync.
 */
public class CareThresholdCache {

    private static final String logTag = "CareThresholdCache";

    private static CareThresholdCache instance;

    private ArrayList<CareThreshold> thresholds;

    /**
     * Synchronized so that two threads racing on first use still end up sharing one cache; every
     * later call only returns it.
     */
    public static synchronized CareThresholdCache getInstance() {
        if (instance == null) {
            instance = new CareThresholdCache();
        }
        return instance;
    }

    /**
     * Reads only on the first call. After that the same list object is handed out until reload
     * replaces it, so every caller shares the returned list.
     */
    public synchronized ArrayList<CareThreshold> getThresholds() {
        if (thresholds == null) {
            reload();
        }
        return thresholds;
    }

    /** Reads the limits again; without a task database or the table the list is empty. */
    public synchronized void reload() {
        ArrayList<CareThreshold> list = new ArrayList<CareThreshold>();
        SQLiteDatabase taskDb = DatabaseManager.getInstance().getTaskDb();
        // With no task database or no affordable_care_limits table, the list stays empty but not
        // null, so getThresholds does not try to read again on each call.
        if (taskDb != null && DatabaseManager.tableExists(taskDb, "affordable_care_limits")) {
            Cursor cursor = null;
            try {
                // Ordered by week and then by lower limit, so each week's limits come in ascending
                // bands.
                cursor = taskDb.rawQuery("SELECT title, description, action_type, lower_limit, upper_limit, week_number"
                        + " FROM affordable_care_limits ORDER BY week_number, lower_limit", null);
                while (cursor.moveToNext()) {
                    list.add(new CareThreshold(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));
                }
            } catch (Exception e) {
                // A failing query keeps the rows read so far and logs the message; the cursor is
                // still closed in finally.
                Log.e(logTag, "Error reading the care limits: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Assigned only once the list is built, so callers see either the old list or the complete
        // new one.
        thresholds = list;
    }
}

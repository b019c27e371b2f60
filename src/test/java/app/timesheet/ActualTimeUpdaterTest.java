/*
 * Tests that ActualTimeUpdater saves time into the collection database's TIME_ACTUAL table and
 * warns at the care limit. setUp empties that table and rebuilds the task database with a
 * pay_schedule row spanning the current and next week index and one care limit whose bounds are
 * both 3. It reloads CareThresholdCache so the cache reads these rows, and installs a main-looper
 * Handler that keeps messages whose what is 2. The test runs updateTime on several updaters; each
 * call adds one minute to its task's row, and the total from TimeTrackerManager follows.
 */
package app.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.db.DatabaseManager;
import app.device.WeekCalendar;
import app.task.CareThresholdCache;

import com.cysania.collection.framework.task.TaskSetupContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.cysania.collection.start.NewInstallRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Actual collection time is saved interval by interval into one TIME_ACTUAL row per task, store
 * and day, and the weekly total raises the care-limit warning once.
 */
@RunWith(NewInstallRunner.class)
public class ActualTimeUpdaterTest {

    private Context context;
    /**
     * Message.obtain copies the message, because the looper recycles the original once
     * handleMessage returns.
     */
    private final ArrayList<Message> warnings = new ArrayList<Message>();
    private Handler handler;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DatabaseManager.getInstance().getCollectionDb().execSQL("DELETE FROM TIME_ACTUAL");
        // The task database is closed before its file is deleted and rebuilt with only the two
        // tables below.
        DatabaseManager.getInstance().closeTaskDb();
        new File(TaskSetupContract.taskSetupUri).delete();
        // The task setup of the week: its pay period and one care limit reached at 3 minutes.
        int week = WeekCalendar.getWeekIndex(Calendar.getInstance());
        SQLiteDatabase taskDb = SQLiteDatabase.openOrCreateDatabase(TaskSetupContract.taskSetupUri, null);
        taskDb.execSQL("CREATE TABLE pay_schedule (iri_start_week_date TEXT, iri_end_week_date TEXT,"
                + " iri_start_week_number INTEGER, iri_end_week_number INTEGER)");
        // Starting at this week's index and ending one week later puts today inside the pay
        // period.
        taskDb.execSQL("INSERT INTO pay_schedule VALUES ('', '', ?, ?)", new Object[]{week, week + 1});
        taskDb.execSQL("CREATE TABLE affordable_care_limits (title TEXT, description TEXT, action_type TEXT,"
                + " lower_limit INTEGER, upper_limit INTEGER, week_number INTEGER)");
        taskDb.execSQL("INSERT INTO affordable_care_limits VALUES ('Limit', 'Weekly limit', 'EXIT', 3, 3, 1)");
        taskDb.close();
        // The cache is reloaded after the task database is written; otherwise it would keep limits
        // read earlier.
        CareThresholdCache.getInstance().reload();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    warnings.add(Message.obtain(msg));
                }
            }
        };
    }

    /**
     * The task number goes into projectId and the store into taskCode.
     */
    private static TimeData timeData(int task, int store) {
        TimeEntry entry = new TimeEntry();
        entry.userId = "100001";
        entry.projectId = task;
        entry.taskCode = store;
        return new TimeData(entry);
    }

    /**
     * COUNT(*) without GROUP BY always yields one result row, so no TIME_ACTUAL row shows up as a
     * count of 0 and fails the per-task check, as two rows would.
     */
    private static int minutes(int task) {
        Cursor cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(
                "SELECT Collection_Minutes, COUNT(*) FROM TIME_ACTUAL WHERE Task_Number = ?",
                new String[]{String.valueOf(task)});
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("one row per task and day", 1, cursor.getInt(1));
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void intervalsAddUpInTodaysRowAndTheLimitWarnsOnce() {
        // The total is read first and only the increase is checked, since it may already include
        // time.
        int before = TimeTrackerManager.getInstance(context).getTotalTime();
        ActualTimeUpdater updater = new ActualTimeUpdater(context, timeData(8000, 4711), handler);
        updater.updateTime();
        updater.updateTime();
        assertEquals(2, minutes(8000));

        // A new updater for the same task (the screen was left and reopened) continues the row.
        new ActualTimeUpdater(context, timeData(8000, 4711), handler).updateTime();
        assertEquals(3, minutes(8000));

        // Another task gets its own row; the weekly total counts both.
        new ActualTimeUpdater(context, timeData(8101, 4711), handler).updateTime();
        assertEquals(1, minutes(8101));
        assertEquals(3, minutes(8000));
        // Four minutes were added: 3 for task 8000 and 1 for 8101.
        assertEquals(before + 4, TimeTrackerManager.getInstance(context).getTotalTime());

        // The open-ended limit of 3 minutes was reached: one warning, carrying the limit.
        ShadowLooper.idleMainLooper();
        assertEquals(1, warnings.size());
        assertEquals(3, warnings.get(0).arg1);
    }
}

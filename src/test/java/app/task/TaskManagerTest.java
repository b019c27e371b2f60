/*
 * Tests TaskManager against the task database and the collection database from DatabaseManager.
 * setUp closes the task database, deletes and recreates its file empty, then passes it to the
 * dropTables method of StoreConverter and of TaskAssignmentConverter. It also empties four
 * collection tables and drops three per-task tables, so every test starts from the same state.
 * Helpers build TaskInfo values and assignment rows for the fixed employee, week and store, and
 * read a single integer back. The tests cover sign-off, merging staged assignments, display
 * observations, custom answers, QC results and in-store timesheet entries.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.csv.convert.StoreConverter;
import app.csv.convert.TaskAssignmentConverter;
import app.db.DatabaseManager;

import com.cysania.collection.framework.task.TaskSetupContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.cysania.collection.start.NewInstallRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules TaskManager's jobs rest on, through the app's real databases: a fresh task database
 * (as a sync leaves it) and the collection database the app creates.
 */
@RunWith(NewInstallRunner.class)
public class TaskManagerTest {

    /**
     * WEEK is a string because it is passed as a selection argument; assign parses it to an
     * integer when storing it.
     */
    private static final String EMPLOYEE = "100001";
    private static final String WEEK = "2468";
    private static final int STORE = 4711;

    private Context context;
    private TaskManager manager;
    private SQLiteDatabase taskDb;
    private SQLiteDatabase collectionDb;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = TaskManager.getInstance();
        DatabaseManager databases = DatabaseManager.getInstance();
        // The database is closed before its file is deleted, so the handle DatabaseManager returns
        // afterwards refers to the new empty file.
        databases.closeTaskDb();
        File taskFile = new File(TaskSetupContract.a);
        // On a new install the parent directory may be missing, and openOrCreateDatabase cannot
        // create a file without it.
        taskFile.getParentFile().mkdirs();
        SQLiteDatabase.deleteDatabase(taskFile);
        SQLiteDatabase.openOrCreateDatabase(taskFile, null).close();
        taskDb = databases.getTaskDb();
        new StoreConverter().dropTables(context, taskDb);
        new TaskAssignmentConverter().dropTables(context, taskDb);
        collectionDb = databases.getCollectionDb();
        // Rows are deleted rather than the tables, which the app's collection database keeps. The
        // three tables dropped next carry the task numbers 8000 and 9001 used here, so no rows
        // from a previous test remain in them.
        for (String table : new String[]{"EVENTS", "Task_Sign_Off", "collectionTimeTracker", "manual_timesheet"}) {
            collectionDb.delete(table, null, null);
        }
        collectionDb.execSQL("DROP TABLE IF EXISTS IC008000");
        collectionDb.execSQL("DROP TABLE IF EXISTS IC009001");
        collectionDb.execSQL("DROP TABLE IF EXISTS QC009001");
    }

    /**
     * Only the task number and type vary; the employee, week and store are the shared constants,
     * so every TaskInfo matches the rows that assign inserts.
     */
    private static TaskInfo task(String number, String type) {
        TaskInfo info = new TaskInfo();
        info.employeeId = EMPLOYEE;
        info.weekNumber = WEEK;
        info.storeNumber = String.valueOf(STORE);
        info.taskNumber = number;
        info.taskType = type;
        return info;
    }

    /**
     * Taking the table name lets the same row shape fill both Task_Status_Summary and its staging
     * table. insertOrThrow makes a rejected row fail the test instead of being skipped.
     */
    private void assign(String table, int store, int taskNumber, String type, int signOff) {
        ContentValues values = new ContentValues();
        values.put("SignOff_Status", signOff);
        values.put("Quality_Check_Status", 0);
        values.put("Last_Collection_Time", 0);
        values.put("Estimated_Minutes", 30);
        values.put("BFD_Status", "NA");
        values.put("Task_Type", type);
        values.put("Task_Number", taskNumber);
        values.put("Week_Number", Integer.parseInt(WEEK));
        values.put("Employee_ID", EMPLOYEE);
        values.put("Store_Number", store);
        values.put("Self_Assigned_Task", 0);
        taskDb.insertOrThrow(table, null, values);
    }

    /**
     * Returns the first column of the first row as an int, so it also reads single values such as
     * SignOff_Status and end_date_time, not only counts.
     */
    private int count(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    private int signOffStatus(int taskNumber) {
        return count(taskDb, "SELECT SignOff_Status FROM Task_Status_Summary WHERE Employee_ID = ? AND Store_Number = ?"
                + " AND Task_Number = ? AND Week_Number = ?", EMPLOYEE, String.valueOf(STORE), String.valueOf(taskNumber), WEEK);
    }

    @Test
    public void signOffIsStampedAndWithdrawn() {
        assign("Task_Status_Summary", STORE, 9001, "CUSTOM", 0);
        TaskInfo custom = task("9001", "CUSTOM");
        // Before any sign-off the latest time stamp is 0.
        assertEquals(0, manager.getLatestTimeStamp(context, custom));

        manager.signOff(context, custom);
        assertTrue(manager.getLatestTimeStamp(context, custom) > 0);
        assertEquals(1, signOffStatus(9001));

        // A second sign-off of the same task still leaves only one Task_Sign_Off row.
        manager.signOff(context, custom);
        assertEquals(1, count(collectionDb, "SELECT COUNT(*) FROM Task_Sign_Off WHERE Task_Number = 9001"));

        // Resetting brings the time stamp and SignOff_Status back to 0.
        manager.resetSignOff(context, custom);
        assertEquals(0, manager.getLatestTimeStamp(context, custom));
        assertEquals(0, signOffStatus(9001));
    }

    @Test
    public void stagedAssignmentsJoinTheWeekKeepingLocalStatus() {
        // The STORE row and the two task_master rows give getTasks the store name and the tasks it
        // lists below.
        ContentValues store = new ContentValues();
        store.put("Store_Number", STORE);
        store.put("Retailer_Name", "Corner Market");
        store.put("City", "Springfield");
        taskDb.insertOrThrow("STORE", null, store);
        ContentValues master = new ContentValues();
        master.put("task_number", 9001);
        master.put("task_name", "Shelf survey");
        master.put("task_type", "CUSTOM");
        taskDb.insertOrThrow("task_master", null, master);
        master.put("task_number", 8000);
        master.put("task_name", "Displays");
        master.put("task_type", "DISPLAY");
        taskDb.insertOrThrow("task_master", null, master);

        // The local summary has 9001 signed off (1). Staging has 9001 unsigned, 8000 for STORE,
        // and 8000 for store 5555, which has no STORE row.
        assign("Task_Status_Summary", STORE, 9001, "CUSTOM", 1);
        assign("Task_Status_Summary_Staging", STORE, 9001, "CUSTOM", 0);
        assign("Task_Status_Summary_Staging", STORE, 8000, "DISPLAY", 0);
        assign("Task_Status_Summary_Staging", 5555, 8000, "DISPLAY", 0);

        // After the merge, staging is empty and the summary holds 3 rows: 9001, 8000 for STORE,
        // and 8000 for 5555. Task 9001 keeps its local status 1 instead of staging's 0.
        assertTrue(TaskManager.replaceTaskStatusSummary(context, taskDb));
        assertEquals(0, count(taskDb, "SELECT COUNT(*) FROM Task_Status_Summary_Staging"));
        assertEquals(3, count(taskDb, "SELECT COUNT(*) FROM Task_Status_Summary"));
        assertEquals(1, signOffStatus(9001));

        // Only the row for store 5555, which has no STORE row, is removed.
        assertTrue(manager.deleteOrphanSummaries(context, taskDb));
        assertEquals(0, count(taskDb, "SELECT COUNT(*) FROM Task_Status_Summary WHERE Store_Number = 5555"));

        // ShelfLabels carries the employee in ranks and the week in roles.
        ShelfLabels labels = new ShelfLabels();
        labels.ranks = EMPLOYEE;
        labels.roles = WEEK;
        // There is one store with two tasks, 8000 first. The signed-off 9001 is enabled, unsigned
        // 8000 is not, and the store is not marked completed.
        ArrayList<ShelfTaskSnapshot> stores = manager.getTasks(context, labels);
        assertEquals(1, stores.size());
        ShelfTaskSnapshot corner = stores.get(0);
        assertEquals("Corner Market", corner.storeName);
        assertEquals(2, corner.tasks.size());
        assertEquals(8000, corner.tasks.get(0).taskId);
        assertFalse(corner.tasks.get(0).enabled);
        assertEquals(9001, corner.tasks.get(1).taskId);
        assertTrue(corner.tasks.get(1).enabled);
        assertFalse(corner.completed);
    }

    /**
     * ShelfSyncState is a shared instance, so each call overwrites every field set here before
     * inserting; the time becomes the record time that deleteRecords with "upc" matches later.
     */
    private void observe(int standard, int location, String upc, long time) {
        ShelfSyncState state = ShelfSyncState.getInstance();
        state.week = Integer.parseInt(WEEK);
        state.employeeId = EMPLOYEE;
        state.storeNumber = STORE;
        state.timestamp = time;
        state.entryType = "S";
        state.standard = standard;
        state.locationCode = location;
        state.upc = upc;
        state.facings = 2;
        manager.insertObservation(context, state);
    }

    @Test
    public void displayObservationsAreCountedByDisplayAndRemoved() {
        TaskInfo display = task("8000", "DISPLAY");
        // The display table for 8000 is made before any observation is inserted. Two observations
        // go under standard 1 at location 10 and one under standard 2 at location 20.
        manager.ensureTable(context, 8000);
        observe(1, 10, "012345678905", 1000L);
        observe(1, 10, "012345678912", 2000L);
        observe(2, 20, "036000291452", 3000L);

        assertEquals(3, manager.countStandardRows(context, display));
        // With rows in standards 1, 1 and 2 the range is [2, 1]; after the standard-1 rows are
        // deleted it becomes [1, 2].
        assertEquals(Arrays.asList(2, 1), manager.getStandardRange(context, display));
        assertTrue(manager.isDisplayEmpty(context, display, 1, 10, "012345678905"));
        assertFalse(manager.isDisplayEmpty(context, display, 2, 20, "012345678905"));
        // From standard 1, the call with false finds standard 2, and the call with true returns 0
        // because no other standard qualifies.
        assertEquals(2, manager.findAdjacentStandard(context, display, 1, false));
        assertEquals(0, manager.findAdjacentStandard(context, display, 1, true));

        // The first array element picks the match. "event" with standard 1, week, employee and
        // store removes both standard-1 rows; "upc" with "3000" removes the row observed at time
        // 3000.
        manager.deleteRecords(context, new String[]{"event", "1", WEEK, EMPLOYEE, String.valueOf(STORE)});
        assertEquals(1, manager.countStandardRows(context, display));
        assertEquals(Arrays.asList(1, 2), manager.getStandardRange(context, display));

        manager.deleteRecords(context, new String[]{"upc", "3000"});
        assertEquals(0, manager.countStandardRows(context, display));
    }

    @Test
    public void customAnswersShareOneRecordUntilCommitted() {
        // The question table gives 9001 one TEXT and one INTEGER answer column, which
        // prepareCustomTask reads.
        taskDb.execSQL("CREATE TABLE custom_question (task_number INTEGER, sequence_number INTEGER,"
                + " db_column_name TEXT, db_column_type TEXT)");
        taskDb.execSQL("INSERT INTO custom_question VALUES (9001, 1, 'Q1_Answer', 'TEXT'), (9001, 2, 'Q2_Count', 'INTEGER')");
        manager.prepareCustomTask(context, 9001);
        TaskInfo custom = task("9001", "CUSTOM");

        // All three saves use the same numbers (0, 1, 1), so they fill one open record: Q1 is
        // overwritten from "yes" to "no" and Q2 holds 3.
        assertEquals(1, manager.saveAnswer(context, custom, null, 0, 1, 1, "Q1_Answer", null, "yes"));
        assertEquals(1, manager.saveAnswer(context, custom, null, 0, 1, 1, "Q2_Count", null, 3));
        assertEquals(1, manager.saveAnswer(context, custom, null, 0, 1, 1, "Q1_Answer", null, "no"));
        assertEquals("no", manager.loadAnswerValue(context, custom, "Q1_Answer", null, 0, 1, 1));
        // The INTEGER column comes back as a Long, and a record not yet saved (last number 2)
        // yields null.
        assertEquals(3L, manager.loadAnswerValue(context, custom, "Q2_Count", null, 0, 1, 1));
        assertNull(manager.loadAnswerValue(context, custom, "Q1_Answer", null, 0, 1, 2));
        assertEquals(1, manager.countOpenLoops(context, custom));

        // A different last number (2) opens a second record. Nothing counts as saved before the
        // commit.
        manager.saveAnswer(context, custom, null, 0, 1, 2, "Q1_Answer", null, "maybe");
        assertEquals(2, manager.countOpenLoops(context, custom));
        assertEquals(0, manager.countSavedRows(context, custom));

        // The commit moves both open records to saved and writes one collectionTimeTracker row for
        // 9001.
        manager.commitCollection(context, custom);
        assertEquals(0, manager.countOpenLoops(context, custom));
        assertEquals(2, manager.countSavedRows(context, custom));
        assertEquals(1, count(collectionDb, "SELECT COUNT(*) FROM collectionTimeTracker WHERE Task_Number = 9001"));
    }

    /**
     * The category goes in as parentId, the reason as displayOrder, and the time as lastModified;
     * required and text are fixed.
     */
    private static QuestionRecord qcResult(int category, int reason, long time) {
        QuestionRecord result = new QuestionRecord();
        result.setParentId(category);
        result.setDisplayOrder(reason);
        result.setRequired(80);
        result.setText("K");
        result.setLastModified(time);
        return result;
    }

    @Test
    public void qcResultsKeepOneRowPerCategory() {
        // Responses for 9001 are cleared first, so only the three results below exist.
        manager.clearCustomResponses(context, 9001);
        TaskInfo custom = task("9001", "CUSTOM");
        // Two results for category 5 collapse into one row that keeps the later one (reason 3,
        // time 2000); category 6 gets its own row and comes second.
        manager.saveCollectionData(context, custom, qcResult(5, 2, 1000L));
        manager.saveCollectionData(context, custom, qcResult(5, 3, 2000L));
        manager.saveCollectionData(context, custom, qcResult(6, -1, 3000L));

        ArrayList<QuestionRecord> rows = manager.getCollectionRecords2(context, custom);
        assertEquals(2, rows.size());
        assertEquals(5, rows.get(0).getParentId());
        assertEquals(3, rows.get(0).getDisplayOrder());
        assertEquals(2000L, rows.get(0).getLastModified());

        // Clearing QC data leaves one of the two rows here.
        manager.clearQcData(context, custom);
        assertEquals(1, manager.getCollectionRecords2(context, custom).size());

        // After updateQcStatus with category 0 and true, clearing QC data leaves no rows.
        manager.updateQcStatus(context, custom, qcResult(0, -1, 4000L), true);
        manager.clearQcData(context, custom);
        assertEquals(0, manager.getCollectionRecords2(context, custom).size());
    }

    /** The time sheet screens find an in-store entry by its created time, or by its start time to delete it. */
    @Test
    public void inStoreEntryIsChangedByCreatedTimeAndDeletedByStartTime() {
        // The entry is open: end -1, start 1000, created 500.
        ContentValues entry = new ContentValues();
        entry.put("emp_id", EMPLOYEE);
        entry.put("activity", "TW");
        entry.put("start_date_time", 1000L);
        entry.put("end_date_time", -1L);
        entry.put("created_date_time", 500L);
        entry.put("Active", 1);
        collectionDb.insertOrThrow("manual_timesheet", null, entry);

        ContentValues end = new ContentValues();
        end.put("end_date_time", 61000L);
        end.put("activity_time_in_minutes", 1L);
        end.put("created_date_time", 500L);
        // With false the entry is found by created time 500; the end of 61000 minus the start of
        // 1000 is 60000 ms, which is the 1 minute stored. One row is updated.
        assertEquals(1, manager.updateTaskRecord(context, end, false));
        assertEquals(61000, count(collectionDb, "SELECT end_date_time FROM manual_timesheet"));

        ContentValues deletion = new ContentValues();
        deletion.put("start_date_time", 1000L);
        deletion.put("Active", 0);
        deletion.put("status", "Deleted");
        // With true the entry is found by start time 1000 and marked inactive and Deleted, so no
        // active row is left.
        assertEquals(1, manager.updateTaskRecord(context, deletion, true));
        assertEquals(0, count(collectionDb, "SELECT COUNT(*) FROM manual_timesheet WHERE Active = 1"));
    }

    /** A new or edited in-store entry may not overlap the employee's other entries, and only the latest may stay open. */
    @Test
    public void inStoreEntriesMayNotOverlapAndOnlyTheLatestStaysOpen() {
        // A closed entry from 9000 to 10000, created at time 1.
        ContentValues entry = new ContentValues();
        entry.put("emp_id", EMPLOYEE);
        entry.put("start_date_time", 9000L);
        entry.put("end_date_time", 10000L);
        entry.put("created_date_time", 1L);
        entry.put("Active", 1);
        collectionDb.insertOrThrow("manual_timesheet", null, entry);
        TaskInfo employee = task("0", "TIMESHEET");

        // Time 9500 falls inside the entry and is found with -1, but not when 1, the entry's own
        // created time, is passed.
        assertTrue(manager.hasCollectionRecord(context, employee, 9500L, -1));
        assertFalse(manager.hasCollectionRecord(context, employee, 9500L, 1L));
        // Range 8000–11000 covers the whole entry and gives false; 10000–11000, starting where the
        // entry ends, gives true.
        assertFalse(manager.isTimesheetPending(context, employee, 8000L, 11000L, -1));
        assertTrue(manager.isTimesheetPending(context, employee, 10000L, 11000L, -1));
        // A start of 8000, before the entry's end, is outdated; 10000, at its end, is not.
        assertTrue(manager.isActivityOutdated(context, employee, 8000L, -1, -1));
        assertFalse(manager.isActivityOutdated(context, employee, 10000L, -1, -1));
    }
}

/*
 * Implements TaskDataSource as a lazily created singleton. It reads task setup from the task
 * database, writes what is collected into the collection database, and looks UPCs up in the
 * dictionary database; some reads and table creations go through ContentResolver queries instead
 * of direct SQL. Nearly all queries pass through private helpers that return null, 0, empty lists
 * or -1 instead of throwing, so a missing database, table or column gives an empty answer.
 * Collected rows are keyed by week, employee and store (KEY), with the task added for task-level
 * tables (TASK_KEY). TaskInfo's alias fields are resolved by the employee, store, week and task
 * helpers. Most writes update first, insert when nothing matched, and reset Transmitted so the
 * next sync sends the row again.
 */
package app.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.cysania.collection.framework.task.CollectionProvider;
import com.cysania.collection.framework.task.ShelfUPCData;
import com.cysania.collection.framework.task.TaskCollectionState;
import com.cysania.collection.framework.task.TaskSetupProvider;
import com.cysania.collection.framework.task.UPCCollectionInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import app.collector.CollectorInfo;
import app.db.DatabaseManager;
import app.device.DeviceUtil;
import app.device.WeekCalendar;
import app.model.ActivityItem;
import app.newitem.db.NewItemCollectionDao;

/**
 * The task store: one facade over the collection, task and dictionary databases. Task setup is
 * read from the task database (TaskQueryHelper, TaskSetupProvider), everything collected on the
 * device lives in the collection database (CollectionProvider creates its tables).
 */
public class TaskManager implements TaskDataSource {

    private static final String logTag = "TaskManager";

    /** Name prefix of the per-task movement tables of the task database. */
    public static String movementTablePrefix = "MOVEMENT_";

    private static TaskManager instance;

    /**
     * Runs the task-database queries kept in TaskQueryHelper: the answer details of a question,
     * the pay schedule row of a week and the shelf variable columns.
     */
    private final TaskQueryHelper taskQueries = new TaskQueryHelper();

    /** UPCs captured by the last duplicate check of a custom task (loadCapturedUpcs). */
    private ArrayList<Long> capturedUpcs = new ArrayList<Long>();

    /**
     * Synchronized so that two threads racing on first use still share one instance.
     */
    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public static TaskDataSource getDataSource() {
        return getInstance();
    }

    /** Called after the task setup import: drops what was read from the old task database. */
    public static void initialize(Context context) {
        // A new list replaces the captured UPCs instead of clearing the old one, so a caller still
        // holding the list from loadCapturedUpcs keeps its old contents.
        getInstance().capturedUpcs = new ArrayList<Long>();
        // The care limits are read again because a newly imported task database can hold different
        // affordable_care_limits rows.
        CareThresholdCache.getInstance().reload();
    }

    // ------------------------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------------------------

    private static SQLiteDatabase taskDb() {
        // Looked up on every call rather than cached, so a database swapped by DatabaseManager is
        // picked up at once; the result can be null.
        return DatabaseManager.getInstance().getTaskDb();
    }

    private static SQLiteDatabase collectionDb() {
        // Same lookup for the collection database; it can be null too, which each helper below
        // accepts.
        return DatabaseManager.getInstance().getCollectionDb();
    }

    private static boolean hasTable(SQLiteDatabase db, String table) {
        // A null database counts as a missing table, so callers can guard their work with one
        // check.
        return db != null && DatabaseManager.tableExists(db, table);
    }

    private static Cursor rawQuery(SQLiteDatabase db, String sql, String... args) {
        // A null database gives a null cursor. Callers have to expect null as well as an empty
        // cursor.
        if (db == null) {
            return null;
        }
        try {
            return db.rawQuery(sql, args);
        } catch (Exception e) {
            // SQL errors such as an unknown table or column are logged together with the statement
            // and returned as null instead of thrown.
            Log.e(logTag, "Query failed: " + sql + " : " + e.getMessage());
            return null;
        }
    }

    private static long queryLong(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = rawQuery(db, sql, args);
        try {
            // 0 stands for no row, a NULL value (SUM or MAX over no rows) and a failed query
            // alike, so callers cannot tell these cases apart.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            // Closed in finally, so the cursor is released even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static int queryInt(SQLiteDatabase db, String sql, String... args) {
        // Narrowing cast: a result outside int range keeps only its low 32 bits.
        return (int) queryLong(db, sql, args);
    }

    private static double queryDouble(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = rawQuery(db, sql, args);
        try {
            // Same rules as queryLong: no row, NULL or a failed query all give 0.0.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getDouble(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String queryString(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = rawQuery(db, sql, args);
        try {
            // First column of the first row. A NULL value comes back as null, the same as no row
            // at all.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static ArrayList<Integer> queryIntList(SQLiteDatabase db, String sql, String... args) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Cursor cursor = rawQuery(db, sql, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // NULL values are skipped, so the list can be shorter than the number of rows.
                    if (!cursor.isNull(0)) {
                        list.add(cursor.getInt(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    private static ArrayList<String> queryStringList(SQLiteDatabase db, String sql, String... args) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = rawQuery(db, sql, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Unlike queryIntList, NULL values are kept as null entries.
                    list.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    private static void execSql(SQLiteDatabase db, String sql, Object... args) {
        if (db == null) {
            // With no database the statement is skipped without any message.
            return;
        }
        try {
            db.execSQL(sql, args);
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers get no signal that the DDL or UPDATE did
            // not run.
            Log.e(logTag, "Statement failed: " + sql + " : " + e.getMessage());
        }
    }

    private static int update(SQLiteDatabase db, String table, ContentValues values, String where, String... args) {
        // A missing table returns 0, the same as no matching row. Update-then-insert callers
        // therefore go on to an insert, which then fails and is logged.
        if (!hasTable(db, table)) {
            return 0;
        }
        try {
            // The number of changed rows is what the upsert callers compare with 0.
            return db.update(table, values, where, args);
        } catch (Exception e) {
            Log.e(logTag, "Update of " + table + " failed: " + e.getMessage());
            return 0;
        }
    }

    private static int delete(SQLiteDatabase db, String table, String where, String... args) {
        // A missing table deletes nothing and returns 0.
        if (!hasTable(db, table)) {
            return 0;
        }
        try {
            return db.delete(table, where, args);
        } catch (Exception e) {
            Log.e(logTag, "Delete from " + table + " failed: " + e.getMessage());
            return 0;
        }
    }

    private static long insert(SQLiteDatabase db, String table, ContentValues values) {
        if (db == null) {
            // -1 is the failure value that callers compare against.
            return -1;
        }
        try {
            // insertOrThrow raises constraint and schema errors as exceptions; they are logged and
            // mapped to -1, like a null database.
            return db.insertOrThrow(table, null, values);
        } catch (Exception e) {
            Log.e(logTag, "Insert into " + table + " failed: " + e.getMessage());
            return -1;
        }
    }

    /** Runs a CollectionProvider query (table creation codes return no cursor). */
    private static Cursor provider(Context context, Uri uri, String... args) {
        try {
            // The provider's parameters travel as selectionArgs; projection, selection and sort
            // order are left null.
            return context.getContentResolver().query(uri, null, null, args, null);
        } catch (Exception e) {
            Log.e(logTag, "Provider query " + uri + " failed: " + e.getMessage());
            return null;
        }
    }

    private static void providerCall(Context context, Uri uri, String... args) {
        // Only the provider's side effect matters here, so any cursor it returns is closed at
        // once.
        Cursor cursor = provider(context, uri, args);
        if (cursor != null) {
            cursor.close();
        }
    }

    private static String quote(String identifier) {
        // Wraps the identifier in double quotes and doubles any quote inside, so a name my"col
        // becomes "my""col". A null name turns into the quoted text null.
        return "\"" + String.valueOf(identifier).replace("\"", "\"\"") + "\"";
    }

    private static String first(String... values) {
        // Returns the first value that is neither null nor empty, or null when there is none; for
        // example null, "" and "7" give "7".
        for (String value : values) {
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return null;
    }

    private static int toInt(String value) {
        try {
            // Surrounding blanks are trimmed. Null or text that is not an int gives 0, so " 42 "
            // gives 42 and "4a" gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String employee(TaskInfo info) {
        // The argument order sets precedence: employeeId wins over userId, then employeeCode,
        // collectorId, repId and finally a.
        return first(info.employeeId, info.userId, info.employeeCode, info.collectorId, info.repId, info.a);
    }

    private static String store(TaskInfo info) {
        // storeNumber first, then storeId, then b.
        return first(info.storeNumber, info.storeId, info.b);
    }

    private static String week(TaskInfo info) {
        // weekNumber first, then week, weekIndex and c.
        return first(info.weekNumber, info.week, info.weekIndex, info.c);
    }

    private static String task(TaskInfo info) {
        // taskNumber first, then taskId, then d.
        return first(info.taskNumber, info.taskId, info.d);
    }

    private static String taskType(TaskInfo info) {
        // taskType first, then e.
        return first(info.taskType, info.e);
    }

    /** The collection table of a task: IC008000 for display, IC00&lt;task&gt; for shelf and custom tasks. */
    private static String icTable(TaskInfo info) {
        // The task number is appended to a fixed prefix, so task 8000 maps to IC008000 and task
        // 123 to IC00123.
        return "IC00" + task(info);
    }

    private static String qcTable(TaskInfo info) {
        // Named like icTable, so task 123 has QC00123.
        return "QC00" + task(info);
    }

    /** Week, employee and store of a collection row (IC and QC tables). */
    private static final String KEY = "IRI_Week = ? AND Emp_ID = ? AND Store_Number = ?";

    private static String[] key(TaskInfo info, String... more) {
        // Bind arguments in KEY order (week, employee, store) followed by any extras. For example
        // key(info, "5") gives week, employee, store, "5", so extra placeholders must come after
        // KEY in the SQL.
        String[] args = new String[3 + more.length];
        args[0] = week(info);
        args[1] = employee(info);
        args[2] = store(info);
        System.arraycopy(more, 0, args, 3, more.length);
        return args;
    }

    /** Week, employee, store and task of a row of EVENTS, Task_Sign_Off and the time tables. */
    private static final String TASK_KEY = "IRI_Week = ? AND Emp_ID = ? AND Store_Number = ? AND Task_Number = ?";

    private static String[] taskKey(TaskInfo info, String... more) {
        // Puts the task number right after the three key values, where TASK_KEY has its fourth
        // placeholder, and then the extras.
        return key(info, concat(new String[]{task(info)}, more));
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String today() {
        // Today in the device's time zone, in the same MM-dd-yyyy form that Collection_Date starts
        // with.
        return new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date());
    }

    private static int currentWeek() {
        return WeekCalendar.getWeekIndex(Calendar.getInstance());
    }

    // ------------------------------------------------------------------------------------------
    // Task setup and reference data (task database)
    // ------------------------------------------------------------------------------------------

    /** task_master.GPS_Setting of the task (0 when unknown). */
    public static int fetchGpsSetting(String taskNumber) {
        return queryInt(taskDb(), "SELECT GPS_Setting FROM task_master WHERE task_number = ?", taskNumber);
    }

    /** EMPLOYEE.Dry_Run of the employee (0 when unknown). */
    public static int fetchDryRunFlag(String employeeId) {
        return queryInt(taskDb(), "SELECT Dry_Run FROM EMPLOYEE WHERE Employee_ID = ?", employeeId);
    }

    /** (column name, column type) of a custom task's collection table, one row per column. */
    public static Cursor getGroupTaskColumns(Context context, Integer taskNumber) {
        // Grouping by name and type lists each column once even when several questions share it,
        // ordered by the lowest sequence number among those questions.
        return rawQuery(taskDb(), "SELECT db_column_name, db_column_type, MIN(sequence_number) AS sequence_number"
                + " FROM custom_question WHERE task_number = ? AND db_column_name IS NOT NULL"
                + " GROUP BY db_column_name, db_column_type ORDER BY sequence_number", String.valueOf(taskNumber));
    }

    /** The store's position from STORE.latitude/longitude, or null when the store has none. */
    public static Location loadLocation(Context context, int storeNumber) {
        Cursor cursor = rawQuery(taskDb(), "SELECT latitude, longitude FROM STORE WHERE Store_Number = ?",
                String.valueOf(storeNumber));
        try {
            // Both coordinates must be non-NULL; a store with only one of them gives null.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0) && !cursor.isNull(1)) {
                Location location = new Location("store");
                location.setLatitude(cursor.getDouble(0));
                location.setLongitude(cursor.getDouble(1));
                return location;
            }
            return null;
        } catch (Exception e) {
            // A read error is treated the same as a store without a position.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String[] recipients(TaskInfo taskInfo, String first, String second) {
        // The first argument prefers employeeCode over the usual employee precedence.
        // String.valueOf turns a missing value into the text null.
        return new String[]{String.valueOf(first(taskInfo.employeeCode, employee(taskInfo))), String.valueOf(first),
                String.valueOf(second)};
    }

    /** Messages (TOPAZ_Message_Master) valid now for the employee and the two master data keys. */
    public static Cursor getMessageDetails(Context context, TaskInfo taskInfo, String first, String second) {
        return provider(context, CollectionProvider.messageDetailsUri, recipients(taskInfo, first, second));
    }

    /** The unread messages valid now for the employee and the two master data keys. */
    public static Cursor queryCollectionProvider(Context context, TaskInfo taskInfo, String first, String second) {
        return provider(context, CollectionProvider.unreadMessageDetailsUri, recipients(taskInfo, first, second));
    }

    public static void markMessageRead(Context context, TaskInfo taskInfo, int messageId, String sourceName, String sourceId) {
        ContentValues values = new ContentValues();
        values.put("Read_Status", 1);
        // Only MessageID selects the row; Read_Status 1 marks the message as read.
        context.getContentResolver().update(CollectionProvider.setMessageReadStatusUri, values, "MessageID = ?",
                new String[]{String.valueOf(messageId)});
    }

    /** The messages of the last message download, newest first (TaskDB_Create_Timestamp). */
    public static Cursor queryTaskRows(Context context, TaskInfo taskInfo, String fromRevision, String toRevision) {
        return provider(context, CollectionProvider.lastMessageTimestampUri);
    }

    /** Address of a store (Address1, City...). */
    public static Cursor queryTaskById(Context context, long storeNumber) {
        // taskSetup returns null when no task database is open.
        return taskSetup(context, TaskSetupProvider.storeDetailsForNewItemUri, String.valueOf(storeNumber));
    }

    /** The item_send_upclist row of one new item UPC for the task's week and a store. */
    public static Cursor queryTaskByKey(Context context, TaskInfo taskInfo, int category, long upc, long storeNumber) {
        // Arguments go in the order employee, week, store, category, UPC; the provider reads them
        // by position.
        return taskSetup(context, TaskSetupProvider.upcDetailsUri, employee(taskInfo), week(taskInfo),
                String.valueOf(storeNumber), String.valueOf(category), String.valueOf(upc));
    }

    /** The answers of a custom task's questions. */
    public static Cursor queryTaskByNumber(Context context, int taskNumber) {
        return taskSetup(context, TaskSetupProvider.customAnswerDetailsUri, String.valueOf(taskNumber));
    }

    /** The hints of a new item category, in sequence order. */
    public static Cursor queryTaskSequence(Context context, int category) {
        try {
            // Unlike taskSetup, this passes a sort order and does not first check that a task
            // database is open.
            return context.getContentResolver().query(TaskSetupProvider.newItemHintsTypeUri, null, null,
                    new String[]{String.valueOf(category)}, "sequence_number");
        } catch (Exception e) {
            Log.e(logTag, "New item hints: " + e.getMessage());
            return null;
        }
    }

    /** The new item UPCs of the employee's stores for a category (-1 = all) under a store rule. */
    public static Cursor queryTaskSetup(Context context, int category, int rule, TaskInfo taskInfo) {
        // The rule goes first, then the category, then the TaskInfo's employee, week, store and
        // task.
        return taskSetup(context, TaskSetupProvider.newItemCategoryUri, String.valueOf(rule), String.valueOf(category),
                employee(taskInfo), week(taskInfo), store(taskInfo), task(taskInfo));
    }

    /** The groups of a custom task (custom_group). */
    public static Cursor queryTaskGroups(Context context, int taskNumber) {
        return taskSetup(context, TaskSetupProvider.customTaskGroupUri, String.valueOf(taskNumber));
    }

    /** Column name and type of each column of a custom task. */
    public static Cursor queryTaskSetup2(Context context, int taskNumber) {
        return taskSetup(context, TaskSetupProvider.customQuestionColumnsUri, String.valueOf(taskNumber));
    }

    /** The QC reason codes of one reason type (NEWITEM...). */
    public static Cursor queryTaskSetupByKey(Context context, String reasonType) {
        return taskSetup(context, TaskSetupProvider.reasonCodeForNewItemUri, reasonType);
    }

    /** The new item view configuration of a collection model (0 new item, 4 pro-active, 5 FDA...). */
    public static Cursor queryTaskSetupByNumber(Context context, int model) {
        return taskSetup(context, TaskSetupProvider.viewConfigForNewItemUri, String.valueOf(model));
    }

    private static Cursor taskSetup(Context context, Uri uri, String... args) {
        // Without a task database the provider is not asked and null is returned.
        if (taskDb() == null) {
            return null;
        }
        try {
            return context.getContentResolver().query(uri, null, null, args, null);
        } catch (Exception e) {
            Log.e(logTag, "Task setup query " + uri + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * After the assignment import: the staged assignments join Task_Status_Summary; an
     * assignment already there (same employee, store, task and week) keeps its row and status.
     */
    public static boolean replaceTaskStatusSummary(Context context, SQLiteDatabase database) {
        // Both tables must exist. Otherwise nothing is copied, and false tells the caller that the
        // merge did not run.
        if (!hasTable(database, "Task_Status_Summary_Staging") || !hasTable(database, "Task_Status_Summary")) {
            return false;
        }
        // One column list serves both the INSERT and the SELECT, so the two stay aligned column
        // for column.
        String columns = "SignOff_Status, Quality_Check_Status, Last_Collection_Time, Estimated_Minutes, BFD_Status,"
                + " Task_Type, Task_Number, Week_Number, Employee_ID, Store_Number, Self_Assigned_Task";
        try {
            // NOT EXISTS keeps an assignment that is already present (same employee, store, task
            // and week) with its own status; only new assignments are copied.
            database.execSQL("INSERT INTO Task_Status_Summary (" + columns + ") SELECT " + columns
                    + " FROM Task_Status_Summary_Staging s WHERE NOT EXISTS (SELECT 1 FROM Task_Status_Summary t"
                    + " WHERE t.Employee_ID = s.Employee_ID AND t.Store_Number = s.Store_Number"
                    + " AND t.Task_Number = s.Task_Number AND t.Week_Number = s.Week_Number)");
            // Staging is emptied only after the copy ran without error, so a failed merge leaves
            // the staged rows for another attempt.
            database.execSQL("DELETE FROM Task_Status_Summary_Staging");
            return true;
        } catch (Exception e) {
            Log.e(logTag, "Task_Status_Summary not updated: " + e.getMessage());
            return false;
        }
    }


    /** Outlet type codes of STORE.Outlet_Type with their names and UPCDATA attribute columns. */
    private static final String[][] OUTLETS = {
            {"G", "Grocery", "Grocery_Outlet_Attribute"}, {"M", "Mass", "Mass_Outlet_Attribute"},
            {"D", "Drug", "Drug_Outlet_Attribute"}, {"C", "Convenience", "Conv_Outlet_Attribute"},
            {"B", "Club", "Club_Outlet_Attribute"}, {"L", "Liquor", "Liquor_Outlet_Attribute"},
            {"W", "Walmart", "Walmart_Outlet_Attribute"}, {"Do", "Dollar", "Dollar_Outlet_Attribute"}};

    /** The display location code of the location question option whose name starts with the text. */
    private int displayLocationCode(String name) {
        Bounds location = new Bounds();
        // Task 8000 with question type 12 selects the display location question whose options are
        // searched.
        location.id = 8000;
        location.questionType = 12;
        // Names and codes come from two runs of the same answer query and are matched by position:
        // entry i of one list belongs to entry i of the other.
        ArrayList<String> names = getVariableItems(null, location);
        for (int i = 0; i < names.size(); i++) {
            // Case-insensitive prefix match, and the first matching option wins; "Shipper Display"
            // would match the text "Shipper".
            if (names.get(i) != null && names.get(i).toUpperCase(Locale.US).startsWith(name.toUpperCase(Locale.US))) {
                return getBaseValues(null, location).get(i);
            }
        }
        // -1 when no option name starts with the text.
        return -1;
    }

    /**
     * The prompts of a display task of one prompt type, each with its variable: prompt ⋈
     * Task_Variable ⋈ variable_master, in prompt sequence.
     */
    private static Cursor promptVariables(int taskNumber, int promptType) {
        // Prompt level, expand level, expand sequence and detail number must all match the
        // Task_Variable row; variable_master supplies the name, column and mask.
        return rawQuery(taskDb(), "SELECT v.variable_number, m.description_name, m.column_name, m.mask,"
                + " v.minimum_value, v.maximum_value, v.zero_valid FROM prompt p JOIN Task_Variable v ON v.task_number = p.task_number"
                + " AND v.prompt_level = p.prompt_level AND v.expand_level = p.expand_level"
                + " AND v.expand_sequence_number = p.expand_sequence AND v.detail_number = p.detail_number"
                + " JOIN variable_master m ON m.variable_number = v.variable_number"
                + " WHERE p.task_number = ? AND p.prompt_type = ? ORDER BY p.sequence_number",
                String.valueOf(taskNumber), String.valueOf(promptType));
    }

    @Override
    public ArrayList<TaskQuestion> getQuestions(Context contextArg, Bounds bounds) {
        ArrayList<TaskQuestion> questions = new ArrayList<TaskQuestion>();
        // bounds.id is the task number and questionType the prompt type; the other Bounds fields
        // are not read here.
        Cursor cursor = promptVariables(bounds.id, bounds.questionType);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TaskQuestion question = new TaskQuestion();
                    // Columns map to id, description and code, then minimum and maximum from
                    // indexes 4 and 5.
                    question.id = cursor.getString(0);
                    question.description = cursor.getString(1);
                    question.code = cursor.getString(2);
                    question.minimum = cursor.getInt(4);
                    question.maximum = cursor.getInt(5);
                    // Anything other than Y in any case, NULL included, is stored as N.
                    question.zeroValid = "Y".equalsIgnoreCase(cursor.getString(6)) ? "Y" : "N";
                    questions.add(question);
                }
            } finally {
                cursor.close();
            }
        }
        return questions;
    }

    @Override
    public String getTitle(Context contextArg, Bounds bounds) {
        ArrayList<TaskQuestion> questions = getQuestions(contextArg, bounds);
        // An empty string, not null, when the prompt type has no questions.
        return questions.isEmpty() ? "" : questions.get(0).description;
    }

    /** The options of a display question: custom_answer rows of its (first) variable, as answer_text or answer_id. */
    private ArrayList<String> answers(Context contextArg, Bounds bounds, String column) {
        ArrayList<String> answers = new ArrayList<String>();
        ArrayList<TaskQuestion> questions = getQuestions(contextArg, bounds);
        // Only the first question's variable number filters the answers; the three middle slots
        // are passed as null to queryAnswerDetails.
        Cursor cursor = questions.isEmpty() || !hasTable(taskDb(), "custom_answer") ? null
                : taskQueries.queryAnswerDetails(new String[]{String.valueOf(bounds.id), null, null, null, questions.get(0).id});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The column index picks answer_text or answer_id from the same rows, so both
                    // lists follow the cursor's order.
                    answers.add(cursor.getString(cursor.getColumnIndex(column)));
                }
            } finally {
                cursor.close();
            }
        }
        return answers;
    }

    @Override
    public ArrayList<String> getVariableItems(Context contextArg, Bounds bounds) {
        return answers(contextArg, bounds, "answer_text");
    }

    @Override
    public ArrayList<Integer> getBaseValues(Context contextArg, Bounds bounds) {
        ArrayList<Integer> values = new ArrayList<Integer>();
        for (String id : answers(contextArg, bounds, "answer_id")) {
            // toInt turns a non-numeric id into 0 instead of failing.
            values.add(toInt(id));
        }
        return values;
    }

    @Override
    public String getCollectionType(int taskNumber) {
        String type = queryString(taskDb(), "SELECT sample_type FROM task_master WHERE task_number = ?",
                String.valueOf(taskNumber));
        // Surrounding blanks are trimmed; an unknown task or a NULL value gives an empty string.
        return type == null ? "" : type.trim();
    }

    @Override
    public String getLabel(Context context, int taskNumber) {
        // null for an unknown task, unlike getCollectionType.
        return queryString(taskDb(), "SELECT task_short_name FROM task_master WHERE task_number = ?",
                String.valueOf(taskNumber));
    }

    @Override
    public String getTaskName(Context context, int taskNumber) {
        return queryString(taskDb(), "SELECT task_name FROM task_master WHERE task_number = ?", String.valueOf(taskNumber));
    }

    @Override
    public TreeMap<String, String> getTaskNames(String taskType) {
        TreeMap<String, String> names = new TreeMap<String, String>();
        // Keys are task numbers held as text, so the TreeMap sorts them as strings: "100" comes
        // before "20".
        Cursor cursor = rawQuery(taskDb(), "SELECT task_number, task_name FROM task_master WHERE task_type = ?", taskType);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    names.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return names;
    }

    @Override
    public boolean getUnderCollectionFlag(String taskNumber) {
        // Only the value 1 counts; NULL, 0 or an unknown task give false.
        return queryInt(taskDb(), "SELECT under_collection_flag FROM task_master WHERE task_number = ?", taskNumber) == 1;
    }

    @Override
    public int getFutureWeekAccess(String employeeId) {
        // Employee_Type is returned as the future week access; 0 when the employee is unknown.
        return queryInt(taskDb(), "SELECT Employee_Type FROM EMPLOYEE WHERE Employee_ID = ?", employeeId);
    }

    @Override
    public String getExpectedTravelTime(int storeNumber) {
        return queryString(taskDb(), "SELECT Expected_travel_time FROM STORE WHERE Store_Number = ?",
                String.valueOf(storeNumber));
    }

    @Override
    public String getOutletType(int storeNumber) {
        String outlet = queryString(taskDb(), "SELECT Outlet_Type FROM STORE WHERE Store_Number = ?",
                String.valueOf(storeNumber));
        // Trimmed; an unknown store or a NULL value gives an empty string.
        return outlet == null ? "" : outlet.trim();
    }

    @Override
    public String getCollectionKey(int storeNumber) {
        // Same value as getOutletType.
        return getOutletType(storeNumber);
    }

    @Override
    public String getOutletDescription(String outlet) {
        for (String[] entry : OUTLETS) {
            // Matches either the code or the attribute column name, ignoring case. The whole
            // string must match, so "D" and "Do" stay distinct.
            if (entry[0].equalsIgnoreCase(outlet) || entry[2].equalsIgnoreCase(outlet)) {
                return entry[1];
            }
        }
        // Text that matches no entry is returned unchanged, and null stays null.
        return outlet;
    }

    @Override
    public ArrayList<ShelfPair> getOutlets() {
        ArrayList<ShelfPair> outlets = new ArrayList<ShelfPair>();
        // Same fixed order as OUTLETS: first is the code, second the name.
        for (String[] entry : OUTLETS) {
            ShelfPair pair = new ShelfPair();
            pair.first = entry[0];
            pair.second = entry[1];
            outlets.add(pair);
        }
        return outlets;
    }

    /** The "Shipper" option of the display location question. */
    @Override
    public int getCodeLength(String outletType) {
        // Each call runs the location question's answer queries again.
        return displayLocationCode("Shipper");
    }

    /** The "Perimeter" option of the display location question. */
    @Override
    public int getCollectMethodCode(String outletType) {
        return displayLocationCode("Perimeter");
    }

    @Override
    public int getBatchNumber(String outletType) {
        // Same value as getCodeLength.
        return getCodeLength(outletType);
    }

    @Override
    public int getAlternateBatchNumber(String outletType) {
        // Same value as getCollectMethodCode.
        return getCollectMethodCode(outletType);
    }

    @Override
    public String getDescriptionByCode(TaskCollectionState collectionBucket, int arg) {
        // ids and names are parallel lists. The name at the id's index is returned, or "" when the
        // id is absent or the names list is shorter.
        if (collectionBucket == null || collectionBucket.ids == null) {
            return "";
        }
        int index = collectionBucket.ids.indexOf(arg);
        return index >= 0 && index < collectionBucket.names.size() ? collectionBucket.names.get(index) : "";
    }

    @Override
    public String getOptionLabel(TaskCollectionState collectionBucket, int arg) {
        return getDescriptionByCode(collectionBucket, arg);
    }

    @Override
    public int indexOfKey(TaskCollectionState collectionBucket, String description) {
        if (collectionBucket == null || collectionBucket.names == null) {
            return -1;
        }
        int index = collectionBucket.names.indexOf(description);
        // Reverse of getDescriptionByCode: the id of the first equal name, or -1.
        return index >= 0 && index < collectionBucket.ids.size() ? collectionBucket.ids.get(index) : -1;
    }

    @Override
    public HashMap<Integer, String> getPayTypes() {
        HashMap<Integer, String> payTypes = new HashMap<Integer, String>();
        // DISTINCT pairs over all tasks; when one id carries two names, the one read last stays in
        // the map.
        Cursor cursor = rawQuery(taskDb(), "SELECT DISTINCT pay_type_id, pay_rate_type FROM custom_question"
                + " WHERE pay_type_id IS NOT NULL");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    payTypes.put(cursor.getInt(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return payTypes;
    }

    @Override
    public ArrayList<Badge> getReasonCodes(Context contextArg, String key) {
        ArrayList<Badge> badges = new ArrayList<Badge>();
        // reason_type selects the list, ordered by reasoncd_id.
        Cursor cursor = rawQuery(taskDb(), "SELECT reasoncd_id, description FROM QC_Reason_Code WHERE reason_type = ?"
                + " ORDER BY reasoncd_id", key);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Badge badge = new Badge();
                    badge.sequence = cursor.getInt(0);
                    badge.text = cursor.getString(1);
                    badges.add(badge);
                }
            } finally {
                cursor.close();
            }
        }
        return badges;
    }

    @Override
    public String getReasonDescription(Context context, int reasonCode) {
        return queryString(taskDb(), "SELECT description FROM QC_Reason_Code WHERE reasoncd_id = ?", String.valueOf(reasonCode));
    }

    @Override
    public ArrayList<Tag> getVendorTags(Context contextArg) {
        ArrayList<Tag> tags = new ArrayList<Tag>();
        // Ordered by vendor name; the display column is kept as text in value.
        Cursor cursor = rawQuery(taskDb(), "SELECT vendor_number, vendor_name, display FROM Causal_Vendor_List"
                + " ORDER BY vendor_name");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Tag tag = new Tag();
                    tag.id = cursor.getInt(0);
                    tag.label = cursor.getString(1);
                    tag.value = cursor.getString(2);
                    tags.add(tag);
                }
            } finally {
                cursor.close();
            }
        }
        return tags;
    }

    /** The weeks that have assignments, newest first. */
    @Override
    public ArrayList<Integer> getTaskWeeks(Context context) {
        // NULL weeks are dropped by queryIntList.
        return queryIntList(taskDb(), "SELECT DISTINCT Week_Number FROM Task_Status_Summary ORDER BY Week_Number DESC");
    }

    @Override
    public ArrayList<Integer> getWeekList(Context context) {
        return getTaskWeeks(context);
    }

    /** The weeks of the last four weeks that have assignments, newest first. */
    @Override
    public ArrayList<Integer> getRecentWeeks(Context context) {
        // The upper bound is the current week count from WeekCalendar, so later weeks are left
        // out. LIMIT 4 keeps the four newest weeks that have rows, and these need not be
        // consecutive.
        return queryIntList(taskDb(), "SELECT DISTINCT Week_Number FROM Task_Status_Summary WHERE Week_Number <= ?"
                + " ORDER BY Week_Number DESC LIMIT 4", String.valueOf(WeekCalendar.countWeeks(Calendar.getInstance())));
    }

    /**
     * The pay period (pay_schedule) holding the week: start date, end date, first week, second
     * week. Empty without a task database or pay schedule.
     */
    @Override
    public ArrayList<String> getTaskSetupStrings(Context context, int weekNumber) {
        ArrayList<String> period = new ArrayList<String>();
        // A missing pay_schedule table gives an empty list rather than an error.
        Cursor cursor = !hasTable(taskDb(), "pay_schedule") ? null : taskQueries.queryPaySchedule(new String[]{String.valueOf(weekNumber)});
        if (cursor != null) {
            try {
                // Only the first matching row is read, so the list has four entries or none
                // (entries can be null).
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < 4; i++) {
                        period.add(cursor.getString(i));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return period;
    }

    @Override
    public ArrayList<String> getWeekDetails(Context context, int weekNumber) {
        // Same list as getTaskSetupStrings.
        return getTaskSetupStrings(context, weekNumber);
    }

    @Override
    public ArrayList<String> getWeekInfo(Context context, int weekNumber) {
        return getTaskSetupStrings(context, weekNumber);
    }

    @Override
    public Cursor getTaskSetupCursor(Context context, int taskNumber) {
        return taskSetup(context, TaskSetupProvider.shelfTaskVarUri, String.valueOf(taskNumber));
    }

    /** The task's task_master row (start_week, end_week...). */
    @Override
    public Cursor queryTaskSetup(Context context, int taskNumber) {
        return taskSetup(context, TaskSetupProvider.freshLookFlagUri, String.valueOf(taskNumber));
    }

    /** (column name, column type) of a shelf task's collection table, one row per column. */
    @Override
    public Cursor getTaskColumns(Context context, Integer taskNumber) {
        // null without a task database; otherwise TaskQueryHelper's query with the task number.
        return taskDb() == null ? null : taskQueries.queryShelfVariableColumns(new String[]{String.valueOf(taskNumber)});
    }

    /** Number of pay rate rows (task_PayRates) of the task in args[0]. */
    @Override
    public int countTaskSetup(Context context, String[] args) {
        // Only args[0], the task number, is read.
        return queryInt(taskDb(), "SELECT COUNT(*) FROM task_PayRates WHERE task_number = ?", args[0]);
    }

    @Override
    public boolean hasPayRateTable() {
        // Also false when task_PayRates is missing, because the failed count reads as 0.
        return queryInt(taskDb(), "SELECT COUNT(*) FROM task_PayRates") > 0;
    }

    @Override
    public boolean hasPayTables() {
        // Needs rows in task_PayRates, and the task_payrates_outlet table must exist, even if it
        // is empty.
        return hasPayRateTable() && hasTable(taskDb(), "task_payrates_outlet");
    }

    @Override
    public boolean hasPayRateForTask(String employeeId, int taskNumber) {
        return queryInt(taskDb(), "SELECT COUNT(*) FROM task_PayRates WHERE task_number = ?", String.valueOf(taskNumber)) > 0;
    }

    /**
     * Whether the pay data a time sheet or custom task needs is there: the pay types of the
     * task's questions, and for an employee the state rate rules of the employee's state.
     */
    @Override
    public boolean hasUnpaidQuestions(String employeeId, int taskNumber) {
        // Task 0 skips the question check; any other task needs at least one question with a pay
        // type, or false is returned at once.
        if (taskNumber != 0 && queryInt(taskDb(), "SELECT COUNT(*) FROM custom_question WHERE task_number = ?"
                + " AND pay_type_id IS NOT NULL", String.valueOf(taskNumber)) == 0) {
            return false;
        }
        if (employeeId != null) {
            // With an employee, a state_rate_info row for the employee's state and country must
            // exist; a null employee skips this check.
            Cursor cursor = stateRates(employeeId);
            try {
                // moveToFirst is false when there is no rule row; the cursor is closed either way.
                return cursor != null && cursor.moveToFirst();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return true;
    }

    /** The state_rate_info row of an employee's state and country (EMPLOYEE.State_Code, Country_Code). */
    private Cursor stateRates(String employeeId) {
        // null when the table is missing, which callers treat as no rules.
        if (!hasTable(taskDb(), "state_rate_info")) {
            return null;
        }
        // The rule must match both the employee's state code and country code.
        return rawQuery(taskDb(), "SELECT r.* FROM state_rate_info r JOIN EMPLOYEE e ON r.state_code = e.State_Code"
                + " AND r.country_code = e.Country_Code WHERE e.Employee_ID = ?", employeeId);
    }

    private static String currentEmployee(Context context) {
        try {
            // Any failure to reach the signed-in employee gives null instead of an exception.
            return com.cysania.collection.framework.authentication.AuthenticationManager.getInstance(context).getCurrentEmployee().employeeId;
        } catch (Exception e) {
            return null;
        }
    }

    /** The state rate rules (breaks, meals...) of the signed-in employee's state. */
    @Override
    public Cursor getLocationCursor(Context context, String stateCode) {
        // A given state code is looked up directly, without the country. Without one, the
        // signed-in employee's state and country are used.
        if (stateCode != null) {
            return rawQuery(taskDb(), "SELECT * FROM state_rate_info WHERE state_code = ?", stateCode);
        }
        return stateRates(currentEmployee(context));
    }

    private int stateRate(TaskInfo taskInfo, String column) {
        Cursor cursor = stateRates(employee(taskInfo));
        try {
            // A missing column, no row or no table all give 0.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                return cursor.getInt(cursor.getColumnIndex(column));
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** state_rate_info.time_worked_input_allowed of the employee's state: 1 = in-store time sheet. */
    @Override
    public int getTimeWorkedInputAllowed(Context context, TaskInfo taskInfo) {
        return stateRate(taskInfo, "time_worked_input_allowed");
    }

    /** Regular minutes (rank) and overtime warning minutes (size) of the employee's state. */
    @Override
    public ShelfCounter getEmployeeSettings(Context ctx, TaskInfo taskInfo) {
        ShelfCounter counter = new ShelfCounter();
        // A null TaskInfo leaves the counter as it was constructed.
        if (taskInfo != null) {
            counter.setRank(stateRate(taskInfo, "regular_minutes"));
            counter.setSize(stateRate(taskInfo, "warning_minutes"));
        }
        return counter;
    }

    @Override
    public ArrayList<CollectorInfo> loadEmployees(Context context) {
        ArrayList<CollectorInfo> employees = new ArrayList<CollectorInfo>();
        // Sorted by last name, then first name; NULL number columns are read as 0.
        Cursor cursor = rawQuery(taskDb(), "SELECT Employee_ID, First_Name, Last_Name, Market_Number, Area_Number,"
                + " Territory_Number FROM EMPLOYEE ORDER BY Last_Name, First_Name");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    CollectorInfo info = new CollectorInfo();
                    info.employeeId = cursor.getString(0);
                    info.firstName = cursor.getString(1);
                    info.lastName = cursor.getString(2);
                    info.marketNumber = cursor.getInt(3);
                    info.areaNumber = cursor.getInt(4);
                    info.territoryNumber = cursor.getInt(5);
                    employees.add(info);
                }
            } finally {
                cursor.close();
            }
        }
        return employees;
    }

    @Override
    public boolean isStoreExisting(Context context, int storeNumber) {
        return queryInt(taskDb(), "SELECT COUNT(*) FROM STORE WHERE Store_Number = ?", String.valueOf(storeNumber)) > 0;
    }

    /** The stores an employee works on a date's week: Time_Tracking_Timesheet rows, else the assignments. */
    @Override
    public ArrayList<Integer> getStoreNumbers(Context context, String weekNumber, String date, String employeeId) {
        // Distinct stores of the employee's assignments in that week, in ascending store number.
        ArrayList<Integer> stores = queryIntList(taskDb(), "SELECT DISTINCT Store_Number FROM Task_Status_Summary"
                + " WHERE Employee_ID = ? AND Week_Number = ? ORDER BY Store_Number", employeeId, weekNumber);
        return stores;
    }

    /** Whether the dictionary and the task setup belong to different syncs (converters then keep rows). */
    @Override
    public boolean hasDictionaryMismatch() {
        SQLiteDatabase taskDb = taskDb();
        // Without the count table there is nothing to compare, so no mismatch is reported.
        if (!hasTable(taskDb, "dictionary_outlet_attribute_count")) {
            return false;
        }
        SQLiteDatabase dictDb = DatabaseManager.getInstance().getDictDb();
        Cursor cursor = rawQuery(taskDb, "SELECT * FROM dictionary_outlet_attribute_count");
        if (cursor == null) {
            return false;
        }
        try {
            int outletIndex = cursor.getColumnIndex("outlet");
            int attributeIndex = cursor.getColumnIndex("attribute");
            int countIndex = cursor.getColumnIndex("Attrib_count");
            // The expected columns must be present and the dictionary must have UPCDATA; otherwise
            // the answer is false.
            if (outletIndex < 0 || attributeIndex < 0 || countIndex < 0 || !hasTable(dictDb, "UPCDATA")) {
                return false;
            }
            while (cursor.moveToNext()) {
                // Outlet codes that OUTLETS does not know are skipped.
                String column = outletColumn(cursor.getString(outletIndex));
                if (column == null) {
                    continue;
                }
                // Counts UPCDATA rows whose outlet attribute column equals the expected attribute;
                // the column name comes from OUTLETS and is quoted.
                int onDevice = queryInt(dictDb, "SELECT COUNT(*) FROM UPCDATA WHERE " + quote(column) + " = ?",
                        cursor.getString(attributeIndex));
                // The first attribute whose device count differs decides: 120 expected against 118
                // on the device returns true.
                if (onDevice != cursor.getInt(countIndex)) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private static String outletColumn(String outlet) {
        for (String[] entry : OUTLETS) {
            if (entry[0].equalsIgnoreCase(outlet) || entry[2].equalsIgnoreCase(outlet)) {
                // The UPCDATA column for a code or a column name, or null for anything unknown.
                return entry[2];
            }
        }
        return null;
    }

    /** Whether the dictionary lacks UPCs of the store's outlet type (its attribute column is empty). */
    @Override
    public boolean isDictionaryRefreshNeeded(String outletType) {
        String column = outletColumn(outletType);
        SQLiteDatabase dictDb = DatabaseManager.getInstance().getDictDb();
        // An unknown outlet or no dictionary table means no refresh is requested.
        if (column == null || !hasTable(dictDb, "UPCDATA")) {
            return false;
        }
        // True only when no UPC has a positive value in that outlet's column.
        return queryInt(dictDb, "SELECT COUNT(*) FROM UPCDATA WHERE " + quote(column) + " > 0") == 0;
    }

    @Override
    public String toUpcString(long upc) {
        // Zero-padded to 12 characters, so 12345 gives 000000012345. Longer numbers are not cut,
        // and a negative number keeps its sign inside the width.
        return String.format(Locale.US, "%012d", upc);
    }

    /** A UPC answer (custom answer types 4 and 5) as its 12 digits. */
    @Override
    public String toCurrencyAmount(long amount) {
        return toUpcString(amount);
    }

    // ------------------------------------------------------------------------------------------
    // Store and task lists (Task_Status_Summary ⋈ STORE ⋈ task_master)
    // ------------------------------------------------------------------------------------------

    private static final String STORE_TASKS = "SELECT s.Store_Number, s.Retailer_Name, s.Address1, s.Address2, s.City,"
            + " s.State, s.Zip, s.Outlet_Type, s.BFD, t.Task_Number, t.Task_Type, t.Employee_ID, t.Week_Number,"
            + " t.SignOff_Status, m.task_short_name, m.task_name, m.task_type"
            + " FROM Task_Status_Summary t JOIN STORE s ON s.Store_Number = t.Store_Number"
            + " LEFT JOIN task_master m ON m.task_number = t.Task_Number";

    /** Groups the rows of STORE_TASKS into one snapshot per store with one DisplayConfig per task. */
    private ArrayList<ShelfTaskSnapshot> toSnapshots(Context context, Cursor cursor) {
        // A LinkedHashMap keeps stores in the order the cursor first reaches them, so the SQL
        // ORDER BY decides the store order.
        LinkedHashMap<Integer, ShelfTaskSnapshot> stores = new LinkedHashMap<Integer, ShelfTaskSnapshot>();
        if (cursor == null) {
            // A failed query gives an empty list, not null.
            return new ArrayList<ShelfTaskSnapshot>();
        }
        try {
            while (cursor.moveToNext()) {
                int storeNumber = cursor.getInt(0);
                // There is one row per task; the store fields are read only from each store's
                // first row.
                ShelfTaskSnapshot snapshot = stores.get(storeNumber);
                if (snapshot == null) {
                    snapshot = new ShelfTaskSnapshot();
                    snapshot.tasks = new ArrayList<DisplayConfig>();
                    snapshot.storeNumber = storeNumber;
                    snapshot.storeName = cursor.getString(1);
                    snapshot.address = cursor.getString(2);
                    snapshot.address2 = cursor.getString(3);
                    snapshot.city = cursor.getString(4);
                    snapshot.state = cursor.getString(5);
                    snapshot.zipCode = cursor.getString(6);
                    snapshot.outletType = cursor.getString(7);
                    // A NULL BFD column is shown as NA.
                    snapshot.shipDay = cursor.getString(8) == null ? "NA" : cursor.getString(8);
                    // Starts true and is ANDed below with each task's enabled flag, so a store is
                    // complete only when every one of its tasks is signed off.
                    snapshot.completed = true;
                    stores.put(storeNumber, snapshot);
                }
                DisplayConfig task = new DisplayConfig();
                task.taskId = cursor.getInt(9);
                task.taskType = cursor.getString(10);
                task.storeNumber = storeNumber;
                // task_short_name fills both title and taskName, task_name becomes the label and
                // task_type the subtitle. Without a task_master row, all three are null because of
                // the LEFT JOIN.
                task.title = task.taskName = cursor.getString(14);
                task.label = cursor.getString(15);
                task.subtitle = cursor.getString(16);
                // A TaskInfo built from the row gives the sign-off and sync queries their keys.
                TaskInfo info = new TaskInfo();
                info.employeeId = cursor.getString(11);
                info.weekNumber = cursor.getString(12);
                info.storeNumber = String.valueOf(storeNumber);
                info.taskNumber = String.valueOf(task.taskId);
                info.taskType = task.taskType;
                // Enabled when Task_Status_Summary says signed off or Task_Sign_Off holds a
                // signed-off row, so either database can mark the task done.
                task.enabled = cursor.getInt(13) == 1 || isSignedOff(info);
                fillSyncState(task, info);
                snapshot.completed &= task.enabled;
                snapshot.tasks.add(task);
            }
        } finally {
            cursor.close();
        }
        // The stores in insertion order.
        return new ArrayList<ShelfTaskSnapshot>(stores.values());
    }

    private static boolean isSignedOff(TaskInfo info) {
        // Only rows with Sign_Off = 1 count, so a sign-off that was withdrawn to 0 does not.
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM Task_Sign_Off WHERE " + TASK_KEY + " AND Sign_Off = 1",
                taskKey(info)) > 0;
    }

    /** The collection table of a task row of the landing list (IC008000 for display tasks). */
    private static String collectionTable(TaskInfo info) {
        // All display tasks share IC008000, whatever their number; other types use their own IC00
        // table.
        return "DISPLAY".equalsIgnoreCase(taskType(info)) ? "IC008000" : icTable(info);
    }

    /**
     * Sync state of a task row: whether it has collected rows, how many are not transmitted yet,
     * and for new item tasks how many items of the week were handled.
     */
    private void fillSyncState(DisplayConfig task, TaskInfo info) {
        SQLiteDatabase db = collectionDb();
        String type = taskType(info);
        // New item tasks have no IC00 table of their own; their progress is counted over the five
        // new item tables.
        if ("ITEMSEND".equalsIgnoreCase(type)) {
            // Distinct UPCs sent for the week where the store appears in any of the five store
            // number columns.
            int total = queryInt(taskDb(), "SELECT COUNT(DISTINCT product_upc) FROM item_send_upclist WHERE iri_week = ?"
                    + " AND ? IN (store_number_1, store_number_2, store_number_3, store_number_4, store_number_5)",
                    week(info), store(info));
            int sent = 0;
            int unsent = 0;
            // Tables that do not exist are skipped, so only existing new item tables add to the
            // counts.
            for (String table : NEW_ITEM_TABLES) {
                if (hasTable(db, table)) {
                    // sent counts every row of the week, employee and store, whether transmitted
                    // or not.
                    sent += queryInt(db, "SELECT COUNT(*) FROM " + table + " WHERE iri_week = ? AND emp_id = ? AND store_number = ?",
                            key(info));
                    unsent += queryInt(db, "SELECT COUNT(*) FROM " + table + " WHERE iri_week = ? AND emp_id = ?"
                            + " AND store_number = ? AND IFNULL(transmitted, 0) = 0", key(info));
                }
            }
            task.newItemSyncStatus = sent > 0;
            task.newItemSyncNotTransmissionCount = unsent;
            task.itemsSent = sent;
            task.itemsTotal = total;
            return;
        }
        String table = collectionTable(info);
        // With no collection table yet, all sync fields keep their defaults.
        if (!hasTable(db, table)) {
            return;
        }
        int rows = queryInt(db, "SELECT COUNT(*) FROM " + quote(table) + " WHERE " + KEY, key(info));
        // IFNULL counts a NULL Transmitted as not sent.
        int unsent = queryInt(db, "SELECT COUNT(*) FROM " + quote(table) + " WHERE " + KEY + " AND IFNULL(Transmitted, 0) = 0",
                key(info));
        // For example 10 rows with 3 unsent give synced true, 3 not transmitted and 7 transmitted.
        boolean synced = rows > 0;
        task.collectionRecords = rows;
        if ("DISPLAY".equalsIgnoreCase(type)) {
            // For display tasks, selected mirrors the sync status.
            task.selected = task.displaySyncStatus = synced;
            task.displaySyncNotTransmissionCount = unsent;
            task.displaySyncTransmissionCount = rows - unsent;
        } else if ("SHELFPLS".equalsIgnoreCase(type)) {
            task.shelfSyncStatus = synced;
            task.shelfSyncNotTransmissionCount = unsent;
            task.shelfSyncTransmissionCount = rows - unsent;
        } else if ("CUSTOM".equalsIgnoreCase(type)) {
            task.customSyncStatus = synced;
            task.customSyncNotTransmissionCount = unsent;
            task.customSyncTransmissionCount = rows - unsent;
        }
    }

    /** The employee's stores and tasks of a week (labels: ranks = employee, roles = week). */
    @Override
    public ArrayList<ShelfTaskSnapshot> getTasks(Context context, ShelfLabels labels) {
        // ranks carries the employee id and roles the week number.
        return toSnapshots(context, rawQuery(taskDb(), STORE_TASKS + " WHERE t.Employee_ID = ? AND t.Week_Number = ?"
                + " ORDER BY s.Retailer_Name, t.Task_Number", labels.ranks, labels.roles));
    }

    /** As getTasks, stores ordered by the time they were last collected (most recent first). */
    @Override
    public ArrayList<ShelfTaskSnapshot> getTasksByDate(Context context, ShelfLabels labels) {
        ArrayList<ShelfTaskSnapshot> snapshots = getTasks(context, labels);
        final HashMap<Integer, Long> lastTimes = new HashMap<Integer, Long>();
        for (ShelfTaskSnapshot snapshot : snapshots) {
            // The employee's latest event end time per store in that week. A store without events
            // gets 0 and so sorts last.
            lastTimes.put(snapshot.storeNumber, queryLong(collectionDb(), "SELECT MAX(End_Time) FROM EVENTS WHERE Emp_ID = ?"
                    + " AND Store_Number = ? AND IRI_Week = ?", labels.ranks, String.valueOf(snapshot.storeNumber), labels.roles));
        }
        Collections.sort(snapshots, new java.util.Comparator<ShelfTaskSnapshot>() {
            @Override
            public int compare(ShelfTaskSnapshot a, ShelfTaskSnapshot b) {
                // Comparing b with a gives descending order. Every store has an entry in the map,
                // so unboxing never meets null.
                return Long.compare(lastTimes.get(b.storeNumber), lastTimes.get(a.storeNumber));
            }
        });
        return snapshots;
    }

    /**
     * The tasks of a week the employee may take: those of the area/territory pool (employee id
     * masterDataId) or, without a pool, the week's tasks the employee does not have.
     */
    @Override
    public ArrayList<ShelfTaskSnapshot> getFilteredTasks(Context context, ShelfLabels labels, String userMode) {
        // A non-null userMode is taken as the pool's employee id, and that pool's assignments for
        // the week are listed.
        if (userMode != null) {
            return toSnapshots(context, rawQuery(taskDb(), STORE_TASKS + " WHERE t.Employee_ID = ? AND t.Week_Number = ?"
                    + " ORDER BY s.Retailer_Name, t.Task_Number", userMode, labels.roles));
        }
        // Otherwise: other employees' tasks of the week that this employee does not hold yet.
        // GROUP BY merges a store and task held by several employees into one row, and SQLite
        // takes the other columns from one of those rows.
        return toSnapshots(context, rawQuery(taskDb(), STORE_TASKS + " WHERE t.Week_Number = ? AND t.Employee_ID <> ?"
                + " AND NOT EXISTS (SELECT 1 FROM Task_Status_Summary o WHERE o.Employee_ID = ? AND o.Week_Number = t.Week_Number"
                + " AND o.Store_Number = t.Store_Number AND o.Task_Number = t.Task_Number)"
                + " GROUP BY t.Store_Number, t.Task_Number ORDER BY s.Retailer_Name, t.Task_Number",
                labels.roles, labels.ranks, labels.ranks));
    }

    /** The employee's tasks in one store (labels: title = employee, subtitle = store) this week. */
    @Override
    public ArrayList<ShelfTaskSnapshot> loadStores(Context context, ShelfLabels labels) {
        return toSnapshots(context, rawQuery(taskDb(), STORE_TASKS + " WHERE t.Employee_ID = ? AND t.Store_Number = ?"
                + " AND t.Week_Number = ? ORDER BY t.Task_Number", labels.title, labels.subtitle,
                String.valueOf(WeekCalendar.countWeeks(Calendar.getInstance()))));
    }

    /**
     * Assigns the chosen tasks of a week to the employee (a pool task changes hands, another
     * task gets a self-assigned row); in assigned mode the chosen self-assigned tasks go back.
     */
    @Override
    public void assignTasks(Context context, String employeeId, int weekNumber, ArrayList<DisplayConfig> tasks, Boolean assignedMode) {
        SQLiteDatabase db = taskDb();
        // Nothing is done without a task database or a task list.
        if (db == null || tasks == null) {
            return;
        }
        for (DisplayConfig task : tasks) {
            // Entries without a task id are skipped.
            if (task.taskId == 0) {
                continue;
            }
            String[] row = {employeeId, String.valueOf(task.storeNumber), String.valueOf(task.taskId), String.valueOf(weekNumber)};
            // Boolean.TRUE.equals treats a null mode as false, so null assigns.
            if (Boolean.TRUE.equals(assignedMode)) {
                // Only self-assigned rows are removed, so an assignment that came from the import
                // stays.
                delete(db, "Task_Status_Summary", "Employee_ID = ? AND Store_Number = ? AND Task_Number = ? AND Week_Number = ?"
                        + " AND Self_Assigned_Task = 1", row);
                continue;
            }
            // An existing assignment (same employee, store, task and week) is left as it is, so
            // repeated calls do not add duplicate rows.
            if (queryInt(db, "SELECT COUNT(*) FROM Task_Status_Summary WHERE Employee_ID = ? AND Store_Number = ?"
                    + " AND Task_Number = ? AND Week_Number = ?", row) > 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("SignOff_Status", 0);
            values.put("Quality_Check_Status", 0);
            values.put("Last_Collection_Time", 0);
            // The estimate comes from task_master.estd_coll_time, 0 when the task is unknown.
            values.put("Estimated_Minutes", queryInt(db, "SELECT estd_coll_time FROM task_master WHERE task_number = ?",
                    String.valueOf(task.taskId)));
            values.put("BFD_Status", "NA");
            values.put("Task_Type", task.taskType);
            values.put("Task_Number", task.taskId);
            values.put("Week_Number", weekNumber);
            values.put("Employee_ID", employeeId);
            values.put("Store_Number", task.storeNumber);
            // Marked as self-assigned so that assigned mode can later take it back.
            values.put("Self_Assigned_Task", 1);
            insert(db, "Task_Status_Summary", values);
        }
    }

    /** Whether an area/territory pool (employee "9988" + area + territory) has tasks for the employee to take. */
    @Override
    public boolean canCreateNewStore(Context context, String areaId, String territoryId, int weekNumber) {
        try {
            // The pool id is 9988 plus area and territory as two-digit numbers, so area "3" and
            // territory "12" give 99880312. A value of three or more digits makes the id longer.
            String pool = "9988" + String.format(Locale.US, "%02d", Integer.parseInt(areaId))
                    + String.format(Locale.US, "%02d", Integer.parseInt(territoryId));
            return queryInt(taskDb(), "SELECT COUNT(*) FROM Task_Status_Summary WHERE Employee_ID = ? AND Week_Number = ?", pool,
                    String.valueOf(weekNumber)) > 0;
        } catch (NumberFormatException e) {
            // A non-numeric area or territory means no pool.
            return false;
        }
    }

    /** A new store (STORE row) and the employee's task in it (NewStoreFragment). */
    @Override
    public void saveStoreSetup(Context context, ShelfTaskSnapshot taskSnapshot, TaskInfo info) {
        ContentValues store = new ContentValues();
        store.put("Store_Number", taskSnapshot.storeNumber);
        store.put("Retailer_Name", taskSnapshot.storeName);
        // first turns an empty address into null.
        store.put("Address1", first(taskSnapshot.address));
        store.put("Address2", taskSnapshot.address2);
        store.put("City", taskSnapshot.city);
        store.put("Zip", first(taskSnapshot.zipCode));
        store.put("Outlet_Type", taskSnapshot.outletType);
        store.put("BFD", "NA");
        try {
            // The STORE row goes in first; if that insert throws, the assignment insert below is
            // skipped.
            context.getContentResolver().insert(TaskSetupProvider.saveStoreInfoUri, store);
            ContentValues assignment = new ContentValues();
            assignment.put("SignOff_Status", 0);
            assignment.put("Quality_Check_Status", 0);
            assignment.put("Last_Collection_Time", 0);
            assignment.put("Estimated_Minutes", 0);
            assignment.put("BFD_Status", "NA");
            assignment.put("Task_Type", taskType(info));
            // Task and week numbers are stored as ints, and unparseable values become 0.
            assignment.put("Task_Number", toInt(task(info)));
            assignment.put("Week_Number", toInt(week(info)));
            assignment.put("Employee_ID", employee(info));
            assignment.put("Store_Number", taskSnapshot.storeNumber);
            assignment.put("Self_Assigned_Task", 1);
            context.getContentResolver().insert(TaskSetupProvider.saveFeedbackStoreInfoUri, assignment);
        } catch (Exception e) {
            Log.e(logTag, "New store not saved: " + e.getMessage());
        }
    }

    /** After a sync: assignments whose store or task is gone from the task setup are removed. */
    @Override
    public boolean deleteOrphanSummaries(Context context, SQLiteDatabase database) {
        if (!hasTable(database, "Task_Status_Summary")) {
            return true;
        }
        try {
            // Pruned only when STORE has rows: NOT IN over an empty STORE would match every
            // assignment and delete them all.
            if (queryInt(database, "SELECT COUNT(*) FROM STORE") > 0) {
                database.execSQL("DELETE FROM Task_Status_Summary WHERE Store_Number NOT IN (SELECT Store_Number FROM STORE)");
            }
            // Same reasoning for task_master: with no rows, no assignment is removed.
            if (queryInt(database, "SELECT COUNT(*) FROM task_master") > 0) {
                database.execSQL("DELETE FROM Task_Status_Summary WHERE Task_Number NOT IN (SELECT task_number FROM task_master)");
            }
            return true;
        } catch (Exception e) {
            Log.e(logTag, "Orphan assignments not removed: " + e.getMessage());
            return false;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Collection tables: each is created by its CollectionProvider code before a task starts
    // ------------------------------------------------------------------------------------------

    /** The new item tables: pro-active image, image, purchase, not found, pro-active purchase. */
    private static final String[] NEW_ITEM_TABLES = {"IC005226", "IC005227", "IC005228", "IC005229", "IC005230"};

    /** Timesheet_SignOff. */
    @Override
    public void probeProvider(Context context) {
        // The provider creates the table while answering the query; providerCall closes whatever
        // cursor comes back.
        providerCall(context, CollectionProvider.createTimeSheetSignoffUri);
    }

    /** Task_Sign_Off. */
    @Override
    public void clearAllRecords(Context context) {
        providerCall(context, CollectionProvider.createTaskSignOffUri);
    }

    /** Time_Tracking_Timesheet. */
    @Override
    public void createTimesheetTable(Context context) {
        providerCall(context, CollectionProvider.TIME_SHEET_TABLE_URI);
    }

    /** timetracking_notification. */
    @Override
    public void createInStoreNotificationTable(Context context) {
        providerCall(context, CollectionProvider.INSTORE_NOTIFICATION_TABLE_URI);
    }

    /** timetracking_activity_accrual. */
    @Override
    public void ensureAccruedCountLogTable(Context context) {
        providerCall(context, CollectionProvider.ACCRUED_COUNT_LOG_TABLE_URI);
    }

    /** manual_timesheet (the in-store time sheet). */
    @Override
    public void refreshCollection(Context context) {
        providerCall(context, CollectionProvider.INSTORE_TIMESHEET_URI);
    }

    /** Index on Time_Tracking_Timesheet.Collection_Date. */
    @Override
    public void probeSetupTable(Context context) {
        providerCall(context, CollectionProvider.createIndexTimeSheetUri);
    }

    /** Index on the display collection table (store, week, standard). */
    @Override
    public void warmUpcProvider(Context context) {
        providerCall(context, CollectionProvider.createIndexTableUri);
    }

    /** The display collection table IC00&lt;task&gt; (IC008000). */
    @Override
    public void clearSequenceRecords(Context context, int taskNumber) {
        // The task number goes to the provider as its argument.
        providerCall(context, CollectionProvider.collectionDataUri, String.valueOf(taskNumber));
    }

    /** The display QC table QC008000. */
    @Override
    public void clearImageRecords(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.qualityCheckUri, String.valueOf(taskNumber));
    }

    /** The shelf collection table IC00&lt;task&gt; with one column per shelf variable. */
    @Override
    public void queryProvider(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.shelfPlusCollectionDataUri, String.valueOf(taskNumber));
    }

    /** The shelf QC table QC00&lt;task&gt;. */
    @Override
    public void clearTaskNumber(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.shelfPlusQualityCheckUri, String.valueOf(taskNumber));
    }

    /** The custom collection table IC00&lt;task&gt; with one column per question column. */
    @Override
    public void prepareCustomTask(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.customCollectionDataUri, String.valueOf(taskNumber));
    }

    /** The custom QC table QC00&lt;task&gt;. */
    @Override
    public void clearCustomResponses(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.customQualityCheckUri, String.valueOf(taskNumber));
    }

    /** The questions of a custom task, in sequence order. */
    @Override
    public Cursor queryCustomCollection(Context context, int taskNumber) {
        return taskSetup(context, TaskSetupProvider.customQuestionDetailsUri, String.valueOf(taskNumber));
    }

    /** IC005227, new item images. */
    @Override
    public void getRecordsById(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.createNewItemImageCollectionUri);
    }

    /** IC005228, new item purchases. */
    @Override
    public void clearRecordsForTask(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.createNewItemPurchaseUri);
    }

    /** IC005229, new items not found. */
    @Override
    public void clearTaskRecords(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.createNewItemNotFoundUri);
    }

    /** IC005226, pro-active new item images. */
    @Override
    public void clearItemsForTask(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.createProActiveNewItemImageUri);
    }

    /** IC005230, pro-active new item purchases. */
    @Override
    public void clearCollectionRecords(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.createProActiveNewItemPurchaseUri);
    }

    /** new_item_images_log, the image upload log. */
    @Override
    public void clearCollectionData(Context context) {
        providerCall(context, CollectionProvider.createNewItemLogUri);
    }

    /** new_item_images, the images taken for new item and custom tasks. */
    @Override
    public void clearAllTasks(Context context) {
        providerCall(context, CollectionProvider.createNewItemImagePathUri);
    }

    @Override
    public void createNewItemImagesIndex() {
        SQLiteDatabase db = collectionDb();
        // The index is built only once the table exists; IF NOT EXISTS makes repeated calls change
        // nothing.
        if (hasTable(db, "new_item_images")) {
            execSql(db, "CREATE INDEX IF NOT EXISTS new_item_images_index ON new_item_images"
                    + " (iri_week, store_number, emp_id, upc_number)");
        }
    }

    /** The display collection table of a task (LocationSelectionFragment). */
    @Override
    public void ensureTable(Context context, int taskNumber) {
        // Same provider call as clearSequenceRecords.
        clearSequenceRecords(context, taskNumber);
    }

    // ------------------------------------------------------------------------------------------
    // Task activity: EVENTS, Task_Sign_Off, collectionTimeTracker, device_sync_status
    // ------------------------------------------------------------------------------------------

    /**
     * Writes a task event (EVENTS): a new event when newEvent is set, else the end time of the
     * event that started at startTime. Returns false: the next save extends the event.
     */
    @Override
    public boolean saveTaskEvent(Context context, TaskInfo taskInfo, long startTime, long endTime, boolean newEvent,
                                 String status, String latitude, String longitude) {
        SQLiteDatabase db = collectionDb();
        // End_Time and Transmitted are set first because both the update and the insert below use
        // them.
        ContentValues values = new ContentValues();
        values.put("End_Time", endTime);
        values.put("Transmitted", 0);
        // newEvent skips the update. Otherwise the event of the task with the same start time and
        // status gets the new end time, and only when none matched is a new row inserted.
        if (newEvent || update(db, "EVENTS", values, TASK_KEY + " AND Start_Time = ? AND Task_Event_Status = ?",
                taskKey(taskInfo, String.valueOf(startTime), status)) == 0) {
            values.put("IRI_Week", toInt(week(taskInfo)));
            values.put("Emp_ID", employee(taskInfo));
            values.put("Store_Number", toInt(store(taskInfo)));
            values.put("Task_Number", toInt(task(taskInfo)));
            values.put("Device_ID", DeviceUtil.getDeviceId(context));
            values.put("Start_Time", startTime);
            values.put("Task_Event_Status", status);
            values.put("Device_Serial_Number", DeviceUtil.getSerialNumber(context));
            values.put("Lattitude", latitude);
            values.put("Longitude", longitude);
            insert(db, "EVENTS", values);
        }
        // Returns false on both paths.
        return false;
    }

    /** The events of the task (EVENTS) are removed. */
    @Override
    public void deleteTaskActivity(Context context, TaskInfo taskInfo) {
        delete(collectionDb(), "EVENTS", TASK_KEY, taskKey(taskInfo));
    }

    /** Stamps the task as collected now (collectionTimeTracker), creating its row once. */
    @Override
    public void ensureTaskRecord(Context context, TaskInfo taskInfo) {
        SQLiteDatabase db = collectionDb();
        ContentValues values = new ContentValues();
        // The update changes only Last_Modified_Timestamp; the insert below adds the key columns
        // to the same values.
        values.put("Last_Modified_Timestamp", System.currentTimeMillis());
        // Upsert: when no row was updated (no row, or no table), a row is inserted.
        if (update(db, "collectionTimeTracker", values, TASK_KEY, taskKey(taskInfo)) == 0) {
            values.put("IRI_Week", toInt(week(taskInfo)));
            values.put("Emp_ID", employee(taskInfo));
            values.put("Store_Number", toInt(store(taskInfo)));
            values.put("Task_Number", toInt(task(taskInfo)));
            values.put("Task_Type", taskType(taskInfo));
            values.put("Device_ID", DeviceUtil.getDeviceId(context));
            insert(db, "collectionTimeTracker", values);
        }
    }

    /** The assignment's last collection time (Task_Status_Summary) becomes now. */
    @Override
    public void performSync(Context context, TaskInfo taskInfo) {
        ContentValues values = new ContentValues();
        // Milliseconds since the epoch.
        values.put("Last_Collection_Time", System.currentTimeMillis());
        // The assignment lives in the task database and is matched on employee, store, task and
        // week; when there is no such row, nothing changes.
        update(taskDb(), "Task_Status_Summary", values, "Employee_ID = ? AND Store_Number = ? AND Task_Number = ?"
                + " AND Week_Number = ?", employee(taskInfo), store(taskInfo), task(taskInfo), week(taskInfo));
    }

    /** The sign-off time of the task (Task_Sign_Off), 0 when not signed off. */
    @Override
    public long getLatestTimeStamp(Context context, TaskInfo taskInfo) {
        // MAX over signed-off rows is NULL when there are none, which queryLong turns into 0.
        return queryLong(collectionDb(), "SELECT MAX(Time_Stamp) FROM Task_Sign_Off WHERE " + TASK_KEY + " AND Sign_Off = 1",
                taskKey(taskInfo));
    }

    /** Signs the task off (Task_Sign_Off, then Task_Status_Summary.SignOff_Status). */
    @Override
    public void signOff(Context context, TaskInfo taskInfo) {
        SQLiteDatabase db = collectionDb();
        ContentValues values = new ContentValues();
        values.put("Time_Stamp", System.currentTimeMillis());
        values.put("Sign_Off", 1);
        // Transmitted 0 makes the next sync send the sign-off.
        values.put("Transmitted", 0);
        // Upserts the sign-off in the collection database, then sets the flag in the task
        // database; these are two separate writes, not one transaction.
        if (update(db, "Task_Sign_Off", values, TASK_KEY, taskKey(taskInfo)) == 0) {
            values.put("IRI_Week", toInt(week(taskInfo)));
            values.put("Emp_ID", employee(taskInfo));
            values.put("Store_Number", toInt(store(taskInfo)));
            values.put("Task_Number", toInt(task(taskInfo)));
            values.put("Device_ID", DeviceUtil.getDeviceId(context));
            insert(db, "Task_Sign_Off", values);
        }
        ContentValues status = new ContentValues();
        status.put("SignOff_Status", 1);
        update(taskDb(), "Task_Status_Summary", status, "Employee_ID = ? AND Store_Number = ? AND Task_Number = ?"
                + " AND Week_Number = ?", employee(taskInfo), store(taskInfo), task(taskInfo), week(taskInfo));
    }

    /** Reopens the task: its sign-off is withdrawn. */
    @Override
    public void resetSignOff(Context context, TaskInfo taskInfo) {
        ContentValues values = new ContentValues();
        values.put("Sign_Off", 0);
        values.put("Transmitted", 0);
        // Only an existing sign-off row changes; none is created for a task that was never signed
        // off.
        update(collectionDb(), "Task_Sign_Off", values, TASK_KEY, taskKey(taskInfo));
        ContentValues status = new ContentValues();
        status.put("SignOff_Status", 0);
        update(taskDb(), "Task_Status_Summary", status, "Employee_ID = ? AND Store_Number = ? AND Task_Number = ?"
                + " AND Week_Number = ?", employee(taskInfo), store(taskInfo), task(taskInfo), week(taskInfo));
    }

    /** The task's sign-off row goes (Task_Sign_Off). */
    @Override
    public void deleteTask(Context context, TaskInfo taskInfo) {
        delete(collectionDb(), "Task_Sign_Off", TASK_KEY, taskKey(taskInfo));
    }

    /** After a change of the collected data the sign-off is sent again with the next sync. */
    @Override
    public void refreshCollection(Context context, TaskInfo taskInfo) {
        ContentValues values = new ContentValues();
        values.put("Transmitted", 0);
        // After a change, the sign-off is marked unsent and the task's collection time is stamped.
        update(collectionDb(), "Task_Sign_Off", values, TASK_KEY, taskKey(taskInfo));
        ensureTaskRecord(context, taskInfo);
    }

    @Override
    public boolean isTaskTransmitted(Context context, TaskInfo taskInfo) {
        // Counts rows with Transmitted = 1, whatever Sign_Off holds.
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM Task_Sign_Off WHERE " + TASK_KEY + " AND Transmitted = 1",
                taskKey(taskInfo)) > 0;
    }

    /** The task's estimated minutes (Task_Status_Summary), counted against the week's care limits. */
    @Override
    public int getPendingCount(Context context, TaskInfo taskInfo, int weekNumber) {
        // The TaskInfo's own week selects the row; 0 when there is no assignment.
        return queryInt(taskDb(), "SELECT Estimated_Minutes FROM Task_Status_Summary WHERE Employee_ID = ?"
                + " AND Store_Number = ? AND Task_Number = ? AND Week_Number = ?", employee(taskInfo), store(taskInfo),
                task(taskInfo), week(taskInfo));
    }

    /** Whether a task setup was loaded today (device_sync_status.task_load_time). */
    @Override
    public boolean isSyncRecent(Context context) {
        // Local midnight of today: a load time at or after it counts as recent.
        Calendar startOfDay = Calendar.getInstance();
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        // MAX over all rows; no rows give 0, which is never recent.
        return queryLong(collectionDb(), "SELECT MAX(task_load_time) FROM device_sync_status") >= startOfDay.getTimeInMillis();
    }

    /**
     * One row of device_sync_status: status = week, code = device, label = employee,
     * startTime/endTime/title = dictionary load time/file time/message, createdAt/updatedAt/owner
     * = the same for the task setup, dueTime/closeTime/note for the exclusion list.
     */
    @Override
    public void insertSyncStatus(Context contextArg, ShelfRecord shelfRecord) {
        ContentValues values = new ContentValues();
        values.put("IRI_Week", shelfRecord.getStatus());
        values.put("device_id", shelfRecord.getCode());
        values.put("emp_id", shelfRecord.getLabel());
        values.put("dictionary_load_time", shelfRecord.getStartTime());
        values.put("dictionary_file_timestamp", shelfRecord.getEndTime());
        values.put("dictionary_message", shelfRecord.getTitle());
        values.put("task_load_time", shelfRecord.getCreatedAt());
        values.put("task_file_timestamp", shelfRecord.getUpdatedAt());
        values.put("task_message", shelfRecord.getOwner());
        values.put("exclusion_load_time", shelfRecord.getDueTime());
        values.put("exclusion_file_timestamp", shelfRecord.getCloseTime());
        values.put("exclusion_message", shelfRecord.getNote());
        // transmitted takes the record's priority value.
        values.put("transmitted", shelfRecord.getPriority());
        try {
            contextArg.getContentResolver().insert(CollectionProvider.insertSyncStatusUri, values);
        } catch (Exception e) {
            Log.e(logTag, "Sync status not saved: " + e.getMessage());
        }
    }

    /** Records a care-limit action (affordable_care_limit_results). */
    @Override
    public void logAction(Context context, int weekNumber, int storeNumber, int taskNumber, String action, String message) {
        ContentValues values = new ContentValues();
        values.put("open_tstamp", System.currentTimeMillis());
        values.put("IRI_Week", weekNumber);
        values.put("store_number", storeNumber);
        values.put("task_number", taskNumber);
        values.put("device_id", DeviceUtil.getDeviceId(context));
        // The signed-in employee, or null when it cannot be read.
        values.put("emp_id", currentEmployee(context));
        values.put("action", action);
        values.put("message", message);
        values.put("transmitted", 0);
        try {
            // Inserted through the provider; a failure is only logged.
            context.getContentResolver().insert(CollectionProvider.insertAfforableCareLimitsUri, values);
        } catch (Exception e) {
            Log.e(logTag, "Care limit action not saved: " + e.getMessage());
        }
    }

    /** After an image log upload was accepted: the uploaded images' log rows (new_item_images_log) go. */
    @Override
    public void clearTaskData(Context context) {
        // Only rows already marked transmitted (transmitted_Flag 1) are removed.
        delete(collectionDb(), "new_item_images_log", "transmitted_Flag = 1");
    }

    @Override
    public void deleteFiles(File path, boolean flag) {
        // Same as deleteRecursively.
        deleteRecursively(path, flag);
    }

    /** Deletes a file or a folder with all it holds; with flag false a folder itself stays. */
    @Override
    public void deleteRecursively(File path, boolean flag) {
        // A null path or one that does not exist is ignored.
        if (path == null || !path.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so only folders recurse.
        File[] children = path.listFiles();
        if (children != null) {
            for (File child : children) {
                // Contents are always deleted, even when flag keeps the folder itself.
                deleteRecursively(child, true);
            }
        }
        // A plain file is always deleted, a folder only when flag is true. deleteRecursively(dir,
        // false) empties dir and keeps it.
        if (flag || !path.isDirectory()) {
            if (!path.delete()) {
                // A failed delete is logged as a warning, not thrown.
                Log.w(logTag, "Not deleted: " + path);
            }
        }
    }

    /** Index on the shelf collection table IC00&lt;task&gt;. */
    @Override
    public void queryRecord(Context context, int taskNumber) {
        providerCall(context, CollectionProvider.createIndexShelfUri, String.valueOf(taskNumber));
    }

    // ------------------------------------------------------------------------------------------
    // Time sheet: Time_Tracking_Timesheet (A108 collection, A048 travel), TIME_ACTUAL, TIME_IDLE,
    // manual_timesheet (in-store entries), Timesheet_SignOff, Approved_Time_Info
    // ------------------------------------------------------------------------------------------

    private static final String COLLECTION_ACTIVITY = "A108";
    /**
     * Activity codes of the time-sheet rows: A108 for collecting, A048 for travel.
     */
    private static final String TRAVEL_ACTIVITY = "A048";

    /** The time-sheet day key of Collection_Date: "MM-dd-yyyy" + time of day. */
    private static String dayStamp(String date) {
        // Keeps the first ten characters (the day) and adds %, so LIKE matches any time on that
        // day; a shorter date is used whole before the %.
        return date.length() >= 10 ? date.substring(0, 10) + "%" : date + "%";
    }

    /** Minutes of one activity on a day (filter.date), all stores and tasks unless the filter names one. */
    private static long activityMinutes(String activity, ItemFilter filter) {
        // The SQL grows with each filter that is set, and the arguments are appended in the same
        // order as their placeholders.
        StringBuilder sql = new StringBuilder("SELECT SUM(Collection_Minutes) FROM Time_Tracking_Timesheet"
                + " WHERE Activity_Code = ? AND Emp_ID = ?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(activity);
        // employeeId wins, userId is the fallback.
        args.add(first(filter.employeeId, filter.userId));
        // A null or empty date means every day.
        if (filter.date != null && filter.date.length() > 0) {
            sql.append(" AND Collection_Date LIKE ?");
            args.add(dayStamp(filter.date));
        }
        // Zero store, task or week numbers mean no filter on that column.
        if (filter.storeNumber != 0) {
            sql.append(" AND Store_Number = ?");
            args.add(String.valueOf(filter.storeNumber));
        }
        if (filter.taskNumber != 0) {
            sql.append(" AND Task_Number = ?");
            args.add(String.valueOf(filter.taskNumber));
        }
        if (filter.weekNumber != 0) {
            sql.append(" AND IRI_Week = ?");
            args.add(String.valueOf(filter.weekNumber));
        }
        // SUM is NULL with no rows, which reads as 0 minutes.
        return queryLong(collectionDb(), sql.toString(), args.toArray(new String[0]));
    }

    /** Hours collected (A108) on the filter's day. */
    @Override
    public double getValueOrZero(Context contextArg, ItemFilter filter) {
        // Minutes to hours: 90 minutes give 1.5.
        return activityMinutes(COLLECTION_ACTIVITY, filter) / 60.0;
    }

    /** Minutes of travel (A048) on the filter's day. */
    @Override
    public int getTravelTime(Context contextArg, ItemFilter filter) {
        // The long sum is narrowed to int.
        return (int) activityMinutes(TRAVEL_ACTIVITY, filter);
    }

    /** Hours collected for a task on the filter's day, with the pay type counts ("type:count_...") as unit. */
    @Override
    public Measure getLatestValue(Context contextArg, ItemFilter filter) {
        // The newest Pay_Type_Count among the task's collection rows that day, or null when there
        // is none.
        String payTypes = queryString(collectionDb(), "SELECT Pay_Type_Count FROM Time_Tracking_Timesheet"
                + " WHERE Activity_Code = ? AND Emp_ID = ? AND Store_Number = ? AND Task_Number = ? AND Collection_Date LIKE ?"
                + " AND Pay_Type_Count IS NOT NULL ORDER BY Last_Updated_Date DESC", COLLECTION_ACTIVITY,
                first(filter.employeeId, filter.userId), String.valueOf(filter.storeNumber),
                String.valueOf(filter.taskNumber), dayStamp(String.valueOf(filter.date)));
        // The unit is "" without pay type counts; the hours come from getValueOrZero with the same
        // filter.
        return new Measure(getValueOrZero(contextArg, filter), payTypes == null ? "" : payTypes);
    }

    /** Collected minutes of an activity (args: week, employee, task, store, activity, date). */
    @Override
    public long getDurationMinutes(Context context, String[] args) {
        // args[5] is a date whose day part becomes the LIKE pattern; the other five bind in the
        // order shown.
        return queryLong(collectionDb(), "SELECT SUM(Collection_Minutes) FROM Time_Tracking_Timesheet WHERE IRI_Week = ?"
                + " AND Emp_ID = ? AND Task_Number = ? AND Store_Number = ? AND Activity_Code = ?"
                + " AND Collection_Date LIKE ?", args[0], args[1], args[2], args[3], args[4], dayStamp(args[5]));
    }

    /** Opening a task starts today's collection row (A108) for it. */
    @Override
    public void addMissingTimeRows(TaskInfo taskInfo, String date, String deviceId) {
        SQLiteDatabase db = collectionDb();
        // One A108 row per task and day: if one exists already, nothing is added.
        if (queryInt(db, "SELECT COUNT(*) FROM Time_Tracking_Timesheet WHERE " + TASK_KEY
                + " AND Activity_Code = ? AND Collection_Date LIKE ?", taskKey(taskInfo, COLLECTION_ACTIVITY, dayStamp(date))) > 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("IRI_Week", toInt(week(taskInfo)));
        values.put("Emp_ID", employee(taskInfo));
        values.put("Store_Number", toInt(store(taskInfo)));
        values.put("Task_Number", toInt(task(taskInfo)));
        values.put("Activity_Code", COLLECTION_ACTIVITY);
        values.put("Time_Code", "TW");
        values.put("Last_Updated_Date", System.currentTimeMillis());
        // The stored value is the given day plus the current clock time, so dayStamp's
        // ten-character prefix finds the row again.
        values.put("Collection_Date", date + " " + new SimpleDateFormat("hh:mm:ss aa", Locale.US).format(new Date()));
        // New rows start at 0 minutes and unsent.
        values.put("Collection_Minutes", 0);
        values.put("Transmitted", 0);
        values.put("TimeStamp", System.currentTimeMillis());
        insert(db, "Time_Tracking_Timesheet", values);
    }

    /** The time-sheet (Time_Tracking_Timesheet) table. */
    @Override
    public void refreshData(Context context) {
        createTimesheetTable(context);
    }

    /**
     * Brings the time sheet up to the time measured while collecting: each day of TIME_ACTUAL
     * of the employee (of the task alone when opened from a task) sets that day's A108 minutes.
     */
    @Override
    public void updateTaskState(Context context, TaskInfo taskInfo, boolean fromTask) {
        SQLiteDatabase db = collectionDb();
        // Both tables must exist, or nothing is done.
        if (!hasTable(db, "TIME_ACTUAL") || !hasTable(db, "Time_Tracking_Timesheet")) {
            return;
        }
        // TIME_ACTUAL minutes are summed per week, store, task and date; fromTask narrows this to
        // one task in one store.
        String sql = "SELECT IRI_Week, Store_Number, Task_Number, Collection_Date, SUM(Collection_Minutes) FROM TIME_ACTUAL"
                + " WHERE Emp_ID = ?" + (fromTask ? " AND Task_Number = ? AND Store_Number = ?" : "")
                + " GROUP BY IRI_Week, Store_Number, Task_Number, Collection_Date";
        Cursor cursor = fromTask ? rawQuery(db, sql, employee(taskInfo), task(taskInfo), store(taskInfo))
                : rawQuery(db, sql, employee(taskInfo));
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // A throwaway TaskInfo carries each group's key into addMissingTimeRows and into
                // the update.
                TaskInfo day = new TaskInfo();
                day.employeeId = employee(taskInfo);
                day.weekNumber = cursor.getString(0);
                day.storeNumber = cursor.getString(1);
                day.taskNumber = cursor.getString(2);
                String date = cursor.getString(3);
                int minutes = cursor.getInt(4);
                // Makes sure the day's A108 row exists before its minutes are set.
                addMissingTimeRows(day, date, DeviceUtil.getDeviceId(context));
                ContentValues values = new ContentValues();
                values.put("Collection_Minutes", minutes);
                // Collection_Minutes and Collected_min both take the measured total.
                values.put("Collected_min", minutes);
                values.put("Last_Updated_Date", System.currentTimeMillis());
                values.put("Transmitted", 0);
                // Collection_Minutes <> ? leaves rows that already hold the total alone, so their
                // Transmitted flag is not reset and they are not sent again.
                update(db, "Time_Tracking_Timesheet", values, TASK_KEY + " AND Activity_Code = ? AND Collection_Date LIKE ?"
                        + " AND Collection_Minutes <> ?", taskKey(day, COLLECTION_ACTIVITY, dayStamp(date), String.valueOf(minutes)));
            }
        } finally {
            cursor.close();
        }
    }

    /** Saves the edited days of the weekly time sheet (one ItemFilter per store and day). */
    @Override
    public void updateTimesheet(Context context, ArrayList<ItemFilter> itemFilters) {
        // A null list saves nothing.
        if (itemFilters == null) {
            return;
        }
        SQLiteDatabase db = collectionDb();
        for (ItemFilter entry : itemFilters) {
            // entryType 1 means travel; any other value means collection.
            String activity = entry.entryType == 1 ? TRAVEL_ACTIVITY : COLLECTION_ACTIVITY;
            ContentValues values = new ContentValues();
            // Hours are converted to whole minutes with rounding: 1.25 h gives 75, 0.33 h gives
            // 20.
            values.put("Collection_Minutes", (int) Math.round(entry.hours * 60));
            values.put("Last_Updated_Date", System.currentTimeMillis());
            values.put("Transmitted", 0);
            // Time_Code changes only when a pay code is given.
            if (entry.payCode != null) {
                values.put("Time_Code", entry.payCode);
            }
            // taskNumber 0 leaves the task out of the match, so the entry updates the rows of
            // every task in that store on that day.
            String where = "Emp_ID = ? AND Store_Number = ? AND Activity_Code = ? AND Collection_Date LIKE ?"
                    + (entry.taskNumber != 0 ? " AND Task_Number = ?" : "");
            // The employee used both for matching and for a new row.
            String employeeId = first(entry.employeeId, entry.userId);
            String[] args = entry.taskNumber != 0
                    ? new String[]{employeeId, String.valueOf(entry.storeNumber), activity, dayStamp(String.valueOf(entry.date)),
                    String.valueOf(entry.taskNumber)}
                    : new String[]{employeeId, String.valueOf(entry.storeNumber), activity, dayStamp(String.valueOf(entry.date))};
            // When no row was updated, a new row is inserted with the entry's own date text as
            // Collection_Date.
            if (update(db, "Time_Tracking_Timesheet", values, where, args) == 0) {
                values.put("IRI_Week", entry.weekNumber);
                values.put("Emp_ID", employeeId);
                values.put("Store_Number", entry.storeNumber);
                values.put("Task_Number", entry.taskNumber);
                values.put("Activity_Code", activity);
                values.put("Collection_Date", entry.date);
                values.put("TimeStamp", System.currentTimeMillis());
                insert(db, "Time_Tracking_Timesheet", values);
            }
        }
    }

    /** Whether the employee signed a time sheet on this device (Timesheet_SignOff; args: employee, device). */
    @Override
    public boolean hasRows(Context context, String[] whereArgs) {
        Cursor cursor = provider(context, CollectionProvider.readTimeSheetSignoffUri, whereArgs);
        try {
            // True when the provider returns at least one row.
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** A first time-sheet signature (Timesheet_SignOff). */
    @Override
    public void insertTimesheet(Context contextArg, ContentValues values) {
        try {
            contextArg.getContentResolver().insert(CollectionProvider.insertTimeSheetSignoffUri, values);
        } catch (Exception e) {
            Log.e(logTag, "Time sheet signature not saved: " + e.getMessage());
        }
    }

    /** A new signature time for the employee and device (args: time, employee, device), sent again. */
    @Override
    public int markTransmitted(Context context, String[] whereArgs) {
        ContentValues values = new ContentValues();
        // whereArgs[0] is the new signature time; 1 and 2 are the employee and the device.
        values.put("Time_Stamp", whereArgs[0]);
        values.put("Transmitted", 0);
        try {
            return context.getContentResolver().update(CollectionProvider.updateTimeSheetSignoffUri, values,
                    "Emp_ID = ? AND Device_ID = ?", new String[]{whereArgs[1], whereArgs[2]});
        } catch (Exception e) {
            Log.e(logTag, "Time sheet signature not updated: " + e.getMessage());
            return 0;
        }
    }

    /** A new in-store time sheet entry (manual_timesheet). */
    @Override
    public void insertCollectionValues(Context contextArg, ContentValues values) {
        try {
            contextArg.getContentResolver().insert(CollectionProvider.insertInstoreTimeSheetUri, values);
        } catch (Exception e) {
            Log.e(logTag, "Time sheet entry not saved: " + e.getMessage());
        }
    }

    /**
     * Changes an in-store entry (manual_timesheet, by its created time); a deleted entry is kept
     * inactive so the deletion is sent. Returns the rows changed.
     */
    @Override
    public int updateTaskRecord(Context contextArg, ContentValues values, boolean delete) {
        // Works on a copy, so the caller's values stay as they were.
        ContentValues changed = new ContentValues(values);
        changed.put("modified_date_time", System.currentTimeMillis());
        // A null transmitted_date_time marks the entry as unsent.
        changed.putNull("transmitted_date_time");
        if (delete) {
            // Deletion is soft: Active 0 keeps the row so the deletion can be sent.
            changed.put("Active", 0);
        }
        // The entry is found by what the caller gives: its creation time, else its start time (and the employee when given).
        String column = values.containsKey("created_date_time") ? "created_date_time" : "start_date_time";
        String employeeId = values.getAsString("emp_id");
        String selection = column + " = ?" + (employeeId != null ? " AND emp_id = ?" : "");
        // The arguments follow the selection: the key column's value, then the employee when one
        // is given.
        String[] args = employeeId != null ? new String[]{values.getAsString(column), employeeId} : new String[]{values.getAsString(column)};
        try {
            return contextArg.getContentResolver().update(CollectionProvider.updateInstoreTimeSheetUri, changed, selection, args);
        } catch (Exception e) {
            Log.e(logTag, "Time sheet entry not updated: " + e.getMessage());
            return 0;
        }
    }

    /** The active in-store entries of the employee on this device from a week on, newest first. */
    @Override
    public Cursor queryRecordCursor(Context context, int weekNumber, String employeeId, String deviceId) {
        // Rows from that week on, newest start first; inactive rows are hidden.
        return rawQuery(collectionDb(), "SELECT * FROM manual_timesheet WHERE iri_week >= ? AND emp_id = ?"
                + " AND Device_id = ? AND Active = 1 ORDER BY start_date_time DESC", String.valueOf(weekNumber),
                employeeId, deviceId);
    }

    /** An in-store entry of the employee already covers the time (an entry to be changed, not added). */
    @Override
    public boolean hasActiveEvent(Context context, TaskInfo taskInfo, long startTime) {
        // An entry covers the time when it started at or before it and ends at or after it, or is
        // still open (end -1).
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM manual_timesheet WHERE emp_id = ? AND Active = 1"
                + " AND start_date_time <= ? AND (end_date_time >= ? OR end_date_time = -1)", employee(taskInfo),
                String.valueOf(startTime), String.valueOf(startTime)) > 0;
    }

    // The time entry checks of NewTimeEntryFragment / TimeSheetEditFragment (through TimeSheetManager): the
    // employee's other active entries (created_date_time <> the edited entry's, -1 for a new one); end -1 = open.
    private static final String OTHER_ENTRIES = "SELECT COUNT(*) FROM manual_timesheet WHERE emp_id = ? AND Active = 1"
            + " AND created_date_time IS NOT ?";

    /** The time lies inside another entry of the employee. */
    @Override
    public boolean hasCollectionRecord(Context context, TaskInfo taskInfo, long time, long excludedCreated) {
        // Strictly inside: another entry from 100 to 200 contains 150 but not 100 or 200. IS NOT ?
        // also counts rows whose created time is NULL as other entries.
        return queryInt(collectionDb(), OTHER_ENTRIES + " AND start_date_time < ? AND (end_date_time > ? OR end_date_time = -1)",
                employee(taskInfo), String.valueOf(excludedCreated), String.valueOf(time), String.valueOf(time)) > 0;
    }

    /** An open entry (end -1) that is not the latest: another entry of the employee starts after it. */
    @Override
    public boolean isActivityOutdated(Context context, TaskInfo taskInfo, long startTime, long endTime, long excludedCreated) {
        // Only an open entry (end -1) can be outdated; a closed one returns false without a query.
        return endTime == -1 && queryInt(collectionDb(), OTHER_ENTRIES + " AND start_date_time > ?", employee(taskInfo),
                String.valueOf(excludedCreated), String.valueOf(startTime)) > 0;
    }

    @Override
    public boolean isTimesheetUpdateRequired(Context context, TaskInfo taskInfo, long startTime, long endTime, long excludedCreated) {
        // Same answer as isActivityOutdated.
        return isActivityOutdated(context, taskInfo, startTime, endTime, excludedCreated);
    }

    /** The period is free: no other entry of the employee overlaps it. */
    @Override
    public boolean isTimesheetPending(Context context, TaskInfo taskInfo, long startTime, long endTime, long excludedCreated) {
        // Overlap means other start < end and other end > start, and an open new entry uses
        // Long.MAX_VALUE as its end. An entry from 100 to 200 next to one from 200 to 300 does not
        // overlap, so the period is free.
        return queryInt(collectionDb(), OTHER_ENTRIES + " AND start_date_time < ? AND (end_date_time > ? OR end_date_time = -1)",
                employee(taskInfo), String.valueOf(excludedCreated), String.valueOf(endTime == -1 ? Long.MAX_VALUE : endTime),
                String.valueOf(startTime)) == 0;
    }

    /** Time-sheet rows of a task day changed after sending are sent again (collectionTimeTracker). */
    @Override
    public void resetTransmitted(Context context, TaskInfo taskInfo) {
        ContentValues values = new ContentValues();
        values.put("Transmitted", 0);
        // The TaskInfo fields are used as day = week, userId = employee, taskCode = store and
        // projectId = task.
        update(collectionDb(), "Time_Tracking_Timesheet", values, "IRI_Week = ? AND Emp_ID = ? AND Store_Number = ?"
                + " AND Task_Number = ?", taskInfo.day, taskInfo.userId, taskInfo.taskCode, taskInfo.projectId);
    }

    /** After idle time of a task day was recorded (TIME_IDLE), the day's time-sheet row is sent again. */
    @Override
    public void saveEmployeeParams(Context context, TaskInfo taskInfo, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("Last_Updated_Date", System.currentTimeMillis());
        // With flag false only Last_Updated_Date changes, and the row is not marked for sending.
        if (flag) {
            values.put("Transmitted", 0);
        }
        // Matches today's A108 row; the week and employee fall back to weekIndex and employeeId.
        update(collectionDb(), "Time_Tracking_Timesheet", values, "IRI_Week = ? AND Emp_ID = ? AND Store_Number = ?"
                + " AND Task_Number = ? AND Activity_Code = ? AND Collection_Date LIKE ?",
                first(taskInfo.day, taskInfo.weekIndex), first(taskInfo.userId, taskInfo.employeeId), taskInfo.taskCode,
                taskInfo.projectId, COLLECTION_ACTIVITY, dayStamp(today()));
    }

    /** The task's idle time limit (task_master.idle_time; args[0]: task), 0 when not set. */
    @Override
    public int countRecords(Context contextArg, String[] args) {
        // Only args[0] is read; 0 when the task has no idle limit.
        return queryInt(taskDb(), "SELECT idle_time FROM task_master WHERE task_number = ?", args[0]);
    }

    /** Time data of weeks before the last four goes (collection database time tables). */
    @Override
    public boolean purgeOldTimeData(Context context) {
        SQLiteDatabase db = collectionDb();
        if (db == null) {
            return false;
        }
        // Weeks below the current one minus 4 are removed: at week 50, week 45 and older go and
        // weeks 46 to 50 stay.
        String oldest = String.valueOf(WeekCalendar.countWeeks(Calendar.getInstance()) - 4);
        for (String table : new String[]{"Time_Tracking_Timesheet", "TIME_ACTUAL", "TIME_IDLE", "Approved_Time_Info", "EVENTS"}) {
            // delete skips tables that do not exist.
            delete(db, table, "IRI_Week < ?", oldest);
        }
        // These two tables use lower-case week columns.
        delete(db, "manual_timesheet", "iri_week < ?", oldest);
        delete(db, "timetracking_notification", "iri_week < ?", oldest);
        return true;
    }

    @Override
    public ArrayList<ActivityItem> getActivities(Context contextArg) {
        ArrayList<ActivityItem> items = new ArrayList<ActivityItem>();
        // CAST sorts the ids as numbers, so 10 comes after 9 instead of after 1.
        Cursor cursor = rawQuery(taskDb(), "SELECT Timecode_Id, Activity_Code, Timecode_Description FROM TIME_CODE"
                + " ORDER BY CAST(Timecode_Id AS INTEGER)");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ActivityItem item = new ActivityItem();
                    item.id = cursor.getString(0);
                    item.code = cursor.getString(1);
                    item.name = cursor.getString(2);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    private static double approvedHours(String code, int weekNumber, String employeeId) {
        // Sum of TIME for the code, 0 when there is none.
        return queryDouble(collectionDb(), "SELECT SUM(TIME) FROM Approved_Time_Info WHERE Code = ? AND IRI_Week = ?"
                + " AND Emp_ID = ?", code, String.valueOf(weekNumber), employeeId);
    }

    private static double inStoreMinutes(String activity, int weekNumber, String employeeId) {
        // Only active entries count.
        return queryDouble(collectionDb(), "SELECT SUM(activity_time_in_minutes) FROM manual_timesheet WHERE activity = ?"
                + " AND iri_week = ? AND emp_id = ? AND Active = 1", activity, String.valueOf(weekNumber), employeeId);
    }

    /**
     * The week's minutes for the summary screens: the times the office approved (Approved_Time_Info
     * by code) and the in-store time sheet's activities.
     */
    @Override
    public TimeSummary getTimeSummary(Context context, int weekNumber, String employeeId) {
        TimeSummary summary = new TimeSummary();
        summary.calculatedTime = approvedHours("TW", weekNumber, employeeId);
        summary.travelTime = approvedHours("TR", weekNumber, employeeId);
        // fmApprovedTime adds the OR and FR codes.
        summary.fmApprovedTime = approvedHours("OR", weekNumber, employeeId) + approvedHours("FR", weekNumber, employeeId);
        summary.idleTime = approvedHours("ID", weekNumber, employeeId);
        summary.sickTime = approvedHours("SK", weekNumber, employeeId);
        summary.breakTime = approvedHours("BR", weekNumber, employeeId);
        // Truncated to int.
        summary.accruedTime = (int) approvedHours("AST", weekNumber, employeeId);
        summary.adminTime = approvedHours("AD", weekNumber, employeeId);
        // guaranteedTime adds the GT and FT codes.
        summary.guaranteedTime = approvedHours("GT", weekNumber, employeeId) + approvedHours("FT", weekNumber, employeeId);
        summary.qualityTime = approvedHours("QT", weekNumber, employeeId);
        summary.btTime = inStoreMinutes("BR", weekNumber, employeeId);
        summary.maTime = inStoreMinutes("ML", weekNumber, employeeId);
        summary.ctTime = inStoreMinutes("TW", weekNumber, employeeId);
        summary.oaTime = inStoreMinutes("OR", weekNumber, employeeId);
        // Every activity other than BR, ML, TW and OR goes into miscTime.
        summary.miscTime = queryDouble(collectionDb(), "SELECT SUM(activity_time_in_minutes) FROM manual_timesheet"
                + " WHERE activity NOT IN ('BR', 'ML', 'TW', 'OR') AND iri_week = ? AND emp_id = ? AND Active = 1",
                String.valueOf(weekNumber), employeeId);
        // The five in-store totals are added and truncated: 30 + 45.5 + 120 + 0 + 10 gives 205.
        summary.hours = (int) (summary.btTime + summary.maTime + summary.ctTime + summary.oaTime + summary.miscTime);
        return summary;
    }

    private static long eventMinutes(String statuses, int weekNumber, String employeeId) {
        // statuses is pasted into the SQL as a literal list, and only rows ending after they start
        // count. Milliseconds become whole minutes by integer division, so 150000 ms gives 2.
        return queryLong(collectionDb(), "SELECT SUM(End_Time - Start_Time) FROM EVENTS WHERE IRI_Week = ? AND Emp_ID = ?"
                + " AND Task_Event_Status IN (" + statuses + ") AND End_Time > Start_Time", String.valueOf(weekNumber),
                employeeId) / 60000;
    }

    /** The week's minutes on the device, for the care limits. */
    @Override
    public TimeSummary getTimeSummary2(Context context, int weekNumber, String employeeId) {
        TimeSummary summary = new TimeSummary();
        String week = String.valueOf(weekNumber);
        // A108 minutes of the week.
        summary.workedMinutes = queryInt(collectionDb(), "SELECT SUM(Collection_Minutes) FROM Time_Tracking_Timesheet"
                + " WHERE Activity_Code = ? AND IRI_Week = ? AND Emp_ID = ?", COLLECTION_ACTIVITY, week, employeeId);
        // A048 minutes of the week.
        summary.travelMinutes = queryInt(collectionDb(), "SELECT SUM(Collection_Minutes) FROM Time_Tracking_Timesheet"
                + " WHERE Activity_Code = ? AND IRI_Week = ? AND Emp_ID = ?", TRAVEL_ACTIVITY, week, employeeId);
        summary.idleMinutes = queryInt(collectionDb(), "SELECT SUM(Collection_Minutes) FROM TIME_IDLE WHERE IRI_Week = ?"
                + " AND Emp_ID = ?", week, employeeId);
        // HLP and HLX events are added together.
        summary.helpMinutes = (int) eventMinutes("'HLP', 'HLX'", weekNumber, employeeId);
        summary.qcMinutes = (int) eventMinutes("'QCX'", weekNumber, employeeId);
        summary.collectionMinutes = queryInt(collectionDb(), "SELECT SUM(activity_time_in_minutes) FROM manual_timesheet"
                + " WHERE iri_week = ? AND emp_id = ? AND Active = 1", week, employeeId);
        // Approved hours other than TW, TR and ID, as minutes rounded: 1.5 h gives 90.
        summary.accruedMinutes = (int) Math.round(60 * queryDouble(collectionDb(), "SELECT SUM(TIME) FROM Approved_Time_Info"
                + " WHERE IRI_Week = ? AND Emp_ID = ? AND Code NOT IN ('TW', 'TR', 'ID')", week, employeeId));
        return summary;
    }

    // ------------------------------------------------------------------------------------------
    // Display collection (IC008000: one row per UPC of a display, Standard = display number,
    // Standard 999999 = the placeholder of a display without UPCs) and its QC (QC008000)
    // ------------------------------------------------------------------------------------------

    private static final String DISPLAY_TABLE = "IC008000";
    /**
     * Standard value of a display's placeholder row; it is left out of every count of displays and
     * UPCs.
     */
    private static final String PLACEHOLDER = "999999";

    /** The name of a display question's option (task 8000, question type), "NA" for -1 (nothing asked). */
    private String optionName(int questionType, int code) {
        // Question of task 8000 of the given type; the option queries run again on each call.
        Bounds question = new Bounds();
        question.id = 8000;
        question.questionType = questionType;
        int index = getBaseValues(null, question).indexOf(code);
        // -1 gives NA, and a code that is not among the options shows as its number.
        return code == -1 ? "NA" : index < 0 ? String.valueOf(code) : getVariableItems(null, question).get(index);
    }

    /** One IC008000 row as the report screens read it. */
    private UPCCollectionInfo toUpcInfo(Cursor c) {
        UPCCollectionInfo info = new UPCCollectionInfo();
        // Columns are found by name, so the column order of SELECT * does not matter.
        info.week = c.getInt(c.getColumnIndex("IRI_Week"));
        info.employeeId = c.getString(c.getColumnIndex("Emp_ID"));
        info.deviceId = c.getString(c.getColumnIndex("Device_ID"));
        info.storeNumber = c.getInt(c.getColumnIndex("Store_Number"));
        info.timestamp = c.getLong(c.getColumnIndex("Time_Stamp"));
        info.displayLocation = c.getInt(c.getColumnIndex("Display_Location"));
        info.standard = c.getInt(c.getColumnIndex("Standard"));
        info.upc = c.getString(c.getColumnIndex("UPC_Number"));
        info.dips = c.getInt(c.getColumnIndex("Dips"));
        info.displayInventory = c.getInt(c.getColumnIndex("Inventory"));
        info.voidCount = c.getInt(c.getColumnIndex("Void"));
        info.facings = c.getInt(c.getColumnIndex("Facings"));
        info.unitsDeep = c.getInt(c.getColumnIndex("Units_Deep"));
        info.unitsHigh = c.getInt(c.getColumnIndex("Units_High"));
        // Narrowed to byte: values from -128 to 127 stay, larger ones wrap, so 200 becomes -56.
        byte type = (byte) c.getInt(c.getColumnIndex("Display_Type"));
        info.location = type;
        info.displayTypeName = optionName(8, type);
        byte department = (byte) c.getInt(c.getColumnIndex("Department_Type"));
        info.subLocation = department;
        info.popPresent = c.getInt(c.getColumnIndex("POP_Present"));
        // Three option lookups per row, each of which runs the answer queries.
        info.popPresentName = optionName(9, info.popPresent);
        info.popDetail = c.getString(c.getColumnIndex("POP_Detail"));
        // A non-numeric POP detail gives code 0.
        info.popDetailCode = toInt(info.popDetail);
        info.perimeterValue = c.getInt(c.getColumnIndex("Perimeter_Breakout"));
        info.perimeterName = optionName(10, info.perimeterValue);
        info.upcDescription = upcDescription(info.upc);
        return info;
    }

    private static String upcDescription(String upc) {
        SQLiteDatabase dictDb = DatabaseManager.getInstance().getDictDb();
        // null for a null UPC or when there is no UPCDATA table.
        if (upc == null || !hasTable(dictDb, "UPCDATA")) {
            return null;
        }
        return queryString(dictDb, "SELECT Description FROM UPCDATA WHERE UPC_Number = ?", upc);
    }

    private static ContentValues displayRow(int week, String employee, int store, String device, long time, String method) {
        // Columns common to every IC008000 row; Transmitted starts at 0.
        ContentValues values = new ContentValues();
        values.put("IRI_Week", week);
        values.put("Emp_ID", employee);
        values.put("Store_Number", store);
        values.put("Device_ID", device);
        values.put("Time_Stamp", time);
        values.put("Collection_Method", method);
        values.put("Transmitted", 0);
        return values;
    }

    /** The values of a display record written through the report screens' fields. */
    private static ContentValues reportValues(ShelfSyncState state) {
        ContentValues values = new ContentValues();
        values.put("Display_Location", state.displayLocation);
        values.put("Standard", state.reportStandard);
        values.put("UPC_Number", state.reportUpc);
        values.put("Dips", state.reportDips);
        values.put("Inventory", state.reportDisplayInventory);
        values.put("Void", state.reportVoidCount);
        values.put("Facings", state.reportFacings);
        values.put("Units_Deep", state.reportUnitsDeep);
        values.put("Units_High", state.reportUnitsHigh);
        // A null attribute is stored as -1.
        values.put("Display_Type", state.displayType == null ? -1 : state.displayType);
        values.put("Department_Type", state.departmentType == null ? -1 : state.departmentType);
        // The code is stored as text.
        values.put("POP_Detail", String.valueOf(state.popDetailCode));
        values.put("Perimeter_Breakout", state.reportPerimeterValue);
        values.put("Transmitted", 0);
        return values;
    }

    /** A scanned UPC of the display being collected. */
    @Override
    public void insertObservation(Context context, ShelfSyncState state) {
        ContentValues values = displayRow(state.week, state.employeeId, state.storeNumber,
                first(state.deviceId, DeviceUtil.getDeviceId(context)),
                state.timestamp > 0 ? state.timestamp : System.currentTimeMillis(), state.entryType);
        values.put("Display_Location", state.locationCode);
        values.put("Standard", state.standard);
        values.put("UPC_Number", state.upc);
        values.put("Dips", state.dips);
        values.put("Inventory", state.displayInventory);
        values.put("Void", state.voidCount);
        values.put("Facings", state.facings);
        values.put("Units_Deep", state.unitsDeep);
        values.put("Units_High", state.unitsHigh);
        values.put("Display_Type", state.primaryAttribute == null ? -1 : state.primaryAttribute);
        values.put("Department_Type", state.secondaryAttribute == null ? -1 : state.secondaryAttribute);
        // quantity fills POP_Present.
        values.put("POP_Present", state.quantity);
        values.put("POP_Detail", "-1"); // none collected here; the reports read the detail as text
        values.put("Perimeter_Breakout", state.perimeterValue);
        insert(collectionDb(), DISPLAY_TABLE, values);
    }

    /** A display record of the report screens (a new display's placeholder row). */
    @Override
    public void saveStoreSetup(Context ctx, ShelfSyncState state) {
        ContentValues values = displayRow(state.reportWeek, state.reportEmployeeId, state.reportStoreNumber, state.reportDeviceId,
                state.reportTimestamp, state.collectionMethod);
        values.putAll(reportValues(state));
        insert(collectionDb(), DISPLAY_TABLE, values);
    }

    /** An edited UPC row (found by its time stamp) takes the edited values. */
    @Override
    public void saveEditedCollection(Context context, ShelfSyncState state, boolean changed) {
        // Nothing is written when the screen reports no change.
        if (!changed) {
            return;
        }
        ContentValues values = reportValues(state);
        // The key columns are removed, so only the measures change and Standard, UPC and location
        // stay as stored.
        values.remove("Standard");
        values.remove("UPC_Number");
        values.remove("Display_Location");
        // The row is found by time stamp and UPC alone, without week, employee or store.
        update(collectionDb(), DISPLAY_TABLE, values, "Time_Stamp = ? AND UPC_Number = ?",
                String.valueOf(state.reportTimestamp), state.reportUpc);
    }

    /** The perimeter location chosen for the UPC row of the time stamp. */
    @Override
    public void updatePerimeterBreakout(Context context, ShelfSyncState state, Long timestamp) {
        ContentValues values = new ContentValues();
        values.put("Perimeter_Breakout", state.reportPerimeterValue);
        values.put("Transmitted", 0);
        // Matched on time stamp, week and store; the employee is not part of the match.
        update(collectionDb(), DISPLAY_TABLE, values, "Time_Stamp = ? AND IRI_Week = ? AND Store_Number = ?",
                String.valueOf(timestamp), String.valueOf(state.reportWeek), String.valueOf(state.reportStoreNumber));
    }

    /** The QC result of the store's display collection (QC008000: one row per week, employee and store). */
    @Override
    public void upsertCollectionEvent(Context context, ShelfSyncState state) {
        ContentValues values = new ContentValues();
        values.put("IRI_Week", state.reportWeek);
        values.put("Emp_ID", state.reportEmployeeId);
        values.put("Store_Number", state.reportStoreNumber);
        values.put("Device_ID", state.reportDeviceId);
        values.put("Time_Stamp", state.reportTimestamp);
        values.put("Collection_Method", "K");
        values.put("Reason_Code", state.reasonCode);
        values.put("Transmitted", 0);
        SQLiteDatabase db = collectionDb();
        if (db != null) {
            try {
                // CONFLICT_REPLACE replaces a row that clashes on a unique constraint of QC008000;
                // without such a constraint, each call adds a row.
                db.insertWithOnConflict("QC008000", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e(logTag, "QC result not saved: " + e.getMessage());
            }
        }
    }

    @Override
    public int getQcReasonCode(Context context, TaskInfo taskInfo) {
        // The first matching row's reason, 0 when there is none.
        return queryInt(collectionDb(), "SELECT Reason_Code FROM QC008000 WHERE " + KEY, key(taskInfo));
    }

    /** Time of the last QC of the task (QC table). */
    @Override
    public long getQcTimeStamp(Context context, TaskInfo taskInfo) {
        // Display tasks, recognized by type or by task 8000, use QC008000; others use their own
        // QC00 table.
        String table = "DISPLAY".equalsIgnoreCase(taskType(taskInfo)) || "8000".equals(task(taskInfo)) ? "QC008000" : qcTable(taskInfo);
        // The CAST makes text time stamps compare as numbers.
        return queryLong(collectionDb(), "SELECT MAX(CAST(Time_Stamp AS INTEGER)) FROM " + quote(table) + " WHERE " + KEY,
                key(taskInfo));
    }

    /** Whether the display holds the UPC already (a second scan of it is dropped). */
    @Override
    public boolean isDisplayEmpty(Context ctx, TaskInfo taskInfo, int eventNumber, int locationCode, String upc) {
        // True when the UPC is already at that display and location.
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM " + DISPLAY_TABLE + " WHERE " + KEY
                + " AND Standard = ? AND Display_Location = ? AND UPC_Number = ?", key(taskInfo, String.valueOf(eventNumber),
                String.valueOf(locationCode), String.valueOf(upc))) > 0;
    }

    /** [number of displays, first display number], [0, 0] with none. */
    @Override
    public ArrayList<Integer> getStandardRange(Context context, TaskInfo taskInfo) {
        ArrayList<Integer> range = new ArrayList<Integer>();
        // Number of distinct displays, placeholder left out.
        range.add(queryInt(collectionDb(), "SELECT COUNT(DISTINCT Standard) FROM " + DISPLAY_TABLE + " WHERE " + KEY
                + " AND Standard <> " + PLACEHOLDER, key(taskInfo)));
        // The lowest display number; NULL with no displays becomes 0.
        range.add(queryInt(collectionDb(), "SELECT MIN(Standard) FROM " + DISPLAY_TABLE + " WHERE " + KEY
                + " AND Standard <> " + PLACEHOLDER, key(taskInfo)));
        return range;
    }

    /** The next (or with previous, the preceding) display number, 0 when there is none. */
    @Override
    public int findAdjacentStandard(Context context, TaskInfo taskInfo, int eventNumber, boolean previous) {
        // MIN above or MAX below the given number: with displays 1, 3 and 7, display 3 has 7 next
        // and 1 previous; no such display gives 0.
        return queryInt(collectionDb(), "SELECT " + (previous ? "MAX" : "MIN") + "(Standard) FROM " + DISPLAY_TABLE + " WHERE "
                + KEY + " AND Standard <> " + PLACEHOLDER + " AND Standard " + (previous ? "<" : ">") + " ?",
                key(taskInfo, String.valueOf(eventNumber)));
    }

    @Override
    public int getAdjacentStandard(Context context, TaskInfo taskInfo, int eventNumber, boolean previous) {
        return findAdjacentStandard(context, taskInfo, eventNumber, previous);
    }

    /** The UPC rows collected (displays' placeholders left out). */
    @Override
    public int countStandardRows(Context context, TaskInfo taskInfo) {
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM " + DISPLAY_TABLE + " WHERE " + KEY + " AND Standard <> "
                + PLACEHOLDER, key(taskInfo));
    }

    /** Collected UPCs the dictionary does not know. */
    private int unrecognized(Context context, TaskInfo taskInfo, String table, String type) {
        // For displays the placeholder is left out; other types count every row of the key.
        int total = queryInt(collectionDb(), "SELECT COUNT(*) FROM " + quote(table) + " WHERE " + KEY
                + ("DISPLAY".equals(type) ? " AND Standard <> " + PLACEHOLDER : ""), key(taskInfo));
        // The provider's first column is taken as the number of recognized UPCs.
        Cursor cursor = provider(context, CollectionProvider.displayUnrecognizedUpcUri, employee(taskInfo), store(taskInfo),
                task(taskInfo), week(taskInfo), type);
        int recognized = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    recognized = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        // Never below 0: 12 collected and 9 recognized give 3.
        return Math.max(0, total - recognized);
    }

    @Override
    public int getRemainingCount(Context context, TaskInfo taskInfo) {
        return unrecognized(context, taskInfo, DISPLAY_TABLE, "DISPLAY");
    }

    @Override
    public int getUnrecognizedCount(Context context, TaskInfo taskInfo) {
        return unrecognized(context, taskInfo, icTable(taskInfo), "SHELFPLS");
    }

    /**
     * Deletes display rows: args {"event", display, week, employee, store, type} removes a whole
     * display, any other {kind, time stamp} the one UPC row saved at that time.
     */
    @Override
    public void deleteRecords(Context context, String[] whereArgs) {
        // whereArgs[0] chooses between a whole display and a single row.
        if ("event".equals(whereArgs[0])) {
            // A whole display: its number, then week, employee and store.
            delete(collectionDb(), DISPLAY_TABLE, "Standard = ? AND IRI_Week = ? AND Emp_ID = ? AND Store_Number = ?",
                    whereArgs[1], whereArgs[2], whereArgs[3], whereArgs[4]);
        } else {
            // Matched by time stamp alone, across all weeks, employees and stores.
            delete(collectionDb(), DISPLAY_TABLE, "Time_Stamp = ?", whereArgs[1]);
        }
    }

    /** The display rows of the key as one SummaryResult per display (rank = display, count = location). */
    private ArrayList<SummaryResult> displays(TaskInfo taskInfo, String where, String... args) {
        LinkedHashMap<Integer, SummaryResult> results = new LinkedHashMap<Integer, SummaryResult>();
        // The extra condition comes after KEY, so its placeholders take the arguments after the
        // key values.
        Cursor cursor = rawQuery(collectionDb(), "SELECT * FROM " + DISPLAY_TABLE + " WHERE " + KEY + where
                + " ORDER BY Standard, Time_Stamp", key(taskInfo, args));
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    UPCCollectionInfo info = toUpcInfo(cursor);
                    // Rows are ordered by display, so each display's entry fills in order.
                    SummaryResult result = results.get(info.standard);
                    if (result == null) {
                        result = new SummaryResult();
                        result.rank = info.standard;
                        // count and locationCode take the location of the display's first row.
                        result.count = info.displayLocation;
                        result.locationCode = info.displayLocation;
                        result.upcCollectionInfos = new ArrayList<UPCCollectionInfo>();
                        result.items = result.upcCollectionInfos;
                        results.put(info.standard, result);
                    }
                    // Placeholder rows and the UPC 9999999 create the display's entry without
                    // adding an item, so a display without UPCs still appears, empty.
                    if (!PLACEHOLDER.equals(String.valueOf(info.standard)) && !"9999999".equals(info.upc)) {
                        result.upcCollectionInfos.add(info);
                    }
                    // selected becomes true when any row of the display sits at the shipper
                    // location; the shipper code is looked up for each row.
                    result.selected |= info.displayLocation == getCodeLength(null);
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<SummaryResult>(results.values());
    }

    private SummaryResult display(TaskInfo taskInfo, int eventNumber, boolean includeAlternate) {
        ArrayList<SummaryResult> found = displays(taskInfo, " AND Standard = ?", String.valueOf(eventNumber));
        SummaryResult result;
        // A display without rows gives an empty result that carries only its number.
        if (found.isEmpty()) {
            result = new SummaryResult();
            result.rank = eventNumber;
            result.upcCollectionInfos = new ArrayList<UPCCollectionInfo>();
            result.items = result.upcCollectionInfos;
        } else {
            result = found.get(0);
        }
        // includeAlternate carries the caller's flag.
        result.includeAlternate = includeAlternate;
        return result;
    }

    @Override
    public SummaryResult getCollectionInfo(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren) {
        return display(taskInfo, clientId, includeChildren);
    }

    @Override
    public SummaryResult computeSummary(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren) {
        return display(taskInfo, clientId, includeChildren);
    }

    @Override
    public SummaryResult getEventReport(Context ctx, TaskInfo taskInfo, int clientId, String stateCode, boolean includeChildren) {
        return display(taskInfo, clientId, includeChildren);
    }

    /** The displays at one display location. */
    @Override
    public ArrayList<SummaryResult> buildResultList(Context ctx, TaskInfo taskInfo, int itemNumber, boolean flag) {
        // itemNumber is the display location.
        return displays(taskInfo, " AND Display_Location = ?", String.valueOf(itemNumber));
    }

    /** All displays of the store with their UPCs. */
    @Override
    public ArrayList<SummaryResult> getCollectedItems(Context context, TaskInfo taskInfo, boolean flag) {
        return displays(taskInfo, "");
    }

    /** The displays grouped by display location (rank = location, count = displays there). */
    @Override
    public ArrayList<ShelfUpcGroup> groupUpcCollections(ArrayList<SummaryResult> items) {
        LinkedHashMap<Integer, ShelfUpcGroup> groups = new LinkedHashMap<Integer, ShelfUpcGroup>();
        for (SummaryResult item : items) {
            // Displays are grouped by the location held in count.
            ShelfUpcGroup group = groups.get(item.count);
            if (group == null) {
                group = new ShelfUpcGroup();
                group.rank = item.count;
                group.upcCollectionInfos = new ArrayList<UPCCollectionInfo>();
                groups.put(item.count, group);
            }
            // count becomes the number of displays at the location, and their UPCs are pooled.
            group.count++;
            group.upcCollectionInfos.addAll(item.upcCollectionInfos);
        }
        ArrayList<ShelfUpcGroup> list = new ArrayList<ShelfUpcGroup>(groups.values());
        Collections.sort(list, new java.util.Comparator<ShelfUpcGroup>() {
            @Override
            public int compare(ShelfUpcGroup a, ShelfUpcGroup b) {
                // Ascending by location code.
                return Integer.compare(a.rank, b.rank);
            }
        });
        return list;
    }

    /** The chosen UPC rows (by time stamp) move to another display (standard), count and location. */
    @Override
    public void setDisplayLocation(Context contextArg, TaskInfo taskInfoArg, ArrayList<String> upcs, ArrayList<String> timestamps,
                                   int standard, int count, int shipper) {
        for (int i = 0; i < timestamps.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("Standard", standard);
            values.put("Display_Location", count);
            values.put("Transmitted", 0);
            // Each time stamp is paired with the UPC at the same index; a missing UPC becomes "".
            update(collectionDb(), DISPLAY_TABLE, values, KEY + " AND Time_Stamp = ? AND UPC_Number = ?",
                    key(taskInfoArg, timestamps.get(i), i < upcs.size() ? upcs.get(i) : ""));
        }
    }

    /**
     * A display moves to another location; a display at the shipper location keeps the shipper
     * code on its shipper rows when currentShipper is given.
     */
    @Override
    public void updateDisplayLocation(Context context, TaskInfo taskInfo, int standard, int shipper, int currentShipper, int location) {
        ContentValues values = new ContentValues();
        values.put("Display_Location", shipper);
        values.put("Transmitted", 0);
        // -1 means no shipper code to keep; otherwise rows already at currentShipper keep their
        // location.
        if (currentShipper != -1) {
            update(collectionDb(), DISPLAY_TABLE, values, KEY + " AND Standard = ? AND Display_Location <> ?",
                    key(taskInfo, String.valueOf(standard), String.valueOf(currentShipper)));
        } else {
            update(collectionDb(), DISPLAY_TABLE, values, KEY + " AND Standard = ?", key(taskInfo, String.valueOf(standard)));
        }
    }

    /** The display rows are sent again after an edit (Transmitted = 0). */
    @Override
    public void refreshCollectionSummary(Context context, TaskInfo taskInfo) {
        ContentValues values = new ContentValues();
        values.put("Transmitted", 0);
        update(collectionDb(), "Task_Sign_Off", values, TASK_KEY, taskKey(taskInfo));
    }

    /** The task's collection time stamp follows an edit (collectionTimeTracker). */
    @Override
    public void refreshCollectionTotals(Context context, TaskInfo taskInfo) {
        ensureTaskRecord(context, taskInfo);
    }

    /**
     * QC of the display collection, one row per week (key 0 = the task's week, 1 and 2 = the two
     * weeks before): per display location a RangeBox (left = location, top = UPCs, right =
     * displays, bottom = unique UPCs), and under key -1 (left -1) the week's unique UPCs.
     */
    @Override
    public LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> buildTaskStatusMap(Context contextArg, TaskInfo taskInfoArg,
                                                                                     String outletType) {
        // With null locations, the -1 totals cover every location.
        return qualityMap(taskInfoArg, null);
    }

    private LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> qualityMap(TaskInfo taskInfo, ArrayList<Integer> locations) {
        LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> map = new LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>>();
        StringBuilder in = new StringBuilder();
        // One placeholder per location for the IN list.
        String[] inArgs = new String[locations == null ? 0 : locations.size()];
        for (int i = 0; i < inArgs.length; i++) {
            in.append(i == 0 ? "?" : ", ?");
            inArgs[i] = String.valueOf(locations.get(i));
        }
        String rows = " FROM " + DISPLAY_TABLE + " WHERE " + KEY + " AND Standard <> " + PLACEHOLDER;
        // i = 0, 1 and 2 stand for the task's week and the two weeks before it.
        for (int i = 0; i < 3; i++) {
            LinkedHashMap<Integer, RangeBox> row = new LinkedHashMap<Integer, RangeBox>();
            map.put(i, row);
            String[] weekKey = key(taskInfo, inArgs);
            // The week is shifted back by i: week 40 gives 40, 39 and 38.
            weekKey[0] = String.valueOf(toInt(weekKey[0]) - i);
            Cursor cursor = hasTable(collectionDb(), DISPLAY_TABLE) ? rawQuery(collectionDb(), "SELECT Display_Location, COUNT(*),"
                    + " COUNT(DISTINCT Standard), COUNT(DISTINCT UPC_Number)" + rows + " GROUP BY Display_Location ORDER BY Display_Location",
                    Arrays.copyOf(weekKey, 3)) : null;
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        RangeBox box = new RangeBox();
                        // left is the location, top the UPC rows, right the displays, bottom the
                        // distinct UPCs.
                        box.left = cursor.getInt(0);
                        box.top = cursor.getInt(1);
                        box.right = cursor.getInt(2);
                        box.bottom = cursor.getInt(3);
                        row.put(box.left, box);
                    }
                } finally {
                    cursor.close();
                }
            }
            RangeBox total = new RangeBox();
            total.left = -1;
            // With locations given, the unique UPCs count only rows at those locations.
            total.bottom = hasTable(collectionDb(), DISPLAY_TABLE) ? queryInt(collectionDb(), "SELECT COUNT(DISTINCT UPC_Number)" + rows
                    + (locations == null ? "" : " AND Display_Location IN (" + in + ")"), weekKey) : 0;
            row.put(-1, total);
        }
        return map;
    }

    /** As buildTaskStatusMap, with the unique UPCs under key -1 counted over the given (failed) locations only. */
    @Override
    public LinkedHashMap<Integer, LinkedHashMap<Integer, RangeBox>> getQualityCheckExceptions(Context contextArg, TaskInfo taskInfoArg,
                                                                                            String outletType, ArrayList<Integer> indices) {
        // An empty list behaves like null.
        return qualityMap(taskInfoArg, indices == null || indices.isEmpty() ? null : indices);
    }

    /** The UPCs collected at the store's displays (MissingVendorFragment drops the vendors whose number they carry). */
    @Override
    public ArrayList<String> getMissingVendorCodes(Context context, TaskInfo taskInfo) {
        // Distinct UPC text of the store's displays, placeholder left out.
        return hasTable(collectionDb(), DISPLAY_TABLE) ? queryStringList(collectionDb(), "SELECT DISTINCT UPC_Number FROM "
                + DISPLAY_TABLE + " WHERE " + KEY + " AND Standard <> " + PLACEHOLDER, key(taskInfo)) : new ArrayList<String>();
    }

    // ------------------------------------------------------------------------------------------
    // Quality check of shelf and custom tasks: the task's collection categories (task_coll_catg),
    // the store's movement UPCs copied per task (MOVEMENT_<task>, with a collected flag) and the
    // QC rows (QC00<task>, one per category: qcCategoryStatus = category, ReasonCD_ID = reason)
    // ------------------------------------------------------------------------------------------

    private static String movementTable(TaskInfo taskInfo) {
        // Name of the task's movement copy, such as MOVEMENT_123.
        return movementTablePrefix + task(taskInfo);
    }

    /** The store's movement UPCs of the task, each with collected = 0. */
    @Override
    public void createTempTable(Context context, TaskInfo taskInfo) {
        SQLiteDatabase db = taskDb();
        // Nothing is copied without a MOVEMENT table.
        if (!hasTable(db, "MOVEMENT")) {
            return;
        }
        String table = movementTable(taskInfo);
        // Dropped first, so each call starts from a fresh copy with every flag back at 0.
        execSql(db, "DROP TABLE IF EXISTS " + quote(table));
        // Only the task's rows in that store are copied, and every collected flag starts at 0.
        execSql(db, "CREATE TABLE " + quote(table) + " AS SELECT Upc_Number, CategoryId, Description, BrandName,"
                + " CAST(0 AS INTEGER) AS collected FROM MOVEMENT WHERE Task_Number = ? AND Store_Number = ?", task(taskInfo), store(taskInfo));
    }

    @Override
    public void createMovementIndex(Context context, TaskInfo taskInfo) {
        try {
            // The provider's movement index comes first; a failure is only logged.
            Cursor cursor = context.getContentResolver().query(TaskSetupProvider.createMovementIndexUri, null, null, null, null);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(logTag, "Movement index not created: " + e.getMessage());
        }
        if (hasTable(taskDb(), movementTable(taskInfo))) {
            // Per-task index on UPC and category, the columns the counts and updates match on.
            execSql(taskDb(), "CREATE INDEX IF NOT EXISTS " + quote(movementTable(taskInfo) + "_upc") + " ON "
                    + quote(movementTable(taskInfo)) + " (Upc_Number, CategoryId)");
        }
    }

    @Override
    public void dropTempTable(Context context, TaskInfo taskInfo) {
        execSql(taskDb(), "DROP TABLE IF EXISTS " + quote(movementTable(taskInfo)));
    }

    /**
     * Called as the shelf QC screen closes: the QC builds no table of its own, and the task's movement
     * table stays for a QC opened again within the task (createTempTable rebuilds it when the task starts).
     */
    @Override
    public void dropTempTable() {
    }

    /**
     * The task's collection categories (task_coll_catg): startIndex = retries = category id,
     * total = 1 when the category is quality checked, pageIndex = the pass percent, pageSize =
     * the store's movement UPCs of the task in the category (from MOVEMENT, so before createTempTable too).
     */
    @Override
    public ArrayList<PageState> getCategories(TaskInfo taskInfo) {
        ArrayList<PageState> categories = new ArrayList<PageState>();
        Cursor cursor = rawQuery(taskDb(), "SELECT category_id, category_name, parent_category_id, category_type,"
                + " display_order, qc_flag, pass_percent FROM task_coll_catg WHERE task_number = ? ORDER BY display_order",
                task(taskInfo));
        // A failed query gives an empty list.
        if (cursor == null) {
            return categories;
        }
        try {
            while (cursor.moveToNext()) {
                PageState category = new PageState();
                int id = cursor.getInt(0);
                category.setCategoryId(id);
                // The same category id also fills startIndex, retries and limitSafeId;
                // runQualityCheck reads it back from retries.
                category.setStartIndex(id);
                category.setRetries(id);
                category.setLimitSafeId(id);
                category.setLabel(cursor.getString(1));
                category.setName(cursor.getString(1));
                category.setParentId(cursor.getInt(2));
                category.setTypeId(cursor.getInt(3));
                category.setDisplayOrder(cursor.getInt(4));
                // total holds qc_flag, and only categories with 1 are checked by runQualityCheck.
                category.setTotal(cursor.getInt(5));
                category.setPageIndex(cursor.getInt(6));
                // selected -1 and an empty cursor mean nothing has been chosen yet.
                category.setSelected(-1);
                category.setCursor("");
                // Counted from MOVEMENT rather than the copy, so it is known before
                // createTempTable runs; 0 without MOVEMENT.
                category.setPageSize(hasTable(taskDb(), "MOVEMENT") ? queryInt(taskDb(), "SELECT COUNT(*) FROM MOVEMENT"
                        + " WHERE Task_Number = ? AND Store_Number = ? AND CategoryId = ?", task(taskInfo), store(taskInfo),
                        String.valueOf(id)) : 0);
                categories.add(category);
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    private int movementCount(TaskInfo taskInfo, PageState category, int collected) {
        // 0 without the task's movement copy.
        if (!hasTable(taskDb(), movementTable(taskInfo))) {
            return 0;
        }
        return queryInt(taskDb(), "SELECT COUNT(*) FROM " + quote(movementTable(taskInfo)) + " WHERE CategoryId = ?"
                + " AND collected = ?", String.valueOf(category.getCategoryId()), String.valueOf(collected));
    }

    /** Movement UPCs of the category that were collected. */
    @Override
    public int countMovementRows(Context context, TaskInfo taskInfo, PageState pageState) {
        return movementCount(taskInfo, pageState, 1);
    }

    /** Movement UPCs of the category still missing. */
    @Override
    public int getMovementCount(Context context, TaskInfo taskInfo, PageState pageState) {
        return movementCount(taskInfo, pageState, 0);
    }

    /** The category's movement UPCs (path = UPC, fileName = description, checksum = brand, sizeBytes = collected). */
    private ArrayList<FileEntry> movementItems(TaskInfo taskInfo, PageState category, String where) {
        ArrayList<FileEntry> items = new ArrayList<FileEntry>();
        if (!hasTable(taskDb(), movementTable(taskInfo))) {
            return items;
        }
        // The extra condition follows the category filter; rows are sorted by description.
        Cursor cursor = rawQuery(taskDb(), "SELECT Upc_Number, Description, BrandName, collected FROM "
                + quote(movementTable(taskInfo)) + " WHERE CategoryId = ?" + where + " ORDER BY Description",
                String.valueOf(category.getCategoryId()));
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    FileEntry entry = new FileEntry();
                    entry.setPath(cursor.getString(0));
                    entry.setFileName(cursor.getString(1));
                    entry.setChecksum(cursor.getString(2));
                    // The collected flag travels in sizeBytes.
                    entry.setSizeBytes(cursor.getInt(3));
                    items.add(entry);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public ArrayList<FileEntry> getMovementItems(Context contextArg, TaskInfo taskInfoArg, PageState state) {
        return movementItems(taskInfoArg, state, "");
    }

    /** The category's movement UPCs not collected (the exceptions). */
    @Override
    public ArrayList<FileEntry> getItemsByCategory(Context ctx, TaskInfo taskInfo, PageState pageState) {
        return movementItems(taskInfo, pageState, " AND collected = 0");
    }

    @Override
    public void resetMovementCounts(Context context, TaskInfo taskInfo) {
        if (hasTable(taskDb(), movementTable(taskInfo))) {
            // Every flag goes back to 0 before the collected UPCs are marked again.
            execSql(taskDb(), "UPDATE " + quote(movementTable(taskInfo)) + " SET collected = 0");
        }
    }

    /** Marks a movement UPC (cursor timestamp) with the cursor's column index as its collected flag. */
    @Override
    public void updateMovementCounts(Context contextArg, TaskInfo taskInfoArg, ShelfCursor cursor) {
        if (cursor != null && hasTable(taskDb(), movementTable(taskInfoArg))) {
            // collected takes the cursor's column index, and every copy row whose UPC equals the
            // cursor's timestamp is marked.
            execSql(taskDb(), "UPDATE " + quote(movementTable(taskInfoArg)) + " SET collected = ? WHERE Upc_Number = ?",
                    cursor.getColumnIndex(), cursor.getTimestamp());
        }
    }

    /** The UPCs collected in the shelf task (timestamp = UPC; 0 empty section, 2 non UPC). */
    @Override
    public ArrayList<ShelfCursor> getUpcMethods(Context contextArg, TaskInfo taskInfoArg) {
        ArrayList<ShelfCursor> rows = new ArrayList<ShelfCursor>();
        // No collection table gives an empty list.
        if (!hasTable(collectionDb(), icTable(taskInfoArg))) {
            return rows;
        }
        Cursor cursor = rawQuery(collectionDb(), "SELECT DISTINCT UPC_NUMBER FROM " + quote(icTable(taskInfoArg)) + " WHERE "
                + KEY + " AND UPC_NUMBER IS NOT NULL", key(taskInfoArg));
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ShelfCursor row = new ShelfCursor();
                    // The UPC is kept in timestamp.
                    row.setTimestamp(cursor.getLong(0));
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }
        }
        return rows;
    }

    /** The UPCs collected in the custom task (UPC_number, placeholders left out). */
    @Override
    public ArrayList<Long> getUpcNumbers(Context ctx, TaskInfo taskInfo) {
        ArrayList<Long> upcs = new ArrayList<Long>();
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return upcs;
        }
        Cursor cursor = rawQuery(collectionDb(), "SELECT DISTINCT UPC_number FROM " + quote(icTable(taskInfo)) + " WHERE "
                + KEY + " AND UPC_number IS NOT NULL AND UPC_number <> " + CUSTOM_PLACEHOLDER, key(taskInfo));
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    upcs.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return upcs;
    }

    /** Rows collected in the task (placeholder rows left out). */
    @Override
    public int countEmployeeEntries(Context context, TaskInfo taskInfo) {
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return 0;
        }
        // IFNULL keeps rows with a NULL UPC in the count.
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM " + quote(icTable(taskInfo)) + " WHERE " + KEY
                + " AND IFNULL(UPC_number, 0) <> " + CUSTOM_PLACEHOLDER, key(taskInfo));
    }

    private static ContentValues qcRow(Context context, TaskInfo taskInfo, long time) {
        // Defaults of a new QC row; the caller adds the category and its own changes.
        ContentValues values = new ContentValues();
        values.put("IRI_Week", toInt(week(taskInfo)));
        values.put("Emp_ID", employee(taskInfo));
        values.put("Store_Number", toInt(store(taskInfo)));
        values.put("Device_ID", DeviceUtil.getDeviceId(context));
        values.put("Time_Stamp", time);
        values.put("mod_tag", "A");
        values.put("Collection_Method", "K");
        values.put("corrected_flag", "N");
        // The new row takes the task's current collection sequence.
        values.put("COLL_SEQ", currentSequence(taskInfo));
        values.put("Transmitted", 0);
        return values;
    }

    /** Writes the QC row of a category: updated when there is one, else inserted. */
    private void saveQcRow(Context context, TaskInfo taskInfo, int category, ContentValues changes, long time) {
        SQLiteDatabase db = collectionDb();
        String table = qcTable(taskInfo);
        // Upsert keyed by category: update first, and insert when nothing matched.
        if (update(db, table, changes, KEY + " AND qcCategoryStatus = ?", key(taskInfo, String.valueOf(category))) == 0) {
            ContentValues values = qcRow(context, taskInfo, time);
            values.put("qcCategoryStatus", category);
            // The changes are laid over the defaults, so a Time_Stamp among them wins.
            values.putAll(changes);
            insert(db, table, values);
        }
    }

    /** A shelf category's QC result: score = reason, total = category, rank = collected percent. */
    @Override
    public void saveCollectionData(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo) {
        ContentValues changes = new ContentValues();
        changes.put("ReasonCD_ID", itemInfo.getScore());
        // rank is the collected percent.
        changes.put("qcunderpercent", itemInfo.getRank());
        changes.put("Time_Stamp", itemInfo.getTimestamp());
        changes.put("Transmitted", 0);
        saveQcRow(contextArg, taskInfo, itemInfo.getTotal(), changes, itemInfo.getTimestamp());
    }

    /** A shelf category's reason (score) and status (group) from the review screens. */
    @Override
    public void updateQcStatus(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo, boolean flag) {
        ContentValues changes = new ContentValues();
        changes.put("ReasonCD_ID", itemInfo.getScore());
        // group fills translation_task.
        changes.put("translation_task", itemInfo.getGroup());
        changes.put("Time_Stamp", itemInfo.getTimestamp());
        changes.put("Transmitted", 0);
        saveQcRow(contextArg, taskInfo, itemInfo.getTotal(), changes, itemInfo.getTimestamp());
    }

    /** Every QC row of the task takes the reason (score) and time: a recollect clears the reasons. */
    @Override
    public void updateTimeStamp(Context contextArg, TaskInfo taskInfo, ShelfItemInfo itemInfo) {
        ContentValues changes = new ContentValues();
        changes.put("ReasonCD_ID", itemInfo.getScore());
        changes.put("Time_Stamp", itemInfo.getTimestamp());
        changes.put("Transmitted", 0);
        // No category filter: every QC row of the task.
        update(collectionDb(), qcTable(taskInfo), changes, KEY, key(taskInfo));
    }

    /** The QC rows of the task, one per category (total = category, score = reason). */
    @Override
    public ArrayList<ShelfItemInfo> getCollectionRecords(Context contextArg, TaskInfo taskInfo) {
        ArrayList<ShelfItemInfo> records = new ArrayList<ShelfItemInfo>();
        Cursor cursor = hasTable(collectionDb(), qcTable(taskInfo)) ? rawQuery(collectionDb(), "SELECT qcCategoryStatus,"
                + " ReasonCD_ID, qcunderpercent, translation_task, Time_Stamp FROM " + quote(qcTable(taskInfo)) + " WHERE "
                + KEY + " ORDER BY rowid", key(taskInfo)) : null;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ShelfItemInfo info = new ShelfItemInfo();
                    info.setTotal(cursor.getInt(0));
                    info.setScore(cursor.getInt(1));
                    info.setRank(cursor.getInt(2));
                    info.setGroup(cursor.getInt(3));
                    info.setTimestamp(cursor.getLong(4));
                    records.add(info);
                }
            } finally {
                cursor.close();
            }
        }
        return records;
    }

    /** A custom category's QC result: parentId = category, displayOrder = reason, required = passed. */
    @Override
    public void saveCollectionData(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord) {
        ContentValues changes = new ContentValues();
        changes.put("ReasonCD_ID", questionRecord.getDisplayOrder());
        // required is stored as qcunderpercent.
        changes.put("qcunderpercent", questionRecord.getRequired());
        changes.put("translation_task", questionRecord.getTypeId());
        // The record's text is written into Collection_Method.
        changes.put("Collection_Method", questionRecord.getText());
        changes.put("DummyCustomQuality", questionRecord.getAnswerGroupId());
        changes.put("Time_Stamp", questionRecord.getLastModified());
        changes.put("Transmitted", 0);
        saveQcRow(contextArg, taskInfoArg, questionRecord.getParentId(), changes, questionRecord.getLastModified());
    }

    /** A custom category's reason from the review screen (parentId = category, displayOrder = reason). */
    @Override
    public void updateQcStatus(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord, boolean flag) {
        ContentValues changes = new ContentValues();
        changes.put("ReasonCD_ID", questionRecord.getDisplayOrder());
        changes.put("qcunderpercent", questionRecord.getRequired());
        changes.put("Time_Stamp", questionRecord.getLastModified());
        changes.put("Transmitted", 0);
        // Category 0 updates every QC row of the task; any other category upserts its own row.
        if (questionRecord.getParentId() == 0) {
            update(collectionDb(), qcTable(taskInfoArg), changes, KEY, key(taskInfoArg));
        } else {
            saveQcRow(contextArg, taskInfoArg, questionRecord.getParentId(), changes, questionRecord.getLastModified());
        }
    }

    /** Every QC row of the custom task takes the record's reason and time (a recollect clears them). */
    @Override
    public void updateReasonCode(Context contextArg, TaskInfo taskInfoArg, QuestionRecord questionRecord) {
        ContentValues changes = new ContentValues();
        changes.put("ReasonCD_ID", questionRecord.getDisplayOrder());
        changes.put("Time_Stamp", questionRecord.getLastModified());
        changes.put("Transmitted", 0);
        update(collectionDb(), qcTable(taskInfoArg), changes, KEY, key(taskInfoArg));
    }

    @Override
    public ArrayList<QuestionRecord> getCollectionRecords2(Context contextArg, TaskInfo taskInfoArg) {
        ArrayList<QuestionRecord> records = new ArrayList<QuestionRecord>();
        Cursor cursor = hasTable(collectionDb(), qcTable(taskInfoArg)) ? rawQuery(collectionDb(), "SELECT qcCategoryStatus,"
                + " ReasonCD_ID, qcunderpercent, translation_task, Time_Stamp FROM " + quote(qcTable(taskInfoArg)) + " WHERE "
                + KEY + " ORDER BY rowid", key(taskInfoArg)) : null;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    QuestionRecord record = new QuestionRecord();
                    record.setParentId(cursor.getInt(0));
                    record.setDisplayOrder(cursor.getInt(1));
                    record.setRequired(cursor.getInt(2));
                    record.setTypeId(cursor.getInt(3));
                    record.setLastModified(cursor.getLong(4));
                    records.add(record);
                }
            } finally {
                cursor.close();
            }
        }
        return records;
    }

    /** QC rows without a reason (-1) are dropped. */
    @Override
    public void clearQcData(Context context, TaskInfo taskInfo) {
        // -1 marks a row without a reason.
        delete(collectionDb(), qcTable(taskInfo), KEY + " AND ReasonCD_ID = -1", key(taskInfo));
    }

    /** All QC rows of the task go. */
    @Override
    public void deleteQcRecord(Context context, TaskInfo taskInfo) {
        delete(collectionDb(), qcTable(taskInfo), KEY, key(taskInfo));
    }

    /** A task sign-off row (Task_Sign_Off) given as values. */
    @Override
    public void insert(Context context, ContentValues values) {
        try {
            // Goes through the provider, not direct SQL.
            context.getContentResolver().insert(CollectionProvider.insertTaskSignOffUri, values);
        } catch (Exception e) {
            Log.e(logTag, "Sign-off not saved: " + e.getMessage());
        }
    }

    @Override
    public void insertValues2(Context contextArg, ContentValues values) {
        // Same as insert(Context, ContentValues).
        insert(contextArg, values);
    }

    /**
     * The QC of a shelf task: the collected UPCs are marked in the movement list and every
     * category gets its QC row (collected percent, no reason yet).
     */
    @Override
    public void runQualityCheck(Context context, TaskInfo taskInfo) {
        // Flags go back to 0 first, so UPCs removed since the last run no longer count as
        // collected.
        resetMovementCounts(context, taskInfo);
        for (ShelfCursor row : getUpcMethods(context, taskInfo)) {
            // The markers 0 (empty shelf) and 2 (non UPC) are not UPCs and are skipped.
            if (row.getTimestamp() != 0 && row.getTimestamp() != 2) {
                // columnIndex 1 is the collected flag that updateMovementCounts writes.
                row.setColumnIndex(1);
                updateMovementCounts(context, taskInfo, row);
            }
        }
        for (PageState category : getCategories(taskInfo)) {
            // Only categories whose qc_flag is 1 get a QC row.
            if (category.getTotal() != 1) {
                continue;
            }
            int collected = countMovementRows(context, taskInfo, category);
            ShelfItemInfo info = new ShelfItemInfo();
            info.setTotal(category.getRetries());
            // Collected percent with integer division: 7 of 20 gives 35, and a category with no
            // movement UPCs counts as 100.
            info.setRank(category.getPageSize() == 0 ? 100 : collected * 100 / category.getPageSize());
            info.setTimestamp(System.currentTimeMillis());
            info.setScore(-1);
            ContentValues changes = new ContentValues();
            changes.put("qcunderpercent", info.getRank());
            changes.put("Transmitted", 0);
            // An existing row keeps its reason; a new row gets the qcRow defaults.
            saveQcRow(context, taskInfo, info.getTotal(), changes, info.getTimestamp());
        }
    }

    /** The collection sequence (QC COLL_SEQ) of the task: how often it was recollected. */
    private static int currentSequence(TaskInfo taskInfo) {
        // 1 without a QC table.
        if (!hasTable(collectionDb(), qcTable(taskInfo))) {
            return 1;
        }
        int sequence = queryInt(collectionDb(), "SELECT MAX(COLL_SEQ) FROM " + quote(qcTable(taskInfo)) + " WHERE " + KEY,
                key(taskInfo));
        // 0 (no rows or NULL) becomes 1, so sequences start at 1.
        return sequence == 0 ? 1 : sequence;
    }

    @Override
    public int getCollSeq(Context context, TaskInfo taskInfo) {
        return currentSequence(taskInfo);
    }

    @Override
    public void updateCollectionSequence(Context context, TaskInfo taskInfo, int sequence) {
        ContentValues changes = new ContentValues();
        changes.put("COLL_SEQ", sequence);
        // Every QC row of the task takes the sequence; with none, a row with category 0 and reason
        // -1 is inserted to hold it.
        if (update(collectionDb(), qcTable(taskInfo), changes, KEY, key(taskInfo)) == 0) {
            ContentValues values = qcRow(context, taskInfo, System.currentTimeMillis());
            values.put("COLL_SEQ", sequence);
            values.put("qcCategoryStatus", 0);
            values.put("ReasonCD_ID", -1);
            insert(collectionDb(), qcTable(taskInfo), values);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Custom tasks: IC00<task> holds one row per record (a question's answers by db column);
    // a record is found by its group column (= group id), group_loop_id (loop index) and
    // group_sub_loop_id (sort order). Rows being answered have Collect_method 'P' until the
    // collection is committed; UPC_number 99999 marks the placeholder row of a started task.
    // Pictures are kept in new_item_images_log (taken) and new_item_images (sent).
    // ------------------------------------------------------------------------------------------

    private static final String CUSTOM_PLACEHOLDER = "99999";
    /**
     * Collect_method of records still being answered; commitCollection and completeShelf turn them
     * into K.
     */
    private static final String PENDING = "P";

    /**
     * Builds a WHERE clause and its arguments side by side, starting from KEY and the key values.
     */
    private static class Where {
        final StringBuilder sql = new StringBuilder();
        final ArrayList<String> args = new ArrayList<String>();

        Where(TaskInfo taskInfo) {
            sql.append(KEY);
            Collections.addAll(args, key(taskInfo));
        }

        Where and(String column, Object value) {
            // A null column or value adds nothing, so optional filters can be passed straight
            // through.
            if (column != null && value != null) {
                sql.append(" AND ").append(quote(column)).append(" = ?");
                // Values bind as text.
                args.add(String.valueOf(value));
            }
            return this;
        }

        Where andIf(String column, int value) {
            // -1 means any value.
            return value == -1 ? this : and(column, value);
        }

        Where raw(String condition) {
            // raw adds SQL without arguments, so its text must contain no placeholders.
            sql.append(" AND ").append(condition);
            return this;
        }

        String[] params() {
            return args.toArray(new String[0]);
        }
    }

    /** The record of a group (groupColumn = groupId), loop and sort order. */
    private static Where record(TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder, int loopIndex) {
        // The group column is optional, because and skips null; loop and sort order always filter,
        // -1 included, since and skips only null.
        return new Where(taskInfo).and(groupColumn, groupId).and("group_loop_id", loopIndex).and("group_sub_loop_id", sortOrder);
    }

    private static Object cursorValue(Cursor cursor, int index) {
        // NULL and BLOB columns give null.
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(index);
            default:
                return null;
        }
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else {
            values.put(column, String.valueOf(value));
        }
    }

    private static ContentValues customRow(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder,
                                           int loopIndex) {
        ContentValues values = new ContentValues();
        values.put("IRI_Week", toInt(week(taskInfo)));
        values.put("Emp_Id", employee(taskInfo));
        values.put("Store_number", toInt(store(taskInfo)));
        values.put("Device_ID", DeviceUtil.getDeviceId(context));
        values.put("Time_Stamp", System.currentTimeMillis());
        // New records start out pending.
        values.put("Collect_method", PENDING);
        values.put("group_loop_id", loopIndex);
        values.put("group_sub_loop_id", sortOrder);
        if (groupColumn != null) {
            // The group column name is quoted, as the update's WHERE quotes it.
            values.put(quote(groupColumn), groupId);
        }
        values.put("Transmitted", 0);
        return values;
    }

    /** Writes values into a record; a record not there yet is inserted. Returns the rows written. */
    private int writeRecord(Context context, TaskInfo taskInfo, ContentValues changes, String groupColumn, int groupId,
                            int sortOrder, int loopIndex, boolean insertMissing) {
        // Empty changes write nothing and return 0.
        if (changes.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = collectionDb();
        String table = icTable(taskInfo);
        // Every write resets Transmitted.
        changes.put("Transmitted", 0);
        Where where = record(taskInfo, groupColumn, groupId, sortOrder, loopIndex);
        int count = update(db, table, changes, where.sql.toString(), where.params());
        // Inserts only when the caller allows it and the table exists; updateAnswer passes false.
        if (count == 0 && insertMissing && hasTable(db, table)) {
            ContentValues row = customRow(context, taskInfo, groupColumn, groupId, sortOrder, loopIndex);
            row.putAll(changes);
            // 1 for an inserted row, 0 when the insert failed.
            count = insert(db, table, row) == -1 ? 0 : 1;
        }
        return count;
    }

    private static ContentValues answer(String column, Object linkedValue, Object value) {
        ContentValues changes = new ContentValues();
        if (column != null) {
            // A linked value, when given, replaces the plain value; with no column, only
            // Time_Stamp changes.
            putValue(changes, quote(column), linkedValue != null ? linkedValue : value);
        }
        changes.put("Time_Stamp", System.currentTimeMillis());
        return changes;
    }

    @Override
    public int saveAnswer(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder, int loopIndex,
                          String column, Object linkedValue, Object value) {
        return writeRecord(context, taskInfo, answer(column, linkedValue, value), groupColumn, groupId, sortOrder, loopIndex, true);
    }

    @Override
    public int saveValue(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder, int loopIndex,
                         String column, Object linkedValue, Object value) {
        // Same as saveAnswer.
        return saveAnswer(context, taskInfo, groupColumn, groupId, sortOrder, loopIndex, column, linkedValue, value);
    }

    /** Changes an answer of an existing record (group column, group, loop, sort order). */
    @Override
    public int updateAnswer(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int loopIndex, int sortOrder,
                            String column, Object linkedValue, Object value) {
        return writeRecord(context, taskInfo, answer(column, linkedValue, value), groupColumn, groupId, sortOrder, loopIndex, false);
    }

    /** Changes the answer (column = value) of an existing record. */
    @Override
    public int updateAnswer(Context context, TaskInfo taskInfo, String column, String value, String groupColumn, int groupId,
                            int sortOrder, int loopIndex) {
        // The value is written as the answer itself.
        return writeRecord(context, taskInfo, answer(column, value, null), groupColumn, groupId, sortOrder, loopIndex, false);
    }

    @Override
    public void saveAnswer(Context context, TaskInfo taskInfo, ShelfQuestion question) {
        insertRecord(context, taskInfo, question);
    }

    private static ContentValues mapValues(HashMap<String, Object> valuesMap) {
        ContentValues changes = new ContentValues();
        for (java.util.Map.Entry<String, Object> entry : valuesMap.entrySet()) {
            // null keys are skipped, and column names are quoted.
            if (entry.getKey() != null) {
                putValue(changes, quote(entry.getKey()), entry.getValue());
            }
        }
        return changes;
    }

    /** Writes the answers of a map into the record of a group and sort order (every loop), inserting it when missing. */
    @Override
    public int saveAnswerMap(Context context, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String groupColumn,
                             int groupId, int sortOrder) {
        if (valuesMap == null || valuesMap.isEmpty()) {
            return 0;
        }
        ContentValues changes = mapValues(valuesMap);
        changes.put("Transmitted", 0);
        // Every loop of the group and sort order is updated, but only pending rows, so committed
        // answers stay as they are.
        Where where = new Where(taskInfo).and(groupColumn, groupId).and("group_sub_loop_id", sortOrder)
                .raw("Collect_method = '" + PENDING + "'");
        int count = update(collectionDb(), icTable(taskInfo), changes, where.sql.toString(), where.params());
        // When no pending row matched, a new record in loop 0 is inserted.
        if (count == 0 && hasTable(collectionDb(), icTable(taskInfo))) {
            ContentValues row = customRow(context, taskInfo, groupColumn, groupId, sortOrder, 0);
            row.putAll(changes);
            count = insert(collectionDb(), icTable(taskInfo), row) == -1 ? 0 : 1;
        }
        return count;
    }

    @Override
    public int saveCollectedMap(Context context, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String groupColumn,
                                int groupId, int sortOrder) {
        if (valuesMap == null || valuesMap.isEmpty()) {
            return 0;
        }
        ContentValues changes = mapValues(valuesMap);
        changes.put("Transmitted", 0);
        // No Collect_method filter, so committed and pending rows both change.
        Where where = new Where(taskInfo).and(groupColumn, groupId).and("group_sub_loop_id", sortOrder);
        return update(collectionDb(), icTable(taskInfo), changes, where.sql.toString(), where.params());
    }

    /** Writes a map of answers into an existing loop record (group, loop and sort order). */
    @Override
    public int updateRecord(Context contextArg, TaskInfo taskInfo, HashMap<String, Object> valuesMap, String groupColumn,
                            int groupId, int loopIndex, int sortOrder) {
        if (valuesMap == null || valuesMap.isEmpty()) {
            return 0;
        }
        ContentValues changes = mapValues(valuesMap);
        changes.put("Transmitted", 0);
        // Exactly one loop of the group.
        Where where = new Where(taskInfo).and(groupColumn, groupId).and("group_loop_id", loopIndex).and("group_sub_loop_id", sortOrder);
        return update(collectionDb(), icTable(taskInfo), changes, where.sql.toString(), where.params());
    }

    /** A new record (with the column's answer when given); returns 1 when saved. */
    @Override
    public int insertRecord(Context context, TaskInfo taskInfo, String column, String value, String groupColumn, int groupId,
                            int loopIndex, int sortOrder) {
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return 0;
        }
        ContentValues row = customRow(context, taskInfo, groupColumn, groupId, sortOrder, loopIndex);
        // A null column leaves the record without an answer.
        if (column != null) {
            row.put(quote(column), value);
        }
        return insert(collectionDb(), icTable(taskInfo), row) == -1 ? 0 : 1;
    }

    /** A record of the shared question values (every answer and the group column the screen put there), keyed by the question's loop and sort order. */
    @Override
    public void insertRecord(Context context, TaskInfo info, ShelfQuestion question) {
        if (!hasTable(collectionDb(), icTable(info))) {
            return;
        }
        // No group column is set here; it comes in with the shared cache's entries.
        ContentValues row = customRow(context, info, null, 0, question.getSortOrder(), question.getRepeatCount());
        row.putAll(mapValues(ShelfQuestion.getSharedCache()));
        // A positive lastUpdated replaces the creation time.
        if (question.lastUpdated > 0) {
            row.put("Time_Stamp", question.lastUpdated);
        }
        insert(collectionDb(), icTable(info), row);
    }

    @Override
    public void insertQuestion(Context context, TaskInfo taskInfo, ShelfQuestion question) {
        insertRecord(context, taskInfo, question);
    }

    /** The pending record of the question (its loop and sort order) goes. */
    @Override
    public void removeLastQuestion(Context context, TaskInfo taskInfo, ShelfQuestion question) {
        Where where = new Where(taskInfo).and("group_loop_id", question.getRepeatCount()).and("group_sub_loop_id",
                question.getSortOrder()).raw("Collect_method = '" + PENDING + "'").raw("IFNULL(UPC_number, 0) <> " + CUSTOM_PLACEHOLDER);
        delete(collectionDb(), icTable(taskInfo), where.sql.toString(), where.params());
    }

    /** Records of a group (column = value to match): returns the rows deleted. */
    @Override
    public int deleteRecord(Context context, TaskInfo taskInfo, String column, String value, String groupColumn, int groupId,
                            int sortOrder, int loopIndex) {
        Where where = new Where(taskInfo).and(groupColumn, groupId).and(column, value);
        // Without a column the whole group goes, every loop included; with one, only rows holding
        // that value in the given loop.
        if (column != null) {
            where.and("group_loop_id", loopIndex);
        }
        return delete(collectionDb(), icTable(taskInfo), where.sql.toString(), where.params());
    }

    private Object readValue(TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder, int loopIndex) {
        if (column == null || !hasTable(collectionDb(), icTable(taskInfo))) {
            return null;
        }
        Where where = record(taskInfo, groupColumn, groupId, sortOrder, loopIndex);
        // The newest row by Time_Stamp supplies the value.
        Cursor cursor = rawQuery(collectionDb(), "SELECT " + quote(column) + " FROM " + quote(icTable(taskInfo)) + " WHERE "
                + where.sql + " ORDER BY Time_Stamp DESC", where.params());
        try {
            return cursor != null && cursor.moveToFirst() ? cursorValue(cursor, 0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Object loadAnswerValue(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId,
                                  int sortOrder, int loopIndex) {
        return readValue(taskInfo, column, groupColumn, groupId, sortOrder, loopIndex);
    }

    @Override
    public Object loadSavedValue(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId,
                                 int sortOrder, int loopIndex) {
        return readValue(taskInfo, column, groupColumn, groupId, sortOrder, loopIndex);
    }

    /** Loop records of a group (groupColumn = groupId) with the sort order: loop id to its answers. */
    @Override
    public LinkedHashMap<Integer, LinkedHashMap<String, Object>> loadLoopRecords(Context context, TaskInfo taskInfo,
                                                                               String groupColumn, int groupId, int sortOrder) {
        LinkedHashMap<Integer, LinkedHashMap<String, Object>> records = new LinkedHashMap<Integer, LinkedHashMap<String, Object>>();
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return records;
        }
        Where where = new Where(taskInfo).and(groupColumn, groupId).and("group_sub_loop_id", sortOrder)
                .raw("IFNULL(UPC_number, 0) <> " + CUSTOM_PLACEHOLDER);
        Cursor cursor = rawQuery(collectionDb(), "SELECT * FROM " + quote(icTable(taskInfo)) + " WHERE " + where.sql
                + " ORDER BY group_loop_id, group_sub_loop_id", where.params());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Records are grouped by loop id; within a loop, later rows overwrite earlier
                    // columns, and NULL values are skipped.
                    int loop = cursor.getInt(cursor.getColumnIndex("group_loop_id"));
                    LinkedHashMap<String, Object> record = records.get(loop);
                    if (record == null) {
                        record = new LinkedHashMap<String, Object>();
                        records.put(loop, record);
                    }
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        Object value = cursorValue(cursor, i);
                        if (value != null) {
                            record.put(cursor.getColumnName(i), value);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return records;
    }

    /** Loop records of a group (distinct loops with groupColumn = groupId and the sort order). */
    @Override
    public int countLoopRecords(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int sortOrder) {
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return 0;
        }
        Where where = new Where(taskInfo).and(groupColumn, groupId).and("group_sub_loop_id", sortOrder).raw("IFNULL(UPC_number, 0) <> " + CUSTOM_PLACEHOLDER);
        // Distinct loops, so several rows of one loop count once.
        return queryInt(collectionDb(), "SELECT COUNT(DISTINCT group_loop_id) FROM " + quote(icTable(taskInfo)) + " WHERE "
                + where.sql, where.params());
    }

    @Override
    public int countRecords(Context context, TaskInfo taskInfo, String groupColumn, int groupId, int loopIndex) {
        return countLoopRecords(context, taskInfo, groupColumn, groupId, loopIndex);
    }

    /** Records whose column holds the value. */
    @Override
    public int countGroupRecords(Context contextArg, TaskInfo taskInfo, String name, int type) {
        if (name == null || !hasTable(collectionDb(), icTable(taskInfo))) {
            return 0;
        }
        Where where = new Where(taskInfo).and(name, type);
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM " + quote(icTable(taskInfo)) + " WHERE " + where.sql,
                where.params());
    }

    /** The loop ids of the records whose column holds the value. */
    @Override
    public ArrayList<Integer> loadGroupRecordIds(Context contextArg, TaskInfo taskInfo, String column, int value) {
        if (column == null || !hasTable(collectionDb(), icTable(taskInfo))) {
            return new ArrayList<Integer>();
        }
        Where where = new Where(taskInfo).and(column, value);
        // Ascending loop ids.
        return queryIntList(collectionDb(), "SELECT DISTINCT group_loop_id FROM " + quote(icTable(taskInfo)) + " WHERE "
                + where.sql + " ORDER BY group_loop_id", where.params());
    }

    private int countCustom(TaskInfo taskInfo, String condition) {
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return 0;
        }
        // The condition is appended after the placeholder filter.
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM " + quote(icTable(taskInfo)) + " WHERE " + KEY
                + " AND IFNULL(UPC_number, 0) <> " + CUSTOM_PLACEHOLDER + condition, key(taskInfo));
    }

    /** Records still being answered. */
    @Override
    public int countOpenLoops(Context context, TaskInfo taskInfo) {
        return countCustom(taskInfo, " AND Collect_method = '" + PENDING + "'");
    }

    /** Records committed. */
    @Override
    public int countSavedRows(Context context, TaskInfo taskInfo) {
        // IFNULL counts rows with no Collect_method as committed.
        return countCustom(taskInfo, " AND IFNULL(Collect_method, '') <> '" + PENDING + "'");
    }

    @Override
    public int queryRecordCount(Context context, TaskInfo taskInfo) {
        return countCustom(taskInfo, "");
    }

    /** The records being answered are committed (Collect_method 'K'). */
    @Override
    public void commitCollection(Context context, TaskInfo taskInfo) {
        ContentValues values = new ContentValues();
        values.put("Collect_method", "K");
        values.put("Transmitted", 0);
        // Placeholder rows keep their method.
        update(collectionDb(), icTable(taskInfo), values, KEY + " AND Collect_method = ? AND IFNULL(UPC_number, 0) <> "
                + CUSTOM_PLACEHOLDER, key(taskInfo, PENDING));
        // The task's collection time is stamped afterwards.
        ensureTaskRecord(context, taskInfo);
    }

    @Override
    public void commitChanges(Context context, TaskInfo taskInfo) {
        commitCollection(context, taskInfo);
    }

    /** Custom: the record changes are stamped on the task (collectionTimeTracker). */
    @Override
    public void refreshData(Context context, TaskInfo taskInfo) {
        ensureTaskRecord(context, taskInfo);
    }

    /** The task's collected rows go (IC00&lt;task&gt;). */
    @Override
    public void deleteTasks(Context contextArg, TaskInfo taskInfoArg) {
        delete(collectionDb(), icTable(taskInfoArg), KEY, key(taskInfoArg));
    }

    /** Placeholder rows go: display placeholders, custom 99999 rows. */
    @Override
    public void deleteDummyUpcs(Context context, TaskInfo taskInfo) {
        // Display tasks are recognized by type or by task 8000.
        if ("DISPLAY".equalsIgnoreCase(taskType(taskInfo)) || "8000".equals(task(taskInfo))) {
            delete(collectionDb(), DISPLAY_TABLE, KEY + " AND Standard = " + PLACEHOLDER, key(taskInfo));
        } else {
            delete(collectionDb(), icTable(taskInfo), KEY + " AND UPC_number = " + CUSTOM_PLACEHOLDER, key(taskInfo));
        }
    }

    /** 0 when a record of the group holds the UPC already, 1 when the dictionary knows it, 2 for a new UPC. */
    @Override
    public int checkUpcNotCaptured(Context context, Long upc, String groupColumn, int groupId, TaskInfo taskInfo) {
        // The captured list is refreshed on every call, before any check, even for a null UPC.
        capturedUpcs = getUpcNumbers(context, taskInfo);
        if (upc == null) {
            // No UPC counts as new.
            return 2;
        }
        Where where = new Where(taskInfo).and(groupColumn, groupId).and("UPC_number", upc);
        // 0 when the group already has a row with the UPC.
        if (hasTable(collectionDb(), icTable(taskInfo)) && queryInt(collectionDb(), "SELECT COUNT(*) FROM "
                + quote(icTable(taskInfo)) + " WHERE " + where.sql, where.params()) > 0) {
            return 0;
        }
        // 1 when the dictionary knows the UPC, else 2.
        return checkUpc(upc) == 1 ? 1 : 2;
    }

    @Override
    public ArrayList<Long> loadCapturedUpcs() {
        return capturedUpcs;
    }

    /** 1 when the dictionary knows the UPC. */
    @Override
    public int checkUpc(long upc) {
        SQLiteDatabase dictDb = DatabaseManager.getInstance().getDictDb();
        // 0 without UPCDATA.
        return hasTable(dictDb, "UPCDATA") && queryInt(dictDb, "SELECT COUNT(*) FROM UPCDATA WHERE UPC_Number = ?",
                String.valueOf(upc)) > 0 ? 1 : 0;
    }

    /** A store outside any chain (no STORE.Same_Chain) needs no check against the chain's captures. */
    @Override
    public boolean isDuplicateCheckSkipped(Context context, String storeNumber) {
        String chain = queryString(taskDb(), "SELECT TRIM(Same_Chain) FROM STORE WHERE Store_Number = ?", storeNumber);
        // Blank after TRIM counts as no chain, and so does an unknown store.
        return chain == null || chain.length() == 0;
    }

    private boolean customFlag(TaskInfo taskInfo, String column) {
        // Checking the column first makes an older task_master without it give false instead of a
        // logged error.
        return DatabaseManager.columnExists(taskDb(), "task_master", column)
                && queryInt(taskDb(), "SELECT " + quote(column) + " FROM task_master WHERE task_number = ?", task(taskInfo)) == 1;
    }

    @Override
    public boolean loadAutoSave(Context context, TaskInfo taskInfo) {
        return customFlag(taskInfo, "auto_save");
    }

    @Override
    public boolean loadShowPreview(Context context, TaskInfo taskInfo) {
        return customFlag(taskInfo, "show_preview");
    }

    // ---- pictures of custom questions and new items ----

    private static Where images(TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder) {
        // Starts from a Where but replaces its clause, because the picture tables use lower-case
        // columns and add task_number.
        Where where = new Where(taskInfo);
        where.sql.setLength(0);
        where.args.clear();
        where.sql.append("iri_week = ? AND emp_id = ? AND store_number = ? AND task_number = ?");
        Collections.addAll(where.args, week(taskInfo), employee(taskInfo), store(taskInfo), task(taskInfo));
        // -1 skips a filter.
        return where.andIf("sequence_number", sequenceNumber).andIf("group_id", groupId).andIf("group_loop_id", loopIndex)
                .andIf("group_sub_loop_id", sortOrder);
    }

    private static int countImages(String table, Where where, String more, String... moreArgs) {
        if (!hasTable(collectionDb(), table)) {
            return 0;
        }
        // The arguments are copied, so the Where passed in is not extended.
        ArrayList<String> args = new ArrayList<String>(where.args);
        Collections.addAll(args, moreArgs);
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM " + table + " WHERE " + where.sql + more,
                args.toArray(new String[0]));
    }

    /** "flag:sent:taken": the question's answer (no-picture marker or 0), pictures sent, pictures not sent yet. */
    private String pictureCounts(TaskInfo taskInfo, Object flag, int sequenceNumber, int groupId, int loopIndex, int sortOrder) {
        Where where = images(taskInfo, sequenceNumber, groupId, loopIndex, sortOrder);
        int sent = countImages("new_item_images", where, "");
        // Only pictures not transmitted yet count as taken.
        int taken = countImages("new_item_images_log", where, " AND IFNULL(transmitted_Flag, 0) = 0");
        long marker = flag instanceof Number ? ((Number) flag).longValue() : 0;
        // An answer of 1 with two sent and one waiting gives 1:2:1; a non-numeric answer counts as
        // 0.
        return marker + ":" + sent + ":" + taken;
    }

    @Override
    public String countImageRecords(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder,
                                    int loopIndex, int sequenceNumber) {
        // The question's stored answer supplies the marker.
        return pictureCounts(taskInfo, readValue(taskInfo, column, groupColumn, groupId, sortOrder, loopIndex), sequenceNumber,
                groupId, loopIndex, sortOrder);
    }

    @Override
    public String getPictureCounts(Context context, TaskInfo taskInfo, String column, String groupColumn, int groupId, int sortOrder,
                                   int loopIndex, int sequenceNumber) {
        return countImageRecords(context, taskInfo, column, groupColumn, groupId, sortOrder, loopIndex, sequenceNumber);
    }

    @Override
    public String getPictureCounts(Context contextArg, int sequenceNumber, int groupId, int loopIndex, int sortOrder, TaskInfo taskInfoArg) {
        // With no answer the marker is 0.
        return pictureCounts(taskInfoArg, null, sequenceNumber, groupId, loopIndex, sortOrder);
    }

    /** Pictures of a UPC for the question (taken and sent). */
    @Override
    public int countPictures(Context ctx, long upc, int sequenceNumber, int groupId, int loopIndex, int sortOrder, TaskInfo taskInfo) {
        Where where = images(taskInfo, sequenceNumber, groupId, loopIndex, sortOrder).and("upc_number", upc);
        // Sent pictures plus waiting pictures.
        return countImages("new_item_images", where, "")
                + countImages("new_item_images_log", where, " AND IFNULL(transmitted_Flag, 0) = 0");
    }

    /** Pictures of a UPC per view (image type name in the picture's name). */
    @Override
    public HashMap<String, Integer> getImageCounts(Context context, ArrayList<Summary> summaryList, long upc, int sequenceNumber,
                                                   int groupId, int loopIndex, int sortOrder, TaskInfo taskInfo) {
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        Where where = images(taskInfo, sequenceNumber, groupId, loopIndex, sortOrder).and("upc_number", upc);
        for (Summary type : summaryList) {
            // A view type matches when its name appears anywhere in the picture name.
            String like = "%" + type.getName() + "%";
            counts.put(type.getName(), countImages("new_item_images", where, " AND image_name LIKE ?", like)
                    + countImages("new_item_images_log", where, " AND IFNULL(transmitted_Flag, 0) = 0 AND image_name LIKE ?", like));
        }
        return counts;
    }

    /** Pictures of a question's records go; with deleteFiles the picture files too (-1 = any). */
    private void deleteImages(TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder, boolean deleteFiles) {
        Where where = images(taskInfo, sequenceNumber, groupId, loopIndex, sortOrder);
        // Files are removed first, while the log rows still name them.
        if (deleteFiles && hasTable(collectionDb(), "new_item_images_log")) {
            Cursor cursor = rawQuery(collectionDb(), "SELECT image_path, image_name FROM new_item_images_log WHERE " + where.sql,
                    where.params());
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // The path and the name are joined into the file.
                        deleteRecursively(new File(cursor.getString(0), cursor.getString(1)), true);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Both tables lose the matching rows.
        delete(collectionDb(), "new_item_images_log", where.sql.toString(), where.params());
        delete(collectionDb(), "new_item_images", where.sql.toString(), where.params());
    }

    @Override
    public void deleteRecord(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder,
                             boolean primaryTask) {
        deleteImages(taskInfo, sequenceNumber, groupId, loopIndex, sortOrder, primaryTask);
    }

    @Override
    public void deleteRecords(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder,
                              boolean primaryTask) {
        deleteImages(taskInfo, sequenceNumber, groupId, loopIndex, sortOrder, primaryTask);
    }

    @Override
    public void clearRecord(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder,
                            boolean primaryTask) {
        deleteImages(taskInfo, sequenceNumber, groupId, loopIndex, sortOrder, primaryTask);
    }

    @Override
    public void deleteCollectionRows(Context ctx, TaskInfo taskInfo, int sequenceNumber, int groupId, int loopIndex, int sortOrder,
                                     boolean primaryTask) {
        deleteImages(taskInfo, sequenceNumber, groupId, loopIndex, sortOrder, primaryTask);
    }

    // ------------------------------------------------------------------------------------------
    // New item collection: IC005226 pro-active image, IC005227 image, IC005228 purchase,
    // IC005229 not found, IC005230 pro-active purchase; pictures in new_item_images(_log)
    // ------------------------------------------------------------------------------------------

    private static boolean isProactive(String itemType) {
        // PROACTIVE and SEASONAL, in any case, count as pro-active.
        return "PROACTIVE".equalsIgnoreCase(itemType) || "SEASONAL".equalsIgnoreCase(itemType);
    }

    /** The new item table of a collection type (2 purchase, 3 picture, 4 not found) and item type. */
    private static String newItemTable(int collectionType, String itemType) {
        // 3 and any other unlisted type fall through to the picture tables.
        switch (collectionType) {
            case 2:
                return isProactive(itemType) ? "IC005230" : "IC005228";
            case 4:
                return "IC005229";
            default:
                return isProactive(itemType) ? "IC005226" : "IC005227";
        }
    }

    /** A new item row from a screen's item (week, store, employee, device, UPC, category...). */
    private static ContentValues newItemRow(ShelfItemDetail detail, String methodColumn) {
        ContentValues values = new ContentValues();
        // getVersion supplies qa_id, open_tstamp and init_add_tstamp alike.
        values.put("qa_id", detail.getVersion());
        values.put("iri_week", detail.getSortOrder());
        // expiryTime carries the store number, which is also used as assigned_store_number.
        values.put("store_number", detail.getExpiryTime());
        values.put("emp_id", detail.getName());
        values.put("device_id", detail.getCategory());
        values.put("open_tstamp", detail.getVersion());
        values.put("mod_tag", "A");
        // The method column's name differs per table; the label fills it.
        values.put(methodColumn, detail.getLabel());
        values.put("corrected_flag", "N");
        values.put("upc_number", detail.getStartDate());
        values.put("iri_upc_number", detail.getEndDate());
        values.put("keycat_number", detail.getMaxCount());
        values.put("assigned_store_number", detail.getExpiryTime());
        values.put("start_time_stamp", detail.getRewardAmount());
        values.put("finish_time_stamp", detail.getGoal());
        values.put("init_add_tstamp", detail.getVersion());
        values.put("last_upd_tstamp", System.currentTimeMillis());
        values.put("last_upd_user_id", detail.getName());
        values.put("status_cd", "A");
        values.put("transmitted", 0);
        values.put("image_flag", 2);
        return values;
    }

    /** Saves a screen's items in a new item table, replacing the UPC's earlier row of the week and store. */
    private int saveNewItems(String table, ArrayList<ShelfItemDetail> details, String methodColumn, boolean purchase) {
        SQLiteDatabase db = collectionDb();
        // A missing table or list saves 0 rows.
        if (!hasTable(db, table) || details == null) {
            return 0;
        }
        int saved = 0;
        for (ShelfItemDetail detail : details) {
            ContentValues values = newItemRow(detail, methodColumn);
            // Purchases add the tracking number and find time; other rows add a reason.
            if (purchase) {
                values.put("tracking_number", detail.getTypeName());
                values.put("find_time_stamp", detail.getFindTimestamp());
            } else {
                values.put("reason_code", detail.getExtra());
            }
            // The UPC's earlier row for the week, store and category is deleted first, so each UPC
            // keeps one row.
            delete(db, table, "iri_week = ? AND store_number = ? AND upc_number = ? AND keycat_number = ?",
                    String.valueOf(detail.getSortOrder()), String.valueOf(detail.getExpiryTime()), String.valueOf(detail.getStartDate()),
                    String.valueOf(detail.getMaxCount()));
            if (insert(db, table, values) != -1) {
                // Counts successful inserts.
                saved++;
            }
        }
        return saved;
    }

    /** A purchase of new items (IC005228, pro-active IC005230). */
    @Override
    public void saveMovements(Context context, int id, ArrayList<ShelfItemDetail> details, TaskInfo info) {
        // An empty list does nothing.
        if (details == null || details.isEmpty()) {
            return;
        }
        // The first item's note decides pro-active or not for the whole list.
        saveNewItems(newItemTable(2, details.get(0).getNote()), details, "collect_method", true);
        ensureTaskRecord(context, info);
    }

    /** New items not found, with the reason (IC005229). */
    @Override
    public void saveRecords(Context context, int id, ArrayList<ShelfItemDetail> details, TaskInfo info) {
        saveNewItems("IC005229", details, "collection_method", false);
    }

    @Override
    public void updateCollectionStatus(Context context, TaskInfo taskInfo) {
        ensureTaskRecord(context, taskInfo);
    }

    /** The not-found row of a UPC goes (it was found after all). */
    @Override
    public void deleteNewItemRecord(Context contextArg, int location, long timestamp, TaskInfo taskInfo) {
        // location is the category and timestamp the UPC.
        delete(collectionDb(), "IC005229", "iri_week = ? AND store_number = ? AND emp_id = ? AND keycat_number = ? AND upc_number = ?",
                week(taskInfo), store(taskInfo), employee(taskInfo), String.valueOf(location), String.valueOf(timestamp));
    }

    @Override
    public UserProfile fetchProduct(Context context, TaskInfo taskInfo, int category, long upc, long storeNumber) {
        return NewItemCollectionDao.getInstance().getItemDetails(context, taskInfo, category, upc, storeNumber);
    }

    @Override
    public String[] getStoreAddressLines(Context context, int storeNumber) {
        return NewItemCollectionDao.getInstance().getStoreAddress(context, storeNumber);
    }

    /** The reason a UPC was not found (IC005229.reason_code). */
    @Override
    public String getNotFoundReason(Context contextArg, TaskInfo taskInfo, int category, long upc) {
        // Newest row first; null when there is none.
        return queryString(collectionDb(), "SELECT reason_code FROM IC005229 WHERE iri_week = ? AND store_number = ?"
                + " AND keycat_number = ? AND upc_number = ? ORDER BY last_upd_tstamp DESC", week(taskInfo), store(taskInfo),
                String.valueOf(category), String.valueOf(upc));
    }

    /** The tracking number of a UPC's purchase. */
    @Override
    public String getTrackingNumber(Context ctx, TaskInfo taskInfo, int category, long upc, String itemType) {
        // The purchase table is chosen by item type.
        String table = newItemTable(2, itemType);
        if (!hasTable(collectionDb(), table)) {
            return null;
        }
        return queryString(collectionDb(), "SELECT tracking_number FROM " + table + " WHERE iri_week = ? AND store_number = ?"
                + " AND keycat_number = ? AND upc_number = ? ORDER BY last_upd_tstamp DESC", week(taskInfo), store(taskInfo),
                String.valueOf(category), String.valueOf(upc));
    }

    /** Whether the UPC's row of its collection type (2 purchase, 3 picture) was sent. */
    @Override
    public boolean isItemTransmitted(Context context, TaskInfo taskInfo, int category, long upc, int collectionType, String itemType) {
        // 3 selects the picture table, any other type the purchase table.
        String table = newItemTable(collectionType == 3 ? 3 : 2, itemType);
        return hasTable(collectionDb(), table) && queryInt(collectionDb(), "SELECT COUNT(*) FROM " + table
                + " WHERE iri_week = ? AND keycat_number = ? AND upc_number = ? AND transmitted = 1", week(taskInfo),
                String.valueOf(category), String.valueOf(upc)) > 0;
    }

    /** New item UPCs are shown as they are stored (12 digits are formatted by the screens). */
    @Override
    public long getUpcNumber(long upc) {
        return upc;
    }

    @Override
    public long padTo12Digits(long upc) {
        return upc;
    }

    /** [1 when the task is signed off, rows collected] (args: employee, week, task, store). */
    @Override
    public int[] queryPairCounts(Context contextArg, String[] names) {
        TaskInfo info = new TaskInfo();
        info.employeeId = names[0];
        info.weekNumber = names[1];
        info.taskNumber = names[2];
        info.storeNumber = names[3];
        // The sign-off flag, then the same count getCollectedCount gives.
        return new int[]{isSignedOff(info) ? 1 : 0, getCollectedCount(contextArg, info)};
    }

    /** [UPCs of the list with a pro-active picture, pictures taken in the store] this week. */
    @Override
    public ArrayList<Integer> getUpcCounts(ArrayList<Long> upcs, TaskInfo taskInfo) {
        ArrayList<Integer> counts = new ArrayList<Integer>();
        int found = 0;
        int total = 0;
        if (hasTable(collectionDb(), "IC005226")) {
            for (Long upc : upcs) {
                // One query per UPC; found counts UPCs that have at least one row.
                if (queryInt(collectionDb(), "SELECT COUNT(*) FROM IC005226 WHERE iri_week = ? AND store_number = ?"
                        + " AND upc_number = ?", week(taskInfo), store(taskInfo), String.valueOf(upc)) > 0) {
                    found++;
                }
            }
            // total counts every row of the week and store, whether its UPC is in the list or not.
            total = queryInt(collectionDb(), "SELECT COUNT(*) FROM IC005226 WHERE iri_week = ? AND store_number = ?",
                    week(taskInfo), store(taskInfo));
        }
        counts.add(found);
        counts.add(total);
        return counts;
    }

    private static ContentValues imageRow(ShelfItemDetail detail) {
        ContentValues values = new ContentValues();
        values.put("iri_week", detail.getSortOrder());
        // state carries the task number.
        values.put("task_number", detail.getState());
        values.put("store_number", detail.getExpiryTime());
        values.put("emp_id", detail.getName());
        values.put("device_id", detail.getCategory());
        values.put("upc_number", detail.getStartDate());
        values.put("iri_upc_number", detail.getEndDate());
        values.put("keycat_number", detail.getMaxCount());
        values.put("image_path", detail.getTitle());
        values.put("image_name", detail.getSubtitle());
        values.put("open_tstamp", detail.getVersion());
        values.put("task_type", detail.getHint());
        // loopId, subLoopId and sequenceNumber are stored as sequence_number, group_loop_id and
        // group_sub_loop_id.
        values.put("sequence_number", detail.getLoopId());
        values.put("group_id", detail.getGroupId());
        values.put("group_loop_id", detail.getSubLoopId());
        values.put("group_sub_loop_id", detail.getSequenceNumber());
        return values;
    }

    /** A picture just taken waits in the upload log (new_item_images_log). */
    @Override
    public void logItemImage(Context context, ShelfItemDetail detail) {
        ContentValues values = imageRow(detail);
        // Waiting pictures keep flag 0 until markImageTransmitted.
        values.put("transmitted_Flag", 0);
        insert(collectionDb(), "new_item_images_log", values);
    }

    /** The pictures waiting for upload. */
    @Override
    public Cursor getItemsCursor(Context context) {
        // Unsent log rows, oldest first, with status fields taken from a sent picture of the same
        // name if there is one.
        return rawQuery(collectionDb(), "SELECT l.*, i.init_add_tstamp, i.status_cd, i.delete_tstamp FROM new_item_images_log l"
                + " LEFT JOIN new_item_images i ON i.image_name = l.image_name WHERE IFNULL(l.transmitted_Flag, 0) = 0"
                + " ORDER BY l.open_tstamp");
    }

    @Override
    public void markImageTransmitted(Context context, String imageName) {
        ContentValues values = new ContentValues();
        values.put("transmitted_Flag", 1);
        values.put("transmitted_date_tstamp", String.valueOf(System.currentTimeMillis()));
        // Matched by picture name alone.
        update(collectionDb(), "new_item_images_log", values, "image_name = ?", imageName);
    }

    /** An uploaded picture is recorded (new_item_images). */
    @Override
    public void insertItemImage(Context context, ShelfItemDetail detail) {
        ContentValues values = imageRow(detail);
        values.put("transmitted_Flag", 1);
        values.put("transmitted_date_tstamp", String.valueOf(System.currentTimeMillis()));
        // duration carries the first-added time.
        values.put("init_add_tstamp", detail.getDuration());
        values.put("status_cd", "A");
        insert(collectionDb(), "new_item_images", values);
    }

    /** Pictures deleted in the gallery: the waiting ones go with their files, sent ones are marked deleted. */
    @Override
    public int saveItemImageDeletions(Context ctx, ArrayList<ShelfItemDetail> list, TaskInfo taskInfo) {
        int count = 0;
        for (ShelfItemDetail detail : list) {
            // The file is deleted first.
            deleteRecursively(new File(String.valueOf(detail.getTitle()), String.valueOf(detail.getSubtitle())), true);
            // A waiting picture's log row is removed.
            count += delete(collectionDb(), "new_item_images_log", "image_name = ? AND IFNULL(transmitted_Flag, 0) = 0",
                    detail.getSubtitle());
            ContentValues values = new ContentValues();
            values.put("status_cd", "D");
            values.put("delete_tstamp", System.currentTimeMillis());
            // A sent picture stays, marked D and unsent, so the deletion goes out with the next
            // sync.
            values.put("transmitted_Flag", 0);
            count += update(collectionDb(), "new_item_images", values, "image_name = ?", detail.getSubtitle());
        }
        // Deleted plus updated rows over all items.
        return count;
    }

    @Override
    public int saveCategoryImageDeletions(Context contextArg, ArrayList<ShelfItemDetail> details, TaskInfo taskInfoArg) {
        return saveItemImageDeletions(contextArg, details, taskInfoArg);
    }

    // ------------------------------------------------------------------------------------------
    // Custom task setup checks
    // ------------------------------------------------------------------------------------------

    /** Whether custom answers (the options of custom questions) were loaded. */
    @Override
    public boolean hasCustomAnswers() {
        // Also false when the table is missing.
        return queryInt(taskDb(), "SELECT COUNT(*) FROM custom_answer") > 0;
    }

    /** Brings custom_question to the pay columns the question loader reads. */
    @Override
    public void renameCustomQuestionColumn() {
        SQLiteDatabase db = taskDb();
        if (!hasTable(db, "custom_question")) {
            return;
        }
        // Columns are added only when missing, so repeated calls change nothing.
        if (!DatabaseManager.columnExists(db, "custom_question", "pay_type_id")) {
            execSql(db, "ALTER TABLE custom_question ADD COLUMN pay_type_id INTEGER");
        }
        if (!DatabaseManager.columnExists(db, "custom_question", "pay_rate_type")) {
            execSql(db, "ALTER TABLE custom_question ADD COLUMN pay_rate_type TEXT");
        }
    }

    // ------------------------------------------------------------------------------------------
    // Shelf tasks: IC00<task> holds one row per UPC (or marker) at a store location. The
    // position columns are read from ShelfLayoutState as the shelf screens fill it: anchorRow =
    // AISLETYPE (1000 numbered aisle, 2000 unnumbered aisle, 3000 store wall, 5000 display),
    // anchorColumn = AISLE, spanRows = UNNUMAISLE, spanColumns = STOREWALL, paddingLeft =
    // DISPLAYLOCATION, paddingRight = SIDE, paddingTop = SECTION, backgroundIndex = SHELF. The
    // section and shelf settings are shelf variables (SHELF_VAR_MASTER) whose DB_COLUMN_NAME is
    // a column of the table. UPC_NUMBER 0 = empty shelf, 2 = non UPC, 5 = section record.
    // ------------------------------------------------------------------------------------------

    private static final int NUMBERED_AISLE = 1000;
    private static final int UNNUMBERED_AISLE = 2000;
    private static final int STORE_WALL = 3000;
    private static final int DISPLAY = 5000;
    /**
     * UPC_NUMBER 5 marks a section record.
     */
    private static final String SECTION_RECORD = "5";

    /** Section settings: the shelf variable of each ShelfLayoutState slot (ShelfCounters slot in the comment). */
    private static final int[] SECTION_VARIABLES = {10210, 11150, 11210, 11900, 12000, 12250, 14000, 14800, 15000, 15480,
            15500, 15990, 16000, 16500, 16900};

    /** Shelf settings: the variables ShelfFragment sets: shelf type (shadowIndex), width option (widthHint), inches (heightHint). */
    private static final int[] SHELF_VARIABLES = {21000, 22000, 22700};

    private static int[] sectionSlots(ShelfLayoutState s) {
        // The order matches SECTION_VARIABLES one to one, fifteen slots each.
        return new int[]{s.getPaddingBottom(), s.getMarginLeft(), s.getMarginRight(), s.getMarginTop(), s.getMarginBottom(),
                s.getBorderWidth(), s.getBorderStyle(), s.getFontSize(), s.getFontWeight(), s.getTextAlign(), s.getLineHeight(),
                s.getLetterSpacing(), s.getZIndex(), s.getOpacity(), s.getColorIndex()};
    }

    /** Columns of the task's collection table. */
    private static ArrayList<String> shelfColumns(TaskInfo taskInfo) {
        ArrayList<String> columns = new ArrayList<String>();
        Cursor cursor = rawQuery(collectionDb(), "PRAGMA table_info(" + quote(icTable(taskInfo)) + ")");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(1).toUpperCase(Locale.US));
                }
            } finally {
                cursor.close();
            }
        }
        return columns;
    }

    /** The collection column of a shelf variable (SHELF_VAR_MASTER.DB_COLUMN_NAME). */
    private static String variableColumn(int shelfVarId) {
        // null when the variable is unknown.
        return queryString(taskDb(), "SELECT DB_COLUMN_NAME FROM SHELF_VAR_MASTER WHERE SHELF_VAR_ID = ?",
                String.valueOf(shelfVarId));
    }

    /** Position levels of a filter. */
    private static final int TYPE = 0;
    private static final int LOCATION = 1;
    private static final int SECTION = 2;
    private static final int SHELF = 3;

    /** Rows of the key at the state's position down to a level; -1 slots are not filtered. */
    private static Where position(TaskInfo taskInfo, ShelfLayoutState state, int level) {
        Where where = new Where(taskInfo);
        // A null state filters by the key alone.
        if (state == null) {
            return where;
        }
        ArrayList<String> columns = shelfColumns(taskInfo);
        where.andIf("AISLETYPE", state.getAnchorRow());
        // From LOCATION on, the columns of the location type are added; type -1 adds every
        // location column the table has.
        if (level >= LOCATION) {
            int type = state.getAnchorRow();
            // Store walls are not filtered by aisle.
            if (type != STORE_WALL) {
                where.andIf("AISLE", state.getAnchorColumn());
            }
            // Optional columns are checked against the table before they are used.
            if ((type == UNNUMBERED_AISLE || type == -1) && columns.contains("UNNUMAISLE")) {
                where.andIf("UNNUMAISLE", state.getSpanRows());
            }
            if ((type == STORE_WALL || type == -1) && columns.contains("STOREWALL")) {
                where.andIf("STOREWALL", state.getSpanColumns());
            }
            if ((type == DISPLAY || type == -1) && columns.contains("DISPLAYLOCATION")) {
                where.andIf("DISPLAYLOCATION", state.getPaddingLeft());
            }
            if ((type == NUMBERED_AISLE || type == UNNUMBERED_AISLE || type == -1) && columns.contains("SIDE")) {
                where.andIf("SIDE", state.getPaddingRight());
            }
        }
        if (level >= SECTION) {
            where.andIf("SECTION", state.getPaddingTop());
        }
        if (level >= SHELF) {
            where.andIf("SHELF", state.getBackgroundIndex());
        }
        return where;
    }

    private static ArrayList<Integer> distinct(TaskInfo taskInfo, String column, Where where) {
        // Empty when the table or the column is missing.
        if (!hasTable(collectionDb(), icTable(taskInfo)) || !shelfColumns(taskInfo).contains(column)) {
            return new ArrayList<Integer>();
        }
        // NULL and -1 are left out; values are ascending.
        return queryIntList(collectionDb(), "SELECT DISTINCT " + column + " FROM " + quote(icTable(taskInfo)) + " WHERE "
                + where.sql + " AND " + column + " IS NOT NULL AND " + column + " <> -1 ORDER BY " + column, where.params());
    }

    private static int count(TaskInfo taskInfo, Where where, String more) {
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return 0;
        }
        // The extra condition is appended after the clause.
        return queryInt(collectionDb(), "SELECT COUNT(*) FROM " + quote(icTable(taskInfo)) + " WHERE " + where.sql + more,
                where.params());
    }

    /** UPC rows (markers left out). */
    private static final String UPC_ROWS = " AND IFNULL(UPC_NUMBER, 0) NOT IN (0, 2, " + SECTION_RECORD + ")";

    private static ShelfLayoutState withType(ShelfLayoutState state, int type) {
        // Works on a copy, so the caller's state stays unchanged.
        ShelfLayoutState copy = copyOf(state);
        copy.setAnchorRow(type);
        return copy;
    }

    /** A copy of the position slots of a state. */
    private static ShelfLayoutState copyOf(ShelfLayoutState state) {
        // Only the eight position slots are copied.
        ShelfLayoutState copy = new ShelfLayoutState();
        copy.setAnchorRow(state.getAnchorRow());
        copy.setAnchorColumn(state.getAnchorColumn());
        copy.setSpanRows(state.getSpanRows());
        copy.setSpanColumns(state.getSpanColumns());
        copy.setPaddingLeft(state.getPaddingLeft());
        copy.setPaddingRight(state.getPaddingRight());
        copy.setPaddingTop(state.getPaddingTop());
        copy.setBackgroundIndex(state.getBackgroundIndex());
        return copy;
    }

    // ---- location lists ----

    @Override
    public ArrayList<Integer> getAisleTypes(Context contextArg, TaskInfo taskInfo) {
        return distinct(taskInfo, "AISLETYPE", new Where(taskInfo));
    }

    @Override
    public ArrayList<Integer> getAisles(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        // Only the aisle type filters, plus the unnumbered aisle or the display location for those
        // types.
        Where where = position(taskInfo, null, TYPE).andIf("AISLETYPE", loc.getAnchorRow());
        if (loc.getAnchorRow() == UNNUMBERED_AISLE) {
            where.andIf("UNNUMAISLE", loc.getSpanRows());
        } else if (loc.getAnchorRow() == DISPLAY) {
            where.andIf("DISPLAYLOCATION", loc.getPaddingLeft());
        }
        return distinct(taskInfo, "AISLE", where);
    }

    @Override
    public ArrayList<Integer> getAisleIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return getAisles(contextArg, taskInfo, loc);
    }

    @Override
    public ArrayList<Integer> getStoreWalls(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        // The state's type is forced to store wall.
        return distinct(taskInfo, "STOREWALL", position(taskInfo, withType(loc, STORE_WALL), TYPE));
    }

    @Override
    public ArrayList<Integer> getWallLocationIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return getStoreWalls(contextArg, taskInfo, loc);
    }

    @Override
    public ArrayList<Integer> getUnnumAisleList(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return distinct(taskInfo, "UNNUMAISLE", position(taskInfo, withType(loc, UNNUMBERED_AISLE), TYPE));
    }

    @Override
    public ArrayList<Integer> getLocationIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return getUnnumAisleList(contextArg, taskInfo, loc);
    }

    @Override
    public ArrayList<Integer> getDistinctLocations(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return distinct(taskInfo, "DISPLAYLOCATION", position(taskInfo, withType(loc, DISPLAY), TYPE));
    }

    @Override
    public ArrayList<Integer> getDisplayLocationIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return getDistinctLocations(contextArg, taskInfo, loc);
    }

    /** The sides collected at the state's aisle. */
    @Override
    public ArrayList<Integer> getSideIds(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        ShelfLayoutState aisle = copyOf(loc);
        // The side is cleared, so every side of the aisle is listed.
        aisle.setPaddingRight(-1);
        return distinct(taskInfo, "SIDE", position(taskInfo, aisle, LOCATION));
    }

    @Override
    public ArrayList<Integer> getSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return distinct(taskInfo, "SECTION", position(taskInfo, loc, LOCATION));
    }

    @Override
    public ArrayList<Integer> getShelfNumbers(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        // Section records are left out.
        return distinct(taskInfo, "SHELF", position(taskInfo, loc, SECTION).raw("IFNULL(UPC_NUMBER, 0) <> " + SECTION_RECORD));
    }

    @Override
    public boolean containsSection(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return count(taskInfo, position(taskInfo, loc, SECTION), UPC_ROWS) > 0;
    }

    @Override
    public boolean containsShelf(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return count(taskInfo, position(taskInfo, loc, SHELF), UPC_ROWS) > 0;
    }

    @Override
    public boolean hasLocationData(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return count(taskInfo, position(taskInfo, loc, LOCATION), "") > 0;
    }

    @Override
    public boolean checkShelfData(Context contextArg, TaskInfo taskInfo, ShelfLayoutState locationFlag) {
        return count(taskInfo, position(taskInfo, locationFlag, SHELF), "") > 0;
    }

    @Override
    public boolean exists2(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        // True when the section has its section record.
        return count(taskInfo, position(taskInfo, loc, SECTION), " AND UPC_NUMBER = " + SECTION_RECORD) > 0;
    }

    /** Whether anything of a location type (aisle type) was collected. */
    @Override
    public boolean hasLocationType(Context contextArg, TaskInfo taskInfo, int locationType) {
        return count(taskInfo, new Where(taskInfo).and("AISLETYPE", locationType), "") > 0;
    }

    /** Whether the shelf of the state holds an aisle break (a non-UPC marker). */
    @Override
    public boolean hasRows(Context context, TaskInfo taskInfo, ShelfLayoutState loc) {
        return count(taskInfo, position(taskInfo, loc, SECTION), " AND UPC_NUMBER = 2") > 0;
    }

    // ---- counts ----

    @Override
    public int countUpcRows(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return count(taskInfo, position(taskInfo, loc, SHELF), UPC_ROWS);
    }

    @Override
    public int countRecords(Context context, ShelfLayoutState shelfLocation, TaskInfo taskInfo) {
        return count(taskInfo, position(taskInfo, shelfLocation, SHELF), UPC_ROWS);
    }

    @Override
    public int countRecords(Context contextArg, TaskInfo taskInfoArg) {
        return count(taskInfoArg, new Where(taskInfoArg), UPC_ROWS);
    }

    @Override
    public int countProducts(Context ctx, ShelfLayoutState shelfLocation, TaskInfo taskInfo) {
        return count(taskInfo, position(taskInfo, shelfLocation, LOCATION), UPC_ROWS);
    }

    @Override
    public int getLocationUpcCount(Context ctx, ShelfLayoutState loc, TaskInfo taskInfo) {
        return count(taskInfo, position(taskInfo, loc, LOCATION), UPC_ROWS);
    }

    @Override
    public int getTotalUpcCount(Context contextArg, TaskInfo taskInfo) {
        // Counts everything except section records, markers included.
        return count(taskInfo, new Where(taskInfo), " AND IFNULL(UPC_NUMBER, 0) <> " + SECTION_RECORD);
    }

    /** Empty shelves and non-UPC items. */
    @Override
    public int getSkippedUpcCount(Context contextArg, TaskInfo taskInfo) {
        return count(taskInfo, new Where(taskInfo), " AND IFNULL(UPC_NUMBER, 0) IN (0, 2)");
    }

    /** Rows of the task's collection (the shelf UPCs, display rows, custom records), markers left out. */
    @Override
    public int getCollectedCount(Context context, TaskInfo taskInfo) {
        if ("DISPLAY".equalsIgnoreCase(taskType(taskInfo)) || "8000".equals(task(taskInfo))) {
            return countStandardRows(context, taskInfo);
        }
        if ("CUSTOM".equalsIgnoreCase(taskType(taskInfo))) {
            return countEmployeeEntries(context, taskInfo);
        }
        // Shelf tasks and the remaining types count UPC rows in their IC00 table.
        return count(taskInfo, new Where(taskInfo), UPC_ROWS);
    }

    @Override
    public int countCollected(Context context, TaskInfo taskInfo) {
        return getCollectedCount(context, taskInfo);
    }

    @Override
    public boolean hasCollectedData(Context context, TaskInfo taskInfo) {
        return getCollectedCount(context, taskInfo) > 0;
    }

    /** Rows of the task not sent yet. */
    @Override
    public boolean hasTaskRows(Context context, TaskInfo taskInfo) {
        String table = collectionTable(taskInfo);
        // A NULL Transmitted counts as unsent.
        return hasTable(collectionDb(), table) && queryInt(collectionDb(), "SELECT COUNT(*) FROM " + quote(table) + " WHERE "
                + KEY + " AND IFNULL(Transmitted, 0) = 0", key(taskInfo)) > 0;
    }

    @Override
    public long getLastCollectedDate2(Context context, TaskInfo taskInfo) {
        String table = collectionTable(taskInfo);
        // 0 without the table.
        return hasTable(collectionDb(), table) ? queryLong(collectionDb(), "SELECT MAX(CAST(Time_Stamp AS INTEGER)) FROM "
                + quote(table) + " WHERE " + KEY, key(taskInfo)) : 0;
    }

    /** Rows sent (Transmitted = 1). */
    @Override
    public int getXmitCount(Context contextArg, TaskInfo taskInfo) {
        return count(taskInfo, new Where(taskInfo), " AND Transmitted = 1");
    }

    @Override
    public int getSectionCount(Context contextArg, TaskInfo taskInfo) {
        return count(taskInfo, new Where(taskInfo), " AND UPC_NUMBER = " + SECTION_RECORD);
    }

    @Override
    public int getSideCount(Context contextArg, TaskInfo taskInfo) {
        if (!shelfColumns(taskInfo).contains("SIDE")) {
            return 0;
        }
        // Distinct aisle and side pairs: aisle 3 side 1 and aisle 3 side 2 count as two.
        return queryInt(collectionDb(), "SELECT COUNT(DISTINCT AISLE || '-' || SIDE) FROM " + quote(icTable(taskInfo)) + " WHERE "
                + KEY + " AND SIDE IS NOT NULL AND SIDE <> -1", key(taskInfo));
    }

    @Override
    public int getLayoutCount(Context contextArg, TaskInfo taskInfo) {
        return getSectionCount(contextArg, taskInfo);
    }

    /** The task's rows not sent yet, 0 when all are sent. */
    @Override
    public int checkPendingTasks(Context context, TaskInfo taskInfo) {
        return count(taskInfo, new Where(taskInfo), " AND IFNULL(Transmitted, 0) = 0");
    }

    @Override
    public int getAisleCount(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        // Aisles of the numbered type.
        return getAisles(contextArg, taskInfo, withType(loc, NUMBERED_AISLE)).size();
    }

    @Override
    public int getWallCount(Context contextArg, ShelfLayoutState location, TaskInfo taskInfo) {
        return getStoreWalls(contextArg, taskInfo, location).size();
    }

    /** Aisles of the type holding no UPC (only section records or markers). */
    @Override
    public int getExcludedAisleCount(Context contextArg, ShelfLayoutState location, TaskInfo taskInfo) {
        int excluded = 0;
        ShelfLayoutState aisle = withType(location, NUMBERED_AISLE);
        for (Integer number : getAisles(contextArg, taskInfo, aisle)) {
            // The same copy is reused for each aisle.
            aisle.setAnchorColumn(number);
            // The side is cleared, so the whole aisle counts.
            aisle.setPaddingRight(-1);
            // An aisle without UPC rows counts as excluded.
            if (count(taskInfo, position(taskInfo, aisle, LOCATION), UPC_ROWS) == 0) {
                excluded++;
            }
        }
        return excluded;
    }

    @Override
    public int getExcludedWallCount(Context contextArg, ShelfLayoutState location, TaskInfo taskInfo) {
        int excluded = 0;
        ShelfLayoutState wall = withType(location, STORE_WALL);
        for (Integer number : getStoreWalls(contextArg, taskInfo, wall)) {
            // The same copy is reused for each wall.
            wall.setSpanColumns(number);
            if (count(taskInfo, position(taskInfo, wall, LOCATION), UPC_ROWS) == 0) {
                excluded++;
            }
        }
        return excluded;
    }

    /** Aisle breaks (non-UPC markers) at the location. */
    @Override
    public int getAisleBreakCount(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return count(taskInfo, position(taskInfo, loc, LOCATION), " AND UPC_NUMBER = 2");
    }

    @Override
    public int getSectionAisleBreakCount(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int sectionNumber) {
        ShelfLayoutState section = copyOf(loc);
        section.setPaddingTop(sectionNumber);
        return count(taskInfo, position(taskInfo, section, SECTION), " AND UPC_NUMBER = 2");
    }

    /** The largest value of a section variable's column at the state's location. */
    @Override
    public int queryDistinctValue(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int sectionKey, String hint) {
        // A given hint names the column directly; otherwise the variable's column is used.
        String column = hint != null ? hint : variableColumn(sectionKey);
        // 0 when the column is unknown or not in the table.
        if (column == null || !shelfColumns(taskInfo).contains(column.toUpperCase(Locale.US))) {
            return 0;
        }
        Where where = position(taskInfo, loc, SECTION);
        return queryInt(collectionDb(), "SELECT MAX(" + quote(column) + ") FROM " + quote(icTable(taskInfo)) + " WHERE "
                + where.sql, where.params());
    }

    /** The next section number at the location (the largest so far + 1). */
    @Override
    public int getNextSectionId(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int sectionId, String hint) {
        Where where = position(taskInfo, loc, LOCATION);
        // Highest section plus 1: sections 1 to 3 give 4, and none (or no table) give 1.
        return (hasTable(collectionDb(), icTable(taskInfo)) ? queryInt(collectionDb(), "SELECT MAX(SECTION) FROM "
                + quote(icTable(taskInfo)) + " WHERE " + where.sql, where.params()) : 0) + 1;
    }

    // ---- section and shelf settings ----

    /** A section's settings: its section record's values put in the ShelfCounters slots. */
    private ShelfExtendedCounters sectionSettings(TaskInfo taskInfo, ShelfLayoutState loc) {
        ShelfExtendedCounters counters = new ShelfExtendedCounters();
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return counters;
        }
        ArrayList<String> columns = shelfColumns(taskInfo);
        Where where = position(taskInfo, loc, SECTION);
        // The section record comes first, otherwise the newest row.
        Cursor cursor = rawQuery(collectionDb(), "SELECT * FROM " + quote(icTable(taskInfo)) + " WHERE " + where.sql
                + " ORDER BY CASE WHEN UPC_NUMBER = " + SECTION_RECORD + " THEN 0 ELSE 1 END, Time_Stamp DESC", where.params());
        if (cursor == null) {
            return counters;
        }
        try {
            if (!cursor.moveToFirst()) {
                return counters;
            }
            int[] values = new int[SECTION_VARIABLES.length];
            for (int i = 0; i < SECTION_VARIABLES.length; i++) {
                String column = variableColumn(SECTION_VARIABLES[i]);
                // A missing variable or column gives -1.
                int index = column == null || !columns.contains(column.toUpperCase(Locale.US)) ? -1 : cursor.getColumnIndex(column);
                // NULL gives -1 as well.
                values[i] = index < 0 || cursor.isNull(index) ? -1 : cursor.getInt(index);
            }
            int sectionIndex = cursor.getColumnIndex("SECTION");
            // -1 without a SECTION column.
            counters.setStartOffset(sectionIndex < 0 ? -1 : cursor.getInt(sectionIndex));
            counters.setSelectedIndex(values[0]);
            counters.setFocusIndex(values[1]);
            counters.setPageIndex(values[3]);
            counters.setItemCount(values[4]);
            counters.setGroupId(values[5]);
            counters.setRowCount(values[6]);
            counters.setMode(values[7]);
            counters.setColumnCount(values[8]);
            counters.setStatus(values[9]);
            counters.setSortOrder(values[10]);
            counters.setLevel(values[11]);
            counters.setMaxValue(values[12]);
            counters.setMinValue(values[13]);
            counters.setFlags(values[14]);
            counters.setTimestamp(cursor.getLong(cursor.getColumnIndex("Time_Stamp")));
            counters.setEndOffset(values[2]);
            // visible when slot 0 or 1 is set; enabled when slot 2 is set.
            counters.setVisible(values[0] != -1 || values[1] != -1);
            counters.setEnabled(values[2] != -1);
        } finally {
            cursor.close();
        }
        return counters;
    }

    @Override
    public ShelfCounters loadSectionSettings(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return sectionSettings(taskInfo, shelf);
    }

    @Override
    public ShelfCounters getShelfCounters(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return getSectionFilter(ctx, taskInfo, shelf);
    }

    @Override
    public ShelfCounters loadCounters(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return sectionSettings(taskInfo, shelf);
    }

    /** The section's settings, or null when no row of the section is stored. */
    @Override
    public ShelfCounters getSectionFilter(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        ShelfCounters counters = sectionSettings(taskInfo, shelf);
        // A timestamp of -1 is read as no stored row.
        return counters.getTimestamp() != -1 ? counters : null;
    }

    /** Every section at the location with its settings and its UPC count per shelf. */
    @Override
    public HashMap<Integer, ShelfExtendedCounters> getSectionReports(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        HashMap<Integer, ShelfExtendedCounters> sections = new HashMap<Integer, ShelfExtendedCounters>();
        // One copy is reused for each section.
        ShelfLayoutState section = copyOf(shelf);
        for (Integer number : getSections(ctx, taskInfo, shelf)) {
            section.setPaddingTop(number);
            ShelfExtendedCounters counters = sectionSettings(taskInfo, section);
            HashMap<Integer, Integer> shelves = new HashMap<Integer, Integer>();
            ShelfLayoutState shelfState = copyOf(section);
            for (Integer shelfNumber : getShelfNumbers(ctx, taskInfo, section)) {
                shelfState.setBackgroundIndex(shelfNumber);
                // UPC rows per shelf.
                shelves.put(shelfNumber, count(taskInfo, position(taskInfo, shelfState, SHELF), UPC_ROWS));
            }
            counters.setLookupTable(shelves);
            counters.setGroupIndex(number);
            sections.put(number, counters);
        }
        return sections;
    }

    @Override
    public HashMap<Integer, ShelfExtendedCounters> buildSectionMap(Context ctx, TaskInfo taskInfo, ShelfLayoutState shelf) {
        return getSectionReports(ctx, taskInfo, shelf);
    }

    /** A shelf's settings: columnCount = shelf number, shelfId = shelf code, sectionId = depth, rowCount = height. */
    @Override
    public ShelfUpcBuffer loadShelfSettings(Context context, TaskInfo taskInfo, ShelfLayoutState shelfLocation) {
        ShelfUpcBuffer buffer = new ShelfUpcBuffer();
        // The shelf number comes from the state.
        buffer.setColumnCount(shelfLocation.getBackgroundIndex());
        ArrayList<String> columns = shelfColumns(taskInfo);
        Where where = position(taskInfo, shelfLocation, SHELF);
        // -1 stays for a variable whose column is unknown or missing.
        int[] values = {-1, -1, -1};
        for (int i = 0; i < SHELF_VARIABLES.length; i++) {
            String column = variableColumn(SHELF_VARIABLES[i]);
            if (column != null && columns.contains(column.toUpperCase(Locale.US))) {
                // The newest non-NULL value at the shelf; 0 when no row has one.
                values[i] = queryInt(collectionDb(), "SELECT " + quote(column) + " FROM " + quote(icTable(taskInfo)) + " WHERE "
                        + where.sql + " AND " + quote(column) + " IS NOT NULL ORDER BY Time_Stamp DESC", where.params());
            }
        }
        buffer.setShelfId(values[0]);
        buffer.setSectionId(values[1]);
        buffer.setRowCount(values[2]);
        return buffer;
    }

    /** The shelf's UPCs in scan order, with its settings. */
    @Override
    public ShelfUpcBuffer getShelfUpcBuffer(Context context, TaskInfo taskInfo, ShelfLayoutState shelfLocation) {
        List<ShelfUPCData> upcs = getShelfUpcMap(context, taskInfo, shelfLocation).get(shelfLocation.getBackgroundIndex());
        // null when the shelf has no UPC rows.
        if (upcs == null) {
            return null;
        }
        ShelfUpcBuffer buffer = loadShelfSettings(context, taskInfo, shelfLocation);
        buffer.setUpcItems(new ArrayList<ShelfUPCData>(upcs));
        return buffer;
    }

    /** The UPCs of the section by shelf, in scan order (UPC_SEQ). */
    @Override
    public HashMap<Integer, List<ShelfUPCData>> getShelfUpcMap(Context contextArg, TaskInfo taskInfo, ShelfLayoutState shelfType) {
        HashMap<Integer, List<ShelfUPCData>> map = new HashMap<Integer, List<ShelfUPCData>>();
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return map;
        }
        ArrayList<String> columns = shelfColumns(taskInfo);
        // Section records are left out.
        Where where = position(taskInfo, shelfType, SECTION).raw("IFNULL(UPC_NUMBER, 0) <> " + SECTION_RECORD);
        // Without UPC_SEQ a literal 0 takes its place, so column 3 always exists, and the order
        // falls back to shelf and time.
        Cursor cursor = rawQuery(collectionDb(), "SELECT SHELF, UPC_NUMBER, Time_Stamp" + (columns.contains("UPC_SEQ") ? ", UPC_SEQ"
                : ", 0") + ", Collect_method FROM " + quote(icTable(taskInfo)) + " WHERE " + where.sql + " ORDER BY SHELF, "
                + (columns.contains("UPC_SEQ") ? "UPC_SEQ, " : "") + "Time_Stamp", where.params());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int shelf = cursor.getInt(0);
                    List<ShelfUPCData> upcs = map.get(shelf);
                    if (upcs == null) {
                        upcs = new ArrayList<ShelfUPCData>();
                        map.put(shelf, upcs);
                    }
                    // Padded to 12 digits before the dictionary lookup.
                    String upc = toUpcString(cursor.getLong(1));
                    // the dictionary's description where the scan puts it, and the source tag the screen saved ("S", "C", "K", "P")
                    upcs.add(new ShelfUPCData(upc, scanner.CollectionDatabase.getInstance(contextArg).lookupUpc(upc, "W").description,
                            cursor.getLong(2), cursor.getString(4), cursor.getInt(3)));
                }
            } finally {
                cursor.close();
            }
        }
        return map;
    }

    /** The rows of the location as cursors (timestamp = time stamp, rowIndex = section, columnIndex = shelf). */
    @Override
    public ArrayList<ShelfCursor> getShelfCursors(Context contextArg, TaskInfo taskInfo, ShelfLayoutState shelfType) {
        ArrayList<ShelfCursor> cursors = new ArrayList<ShelfCursor>();
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return cursors;
        }
        Where where = position(taskInfo, shelfType, LOCATION);
        Cursor cursor = rawQuery(collectionDb(), "SELECT Time_Stamp, SECTION, SHELF FROM " + quote(icTable(taskInfo)) + " WHERE "
                + where.sql + " ORDER BY SECTION, SHELF, Time_Stamp", where.params());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ShelfCursor row = new ShelfCursor();
                    row.setTimestamp(cursor.getLong(0));
                    row.setRowIndex(cursor.getInt(1));
                    row.setColumnIndex(cursor.getInt(2));
                    cursors.add(row);
                }
            } finally {
                cursor.close();
            }
        }
        return cursors;
    }

    @Override
    public List<ShelfCursor> getReportCursors(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        return getShelfCursors(contextArg, taskInfo, loc);
    }

    // ---- writes ----

    /** The position and section/shelf settings columns of a new row, from a state. */
    private static ContentValues shelfRow(Context context, TaskInfo taskInfo, ShelfLayoutState state) {
        ArrayList<String> columns = shelfColumns(taskInfo);
        ContentValues values = new ContentValues();
        values.put("IRI_Week", toInt(week(taskInfo)));
        values.put("Emp_Id", employee(taskInfo));
        values.put("Store_number", toInt(store(taskInfo)));
        values.put("Device_ID", DeviceUtil.getDeviceId(context));
        values.put("Transmitted", 0);
        String[] positionColumns = {"AISLETYPE", "AISLE", "UNNUMAISLE", "STOREWALL", "DISPLAYLOCATION", "SIDE", "SECTION", "SHELF"};
        int[] positions = {state.getAnchorRow(), state.getAnchorColumn(), state.getSpanRows(), state.getSpanColumns(),
                state.getPaddingLeft(), state.getPaddingRight(), state.getPaddingTop(), state.getBackgroundIndex()};
        for (int i = 0; i < positionColumns.length; i++) {
            // Columns the table lacks and slots at -1 are left out.
            if (columns.contains(positionColumns[i]) && positions[i] != -1) {
                values.put(positionColumns[i], positions[i]);
            }
        }
        putVariables(values, columns, SECTION_VARIABLES, sectionSlots(state));
        putVariables(values, columns, SHELF_VARIABLES, new int[]{state.getShadowIndex(), state.getWidthHint(), state.getHeightHint()});
        return values;
    }

    private static void putVariables(ContentValues values, ArrayList<String> columns, int[] variables, int[] slots) {
        for (int i = 0; i < variables.length; i++) {
            String column = variableColumn(variables[i]);
            // Same rule for the settings columns.
            if (column != null && columns.contains(column.toUpperCase(Locale.US)) && slots[i] != -1) {
                values.put(quote(column), slots[i]);
            }
        }
    }

    /** A scanned UPC (or marker) at the current position of the shelf screens. */
    @Override
    public void saveRecord(Context contextArg, TaskInfo taskInfoArg, CollectionRecord record) {
        if (!hasTable(collectionDb(), icTable(taskInfoArg))) {
            return;
        }
        ArrayList<String> columns = shelfColumns(taskInfoArg);
        // The row carries the session's whole position and its section and shelf settings; the record may name another shelf.
        ContentValues values = shelfRow(contextArg, taskInfoArg, ShelfLayoutState.getInstance());
        // A record's own shelf overrides the session's shelf.
        if (record.number != null && columns.contains("SHELF")) {
            values.put("SHELF", record.number);
        }
        // The first nonzero of upc, recordType and itemId.
        long upc = record.upc != 0 ? record.upc : record.recordType != 0 ? record.recordType : record.itemId;
        values.put("UPC_NUMBER", upc);
        if (columns.contains("UPC_SEQ")) {
            values.put("UPC_SEQ", record.sequence);
        }
        if (columns.contains("COLL_SEQ")) {
            // stateCode is stored as COLL_SEQ.
            values.put("COLL_SEQ", record.stateCode);
        }
        // A zero time stamp means now.
        values.put("Time_Stamp", record.timestamp != 0 ? record.timestamp : System.currentTimeMillis());
        // the shelf screen hands its source tag ("S", "C", "K", "P") in productName
        values.put("Collect_method", first(record.productName, record.statusCode, record.status, "K"));
        insert(collectionDb(), icTable(taskInfoArg), values);
    }

    /** The section record (UPC_NUMBER 5) of the state's section takes the state's settings. */
    @Override
    public void saveLayoutState(Context contextArg, TaskInfo taskInfo, ShelfLayoutState checkLocationFlag) {
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return;
        }
        ContentValues values = shelfRow(contextArg, taskInfo, checkLocationFlag);
        // A new time stamp on every save.
        values.put("Time_Stamp", System.currentTimeMillis());
        Where where = position(taskInfo, checkLocationFlag, SECTION).raw("UPC_NUMBER = " + SECTION_RECORD);
        // Upsert: an existing section record takes the settings; otherwise one is inserted with
        // UPC 5 and method K.
        if (update(collectionDb(), icTable(taskInfo), values, where.sql.toString(), where.params()) == 0) {
            values.put("UPC_NUMBER", Integer.parseInt(SECTION_RECORD));
            values.put("Collect_method", "K");
            insert(collectionDb(), icTable(taskInfo), values);
        }
    }

    @Override
    public void applyLayoutFilter(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        saveLayoutState(contextArg, taskInfo, loc);
    }

    @Override
    public void updateRecord(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        saveLayoutState(contextArg, taskInfo, loc);
    }

    /** The first section of the current location with its settings. */
    @Override
    public void createDefaultLayout(Context context, TaskInfo taskInfo) {
        ShelfLayoutState state = ShelfLayoutState.getInstance();
        // An unset section gets the next free number.
        if (state.getPaddingTop() == -1) {
            state.setPaddingTop(getNextSectionId(context, taskInfo, state, -1, null));
        }
        saveLayoutState(context, taskInfo, state);
    }

    /** The shelf settings (code, depth, height) of the state's shelf. */
    @Override
    public void updateShelfSection(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        ContentValues values = new ContentValues();
        // Only the three shelf settings are written, to every row of the shelf.
        putVariables(values, shelfColumns(taskInfo), SHELF_VARIABLES, new int[]{loc.getShadowIndex(), loc.getWidthHint(),
                loc.getHeightHint()});
        values.put("Transmitted", 0);
        Where where = position(taskInfo, loc, SHELF);
        update(collectionDb(), icTable(taskInfo), values, where.sql.toString(), where.params());
    }

    @Override
    public void deleteLocationRecord(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, String upc, long timestamp) {
        // One row: position, UPC and time stamp.
        Where where = position(taskInfo, loc, SECTION).and("UPC_NUMBER", upc).and("Time_Stamp", timestamp);
        delete(collectionDb(), icTable(taskInfo), where.sql.toString(), where.params());
    }

    @Override
    public void deleteSection(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        Where where = position(taskInfo, loc, SECTION);
        delete(collectionDb(), icTable(taskInfo), where.sql.toString(), where.params());
    }

    @Override
    public void deleteAisleRecords(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        Where where = position(taskInfo, loc, LOCATION);
        delete(collectionDb(), icTable(taskInfo), where.sql.toString(), where.params());
    }

    @Override
    public void deleteSideSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        deleteAisleRecords(contextArg, taskInfo, loc);
    }

    /** The UPCs of the location go for a recollect; its section records stay. */
    @Override
    public void recollectSideSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        // UPCs and markers are removed; section records stay.
        Where where = position(taskInfo, loc, LOCATION).raw("IFNULL(UPC_NUMBER, 0) <> " + SECTION_RECORD);
        delete(collectionDb(), icTable(taskInfo), where.sql.toString(), where.params());
    }

    @Override
    public void removeAisleBreak(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        Where where = position(taskInfo, loc, SECTION).raw("UPC_NUMBER = 2");
        delete(collectionDb(), icTable(taskInfo), where.sql.toString(), where.params());
    }

    /** The rows of the location are sent again (their state changed). */
    @Override
    public void updateShelfStatus(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        ContentValues values = new ContentValues();
        values.put("Transmitted", 0);
        Where where = position(taskInfo, loc, LOCATION);
        update(collectionDb(), icTable(taskInfo), values, where.sql.toString(), where.params());
    }

    /** The collection of the task is complete: its rows are committed. */
    @Override
    public void completeShelf(Context context, TaskInfo taskInfo) {
        ContentValues values = new ContentValues();
        values.put("Collect_method", "K");
        // Pending rows become K; Transmitted is left as it was.
        update(collectionDb(), icTable(taskInfo), values, KEY + " AND Collect_method = ?", key(taskInfo, PENDING));
        ensureTaskRecord(context, taskInfo);
    }

    @Override
    public void closeTask(Context context, TaskInfo info) {
        ensureTaskRecord(context, info);
    }

    /** Sections of the location renumbered 1, 2, … in their order (after a delete). */
    @Override
    public void resequenceSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        ShelfLayoutState location = copyOf(loc);
        // Section and shelf are cleared, so the whole location is renumbered.
        location.setPaddingTop(-1);
        location.setBackgroundIndex(-1);
        int next = 1;
        for (Integer section : getSections(contextArg, taskInfo, location)) {
            // Ascending order means each target number is already free: sections 1, 3 and 4 become
            // 1, 2 and 3, moving 3 to 2 and then 4 to 3.
            if (section != next) {
                moveRows(taskInfo, location, LOCATION, "SECTION", section, next);
            }
            next++;
        }
    }

    @Override
    public void resequenceLayout(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        resequenceSections(contextArg, taskInfo, loc);
    }

    @Override
    public void updateLocationSections(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        resequenceSections(contextArg, taskInfo, loc);
    }

    @Override
    public void shiftAisleNumbers(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        resequenceSections(contextArg, taskInfo, loc);
    }

    /** Shelves of the section renumbered after the state's shelf was deleted. */
    @Override
    public void updateShelfNumbers(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc) {
        if (!shelfColumns(taskInfo).contains("SHELF")) {
            return;
        }
        // Shelves above the deleted one move down by one: deleting shelf 2 turns 3 into 2 and 4
        // into 3.
        Where where = position(taskInfo, loc, SECTION).raw("SHELF > " + loc.getBackgroundIndex());
        execSql(collectionDb(), "UPDATE " + quote(icTable(taskInfo)) + " SET SHELF = SHELF - 1, Transmitted = 0 WHERE "
                + where.sql, where.args.toArray());
    }

    /** Sets a position column of the rows at a position from one value to another. */
    private static void moveRows(TaskInfo taskInfo, ShelfLayoutState state, int level, String column, int from, int to) {
        if (!shelfColumns(taskInfo).contains(column)) {
            return;
        }
        // Rows at the position whose column holds from.
        Where where = position(taskInfo, state, level).and(column, from);
        ArrayList<Object> args = new ArrayList<Object>();
        // to comes first, matching the SET placeholder that precedes the WHERE arguments.
        args.add(to);
        args.addAll(where.args);
        execSql(collectionDb(), "UPDATE " + quote(icTable(taskInfo)) + " SET " + column + " = ?, Transmitted = 0 WHERE "
                + where.sql, args.toArray());
    }

    /** Opens (direction 0, from index on) or closes (direction 1, after index) a gap in the section numbers. */
    @Override
    public void updateSections(Context contextArg, TaskInfo taskInfo, int direction, ShelfLayoutState loc, int index) {
        shiftColumn(taskInfo, loc, LOCATION, "SECTION", direction, index);
    }

    @Override
    public void shiftShelfPositions(Context contextArg, TaskInfo taskInfo, int direction, ShelfLayoutState loc, int index) {
        shiftColumn(taskInfo, loc, SECTION, "SHELF", direction, index);
    }

    private static void shiftColumn(TaskInfo taskInfo, ShelfLayoutState loc, int level, String column, int direction, int index) {
        if (!shelfColumns(taskInfo).contains(column)) {
            return;
        }
        // direction 0 raises everything from index up by one; direction 1 lowers everything above
        // index. After section 2 was deleted, direction 1 turns 1, 3, 4 into 1, 2, 3.
        Where where = position(taskInfo, loc, level).raw(column + (direction == 0 ? " >= " : " > ") + index);
        execSql(collectionDb(), "UPDATE " + quote(icTable(taskInfo)) + " SET " + column + " = " + column
                + (direction == 0 ? " + 1" : " - 1") + ", Transmitted = 0 WHERE " + where.sql, where.args.toArray());
    }

    /** Swaps a number with the next one (a section or shelf moved down in the list). */
    private static boolean swapDown(TaskInfo taskInfo, ShelfLayoutState loc, int level, String column, int index) {
        if (!shelfColumns(taskInfo).contains(column)) {
            return false;
        }
        // Three moves through -2 as a spare value: index to -2, index+1 to index, -2 to index+1,
        // so sections 2 and 3 trade places.
        moveRows(taskInfo, loc, level, column, index, -2);
        moveRows(taskInfo, loc, level, column, index + 1, index);
        moveRows(taskInfo, loc, level, column, -2, index + 1);
        return true;
    }

    @Override
    public boolean shiftSectionsDown(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int index) {
        return swapDown(taskInfo, loc, LOCATION, "SECTION", index);
    }

    @Override
    public boolean shiftShelvesDown(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int index) {
        return swapDown(taskInfo, loc, SECTION, "SHELF", index);
    }

    // ---- moving a location ----

    private void moveLocation(TaskInfo taskInfo, ShelfLayoutState loc, String column, int to) {
        int from;
        // The current value comes from the state slot of that column; any other column uses the
        // display location.
        switch (column) {
            case "AISLE":
                from = loc.getAnchorColumn();
                break;
            case "SIDE":
                from = loc.getPaddingRight();
                break;
            case "UNNUMAISLE":
                from = loc.getSpanRows();
                break;
            case "STOREWALL":
                from = loc.getSpanColumns();
                break;
            default:
                from = loc.getPaddingLeft();
                break;
        }
        moveRows(taskInfo, loc, LOCATION, column, from, to);
    }

    /** A numbered aisle's side (side id, 0 = unchanged) and number (0 = unchanged) change. */
    @Override
    public void changeAisleAndSide(Context contextArg, TaskInfo taskInfoArg, ShelfLayoutState shelfLocation, int side, int aisle) {
        ShelfLayoutState state = copyOf(shelfLocation);
        if (side != 0) {
            // The side moves first and the copy takes the new side, so the aisle move then finds
            // the rows.
            moveLocation(taskInfoArg, state, "SIDE", side);
            state.setPaddingRight(side);
        }
        if (aisle != 0) {
            moveLocation(taskInfoArg, state, "AISLE", aisle);
        }
    }

    @Override
    public void changeAisleSide(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        moveLocation(taskInfo, loc, "SIDE", id);
    }

    @Override
    public void changeAisleLocation(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        moveLocation(taskInfo, loc, "UNNUMAISLE", id);
    }

    @Override
    public void changeShelfLocation(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        moveLocation(taskInfo, loc, "STOREWALL", id);
    }

    @Override
    public void changeSectionLocation(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        moveLocation(taskInfo, loc, "DISPLAYLOCATION", id);
    }

    /** Whether rows exist at the state's location with the column set to another value. */
    private boolean used(TaskInfo taskInfo, ShelfLayoutState loc, String column, int value, int type) {
        ShelfLayoutState target = withType(loc, type);
        switch (column) {
            case "SIDE":
                target.setPaddingRight(value);
                break;
            case "AISLE":
                target.setAnchorColumn(value);
                break;
            case "UNNUMAISLE":
                target.setSpanRows(value);
                break;
            case "STOREWALL":
                target.setSpanColumns(value);
                break;
            default:
                target.setPaddingLeft(value);
                break;
        }
        // True when rows exist at the target.
        return count(taskInfo, position(taskInfo, target, LOCATION), "") > 0;
    }

    @Override
    public boolean isAisleSideUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        return used(taskInfo, loc, "SIDE", id, loc.getAnchorRow());
    }

    @Override
    public boolean isAisleLocationUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        return used(taskInfo, loc, "UNNUMAISLE", id, UNNUMBERED_AISLE);
    }

    @Override
    public boolean isWallLocationUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        return used(taskInfo, loc, "STOREWALL", id, STORE_WALL);
    }

    @Override
    public boolean isDisplayLocationUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id) {
        return used(taskInfo, loc, "DISPLAYLOCATION", id, DISPLAY);
    }

    /** Whether the target aisle (number, with the side when given) already holds rows. */
    @Override
    public boolean isNumberedAisleUsed(Context contextArg, TaskInfo taskInfo, ShelfLayoutState loc, int id, int number) {
        ShelfLayoutState target = withType(loc, NUMBERED_AISLE);
        // 0 keeps the state's side or number.
        if (id != 0) {
            target.setPaddingRight(id);
        }
        if (number != 0) {
            target.setAnchorColumn(number);
        }
        return count(taskInfo, position(taskInfo, target, LOCATION), "") > 0;
    }

    /** Number of numbered aisles of a type (BaseShelfCollectionScreenFragment's aisle spinner). */
    @Override
    public int countAisles(Context contextArg, int aisleType, TaskInfo shelfInfo) {
        return distinct(shelfInfo, "AISLE", new Where(shelfInfo).and("AISLETYPE", aisleType)).size();
    }

    /** Deletes the task's shelf rows of the week (the store's data is recollected). */
    @Override
    public void clearWeekData(Context context, TaskInfo taskInfo) {
        delete(collectionDb(), icTable(taskInfo), KEY, key(taskInfo));
    }

    // ---- the QC recollect screen: collected UPCs of a movement category by location ----

    /** The category's movement UPCs (filter totalPages = category). */
    private HashMap<String, String> categoryUpcs(TaskInfo taskInfo, PagingState filter) {
        HashMap<String, String> upcs = new HashMap<String, String>();
        if (!hasTable(taskDb(), movementTable(taskInfo))) {
            return upcs;
        }
        Cursor cursor = rawQuery(taskDb(), "SELECT Upc_Number, Description FROM " + quote(movementTable(taskInfo))
                + " WHERE CategoryId = ?", String.valueOf(filter.getTotalPages()));
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // UPC text mapped to its description.
                    upcs.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return upcs;
    }

    /** The filter as a position: aisle type, aisle, location, wall, display location ("all" = no filter). */
    private static Where recollectFilter(TaskInfo taskInfo, PagingState filter, boolean withLocation) {
        // currentPage is the aisle type.
        Where where = new Where(taskInfo).andIf("AISLETYPE", filter.getCurrentPage());
        if (withLocation) {
            int type = filter.getCurrentPage();
            // Each flag that is set skips its level: isLoading the aisle, isCached the unnumbered
            // aisle, isRefreshing the wall and isFinished the display location.
            if (!filter.isLoading() && type != STORE_WALL) {
                where.andIf("AISLE", filter.getFirstIndex());
            }
            if (type == UNNUMBERED_AISLE && !filter.isCached()) {
                where.andIf("UNNUMAISLE", filter.getNextIndex());
            }
            if (type == STORE_WALL && !filter.isRefreshing()) {
                where.andIf("STOREWALL", filter.getLastIndex());
            }
            if (type == DISPLAY && !filter.isFinished()) {
                where.andIf("DISPLAYLOCATION", filter.getPrevIndex());
            }
        }
        return where;
    }

    /** Distinct values of a column over the rows holding a UPC of the category. */
    private ArrayList<Integer> categoryValues(TaskInfo taskInfo, PagingState filter, String column, Where where) {
        ArrayList<Integer> values = new ArrayList<Integer>();
        if (!hasTable(collectionDb(), icTable(taskInfo)) || !shelfColumns(taskInfo).contains(column)) {
            return values;
        }
        HashMap<String, String> upcs = categoryUpcs(taskInfo, filter);
        Cursor cursor = rawQuery(collectionDb(), "SELECT DISTINCT " + column + ", UPC_NUMBER FROM " + quote(icTable(taskInfo))
                + " WHERE " + where.sql + " AND " + column + " IS NOT NULL ORDER BY " + column, where.params());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Rows are kept only when their UPC text is in the category, and duplicate
                    // values are dropped.
                    if (upcs.containsKey(cursor.getString(1)) && !values.contains(cursor.getInt(0))) {
                        values.add(cursor.getInt(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return values;
    }

    @Override
    public ArrayList<Integer> getAisleTypes(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return categoryValues(taskInfoArg, scrollState, "AISLETYPE", new Where(taskInfoArg));
    }

    @Override
    public ArrayList<Integer> getAisleNumbers(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        Where where = recollectFilter(taskInfoArg, scrollState, false);
        if (scrollState.getCurrentPage() == UNNUMBERED_AISLE && !scrollState.isCached()) {
            where.andIf("UNNUMAISLE", scrollState.getNextIndex());
        } else if (scrollState.getCurrentPage() == DISPLAY && !scrollState.isFinished()) {
            where.andIf("DISPLAYLOCATION", scrollState.getPrevIndex());
        }
        return categoryValues(taskInfoArg, scrollState, "AISLE", where);
    }

    @Override
    public ArrayList<Integer> getAisleNumbers2(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return categoryValues(taskInfoArg, scrollState, "UNNUMAISLE", recollectFilter(taskInfoArg, scrollState, false));
    }

    @Override
    public ArrayList<Integer> getStorewallList(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return categoryValues(taskInfoArg, scrollState, "STOREWALL", recollectFilter(taskInfoArg, scrollState, false));
    }

    @Override
    public ArrayList<Integer> getDisplayLocations(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return categoryValues(taskInfoArg, scrollState, "DISPLAYLOCATION", recollectFilter(taskInfoArg, scrollState, false));
    }

    /**
     * The category's UPCs collected at the filter's location: note = UPC, projectId = aisle (wall),
     * taskId = section, groupId = shelf, categoryId = category, timeStamp = when collected.
     */
    private ArrayList<TimesheetRecord> categoryItems(TaskInfo taskInfo, PagingState filter) {
        ArrayList<TimesheetRecord> items = new ArrayList<TimesheetRecord>();
        if (!hasTable(collectionDb(), icTable(taskInfo))) {
            return items;
        }
        HashMap<String, String> upcs = categoryUpcs(taskInfo, filter);
        ArrayList<String> columns = shelfColumns(taskInfo);
        Where where = recollectFilter(taskInfo, filter, true);
        // Walls report STOREWALL as their aisle; -1 when neither column exists.
        String aisle = filter.getCurrentPage() == STORE_WALL && columns.contains("STOREWALL") ? "STOREWALL"
                : columns.contains("AISLE") ? "AISLE" : "-1";
        Cursor cursor = rawQuery(collectionDb(), "SELECT rowid, UPC_NUMBER, " + aisle + ", "
                + (columns.contains("SECTION") ? "SECTION" : "-1") + ", " + (columns.contains("SHELF") ? "SHELF" : "-1")
                + ", Time_Stamp FROM " + quote(icTable(taskInfo)) + " WHERE " + where.sql + " ORDER BY Time_Stamp", where.params());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Rows outside the category are skipped.
                    if (!upcs.containsKey(cursor.getString(1))) {
                        continue;
                    }
                    TimesheetRecord item = new TimesheetRecord();
                    item.setRowId(cursor.getInt(0));
                    item.setNote(cursor.getString(1));
                    item.setProjectId(cursor.getInt(2));
                    item.setTaskId(cursor.getInt(3));
                    item.setGroupId(cursor.getInt(4));
                    item.setTimeStamp(cursor.getLong(5));
                    item.setCategoryId(filter.getTotalPages());
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public ArrayList<TimesheetRecord> getAisleItems(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return categoryItems(taskInfoArg, scrollState);
    }

    @Override
    public ArrayList<TimesheetRecord> queryShelfItems(Context ctx, TaskInfo taskInfo, PagingState scrollState) {
        return categoryItems(taskInfo, scrollState);
    }

    @Override
    public ArrayList<TimesheetRecord> getShelfItems(Context contextArg, TaskInfo taskInfo, PagingState pagingState) {
        return categoryItems(taskInfo, pagingState);
    }

    @Override
    public ArrayList<TimesheetRecord> getShelfItems2(Context contextArg, TaskInfo taskInfoArg, PagingState scrollState) {
        return categoryItems(taskInfoArg, scrollState);
    }
}

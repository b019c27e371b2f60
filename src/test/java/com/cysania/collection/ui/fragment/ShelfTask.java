/*
 * Test fixture shared by the shelf screen tests. open builds a fresh task database with one
 * collector and credential, the task's shelf variables, one QC category and its movement. It then
 * drops the task's collection and QC tables, signs the collector in and loads the task into
 * ShelfTaskManager. Tests call open first, then atSection to place the collector, loadQualityCheck
 * after saving records when QC data is needed, and intent to start a screen. Because the state
 * lives in process-wide singletons (DatabaseManager, TaskManager, ShelfLayoutState,
 * SettingsManager), open resets it for each test.
 */
package com.cysania.collection.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import java.io.File;

import app.crypto.CryptoHelper;
import app.csv.convert.CredentialConverter;
import app.csv.convert.EmployeeConverter;
import app.csv.convert.MovementConverter;
import app.camera.CategoryManager;
import app.db.DatabaseManager;
import app.task.ShelfLayoutState;
import app.task.ShelfTaskManager;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.TaskSetupContract;

/**
 * A signed-in collector and one shelf task as a sync leaves them in the task database (the shelf
 * variables of TASK_SHELFVAR / SHELF_VAR_MASTER), opened the way the landing screen opens a shelf
 * task (collection table, QC table, ShelfTaskManager).
 */
final class ShelfTask {

    /**
     * The task number also names the collection and QC tables: IC00 + 8101 gives IC008101.
     */
    static final int TASK = 8101;
    static final int WEEK = 2468;
    static final int STORE = 4711;
    static final String EMPLOYEE = "100001";
    /** The task's one QC category, with three movement UPCs at the store. */
    static final int CATEGORY = 501;
    /**
     * All three UPCs belong to CATEGORY at STORE and become the MOVEMENT rows.
     */
    static final long[] MOVEMENT = {12345678905L, 12345678912L, 12345678929L};

    /** shelf_var_id, description, var_type_id, parent_var_id, soft_check, hard_check, max, db_column_name. */
    private static final Object[][] VARIABLES = {
            {100, "Location", 10, 0, 0, 0, 0, "AISLETYPE"},
            {1000, "Numbered Aisle", 3, 100, 0, 0, 0, null},
            {3000, "Store Wall", 3, 100, 0, 0, 0, null},
            {1100, "Aisle", 2, 1000, 0, 0, 99, "AISLE"},
            {6000, "Side", 3, 1000, 0, 0, 0, "SIDE"},
            {6100, "Front", 3, 6000, 0, 0, 0, null},
            {10100, "Section", 2, 0, 10, 20, 20, "SECTION"},
            {11900, "Section Type", 3, 10000, 0, 0, 0, "SECTIONTYPE"},
            {11930, "Detail Section", 3, 11900, 0, 0, 0, null},
            {11960, "Non-Detail Section", 3, 11900, 0, 0, 0, null},
            {20000, "Shelf", 2, 0, 8, 12, 12, "SHELF"},
            {30100, "UPC", 2, 0, 2, 3, 3, "UPC_NUMBER"},
    };

    private ShelfTask() {
    }

    /** A new task database as a first sync leaves it, with the collector and the device's battery state. */
    static SQLiteDatabase newTaskDb(Context context) {
        // The device's sticky battery state, which the status bar reads.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The task database is closed before its file is deleted, so no open handle keeps serving
        // the old data.
        DatabaseManager databases = DatabaseManager.getInstance();
        databases.closeTaskDb();
        File taskFile = new File(TaskSetupContract.a);
        taskFile.getParentFile().mkdirs();
        // Deleting and then creating an empty file means getTaskDb below opens a blank database.
        SQLiteDatabase.deleteDatabase(taskFile);
        SQLiteDatabase.openOrCreateDatabase(taskFile, null).close();
        SQLiteDatabase taskDb = databases.getTaskDb();
        // After these calls the EMPLOYEE and CREDENTIAL tables exist, since the inserts below
        // succeed.
        new EmployeeConverter().dropTables(context, taskDb);
        new CredentialConverter().dropTables(context, taskDb);
        ContentValues employee = new ContentValues();
        employee.put("Employee_ID", EMPLOYEE);
        employee.put("First_Name", "Ann");
        employee.put("Last_Name", "Lee");
        employee.put("Market_Number", 123);
        employee.put("Area_Number", 4);
        employee.put("Territory_Number", 5);
        taskDb.insertOrThrow("EMPLOYEE", null, employee);
        ContentValues credential = new ContentValues();
        credential.put("Employee_ID", EMPLOYEE);
        // The password is stored encrypted; open later signs in with the plain "pass1".
        credential.put("Password", CryptoHelper.encrypt(context, "pass1", 0));
        taskDb.insertOrThrow("CREDENTIAL", null, credential);
        return taskDb;
    }

    /** Task and collection databases as a first sync leaves them, with the collector signed in. */
    static void open(Context context) {
        SQLiteDatabase taskDb = newTaskDb(context);

        taskDb.execSQL("CREATE TABLE TASK_SHELFVAR (task_number INTEGER, shelfvarid INTEGER, ordinal INTEGER)");
        taskDb.execSQL("CREATE TABLE SHELF_VAR_MASTER (shelf_var_id INTEGER, ordinal INTEGER, description TEXT, label TEXT,"
                + " var_type_id INTEGER, parent_var_id INTEGER, soft_check INTEGER, hard_check INTEGER, max INTEGER,"
                + " db_column_name TEXT, db_column_type TEXT, list_item TEXT, ui_stop TEXT)");
        // Ordinals follow the array order: Location gets 1, and UPC, the last row, gets 12.
        for (int i = 0; i < VARIABLES.length; i++) {
            Object[] v = VARIABLES[i];
            ContentValues link = new ContentValues();
            link.put("task_number", TASK);
            // The rows hold autoboxed Integers and Strings; a value of another type would fail
            // here with a ClassCastException.
            link.put("shelfvarid", (Integer) v[0]);
            link.put("ordinal", i + 1);
            taskDb.insertOrThrow("TASK_SHELFVAR", null, link);
            ContentValues master = new ContentValues();
            master.put("shelf_var_id", (Integer) v[0]);
            master.put("ordinal", i + 1);
            master.put("description", (String) v[1]);
            master.put("label", (String) v[1]);
            master.put("var_type_id", (Integer) v[2]);
            master.put("parent_var_id", (Integer) v[3]);
            master.put("soft_check", (Integer) v[4]);
            master.put("hard_check", (Integer) v[5]);
            master.put("max", (Integer) v[6]);
            // Only variables that map to a collection column get a column name and INTEGER type;
            // value entries such as 1000 leave both unset.
            if (v[7] != null) {
                master.put("db_column_name", (String) v[7]);
                master.put("db_column_type", "INTEGER");
            }
            // Every variable is stored with ui_stop "N".
            master.put("ui_stop", "N");
            taskDb.insertOrThrow("SHELF_VAR_MASTER", null, master);
        }

        // The category is flagged for QC with a pass percent of 80.
        taskDb.execSQL("CREATE TABLE task_coll_catg (task_number INTEGER, category_id INTEGER, category_name TEXT,"
                + " parent_category_id INTEGER, category_type INTEGER, display_order INTEGER, qc_flag INTEGER, pass_percent INTEGER)");
        ContentValues category = new ContentValues();
        category.put("task_number", TASK);
        category.put("category_id", CATEGORY);
        category.put("category_name", "Cereal");
        category.put("parent_category_id", 0);
        category.put("category_type", 1);
        category.put("display_order", 1);
        category.put("qc_flag", 1);
        category.put("pass_percent", 80);
        taskDb.insertOrThrow("task_coll_catg", null, category);
        // The MOVEMENT inserts below rely on this call leaving the table in place, as with the
        // employee tables.
        new MovementConverter().dropTables(context, taskDb);
        for (long upc : MOVEMENT) {
            ContentValues movement = new ContentValues();
            movement.put("Store_Number", STORE);
            movement.put("Task_Number", TASK);
            movement.put("Upc_Number", upc);
            movement.put("CategoryId", CATEGORY);
            movement.put("Description", "Item " + upc);
            movement.put("BrandName", "Brand");
            taskDb.insertOrThrow("MOVEMENT", null, movement);
        }

        SQLiteDatabase collectionDb = DatabaseManager.getInstance().getCollectionDb();
        // Dropping both tables removes rows left by an earlier test. The table is then absent
        // until the first save, which is why ShelfScannerPathsTest.saved catches SQLiteException.
        collectionDb.execSQL("DROP TABLE IF EXISTS IC00" + TASK);
        collectionDb.execSQL("DROP TABLE IF EXISTS QC00" + TASK);

        // Sign-in works only after the EMPLOYEE and CREDENTIAL rows above are written.
        AuthenticationManager.getInstance(context).login(EMPLOYEE, "pass1");
        // The collector scans with the device camera (chosen on the settings screen).
        ISettingsManager settings = SettingsManager.getInstance();
        settings.setScannerSelection(settings.getCameraSettings(), context, false);

        // What the landing screen does when the collector opens a shelf task.
        TaskManager tasks = TaskManager.getInstance();
        // The calls run in the order the landing screen uses, and the setup cursor is closed once
        // ShelfTaskManager has read it.
        tasks.queryProvider(context, TASK);
        tasks.clearTaskNumber(context, TASK);
        Cursor setup = tasks.getTaskSetupCursor(context, TASK);
        ShelfTaskManager.getInstance().loadFromCursor(setup, TASK);
        setup.close();
        // Resetting the layout state and its saved copy makes each test start at no location until
        // atSection sets one.
        ShelfLayoutState.getInstance().reset();
        ShelfLayoutState.getInstance().clearSavedState();
    }

    /** The rest of opening the task on the landing screen: QC categories and the store's movement. */
    static void loadQualityCheck(Context context) {
        TaskManager tasks = TaskManager.getInstance();
        CategoryManager categories = CategoryManager.getInstance();
        // Categories are loaded before the temporary table, the movement index and the refresh,
        // which follow in this order.
        categories.loadCategories(context, info());
        tasks.createTempTable(context, info());
        tasks.createMovementIndex(context, info());
        categories.refreshAll(context, info());
    }

    static TaskInfo info() {
        // A new TaskInfo is built on each call, with numbers held as strings.
        TaskInfo info = new TaskInfo();
        info.weekNumber = String.valueOf(WEEK);
        info.employeeId = EMPLOYEE;
        info.storeNumber = String.valueOf(STORE);
        info.taskNumber = String.valueOf(TASK);
        info.taskType = "SHELFPLS";
        return info;
    }

    /** The extras every shelf screen reads (BaseCollectionScreenFragment.readExtras). */
    static Intent intent(Context context, Class<?> activity) {
        // The intent carries the task, store, week and employee extras every shelf screen reads.
        Intent intent = new Intent(context, activity);
        intent.putExtra("TaskNumber", TASK);
        intent.putExtra("TaskName", "Shelf check");
        intent.putExtra("TaskType", "SHELFPLS");
        intent.putExtra("StoreNumber", STORE);
        intent.putExtra("StoreName", "Store " + STORE);
        intent.putExtra("StoreAddress", "1 Main St");
        intent.putExtra("WeekNumber", WEEK);
        intent.putExtra("EmployeeID", EMPLOYEE);
        return intent;
    }

    /**
     * The location and section the location and section screens leave behind: numbered aisle 3,
     * front side, section 1 of the given type, shelf 1, with its section record saved.
     */
    static ShelfLayoutState atSection(Context context, int sectionType) {
        // The fields map to the columns that saved() filters on: anchor row is the aisle type
        // (1000), anchor column the aisle (3), right padding the side (6100), top padding the
        // section (1) and top margin the section type.
        ShelfLayoutState state = ShelfLayoutState.getInstance();
        state.setAnchorRow(1000);
        state.setAnchorColumn(3);
        state.setPaddingRight(6100);
        state.setPaddingTop(1);
        state.setMarginTop(sectionType);
        // The section record is saved before the shelf is set, and setBackgroundIndex(1) then puts
        // the screen on shelf 1, where tests count rows.
        TaskManager.getInstance().saveLayoutState(context, info(), state);
        state.setBackgroundIndex(1);
        return state;
    }

    /**
     * Returns the first column of the first row, which fits COUNT(*) queries, and always closes
     * the cursor, even when reading fails.
     */
    static int count(String sql, String... args) {
        Cursor cursor = DatabaseManager.getInstance().getCollectionDb().rawQuery(sql, args);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}

/*
 * Keeps one lazily opened SQLiteDatabase handle for each of four files (collection, exclusion,
 * dictionary and task) inside a single shared instance obtained through getInstance. Each getter
 * opens its file on first use, stamps a zero version as 1, runs its schema steps and then returns
 * the cached handle until the matching close method sets the field back to null. The reload
 * methods pair a close with a getter, so the next open reads whatever file is on disk at that
 * moment. The collectionDbExists, dictDbExists, exclusionDbExists and taskDbExists checks all run
 * one test: true for a file that fails to open, or for a missing file with a ".back" copy beside
 * it. deleteAllBackups removes those copies, and static helpers test for tables, columns and rows.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.contract.DictionaryContract;
import app.contract.ExclusionContract;
import app.task.CollectionDb;
import app.task.ShelfSyncMigration;

import com.cysania.collection.framework.task.TaskSetupContract;

import java.io.File;

public class DatabaseManager {

    /**
     * Open handles. Each is null until its getter opens it and is set to null again by its close
     * method, which is what lets a later getter call reopen the file.
     */
    private SQLiteDatabase exclusionDb = null;
    private SQLiteDatabase collectionDb = null;
    private SQLiteDatabase dictDb = null;
    private SQLiteDatabase taskDb = null;


    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static DatabaseManager instance;

    private DatabaseManager() {
        // Prevent instantiation
    }

    /**
     * Closing and then nulling the field makes the next getCollectionDb reopen the file and rerun
     * its table checks. Because of the null test, a second call does nothing.
     */
    public synchronized void closeCollectionDb() {
        if (collectionDb != null) {
            collectionDb.close();
            collectionDb = null;
        }
    }

    public synchronized void closeExclusionDb() {
        if (exclusionDb != null) {
            exclusionDb.close();
            exclusionDb = null;
        }
    }
    public synchronized void closeDictDb() {
        if (dictDb != null) {
            dictDb.close();
            dictDb = null;
        }
    }

    /**
     * Same close-and-forget pattern as the other three close methods; getTaskDb reopens afterwards
     * only if the task file still exists.
     */
    public synchronized void closeTaskDb() {
        if (taskDb != null) {
            taskDb.close();
            taskDb = null;
        }
    }

    /**
     * Closes in the order collection, task, dictionary, exclusion, and each step does nothing for
     * a handle that is not open. The nested calls lock the same monitor, which Java allows
     * re-entrantly.
     */
    public synchronized void closeAllDatabases() {
        closeCollectionDb();
        closeTaskDb();
        closeDictDb();
        closeExclusionDb();
    }

    /**
     * The task database is the one the startup schema upgrade works on.
     */
    public SQLiteDatabase getDatabase() {
        // Returns null when the task file is absent, exactly as getTaskDb does.
        return getTaskDb();
    }

    /**
     * Only the task handle is closed; the other three stay open.
     */
    public void closeDatabase() {
        closeTaskDb();
    }

    /**
     * Each reload closes the handle, so the next open reads the file now in place and reruns the
     * schema steps.
     */
    public void reloadCollectionDatabase() {
        closeCollectionDb();
        // The returned handle is discarded; the call refills the cache and recreates any
        // collection tables or columns missing from the file now in place.
        getCollectionDb();
    }

    public void reloadTaskDatabase() {
        closeTaskDb();
        // If the task file is gone, getTaskDb returns early, so after this reload taskDb stays
        // null.
        getTaskDb();
    }

    public void reloadDictionaryDatabase() {
        closeDictDb();
        // If the dictionary file was removed, getDictDb creates a new one holding an empty UPCDATA
        // table.
        getDictDb();
    }

    public void reloadExclusionDatabase() {
        closeExclusionDb();
        // When the exclusion file is missing, getExclusionDb leaves the handle null.
        getExclusionDb();
    }

    public void reCreateDictDb() {
        // Delegates to reloadDictionaryDatabase; the handle is reopened over whatever dictionary
        // file is in place.
        reloadDictionaryDatabase();
    }

    public void reCreateTaskDb() {
        // Delegates to reloadTaskDatabase, with the same reopen-over-current-file behaviour.
        reloadTaskDatabase();
    }

    public void resetExclusionDb() {
        // Only closes the handle; the next getExclusionDb call opens the file again.
        closeExclusionDb();
    }

    /**
     * Once every database has passed the integrity check, their ".back" copies are no longer
     * needed.
     */
    public void onIntegrityCheckPassed() {
        deleteAllBackups();
    }

    /**
     * Pro-active tasks look their scanned UPCs up in the dictionary, so they need a dictionary
     * with rows.
     */
    public boolean isProactiveDbAvailable() {
        // Opening the dictionary here may create the file. A freshly created file has an empty
        // UPCDATA table, so the check stays false until rows are loaded.
        SQLiteDatabase db = getDictDb();
        return db != null && tableHasRows(db, "UPCDATA");
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * The backup copy sits beside the database with ".back" appended to the full path, e.g.
     * coll.db gives coll.db.back.
     */
    private boolean backupExists(String folderPath) {
        return (new File(folderPath + ".back")).exists();
    }

    private void deleteBackup(String folderPath) {
        File backupFile = new File(folderPath + ".back");
        if (backupFile.exists()) {
            // The delete result is ignored. A copy that stays on disk keeps isDatabaseCorrupt
            // reporting true for that database while its main file is missing.
            backupFile.delete();
        }
    }

    /**
     * Reads the column names from an empty result set. Any failure, including a missing table or a
     * null db, is logged and reported as false. The table name is concatenated into the SQL, so
     * callers pass fixed table names.
     */
    public static boolean columnExists(SQLiteDatabase db,
                                       String table,
                                       String column) {
        Cursor cursor = null;
        try {
            // Fetch column info with a row limit of 0 (columns only)
            String selectQry = "SELECT * FROM " + table + " LIMIT 0";
            // LIMIT 0 reads no rows, yet the cursor still carries every column name of the table,
            // and getColumnIndex returns -1 for an absent name.
            cursor = db.rawQuery(selectQry, null);
            int columnIndex = cursor.getColumnIndex(column);
            return columnIndex != -1; // Column exists if columnIndex is not -1
        } catch (Exception e) {
            Log.d("... - isColumnExistsInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Returns true when the file exists but cannot be opened read-write, or when it is absent
     * while a ".back" copy exists. A file that opens is closed again at once and gives false.
     * Examples: file missing with no copy gives false; file present but unreadable as a database
     * gives true.
     */
    private boolean isDatabaseCorrupt(String dbPath) {
        if (fileExists(dbPath)) {
            SQLiteDatabase testDb;
            try {
                testDb = SQLiteDatabase.openDatabase(
                        dbPath,
                        null,
                        SQLiteDatabase.OPEN_READWRITE);
                if (testDb != null) {
                    testDb.close();
                    return false;
                }
                // Reached only if openDatabase returns null instead of throwing.
                return true;
            }
            catch (SQLiteDatabaseCorruptException corruptionException) {
                return true;
            }
            catch (SQLiteCantOpenDatabaseException copyException) {
                return true;
            }
            catch (SQLiteException otherException ) {
                // isInstance tests a fresh corrupt exception against the cause's class. It is
                // therefore true when the cause is a SQLiteDatabaseCorruptException or of any
                // superclass of it; other SQLite errors fall through to return false.
                if ((otherException.getCause() != null) &&
                        (otherException.getCause().getClass().isInstance(new SQLiteDatabaseCorruptException()))) {
                    return true;
                }
            }
        }
        else {
            // A missing file counts as true only when its backup copy was left behind.
            return backupExists(dbPath);
        }
        return false;
    }

    private boolean fileExists(String folderPath) {
        File dbFile = new File(folderPath);
        return dbFile.exists();
    }

    /**
     * Counts sqlite_master rows of type 'table' with the given name, passed as bound arguments,
     * and returns false for a null name, a null or closed database, or any query error. The '='
     * comparison uses SQLite's default binary collation, so the name must match case exactly.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean tableExists = false;
        if ((tableName != null) && (db != null) && (db.isOpen())) {
            String quick_sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
            Cursor cursorTable = null;
            try {
                cursorTable = db.rawQuery(quick_sql, new String[]{"table", tableName});
                if (cursorTable.moveToFirst()) {
                    int count = cursorTable.getInt(0);
                    tableExists = count > 0;
                }
                cursorTable.close();
            } catch (Exception e) {
                Log.e("... - isTableExists", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
            } finally {
                if (cursorTable != null) {
                    cursorTable.close();
                }
            }
        }
        return tableExists;
    }

    /**
     * Checks only presence on disk, unlike taskDbExists, which tries to open the file.
     */
    public boolean taskFileExists() {
        return fileExists(TaskSetupContract.a);
    }

    /**
     * The order carries no dependency; each delete skips a copy that is not there.
     */
    public void deleteAllBackups() {
        deleteCollectionBackup();
        deleteDictBackup();
        deleteTaskBackup();
        deleteExclusionBackup();
    }

    public void deleteCollectionBackup() {
        deleteBackup(CollectionDb.collectionDbPath);
    }

    public void deleteDictBackup() {
        deleteBackup(DictionaryContract.dictDbPath);
    }

    public void deleteExclusionBackup() {
        deleteBackup(ExclusionContract.exclusionDbPath);
    }

    public void deleteTaskBackup() {
        deleteBackup(TaskSetupContract.a);
    }

    /**
     * On first call, opens or creates the collection file and creates each table only when
     * tableExists reports it missing. It also adds columns that older files lack, then runs
     * ShelfSyncMigration.migrateExclusionColumns. An SQLiteException during these steps is logged,
     * and the partly upgraded handle is still cached and returned.
     */
    public SQLiteDatabase getCollectionDb() {
        if (collectionDb == null) {
            int version;
            // CREATE_IF_NECESSARY opens read-write and makes a new empty file when none exists. A
            // missing file therefore yields an empty database rather than the null that getTaskDb
            // returns.
            collectionDb = SQLiteDatabase.openDatabase(
                    CollectionDb.collectionDbPath,
                    null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
            if (collectionDb == null) {
                Log.e("DBFactory", "Error failed to open collection DB");
            } else {
                version = collectionDb.getVersion();
                Log.d("DBFactory", "COLL DB Version = " + version + " New = 1");
                // A new file reports version 0 and is stamped as 1. The table steps below run
                // regardless of the version.
                if (version == 0) {
                    collectionDb.setVersion(1);
                }
                try {

                    // Each table step tests for existence first, and "IF NOT EXISTS" guards the
                    // same case again, so reopening an existing file creates nothing twice.
                    if (!tableExists(collectionDb, "Approved_Time_Info")) {
                        String createApprvTimeQry = "CREATE TABLE IF NOT EXISTS Approved_Time_Info " +
                                        "(IRI_Week integer( 16 ), " +
                                        "Emp_ID TEXT( 16 ), " +
                                        "Store_Number integer, " +
                                        "Task_Number integer, " +
                                        "Device_ID TEXT( 32 ), " +
                                        "Collection_Date TEXT (16), " +
                                        "TIME real ," +
                                        "Code TEXT (10) ," +
                                        "Flag TEXT( 10 ) )";
                        collectionDb.execSQL(createApprvTimeQry);
                    }

                    if (!tableExists(collectionDb, "TIME_ACTUAL")) {
                        String createTempQuery = "CREATE TABLE IF NOT EXISTS TIME_ACTUAL ( " +
                                "IRI_Week integer, " +
                                "Emp_ID TEXT( 16 ), " +
                                "Store_Number integer, " +
                                "Task_Number integer, " +
                                "Device_ID TEXT( 32 ), " +
                                "Collection_Date TEXT (16), " +
                                "Collection_Minutes integer, " +
                                "Transmitted integer );";
                        collectionDb.execSQL(createTempQuery);
                    }

                    if (!tableExists(collectionDb, "TIME_IDLE")) {
                        String createTempQuery =
                                "CREATE TABLE IF NOT EXISTS TIME_IDLE ( " +
                                        "Task_Number integer, " +
                                        "IRI_Week integer, " +
                                        "Emp_ID TEXT( 16 ), " +
                                        "Store_Number integer, " +
                                        "Device_ID TEXT( 32 ), " +
                                        "Collection_Date TEXT (16), " +
                                        "Collection_Minutes integer, " +
                                        "Start_Time long, " +
                                        "End_Time long, " +
                                        "Transmitted integer );";
                        collectionDb.execSQL(createTempQuery);
                    }

                    if (!tableExists(collectionDb, "EVENTS")) {
                        String createIdleTimeTable = "CREATE TABLE IF NOT EXISTS EVENTS ( " +
                                "IRI_Week INTEGER, " +
                                "Emp_ID TEXT( 16 ), " +
                                "Store_Number INTEGER, " +
                                "Task_Number INTEGER, " +
                                "Device_ID TEXT( 32 ), " +
                                "Start_Time LONG, " +
                                "End_Time LONG, " +
                                "Task_Event_Status TEXT( 10 ), " +
                                "Device_Serial_Number TEXT( 32 ), " +
                                "Scanner_Serial_Number TEXT( 32 ), " +
                                "Transmitted INTEGER, " +
                                "Lattitude TEXT( 32 ), " +
                                "Longitude TEXT( 32 ) );";
                        collectionDb.execSQL(createIdleTimeTable);
                    }

                    if( !tableExists( collectionDb, "Time_Tracking_Timesheet") ) {
                        String createPtcTimeTable = "CREATE TABLE IF NOT EXISTS Time_Tracking_Timesheet ( " +
                                "IRI_Week INTEGER, " +
                                "Emp_ID TEXT( 16 ), " +
                                "Store_Number INTEGER, " +
                                "Task_Number INTEGER,"
                                + "Activity_Code TEXT( 10 ), "
                                + "Time_Code TEXT( 10 ), "
                                + "Last_Updated_Date LONG, " +
                                "Collection_Date LONG, " +
                                "Collection_Minutes INTEGER, " +
                                "Transmitted INTEGER, " +
                                "Pay_Type_Count VARCHAR, " +
                                "Collected_min double, " +
                                "TimeStamp long" + ");";
                        collectionDb.execSQL(createPtcTimeTable);
                    } else if (!columnExists(collectionDb, "Time_Tracking_Timesheet", "Pay_Type_Count")) {
                        String addPayTypeCount = "ALTER TABLE Time_Tracking_Timesheet ADD COLUMN Pay_Type_Count VARCHAR";
                        collectionDb.execSQL(addPayTypeCount);
                        String addCollectedMin = "ALTER TABLE Time_Tracking_Timesheet ADD COLUMN Collected_min double";
                        collectionDb.execSQL(addCollectedMin);
                    }

                    if (!tableExists(collectionDb, "manual_timesheet")) {
                        String createManualTimesheet =
                                "CREATE TABLE IF NOT EXISTS manual_timesheet ( " +
                                        "Identity INTEGER PRIMARY KEY, " +
                                        "iri_week INTEGER, " +
                                        "Device_id TEXT( 32 ), " +
                                        "emp_id TEXT( 16 ), " +
                                        "activity TEXT( 50 ), " +
                                        "start_date_time LONG, " +
                                        "end_date_time LONG, " +
                                        "activity_time_in_minutes INTEGER, " +
                                        "start_location INTEGER, " +
                                        "end_location INTEGER, " +
                                        "created_date_time LONG, " +
                                        "modified_date_time LONG, " +
                                        "transmitted_date_time LONG, " +
                                        "Active SMALL INTEGER, " +
                                        "Mileage long, " +
                                        "status TEXT( 10 ));";
                        collectionDb.execSQL(createManualTimesheet);
                    }

                    if (!tableExists(collectionDb, "Task_Sign_Off")) {
                        String createSignoffTable =
                                "CREATE TABLE IF NOT EXISTS Task_Sign_Off ( " +
                                        "IRI_Week INTEGER, " +
                                        "Emp_ID TEXT( 16 ), " +
                                        "Store_Number INTEGER, " +
                                        "Task_Number INTEGER," +
                                        "Device_ID TEXT( 32 ), " +
                                        "Time_Stamp LONG, " +
                                        "Sign_Off INTEGER," + "Transmitted BOOLEAN  );";
                        collectionDb.execSQL(createSignoffTable);
                    }

                    if (!tableExists(collectionDb, "device_sync_status")) {
                        String getSyncStatus = "CREATE TABLE IF NOT EXISTS device_sync_status ( " +
                                "IRI_Week INTEGER, " +
                                "device_id VARCHAR(20), " +
                                "emp_id VARCHAR(6), " +
                                "dictionary_load_time long, " +
                                "dictionary_file_timestamp long, " +
                                "dictionary_message VARCHAR(30), " +
                                "task_load_time long, " +
                                "task_file_timestamp long, " +
                                "task_message varchar(30), " +
                                "transmitted INTEGER, " +
                                "exclusion_load_time long, " +
                                "exclusion_file_timestamp long, " +
                                "exclusion_message varchar(30) " +
                                ");";
                        collectionDb.execSQL(getSyncStatus);
                    }

                    if (!tableExists(collectionDb, "affordable_care_limit_results")) {
                        String createAffordableCareTable = "CREATE TABLE IF NOT EXISTS affordable_care_limit_results ( " +
                                "open_tstamp long, " +
                                "IRI_Week INTEGER, " +
                                "store_number long, " +
                                "task_number INTEGER, " +
                                "device_id VARCHAR(20), " +
                                "emp_id VARCHAR(6), " +
                                "action VARCHAR(256), " +
                                "message VARCHAR(256), " +
                                "transmitted INTEGER );";
                        collectionDb.execSQL(createAffordableCareTable);
                    }

                    if (!tableExists(collectionDb, "collectionTimeTracker")) {
                        String createTimeTrackerTable = "CREATE TABLE IF NOT EXISTS collectionTimeTracker ( "
                                + "IRI_Week integer, " + "Emp_ID TEXT( 16 ), "
                                + "Store_Number integer, "
                                + "Task_Number integer, "
                                + "Task_Type TEXT( 16 ), "
                                + "Device_ID TEXT( 32 ), "
                                + "Last_Modified_Timestamp long );";
                        collectionDb.execSQL(createTimeTrackerTable);
                    } else if (!columnExists(collectionDb, "collectionTimeTracker", "Task_Type")) {
                        String addTaskTypeColumn = "ALTER TABLE collectionTimeTracker ADD COLUMN "
                                + "Task_Type TEXT( 16 )";
                        collectionDb.execSQL(addTaskTypeColumn);
                    }
                    // Runs once per open, after the tables exist and inside the same try, so an
                    // SQLiteException it throws is logged rather than passed on.
                    ShelfSyncMigration.migrateExclusionColumns();
                } catch (SQLiteException e) {
                    // The handle stays cached after this log, so steps skipped by the exception
                    // are not retried until a close or reload.
                    Log.e("DBFactory", "" + e.getMessage());
                }
            }
        }
        // Ensure the Task_Type column exists on collectionTimeTracker, also for an already opened database
        if (tableExists(collectionDb, "collectionTimeTracker")
                && !columnExists(collectionDb, "collectionTimeTracker", "Task_Type")) {
            // Runs on every call, including calls that return a cached handle. If collectionDb is
            // null, tableExists returns false and this step is skipped.
            collectionDb.execSQL("ALTER TABLE collectionTimeTracker ADD COLUMN "
                    + "Task_Type TEXT( 16 )");
        }
        // Null here only if openDatabase returned null. An exception thrown by the open itself
        // reaches the caller, because the open sits outside the try.
        return collectionDb;
    }

    /**
     * Returns null without creating anything when the exclusion file is missing, and otherwise
     * opens the existing file read-write. Any exception while opening, versioning or indexing
     * closes and drops the handle, so null is returned and the next call tries again.
     */
    public SQLiteDatabase getExclusionDb() {
        if (exclusionDb == null) {
            if (!exclusionFileExists()) {
                return null;
            }
            int version;

            try {
                exclusionDb = SQLiteDatabase.openDatabase(ExclusionContract.exclusionDbPath, null, SQLiteDatabase.OPEN_READWRITE);

                if (exclusionDb == null) {
                    Log.e("DBFactory", "Error failed to open exclusion DB");
                } else {
                    version = exclusionDb.getVersion();
                    Log.d("DBFactory", "Exclusion DB Version = " + version + " New = 1");
                    if (version == 0) {
                        exclusionDb.setVersion(1);
                    }

                    // IF NOT EXISTS makes this a no-op after the first open. If exclusion_list is
                    // absent, the statement throws and the catch below discards the handle.
                    exclusionDb.execSQL("CREATE INDEX IF NOT EXISTS exclusion_list_index ON exclusion_list (UPC_number)");
                }
            } catch( Exception e ) {
                if (exclusionDb != null) {
                    exclusionDb.close();
                }
                exclusionDb = null;
            }
        }
        return exclusionDb;
    }

    /**
     * Opens the task file read-write only when taskFileExists reports it present, and otherwise
     * returns null. Failures while creating tables are logged and leave the handle open. From the
     * open itself, only SQLiteCantOpenDatabaseException resets taskDb; other exceptions reach the
     * caller.
     */
    public SQLiteDatabase getTaskDb() {
        if (taskDb == null) {
            if (!this.taskFileExists()) {
                return null;
            }
            int version;
            try {
                taskDb = SQLiteDatabase.openDatabase(
                        TaskSetupContract.a,
                        null,
                        SQLiteDatabase.OPEN_READWRITE);
                if (taskDb == null) {
                    Log.e("DBFactory", "Error failed to open task DB");
                } else {
                    version = taskDb.getVersion();
                    Log.d("DBFactory", "Task DB Version = " + version + " New = 1");
                    if (version == 0) {
                        taskDb.setVersion(1);
                    }
                    try {
                        // Each statement uses IF NOT EXISTS without a prior check. They run on
                        // every open, create only the tables the file lacks, and never alter
                        // tables that already exist.
                        String causalVendorTable = "CREATE TABLE IF NOT EXISTS Causal_Vendor_List ( " +
                                "task_number INTEGER ," +
                                "vendor_number INTEGER ," +
                                "vendor_name TEXT ," +
                                "display TEXT );";

                        taskDb.execSQL(causalVendorTable);

                        String promptTable = "CREATE TABLE IF NOT EXISTS prompt (" +
                                "task_number INTEGER," +
                                "prompt_level INTEGER," +
                                "expand_level INTEGER," +
                                "expand_sequence INTEGER," +
                                "sequence_number INTEGER," +
                                "prompt_type TEXT( 4 )," +
                                "task_level_code TEXT( 3 )," +
                                "detail_number INTEGER );";
                        taskDb.execSQL(promptTable);

                        String qcReasonTable = "CREATE TABLE IF NOT EXISTS QC_Reason_Code (" +
                                "reasoncd_id INTEGER PRIMARY KEY," +
                                "description TEXT( 256 )," +
                                "reason_type TEXT( 32 ));";
                        taskDb.execSQL(qcReasonTable);

                        String getTasks = "CREATE TABLE IF NOT EXISTS task_master ( " +
                                "task_number INTEGER, " +
                                "task_name TEXT( 256 ), " +
                                "task_short_name TEXT( 64 ), " +
                                "task_type TEXT( 12 ), " +
                                "sunday_allowed BOOLEAN, " +
                                "monday_allowed BOOLEAN, " +
                                "tuesday_allowed BOOLEAN, " +
                                "wednesday_allowed BOOLEAN, " +
                                "thursday_allowed BOOLEAN, " +
                                "friday_allowed BOOLEAN, " +
                                "saturday_allowed BOOLEAN, " +
                                "task_status_flag BOOLEAN, " +
                                "sample_rotation_name TEXT( 5 ), " +
                                "sample_type TEXT( 3 ), " +
                                "schedule_type TEXT( 3 ), " +
                                "start_week INTEGER," +
                                "end_week INTEGER, " +
                                "schedule_period INTEGER, " +
                                "rotation_start_seq_nbr INTEGER, " +
                                "estd_coll_time INTEGER, " +
                                "activity_Code TEXT( 20 ), " +
                                "over_collection_flag BOOLEAN, " +
                                "under_collection_flag BOOLEAN, " +
                                "qcunder_pass_percent INTEGER, " +
                                "upc_level BOOLEAN, " +
                                "category_level BOOLEAN, " +
                                "brand_level TEXT( 1 ), " +
                                "min_category_nbr INTEGER, " +
                                "min_brand_nbr INTEGER, " +
                                "additional_minutes INTEGER, " +
                                "qc_minutes INTEGER, " +
                                "help_minutes INTEGER, " +
                                "causal_task  INTEGER, " +
                                "cst_task INTEGER, " +
                                "manual_time BOOLEAN, " +
                                "GPS_Setting INTEGER, " +
                                "idle_time INTEGER, " +
                                "flat_rate_time INTEGER ); ";
                        taskDb.execSQL(getTasks);

                        String getPayRates = "CREATE TABLE IF NOT EXISTS task_PayRates (" +
                                "task_number INTEGER, " +
                                "task_level_code TEXT( 32 ),"
                                + "task_level_type TEXT( 32 ),"
                                + "task_level_records INTEGER, " +
                                "prompts_per_level_record INTEGER, " +
                                "prompts_before_upc INTEGER, " +
                                "prompts_after_upc INTEGER, " +
                                "seconds_per_upc INTEGER, " +
                                "seconds_per_level_prompt INTEGER, " +
                                "seconds_per_prompt_after_upc INTEGER, " +
                                "seconds_per_prompt_before_upc INTEGER " +
                                " );";

                        taskDb.execSQL(getPayRates);

                        // The five-column primary key allows one row per task, prompt level,
                        // expand level, expand sequence number and detail number; variable_number
                        // is not part of it.
                        String getVariables = "CREATE TABLE IF NOT EXISTS Task_Variable (" +
                                "task_number INTEGER ," +
                                "prompt_level INTEGER ," +
                                "expand_level INTEGER ," +
                                "expand_sequence_number INTEGER ," +
                                "detail_number INTEGER ," +
                                "variable_number INTEGER ," +
                                "minimum_value INTEGER ," +
                                "maximum_value INTEGER ," +
                                "limit_value TEXT( 1 ) ," +
                                "zero_valid TEXT( 10 ) ," +
                                "negative_valid TEXT( 10 ) ," +
                                "mw_variable TEXT( 10 ) ," +
                                "PRIMARY KEY ( " + "task_number" +
                                "," + "prompt_level" + "," +
                                "expand_level" + "," +
                                "expand_sequence_number" + "," +
                                "detail_number" +
                                ") );";
                        taskDb.execSQL(getVariables);

                        String getVariableMasters = "CREATE TABLE IF NOT EXISTS variable_master (" +
                                "variable_number INTEGER PRIMARY KEY," +
                                "description_name TEXT( 32 )," +
                                "column_name TEXT( 16 )," +
                                "mask TEXT( 16 )," +
                                "reporting TEXT( 5 ));";
                        taskDb.execSQL(getVariableMasters);

                    } catch (SQLiteException e) {
                        Log.e("DBFactory", "" + e.getMessage());
                    }
                }
            } catch (SQLiteCantOpenDatabaseException e) {
                taskDb = null;
            }
        }
        return taskDb;
    }

    /**
     * Checks whether the file exists, then opens it with CREATE_IF_NECESSARY, and builds UPCDATA
     * only in a file this call created. An existing file is used as it is. Any exception is
     * logged; if the open itself failed, dictDb stays null and null is returned.
     */
    public SQLiteDatabase getDictDb() {
        if (dictDb == null) {
            boolean dbCreated;
            try {
                File dictionaryFile = new File(DictionaryContract.dictDbPath);

                // Must be read before openDatabase, which creates the file and would make exists()
                // true.
                dbCreated = !dictionaryFile.exists();
                dictDb = SQLiteDatabase.openDatabase(
                        DictionaryContract.dictDbPath,
                        null,
                        SQLiteDatabase.CREATE_IF_NECESSARY);

                if (dictDb == null) {
                    Log.e("DBFactory", "Error failed to open UPC DB");
                } else {
                    int version = dictDb.getVersion();
                    Log.d("DBFactory", "DICT DB Version = " + version + " New = 1");
                    if (version == 0) {
                        dictDb.setVersion(1);
                    }

                    // An existing file that lacks UPCDATA is left without it, and tableHasRows on
                    // it then reports false.
                    if (dbCreated) {
                        String colsCreate = "CREATE TABLE IF NOT EXISTS UPCDATA ( " +
                                "UPC_Number INTEGER, " +
                                "UPC_Generation INTEGER, " +
                                "KeyCat_Number INTEGER, " +
                                "Brand_Id TEXT(5), " +
                                "Company_Id INTEGER, " +
                                "Description TEXT (32), " +
                                "volume_Amount REAL, " +
                                "Volume_Type TEXT (2), " +
                                "CStore_Item_Flag TEXT (1), " +
                                "Grocery_Item_Flag TEXT (1), " +
                                "Mass_Item_Flag TEXT (1), " +
                                "Drug_Item_Flag TEXT (1), " +
                                "Display_Type_Flag TEXT (1), " +
                                "Grocery_Outlet_Attribute INTEGER, " +
                                "Mass_Outlet_Attribute INTEGER, " +
                                "Drug_Outlet_Attribute INTEGER, " +
                                "Conv_Outlet_Attribute INTEGER, " +
                                "Club_Outlet_Attribute INTEGER, " +
                                "Liquor_Outlet_Attribute INTEGER, " +
                                "Walmart_Outlet_Attribute INTEGER, " +
                                "Dollar_Outlet_Attribute INTEGER, " +
                                "Outlet_Attribute_1 INTEGER, " +
                                "Outlet_Attribute_2 INTEGER, " +
                                "Outlet_Attribute_3 INTEGER, " +
                                "PRIMARY KEY (" + "UPC_Number" + "));";
                        dictDb.execSQL(colsCreate);
                    }
                }
            } catch (Exception e) {
                Log.e("DBFactory", "Exception during DB operation " + e.getMessage());
            }
        }
        return dictDb;
    }

    /**
     * Returns isDatabaseCorrupt for the collection file: true when it won't open, or when it is
     * missing with a backup beside it; false when it opens, or when it is missing with no backup.
     */
    public boolean collectionDbExists() {
        return isDatabaseCorrupt(CollectionDb.collectionDbPath);
    }

    /**
     * Fetches at most one row, so getCount is 0 or 1. An unknown table, a closed database or a
     * null db throws inside the try and yields false. The table name is concatenated into the SQL.
     */
    public boolean tableHasRows(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        boolean hasRows = false;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
            if (cursor != null) {
                hasRows = (cursor.getCount() > 0);
            }
        } catch (Exception e) {
            // A failed query counts as no rows
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        return hasRows;
    }

    /**
     * Same open-or-backup test as collectionDbExists, on the dictionary file.
     */
    public boolean dictDbExists() {
        return isDatabaseCorrupt(DictionaryContract.dictDbPath);
    }

    /**
     * Same test on the exclusion file.
     */
    public boolean exclusionDbExists() {
        return isDatabaseCorrupt(ExclusionContract.exclusionDbPath);
    }

    /**
     * Plain presence check; getExclusionDb uses it to return null before trying to open.
     */
    public boolean exclusionFileExists() {
        return fileExists(ExclusionContract.exclusionDbPath);
    }

    /**
     * Same open-or-backup test, on the value that getTaskDb opens.
     */
    public boolean taskDbExists() {
        return isDatabaseCorrupt(TaskSetupContract.a);
    }
}

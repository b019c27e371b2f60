package com.cysania.collection.framework.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.HandlerThread;
import android.util.Log;

import app.csvexport.ServerUrls;
import app.db.DatabaseManager;
import app.db.DatabaseUtils2;
import app.device.StorageManager;
import app.device.WeekCalendar;
import app.task.CollectionDb;
import app.task.ShelfItemDetail;
import app.task.TaskManager;

import purge.CollectionPurger;
import purge.TaskSetupPurger;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.log.LogManager;
import com.cysania.collection.framework.task.CollectionProvider;
import com.cysania.collection.framework.task.TaskSetupContract;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import exclusion.ExclusionContract;

/**
 * Thread that holds the sync state and runs the database steps of a sync: encoding conversion,
 * task and exclusion database intake, and purging of old data.
 */
public class SyncHandlerThread extends HandlerThread {

    private Context context;
    private SyncManager.InternalSyncState syncState = SyncManager.InternalSyncState.SYNC_STATE_INVALID;
    private long lastSyncStartTime, dictionaryDownloadTime;
    private HashMap<String, String> pendingParams = null;
    private ISyncManager.SyncType syncType;
    private long lastPurgeTime;
    private ArrayList<String> tableNames = null;
    private HashMap<Object, ArrayList<ShelfItemDetail>> completedImages = new HashMap<>();
    private SQLiteDatabase database = null, database2 = null;

    /**
     * When the device collection database is UTF-8 encoded and a prepared temp database exists,
     * copies every table into the temp database and swaps it in as the collection database.
     */
    private boolean convertDatabaseEncoding() {
        String encode = null;
        database2 = DatabaseManager.getInstance().getCollectionDb();
        Cursor cursor = null;
        File localDb = null;
        try {
            // Any failure here, including a null handle, leaves encode or localDb null, and the
            // conversion below is then skipped.
            cursor = database2.rawQuery("PRAGMA encoding", null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("encoding");
                encode = cursor.getString(index);
                Log.e("SyncHandlerThread", "getCollectionDB encoding Value : " + encode);
                LogUtil.logAppMessage(context, "","Sync", "Device Encoding format :"+ encode, ILogManager.LogCategory.INFO);
            }
            localDb = new File(CollectionDb.collectionTempDbPath);
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if ((encode != null) && (encode.equalsIgnoreCase("UTF-8")) && (localDb != null) && (localDb.exists())) {
            ArrayList<String> currentHashMapKeyList;
            ArrayList<String> tempHashMapKeyList;
            LogUtil.logAppMessage(context, "","Sync", "Copying of data from UTF-8 to UTF-16 has been started ", ILogManager.LogCategory.INFO);
            database = SQLiteDatabase
                    .openDatabase(CollectionDb.collectionTempDbPath, null,
                            SQLiteDatabase.OPEN_READWRITE);
            if (database != null) {
                currentHashMapKeyList = new ArrayList<String>();
                tempHashMapKeyList = new ArrayList<String>();

                // database2 is replaced here with a new read-write handle on the collection file.
                // The copy loop reads through this handle, and it is closed before the file is
                // renamed.
                currentHashMapKeyList = DatabaseUtils2.listTableNames(database2 = SQLiteDatabase.openDatabase(CollectionDb.collectionDbPath, null, SQLiteDatabase.OPEN_READWRITE));
                try{
                    // The temp table list is read before the CREATE TABLE statements below. Tables
                    // created there are never in it, so they survive the later loop that drops
                    // leftover temp tables.
                    tempHashMapKeyList = DatabaseUtils2.listTableNames(database);

                    database.execSQL("CREATE TABLE IF NOT EXISTS TIME_ACTUAL ( " +
                            "IRI_Week integer, " +
                            "Emp_ID TEXT( 16 ), " +
                            "Store_Number integer, " +
                            "Task_Number integer, " +
                            "Device_ID TEXT( 32 ), " +
                            "Collection_Date TEXT (16), " +
                            "Collection_Minutes integer, " +
                            "Transmitted integer );");

                    database.execSQL("CREATE TABLE IF NOT EXISTS TIME_IDLE (" +
                            " Task_Number integer, " +
                            "IRI_Week integer," +
                            " Emp_ID TEXT( 16 ), " +
                            "Store_Number integer, " +
                            "Device_ID TEXT( 32 ), " +
                            "Collection_Date TEXT (16), " +
                            "Collection_Minutes integer," +
                            " Start_Time long," +
                            " End_Time long," +
                            " Transmitted integer );");

                    database.execSQL("CREATE TABLE IF NOT EXISTS EVENTS ( " +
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
                            "Longitude TEXT( 32 ) );");
                    database.execSQL("CREATE TABLE IF NOT EXISTS Time_Tracking_Timesheet ( " +
                            "IRI_Week INTEGER," +
                            " Emp_ID TEXT( 16 ), " +
                            "Store_Number INTEGER, " +
                            "Task_Number INTEGER," +
                            "Activity_Code TEXT( 10 ), " +
                            "Time_Code TEXT( 10 ), " +
                            "Last_Updated_Date LONG, " +
                            "Collection_Date LONG, " +
                            "Collection_Minutes INTEGER," +
                            " Transmitted INTEGER, Pay_Type_Count VARCHAR, Collected_min double, TimeStamp long);");

                    database.execSQL("CREATE TABLE IF NOT EXISTS manual_timesheet ( " +
                            "Identity INTEGER PRIMARY KEY, " +
                            "iri_week INTEGER, " +
                            "Device_id TEXT( 32 ), " +
                            "emp_id TEXT( 16 ), " +
                            "activity TEXT( 50 ), " +
                            "start_date_time LONG, " +
                            "end_date_time LONG," +
                            " activity_time_in_minutes INTEGER, " +
                            "start_location INTEGER, " +
                            "end_location INTEGER, " +
                            "created_date_time LONG, " +
                            "modified_date_time LONG, " +
                            "transmitted_date_time LONG, " +
                            "Active SMALL INTEGER," +
                            " Mileage long, " +
                            "status TEXT( 10 ));");

                    database.execSQL("CREATE TABLE IF NOT EXISTS Task_Sign_Off ( " +
                            "IRI_Week INTEGER, " +
                            "Emp_ID TEXT( 16 ), " +
                            "Store_Number INTEGER, " +
                            "Task_Number INTEGER," +
                            "Device_ID TEXT( 32 ), " +
                            "Time_Stamp LONG, " +
                            "Sign_Off INTEGER," +
                            "Transmitted BOOLEAN  );");
                    database.execSQL("CREATE TABLE IF NOT EXISTS device_sync_status ( IRI_Week INTEGER, device_id VARCHAR(20), " +
                            "emp_id VARCHAR(6), dictionary_load_time long, dictionary_file_timestamp long, dictionary_message VARCHAR(30),"+
                            " task_load_time long, task_file_timestamp long, task_message varchar(30),"+
                            " transmitted INTEGER, exclusion_load_time long, exclusion_file_timestamp long, exclusion_message varchar(30) );");

                    database.execSQL("CREATE TABLE IF NOT EXISTS affordable_care_limit_results ( " +
                            "open_tstamp long, " +
                            "IRI_Week INTEGER, " +
                            "store_number long, " +
                            "task_number INTEGER, " +
                            "device_id VARCHAR(20), " +
                            "emp_id VARCHAR(6), " +
                            "action VARCHAR(256), " +
                            "message VARCHAR(256), " +
                            "transmitted INTEGER );");
                    database.execSQL("CREATE TABLE IF NOT EXISTS collectionTimeTracker ( IRI_Week integer," +
                            " Emp_ID TEXT( 16 ), Store_Number integer, Task_Number integer, Task_Type TEXT( 16 )," +
                            " Device_ID TEXT( 32 ), " + "Last_Modified_Timestamp long );");
                }catch(Exception e){
                    e.printStackTrace();
                }

                for (String tableName : currentHashMapKeyList) {
                    boolean containsOldtable = DatabaseUtils2.containsIgnoreCase(tempHashMapKeyList, tableName);
                    HashMap<String, String> tableHashMap = new HashMap<String, String>();
                    // A table found in both databases keeps the temp database's definition, and
                    // only its rows are copied. A table found only on the device is first created
                    // from the device's column list.
                    if (containsOldtable) {
                        Log.i("SyncHandlerThread","Table exisits");
                        String pragmaTable = "PRAGMA table_info(["+tableName+"])";
                        Cursor currentCursor = null;
                        try{
                            currentCursor = database2.rawQuery(pragmaTable, null);
                            String  columnName, columnType;
                            if (currentCursor != null){
                                if (currentCursor.moveToFirst()){
                                    do{
                                        columnName = currentCursor.getString(1);
                                        columnType = currentCursor.getString(2);
                                        // Strips the size from the declared type before it goes
                                        // into the column map. For example, "VARCHAR(20)" becomes
                                        // "VARCHAR" and "TEXT( 16 )" becomes "TEXT".
                                        if (columnType.contains("(")){
                                            columnType = columnType.substring(0, columnType.lastIndexOf("("));
                                        }
                                        tableHashMap.put(columnName,columnType);
                                    }while(currentCursor.moveToNext());
                                }
                            }
                        }catch(Exception e){
                        }finally{
                            if (currentCursor !=null){
                                currentCursor.close();
                            }
                        }
                        // If the copy fails, the table is dropped from the temp database so it is
                        // not carried over with partial rows.
                        if (!copyTableWithConversion(tableName, database2 ,tableHashMap)){
                            LogUtil.logAppMessage(context, "","Sync", "Copying of data from UTF-18 to UTF-16 is failed and dropping the table from UTF 16 Db:"+ tableName, ILogManager.LogCategory.ERROR);
                            database.execSQL("DROP TABLE " + tableName);
                        }
                        // Taking the name out of the list keeps this table out of the
                        // leftover-table drop loop after the copy.
                        tempHashMapKeyList.remove(tableName);
                    }else{
                        Log.i("SyncHandlerThread","Table not exisits");
                        String pragmaTable = "PRAGMA table_info(["+tableName+"])";
                        String createTableQuery = "CREATE TABLE IF NOT EXISTS " + tableName + "(";
                        Cursor currentCursor = null;

                        String columnName, columnType;
                        try{
                            currentCursor = database2.rawQuery(pragmaTable, null);
                            if (currentCursor != null){
                                if (currentCursor.moveToFirst()){
                                    do{
                                        createTableQuery = createTableQuery + "[" + currentCursor.getString(1) + "] ";
                                        createTableQuery = createTableQuery + currentCursor.getString(2) + ",";
                                        columnName = currentCursor.getString(1);
                                        columnType = currentCursor.getString(2);
                                        if (columnType.contains("(")){
                                            columnType = columnType.substring(0, columnType.lastIndexOf("("));
                                        }
                                        tableHashMap.put(columnName,columnType);
                                    }while(currentCursor.moveToNext());
                                }
                            }
                            // If no columns were read, the statement ends in "()", which SQLite
                            // rejects. The exception is caught below and the table is skipped.
                            if (createTableQuery.endsWith(",")){
                                createTableQuery = createTableQuery.substring(0, createTableQuery.length() - 1);
                            }
                            createTableQuery = createTableQuery + ")";
                        }catch(Exception e){
                            e.printStackTrace();
                            LogUtil.logAppMessage(context, "","Sync", "While reading the table for getting the table DESC :"+ tableName, ILogManager.LogCategory.ERROR);
                        }finally{
                            if (currentCursor !=null){
                                currentCursor.close();
                            }
                        }
                        try{
                            database.execSQL(createTableQuery);
                            if (!copyTableWithConversion(tableName, database2, tableHashMap)){
                                LogUtil.logAppMessage(context, "","Sync", "Copying of data from UTF-18 to UTF-16 is failed :"+ tableName, ILogManager.LogCategory.ERROR);
                                database.execSQL("DROP TABLE " + tableName);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // The device handle is closed before its file is renamed. The old file is kept
                    // under collectionDbTempDir rather than deleted.
                    database2.close();
                    Log.i("SyncHandlerThread","Renaming exisiting collection db of the device to collectionDbTemp");
                    File tempDB = new File(CollectionDb.collectionDbPath);
                    tempDB.renameTo(new File(CollectionDb.collectionDbTempDir));

                    // Drops tables that exist in the temp database but not in the device database.
                    // Tables copied above were taken out of this list and are kept.
                    for (String key : tempHashMapKeyList){
                        try{
                            database.execSQL("DROP TABLE " + key );
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    tempDB = new File(CollectionDb.collectionTempJournalPath);
                    tempDB.delete();
                    database.close();
                    Log.i("SyncHandlerThread","Rename the temp collection db to device collection db");
                    tempDB = new File(CollectionDb.collectionTempDbPath);
                    // The prepared temp file takes over the collection database path. The cached
                    // handle is then closed so the next getCollectionDb opens the new file.
                    tempDB.renameTo(new File(CollectionDb.collectionDbPath));
                    DatabaseManager.getInstance().closeCollectionDb();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                try {
                    database.close();
                    Log.i("SyncHandlerThread","Rename the temp collection db to device collection db");
                    File tempDB = new File(CollectionDb.collectionTempDbPath);
                    tempDB.delete();
                    tempDB = new File(CollectionDb.collectionTempJournalPath);
                    tempDB.delete();
                } catch (Exception e) {
                }
            }
            LogUtil.logAppMessage(context, "","Sync", "Copying of data from UTF-8 to UTF-16 has been completed ", ILogManager.LogCategory.INFO);
        }
        return true;
    }

    /**
     * Returns 1 when no task setup database is found, 2 when it was attached, 3 on failure,
     * 4 when it was moved into place and 5 when moving it failed.
     */
    private int attachServerTaskDb(SQLiteDatabase database) {
        File sourceFolder = new File(ServerUrls.taskSetupUrl);
        File taskSetUpFiles[] = sourceFolder.listFiles();
        String dbName;
        tableNames.clear();
        for (File dbFile : taskSetUpFiles) {
            if (!dbFile.isDirectory()){
                // The prefix match ignores case, so "TASK.DB" and names such as "task.db.new" also
                // match. Only the first match in listFiles order is handled, because every branch
                // below returns.
                if (dbFile.getName().toLowerCase().startsWith("task.db".toLowerCase())) {
                    try {
                        dbName = dbFile.getAbsolutePath();
                        SQLiteDatabase remoteDb = SQLiteDatabase.openDatabase(dbName, null,SQLiteDatabase.OPEN_READONLY);
                        if (remoteDb != null){
                            if (DatabaseManager.tableExists(remoteDb, "EMPLOYEE")) {
                                if (!DatabaseManager.columnExists(remoteDb, "EMPLOYEE", "Vendor_Id")) {
                                    String cmd="ALTER TABLE EMPLOYEE  ADD  COLUMN Vendor_Id INTEGER ";
                                    remoteDb.execSQL(cmd);
                                }
                            }
                            // tableNames ends up holding the server database's table names. They
                            // are read before the handle is closed and the file is attached or
                            // moved.
                            tableNames = DatabaseUtils2.listTableNames(remoteDb);
                            remoteDb.close();
                        } else {
                            LogUtil.logAppMessage(context, "","Sync", "Failed to open server task setup database", ILogManager.LogCategory.ERROR);
                            return 3;
                        }
                        // With a target database, the server file stays where it is and is
                        // attached under the alias SourceDB. Without one, it is moved to the task
                        // setup path and becomes the local task database.
                        if (database != null){
                            database.execSQL("ATTACH DATABASE '" + dbName + "' AS SourceDB");
                            Log.d("SyncHandlerThread", "Attach Database");
                            LogUtil.logAppMessage(context, "","CSVToSQLiteConversion",
                                    "Attaching " + dbFile.getName(), ILogManager.LogCategory.INFO);
                            return 2;
                        }else{
                            if (dbFile.renameTo(new File(TaskSetupContract.taskSetupUri))){
                                // The moved file gets the same Vendor_Id column check as above,
                                // this time through the local task database handle.
                                SQLiteDatabase localDB = DatabaseManager.getInstance().getTaskDb();
                                if (DatabaseManager.tableExists(localDB, "EMPLOYEE")) {
                                    if (!DatabaseManager.columnExists(localDB, "EMPLOYEE", "Vendor_Id")) {
                                        if (localDB != null) {
                                            localDB.execSQL("ALTER TABLE EMPLOYEE  ADD  COLUMN Vendor_Id INTEGER ");
                                        }
                                    }
                                }
                                return 4;
                            }else{
                                return 5;
                            }
                        }
                    }catch (SQLiteException exception){
                        String message = "Failed to attach server task DB :" + exception.getMessage();
                        LogUtil.logAppMessage(context, "","CSVToSQLiteConversion", message, ILogManager.LogCategory.ERROR);
                        exception.printStackTrace();
                        return 3;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Closes the cached handles of the collection, task, exclusion and dictionary databases.
     * Nothing here reopens them.
     */
    private void releaseDatabases() {
        DatabaseManager.getInstance().closeCollectionDb();
        DatabaseManager.getInstance().closeTaskDb();
        DatabaseManager.getInstance().closeExclusionDb();
        DatabaseManager.getInstance().closeDictDb();
    }

    private boolean purgeOldData(SQLiteDatabase collectionDb, SQLiteDatabase tasksDb) {
        int currentWeek, startWeek, minWeek, mincmp;
        ArrayList<Integer> weeks = TaskManager.getInstance().getTaskWeeks(context);
        currentWeek = WeekCalendar.countWeeks(Calendar.getInstance());
        // By default, data older than four weeks before the current week is purged. For example,
        // week 1200 gives a minimum of 1196.
        minWeek = currentWeek - 4;
        if (weeks.size() > 0) {
            startWeek = weeks.get(0);
            int endWeek = weeks.get(weeks.size() - 1);
            mincmp = startWeek - 5;
            // When the first task week lies ahead of the calendar week, the cutoff becomes five
            // weeks before that task week. For example, current week 1200 and first task week 1203
            // give 1198.
            if (startWeek > currentWeek) {
                minWeek = mincmp;
            }
        }
        String logMessage = "Minimum Week Number:" + minWeek;
        LogUtil.logAppMessage(context, "","Sync", logMessage, ILogManager.LogCategory.INFO);
        // Collection data is purged before task setup data. If the collection purge fails, task
        // setup data is left untouched and false is returned.
        if (!new CollectionPurger().purgeOldFiles(collectionDb, minWeek)) {
            Log.e("SyncHandlerThread", "Failed to purge collection files");
            String message = "Failed to purge collection files";
            LogUtil.logAppMessage(context, "","Sync", message, ILogManager.LogCategory.ERROR);
            return false;
        }
        if (!new TaskSetupPurger().purgeOldFiles(tasksDb, minWeek)) {
            Log.e("SyncHandlerThread", "Failed to purge task setup files");
            String message = "Failed to purge task setup files";
            LogUtil.logAppMessage(context, "","Sync", message, ILogManager.LogCategory.ERROR);
            return false;
        }
        String message = "Purging old data from database successfull";
        LogUtil.logAppMessage(context, "","Sync", message, ILogManager.LogCategory.INFO);
        return true;
    }

    private void createDirectory(String pathToCheck) {
        if (pathToCheck != null) {
            try {
                File path = new File(pathToCheck);
                // File.mkdir creates only the last path element, so the parent must already exist.
                // A failure is not reported.
                if (!path.isDirectory()) {
                    path.mkdir();
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    private void flushLogs() {
        LogManager.getInstance(context).clearLogs();
    }

    private void deleteDirectory(String pathToCheck) {
        try {
            Log.d("SyncHandlerThread", "checkAndRemoveDir");
            // Nothing is deleted while the storage manager reports that an APK check is required.
            if (!StorageManager.getInstance().isApkCheckRequired() && pathToCheck != null) {
                File path = new File(pathToCheck);
                if (path.isDirectory()) {
                    // File.delete removes only an empty directory. A directory with contents
                    // stays, and the log line below is still written.
                    path.delete();
                }
                Log.d("SyncHandlerThread", "Deleted directory path: " + pathToCheck);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

    }

    private void purgeOlderMessages() {
        // The cutoff is 28 days before now. Multiplying by 1000.0 does the arithmetic in double,
        // because 28 * 24 * 3600 * 1000 = 2,419,200,000 is larger than the int maximum of
        // 2,147,483,647.
        try {
            Log.d("SyncHandlerThread", "purgeOlderMessages");
            // old messages
            String selection = "Valid_To_Date < '"
                    + (long) (Calendar.getInstance().getTimeInMillis() - 28 * 24 * 3600 * 1000.0) + "'";
            Log.d("SyncHandlerThread", "whereClause: " + selection);
            context.getContentResolver().delete(CollectionProvider.deleteImportantMessagesUri, selection, null);
        }catch(Exception e) {
            Log.i("SyncHandlerThread","Exception while purging. Exception :"+e.getMessage());
        } catch(Throwable t) {
            Log.i("SyncHandlerThread","Error while purging. Error :"+t.getMessage());
        }
    }

    /**
     * Returns 1 when no exclusion database is found, 2 on failure, 3 when it was put in place
     * and 4 when moving it failed.
     */
    private int processExclusionDb(SQLiteDatabase database) {
        int syncStatus = 1;
        File sourceFolder = new File(ServerUrls.exclusionUrl);
        File taskSetUpFiles[] = sourceFolder.listFiles();
        // The state changes before any file is found, so it is set even when the method returns 1.
        setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_EXCLUSION);
        for (File dbFile : taskSetUpFiles) {
            if (!dbFile.isDirectory()){
                // Only the first file whose name starts with "exclusion.db", ignoring case, is
                // processed, and the method returns after it.
                if (dbFile.getName().toLowerCase().startsWith("exclusion.db".toLowerCase())) {
                    ISyncManager.CurrentOperationInProgress progress = ISyncManager.CurrentOperationInProgress.PROCESSING_EXCLUSION;
                    sendProgressMessage(4, 0,progress.ordinal());
                    SQLiteDatabase remoteDb = null;
                    try {
                        String fromLocation = dbFile.getAbsolutePath();
                        remoteDb = SQLiteDatabase.openDatabase(fromLocation, null, SQLiteDatabase.OPEN_READONLY);
                        if (remoteDb == null){
                            LogUtil.logAppMessage(context, "","Sync", "The server exclusion DB is not proper", ILogManager.LogCategory.ERROR);
                            syncStatus = 2;
                        }else{
                            // With no open exclusion database, the server file is moved straight
                            // into place.
                            if(database==null){
                                if (dbFile.renameTo(new File(ExclusionContract.exclusionDbPath))) {
                                    syncStatus = 3;
                                }else{
                                    syncStatus = 4;
                                }
                            }else{
                                // The server handle is closed before its file is renamed.
                                remoteDb.close();

                                File currentDB = new File(ExclusionContract.exclusionDbPath);
                                File tempDb = new File(ExclusionContract.exclusionTempDbPath);
                                // The current file is moved aside first so it can be restored if
                                // the server file cannot be moved in or opened.
                                if (currentDB.renameTo(tempDb)){
                                    if (dbFile.renameTo(currentDB)){
                                        // Opening the new file checks that it is usable. On
                                        // success the handle is closed and the backup deleted;
                                        // otherwise the backup is moved back into place.
                                        SQLiteDatabase localDb = DatabaseManager.getInstance().getExclusionDb();
                                        if (localDb != null) {
                                            localDb.close();
                                            tempDb.delete();
                                            syncStatus = 3;
                                        }else{
                                            tempDb.renameTo(currentDB);
                                            syncStatus = 4;
                                        }
                                    }else{
                                        tempDb.renameTo(currentDB);
                                        syncStatus = 4;
                                    }
                                }else{
                                    syncStatus = 4;
                                }
                            }
                        }
                    }catch (SQLiteException exception){
                        String message = "Failed to copy server exclusion DB :" + exception.getMessage();
                        LogUtil.logAppMessage(context, "","Sync", message, ILogManager.LogCategory.ERROR);
                        exception.printStackTrace();
                        syncStatus = 2;
                    } finally {
                        if (remoteDb != null) {
                            remoteDb.close();
                        }
                        // The 100 progress message is sent on every outcome, matching the 0 sent
                        // before processing.
                        sendProgressMessage(4, 100,
                                ISyncManager.CurrentOperationInProgress.PROCESSING_EXCLUSION.ordinal());
                        // Closing and reopening leaves the cached exclusion handle pointing at
                        // whatever file is now at the exclusion path.
                        DatabaseManager.getInstance().closeExclusionDb();
                        DatabaseManager.getInstance().getExclusionDb();
                    }
                    return syncStatus;
                }
            }
        }
        return 1;
    }

}

package com.cysania.collection.framework.sync;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.HandlerThread;
import android.util.Log;

import app.csvexport.ServerUrls;
import app.db.DatabaseManager;
import app.device.StorageManager;
import app.messaging.AddressInfo;
import messaging.LoginCredentials;
import app.task.ShelfItemDetail;
import app.task.ShelfRecord;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.framework.sync.net.HttpHelper;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  This class performs the actual synching of data and files from
 *  remote servers
 */

public class SyncHandlerThread extends HandlerThread {
  private final static String TAG = "SyncHandlerThread";
  private ISyncManager.SyncType syncType;
  private SyncManager.InternalSyncState syncState = SyncManager.InternalSyncState.SYNC_STATE_INVALID;
  private HttpHelper networkClient = null;
  private LoginCredentials authCredentials = null;
  private AddressInfo authInfo = null;
  private HashMap<String, String> pendingParams = null;
  private ArrayList<String> tableNames = null;
  public static boolean databaseLoaded = false;
  private boolean connected = false;
  private boolean collectionDataProcessed = false;
  private boolean deleteExclusionFiles = false;
  private ISyncManager.SyncError syncError = null;
  private long dictionaryDownloadTime = 0;
  private Object lock = null;
  private static WeakReference<SyncHandler> activeProcessor = null;
  private Context context = null;

  private SharedPreferences preferences = null;

  private HashMap<Object, ArrayList<ShelfItemDetail>> itemsByIriUpc = new HashMap<>();
  private HashMap<Object, ArrayList<ShelfItemDetail>> completedImages = new HashMap<>();

  int failedCount = 0;
  private SQLiteDatabase database = null;
  private SQLiteDatabase database2 = null;
  private ShelfRecord dataConverter = new ShelfRecord();
  private long lastPurgeTime = 0;

  private void resetDictionarySyncTime(Context context) {
    Log.d(TAG, "resetDictionarySyncTime");
    SyncManager syncManager = SyncManager.getInstance(context);
    syncManager.setLastUpcSyncTime(0L);
  }

  private int checkForDictionaryCountMismatch() {
    int mismatchCount = 0;
    String delimiter = "|";
    StringBuilder mismatch = new StringBuilder();
    Cursor cur = null;
    Log.d(TAG, "checkForDictionaryCountMismatch");
    try {
      cur = calculateMismatch();

      /* Reset last sync time if any mismatch found */
      if (cur != null && cur.getCount() > 0) {
        resetDictionarySyncTime(context);
      }

      if (cur != null && cur.moveToFirst()) {
        do {
          int index_mismatch_count = cur.getColumnIndex("Count_Mismatch");

          int index_available_count = cur.getColumnIndex("Available_Count");

          int index_outlet = cur.getColumnIndex("Outlet");

          int index_attribute = cur.getColumnIndex("Attribute");
          int index_attrib_count = cur.getColumnIndex("Attrib_count");
          cur.getString(index_mismatch_count);
          String deviceCount = cur.getString(index_available_count);
          String outlet = cur.getString(index_outlet);
          String att = cur.getString(index_attribute);
          String cnt = cur.getString(index_attrib_count);
          // Log form is outlet|attribute|count|deviceCount, for example "O1|A|10|8". The display
          // form swaps the outlet id for its description.
          String logoutlet = outlet + delimiter + att + delimiter + cnt + delimiter + deviceCount;

          String displayoutlet = TaskManager.getInstance().getOutletDescription(outlet) + delimiter
                  + att + delimiter + cnt + delimiter + deviceCount;
          // One shared ShelfRecord is reused, with only its title replaced before each
          // insertSyncStatus.
          dataConverter.setTitle(logoutlet);
          TaskManager.getInstance().insertSyncStatus(context, dataConverter);
          mismatch = mismatch.append(displayoutlet).append("\n");

        } while (cur.moveToNext());
        LogUtil.logSyncEvent(context, "", "Sync",
                "End of sync process – failed due to dictionary count mismatch " + mismatch.toString(), "",
                LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L, LogUtil.TRANSMISSION_STATUS.NONE,
                ILogManager.LogCategory.WARNING);

      }

    } finally {
      // The count is read before closing. The result is the number of mismatched rows, or 0 when
      // no cursor came back.
      if (cur != null) {
        mismatchCount = cur.getCount();
        cur.close();
      }
    }
    return mismatchCount;
  }

  private void saveDiagnosticSentStatus(boolean sentStatus) {
    Log.d(TAG, "saveDiagnosticSentStatus: " + sentStatus);
    SharedPreferences.Editor editor = preferences.edit();
    try {
      // The status is stored as 1 or 0 rather than a boolean, and the timestamp is refreshed on
      // every call. commit writes synchronously.
      editor.putInt("pref_diagnostic_report_sent_status", sentStatus ? 1 : 0);
      editor.putLong("pref_diagnostic_report_sent_timestamp", System.currentTimeMillis());
    } catch (Exception e) {
      e.printStackTrace();
    }
    editor.commit();
  }

  /**
   * Returns true in every case, including when the package is absent or an exception is caught.
   */
  private boolean startTriggerService() {
    try {
      if (isPackageInstalled("com.cysania.collection.services")) {
        setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_APP_INSTALL_INITIATED);
        sendProgressMessage(4, 0, ISyncManager.CurrentOperationInProgress.APP_SERVICE_PROCESS.ordinal());

        // To set a flag
        SyncHandlerThread.databaseLoaded = false;
        Intent runTriggerServiceIntent = new Intent();
        runTriggerServiceIntent.setComponent(
                new ComponentName("com.cysania.collection.services", "com.cysania.collection.services.IRITriggerService"));
        context.startService(runTriggerServiceIntent);

        // waitLoadingAssistantDatabase
        while (!SyncHandlerThread.databaseLoaded) {

        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Sets the current internal sync state
   * 
   * @param state
   *          The current internal sync state
   */
  private void setSyncState(SyncManager.InternalSyncState state) {
    syncState = state;
    SyncManager.getInstance(context).setSyncState(syncState);

    // Listeners receive the enum ordinal, so reordering InternalSyncState changes the values they
    // see.
    sendMessage(1, state.ordinal());
    sleepBriefly();
  }

  /**
   * Converts a larger integer of bytes to the four individual bytes
   * 
   * @param ip
   *          The four bytes within an integer
   * @return A proper Internet Protocol address
   */
  private String formatIpAddress(int ip) {
    return String.format("%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
  }

  /*
   * Method to save table info into logs
   */
  private void saveTableInfoIntoLogs() {
    Log.i(TAG, "@@@ saveTableInfoIntoLogs @@@@");

    ArrayList<SQLiteDatabase> dbs = new ArrayList<SQLiteDatabase>();
    // The dictionary db is always listed; the task db only when it is non-null.
    dbs.add(DatabaseManager.getInstance().getDictDb());
    if (DatabaseManager.getInstance().getTaskDb() != null) {
      dbs.add(DatabaseManager.getInstance().getTaskDb());
    }
    for (SQLiteDatabase db : dbs) {
      ArrayList<String> tableNames = getAllTableNames(db);
      for (String tableName : tableNames) {

        // Skips Android's metadata table and any table whose name contains that text.
        if (tableName.contains("android_metadata")) {
          continue;
        }

        String sql = null;
        Cursor cur = null;
        sql = "SELECT COUNT() from " + tableName;
        cur = db.rawQuery(sql, null);
        try {
          if (cur != null && cur.getCount() > 0) {
            if (cur.moveToFirst()) {
              int numRecords = cur.getInt(0);
              Log.i(TAG, "@@@ NumRecords in table " + tableName + " = " + numRecords);
              String sb = "Table " + tableName + " is created with " + numRecords + " records";

              LogUtil.logAppEvent(context, "", "Sync", sb, numRecords, ILogManager.LogCategory.INFO);
            }
          }
        } finally {
          if (cur != null) {
            cur.close();
          }
        }
      }
    }
    dbs.clear();
  }

  private boolean copyTableWithConversion(String tableName, SQLiteDatabase sourceDB, HashMap<String, String> datatypes) {

    // Get all the records from source table

    String querysrc = "SELECT * FROM " + tableName;

    Cursor entries = null;
    Log.i(TAG, "Copy of table from one db to another DB started:: " + tableName);
    try {
      entries = sourceDB.rawQuery(querysrc, null);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.logAppMessage(context, "", "Sync", "While reading the data from table :" + tableName,
              ILogManager.LogCategory.ERROR);
      return false;
    }

    // Every source row is held in memory before any insert. The cursor is closed before the write
    // transaction begins.
    ArrayList<ContentValues> values = null;
    try {
      values = new ArrayList<ContentValues>();
      if (entries.moveToFirst()) {

        do {
          // Only tables whose name contains "IC" (case-sensitive, anywhere in the name) are
          // converted per column type. All others are copied exactly as the cursor reports them.
          if (tableName.contains("IC")) {

            values.add(buildContentValues(entries, tableName, datatypes));

          } else {
            ContentValues value = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(entries, value);
            values.add(value);
          }
        } while (entries.moveToNext());

      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.logAppMessage(context, "", "Sync", "While reading the data from table :" + tableName,
              ILogManager.LogCategory.ERROR);
      return false;
    } finally {
      if (entries != null) {
        entries.close();
      }
    }

    // Insert or update into the shared table

    try {
      // All rows are inserted in one transaction, so a thrown exception rolls the whole table
      // back. SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so
      // such a row is skipped and the rest still commits.
      database.beginTransaction();

      for (ContentValues insertCV : values) {
        // Rows are written into the database field, not into sourceDB.
        database.insert(tableName, null, insertCV);
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.logAppMessage(context, "", "Sync", "Insertion of UTF 8 db table to UTF 16 table was failed :" + tableName,
              ILogManager.LogCategory.ERROR);
      return false;
    } finally {
      database.endTransaction();
    }

    // Clean all temp variables

    Log.i(TAG, "Copy of table from one db to another DB ended:: " + tableName);

    // datatypes is cleared only after a successful copy and is left intact on every failure path.
    // The caller cannot reuse the map for another table afterwards.
    datatypes.clear();
    return true;
  }

  private void sendDiagnosticFiles() {
    Log.d(TAG, "sendDiagnosticFiles");
    // Runs only when the flag is exactly 1. A missing key reads as 0 and skips the upload.
    if (preferences.getInt("PREF_KEY_SEND_DIAGNOSTIC_STATUS", 0) == 1) {
      Log.d(TAG, "sendDiagnosticFiles as flag is true");
      List<String> endPoints = new ArrayList<String>();
      List<File> files = new ArrayList<File>();

      String point;
      File file;

      // endPoints and files are filled in step, so index i in one list matches index i in the
      // other. Keep additions paired.
      point = StorageManager.getInstance().getSyncedDir() + "TaskSetup";
      endPoints.add(point);
      file = new File(StorageManager.getInstance().getDiagnosticsDir() + "Task");
      files.add(file);

      point = StorageManager.getInstance().getSyncedDir() + "collection_db";
      endPoints.add(point);
      file = new File(StorageManager.getInstance().getDiagnosticsDir() + "Collection");
      files.add(file);

      point = StorageManager.getInstance().getBasePath() + "/logdata";
      endPoints.add(point);
      file = new File(StorageManager.getInstance().getDiagnosticsDir() + "Logdata");
      files.add(file);

      point = StorageManager.getInstance().getBasePath() + "/settings_db";
      endPoints.add(point);
      file = new File(StorageManager.getInstance().getDiagnosticsDir() + "Settings");
      files.add(file);

      point = StorageManager.getInstance().getBasePath() + "/topazlogs.txt";
      endPoints.add(point);
      file = new File(StorageManager.getInstance().getDiagnosticsDir() + "topazlogs");
      files.add(file);

      point = StorageManager.getInstance().getSyncedDir() + "UPC_DATA";
      endPoints.add(point);
      file = new File(StorageManager.getInstance().getDiagnosticsDir() + "UPC");
      files.add(file);

      uploadDiagnosticFiles(endPoints, files);
    }
  }

  private boolean copyTableBetweenDatabases(String tableName, SQLiteDatabase sourceDB, SQLiteDatabase destDB,
                                            HashMap<String, String> datatypes) {

    // Get all the records from source table

    String querysrc = "SELECT * FROM " + tableName;

    Cursor entries = null;
    Log.i(TAG, "Copy of table from one db to another DB started:: " + tableName);
    try {
      entries = sourceDB.rawQuery(querysrc, null);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    ArrayList<ContentValues> values = null;
    try {
      values = new ArrayList<>();
      if (entries.moveToFirst()) {
        do {
          ContentValues value = new ContentValues();
          DatabaseUtils.cursorRowToContentValues(entries, value);
          values.add(value);
        } while (entries.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      if (entries != null) {
        entries.close();
      }
    }

    // Insert or update into the shared table

    try {
      destDB.beginTransaction();

      for (ContentValues insertCV : values) {
        Log.d(TAG, "TableName is : " + tableName);
        Log.d(TAG, "Value is : " + insertCV.toString());
        destDB.insert(tableName, null, insertCV);
      }
      destDB.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      destDB.endTransaction();
    }

    // Clean all temp variables

    Log.i(TAG, "Copy of table from one db to another DB ended:: " + tableName);

    // As in copyTableWithConversion, the caller's datatypes map is emptied only on success.
    datatypes.clear();

    return true;
  }

  /**
   * Uploads all diagnostic reports to NOC
   */
  private void sendDiagnosticReports() {
    Log.d(TAG, "sendDiagnosticReports");
    // The operation is sent as its ordinal, so the order of CurrentOperationInProgress matters to
    // receivers.
    ISyncManager.CurrentOperationInProgress operationProgress = ISyncManager.CurrentOperationInProgress.SEND_DIAGNOSTIC_REPORTS;
    sendProgressMessage(4, 0, operationProgress.ordinal());
    sendDiagnosticFiles();
    sendProgressMessage(4, 100, operationProgress.ordinal());
  }

  /**
   * Creates required directories
   */

  private void createDirectories() {
    Log.i(TAG, "######## createDirectories ########");
    removeDirectory(ServerUrls.upcFullUrl);
    removeDirectory(ServerUrls.upcDeltaUrl);
    removeDirectory(ServerUrls.taskSetupUrl);
    removeDirectory(ServerUrls.helpFullUrl);
    removeDirectory(ServerUrls.helpDeltaUrl);
    removeDirectory(ServerUrls.illustrationFullUrl);
    removeDirectory(ServerUrls.illustrationDeltaUrl);
    removeDirectory(ServerUrls.exclusionUrl);
    removeDirectory(ServerUrls.appUpgradeUrl);

    // Runtime.exec only starts rm and does not wait for it. The pause gives the removals time to
    // finish before the same paths are created again below.
    try {
      Thread.sleep(4000);
    } catch (InterruptedException exception) {
      exception.printStackTrace();
    }

    createDirectory(ServerUrls.uploadUrl);
    createDirectory(ServerUrls.downloadUrl);
    createDirectory(ServerUrls.zippedFilesUrl);
    createDirectory(ServerUrls.upcFullUrl);
    createDirectory(ServerUrls.upcDeltaUrl);
    createDirectory(ServerUrls.taskSetupUrl);
    createDirectory(ServerUrls.helpFullUrl);
    createDirectory(ServerUrls.helpDeltaUrl);
    createDirectory(ServerUrls.illustrationFullUrl);
    createDirectory(ServerUrls.illustrationDeltaUrl);
    // The app package directory is created only below API level 29.
    if (Build.VERSION.SDK_INT < 29) {
      createDirectory(ServerUrls.appPackageUrl);
    }
    createDirectory(ServerUrls.exclusionUrl);
    createDirectory(ServerUrls.appUpgradeUrl);
    deleteDirectory(ServerUrls.appPackageUrl);
  }

  private boolean syncDiagnosticReportStatus() {
    try {
      Log.d(TAG, "syncDiagnosticReportStatus");
      HttpHelper.DownloadResult result = networkClient.postDiagnosticReport(authCredentials,
              HttpConfig.diagnosticReportsUrl, activeProcessor.get());

      // A false result, a null result, or any Throwable, including Errors, all yield false.
      if (result.success == false) {
        return false;
      }
    } catch (Exception e) {
      Log.i(TAG, "Exception while syncDiagnosticReportStatus. Exception :" + e.getMessage());
      return false;
    } catch (Throwable e) {
      Log.i(TAG, "Error while syncDiagnosticReportStatus. Error :" + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Creates a *ContentValues* object for the row referenced by the Cursor
   * provided
   * 
   * @param cursor
   *          The current cursor positioned at a specific row to be converted
   * @param tableName
   *          The table from which the data was retrieved
   * @param datatypes
   *          The datatypes and column name mappings (i.e., base data fields to
   *          SQLite column names) from which the data was retrieved
   */
  private ContentValues buildContentValues(Cursor cursor, String tableName, HashMap<String, String> datatypes) {
    ContentValues tempValues = new ContentValues();
    String[] col_array = cursor.getColumnNames();
    int count = col_array.length;
    int fieldIndex;

    for (fieldIndex = 0; fieldIndex < count; fieldIndex++) {
      // Every cursor column must have an entry in datatypes. A missing key makes get return null
      // and trim throw, which the caller catches and reports as a failed copy.
      String datatype = datatypes.get(col_array[fieldIndex]).trim();
      if (cursor.getString(cursor.getColumnIndex(col_array[fieldIndex])) != null) {
        // UPC_NUMBER is read as a long whatever its declared type, except in IC008000, where the
        // declared type decides. A datatype matching no branch leaves the column out of the row,
        // so the insert uses the column default.
        if (col_array[fieldIndex].equalsIgnoreCase("UPC_NUMBER") && !tableName.equalsIgnoreCase("IC008000")) {
          // Brackets quote the column name in SQLite, so names that are keywords or contain spaces
          // still insert.
          tempValues.put("[" + col_array[fieldIndex] + "]", cursor.getLong(fieldIndex));
        } else if (datatype.equalsIgnoreCase("NUMERIC") || datatype.equalsIgnoreCase("INTEGER")) {
          tempValues.put("[" + col_array[fieldIndex] + "]", cursor.getInt(fieldIndex));
        } else if (datatype.equalsIgnoreCase("TEXT") || datatype.equalsIgnoreCase("VARCHAR")
                || datatype.equalsIgnoreCase("date")) {
          tempValues.put("[" + col_array[fieldIndex] + "]", cursor.getString(fieldIndex));
        } else if (datatype.equalsIgnoreCase("LONG")) {
          tempValues.put("[" + col_array[fieldIndex] + "]", cursor.getLong(fieldIndex));
        } else if (datatype.equalsIgnoreCase("float")) {
          tempValues.put("[" + col_array[fieldIndex] + "]", cursor.getFloat(fieldIndex));
        } else if (datatype.equalsIgnoreCase("double")) {
          tempValues.put("[" + col_array[fieldIndex] + "]", cursor.getDouble(fieldIndex));
        }
      } else {
        tempValues.putNull("[" + col_array[fieldIndex] + "]");
      }

    }

    return tempValues;
  }

  private void removeDirectory(String directory) {
    Runtime runtime;
    String command = "rm -R " + directory;

    // The rm command runs only when the path contains "IRI" (case-sensitive). Any other path is
    // skipped without notice, which keeps recursive deletes inside those directories.
    if (command.contains("IRI")) {
      try {
        runtime = Runtime.getRuntime();
        runtime.exec(command);
      } catch (IOException exception) {
        exception.printStackTrace();
      }
    }
  }

  /*
   * Method to store the available count of an outlet attribute in the
   * dictionary db and flag a mismatch against the server count
   */
  private void updateDictionaryOutletCount(String new_avail_count, String outlet, String account, String attribute,
                                           String where_claue) {

    SQLiteDatabase db_temp = DatabaseManager.getInstance().getDictDb();

    ContentValues dict_update_values = new ContentValues();
    dict_update_values.put("Available_Count", new_avail_count);
    // The comparison is an exact string match, so "10" and "010" count as a mismatch. The flag is
    // only ever set to 1 here; a matching count leaves an earlier flag unchanged.
    if (!new_avail_count.contentEquals(account)) {
      Log.d(TAG, "COUNT MISMATCH BETWEEN DEVICE COUNT AND SERVER COUNT");
      dict_update_values.put("Count_Mismatch", 1);
    }
    db_temp.update("dictionary_outlet_attribute_count", dict_update_values, where_claue, null);

  }

  private void deletePendingFiles(ArrayList<String> pendingFiles) {
    File file;

    // Only these four sync types delete anything; any other type leaves all files. Paths are the
    // backup dir concatenated directly with the name, so names must carry their own separator.
    switch (syncType) {
      case SYNC_TASK:
        for (String pendingFile : pendingFiles) {
          if (pendingFile.contains("TaskSetup")) {
            file = new File(StorageManager.getInstance().getBackupDir() + pendingFile);
            Log.i(TAG, "File to be deleted = " + file.getName());
            file.delete();
          }
        }
        break;

      case SYNC_DICTIONARY:
        for (String pendingFile : pendingFiles) {
          if (pendingFile.contains("UPC_DATA")) {
            file = new File(StorageManager.getInstance().getBackupDir() + pendingFile);
            Log.i(TAG, "File to be deleted = " + file.getName());
            file.delete();
          }
        }
        break;

      // In a delta sync, each kind of file is deleted only when its own flag is set. A name
      // matching several substrings is deleted once, and later delete calls just return false.
      case SYNC_DELTA:
        for (String pendingFile : pendingFiles) {
          if (connected && pendingFile.contains("UPC_DATA")) {
            file = new File(StorageManager.getInstance().getBackupDir() + pendingFile);
            Log.i(TAG, "File to be deleted = " + file.getName());
            file.delete();
          }
          if (collectionDataProcessed && pendingFile.contains("TaskSetup")) {
            file = new File(StorageManager.getInstance().getBackupDir() + pendingFile);
            Log.i(TAG, "File to be deleted = " + file.getName());
            file.delete();
          }
          if (deleteExclusionFiles && pendingFile.contains("Exclusion")) {
            file = new File(StorageManager.getInstance().getBackupDir() + pendingFile);
            Log.i(TAG, "File to be deleted = " + file.getName());
            file.delete();
          }
        }
        break;

      case SYNC_FULL:
        for (String pendingFile : pendingFiles) {

          file = new File(StorageManager.getInstance().getBackupDir() + pendingFile);
          Log.i(TAG, "File to be deleted = " + file.getName());
          file.delete();

        }
        break;
    }
  }

  /**
   * Uploads the log file and deletes the local copy afterwards
   *
   * @param filePath
   *          Path of the log file
   * @return true if the upload succeeded
   */
  private boolean uploadLogFile(String filePath, String TASK_ID) {
    boolean result = false;
    HttpHelper.DownloadResult operationResult = new HttpHelper.DownloadResult();
    TaskDataSource taskdatasource = TaskManager.getInstance();
    Log.d(TAG, "LOGFILE:filepath name which is passed for upload" + filePath);
    Log.d(TAG, "LOGFILE:tasktype name which is passed for upload" + TASK_ID);
    try {

      operationResult = networkClient.upload(authCredentials, filePath, activeProcessor.get(), 1, 0, "log", TASK_ID);
      // With no slash, lastIndexOf gives -1, so the whole path is used. "/a/b/x.log" gives
      // "x.log".
      String logFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
      // The local file is removed after an upload attempt whether it succeeded or not. If upload
      // throws, this is skipped and the file remains.
      File file = new File(filePath);
      if (file.exists()) {
        file.delete();
      }

      if (operationResult != null && operationResult.success) {
        LogUtil.logSyncEvent(context, null, "Sync", "Image logfile uploaded:" + logFileName, "",
                LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L, LogUtil.TRANSMISSION_STATUS.NONE,
                ILogManager.LogCategory.INFO);
        // Task data is cleared only when the upload reports success.
        taskdatasource.clearTaskData(context);
        result = true;
      } else {
        LogUtil.logSyncEvent(context, null, "Sync", "Image logfile upload failed:" + logFileName, "",
                LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L, LogUtil.TRANSMISSION_STATUS.NONE,
                ILogManager.LogCategory.ERROR);
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  /**
   * Removes the exclusion files from the zipped files directory
   */

  private void deleteExclusionFiles() {
    final File root = new File(ServerUrls.zippedFilesUrl);
    final File[] listFiles = root.listFiles();
    for (File file : listFiles) {
      // Matches names starting with "exclusion_" (case-sensitive). Other files are kept.
      if (file.getName().startsWith("exclusion_")) {
        file.delete();
      }
    }
  }
}

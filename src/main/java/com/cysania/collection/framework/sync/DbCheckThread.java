/*
 * Runs database upkeep on a background HandlerThread and reports the outcome to a SyncHandler.
 * run() first trims duplicate rows from Task_Status_Summary once self-assigned rows exceed a
 * threshold. Next it vacuums the collection, dictionary and task databases when the compaction
 * interval has passed during a forced sync. Then it runs the integrity checks, and only on full
 * success finishes an interrupted backup and moves legacy log rows. Each step is recorded with
 * saveLog and LogUtil, and the final result code reaches the handler as message what=3.
 */
package com.cysania.collection.framework.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import app.db.DatabaseManager;
import app.device.DeviceUtil;
import app.device.StorageManager;
import app.device.WeekCalendar;
import app.task.ShelfRecord;
import app.task.TaskManager;

import collection.config.CollectionConfigManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.utils.LogUtil;

import update.DbUpdateTracker;
import provider.LogContract;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Work starts when the thread starts, since run() is overridden and does the whole job once
 * instead of looping a Looper.
 */
public class DbCheckThread extends HandlerThread
{
    private Context context;

    /**
     * Held weakly so that this thread does not keep the handler alive; sendStatus drops the result
     * if it has been collected.
     */
    private WeakReference<SyncHandler> handlerRef = null;

    /**
     * Holds the "iFlag" boolean read by shouldCheckIntegrity and cleared at the end of run().
     */
    private SharedPreferences prefs = null;

    public DbCheckThread(Context context, String name, SyncHandler handler)
    {
        // Background priority keeps VACUUM and the integrity checks from competing with foreground
        // work.
        super(name, Process.THREAD_PRIORITY_BACKGROUND);
        this.context = context;
        handlerRef = new WeakReference<SyncHandler>(handler);

        prefs = context.getSharedPreferences("integrity", Context.MODE_PRIVATE);
    }

    /**
     * Acts only when the stored syncState says a backup started but never completed. It empties
     * the backup directory, sets the UPC_DATA, TaskSetup and exclusion timestamps to SyncManager's
     * next sync time, then marks the backup completed.
     */
    private void checkAndFixBackup()
    {
        try
        {
            Log.i("SyncDBCheckThread", "checkAndFixBackup");


            // A null string means syncState was never stored, so there is nothing to recover.
            if (SettingsManager.getInstance().getStringSetting(context, "syncState") != null)
            {
                int state = SettingsManager.getInstance().getIntSetting(context, "syncState");

                // The stored int is used as an ordinal of InternalSyncState; an out-of-range value
                // throws here and the catch below ends the method with nothing changed.
                if (SyncManager.InternalSyncState.values()[state] == SyncManager.InternalSyncState.SYNC_STATE_BACKUP_STARTED)
                {
                    Log.i("SyncDBCheckThread", "Backup wasnt finished ");
                    File backupDir = new File(StorageManager.getInstance().getBackupDir());

                    // If the directory does not exist, listFiles returns null and the loop throws;
                    // the catch then skips the timestamp and state updates.
                    File[] list = backupDir.listFiles();

                    for (File file : list)
                    {
                        file.delete();
                    }

                    // The three tracked tables all get the same value, so they share one baseline
                    // for the next sync.
                    long lastSyncTime = SyncManager.getInstance(context).getNextSyncTime();
                    DbUpdateTracker.getInstance(context).updateTimestamp("UPC_DATA", lastSyncTime);
                    DbUpdateTracker.getInstance(context).updateTimestamp("TaskSetup", lastSyncTime);
                    DbUpdateTracker.getInstance(context).updateTimestamp("exclusion",
                            lastSyncTime);
                    SyncManager.getInstance(context).setSyncState(SyncManager.InternalSyncState.SYNC_STATE_BACKUP_COMPLETED);
                    Log.i("SyncDBCheckThread", " Backup done ");

                }
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Counts the rows of Task_Status_Summary with Self_Assigned_Task = 1. Above the threshold, it
     * rebuilds the whole table from its distinct rows, so exact duplicates of any row are removed.
     */
    private void checkDbTableIntegrity()
    {
        try
        {
            Log.d("SyncDBCheckThread", "checkDbTableIntegrity");

            String tableName = "Task_Status_Summary";
            LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Task DB Cleanup",
                    ILogManager.LogCategory.INFO);
            SQLiteDatabase db = DatabaseManager.getInstance().getTaskDb();
            String query = "SELECT * FROM " + tableName + " WHERE Self_Assigned_Task = 1";
            Cursor cursor = db.rawQuery(query, null);
            String logString;
            // Threshold example: 10000 matching rows leaves the table alone, and 10001 starts the
            // rebuild.
            if (cursor != null && cursor.getCount() > 10000)
            {
                cursor.close();
                saveLog("Task DB Reached Threshold, So start cleanup now");
                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Task DB Reached Threshold, So start cleanup now", ILogManager.LogCategory.INFO);
                //The threshold limit is reached so copy the records in Task_Status_Summary to a temporary table and delete the old Task_Status_Summary table. Now that the temp table is created duplicate the temp table as Task_Status_Summary
                Log.d("SyncDBCheckThread", "Threshold limit reached");
                //Taking a copy of Task_Status_Summary to TTS_TEMP
                query = "CREATE TABLE TTS_TEMP AS SELECT DISTINCT * FROM " + tableName;
                // CREATE TABLE ... AS copies the column data only, so the rebuilt table has none
                // of the old table's constraints or indexes.
                db.execSQL(query);

                //Deleting Task_Status_Summary
                query = "DROP TABLE IF EXISTS " + tableName;
                db.execSQL(query);

                //Renaming the temp table to the original table name
                query = "ALTER TABLE TTS_TEMP RENAME TO " + tableName;
                db.execSQL(query);

                // Setting the week number to 0 makes run(), which reads it after this method
                // returns, treat compaction as due in the same pass.
                SyncManager.getInstance(context).setLastDbCompactWeeknumber(0);
                logString = "Task DB Cleanup finished";
                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Task DB Cleanup finished", ILogManager.LogCategory.INFO);
            } else
            {
                // The count stays 0 when the cursor is null or empty, so the log reads "( 0 )".
                int count = 0;
                if (cursor != null && cursor.getCount() > 0)
                {
                    count = cursor.getCount();
                }
                if (cursor != null)
                {
                    cursor.close();
                }

                logString = "Task DB Cleanup not required as tss row count( " + count + " ) not reached threshold limit";
                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", logString, ILogManager.LogCategory.INFO);
            }
            saveLog(logString);
        } catch (Exception e)
        {
            LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", e.getMessage(), ILogManager.LogCategory.ERROR);
        }
    }

    /**
     * Returns the stored "iFlag" value, but forces false whenever the config reports
     * isSyncDbIntegralCheckRequired; any exception also yields false.
     */
    private boolean shouldCheckIntegrity()
    {

        boolean flag = false;

        try
        {
            flag = prefs.getBoolean("iFlag", false);
            if (CollectionConfigManager.getInstance(context).isSyncDbIntegralCheckRequired())
            {
                flag = false;
            }
        } catch (Exception ex)
        {

        }

        return flag;
    }

    /**
     * Reads every legacy log row into memory, inserts each one through the new log URI, and then
     * asks the provider to drop the legacy tables. With no legacy rows, the delete call still
     * runs.
     */
    private void mergeOldLogTablesIntoNew()
    {
        Log.i("SyncDBCheckThread", "######## mergeOldLogTablesIntoNew #########");
        Cursor cursor = null;
        try
        {
            cursor = null;
            ArrayList<ContentValues> oldLogItems = new ArrayList<ContentValues>();
            // A null cursor or zero rows leaves oldLogItems empty, so no inserts are made.
            cursor = context.getContentResolver().query(LogContract.legacyLogUri, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        ContentValues cv = new ContentValues();
                        // A missing column gives index -1 and the getter throws. That ends the
                        // copy, and the legacy tables are then kept.
                        cv.put("deviceid", cursor.getInt(cursor.getColumnIndex("deviceid")));
                        cv.put("errorcode", cursor.getString(cursor.getColumnIndex("errorcode")));
                        cv.put("fromserver", cursor.getString(cursor.getColumnIndex("fromserver")));
                        cv.put("category",
                                cursor.getInt(cursor.getColumnIndex("category")));
                        cv.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                        cv.put("message", cursor.getString(cursor.getColumnIndex("message")));
                        cv.put("module", cursor.getString(cursor.getColumnIndex("module")));
                        cv.put("norecords", cursor.getInt(cursor.getColumnIndex("norecords")));
                        cv.put("numbytes", cursor.getLong(cursor.getColumnIndex("numbytes")));
                        cv.put("status", cursor.getString(cursor.getColumnIndex("status")));
                        cv.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
                        cv.put("toserver", cursor.getString(cursor.getColumnIndex("toserver")));
                        cv.put("transmissionstatus",
                                cursor.getString(cursor.getColumnIndex("transmissionstatus")));
                        cv.put("userid", cursor.getString(cursor.getColumnIndex("userid")));
                        oldLogItems.add(cv);
                    } while (cursor.moveToNext());
                }
            }

            Log.i("SyncDBCheckThread", "######## numRecordsRetreived =" + oldLogItems.size());

            for (ContentValues cv : oldLogItems)
            {
                context.getContentResolver().insert(LogContract.logUri, cv);
            }

            Log.i("SyncDBCheckThread", "######## Calling delete method to drop the legacy tables ###########");
            // Reached only after every row was copied, so a failed read or insert keeps the
            // legacy tables.
            context.getContentResolver().delete(LogContract.legacyTableUri, null, null);
        } catch (Exception ex)
        {
            Log.i("SyncDBCheckThread", "Exception while handling the legacy logs. Exception:"
                    + ex.getMessage());
        }

        finally
        {
            // Closing in finally releases the cursor even when copying throws part way.
            if (cursor != null)
            {
                cursor.close();
            }
        }

    }

    /**
     * Posts the status as the message's what and the result as arg1, to be handled on the
     * handler's looper thread.
     */
    private void sendStatus(int status, int result)
    {
        // If the handler has already been collected, the status is dropped silently.
        SyncHandler handler = handlerRef.get();

        if (handler != null)
        {
            Message msg = handler.obtainMessage(status);
            msg.arg1 = result;
            msg.sendToTarget();
        }
    }

    /**
     * Stores a progress message as a ShelfRecord through TaskManager.insertSyncStatus. The text
     * fills title, owner and note, and each time field is set to the current time.
     */
    private void saveLog(String message)
    {

        ShelfRecord record = new ShelfRecord();

        record.setStartTime(System.currentTimeMillis());

        record.setTitle(message);

        record.setCreatedAt(System.currentTimeMillis());

        record.setOwner(message);
        record.setDueTime(System.currentTimeMillis());
        record.setNote(message);
        record.setUpdatedAt(System.currentTimeMillis());
        record.setEndTime(System.currentTimeMillis());
        record.setCloseTime(System.currentTimeMillis());

        // The status field holds the current week count from WeekCalendar, the same measure run()
        // uses for compaction.
        record.setStatus(WeekCalendar.countWeeks(Calendar.getInstance()));
        try
        {
            // If the device id or collector id lookup throws, the record is still inserted without
            // the remaining field.
            record.setCode(DeviceUtil.getDeviceId(context));
            record.setLabel(SettingsManager.getInstance().getStringSetting(context,
                    "lastCollectorId"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        record.setPriority(0);

        TaskManager.getInstance().insertSyncStatus(context, record);
    }

    /**
     * The steps run in a fixed order: table cleanup, vacuum, closing every database, integrity
     * check, then reporting. The closes come before the integrity check so that each database is
     * freshly opened by the getters below.
     */
    @Override
    public void run()
    {
        // Taken once, so compaction and the stored week number refer to the same week.
        int currentWeek = WeekCalendar.countWeeks(Calendar.getInstance());
        try
        {
            checkDbTableIntegrity();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Compaction is due if no week was recorded, or if the interval has passed. Example:
        // interval 4 and last week 10 gives no compaction in week 13, but compaction in week 14 (4
        // + 10 <= 14).
        int intervalCount = CollectionConfigManager.getInstance(context).getDatabaseCompactInterval();
        boolean dbCompact = false;

        if (SyncManager.getInstance(context).getLastDbCompactWeeknumber() == 0)
            dbCompact = true;
        else if ((intervalCount + SyncManager.getInstance(context).getLastDbCompactWeeknumber()) <= currentWeek)
            dbCompact = true;
        try
        {
            // Vacuum also needs SyncManager.forceSync; a due compaction without it only logs that
            // none is needed and keeps the old week number.
            if (dbCompact && SyncManager.forceSync)
            {
                saveLog("Vacuum required on database");
                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Vacuum required on database", ILogManager.LogCategory.INFO);
                SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();

                if (db != null)
                {
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "collectionDB vacuum started", ILogManager.LogCategory.INFO);
                    saveLog("collectionDB vacuum started");
                    Log.d("verify", "collectionDB vacuum started");
                    db.execSQL("VACUUM");
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "collectionDB vacuum done", ILogManager.LogCategory.INFO);
                    saveLog("collectionDB vacuum done");
                }

                db = DatabaseManager.getInstance().getDictDb();

                if (db != null)
                {
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "UPC DB vacuum started", ILogManager.LogCategory.INFO);
                    saveLog("UPC DB vacuum started");
                    Log.d("verify", "UPC DB vacuum started");
                    db.execSQL("VACUUM");
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "UPC DB vacuum done", ILogManager.LogCategory.INFO);
                    saveLog("UPC DB vacuum done");
                }

                db = DatabaseManager.getInstance().getTaskDb();

                if (db != null)
                {
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Task DB vacuum Started", ILogManager.LogCategory.INFO);
                    saveLog("Task DB vacuum Started");
                    Log.d("verify", "Task DB vacuum Started");
                    db.execSQL("VACUUM");
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Task DB vacuum done", ILogManager.LogCategory.INFO);
                    saveLog("Task DB vacuum done");
                }
                // Recorded only after all three vacuums; an exception before this leaves the old
                // week, so compaction stays due next run.
                SyncManager.getInstance(context).setLastDbCompactWeeknumber(currentWeek);
            } else
            {
                saveLog("Vacuum not required on database now");
                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Vacuum not required on database now", ILogManager.LogCategory.INFO);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // All four databases are closed even when vacuum failed.
        DatabaseManager.getInstance().closeCollectionDb();
        DatabaseManager.getInstance().closeDictDb();
        DatabaseManager.getInstance().closeTaskDb();
        DatabaseManager.getInstance().closeExclusionDb();

        // 0: no action, 2: collection DB, 3: dictionary DB, 4: task DB, 5: exclusion DB
        int result = 0;

        try
        {
            // Integrity checking runs whenever compaction ran, or when shouldCheckIntegrity
            // returns true.
            if ((dbCompact && SyncManager.forceSync) || shouldCheckIntegrity())
            {
                saveLog("Database Integrity Started");
                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Database Integrity Started", ILogManager.LogCategory.INFO);
                // These checks run in order and the first one that returns true decides the
                // result; the others are not consulted.
                if (DatabaseManager.getInstance().collectionDbExists())
                {
                    Log.e("SyncDBCheckThread", "Collection DB appears to be corrupted");
                    result = 2;
                    saveLog("Collection DB appears to be corrupted");
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Collection DB appears to be corrupted", ILogManager.LogCategory.INFO);
                } else if (DatabaseManager.getInstance().dictDbExists())
                {
                    Log.e("SyncDBCheckThread", "Dictionary DB appears to be corrupted");
                    result = 3;
                    saveLog("Dictionary DB appears to be corrupted");
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Dictionary DB appears to be corrupted", ILogManager.LogCategory.INFO);
                } else if (DatabaseManager.getInstance().taskDbExists())
                {
                    Log.e("SyncDBCheckThread", "Task DB appears to be corrupted");
                    result = 4;
                    saveLog("Task DB appears to be corrupted");
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Task DB appears to be corrupted", ILogManager.LogCategory.INFO);
                } else if (DatabaseManager.getInstance().exclusionDbExists())
                {
                    Log.e("SyncDBCheckThread", "Exclusion DB appears to be corrupted");
                    result = 5;
                    saveLog("Exclusion DB appears to be corrupted");
                    LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Exclusion DB appears to be corrupted", ILogManager.LogCategory.INFO);
                } else
                {

                    // A null dictionary database only logs an error, and result stays 0.
                    SQLiteDatabase dictDB = DatabaseManager.getInstance().getDictDb();

                    if (dictDB == null)
                    {
                        Log.e("SyncDBCheckThread", "Error failed to open UPC DB");
                    } else
                    {
                        SQLiteDatabase taskSetup = DatabaseManager.getInstance().getTaskDb();

                        // The task database may be missing: the check goes on if it opened, or if
                        // no task file exists at all.
                        if (taskSetup != null || !DatabaseManager.getInstance().taskFileExists())
                        {
                            SQLiteDatabase db = DatabaseManager.getInstance().getCollectionDb();

                            // A collection database that fails to open only logs an error, and
                            // result stays 0.
                            if(db == null)
                            {
                                Log.e("SyncDBCheckThread", "Error failed to open collection DB");
                            }
                            else if (!db.isDatabaseIntegrityOk())
                            {
                                Log.e("SyncDBCheckThread", "Collection DB not in good state");
                                result = 2;
                                saveLog("Collection DB not in good state");
                                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Collection DB not in good state", ILogManager.LogCategory.INFO);
                            } else if (!dictDB.isDatabaseIntegrityOk())
                            {
                                Log.e("SyncDBCheckThread", "Error Dict DB not in good state");
                                result = 3;
                                saveLog("Error Dict DB not in good state");
                                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Error Dict DB not in good state", ILogManager.LogCategory.INFO);
                            } else
                            {
                                // A task database that is null or closed counts as passing here.
                                boolean taskSetupError = false;
                                try
                                {
                                    // An exception thrown by this check is swallowed and
                                    // taskSetupError stays false, so the exclusion check still
                                    // runs.
                                    if (taskSetup != null && taskSetup.isOpen() && !taskSetup.isDatabaseIntegrityOk())
                                    {
                                        Log.e("SyncDBCheckThread", "Error Task Setup DB not in good state");
                                        result = 4;
                                        saveLog("Error Task Setup DB not in good state");
                                        LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Error Task Setup DB not in good state", ILogManager.LogCategory.INFO);
                                        taskSetupError = true;
                                    }
                                } catch (Exception ex)
                                {
                                    // a failing Task Setup check does not stop the exclusion check
                                }

                                if (!taskSetupError)
                                {
                                    SQLiteDatabase exclusion = DatabaseManager.getInstance().getExclusionDb();

                                    // With no exclusion database the result is 0, but
                                    // onIntegrityCheckPassed, backup recovery and log migration
                                    // are all skipped.
                                    if (exclusion == null)
                                    {
                                        result = 0;
                                    } else
                                    {
                                        boolean exclusionError = false;
                                        try
                                        {
                                            // An exception here leaves exclusionError false, so
                                            // the success path runs.
                                            if (exclusion.isOpen() && !exclusion.isDatabaseIntegrityOk())
                                            {
                                                Log.e("SyncDBCheckThread", "Error Exclusion DB not in good state");
                                                result = 5;
                                                saveLog("Error Exclusion DB not in good state");
                                                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Error Exclusion DB not in good state", ILogManager.LogCategory.INFO);
                                                exclusionError = true;
                                            }
                                        } catch (Exception ex)
                                        {
                                            // a failing exclusion check is treated as passed
                                        }

                                        if (!exclusionError)
                                        {
                                            // Backup recovery and log migration happen only after
                                            // every check has passed.
                                            DatabaseManager.getInstance().onIntegrityCheckPassed();
                                            Log.e("SyncDBCheckThread", "Integrity check is successful");
                                            result = 0;
                                            saveLog("Integrity check is successful");
                                            LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Integrity check is successful", ILogManager.LogCategory.INFO);
                                            // The databases opened for the checks are closed again
                                            // after recovery and migration.
                                            checkAndFixBackup();
                                            mergeOldLogTablesIntoNew();
                                            DatabaseManager.getInstance().closeCollectionDb();
                                            DatabaseManager.getInstance().closeDictDb();
                                            DatabaseManager.getInstance().closeTaskDb();
                                            DatabaseManager.getInstance().closeExclusionDb();
                                        }
                                    }
                                }
                            }
                        } else
                        {
                            Log.e("SyncDBCheckThread", "Error failed to open task DB");
                        }
                    }
                }
                saveLog("Database Integrity Ended");
                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Database Integrity Ended", ILogManager.LogCategory.INFO);
            } else
            {
                saveLog("Database Integrity Not Required");
                LogUtil.logAppMessage(context.getApplicationContext(), "", "DB check thread", "Database Integrity Not Required", ILogManager.LogCategory.INFO);
            }
            // Clearing the flag means the next run checks integrity only if compaction is due or
            // the flag is set again; an exception earlier in this block skips the clear.
            prefs.edit().putBoolean("iFlag", false).commit();
        } catch (Exception ex)
        {
            // the result reached so far is still reported
        }

        // 3 tells the handler that the check has finished
        sendStatus(3, result);
    }
}

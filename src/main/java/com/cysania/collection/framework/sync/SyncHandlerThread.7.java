package com.cysania.collection.framework.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.HandlerThread;
import android.util.Log;

import app.task.CareThresholdCache;
import app.task.ShelfItemDetail;
import app.task.ShelfRecord;
import app.task.TaskDataSource;
import app.task.TaskManager;

import csvexport.CsvFileManager;
import app.csvexport.DbUpgradeHandler;
import app.csvexport.ListenerRegistry;
import app.csvexport.ServerUrls;
import app.csv.convert.ProcessedTimeConverter;
import app.db.DatabaseManager;
import app.device.WeekCalendar;
import collection.config.CollectionConfigManager;
import auth.AuthCredentials;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Handler thread that carries out the sync operations.
 */
public class SyncHandlerThread extends HandlerThread {

	private static WeakReference<SyncCallback> activeProcessor;
	/**
	 * Shared by all instances. Download steps are looked up here by prefix plus operation, and
	 * each value is saved only after its stage succeeds.
	 */
	public static LinkedHashMap<String, Long> lastSyncTimes = new LinkedHashMap<>();
	public static boolean syncInProgress = false;
	private long deviceNetworkTime;
	private long upcRefreshTime;
	private long taskRefreshTime;
	private SyncManager.InternalSyncState syncState = SyncManager.InternalSyncState.SYNC_STATE_INVALID;
	private AuthCredentials authCredentials = null;
	private boolean collectionDataProcessed = false;
	private boolean taskDataProcessed = false;
	private boolean exclusionDataProcessed = false;
	private HashMap<Object, ArrayList<ShelfItemDetail>> itemDetails = new HashMap<>();
	int attemptCount = 0;
	private SQLiteDatabase syncDatabase = null;
	private ShelfRecord dataConverter = new ShelfRecord();
	private CsvFileManager csvFileManager = null;
	private final String threadName;
	private Context context;
	private ISyncManager.SyncType syncType;
	private int deviceId;
	private SharedPreferences preferences;

	/**
	 * Builds the UPC, task setup, collection and exclusion databases from the
	 * downloaded files and records the outcome of the run.
	 *
	 * @return true if the databases were built successfully
	 */
	public boolean createDatabasesFromDownloads() {
		TaskDataSource taskDataSource = TaskManager.getInstance();
		ShelfRecord taskItemCreator = new ShelfRecord();
		// Starts at the stored exclusion sync time, not at zero, so a run without new exclusion
		// data still counts as processed once a previous sync exists. Every failure path below
		// resets it to 0.
		long exclusionProcessedTime = SyncManager.getInstance(context).getLastExclusionDbSyncTime();
		SQLiteDatabase collectionDB = null;
		SQLiteDatabase upcDB = null;
		SQLiteDatabase taskSetupDB = null;
		boolean processFlag = false;
		long downloadLastProcessedTime = 0L;
		long lastTaskRefreshTime = 0L;
		// 2: server task db attached, 3: attach failed, 4: db has to be reopened, 5: copy failed
		int taskEventCode = 1;
		try {
			// Every "break process" leaves this block with processFlag still false, runs the
			// finally cleanup and then still writes the sync status record below. A "return false"
			// inside the block also runs the cleanup but skips the status record.
			process: {
				resetModuleStates();
				LogUtil.logAppMessage(context, "", "Sync", "Starting to construct databases from the downloaded files", ILogManager.LogCategory.INFO);

				if (syncType == ISyncManager.SyncType.SYNC_DICTIONARY || syncType == ISyncManager.SyncType.SYNC_FULL ||
						syncType == ISyncManager.SyncType.SYNC_DELTA) {
					upcDB = DatabaseManager.getInstance().getDictDb();

					if (upcDB == null)
					{
						Log.e("SyncHandlerThread", "Error failed to open UPC DB");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to open UPC db", ILogManager.LogCategory.ERROR);
						break process;
					}

					upcDB.beginTransaction();
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_UPC_CSV_FILES);

					// Get upc merge processor
					ArrayList<DbUpgradeHandler> processorList = null;
					if (syncType == ISyncManager.SyncType.SYNC_DELTA) {
						Log.i("SyncHandlerThread", "!!!!!! performDownloadSynchronization -- SYNC_DELTA !!!!!");
						processorList = ListenerRegistry.getInstance().getListeners(ServerUrls.upcDeltaUrl);
					}
					else if (syncType == ISyncManager.SyncType.SYNC_DICTIONARY || syncType == ISyncManager.SyncType.SYNC_FULL) {
						Log.i("SyncHandlerThread", "!!!!!! performDownloadSynchronization -- SYNC_DICTIONARY or  SYNC_FULL !!!!!");
						processorList = ListenerRegistry.getInstance().getListeners(ServerUrls.upcFullUrl);
					}
					if (processorList == null)
					{
						Log.e("SyncHandlerThread", "Error failed to get UPC processor");
						LogUtil.logAppMessage(context, "", "Sync", "UPC processing failed.COuld not  get UPC processor! ", ILogManager.LogCategory.ERROR);
						break process;
					}
					int totalsteps = processorList.size();
					int currentstep = 1;
					for (DbUpgradeHandler processor : processorList) {
						Log.i("SyncHandlerThread", "!!!!!! UPC processor list loop !!!!!");
						LogUtil.logAppMessage(context, "", "Sync", "Starting to process csv file " + processor.getClass().getSimpleName(), ILogManager.LogCategory.INFO);
						// The same folder check applies to every processor, so either all of them
						// run or none does. With no files in either folder, the UPC transaction
						// still commits empty and the refresh time is updated.
						if (hasFiles(ServerUrls.upcFullUrl) || hasFiles(ServerUrls.upcDeltaUrl))
						{
							collectionDataProcessed = true;
							String progress = "Step " + currentstep + " of " + totalsteps;
							// activeProcessor.get() returns null once the callback has been
							// collected, and that null is passed on to the processor.
							if (!processor.upgrade(context, upcDB, activeProcessor.get(), progress))
							{
								Log.e("SyncHandlerThread", "Failed to process files");
								LogUtil.logAppMessage(context, "", "Sync", "Failed to process UPC file! " + processor.getClass().getSimpleName(), ILogManager.LogCategory.ERROR);
								return false;
							}
							LogUtil.logAppMessage(context, "", "Sync", "Finished processing csv file " + processor.getClass().getSimpleName(), ILogManager.LogCategory.INFO);
							currentstep++;
						}
					}
					// A missing key leaves the stored sync time unchanged. Keys combine a
					// timestamp prefix with the operation in progress.
					if (lastSyncTimes.containsKey("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_DICTIONARY))
					{
						SyncManager.getInstance(context).setLastUpcSyncTime(lastSyncTimes.get("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_DICTIONARY).longValue());
					}
				}

				if (syncType == ISyncManager.SyncType.SYNC_TASK || syncType == ISyncManager.SyncType.SYNC_FULL
						|| syncType == ISyncManager.SyncType.SYNC_DELTA)
				{
					Log.i("SyncHandlerThread", "!!!!!!Process tasksetup data !!!!!");

					taskSetupDB = DatabaseManager.getInstance().getTaskDb();
					// A null task db gets past this check only when no task file exists yet. The
					// attach step then receives null, and only code 4 fetches a fresh handle
					// before the transaction starts.
					if (taskSetupDB == null && DatabaseManager.getInstance().taskFileExists())
					{
						Log.e("SyncHandlerThread", "Error failed to open task DB");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to open task db", ILogManager.LogCategory.ERROR);
						break process;
					}

					// These codes differ from the exclusion attach codes further down, where 2
					// means failure. Only code 2 leaves SourceDB attached, and that must be
					// detached again later.
					taskEventCode = attachServerTaskDb(taskSetupDB);
					if (taskEventCode == 3)
					{
						Log.e("SyncHandlerThread", "Failed to attach server task db");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to attach server task db", ILogManager.LogCategory.ERROR);
						break process;
					}
					if (taskEventCode == 5)
					{
						Log.e("SyncHandlerThread", "Failed to copy server task db");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to copy server task db", ILogManager.LogCategory.ERROR);
						break process;
					}
					if (taskEventCode == 4)
					{
						taskSetupDB = DatabaseManager.getInstance().getTaskDb();
						if (taskSetupDB == null)
						{
							Log.e("SyncHandlerThread", "Error failed to open task DB");
							LogUtil.logAppMessage(context, "", "Sync", "Failed to open task db", ILogManager.LogCategory.ERROR);
							break process;
						}
					}

					taskSetupDB.beginTransaction();
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_TASKSETUP_CSV_FILES);

					// Server rows are merged only while SourceDB is attached. A failure returns
					// without writing the status record, and the finally block rolls back the task
					// transaction and detaches SourceDB.
					if (taskEventCode == 2 && !processServerTaskDb(taskSetupDB))
					{
						Log.e("SyncHandlerThread", "Failed to process server task DB");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to process server task DB", ILogManager.LogCategory.ERROR);
						return false;
					}

					if (lastSyncTimes.containsKey("TASK_MASTER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK))
					{
						SyncManager.getInstance(context).setLastTaskDbSyncTime(lastSyncTimes.get("TASK_MASTER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK));
					}

					ArrayList<DbUpgradeHandler> processorList = ListenerRegistry.getInstance().getListeners(ServerUrls.taskSetupUrl);
					if (processorList == null)
					{
						Log.e("SyncHandlerThread", "Error failed to get Task processor");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to get task processor!! ", ILogManager.LogCategory.ERROR);
						break process;
					}

					int totalsteps = processorList.size();
					int currentstep = 1;
					for (DbUpgradeHandler processor : processorList) {
						LogUtil.logAppMessage(context, "", "Sync", "Started processing csv file " + processor.getClass().getSimpleName(), ILogManager.LogCategory.INFO);
						Log.i("SyncHandlerThread", "!!!!!!ICSVToSQLiteInterface processor list loop !!!!!");
						// Without task setup files every processor is skipped and
						// taskDataProcessed stays false, but the purge and the help and
						// illustration merges still run.
						if (!hasFiles(ServerUrls.taskSetupUrl))
						{
							continue;
						}
						taskDataProcessed = true;

						if (syncType == ISyncManager.SyncType.SYNC_FULL) {
							Log.i("SyncHandlerThread", "!!!!!!  processor.setSyncType(true) !!!!!");
							processor.setReady(true);
						}
						else {
							Log.i("SyncHandlerThread", "!!!!!!  processor.setSyncType(false) !!!!!");
							processor.setReady(false);
						}
						String progress = "Step " + currentstep + " of " + totalsteps;

						// The processed time converter writes into the collection db, all others into the task db
						SQLiteDatabase targetDB;
						// Routing compares simple class names only, so any converter class with
						// that simple name writes into the collection db instead of the task db.
						if (processor.getClass().getSimpleName().equals(ProcessedTimeConverter.class.getSimpleName())) {
							targetDB = DatabaseManager.getInstance().getCollectionDb();
							collectionDB = targetDB;
						}
						else {
							targetDB = taskSetupDB;
						}

						if (!processor.upgrade(context, targetDB, activeProcessor.get(), progress))
						{
							Log.e("SyncHandlerThread", "Failed to process files");
							LogUtil.logAppMessage(context, "", "Sync", "Failed to process UPC file! " + processor.getClass().getSimpleName(), ILogManager.LogCategory.ERROR);
							return false;
						}
						LogUtil.logAppMessage(context, "", "Sync", "Finished processing csv file " + processor.getClass().getSimpleName(), ILogManager.LogCategory.INFO);
						currentstep++;
					}

					if (lastSyncTimes.containsKey("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK))
					{
						SyncManager.getInstance(context).setLastTaskFolderSyncTime(lastSyncTimes.get("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK));
					}
					if (lastSyncTimes.containsKey("EMP_INFO_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK))
					{
						SyncManager.getInstance(context).setLastEmployeeInfoSyncTime(authCredentials.username,
								lastSyncTimes.get("EMP_INFO_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK).longValue());
					}
					if (lastSyncTimes.containsKey("EMPLOYEE_CREDENTIALS_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK))
					{
						SyncManager.getInstance(context).setLastEmployeeCredentialsSyncTime(
								lastSyncTimes.get("EMPLOYEE_CREDENTIALS_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK).longValue());
					}

					if (syncType != ISyncManager.SyncType.SYNC_DICTIONARY) {
						Log.i("SyncHandlerThread", "!!!!!!  mSyncType != SyncType.SYNC_DICTIONARY !!!!!");
						collectionDB = DatabaseManager.getInstance().getCollectionDb();
						if (collectionDB == null) {
							Log.e("SyncHandlerThread", "Error failed to open UPC DB");
							LogUtil.logAppMessage(context, "", "Sync", "Failed to open UPC database", ILogManager.LogCategory.ERROR);
							break process;
						}
						// The purge runs inside the collection transaction, so a failed purge or
						// any later break rolls it back.
						collectionDB.beginTransaction();

						// Purge old data
						if (!purgeOldData(collectionDB, taskSetupDB))
						{
							Log.e("SyncHandlerThread", "Error failed to purge DB");
							LogUtil.logAppMessage(context, "", "Sync", "failed to purge DB", ILogManager.LogCategory.ERROR);
							break process;
						}
					}

					if (syncType != ISyncManager.SyncType.SYNC_TASK && syncType != ISyncManager.SyncType.SYNC_FULL
							&& syncType != ISyncManager.SyncType.SYNC_DELTA) {
						if (!mergeFullHelpFiles()) {
							Log.e("SyncHandlerThread", "Error ocurrered during processing");
							LogUtil.logAppMessage(context, "", "Sync", "failed to merge full help files!!", ILogManager.LogCategory.ERROR);
							break process;
						}
						if (lastSyncTimes.containsKey("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_HELP))
						{
							SyncManager.getInstance(context).setLastHelpSyncTime(lastSyncTimes.get("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_HELP));
						}
					}
					else {
						Log.i("SyncHandlerThread", "!!!!!!  mSyncType == SyncType.SYNC_TASK or SYNC_FULL or SYNC_DELTA !!!!!");

						if (!mergeDeltaHelpFiles()) {
							Log.e("SyncHandlerThread", "Error ocurrered during processing");
							LogUtil.logAppMessage(context, "", "Sync", "failed to merge delta help files!!", ILogManager.LogCategory.ERROR);
							break process;
						}
						if (lastSyncTimes.containsKey("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_HELP))
						{
							SyncManager.getInstance(context).setLastHelpSyncTime(lastSyncTimes.get("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_HELP).longValue());
						}
					}

					if (syncType != ISyncManager.SyncType.SYNC_TASK && syncType != ISyncManager.SyncType.SYNC_FULL
							&& syncType != ISyncManager.SyncType.SYNC_DELTA) {
						if (!mergeFullIllustrationFiles()) {
							Log.e("SyncHandlerThread", "Error ocurrered during processing");
							LogUtil.logAppMessage(context, "", "Sync", "failed to merge full illustration files!!", ILogManager.LogCategory.ERROR);
							break process;
						}
						if (lastSyncTimes.containsKey("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_ILLUSTRATION))
						{
							SyncManager.getInstance(context).setLastIllustrationSyncTime(lastSyncTimes.get("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_ILLUSTRATION).longValue());
						}
					}
					else {
						Log.i("SyncHandlerThread", "!!!!!!  mSyncType == SyncType.SYNC_TASK or SYNC_FULL or SYNC_DELTA !!!!!");

						if (!mergeDeltaIllustrationFiles()) {
							Log.e("SyncHandlerThread", "Error ocurrered during processing");
							LogUtil.logAppMessage(context, "", "Sync", "failed to merge delta illustration files!!", ILogManager.LogCategory.ERROR);
							break process;
						}
						if (lastSyncTimes.containsKey("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_ILLUSTRATION))
						{
							SyncManager.getInstance(context).setLastIllustrationSyncTime(lastSyncTimes.get("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_ILLUSTRATION).longValue());
						}
					}
				}

				Log.i("SyncHandlerThread", "!!!!!!Process exclusion data !!!!!");
				// Exclusion processing runs for every sync type, including a dictionary-only sync.
				// The exclusion db is reset before it is fetched.
				DatabaseManager.getInstance().resetExclusionDb();
				SQLiteDatabase exclusionDB = DatabaseManager.getInstance().getExclusionDb();
				if (exclusionDB == null && DatabaseManager.getInstance().exclusionFileExists())
				{
					Log.e("SyncHandlerThread", "Error failed to open exclusion DB");
					LogUtil.logAppMessage(context, "", "Sync", "Failed to open exclusion db", ILogManager.LogCategory.ERROR);
					exclusionProcessedTime = 0L;
					break process;
				}

				// 2: attach failed, 3: db has to be reopened, 4: copy failed
				int exclusionEventCode = attachServerExclusionDb(exclusionDB);
				// Only code 3 marks exclusion data as processed and stores a new exclusion sync
				// time. Any other code that is not a failure keeps the earlier stored time.
				if (exclusionEventCode == 2)
				{
					Log.e("SyncHandlerThread", "Failed to attach server exclusion db");
					LogUtil.logAppMessage(context, "", "Sync", "Failed to attach server exclusion db", ILogManager.LogCategory.ERROR);
					exclusionProcessedTime = 0L;
					break process;
				}
				if (exclusionEventCode == 4)
				{
					Log.e("SyncHandlerThread", "Failed to copy server exclusion db");
					LogUtil.logAppMessage(context, "", "Sync", "Failed to copy server exclusion db", ILogManager.LogCategory.ERROR);
					exclusionProcessedTime = 0L;
					break process;
				}
				if (exclusionEventCode == 3)
				{
					// Closes the old handle before fetching a fresh one, because code 3 asks for a
					// reopen.
					if (exclusionDB != null)
					{
						exclusionDB.close();
					}
					exclusionDB = DatabaseManager.getInstance().getExclusionDb();
					if (exclusionDB == null)
					{
						Log.e("SyncHandlerThread", "Error failed to open exclusion DB");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to open exclusion db", ILogManager.LogCategory.ERROR);
						exclusionProcessedTime = 0L;
						break process;
					}
					exclusionDataProcessed = true;
					if (lastSyncTimes.containsKey("EXCLUSION_DB_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION))
					{
						SyncManager.getInstance(context).setLastExclusionDbSyncTime(lastSyncTimes.get("EXCLUSION_DB_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION).longValue());
					}
					exclusionProcessedTime = System.currentTimeMillis();
				}

				if (upcDB != null)
				{
					Log.i("SyncHandlerThread", "!!!!!! upcDB != null !!!!");
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_UPC_MERGED);
					upcDB.setTransactionSuccessful();
					upcDB.endTransaction();
					upcRefreshTime = System.currentTimeMillis();
					SyncManager.getInstance(context).setLastUpcDbRefreshDeviceTime(upcRefreshTime);
					// Set only when the UPC transaction commits. For a task-only sync it stays 0,
					// and the status record then reports the dictionary as failed.
					downloadLastProcessedTime = upcRefreshTime;
					// The transaction is already ended; keep the cleanup below from ending it again
					upcDB = null;
				}

				if (taskSetupDB != null)
				{
					Log.i("SyncHandlerThread", "!!!!!! taskSetupDB != null !!!!");
					TaskManager.initialize(context);
					// Orphan summaries are deleted inside the still open task transaction, so a
					// failure here rolls back the whole task merge.
					if (!TaskManager.getInstance().deleteOrphanSummaries(context, taskSetupDB))
					{
						Log.e("SyncHandlerThread", "Failed to Delete data from Task_status_summary table");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to Delete data from Task_status_summary table! " + getClass().getSimpleName(), ILogManager.LogCategory.ERROR);
						return false;
					}
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_TASKSETUP_MERGED);
					taskSetupDB.setTransactionSuccessful();
					taskSetupDB.endTransaction();
					taskRefreshTime = System.currentTimeMillis();
					SyncManager.getInstance(context).setLastTaskRefreshDeviceTime(taskRefreshTime);
					// The task outcome in the status record uses deviceNetworkTime, not the device
					// clock. If it is 0, the task is reported as failed despite the commit.
					lastTaskRefreshTime = deviceNetworkTime;
					if (taskEventCode == 2)
					{
						try
						{
							LogUtil.logAppMessage(context, "", "Sync", "Detaching the task DB", ILogManager.LogCategory.INFO);
							// SQLite refuses DETACH while a transaction is open on the connection,
							// so the server task db is detached only after the task transaction
							// has ended.
							taskSetupDB.execSQL("DETACH DATABASE SourceDB");
							Log.d("SyncHandlerThread", "Detach Database 1");
						}
						catch (SQLiteException ex)
						{
							LogUtil.logAppMessage(context, "", "Sync", "Exception while ending Task transaction. " + ex.getMessage(), ILogManager.LogCategory.ERROR);
						}
					}
				}

				if (collectionDB != null)
				{
					Log.i("SyncHandlerThread", "!!!!!! collectionDB != null !!!!");
					collectionDB.setTransactionSuccessful();
				}

				if (exclusionDB != null)
				{
					Log.i("SyncHandlerThread", "!!!!!! exclusionDB != null !!!!");
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_EXCLUSION_COMPLETED);
					if (exclusionProcessedTime != 0L)
					{
						SyncManager.getInstance(context).setLastExclusionRefreshDeviceTime(System.currentTimeMillis());
						// From here the exclusion outcome in the status record depends on
						// deviceNetworkTime. If that is 0, the run is reported as failed whenever
						// a previous exclusion sync exists.
						exclusionProcessedTime = deviceNetworkTime;
					}
				}

				File[] list = new File(ServerUrls.zippedFilesUrl).listFiles();
				for (File fileToDelete : list)
				{
					// Downloaded files whose names start with "exclusion_" are kept; every other
					// file in the zipped folder is deleted.
					if (!fileToDelete.getName().startsWith("exclusion_")) {
						fileToDelete.delete();
					}
				}

				// Success is fixed before the config reload, so a reload failure is only logged
				// and does not fail the sync.
				processFlag = true;
				try
				{
					CollectionConfigManager.getInstance(context).loadConfig();
					CareThresholdCache.getInstance().reload();
				}
				catch (Exception ex)
				{
					LogUtil.logAppMessage(context, "", "Sync", "Exception occured while reinitializing config manager." + ex.getMessage(),
							ILogManager.LogCategory.ERROR);
				}
			}
		} catch (Exception e) {
			LogUtil.logAppMessage(context, "", "Sync", "Exception while restoring db from downloaded files. Exception: " + e.getMessage(), ILogManager.LogCategory.ERROR);
			e.printStackTrace();
		}
		finally
		{
			if (collectionDB != null)
			{
				try
				{
					// The collection changes are committed here. The transaction was marked
					// successful only at the end of the full path, so any earlier break or
					// exception ends it unmarked and SQLite rolls back the purge.
					collectionDB.endTransaction();
				}
				catch (Exception ex)
				{
					LogUtil.logAppMessage(context, "", "Sync", "Exception while ending collection transaction. " + ex.getMessage(), ILogManager.LogCategory.ERROR);
				}
			}

			if (upcDB != null)
			{
				try
				{
					upcDB.endTransaction();
				}
				catch (Exception ex)
				{
					LogUtil.logAppMessage(context, "", "Sync", "Exception while ending UPC transaction. " + ex.getMessage(), ILogManager.LogCategory.ERROR);
				}
			}

			if (taskSetupDB != null)
			{
				// On an exit before the commit, this ends the transaction unmarked and discards
				// every task-db change of this run.
				try
				{
					taskSetupDB.endTransaction();
				}
				catch (Exception ex)
				{
					// the transaction may already be ended or never have been started
				}

				try
				{
					Log.d("SyncHandlerThread", "Task DB transaction ended");
				}
				catch (Exception ex)
				{
					LogUtil.logAppMessage(context, "", "Sync", "Exception while ending Task transaction. " + ex.getMessage(), ILogManager.LogCategory.ERROR);
				}

				// This second detach covers exits that left the block before the first one ran.
				// When the first one already ran, SourceDB is no longer attached, and the
				// resulting exception is logged at INFO level only.
				if (taskEventCode == 2)
				{
					try
					{
						taskSetupDB.execSQL("DETACH DATABASE SourceDB");
						Log.d("SyncHandlerThread", "Detach Database 2");
					}
					catch (IllegalStateException ex)
					{
						LogUtil.logAppMessage(context, "", "Sync", "IllegalStateException while ending Task transaction. " + ex.getMessage(), ILogManager.LogCategory.INFO);
					}
					catch (SQLiteException ex)
					{
						LogUtil.logAppMessage(context, "", "Sync", "Exception while ending Task transaction. " + ex.getMessage(), ILogManager.LogCategory.INFO);
					}
				}
			}

			// The download folders are removed on every outcome, including failures, so a failed
			// run has to download again. An interrupt during the wait is swallowed, which clears
			// the thread's interrupt status.
			try
			{
				Thread.sleep(3000L);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

			removeDirectory(ServerUrls.upcFullUrl);
			removeDirectory(ServerUrls.upcDeltaUrl);
			removeDirectory(ServerUrls.taskSetupUrl);
			removeDirectory(ServerUrls.helpFullUrl);
			removeDirectory(ServerUrls.helpDeltaUrl);
			removeDirectory(ServerUrls.illustrationFullUrl);
			removeDirectory(ServerUrls.illustrationDeltaUrl);
			removeDirectory(ServerUrls.exclusionUrl);
			removeDirectory(ServerUrls.appUpgradeUrl);
		}

		if (processFlag) {
			SyncManager.getInstance(context).setLastSyncTime(System.currentTimeMillis());
			if (syncType == ISyncManager.SyncType.SYNC_FULL) {
				Log.d("SyncHandlerThread", "ITS FULL SYNC AND HENCE SAVING THE FULL SYNC TIME");
				// The full sync time is saved only when the config reports a full-sync-required
				// status of 1.
				if (CollectionConfigManager.getInstance(context).getFullSyncRequiredStatus() == 1) {
					SyncManager.getInstance(context).setLastFullSyncTime(System.currentTimeMillis());
				}
			}
			saveTableInfoIntoLogs();
			LogUtil.logAppMessage(context, "", "Sync", "Database creation from downloaded files successfull", ILogManager.LogCategory.INFO);
		} else {
			LogUtil.logAppMessage(context, "", "Sync", "Database creation from downloaded files unsuccessfull", ILogManager.LogCategory.ERROR);
		}

		Log.d("SyncHandlerThread", "START COLLECTING DEVICE INFO NOW");
		if (downloadLastProcessedTime != 0L)
		{
			taskItemCreator.setStartTime(downloadLastProcessedTime);
			taskItemCreator.setTitle("Dictionary processed Successfully");
		}
		else
		{
			taskItemCreator.setStartTime(System.currentTimeMillis());
			taskItemCreator.setTitle("Dictionary process failed");
		}

		if (lastTaskRefreshTime != 0L)
		{
			taskItemCreator.setCreatedAt(lastTaskRefreshTime);
			taskItemCreator.setOwner("Task processed Successfully");
		}
		else
		{
			taskItemCreator.setCreatedAt(System.currentTimeMillis());
			taskItemCreator.setOwner("Task process failed");
		}

		if (exclusionProcessedTime != 0L)
		{
			taskItemCreator.setDueTime(SyncManager.getInstance(context).getLastExclusionRefreshDeviceTime());
			taskItemCreator.setNote("Exclusion processed Successfully");
		}
		else if (SyncManager.getInstance(context).getLastExclusionDbSyncTime() != 0L && exclusionProcessedTime == 0L)
		{
			taskItemCreator.setDueTime(System.currentTimeMillis());
			taskItemCreator.setNote("Exclusion process failed");
		}

		taskItemCreator.setUpdatedAt(SyncManager.getInstance(context).getLastTaskDbSyncTime());
		taskItemCreator.setEndTime(SyncManager.getInstance(context).getLastUpcSyncTime());
		taskItemCreator.setCloseTime(SyncManager.getInstance(context).getLastExclusionDbSyncTime());
		taskItemCreator.setStatus(WeekCalendar.countWeeks(Calendar.getInstance()));
		try
		{
			// A null authCredentials throws here and is swallowed, leaving both code and label
			// unset. A null username gets the placeholder label "999999".
			taskItemCreator.setCode(authCredentials.passcode);
			String upc = authCredentials.username;
			if (upc != null) {
				taskItemCreator.setLabel(upc);
			}
			else {
				taskItemCreator.setLabel("999999");
			}
		}
		catch (Exception ex)
		{
			// credentials are optional for the device info record
		}
		Log.d("SyncHandlerThread", "COMPLETED COLLECTING DEVICE INFO NOW");
		taskItemCreator.setPriority(0);
		dataConverter = taskItemCreator;
		// Written on success and after every break out of the block, but not after the early
		// returns.
		taskDataSource.insertSyncStatus(context, taskItemCreator);

		return processFlag;
	}

}

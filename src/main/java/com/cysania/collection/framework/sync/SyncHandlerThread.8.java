package com.cysania.collection.framework.sync;

import static com.cysania.collection.framework.log.ILogManager.LogCategory.ERROR;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.FAILURE_BOLD;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.INFO;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.INFO_BOLD;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.SUCCESS_BOLD;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.HandlerThread;
import android.util.Log;

import app.task.TaskManager;
import app.task.ShelfItemDetail;

import app.csvexport.ServerUrls;
import app.device.DeviceUtil;
import app.device.WakeLockManager;
import app.device.ZipExtractor;
import app.db.DatabaseManager;
import app.messaging.DeviceInfo;
import collection.config.CollectionConfigManager;

import com.cysania.collection.framework.sync.ISyncManager.CurrentOperationInProgress;
import com.cysania.collection.framework.sync.ISyncManager.SyncError;
import com.cysania.collection.framework.sync.ISyncManager.SyncState;
import com.cysania.collection.framework.sync.ISyncManager.SyncType;
import com.cysania.collection.framework.sync.SyncManager.InternalSyncState;
import com.cysania.collection.framework.sync.net.HttpHelper;
import com.cysania.collection.framework.task.TaskSetupContract;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.LogUtil.TRANSMISSION_STATUS;
import com.cysania.collection.framework.utils.LogUtil.TRANSMISSION_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SyncHandlerThread extends HandlerThread {

	private static final String TAG = "SyncHandlerThread";

	public static boolean isSyncRunning;
	private SharedPreferences int_ref;
	private SharedPreferences appPrefs;
	private int deviceId;
	private Context context;
	private HttpHelper networkClient = null;
	private DeviceInfo authCredentials = null;
	private SyncType syncType;
	private ArrayList<String> tableNames = null;
	private boolean connected = false;
	public static LinkedHashMap<String, Long> lastSyncTimes = new LinkedHashMap<String, Long>();
	private long lastSyncStartTime;
	private boolean collectionDataProcessed = false;
	private SyncError syncError = null;
	private HashMap<Object, ArrayList<ShelfItemDetail>> completedImages = new HashMap<Object, ArrayList<ShelfItemDetail>>();
	public static HashMap<Long, ShelfItemDetail> cachedItems = null;
	int attemptCount = 0;

	private SQLiteDatabase database = null;
	private SQLiteDatabase database2 = null;

	@Override
	public void run() {
		boolean status = false;
		WakeLockManager.getInstance(context).acquireWakeLock();

		CollectionConfigManager cfgManager = CollectionConfigManager
				.getInstance(context);

		int dictionaryValidationStatus = cfgManager
				.getDictionaryValidationStatus();
		Log.i(TAG, "public void run() initial  Sync type is set as ::"
				+ syncType);
		lastSyncStartTime = System.currentTimeMillis();
		setSyncState(InternalSyncState.SYNC_STATE_STARTED);

		long dictionaryStatus = -1;
		flushLogs();

		if (deviceId == 1) {
			Log.d(TAG, "purgeOlderMessages");
			purgeOlderMessages();
		}

		// The old time data is purged only until a purge succeeds. iFlag is set only on success,
		// so a failed purge runs again on the next sync.
		if (!int_ref.getBoolean("iFlag", false)) {
			TaskManager taskManager = TaskManager.getInstance();

			boolean int_status = taskManager.purgeOldTimeData(context);
			if (int_status == true) {
				Editor edit = int_ref.edit();
				edit.putBoolean("iFlag", true);
				edit.commit();
			}
		}

		boolean networkStatus = true;
		// SYNC_SOTI skips the connectivity and battery checks and both uploads. It only loads the
		// received files through runSync and the steps after it.
		if (syncType != SyncType.SYNC_SOTI) {

			LogUtil.logSyncEvent(context, "", "Sync", "Begin Sync process",
					"", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, INFO_BOLD);
			// Check if wifi is on or mobile data is on.
			boolean isWiFiOn = SyncManager.getInstance(context)
					.isWifiEnabled2();

			Log.i(TAG, "isWiFiOn is on : " + isWiFiOn);
			// The sync goes ahead with no further checks when one is already marked running or
			// Wi-Fi is on and connected. If Wi-Fi is off it fails with WIFI_NOT_ENABLED. If Wi-Fi
			// is on but not connected it falls back to mobile data, and a FAILED end event is
			// logged even though the sync then continues.
			if (isSyncRunning || (isWiFiOn && isWifiConnected())) {
			} else if (!SyncManager.getInstance(context).isWifiEnabled2()) {
				sendMessage(2, SyncError.WIFI_NOT_ENABLED.ordinal());
				return;
			} else {
				LogUtil.logSyncEvent(context, "", "Sync", "End of sync process - FAILED", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, FAILURE_BOLD);
				if (DeviceUtil.isMobileConnected(context)) {
					Log.i(TAG, "Mobile data is available");
					sendMessageWithObject(5, SyncError.USING_DATA_CONNECTION.ordinal(), "Using Data Connection");
					LogUtil.logSyncEvent(context, "", "Sync", "Using Cell Signal for Synchronization", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, INFO);
				} else {
					Log.i(TAG, "Mobile data not available");
					sendMessage(2, SyncError.NETWORK_NOT_FOUND.ordinal());
					return;
				}
			}

			if (SyncManager.getInstance(context).isWifiEnabled2()) {
				DeviceUtil.isMobileConnected(context);
			}

			// Without internet networkStatus is false, so every remaining step is skipped and
			// status stays false.
			networkStatus = checkInternetConnectivity();

			if (!networkStatus) {
				Log.e(TAG, "There is no internet available for wifi connection ");
			} else {
				setSyncState(InternalSyncState.SYNC_STATE_WIFI_CONNECTIVITY_CHECK_ENDED);
				if (isBatterySufficient()) {
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						WakeLockManager.getInstance(context).releaseWakeLock();
					}
					LogUtil.logSyncEvent(context, "", "Sync", "Battery level too low to perform sync", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, ERROR);
					LogUtil.logSyncEvent(context, "", "Sync", "End of sync process - FAILED", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, FAILURE_BOLD);
					sendMessage(2, SyncError.BATTERY_LEVEL_LOW.ordinal());
					return;
				}
			}
		} else {
			LogUtil.logSyncEvent(context, "", "Sync", "Begin Loading of Received Files", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, INFO_BOLD);
		}

		// Without internet the remaining steps are skipped and the sync fails
		if (networkStatus) {
			createDirectories();

			// Performing upload of data to the server
			if (syncType != SyncType.SYNC_SOTI && !performDataUpload()) {
				Log.e(TAG, "Failed to perform upload ");
			} else {
				setSyncState(InternalSyncState.SYNC_STATE_UPLOAD_FINISHED);

				// Performing upload of images to the server
				if (syncType != SyncType.SYNC_SOTI && !performImageUpload()) {
					Log.e(TAG, "Failed to perform upload");
				} else {
					setSyncState(InternalSyncState.SYNC_STATE_NEW_ITEM_IMAGES_UPLOAD_FINISHED);

					// Performing download of the required data from the server
					if (!runSync()) {
						Log.e(TAG, "Failed to perform download");
					} else {
						// Connecting to the task setup database and checking
						// whether the dictionary count table exists
						try {
							SQLiteDatabase db = SQLiteDatabase.openDatabase(
									TaskSetupContract.taskSetupUri, null,
									SQLiteDatabase.OPEN_READWRITE);
							Boolean check = DatabaseManager.tableExists(db,
									"dictionary_outlet_attribute_count");
							Log.d(TAG, "Dictionary Table Exists Status " + check);
							// The dictionary count check runs only when validation status is 1,
							// the count table exists, and the sync type is dictionary, delta or
							// full. For other sync types this branch performs no DB backup.
							if ((dictionaryValidationStatus == 1)
									&& check) {
								try {
									if(syncType == SyncType.SYNC_DICTIONARY || syncType == SyncType.SYNC_DELTA ||
											syncType == SyncType.SYNC_FULL){
										setSyncState(InternalSyncState.SYNC_STATE_DICTIONARY_COUNT_COMARISION_STARTED);
										// Starts at -1 when the check never runs. A value above 0
										// is reported as DICTIONARY_DATA_MISMATCH if the sync
										// fails with no syncError set.
										dictionaryStatus = checkForDictionaryCountMismatch();
										setSyncState(InternalSyncState.SYNC_STATE_DICTIONARY_COUNT_COMARISION_ENDED);

										try{
											setSyncState(InternalSyncState.SYNC_STATE_SENDING_DIAGNOSTIC_REPORTS_STARTED);
											sendDiagnosticReports();
											setSyncState(InternalSyncState.SYNC_STATE_SENDING_DIAGNOSTIC_REPORTS_ENDED);
										}catch(Exception e){
											e.printStackTrace();
										}

										if(!performDbBackup()){
											Log.e(TAG, "Failed to perform DB backup");
										}

										try {
											if (deviceId == 1) {
												Log.d(TAG, "performUserMessagesDownload Now");
												downloadUserMessages2();
											}
										} catch (Exception e) {
											// a failed message download does not fail the sync
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								if(!performDbBackup()){
									Log.e(TAG, "Failed to perform DB backup");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(!performDbBackup()){
								Log.e(TAG, "Failed to perform DB backup");
							}
						}

						// Checking for cached item images that are still not uploaded
						if (cachedItems != null && cachedItems.size() != 0) {
							Log.e(TAG, "Uploading of Sd card images has been failed");
						} else if (!startTriggerService()) {
							Log.d(TAG, "Failed to install service app");
						} else {
							if (dictionaryValidationStatus == 1) {
								setSyncState(InternalSyncState.SYNC_STATE_SYNC_NOT_REQUIRED);
							} else {
								setSyncState(InternalSyncState.SYNC_STATE_SYNC_NOT_REQUIRED);
							}

							if (SyncManager.getInstance(context).isSoftwareUpgradeNeeded()) {
								Log.d(TAG, "Software upgrade is required");
								// Clears iFlag in the "integrity" preferences so the time data
								// purge runs again after the upgrade.
								SharedPreferences sharedPrefs = context
										.getSharedPreferences("integrity",
												Context.MODE_PRIVATE);
								Editor editor = sharedPrefs.edit();
								editor.putBoolean("iFlag", false);
								editor.commit();
								// Releasing DB connection before upgrading
								releaseDatabases();
								if (SyncManager.checkAndTriggerApkInstallation(context)) {
									setSyncState(InternalSyncState.SYNC_STATE_DOWNLOAD_APP_INSTALL_INITIATED);
								} else {
									Log.e(TAG, "Failed to trigger update");
								}
							} else {
								Log.d(TAG, "Nothing to upgrade");
								if (dictionaryValidationStatus == 1) {
									setSyncState(InternalSyncState.SYNC_STATE_SYNC_NOT_REQUIRED);
								} else {
									setSyncState(InternalSyncState.SYNC_STATE_SYNC_NOT_REQUIRED);
								}
							}
							status = true;
						}
					}
				}
			}
		}

		// Called whether the sync succeeded or failed.
		startNetworkSync();

		if (status) {
			LogUtil.logSyncEvent(context, "", "Sync",
					"End of sync process - SUCCESS", "",
					TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, SUCCESS_BOLD);
		} else {
			LogUtil.logSyncEvent(context, "", "Sync",
					"End of sync process - FAILED", "",
					TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, FAILURE_BOLD);

			// Failure reasons are chosen in this order: an explicit syncError first, then
			// DICTIONARY_DATA_MISMATCH (only when validation status is 1 and the count check found
			// mismatches), then WIFI_CONNECTIVITY_NOT_EXISTS if the manager's state is still
			// WIFI_CONNECTIVITY_CHECK_STARTED, and otherwise SYNC_PROCESSING_ERROR.
			if (syncError != null) {
				sendMessage(2, syncError.ordinal());
			} else {
				if(dictionaryValidationStatus == 1){
					if(dictionaryStatus > 0 ){
						sendMessage(2, SyncError.DICTIONARY_DATA_MISMATCH.ordinal());
					}else{
						try{
							if(SyncManager.getInstance(context).getSyncState().ordinal()==SyncState.WIFI_CONNECTIVITY_CHECK_STARTED.ordinal()){
								sendMessage(2, SyncError.WIFI_CONNECTIVITY_NOT_EXISTS.ordinal());
							}else{
								sendMessage(2, SyncError.SYNC_PROCESSING_ERROR.ordinal());
							}
						}catch(Exception e){
							sendMessage(2, SyncError.SYNC_PROCESSING_ERROR.ordinal());
						}
					}

				}else{
					try{
						if(SyncManager.getInstance(context).getSyncState().ordinal()==SyncState.WIFI_CONNECTIVITY_CHECK_STARTED.ordinal()){
							sendMessage(2, SyncError.WIFI_CONNECTIVITY_NOT_EXISTS.ordinal());
						}else{
							sendMessage(2, SyncError.SYNC_PROCESSING_ERROR.ordinal());
						}	
					}catch(Exception e){
						sendMessage(2, SyncError.SYNC_PROCESSING_ERROR.ordinal());
					}

				}
			}
		}
	}

	/**
	 * Scans every installed application. Flag 0 asks for no extra metadata.
	 */
	public boolean isAppInstalled(String packageName) {
		for (ApplicationInfo info : context.getPackageManager()
				.getInstalledApplications(0)) {
			if (info.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public boolean unzipDownloadedFiles() {
		try {
			Log.i(TAG, "!!!!!! unzipDownloadedFiles !!!!!");
			File recievedFolder = new File(
					ServerUrls.zippedFilesUrl);
			File[] downloadedFileList = recievedFolder.listFiles();

			if (downloadedFileList.length == 0) {
				LogUtil.logAppMessage(context, "", "Sync",
						"Unzipping of downloaded files failed as the downloaded files list is empty",
						ERROR);
				Log.i(TAG, "!!!!!! downloadedFileList is empty !!!!!");
				// An empty download folder is a failure only for a full sync. Other sync types
				// treat it as success.
				return (syncType != SyncType.SYNC_FULL);
			}

			ZipExtractor extractor = new ZipExtractor();
			extractor.setReady(false);

			int counter = 1;
			for (File downloadedFile : downloadedFileList) {
				Log.i(TAG, " downloadedFile loop... downloadedFile = "
						+ downloadedFile);
				LogUtil.logAppMessage(context, "", "Sync", "Unzipping "
						+ downloadedFile.getName(), INFO);

				String unzipDirPath = getUnzipDirPath(downloadedFile.getName());

				Log.i(TAG, "!!!!! unzipDirPath -- " + unzipDirPath);

				// A file with no unzip directory stops the whole loop with false. Files extracted
				// before it stay extracted.
				if (unzipDirPath == null) {
					Log.i(TAG, "!!!!!! unzipDirPath is NULL !!!!!");
					LogUtil.logAppMessage(context, "", "Sync",
							"Unzip directory path for the downloaded file"
									+ downloadedFile.getName() + " not found",
							ERROR);
					return false;
				}

				Log.i(TAG, "!!!!!! unzipping file : "
						+ downloadedFile.getAbsolutePath());
				extractor.extractTo(downloadedFile.getAbsolutePath(),
						unzipDirPath);

				// Gives per-file percentages, e.g. 3 files send 33, 66, 100. After the loop 100 is
				// sent again, and then 101 one second later.
				int progress = (counter * 100) / downloadedFileList.length;
				sendProgressMessage(4, progress,
						CurrentOperationInProgress.UNZIPPING.ordinal());

				LogUtil.logAppMessage(context, "", "Sync",
						downloadedFile.getName() + " unzipped", INFO);
				counter++;

			}

			Log.i(TAG,
					"!!!!!! Checking the sync type based on Dictionary file name type");
			// A dictionary file name overrides the requested sync type. The first match in
			// listFiles order wins, and "full" is tested before "delta" for each file.
			for (File downloadedFile : downloadedFileList) {
				if (downloadedFile.getName().contains("full")
						&& downloadedFile.getName().contains("dictionary")) {
					syncType = ISyncManager.SyncType.SYNC_FULL;
					break;
				}
				if (downloadedFile.getName().contains("delta")
						&& downloadedFile.getName().contains("dictionary")) {
					syncType = ISyncManager.SyncType.SYNC_DELTA;
					break;
				}
			}

			Log.i(TAG, "!!!!!! Final Sync type is ::" + syncType);

			sendProgressMessage(4, 100,
					CurrentOperationInProgress.UNZIPPING.ordinal());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendProgressMessage(4, 101,
					CurrentOperationInProgress.UNZIPPING.ordinal());

			return true;
		} catch (Exception e) {
			Log.e(TAG, "Unzipping error");
			LogUtil.logAppMessage(context, "", "Sync",
					"Exception while unzipping the downloaded files. Exception:"
							+ e.getMessage(), ERROR);
			e.printStackTrace();
		}

		return false;
	}

	
	/**
	 * Copies every table in tableNames from the database attached as SourceDB into targetDB. This
	 * runs once for each non-directory file whose name starts with "task.db" (any case). It
	 * expects SourceDB to be attached to targetDB and tableNames to be set.
	 */
	public boolean processServerTaskDb(SQLiteDatabase targetDB) {
		long startTime = System.currentTimeMillis();
		File taskSetupFolder = new File(ServerUrls.taskSetupUrl);
		File[] taskSetupFileList = taskSetupFolder.listFiles();
		for (File recievedFileList : taskSetupFileList) {
			if (!recievedFileList.isDirectory()) {
				if (recievedFileList.getName().toLowerCase()
						.startsWith("task.db".toLowerCase())) {

					try {

						Log.i(TAG, "sync DBPath Attached as SourceDB");
						int additionalTable = 1;
						for (String tableName : tableNames) {
							LogUtil.logAppMessage(context, "", "Sync",
									"Starting Processing of  table  "
											+ additionalTable + " :: "
											+ tableName, INFO);
							// Set as soon as at least one table is processed, even if that table's
							// copy then fails.
							collectionDataProcessed = true;
							Log.i(TAG, "sync DBtableNames =" + tableName);

							// On first creation CREATE TABLE AS SELECT already copies the rows,
							// but the DELETE and INSERT below replace them at once, so rows are
							// never duplicated. A table built this way gets only column names and
							// types from SourceDB, not its keys or indexes.
							targetDB.execSQL("CREATE TABLE IF NOT EXISTS "
									+ tableName + " AS SELECT * FROM SourceDB."
									+ tableName);

							// Replacing all rows of the destination table
							try {
								targetDB.execSQL("DELETE FROM " + tableName);
								// Adding of rows from source to destination
								targetDB.execSQL("INSERT INTO " + tableName
										+ " SELECT * FROM SourceDB."
										+ tableName);

							} catch (SQLiteException e) {
								e.printStackTrace();
								String messag = "Exception in deleting table:"
										+ e.getMessage();
								// On a column count mismatch the table is recreated from the source
								if (messag.contains("columns")
										&& messag.contains("supplied")) {
									targetDB.execSQL("DROP TABLE " + tableName);
									targetDB.execSQL("CREATE TABLE IF NOT EXISTS "
											+ tableName
											+ " AS SELECT * FROM SourceDB."
											+ tableName);

									targetDB.execSQL("DELETE FROM " + tableName);
									targetDB.execSQL("INSERT INTO " + tableName
											+ " SELECT * FROM SourceDB."
											+ tableName);
								}
							}
							// Shows progress per table, e.g. 4 tables send 25, 50, 75, 100.
							int progress = additionalTable * 100 / tableNames
									.size();
							sendProgressMessage(4,
									progress,
									CurrentOperationInProgress.PROCESSING_TASKDB
											.ordinal());
							LogUtil.logAppMessage(context, "", "Sync",
									"Finished Processing of  table  "
											+ additionalTable + " :: "
											+ tableName, INFO);

							additionalTable++;

						}

						// Server copies of task_master may lack these columns. They are added as
						// nullable INTEGER, so existing rows get NULL.
						if (targetDB != null
								&& DatabaseManager.tableExists(targetDB,
										"task_master")) {

							// Adding the flat_rate_time and idle_time columns
							// if they do not exist

							if (!DatabaseManager.columnExists(targetDB,
									"task_master", "flat_rate_time")) {
								targetDB.execSQL("ALTER TABLE task_master ADD COLUMN flat_rate_time INTEGER");
							}

							if (!DatabaseManager.columnExists(targetDB,
									"task_master", "idle_time")) {
								targetDB.execSQL("ALTER TABLE task_master ADD COLUMN idle_time INTEGER");
							}

						}

					} catch (SQLiteException e) {
						String errorMesg = "Exception in merging server Task DB:"
								+ e.getMessage();
						LogUtil.logAppMessage(context, "",
								"CSVToSQLiteConversion", errorMesg, ERROR);
						e.printStackTrace();
						return false;
					}
				}
			}
		}
		long endTime = System.currentTimeMillis();
		// Elapsed time in whole seconds, truncated, e.g. 2999 ms logs 2.
		long time = (endTime - startTime) / 1000;
		LogUtil.logAppMessage(context, "", "Sync",
				"Time taken for processServerTaskDB : " + time, INFO);
		return true;
	}

}

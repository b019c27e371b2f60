package com.cysania.collection.framework.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.util.Log;

import auth.AuthInfo;
import auth.LoginCredentials;
import collection.config.CollectionConfigManager;
import app.csvexport.SqliteToCsvConverter;
import csvexport.StoragePaths;
import app.db.DatabaseManager;
import app.device.FileLogger;
import app.device.WeekCalendar;
import app.task.CollectionDb;
import app.task.ShelfItemDetail;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.framework.sync.net.HttpHelper;
import com.cysania.collection.framework.sync.net.HttpHelper.DownloadResult;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.LogUtil.TRANSMISSION_STATUS;
import com.cysania.collection.framework.utils.LogUtil.TRANSMISSION_TYPE;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Background thread for a sync run. Downloads run in a fixed order, then extraction, then the
 * database load; pending item exports and images are uploaded; server reachability is checked
 * through a chain of hosts. Each step reports success as a boolean and stops the step at its first
 * failure.
 */
public class SyncHandlerThread extends HandlerThread {

	/** Interface to the application for handling the requests */
	private static WeakReference<SyncHandler> activeProcessor;

    public static boolean syncFlag;
    public static boolean isSyncRunning = false;
    private HttpHelper networkClient= null;
    private LoginCredentials authCredentials= null;
    private AuthInfo authInfo  = null;
    private SyncManager.InternalSyncState syncState = SyncManager.InternalSyncState.SYNC_STATE_INVALID;
    private ISyncManager.SyncType syncType;
    private long lastPurgeTime;
    private long dictionaryDownloadTime;
    private Context context;
    
    private ISyncManager.SyncError syncError = null;

    private long lastSyncStartTime;
    /**
     * Insertion ordered. It is cleared at the start of each download run and again right after the
     * database load, whether or not that load succeeded.
     */
    public static LinkedHashMap<String, Long> lastSyncTimes = new LinkedHashMap<String, Long>();
    
    private HashMap<Object, ArrayList<ShelfItemDetail>> itemsByIriUpc = new HashMap<Object, ArrayList<ShelfItemDetail>>();
	/**
	 * Static and starts as null, so it is shared by all instances until something assigns it.
	 */
	public static HashMap<Long, ShelfItemDetail> cachedItems = null;
	private HashMap<Object, ArrayList<ShelfItemDetail>> completedImages = new HashMap<Object, ArrayList<ShelfItemDetail>>();
	private HashMap<Object, ArrayList<ShelfItemDetail>> completedDownloads = new HashMap<Object, ArrayList<ShelfItemDetail>>();

	int attemptCount = 0;
	int failedCount = 0;
	 
	 private SQLiteDatabase database2 = null;
	 
	 private boolean performDataDownload() {
	        sendProgressMessage(4, 0, ISyncManager.CurrentOperationInProgress.DOWNLOAD.ordinal());
	        String zippedFileDownloadPath = StoragePaths.zipDownloadPath;
	        zippedFileDownloadPath = zippedFileDownloadPath + "/";
	        Log.i("SyncHandlerThread", "!!!!!!!!!!!!!! ZippedDownloadPath = " + zippedFileDownloadPath);
	        File extZipFiles = new File(zippedFileDownloadPath);
	        boolean downloadstatus = true;
	        // Empties the zip folder first so that only files from this run get extracted.
	        // listFiles() returns null when the folder is missing or is not a directory. Only
	        // direct children are removed, and File.delete() fails without an error on a non-empty
	        // subdirectory.
	        File[] files = extZipFiles.listFiles();
	        if (files != null) {
	            for (File file : files) {
	                file.delete();
	            }
	        }
    		DownloadResult downloadResult;
    		// A failed step skips the remaining downloads; the final progress message is still sent
    		download: {
	        // Task refresh is three steps in this order: task setup, help, exclusion. Each passes
	        // 0 where the delta path passes the stored last sync time.
	        if (syncType == ISyncManager.SyncType.SYNC_TASK) {
	    		// Taken before the request is sent, not after it completes.
	    		lastPurgeTime = System.currentTimeMillis();

	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_TASKSETUP_ZIP_FILES);
	            downloadResult = networkClient.downloadTaskSetupFiles(authInfo, authCredentials, zippedFileDownloadPath, 
	                    	0, 0, 0, 0, activeProcessor.get());
	            // downloadstatus always holds the result of the last step tried. That is the value
	            // returned, and the reason the exclusion failure below needs no break.
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
	        		LogUtil.log(context, "", "Sync", "Task refresh failed! " + syncError, LogCategory.ERROR);
	    	        break download;
	            }
	    		
	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_HELP_FILES);
	            downloadResult = networkClient.downloadHelpFiles(authInfo, authCredentials, zippedFileDownloadPath, 0, activeProcessor.get());
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
	        		LogUtil.log(context, "", "Sync", "Full Help download failed! " + syncError, LogCategory.ERROR);
	    	        break download;
	            }
	    		
	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_EXCLUSION_ZIP_FILES);
	            downloadResult = networkClient.downloadExclusionFiles(authCredentials, zippedFileDownloadPath, 0, activeProcessor.get());
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
	        		LogUtil.log(context, "", "Sync", "Delta Exclusion download failed! " + syncError, LogCategory.ERROR);
	    	        break download;
	            }
	        }
	        
	        if (syncType == ISyncManager.SyncType.SYNC_DICTIONARY) {
	        	dictionaryDownloadTime = System.currentTimeMillis();

	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES);
	            downloadResult = networkClient.downloadDictionaryFiles(authInfo, authCredentials, 
	            		zippedFileDownloadPath, 0, activeProcessor.get());
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
	        		LogUtil.log(context, "", "Sync", "Dictionary Refresh failed! " + syncError, LogCategory.ERROR);
	    	        break download;
	            }
	        }
	        
			// Full and delta use the same sequence: dictionary, task setup, help, illustration,
			// and then the shared exclusion step. They differ only in which stored times they
			// pass.
			if(syncType == ISyncManager.SyncType.SYNC_FULL || syncType == ISyncManager.SyncType.SYNC_DELTA) {
				if(syncType == ISyncManager.SyncType.SYNC_FULL) {
					Log.i("SyncHandlerThread", "######### FULL SYNC ##########");
	        		LogUtil.log(context, "", "Sync", "Starting the full sync", LogCategory.INFO);
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES);
					dictionaryDownloadTime = System.currentTimeMillis();

					// Only when HttpHelper.counter is 1 or 2 does a full sync send the stored
					// dictionary time instead of 0. The help step below uses the same test.
					if(HttpHelper.counter == 1 || HttpHelper.counter == 2){
						downloadResult = networkClient.downloadDictionaryFiles(authInfo, authCredentials, 
			            		zippedFileDownloadPath, SyncManager.getInstance(context).getLastDictionarySyncTime(), activeProcessor.get());
					}else{
						downloadResult = networkClient.downloadDictionaryFiles(authInfo, authCredentials, 
		                		zippedFileDownloadPath, 0, activeProcessor.get());
					}
			            downloadstatus = downloadResult.success;
			            if (!downloadstatus) {
			            	syncError = downloadResult.error;
							LogUtil.log(context, "", "Sync", "Full Disctionary download failed! " + syncError, LogCategory.ERROR);
							break download;
			            }

			            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_TASKSETUP_ZIP_FILES);
			    		lastPurgeTime = System.currentTimeMillis();
			            downloadResult = networkClient.downloadTaskSetupFiles(authInfo, authCredentials, zippedFileDownloadPath, 
			                    	0, 0, 0, 0, activeProcessor.get());
			            downloadstatus = downloadResult.success;
			            if (!downloadstatus) {
			            	syncError = downloadResult.error;
							LogUtil.log(context, "", "Sync", "Full Task download failed! " + syncError, LogCategory.ERROR);
							break download;
			            }
			    		
			            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_HELP_FILES);
			            
			            if(HttpHelper.counter == 1 || HttpHelper.counter == 2){
			            	downloadResult = networkClient.downloadHelpFiles(authInfo, authCredentials, zippedFileDownloadPath, SyncManager.getInstance(context).getLastHelpSyncTime(),activeProcessor.get());
			            }else{
			            	downloadResult = networkClient.downloadHelpFiles(authInfo, authCredentials, zippedFileDownloadPath, 0, activeProcessor.get());
			            }
			            
			            downloadstatus = downloadResult.success;
			            if (!downloadstatus) {
			            	syncError = downloadResult.error;
							LogUtil.log(context, "", "Sync", "Full Help download failed! " + syncError, LogCategory.ERROR);
							break download;
			            }
			    		
			            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_ILLUSTRATION_FILES);
			            downloadResult = networkClient.downloadIllustrationFiles(authInfo, authCredentials, zippedFileDownloadPath, 0, activeProcessor.get());
			            downloadstatus = downloadResult.success;
			            if (!downloadstatus) {
			            	syncError = downloadResult.error;
							LogUtil.log(context, "", "Sync", "Full Illustration download failed! " + syncError, LogCategory.ERROR);
							break download;
			            }
						LogUtil.log(context, "", "Sync", "Full sync done", LogCategory.INFO);
				} else {
					Log.i("SyncHandlerThread", "######### DELTA SYNC ##########");
					LogUtil.log(context, "", "Sync", "Starting the delta sync", LogCategory.INFO);
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES);
					dictionaryDownloadTime = System.currentTimeMillis();
		            downloadResult = networkClient.downloadDictionaryFiles(authInfo, authCredentials, 
		            		zippedFileDownloadPath, SyncManager.getInstance(context).getLastDictionarySyncTime(), activeProcessor.get());
		            downloadstatus = downloadResult.success;
		            if (!downloadstatus) {
		            	syncError = downloadResult.error;
						LogUtil.log(context, "", "Sync", "Delta ictionary download failed! " + syncError, LogCategory.ERROR);
						break download;
		            }
	    
		            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_TASKSETUP_ZIP_FILES);
		    		lastPurgeTime = System.currentTimeMillis();
		            // The four stored times are passed in this order: task, purge, user (keyed by
		            // the login's username) and task update. authCredentials must be non-null
		            // here.
		            downloadResult = networkClient.downloadTaskSetupFiles(authInfo, authCredentials, zippedFileDownloadPath, 
		                    	SyncManager.getInstance(context).getLastTaskSyncTime(), 
		                    	SyncManager.getInstance(context).getLastPurgeTime(), 
		                    	SyncManager.getInstance(context).getLastUserSyncTime(authCredentials.username), 
		                    	SyncManager.getInstance(context).getLastTaskUpdateTime(), activeProcessor.get());
		            downloadstatus = downloadResult.success;
		            if (!downloadstatus) {
		            	syncError = downloadResult.error;
						LogUtil.log(context, "", "Sync", "Delta Task download failed! " + syncError, LogCategory.ERROR);
						break download;
		            }
		    		
		            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_HELP_FILES);
		            downloadResult = networkClient.downloadHelpFiles(authInfo, authCredentials, zippedFileDownloadPath, 
		            		SyncManager.getInstance(context).getLastHelpSyncTime(), activeProcessor.get());
		            downloadstatus = downloadResult.success;
		            if (!downloadstatus) {
		            	syncError = downloadResult.error;
						LogUtil.log(context, "", "Sync", "Delta Help download failed! " + syncError, LogCategory.ERROR);
						break download;
		            }
		    		
		            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_ILLUSTRATION_FILES);
		            downloadResult = networkClient.downloadIllustrationFiles(authInfo, authCredentials, zippedFileDownloadPath, SyncManager.getInstance(context).getLastIllustrationSyncTime(), activeProcessor.get());
		            downloadstatus = downloadResult.success;
		            if (!downloadstatus) {
		            	syncError = downloadResult.error;
						LogUtil.log(context, "", "Sync", "Delta Illustration download failed! " + syncError, LogCategory.ERROR);
						break download;
		            }
					LogUtil.log(context, "", "Sync", "Delta sync done", LogCategory.INFO);
				}
	    		
	            // Runs after either branch completes. A failure is recorded and logged, and
	            // nothing follows it inside the block.
	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_EXCLUSION_ZIP_FILES);
	            downloadResult = networkClient.downloadExclusionFiles(authCredentials, zippedFileDownloadPath, SyncManager.getInstance(context).getLastExclusionSyncTime(), activeProcessor.get());
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
					LogUtil.log(context, "", "Sync", "Delta Exclusion download failed! " + syncError, LogCategory.ERROR);
	            }
			}
    		}

			// Sent on success and failure alike, so the progress display always reaches 100.
			sendProgressMessage(4, 100, ISyncManager.CurrentOperationInProgress.EMPTY_MESSAGE.ordinal());

	        try {
				// Fixed pause of 3 seconds before returning. An interrupt is consumed here, and
				// the method still returns the download status.
				Thread.sleep(3000);
	        }catch (InterruptedException e) {
				e.printStackTrace();
			}

	        // A sync type that matches none of the branches downloads nothing and returns true.
	        return downloadstatus;
	    }
	 
	 /**
	  * Runs download, extraction and database load in that order. The first failure logs a FAILED
	  * line and returns false. The finished state is set only when all three succeed.
	  */
	 private boolean performDownload() {
		 
			boolean isSuccessful = true;
				 
				lastSyncTimes.clear();
				
				 setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_STARTED);
				 LogUtil.logTransmission(context, null, "Sync", "Begin data download", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
		         // For SOTI nothing is fetched and the zip folder is not emptied, so extraction
		         // works on whatever files are already there.
		         if (syncType != ISyncManager.SyncType.SYNC_SOTI) {
	                // Download files from server unless this is a SOTI sync
	        		isSuccessful = performDataDownload();
	        		if (!isSuccessful) {
	    				Log.i("SyncHandlerThread", "!!!!!! mIsUploadSuccessful false !!!!!");
	    				LogUtil.logTransmission(context, null, "Sync", "End of data download - FAILED", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.ERROR);		        
	    				return isSuccessful;
	    			}
	        		LogUtil.logTransmission(context, null, "Sync", "End of data download - SUCCESS", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        

	            }
		         
		         LogUtil.logTransmission(context, null, "Sync", "Begin extraction of data", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
		

			 isSuccessful = unzipDownloadedFiles();
				
			 if (!isSuccessful) {
				Log.i("SyncHandlerThread", "!!!!!! mIsUploadSuccessful false after unzipDownloadedFiles !!!!!");
				LogUtil.logTransmission(context, null, "Sync", "End of extraction of data - FAILED", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.ERROR);		        
						return isSuccessful;
			 }

			 LogUtil.logTransmission(context, null, "Sync", "End of extraction of data - SUCCESS", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
			        	
		
			        
		LogUtil.logTransmission(context, null, "Sync", "Begin data load to database", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
			 
		// Create all the databases using the downloaded files
	    isSuccessful = createDatabasesFromDownloads();
	    // Runs before the result check, so the map is empty after the load even when it failed.
	    lastSyncTimes.clear();
	    if (!isSuccessful) {
	    	LogUtil.logTransmission(context, null, "Sync", "End of data load to database - FAILED", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.ERROR);		        
	        return isSuccessful;
	    }

        LogUtil.logTransmission(context, null, "Sync", "End of data load to database - SUCCESS", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
						        
	    setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_FINSHED);
			
			return isSuccessful;
		}
	 
	 /**
	  * Returns false on a failed download and on any Throwable, Errors included. Nothing is
	  * rethrown.
	  */
	 private boolean downloadUserMessages() {
			Log.d("SyncHandlerThread", "performDownloadUserMessages");

		    long lastMessageSyncTime;
		    
			try {
				lastMessageSyncTime = SyncManager.getInstance(context).getLastMessageSyncTime();

				Log.d("SyncHandlerThread", "lastMessageSyncTime: " + lastMessageSyncTime);
				
				DownloadResult downloadResult = networkClient.downloadUserMessages(authCredentials, 
						HttpConfig.userMessagesUrl, lastMessageSyncTime, activeProcessor.get());
				if (!downloadResult.success) {
			        	return false;
			        }
			return true;
		} catch (Exception e) {
			 Log.i("SyncHandlerThread", "Exception while performDownloadUserMessages. Exception :" + e.getMessage());
			return false;
		}catch (Throwable t) {
			Log.i("SyncHandlerThread", "Error while performDownloadUserMessages. Error :" + t.getMessage());
			return false;
		}
	}
	
	 /**
	  * Returns null when the collection database file does not exist, when there is nothing to
	  * export, or when any exception occurs. Only the table named new_item_images_log is exported.
	  * tableName and isProActive are passed on to the exporter and do not choose the table.
	  */
	 private String getPendingTransmission(String tableName, boolean isProActive){
		 String fileToUpload = null;
		 SQLiteDatabase db = null;
		 
		 File file = new File(CollectionDb.collectionDbPath);
		 if(!file.exists())
			 return null;
		 
		 try {
				db = DatabaseManager.getInstance().getDatabase();
	            if (db == null) {
		                Log.e("SyncHandlerThread", "Error failed to open collection DB");
		            }
		            String currentTable = null;
		            ArrayList<String> tables = getAllTableNames(db);
		            if(tables== null)
		            	return null;
		            
		            for (int i = 0; i < tables.size(); i++) {
		    			currentTable = tables.get(i);
		    			if(!currentTable.equalsIgnoreCase("new_item_images_log"))
		    				continue;
		    			SqliteToCsvConverter sqliteToCsvConverter = new SqliteToCsvConverter(context);
		    			
		    			fileToUpload = sqliteToCsvConverter.exportTable(db, currentTable, null, lastSyncStartTime, false, tableName,isProActive);
		    			break;
		    		}
		            if(fileToUpload== null){
	            		// currentTable here is the last table looked at, or null when the list was
	            		// empty.
	            		Log.d("SyncHandlerThread", "Nothing to transmit from table = "+ currentTable);
	            		LogUtil.log(context, "", "Sync", "Nothing to transmit from table = " + currentTable, LogCategory.INFO);
	            	}
		 }catch (Exception e) { }
		 
		 return fileToUpload;
	 }
	 
	 /**
	  * The order is fixed: the new-item export, the custom export, the proactive export, and then
	  * the three image maps. The first failure returns false and skips the file cleanup and the
	  * map clearing.
	  */
	 private boolean uploadPendingImages() {
			Cursor allItems = TaskManager.getInstance().getItemsCursor(context);
			loadItemsFromCursor(allItems);
			
			HashMap<String, Object> imageIds = new HashMap<String, Object>();
			
			String fileToUpload;
			boolean isUploadSuccessful = true;
			
			
			/***********************************************************************************/
			fileToUpload = getPendingTransmission("ITEMSEND", false);
	    	 if (fileToUpload != null) {
	    		 isUploadSuccessful = uploadLogFile(fileToUpload, "newitem");
	    	 }
	    	 
	    	 if(!isUploadSuccessful){
	    		 return false;
	    	 }
			/***********************************************************************************/
			
	    	 fileToUpload = getPendingTransmission("CUSTOM", false);
	    	 if (fileToUpload != null) {
	    		 isUploadSuccessful = uploadLogFile(fileToUpload, "CUSTOM");
	    	 }
	    	 
			if(!isUploadSuccessful){
	    		 return false;
	    	 }
			
			/***********************************************************************************/
	    	 
	    	 fileToUpload = getPendingTransmission("CUSTOM", true);
	    	 if (fileToUpload != null) {
	    		 isUploadSuccessful = uploadLogFile(fileToUpload, "Proactive");
	    	 }
	    	 
			if(!isUploadSuccessful){
	    		 return false;
	    	 }
	    	 
			/***********************************************************************************/	    	 

			for (Map.Entry<Object, ArrayList<ShelfItemDetail>> e : itemsByIriUpc.entrySet()) {
				ArrayList<ShelfItemDetail> itemsToUpload = new ArrayList<ShelfItemDetail>();
				
				// The second argument is the number of keys in the map, not the length of this
				// list.
				if (!uploadImages(e.getValue(), itemsByIriUpc.size())) {
					networkClient.notifyProgress(4, 100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
					return false;
				}
			}

			// The counters are reset before each later pass so that pass counts from zero. The
			// first pass starts from their current values.
			attemptCount = 0;
			failedCount = 0;
			for (Map.Entry<Object, ArrayList<ShelfItemDetail>> e : completedImages.entrySet()) {
				ArrayList<ShelfItemDetail> itemsToUpload = new ArrayList<ShelfItemDetail>();
				
				if (!uploadImages(e.getValue(), completedImages.size())) {
					networkClient.notifyProgress(4, 100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
					return false;
				}
			}

			attemptCount = 0;
			failedCount = 0;
			for (Map.Entry<Object, ArrayList<ShelfItemDetail>> e : completedDownloads.entrySet()) {
				ArrayList<ShelfItemDetail> itemsToUpload = new ArrayList<ShelfItemDetail>();
				
				if (!uploadImages(e.getValue(), completedDownloads.size())) {
					networkClient.notifyProgress(4, 100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
					return false;
				}
			}
			
			// Completed the upload, delete the files from sd card
				try {
	        		TaskDataSource dbConn = TaskManager.getInstance();
	        		File file = null;
	        		
	        		String newItemsSavePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "IRI" + File.separator + "NewItem" + File.separator;
	        		file = new File(newItemsSavePath);
			        if (file.exists()) {
			        	dbConn.deleteFiles(file, false);
		        	} else {
		        		Log.d("SyncHandlerThread", "it is not a diectory");
		        	}
			        
			        String customItemsSavePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "IRI" + File.separator + "Custom" + File.separator;
			        file = new File(customItemsSavePath);
			        if (file.exists()) {
				     	dbConn.deleteFiles(file, false);
		        	} else {
		        		Log.d("SyncHandlerThread", "it is not a diectory");
		        	}	
			        
			        String proActiveItemsSavePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "IRI" + File.separator + "Proactive" + File.separator;
			        file = new File(proActiveItemsSavePath);
			        if (file.exists()) {
			        	dbConn.deleteFiles(file, false);
		        	} else {
		        		Log.d("SyncHandlerThread", "it is not a diectory");
		        	}			        
	        	} catch (Exception e) {
	        	}

			networkClient.notifyProgress(4, 100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images completed.");

			// Cleared only on success. After a failure, the entries stay in place until the next
			// call.
			itemsByIriUpc.clear();
			completedImages.clear();

			imageIds.clear();

			return true;
		}
	 
	 /**
		 * This method performs the "PING" on the backup server to verify if the
		 * server is reachable.
		 * 
		 * @return true for successful ping, false otherwise.
		 */
		private boolean pingBackupServer() {
			Log.d("SyncHandlerThread", "performPingToBackupServer");
			
			DownloadResult response = null;
			FileLogger fileLogger = new FileLogger();
			fileLogger.write("performPingToBackupServer called");
			
				response = networkClient.ping(authCredentials, "https://www.bing.com/", activeProcessor.get());
				
				if(!  response.success) {
					fileLogger.write("performPingToBackupServer fail");
					return false;
				}
				fileLogger.write("performPingToBackupServer success");
				return true;
		}
		
		/**
		 * Picks the host by week. From the switch week on, and only in the "prod" environment, the
		 * shared HttpConfig.serverUrl is repointed before the ping. After the switch week in any
		 * other environment, no ping is sent. Before the switch week the secondary host is pinged
		 * and serverUrl is left unchanged.
		 */
		private boolean pingProductionServer() {
			Log.d("SyncHandlerThread", "performPingToServer");
			
			DownloadResult response = null;
			FileLogger fileLogger = new FileLogger();
			boolean testResult = true;
			fileLogger.write("performPingToServer called ");
			
			try {
				int currentWeek = WeekCalendar.countWeeks(Calendar.getInstance());
				if(currentWeek>= CollectionConfigManager.getInstance(context).getUrlSwitchWeek()){
					if(CollectionConfigManager.getInstance(context).getEnvironment().contentEquals("prod")){
						HttpConfig.serverUrl = "https://sync-primary.example/deviceSYNC/";
						response = networkClient.ping(authCredentials, "https://sync-primary.example/deviceSYNC/", activeProcessor.get());
					}
					
					Log.d("SyncHandlerThread", "New Production URL is: "+ HttpConfig.serverUrl);
				}else{
					response = networkClient.ping(authCredentials, "https://sync-secondary.example/deviceSYNC/", activeProcessor.get());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
				// No ping result counts as a failed ping
				if(response == null || !  response.success) {
					// Falls back through the chain, Google first and then the backup host. The
					// overall result is true if any host answers.
					testResult = pingGoogleServer();
					fileLogger.write("performPingToServer fail");
					return testResult;
				}
				fileLogger.write("performPingToServer success");
				return true;
				
		}
		
		/**
		 * The middle link of the chain. A failure here hands over to the backup ping and returns
		 * its result.
		 */
		private boolean pingGoogleServer() {
			Log.d("SyncHandlerThread", "performPingToServer");
			
			DownloadResult response = null;
			FileLogger fileLogger = new FileLogger();
			boolean testResult = true;
			fileLogger.write("performPingToServer called ");
			
				response = networkClient.ping(authCredentials, "https://www.google.com/", activeProcessor.get());
				
				if(!  response.success) {
					testResult = pingBackupServer();
					fileLogger.write("performPingToServer fail");
					return testResult;
				}
				fileLogger.write("performPingToServer success");
				return true;
				
		}
	
}

package com.cysania.collection.framework.sync;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.HandlerThread;
import android.util.Log;

import collector.CollectorInfo;
import collection.config.CollectionConfigManager;
import app.csvexport.ServerUrls;
import app.db.DatabaseManager;
import app.device.DeviceUtil;
import app.device.StorageManager;
import app.device.ZipArchiver;
import ftp.FtpClient;
import ftp.FtpReplyCodes;
import app.messaging.AddressInfo;
import messaging.LoginCredentials;
import app.task.ShelfItemDetail;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.framework.sync.net.HttpHelper;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

/*
 *===================================================================================
 * Thread which does heavy processing involved in Sync
 *===================================================================================
 *===================================================================================
 */
public class SyncHandlerThread extends HandlerThread 
{	
	private final static String TAG = "SyncHandlerThread";
	private HttpHelper networkClient = null;
	private LoginCredentials authCredentials = null;
	private AddressInfo authInfo = null;
	private HashMap<String,String> pendingParams = null;
	/**
	 * Static and shared across instances. While null, missing images are not queued for retry.
	 */
	public static HashMap<Long, ShelfItemDetail> cachedItems = null;

	private boolean connected = false;
	private boolean collectionDataProcessed = false;
	private boolean deleteExclusionFiles = false;
	/**
	 * Map keys are the Long upc_number, or, in completedImages, the String composite task key.
	 */
	private HashMap<Object,ArrayList<ShelfItemDetail>> itemsByIriUpc = new HashMap<Object,ArrayList<ShelfItemDetail>>();
	private HashMap<Object,ArrayList<ShelfItemDetail>> completedImages = new HashMap<Object,ArrayList<ShelfItemDetail>>();
	private HashMap<Object,ArrayList<ShelfItemDetail>> completedDownloads = new HashMap<Object,ArrayList<ShelfItemDetail>>();
	private int itemCount = 0;
	/**
	 * These counters are never reset in this class, so they span successive uploadImages calls.
	 */
	int attemptCount = 0;
	int successCount = 0;
	int failedCount = 0;

	private Context mcontext;
	/**
	 * Weak reference; get() may return null once the handler is collected, and that value is
	 * passed to upload as is.
	 */
	private static WeakReference<SyncHandler> activeProcessor;

	private ISyncManager.SyncType syncType;

	private SQLiteDatabase database = null;
	
	private boolean uploadImages(ArrayList<ShelfItemDetail> fileList,int sizeupload)
	{
	    
	    HttpHelper.DownloadResult retVal = new HttpHelper.DownloadResult();
	    TaskDataSource taskObject = TaskManager.getInstance();
	    String tasktype=null;
	    
		try 
	    {
			for(int index = 0; index < fileList.size(); ++index)
			{
				// Paths outside the external files dir are remapped
				String basePath = fileList.get(index).getTitle();
		        if (!basePath.contains(mcontext.getExternalFilesDir(null).getAbsolutePath()))
				{
		            basePath = remapExternalPath(basePath);
		        }
		        String filepath = basePath + File.separator + fileList.get(index).getSubtitle();
		        /*
				 * Handles the new item task type
				 */
				if (fileList.get(index).getHint().equalsIgnoreCase("ITEMSEND"))
				{
		        	tasktype = "newitem";
		        }
		        else if((fileList.get(index).getStartDate() == -1) && (fileList.get(index).getHint().equalsIgnoreCase("CUSTOM")))
				{
					// CUSTOM counts only with upc -1, matching the grouping in
					// loadItemsFromCursor. A CUSTOM row with a real upc is sent as Proactive.
					tasktype = fileList.get(index).getHint();
				}
		        else
		        {
		        	tasktype = "Proactive";
		        }
		        
		        File file = new File(filepath);
				// For a missing file outside the external files dir, the item is queued in
				// cachedItems, keyed by upc, for a later round. Inside that dir it is marked
				// transmitted and never retried.
				if(!file.exists()){
					if(!filepath.contains(mcontext.getExternalFilesDir(null).getAbsolutePath()))
					{
						String imagenotpresentmsg = filepath + ": image is missing from Storage.";
						LogUtil.logMessage(mcontext.getApplicationContext(), "", "Sync", imagenotpresentmsg, ILogManager.LogCategory.ERROR);
						//In case of image missing , add those item to the uploads list for next round on upload.
						if(cachedItems != null && fileList.get(index).getStartDate() != -1
								&& !cachedItems.containsKey(fileList.get(index).getStartDate()))
						{
							cachedItems.put(fileList.get(index).getStartDate(), fileList.get(index));
						}
					}
					else
					{
						taskObject.markImageTransmitted(mcontext, fileList.get(index).getSubtitle());
					}
				}
				else{
					Log.d(TAG, "filepath name which is passed for upload" + filepath);
					Log.d(TAG, "tasktype name which is passed for upload" + tasktype);
					// Incremented before the upload and passed as the progress position out of
					// itemCount. It is not reset here, so it accumulates across calls.
					successCount++;
					retVal = networkClient.upload(authCredentials, filepath,
							activeProcessor.get(), successCount, itemCount, "image", tasktype);

					if ((null == retVal) || (! retVal.success)){
						LogUtil.logSyncEvent(mcontext, null, "Sync", "Image upload failed:" + fileList.get(index).getSubtitle(),
								"", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0l, LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.ERROR);
						networkClient.notifyProcessingStep(4,
								100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
						// Aborts the rest of the batch. Earlier items stay marked, recorded and
						// deleted.
						return false;
					} else {
						LogUtil.logSyncEvent(mcontext, null, "Sync", "Image uploaded:" + fileList.get(index).getSubtitle(),
								"", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0l, LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);
						// Mark image transmitted
						taskObject.markImageTransmitted(mcontext, fileList.get(index).getSubtitle());
						// Insert image info
						taskObject.insertItemImage(mcontext, fileList.get(index));
						// Delete the image from storage
						if(file.exists())
						{
							// Local copy is removed only after a successful upload and after the
							// database is updated.
							file.delete();
							Log.d(TAG,"Deleted" + file.getName());
						}
					}
				}
			}
		
			// Upload the image log file once per batch
			attemptCount++;
			int constantSizeToUpload = CollectionConfigManager.getInstance(mcontext).getImageUploadProductCount();
			// Log upload runs every constantSizeToUpload calls, or on the call that completes the
			// final partial batch. With size 5 and sizeupload 12, calls 5 and 10 trigger it
			// (failedCount becomes 1, then 2), then call 12 does because 2*5 + 12%5 = 12. A
			// configured size of 0 throws ArithmeticException, caught below, and the method
			// returns false.
			if( ((attemptCount % constantSizeToUpload) == 0) || ((failedCount*constantSizeToUpload)+(attemptCount % constantSizeToUpload) == sizeupload)){
				String filepath = null;
				setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_CREATION_IN_PROGRESS);
				// tasktype holds the value from the last item of fileList. If fileList is empty it
				// is still null here, and the resulting exception makes the method return false.
				if (tasktype.equalsIgnoreCase("newitem"))
				{
					filepath = getPendingTransmission("ITEMSEND",false);
				}
				else if(tasktype.equalsIgnoreCase("CUSTOM"))
				{
					filepath = getPendingTransmission("CUSTOM",false);
				}
				else if(tasktype.equalsIgnoreCase("Proactive"))
				{
					filepath = getPendingTransmission("CUSTOM",true);
				}
				if(null != filepath){
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_FILES_CREATED);
					Log.d(TAG, "LOGFILE:filepath name which is passed for upload" + filepath);
					Log.d(TAG, "LOGFILE:tasktype name which is passed for upload" + tasktype);
					retVal = networkClient.upload(authCredentials, filepath,
							activeProcessor.get(), 1, fileList.size(), "log",tasktype);
					// Counts log uploads whether or not they succeed; the batch condition above
					// depends on it.
					failedCount++;
					String fileLogName = filepath.substring(filepath.lastIndexOf("/")+1, filepath.length());

					File logfile = new File(filepath);

					// The log CSV is deleted before the result is checked, so a failed log upload
					// is not retried from this file.
					if(logfile.exists()) {
						logfile.delete();
					}

					if ((null == retVal) || (! retVal.success)){
						LogUtil.logSyncEvent(mcontext, null, "Sync", "Image logfile upload failed:" + fileLogName,
								"", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0l, LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.ERROR);
						networkClient.notifyProcessingStep(4,
								100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
						return false;
					} else {
						LogUtil.logSyncEvent(mcontext, null, "Sync", "Image logfile uploaded:" + fileLogName,
								"", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0l, LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);
						// Task data is cleared only after the log file has been accepted.
						taskObject.clearTaskData(mcontext);
					}
				}
				else{
					// Falls through to return true; only the error event and progress message
					// report the missing CSV.
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_FILES_CREATED);
					LogUtil.logSyncEvent(mcontext, null, "Sync", "Image logfile CSV not created",
							"", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0l, LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.ERROR);
					networkClient.notifyProcessingStep(4,
							100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
				}
			}
		}
	    catch (Exception e) {
	    	e.printStackTrace();
	    	return false;
	    }
	    return true;

	}

private ArrayList<String> getAllTableNames(SQLiteDatabase database)
{
	ArrayList<String> tableNamesList = new ArrayList<String>();
	Cursor cursor = null;
    try
    {
        // sqlite_master rows are (type, name, tbl_name, rootpage, sql), so index 2 is tbl_name.
        cursor = database.rawQuery("SELECT * FROM sqlite_master where type = 'table'", null);

        if(cursor != null && (cursor.getCount() > 0))
        {
            while(cursor.moveToNext())
            	{
            		String tablename = cursor.getString(2);
            		tableNamesList.add(tablename);
            	}
        }
        // Empty list when there are no tables; null only after an SQLException.
        return tableNamesList;
    } catch (SQLException e) {
    	LogUtil.logMessage(mcontext, "", "Sync", "Exception while getting all tables from sqlite master db : " + e.getMessage(), ILogManager.LogCategory.ERROR);
    	e.printStackTrace();
        Log.e(TAG, "Error in handling");
    }
    finally {
        if ( cursor != null) cursor.close();
    }
return null;
}

private void sendDiagnosticFiles(List<String> filesArray, List<File> diagnosticsFileList) {
	Log.d(TAG, "zipAndTransferFiles");
	List<File> zipFileList = new ArrayList<File>();
	try {
		zipFileList = zipFiles(filesArray);
	} catch (Exception e) {
		e.printStackTrace();
	}

	try {

		FtpClient ftp = new FtpClient();
		ftp.connect("uploads.example", 21);
		Log.e("Reply String: ", ftp.getReplyString());

		int reply = ftp.getReplyCode();
		Log.e("Reply Code: ", reply + ";");

		if (FtpReplyCodes.isPositiveReply(reply)) {
			ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");

			// binary file type
			ftp.setFileType(2);

			ftp.enterPassiveMode();

			//need to send this command to get the file names in UTF8 format
			ftp.sendCommand("OPTS UTF8 ON");

			// Taken once so every file of this run lands in the same timestamped directory.
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss",
					Locale.US);

			// Integer division: 3 files give 33, so progress runs 0, 33, 66 and never reaches 100.
			// An empty list throws ArithmeticException, which the IOException handler does not
			// catch.
			int percentage = 100 / zipFileList.size();

			for (int i = 0; i < zipFileList.size(); i++)

			{

				File file = zipFileList.get(i);
				FileInputStream fis = new FileInputStream(file);

				// The logs are stored in a folder per employee and device on the FTP server.
				//------------------------------------------
				String employee = "000000";
				CollectorInfo currentEmp = AuthenticationManager.getInstance(mcontext).getCurrentEmployee();
				if(currentEmp != null){
					// Falls back to the stored login id, then to "000000", so the directory name
					// always has an employee part.
					employee = AuthenticationManager.getInstance(mcontext).getCurrentEmployee().collectorId;
				} else {
					SharedPreferences settings = mcontext.getSharedPreferences("login", Context.MODE_PRIVATE);
					if (settings != null) {
						employee = settings.getString("PREF_KEY_USER_ID", "000000");
					}
				}

				String deviceId = DeviceUtil.getDeviceId(mcontext);

				String diagnosticsDirPath;

				// A base URL containing "isgConnect" sends the files to the test directory.
				if(HttpConfig.baseUrl.contains("isgConnect")) {
					// Test directory name on the FTP server
					diagnosticsDirPath = "/DiagnosticsTest/Android/" + employee + "_" + deviceId +
							"_" + sdf.format(now) + "/";
				} else {
					// Example result:
					// /Diagnostics/Android/<employee>_<deviceId>_03-15-2024_14-05-09/.
					diagnosticsDirPath = "/Diagnostics/Android/" + employee + "_" + deviceId +
							"_" + sdf.format(now) + "/";
				}



				ftp.changeDirectory(diagnosticsDirPath);

				//------------------------------------------

				boolean result = ftp.storeFile(diagnosticsDirPath + file.getName(), fis);
				Log.e("Upload Status: ", String.valueOf(result));

				fis.close();

				if (StorageManager.getInstance().deleteFile(file))
					LogUtil.logMessage(mcontext, "", "Sync", "Diagnostic file has been deleted", ILogManager.LogCategory.INFO);
				else
					LogUtil.logMessage(mcontext, "", "Sync", "Diagnostic file is not deleted", ILogManager.LogCategory.ERROR);

				sendProgressMessage(4,
						(i * percentage),
						ISyncManager.CurrentOperationInProgress.SEND_DIAGNOSTIC_REPORTS.ordinal());
			}

		} else {
			ftp.disconnect();
			Log.e("Host: ", "Error: could not connect to host");
			System.err.println("FTP server refused connection.");
			saveDiagnosticSentStatus(false);

		}

		ftp.logout();
		saveDiagnosticSentStatus(true);
		syncDiagnosticReportStatus(); // To send the diagnostic status
	} catch (IOException e) {
		e.printStackTrace();
	}

}

private String getSuffixFor(String keyword)
{
	// The first key that prefixes keyword wins. HashMap order is unspecified, so keys must not
	// prefix one another. pendingParams must already be filled by initSuffixMap.
	Set<String> keys = pendingParams.keySet();
	Iterator<String> it = keys.iterator();
		
	while (it.hasNext()){
		String key = (String) it.next();
		if (keyword.startsWith(key)){
			String suffix = (String) pendingParams.get(key);
			if(key.startsWith("IC") 
					||key.startsWith("IB") 
					||key.startsWith("CC") 
					||key.startsWith("QC")) 
			{
				// For the IC, IB, CC and QC keys the whole keyword is kept, so "IC123" gives
				// "IC123.m". Other keys return only the suffix, and no match returns null.
				return keyword + suffix;
			}
			else{
				return suffix;
			}
			
		}
	}
	return null;
}
	
private List<File> zipFiles(List<String> filesToZip) {

	ZipArchiver zipArchiver = new ZipArchiver();
	List<File> zipFilesList = new ArrayList<File>();
	for (int i = 0; i < filesToZip.size(); ++i) {
		try {
			File file = new File(filesToZip.get(i));
			// Prepare the zip file name
			String zipFileName = StorageManager.getInstance().getDiagnosticsDir()
					+ file.getName() + ".zip";
			// The entry is added before zipping, so a zip failure, which is swallowed, still
			// leaves its File in the list.
			zipFilesList.add(new File(zipFileName));
			// zip the file
			zipArchiver.zip(filesToZip.get(i), zipFileName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return zipFilesList;
}

// Groups the image log rows of the cursor by task type
private void loadItemsFromCursor(Cursor cursor){
	ArrayList<ShelfItemDetail> items = new ArrayList<ShelfItemDetail>();
	try{
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

			do {
				ShelfItemDetail img = new ShelfItemDetail();
				// Column-to-setter mapping; upc_number goes to startDate, which is the grouping
				// key below.
				img.setLimitValue(cursor.getInt(cursor
						.getColumnIndex("iri_week")));
				img.setState(cursor.getInt(cursor
						.getColumnIndex("task_number")));
				img.setExpiryTime(cursor.getInt(cursor
						.getColumnIndex("store_number")));
				img.setName(cursor.getString(cursor
						.getColumnIndex("emp_id")));
				img.setCategory(cursor.getString(cursor
						.getColumnIndex("device_id")));
				img.setStartDate(cursor.getLong(cursor
						.getColumnIndex("upc_number")));
				img.setEndDate(cursor.getLong(cursor
						.getColumnIndex("iri_upc_number")));
				img.setMaxCount(cursor.getInt(cursor
						.getColumnIndex("keycat_number")));
				img.setSubtitle(cursor.getString(cursor
						.getColumnIndex("image_name")));
				img.setTitle(cursor.getString(cursor
						.getColumnIndex("image_path")));
				img.setVersion(cursor.getLong(cursor
						.getColumnIndex("open_tstamp")));
				img.setUrl(cursor.getString(cursor
						.getColumnIndex("transmitted_date_tstamp")));
				img.setSequence(cursor.getInt(cursor
						.getColumnIndex("transmitted_Flag")));
				img.setDuration(cursor.getLong(cursor
						.getColumnIndex("init_add_tstamp")));
				img.setDescription(cursor.getString(cursor
						.getColumnIndex("status_cd")));
				img.setStartTimeValue(cursor.getLong(cursor
						.getColumnIndex("delete_tstamp")));
				// Checked per row; without the task_type column the extra fields stay unset and
				// the hint defaults to ITEMSEND below.
				boolean alreadyUpdated = DatabaseManager.columnExists(DatabaseManager.getInstance().getCollectionDb(), "new_item_images_log", "task_type");
				if(alreadyUpdated){
					img.setHint(cursor.getString(cursor.getColumnIndex("task_type")));
					img.setLoopId(cursor.getInt(cursor.getColumnIndex("sequence_number")));
					img.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
					img.setSubLoopId(cursor.getInt(cursor.getColumnIndex("group_loop_id")));
					img.setSequenceNumber(cursor.getInt(cursor.getColumnIndex("group_sub_loop_id")));
					// Composite key used to group the custom task images
					img.setTaskType(img.getExpiryTime()+"_"+img.getName()+"_"+img.getState()+"_"+img.getSortOrder()+"_"+img.getLoopId()+"_"+img.getGroupId()+"_"+img.getSubLoopId()+"_"+img.getSequenceNumber());
				}

				// Also covers a NULL task_type value in an upgraded table.
				if(img.getHint() == null)
					img.setHint("ITEMSEND");
				// Counts every row, and is the total used for upload progress.
				++itemCount;

				// The maps are only added to, never cleared, here, so repeated calls keep growing
				// the same groups. An exception part-way keeps the rows already grouped.
				if(img.getHint().equalsIgnoreCase("ITEMSEND")) {
					ArrayList<ShelfItemDetail> list;
					if(itemsByIriUpc.containsKey(img.getStartDate())) {
						list = itemsByIriUpc.get(img.getStartDate());
						list.add(img);
					}
					else {
						list = new ArrayList<ShelfItemDetail>();
						list.add(img);
					}

					itemsByIriUpc.put(img.getStartDate(), list);
				} else if((img.getStartDate() == -1) && (img.getHint().equalsIgnoreCase("CUSTOM")))
				{
					ArrayList<ShelfItemDetail> list;
					if(completedImages.containsKey(img.getTaskType())) {
						list = completedImages.get(img.getTaskType());
						list.add(img);
					}
					else {
						list = new ArrayList<ShelfItemDetail>();
						list.add(img);
					}

					completedImages.put(img.getTaskType(), list);

				}
				else {
					ArrayList<ShelfItemDetail> list;
					if(completedDownloads.containsKey(img.getStartDate())) {
						list = completedDownloads.get(img.getStartDate());
						list.add(img);
					}
					else {
						list = new ArrayList<ShelfItemDetail>();
						list.add(img);
					}

					completedDownloads.put(img.getStartDate(), list);
				}
			} while (cursor.moveToNext());
		}
	}
	catch(Exception e){
		LogUtil.logMessage(mcontext.getApplicationContext(), "", "Sync", e.getMessage(), ILogManager.LogCategory.ERROR);
	}
	finally {
		// The cursor is closed here, so callers must not use it afterwards.
		if(cursor != null)
			cursor.close();
	}
}


	/**
	 * Fetches the public IP address using https://api.ipify.org
	 *
	 * @return Public IP address, or an empty string on failure
	 */
	private String fetchPublicIp() {
		String ip = "";
		try {
			// The "\A" delimiter makes next() return the whole response body as one token.
			ip = new Scanner(new URL("https://api.ipify.org").openStream(),
					"UTF-8").useDelimiter("\\A").next();
			Log.d(TAG, "Public IP address is "+ ip);
		}catch(IOException ioException){
			ioException.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ip;
	}


	@SuppressLint("DefaultLocale")
	private String getUnzipDirPath(String zipFileName) {

		Log.d(TAG, zipFileName);

		// The name is lowercased before matching and the first matching prefix wins. Every branch
		// except app_ also sets the sync state, and unknown prefixes return null.
		if (zipFileName.toLowerCase().startsWith("app_")) {
			String path = ServerUrls.appUnzipDir;
			Log.i(TAG, "getUnzipedAppPath -- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"app_")) {
			String path = ServerUrls.appUnzipDir;
			Log.i(TAG, "getUnzipedAppPath -- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"helpfiles_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_HELP_FILES);
			String path = ServerUrls.helpDeltaDir;
			Log.i(TAG, "getUnzipDirPath -- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"helpfiles_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_HELP_FILES);
			String path = ServerUrls.helpFullDir;
			Log.i(TAG, "getUnzipDirPath --- " + path);
			return path;
		}else if (zipFileName.toLowerCase().startsWith(
				"illustrationfiles_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_ILLUSTRATION_FILES);
			String path = ServerUrls.illustrationDeltaDir;
			Log.i(TAG, "getUnzipDirPath -- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"illustrationfiles_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_ILLUSTRATION_FILES);
			String path = ServerUrls.illustrationFullDir;
			Log.i(TAG, "getUnzipDirPath --- " + path);
			return path;
		}
		
		else if (zipFileName.toLowerCase().startsWith(
				"taskdownload_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_TASKSETUP);
			String path = ServerUrls.taskSetupDir;
			Log.i(TAG, "getUnzipDirPath ---- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"datadictionary_delta_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES);
			String path = ServerUrls.upcDeltaDir;
			Log.i(TAG, "getUnzipDirPath ---- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"datadictionary_full_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_UPC);
			String path = ServerUrls.upcFullDir;
			Log.i(TAG, "getUnzipDirPath --- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"exclusion_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_EXCLUSION);
			String path = ServerUrls.exclusionDir;
			Log.i(TAG, "getUnzipDirPath ---- " + path);
			return path;
		}
		else {
			return null;
		}
	}

	/**
	 * Maps the sync data keys to their file name suffixes
	 */
	private void initSuffixMap()
	{
		// Entries are added to an existing map; a repeated call only overwrites the same values.
		pendingParams.put("IC", ".m");
		pendingParams.put("IB", ".m");
		pendingParams.put("CC", ".m");
		pendingParams.put("QC", ".m");
		pendingParams.put("EVENTS", "events.m");
		pendingParams.put("TIME_ACTUAL", "timeAct.");
		pendingParams.put("TIME_IDLE", "timeIdl.");
		pendingParams.put("Time_Tracking_Timesheet", "tt.timesheet.");
		pendingParams.put("manual_timesheet", "tt.manualtimesheet.");
		pendingParams.put("timetracking_notification", "tt.timetrackingnotification.");
		pendingParams.put("Task_Sign_Off", "qc_task_signoff.m");
		pendingParams.put("Timesheet_SignOff", "tt.signoff.");
		pendingParams.put("affordable_care_limit_results", "affordable_care.m");
		pendingParams.put("device_sync_status", "device_sync_status.m");
	}

	private void sleepBriefly(){
		try {
			// An interrupt is caught and printed, which clears the thread's interrupt status.
			Thread.sleep(100);
		} catch(InterruptedException ie) {
			ie.printStackTrace();
		}			
	}

	/**
	 * Checks for sufficient battery level for the upload
	 * @return true if charging or battery level is sufficient, false otherwise
	 */
	private boolean isBatterySufficient() {
		BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};

		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the last battery broadcast is returned at once; the
		// empty receiver exists only to make this call.
		Intent batteryStatus = mcontext.registerReceiver(batteryReceiver, batteryLevelFilter);

		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL;

		// The level is only checked when not charging; 30 percent is our default
		boolean batterystate = isCharging
				|| batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
						/ batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) >= 30;

		// Unregistered straight away, since only the sticky intent was needed.
		mcontext.unregisterReceiver(batteryReceiver);
		return batterystate;
	}
}

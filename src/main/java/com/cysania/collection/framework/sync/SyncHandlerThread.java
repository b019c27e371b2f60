package com.cysania.collection.framework.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.util.Log;
import app.task.ShelfItemDetail;
import app.task.ShelfRecord;

import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.net.HttpHelper;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.messaging.AddressInfo;
import login.LoginCredentials;
import app.csvexport.ProgressListener;
import app.csvexport.ServerUrls;

import app.csv.convert.BrandConverter;
import app.csv.convert.CredentialConverter;
import app.csv.convert.EmployeeConverter;
import app.csv.convert.ItemSendHintsConverter;
import app.csv.convert.MovementConverter;
import app.csv.convert.NewItemUpcListConverter;
import app.csv.convert.ProcessedTimeConverter;
import app.csv.convert.StoreConverter;
import app.csv.convert.StoreConverter2;
import app.csv.convert.TaskAssignmentConverter;
import app.csv.convert.TimeCodeConverter;
import app.csv.convert.UpcDataConverter;

import backup.BackupWriterProvider;
import backup.DataBackupWriter;
import app.db.DatabaseManager;
import app.device.StorageManager;
import collection.config.CollectionConfigManager;

public class SyncHandlerThread extends HandlerThread {
    private Context context;
    private ISyncManager.SyncType syncType;
    private static final String TAG = "SyncHandlerThread";
    /**
     * This is shared across every instance of this class and holds only a weak reference.
     */
    private static WeakReference<SyncHandler> activeProcessor;
    private SharedPreferences preferences;
    private int deviceId;

    // SYNC variables
    private long lastSyncStartTime;
    private long dictionaryDownloadTime;
    private long lastPurgeTime;
    private final String dateFormatPattern = "MM-dd-yyyy_HH-mm-ss";

    /**
     * The state stays INVALID until setSyncState is first called.
     */
    private SyncManager.InternalSyncState syncState = SyncManager.InternalSyncState.SYNC_STATE_INVALID;
    public static boolean isSyncRunning;
    private HttpHelper networkClient = null;
    private LoginCredentials authCredentials = null;
    private AddressInfo authInfo = null;
    private HashMap<String, String> pendingParams = null;
    private ArrayList<String> tableNames = null;
    private boolean connected = false;
    private boolean collectionDataProcessed = false;
    private boolean deleteExclusionFiles = false;
    private ISyncManager.SyncError syncError = null;

    /**
     * These are static, so their contents persist across sync threads.
     */
    public static LinkedHashMap<String, Long> lastSyncTimes = new LinkedHashMap<String, Long>();
    public static HashMap<Long, ShelfItemDetail> shelfItemsById = null;
    private Object lock = null;
    private HashMap<Object, ArrayList<ShelfItemDetail>> itemsByIriUpc = new HashMap<Object, ArrayList<ShelfItemDetail>>();
    private HashMap<Object, ArrayList<ShelfItemDetail>> completedImages = new HashMap<Object, ArrayList<ShelfItemDetail>>();
    private HashMap<Object, ArrayList<ShelfItemDetail>> completedDownloads = new HashMap<Object, ArrayList<ShelfItemDetail>>();
    private int itemCount = 0;
    int attemptCount = 0, successCount = 0, failedCount = 0;

    // Database object
    private SQLiteDatabase database = null;
    private SQLiteDatabase database2 = null;

    private ShelfRecord dataConverter = new ShelfRecord();

    public static boolean databaseLoaded = false;
    private ProgressListener syncJobRunner = null;

    private SharedPreferences appPrefs;
    private final static String fcmPreferenceName = "FCM";
    private SharedPreferences removeOldDataPrefs;

    public SyncHandlerThread(String name, Context caller,
                             SyncHandler handler, ISyncManager.SyncType type, Object mutex) {
        // The value 10 matches Process.THREAD_PRIORITY_BACKGROUND.
        super(name, 10);
        context = caller;
        removeOldDataPrefs = context.getSharedPreferences("remove_old_ams_data", Context.MODE_PRIVATE);

        // This reference is static, so each new instance replaces the handler for all of them.
        // get() returns null once the handler has been collected.
        activeProcessor = new WeakReference<SyncHandler>(handler);
        syncType = type;

        networkClient = new HttpHelper(context, handler);

        authCredentials = AuthenticationManager.getInstance(context)
                .getLoginInfo();

        authInfo = AuthenticationManager.getInstance(context)
                .getCollectorCodes();

        pendingParams = new HashMap<String, String>();
        tableNames = new ArrayList<String>();
        lock = mutex;

        initSuffixMap();

        appPrefs = context.getSharedPreferences(fcmPreferenceName,
                Context.MODE_PRIVATE);
        deviceId = CollectionConfigManager.getInstance(context)
                .getMessagingFeatureStatus();
        preferences = context.getSharedPreferences("Application_Status_Flags",
                Context.MODE_PRIVATE);
    }

    /**
     * This returns true only for an active Wi-Fi network in the CONNECTED state. As a side effect
     * it logs the connection together with an address.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI
                && netInfo.getState() == NetworkInfo.State.CONNECTED) {
            // get wifi info
            WifiManager wifiManger = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wifiManger.getConnectionInfo().getIpAddress();
            String ipAddressStr = formatIpAddress(ipAddress);
            String message = "";
            String publicIp = fetchPublicIp();

            // A non-empty public IP is logged in preference to the local Wi-Fi address.
            // fetchPublicIp must not return null here.
            if (publicIp.length() > 0) {
                message = "Wi-Fi connected. IP - " + publicIp;
            } else {
                message = "Wi-Fi connected. IP - " + ipAddressStr;
            }

            LogUtil.f(context, "", "Sync", message, "",
                    LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L,
                    LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);
            Log.i(TAG, "####" + message);
            return true;
        }
        return false;
    }

    /**
     * This touches each converter's ensureLoaded or initialize method, in the order listed.
     */
    private void resetModuleStates() {
        UpcDataConverter.ensureLoaded();
        CredentialConverter.initialize();
        EmployeeConverter.initialize();
        StoreConverter2.ensureLoaded();
        TaskAssignmentConverter.ensureLoaded();
        TimeCodeConverter.ensureLoaded();
        ProcessedTimeConverter.ensureLoaded();
        MovementConverter.initialize();
        BrandConverter.initialize();
        NewItemUpcListConverter.ensureLoaded();
        StoreConverter.initialize();
        ItemSendHintsConverter.initialize();
    }

    /**
     * Logs out with the current credentials, notifying the active handler.
     */
    private void startNetworkSync() {
        // The handler passed here may be null if it has already been collected.
        networkClient.logout(authCredentials,
                activeProcessor.get());
    }

    /**
     * This merges delta help files into the live help directory. The live directory is renamed to
     * temp, the delta files are moved into it, and it is renamed back. Files with the same name
     * are replaced, and other files are kept.
     */
    private boolean mergeDeltaHelpFiles() {
        boolean isMerged = false;
        String oldDirectoryPath = StorageManager.getInstance().getHelpDir();

        String srcDirectoryPath = ServerUrls.helpDeltaUrl;
        String tempDirectoryPath = ServerUrls.baseUrl + "/tempHelp";

        File oldDirectory = new File(oldDirectoryPath);
        File srcDirectory = new File(srcDirectoryPath);
        File tempDirectory = new File(tempDirectoryPath);

        if (srcDirectory.exists()) {
            Log.d(TAG, "Step 1: Passed");
            if (oldDirectory.exists()) {
                Log.d(TAG, "Step 2: Passed");
            } else {
                oldDirectory.mkdir();
                Log.d(TAG, "Step 2: Passed: Createing Main");
            }
            if (tempDirectory.exists()) {
                Log.e(TAG, "Step 3: Passed: Cleaning Temp");
                removeDirectory(tempDirectoryPath);
            } else {
                Log.d(TAG, "Step 3: Passed");
            }

            // The state is set before the first rename, so it is reported even if a later step
            // fails.
            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_HELP_FILES);

            // step 1: rename oldDirectory to temp directory
            if (oldDirectory.renameTo(tempDirectory)) {
                Log.d(TAG, "Step 4: Passed");
                if (tempDirectory.exists()) {
                    Log.d(TAG, "Step 5: Passed");
                    // step 2: replace all file from source directory to temp
                    // directory
                    for (File file : srcDirectory.listFiles()) {
                        if (!file.isDirectory()) {
                            String destinationPath = tempDirectoryPath + "/"
                                    + file.getName();
                            File destinationFile = new File(destinationPath);
                            // The existing target is deleted first because renameTo onto an
                            // existing file is platform-dependent and may fail.
                            if (destinationFile.exists())
                                destinationFile.delete();
                            if (file.renameTo(destinationFile)) {
                                Log.d(TAG, "Step 6: Passed");
                            } else {
                                Log.e(TAG,
                                        "Step 6: Failed.. Continuing....");
                            }
                        }
                    }

                    // step 3: rename tempDirectory to oldDirectory
                    if (tempDirectory.renameTo(oldDirectory)) {
                        Log.d(TAG, "Pass 7: Passed");
                        isMerged = true;
                    }
                } else {
                    Log.e(TAG, "Step 5: Failed");

                }

            } else {
                Log.e(TAG, "Step 4: Failed");
            }
        } else {
            Log.e(TAG, "Step 1: Failed");
        }
        // This runs on every path, whether or not the merge succeeded. The help merges share
        // "/tempHelp", so two of them must not run at the same time.
        removeDirectory(tempDirectoryPath);
        if (isMerged) {
            LogUtil.b(context, "", "Sync",
                    "Merging delta help files was successfull",
                    ILogManager.LogCategory.INFO);
        } else {
            LogUtil.b(context, "", "Sync",
                    "Merging delta help files was unsuccessfull",
                    ILogManager.LogCategory.ERROR);
        }
        return isMerged;
    }

    /**
     * This mirrors mergeDeltaHelpFiles for the illustration directory and uses the shared
     * "/tempIllustration" path.
     */
    private boolean mergeDeltaIllustrationFiles() {
        boolean isMerged = false;
        String oldDirectoryPath = StorageManager.getInstance()
                .getIllustrationDir();
        String srcDirectoryPath = ServerUrls.illustrationDeltaUrl;
        String tempDirectoryPath = ServerUrls.baseUrl + "/tempIllustration";

        File oldDirectory = new File(oldDirectoryPath);
        File srcDirectory = new File(srcDirectoryPath);
        File tempDirectory = new File(tempDirectoryPath);

        if (srcDirectory.exists()) {
            Log.d(TAG, "Step 1: Passed");
            if (oldDirectory.exists()) {
                Log.d(TAG, "Step 2: Passed");
            } else {
                oldDirectory.mkdir();
                Log.d(TAG, "Step 2: Passed: Createing Main");
            }
            if (tempDirectory.exists()) {
                Log.e(TAG, "Step 3: Passed: Cleaning Temp");
                removeDirectory(tempDirectoryPath);
            } else {
                Log.d(TAG, "Step 3: Passed");
            }

            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_ILLUSTRATION_FILES);

            // step 1: rename oldDirectory to temp directory
            if (oldDirectory.renameTo(tempDirectory)) {
                Log.d(TAG, "Step 4: Passed");
                if (tempDirectory.exists()) {
                    Log.d(TAG, "Step 5: Passed");
                    // step 2: replace all file from source directory to temp
                    // directory
                    for (File file : srcDirectory.listFiles()) {
                        if (!file.isDirectory()) {
                            String destinationPath = tempDirectoryPath + "/"
                                    + file.getName();
                            File destinationFile = new File(destinationPath);
                            if (destinationFile.exists())
                                destinationFile.delete();
                            if (file.renameTo(destinationFile)) {
                                Log.d(TAG, "Step 6: Passed");
                            } else {
                                Log.e(TAG,
                                        "Step 6: Failed.. Continuing....");
                            }
                        }
                    }

                    // step 3: rename tempDirectory to oldDirectory
                    if (tempDirectory.renameTo(oldDirectory)) {
                        Log.d(TAG, "Pass 7: Passed");
                        isMerged = true;
                    }
                } else {
                    Log.e(TAG, "Step 5: Failed");

                }

            } else {
                Log.e(TAG, "Step 4: Failed");
            }
        } else {
            Log.e(TAG, "Step 1: Failed");
        }
        removeDirectory(tempDirectoryPath);
        if (isMerged) {
            LogUtil.b(context, "", "Sync",
                    "Merging delta illustration files was successfull",
                    ILogManager.LogCategory.INFO);
        } else {
            LogUtil.b(context, "", "Sync",
                    "Merging delta illustration files was unsuccessfull",
                    ILogManager.LogCategory.ERROR);
        }
        return isMerged;
    }

    /**
     * This replaces the whole help directory. The live directory is moved aside to temp, the full
     * download is renamed into its place, and temp is then removed.
     */
    private boolean mergeFullHelpFiles() {
        boolean isMerged = false;
        String oldDirectoryPath = StorageManager.getInstance().getHelpDir();
        String srcDirectoryPath = ServerUrls.helpFullUrl;
        String tempDirectoryPath = ServerUrls.baseUrl + "/tempHelp";

        File oldDirectory = new File(oldDirectoryPath);
        File srcDirectory = new File(srcDirectoryPath);
        File tempDirectory = new File(tempDirectoryPath);

        if (srcDirectory.exists()) {
            Log.d(TAG, "Step 1: Passed");
            if (oldDirectory.exists()) {
                Log.d(TAG, "Step 2: Passed");
            } else {
                oldDirectory.mkdir();
                Log.d(TAG, "Step 2: Passed: Createing Main");
            }
            if (tempDirectory.exists()) {
                Log.e(TAG, "Step 3: Passed: Cleaning Temp");
                removeDirectory(tempDirectoryPath);
            } else {
                Log.d(TAG, "Step 3: Passed");
            }

            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_HELP_FILES);

            if (oldDirectory.renameTo(tempDirectory)) {
                Log.d(TAG, "Step 4: Passed");
                if (tempDirectory.exists()) {
                    Log.d(TAG, "Step 5: Passed");
                    // step 2: move the source directory into place
                    if (srcDirectory.renameTo(oldDirectory)) {
                        Log.d(TAG, "Pass 6: Passed");
                        isMerged = true;
                    } else {
                        Log.e(TAG, "Step 6: Failed");
                        // if merging of directory failed, recover temp to
                        // oldDirectory
                        if (tempDirectory.renameTo(oldDirectory)) {
                            Log.d(TAG, "Step 7: Recovered successfully");
                        } else {
                            Log.e(TAG, "Step 7: Failed to recover");
                        }
                    }
                } else {
                    Log.e(TAG, "Step 5: Failed");

                }

            } else {
                Log.e(TAG, "Step 4: Failed");
            }
        } else {
            Log.e(TAG, "Step 1: Failed");
        }

        removeDirectory(tempDirectoryPath);
        if (isMerged) {
            LogUtil.b(context, "", "Sync",
                    "Merging full help files was successfull",
                    ILogManager.LogCategory.INFO);
        } else {
            LogUtil.b(context, "", "Sync",
                    "Merging full help files was unsuccessfull",
                    ILogManager.LogCategory.ERROR);
        }
        return isMerged;
    }

    /**
     * This mirrors mergeFullHelpFiles for the illustration directory and uses the shared
     * "/tempIllustration" path.
     */
    private boolean mergeFullIllustrationFiles() {
        boolean isMerged = false;
        String oldDirectoryPath = StorageManager.getInstance()
                .getIllustrationDir();
        String srcDirectoryPath = ServerUrls.illustrationFullUrl;
        String tempDirectoryPath = ServerUrls.baseUrl + "/tempIllustration";

        File oldDirectory = new File(oldDirectoryPath);
        File srcDirectory = new File(srcDirectoryPath);
        File tempDirectory = new File(tempDirectoryPath);

        if (srcDirectory.exists()) {
            Log.d(TAG, "Step 1: Passed");
            if (oldDirectory.exists()) {
                Log.d(TAG, "Step 2: Passed");
            } else {
                oldDirectory.mkdir();
                Log.d(TAG, "Step 2: Passed: Createing Main");
            }
            if (tempDirectory.exists()) {
                Log.e(TAG, "Step 3: Passed: Cleaning Temp");
                removeDirectory(tempDirectoryPath);
            } else {
                Log.d(TAG, "Step 3: Passed");
            }

            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_ILLUSTRATION_FILES);

            if (oldDirectory.renameTo(tempDirectory)) {
                Log.d(TAG, "Step 4: Passed");
                if (tempDirectory.exists()) {
                    Log.d(TAG, "Step 5: Passed");
                    // step 2: move the source directory into place
                    if (srcDirectory.renameTo(oldDirectory)) {
                        Log.d(TAG, "Pass 6: Passed");
                        isMerged = true;
                    } else {
                        Log.e(TAG, "Step 6: Failed");
                        // if merging of directory failed, recover temp to
                        // oldDirectory
                        if (tempDirectory.renameTo(oldDirectory)) {
                            Log.d(TAG, "Step 7: Recovered successfully");
                        } else {
                            Log.e(TAG, "Step 7: Failed to recover");
                        }
                    }
                } else {
                    Log.e(TAG, "Step 5: Failed");

                }

            } else {
                Log.e(TAG, "Step 4: Failed");
            }
        } else {
            Log.e(TAG, "Step 1: Failed");
        }
        removeDirectory(tempDirectoryPath);
        if (isMerged) {
            LogUtil.b(context, "", "Sync",
                    "Merging full Illustration files was successfull",
                    ILogManager.LogCategory.INFO);
        } else {
            LogUtil.b(context, "", "Sync",
                    "Merging full Illustration files was unsuccessfull",
                    ILogManager.LogCategory.ERROR);
        }


        return isMerged;
    }

    // Rebuilds the given path under the app's external files directory,
    // keeping the part that starts at "IRI".
    private String remapExternalPath(String url) {
        // The path must contain "IRI". Otherwise lastIndexOf returns -1 and substring throws. The
        // last occurrence is used, so "/a/IRI/b/IRI/c.png" becomes externalFilesDir +
        // "/IRI/c.png".
        String fileName = url.substring(url.lastIndexOf("IRI"), url.length());
        String newPath = context.getExternalFilesDir(null).getAbsolutePath()
                + "/" + fileName;
        Log.d(TAG, "Old path: " + url);
        Log.d(TAG, "New path: " + newPath);
        return newPath;
    }

    /**
     * Back up all app data
     *
     */
    private boolean performDbBackup() {
        Log.d(TAG, "performDBBackup");

        setSyncState(SyncManager.InternalSyncState.SYNC_STATE_BACKUP_STARTED);
        LogUtil.f(context, null, "Sync", "Begin data backup", "",
                LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L,
                LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);

        // All files written in this run carry this same value, so the UPC_DATA and TaskSetup
        // backups and the renamed exclusion zip can be matched as one set.
        long backupTime = System.currentTimeMillis(); // unique backup time id

        File upcDataBackupFile = null;
        File taskSetupBackupFile = null;
        File exclusionFile = null;

        // These names are collected before any new backup is written, so files created by this run
        // are never in this list.
        ArrayList<String> listOfFilesToKeep = new ArrayList<String>();

        // keep the names of all backup files except the exclusion ones
        DataBackupWriter backupTracker = BackupWriterProvider
                .get(context);
        String backupDir = StorageManager.getInstance().getBackupDir();
        File backupDirectory = new File(backupDir);
        // If more than one file starts with "exclusion_", only the last one listed is kept in
        // exclusionFile.
        for (File file : backupDirectory.listFiles()) {
            if (file.getName().startsWith("exclusion_")) {
                exclusionFile = file;
            } else {
                listOfFilesToKeep.add(file.getName());
            }
        }

        // update progress
        sendProgressMessage(4,
                0,
                ISyncManager.CurrentOperationInProgress.BACKUP.ordinal());

        // The UPC database is backed up only for non-task syncs that are connected. It is closed
        // first so the copy is taken from a closed file.
        if (syncType != ISyncManager.SyncType.SYNC_TASK && connected) {

            // close the collection database before backing it up
            DatabaseManager.getInstance().closeCollectionDb();

            // A one-second pause after closing and before copying. An interrupt only shortens the
            // pause, and the backup continues.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // create backup of database file
            upcDataBackupFile = backupTracker.createBackup(
                    "UPC_DATA", backupTime);
            if (upcDataBackupFile == null) {
                LogUtil.f(context, null, "Sync", "End of data backup - FAILED",
                        "", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L,
                        LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.ERROR);
                return false;
            }

            // The dictionary database is recreated only after its backup file exists. Returning
            // false above skips this.
            DatabaseManager.getInstance().reCreateDictDb();

        }

        if ((syncType == ISyncManager.SyncType.SYNC_FULL || syncType == ISyncManager.SyncType.SYNC_DELTA)
                && (connected || collectionDataProcessed)) {
            // Progress runs 0, then 33 or 50, then 67, then 100. The value 33 is used when
            // exclusion files are also handled, which adds a stage.
            int progress = deleteExclusionFiles ? 33 : 50;
            sendProgressMessage(
                    4, progress,
                    ISyncManager.CurrentOperationInProgress.BACKUP.ordinal());
        }

        // The task database is backed up unless this is a dictionary-only sync, and only when
        // collection data was processed. Here the pause comes after the copy, not before it.
        if (syncType != ISyncManager.SyncType.SYNC_DICTIONARY
                && collectionDataProcessed) {
            // close the task database before backing it up
            DatabaseManager.getInstance().closeTaskDb();

            // create backup of database file
            taskSetupBackupFile = backupTracker.createBackup(
                    "TaskSetup", backupTime);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            if (taskSetupBackupFile == null) {
                // The UPC backup from this run is removed so that a failed run never leaves half
                // of a backupTime pair behind.
                if (upcDataBackupFile != null) {
                    upcDataBackupFile.delete();
                }
                LogUtil.f(context, null, "Sync", "End of data backup - FAILED",
                        "", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L,
                        LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.ERROR);
                return false;
            }

            DatabaseManager.getInstance().reCreateTaskDb();

        }

        if ((syncType == ISyncManager.SyncType.SYNC_FULL || syncType == ISyncManager.SyncType.SYNC_DELTA)
                && (connected || collectionDataProcessed || deleteExclusionFiles)) {
            sendProgressMessage(
                    4, 67,
                    ISyncManager.CurrentOperationInProgress.BACKUP.ordinal());
        }

        if (syncType != ISyncManager.SyncType.SYNC_DICTIONARY) {

            if (deleteExclusionFiles) {
                File f = new File(ServerUrls.zippedFilesUrl);
                File[] files = f.listFiles();
                for (File file : files) {
                    if (file.getName().startsWith("exclusion_")) {
                        // This keeps the text before the first "_", which is always "exclusion"
                        // here. For example, with backupTime 1000 the zip becomes getBackupDir() +
                        // "exclusion_1000.zip". No separator is added, so this relies on
                        // getBackupDir() ending with one.
                        String fileName = file.getName().substring(
                                0,
                                file.getName().indexOf("_"));
                        // The previous exclusion backup is deleted only if the rename succeeds and
                        // a previous file was found. In every other case deleteExclusionFiles()
                        // runs instead.
                        if (file.renameTo(new File(StorageManager
                                .getInstance().getBackupDir()
                                + fileName
                                + "_"
                                + backupTime
                                + ".zip"))
                                && exclusionFile != null) {
                            exclusionFile.delete();
                        } else {
                            deleteExclusionFiles();
                        }
                    }
                }

            } else {
                deleteExclusionFiles();
            }
        }

        Log.d(TAG, "processCollectionDB");

        // This runs after both databases have been recreated, so returning false here leaves new
        // backups on disk but skips deletePendingFiles.
        boolean converted = convertDatabaseEncoding();
        if (!converted) {
            LogUtil.f(context, null, "Sync",
                    "Processing collection db from UTF-8 to UTF-16 has been failed", "",
                    LogUtil.TRANSMISSION_TYPE.NONE,
                    0, 0L, LogUtil.TRANSMISSION_STATUS.NONE,
                    ILogManager.LogCategory.INFO);
            return false;
        }

        // update progress
        sendProgressMessage(4, 100,
                ISyncManager.CurrentOperationInProgress.BACKUP.ordinal());

        // This is reached only on full success and receives the names that existed before this
        // run.
        deletePendingFiles(listOfFilesToKeep);
        setSyncState(SyncManager.InternalSyncState.SYNC_STATE_BACKUP_COMPLETED);
        LogUtil.f(context, null, "Sync", "End of data backup - SUCCESS",
                "", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L,
                LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);

        return true;
    }
}

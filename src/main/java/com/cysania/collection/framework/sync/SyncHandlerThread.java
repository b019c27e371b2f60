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
import app.csv.convert.StoreFileConverter;
import app.csv.convert.TaskAssignmentConverter;
import app.csv.convert.TimeCodeConverter;
import app.csv.convert.UpcDataConverter;
import backup.BackupWriterProvider;
import backup.DataBackupWriter;
import app.db.DatabaseManager;
import app.device.StorageManager;
import collection.config.CollectionConfig;
import collection.config.CollectionConfigManager;
import android.database.Cursor;
import app.csvexport.SqliteToCsvConverter;
import app.device.FileLogger;
import app.device.WeekCalendar;
import app.task.CollectionDb;
import app.task.TaskDataSource;
import app.task.TaskManager;
import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.framework.sync.net.HttpHelper.DownloadResult;
import com.cysania.collection.framework.utils.LogUtil.TRANSMISSION_STATUS;
import com.cysania.collection.framework.utils.LogUtil.TRANSMISSION_TYPE;
import java.util.Calendar;
import java.util.Map;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.ERROR;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.FAILURE_BOLD;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.INFO;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.INFO_BOLD;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.SUCCESS_BOLD;
import android.database.SQLException;
import android.os.Message;
import com.cysania.collection.framework.task.TaskSetupContract;
import app.db.DbUtils;
import app.device.DeviceUtil;
import app.device.NetworkUtils;
import app.contract.DictionaryContract;
import android.database.sqlite.SQLiteException;
import purge.CollectionPurger;
import purge.TaskSetupPurger;
import com.cysania.collection.framework.log.LogManager;
import com.cysania.collection.framework.task.CollectionProvider;
import app.contract.ExclusionContract;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Build;
import java.io.IOException;
import java.util.List;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.BatteryManager;
import app.device.ZipArchiver;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import java.io.FileInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import app.task.CareThresholdCache;
import app.csvexport.DbUpgradeHandler;
import app.csvexport.ListenerRegistry;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import app.device.WakeLockManager;
import app.device.ZipExtractor;
import app.messaging.DeviceInfo;
import app.collector.CollectorInfo;
import com.cysania.collection.framework.sync.ISyncManager.CurrentOperationInProgress;
import com.cysania.collection.framework.sync.ISyncManager.SyncError;
import com.cysania.collection.framework.sync.ISyncManager.SyncState;
import com.cysania.collection.framework.sync.ISyncManager.SyncType;
import com.cysania.collection.framework.sync.SyncManager.InternalSyncState;

/**
 * Overrides HandlerThread.run() without calling the superclass version, so this thread executes
 * the sync pipeline once and then ends instead of looping on a Looper. The constructor fixes the
 * sync type, handler and credentials used by that run.
 */
public class SyncHandlerThread extends HandlerThread {
    private Context context;
    /**
     * Sync type requested by the caller. unzipDownloadedFiles can overwrite it with SYNC_FULL or
     * SYNC_DELTA based on the downloaded archive names, and every later stage branches on the
     * overwritten value.
     */
    private ISyncManager.SyncType syncType;
    private static final String TAG = "SyncHandlerThread";
    /**
     * Static so that the static sendMessageWithObject can reach the handler. Each constructor
     * replaces it, so messages go to the handler of the most recently created thread. Because it
     * is weak, it yields null once the handler is collected, and the send helpers then drop the
     * message.
     */
    private static WeakReference<SyncHandler> activeProcessor;
    /**
     * Preferences named Application_Status_Flags. sendDiagnosticFiles reads the send-diagnostics
     * switch from it and saveDiagnosticSentStatus records the outcome there.
     */
    private SharedPreferences preferences;
    /**
     * Filled from the messaging feature status in the constructor, not from any device identifier.
     * run() purges old messages and downloads user messages only when it equals 1.
     */
    private int deviceId;

    // SYNC variables
    private long lastSyncStartTime;
    private long dictionaryDownloadTime;
    private long lastPurgeTime;
    private final String dateFormatPattern = "MM-dd-yyyy_HH-mm-ss";

    /**
     * Last internal state passed to setSyncState. On each change it is also pushed to SyncManager
     * and to the handler.
     */
    private SyncManager.InternalSyncState syncState = SyncManager.InternalSyncState.SYNC_STATE_INVALID;
    /**
     * Public static switch. When true, run() skips the Wi-Fi and mobile data gate and goes
     * straight to the internet check.
     */
    public static boolean isSyncRunning;
    private HttpHelper networkClient = null;
    /**
     * Login details read once from AuthenticationManager in the constructor. collectorId and
     * deviceId feed the status record and the delta timestamps, and the whole object goes to each
     * HttpHelper call.
     */
    private DeviceInfo authCredentials = null;
    /**
     * Collector codes from AuthenticationManager. They are passed to the dictionary, task, help
     * and illustration downloads but not to the exclusion download.
     */
    private AddressInfo authInfo = null;
    /**
     * Maps a table-name prefix to the file name suffix of its CSV export. initSuffixMap fills it
     * and getSuffixFor searches it, so a collection table with no matching prefix is never
     * exported.
     */
    private HashMap<String, String> pendingParams = null;
    /**
     * Table names of the server task database, refilled by attachServerTaskDb and walked by
     * processServerTaskDb. Each attach clears it first, so a run without a server database leaves
     * it empty.
     */
    private ArrayList<String> tableNames = null;
    /**
     * Result of the internet check in run(). When false, the whole pipeline is skipped. When true,
     * performDbBackup copies the collection and UPC_DATA databases, and a delta sync lets
     * deletePendingFiles remove older UPC_DATA backups.
     */
    private boolean connected = false;
    /**
     * Set once the dictionary processors run or a server task table is copied. performDbBackup
     * then backs up TaskSetup, and on a delta sync deletePendingFiles removes older TaskSetup
     * backups.
     */
    private boolean collectionDataProcessed = false;
    /**
     * Set when a new exclusion database was installed. performDbBackup then moves the downloaded
     * exclusion zip into the backup directory in place of the old one, and a delta sync also drops
     * older backups whose names contain Exclusion.
     */
    private boolean deleteExclusionFiles = false;
    /**
     * Error of the first failed download step. When the sync fails, run() reports it ahead of any
     * other error.
     */
    private ISyncManager.SyncError syncError = null;

    /**
     * Timestamps keyed by a prefix plus a CurrentOperationInProgress name, for example
     * FOLDER_LAST_MODIFIED_TIMESTAMP_ followed by DOWNLOAD_TASK. The LinkedHashMap keeps insertion
     * order. createDatabasesFromDownloads copies each entry it finds into the matching SyncManager
     * last-sync time.
     */
    public static LinkedHashMap<String, Long> lastSyncTimes = new LinkedHashMap<String, Long>();
    /**
     * Items whose image file was missing, keyed by UPC number. performImageUpload replaces it with
     * an empty map on each run, and run() fails the sync when it is non-empty after the upload.
     */
    public static HashMap<Long, ShelfItemDetail> cachedItems = null;
    private Object lock = null;
    /**
     * Image rows with hint ITEMSEND, grouped by UPC number. loadItemsFromCursor fills it and
     * uploadImages sends one group per call.
     */
    private HashMap<Object, ArrayList<ShelfItemDetail>> itemsByIriUpc = new HashMap<Object, ArrayList<ShelfItemDetail>>();
    /**
     * Image rows with hint CUSTOM and UPC number -1. They are grouped by the composite key that
     * loadItemsFromCursor builds from store, employee, task and loop fields.
     */
    private HashMap<Object, ArrayList<ShelfItemDetail>> completedImages = new HashMap<Object, ArrayList<ShelfItemDetail>>();
    /**
     * Every other image row, grouped by UPC number. uploadImages sends these with the task type
     * Proactive.
     */
    private HashMap<Object, ArrayList<ShelfItemDetail>> completedDownloads = new HashMap<Object, ArrayList<ShelfItemDetail>>();
    /**
     * Running count of image rows loaded across all cursor reads. It is passed as the total to
     * each image upload call and is never reset within this object.
     */
    private int itemCount = 0;
    /**
     * Batch counters for uploadImages. attemptCount counts calls, one per group. successCount
     * counts image files sent and serves as the upload index. failedCount rises after each
     * image-log upload attempt. uploadPendingImages resets attemptCount and failedCount before the
     * second and third group maps.
     */
    int attemptCount = 0, successCount = 0, failedCount = 0;

    // Database object
    private SQLiteDatabase database = null;
    /**
     * Collection database handle used as the copy source in convertDatabaseEncoding. That method
     * swaps in its own read-write handle and closes it before renaming the file.
     */
    private SQLiteDatabase collectionDatabase = null;

    /**
     * Sync status record. checkForDictionaryCountMismatch retitles and inserts it once per
     * mismatch row, and createDatabasesFromDownloads replaces it with the record it builds for the
     * run.
     */
    private ShelfRecord dataConverter = new ShelfRecord();

    /**
     * Volatile because startTriggerService clears it and then polls it on this thread until
     * another thread sets it to true.
     */
    public static volatile boolean databaseLoaded = false;
    private ProgressListener syncJobRunner = null;

    private SharedPreferences appPrefs;
    private final static String fcmPreferenceName = "FCM";
    private SharedPreferences removeOldDataPrefs;
	private long deviceNetworkTime;
	/**
	 * Device time at which the dictionary transaction was committed; the value is also stored in
	 * SyncManager.
	 */
	private long upcRefreshTime;
	/**
	 * Device time at which the task setup transaction was committed; the value is also stored in
	 * SyncManager.
	 */
	private long taskRefreshTime;
	private boolean taskDataProcessed = false;
	private boolean exclusionDataProcessed = false;
	/**
	 * Preferences named integrity, holding the iFlag switch that run() checks before purging old
	 * time data.
	 */
	private SharedPreferences int_ref;

    /**
     * Captures everything a run needs: the handler (as the shared weak reference), the sync type,
     * an HttpHelper bound to that handler, the credentials and collector codes, and the preference
     * files. initSuffixMap has to run after pendingParams is created because it writes into that
     * map.
     */
    public SyncHandlerThread(String name, Context caller,
                             SyncHandler handler, ISyncManager.SyncType type, Object mutex) {
        super(name, 10);
        context = caller;
        removeOldDataPrefs = context.getSharedPreferences("remove_old_ams_data", Context.MODE_PRIVATE);

        activeProcessor = new WeakReference<SyncHandler>(handler);
        syncType = type;

        networkClient = new HttpHelper(context, handler);

        // Credentials and collector codes are read only here, so a login change after construction
        // is not seen by this run.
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
        // run() reads the "integrity" flags (iFlag) through int_ref
        int_ref = context.getSharedPreferences("integrity", Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when the active network is Wi-Fi in the CONNECTED state; a null active
     * network or any other transport gives false. On true it also logs an address. It first asks a
     * public web service for the external IP, which is a blocking network call on this thread, and
     * uses the local Wi-Fi address when that call returns an empty string.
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
            // WifiInfo returns the IPv4 address as an int with the first octet in the lowest byte;
            // formatIpAddress unpacks it.
            int ipAddress = wifiManger.getConnectionInfo().getIpAddress();
            String ipAddressStr = formatIpAddress(ipAddress);
            String message = "";
            // fetchPublicIp returns an empty string on any failure, which selects the local
            // address below.
            String publicIp = fetchPublicIp();

            if (publicIp.length() > 0) {
                message = "Wi-Fi connected. IP - " + publicIp;
            } else {
                message = "Wi-Fi connected. IP - " + ipAddressStr;
            }

            LogUtil.logSyncEvent(context, "", "Sync", message, "",
                    LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L,
                    LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);
            Log.i(TAG, "####" + message);
            return true;
        }
        return false;
    }

    /**
     * createDatabasesFromDownloads calls this first, before any dictionary or task processor runs.
     * ProcessedTimeConverter, one of the classes initialised here, is later matched by class name
     * to route its output into the collection database.
     */
    private void resetModuleStates() {
        UpcDataConverter.ensureLoaded();
        CredentialConverter.initialize();
        EmployeeConverter.initialize();
        StoreFileConverter.ensureLoaded();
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
        // run() calls this after the pipeline on both success and failure. Its early returns for
        // disabled Wi-Fi, a missing network or low battery skip this call. The handler is passed
        // as activeProcessor.get(), which may be null.
        networkClient.logout(authCredentials,
                activeProcessor.get());
    }

    /**
     * Overlays the downloaded help delta onto the help directory. The help directory is renamed to
     * a temp directory, each plain file of the delta is moved into it (subdirectories are
     * skipped), and the temp directory is renamed back. Example: help holding a.html and b.html
     * with a delta of b.html and c.html ends with a.html, the new b.html and c.html. Returns true
     * only when the final rename succeeds; a failed per-file move is only logged.
     */
    private boolean mergeDeltaHelpFiles() {
        boolean isMerged = false;
        String oldDirectoryPath = StorageManager.getInstance().getHelpDir();

        // The source is the directory that getUnzipDirPath uses as the extraction target for help
        // archives.
        String srcDirectoryPath = ServerUrls.helpDeltaUrl;
        // The temp directory sits under ServerUrls.baseUrl. removeDirectory deletes it only when
        // the path contains IRI.
        String tempDirectoryPath = ServerUrls.baseUrl + "/tempHelp";

        File oldDirectory = new File(oldDirectoryPath);
        File srcDirectory = new File(srcDirectoryPath);
        File tempDirectory = new File(tempDirectoryPath);

        // Without a delta directory nothing was extracted. The method logs this and returns false,
        // and createDatabasesFromDownloads then aborts the load.
        if (srcDirectory.exists()) {
            Log.d(TAG, "Step 1: Passed");
            if (oldDirectory.exists()) {
                Log.d(TAG, "Step 2: Passed");
            } else {
                // Creates the help directory when it is missing, so the rename below has something
                // to move; mkdir creates a single level only.
                oldDirectory.mkdir();
                Log.d(TAG, "Step 2: Passed: Createing Main");
            }
            // Clears a temp directory left over from an earlier run, because renaming onto an
            // existing directory can fail.
            if (tempDirectory.exists()) {
                Log.e(TAG, "Step 3: Passed: Cleaning Temp");
                removeDirectory(tempDirectoryPath);
            } else {
                Log.d(TAG, "Step 3: Passed");
            }

            // Announces the processing state to SyncManager and the handler. Like every
            // setSyncState call, it also sleeps 100 ms.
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
                            // A same-named file is deleted first, so the move does not depend on
                            // whether renameTo replaces an existing file on this platform.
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
        // Runs on every path, success or failure, so the temp directory is removed whenever its
        // path contains IRI.
        removeDirectory(tempDirectoryPath);
        if (isMerged) {
            LogUtil.logAppMessage(context, "", "Sync",
                    "Merging delta help files was successfull",
                    ILogManager.LogCategory.INFO);
        } else {
            LogUtil.logAppMessage(context, "", "Sync",
                    "Merging delta help files was unsuccessfull",
                    ILogManager.LogCategory.ERROR);
        }
        return isMerged;
    }

    /**
     * Same overlay procedure as mergeDeltaHelpFiles, applied to the illustration directory with
     * the illustration delta as source and tempIllustration as the temp directory.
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
            LogUtil.logAppMessage(context, "", "Sync",
                    "Merging delta illustration files was successfull",
                    ILogManager.LogCategory.INFO);
        } else {
            LogUtil.logAppMessage(context, "", "Sync",
                    "Merging delta illustration files was unsuccessfull",
                    ILogManager.LogCategory.ERROR);
        }
        return isMerged;
    }

    /**
     * Replaces the help directory wholesale. The current directory is renamed to the temp
     * directory, then the extracted full set is renamed into its place. If that second rename
     * fails, the temp directory is renamed back so the old help stays in use. On success, the temp
     * copy of the old help is deleted at the end.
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

        // After a successful swap, this deletes the previous help content kept in the temp
        // directory.
        removeDirectory(tempDirectoryPath);
        if (isMerged) {
            LogUtil.logAppMessage(context, "", "Sync",
                    "Merging full help files was successfull",
                    ILogManager.LogCategory.INFO);
        } else {
            LogUtil.logAppMessage(context, "", "Sync",
                    "Merging full help files was unsuccessfull",
                    ILogManager.LogCategory.ERROR);
        }
        return isMerged;
    }

    /**
     * Same wholesale replacement as mergeFullHelpFiles, applied to the illustration directory.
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
            LogUtil.logAppMessage(context, "", "Sync",
                    "Merging full Illustration files was successfull",
                    ILogManager.LogCategory.INFO);
        } else {
            LogUtil.logAppMessage(context, "", "Sync",
                    "Merging full Illustration files was unsuccessfull",
                    ILogManager.LogCategory.ERROR);
        }


        return isMerged;
    }

    // Rebuilds the given path under the app's external files directory,
    // keeping the part that starts at "IRI".
    private String remapExternalPath(String url) {
        // Keeps everything from the last occurrence of IRI onward. Example: /old/root/IRI/NewItem
        // becomes the external files directory followed by /IRI/NewItem.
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
        LogUtil.logSyncEvent(context, null, "Sync", "Begin data backup", "",
                LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L,
                LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);

        // One timestamp is passed to every createBackup call in this run and is also used in the
        // exclusion backup name.
        long backupTime = System.currentTimeMillis(); // unique backup time id

        File upcDataBackupFile = null;
        File taskSetupBackupFile = null;
        File exclusionFile = null;

        ArrayList<String> listOfFilesToKeep = new ArrayList<String>();

        // keep the names of all backup files except the exclusion ones
        DataBackupWriter backupTracker = BackupWriterProvider
                .get(context);
        String backupDir = StorageManager.getInstance().getBackupDir();
        File backupDirectory = new File(backupDir);
        // Records the backups that exist before this run: the exclusion backup separately, all
        // others by name. deletePendingFiles later deletes only from this list, so the backups
        // created below are never part of it.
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

        // The collection and UPC databases are backed up only for non-task syncs that are
        // connected. The collection database is closed first so its copy is taken from a closed file.
        if (syncType != ISyncManager.SyncType.SYNC_TASK && connected) {

            // close the collection database before backing it up
            DatabaseManager.getInstance().closeCollectionDb();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // create backup of database file
            backupTracker.createBackup("collection_db", backupTime);
            // Only the UPC_DATA backup result is checked; a missing collection_db backup does not
            // stop the run.
            upcDataBackupFile = backupTracker.createBackup(
                    "UPC_DATA", backupTime);
            if (upcDataBackupFile == null) {
                LogUtil.logSyncEvent(context, null, "Sync", "End of data backup - FAILED",
                        "", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L,
                        LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.ERROR);
                return false;
            }

            DatabaseManager.getInstance().reCreateDictDb();

        }

        if ((syncType == ISyncManager.SyncType.SYNC_FULL || syncType == ISyncManager.SyncType.SYNC_DELTA)
                && (connected || collectionDataProcessed)) {
            // Example: with deleteExclusionFiles true the progress marks are 33 and 67, otherwise
            // 50 and 67, followed by 100 at the end.
            int progress = deleteExclusionFiles ? 33 : 50;
            sendProgressMessage(
                    4, progress,
                    ISyncManager.CurrentOperationInProgress.BACKUP.ordinal());
        }

        // TaskSetup is backed up only when dictionary or task data was processed in this run, and
        // never on a dictionary-only sync.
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

            // A failed TaskSetup backup also deletes this run's UPC_DATA backup, if one was made,
            // before the method returns false.
            if (taskSetupBackupFile == null) {
                if (upcDataBackupFile != null) {
                    upcDataBackupFile.delete();
                }
                LogUtil.logSyncEvent(context, null, "Sync", "End of data backup - FAILED",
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

        // Exclusion handling runs for every sync type except dictionary-only.
        if (syncType != ISyncManager.SyncType.SYNC_DICTIONARY) {

            // When a new exclusion database was installed, each downloaded zip whose name starts
            // with exclusion_ becomes the exclusion backup. Example: exclusion_77.zip is renamed
            // to the backup directory path followed by exclusion_, the backup time and .zip. The
            // older exclusion backup found above is deleted only after a successful rename;
            // otherwise the downloaded exclusion zips are deleted.
            if (deleteExclusionFiles) {
                File f = new File(ServerUrls.zippedFilesUrl);
                File[] files = f.listFiles();
                for (File file : files) {
                    if (file.getName().startsWith("exclusion_")) {
                        // The name is cut at the first underscore, so the prefix here is always
                        // exclusion.
                        String fileName = file.getName().substring(
                                0,
                                file.getName().indexOf("_"));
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
                // Without a new exclusion database, the downloaded exclusion zips are discarded
                // and the existing exclusion backup stays.
                deleteExclusionFiles();
            }
        }

        Log.d(TAG, "processCollectionDB");

        // Runs after the backups. A false result ends the method before deletePendingFiles, so the
        // older backups stay in place.
        boolean converted = convertDatabaseEncoding();
        if (!converted) {
            LogUtil.logSyncEvent(context, null, "Sync",
                    "Processing collection db from UTF-8 to UTF-16 has been failed", "",
                    LogUtil.TRANSMISSION_TYPE.NONE,
                    0, 0L, LogUtil.TRANSMISSION_STATUS.NONE,
                    ILogManager.LogCategory.INFO);
            return false;
        }

        // update progress
        sendProgressMessage(4, 100,
                ISyncManager.CurrentOperationInProgress.BACKUP.ordinal());

        // Reached only on success, so older backups are removed only once this run's backups
        // exist.
        deletePendingFiles(listOfFilesToKeep);
        setSyncState(SyncManager.InternalSyncState.SYNC_STATE_BACKUP_COMPLETED);
        LogUtil.logSyncEvent(context, null, "Sync", "End of data backup - SUCCESS",
                "", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L,
                LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);

        return true;
    }
	 
	 /**
	  * Empties the zipped-files directory, then downloads the packages for the sync type into it,
	  * one HttpHelper call per package, each announced with setSyncState. Task syncs fetch task,
	  * help and exclusion. Dictionary syncs fetch the dictionary. Full and delta syncs fetch
	  * dictionary, task, help and illustration, then the exclusion. A failed step records its
	  * error in syncError and skips the rest. The return value is the success of the last step
	  * attempted.
	  */
	 private boolean performDataDownload() {
	        sendProgressMessage(4, 0, ISyncManager.CurrentOperationInProgress.DOWNLOAD.ordinal());
	        String zippedFileDownloadPath = ServerUrls.zippedFilesUrl;
	        zippedFileDownloadPath = zippedFileDownloadPath + "/";
	        Log.i("SyncHandlerThread", "!!!!!!!!!!!!!! ZippedDownloadPath = " + zippedFileDownloadPath);
	        File extZipFiles = new File(zippedFileDownloadPath);
	        boolean downloadstatus = true;
	        File[] files = extZipFiles.listFiles();
	        // listFiles returns null when the directory does not exist, which leaves nothing to
	        // delete.
	        if (files != null) {
	            for (File file : files) {
	                file.delete();
	            }
	        }
    		DownloadResult downloadResult;
    		// A failed step skips the remaining downloads; the final progress message is still sent
    		download: {
	        // Task-only sync: every timestamp argument is 0, where a delta sync passes the stored
	        // last-sync times.
	        if (syncType == ISyncManager.SyncType.SYNC_TASK) {
	    		lastPurgeTime = System.currentTimeMillis();

	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_TASKSETUP_ZIP_FILES);
	            downloadResult = networkClient.downloadTask(authInfo, authCredentials, zippedFileDownloadPath, 
	                    	0, 0, 0, 0, activeProcessor.get());
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
	        		LogUtil.logAppMessage(context, "", "Sync", "Task refresh failed! " + syncError, LogCategory.ERROR);
	    	        break download;
	            }
	    		
	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_HELP_FILES);
	            downloadResult = networkClient.downloadHelp(authInfo, authCredentials, zippedFileDownloadPath, 0, activeProcessor.get());
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
	        		LogUtil.logAppMessage(context, "", "Sync", "Full Help download failed! " + syncError, LogCategory.ERROR);
	    	        break download;
	            }
	    		
	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_EXCLUSION_ZIP_FILES);
	            downloadResult = networkClient.downloadExclusion(authCredentials, zippedFileDownloadPath, 0, activeProcessor.get());
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
	        		LogUtil.logAppMessage(context, "", "Sync", "Delta Exclusion download failed! " + syncError, LogCategory.ERROR);
	    	        break download;
	            }
	        }
	        
	        // A dictionary-only sync passes 0 as the last UPC sync time.
	        if (syncType == ISyncManager.SyncType.SYNC_DICTIONARY) {
	        	dictionaryDownloadTime = System.currentTimeMillis();

	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES);
	            downloadResult = networkClient.downloadDictionary(authInfo, authCredentials, 
	            		zippedFileDownloadPath, 0, activeProcessor.get());
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
	        		LogUtil.logAppMessage(context, "", "Sync", "Dictionary Refresh failed! " + syncError, LogCategory.ERROR);
	    	        break download;
	            }
	        }
	        
			if(syncType == ISyncManager.SyncType.SYNC_FULL || syncType == ISyncManager.SyncType.SYNC_DELTA) {
				if(syncType == ISyncManager.SyncType.SYNC_FULL) {
					Log.i("SyncHandlerThread", "######### FULL SYNC ##########");
	        		LogUtil.logAppMessage(context, "", "Sync", "Starting the full sync", LogCategory.INFO);
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES);
					dictionaryDownloadTime = System.currentTimeMillis();

					// For a full sync, the stored UPC time is sent only when HttpHelper.counter is
					// 1 or 2; any other value sends 0. Help follows the same rule below.
					if(HttpHelper.counter == 1 || HttpHelper.counter == 2){
						downloadResult = networkClient.downloadDictionary(authInfo, authCredentials, 
			            		zippedFileDownloadPath, SyncManager.getInstance(context).getLastUpcSyncTime(), activeProcessor.get());
					}else{
						downloadResult = networkClient.downloadDictionary(authInfo, authCredentials, 
		                		zippedFileDownloadPath, 0, activeProcessor.get());
					}
			            downloadstatus = downloadResult.success;
			            if (!downloadstatus) {
			            	syncError = downloadResult.error;
							LogUtil.logAppMessage(context, "", "Sync", "Full Disctionary download failed! " + syncError, LogCategory.ERROR);
							break download;
			            }

			            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_TASKSETUP_ZIP_FILES);
			    		lastPurgeTime = System.currentTimeMillis();
			            downloadResult = networkClient.downloadTask(authInfo, authCredentials, zippedFileDownloadPath, 
			                    	0, 0, 0, 0, activeProcessor.get());
			            downloadstatus = downloadResult.success;
			            if (!downloadstatus) {
			            	syncError = downloadResult.error;
							LogUtil.logAppMessage(context, "", "Sync", "Full Task download failed! " + syncError, LogCategory.ERROR);
							break download;
			            }
			    		
			            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_HELP_FILES);
			            
			            if(HttpHelper.counter == 1 || HttpHelper.counter == 2){
			            	downloadResult = networkClient.downloadHelp(authInfo, authCredentials, zippedFileDownloadPath, SyncManager.getInstance(context).getLastHelpSyncTime(),activeProcessor.get());
			            }else{
			            	downloadResult = networkClient.downloadHelp(authInfo, authCredentials, zippedFileDownloadPath, 0, activeProcessor.get());
			            }
			            
			            downloadstatus = downloadResult.success;
			            if (!downloadstatus) {
			            	syncError = downloadResult.error;
							LogUtil.logAppMessage(context, "", "Sync", "Full Help download failed! " + syncError, LogCategory.ERROR);
							break download;
			            }
			    		
			            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_ILLUSTRATION_FILES);
			            downloadResult = networkClient.downloadIllustration(authInfo, authCredentials, zippedFileDownloadPath, 0, activeProcessor.get());
			            downloadstatus = downloadResult.success;
			            if (!downloadstatus) {
			            	syncError = downloadResult.error;
							LogUtil.logAppMessage(context, "", "Sync", "Full Illustration download failed! " + syncError, LogCategory.ERROR);
							break download;
			            }
						LogUtil.logAppMessage(context, "", "Sync", "Full sync done", LogCategory.INFO);
				} else {
					Log.i("SyncHandlerThread", "######### DELTA SYNC ##########");
					LogUtil.logAppMessage(context, "", "Sync", "Starting the delta sync", LogCategory.INFO);
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES);
					dictionaryDownloadTime = System.currentTimeMillis();
		            downloadResult = networkClient.downloadDictionary(authInfo, authCredentials, 
		            		zippedFileDownloadPath, SyncManager.getInstance(context).getLastUpcSyncTime(), activeProcessor.get());
		            downloadstatus = downloadResult.success;
		            if (!downloadstatus) {
		            	syncError = downloadResult.error;
						LogUtil.logAppMessage(context, "", "Sync", "Delta ictionary download failed! " + syncError, LogCategory.ERROR);
						break download;
		            }
	    
		            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_TASKSETUP_ZIP_FILES);
		    		lastPurgeTime = System.currentTimeMillis();
		            // The delta task download sends four stored times: task, task database,
		            // processed time for this collector, and employee credentials.
		            downloadResult = networkClient.downloadTask(authInfo, authCredentials, zippedFileDownloadPath, 
		                    	SyncManager.getInstance(context).getLastTaskSyncTime(), 
		                    	SyncManager.getInstance(context).getLastTaskDbSyncTime(), 
		                    	SyncManager.getInstance(context).getLastProcTimeSyncTime(authCredentials.collectorId), 
		                    	SyncManager.getInstance(context).getLastEmployeeCredentialsTime(), activeProcessor.get());
		            downloadstatus = downloadResult.success;
		            if (!downloadstatus) {
		            	syncError = downloadResult.error;
						LogUtil.logAppMessage(context, "", "Sync", "Delta Task download failed! " + syncError, LogCategory.ERROR);
						break download;
		            }
		    		
		            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_HELP_FILES);
		            downloadResult = networkClient.downloadHelp(authInfo, authCredentials, zippedFileDownloadPath, 
		            		SyncManager.getInstance(context).getLastHelpSyncTime(), activeProcessor.get());
		            downloadstatus = downloadResult.success;
		            if (!downloadstatus) {
		            	syncError = downloadResult.error;
						LogUtil.logAppMessage(context, "", "Sync", "Delta Help download failed! " + syncError, LogCategory.ERROR);
						break download;
		            }
		    		
		            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_ILLUSTRATION_FILES);
		            downloadResult = networkClient.downloadIllustration(authInfo, authCredentials, zippedFileDownloadPath, SyncManager.getInstance(context).getLastIllustrationSyncTime(), activeProcessor.get());
		            downloadstatus = downloadResult.success;
		            if (!downloadstatus) {
		            	syncError = downloadResult.error;
						LogUtil.logAppMessage(context, "", "Sync", "Delta Illustration download failed! " + syncError, LogCategory.ERROR);
						break download;
		            }
					LogUtil.logAppMessage(context, "", "Sync", "Delta sync done", LogCategory.INFO);
				}
	    		
	            // The exclusion is fetched with the stored exclusion time, for full syncs too. A
	            // failure here still makes the method return false, although no later step remains
	            // to skip.
	            setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_EXCLUSION_ZIP_FILES);
	            downloadResult = networkClient.downloadExclusion(authCredentials, zippedFileDownloadPath, SyncManager.getInstance(context).getLastExclusionDbSyncTime(), activeProcessor.get());
	            downloadstatus = downloadResult.success;
	            if (!downloadstatus) {
	            	syncError = downloadResult.error;
					LogUtil.logAppMessage(context, "", "Sync", "Delta Exclusion download failed! " + syncError, LogCategory.ERROR);
	            }
			}
    		}

			// Sent on success and failure alike, with the EMPTY_MESSAGE operation ordinal.
			sendProgressMessage(4, 100, ISyncManager.CurrentOperationInProgress.EMPTY_MESSAGE.ordinal());

	        try {
				Thread.sleep(3000);
	        }catch (InterruptedException e) {
				e.printStackTrace();
			}

	        return downloadstatus;
	    }
	 
	 /**
	  * Runs three stages in order: network download, extraction and database load. SOTI syncs skip
	  * the network download and load archives already in the zipped-files directory. Each stage
	  * logs its begin and end, and the first failure returns false. lastSyncTimes is cleared
	  * before the download and again after the load, so createDatabasesFromDownloads only sees
	  * timestamps gathered during this run.
	  */
	 private boolean performDownload() {
		 
			boolean isSuccessful = true;
				 
				lastSyncTimes.clear();
				
				 setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_STARTED);
				 LogUtil.logSyncEvent(context, null, "Sync", "Begin data download", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
		         if (syncType != ISyncManager.SyncType.SYNC_SOTI) {
	                // Download files from server unless this is a SOTI sync
	        		isSuccessful = performDataDownload();
	        		if (!isSuccessful) {
	    				Log.i("SyncHandlerThread", "!!!!!! mIsUploadSuccessful false !!!!!");
	    				LogUtil.logSyncEvent(context, null, "Sync", "End of data download - FAILED", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.ERROR);		        
	    				return isSuccessful;
	    			}
	        		LogUtil.logSyncEvent(context, null, "Sync", "End of data download - SUCCESS", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        

	            }
		         
		         LogUtil.logSyncEvent(context, null, "Sync", "Begin extraction of data", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
		

			 isSuccessful = unzipDownloadedFiles();
				
			 if (!isSuccessful) {
				Log.i("SyncHandlerThread", "!!!!!! mIsUploadSuccessful false after unzipDownloadedFiles !!!!!");
				LogUtil.logSyncEvent(context, null, "Sync", "End of extraction of data - FAILED", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.ERROR);		        
						return isSuccessful;
			 }

			 LogUtil.logSyncEvent(context, null, "Sync", "End of extraction of data - SUCCESS", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
			        	
		
			        
		LogUtil.logSyncEvent(context, null, "Sync", "Begin data load to database", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
			 
		// Create all the databases using the downloaded files
	    isSuccessful = createDatabasesFromDownloads();
	    lastSyncTimes.clear();
	    if (!isSuccessful) {
	    	LogUtil.logSyncEvent(context, null, "Sync", "End of data load to database - FAILED", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.ERROR);		        
	        return isSuccessful;
	    }

        LogUtil.logSyncEvent(context, null, "Sync", "End of data load to database - SUCCESS", "", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, LogCategory.INFO);		        
						        
	    setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_FINSHED);
			
			return isSuccessful;
		}
	 
	 /**
	  * Asks HttpHelper for messages newer than the stored last message sync time. Any exception or
	  * error, including Throwables that are not Exceptions, becomes false.
	  */
	 private boolean downloadUserMessages() {
			Log.d("SyncHandlerThread", "performDownloadUserMessages");

		    long lastMessageSyncTime;
		    
			try {
				lastMessageSyncTime = SyncManager.getInstance(context).getLastUserMessagesSyncTime();

				Log.d("SyncHandlerThread", "lastMessageSyncTime: " + lastMessageSyncTime);
				
				DownloadResult downloadResult = networkClient.getUserMessageDetails(authCredentials, 
						HttpConfig.messagesUrl, lastMessageSyncTime, activeProcessor.get());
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
	  * Builds the image-log CSV for one task type from the collection table new_item_images_log
	  * and returns its path, or null when there is nothing to send. tableName selects the task
	  * type (ITEMSEND or CUSTOM), isProActive picks the proactive variant of CUSTOM, and
	  * lastSyncStartTime is passed as the time bound. A missing database file, a missing table or
	  * any exception also gives null.
	  */
	 private String getPendingTransmission(String tableName, boolean isProActive){
		 String fileToUpload = null;
		 SQLiteDatabase db = null;
		 
		 File file = new File(CollectionDb.collectionDbPath);
		 if(!file.exists())
			 return null;
		 
		 try {
				db = DatabaseManager.getInstance().getCollectionDb();
	            if (db == null) {
		                Log.e("SyncHandlerThread", "Error failed to open collection DB");
		            }
		            String currentTable = null;
		            ArrayList<String> tables = getAllTableNames(db);
		            // getAllTableNames returns null when listing the tables failed.
		            if(tables== null)
		            	return null;
		            
		            for (int i = 0; i < tables.size(); i++) {
		    			currentTable = tables.get(i);
		    			// Only this one table is converted; every other table is skipped, and the
		    			// loop stops once it is found.
		    			if(!currentTable.equalsIgnoreCase("new_item_images_log"))
		    				continue;
		    			SqliteToCsvConverter sqliteToCsvConverter = new SqliteToCsvConverter(context);
		    			
		    			fileToUpload = sqliteToCsvConverter.convertTable(db, currentTable, null, lastSyncStartTime, false, tableName,isProActive);
		    			break;
		    		}
		            if(fileToUpload== null){
	            		Log.d("SyncHandlerThread", "Nothing to transmit from table = "+ currentTable);
	            		LogUtil.logAppMessage(context, "", "Sync", "Nothing to transmit from table = " + currentTable, LogCategory.INFO);
	            	}
		 }catch (Exception e) { }
		 
		 return fileToUpload;
	 }
	 
	 /**
	  * Loads every image row into the three group maps. It first sends any pending image-log CSV
	  * for ITEMSEND, CUSTOM and proactive tasks, then uploads the groups map by map through
	  * uploadImages. The first failed upload returns false at once. Once all groups succeed, it
	  * deletes the NewItem, Custom and Proactive image folders under IRI in external storage and
	  * clears itemsByIriUpc and completedImages.
	  */
	 private boolean uploadPendingImages() {
			Cursor allItems = TaskManager.getInstance().getItemsCursor(context);
			loadItemsFromCursor(allItems);
			
			HashMap<String, Object> imageIds = new HashMap<String, Object>();
			
			String fileToUpload;
			boolean isUploadSuccessful = true;
			
			
			/***********************************************************************************/
			fileToUpload = getPendingTransmission("ITEMSEND", false);
	    	 // A missing CSV leaves isUploadSuccessful unchanged, so only an actual failed upload
	    	 // stops the method.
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
	    		 // The proactive log is sent with the task type Proactive, the CUSTOM log with
	    		 // CUSTOM and the new-item log with newitem; uploadImages uses the same names.
	    		 isUploadSuccessful = uploadLogFile(fileToUpload, "Proactive");
	    	 }
	    	 
			if(!isUploadSuccessful){
	    		 return false;
	    	 }
	    	 
			/***********************************************************************************/	    	 

			for (Map.Entry<Object, ArrayList<ShelfItemDetail>> e : itemsByIriUpc.entrySet()) {
				ArrayList<ShelfItemDetail> itemsToUpload = new ArrayList<ShelfItemDetail>();
				
				// The map size goes in as sizeupload, which uploadImages uses to detect the last,
				// possibly partial, batch of groups.
				if (!uploadImages(e.getValue(), itemsByIriUpc.size())) {
					networkClient.notifyProcessingStep(4, 100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
					return false;
				}
			}

			// The counters restart for this map, so the batch arithmetic in uploadImages counts
			// only this map's groups; successCount keeps growing across maps.
			attemptCount = 0;
			failedCount = 0;
			for (Map.Entry<Object, ArrayList<ShelfItemDetail>> e : completedImages.entrySet()) {
				ArrayList<ShelfItemDetail> itemsToUpload = new ArrayList<ShelfItemDetail>();
				
				if (!uploadImages(e.getValue(), completedImages.size())) {
					networkClient.notifyProcessingStep(4, 100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
					return false;
				}
			}

			attemptCount = 0;
			failedCount = 0;
			for (Map.Entry<Object, ArrayList<ShelfItemDetail>> e : completedDownloads.entrySet()) {
				ArrayList<ShelfItemDetail> itemsToUpload = new ArrayList<ShelfItemDetail>();
				
				if (!uploadImages(e.getValue(), completedDownloads.size())) {
					networkClient.notifyProcessingStep(4, 100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
					return false;
				}
			}
			
			// Completed the upload, delete the files from sd card
				try {
	        		// Failures while deleting the folders are swallowed, and the upload still
	        		// counts as complete.
	        		TaskDataSource dbConn = TaskManager.getInstance();
	        		File file = null;
	        		
	        		// The folder paths are rebuilt from the external files directory rather than
	        		// taken from the image rows.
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

			networkClient.notifyProcessingStep(4, 100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images completed.");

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
			// Last link of the fallback chain started by pingProductionServer; its result is the
			// final answer of the internet check. Each attempt is also written through FileLogger.
			Log.d("SyncHandlerThread", "performPingToBackupServer");
			
			DownloadResult response = null;
			FileLogger fileLogger = new FileLogger();
			fileLogger.writeLog("performPingToBackupServer called");
			
				response = networkClient.checkInternetConnectivity(authCredentials, "https://www.bing.com/", activeProcessor.get());
				
				if(!  response.success) {
					fileLogger.writeLog("performPingToBackupServer fail");
					return false;
				}
				fileLogger.writeLog("performPingToBackupServer success");
				return true;
		}
		
		/**
		 * Picks the host by week. From the switch week on, and only in the "prod" environment, the
		 * shared HttpConfig.baseUrl is repointed before the ping. After the switch week in any
		 * other environment, no ping is sent. Before the switch week the secondary host is pinged
		 * and baseUrl is left unchanged.
		 */
		private boolean pingProductionServer() {
			// Every branch leaves either a DownloadResult or null in response, and null takes the
			// same fallback path as a failed ping.
			Log.d("SyncHandlerThread", "performPingToServer");
			
			DownloadResult response = null;
			FileLogger fileLogger = new FileLogger();
			boolean testResult = true;
			fileLogger.writeLog("performPingToServer called ");
			
			try {
				// The current week comes from WeekCalendar.countWeeks for today and is compared
				// with the activation week from the configuration. Example: activation week 2300
				// and current week 2301 in environment prod repoint baseUrl and ping it; the same
				// weeks in another environment send no ping at all.
				int currentWeek = WeekCalendar.countWeeks(Calendar.getInstance());
				if(currentWeek>= CollectionConfigManager.getInstance(context).getProductionUrlActivationWeek()){
					if(CollectionConfigManager.getInstance(context).getEnvironment().contentEquals("prod")){
						// The system property "collection.server" points the sync at another server (the stub).
						HttpConfig.baseUrl = System.getProperty("collection.server", "https://sync-primary.example/deviceSYNC/");
						// Runs right after the assignment. The ping below uses the new baseUrl,
						// and so does every later request in this process that reads
						// HttpConfig.baseUrl.
						HttpConfig.initialize();
						response = networkClient.checkInternetConnectivity(authCredentials, HttpConfig.baseUrl, activeProcessor.get());
					}
					
					Log.d("SyncHandlerThread", "New Production URL is: "+ HttpConfig.baseUrl);
				}else{
					response = networkClient.checkInternetConnectivity(authCredentials, System.getProperty("collection.server", "https://sync-secondary.example/deviceSYNC/"), activeProcessor.get());
				}
				
			} catch (Exception e) {
				// Exceptions are only printed, so a configuration or network exception ends up on
				// the fallback path.
				e.printStackTrace();
			}
			
				// No ping result counts as a failed ping
				if(response == null || !  response.success) {
					// On failure the answer comes from the fallback chain, pingGoogleServer and
					// from there pingBackupServer, so the check passes if any of the three hosts
					// answers.
					testResult = pingGoogleServer();
					fileLogger.writeLog("performPingToServer fail");
					return testResult;
				}
				fileLogger.writeLog("performPingToServer success");
				return true;
				
		}
		
		/**
		 * Middle link of the fallback chain: pings a public search site and, on failure, returns
		 * the result of pingBackupServer.
		 */
		private boolean pingGoogleServer() {
			Log.d("SyncHandlerThread", "performPingToServer");
			
			DownloadResult response = null;
			FileLogger fileLogger = new FileLogger();
			boolean testResult = true;
			fileLogger.writeLog("performPingToServer called ");
			
				response = networkClient.checkInternetConnectivity(authCredentials, "https://www.google.com/", activeProcessor.get());
				
				if(!  response.success) {
					testResult = pingBackupServer();
					fileLogger.writeLog("performPingToServer fail");
					return testResult;
				}
				fileLogger.writeLog("performPingToServer success");
				return true;
				
		}

	/**
	 * Writes one CSV export per collection table that has a suffix in pendingParams, using
	 * lastSyncStartTime as the time bound; tables without a suffix are skipped. Returns true when
	 * the table list was read, even if some tables produced no file. Returns false on an
	 * SQLException, and true with a warning when the collection database file does not exist.
	 */
	private boolean exportTablesToCsv() {
		boolean success = false;
		File dbFile = new File(CollectionDb.collectionDbPath);
		if (dbFile.exists()) {
			SQLiteDatabase db = null;
			try {
				db = DatabaseManager.getInstance().getCollectionDb();
				if (db == null) {
					Log.e(TAG,
							"Error failed to open collection DB");

				}
				ArrayList<String> tables = getAllTableNames(db);
				if (tables != null) {
					success = true;
					for (int i = 0; i < tables.size(); i++) {
						String tableName = tables.get(i);
						// This if has no braces, so it guards only the debug log on the next line;
						// the conversion below runs for every table.
						if(tableName.contentEquals("timetracking_notification"))
						Log.d(TAG, "Table Name 4444= " + tableName);
						String fileSuffix = getSuffixFor(tableName);
						if (fileSuffix != null) {
							Log.d(TAG, "Table Name = " + tableName);
							SqliteToCsvConverter converter = new SqliteToCsvConverter(context);
							String result;
							// Timesheet tables get true as the fifth argument. Example:
							// Time_Tracking_Timesheet maps to tt.timesheet., which contains the
							// looked-up value, while TIME_ACTUAL maps to timeAct. and takes the
							// false branch.
							if (fileSuffix.contains(pendingParams
									.get("Time_Tracking_Timesheet"))
									|| fileSuffix.contains(pendingParams
											.get("manual_timesheet"))) {
								result = converter.convertTable(db, tableName,
										fileSuffix, lastSyncStartTime, true,
										null, false);

							} else {
								result = converter.convertTable(db, tableName,
										fileSuffix, lastSyncStartTime, false,
										null, false);
							}

							// A null result means the converter found nothing to export for that
							// table. It is logged and does not fail the export.
							if (result == null) {
								Log.d(TAG,
										"Nothing to transmit from table = "
												+ tableName);
								LogUtil.logAppMessage(
										context,
										"",
										"Sync",
										"Nothing to transmit from table = "
												+ tableName,
										ILogManager.LogCategory.INFO);
							}
						}
					}
				}
			} catch (SQLException e) {

				Log.e(TAG, "Error in handling");
				LogUtil.logAppMessage(
						context,
						"",
						"Sync",
						"Exception while performing Sqlite to csv conversion : "
								+ e.getMessage(),
						ILogManager.LogCategory.ERROR);
				e.printStackTrace();
				success = false;
			}
		} else {
			success = true;
			LogUtil.logAppMessage(context, "", "Sync",
					"Db doesn't exist. User might not have performed collection so far",
					ILogManager.LogCategory.WARNING);
		}
		return success;
	}

	/**
	 * Exports the collection tables to CSV and, only if that succeeds, uploads the upload
	 * directory in one call. The FILES_CREATED state is announced even when the export failed.
	 * Returns false if either step fails, and run() then stops before the image upload.
	 */
	private boolean performDataUpload() {

		// set sync state to indicate the start of the upload procedure
		sendProgressMessage(
				4,
				0,
				ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal());

		setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_STARTED);

		// create the CSV files from the database
		setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_CSV_CREATION_IN_PROGRESS);

		LogUtil.logSyncEvent(context, null, "Sync", "Begin data unload", "",
				TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
				INFO);

		boolean success = exportTablesToCsv();

		setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_FILES_CREATED);

		if (!success) {
			LogUtil.logSyncEvent(context, null, "Sync", "End of data unload - FAILURE", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					ERROR);
		} else {
			LogUtil.logSyncEvent(context, null, "Sync", "End of data unload - SUCCESS",
					"", TRANSMISSION_TYPE.NONE, 0, 0L,
					TRANSMISSION_STATUS.NONE, INFO);
			// set sync state to indicate the beginning of CSV file transmission
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_CSV_FILES_IN_PROGRESS);
			LogUtil.logSyncEvent(context, null, "Sync", "Begin data upload", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					INFO);

			success = performFileUpload();
		}

		// log the outcome of CSV file transmission
		if (success) {
			LogUtil.logSyncEvent(context, null, "Sync", "End of data upload - SUCCESS",
					"", TRANSMISSION_TYPE.NONE, 0, 0L,
					TRANSMISSION_STATUS.NONE, INFO);
		} else {
			LogUtil.logSyncEvent(context, null, "Sync", "End of data upload - FAILED", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					ERROR);
		}

		return success;
	}

	/**
	 * Resets cachedItems to an empty ordered map, runs uploadPendingImages and logs one of three
	 * outcomes: full success, success with images missing from storage (cachedItems non-empty), or
	 * failure. The return value reflects only uploadPendingImages; run() checks cachedItems
	 * separately and fails the sync when it holds items.
	 */
	private boolean performImageUpload() {

		cachedItems = new LinkedHashMap<Long, ShelfItemDetail>();

		setSyncState(SyncManager.InternalSyncState.SYNC_STATE_IMAGE_UPLOAD_STARTED);
		LogUtil.logSyncEvent(context, null, "Sync", "Image upload Started", "",
				TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
				INFO_BOLD);

		boolean result = uploadPendingImages();
		if (result) {
			if (cachedItems == null || cachedItems.size() == 0) {
				LogUtil.logSyncEvent(context, null, "Sync",
						"Image upload completed successfully", "",
						TRANSMISSION_TYPE.NONE, 0, 0L,
						TRANSMISSION_STATUS.NONE, SUCCESS_BOLD);
			} else {
				LogUtil.logSyncEvent(context, null, "Sync",
						"Image upload failed for SD card images", "",
						TRANSMISSION_TYPE.NONE, 0, 0L,
						TRANSMISSION_STATUS.NONE, FAILURE_BOLD);
			}
		} else {
			LogUtil.logSyncEvent(context, null, "Sync", "Image upload failed", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					FAILURE_BOLD);
		}

		return result;
	}

	/**
	 * Sends the whole upload directory through HttpHelper in a single call and returns its success
	 * flag.
	 */
	private boolean performFileUpload() {
		boolean success = networkClient.upload(authCredentials,
				ServerUrls.uploadUrl, activeProcessor.get()).success;

		if (!success) {
			return false;
		}
		return true;
	}

	/**
	 * Wrapper that logs and adds a second catch around downloadUserMessages. The inner method
	 * already catches everything, so the result is simply its return value.
	 */
	private boolean downloadUserMessages2() {
		boolean success = false;
		try {
			Log.d(TAG, "performUserMessagesDownload");

			success = downloadUserMessages();

		} catch (Exception e) {
			Log.i(TAG,
					"Exception while performUserMessagesDownload. Exception :"
							+ e.getMessage());
			success = false;
		}

		catch (Throwable e) {
			Log.i(TAG,
					"Error while performUserMessagesDownload. Error :"
							+ e.getMessage());
			success = false;
		}
		return success;
	}

	/**
	 * Announces the check, runs the three-host ping chain starting at pingProductionServer, and
	 * logs the outcome with a Wi-Fi or mobile signal-strength line. Any Throwable during the check
	 * is swallowed and the result is then true, so an exception lets the sync continue as if
	 * connected.
	 */
	private boolean checkInternetConnectivity() {
		Log.d(TAG, "performWifiConnectivityCheck");

		// update progress bar to indicate WIFI connectivity test
		sendProgressMessage(
				4,
				0,
				ISyncManager.CurrentOperationInProgress.WIFI_CONNECTIVITY_CHECK
						.ordinal());

		boolean internetAvailable = true;
		String signalMsg;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_WIFI_CONNECTIVITY_CHECK_STARTED);

			LogUtil.logSyncEvent(context, null, "Sync", "Begin Internet connectivity check", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					INFO);

			internetAvailable = pingProductionServer();

			Log.d(TAG, "Internet Connectivity Status: "
					+ internetAvailable);

			// Signal strength is only queried after a successful ping; on failure the line reads
			// Not Applicable.
			if (internetAvailable) {
				if (DeviceUtil.isWifiConnected(context)) {
					signalMsg = "Wi-Fi Signal Strength: " + NetworkUtils.getWifiSignalStrength(context);
				} else {
					signalMsg = "Mobile Signal Strength: " + NetworkUtils.getMobileSignalStrength(context);
				}
			}
			else {
				if (DeviceUtil.isWifiConnected(context)) {
					signalMsg = "Wi-Fi Signal Strength: Not Applicable";
				} else {
					signalMsg = "Mobile Signal Strength: Not Applicable";
				}
			}


			if (internetAvailable) {
				LogUtil.logSyncEvent(context, null, "Sync",
						stringBuilder.append("Internet connectivity check - SUCCESS").append("\n")
						.append(signalMsg)
						.append("\n")
						.append("Internet Connectivity: Available").toString(),
						"", TRANSMISSION_TYPE.NONE, 0, 0L,
						TRANSMISSION_STATUS.NONE, INFO);
			} else {
				LogUtil.logSyncEvent(context, null, "Sync",
						stringBuilder.append("Internet connectivity check - FAILED").append("\n")
						.append(signalMsg)
						.append("\n")
						.append("Internet Connectivity: Not Available").toString(),
						"", TRANSMISSION_TYPE.NONE, 0, 0L,
						TRANSMISSION_STATUS.NONE, ERROR);
			}


		} catch (Throwable e) {
			internetAvailable = true;
		}
		return internetAvailable;
	}

	/**
	 * Posts message id messageId with progress in arg1 to the current handler. In this class id 1
	 * carries an InternalSyncState ordinal from setSyncState and id 2 a SyncError ordinal. Nothing
	 * is sent once the weak reference has been cleared.
	 */
	private void sendMessage(int messageId, int progress) {

		// pass message to the sync handler
		SyncHandler processor = activeProcessor.get();
		if (processor != null) {
			Message msg = processor.obtainMessage(messageId);
			msg.arg1 = progress;
			msg.sendToTarget();
		}

	}

	/**
	 * Static counterpart of sendMessage that also attaches obj. run() uses it with id 5 and a text
	 * when falling back to the data connection.
	 */
	public static void sendMessageWithObject(int messageId, int progress,
			Object obj) {

		// pass message to the sync handler
		SyncHandler processor = activeProcessor.get();
		if (processor != null) {
			Message msg = processor.obtainMessage(messageId);
			msg.arg1 = progress;
			msg.obj = obj;
			msg.sendToTarget();
		}

	}

	/**
	 * True when the directory holds at least one entry; subdirectories count as entries too.
	 */
	private boolean hasFiles(String path) {
		int fileCount = 0;
		File temp = new File(path);
		File[] files = temp.listFiles();
		fileCount = files.length;
		return fileCount > 0;
	}

	/**
	 * Progress message: arg1 is a percentage (unzipDownloadedFiles also sends 101) and arg2 the
	 * ordinal of the operation in progress. Every progress call in this class uses message id 4.
	 */
	private void sendProgressMessage(int messageId, int progress, int  currentOperation) {

		// pass message to the sync handler
		SyncHandler processor = activeProcessor.get();
		if (processor != null) {
			Message msg = processor.obtainMessage(messageId);
			msg.arg1 = progress;
			msg.arg2 = currentOperation;
			msg.sendToTarget();
		}

	}

	/**
	 * Rebuilds the table dictionary_outlet_attribute_count in the dictionary database from the
	 * task setup database. It then stores the device count of each outlet attribute, flags rows
	 * where that count differs from Attrib_count, and returns a cursor over the flagged rows. The
	 * caller owns the returned cursor and must close it. Progress is reported at 0, 25, 60 and 100
	 * percent.
	 */
	private Cursor calculateMismatch() {

		Log.d(TAG, "calculateMismatch");

		String selectSQL;
		ArrayList<String> taskTables = new ArrayList<>();
		ArrayList<String> dictTables = new ArrayList<>();
		HashMap<String, String> hash = new HashMap<>();
		SQLiteDatabase db = null;
		db = DatabaseManager.getInstance().getDictDb();

		sendProgressMessage(4, 0, ISyncManager.CurrentOperationInProgress.DATA_ANALYSIS.ordinal());

		// Counts UPCDATA rows per attribute value for each of the eight outlet columns (only
		// attribute values above 1), tags each count with its outlet letter, and joins the counts
		// to the stored rows on outlet and attribute. The WHERE test on the joined column also
		// drops rows without a match, because NULL <> 1 is not true in SQL, so the outer join
		// keeps only matched rows.
		selectSQL = "select * from ( dictionary_outlet_attribute_count AS A ) LEFT OUTER JOIN ("
				+ "select 'G' AS Outlet_Type,Grocery_Outlet_Attribute AS Outlet_Attribute, count(Grocery_Outlet_Attribute) AS count from UPCDATA GROUP BY Grocery_Outlet_Attribute HAVING Grocery_Outlet_Attribute > 1 UNION "
				+ "select 'M' AS Outlet_Type,Mass_Outlet_Attribute AS Outlet_Attribute, count(Mass_Outlet_Attribute) AS count from UPCDATA GROUP BY Mass_Outlet_Attribute HAVING Mass_Outlet_Attribute > 1 UNION "
				+ "select 'D' AS Outlet_Type,Drug_Outlet_Attribute AS Outlet_Attribute, count(Drug_Outlet_Attribute) AS count from UPCDATA GROUP BY Drug_Outlet_Attribute HAVING Drug_Outlet_Attribute > 1 UNION "
				+ "select 'C' AS Outlet_Type,Conv_Outlet_Attribute AS Outlet_Attribute, count(Conv_Outlet_Attribute) AS count from UPCDATA GROUP BY Conv_Outlet_Attribute HAVING Conv_Outlet_Attribute > 1 UNION "
				+ "select 'B' AS Outlet_Type,Club_Outlet_Attribute AS Outlet_Attribute, count(Club_Outlet_Attribute) AS count from UPCDATA GROUP BY Club_Outlet_Attribute HAVING Club_Outlet_Attribute > 1 UNION "
				+ "select 'L' AS Outlet_Type,Liquor_Outlet_Attribute AS Outlet_Attribute, count(Liquor_Outlet_Attribute) AS count from UPCDATA GROUP BY Liquor_Outlet_Attribute HAVING Liquor_Outlet_Attribute > 1 UNION "
				+ "select 'W' AS Outlet_Type,Walmart_Outlet_Attribute AS Outlet_Attribute, count(Walmart_Outlet_Attribute) AS count from UPCDATA GROUP BY Walmart_Outlet_Attribute HAVING Walmart_Outlet_Attribute > 1 UNION "
				+ "select 'Do' AS Outlet_Type,Dollar_Outlet_Attribute AS Outlet_Attribute, count(Dollar_Outlet_Attribute) AS count from UPCDATA GROUP BY Dollar_Outlet_Attribute HAVING Dollar_Outlet_Attribute > 1"
				+ ") AS B ON B.Outlet_Type = A.Outlet AND B.Outlet_Attribute=A.Attribute WHERE B.Outlet_Attribute <>  1";

		// Opens separate handles on the task setup and dictionary files for the copy. They are
		// closed before the counting query runs on the handle from DatabaseManager.
		SQLiteDatabase taskDb = SQLiteDatabase.openDatabase(
				TaskSetupContract.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

		SQLiteDatabase dictDb = SQLiteDatabase.openDatabase(
				DictionaryContract.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

		taskTables = DbUtils.listTableNames(taskDb);
		dictTables = DbUtils.listTableNames(dictDb);

		sendProgressMessage(4, 25, ISyncManager.CurrentOperationInProgress.DATA_ANALYSIS.ordinal());

		// Existing table: all rows are deleted while the schema, including any Available_Count and
		// Count_Mismatch columns added earlier, is kept, and the task setup rows are copied in.
		// Rows whose source lacks those two columns start at their default 0, so the flags are
		// recomputed on each call.
		if (DbUtils.containsIgnoreCase(dictTables,
				"dictionary_outlet_attribute_count")) {
			String sql = "DELETE from "
					+ "dictionary_outlet_attribute_count";
			dictDb.execSQL(sql);
			Cursor cursor = null;

			sql = "PRAGMA table_info(["
					+ "dictionary_outlet_attribute_count"
					+ "])";

			try {
				cursor = taskDb.rawQuery(sql, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String srcCol = cursor.getString(1);
						String srcType = cursor.getString(2);

						if (srcType.contains("(")) {
							srcType = srcType.substring(0,
									srcType.lastIndexOf("("));
						}
						hash.put(srcCol, srcType);
					} while (cursor.moveToNext());
				}
			} catch (SQLException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
                    cursor = null;
				}
			}

			copyTableBetweenDatabases(
					"dictionary_outlet_attribute_count",
					taskDb, dictDb, hash);

		}
		else
		{
			// Missing table: a CREATE TABLE is assembled from the task setup column list, each
			// column written as [name] type, the trailing comma is removed, and the rows are then
			// copied.
			Cursor cursor = null;

			String sql = "PRAGMA table_info(["
					+ "dictionary_outlet_attribute_count"
					+ "])";

			String createSql = "CREATE TABLE IF NOT EXISTS "
					+ "dictionary_outlet_attribute_count"
					+ "(";

			try {
				cursor = taskDb.rawQuery(sql, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						createSql = createSql + "[" + cursor.getString(1) + "] ";
						createSql = createSql + cursor.getString(2) + ",";

						// Adding column name, type to create table
						// in DictDb
						String srcCol = cursor.getString(1);
						String srcType = cursor.getString(2);
						if (srcType.contains("(")) {
							srcType = srcType.substring(0,
									srcType.lastIndexOf("("));
						}
						hash.put(srcCol, srcType);
					} while (cursor.moveToNext());
				}
				if (createSql.endsWith(",")) {
					createSql = createSql.substring(0, createSql.length() - 1);
				}

				createSql = createSql + ")";

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			try {
				dictDb.execSQL(createSql);
				copyTableBetweenDatabases(
						"dictionary_outlet_attribute_count",
						taskDb, dictDb, hash);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		taskDb.close();
		dictDb.close();

		sendProgressMessage(4, 60, ISyncManager.CurrentOperationInProgress.DATA_ANALYSIS.ordinal());

		// The two result columns are added on first use with default 0; columnExists keeps the
		// ALTER from running a second time.
		try {
			if (!DatabaseManager.columnExists(db,
					"dictionary_outlet_attribute_count",
					"Available_Count")) {
				Log.d(TAG, "COLUMN DOESNT EXISTS: Available_Count");
				db.execSQL("ALTER TABLE dictionary_outlet_attribute_count ADD Available_Count INTEGER DEFAULT 0");
			}

			if (!DatabaseManager.columnExists(db,
					"dictionary_outlet_attribute_count",
					"Count_Mismatch")) {
				Log.d(TAG, "COLUMN DOESNT EXISTS: Count_Mismatch");
				db.execSQL("ALTER TABLE dictionary_outlet_attribute_count ADD Count_Mismatch INTEGER DEFAULT 0");
			}

			Cursor cursor = db.rawQuery(selectSQL, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int index1 = cursor.getColumnIndex("count");
						int index2 = cursor
								.getColumnIndex("Available_Count");
						int index3 = cursor.getColumnIndex("Outlet_Type");
						int index4 = cursor.getColumnIndex("Outlet_Attribute");
						int index5 = cursor
								.getColumnIndex("Attrib_count");
						// availableCount is the device count from UPCDATA and attribCount the
						// stored Attrib_count; updateDictionaryOutletCount compares them as
						// strings.
						String availableCount = cursor.getString(index1);
						String availableCount2 = cursor.getString(index2);
						String outlet = cursor.getString(index3);
						String attribute = cursor.getString(index4);
						String attribCount = cursor.getString(index5);
						// The WHERE clause addresses the stored row by the outlet letter and
						// attribute value taken from the join result.
						String selection = "Outlet='"
								+ outlet
								+ "' AND Attribute='"
								+ attribute + "'";

						String primaryKey = outlet + "|" + attribute;
						updateDictionaryOutletCount(availableCount,
								availableCount2, attribCount, primaryKey,
								selection);

					} while (cursor.moveToNext());

				}
				cursor.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The flags set above are read back through the same handle, and the returned cursor stays
		// open for the caller.
		selectSQL = "select * from ( dictionary_outlet_attribute_count ) where Count_Mismatch=1";

		Cursor c = db.rawQuery(selectSQL, null);

		Log.d(TAG, "Mismatch count is: " + c.getCount());

		sendProgressMessage(4, 100, ISyncManager.CurrentOperationInProgress.DATA_ANALYSIS.ordinal());
		return c;

	}

    /**
     * When the device collection database is UTF-8 encoded and a prepared temp database exists,
     * copies every table into the temp database and swaps it in as the collection database.
     */
    private boolean convertDatabaseEncoding() {
        String encode = null;
        collectionDatabase = DatabaseManager.getInstance().getCollectionDb();
        Cursor cursor = null;
        File localDb = null;
        try {
            cursor = collectionDatabase.rawQuery("PRAGMA encoding", null);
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
        // The temp database is the target. Every collection table is copied into it, tables it
        // lacks are created from the collection schema, and tables whose copy fails are dropped.
        // The files are then swapped so the temp database becomes the collection database. The
        // method returns true on every path, including failures inside the copy.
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

                // collectionDatabase is replaced here with a new read-write handle on the collection file.
                // The copy loop reads through this handle, and it is closed before the file is
                // renamed.
                currentHashMapKeyList = DbUtils.listTableNames(collectionDatabase = SQLiteDatabase.openDatabase(CollectionDb.collectionDbPath, null, SQLiteDatabase.OPEN_READWRITE));
                try{
                    // The temp table list is taken before the CREATE TABLE IF NOT EXISTS
                    // statements below. Tables created here are therefore never in the later drop
                    // list and survive even if the collection database lacks them.
                    tempHashMapKeyList = DbUtils.listTableNames(database);

                    // Makes sure these fixed tables exist in the temp database; IF NOT EXISTS
                    // leaves an existing table and its rows untouched.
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

                // Example: a collection table present in both databases has its rows appended to
                // the temp copy and is removed from the temp list, while a table found only in the
                // collection database is first created in the temp database. Tables still in the
                // temp list afterwards exist only in the temp database and are dropped before the
                // swap.
                for (String tableName : currentHashMapKeyList) {
                    boolean containsOldtable = DbUtils.containsIgnoreCase(tempHashMapKeyList, tableName);
                    HashMap<String, String> tableHashMap = new HashMap<String, String>();
                    if (containsOldtable) {
                        Log.i("SyncHandlerThread","Table exisits");
                        String pragmaTable = "PRAGMA table_info(["+tableName+"])";
                        Cursor currentCursor = null;
                        try{
                            currentCursor = collectionDatabase.rawQuery(pragmaTable, null);
                            String  columnName, columnType;
                            if (currentCursor != null){
                                if (currentCursor.moveToFirst()){
                                    do{
                                        columnName = currentCursor.getString(1);
                                        columnType = currentCursor.getString(2);
                                        if (columnType.contains("(")){
                                            // Declared types are trimmed at the last (, so
                                            // VARCHAR(20) is looked up as VARCHAR by
                                            // buildContentValues.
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
                        // On a failed copy the table is dropped from the temp database, so the
                        // swapped-in database will not have it.
                        if (!copyTableWithConversion(tableName, collectionDatabase ,tableHashMap)){
                            LogUtil.logAppMessage(context, "","Sync", "Copying of data from UTF-18 to UTF-16 is failed and dropping the table from UTF 16 Db:"+ tableName, ILogManager.LogCategory.ERROR);
                            database.execSQL("DROP TABLE " + tableName);
                        }
                        tempHashMapKeyList.remove(tableName);
                    }else{
                        Log.i("SyncHandlerThread","Table not exisits");
                        String pragmaTable = "PRAGMA table_info(["+tableName+"])";
                        String createTableQuery = "CREATE TABLE IF NOT EXISTS " + tableName + "(";
                        Cursor currentCursor = null;

                        String columnName, columnType;
                        try{
                            currentCursor = collectionDatabase.rawQuery(pragmaTable, null);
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
                            if (!copyTableWithConversion(tableName, collectionDatabase, tableHashMap)){
                                LogUtil.logAppMessage(context, "","Sync", "Copying of data from UTF-18 to UTF-16 is failed :"+ tableName, ILogManager.LogCategory.ERROR);
                                database.execSQL("DROP TABLE " + tableName);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    collectionDatabase.close();
                    Log.i("SyncHandlerThread","Renaming exisiting collection db of the device to collectionDbTemp");
                    File tempDB = new File(CollectionDb.collectionDbPath);
                    // The original collection file is moved aside to collectionDbTempDir before
                    // the temp file takes its path.
                    tempDB.renameTo(new File(CollectionDb.collectionDbTempDir));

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
                    tempDB.renameTo(new File(CollectionDb.collectionDbPath));
                    // Closes the collection handle held by DatabaseManager, which was opened on
                    // the file that has since been moved aside.
                    DatabaseManager.getInstance().closeCollectionDb();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                // Cleanup when no temp handle was obtained: the temp database and its journal are
                // deleted, and the collection database is left as it is.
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
        // Only the first plain file whose lower-cased name starts with task.db is handled; the
        // method returns from inside the loop on that file.
        File sourceFolder = new File(ServerUrls.taskSetupUrl);
        File taskSetUpFiles[] = sourceFolder.listFiles();
        String dbName;
        // Cleared up front so that processServerTaskDb never walks a list left from an earlier
        // run.
        tableNames.clear();
        for (File dbFile : taskSetUpFiles) {
            if (!dbFile.isDirectory()){
                if (dbFile.getName().toLowerCase().startsWith("task.db".toLowerCase())) {
                    try {
                        dbName = dbFile.getAbsolutePath();
                        SQLiteDatabase remoteDb = SQLiteDatabase.openDatabase(dbName, null,SQLiteDatabase.OPEN_READWRITE);
                        if (remoteDb != null){
                            // Adds Vendor_Id to EMPLOYEE in the server copy before it is attached
                            // or moved, so every later copy of EMPLOYEE carries that column.
                            if (DatabaseManager.tableExists(remoteDb, "EMPLOYEE")) {
                                if (!DatabaseManager.columnExists(remoteDb, "EMPLOYEE", "Vendor_Id")) {
                                    String cmd="ALTER TABLE EMPLOYEE  ADD  COLUMN Vendor_Id INTEGER ";
                                    remoteDb.execSQL(cmd);
                                }
                            }
                            // The table list is read from the server copy and the handle is then
                            // closed; ATTACH below opens the file again.
                            tableNames = DbUtils.listTableNames(remoteDb);
                            remoteDb.close();
                        } else {
                            LogUtil.logAppMessage(context, "","Sync", "Failed to open server task setup database", ILogManager.LogCategory.ERROR);
                            return 3;
                        }
                        // With a local task database open, the server file is attached under the
                        // alias SourceDB, which processServerTaskDb reads from. Code 2 tells the
                        // caller to run that copy and detach afterwards.
                        if (database != null){
                            database.execSQL("ATTACH DATABASE '" + dbName + "' AS SourceDB");
                            Log.d("SyncHandlerThread", "Attach Database");
                            LogUtil.logAppMessage(context, "","CSVToSQLiteConversion",
                                    "Attaching " + dbFile.getName(), ILogManager.LogCategory.INFO);
                            return 2;
                        }else{
                            // Without a local database, the server file itself becomes the task
                            // database by rename, and EMPLOYEE gets the same column patch through
                            // the newly opened handle. Code 4 makes the caller reopen its handle.
                            if (dbFile.renameTo(new File(TaskSetupContract.taskSetupUri))){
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
                        // Any SQLite error while opening, altering or attaching gives code 3,
                        // which aborts the database load.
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
     * Closes all four managed databases before run() triggers the APK installation.
     */
    private void releaseDatabases() {
        DatabaseManager.getInstance().closeCollectionDb();
        DatabaseManager.getInstance().closeTaskDb();
        DatabaseManager.getInstance().closeExclusionDb();
        DatabaseManager.getInstance().closeDictDb();
    }

    /**
     * Purges collection and task setup rows older than a minimum week. The default is four weeks
     * before the current week; when the first task week lies in the future, it is five weeks
     * before that first week. Example: current week 1000 with task weeks starting at 1002 gives
     * 997, and starting at 999 gives 996. Collection purging runs first, and a failure there skips
     * the task purge.
     */
    private boolean purgeOldData(SQLiteDatabase collectionDb, SQLiteDatabase tasksDb) {
        int currentWeek, startWeek, minWeek, mincmp;
        ArrayList<Integer> weeks = TaskManager.getInstance().getTaskWeeks(context);
        currentWeek = WeekCalendar.countWeeks(Calendar.getInstance());
        minWeek = currentWeek - 4;
        if (weeks.size() > 0) {
            startWeek = weeks.get(0);
            int endWeek = weeks.get(weeks.size() - 1);
            mincmp = startWeek - 5;
            if (startWeek > currentWeek) {
                minWeek = mincmp;
            }
        }
        String logMessage = "Minimum Week Number:" + minWeek;
        LogUtil.logAppMessage(context, "","Sync", logMessage, ILogManager.LogCategory.INFO);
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

    /**
     * Creates a single directory level; parent directories must already exist.
     */
    private void createDirectory(String pathToCheck) {
        if (pathToCheck != null) {
            try {
                File path = new File(pathToCheck);
                if (!path.isDirectory()) {
                    path.mkdir();
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    /**
     * Clears the stored logs at the start of each run, before the first sync event is logged.
     */
    private void flushLogs() {
        LogManager.getInstance(context).clearLogs();
    }

    /**
     * File.delete removes a directory only when it is empty, so a populated directory stays.
     * Nothing is deleted when StorageManager reports that an APK check is required.
     */
    private void deleteDirectory(String pathToCheck) {
        try {
            Log.d("SyncHandlerThread", "checkAndRemoveDir");
            if (!StorageManager.getInstance().isApkCheckRequired() && pathToCheck != null) {
                File path = new File(pathToCheck);
                if (path.isDirectory()) {
                    path.delete();
                }
                Log.d("SyncHandlerThread", "Deleted directory path: " + pathToCheck);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

    }

    /**
     * Deletes, through the content provider, messages whose Valid_To_Date lies more than 28 days
     * in the past. The offset is computed in double because 28 days is 2,419,200,000 ms, which
     * overflows int arithmetic. Any error is logged and ignored.
     */
    private void purgeOlderMessages() {
        try {
            Log.d("SyncHandlerThread", "purgeOlderMessages");
            // old messages
            String selection = "Valid_To_Date < '"
                    + (long) (Calendar.getInstance().getTimeInMillis() - 28 * 24 * 3600 * 1000.0) + "'";
            Log.d("SyncHandlerThread", "whereClause: " + selection);
            context.getContentResolver().delete(CollectionProvider.deleteMessagesUri, selection, null);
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
        // Handles only the first plain file whose lower-cased name starts with exclusion.db,
        // opening it read-only first as a validity check.
        int syncStatus = 1;
        File sourceFolder = new File(ServerUrls.exclusionUrl);
        File taskSetUpFiles[] = sourceFolder.listFiles();
        setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_EXCLUSION);
        for (File dbFile : taskSetUpFiles) {
            if (!dbFile.isDirectory()){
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
                            // No local exclusion database: the server file is simply renamed into
                            // the exclusion path.
                            if(database==null){
                                if (dbFile.renameTo(new File(ExclusionContract.exclusionDbPath))) {
                                    syncStatus = 3;
                                }else{
                                    syncStatus = 4;
                                }
                            }else{
                                remoteDb.close();

                                // A local database exists: the current file moves to the temp
                                // path, the server file takes its place, and the new file is
                                // test-opened through DatabaseManager. On success the temp copy is
                                // deleted; if a rename or the open fails, the old file is renamed
                                // back and the result is code 4.
                                File currentDB = new File(ExclusionContract.exclusionDbPath);
                                File tempDb = new File(ExclusionContract.exclusionTempDbPath);
                                if (currentDB.renameTo(tempDb)){
                                    if (dbFile.renameTo(currentDB)){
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
                        sendProgressMessage(4, 100,
                                ISyncManager.CurrentOperationInProgress.PROCESSING_EXCLUSION.ordinal());
                        // Whatever the outcome, the managed exclusion handle is closed and
                        // reopened, so it points at whichever file is now in place.
                        DatabaseManager.getInstance().closeExclusionDb();
                        DatabaseManager.getInstance().getExclusionDb();
                    }
                    return syncStatus;
                }
            }
        }
        return 1;
    }

  /**
   * Zeroing the stored UPC time makes the next delta sync send 0 as the dictionary timestamp.
   */
  private void resetDictionarySyncTime(Context context) {
    Log.d(TAG, "resetDictionarySyncTime");
    SyncManager syncManager = SyncManager.getInstance(context);
    syncManager.setLastUpcSyncTime(0L);
  }

  /**
   * Returns the number of dictionary outlet attributes whose device count differs from
   * Attrib_count, or 0 when calculateMismatch yields no cursor. Any mismatch zeroes the stored UPC
   * sync time, writes one sync-status row per mismatch and logs a warning listing all of them.
   * Exceptions from calculateMismatch are not caught here; run() catches them.
   */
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
          // The status title format is outlet|attribute|Attrib_count|Available_Count. Example:
          // G|7|118|120 records a stored count of 118 against 120 found on the device.
          String logoutlet = outlet + delimiter + att + delimiter + cnt + delimiter + deviceCount;

          String displayoutlet = TaskManager.getInstance().getOutletDescription(outlet) + delimiter
                  + att + delimiter + cnt + delimiter + deviceCount;
          // The same record object is retitled and inserted for each row, so it ends up holding
          // the last mismatch.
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
      if (cur != null) {
        // The count is taken in finally, after the cursor has been walked.
        mismatchCount = cur.getCount();
        cur.close();
      }
    }
    return mismatchCount;
  }

  /**
   * Stores the outcome as 1 or 0 together with the current time in the Application_Status_Flags
   * preferences; commit writes synchronously.
   */
  private void saveDiagnosticSentStatus(boolean sentStatus) {
    Log.d(TAG, "saveDiagnosticSentStatus: " + sentStatus);
    SharedPreferences.Editor editor = preferences.edit();
    try {
      editor.putInt("pref_diagnostic_report_sent_status", sentStatus ? 1 : 0);
      editor.putLong("pref_diagnostic_report_sent_timestamp", System.currentTimeMillis());
    } catch (Exception e) {
      e.printStackTrace();
    }
    editor.commit();
  }

  /**
   * When the companion services package is installed, this clears databaseLoaded, starts its
   * trigger service and spins on this thread until another party sets databaseLoaded to true.
   * Without the package nothing happens. Exceptions are printed, and the method always returns
   * true.
   */
  private boolean startTriggerService() {
    try {
      if (isAppInstalled("com.cysania.collection.services")) {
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

    // State changes travel as message id 1 with the state ordinal in arg1, followed by a 100 ms
    // pause, so every call costs at least 100 ms on this thread.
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
    // Lowest byte first: 0x0100A8C0 gives 192.168.0.1.
    return String.format("%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
  }

  /*
   * Method to save table info into logs
   */
  private void saveTableInfoIntoLogs() {
    // Logs the row count of every table in the dictionary database and, when it is open, the task
    // setup database, skipping android_metadata. Each count goes both to logcat and to the app
    // event log.
    Log.i(TAG, "@@@ saveTableInfoIntoLogs @@@@");

    ArrayList<SQLiteDatabase> dbs = new ArrayList<SQLiteDatabase>();
    dbs.add(DatabaseManager.getInstance().getDictDb());
    if (DatabaseManager.getInstance().getTaskDb() != null) {
      dbs.add(DatabaseManager.getInstance().getTaskDb());
    }
    for (SQLiteDatabase db : dbs) {
      ArrayList<String> tableNames = getAllTableNames(db);
      for (String tableName : tableNames) {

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

  /**
   * Copies every row of tableName from sourceDB into the temp database field (not a parameter) in
   * one transaction, after reading all rows into memory. Tables whose name contains the capital
   * letters IC anywhere are rebuilt value by value from the declared types; others are copied as
   * the cursor returns them. Returns false if reading fails or the insert loop throws.
   * SQLiteDatabase.insert reports a rejected row by returning -1, so such rows do not fail the
   * copy.
   */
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

    ArrayList<ContentValues> values = null;
    try {
      values = new ArrayList<ContentValues>();
      if (entries.moveToFirst()) {

        do {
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
      database.beginTransaction();

      for (ContentValues insertCV : values) {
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

    // The caller's type map is cleared after a successful copy, so each map serves one table only.
    datatypes.clear();
    return true;
  }

  /**
   * Runs only when the PREF_KEY_SEND_DIAGNOSTIC_STATUS preference is 1. Collects six sources: the
   * synced TaskSetup, collection_db and UPC_DATA files, plus logdata, settings_db and
   * topazlogs.txt under the base path. They are handed to uploadDiagnosticFiles, which zips and
   * sends them.
   */
  private void sendDiagnosticFiles() {
    Log.d(TAG, "sendDiagnosticFiles");
    if (preferences.getInt("PREF_KEY_SEND_DIAGNOSTIC_STATUS", 0) == 1) {
      Log.d(TAG, "sendDiagnosticFiles as flag is true");
      List<String> endPoints = new ArrayList<String>();
      List<File> files = new ArrayList<File>();

      String point;
      File file;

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

  /**
   * Copies all rows of tableName from sourceDB to destDB in one destination transaction, without
   * type conversion; ContentValues matches the columns by name. Returns false on a read failure or
   * an exception in the insert loop. Each inserted row is also logged in full.
   */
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

    datatypes.clear();

    return true;
  }

  /**
   * Uploads all diagnostic reports to NOC
   */
  private void sendDiagnosticReports() {
    Log.d(TAG, "sendDiagnosticReports");
    // Brackets the diagnostic upload with progress 0 and 100 under SEND_DIAGNOSTIC_REPORTS;
    // uploadDiagnosticFiles sends the intermediate values.
    ISyncManager.CurrentOperationInProgress operationProgress = ISyncManager.CurrentOperationInProgress.SEND_DIAGNOSTIC_REPORTS;
    sendProgressMessage(4, 0, operationProgress.ordinal());
    sendDiagnosticFiles();
    sendProgressMessage(4, 100, operationProgress.ordinal());
  }

  /**
   * Creates required directories
   */

  private void createDirectories() {
    // Empties the extraction directories with removeDirectory, then recreates them together with
    // the upload, download and zipped-files directories. appPackageUrl is created only below API
    // level 29 and is then handed to deleteDirectory, which removes it again when it is empty and
    // no APK check is required.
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

    // removeDirectory waits for each rm to finish. The pause is kept before the same paths are
    // created again below.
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
    if (Build.VERSION.SDK_INT < 29) {
      createDirectory(ServerUrls.appPackageUrl);
    }
    createDirectory(ServerUrls.exclusionUrl);
    createDirectory(ServerUrls.appUpgradeUrl);
    deleteDirectory(ServerUrls.appPackageUrl);
  }

  /**
   * Posts the diagnostic report status through HttpHelper; any exception or error gives false.
   */
  private boolean syncDiagnosticReportStatus() {
    try {
      Log.d(TAG, "syncDiagnosticReportStatus");
      HttpHelper.DownloadResult result = networkClient.postDiagnosticReport(authCredentials,
              HttpConfig.diagnosticReportsUrl, activeProcessor.get());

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

    // Column keys are wrapped in brackets. UPC_NUMBER is read as a long in every table except
    // IC008000. Other values follow the declared type: NUMERIC and INTEGER as int, TEXT, VARCHAR
    // and date as string, LONG as long, and float and double as such. A type outside this list,
    // such as BLOB, leaves the column out of the row; SQL NULL stays NULL.
    for (fieldIndex = 0; fieldIndex < count; fieldIndex++) {
      String datatype = datatypes.get(col_array[fieldIndex]).trim();
      if (cursor.getString(cursor.getColumnIndex(col_array[fieldIndex])) != null) {
        if (col_array[fieldIndex].equalsIgnoreCase("UPC_NUMBER") && !tableName.equalsIgnoreCase("IC008000")) {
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

  /**
   * Deletes a directory tree by running rm -R in a child process and waiting for it to finish. The
   * command runs only when the path contains IRI, which limits deletions to paths holding that
   * text. Errors are printed and ignored.
   */
  private void removeDirectory(String directory) {
    Runtime runtime;
    String command = "rm -R " + directory;

    if (command.contains("IRI")) {
      try {
        runtime = Runtime.getRuntime();
        runtime.exec(command).waitFor();
      } catch (IOException exception) {
        exception.printStackTrace();
      } catch (InterruptedException exception) {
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
    // The device count is compared with the stored count as text: 120 against 118 sets
    // Count_Mismatch to 1, while equal strings leave the existing flag untouched.
    if (!new_avail_count.contentEquals(account)) {
      Log.d(TAG, "COUNT MISMATCH BETWEEN DEVICE COUNT AND SERVER COUNT");
      dict_update_values.put("Count_Mismatch", 1);
    }
    db_temp.update("dictionary_outlet_attribute_count", dict_update_values, where_claue, null);

  }

  /**
   * Deletes backups recorded before this run, chosen by sync type. Task syncs delete TaskSetup
   * backups, dictionary syncs UPC_DATA backups, delta syncs each kind only when this run refreshed
   * it, and full syncs every recorded backup. Example: with UPC_DATA_1 and TaskSetup_1 recorded, a
   * task sync deletes only TaskSetup_1. Types without a case, such as SOTI, delete nothing.
   */
  private void deletePendingFiles(ArrayList<String> pendingFiles) {
    File file;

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

      // The local CSV is deleted right after the attempt, whether or not the upload succeeded. On
      // success, clearTaskData clears TaskManager's task data.
      operationResult = networkClient.upload(authCredentials, filePath, activeProcessor.get(), 1, 0, "log", TASK_ID);
      String logFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
      File file = new File(filePath);
      if (file.exists()) {
        file.delete();
      }

      if (operationResult != null && operationResult.success) {
        LogUtil.logSyncEvent(context, null, "Sync", "Image logfile uploaded:" + logFileName, "",
                LogUtil.TRANSMISSION_TYPE.NONE, 0, 0L, LogUtil.TRANSMISSION_STATUS.NONE,
                ILogManager.LogCategory.INFO);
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
    // Deletes every entry in the zipped-files directory whose name starts with exclusion_.
    final File root = new File(ServerUrls.zippedFilesUrl);
    final File[] listFiles = root.listFiles();
    for (File file : listFiles) {
      if (file.getName().startsWith("exclusion_")) {
        file.delete();
      }
    }
  }
	
	/**
	 * Uploads the image files of one group, then, when a batch boundary is reached, the image-log
	 * CSV for the task type of the last item. Any failed image or log upload returns false at
	 * once, and so does an exception.
	 */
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
		        if (!basePath.contains(context.getExternalFilesDir(null).getAbsolutePath()))
				{
		            basePath = remapExternalPath(basePath);
		        }
		        // The task type below comes from the hint: ITEMSEND becomes newitem, CUSTOM with
		        // UPC -1 stays CUSTOM, and everything else is sent as Proactive.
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
					tasktype = fileList.get(index).getHint();
				}
		        else
		        {
		        	tasktype = "Proactive";
		        }
		        
		        File file = new File(filepath);
				// A missing file outside external storage is logged and remembered in cachedItems
				// under its UPC, unless the UPC is -1 or already cached. A missing file under
				// external storage is marked transmitted so it is not retried.
				if(!file.exists()){
					if(!filepath.contains(context.getExternalFilesDir(null).getAbsolutePath()))
					{
						String imagenotpresentmsg = filepath + ": image is missing from Storage.";
						LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync", imagenotpresentmsg, ILogManager.LogCategory.ERROR);
						//In case of image missing , add those item to the uploads list for next round on upload.
						if(cachedItems != null && fileList.get(index).getStartDate() != -1
								&& !cachedItems.containsKey(fileList.get(index).getStartDate()))
						{
							cachedItems.put(fileList.get(index).getStartDate(), fileList.get(index));
						}
					}
					else
					{
						taskObject.markImageTransmitted(context, fileList.get(index).getSubtitle());
					}
				}
				else{
					Log.d(TAG, "filepath name which is passed for upload" + filepath);
					Log.d(TAG, "tasktype name which is passed for upload" + tasktype);
					// successCount is incremented before the upload and passed with itemCount as
					// position and total.
					successCount++;
					retVal = networkClient.upload(authCredentials, filepath,
							activeProcessor.get(), successCount, itemCount, "image", tasktype);

					if ((null == retVal) || (! retVal.success)){
						LogUtil.logSyncEvent(context, null, "Sync", "Image upload failed:" + fileList.get(index).getSubtitle(),
								"", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0l, LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.ERROR);
						networkClient.notifyProcessingStep(4,
								100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
						return false;
					} else {
						LogUtil.logSyncEvent(context, null, "Sync", "Image uploaded:" + fileList.get(index).getSubtitle(),
								"", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0l, LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);
						// Mark image transmitted
						taskObject.markImageTransmitted(context, fileList.get(index).getSubtitle());
						// Insert image info
						taskObject.insertItemImage(context, fileList.get(index));
						// Delete the image from storage
						if(file.exists())
						{
							file.delete();
							Log.d(TAG,"Deleted" + file.getName());
						}
					}
				}
			}
		
			// Upload the image log file once per batch
			attemptCount++;
			// Batch rule with N taken from the configured image upload product count: a log is
			// sent when attemptCount is a multiple of N, or when failedCount times N plus the
			// remainder equals sizeupload. Example: with N 5, 12 groups and every log produced,
			// logs go out after calls 5 and 10, raising failedCount to 2, and after call 12, since
			// 2*5+2=12. An N of 0 makes the modulo throw, and the catch returns false.
			int constantSizeToUpload = CollectionConfigManager.getInstance(context).getImageUploadProductCount();
			if( ((attemptCount % constantSizeToUpload) == 0) || ((failedCount*constantSizeToUpload)+(attemptCount % constantSizeToUpload) == sizeupload)){
				String filepath = null;
				setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_CREATION_IN_PROGRESS);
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
				// A missing log CSV is reported to the UI as an upload failure, but the method
				// still returns true.
				if(null != filepath){
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_FILES_CREATED);
					Log.d(TAG, "LOGFILE:filepath name which is passed for upload" + filepath);
					Log.d(TAG, "LOGFILE:tasktype name which is passed for upload" + tasktype);
					retVal = networkClient.upload(authCredentials, filepath,
							activeProcessor.get(), 1, fileList.size(), "log",tasktype);
					// failedCount counts attempted log uploads, not failures, and feeds the batch
					// rule above.
					failedCount++;
					String fileLogName = filepath.substring(filepath.lastIndexOf("/")+1, filepath.length());

					File logfile = new File(filepath);

					if(logfile.exists()) {
						logfile.delete();
					}

					if ((null == retVal) || (! retVal.success)){
						LogUtil.logSyncEvent(context, null, "Sync", "Image logfile upload failed:" + fileLogName,
								"", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0l, LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.ERROR);
						networkClient.notifyProcessingStep(4,
								100, ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal(), "Uploading images failed.");
						return false;
					} else {
						LogUtil.logSyncEvent(context, null, "Sync", "Image logfile uploaded:" + fileLogName,
								"", LogUtil.TRANSMISSION_TYPE.NONE, 0, 0l, LogUtil.TRANSMISSION_STATUS.NONE, ILogManager.LogCategory.INFO);
						taskObject.clearTaskData(context);
					}
				}
				else{
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_FILES_CREATED);
					LogUtil.logSyncEvent(context, null, "Sync", "Image logfile CSV not created",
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

/**
 * Lists tables from sqlite_master; column 2 is tbl_name, which for a table row is the table's own
 * name. Internal tables such as android_metadata are included. Returns an empty list when there
 * are no tables and null when the query throws an SQLException.
 */
private ArrayList<String> getAllTableNames(SQLiteDatabase database)
{
	ArrayList<String> tableNamesList = new ArrayList<String>();
	Cursor cursor = null;
    try
    {
        cursor = database.rawQuery("SELECT * FROM sqlite_master where type = 'table'", null);

        if(cursor != null && (cursor.getCount() > 0))
        {
            while(cursor.moveToNext())
            	{
            		String tablename = cursor.getString(2);
            		tableNamesList.add(tablename);
            	}
        }
        return tableNamesList;
    } catch (SQLException e) {
    	LogUtil.logAppMessage(context, "", "Sync", "Exception while getting all tables from sqlite master db : " + e.getMessage(), ILogManager.LogCategory.ERROR);
    	e.printStackTrace();
        Log.e(TAG, "Error in handling");
    }
    finally {
        if ( cursor != null) cursor.close();
    }
return null;
}

/**
 * Zips each source path into the diagnostics directory and connects to the FTP host and port given
 * by the collection.ftp system property. On a positive reply it logs in, switches to binary
 * passive mode with UTF8 names, and uploads every zip into one directory named
 * employee_device_timestamp, deleting each zip after its attempt. The sent flag is saved and the
 * status posted through syncDiagnosticReportStatus; IOExceptions are printed, and the connection
 * is always closed.
 */
private void uploadDiagnosticFiles(List<String> filesArray, List<File> diagnosticsFileList) {
	Log.d(TAG, "zipAndTransferFiles");
	List<File> zipFileList = new ArrayList<File>();
	try {
		zipFileList = zipFiles(filesArray);
	} catch (Exception e) {
		e.printStackTrace();
	}

	FTPClient ftp = new FTPClient();
	try {
		// The system property "collection.ftp" (host:port) points the diagnostic upload at another server (the stub).
		String[] ftpServer = System.getProperty("collection.ftp", "uploads.example:21").split(":");
		ftp.connect(ftpServer[0], Integer.parseInt(ftpServer[1]));
		Log.e("Reply String: ", ftp.getReplyString());

		int reply = ftp.getReplyCode();
		Log.e("Reply Code: ", reply + ";");
		boolean sent = FTPReply.isPositiveCompletion(reply);

		if (FTPReply.isPositiveCompletion(reply)) {
			ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");

			// binary file type
			ftp.setFileType(2);

			ftp.enterLocalPassiveMode();

			//need to send this command to get the file names in UTF8 format
			ftp.sendCommand("OPTS UTF8 ON");

			// One timestamp for the whole call, so all zips land in the same server directory.
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss",
					Locale.US);

			// Example: six zips give 16 percent per file and progress values 0, 16, 32, 48, 64 and
			// 80.
			int percentage = 100 / zipFileList.size();

			for (int i = 0; i < zipFileList.size(); i++)

			{

				File file = zipFileList.get(i);
				FileInputStream fis = new FileInputStream(file);

				// The logs are stored in a folder per employee and device on the FTP server.
				//------------------------------------------
				String employee = "000000";
				CollectorInfo currentEmp = AuthenticationManager.getInstance(context).getCurrentEmployee();
				if(currentEmp != null){
					employee = AuthenticationManager.getInstance(context).getCurrentEmployee().employeeId;
				} else {
					SharedPreferences settings = context.getSharedPreferences("login", Context.MODE_PRIVATE);
					if (settings != null) {
						employee = settings.getString("PREF_KEY_USER_ID", "000000");
					}
				}

				String deviceId = DeviceUtil.getDeviceId(context);

				String diagnosticsDirPath;

				// Base URLs containing isgConnect upload under DiagnosticsTest instead of
				// Diagnostics.
				if(HttpConfig.baseUrl.contains("isgConnect")) {
					// Test directory name on the FTP server
					diagnosticsDirPath = "/DiagnosticsTest/Android/" + employee + "_" + deviceId +
							"_" + sdf.format(now) + "/";
				} else {
					diagnosticsDirPath = "/Diagnostics/Android/" + employee + "_" + deviceId +
							"_" + sdf.format(now) + "/";
				}



				try {
					ftp.makeDirectory(diagnosticsDirPath);
					ftp.changeWorkingDirectory(diagnosticsDirPath);

					//------------------------------------------

					boolean result = ftp.storeFile(diagnosticsDirPath + file.getName(), fis);
					Log.e("Upload Status: ", String.valueOf(result));
					// One failed file marks the whole report as not sent, but the remaining files
					// are still uploaded.
					if (!result) {
						sent = false;
					}
				} finally {
					fis.close();
				}

				if (StorageManager.getInstance().deleteFile(file))
					LogUtil.logAppMessage(context, "", "Sync", "Diagnostic file has been deleted", ILogManager.LogCategory.INFO);
				else
					LogUtil.logAppMessage(context, "", "Sync", "Diagnostic file is not deleted", ILogManager.LogCategory.ERROR);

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
		saveDiagnosticSentStatus(sent);
		syncDiagnosticReportStatus(); // To send the diagnostic status
	} catch (IOException e) {
		e.printStackTrace();
	} finally {
		if (ftp.isConnected()) {
			try {
				ftp.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}

/**
 * Returns the CSV suffix for the first pendingParams key that the table name starts with; for IC,
 * IB, CC and QC the table name is prepended. Example: IC012 gives IC012.m, EVENTS gives events.m,
 * and a name matching no key gives null. The match is case-sensitive, and HashMap order decides
 * when several keys fit.
 */
private String getSuffixFor(String keyword)
{
	Set<String> keys = pendingParams.keySet();
	Iterator<String> it = keys.iterator();
		
	while (it.hasNext()){
		String key = it.next();
		if (keyword.startsWith(key)){
			String suffix = pendingParams.get(key);
			if(key.startsWith("IC") 
					||key.startsWith("IB") 
					||key.startsWith("CC") 
					||key.startsWith("QC")) 
			{
				return keyword + suffix;
			}
			else{
				return suffix;
			}
			
		}
	}
	return null;
}
	
/**
 * Zips each path into the diagnostics directory under its base name plus .zip. The target is added
 * to the list before zipping, so an entry whose zip failed is still returned and later passed to
 * the upload.
 */
private List<File> zipFiles(List<String> filesToZip) {

	ZipArchiver zipArchiver = new ZipArchiver();
	List<File> zipFilesList = new ArrayList<File>();
	for (int i = 0; i < filesToZip.size(); ++i) {
		try {
			File file = new File(filesToZip.get(i));
			// Prepare the zip file name
			String zipFileName = StorageManager.getInstance().getDiagnosticsDir()
					+ file.getName() + ".zip";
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
		// Each row becomes a ShelfItemDetail, with image_path as title, image_name as subtitle and
		// upc_number as start date. The maps are not cleared here, so repeated calls add to
		// earlier groups. The cursor is closed on all paths and any exception is logged.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

			do {
				ShelfItemDetail img = new ShelfItemDetail();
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
				// The task columns are read only when new_item_images_log has a task_type column;
				// otherwise the hint stays null and defaults to ITEMSEND below.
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

				if(img.getHint() == null)
					img.setHint("ITEMSEND");
				++itemCount;

				// Example: two ITEMSEND rows with UPC 123 form one list under 123, a CUSTOM row
				// with UPC -1 goes under its composite key, and a CUSTOM row with a real UPC lands
				// in completedDownloads.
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
		LogUtil.logAppMessage(context.getApplicationContext(), "", "Sync", e.getMessage(), ILogManager.LogCategory.ERROR);
	}
	finally {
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
			// Blocking request on the sync thread, made from isWifiConnected.
			Scanner scanner = new Scanner(new URL("https://api.ipify.org").openStream(),
					"UTF-8");
			try {
				// The \A delimiter makes next() return the whole response body as one token. An
				// empty body throws, falls through to the catch and leaves the empty string.
				ip = scanner.useDelimiter("\\A").next();
			} finally {
				scanner.close();
			}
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

		// Routes an archive by its lower-cased name prefix and announces the matching extraction
		// state. Example: DataDictionary_Full_5.zip goes to upcFullUrl and TaskDownload_5.zip to
		// taskSetupUrl. Help and illustration archives go to the delta directories, and app_
		// archives to appUpgradeUrl without a state change. An unknown prefix returns null, which
		// makes unzipDownloadedFiles fail.
		if (zipFileName.toLowerCase().startsWith("app_")) {
			String path = ServerUrls.appUpgradeUrl;
			Log.i(TAG, "getUnzipedAppPath -- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"app_")) {
			String path = ServerUrls.appUpgradeUrl;
			Log.i(TAG, "getUnzipedAppPath -- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"helpfiles_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_HELP_FILES);
			String path = ServerUrls.helpDeltaUrl;
			Log.i(TAG, "getUnzipDirPath -- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"helpfiles_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_HELP_FILES);
			String path = ServerUrls.helpFullUrl;
			Log.i(TAG, "getUnzipDirPath --- " + path);
			return path;
		}else if (zipFileName.toLowerCase().startsWith(
				"illustrationfiles_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_ILLUSTRATION_FILES);
			String path = ServerUrls.illustrationDeltaUrl;
			Log.i(TAG, "getUnzipDirPath -- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"illustrationfiles_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_ILLUSTRATION_FILES);
			String path = ServerUrls.illustrationFullUrl;
			Log.i(TAG, "getUnzipDirPath --- " + path);
			return path;
		}
		
		else if (zipFileName.toLowerCase().startsWith(
				"taskdownload_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_TASKSETUP);
			String path = ServerUrls.taskSetupUrl;
			Log.i(TAG, "getUnzipDirPath ---- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"datadictionary_delta_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES);
			String path = ServerUrls.upcDeltaUrl;
			Log.i(TAG, "getUnzipDirPath ---- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"datadictionary_full_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_UPC);
			String path = ServerUrls.upcFullUrl;
			Log.i(TAG, "getUnzipDirPath --- " + path);
			return path;
		} else if (zipFileName.toLowerCase().startsWith(
				"exclusion_")) {
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_EXCLUSION);
			String path = ServerUrls.exclusionUrl;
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
		// The four two-letter keys share .m and act as prefix matches, for which getSuffixFor
		// prepends the full table name; the other keys map straight to a fixed suffix.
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

	/**
	 * Pause used after each state change in setSyncState.
	 */
	private void sleepBriefly(){
		try {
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
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the latest
		// battery Intent at once. The empty receiver exists only for that call and is unregistered
		// before returning.
		Intent batteryStatus = context.registerReceiver(batteryReceiver, batteryLevelFilter);

		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL;

		// The level is only checked when not charging; 30 percent is our default
		boolean batterystate = isCharging
				|| batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
						/ batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) >= 30;

		context.unregisterReceiver(batteryReceiver);
		// Example: level 29 of scale 100 while discharging gives 29, below 30, so false; charging
		// or full passes at any level.
		return batterystate;
	}

	/**
	 * Builds the UPC, task setup, collection and exclusion databases from the
	 * downloaded files and records the outcome of the run.
	 *
	 * @return true if the databases were built successfully
	 */
	public boolean createDatabasesFromDownloads() {
		TaskDataSource taskDataSource = TaskManager.getInstance();
		ShelfRecord taskItemCreator = new ShelfRecord();
		// Starts from the stored exclusion sync time. It is replaced with the processing time on
		// success or zeroed on an exclusion failure, and it decides the exclusion field of the
		// status record.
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
			// Failures inside this labelled block break out with processFlag still false and then
			// reach the cleanup and the status record below. The direct return false paths skip
			// both the outcome log and the status record, but the finally cleanup still runs.
			process: {
				resetModuleStates();
				LogUtil.logAppMessage(context, "", "Sync", "Starting to construct databases from the downloaded files", ILogManager.LogCategory.INFO);

				if (syncType == ISyncManager.SyncType.SYNC_DICTIONARY || syncType == ISyncManager.SyncType.SYNC_FULL ||
						syncType == ISyncManager.SyncType.SYNC_DELTA) {
					// Dictionary stage for dictionary, full and delta syncs. One transaction is
					// opened on the dictionary database and committed only near the end, after the
					// task and exclusion stages have succeeded.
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
					// Delta syncs run the processors registered for the delta directory;
					// dictionary and full syncs run those registered for the full directory.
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
						// Each processor runs only when either dictionary directory holds files,
						// and running one counts as processed data for the backup. Example: three
						// processors report Step 1 of 3 through Step 3 of 3.
						if (hasFiles(ServerUrls.upcFullUrl) || hasFiles(ServerUrls.upcDeltaUrl))
						{
							collectionDataProcessed = true;
							String progress = "Step " + currentstep + " of " + totalsteps;
							if (!processor.upgrade(context, upcDB, activeProcessor.get(), progress))
							{
								Log.e("SyncHandlerThread", "Failed to process files");
								LogUtil.logAppMessage(context, "", "Sync", "Failed to process UPC file! " + processor.getClass().getSimpleName(), ILogManager.LogCategory.ERROR);
								// Returns immediately on a processor failure; the finally block
								// ends the open dictionary transaction without committing it.
								return false;
							}
							LogUtil.logAppMessage(context, "", "Sync", "Finished processing csv file " + processor.getClass().getSimpleName(), ILogManager.LogCategory.INFO);
							currentstep++;
						}
					}
					// The dictionary time from this run's download is stored as soon as the
					// processors finish.
					if (lastSyncTimes.containsKey("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_DICTIONARY))
					{
						SyncManager.getInstance(context).setLastUpcSyncTime(lastSyncTimes.get("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_DICTIONARY).longValue());
					}
				}

				if (syncType == ISyncManager.SyncType.SYNC_TASK || syncType == ISyncManager.SyncType.SYNC_FULL
						|| syncType == ISyncManager.SyncType.SYNC_DELTA)
				{
					Log.i("SyncHandlerThread", "!!!!!!Process tasksetup data !!!!!");

					// Task stage for task, full and delta syncs. A null handle is accepted when no
					// task file exists yet, because attachServerTaskDb can then move the server
					// file into place.
					taskSetupDB = DatabaseManager.getInstance().getTaskDb();
					if (taskSetupDB == null && DatabaseManager.getInstance().taskFileExists())
					{
						Log.e("SyncHandlerThread", "Error failed to open task DB");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to open task db", ILogManager.LogCategory.ERROR);
						break process;
					}

					// Codes from attachServerTaskDb: 3 and 5 abort, 4 reopens the handle, 2 means
					// the server database is attached as SourceDB, and 1 means no server file came
					// down.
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
					// A null handle at this point means there is neither a local nor a server task
					// database, which aborts the load.
					if (taskSetupDB == null)
					{
						Log.e("SyncHandlerThread", "Error failed to open task DB");
						LogUtil.logAppMessage(context, "", "Sync", "Failed to open task db", ILogManager.LogCategory.ERROR);
						break process;
					}

					taskSetupDB.beginTransaction();
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_TASKSETUP_CSV_FILES);

					// With an attached server database, its tables replace the local ones inside
					// the task transaction before any CSV processor runs.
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
						if (!hasFiles(ServerUrls.taskSetupUrl))
						{
							continue;
						}
						taskDataProcessed = true;

						// Full syncs mark each processor ready and other syncs clear the mark;
						// what the flag changes is up to each processor.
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
						// Matched by simple class name, ProcessedTimeConverter writes into the
						// collection database, and collectionDB keeps that handle.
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

					// Task, employee info and employee credential times are stored only for keys
					// present in lastSyncTimes.
					if (lastSyncTimes.containsKey("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK))
					{
						SyncManager.getInstance(context).setLastTaskSyncTime(lastSyncTimes.get("FOLDER_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK));
					}
					if (lastSyncTimes.containsKey("EMP_INFO_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK))
					{
						SyncManager.getInstance(context).setEmployeeSyncTime(authCredentials.collectorId,
								lastSyncTimes.get("EMP_INFO_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK).longValue());
					}
					if (lastSyncTimes.containsKey("EMPLOYEE_CREDENTIALS_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK))
					{
						SyncManager.getInstance(context).setLastEmployeeCredentialsTime(
								lastSyncTimes.get("EMPLOYEE_CREDENTIALS_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_TASK).longValue());
					}

					if (syncType != ISyncManager.SyncType.SYNC_DICTIONARY) {
						Log.i("SyncHandlerThread", "!!!!!!  mSyncType != SyncType.SYNC_DICTIONARY !!!!!");
						// The collection database joins the run with its own transaction, and old
						// collection and task rows are purged inside the open transactions.
						collectionDB = DatabaseManager.getInstance().getCollectionDb();
						if (collectionDB == null) {
							Log.e("SyncHandlerThread", "Error failed to open UPC DB");
							LogUtil.logAppMessage(context, "", "Sync", "Failed to open UPC database", ILogManager.LogCategory.ERROR);
							break process;
						}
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
						// Task, full and delta syncs merge help and illustration as delta
						// overlays, and store the help and illustration times afterwards.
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
				// The exclusion stage runs for every sync type. The managed exclusion handle is
				// reset first, and a null handle is accepted only when no exclusion file exists
				// yet.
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
				int exclusionEventCode = processExclusionDb(exclusionDB);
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
					// Code 3 means a new exclusion file is in place, so the old handle is closed
					// and a fresh one is opened.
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
					// performDbBackup keeps the downloaded exclusion zip as the exclusion backup
					deleteExclusionFiles = true;
					if (lastSyncTimes.containsKey("EXCLUSION_DB_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION))
					{
						SyncManager.getInstance(context).setLastExclusionDbSyncTime(lastSyncTimes.get("EXCLUSION_DB_LAST_MODIFIED_TIMESTAMP_" + ISyncManager.CurrentOperationInProgress.DOWNLOAD_EXCLUSION).longValue());
					}
					// exclusionProcessedTime becomes the current time only here, which later marks
					// the exclusion as processed.
					exclusionProcessedTime = System.currentTimeMillis();
				}

				if (upcDB != null)
				{
					Log.i("SyncHandlerThread", "!!!!!! upcDB != null !!!!");
					setSyncState(SyncManager.InternalSyncState.SYNC_STATE_DOWNLOAD_PROCESSING_UPC_MERGED);
					// Commit order: dictionary first, then task setup after deleteOrphanSummaries,
					// and the collection transaction is only marked successful here and committed
					// when finally ends it.
					upcDB.setTransactionSuccessful();
					upcDB.endTransaction();
					upcRefreshTime = System.currentTimeMillis();
					SyncManager.getInstance(context).setLastUpcDbRefreshDeviceTime(upcRefreshTime);
					downloadLastProcessedTime = upcRefreshTime;
					// The transaction is already ended; keep the cleanup below from ending it again
					upcDB = null;
				}

				if (taskSetupDB != null)
				{
					Log.i("SyncHandlerThread", "!!!!!! taskSetupDB != null !!!!");
					TaskManager.initialize(context);
					// Orphan status summaries are deleted inside the task transaction. A failure
					// returns false and the finally block rolls back the task and collection
					// transactions; the dictionary changes are already committed by then.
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
					lastTaskRefreshTime = deviceNetworkTime;
					// The server database is detached after its transaction ends. The finally
					// block tries again and logs any error at INFO level.
					if (taskEventCode == 2)
					{
						try
						{
							LogUtil.logAppMessage(context, "", "Sync", "Detaching the task DB", ILogManager.LogCategory.INFO);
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
						exclusionProcessedTime = deviceNetworkTime;
					}
				}

				// Deletes the downloaded zips except the exclusion ones, which performDbBackup may
				// keep as the exclusion backup.
				File[] list = new File(ServerUrls.zippedFilesUrl).listFiles();
				for (File fileToDelete : list)
				{
					if (!fileToDelete.getName().startsWith("exclusion_")) {
						fileToDelete.delete();
					}
				}

				processFlag = true;
				try
				{
					// Reloads the configuration and the care threshold cache; a failure here is
					// logged but does not change processFlag.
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
			// Any exception leaves processFlag false, and the transactions still end in the
			// finally block.
			LogUtil.logAppMessage(context, "", "Sync", "Exception while restoring db from downloaded files. Exception: " + e.getMessage(), ILogManager.LogCategory.ERROR);
			e.printStackTrace();
		}
		finally
		{
			// Ending a transaction that was never marked successful rolls it back, so a break or
			// exception before the commits undoes the collection and task changes. endTransaction
			// on a handle with no open transaction throws, and that is caught and logged.
			if (collectionDB != null)
			{
				try
				{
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

			try
			{
				Thread.sleep(3000L);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The extraction directories are emptied on every path, success or failure.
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

		// Only a successful load advances the last sync time. A full sync also stores its start
		// time when the configuration marks a full sync as required.
		if (processFlag) {
			SyncManager.getInstance(context).setLastSyncTime(System.currentTimeMillis());
			if (syncType == ISyncManager.SyncType.SYNC_FULL) {
				Log.d("SyncHandlerThread", "ITS FULL SYNC AND HENCE SAVING THE FULL SYNC TIME");
				if (CollectionConfigManager.getInstance(context).getFullSyncRequiredStatus() == 1) {
					SyncManager.getInstance(context).setLastFullSyncStartTime(System.currentTimeMillis());
				}
			}
			saveTableInfoIntoLogs();
			LogUtil.logAppMessage(context, "", "Sync", "Database creation from downloaded files successfull", ILogManager.LogCategory.INFO);
		} else {
			LogUtil.logAppMessage(context, "", "Sync", "Database creation from downloaded files unsuccessfull", ILogManager.LogCategory.ERROR);
		}

		Log.d("SyncHandlerThread", "START COLLECTING DEVICE INFO NOW");
		// Builds one status record per run, in which the dictionary, task and exclusion outcomes
		// each carry a time and a success or failure note. The exclusion failure note is written
		// only when an exclusion sync has happened before.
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
			// authCredentials may be null, in which case the exception is caught and the record is
			// stored without device and collector; a null collectorId is recorded as 999999.
			taskItemCreator.setCode(authCredentials.deviceId);
			String upc = authCredentials.collectorId;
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
		// The record becomes the base that checkForDictionaryCountMismatch retitles later in
		// run().
		dataConverter = taskItemCreator;
		taskDataSource.insertSyncStatus(context, taskItemCreator);

		return processFlag;
	}

	@Override
	public void run() {
		boolean status = false;
		WakeLockManager.getInstance(context).acquireWakeLock();

		CollectionConfig cfgManager = CollectionConfigManager
				.getInstance(context);

		// The dictionary validation setting is read once. It decides both whether the count check
		// runs after the download and how a failure is reported.
		int dictionaryValidationStatus = cfgManager
				.getDictionaryValidationStatus();
		Log.i(TAG, "public void run() initial  Sync type is set as ::"
				+ syncType);
		// This start time bounds the CSV exports and image logs, and it is stored as the sync
		// start time only on success.
		lastSyncStartTime = System.currentTimeMillis();
		setSyncState(InternalSyncState.SYNC_STATE_STARTED);

		long dictionaryStatus = -1;
		// Logs are cleared before the first sync event of this run is written.
		flushLogs();

		if (deviceId == 1) {
			Log.d(TAG, "purgeOlderMessages");
			purgeOlderMessages();
		}

		// iFlag in the integrity preferences gates a one-time purge of old time data. It is set
		// only after the purge succeeds and is cleared again before an app upgrade, so the purge
		// repeats after an upgrade.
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
		// Network gate for every sync type except SOTI, which only loads files already on the
		// device.
		if (syncType != SyncType.SYNC_SOTI) {

			LogUtil.logSyncEvent(context, "", "Sync", "Begin Sync process",
					"", TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, INFO_BOLD);
			// Check if wifi is on or mobile data is on.
			boolean isWiFiOn = SyncManager.getInstance(context)
					.isWifiEnabled2();

			Log.i(TAG, "isWiFiOn is on : " + isWiFiOn);
			// isSyncRunning or a connected Wi-Fi passes. Wi-Fi switched off ends the run with
			// WIFI_NOT_ENABLED. Wi-Fi on but not connected falls back to mobile data with message
			// 5, or ends the run with NETWORK_NOT_FOUND. These early returns skip the logout and
			// the final log.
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

			// The three-host ping chain decides whether anything else runs; false skips straight
			// to the logout and the failure report.
			networkStatus = checkInternetConnectivity();
			// performDbBackup and deletePendingFiles back up UPC_DATA only after a connected run
			connected = networkStatus;

			if (!networkStatus) {
				Log.e(TAG, "There is no internet available for wifi connection ");
			} else {
				setSyncState(InternalSyncState.SYNC_STATE_WIFI_CONNECTIVITY_CHECK_ENDED);
				// Low battery ends the run with BATTERY_LEVEL_LOW after a one-second pause, again
				// without the logout.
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
			// Each stage runs only if the previous one succeeded. SOTI syncs skip both uploads but
			// still run the download stage, which for them only extracts and loads.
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
					if (!performDownload()) {
						Log.e(TAG, "Failed to perform download");
					} else {
						// Connecting to the task setup database and checking
						// whether the dictionary count table exists
						try {
							// Opens the task setup database at taskSetupUri only to check for the
							// count table. Any exception here, such as a missing file, still leads
							// to the backup.
							SQLiteDatabase db = SQLiteDatabase.openDatabase(
									TaskSetupContract.taskSetupUri, null,
									SQLiteDatabase.OPEN_READWRITE);
							Boolean check = DatabaseManager.tableExists(db,
									"dictionary_outlet_attribute_count");
							db.close();
							Log.d(TAG, "Dictionary Table Exists Status " + check);
							// With validation on and the count table present, dictionary, delta
							// and full syncs run the count check, the diagnostic upload, the
							// backup and, when deviceId is 1, the message download; a task sync in
							// this case runs none of them. In every other case only the backup
							// runs.
							if ((dictionaryValidationStatus == 1)
									&& check) {
								try {
									if(syncType == SyncType.SYNC_DICTIONARY || syncType == SyncType.SYNC_DELTA ||
											syncType == SyncType.SYNC_FULL){
										setSyncState(InternalSyncState.SYNC_STATE_DICTIONARY_COUNT_COMARISION_STARTED);
										dictionaryStatus = checkForDictionaryCountMismatch();
										setSyncState(InternalSyncState.SYNC_STATE_DICTIONARY_COUNT_COMARISION_ENDED);

										try{
											setSyncState(InternalSyncState.SYNC_STATE_SENDING_DIAGNOSTIC_REPORTS_STARTED);
											sendDiagnosticReports();
											setSyncState(InternalSyncState.SYNC_STATE_SENDING_DIAGNOSTIC_REPORTS_ENDED);
										}catch(Exception e){
											e.printStackTrace();
										}

										// A failed backup is only logged and does not fail the
										// sync.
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

							// When an upgrade is needed, iFlag is cleared, all databases are
							// released and the APK installation is triggered; status becomes true
							// even if the trigger fails.
							if (SyncManager.getInstance(context).isSoftwareUpgradeNeeded()) {
								Log.d(TAG, "Software upgrade is required");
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

		// Runs on both outcomes once the pipeline has been attempted.
		startNetworkSync();

		if (status) {
			SyncManager.getInstance(context).setSyncStartTime(lastSyncStartTime);
			LogUtil.logSyncEvent(context, "", "Sync",
					"End of sync process - SUCCESS", "",
					TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, SUCCESS_BOLD);
		} else {
			LogUtil.logSyncEvent(context, "", "Sync",
					"End of sync process - FAILED", "",
					TRANSMISSION_TYPE.NONE, 0, 0, TRANSMISSION_STATUS.NONE, FAILURE_BOLD);

			// Error choice on failure: a download error wins. Otherwise, with validation on, a
			// positive mismatch count reports DICTIONARY_DATA_MISMATCH. Failing that, the stored
			// sync state decides: WIFI_CONNECTIVITY_NOT_EXISTS while it still reads
			// WIFI_CONNECTIVITY_CHECK_STARTED, SYNC_PROCESSING_ERROR otherwise.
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
	 * Scans every installed application for an exact package name match.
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

	/**
	 * Extracts each archive in the zipped-files directory into the directory chosen by
	 * getUnzipDirPath and reports progress per file. An empty directory is an error only for full
	 * syncs. An unknown archive name or any exception returns false.
	 */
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
				// Example: a delta sync whose download directory is empty continues with true,
				// while a full sync stops with false.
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

				// Example: three archives give 33, 66 and 100 percent.
				int progress = (counter * 100) / downloadedFileList.length;
				sendProgressMessage(4, progress,
						CurrentOperationInProgress.UNZIPPING.ordinal());

				LogUtil.logAppMessage(context, "", "Sync",
						downloadedFile.getName() + " unzipped", INFO);
				counter++;

			}

			Log.i(TAG,
					"!!!!!! Checking the sync type based on Dictionary file name type");
			// The first archive whose name contains full or delta together with dictionary
			// switches syncType to SYNC_FULL or SYNC_DELTA for the rest of the run. The test is
			// case-sensitive, unlike the prefix routing, and it can change a SOTI or dictionary
			// sync as well.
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
			// A final progress message with 101 follows the 100, after a one-second pause.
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
	 * Copies every table listed by attachServerTaskDb from the attached SourceDB into targetDB,
	 * then makes sure task_master has flat_rate_time and idle_time. The folder scan only confirms
	 * that a task.db file exists; the table list itself comes from tableNames. Returns false on an
	 * SQLite error other than a column-count mismatch, and logs the elapsed seconds.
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
							collectionDataProcessed = true;
							Log.i(TAG, "sync DBtableNames =" + tableName);

							// CREATE TABLE AS SELECT creates and fills a missing table, and the
							// DELETE and INSERT below empty and refill it, so a new table ends
							// with exactly the source rows, as an existing one does.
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
									// The rebuild takes the server schema, so local-only columns
									// and their data are lost.
									targetDB.execSQL("DROP TABLE " + tableName);
									targetDB.execSQL("CREATE TABLE IF NOT EXISTS "
											+ tableName
											+ " AS SELECT * FROM SourceDB."
											+ tableName);

									targetDB.execSQL("DELETE FROM " + tableName);
									targetDB.execSQL("INSERT INTO " + tableName
											+ " SELECT * FROM SourceDB."
											+ tableName);
								} else {
									throw e;
								}
							}
							// Example: four tables report 25, 50, 75 and 100 percent.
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

						// The two columns are added only when columnExists reports them missing,
						// which also covers a task_master just rebuilt from the server schema.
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
		long time = (endTime - startTime) / 1000;
		LogUtil.logAppMessage(context, "", "Sync",
				"Time taken for processServerTaskDB : " + time, INFO);
		return true;
	}
}

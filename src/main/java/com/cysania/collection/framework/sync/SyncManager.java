/*
 * A process-wide singleton that tracks a fine-grained internal sync state, persists it and many
 * sync timestamps through SettingsManager, and relays state changes, errors and progress to
 * registered SyncListener objects. startSync launches a SyncHandlerThread that shares the
 * main-looper handler and a fresh lock object; notifySyncThread wakes that thread through the
 * lock. registerSyncRequest stores a one-shot ProgressListener and starts a DbCheckThread, and
 * finishSyncCheck later reports the result to that callback and clears it. Internal states reach
 * listeners only through toPublicState, which folds them into the coarser SyncState values.
 * Upgrade checks compare the installed versionCode with APK files in the package directory or with
 * a server-reported version.
 */
package com.cysania.collection.framework.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;

import app.csvexport.AreaTerritoryResult;
import app.csvexport.ProgressListener;
import app.csvexport.ServerUrls;
import app.device.StorageManager;
import app.messaging.DeviceInfo;
import network.VersionCheckResult;

import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.framework.sync.net.HttpHelper;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Manages sync between server and device.
 *
 */
@SuppressLint("DefaultLocale")
public class SyncManager implements ISyncManager
{
    /**
     * States that sync can internally go through
     */
    public enum InternalSyncState
    {
        /**
         * setSyncState stores each constant's ordinal, and the constructor reads it back with
         * values()[x]. Inserting, removing or reordering constants therefore changes what an
         * already stored number means, and a stored number past the last constant throws
         * ArrayIndexOutOfBoundsException at construction.
         */
        SYNC_STATE_INVALID,
        SYNC_STATE_SYNC_NOT_REQUIRED,
        SYNC_STATE_STARTED,
        SYNC_STATE_BACKUP_STARTED,
        SYNC_STATE_BACKUP_COMPLETED,
        SYNC_STATE_UPLOAD_STARTED,
        SYNC_STATE_IMAGE_UPLOAD_STARTED,
        SYNC_STATE_UPLOAD_CSV_CREATION_IN_PROGRESS,
        SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_CREATION_IN_PROGRESS,
        SYNC_STATE_UPLOAD_FILES_CREATED,
        SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_FILES_CREATED,
        SYNC_STATE_UPLOAD_CSV_FILES_IN_PROGRESS,
        SYNC_STATE_UPLOAD_NEW_ITEM_LOG_CSV_FILES_IN_PROGRESS,
        SYNC_STATE_UPLOAD_FINISHED,
        SYNC_STATE_NEW_ITEM_IMAGES_UPLOAD_FINISHED,
        SYNC_STATE_DOWNLOAD_STARTED,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_TASKSETUP_ZIP_FILES,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_EXCLUSION_ZIP_FILES,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_HELP_FILES,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_ILLUSTRATION_FILES,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_UPC,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_TASKSETUP,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_HELP_FILES,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_ILLUSTRATION_FILES,
        SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_EXCLUSION,
        SYNC_STATE_DOWNLOAD_PROCESSING_UPC_CSV_FILES,
        SYNC_STATE_DOWNLOAD_PROCESSING_TASKSETUP_CSV_FILES,
        SYNC_STATE_DOWNLOAD_PROCESSING_HELP_FILES,
        SYNC_STATE_DOWNLOAD_PROCESSING_ILLUSTRATION_FILES,
        SYNC_STATE_DOWNLOAD_PROCESSING_EXCLUSION,
        SYNC_STATE_DOWNLOAD_PROCESSING_UPC_MERGED,
        SYNC_STATE_DOWNLOAD_PROCESSING_TASKSETUP_MERGED,
        SYNC_STATE_DOWNLOAD_PROCESSING_EXCLUSION_COMPLETED,
        SYNC_STATE_DOWNLOAD_FINSHED,
        SYNC_STATE_DOWNLOAD_APP_INSTALL_INITIATED,
        SYNC_STATE_DICTIONARY_COUNT_COMARISION_STARTED,
        SYNC_STATE_DICTIONARY_COUNT_COMARISION_ENDED,
        SYNC_STATE_SENDING_DIAGNOSTIC_REPORTS_STARTED,
        SYNC_STATE_SENDING_DIAGNOSTIC_REPORTS_ENDED,
        SYNC_STATE_DICTIONARY_SYNC_INCOMPLETE,
        SYNC_STATE_WIFI_CONNECTIVITY_CHECK_STARTED,
        SYNC_STATE_WIFI_CONNECTIVITY_CHECK_ENDED,
        SYNC_STATE_INTEGRITY_CHECK_STARTED,
        SYNC_STATE_INTEGRITY_CHECK_ENDED


    }

    /**
     * Sync internal state
     */
    private InternalSyncState syncState = InternalSyncState.SYNC_STATE_INVALID;

    /**
     * Built on the main looper in the constructor and passed to every SyncHandlerThread,
     * DbCheckThread and HttpHelper this class creates.
     */
    private SyncHandler handler;
    private Context context;
    /**
     * Holds at most one pending request. registerSyncRequest overwrites it, and both
     * finishSyncCheck and cancelSync set it back to null.
     */
    private ProgressListener syncCallback;
    /**
     * startSync refuses to start another sync while this thread is still alive.
     */
    private SyncHandlerThread syncThread;
    /**
     * startSync replaces this with a new object for each sync and hands it to the thread.
     * notifySyncThread calls notifyAll on it.
     */
    private Object syncLock;
    /**
     * Most dispatch and registration paths lock this list as well as the manager itself, and every
     * method that touches it is synchronized on the manager.
     */
    private ArrayList<SyncListener> syncListeners;
    /**
     * downloadUpgradeInfo resets this at the start of each call, so it reflects only the latest
     * server check.
     */
    private boolean softwareUpgradeNeeded = false;
    private boolean userMessagesDownloaded = false;
    private static SyncManager instance;
    /**
     * Static, so it is shared by all callers. isSoftwareUpgradeNeeded clears it first, then both
     * that method and mapApkVersionsToPaths set it to the path of the highest-versionCode APK
     * found.
     */
    private static String upgradeApkPath;

    /**
     * Public, static and mutable, so one value is shared by the whole process.
     */
    public static boolean forceSync = false;

    /**
     * Convert from InternalSyncState to SyncState
     *
     * @param internalSyncState
     *            Internal sync state
     * @return sync state
     */
    private synchronized SyncState toPublicState(InternalSyncState internalSyncState)
    {
        // Many internal steps collapse into one public state. For example,
        // SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_UPC and SYNC_STATE_DOWNLOAD_PROCESSING_EXCLUSION
        // both yield DOWNLOAD_IN_PROGRESS.
        SyncState syncState;

        switch (internalSyncState)
        {
            // Reports the same IDLE value as the default branch, so callers cannot tell "nothing
            // to do" apart from an unlisted state.
            case SYNC_STATE_SYNC_NOT_REQUIRED:
                syncState = SyncState.IDLE;
                break;

            case SYNC_STATE_STARTED:
                syncState = SyncState.SYNC_STARTED;
                break;

            case SYNC_STATE_UPLOAD_STARTED:
                syncState = SyncState.INITIATING_UPLOAD;
                break;

            case SYNC_STATE_IMAGE_UPLOAD_STARTED:
                syncState = SyncState.INITIATING_IMAGE_UPLOAD;
                break;

            // All six upload sub-steps, including CSV creation and CSV transfer, show as a single
            // UPLOAD_IN_PROGRESS.
            case SYNC_STATE_UPLOAD_CSV_CREATION_IN_PROGRESS:
            case SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_CREATION_IN_PROGRESS:
            case SYNC_STATE_UPLOAD_FILES_CREATED:
            case SYNC_STATE_UPLOAD_IMAGE_LOG_CSV_FILES_CREATED:
            case SYNC_STATE_UPLOAD_CSV_FILES_IN_PROGRESS:
            case SYNC_STATE_UPLOAD_NEW_ITEM_LOG_CSV_FILES_IN_PROGRESS:
                syncState = SyncState.UPLOAD_IN_PROGRESS;
                break;

            // Both the general upload and the new-item image upload end in the same
            // UPLOAD_FINISHED.
            case SYNC_STATE_UPLOAD_FINISHED:
            case SYNC_STATE_NEW_ITEM_IMAGES_UPLOAD_FINISHED:
                syncState = SyncState.UPLOAD_FINISHED;
                break;

            // Every download, unzip and processing sub-step maps here. Only
            // SYNC_STATE_DOWNLOAD_FINSHED produces DOWNLOAD_FINISHED.
            case SYNC_STATE_DOWNLOAD_STARTED:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_UPC_DELTA_ZIP_FILES:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_TASKSETUP_ZIP_FILES:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_EXCLUSION_ZIP_FILES:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_HELP_FILES:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_ILLUSTRATION_FILES:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_UPC:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_TASKSETUP:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_HELP_FILES:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_ILLUSTRATION_FILES:
            case SYNC_STATE_DOWNLOAD_DOWNLOADING_UNZIP_EXCLUSION:
            case SYNC_STATE_DOWNLOAD_PROCESSING_UPC_CSV_FILES:
            case SYNC_STATE_DOWNLOAD_PROCESSING_TASKSETUP_CSV_FILES:
            case SYNC_STATE_DOWNLOAD_PROCESSING_HELP_FILES:
            case SYNC_STATE_DOWNLOAD_PROCESSING_ILLUSTRATION_FILES:
            case SYNC_STATE_DOWNLOAD_PROCESSING_UPC_MERGED:
            case SYNC_STATE_DOWNLOAD_PROCESSING_EXCLUSION:
            case SYNC_STATE_DOWNLOAD_PROCESSING_TASKSETUP_MERGED:
            case SYNC_STATE_DOWNLOAD_PROCESSING_EXCLUSION_COMPLETED:
                syncState = SyncState.DOWNLOAD_IN_PROGRESS;
                break;

            case SYNC_STATE_DOWNLOAD_FINSHED:
                syncState = SyncState.DOWNLOAD_FINISHED;
                break;

            case SYNC_STATE_BACKUP_STARTED:
                syncState = SyncState.BACKUP_INITIATED;
                break;

            case SYNC_STATE_BACKUP_COMPLETED:
                syncState = SyncState.BACKUP_COMPLETED;
                break;

            case SYNC_STATE_DICTIONARY_COUNT_COMARISION_STARTED:
                syncState = SyncState.DATA_ANALYSIS_STARTED;
                break;

            case SYNC_STATE_DICTIONARY_COUNT_COMARISION_ENDED:
                syncState = SyncState.DATA_ANALYSIS_ENDED;
                break;


            case SYNC_STATE_SENDING_DIAGNOSTIC_REPORTS_STARTED:
                syncState = SyncState.SEND_DIAGNOSTIC_REPORTS_STARTED;
                break;

            case SYNC_STATE_SENDING_DIAGNOSTIC_REPORTS_ENDED:
                syncState = SyncState.SEND_DIAGNOSTIC_REPORTS_ENDED;
                break;


            case SYNC_STATE_DICTIONARY_SYNC_INCOMPLETE:
                syncState = SyncState.SYNC_STATE_DICTIONARY_SYNC_INCOMPLETE;
                break;

            case SYNC_STATE_DOWNLOAD_APP_INSTALL_INITIATED:
                syncState = SyncState.APP_INSTALL_INITIATED;
                break;

            case SYNC_STATE_WIFI_CONNECTIVITY_CHECK_STARTED:
                syncState = SyncState.WIFI_CONNECTIVITY_CHECK_STARTED;
                break;

            case SYNC_STATE_WIFI_CONNECTIVITY_CHECK_ENDED:
                syncState = SyncState.WIFI_CONNECTIVITY_CHECK_ENDED;
                break;

            // SYNC_STATE_INVALID and the two integrity-check states have no case of their own, so
            // they land here and report IDLE.
            default:
                syncState = SyncState.IDLE;
                break;
        }

        return syncState;
    }

    /**
     * Class Constructor
     *
     * @param context
     *            Application context
     */
    private SyncManager(Context context)
    {
        // Keeps the application context because this singleton lives for the whole process and
        // should not hold the possibly short-lived Context the caller passed.
        this.context = context.getApplicationContext();

        // The persisted ordinal is restored only when something is stored under the key. For
        // example, a stored 2 becomes values()[2], which is SYNC_STATE_STARTED.
        if (SettingsManager.getInstance().getStringSetting(this.context, "syncState") != null)
        {
            int x = SettingsManager.getInstance().getIntSetting(this.context, "syncState");
            syncState = InternalSyncState.values()[x];
        }

        // On the first run no version is recorded yet, so the current version name is saved and no
        // package cleanup happens.
        if (SettingsManager.getInstance().getStringSetting(this.context, "appVersionKey") == null)
        {
            String newVer = getAppVersionName();
            if (newVer != null)
                saveAppVersion(newVer);
        } else
        {
            String prev = SettingsManager.getInstance().getStringSetting(this.context, "appVersionKey");
            if (prev != null)
            {
                String newVer = getAppVersionName();
                Log.d("SyncManager", "Prev = " + prev + "   New = " + newVer);
                LogUtil.logAppMessage(this.context,"","SyncManager","Previous version of the app is " + prev + " & Current version is " + newVer, ILogManager.LogCategory.INFO);
                // A version change means an install happened since the last start. Every entry in
                // the package directory is deleted, the new version is recorded, and the state is
                // reset to one that maps to IDLE, so a mid-sync state saved before the install is
                // not carried over.
                if (!newVer.equals(prev))
                {
                    Log.i("SyncManager", "previous and current app versions are different");

                    File dir = new File(ServerUrls.appPackageUrl + "/");
                    // listFiles returns null when the path is not a directory or cannot be read,
                    // which the null check covers.
                    File[] children = dir.listFiles();
                    if (children != null && children.length > 0)
                    {
                        for ( File child : children)
                        {
                            LogUtil.logAppMessage(this.context,"","SyncManager","Deleted "  +child.getName(), ILogManager.LogCategory.INFO);
                            // The result of delete is not checked, so a file that cannot be
                            // removed stays in place and the loop continues.
                            child.delete();
                        }
                    }



                    saveAppVersion(newVer);
                    // This runs before the listener list and handler below are created. That works
                    // because setSyncState touches only settings and the state field.
                    setSyncState(InternalSyncState.SYNC_STATE_SYNC_NOT_REQUIRED);
                }
            }
        }

        syncListeners = new ArrayList<>();
        // Because the handler is bound to the main looper, messages posted to it from the worker
        // threads are handled on the main thread.
        handler = new SyncHandler(this, Looper.getMainLooper());
    }

    private synchronized void saveAppVersion(String newVer) {
        SettingsManager.getInstance().putStringSetting(context, "appVersionKey", newVer);
    }

    /**
     * Gets single instance of the class
     *
     * @param context
     *            Application context
     * @return Instance
     */
    public static SyncManager getInstance(Context context)
    {
        // The singleton is created lazily. Only the Context from the first call is used, and later
        // callers' contexts are ignored.
        if (instance == null)
        {
            synchronized (SyncManager.class)
            {
                if (instance == null)
                {
                    instance = new SyncManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the per-key processed time that setEmployeeSyncTime writes through SettingsManager.
     */
    public long getLastProcTimeSyncTime(String key) {
        Log.i("SyncManager", "######### getLastProcTimeInfoSyncTime for empid = " + key);
        return SettingsManager.getInstance().getProcessedTime(context, key);
    }

    public long getLastTaskRefreshDeviceTime() {
        return SettingsManager.getInstance().getLongSetting(context, "lastTaskRefreshDeviceTime");
    }

    public long getLastTaskDbSyncTime() {
        return SettingsManager.getInstance().getLongSetting(context, "lastTaskDbSyncTime");
    }

    /**
     * Gets last time when sync between server and device was performed
     *
     * @return Last sync time [milliseconds since epoch]
     */
    public synchronized long getLastTaskSyncTime()
    {
        // Written by setLastTaskSyncTime.
        return SettingsManager.getInstance().getLongSetting(context, "lastTaskSyncTime");
    }

    public synchronized long getLastUpcSyncTime()
    {
        // Uses the same "lastUPCSyncTime" key that setLastUpcSyncTime writes.
        return SettingsManager.getInstance().getLongSetting(context, "lastUPCSyncTime");
    }

    public long getLastWifiStatusRefreshDeviceTime() {
        return SettingsManager.getInstance().getLongSetting(context, "lastWifiStatusRefreshDeviceTime");
    }

    /**
     * Gets the upgrade APK files found in the package directory
     *
     * @return Upgrade files, or null if none could be listed
     */
    public File[] getUpgradeApkFiles()
    {
        Log.i("SyncManager", "############## getUpgradeApkFile #############");
        // Stays null if the path is not a directory or an exception occurs. If the directory
        // exists but nothing matches, the result is an empty array rather than null.
        File[] toReturn = null;
        try {


            File dir = new File(ServerUrls.appPackageUrl + "/");
            File[] children = null;
            FileFilter fileFilter = new FileFilter() {
                public boolean accept(File file) {
                    // The name match is case-sensitive and checks for containment, so any file
                    // whose name holds the fragment counts, whatever its extension.
                    if (file.getName().contains("IRIApplication")) {
                        return true;
                    }
                    return false;
                }
            };

            if (dir.isDirectory()) { // make sure it's a directory
                children = dir.listFiles(fileFilter);

                toReturn = children;
            }

        } catch (Exception ex) {


            Log.i("SyncManager", "Exception in getUpgradeApkFile. Exception: " + ex.getMessage());
        }
        Log.i("SyncManager", "#### returning the upgrade file " + null);

        return toReturn;
    }

    /**
     * Checks whether a downloaded upgrade APK is newer than the installed app.
     * Upgrade files that are not newer are deleted.
     *
     * @return true if a software upgrade is needed
     */
    public boolean isSoftwareUpgradeNeeded()
    {
        Log.i("SyncManager", "########## isSoftwareUpgradeNeeded #######");
        boolean toReturn = false;

        // When StorageManager reports no upgrade directory, the method returns false at once,
        // without touching upgradeApkPath or any files.
        boolean retValue = StorageManager.getInstance().isUpgradeDirExists();
        if (!retValue) {
            return false;
        }

        int maxVersion = 0;
        // Cleared first so a path from an earlier call does not survive a check that finds
        // nothing.
        upgradeApkPath = null;


        File[] toReturnArr = getUpgradeApkFiles(); // get the upgrade files
        if (toReturnArr != null) {


            // mapApkVersionsToPaths already sets upgradeApkPath to the highest-version file. The
            // block below sets the same value again from the sorted keys.
            HashMap<Integer, String> versionToPackagePathMap = mapApkVersionsToPaths(toReturnArr);
            List<Integer> list = new ArrayList<Integer>(versionToPackagePathMap.keySet());
            // Sorting is ascending, so the last element is the highest versionCode. Files sharing
            // a versionCode have already collapsed to one map entry.
            Collections.sort(list);// This will have the version with latest one at last
            if(list.size()> 0)
            {
                maxVersion = list.get(list.size()-1);
                upgradeApkPath = versionToPackagePathMap.get(maxVersion);

            }


            // The comparison is strict. For example, with installed code 40 and files at 41 and
            // 42, maxVersion is 42 and the method returns true. With installed code 42, every
            // listed file is deleted and it returns false. If no file parses, maxVersion stays 0,
            // so any installed code of 0 or more also deletes all listed files.
            if (getAppVersionCode() < maxVersion) {

                toReturn = true;
            } else {
                Log.i("SyncManager", "############ Deleting the upgrade apk file since the current and apk file version are same ############");
                for (File file : toReturnArr) {
                    if (file != null && file.exists()) {
                        file.delete();
                        Log.d("SyncManager", "Deleted" + file.getName());
                    }
                }
            }
        }
        return toReturn;
    }


    public boolean isWifiEnabled2()
    {
        // WifiManager.isWifiEnabled reports whether the Wi-Fi radio is switched on, not whether a
        // network is connected.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.isWifiEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Wakes up the sync thread waiting on the sync lock
     */
    public synchronized void notifySyncThread()
    {
        // Wakes the thread only if it exists and is still alive. The manager's monitor is taken
        // first and then syncLock, and notifyAll needs syncLock held.
        if (syncThread != null && syncThread.isAlive() && syncLock != null)
        {
            synchronized (syncLock)
            {
                syncLock.notifyAll();
            }
        }
    }

    /**
     * Finishes the current sync check and notifies the registered callback
     *
     * @param resultCode
     *            0 on success, otherwise the code passed to the callback
     */
    public synchronized void finishSyncCheck(int resultCode)
    {
        // A result code of 0 calls onComplete. Any other code is passed to onProgress. Either way
        // the callback is cleared afterwards, so each registration is answered at most once, and
        // nothing happens if no callback is set.
        if (resultCode == 0 && syncCallback != null)
            syncCallback.onComplete();
        else if (syncCallback != null)
            syncCallback.onProgress(resultCode);

        syncCallback = null;
    }

    /**
     * Dispatches sync notification.
     *
     * @param syncState
     *            Sync state
     */
    public synchronized void dispatchSyncState(InternalSyncState syncState)
    {

        // Each internal state is first folded to its public value. Every branch calls
        // onSyncStateChanged; the upload branch also calls onUploadStateChanged, and the download
        // branch also calls onDownloadStateChanged.
        SyncState publicState = toPublicState(syncState);

        switch (publicState)
        {
            // CANCELLED shares this branch, so listeners get only the generic state callback for
            // it.
            case SYNC_STARTED:
            case CANCELLED:
                synchronized (syncListeners)
                {
                    Log.d("SyncManager", "SYNC_STARTED");
                    for (SyncListener listener : syncListeners)
                        listener.onSyncStateChanged(publicState);
                }
                break;
            // These four upload states fall through to the same loop, so each of them triggers
            // both onSyncStateChanged and onUploadStateChanged.
            case INITIATING_UPLOAD:
            case INITIATING_IMAGE_UPLOAD:
            case UPLOAD_IN_PROGRESS:

            case UPLOAD_FINISHED:
                synchronized (syncListeners)
                {
                    {
                        Log.d("SyncManager", "UPLOAD_FINISHED");
                        for (SyncListener listener : syncListeners) {
                            listener.onSyncStateChanged(publicState);
                            listener.onUploadStateChanged(publicState);
                        }
                    }
                }
                break;
            // The backup and app-install states get only the generic state callback.
            case BACKUP_COMPLETED:
            case BACKUP_INITIATED:
            case APP_INSTALL_INITIATED:
                synchronized (syncListeners)
                {
                    {
                        Log.d("SyncManager", "SYNC_STARTED");
                        for (SyncListener listener : syncListeners)
                            listener.onSyncStateChanged(publicState);
                    }
                }
                break;

            // DOWNLOAD_IN_PROGRESS falls through, so every download sub-step and the finish both
            // reach onDownloadStateChanged.
            case DOWNLOAD_IN_PROGRESS:

            case DOWNLOAD_FINISHED:

                synchronized (syncListeners)
                {
                    {
                        Log.d("SyncManager", "DOWNLOAD_FINISHED");
                        for (SyncListener listener : syncListeners) {
                            listener.onSyncStateChanged(publicState);
                            listener.onDownloadStateChanged(publicState);
                        }
                    }
                }
                break;

            // This is the only branch that loops over a copy. Monitors are reentrant, so a
            // listener may call setSyncListener during the callback without causing a
            // ConcurrentModificationException in this loop.
            case IDLE :
            case SYNC_STATE_DICTIONARY_SYNC_INCOMPLETE :
            {
                synchronized (syncListeners) {
                    {
                        Log.d("SyncManager", "SYNC_STATE_DICTIONARY_SYNC_INCOMPLETE");
                        // iterates over a copy of the listeners
                        for (SyncListener listener : new ArrayList<>(syncListeners)) {
                            listener.onSyncStateChanged(publicState);
                        }
                    }
                }
            }

            break;
            case DATA_ANALYSIS_ENDED:
                synchronized (syncListeners)
                {
                    {
                        Log.d("SyncManager", "DATA_ANALYSIS_ENDED");
                        for (SyncListener listener : syncListeners)
                            listener.onSyncStateChanged(publicState);
                    }
                }
                break;
            case DATA_ANALYSIS_STARTED:
                synchronized (syncListeners)
                {
                    {
                        Log.d("SyncManager", "DATA_ANALYSIS_STARTED");
                        for (SyncListener listener : syncListeners)
                            listener.onSyncStateChanged(publicState);
                    }
                }
                break;


            case SEND_DIAGNOSTIC_REPORTS_STARTED:
                synchronized (syncListeners)
                {
                    {
                        Log.d("SyncManager", "SEND_DIAGNOSTIC_REPORTS_STARTED");
                        for (SyncListener listener : syncListeners)
                            listener.onSyncStateChanged(publicState);
                    }
                }
                break;
            case SEND_DIAGNOSTIC_REPORTS_ENDED:
                synchronized (syncListeners)
                {
                    {
                        Log.d("SyncManager", "SEND_DIAGNOSTIC_REPORTS_ENDED");
                        for (SyncListener listener : syncListeners)
                            listener.onSyncStateChanged(publicState);
                    }
                }
                break;

            // Unlike most branches, this one loops over the live list under the manager's monitor
            // alone, without also locking syncListeners.
            case WIFI_CONNECTIVITY_CHECK_ENDED:

            case WIFI_CONNECTIVITY_CHECK_STARTED:
                for (SyncListener listener : syncListeners)
                {
                    listener.onSyncStateChanged(publicState);
                }
                break;

            // Any other public state is dropped without notifying anyone.
            default:
                break;
        }
    }

    /**
     * Every registered listener gets the same SyncError, in registration order.
     */
    public synchronized void notifySyncError(SyncError e)
    {
        synchronized (syncListeners) {
            for (SyncListener listener : syncListeners)
                listener.onSyncError(e);
        }
    }

    /**
     * The extra object is passed to each listener unchanged.
     */
    public synchronized void notifySyncErrorWithData(SyncError e, Object errorObject)
    {
        synchronized (syncListeners) {
            for (SyncListener listener : syncListeners)
                listener.onSyncErrorWithData(e, errorObject);
        }
    }

    /**
     * Loops over the live list under the manager's monitor only, like the Wi-Fi branch.
     */
    public synchronized void notifyOperationProgress(int percent, CurrentOperationInProgress type, String msg)
    {
        for (SyncListener listener : syncListeners)
            listener.onOperationProgress(percent, type, msg);
    }

    public synchronized void setLastFullSyncStartTime(long currentTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastFullSyncStartTime", currentTime);
    }

    public synchronized void setSyncStartTime(long nextSyncTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "syncStartTime", nextSyncTime);
    }

    /**
     * Sets state of sync
     *
     * @param syncState
     *            Current state of synchronization
     */
    public synchronized void setSyncState(InternalSyncState syncState)
    {
        // Persists the ordinal before updating the field. Listeners hear nothing until someone
        // calls dispatchSyncState.
        SettingsManager.getInstance().putIntSetting(context, "syncState", syncState.ordinal());
        this.syncState = syncState;
    }

    public synchronized void setLastApkDownloadDeviceTime(long deviceTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastApkDownloadDeviceTime", deviceTime);
    }

    public synchronized void setLastConnectedBluetoothAddress(String lastConnectedBluetoothAddress)
    {
        SettingsManager.getInstance().putStringSetting(context, "lastConnectedBluetoothAddress", lastConnectedBluetoothAddress);
    }

    public synchronized void setLastDbCompactWeeknumber(int weekNo)
    {
        SettingsManager.getInstance().putIntSetting(context, "lastDbCompactWeeknumber", weekNo);
    }

    public synchronized void setLastEmployeeCredentialsTime(long deviceTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastEmployeeCredentialsTime", deviceTime);
    }

    public synchronized void setLastExclusionDbSyncTime(long lastExclusionDbSyncTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastExclusionDbSyncTime", lastExclusionDbSyncTime);
    }

    public synchronized void setLastExclusionRefreshDeviceTime(long lastExclusionRefreshDeviceTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastExclusionRefreshDeviceTime", lastExclusionRefreshDeviceTime);
    }

    /**
     * Gets the start time of the last full sync.
     *
     * @return Start time of the last full sync
     */
    @Override
    public synchronized long getElapsedTime()
    {
        // Returns the stored start time, not a duration, so the caller must subtract it from the
        // current time.
        return SettingsManager.getInstance().getLongSetting(context, "lastFullSyncStartTime");
    }

    public synchronized void setLastHelpSyncTime(long lastHelpSyncTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastHelpSyncTime", lastHelpSyncTime);
    }

    /**
     * Sets listener for sync notification.
     *
     * @param listener
     *            Listener to add, or null to remove the first registered listener
     */
    @Override
    public synchronized void setSyncListener(SyncListener listener)
    {
        // Passing null removes the earliest registered listener, whichever it is, and does nothing
        // when the list is empty. Adding does not check for duplicates, so a listener added twice
        // is notified twice per event.
        synchronized (syncListeners) {
            if (listener == null) {
                Log.d("SyncManager", "setSyncListener");
                Iterator<SyncListener> i = syncListeners.iterator(); // Must be in synchronized block
                if (i.hasNext()) {
                    Log.d("SyncManager", "setSyncListener remove");
                    i.next();
                    i.remove();
                }
            } else {
                syncListeners.add(listener);
            }
        }
    }

    public synchronized void setLastIllustrationSyncTime(long lastIllustrationSyncTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastIllustrationSyncTime", lastIllustrationSyncTime);
    }

    /**
     * Trigger sync with server.
     *
     * @param syncType
     *            Sync type
     * @return false if sync is already in progress
     */
    @Override
    public synchronized boolean startSync(SyncType syncType)
    {
        // Returns false while the previous sync thread is alive. A finished thread is simply
        // replaced.
        if (syncThread != null && syncThread.isAlive())
            return false;

        // Each run gets its own lock object, so the new thread waits on a monitor that
        // notifySyncThread can reach through the updated field.
        syncLock = new Object();
        syncThread = new SyncHandlerThread("SyncThread", context, handler, syncType, syncLock);
        syncThread.start();

        return true;
    }

    public synchronized void setLastLoginSessionTime(long currentTime) {

        Log.d("SyncManager", "updateLastLoginSessionTime");
        SettingsManager.getInstance().putLongSetting(context, "lastLoginSessionTime", currentTime);

    }
    /**
     * Gets sync state
     *
     * @return Sync state
     */
    @Override
    public synchronized SyncState getSyncState()
    {
        // Derived from the in-memory field, which the constructor restores from settings on
        // startup.
        return toPublicState(syncState);
    }

    public synchronized void setLastUserMessagesSyncTime(long lastMessageSyncTime) {
        SettingsManager.getInstance().putLongSetting(context, "lastUserMessagesSyncTime", lastMessageSyncTime);
    }

    /**
     * Cancels current sync operation if any
     */
    @Override
    public synchronized void cancelSync()
    {
        // Only drops the pending callback, so a later finishSyncCheck reports to no one. Any
        // running sync or check thread keeps going.
        syncCallback = null;
    }

    public synchronized void setEmployeeSyncTime(String date, long currentTime)
    {
        // A null date stores nothing. Otherwise the time is saved under that date as the key,
        // which getLastProcTimeSyncTime reads back.
        if (date != null) {
           SettingsManager.getInstance().setProcessedTime(context, currentTime, date);
        }
    }
    /**
     * Forces server sync check.
     *
     * @param callback
     *            Result callback
     */
    @Override
    public synchronized void registerSyncRequest(ProgressListener callback)
    {
        // Replaces any earlier callback. Every call starts a new DbCheckThread, even if one is
        // still running.
        syncCallback = callback;

        DbCheckThread thread = new DbCheckThread(context, "SyncDBCheckThread", handler);
        thread.start();
    }

    public synchronized void setLastTaskDbSyncTime(long currentTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastTaskDbSyncTime", currentTime);

    }

    /**
     * Gets last time when sync between server and device was performed
     *
     * @return Last sync time [milliseconds since epoch]
     */
    @Override
    public long getLastSyncTime()
    {
        // Reads the key written by setLastUpcDbRefreshDeviceTime, not the one written by
        // setLastSyncTime.
        return SettingsManager.getInstance().getLongSetting(context, "lastUpcDbRefreshDeviceTime");
    }

    public synchronized void setLastTaskRefreshDeviceTime(long currentTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastTaskRefreshDeviceTime", currentTime);
    }

    /**
     * Gets next time when mow will sync with server.
     *
     * @return Next sync time [milliseconds since epoch]
     */
    @Override
    public synchronized long getNextSyncTime()
    {
        // Returns the value last stored by setSyncStartTime.
        return SettingsManager.getInstance().getLongSetting(context, "syncStartTime");
    }

    public synchronized void setLastTaskSyncTime(long currentTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastTaskSyncTime", currentTime);
    }

    public synchronized void setLastSyncTime(long currentTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastSyncTime", currentTime);
    }

    public synchronized void setLastCollectionDbSyncTime(long currentTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastCollectionDbSyncTime", currentTime);
    }

    public synchronized AreaTerritoryResult fetchSyncResponse(DeviceInfo deviceInfo) {
        // Runs under the manager's monitor, so every other synchronized method of the manager
        // waits until this request returns.
        HttpHelper connHelper = new HttpHelper(context, handler);
        return connHelper.authenticate(deviceInfo, handler);
    }

    public synchronized void setLastUpcDbRefreshDeviceTime(long currentTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastUpcDbRefreshDeviceTime", currentTime);
    }

    public synchronized boolean downloadUpgradeInfo(boolean ignoreSyncState)
    {
        // Reset first so a failed or older-version check leaves the flag false.
        softwareUpgradeNeeded = false;

        HttpHelper connHelper = new HttpHelper(context, handler);
        VersionCheckResult status = connHelper.checkVersion(handler, ignoreSyncState);
        // load is called on the result before its version code is read. For example, installed
        // code 40 against a server code of 41 sets the flag to true.
        status.load();

        if (getAppVersionCode() < status.getVersionCode()) {
            softwareUpgradeNeeded = true;
        }
        return softwareUpgradeNeeded;
    }
    public synchronized void setLastUpcSyncTime(long currentTime)
    {
        SettingsManager.getInstance().putLongSetting(context, "lastUPCSyncTime", currentTime);
    }

    public synchronized void setLastWifiStatusRefreshDeviceTime(long currentTime) {
        SettingsManager.getInstance().putLongSetting(context, "lastWifiStatusRefreshDeviceTime", currentTime);
    }

    public synchronized boolean triggerApkInstallation() {
        // The static method it delegates to only logs and returns false.
        return checkAndTriggerApkInstallation(context);
    }


    public synchronized boolean downloadUserMessages(boolean b) {
        try {
            Log.d("SyncManager", "downloadUserMessages");
            HttpHelper connHelper = new HttpHelper(context, handler);
            // getInstance returns this same singleton, so this reads the instance's own stored
            // message sync time.
            long lastMessageTime = getInstance(context).getLastUserMessagesSyncTime();
            Log.d("SyncManager", "lastMessageSyncTime: "+lastMessageTime);
            IAuthenticationManager authMgr = AuthenticationManager.getInstance(context);
            // The current login info is sent with the request, together with the stored time.
            DeviceInfo empid = authMgr.getLoginInfo();


            // The flag follows the success field of the result. If an exception is thrown, the
            // catch sets it to false.
            if (!connHelper.getUserMessageDetails(empid, HttpConfig.messagesUrl, lastMessageTime, handler).success) {
                userMessagesDownloaded = false;
            } else {
                userMessagesDownloaded =true;
            }
        } catch (Exception ex) {
            userMessagesDownloaded = false;
        }
        return userMessagesDownloaded;
    }

    public synchronized String getAppVersionName()
    {
        PackageManager manager = context.getPackageManager();
        // Stays null if the package manager cannot find this app's own package.
        String version = null;
        try
        {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return version;
    }
    public synchronized int getAppVersionCode()
    {
        PackageManager manager = context.getPackageManager();
        // Set to -1 on failure. That is below any real versionCode, so every upgrade comparison in
        // this class then treats an available version as newer.
        int version = -1;
        try
        {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return version;
    }

    public HashMap<Integer, String> mapApkVersionsToPaths(File[] apkPaths) {
        HashMap<Integer,String> versionToRoadmapPathMap = new HashMap<>();
        PackageManager packageManager = context.getPackageManager();
        for(File apkFile : apkPaths)
        {
            try {
                // getPackageArchiveInfo returns null for a file it cannot parse. Reading
                // versionCode then throws, which the catch logs before moving to the next file.
                PackageInfo currentPackageInfo = packageManager.getPackageArchiveInfo(apkFile.toString(), PackageManager.GET_CONFIGURATIONS);
                // When two files have the same versionCode, the one processed later replaces the
                // earlier path in the map.
                versionToRoadmapPathMap.put(currentPackageInfo.versionCode, apkFile.toString());
            }
            catch (Exception e)
            {
                LogUtil.logAppMessage(context,"","SyncManager", "Package could not be successfully parsed: file name=" + apkFile.getName()+". Contact HelpDesk", ILogManager.LogCategory.ERROR);
            }

        }
        // If no file parsed, the map is empty and upgradeApkPath is left as it was.
        if(apkPaths.length > 0 && versionToRoadmapPathMap.size() > 0)
        {
            List<Integer> list = new ArrayList<Integer>(versionToRoadmapPathMap.keySet());
            Collections.sort(list);
            int fileVersion = list.get(list.size()-1);
            upgradeApkPath = versionToRoadmapPathMap.get(fileVersion);

        }
        return versionToRoadmapPathMap;
    }

    public static boolean checkAndTriggerApkInstallation(Context context)
    {
        // Only logs, so the result is false for every context.
        Log.i("SyncManager","########## checkAndTriggerApkInstallation ############");
        return false;
    }

    public String getLastConnectedBluetoothAddress()
    {
        // Returns the address last stored by setLastConnectedBluetoothAddress.
        String lastPairedDeviceAddress = SettingsManager.getInstance().getStringSetting(context, "lastConnectedBluetoothAddress");
        return lastPairedDeviceAddress;
    }

    public int getLastDbCompactWeeknumber()
    {
        // Returns the week number last stored by setLastDbCompactWeeknumber.
        return SettingsManager.getInstance().getIntSetting(context, "lastDbCompactWeeknumber");
    }

    public long getLastEmployeeCredentialsTime()
    {
        return SettingsManager.getInstance().getLongSetting(context, "lastEmployeeCredentialsTime");
    }

    public long getLastExclusionRefreshDeviceTime()
    {
        return SettingsManager.getInstance().getLongSetting(context, "lastExclusionRefreshDeviceTime");
    }

    public long getLastExclusionDbSyncTime()
    {
        return SettingsManager.getInstance().getLongSetting(context, "lastExclusionDbSyncTime");
    }

    public synchronized long getLastHelpSyncTime()
    {
        return SettingsManager.getInstance().getLongSetting(context, "lastHelpSyncTime");
    }

    public synchronized long getLastIllustrationSyncTime()
    {
        return SettingsManager.getInstance().getLongSetting(context, "lastIllustrationSyncTime");
    }

    public long getLastLoginSessionTime()
    {
        return SettingsManager.getInstance().getLongSetting(context, "lastLoginSessionTime");
    }

    public long getLastUserMessagesSyncTime() {
        // Used by downloadUserMessages as the starting time for the message request.
        return SettingsManager.getInstance().getLongSetting(context, "lastUserMessagesSyncTime");
    }

}

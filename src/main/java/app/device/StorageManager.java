/*
 * Single shared holder of storage paths and storage checks. Folder getters build paths under the
 * app's internal files folder or external storage, create the folder on first call and cache the
 * string in a field, so later calls return it without touching the file system. The public context
 * field must be set before any getter that reads it, because getInstance does not set it. Other
 * methods test removable storage through the SECONDARY_STORAGE variable and /proc/mounts, free
 * space on the card, and whether an APK check window is still open, by comparing a configured
 * expiry week with WeekCalendar.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import collection.config.CollectionConfigManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

public class StorageManager {

	private static StorageManager instance = null;
	private String backupPath = null;
	private String syncedPath = null;
	private String syncMgrBasePath = null;
	private String syncMgrPath = null;
	private String helpPath = null;
	private String illustrationPath = null;
	private String uploadPath = null;
	private String reservedPath = null;
	private String tempDbPath = null;
	private String diagnosticsPath = null;
	/**
	 * Read by getBasePath, getExternalBasePath, getInternalFilesPath and isApkCheckExpired; while
	 * it is null the first two throw NullPointerException and getInternalFilesPath returns null.
	 */
	public Context context;

	/**
	 * Returns the shared instance; its context is set from outside.
	 * @return the shared instance
	 */
	public static StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;

	}
	
	/**
	 * Reads every line of /proc/mounts and reports whether any line contains mountPath as a
	 * substring, so a path that is a prefix of another mount, such as /mnt/a against /mnt/ab, also
	 * matches. Any read error gives false.
	 */
	private boolean isMountPointPresent(String mountPath) {
		try {
			FileInputStream fis = new FileInputStream("/proc/mounts");
			InputStream in = new DataInputStream(fis);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			ArrayList<String> readList = new ArrayList<String>();
			String readLine;

			while ((readLine = br.readLine()) != null) {
				readList.add(readLine);
			}

			in.close();
			for (String line : readList) {

				if (line.contains(mountPath)) {
					br.close();
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean shouldSkipSecondaryCheck(){
		boolean skipLM50 = false;
		return skipLM50;
	}
	
	/**
	 * The scan runs only when shouldSkipSecondaryCheck returns true; as that method returns false,
	 * this returns true without scanning. When it runs, each colon-separated SECONDARY_STORAGE
	 * entry containing usb or emulated in any case is skipped, and the result is true if any other
	 * entry appears in /proc/mounts.
	 */
	public boolean hasRemovableStorage() {
		boolean isSecondaryStorage = !shouldSkipSecondaryCheck();
		if(!isSecondaryStorage){
			String secondaryStorageList = System.getenv("SECONDARY_STORAGE");
			boolean hasSecondaryStorage = false;
			if (secondaryStorageList != null) {
				String[] secondaryStorageArr = secondaryStorageList.split(":");
				for (int i = 0; i < secondaryStorageArr.length; i++) {
					if (secondaryStorageArr[i].toLowerCase().contains("usb")) {
						continue;
					}
					if (secondaryStorageArr[i].toLowerCase().contains("emulated")) {
						continue;
					}
					if (isMountPointPresent(secondaryStorageArr[i])) {
						hasSecondaryStorage = true;
					}

				}
			}
			isSecondaryStorage = hasSecondaryStorage;
		}
		return isSecondaryStorage;
	}

	/**
	 * False for null, a missing file or a failed delete; File.delete removes a directory only when
	 * it is empty.
	 */
	public boolean deleteFile(File file) {
		boolean b = false;
		if (file != null && file.exists()) {
			b = file.delete();
		}
		return b;
	}
	
	/**
	 * This folder sits on shared external storage rather than under the internal base, and mkdirs
	 * also creates the IRI parent. The path is cached whether or not creation succeeds.
	 */
	public String getSyncMgrDir() {
		if (syncMgrPath == null) {
			String baseDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/IRI/SyncMgr/";
			syncMgrPath = baseDir;

			File file = new File(syncMgrPath);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
		}
		return syncMgrPath;
	}

	public String getBackupDir() {
		if (backupPath == null) {
			String baseDir = getBasePath();
			// As in the other getters here, mkdir creates only the last level; getBasePath has
			// created the IRI/ base folder.
			backupPath = baseDir + "Backup/";

			File file = new File(backupPath);
			if (!file.isDirectory()) {
				file.mkdir();
			}

		}
		return backupPath;
	}

	/**
	 * Builds <internal files>/IRI/ from the context and calls mkdir on every call; nothing is
	 * cached, and an existing folder simply makes mkdir return false.
	 */
	public String getBasePath() {
		String path = context.getFilesDir().getAbsolutePath();
		Log.i("Storage", "Path context from Application " + path);
		String basePath = path + "/IRI/";
		// The getters below create only their own last level, so the base folder is made here.
		new File(basePath).mkdir();
		return basePath;
	}
	/**
	 * Same path as getBasePath but taken from the given context, and the folder is not created.
	 */
	public String getBasePathFor(Context context){
		String path = context.getFilesDir().getAbsolutePath();
		Log.e("Storage", "Path context from param " + path);
		String basePath = path + "/IRI/";
		return basePath;
	}

	/**
	 * Diagnostics sits two levels under the base and mkdir creates only the last level, so the
	 * folder is made only if Synced/ already exists, for example after getSyncedDir has run; the
	 * path is cached either way.
	 */
	public String getDiagnosticsDir() {
			if (diagnosticsPath == null) {
				Log.i("Storage", "BasPath =" + getBasePath());
				diagnosticsPath = getBasePath() + "Synced/Diagnostics/";
				File file = new File(diagnosticsPath);
				if (!file.isDirectory()) {
					file.mkdir();
				}
			}
			return diagnosticsPath;
	}

	public String getHelpDir() {
		if (helpPath == null) {
			String baseDir = getBasePath();
			helpPath = baseDir + "Help/";

			File file = new File(helpPath);
			if (!file.isDirectory()) {
				file.mkdir();
			}
		}
		return helpPath;
	}

	public String getIllustrationDir() {
		if (illustrationPath == null) {
			String baseDir = getBasePath();
			illustrationPath = baseDir + "Illustration/";

			File file = new File(illustrationPath);
			if (!file.isDirectory()) {
				file.mkdir();
			}
		}
		return illustrationPath;
	}

	/**
	 * getExternalFilesDir(null) returns null when shared storage is unavailable, which makes this
	 * throw NullPointerException; the folder is not created.
	 */
	public String getExternalBasePath() {
		String path = this.context.getExternalFilesDir(null).getAbsolutePath();
		String basePath = path + "/IRI/";
		return basePath;
	}

	/**
	 * Path only; this folder is not created here.
	 */
	public String getExternalStorageBase() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String basePath = path + "/IRI/";
		return basePath;
	}

	/**
	 * Returns null instead of throwing when the context is unset or the lookup fails.
	 */
	public String getInternalFilesPath() {
		Log.d("Storage", "getStoragePath");
		String path = null;
		try {
			path = context.getFilesDir().getAbsolutePath();
			Log.i("Storage", "Path context from Application " + path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * The log call also runs getBasePath, so a first call builds the base path twice; each run
	 * only re-creates the base folder if it is missing.
	 */
	public String getSyncedDir() {
		if (syncedPath == null) {
			Log.i("Storage", "BasPath =" + getBasePath());
			syncedPath = getBasePath() + "Synced/";

			File file = new File(syncedPath);
			if (!file.isDirectory()) {
				file.mkdir();
			}
		}
		return syncedPath;
	}

	/**
	 * Creates <base>/SyncMgr/, the parent of the folder getUploadDir uses.
	 */
	public String getSyncMgrBaseDir() {
		if (syncMgrBasePath == null) {
			String baseDir = getBasePath();
			syncMgrBasePath = baseDir + "SyncMgr/";

			File file = new File(syncMgrBasePath);
			if (!file.isDirectory()) {
				file.mkdir();
			}
		}
		return syncMgrBasePath;
	}

	public String getTempDbDir() {
		if (tempDbPath == null) {
			String baseDir = getBasePath();
			tempDbPath = baseDir + "TempDB/";

			File file = new File(tempDbPath);
			if (!file.isDirectory()) {
				file.mkdir();
			}
		}
		return tempDbPath;
	}

	/**
	 * upload/ sits inside SyncMgr/, which mkdir does not create, so getSyncMgrBaseDir must run
	 * first; otherwise the folder is not made although the path is still cached.
	 */
	public String getUploadDir() {
		if (uploadPath == null) {
			String baseDir = getBasePath();
			uploadPath = baseDir + "SyncMgr/upload/";
			File file = new File(uploadPath);
			if (!file.isDirectory()) {
				file.mkdir();
			}
		}
		return uploadPath;
	}

	/**
	 * From API 29 on this is false. Below it, true only when isApkCheckExpired returns true,
	 * meaning the current week is still before the configured expiry week, and the MCSettings
	 * folder exists on external storage.
	 */
	public boolean isApkCheckRequired() {
		if(android.os.Build.VERSION.SDK_INT >= 29) {
			return false;
		} else {
			boolean b = isApkCheckExpired();
			if (b) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/MCSettings/";
				File settingsFile = new File(path);
				return settingsFile.exists();
			}
			return false;
		}

	}
	
	/**
	 * Starts true and turns false once the week count from WeekCalendar.countWeeks reaches the
	 * configured expiration week; with an expiry of 120, week 119 gives true and week 120 gives
	 * false. Any exception, such as a failed config lookup, leaves it true.
	 */
	public boolean isApkCheckExpired(){
		boolean b = true;
		try {
			Log.d("Storage", "isInternalApkCheckRequiredStatus");
			int apkCheckExpirationWeek = CollectionConfigManager.getInstance(
					context).getInternalApkCheckExpirationWeek();

			int currentDeviceIRIWeek = WeekCalendar.countWeeks(Calendar
					.getInstance());
			if (currentDeviceIRIWeek >= apkCheckExpirationWeek) {
				Log.d("Storage", "currentDeviceIRIWeek: " + currentDeviceIRIWeek
						+ " is greater than or equal to apkCheckExpirationWeek: "
						+ apkCheckExpirationWeek);
				b = false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();

		}
		return b;
	}
	
	/**
	 * Uses the first SECONDARY_STORAGE entry containing sdcard in any case and returns false only
	 * when its usable space is under 10% of its total; when no such entry exists it returns true.
	 */
	public boolean checkSdCardSpace(Context context){
		String secondaryStorageList = System.getenv("SECONDARY_STORAGE");
		File SdCard = null;
        if(secondaryStorageList!=null) {
        	String[] secondaryStorageArr = secondaryStorageList.split(":");
        	for(int i=0; i<secondaryStorageArr.length;i++){
        		if(secondaryStorageArr[i].toLowerCase().contains("sdcard")){
        			SdCard = new File(secondaryStorageArr[i]);
        		       			
        			LogUtil.logAppMessage(
                			context,
        					"",
        					"STORAGE",
        					secondaryStorageArr[i] + " is Storage location path for Sd card" ,
        					ILogManager.LogCategory.INFO);
        			break;
        		}
        	}
        }

        if(SdCard != null){
        	long totalSpace = SdCard.getTotalSpace();
        	long usableSpace = SdCard.getUsableSpace();

        	// low memory below 10% of the card's total space
        	long percVal = totalSpace * 10 / 100L;

        	// Example: a 32,000,000,000-byte card gives a threshold of 3,200,000,000 bytes, so
        	// 3,000,000,000 usable bytes report low memory. A card reporting 0 total gives a
        	// threshold of 0 and never reports low.
        	if (usableSpace < percVal) {
        		Log.i("Storage", "External Sd card is in Low memory" );
        		LogUtil.logAppMessage(
            			context,
    					"",
    					"STORAGE",
    					"External Sd card is in Low memory" ,
    					ILogManager.LogCategory.INFO);

        		return false;
        	} else {
        		return true;
        	}
        } else {
        	LogUtil.logAppMessage(
        			context,
        			"",
        			"External STORAGE",
        			" Sd card location was not found",
        			ILogManager.LogCategory.INFO);
        	return true;
        }

	}
	
	/**
	 * Same gating as isApkCheckRequired: false from API 29 on, and below it the IRI/SyncMgr/app/
	 * folder on external storage is checked only while isApkCheckExpired returns true. That folder
	 * lies inside the getSyncMgrDir path.
	 */
	public boolean isUpgradeDirExists(){
		Log.d("Storage", "isUpgradeDirExists");
		if(android.os.Build.VERSION.SDK_INT >= 29) {
			return false;
		} else {
			boolean isUpgradeDirExists = false;
			boolean b = isApkCheckExpired();
			if (b) {
				Log.d("Storage", "Internal check required so check the availability of app folder now");
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/IRI/SyncMgr/app/";
				File appDir = new File(path);
				if(appDir.exists()){
					isUpgradeDirExists = true;
				}
			}
			return isUpgradeDirExists;
		}
	}
	
}

/*
 * Coordinates restores. startRestore launches a RestoreThread, which posts messages to a
 * RestoreHandler on the main looper. The handler calls notifyState and notifyError here.
 * notifyState saves the state and type ordinals through SettingsManager before informing the
 * listener, and the constructor reloads them. canRestore therefore still reflects an in-progress
 * or finished restore after the process restarts. getRestoreFiles scans the backup directory and
 * derives each file's type and timestamp from its name.
 */
package com.cysania.collection.framework.restore;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import app.device.StorageManager;

import com.cysania.collection.framework.restore.RestoreFileDetails.RestoreFileType;
import com.cysania.collection.framework.settings.SettingsManager;

import java.io.File;
import java.util.ArrayList;

public class RestoreManager implements IRestoreManager {
	/**
	 * Scratch directory for extracted backups, fixed at class load from StorageManager's base
	 * path; RestoreThread deletes and recreates it on each run.
	 */
	public static final String tempDir = StorageManager.getInstance()
			.getBasePath() + "/TEMP/";
	/**
	 * Values of Message.what shared by RestoreThread, which sends them, and RestoreHandler, which
	 * dispatches on them.
	 */
	final static int MSG_ERROR = 2;
	final static int MSG_STATE = 1;
	private RestoreHandler handler = null;
	private RestoreState state = RestoreState.IDLE;
	private RestoreType restoreType = null;
	private RestoreCallback listener = null;
	private Context appContext;
	private RestoreThread thread;

	private RestoreManager(Context context) {
		handler = new RestoreHandler(this, Looper.getMainLooper());
		appContext = context.getApplicationContext();

		// A saved value counts as present when its string lookup is non-null; the int setting is
		// then used as an enum ordinal.
		if (SettingsManager.getInstance().getStringSetting(appContext,
				"restoreState") != null) {
			int ordinal = SettingsManager.getInstance().getIntSetting(
					appContext, "restoreState");
			state = RestoreState.values()[ordinal];
		}

		if (SettingsManager.getInstance().getStringSetting(appContext,
				"restoreType") != null) {
			int ordinal = SettingsManager.getInstance().getIntSetting(
					appContext, "restoreType");
			restoreType = RestoreType.values()[ordinal];
		}
	}

	private static RestoreManager instance = null;

	/**
	 * The first caller's context provides the application context; contexts passed later are
	 * ignored.
	 */
	public static RestoreManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RestoreManager.class) {
				if (instance == null) {
					instance = new RestoreManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Writes both settings before updating the fields. restoreType must be non-null, or ordinal()
	 * throws.
	 */
	private synchronized void saveState(RestoreState newState,
			RestoreType restoreType) {
		SettingsManager.getInstance().putIntSetting(appContext,
				"restoreState", newState.ordinal());
		SettingsManager.getInstance().putIntSetting(appContext,
				"restoreType", restoreType.ordinal());
		state = newState;
		this.restoreType = restoreType;
	}

	@Override
	public boolean canRestore() {
		// true for IDLE and RESTORE_STARTED. After RESTORE_FINSIHED it stays false until an IDLE
		// state is saved, which RestoreThread posts at the end of run. startRestore does not check
		// this itself.
		return ((state != RestoreState.RESTORE_IN_PROGRESS) && (state != RestoreState.RESTORE_FINSIHED));
	}

	@Override
	public void setListener(RestoreCallback listener) {
		this.listener = listener;
	}

	@Override
	public void startRestore(String fileName, RestoreType restoreType,
			boolean overwritePreviousData) {
		Log.e("RestoreManager", "Start Backup");
		// Each call creates and starts a new thread and replaces the reference to any earlier one.
		thread = new RestoreThread("RestoreThread", fileName, appContext,
				handler, restoreType, overwritePreviousData);
		thread.start();
	}

	@Override
	public RestoreType getRestoreType() {
		return restoreType;
	}

	@Override
	public ArrayList<RestoreFileDetails> getRestoreFiles() {
		File file = new File(StorageManager.getInstance().getBackupDir());

		ArrayList<RestoreFileDetails> backupFiles = new ArrayList<RestoreFileDetails>();
		for (File backupFile : file.listFiles()) {
			RestoreFileDetails details = new RestoreFileDetails();

			// A name matching none of these prefixes leaves fileType null.
			if (backupFile.getName().startsWith("TaskSetup")) {
				details.fileType = RestoreFileType.RESTORE_TASK;
			} else if (backupFile.getName().startsWith("UPC_DATA")) {
				details.fileType = RestoreFileType.RESTORE_DICTIONARY;
			} else if (backupFile.getName().startsWith("collection_db")) {
				details.fileType = RestoreFileType.RESTORE_COLLECTION;
			} else if (backupFile.getName().startsWith("exclusion")) {
				details.fileType = RestoreFileType.RESTORE_EXCLUSION;
			}

			details.fileName = backupFile.getName();
			details.filePath = backupFile.getPath();

			// For example, collection_db_12345.zip splits into [collection, db, 12345.zip], so the
			// timestamp comes from index 2 before the dot. TaskSetup_12345.zip splits into
			// [TaskSetup, 12345.zip], which uses index 1.
			String[] backupNames = details.fileName.split("_");
			String timestamp;
			if (backupFile.getName().startsWith("UPC_DATA")
					|| backupFile.getName().startsWith("collection_db")) {
				String[] nameArray = backupNames[2].split("\\.");

				timestamp = nameArray[0];
			} else {
				String[] nameArray = backupNames[1].split("\\.");

				timestamp = nameArray[0];
			}

			// Long.parseLong throws NumberFormatException if that part is not numeric.
			details.timestamp = Long.parseLong(timestamp);
			backupFiles.add(details);
		}

		return backupFiles;
	}

	/**
	 * Called by RestoreHandler on the main looper, so the listener runs on that thread.
	 */
	public void notifyError(RestoreError error) {
		if (listener != null) {
			listener.onError(error);
		}
	}

	public void notifyState(RestoreState newState, RestoreType restoreType, String fileName) {
		saveState(newState, restoreType);
		if (listener != null) {
			listener.onStateChanged(newState,fileName, restoreType);
		}
	}
}

package com.cysania.collection.framework.restore;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import app.db.DatabaseManager;

import app.device.StorageManager;
import app.device.ZipExtractor;

import app.task.CollectionDb;

import com.cysania.collection.framework.log.ILogManager.LogCategory;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreError;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreState;
import com.cysania.collection.framework.restore.IRestoreManager.RestoreType;
import com.cysania.collection.framework.task.TaskSetupContract;
import com.cysania.collection.framework.utils.LogUtil;

import app.contract.DictionaryContract;
import app.contract.ExclusionContract;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Extends HandlerThread but overrides run, so no looper is prepared; the whole restore runs once
 * inside run.
 */
public class RestoreThread extends HandlerThread {
	private final String threadName = "RestoreThread";
	private RestoreType restoreType = RestoreType.RESTORE_FULL;
	private String backupName;
	private WeakReference<RestoreHandler> handlerRef = null;
	private boolean overwrite = true;
	private Context context;
	/**
	 * Holds databases that mergeDatabase left with SourceDB attached and a transaction open. run
	 * commits and detaches each one, then clears the list.
	 */
	private ArrayList<SQLiteDatabase> attachedDbs = null;

	/**
	 * backupManager is the RestoreHandler. It is held weakly, so messages are skipped once it has
	 * been collected.
	 */
	public RestoreThread(String threadName, String backupName,
			Context context, RestoreHandler backupManager, RestoreType restoreType, boolean overwrite) {
		super(threadName, Process.THREAD_PRIORITY_BACKGROUND);
		attachedDbs = null;
		handlerRef = null;
		this.context = context;
		this.handlerRef = new WeakReference<RestoreHandler>(backupManager);
		this.backupName = backupName;
		this.restoreType = restoreType;
		this.overwrite = overwrite;
		attachedDbs = new ArrayList<SQLiteDatabase>();
	}

	/**
	 * Sends a state without a file name, then pauses the worker for 100 ms; an interrupt during
	 * the pause is only logged.
	 */
	private void postState(RestoreState newState, RestoreType restoreType) {
		sendStateMessage(RestoreManager.MSG_STATE, newState.ordinal(), restoreType.ordinal());

		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			LogUtil.logAppMessage(
					context,
					"",
					threadName,
					"Exception in changing restore state2 :"
							+ ex.getMessage(), LogCategory.ERROR);
			ex.printStackTrace();
		}
	}
	
	private void postStateWithMessage(RestoreState newState, RestoreType restoreType, String fileName) {
		sendStateMessageWithData(RestoreManager.MSG_STATE, newState.ordinal(), restoreType.ordinal(), fileName);

		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			LogUtil.logAppMessage(
					context,
					"",
					threadName,
					"Exception in changing restore state3 :"
							+ ex.getMessage(), LogCategory.ERROR);
			ex.printStackTrace();
		}
	}


	/**
	 * Starts "rm -R" as a separate process and waits for it to exit. true means only that the
	 * process ran, not that deletion succeeded. Paths without "IRI" are refused and return
	 * false.
	 */
	private boolean deleteDirectory(String path) {
		String command = "rm -R " + path;
		if (command.contains("IRI")) {
			try {
				Runtime.getRuntime().exec(command).waitFor();
			} catch (IOException ex) {
				LogUtil.logAppMessage(context, "", threadName,
						"Exception in deleting file:" + ex.getMessage(),
						LogCategory.ERROR);
				ex.printStackTrace();
				return false;
			} catch (InterruptedException ex) {
				LogUtil.logAppMessage(context, "", threadName,
						"Exception in deleting file:" + ex.getMessage(),
						LogCategory.ERROR);
				ex.printStackTrace();
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Opens the file read-only and collects column 2 of sqlite_master, tbl_name, which equals the
	 * name for table rows. Internal tables such as sqlite_sequence are included if present.
	 * Returns null if the query fails and an empty list if there are no tables.
	 */
	private ArrayList<String> getTableNames(String path) {
		ArrayList<String> tableNames = null;
		SQLiteDatabase srcDb = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		if (srcDb != null) {
			tableNames = new ArrayList<String>();
			Cursor cursor = null;
			try {
				cursor = srcDb.rawQuery(
						"SELECT * FROM sqlite_master where type = 'table'",
						null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							tableNames.add(cursor.getString(2));
						}
					}
				}
			} catch (SQLException ex) {
				LogUtil.logAppMessage(
						context,
						"",
						threadName,
						"Exception in getting all tables in DB:"
								+ ex.getMessage(), LogCategory.ERROR);
				ex.printStackTrace();
				tableNames = null;
				Log.e("RestoreManagerThread", "Error in handling");
			} finally {
				if (cursor != null)
					cursor.close();

				srcDb.close();
			}
		}

		return tableNames;
	}

	/**
	 * Wraps a name in double quotes and doubles any embedded quote, so my"t becomes "my""t" and
	 * stays a single SQL identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * run passes an extracted file name and the list of wanted database names; matching ignores
	 * case, so upc_data matches UPC_DATA.
	 */
	private boolean containsTable(String fileName, ArrayList<String> tableNames) {
		for (String tableName : tableNames) {
			if (tableName.equalsIgnoreCase(fileName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true after a successful rename or after every table is copied. Returns false for an
	 * unrecognized name, a failed rename, an unreadable table list or an SQL error.
	 */
	private boolean mergeDatabase(String backupFileName) {
		ArrayList<String> tableNames;
		SQLiteDatabase srcDb;
		File dbFile = new File(RestoreManager.tempDir + backupFileName);
		if (backupFileName.equalsIgnoreCase("UPC_DATA")) {
			if (!overwrite) {
				srcDb = DatabaseManager.getInstance().getDictDb();
			} else {
				DatabaseManager.getInstance().closeDictDb();
				// The live handle is closed first so the file can be replaced; the result of
				// renameTo is returned directly.
				return dbFile.renameTo(new File(
						DictionaryContract.DICTIONARY_DB_PATH));
			}
		} else if (backupFileName.equalsIgnoreCase("TaskSetup")) {
			// TaskSetup is replaced by rename even when overwrite is false if no task file exists
			// yet.
			if (!overwrite && DatabaseManager.getInstance().taskFileExists()) {
				srcDb = DatabaseManager.getInstance().getTaskDb();
			} else {
				DatabaseManager.getInstance().closeTaskDb();
				return dbFile.renameTo(new File(TaskSetupContract.taskSetupUri));
			}
		} else if (backupFileName.equalsIgnoreCase("collection_db")) {
			if (!overwrite) {
				srcDb = DatabaseManager.getInstance().getCollectionDb();
			} else {
				DatabaseManager.getInstance().closeCollectionDb();
				return dbFile.renameTo(new File(CollectionDb.collectionDbPath));
			}
		} else if (backupFileName.equalsIgnoreCase("exclusion.db")) {
			if (!overwrite) {
				srcDb = DatabaseManager.getInstance().getExclusionDb();
			} else {
				DatabaseManager.getInstance().closeExclusionDb();
				return dbFile.renameTo(new File(
						ExclusionContract.EXCLUSION_DB_PATH));
			}
		} else {
			return false;
		}
		Log.e("RestoreManagerThread", "mergeDB" + backupFileName);
		tableNames = getTableNames(dbFile.getAbsolutePath());
		Log.e("RestoreManagerThread", "tableList = " + tableNames);
		if (tableNames == null) {
			return false;
		}
		boolean result = true;
		postStateWithMessage(RestoreState.RESTORE_IN_PROGRESS, restoreType,
				backupFileName);

		try {
			String attachTablePath = "ATTACH DATABASE '"
					+ dbFile.getAbsolutePath() + "' AS SourceDB";

			srcDb.execSQL(attachTablePath);

			// The transaction starts after ATTACH because SQLite refuses to attach inside a
			// transaction. On success it is left open for run to commit.
			srcDb.beginTransaction();

			Log.i("RestoreManagerThread", "sync DBPath Attached as SourceDB");

			for (String table : tableNames) {
				Log.i("RestoreManagerThread", "sync DBtableNames =" + table);

				String quotedTable = quoteIdentifier(table);
				// The backup table is copied with its rows only when it is missing. The DELETE
				// then empties it either way and the INSERT copies every row, so each table ends
				// with exactly the backup's rows. INSERT ... SELECT * matches columns by position,
				// so a column-count mismatch throws and aborts the merge.
				String createQuery = "CREATE TABLE IF NOT EXISTS " + quotedTable
						+ " AS SELECT * FROM SourceDB." + quotedTable;

				srcDb.execSQL(createQuery);
				// A failed DELETE is only logged, and the insert still runs.
				try {
					String delteQuery = "DELETE FROM " + quotedTable;
					srcDb.execSQL(delteQuery);
				} catch (SQLiteException ex) {
					LogUtil.logAppMessage(
							context,
							"",
							threadName,
							"Exception in mergind DB 1:" + ex.getMessage(),
							LogCategory.ERROR);
				}

				String insertQuery = "INSERT INTO " + quotedTable
						+ " SELECT * FROM SourceDB." + quotedTable;
				srcDb.execSQL(insertQuery);
			}

			// Recorded only after all tables were copied, so run commits just complete merges.
			attachedDbs.add(srcDb);
		} catch (SQLiteException ex) {
			LogUtil.logAppMessage(context, "", threadName,
					"Exception in mergind DB 2:" + ex.getMessage(),
					LogCategory.ERROR);
			ex.printStackTrace();
			// Ending without setTransactionSuccessful rolls back this database's changes.
			// Detaching afterwards leaves the live handle as it was.
			if (srcDb.inTransaction()) {
				srcDb.endTransaction();
			}
			try {
				srcDb.execSQL("DETACH DATABASE SourceDB");
			} catch (SQLiteException detachEx) {
				detachEx.printStackTrace();
			}
			result = false;
		}

		return result;
	}

	private void sendErrorMessage(int msg, int error) {
		RestoreHandler manager = handlerRef.get();
		if (manager != null) {
			Message message = manager.obtainMessage(msg);
			message.arg1 = error;
			message.sendToTarget();
		}
	}

	private void sendStateMessage(int msg, int state, int restoreType) {
		RestoreHandler manager = handlerRef.get();
		if (manager != null) {
			Message message = manager.obtainMessage(msg);

			message.arg1 = state;
			message.arg2 = restoreType;
			message.sendToTarget();
		}
	}

	private void sendStateMessageWithData(int msg, int state, int restoreType, String obj) {
		RestoreHandler manager = handlerRef.get();
		if (manager != null) {
			Message message = manager.obtainMessage(msg);

			message.arg1 = state;
			message.arg2 = restoreType;
			message.obj = obj;
			message.sendToTarget();
		}
	}

	@Override
	public void run() {
		// result stays false, and the error stays RESTORE_PROCESSING_ERROR, unless a later step
		// changes them.
		boolean result = false;
		RestoreError error = RestoreError.RESTORE_PROCESSING_ERROR;
		ArrayList<String> files = new ArrayList<String>();

		// A full restore covers the dictionary, task and collection databases but not the
		// exclusion database.
		if (restoreType == RestoreType.RESTORE_FULL) {
			postState(RestoreState.RESTORE_STARTED, RestoreType.RESTORE_FULL);
			files.add("UPC_DATA");
			files.add("TaskSetup");
			files.add("collection_db");
		} else if (restoreType == RestoreType.RESTORE_TASK) {
			postState(RestoreState.RESTORE_STARTED, RestoreType.RESTORE_TASK);
			files.add("TaskSetup");
		} else if (restoreType == RestoreType.RESTORE_DICTIONARY) {
			postState(RestoreState.RESTORE_STARTED,
					RestoreType.RESTORE_DICTIONARY);
			files.add("UPC_DATA");
		} else if (restoreType == RestoreType.RESTORE_EXCLUSION) {
			postState(RestoreState.RESTORE_STARTED,
					RestoreType.RESTORE_EXCLUSION);
			files.add("exclusion.db");
		} else if (restoreType == RestoreType.RESTORE_COLLECTION) {
			postState(RestoreState.RESTORE_STARTED,
					RestoreType.RESTORE_COLLECTION);
			files.add("collection_db");
		}

		String inputFileName = StorageManager.getInstance().getBackupDir()
				+ backupName;
		File inputFile = new File(inputFileName);
		// The label lets the interrupt case below skip the rest and fall through to the error and
		// IDLE reporting.
		restore:
		if (!inputFile.exists()) {
			error = RestoreError.RESTORE_FILE_NOT_FOUND;
		} else {
			ZipExtractor zipExtractor = new ZipExtractor();
			// When deleteDirectory returns false, nothing is extracted and result stays false, so
			// RESTORE_PROCESSING_ERROR is reported.
			if (deleteDirectory(RestoreManager.tempDir)) {
				try {
					// Waits 1 s after the rm process.
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					LogUtil.logAppMessage(
							context,
							"",
							threadName,
							"Exception in restorring data 1:"
									+ ex.getMessage(), LogCategory.ERROR);
					ex.printStackTrace();
					// Skip the restore and report the processing error
					break restore;
				}

				File tempdir = new File(RestoreManager.tempDir);
				tempdir.mkdir();

				boolean isExtracted = zipExtractor.extract(inputFileName,
						RestoreManager.tempDir);
				// A failed extraction leaves result false.
				if (isExtracted) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
						LogUtil.logAppMessage(
								context,
								"",
								threadName,
								"Exception in restorring data 2:"
										+ ex.getMessage(), LogCategory.ERROR);
						ex.printStackTrace();
						// Returning here skips both the error message and the final IDLE state.
						return;
					}

					File tempDbdir = new File(RestoreManager.tempDir);
					File[] listFile = tempDbdir.listFiles();
					result = true;
					// Example: for RESTORE_TASK, only an extracted file named TaskSetup is merged.
					// The first failed merge stops the loop, but databases merged before it are
					// still committed below.
					for (File file : listFile) {
						if (containsTable(file.getName(), files)) {
							result = mergeDatabase(file.getName());
							if (!result) {
								break;
							}
						}
					}

					// The transaction must end before DETACH, since SQLite refuses to detach while
					// one is open. A RESTORE_FINSIHED state with that database's file name is
					// posted for each database.
					for (SQLiteDatabase mergedDb : attachedDbs) {
						try {
							mergedDb.setTransactionSuccessful();
							mergedDb.endTransaction();
							mergedDb.execSQL("DETACH DATABASE SourceDB");

							File dbFile = new File(mergedDb.getPath());
							postStateWithMessage(RestoreState.RESTORE_FINSIHED, restoreType, dbFile.getName());
						} catch (SQLiteException ex) {
							LogUtil.logAppMessage(
									context,
									"",
									threadName,
									"Exception in restorring data 3:"
											+ ex.getMessage(),
									LogCategory.ERROR);
							ex.printStackTrace();
							result = false;
						}
					}

					attachedDbs.clear();
					try {
						// Waits 2 s, then deletes the temp directory.
						Thread.sleep(2000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

					// Removes the extracted files; the result is not checked.
					deleteDirectory(RestoreManager.tempDir);
				}
			}
		}

		// A failure sends the error first. Either way IDLE is posted, which allows the next restore.
		if (!result) {
			sendErrorMessage(RestoreManager.MSG_ERROR, error.ordinal());
		}
		postState(RestoreState.IDLE, restoreType);
	}
}

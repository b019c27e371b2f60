package com.cysania.collection.framework.sync;

import static com.cysania.collection.framework.log.ILogManager.LogCategory.ERROR;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.FAILURE_BOLD;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.INFO;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.INFO_BOLD;
import static com.cysania.collection.framework.log.ILogManager.LogCategory.SUCCESS_BOLD;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import app.task.ShelfItemDetail;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.task.TaskSetupContract;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.framework.utils.LogUtil.TRANSMISSION_STATUS;
import com.cysania.collection.framework.utils.LogUtil.TRANSMISSION_TYPE;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import auth.LoginCredentials;
import app.db.DatabaseManager;
import app.db.DatabaseUtils2;
import app.csvexport.SqliteToCsvConverter;
import app.csvexport.ServerUrls;
import app.device.DeviceUtil;
import app.device.NetworkUtils;
import dictionary.DictionaryContract;
import app.task.CollectionDb;

/**
 * Background thread running the sync steps (connectivity check, CSV export and upload, image
 * upload, user message download, outlet count analysis) and reporting state and progress to a
 * SyncHandler through messages.
 */
public class SyncHandlerThread extends HandlerThread {
	private static final String TAG = "SyncHandlerThread";
	private Context context;
	private com.cysania.collection.framework.sync.net.HttpHelper networkClient = null;
	private LoginCredentials authCredentials = null;
	private HashMap<String, String> pendingParams = null;
	private ArrayList<String> tableNames = null;
	private HashMap<Object, ArrayList<ShelfItemDetail>> itemsByUpc = new HashMap<>();
	private HashMap<Object, ArrayList<ShelfItemDetail>> completedImages = new HashMap<>();
	private long lastSyncStartTime;
	private SQLiteDatabase database2 = null;
	public static HashMap<Long, ShelfItemDetail> cachedItems = null;
	/**
	 * Held weakly; the message senders check get() for null and drop the message once the handler
	 * is gone.
	 */
	private static WeakReference<SyncHandler> activeProcessor;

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
						// Without braces this if guards only the debug log below it; the suffix
						// lookup and conversion that follow run for every table.
						if(tableName.contentEquals("timetracking_notification"))
						Log.d(TAG, "Table Name 4444= " + tableName);
						String fileSuffix = getSuffixFor(tableName);
						if (fileSuffix != null) {
							Log.d(TAG, "Table Name = " + tableName);
							SqliteToCsvConverter converter = new SqliteToCsvConverter(context);
							String result;
							// pendingParams must hold both timesheet keys: a missing key yields
							// null, String.contains(null) throws NullPointerException, and only
							// SQLException is caught below. Tables whose suffix contains either
							// value are converted with the fifth argument true.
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

							// A null result means the table had nothing to send; it is logged but
							// does not clear success.
							if (result == null) {
								Log.d(TAG,
										"Nothing to transmit from table = "
												+ tableName);
								LogUtil.log(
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

				// Only SQLException marks the export failed; any other exception leaves this
				// method.
				Log.e(TAG, "Error in handling");
				LogUtil.log(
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
			// A missing collection DB is not an error: there is nothing to export, so the sync
			// carries on.
			success = true;
			LogUtil.log(context, "", "Sync",
					"Db doesn't exist. User might not have performed collection so far",
					ILogManager.LogCategory.WARNING);
		}
		return success;
	}

	private boolean performDataUpload() {

		// set sync state to indicate the start of the upload procedure
		sendProgressMessage(
				4,
				0,
				ISyncManager.CurrentOperationInProgress.UPLOAD.ordinal());

		setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_STARTED);

		// create the CSV files from the database
		setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_CSV_CREATION_IN_PROGRESS);

		LogUtil.logTransmission(context, null, "Sync", "Begin data unload", "",
				TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
				INFO);

		// The upload runs only when the export returns true; the final log below reports failure
		// of either step. FILES_CREATED is set even when the export failed.
		boolean success = exportTablesToCsv();

		setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_FILES_CREATED);

		if (!success) {
			LogUtil.logTransmission(context, null, "Sync", "End of data unload - FAILURE", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					ERROR);
		} else {
			LogUtil.logTransmission(context, null, "Sync", "End of data unload - SUCCESS",
					"", TRANSMISSION_TYPE.NONE, 0, 0L,
					TRANSMISSION_STATUS.NONE, INFO);
			// set sync state to indicate the beginning of CSV file transmission
			setSyncState(SyncManager.InternalSyncState.SYNC_STATE_UPLOAD_CSV_FILES_IN_PROGRESS);
			LogUtil.logTransmission(context, null, "Sync", "Begin data upload", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					INFO);

			success = performFileUpload();
		}

		// log the outcome of CSV file transmission
		if (success) {
			LogUtil.logTransmission(context, null, "Sync", "End of data upload - SUCCESS",
					"", TRANSMISSION_TYPE.NONE, 0, 0L,
					TRANSMISSION_STATUS.NONE, INFO);
		} else {
			LogUtil.logTransmission(context, null, "Sync", "End of data upload - FAILED", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					ERROR);
		}

		return success;
	}

	private boolean performImageUpload() {

		// Reset before each run so entries from an earlier image upload are not counted;
		// LinkedHashMap keeps insertion order. The field is public and static, so other classes
		// see this new map.
		cachedItems = new LinkedHashMap<Long, ShelfItemDetail>();

		setSyncState(SyncManager.InternalSyncState.SYNC_STATE_IMAGE_UPLOAD_STARTED);
		LogUtil.logTransmission(context, null, "Sync", "Image upload Started", "",
				TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
				INFO_BOLD);

		boolean result = uploadPendingImages();
		if (result) {
			// Entries left in cachedItems are SD card images that did not upload; this is logged
			// as a failure, yet the method still returns true.
			if (cachedItems == null || cachedItems.size() == 0) {
				LogUtil.logTransmission(context, null, "Sync",
						"Image upload completed successfully", "",
						TRANSMISSION_TYPE.NONE, 0, 0L,
						TRANSMISSION_STATUS.NONE, SUCCESS_BOLD);
			} else {
				LogUtil.logTransmission(context, null, "Sync",
						"Image upload failed for SD card images", "",
						TRANSMISSION_TYPE.NONE, 0, 0L,
						TRANSMISSION_STATUS.NONE, FAILURE_BOLD);
			}
		} else {
			LogUtil.logTransmission(context, null, "Sync", "Image upload failed", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					FAILURE_BOLD);
		}

		return result;
	}

	private boolean performFileUpload() {
		// Only the success flag of the upload result is used; the handler is passed as returned by
		// get() and may be null.
		boolean success = networkClient.upload(authCredentials,
				ServerUrls.uploadUrl, activeProcessor.get()).success;

		if (!success) {
			return false;
		}
		return true;
	}

	private boolean downloadUserMessages2() {
		boolean success = false;
		try {
			Log.d(TAG, "performUserMessagesDownload");

			// Both catches turn any Exception or Error from the download into false, so nothing
			// thrown here escapes the sync thread.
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

			LogUtil.logTransmission(context, null, "Sync", "Begin Internet connectivity check", "",
					TRANSMISSION_TYPE.NONE, 0, 0L, TRANSMISSION_STATUS.NONE,
					INFO);

			internetAvailable = pingProductionServer();

			Log.d(TAG, "Internet Connectivity Status: "
					+ internetAvailable);

			// Signal strength is read only when the server answered; otherwise the message says
			// Not Applicable for the active network type.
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
				LogUtil.logTransmission(context, null, "Sync",
						stringBuilder.append("Internet connectivity check - SUCCESS").append("\n")
						.append(signalMsg)
						.append("\n")
						.append("Internet Connectivity: Available").toString(),
						"", TRANSMISSION_TYPE.NONE, 0, 0L,
						TRANSMISSION_STATUS.NONE, INFO);
			} else {
				LogUtil.logTransmission(context, null, "Sync",
						stringBuilder.append("Internet connectivity check - FAILED").append("\n")
						.append(signalMsg)
						.append("\n")
						.append("Internet Connectivity: Not Available").toString(),
						"", TRANSMISSION_TYPE.NONE, 0, 0L,
						TRANSMISSION_STATUS.NONE, ERROR);
			}


		} catch (Throwable e) {
			// An error thrown during the check itself counts as connected, so a failing probe or
			// signal lookup does not stop the sync.
			internetAvailable = true;
		}
		return internetAvailable;
	}

	private void sendMessage(int messageId, int progress) {

		// pass message to the sync handler
		SyncHandler processor = activeProcessor.get();
		if (processor != null) {
			Message msg = processor.obtainMessage(messageId);
			msg.arg1 = progress;
			msg.sendToTarget();
		}

	}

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

	private boolean hasFiles(String path) {
		int fileCount = 0;
		File temp = new File(path);
		// listFiles returns null when path is not a readable directory, so path must name one or
		// length throws NullPointerException.
		File[] temp1 = temp.listFiles();
		fileCount = temp1.length;
		return fileCount > 0;
	}

	private void sendProgressMessage(int messageId, int progress, int  currentOperation) {

		// pass message to the sync handler
		SyncHandler processor = activeProcessor.get();
		if (processor != null) {
			Message msg = processor.obtainMessage(messageId);
			msg.arg1 = progress;
			// arg1 carries progress, arg2 the ordinal of the current operation.
			msg.arg2 = currentOperation;
			msg.sendToTarget();
		}

	}

	/**
	 * Copies dictionary_outlet_attribute_count from the task DB into the dictionary DB, passes
	 * each joined count row to updateDictionaryOutletCount, then returns rows with
	 * Count_Mismatch=1. Progress goes 0, 25, 60, 100.
	 */
	private Cursor calculateMismatch() {

		Log.d(TAG, "calculateMismatch");

		String selectSQL;
		ArrayList<String> list1 = new ArrayList<>();
		ArrayList<String> list2 = new ArrayList<>();
		HashMap<String, String> hash = new HashMap<>();
		SQLiteDatabase db = null;
		db = DatabaseManager.getInstance().getDictDb();

		sendProgressMessage(4, 0, ISyncManager.CurrentOperationInProgress.DATA_ANALYSIS.ordinal());

		// For each outlet type code, counts UPCDATA rows per outlet attribute (attributes above 1
		// only) and left-joins them onto the stored counts by outlet and attribute. The WHERE on B
		// drops rows with no match, because NULL compared with 1 is not true.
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

		// Both databases are opened read-write by path, separate from the DatabaseManager handle
		// db used for the join below.
		SQLiteDatabase taskDb = SQLiteDatabase.openDatabase(
				TaskSetupContract.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

		SQLiteDatabase dictDb = SQLiteDatabase.openDatabase(
				DictionaryContract.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

		list1 = DatabaseUtils2.listTableNames(taskDb);
		list2 = DatabaseUtils2.listTableNames(dictDb);

		sendProgressMessage(4, 25, ISyncManager.CurrentOperationInProgress.DATA_ANALYSIS.ordinal());

		// An existing table is emptied and refilled from the task DB; otherwise it is created with
		// the task DB's column definitions and then filled.
		if (DatabaseUtils2.containsIgnoreCase(list2,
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

						// Strips a size suffix from the declared type, e.g. "VARCHAR(20)" becomes
						// "VARCHAR", so the map holds bare type names.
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
						// Builds the definition from the task DB schema, e.g. columns Outlet TEXT
						// and Attribute TEXT give "CREATE TABLE IF NOT EXISTS
						// dictionary_outlet_attribute_count([Outlet] TEXT,[Attribute] TEXT,".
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
				// Drops the trailing comma; with no columns read the statement ends in "()" and
				// execSQL below throws inside its catch.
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

		sendProgressMessage(4, 60, ISyncManager.CurrentOperationInProgress.DATA_ANALYSIS.ordinal());

		// Both columns are added with default 0 before the join reads Available_Count and the
		// final query filters on Count_Mismatch.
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
						// availableCount holds the UPCDATA "count" from the join; availableCount2
						// holds the stored Available_Count.
						String availableCount = cursor.getString(index1);
						String availableCount2 = cursor.getString(index2);
						String outlet = cursor.getString(index3);
						String attribute = cursor.getString(index4);
						String attribCount = cursor.getString(index5);
						String selection = "Outlet='"
								+ outlet
								+ "' AND Attribute='"
								+ attribute + "'";

						// Key is outlet, pipe, attribute, e.g. "G|5".
						String primaryKey = outlet + "|" + attribute;
						updateDictionaryOutletCount(availableCount,
								availableCount2, attribCount, primaryKey,
								selection);

					} while (cursor.moveToNext());

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The returned cursor is left open; the caller owns it and must close it.
		selectSQL = "select * from ( dictionary_outlet_attribute_count ) where Count_Mismatch=1";

		Cursor c = db.rawQuery(selectSQL, null);

		Log.d(TAG, "Mismatch count is: " + c.getCount());

		sendProgressMessage(4, 100, ISyncManager.CurrentOperationInProgress.DATA_ANALYSIS.ordinal());
		return c;

	}

}

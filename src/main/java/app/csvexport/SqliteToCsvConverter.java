/*
 * Exports the rows of one SQLite table per convertTable call into a comma-separated upload file
 * whose lines end in CRLF. convertTable builds a query from the table name, gets a numbered file
 * from createOutputFile, hands the cursor to the write*Rows method chosen by table name, and then
 * marks the rows as sent. The helpers appendColumn, appendColumnReplacingCommas and
 * appendColumnValue keep one rule: every field except the last is followed by a comma. IC and QC
 * tables depend on icType or qcType, which convertTable sets through detectIcType or detectQcType
 * before it dispatches. The TIME_ACTUAL, TIME_IDLE and Time_Tracking_Timesheet writers fold
 * consecutive rows into one line per group, so they rely on the ORDER BY that orderByClause
 * returns.
 */
package app.csvexport;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.db.DatabaseManager;
import app.device.DeviceUtil;
import app.device.StorageManager;
import app.device.WeekCalendar;
import app.task.ShelfCodes;
import app.task.TaskManager;

import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.instoretimetracker.InStoreNotificationData;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.task.CollectionProvider;
import com.cysania.collection.framework.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps a Context for settings, device id, employee lookup, the content resolver and logging. The
 * icType and qcType fields carry state from one convertTable call to the next on the same
 * instance.
 */
public class SqliteToCsvConverter {
	/**
	 * Resolved once when the instance is built, as the sync base directory plus "upload/".
	 * createOutputFile creates this directory if it is missing, and every numbered output file is
	 * placed under it.
	 */
	private String uploadDir = StorageManager.getInstance().getSyncMgrBaseDir() + "upload/";

	/**
	 * Layout tag for IC tables: SHELFPLS, DISPLAY, CUSTOM, ITEMSEND or null. convertTable sets it
	 * for any table name containing "IC", and writeIcRows reads it. For names without "IC" it
	 * keeps the value from the last call.
	 */
	public String icType = null;
	/**
	 * Layout tag for QC tables, set from detectQcType for names containing "QC". writeQcRows
	 * writes nothing when this is null or an unknown value. Through convertTable that cannot
	 * happen, because detectQcType never returns null.
	 */
	public String qcType = null;
	/**
	 * Used for settings, the device id, authentication, the content resolver and app logging.
	 */
	private Context context;
	
	public SqliteToCsvConverter(Context context) {
		super();
		this.context = context;
	}

	// Writes QC rows in the layout of the detected QC type.
	private void writeQcRows(Cursor dbCursor, String tableName,
			FileWriter fileWriter) throws IOException {
		int iriWeek, storeNumber;
		String empId, deviceId, timeStamp;
		long timestamp;
		StringBuilder sb;
		// DISPLAY rows hold week, store, employee, device, the formatted Time_Stamp, an empty
		// field, Collection_Method, another empty field and Reason_Code. Example: week 202, store
		// 1234, employee E1, device D1, method M and reason R give 202,1234,E1,D1,<time>,,M,,R. If
		// Reason_Code is null, the line ends at M,, instead.
		if (qcType != null && qcType.equals("DISPLAY")) {
			while (dbCursor.moveToNext()) {
				sb = new StringBuilder();

				iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
				sb.append(iriWeek + ",");
				storeNumber = dbCursor.getInt(dbCursor
						.getColumnIndex("Store_Number"));
				sb.append(storeNumber + ",");
				empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_ID"));
				sb.append(empId + ",");
				deviceId = dbCursor
						.getString(dbCursor.getColumnIndex("Device_ID"));
				sb.append(deviceId + ",");
				timestamp = dbCursor.getLong(dbCursor
						.getColumnIndex("Time_Stamp"));
				timeStamp = formatTimestamp(timestamp);
				sb.append(timeStamp + ",");
				// This bare comma leaves an empty field between the timestamp and the collection
				// method. The same gap appears in each QC layout and in the IC DISPLAY, SHELFPLS
				// and ITEMSEND layouts.
				sb.append(",");
				appendColumn(sb, dbCursor, "Collection_Method", false);
				sb.append(",");
				appendColumn(sb, dbCursor, "Reason_Code", true);

				sb.append("\r\n");
				fileWriter.append(sb.toString());
			}

		} else if (qcType != null && qcType.equals("SHELFPLS")) {
			// SHELFPLS rows use the shared header, then translation_task, qcunderpercent,
			// ReasonCD_ID, qcCategoryStatus and COLL_SEQ. COLL_SEQ is last and takes no trailing
			// comma.
			while (dbCursor.moveToNext()) {
				sb = new StringBuilder();
				iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
				sb.append(iriWeek + ",");
				storeNumber = dbCursor.getInt(dbCursor
						.getColumnIndex("Store_Number"));
				sb.append(storeNumber + ",");
				empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_ID"));
				sb.append(empId + ",");
				deviceId = dbCursor
						.getString(dbCursor.getColumnIndex("Device_ID"));
				sb.append(deviceId + ",");
				timestamp = dbCursor.getLong(dbCursor
						.getColumnIndex("Time_Stamp"));
				timeStamp = formatTimestamp(timestamp);
				sb.append(timeStamp + ",");
				sb.append(",");
				appendColumn(sb, dbCursor, "Collection_Method", false);
				sb.append(",");
				appendColumn(sb, dbCursor, "translation_task", false);
				appendColumn(sb, dbCursor, "qcunderpercent", false);
				appendColumn(sb, dbCursor, "ReasonCD_ID", false);
				appendColumn(sb, dbCursor, "qcCategoryStatus", false);
				appendColumn(sb, dbCursor, "COLL_SEQ", true);

				sb.append("\r\n");
				fileWriter.append(sb.toString());
			}

		} else if (qcType != null && qcType.equals("CUSTOM")) {
			// CUSTOM QC rows have the same columns in the same order as the SHELFPLS branch above.
			while (dbCursor.moveToNext()) {
				sb = new StringBuilder();
				iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
				sb.append(iriWeek + ",");
				storeNumber = dbCursor.getInt(dbCursor
						.getColumnIndex("Store_Number"));
				sb.append(storeNumber + ",");
				empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_ID"));
				sb.append(empId + ",");
				deviceId = dbCursor
						.getString(dbCursor.getColumnIndex("Device_ID"));
				sb.append(deviceId + ",");
				timestamp = dbCursor.getLong(dbCursor
						.getColumnIndex("Time_Stamp"));
				timeStamp = formatTimestamp(timestamp);
				sb.append(timeStamp + ",");

				sb.append(",");
				appendColumn(sb, dbCursor, "Collection_Method", false);
				sb.append(",");
				appendColumn(sb, dbCursor, "translation_task", false);
				appendColumn(sb, dbCursor, "qcunderpercent", false);
				appendColumn(sb, dbCursor, "ReasonCD_ID", false);
				appendColumn(sb, dbCursor, "qcCategoryStatus", false);
				appendColumn(sb, dbCursor, "COLL_SEQ", true);

				sb.append("\r\n");
				fileWriter.append(sb.toString());
			}
		}
	}

	/**
	 * This table has no fixed layout. writeAllColumns copies the columns in cursor order, and only
	 * Time_Stamp is parsed from its stored text and rewritten through formatTimestamp.
	 */
	private void writeTimesheetSignOffRows(Cursor dbCursor, String tableName,
			FileWriter fileWriter) throws IOException {
		ArrayList<String> dateColumns = new ArrayList<>();
		dateColumns.add("Time_Stamp");
		writeAllColumns(dbCursor, fileWriter, dateColumns);
	}

	// IRI_Week,Timestamp,Device_id,Emp_id,Task_number,Store_number,Sign_off
	private void writeTaskSignOffRows(Cursor dbCursor, FileWriter fileWriter)
			throws IOException {
		int iriWeek, storeNumber, taskNumber, signOff;
		String empId, deviceId, timeStamp;
		StringBuilder sb;
		long timestamp;
		// Fields are appended by plain concatenation with no null check, unlike fields that go
		// through appendColumn. Sign_Off closes the line.
		while (dbCursor.moveToNext()) {

			iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
			sb = new StringBuilder();

			sb.append(iriWeek + ",");

			timestamp = dbCursor.getLong(dbCursor.getColumnIndex("Time_Stamp"));
			timeStamp = formatTimestamp(timestamp);

			sb.append(timeStamp + ",");

			deviceId = dbCursor.getString(dbCursor.getColumnIndex("Device_ID"));
			sb.append(deviceId + ",");

			empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_ID"));
			sb.append(empId + ",");

			taskNumber = dbCursor.getInt(dbCursor.getColumnIndex("Task_Number"));
			sb.append(taskNumber + ",");

			storeNumber = dbCursor.getInt(dbCursor
					.getColumnIndex("Store_Number"));
			sb.append(storeNumber + ",");

			signOff = dbCursor.getInt(dbCursor.getColumnIndex("Sign_Off"));
			sb.append(signOff + "\r\n");

			fileWriter.append(sb.toString());
		}
	}

	// TIME_ACTUAL: one line per week, employee, store and task with the
	// minutes of each weekday
	private void writeActualTimeRows(Cursor dbCursor, FileWriter fileWriter)
			throws IOException {
		int iriWeek, storeNumber, taskNumber;
		String empId, deviceId;
		// One reusable accumulator holds the group being built. It is written into the builder
		// only when a row with a different key arrives, or after the last row.
		ActualTimeRow row = new ActualTimeRow();
		row.dayMinutes = new DayMinutes();
		StringBuilder sb;
		// Reset before the loop so that week is 0. The flush checks read week 0 as "no group open
		// yet".
		resetActualTimeRow(row);
		while (dbCursor.moveToNext()) {
			// A new builder is made for each row. It stays empty unless this row closes the
			// previous group, so the append at the end of the loop usually writes nothing.
			sb = new StringBuilder();

			iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
			empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_ID"));
			storeNumber = dbCursor.getInt(dbCursor
					.getColumnIndex("Store_Number"));
			taskNumber = dbCursor.getInt(dbCursor.getColumnIndex("Task_Number"));

			// This row continues the open group when week, employee, store and task all match.
			// orderByClause sorts on exactly these four columns, so all rows of one group arrive
			// next to each other. Without that order, one group would be split across several
			// lines.
			if (iriWeek == row.week && row.employeeId != null
					&& empId.equals(row.employeeId)
					&& storeNumber == row.storeNumber
					&& taskNumber == row.taskNumber) {

				// Fills the weekday slot for this Collection_Date. addMinutesToDay assigns rather
				// than adds, so if two rows of a group fall on the same weekday, only the later
				// minutes remain. Example: a Monday row with 30 and a Tuesday row with 45 set
				// mondayMinutes to 30 and tuesdayMinutes to 45 on one output line.
				addMinutesToDay("MM-dd-yyyy", dbCursor.getString(dbCursor
						.getColumnIndex("Collection_Date")), dbCursor
						.getInt(dbCursor.getColumnIndex("Collection_Minutes")),
						row.dayMinutes);
			} else {

				// A new key closes the previous group. Its line goes into this row's builder, and
				// the accumulator is cleared before the new key is stored.
				if (row.week != 0) {
					appendActualTimeRow(sb, row);
					resetActualTimeRow(row);
				}

				row.week = iriWeek;
				row.taskNumber = taskNumber;
				row.employeeId = empId;
				row.storeNumber = storeNumber;
				// Device_ID is taken from the first row of each group only.
				deviceId = dbCursor
						.getString(dbCursor.getColumnIndex("Device_ID"));
				row.deviceId = deviceId;
				addMinutesToDay("MM-dd-yyyy", dbCursor.getString(dbCursor
						.getColumnIndex("Collection_Date")), dbCursor
						.getInt(dbCursor.getColumnIndex("Collection_Minutes")),
						row.dayMinutes);

			}

			fileWriter.append(sb.toString());
		}

		// No later row closes the final group, so it is written here.
		if (row.week != 0) {
			sb = new StringBuilder();
			appendActualTimeRow(sb, row);
			fileWriter.append(sb.toString());
		}
	}

	// TIME_IDLE
	private void writeIdleTimeRows(Cursor dbCursor, FileWriter fileWriter)
			throws IOException {
		int iriWeek, storeNumber, taskNumber;
		String empId, deviceId;
		IdleTimeRow row = new IdleTimeRow();
		row.dayMinutes = new DayMinutes();
		StringBuilder sb;
		resetIdleTimeRow(row);
		while (dbCursor.moveToNext()) {
			sb = new StringBuilder();

			iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
			empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_ID"));
			storeNumber = dbCursor.getInt(dbCursor
					.getColumnIndex("Store_Number"));
			taskNumber = dbCursor.getInt(dbCursor.getColumnIndex("Task_Number"));

			// Same grouping rule as TIME_ACTUAL. The ORDER BY for this table adds End_Time after
			// the four key columns, so End_Time rises from row to row within a group.
			if (iriWeek == row.week && row.employeeId != null
					&& empId.equals(row.employeeId)
					&& storeNumber == row.storeNumber
					&& taskNumber == row.taskNumber) {

				// endTime is overwritten on every matching row. When the group closes it holds the
				// End_Time of the last row, which under this sort order is the largest. startTime
				// keeps the value from the first row.
				row.endTime = dbCursor.getLong(dbCursor
						.getColumnIndex("End_Time"));
				addMinutesToDay("MM-dd-yyyy", dbCursor.getString(dbCursor
						.getColumnIndex("Collection_Date")), dbCursor
						.getInt(dbCursor.getColumnIndex("Collection_Minutes")),
						row.dayMinutes);
			} else {

				if (row.week != 0) {
					appendIdleTimeRow(sb, row);
					resetIdleTimeRow(row);
				}

				row.week = iriWeek;
				row.taskNumber = taskNumber;
				row.employeeId = empId;
				row.storeNumber = storeNumber;

				deviceId = dbCursor
						.getString(dbCursor.getColumnIndex("Device_ID"));
				row.deviceId = deviceId;
				// startTime is set only when a group opens. resetIdleTimeRow does not clear it,
				// but each new group overwrites it here before anything is written.
				row.startTime = dbCursor.getLong(dbCursor
						.getColumnIndex("Start_Time"));
				row.endTime = dbCursor.getLong(dbCursor
						.getColumnIndex("End_Time"));
				addMinutesToDay("MM-dd-yyyy", dbCursor.getString(dbCursor
						.getColumnIndex("Collection_Date")), dbCursor
						.getInt(dbCursor.getColumnIndex("Collection_Minutes")),
						row.dayMinutes);

			}

			fileWriter.append(sb.toString());
		}

		if (row.week != 0) {
			sb = new StringBuilder();
			appendIdleTimeRow(sb, row);
			fileWriter.append(sb.toString());
		}
	}

	// Time_Tracking_Timesheet
	private void writeActivityRows(Cursor dbCursor, FileWriter fileWriter)
			throws IOException {
		int iriWeek, storeNumber, taskNumber;
		String empId, deviceId;
		ActivityRow row = new ActivityRow();
		row.dayMinutes = new DayMinutes();
		StringBuilder sb;
		resetActivityRow(row);
		while (dbCursor.moveToNext()) {
			sb = new StringBuilder();

			iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
			empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_ID"));
			storeNumber = dbCursor.getInt(dbCursor
					.getColumnIndex("Store_Number"));
			taskNumber = dbCursor.getInt(dbCursor.getColumnIndex("Task_Number"));
			String activityCode;

			activityCode = dbCursor.getString(dbCursor
					.getColumnIndex("Activity_Code"));
			// The key here adds Activity_Code to week, employee, store and task, matching the
			// extra Activity_Code sort key. Each activity of a task therefore gets its own line.
			if (iriWeek == row.week && row.employeeId != null
					&& empId.equals(row.employeeId)
					&& storeNumber == row.storeNumber
					&& taskNumber == row.taskNumber
					&& row.activityCode != null
					&& activityCode.equals(row.activityCode)) {

				addMinutesToDay("MM-dd-yyyy", dbCursor.getString(dbCursor
						.getColumnIndex("Collection_Date")), dbCursor
						.getInt(dbCursor.getColumnIndex("Collection_Minutes")),
						row.dayMinutes);
			} else {

				if (row.week != 0) {
					appendActivityRow(sb, row);
					resetActivityRow(row);
				}

				row.week = iriWeek;
				row.taskNumber = taskNumber;
				row.employeeId = empId;
				row.storeNumber = storeNumber;

				// activityCount is written as 0 on every line. remarks is cleared here but
				// appendActivityRow never reads it.
				row.activityCode = activityCode;
				row.activityCount = 0;

				row.remarks = null;
				// Unlike the other grouping writers, this one takes the device id from the running
				// device, not from a Device_ID column.
				deviceId = DeviceUtil.getDeviceId(context);
				row.deviceId = deviceId;
				// Time_Code and Last_Updated_Date come from the first row of each group.
				row.timeCode = dbCursor.getString(dbCursor
						.getColumnIndex("Time_Code"));
				row.lastUpdatedDate = dbCursor.getString(dbCursor
						.getColumnIndex("Last_Updated_Date"));
				addMinutesToDay("MM-dd-yyyy", dbCursor.getString(dbCursor
						.getColumnIndex("Collection_Date")), dbCursor
						.getInt(dbCursor.getColumnIndex("Collection_Minutes")),
						row.dayMinutes);

			}

			fileWriter.append(sb.toString());
		}

		if (row.week != 0) {
			sb = new StringBuilder();
			appendActivityRow(sb, row);
			fileWriter.append(sb.toString());
		}
	}

	private void writeAffordableCareRows(Cursor dbCursor, String tableName,
			FileWriter fileWriter) throws IOException {

		StringBuilder sb;

		long timestamp;

		int iriWeek, taskNumber;
		long storeNumber;
		String deviceId, timeStamp;

		// Each line holds the formatted open_tstamp, week, store (read as a long), task and
		// device_id. Then emp_id, action and message follow through appendColumn, so only those
		// three become empty fields when null. message ends the line.
		while (dbCursor.moveToNext()) {

			sb = new StringBuilder();

			timestamp = dbCursor.getLong(dbCursor
					.getColumnIndex("open_tstamp"));
			timeStamp = formatTimestamp(timestamp);
			sb.append(timeStamp + ",");

			iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
			sb.append(iriWeek + ",");

			storeNumber = dbCursor.getLong(dbCursor
					.getColumnIndex("store_number"));
			sb.append(storeNumber + ",");

			taskNumber = dbCursor.getInt(dbCursor.getColumnIndex("task_number"));
			sb.append(taskNumber + ",");

			deviceId = dbCursor
					.getString(dbCursor.getColumnIndex("device_id"));
			sb.append(deviceId + ",");

			appendColumn(sb, dbCursor, "emp_id", false);

			appendColumn(sb, dbCursor, "action", false);

			appendColumn(sb, dbCursor, "message", true);

			sb.append("\r\n");
			fileWriter.append(sb.toString());

		}

	}

	private void writeDeviceSyncRows(Cursor dbCursor, String tableName,
			FileWriter fileWriter) throws IOException {

		StringBuilder sb;

		while (dbCursor.moveToNext()) {

			sb = new StringBuilder();

			// IRI_Week is read as text here, so the cell is copied exactly as stored.
			sb.append(dbCursor.getString(dbCursor.getColumnIndex("IRI_Week"))
					+ ",");
			sb.append(dbCursor.getString(dbCursor.getColumnIndex("device_id"))
					+ ",");

			appendColumn(sb, dbCursor, "emp_id", false);

			// The four load and file times go through formatTimestamp without a null check, unlike
			// the exclusion times below.
			sb.append(formatTimestamp(dbCursor.getLong(dbCursor
					.getColumnIndex("dictionary_load_time")))
					+ ",");

			sb.append(formatTimestamp(dbCursor.getLong(dbCursor
					.getColumnIndex("dictionary_file_timestamp")))
					+ ",");

			sb.append(dbCursor.getString(dbCursor
					.getColumnIndex("dictionary_message")) + ",");

			sb.append(formatTimestamp(dbCursor.getLong(dbCursor
					.getColumnIndex("task_load_time")))
					+ ",");

			sb.append(formatTimestamp(dbCursor.getLong(dbCursor
					.getColumnIndex("task_file_timestamp")))
					+ ",");

			// The schema of the collection database is checked on every row. When
			// exclusion_load_time exists, each line gains three fields after task_message.
			boolean columnExists = DatabaseManager.columnExists(
					DatabaseManager.getInstance().getCollectionDb(),
					"device_sync_status", "exclusion_load_time");
			if (columnExists) {
				appendColumn(sb, dbCursor, "task_message", false);

				// Both branches write three fields after task_message. A set exclusion_load_time
				// gives load time, file time and message. A null one writes ",,", which makes
				// three empty fields. Example: task_message T with a null exclusion time ends the
				// line as T,,,
				if (!dbCursor.isNull(dbCursor
						.getColumnIndex("exclusion_load_time"))) {
					sb.append(formatTimestamp(dbCursor.getLong(dbCursor
							.getColumnIndex("exclusion_load_time")))
							+ ",");

					sb.append(formatTimestamp(dbCursor.getLong(dbCursor
							.getColumnIndex("exclusion_file_timestamp")))
							+ ",");

					appendColumn(sb, dbCursor, "exclusion_message", true);
				} else {
					sb.append(",,");
				}
			} else {
				// Without the exclusion columns, task_message is the last field and takes no
				// trailing comma.
				appendColumn(sb, dbCursor, "task_message", true);
			}

			sb.append("\r\n");
			fileWriter.append(sb.toString());

		}

	}

	// Nothing is written for IB tables.
	private void writeIbRows(Cursor dbCursor, String tableName,
			FileWriter fileWriter) {

	}

	private void writeEventRows(Cursor dbCursor, String tableName,
			FileWriter fileWriter) throws IOException {
		long timestamp;
		int iriWeek, storeNumber, taskNumber;
		String empId, deviceId, timeStamp;
		StringBuilder sb;
		// Each line holds device, formatted Start_Time, week, store, task, Task_Event_Status,
		// employee, the constant O, formatted End_Time, Lattitude, Longitude, and
		// Scanner_Serial_Number last.
		while (dbCursor.moveToNext()) {

			sb = new StringBuilder();

			deviceId = dbCursor
					.getString(dbCursor.getColumnIndex("Device_ID"));
			sb.append(deviceId + ",");

			timestamp = dbCursor
					.getLong(dbCursor.getColumnIndex("Start_Time"));
			timeStamp = formatTimestamp(timestamp);
			sb.append(timeStamp + ",");
			iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
			sb.append(iriWeek + ",");

			storeNumber = dbCursor.getInt(dbCursor
					.getColumnIndex("Store_Number"));
			sb.append(storeNumber + ",");

			taskNumber = dbCursor.getInt(dbCursor.getColumnIndex("Task_Number"));
			sb.append(taskNumber + ",");

			appendColumn(sb, dbCursor, "Task_Event_Status", false);

			empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_ID"));

			sb.append(empId + ",");

			// Every event line has a fixed O in this field; no column feeds it.
			sb.append("O,");
			timestamp = dbCursor
					.getLong(dbCursor.getColumnIndex("End_Time"));
			timeStamp = formatTimestamp(timestamp);
			sb.append(timeStamp + ",");

			appendColumn(sb, dbCursor, "Lattitude", false);

			appendColumn(sb, dbCursor, "Longitude", false);

			appendColumn(sb, dbCursor, "Scanner_Serial_Number", true);

			sb.append("\r\n");
			fileWriter.append(sb.toString());

		}

	}

	// Nothing is written for CC tables.
	private void writeCcRows(Cursor dbCursor, String tableName,
			FileWriter fileWriter) {

	}

	private void writeIcRows(Cursor dbCursor, String tableName,
			FileWriter fileWriter) throws IOException {
		int iriWeek, storeNumber;
		String empId, deviceId, timeStamp;
		StringBuilder sb;
		long timestamp;

		// DISPLAY rows hold the shared header, an empty field, Collection_Method, another empty
		// field, the display attributes, and Attribute_10 through Attribute_20. Attribute_20 ends
		// the line.
		if (icType != null && icType.equals("DISPLAY")) {
			while (dbCursor.moveToNext()) {

				sb = new StringBuilder();

				iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
				sb.append(iriWeek + ",");

				storeNumber = dbCursor.getInt(dbCursor
						.getColumnIndex("Store_Number"));
				sb.append(storeNumber + ",");

				empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_ID"));
				sb.append(empId + ",");

				deviceId = dbCursor.getString(dbCursor
						.getColumnIndex("Device_ID"));
				sb.append(deviceId + ",");

				timestamp = dbCursor.getLong(dbCursor
						.getColumnIndex("Time_Stamp"));
				timeStamp = formatTimestamp(timestamp);
				sb.append(timeStamp + ",");

				sb.append(",");
				appendColumn(sb, dbCursor, "Collection_Method", false);
				sb.append(",");
				appendColumn(sb, dbCursor, "Display_Location", false);
				appendColumn(sb, dbCursor, "Standard", false);
				appendColumn(sb, dbCursor, "UPC_Number", false);
				appendColumn(sb, dbCursor, "Dips", false);
				appendColumn(sb, dbCursor, "Inventory", false);
				appendColumn(sb, dbCursor, "Void", false);
				appendColumn(sb, dbCursor, "Facings", false);
				appendColumn(sb, dbCursor, "Units_High", false);
				appendColumn(sb, dbCursor, "Units_Deep", false);
				appendColumn(sb, dbCursor, "Display_Type", false);
				appendColumn(sb, dbCursor, "POP_Present", false);
				appendColumn(sb, dbCursor, "Perimeter_Breakout", false);
				// Checked per row against this table in the collection database. Attribute_10
				// fills this position when the column exists, otherwise POP_Detail does, so the
				// field count is the same either way.
				boolean columnExists = DatabaseManager.columnExists(
						DatabaseManager.getInstance().getCollectionDb(),
						tableName, "Attribute_10");
				if (columnExists) {
					appendColumn(sb, dbCursor, "Attribute_10", false);
				} else {
					appendColumn(sb, dbCursor, "POP_Detail", false);
				}
				appendColumn(sb, dbCursor, "Attribute_11", false);
				appendColumn(sb, dbCursor, "Attribute_12", false);
				appendColumn(sb, dbCursor, "Attribute_13", false);
				appendColumn(sb, dbCursor, "Attribute_14", false);
				appendColumn(sb, dbCursor, "Attribute_15", false);
				appendColumn(sb, dbCursor, "Attribute_16", false);
				appendColumn(sb, dbCursor, "Attribute_17", false);
				appendColumn(sb, dbCursor, "Attribute_18", false);
				appendColumn(sb, dbCursor, "Attribute_19", false);
				appendColumn(sb, dbCursor, "Attribute_20", true);

				sb.append("\r\n");
				fileWriter.append(sb.toString());
			}

		} else if (icType != null && icType.equals("SHELFPLS")) {
			// SHELFPLS reads Store_number and Emp_Id with this casing, and Collect_method instead
			// of Collection_Method.
			while (dbCursor.moveToNext()) {
				sb = new StringBuilder();
				iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
				sb.append(iriWeek + ",");

				storeNumber = dbCursor.getInt(dbCursor
						.getColumnIndex("Store_number"));
				sb.append(storeNumber + ",");

				empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_Id"));
				sb.append(empId + ",");

				deviceId = dbCursor
						.getString(dbCursor.getColumnIndex("Device_ID"));
				sb.append(deviceId + ",");

				timestamp = dbCursor.getLong(dbCursor
						.getColumnIndex("Time_Stamp"));
				timeStamp = formatTimestamp(timestamp);
				sb.append(timeStamp + ",");

				sb.append(",");
				appendColumn(sb, dbCursor, "Collect_method", false);
				sb.append(",");

				// After the fixed header, every remaining column follows in cursor order. The
				// column names are read again for each row. excludeShelfColumns then removes the
				// header columns and Transmitted.
				int colNo = dbCursor.getColumnCount();
				List<String> values = new ArrayList<String>();

				String[] columns = dbCursor.getColumnNames();
				for (int j = 0; j < colNo; j++) {

					values.add(columns[j]);

				}

				List<String> filteredValues = excludeShelfColumns(values);

				int count = 0;
				// Only the final remaining column is passed as last, so the line gets no trailing
				// comma. If no column remains, the line ends with the empty field after
				// Collect_method.
				while (count < filteredValues.size()) {

					if (count != filteredValues.size() - 1) {
						appendColumnValue(sb, dbCursor, filteredValues
								.get(count), false);
					} else {
						appendColumnValue(sb, dbCursor, filteredValues
								.get(count), true);

					}

					count++;
				}

				sb.append("\r\n");
				fileWriter.append(sb.toString());
			}

		} else if (icType != null && icType.equals("CUSTOM")) {

			// CUSTOM writes UPC_number as a long right after the timestamp, with no empty gap.
			// Then come group_loop_id, Collect_method, group_sub_loop_id and all other columns. In
			// every text value, commas are turned into apostrophes.
			while (dbCursor.moveToNext()) {
				sb = new StringBuilder();
				iriWeek = dbCursor.getInt(dbCursor.getColumnIndex("IRI_Week"));
				sb.append(iriWeek + ",");

				storeNumber = dbCursor.getInt(dbCursor
						.getColumnIndex("Store_number"));
				sb.append(storeNumber + ",");

				empId = dbCursor.getString(dbCursor.getColumnIndex("Emp_Id"));
				sb.append(empId + ",");

				deviceId = dbCursor
						.getString(dbCursor.getColumnIndex("Device_ID"));
				sb.append(deviceId + ",");

				timestamp = dbCursor.getLong(dbCursor
						.getColumnIndex("Time_Stamp"));
				timeStamp = formatTimestamp(timestamp);
				sb.append(timeStamp + ",");

				// getLong keeps the UPC in integer form; this column has no null check.
				long upcNumber = dbCursor.getLong(dbCursor
						.getColumnIndex("UPC_number"));
				sb.append(upcNumber + ",");

				appendColumnReplacingCommas(sb, dbCursor, "group_loop_id", false);
				appendColumnReplacingCommas(sb, dbCursor, "Collect_method",
						false);
				appendColumnReplacingCommas(sb, dbCursor, "group_sub_loop_id",
						false);

				int colNo = dbCursor.getColumnCount();
				List<String> values = new ArrayList<String>();

				String[] columns = dbCursor.getColumnNames();
				for (int j = 0; j < colNo; j++) {

					values.add(columns[j]);

				}

				// excludeCustomColumns drops the header and group columns already written, plus
				// Transmitted, so no column is written twice.
				List<String> filteredValues = excludeCustomColumns(values);

				int count = 0;
				while (count < filteredValues.size()) {

					if (count != filteredValues.size() - 1) {
						appendColumnReplacingCommas(sb, dbCursor,
								filteredValues.get(count), false);
					} else {
						appendColumnReplacingCommas(sb, dbCursor,
								filteredValues.get(count), true);

					}

					count++;
				}

				sb.append("\r\n");
				fileWriter.append(sb.toString());
			}

		} else if (icType != null && icType.equals("ITEMSEND")) {
			// ITEMSEND rows pick a layout by comparing tableName, ignoring case, with ShelfCodes
			// constants. For a table that matches none of them, the cursor is read to the end and
			// nothing is written.
			while (dbCursor.moveToNext()) {
				if (tableName.equalsIgnoreCase(ShelfCodes.firstCode)
						|| tableName.equalsIgnoreCase(ShelfCodes.secondCode)) {

					sb = new StringBuilder();

					iriWeek = dbCursor
							.getInt(dbCursor.getColumnIndex("iri_week"));
					sb.append(iriWeek + ",");

					sb.append(dbCursor.getLong(dbCursor
							.getColumnIndex("store_number")) + ",");

					empId = dbCursor.getString(dbCursor
							.getColumnIndex("emp_id"));
					sb.append(empId + ",");

					deviceId = dbCursor.getString(dbCursor
							.getColumnIndex("device_id"));
					sb.append(deviceId + ",");

					timestamp = dbCursor.getLong(dbCursor
							.getColumnIndex("open_tstamp"));
					timeStamp = formatTimestamp(timestamp);
					sb.append(timeStamp + ",");

					sb.append(",");
					appendColumn(sb, dbCursor, "collect_method", false);

					sb.append(",");

					appendColumn(sb, dbCursor, "upc_number", false);

					appendColumn(sb, dbCursor, "iri_upc_number", false);
					
					appendColumn(sb, dbCursor, "keycat_number", false);

					appendColumn(sb, dbCursor, "assigned_store_number", false);

					appendColumn(sb, dbCursor, "same_chain", false);

					// A null start or find time leaves an empty field, so later columns keep their
					// positions. finish_time_stamp is the last field, so a null one adds nothing.
					if (!dbCursor.isNull(dbCursor
							.getColumnIndex("start_time_stamp"))) {
						sb.append(formatTimestamp(dbCursor.getLong(dbCursor.getColumnIndex("start_time_stamp")))+",");
					}else {
						sb.append(",");
					}
					
					if (!dbCursor.isNull(dbCursor
							.getColumnIndex("find_time_stamp"))) {
						sb.append(formatTimestamp(dbCursor.getLong(dbCursor.getColumnIndex("find_time_stamp")))+",");
					}else {
						sb.append(",");
					}

					if (!dbCursor.isNull(dbCursor
							.getColumnIndex("finish_time_stamp"))) {
						sb.append(formatTimestamp(dbCursor.getLong(dbCursor.getColumnIndex("finish_time_stamp"))));
					}

					sb.append("\r\n");
					fileWriter.append(sb.toString());

				} else if (tableName.equalsIgnoreCase(ShelfCodes.thirdCode)
						|| tableName.equalsIgnoreCase(ShelfCodes.fifthCode)) {

					// Same layout as the branch above, with tracking_number inserted after
					// keycat_number.
					sb = new StringBuilder();

					iriWeek = dbCursor
							.getInt(dbCursor.getColumnIndex("iri_week"));
					sb.append(iriWeek + ",");

					sb.append(dbCursor.getLong(dbCursor
							.getColumnIndex("store_number")) + ",");

					empId = dbCursor.getString(dbCursor
							.getColumnIndex("emp_id"));
					sb.append(empId + ",");

					deviceId = dbCursor.getString(dbCursor
							.getColumnIndex("device_id"));
					sb.append(deviceId + ",");

					timestamp = dbCursor.getLong(dbCursor
							.getColumnIndex("open_tstamp"));
					timeStamp = formatTimestamp(timestamp);
					sb.append(timeStamp + ",");

					sb.append(",");
					appendColumn(sb, dbCursor, "collect_method", false);

					sb.append(",");

					appendColumn(sb, dbCursor, "upc_number", false);

					appendColumn(sb, dbCursor, "iri_upc_number", false);
					
					appendColumn(sb, dbCursor, "keycat_number", false);
					
					appendColumn(sb, dbCursor, "tracking_number", false);
					
					appendColumn(sb, dbCursor, "assigned_store_number", false);
					
					appendColumn(sb, dbCursor, "same_chain", false);
					
					if (!dbCursor.isNull(dbCursor
							.getColumnIndex("start_time_stamp"))) {
						sb.append(formatTimestamp(dbCursor.getLong(dbCursor.getColumnIndex("start_time_stamp")))+",");
					}else {
						sb.append(",");
					}
					
					if (!dbCursor.isNull(dbCursor
							.getColumnIndex("find_time_stamp"))) {
						sb.append(formatTimestamp(dbCursor.getLong(dbCursor.getColumnIndex("find_time_stamp")))+",");
					}else {
						sb.append(",");
					}
					
					
					if (!dbCursor.isNull(dbCursor
							.getColumnIndex("finish_time_stamp"))) {
						sb.append(formatTimestamp(dbCursor.getLong(dbCursor.getColumnIndex("finish_time_stamp"))));
					}

					sb.append("\r\n");
					fileWriter.append(sb.toString());
				} else if (tableName.equalsIgnoreCase(ShelfCodes.fourthCode)) {

					// This layout puts reason_code after keycat_number and has no find_time_stamp
					// field, so the start time is followed directly by the finish time.
					sb = new StringBuilder();

					iriWeek = dbCursor
							.getInt(dbCursor.getColumnIndex("iri_week"));
					sb.append(iriWeek + ",");

					sb.append(dbCursor.getLong(dbCursor
							.getColumnIndex("store_number")) + ",");

					empId = dbCursor.getString(dbCursor
							.getColumnIndex("emp_id"));
					sb.append(empId + ",");

					deviceId = dbCursor.getString(dbCursor
							.getColumnIndex("device_id"));
					sb.append(deviceId + ",");

					timestamp = dbCursor.getLong(dbCursor
							.getColumnIndex("open_tstamp"));
					timeStamp = formatTimestamp(timestamp);
					sb.append(timeStamp + ",");

					sb.append(",");
					appendColumn(sb, dbCursor, "collect_method", false);

					sb.append(",");

					appendColumn(sb, dbCursor, "upc_number", false);

					appendColumn(sb, dbCursor, "iri_upc_number", false);

					appendColumn(sb, dbCursor, "keycat_number", false);

					appendColumn(sb, dbCursor, "reason_code", false);

					appendColumn(sb, dbCursor, "assigned_store_number", false);

					appendColumn(sb, dbCursor, "same_chain", false);

					if (!dbCursor.isNull(dbCursor
							.getColumnIndex("start_time_stamp"))) {
						sb.append(formatTimestamp(dbCursor.getLong(dbCursor.getColumnIndex("start_time_stamp")))+",");
					}else {
						sb.append(",");
					}
					
					if (!dbCursor.isNull(dbCursor
							.getColumnIndex("finish_time_stamp"))) {
						sb.append(formatTimestamp(dbCursor.getLong(dbCursor.getColumnIndex("finish_time_stamp"))));
					}

					sb.append("\r\n");
					fileWriter.append(sb.toString());
				}
			}
		}

	}

	private void writeImageLogRows(Cursor dbCursor, String tableName,
			FileWriter fileWriter) throws IOException {
		StringBuilder sb;

		while (dbCursor.moveToNext()) {
			sb = new StringBuilder();

			// Each line holds week, task, store, employee, device, the UPC and keycat columns,
			// image path and name, the formatted open_tstamp, and then the export time from the
			// device clock.
			sb.append(dbCursor.getLong(dbCursor.getColumnIndex("iri_week"))
					+ ",");

			sb.append(dbCursor.getInt(dbCursor.getColumnIndex("task_number"))
					+ ",");

			sb.append(dbCursor.getLong(dbCursor.getColumnIndex("store_number"))
					+ ",");

			sb.append(dbCursor.getString(dbCursor.getColumnIndex("emp_id"))
					+ ",");

			sb.append(dbCursor.getString(dbCursor.getColumnIndex("device_id"))
					+ ",");

			appendColumn(sb, dbCursor, "upc_number", false);

			appendColumn(sb, dbCursor, "iri_upc_number", false);

			appendColumn(sb, dbCursor, "keycat_number", false);

			appendColumn(sb, dbCursor, "image_path", false);

			appendColumn(sb, dbCursor, "image_name", false);

			sb.append(formatTimestamp(dbCursor.getLong(dbCursor
					.getColumnIndex("open_tstamp")))
					+ ",");

			// This field records when the line was written, so two exports of the same row differ
			// here.
			sb.append(formatTimestamp(System.currentTimeMillis()) + ",");

			// Checked per row on the collection database. A row whose task_type is CUSTOM in any
			// case gets 1 followed by task_type, sequence_number, group_id, group_loop_id and
			// group_sub_loop_id. Every other row ends with a lone 1.
			boolean columnExists = DatabaseManager
					.columnExists(DatabaseManager.getInstance()
							.getCollectionDb(), "new_item_images_log",
							"task_type");
			if (columnExists) {
				if (dbCursor.getString(
						dbCursor.getColumnIndex("task_type"))
						.equalsIgnoreCase("CUSTOM")) {
					sb.append("1,");
					appendColumn(sb, dbCursor, "task_type", false);
					appendColumn(sb, dbCursor, "sequence_number", false);
					appendColumn(sb, dbCursor, "group_id", false);
					appendColumn(sb, dbCursor, "group_loop_id", false);
					appendColumn(sb, dbCursor, "group_sub_loop_id", true);
				} else {
					sb.append("1");
				}
			} else {
				sb.append("1");
			}

			sb.append("\r\n");
			fileWriter.append(sb.toString());

		}

	}

	/**
	 * Writes one line per cursor row, reusing a single InStoreNotificationData. currentDate is the
	 * same instant that convertTable then stores as transmitted_date_time, so the file and the
	 * table agree.
	 */
	private void writeNotificationRows(Cursor cursor, FileWriter fileWriter,
			Calendar currentDate) throws IOException {
		StringBuilder sb;
		InStoreNotificationData row = new InStoreNotificationData();

		resetNotificationRow(row);

		while (cursor.moveToNext()) {

			sb = new StringBuilder();

			// The notification_id value is stored through setIriDay, and appendNotificationRow
			// writes it as the first field.
			row.setIriDay(cursor.getInt(cursor
					.getColumnIndex("notification_id")));

			row.setDeviceId(cursor.getString(cursor
					.getColumnIndex("device_id")));

			row.setEmployeeId(cursor.getString(cursor
					.getColumnIndex("employee_id")));

			row.setIriWeek(cursor
					.getInt(cursor.getColumnIndex("iri_week")));

			row.setNotificationType(cursor.getString(cursor
					.getColumnIndex("notification_type")));

			row.setIntervalAccrued(cursor.getInt(cursor
					.getColumnIndex("interval_accrued")));

			row.setIntervalNotification(cursor.getInt(cursor
					.getColumnIndex("interval_notification")));

			row.setIntervalAction(cursor.getString(cursor
					.getColumnIndex("interval_action")));

			row.setNotificationDate(cursor.getLong(cursor
					.getColumnIndex("notification_date")));
			row.setTimestamp(currentDate.getTimeInMillis());

			appendNotificationRow(sb, row);

			fileWriter.append(sb.toString());
		}

	}

	/**
	 * Writes one line per row with no grouping. transmittedTime is the export instant that
	 * updateTimesheetTransmitted then saves to the table.
	 */
	private void writeTimesheetRows(Cursor cursor, FileWriter fileWriter,
			Calendar currentDate) throws IOException {
		StringBuilder sb;
		TimesheetRow row = new TimesheetRow();
		resetTimesheetRow(row);
		while (cursor.moveToNext()) {

			sb = new StringBuilder();

			row.identity = cursor
					.getInt(cursor.getColumnIndex("Identity"));

			row.deviceId = cursor.getString(cursor
					.getColumnIndex("Device_id"));

			row.week = cursor.getInt(cursor
					.getColumnIndex("iri_week"));

			row.activity = cursor.getString(cursor
					.getColumnIndex("activity"));

			row.employeeId = cursor.getString(cursor
					.getColumnIndex("emp_id"));

			row.startDateTime = cursor.getLong(cursor
					.getColumnIndex("start_date_time"));

			row.endDateTime = cursor.getLong(cursor
					.getColumnIndex("end_date_time"));

			row.activityMinutes = cursor.getInt(cursor
					.getColumnIndex("activity_time_in_minutes"));

			row.startLocation = cursor.getInt(cursor
					.getColumnIndex("start_location"));

			row.endLocation = cursor.getInt(cursor
					.getColumnIndex("end_location"));

			row.createdDateTime = cursor.getLong(cursor
					.getColumnIndex("created_date_time"));

			row.modifiedDateTime = cursor.getLong(cursor
					.getColumnIndex("modified_date_time"));

			row.transmittedTime = currentDate.getTimeInMillis();

			row.active = cursor.getInt(cursor.getColumnIndex("Active"));

			row.mileage = cursor.getLong(cursor.getColumnIndex("Mileage"));
			row.status = cursor.getString(cursor.getColumnIndex("status"));

			appendTimesheetRow(sb, row);

			fileWriter.append(sb.toString());

		}

	}

	/**
	 * Clears the reused record once, before the loop. Every field that appendNotificationRow
	 * writes is set from the cursor on each row, so no value carries over between rows.
	 */
	private void resetNotificationRow(InStoreNotificationData row) {

		row.setIriDay(0);
		row.setDeviceId(null);
		row.setEmployeeId(null);
		row.setIriWeek(0);
		row.setNotificationType(null);
		row.setIntervalAccrued(0);
		row.setIntervalNotification(0);
		// (long) 0.0 evaluates to 0L.
		row.setNotificationDate((long) 0.0);
		row.setTimestamp((long) 0.0);

	}

	/**
	 * Sets the boxed Long fields to 0 so none of them is null. identity and transmittedTime are
	 * not touched here because writeTimesheetRows sets both on every row.
	 */
	private void resetTimesheetRow(TimesheetRow row) {

		row.deviceId = null;
		row.week = 0;
		row.activity = null;
		row.employeeId = null;
		row.startDateTime = (long) 0.0;
		row.endDateTime = (long) 0.0;
		row.activityMinutes = 0;
		row.startLocation = 0;
		row.endLocation = 0;
		row.createdDateTime = (long) 0.0;
		row.modifiedDateTime = (long) 0.0;
		row.active = 0;
		
		row.status = null;

		row.mileage = (long) 0.0;

	}

	/**
	 * Returns the accumulator to its no-group state. status is set to P only here and nothing else
	 * changes it, so every TIME_ACTUAL line carries P.
	 */
	private void resetActualTimeRow(ActualTimeRow row) {
		row.week = 0;
		row.employeeId = null;
		row.storeNumber = 0;
		row.taskNumber = 0;
		row.deviceId = null;
		row.status = "P";
		// Clearing every weekday is needed because addMinutesToDay fills only the days that have
		// rows. Without this, a new group would inherit the previous group's minutes.
		row.dayMinutes.sundayMinutes = 0;
		row.dayMinutes.mondayMinutes = 0;
		row.dayMinutes.tuesdayMinutes = 0;
		row.dayMinutes.wednesdayMinutes = 0;
		row.dayMinutes.thursdayMinutes = 0;
		row.dayMinutes.fridayMinutes = 0;
		row.dayMinutes.saturdayMinutes = 0;
	}

	/**
	 * Does for TIME_IDLE what resetActualTimeRow does for TIME_ACTUAL, and every TIME_IDLE line
	 * carries status P for the same reason. endTime is cleared and startTime is not, since a new
	 * group sets startTime before any write.
	 */
	private void resetIdleTimeRow(IdleTimeRow row) {
		row.week = 0;
		row.employeeId = null;
		row.storeNumber = 0;
		row.taskNumber = 0;
		row.deviceId = null;
		row.status = "P";
		row.endTime = 0;
		row.dayMinutes.sundayMinutes = 0;
		row.dayMinutes.mondayMinutes = 0;
		row.dayMinutes.tuesdayMinutes = 0;
		row.dayMinutes.wednesdayMinutes = 0;
		row.dayMinutes.thursdayMinutes = 0;
		row.dayMinutes.fridayMinutes = 0;
		row.dayMinutes.saturdayMinutes = 0;
	}

	/**
	 * Clears the activity accumulator, including all weekday slots. deviceId is not cleared
	 * because each new group sets it from the running device.
	 */
	private void resetActivityRow(ActivityRow row) {
		row.week = 0;
		row.employeeId = null;
		row.storeNumber = 0;
		row.taskNumber = 0;
		row.activityCode = null;
		row.activityCount = 0;

		row.timeCode = null;
		row.remarks = null;
		row.lastUpdatedDate = null;
		row.dayMinutes.sundayMinutes = 0;
		row.dayMinutes.mondayMinutes = 0;
		row.dayMinutes.tuesdayMinutes = 0;
		row.dayMinutes.wednesdayMinutes = 0;
		row.dayMinutes.thursdayMinutes = 0;
		row.dayMinutes.fridayMinutes = 0;
		row.dayMinutes.saturdayMinutes = 0;
	}

	/**
	 * Filters the given list in place and returns the same list. List.remove(Object) removes the
	 * first exact, case-sensitive match, so names must be spelled as the cursor reports them, for
	 * example Store_number and Emp_Id.
	 */
	private List<String> excludeCustomColumns(List<String> values) {

		values.remove("IRI_Week");
		values.remove("Store_number");
		values.remove("Emp_Id");
		values.remove("Device_ID");
		values.remove("IRI_Week");
		values.remove("Time_Stamp");
		values.remove("Collect_method");
		values.remove("group_loop_id");
		values.remove("group_sub_loop_id");
		values.remove("UPC_number");
		values.remove("Transmitted");

		return values;
	}

	/**
	 * In-place filter for the SHELFPLS layout. It keeps any group or UPC columns, which then
	 * appear among the trailing columns.
	 */
	private List<String> excludeShelfColumns(List<String> values) {

		values.remove("IRI_Week");
		values.remove("Store_number");
		values.remove("Emp_Id");
		values.remove("Device_ID");
		values.remove("Time_Stamp");
		values.remove("Collect_method");
		values.remove("Transmitted");

		return values;
	}

	/**
	 * Returns a File for dir + file without creating it. If a file of that name exists, it is
	 * deleted first and the call then pauses for one second. An interruption during the pause is
	 * printed, and the method still returns normally.
	 */
	private File resetFile(String dir, String file) {
		File f = new File(dir + file);

		if (f.exists()) {
			f.delete();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return f;
	}

	/**
	 * Deletes every entry in dir whose name contains the given text as a substring. Returns true
	 * when at least one entry matched, whatever delete() reported, and pauses one second only in
	 * that case. A missing directory or no match returns false at once. Example: X_5_D_E. matches
	 * both X_5_D_E.003 and X_5_D_E.004.
	 */
	private boolean deleteFilesContaining(final String dir, final String file) {
		File f = new File(dir);
		boolean success = false;

		FileFilter ff = new FileFilter() {

			@Override
			public boolean accept(File f) {
				if (f.getName().contains(file))
					return true;
				else
					return false;

			}
		};

		if (f.isDirectory()) {
			File[] files = f.listFiles(ff);

			if (files != null && files.length > 0) {
				for (File f1 : files) {
					f1.delete();
					success = true;

				}
			}

		}

		if (success) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * Stores the next sequence number under the output base name, the same key that
	 * createOutputFile reads.
	 */
	private void saveFileCounter(String fileName, int num) {

		SettingsManager.getInstance().putIntSetting(context, fileName, num);
	}

	/**
	 * Stamps transmitted_date_time through the content provider on every notification row that
	 * still lacks it. The condition does not check iri_week, so rows outside the exported week
	 * window are stamped too.
	 */
	private void updateInstoreNotificationTable(Calendar currentDate) {

		Log.d("SqliteToCSVConverter", "updateInstoreNotificationTable");
		ContentValues values = new ContentValues();
		values.put("transmitted_date_time", currentDate.getTimeInMillis());

		int update = context.getContentResolver().update(
				CollectionProvider.updateNotificationLogUri,
				values,
				"transmitted_date_time IS NULL", null);
		Log.d("SqliteToCSVConverter", "Status : " + update);

	}

	/**
	 * Stamps transmitted_date_time on every timesheet row whose end_date_time is not -1, the same
	 * filter the export query uses. Rows that were already stamped receive the new time as well.
	 */
	private void updateTimesheetTransmitted(Calendar currentDate) {

		Log.d("SqliteToCSVConverter", "updateInstoreTimesheetTable");

		ContentValues values = new ContentValues();

		values.put("transmitted_date_time", currentDate.getTimeInMillis());

		int update = context.getContentResolver().update(
				CollectionProvider.updateInstoreTimeSheetUri, values,
				"end_date_time <> '-1'", null);
		Log.d("SqliteToCSVConverter", "Status : " + update);

	}

	/**
	 * Writes one field as text. A non-null field gets a trailing comma unless it is last; a null
	 * non-last field adds only the comma; a null last field adds nothing. Example: values A, null
	 * and C, with C last, give A,,C.
	 */
	private void appendColumn(StringBuilder sb, Cursor dbCursor,
			String columnName, boolean isLastCol) {
		String value;
		if (!dbCursor.isNull(dbCursor.getColumnIndex(columnName))) {
			value = dbCursor.getString(dbCursor.getColumnIndex(columnName));

			if (isLastCol) {
				sb.append(value);
			} else {
				sb.append(value + ",");
			}
		} else {
			if (!isLastCol) {
				sb.append(",");
			}
		}
	}

	/**
	 * Follows the same rules as appendColumn, but every comma in the text becomes an apostrophe,
	 * so the value cannot split into two fields. For example, a,b is written as a'b.
	 */
	private void appendColumnReplacingCommas(StringBuilder sb, Cursor dbCursor,
			String columnName, boolean isLastCol) {
		String value;
		if (!dbCursor.isNull(dbCursor.getColumnIndex(columnName))) {
			value = dbCursor.getString(dbCursor.getColumnIndex(columnName))
					.replace(",", "'");

			if (isLastCol) {
				sb.append(value);
			} else {
				sb.append(value + ",");
			}
		} else {
			if (!isLastCol) {
				sb.append(",");
			}
		}
	}

	/**
	 * Follows the same null and comma rules as appendColumn. A column named UPC_NUMBER, in any
	 * case, is read with getLong so it is written in integer form; other columns are written as
	 * text.
	 */
	private void appendColumnValue(StringBuilder sb, Cursor dbCursor,
			String columnName, boolean isLastCol) {
		Object value;
		if (!dbCursor.isNull(dbCursor.getColumnIndex(columnName))) {
			if (columnName.equalsIgnoreCase("UPC_NUMBER")) {
				value = dbCursor.getLong(dbCursor.getColumnIndex(columnName));
			} else {
				value = dbCursor.getString(dbCursor.getColumnIndex(columnName));
			}

			if (isLastCol) {
				sb.append(value);
			} else {
				sb.append(value + ",");
			}
		} else {
			if (!isLastCol) {
				sb.append(",");
			}
		}
	}

	/**
	 * Writes ten fields ending in CRLF. Notification type, accrued interval and notification
	 * interval are written only when the action is exactly SHOW; any other action leaves three
	 * empty fields. Both dates go through formatMillis, not formatTimestamp.
	 */
	private void appendNotificationRow(StringBuilder sb,
			InStoreNotificationData row) {

		sb.append(row.getIriDay() + ",");
		sb.append(row.getDeviceId() + ",");
		sb.append(row.getEmployeeId() + ",");
		sb.append(row.getIriWeek() + ",");
		if (row.getIntervalAction().contentEquals("SHOW")) {
			sb.append(row.getNotificationType() + ",");
			sb.append(row.getIntervalAccrued() + ",");
			sb.append(row.getIntervalNotification() + ",");
		} else {
			sb.append(",");
			sb.append(",");
			sb.append(",");
		}
		sb.append(row.getIntervalAction() + ",");
		sb.append(formatMillis(row.getNotificationDate()) + ",");
		sb.append(formatMillis(row.getTimestamp()) + "\r\n");

	}

	/**
	 * Writes sixteen fields ending in CRLF. A modifiedDateTime of 0 becomes an empty field instead
	 * of a formatted zero time.
	 */
	private void appendTimesheetRow(StringBuilder sb, TimesheetRow row) {

		sb.append(row.identity + ",");
		sb.append(row.week + ",");
		sb.append(row.deviceId + ",");
		sb.append(row.employeeId + ",");

		sb.append(row.activity + ",");
		sb.append(formatMillis(row.startDateTime) + ",");
		sb.append(formatMillis(row.endDateTime) + ",");
		sb.append(row.activityMinutes + ",");
		sb.append(row.startLocation + ",");
		sb.append(row.endLocation + ",");
		sb.append(formatMillis(row.createdDateTime) + ",");
		if (row.modifiedDateTime == 0) {
			sb.append(",");
		} else {
			sb.append(formatMillis(row.modifiedDateTime) + ",");
		}

		sb.append(formatMillis(row.transmittedTime) + ",");
		sb.append(row.active + ",");
		sb.append(row.mileage + ",");
		sb.append(row.status + "\r\n");

	}

	/**
	 * Writes thirteen fields: the four key fields, device, status, and the seven weekday minutes
	 * from Sunday to Saturday, ending in CRLF.
	 */
	private void appendActualTimeRow(StringBuilder sb, ActualTimeRow row) {

		sb.append(row.week + ",");
		sb.append(row.employeeId + ",");
		sb.append(row.storeNumber + ",");
		sb.append(row.taskNumber + ",");
		sb.append(row.deviceId + ",");

		sb.append(row.status + ",");
		sb.append(row.dayMinutes.sundayMinutes + ",");
		sb.append(row.dayMinutes.mondayMinutes + ",");
		sb.append(row.dayMinutes.tuesdayMinutes + ",");
		sb.append(row.dayMinutes.wednesdayMinutes + ",");
		sb.append(row.dayMinutes.thursdayMinutes + ",");
		sb.append(row.dayMinutes.fridayMinutes + ",");
		sb.append(row.dayMinutes.saturdayMinutes + "\r\n");

	}

	/**
	 * Writes the same first thirteen fields as a TIME_ACTUAL line, then the formatted endTime
	 * before startTime, fifteen fields in all.
	 */
	private void appendIdleTimeRow(StringBuilder sb, IdleTimeRow row) {

		sb.append(row.week + ",");
		sb.append(row.employeeId + ",");
		sb.append(row.storeNumber + ",");
		sb.append(row.taskNumber + ",");
		sb.append(row.deviceId + ",");
		sb.append(row.status + ",");
		sb.append(row.dayMinutes.sundayMinutes + ",");
		sb.append(row.dayMinutes.mondayMinutes + ",");
		sb.append(row.dayMinutes.tuesdayMinutes + ",");
		sb.append(row.dayMinutes.wednesdayMinutes + ",");
		sb.append(row.dayMinutes.thursdayMinutes + ",");
		sb.append(row.dayMinutes.fridayMinutes + ",");
		sb.append(row.dayMinutes.saturdayMinutes + ",");
		sb.append(formatTimestamp(row.endTime) + ",");
		sb.append(formatTimestamp(row.startTime) + "\r\n");

	}

	/**
	 * Writes seventeen fields: the four key fields, activity code, time code, count, and the seven
	 * weekday minutes. An empty field follows Saturday, then lastUpdatedDate as stored text, then
	 * the device id.
	 */
	private void appendActivityRow(StringBuilder sb, ActivityRow row) {

		sb.append(row.week + ",");
		sb.append(row.employeeId + ",");
		sb.append(row.storeNumber + ",");
		sb.append(row.taskNumber + ",");
		sb.append(row.activityCode + ",");
		sb.append(row.timeCode + ",");
		sb.append(row.activityCount + ",");
		sb.append(row.dayMinutes.sundayMinutes + ",");
		sb.append(row.dayMinutes.mondayMinutes + ",");
		sb.append(row.dayMinutes.tuesdayMinutes + ",");
		sb.append(row.dayMinutes.wednesdayMinutes + ",");
		sb.append(row.dayMinutes.thursdayMinutes + ",");
		sb.append(row.dayMinutes.fridayMinutes + ",");
		sb.append(row.dayMinutes.saturdayMinutes + ",");
		sb.append(",");

		sb.append(row.lastUpdatedDate + ",");
		sb.append(row.deviceId + "\r\n");

	}

	// Writes every column but the last one; the named date columns are
	// rewritten in the timestamp format.
	private void writeAllColumns(Cursor dbCursor, FileWriter fileWriter,
			ArrayList<String> dateColumns) throws IOException {
		ArrayList<Integer> dateColumnIndexs = new ArrayList<>();
		while (dbCursor.moveToNext()) {
			int colNo = dbCursor.getColumnCount();
			StringBuilder sb = new StringBuilder();
			// Date column positions are looked up again for every row. A name the cursor lacks
			// gives index -1, which matches no position, so that column is copied as plain text.
			dateColumnIndexs.clear();

			if (dateColumns != null) {
				for (String s : dateColumns) {
					dateColumnIndexs.add(dbCursor.getColumnIndex(s));
				}
			}

			// The loop stops before the final column, and only the first field has no leading
			// comma. A row with columns A, B and C is written as A,B, and null cells stay empty.
			for (int j = 0; j < colNo - 1; j++) {
				if (j != 0) {
					sb.append(",");
				}
				if (!dateColumnIndexs.contains(j)) {
					if (!dbCursor.isNull(j)) {
						sb.append(dbCursor.getString(j));
					}
				} else {
					if (!dbCursor.isNull(j)) {

						long value = dbCursor.getLong(j);
						// Date cells must hold text in the form MM/dd/yyyy hh:mm aa, parsed in the
						// default locale and time zone. If the text fails to parse, timestamp
						// stays 0, and the formatted value of 0 is written instead.
						String time = dbCursor.getString(j);
						Date date;
						long timestamp = 0l;
						DateFormat formatter = new SimpleDateFormat(
								"MM/dd/yyyy hh:mm aa");
						try {
							date = formatter.parse(time);
							timestamp = date.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						sb.append(formatTimestamp(timestamp));

					}
				}
			}
			sb.append("\r\n");
			fileWriter.append(sb.toString());

		}

	}

	/**
	 * Parses data with the given pattern in the default time zone and stores minutes in the slot
	 * for that date's weekday, replacing any earlier value. An unparsable date is printed and
	 * changes no slot. Example: pattern MM-dd-yyyy, a date that falls on a Friday, and 90 minutes
	 * set fridayMinutes to 90.
	 */
	@SuppressLint("SimpleDateFormat")
	private void addMinutesToDay(String dateFormat, String data, int minutes,
			DayMinutes dayMinutes) {
		DateFormat sdf = new SimpleDateFormat(dateFormat);

		Date date;
		try {
			date = sdf.parse(data);

			Calendar c = Calendar.getInstance();
			c.setTime(date);

			int dow = c.get(Calendar.DAY_OF_WEEK);

			switch (dow) {
			case Calendar.SUNDAY:
				dayMinutes.sundayMinutes = minutes;
				break;
			case Calendar.MONDAY:
				dayMinutes.mondayMinutes = minutes;
				break;
			case Calendar.TUESDAY:
				dayMinutes.tuesdayMinutes = minutes;
				break;
			case Calendar.WEDNESDAY:
				dayMinutes.wednesdayMinutes = minutes;
				break;
			case Calendar.THURSDAY:
				dayMinutes.thursdayMinutes = minutes;
				break;
			case Calendar.FRIDAY:
				dayMinutes.fridayMinutes = minutes;
				break;
			case Calendar.SATURDAY:
				dayMinutes.saturdayMinutes = minutes;
				break;

			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the numbered file for an export and saves the number to use next time. The base name
	 * is the given name, except for new_item_images_log, which gets a prefix plus week, device and
	 * employee. A three-digit counter stored in settings under the base name is appended. The File
	 * is returned without being created.
	 */
	private File createOutputFile(String file, long minTimeStamp,
			boolean proactiveFlag, String taskType, boolean zeroCount) {

		String fileName = file;

		// For CUSTOM tasks, zeroCount gives the prefix Proactive_imageLog and otherwise
		// Custom_imageLog. Any other task type gives imageLog.
		if (fileName.equalsIgnoreCase("new_item_images_log")) {
			if (taskType != null && taskType.equalsIgnoreCase("CUSTOM")) {

				if (zeroCount) {
					fileName = "Proactive_imageLog";

				} else {
					fileName = "Custom_imageLog";
				}

			} else {
				fileName = "imageLog";
			}

			try {

				String deviceId = DeviceUtil.getDeviceId(context);

				int weekCount = WeekCalendar.countWeeks(Calendar.getInstance());

				String employeeID = null;

				// If reading the current employee throws, the user id from AuthenticationManager
				// is used instead. A null id is written as 999999.
				try {
					employeeID = AuthenticationManager.getInstance(context)
							.getCurrentEmployee().employeeId;

				} catch (Exception e) {
					employeeID = AuthenticationManager.getInstance(context)
							.getUserId();

				}

				// Example: prefix imageLog, week count 12, device D1 and employee E7 give the base
				// name imageLog_12_D1_E7. and, with counter 3, the file imageLog_12_D1_E7.003
				if (employeeID != null) {
					fileName = fileName + "_" + weekCount + "_" + deviceId
							+ "_" + employeeID + ".";
				} else {

					fileName = fileName + "_" + weekCount + "_" + deviceId
							+ "_" + "999999" + ".";

				}

			} catch (Exception e) {
				// If building the name fails at any point, the base name is just the prefix and a
				// dot.
				fileName = fileName + ".";
			}

		}

		File fileOnSDCard = null;
		File upload = new File(uploadDir);
		if (!upload.isDirectory()) {
			upload.mkdir();
		}

		int num = 1;
		int nextNum = 1;
		// The counter key is the full base name, so each image-log combination of week, device and
		// employee, and each table base name, counts on its own.
		String fileNumString = SettingsManager.getInstance().getStringSetting(
				context, fileName);

		// Check whether a file has been created for the specified file name.
		// If yes, retrieve the last file number used.
		if (fileNumString != null) {
			num = SettingsManager.getInstance().getIntSetting(context, fileName);
		}
		// Proactive exports replace earlier files. When files containing this base name were
		// deleted, the previous number is reused (num - 1, or 999 when num is 1) and the counter
		// stays at num. Example: num 5 gives suffix 004 and keeps 5. A num below 1 chooses no
		// file, and convertTable returns null. If nothing was deleted, the normal path runs
		// instead.
		if (proactiveFlag && deleteFilesContaining(uploadDir, fileName)) {

			if (num > 1) {

				fileOnSDCard = new File(uploadDir + fileName
						+ String.format("%03d", (num - 1)));

			} else if (num == 1) {
				fileOnSDCard = new File(uploadDir + fileName
						+ String.format("%03d", 999));

			}
			nextNum = num;

		} else {
			// On the normal path the current number is used and the counter moves to num + 1.
			// Example: num 41 gives suffix 041 and saves 42.
			String fileNum = String.format("%03d", num);
			// delete an already existing file with this name, if any.
			fileOnSDCard = resetFile(uploadDir, fileName + fileNum);
			// the counter starts again at 1 after 999
			if (num < 999) {
				nextNum = num + 1;
			}
		}

		// The counter is saved before any row is written, so the number is used up even if the
		// conversion fails later.
		saveFileCounter(fileName, nextNum);

		return fileOnSDCard;
	}

	/**
	 * Format used for most timestamp fields: two-digit month, day and year, then a 12-hour clock
	 * with milliseconds and an AM/PM marker, in the US locale and the device's default time zone.
	 * Example: 14:05:09.007 local time appears as 02:05:09.007 PM after the date.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimestamp(long timestamp) {
		Date timeZone = new Date(timestamp);
		DateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm:ss.SSS aa",Locale.US);

		return formatter.format(timeZone);
	}

	/**
	 * Uses the same pattern as formatTimestamp but the default locale, so the AM/PM marker follows
	 * the device language. The notification and timesheet lines use it.
	 */
	private String formatMillis(long value) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(value);
		Date d = c.getTime();

		return new SimpleDateFormat("MM/dd/yy hh:mm:ss.SSS aa").format(d);
	}

	/**
	 * Returns the sort order that the grouping writers depend on, with a leading space so it can
	 * follow a WHERE clause directly. Any other table gets an empty string, so its query has no
	 * ORDER BY. For TIME_ACTUAL, TIME_IDLE and Time_Tracking_Timesheet, the first sort keys cover
	 * every field of the grouping key.
	 */
	private String orderByClause(String tableName) {
		String orderBy = "";

		if (tableName.equalsIgnoreCase("TIME_ACTUAL")) {
			orderBy = " ORDER BY IRI_Week, Store_Number, Task_Number, Emp_ID";
		} else if (tableName.equalsIgnoreCase("TIME_IDLE")) {
			orderBy = " ORDER BY IRI_Week, Store_Number, Task_Number, Emp_ID, End_Time";
		} else if (tableName
				.equalsIgnoreCase("Task_Sign_Off")) {
			orderBy = " ORDER BY IRI_Week, Store_Number, Task_Number, Emp_ID";
		} else if (tableName
				.equalsIgnoreCase("Time_Tracking_Timesheet")) {
			orderBy = " ORDER BY IRI_Week, Store_Number, Task_Number, Emp_ID, Activity_Code";
		} else if (tableName.equalsIgnoreCase("manual_timesheet")) {
			orderBy = " ORDER BY iri_week, emp_id, Device_id, activity";
		}

		return orderBy;
	}

	/**
	 * Exports one table and returns the absolute path of the written file, or null when there are
	 * no rows or anything fails. It selects rows, creates the numbered file, runs the writer for
	 * the table, marks rows as sent and logs the outcome. fileName is the base name for every
	 * table except new_item_images_log, whose name is built from taskType and zeroCount.
	 */
	public String convertTable(SQLiteDatabase db, String tableName,
			String fileName, long minTimeStamp, boolean proactiveFlag,
			String taskType, boolean zeroCount) {

		// Layout detection has to happen before the writers run. contains is case-sensitive and
		// also matches IC or QC in the middle of a name, while the dispatch below uses startsWith.
		if (tableName.contains("IC")) {

			icType = detectIcType(db, tableName);

		}
		if (tableName.contains("QC")) {

			qcType = detectQcType(db, tableName);

		}

		Cursor dbCursor = null;
		FileWriter fileWriter = null;
		File fileOnSDCard = null;
		try {

			// The image log is not filtered by TRANSMITTED. When the table has task_type, rows are
			// limited to taskType. For CUSTOM, zeroCount selects rows whose upc_number is not -1;
			// otherwise only rows with upc_number -1 are taken.
			if (tableName.equalsIgnoreCase("new_item_images_log")) {
				String query = "SELECT * FROM " + tableName;
				String[] queryArgs = null;
				boolean columnExists = DatabaseManager.columnExists(
						DatabaseManager.getInstance().getCollectionDb(),
						"new_item_images_log", "task_type");
				if (columnExists) {
					queryArgs = new String[] { String.valueOf(taskType) };
					if (taskType != null && taskType.equalsIgnoreCase("CUSTOM")) {
						if (zeroCount) {
							query = query + " WHERE task_type= ? AND upc_number <> -1";
						} else {
							query = query + " WHERE task_type= ? AND upc_number = -1";
						}
					} else {
						query = query + " WHERE task_type= ?";
					}
				}
				dbCursor = db.rawQuery(query, queryArgs);
			} else if (tableName
					.equalsIgnoreCase("Time_Tracking_Timesheet")) {
				// On a Sunday the week count is raised by one before the task setup strings are
				// fetched. Entries 2 and 3 of those strings give the start and end week.
				int tempweekCount = WeekCalendar.countWeeks(Calendar
						.getInstance());

				Calendar currentDate = Calendar.getInstance();
				if (currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					tempweekCount = tempweekCount + 1;
				}

				try {

					ArrayList<String> taskDataWeek = TaskManager
							.getInstance().getTaskSetupStrings(context,
									tempweekCount);
					int startweek = Integer.parseInt(taskDataWeek.get(2));
					int endweek = Integer.parseInt(taskDataWeek.get(3));

					// Checks for older unsent rows before the start week; if any exist, the export
					// window reaches two weeks further back. Example: start 40 and end 41 select
					// weeks 38 to 41 when such rows exist, and 40 to 41 otherwise. Rows with time
					// code TC are always left out.
					Cursor cAvailableRecords = db.rawQuery(
							"SELECT * FROM " + tableName
									+ " WHERE Time_Code <> 'TC' AND IRI_Week < '"
									+ startweek + "' AND Transmitted = 0",
							null);

					if (taskDataWeek.size() > 1) {
						if (cAvailableRecords.getCount() > 0) {
							dbCursor = db.rawQuery("SELECT * FROM "
									+ tableName
									+ " WHERE Time_Code <> 'TC' AND  (IRI_Week BETWEEN '"
									+ (startweek - 2) + "' AND '" + endweek
									+ "' )" + orderByClause(tableName), null);
						} else {
							dbCursor = db.rawQuery("SELECT * FROM "
									+ tableName
									+ " WHERE Time_Code <> 'TC' AND  (IRI_Week BETWEEN '"
									+ startweek + "' AND '" + endweek
									+ "' )" + orderByClause(tableName), null);
						}
					}
					cAvailableRecords.close();

				} catch (Exception e) {
					// If this block fails, dbCursor stays null and no file is produced for this
					// table.
					e.printStackTrace();
				}

			} else if (tableName.equalsIgnoreCase("manual_timesheet")) {
				int tempweekCount = WeekCalendar.countWeeks(Calendar
						.getInstance());

				Calendar currentDate = Calendar.getInstance();
				if (currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					tempweekCount = tempweekCount + 1;
				}

				try {

					ArrayList<String> taskDataWeek = TaskManager
							.getInstance().getTaskSetupStrings(context,
									tempweekCount);
					int startweek = Integer.parseInt(taskDataWeek.get(2));
					int endweek = Integer.parseInt(taskDataWeek.get(3));

					// manual_timesheet uses the same window rule. Rows with end_date_time -1 are
					// never exported, and the backlog test looks for rows without
					// transmitted_date_time.
					Cursor cAvailableRecords = db.rawQuery(
							"SELECT * FROM " + tableName
									+ " WHERE  iri_week < '" + startweek
									+ "' AND end_date_time <> '-1' AND transmitted_date_time IS NULL",
							null);

					if (taskDataWeek.size() > 1) {
						if (cAvailableRecords.getCount() > 0) {
							dbCursor = db.rawQuery("SELECT * FROM "
									+ tableName
									+ " WHERE end_date_time <> '-1' AND iri_week BETWEEN '"
									+ (startweek - 2) + "' AND '" + endweek
									+ "'" + orderByClause(tableName), null);
						} else {
							dbCursor = db.rawQuery("SELECT * FROM "
									+ tableName
									+ " WHERE end_date_time <> '-1' AND iri_week BETWEEN '"
									+ startweek + "' AND '" + endweek
									+ "'" + orderByClause(tableName), null);
						}
					}
					cAvailableRecords.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (tableName
					.equalsIgnoreCase("timetracking_notification")) {

				int tempweekCount = WeekCalendar.countWeeks(Calendar
						.getInstance());

				Calendar currentDate = Calendar.getInstance();
				if (currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					tempweekCount = tempweekCount + 1;
				}

				try {

					ArrayList<String> taskDataWeek = TaskManager
							.getInstance().getTaskSetupStrings(context,
									tempweekCount);
					int startweek = Integer.parseInt(taskDataWeek.get(2));
					int endweek = Integer.parseInt(taskDataWeek.get(3));

					Cursor cAvailableRecords = db.rawQuery(
							"SELECT * FROM " + tableName
									+ " WHERE  iri_week < '" + startweek
									+ "' AND transmitted_date_time IS NULL",
							null);

					if (taskDataWeek.size() > 1) {
						if (cAvailableRecords.getCount() > 0) {
							// For notifications, the main query also requires
							// transmitted_date_time to be empty, so rows that were already stamped
							// are not written again.
							dbCursor = db.rawQuery("SELECT * FROM "
									+ tableName + " WHERE " + "iri_week"
									+ " BETWEEN '" + (startweek - 2)
									+ "' AND '" + endweek + "' AND "
									+ "transmitted_date_time" + " IS NULL"
									+ orderByClause(tableName), null);
						} else {
							dbCursor = db.rawQuery("SELECT * FROM "
									+ tableName
									+ " WHERE "
									+ "iri_week"
									+ " BETWEEN '"
									+ startweek
									+ "' AND '"
									+ endweek
									+ "' AND "
									+ "transmitted_date_time"
									+ " IS NULL"
									+ orderByClause(tableName), null);
						}
					}
					cAvailableRecords.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!tableName.contentEquals("manual_timesheet")
					&& !tableName.contentEquals("timetracking_notification")) {
				// Every other table exports only rows with TRANSMITTED=0, in the order from
				// orderByClause.
				dbCursor = db.rawQuery("SELECT * FROM " + tableName
						+ " WHERE TRANSMITTED=0 " + orderByClause(tableName), null);
			}

			// A file is created only when the cursor has rows. Otherwise fileOnSDCard stays null,
			// and the method returns null after the update below.
			if (dbCursor != null && dbCursor.getCount() > 0) {

				if (tableName
						.equalsIgnoreCase("new_item_images_log")) {
					fileOnSDCard = createOutputFile(
							"new_item_images_log", minTimeStamp,
							proactiveFlag, taskType, zeroCount);

				} else {

					fileOnSDCard = createOutputFile(fileName, minTimeStamp,
							proactiveFlag, null, false);

				}

				if (fileOnSDCard == null) {

					dbCursor.close();
					return null;

				}
				// createNewFile makes an empty file if none exists. FileWriter then writes from
				// the start, replacing any previous content.
				try {
					fileOnSDCard.createNewFile();
				} catch (IOException e2) {
					e2.printStackTrace();
					dbCursor.close();
					return null;
				}

				fileWriter = new FileWriter(fileOnSDCard);

				// Exact table names are tested first, ignoring case. Then come the IC, QC, CC and
				// IB prefixes, which are case-sensitive. Anything else falls back to
				// writeAllColumns with no date columns. CC and IB tables still end up with an
				// empty file.
				if (tableName.equalsIgnoreCase("TIME_ACTUAL")) {
					writeActualTimeRows(dbCursor, fileWriter);
				} else if (tableName
						.equalsIgnoreCase("TIME_IDLE")) {
					writeIdleTimeRows(dbCursor, fileWriter);
				} else if (tableName
						.equalsIgnoreCase("Task_Sign_Off")) {
					writeTaskSignOffRows(dbCursor, fileWriter);
				} else if (tableName
						.equalsIgnoreCase("Time_Tracking_Timesheet")) {
					writeActivityRows(dbCursor, fileWriter);
				} else if (tableName
						.equalsIgnoreCase("manual_timesheet")) {

					// One instant serves as the transmitted time in the lines and as the stamp
					// written back to the table.
					Calendar currentDate = Calendar.getInstance();
					currentDate.setTimeInMillis(System.currentTimeMillis());
					writeTimesheetRows(dbCursor, fileWriter, currentDate);
					updateTimesheetTransmitted(currentDate);
				} else if (tableName
						.equalsIgnoreCase("timetracking_notification")) {

					Calendar currentDate = Calendar.getInstance();
					currentDate.setTimeInMillis(System.currentTimeMillis());
					writeNotificationRows(dbCursor, fileWriter, currentDate);
					updateInstoreNotificationTable(currentDate);
				} else if (tableName
						.equalsIgnoreCase("Timesheet_SignOff")) {
					writeTimesheetSignOffRows(dbCursor, tableName, fileWriter);
				} else if (tableName
						.equalsIgnoreCase("EVENTS")) {
					writeEventRows(dbCursor, tableName, fileWriter);
				} else if (tableName.startsWith("IC")) {
					writeIcRows(dbCursor, tableName, fileWriter);
				} else if (tableName.startsWith("QC")) {
					writeQcRows(dbCursor, tableName, fileWriter);
				} else if (tableName.startsWith("CC")) {
					writeCcRows(dbCursor, tableName, fileWriter);
				} else if (tableName.startsWith("IB")) {
					writeIbRows(dbCursor, tableName, fileWriter);
				} else if (tableName
						.equalsIgnoreCase("new_item_images_log")) {
					writeImageLogRows(dbCursor, tableName, fileWriter);
				} else if (tableName
						.equalsIgnoreCase("affordable_care_limit_results")) {
					writeAffordableCareRows(dbCursor, tableName, fileWriter);
				} else if (tableName
						.equalsIgnoreCase("device_sync_status")) {
					writeDeviceSyncRows(dbCursor, tableName, fileWriter);
				}

				else {
					writeAllColumns(dbCursor, fileWriter, null);
				}

				fileWriter.flush();

				dbCursor.close();
			}

			// Mark all rows transmitted.
			if (!tableName.equalsIgnoreCase("new_item_images_log")
					&& !tableName
							.equalsIgnoreCase("new_item_images")
					&& !tableName.contentEquals("manual_timesheet")
					&& !tableName
							.contentEquals("timetracking_notification")) {
				// Runs whether or not rows were found. The image log, new_item_images,
				// manual_timesheet and timetracking_notification tables are skipped; the last two
				// are stamped through the content provider instead.
				db.execSQL("UPDATE " + tableName
						+ " SET TRANSMITTED = 1 WHERE TRANSMITTED = 0");
			}
			LogUtil.logAppMessage(context.getApplicationContext(),
					"",
					"SQLiteToCSVConversion",
					"Converted table " + tableName + " to a file",
					ILogManager.LogCategory.INFO);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logAppMessage(
					context.getApplicationContext(),
					"",
					"SQLiteToCSVConversion",
					"Exception in conversion from table " + tableName
							+ " to a file. Exception: " + e.getMessage(),
					ILogManager.LogCategory.ERROR);
			// A partly written file is deleted, so a failed export leaves no file in the upload
			// directory. The counter saved by createOutputFile stays advanced.
			if (fileOnSDCard != null) {
				fileOnSDCard.delete();
			}
			return null;
		} finally {
			// The cursor and writer are closed on every path. Closing the writer here completes
			// the file before its path is returned.
			if (dbCursor != null) {
				dbCursor.close();
			}
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (fileOnSDCard != null) {
			return fileOnSDCard.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Maps table columns to an IC layout in priority order: AISLETYPE gives SHELFPLS, else
	 * Standard gives DISPLAY, else group_loop_id gives CUSTOM, else keycat_number gives ITEMSEND,
	 * else null. Example: a table with both Standard and group_loop_id is DISPLAY.
	 */
	public String detectIcType(SQLiteDatabase db, String tableName) {
		String type = null;

		boolean isShelfDistribution = tableHasColumn(db, tableName, "AISLETYPE");
		boolean isDisplayDistribution = tableHasColumn(db, tableName, "Standard");
		boolean isCustomDistribution = tableHasColumn(db, tableName, "group_loop_id");
		boolean isQosDistribution = tableHasColumn(db, tableName, "keycat_number");

		if (isShelfDistribution) {

			type = "SHELFPLS";

		} else if (!isShelfDistribution && isDisplayDistribution) {

			type = "DISPLAY";

		} else if (!isShelfDistribution && !isDisplayDistribution && isCustomDistribution) {
			type = "CUSTOM";

		} else if (!isShelfDistribution && !isDisplayDistribution && !isCustomDistribution && isQosDistribution) {

			type = "ITEMSEND";
		}
		return type;
	}

	/**
	 * Never returns null. COLL_SEQ alone gives SHELFPLS, COLL_SEQ with DummyCustomQuality gives
	 * CUSTOM, and every other case, including DummyCustomQuality alone, gives DISPLAY.
	 */
	public String detectQcType(SQLiteDatabase db, String tableName) {
		String type = null;

		boolean isShelfQuality = tableHasColumn(db, tableName, "COLL_SEQ");
		boolean isCustomQuality = tableHasColumn(db, tableName, "DummyCustomQuality");

		if (isShelfQuality && !isCustomQuality) {
			type = "SHELFPLS";
		} else if (isCustomQuality && isShelfQuality) {
			type = "CUSTOM";
		} else {
			type = "DISPLAY";
		}
		return type;
	}

	/**
	 * Reads the column list from a query limited to zero rows, so no data is fetched. Any error,
	 * such as a missing table, is logged and counts as the column being absent.
	 */
	private boolean tableHasColumn(SQLiteDatabase db, String table, String field) {
		Cursor cursor = null;

		try {

			String CHECK_COLUMN_EXISTS = "SELECT * FROM " + table + " LIMIT 0";

			cursor = db.rawQuery(CHECK_COLUMN_EXISTS, null);
			int index = cursor.getColumnIndex(field);
			if (index != -1) {

				return true;
			}

		} catch (Exception e) {
			Log.d("... - isColumnExistsInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;

	}

	/**
	 * Accumulator for one TIME_ACTUAL line. The first four fields form the grouping key, and a
	 * week of 0 means no group is open.
	 */
	private static class ActualTimeRow {
		public int week;
		public String employeeId;
		public int storeNumber;
		public int taskNumber;
		public String deviceId = null;
		public String status;
		public DayMinutes dayMinutes;
	}

	/**
	 * Accumulator for one TIME_IDLE line. It uses the same key as ActualTimeRow and adds the first
	 * Start_Time and the latest End_Time of the group.
	 */
	private static class IdleTimeRow {
		public int week;
		public String employeeId;
		public int storeNumber;
		public int taskNumber;
		public String deviceId;
		public String status;
		public DayMinutes dayMinutes;
		public long endTime;
		public long startTime;
	}

	/**
	 * Accumulator for one Time_Tracking_Timesheet line, keyed like ActualTimeRow plus
	 * activityCode.
	 */
	private static class ActivityRow {
		public int week;
		public String employeeId;
		public int storeNumber;
		public int taskNumber;
		public String activityCode;
		public String timeCode;
		public int activityCount;
		public DayMinutes dayMinutes;
		public String remarks;
		public String lastUpdatedDate;
		public String deviceId = null;
	}

	/**
	 * One manual_timesheet line. The time fields are boxed Longs; resetTimesheetRow sets them to 0
	 * and each row sets them again, so formatMillis never receives null from them.
	 */
	private static class TimesheetRow {
		public int identity;
		public int week;
		public String deviceId;
		public String employeeId;
		public String activity;
		public Long startDateTime;
		public Long endDateTime;
		public int activityMinutes;
		public int startLocation;
		public int endLocation;
		public Long createdDateTime;
		public Long modifiedDateTime;
		public Long transmittedTime;
		public int active;
		public Long mileage;
		public String status;
	}

	/**
	 * Minutes per weekday from Sunday to Saturday, filled by addMinutesToDay and written in that
	 * order.
	 */
	private static class DayMinutes {
		public int sundayMinutes;
		public int mondayMinutes;
		public int tuesdayMinutes;
		public int wednesdayMinutes;
		public int thursdayMinutes;
		public int fridayMinutes;
		public int saturdayMinutes;
	}
}

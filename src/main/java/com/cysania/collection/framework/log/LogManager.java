/*
 * Records log entries and reads them back through a content provider. writeLog builds a row whose
 * columns depend on the log type and inserts it at the URI from getLogUri. Every type gets the
 * signed-in employee id when one exists; only SYNC and APP get the device id. readLogs picks a
 * per-type query URI, passes user, time window and paging values as positional selection
 * arguments, and maps each row's stored ordinals back to LogType and LogCategory. clearLogs
 * deletes rows older than 28 days from the same URI as writeLog, and one shared instance is
 * created lazily from the first context passed in.
 */
package com.cysania.collection.framework.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.device.DeviceUtil;

import com.cysania.collection.framework.authentication.AuthenticationManager;

import app.collector.CollectorInfo;

import provider.LogContract;

import java.util.ArrayList;
import java.util.Calendar;

public class LogManager implements ILogManager {
	/**
	 * Context kept for the singleton's lifetime; it is whichever context the first getInstance
	 * call supplied.
	 */
	Context context;
	
	private LogManager(Context context) {
		this.context = context;
	}

	private static volatile ILogManager instance = null;
	
	/**
	 * Later calls ignore their context argument. The volatile field and the second null check
	 * inside the lock mean racing threads build only one instance.
	 */
	public static ILogManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ILogManager.class) {
				if (instance == null) {
					instance = new LogManager(context);
				}
			}
		}
		return instance;
	}
	
	@Override
	public synchronized boolean writeLog(LogType logType, LogEntry entry) {
		ContentValues values = new ContentValues();
		switch (logType) {
		case SYNC:
			values.put("deviceid", DeviceUtil.getDeviceId(context));
			values.put("errorcode", entry.getErrorCode());
			values.put("module", entry.getModule());
			values.put("timestamp", System.currentTimeMillis());
			values.put("status", entry.getStatus());
			values.put("message", entry.getMessage());
			values.put("numbytes", entry.getNumBytes());
			values.put("norecords", entry.getNumRecords());
			values.put("fromserver", entry.getFromServer());
			values.put("toserver", entry.getToServer());
			values.put("transmissionstatus", entry.getTransmissionStatus());
			// Enums are stored as ordinals, so reordering LogCategory or LogType constants changes
			// how existing rows read back in readLogs.
			values.put("category", entry.getCategory().ordinal());
			values.put("type", LogType.SYNC.ordinal());
			// userid is left out of the row, not stored as null, when nobody is signed in.
			CollectorInfo currentEmployee = AuthenticationManager.getInstance(context).getCurrentEmployee();
			if(null != currentEmployee) {
				values.put("userid", currentEmployee.employeeId);
			}
			break;
			
		case APP:
			values.put("deviceid", DeviceUtil.getDeviceId(context));
			values.put("errorcode", entry.getErrorCode());
			values.put("module", entry.getModule());
			values.put("message", entry.getMessage());
			values.put("timestamp", System.currentTimeMillis());
			values.put("type", LogType.APP.ordinal());
			values.put("category", entry.getCategory().ordinal());
			values.put("norecords", entry.getNumRecords());
			currentEmployee = AuthenticationManager.getInstance(context).getCurrentEmployee();
			if(null != currentEmployee) {
				values.put("userid", currentEmployee.employeeId);
			}
			break;
		case USER:
			// USER rows carry no device id, error code or record count.
			values.put("message", entry.getMessage());
			values.put("module", entry.getModule());
			values.put("timestamp", System.currentTimeMillis());
			values.put("type", LogType.USER.ordinal());
			values.put("category", entry.getCategory().ordinal());
			currentEmployee = AuthenticationManager.getInstance(context).getCurrentEmployee();
			if(null != currentEmployee) {
				values.put("userid", currentEmployee.employeeId);
			}
			break;
		default:
			return false;
		}
		
		Uri logUri = getLogUri();
		if (logUri != null) {
			context.getContentResolver().insert(logUri, values);
		}
		
		return true;
	}
	
	@Override
	public ArrayList<LogEntry> readLogs(LogQuery query) {
		// Selection arguments are read by position: user id, from-time, to-time, limit, offset. An
		// empty user id is sent when nobody is signed in.
		String userId = "";
		CollectorInfo currentEmployee = AuthenticationManager.getInstance(
				context).getCurrentEmployee();
		if (null != currentEmployee) {
			userId = AuthenticationManager.getInstance(context)
					.getCurrentEmployee().employeeId;
		}

		// The sixth selection argument is left unset
		String[] selectionArgs = { userId,
				String.valueOf(query.getFromTime()),
				String.valueOf(query.getToTime()),
				String.valueOf(query.getLimit()),
				String.valueOf(query.getOffset()),
				null };

		LogType logType = query.getType();
		Uri queryUri = null;
		switch (logType) {
		case SYNC:
			queryUri = LogContract.SYNC_LOGS_URI;
			break;
		case APP:
			queryUri = LogContract.APP_LOGS_URI;
			break;
		case USER:
			queryUri = LogContract.USER_LOGS_URI;
			break;
		case SYNC_APP:
			queryUri = LogContract.SYNC_APP_LOGS_URI;
			break;
		case SYNC_USER:
			queryUri = LogContract.SYNC_USER_LOGS_URI;
			break;
		case APP_USER:
			queryUri = LogContract.APP_USER_LOGS_URI;
			break;
		case ALL:
			queryUri = LogContract.ALL_LOGS_URI;
			break;
		}
		
		// Only selectionArgs is given; projection, selection and sort order are null, so the
		// provider behind queryUri decides how the arguments are applied.
		Cursor queryCursor = context.getContentResolver().query(queryUri,
				null, null, selectionArgs, null);
		
		ArrayList<LogEntry> result = new ArrayList<LogEntry>();
		if (queryCursor != null) {
			try {
				if (queryCursor.moveToFirst()) {
					do {
						String message = queryCursor.getString(queryCursor
								.getColumnIndex("message"));
						long timestamp = queryCursor.getLong(queryCursor
								.getColumnIndex("timestamp"));
						int category = queryCursor.getInt(queryCursor
								.getColumnIndex("category"));
						int type = queryCursor.getInt(queryCursor
								.getColumnIndex("type"));

						LogEntry logEntry = new LogEntry();
						logEntry.setMessage(message);
						logEntry.setTimestamp(timestamp);
						// A stored type of 1 becomes LogType.values()[1]; an ordinal outside the
						// enum's range throws ArrayIndexOutOfBoundsException.
						logEntry.setType(LogType.values()[type]);
						logEntry.setCategory(LogCategory.values()[category]);

						result.add(logEntry);
					} while (queryCursor.moveToNext());
				}
			} finally {
				// Closed in finally so the cursor is released even if mapping a row throws.
				queryCursor.close();
			}
		}
		
		// Empty when the provider returns no cursor or no rows.
		return result;
	}

	//Purge 28 days old data 
	/* (non-Javadoc)
	 * @see com.cysania.collection.framework.log.ILogManager#clearLogs()
	 */
	@Override
	public void clearLogs() {
		try {
			// 28 × 24 × 60 × 60 × 1000 = 2,419,200,000 ms, which exceeds Integer.MAX_VALUE
			// (2,147,483,647); the L suffix makes the final multiplication long so it does not
			// overflow.
			long purgeTillTimestamp = Calendar.getInstance().getTimeInMillis() - (28 * 24 * 60 * 60 * 1000L);
			String clause = "timestamp" + " < '"
					+ purgeTillTimestamp + "'";
			Uri logUri = getLogUri();
			context.getContentResolver().delete(logUri, clause, null);
		} catch (Exception e) {
			Log.i("LOG MANAGER", "Exception while purging. Exception :"
					+ e.getMessage());
		}
	}

	/**
	 * The single target for writeLog inserts and clearLogs deletes; readLogs queries per-type URIs
	 * instead.
	 */
	public synchronized Uri getLogUri() {
		return LogContract.CONTENT_URI;
	}
}

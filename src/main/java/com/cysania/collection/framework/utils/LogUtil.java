package com.cysania.collection.framework.utils;

import android.content.Context;

import com.cysania.collection.framework.instoretimetracker.InStoreNotificationData;
import com.cysania.collection.framework.instoretimetracker.InStoreNotificationLogManagerImpl;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.log.LogEntry;
import com.cysania.collection.framework.log.LogManager;

import records.CollectionRecord;

public class LogUtil {

	/**
	 * Log App Event
	 * 
	 * @param context
	 *            - android context
	 * @param eventName
	 *            - event name
	 * @param entryType
	 *            - annotation type
	 * @param occurredTime
	 *            - time
	 * @param duration
	 *            - duration
	 * @param category
	 *            - log category
	 */
	public static void logAppEvent(Context context, String eventName,
			String entryType, String occurredTime, int duration,
			ILogManager.LogCategory category) {
		LogEntry entry = new LogEntry();
		entry.setErrorCode(eventName);
		entry.setModule(entryType);
		entry.setMessage(occurredTime);
		entry.setCategory(category);
		entry.setNumRecords(duration);

		// Written under LogType.APP, the same type logAppMessage uses.
		LogManager.getInstance(context).writeLog(
				ILogManager.LogType.APP, entry);
	}

	/**
	 * Log App Message
	 * 
	 * @param context
	 *            - android context
	 * @param eventName
	 *            - event name
	 * @param entryType
	 *            - annotation type
	 * @param occurredTime
	 *            - time
	 * @param category
	 *            - log category
	 */
	public static void logAppMessage(Context context, String eventName,
			String entryType, String occurredTime,
			ILogManager.LogCategory category) {
		// Unlike logAppEvent, no duration is set on this entry.
		LogEntry entry = new LogEntry();
		entry.setErrorCode(eventName);
		entry.setModule(entryType);
		entry.setMessage(occurredTime);
		entry.setCategory(category);

		LogManager.getInstance(context).writeLog(
				ILogManager.LogType.APP, entry);
	}

	/**
	 * inserts a new time record
	 * 
	 * @param context
	 *            - android application context
	 * @param record
	 *            - record to insert
	 * @return the record returned by the in-store log manager
	 */
	public static CollectionRecord insertTimeRecord(Context context,
			CollectionRecord record) {
		
		return InStoreNotificationLogManagerImpl.getInstance(
						context)
				.findRecord(record);
	}
	
	/**
	 * Stores an in-store notification record
	 * @param context
	 * @param record
	 */
	public static void storeInStoreRecord(Context context,
			InStoreNotificationData record) {
		
		InStoreNotificationLogManagerImpl.getInstance(
						context).handleEvent(record);
	}

	/**
	 * deletes a time record
	 * 
	 * @param context
	 *            - android application context
	 * @param record
	 *            - Record
	 */
	public static void deleteTimeRecord(Context context, CollectionRecord record) {

		InStoreNotificationLogManagerImpl.getInstance(
						context).saveRecord(record);
	}

	/**
	 * Log Sync Page Event
	 * 
	 * @param context
	 *            - android context
	 * @param eventName
	 *            - event name
	 * @param entryType
	 *            - annotation type
	 * @param occurredTime
	 *            - time
	 * @param factor
	 *            - factor
	 * @param isDownload
	 *            - transmission type
	 * @param duration
	 *            - duration
	 * @param transmissionSize
	 *            - transmission size
	 * @param transStatus
	 *            - transmission status
	 * @param category
	 *            - log category
	 */
	public static void logSyncEvent(Context context, String eventName,
			String entryType, String occurredTime,
			String factor, TRANSMISSION_TYPE isDownload, int duration,
			long transmissionSize,
			TRANSMISSION_STATUS transStatus,
			ILogManager.LogCategory category) {
		LogEntry entry = new LogEntry();
		entry.setErrorCode(eventName);
		entry.setModule(entryType);
		entry.setMessage(occurredTime);
		entry.setNumBytes(transmissionSize);
		entry.setNumRecords(duration);
		entry.setCategory(category);

		// Only UPLOAD is logged as an upload; DOWNLOAD, NONE and null all record IsDownload Yes
		// and IsUpload No.
		if (isDownload == TRANSMISSION_TYPE.UPLOAD) {
			entry.setFromServer("No");
			entry.setToServer("Yes");
		} else {
			entry.setFromServer("Yes");
			entry.setToServer("No");
		}
		entry.setStatus(factor);
		// Only FAIL records "Fail"; PASS, NONE and null all record "Pass".
		if (transStatus == TRANSMISSION_STATUS.FAIL) {
			entry.setTransmissionStatus("Fail");
		} else {
			entry.setTransmissionStatus("Pass");
		}

		// Written under LogType.SYNC rather than APP.
		LogManager.getInstance(context).writeLog(ILogManager.LogType.SYNC,
				entry);
	}

	/**
	 * Returns the status code from the in-store log manager for this record, unchanged.
	 */
	public static int getRecordStatus(Context context, CollectionRecord record) {
		return InStoreNotificationLogManagerImpl.getInstance(
				context).getIntervalCount(record);
	}

	/**
	 * Log User Event
	 * 
	 * @param context
	 *            - android context
	 * @param dtime
	 *            - event time
	 * @param eventType
	 *            - event type
	 * @param category
	 *            - log category
	 */
	public static void logUserEvent(Context context, String dtime,
			String eventType, ILogManager.LogCategory category) {
		// User entries carry no event name or duration; only time, entry type and category are
		// set.
		LogEntry entry = new LogEntry();
		entry.setMessage(dtime);
		entry.setModule(eventType);
		entry.setCategory(category);

		LogManager.getInstance(context).writeLog(
				ILogManager.LogType.USER, entry);
	}

	public static enum TRANSMISSION_TYPE {
		UPLOAD, DOWNLOAD, NONE
	}

	public static enum TRANSMISSION_STATUS {
		FAIL, PASS, NONE
	}
}

package com.cysania.collection.framework.instoretimetracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.task.CollectionProvider;

import java.util.Calendar;

import records.CollectionRecord;

/**
 * This class defines a set of methods for accessing db and storing/searching notification records
 * in local database
 */
public class InStoreNotificationLogManagerImpl implements IInStoreNotificationLogManager {

    Context context;
    private static InStoreNotificationLogManagerImpl instance;

    /**
     * Default constructor which accepts the application context
     * as a paramater.
     *
     * @param context the application context
     */
    private InStoreNotificationLogManagerImpl(Context context) {
        this.context = context;
    }

    /**
     * Gets the factory instance of an implementation of the
     * {@link IInStoreNotificationLogManager}.
     *
     * @param context the application context
     * @return an instance of the {@link InStoreNotificationLogManagerImpl} class.
     */
    public static IInStoreNotificationLogManager getInstance(Context context) {
        // The first caller's context is kept for the life of the process. Contexts passed on later
        // calls are ignored.
        if (instance == null) {
            synchronized (IInStoreNotificationLogManager.class) {
                if (instance == null) {
                    instance = new InStoreNotificationLogManagerImpl(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void saveRecord(CollectionRecord collectionRecord) {
        ContentValues values = new ContentValues();

        // collection_date, emp_id, activity_type, interval_accrued
        values.put("collection_date", collectionRecord.getCollectionDate());
        values.put("emp_id", collectionRecord.getEmployeeId());
        values.put("activity_type", collectionRecord.getActivityType());
        values.put("interval_accrued", collectionRecord.getIntervalAccrued());

        // When no insert URI is available, the record is dropped silently and nothing is reported
        // to the caller.
        Uri insertUri = getInsertUri();
        if (insertUri != null) {
            context.getContentResolver().insert(insertUri, values);
        }
    }

    @Override
    public CollectionRecord findRecord(CollectionRecord collectionRecord) {
        Uri queryUri = getQueryUri();
        String employeeId = collectionRecord.getEmployeeId();
        String activityType = collectionRecord.getActivityType();
        long queryDate = collectionRecord.getCollectionDate();

        // Selection is null, so the provider at the query URI reads these three values by
        // position: employee id, activity type, then collection date. "" + turns a null employee
        // id into the text "null".
        String[] queryParts = new String[3];

        queryParts[0] = "" + employeeId;
        queryParts[1] = activityType;
        queryParts[2] = "" + queryDate;

        int intervalAccrued;
        String activityTypeFromDb;
        long workDateFromDb;
        Cursor cursor = context.getContentResolver().query(queryUri, null, null, queryParts, null);
        try {
            if (cursor != null) {
                // An empty result gives null, and only the first row is read. The caller must
                // treat null as "no earlier record".
                if (!cursor.moveToFirst()) {
                    return null;
                }
                int collectionDateIndex = cursor.getColumnIndex("collection_date");
                workDateFromDb = cursor.getLong(collectionDateIndex);

                int activityTypeIndex = cursor.getColumnIndex("activity_type");
                activityTypeFromDb = cursor.getString(activityTypeIndex);

                int intervalAccruedIndex = cursor.getColumnIndex("interval_accrued");
                intervalAccrued = cursor.getInt(intervalAccruedIndex);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The returned record carries only the date, activity type and accrued interval. The
        // employee id is not copied from the query.
        CollectionRecord collectionRecordFromDb = new CollectionRecord();
        collectionRecordFromDb.setCollectionDate(workDateFromDb);
        collectionRecordFromDb.setActivityType(activityTypeFromDb);
        collectionRecordFromDb.setIntervalAccrued(intervalAccrued);
        Log.d("INSTORE NOTIFICATION MANAGER", "queryNotificationIntervalWithDate intervalValue " + intervalAccrued);
        Log.d("INSTORE NOTIFICATION MANAGER", "queryNotificationIntervalWithDate notificationDate " + workDateFromDb);
        Log.d("INSTORE NOTIFICATION MANAGER", "queryNotificationIntervalWithDate " + "notificationTypeVal " + activityTypeFromDb);
        return collectionRecordFromDb;
    }

    @Override
    public boolean handleEvent(InStoreNotificationData inStoreNotificationData) {
        try {
            ContentValues values = new ContentValues();

            IAuthenticationManager authenticationManager = AuthenticationManager.getInstance(context);
            authenticationManager.getCurrentEmployee();

            values.put("device_id", inStoreNotificationData.getDeviceId());
            values.put("employee_id", inStoreNotificationData.getEmployeeId());

            values.put("iri_week", inStoreNotificationData.getIriWeek());
            values.put("notification_type", inStoreNotificationData.getNotificationType());
            // When the action is "SHOW", the accrued value is stored exactly as given, including
            // -1. For any other action, -1 becomes SQL NULL. A null action throws here; the catch
            // below logs it, so nothing is inserted and false is returned.
            boolean skipped = inStoreNotificationData.getIntervalAction().contentEquals("SHOW");
            if (skipped) {
                values.put("interval_accrued", inStoreNotificationData.getIntervalAccrued());
            } else {
                if (inStoreNotificationData.getIntervalAccrued() == -1) {
                    values.put("interval_accrued", (Integer) null);
                } else
                    values.put("interval_accrued", inStoreNotificationData.getIntervalAccrued());
            }

            // Same rule as for interval_accrued: -1 is written as NULL unless the action is
            // "SHOW".
            if (inStoreNotificationData.getIntervalAction().contentEquals("SHOW")) {
                values.put("interval_notification", inStoreNotificationData.getIntervalNotification());
            } else {
                if ((inStoreNotificationData.getIntervalNotification() == -1)) {

                    values.put("interval_notification", (Integer) null);
                } else
                    values.put("interval_notification", inStoreNotificationData.getIntervalNotification());
            }

            values.put("interval_action", inStoreNotificationData.getIntervalAction());
            values.put("notification_date", inStoreNotificationData.getNotificationDate());

            Uri notificationUri = getNotificationUri();
            if (notificationUri != null) {
                context.getContentResolver().insert(notificationUri, values);
            }
            // An exception while building or inserting the record makes this return false.
            return true;

        } catch (Exception e) {
            Log.e("INSTORE NOTIFICATION MANAGER", "handleEvent could not store the notification", e);
        }

        return false;
    }

    /**
     * Despite its name, this updates matching rows with the record's date and accrued interval. It
     * returns how many rows changed, or 0 when there is no update URI.
     */
    @Override
    public int getIntervalCount(CollectionRecord collectionRecord) {// for updating interval count
        ContentValues values = new ContentValues();

        // collection_date, interval_accrued
        values.put("collection_date", collectionRecord.getCollectionDate());
        values.put("interval_accrued", collectionRecord.getIntervalAccrued());

        // get target uri using collectionProvider
        Uri updateUri = getUpdateUri();

        // The date comes from the device's default time zone, in the 'YYYY-MM-DD' form that
        // SQLite produces below.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(collectionRecord.getCollectionDate()));
        String collectionDay = String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // quotes are doubled so the values stay inside their SQL literals
        String employeeId = String.valueOf(collectionRecord.getEmployeeId()).replace("'", "''");
        String activityType = String.valueOf(collectionRecord.getActivityType()).replace("'", "''");

        // collection_date is held in milliseconds, so it is divided by 1000 for 'unixepoch'.
        // 'localtime' keeps the SQLite day in step with the Calendar above. Rows match on
        // employee, activity and the full calendar date.
        String whereClause = "emp_id" + " = " + "'" + employeeId + "'" + " AND " + "activity_type" + " = '" + activityType + "' AND " + "strftime('%Y-%m-%d', collection_date / 1000, 'unixepoch', 'localtime')"
                + " = " + "'" + collectionDay + "'";

        int count = 0;
        if (updateUri != null) {
            count = context.getContentResolver().update(updateUri, values, whereClause, null);
        }
        return count;

    }

    /**
     * Synchronized method to fetch the data uri for
     * insert operation is called.
     *
     * @return the insert uri for the Content Provider.
     */

    public synchronized Uri getInsertUri() {

        return CollectionProvider.CONTENT_URI;
    }

    /**
     * Synchronized method to fetch the data uri for
     * query operation is called.
     *
     * @return the query uri for the Content Provider.
     */
    public synchronized Uri getQueryUri() {
        return CollectionProvider.queryLastAccruedCountRecordUri;
    }

    /**
     * Synchronized method to fetch the data uri for
     * update operation is called.
     *
     * @return the update uri for the Content Provider.
     */
    public synchronized Uri getUpdateUri() {
        return CollectionProvider.updateLastAccruedCountRecordUri;
    }

    /**
     * Synchronized method to fetch the data uri for
     * inserting notification records.
     *
     * @return the notification log uri of the Content Provider
     */
    public synchronized Uri getNotificationUri() {
        return CollectionProvider.NOTIFICATION_LOG_URI;
    }

}

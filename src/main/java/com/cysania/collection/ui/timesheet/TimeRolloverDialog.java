/*
 * Handles the rollover intent sent when time tracking moves into a new day. onCreate and
 * onNewIntent both pass the intent to handleIntent, which acts only on
 * IRIBaseActivity.ROLLOVER_TIME_ACTION. It first closes the open record found at element 0 of
 * TimeSheetManager's Sunday records. It then shows one non-cancelable OK dialog whose button
 * finishes the activity, and for TW or OR records it also inserts a new record starting at today's
 * midnight. That Sunday list is shared state: every step reads element 0 and handleIntent clears
 * it at the end, so an empty list makes those reads throw into the catch blocks.
 */
package com.cysania.collection.ui.timesheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.camera.DialogHelper;
import app.device.TimeTrackingUtil;
import app.device.WeekCalendar;
import app.task.ShelfTaskRecord;
import app.task.TaskManager;
import app.timesheet.TimeSheetManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIBaseActivity;

import java.util.Calendar;

public class TimeRolloverDialog extends Activity {
    /**
     * Holds the latest dialog, so a later intent can dismiss it before showing another and onStop
     * can close it and end the activity.
     */
    private AlertDialog alertDialog = null;

    /**
     * Gives the first Sunday record an end time if it is still open (endTime of -1), using
     * interval, the minutes passed in the intent. Below TimeSheetUtils.regularMinutes the end is
     * one second before today's midnight, for example 23:59:59 of the previous day; at or above it
     * the end stays -1. Any exception, such as an empty record list, is printed and ignored.
     */
    private void closeOpenRecord(int interval) {
        try {
            ShelfTaskRecord record = TimeSheetManager.getInstance().getSundayRecords().get(0);
            // Today's local midnight, used only to derive the end time below.
            Calendar fromCalendar = Calendar.getInstance();
            fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
            fromCalendar.set(Calendar.MINUTE, 0);// for 0 min
            fromCalendar.set(Calendar.SECOND, 0);// for 0 sec
            fromCalendar.set(Calendar.MILLISECOND, 0);
            if (record.endTime == -1) {
                long endTime=-1;
                if (interval >= TimeSheetUtils.regularMinutes) {
                    // the open record keeps no end time
                    record.getStartTime().longValue();
                } else {
                    // Midnight minus 1000 ms puts the end on the last second of the previous day,
                    // so the closed record ends before today starts.
                    endTime = fromCalendar.getTimeInMillis() - 1000;
                }
                updatePreviousEndTime(record, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new open record for today, copied from the first Sunday record. It does so only when
     * loadTwRecords and loadOrRecords both return false; if either returns true, no row is
     * inserted.
     */
    private void insertNewActivity() {
        boolean loadTwEntry = TimeSheetManager.getInstance().loadTwRecords(TimeRolloverDialog.this);
        boolean loadOrEntry = TimeSheetManager.getInstance().loadOrRecords(TimeRolloverDialog.this);
        if (!loadTwEntry && !loadOrEntry) {
            ContentValues values = new ContentValues();
            fillActivityValues(values);
            TaskManager.getInstance().insertCollectionValues(TimeRolloverDialog.this, values);
        }
    }

    /**
     * All three button handlers only finish the activity. The dialogs are non-cancelable, so a
     * button press or onStop is how this screen closes.
     */
    private void onIgnoreClicked(DialogInterface dialog, int id) {
        finish();
    }

    private void onAcceptClicked(DialogInterface dialog, int id) {
        finish();
    }

    private void onCancelClicked(DialogInterface dialog, int id) {
        finish();
    }

    /**
     * Builds the insert row from the first Sunday record, whose getters supply the device id,
     * activity code, employee id, locations, active flag, minutes and mileage. start_date_time is
     * today's midnight and end_date_time of -1 marks the record as open. The created and modified
     * times are now, and status is the ADDED flag name.
     */
    private void fillActivityValues(ContentValues values) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);// for 0 min
        fromCalendar.set(Calendar.SECOND, 0);// for 0 sec
        fromCalendar.set(Calendar.MILLISECOND, 0);
        Calendar calendar = Calendar.getInstance();
        ShelfTaskRecord record = TimeSheetManager.getInstance().getSundayRecords().get(0);
        values.put("Device_id", record.getTitle());//deviceId
        // Week index of the current moment, from the same WeekCalendar helper that TimeSheetUtils
        // uses for week totals.
        int weekIndex = WeekCalendar.getWeekIndex(calendar);
        values.put("iri_week", Integer.valueOf(weekIndex));
        values.put("activity", record.getCode());
        values.put("emp_id", record.getDescription());//empId
        values.put("start_location", Integer.valueOf(record.getProgress()));
        values.put("end_location", Integer.valueOf(record.getStage()));
        values.put("created_date_time", Long.valueOf(calendar.getTimeInMillis()));
        values.put("Active", Integer.valueOf(record.getQuantity()));
        values.put("start_date_time", Long.valueOf(fromCalendar.getTimeInMillis()));
        values.put("end_date_time", Integer.valueOf(-1));
        values.put("activity_time_in_minutes", Integer.valueOf(record.getStatus()));
        values.put("Mileage", record.getClaimTime());
        values.put("modified_date_time", Long.valueOf(calendar.getTimeInMillis()));
        values.put("status", TimeSheetUtils.ACTIVITY_STATUS_FLAG.ADDED.name());
    }

    /**
     * Reads the ACTION and INTERVAL extras; a missing extras bundle throws, and the caller's catch
     * absorbs it. closeOpenRecord runs before any dialog or insert, so the previous day's record
     * is closed first.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getExtras().getString("ACTION");
        int interval = intent.getExtras().getInt("INTERVAL");

        int hours = TimeSheetUtils.regularMinutes / 60;
        Log.d("TimeRolloverDialog", "Interval calculated is: " + interval);
        if (action.equals(IRIBaseActivity.ROLLOVER_TIME_ACTION)) {

            closeOpenRecord(interval);
            // When interval reaches regularMinutes, the record was left without an end time, so
            // only the ignore message is shown and nothing new is inserted.
            if (interval >= TimeSheetUtils.regularMinutes) {
                try {
                    // The dialog step is skipped on a finishing or destroyed activity, whose
                    // window can no longer host a dialog.
                    if (!isFinishing() && !isDestroyed()) {

                        // Dismisses any dialog left from an earlier intent, so repeated rollovers
                        // don't stack dialogs.
                        if ((alertDialog != null) && (alertDialog.isShowing())) {
                            alertDialog.dismiss();
                        }
                        alertDialog = DialogHelper.showOkDialog(this, getResources().getString(R.string.ca_timesheet_rollover_notification_title_msg), getResources().getString(R.string.ca_timesheet_rollover_notification_ignore_msg), (dialog, id) -> onIgnoreClicked(dialog, id), null);
                        alertDialog.setCancelable(false);
                        LogUtil.storeInStoreRecord(this, TimeTrackingUtil.buildInStoreLog(this, null, -1, -1, "ROLLOVR8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    ShelfTaskRecord record = TimeSheetManager.getInstance().getSundayRecords().get(0);
                    // Only TW or OR records carry into the new day, getting the rollover message
                    // and a new record; other codes get the ignore message and no insert.
                    if (record.getCode().contentEquals("TW") || record.getCode().contentEquals("OR")) {
                        if (!isFinishing() && !isDestroyed()) {
                            if ((alertDialog != null) && (alertDialog.isShowing())) {
                                alertDialog.dismiss();
                            }
                            alertDialog = DialogHelper.showOkDialog(this, getResources().getString(R.string.ca_timesheet_rollover_notification_title_msg), getResources().getString(R.string.ca_timesheet_rollover_notification_msg), (dialog, id) -> onAcceptClicked(dialog, id), null);
                            alertDialog.setCancelable(false);
                            LogUtil.storeInStoreRecord(this, TimeTrackingUtil.buildInStoreLog(this, null, -1, -1, "ROLLOVRC"));
                        }
                        // The insert sits outside the isFinishing check, so it runs even when no
                        // dialog could be shown.
                        this.insertNewActivity();
                    } else {
                        if (!isFinishing() && !isDestroyed()) {
                            if ((alertDialog != null) && (alertDialog.isShowing())) {
                                alertDialog.dismiss();
                            }
                            alertDialog = DialogHelper.showOkDialog(this, getResources().getString(R.string.ca_timesheet_rollover_notification_title_msg), getResources().getString(R.string.ca_timesheet_rollover_notification_ignore_msg), (dialog, id) -> onCancelClicked(dialog, id), null);
                            alertDialog.setCancelable(false);
                            LogUtil.storeInStoreRecord(this, TimeTrackingUtil.buildInStoreLog(this, null, -1, -1, "ROLLOVRC"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after every read of element 0, and also when a branch above threw, because each
            // branch catches its own exceptions.
            TimeSheetManager.getInstance().getSundayRecords().clear();
        }
    }

    /**
     * Saves the end time and duration for record through TaskManager.updateTaskRecord. Minutes are
     * whole minutes from integer division: a start of 22:00 and an end of 23:59:59 give 7,199,000
     * ms / 60,000 = 119. If either time is -1, the minutes are 0. The record's getRewardId value
     * goes under created_date_time. Returns true only when updateTaskRecord returns 1.
     */
    private boolean updatePreviousEndTime(ShelfTaskRecord record, long time) {
        Log.d("TimeRolloverDialog", "updateEndTimeForPreviousPayPeriodRecord");
        long startTime = record.getStartTime();
        long minutes = 0;
        if (time != -1 && startTime != -1) {
            minutes = (time - startTime) / (60 * 1000);
        }

        ContentValues values = new ContentValues();
        values.put("activity_time_in_minutes", Long.valueOf(minutes));
        values.put("end_date_time", Long.valueOf(time));
        values.put("created_date_time", record.getRewardId());
        int result = TaskManager.getInstance().updateTaskRecord(this, values, false);
        return result == 1;
    }

    /**
     * Handles the launch intent; any exception from handleIntent is printed, and the activity
     * stays open without a dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TimeRolloverDialog", "onCreate called");
        try {
            handleIntent(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A rollover intent delivered to a running instance takes the same handleIntent path and
     * replaces any dialog still shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("TimeRolloverDialog", "onNewIntent called");
        try {
            handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen while a dialog is up dismisses it and finishes the activity. With no
     * dialog showing, the activity is left as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if ((alertDialog != null) && (alertDialog.isShowing())) {
            alertDialog.dismiss();
            finish();
        }
    }
}

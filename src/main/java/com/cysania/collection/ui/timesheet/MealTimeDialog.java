/*
 * Shows a meal time alert that cannot be cancelled when the activity is started with the meal time
 * action, and records an acknowledgement when the user presses OK. A fresh start and a new intent
 * to a running instance both go through showMealTimeDialog, which replaces any alert already
 * showing. If the activity stops while the alert is up, the alert is dismissed and the activity
 * finishes.
 */
package com.cysania.collection.ui.timesheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysania.collection.R;
import com.cysania.collection.framework.instoretimetracker.IInStoreNotificationLogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRIBaseActivity;

import app.device.TimeTrackingUtil;

import app.camera.DialogHelper;

public class MealTimeDialog extends Activity {
    private AlertDialog alertDialog;

    /**
     * Finishes first, then stores an in-store log of type MEAL_TIME with -1 for both numeric
     * arguments and the text ACK.
     */
    private void acknowledgeNotification(DialogInterface dialog, int i) {
        finish();
        LogUtil.storeInStoreRecord(this,
                TimeTrackingUtil.buildInStoreLog(this, IInStoreNotificationLogManager.NotificationType.MEAL_TIME,
                        -1, -1,
                        "ACK"));
    }

    private void showMealTimeDialog(Intent intent) {
        Bundle extras = intent.getExtras();
        String type = extras.getString("ACTION");
        // A missing INTERVAL reads as 0; a missing ACTION or missing extras throw, and the callers
        // catch the exception.
        int freq = extras.getInt("INTERVAL");

        // Intents with any other action are ignored.
        if (type.equals(IRIBaseActivity.MEAL_TIME_ACTION)) {
            // Skips showing while the activity is finishing or destroyed, since the dialog needs a
            // live window.
            if (!isFinishing() && !isDestroyed()) {
                // Dismisses an earlier alert so repeated notifications show only one.
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // freq is passed twice: once to pick the plural form and once as the format
                // argument, so 30 gives the message for 30.
                alertDialog = DialogHelper.showOkDialog(this,
                        getResources().getString(R.string.ca_timesheet_meal_time_notification_title_msg),
                        getResources().getQuantityString(R.plurals.ca_timesheet_meal_time_notification_msg,
                                freq, freq), this::acknowledgeNotification, null);
                // Back and outside touches cannot close it, so only OK, which runs
                // acknowledgeNotification, ends it.
                alertDialog.setCancelable(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("MealTimeDialog","onCreate called");
        try {
            showMealTimeDialog(getIntent());
        }
        catch (Exception e) {
            // On any failure the stack trace is printed and the activity stays open without an
            // alert.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("MealTimeDialog","onNewIntent called");
        try {
            showMealTimeDialog(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes only when an alert was showing; a stop without an alert leaves the activity
        // running.
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
            finish();
        }
    }

}

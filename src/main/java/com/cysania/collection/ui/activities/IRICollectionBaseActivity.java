/*
 * Base activity for collection screens that ties each screen to a per-task time tracker and reacts
 * to its callbacks. onCreate reads the task, week and store numbers from the launch intent.
 * initTimeTracking then builds the tracker entry, gets or creates the tracker and starts it with a
 * listener that turns threshold, countdown and stop events into local broadcasts, log messages and
 * dialogs. onResume resumes that tracker and onDestroy pauses it, both guarded by trackingStarted.
 * Subclasses opt into the idle timer by overriding isIdleTimerEnabled.
 */
package com.cysania.collection.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import scanner.ActivityLifecycleCallback;
import scanner.IdleTimerAware;
import scanner.IdleTimerListener;
import app.task.CareThreshold;
import app.task.CareThresholdCache;
import app.task.TaskDataSource;
import app.task.TaskManager;
import app.timesheet.TimeEntry;
import app.timesheet.TimeListener;
import app.timesheet.TimeService;
import app.timesheet.TimeTrackerManager;
import app.device.PrefsUtil;
import app.device.WeekCalendar;
import app.camera.DialogHelper;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.timetracker.TimeTrackerException;
import com.cysania.collection.framework.utils.LogUtil;

import ui.idle.IdleTimerActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class is responsible for every setting related to idle timer and actual time tracker.
 *
 *
 */
//[START]---class declaration which extends and implement required interfaces
public abstract class IRICollectionBaseActivity extends IdleTimerActivity implements IdleTimerAware , IdleTimerListener, ActivityLifecycleCallback {
    //[END]---class declaration

    //[START]---variable declaration
    private ScreenStateReceiver screenReceiver =null;
    /**
     * Entry built from the launch intent in initTimeTracking; its day field is replaced by the
     * current week index before the tracker is looked up.
     */
    private TimeEntry trackerParams = null;
    private int weekNumber;
    private final String screenName="IRICollectionBaseActivity";
    /**
     * True once onResume has resumed the tracker. It keeps onResume from resuming twice and keeps
     * onDestroy from pausing a tracker that was never resumed.
     */
    private boolean trackingStarted = false;
    /**
     * Listener created in initTimeTracking and handed to the tracker; stopTimeTracking attaches it
     * to the tracker again after pausing.
     */
    private TimeListener idleListener = null;
    /**
     * Task, week and store numbers are filled by readTaskIntent and passed to
     * TaskDataSource.logAction when a care threshold is hit.
     */
    private Integer taskNumber;
    private int storeNumber;
    private AlertDialog alertDialog;
    /**
     * Static, so one flag is shared by every instance of this class and its subclasses. It is set
     * when a care alert is shown and cleared when onResume dismisses that alert.
     */
    private static boolean alertShown = false;
    private CareThresholdCache affordableCareManager = CareThresholdCache.getInstance();
    //[END]---variable declaration
    public TimeService timeTracker = null;

    /**
     * Base screens run without the idle timer; a subclass returns true to have initTimeTracking
     * call startIdleTimer.
     */
    public boolean isIdleTimerEnabled() {
        return false;
    }

    @Override
    public boolean refreshIdleState() {
        return false;

    }

    /**
     * Builds and starts the tracker for the current task; it is called once from onCreate.
     */
    private void initTimeTracking() {
        trackerParams = buildTaskInfo(getIntent());

        // Idle time tracker will record minutes only.
        final Calendar cal = Calendar.getInstance();
        trackerParams.day = WeekCalendar.getWeekIndex(cal);
        // The tracker is looked up by trackerParams, so the week index has to be set on it first.
        timeTracker = TimeTrackerManager.getInstance(this).getOrCreateTracker(trackerParams);

        idleListener = new TimeListener() {

            @Override
            public void onTimeChanged(long minVal, long totalInSeconds) {
                // Thresholds are read from the shared cache again on every time change.
                ArrayList<CareThreshold> careThresholds = affordableCareManager.getThresholds();
                TaskDataSource taskDataSource = TaskManager.getInstance();
                // Any exception while checking thresholds is printed and dropped, so it never
                // leaves the tracker callback.
                try{
                    for(int count = 0;count<careThresholds.size();count++){
                        CareThreshold careThreshold = careThresholds.get(count);
                        // A threshold fires only when the minute value equals its lower bound
                        // exactly. The break stops after the first match in list order.
                        if(careThreshold!=null && minVal == careThreshold.getLowerValue()){


                            // Equal bounds mark a hard limit that ends collection. Otherwise the
                            // range is logged in hours using integer division, e.g. lower 420 and
                            // upper 480 give "7-8 hours".
                            if(careThreshold.getLowerValue()==careThreshold.getUpperValue()){
                                LogUtil.logAppMessage(getApplicationContext(), "", "Affordable Care","Affordable Care: "+totalInSeconds/60L+" hours reached. Exiting collection", ILogManager.LogCategory.WARNING);
                            }else{
                                LogUtil.logAppMessage(getApplicationContext(), "", "Affordable Care","Affordable Care: "+careThreshold.getLowerValue()/60+"-"+careThreshold.getUpperValue()/60+" hours warning displayed", ILogManager.LogCategory.WARNING);
                            }

                            taskDataSource.logAction(IRICollectionBaseActivity.this, weekNumber, storeNumber, taskNumber, careThreshold.getActionType(),careThreshold.getDescription());
                            showAffordableCareAlert(careThreshold);
                            break;
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onStop() {

                LogUtil.logAppMessage(getApplicationContext(), "", "IDLE TIME", "Idle time limit reached \u2013 exiting to Store home", ILogManager.LogCategory.WARNING);

                // When the tracker stops, the idle limit counts as reached: the expiry broadcast
                // is sent first, then the collection-completed broadcast.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.cysania.collection.intent.IDLETIMER_EXPIRED"));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTION_COMPLETED"));

            }

            @Override
            public void onStart() {

                // Tells receivers to show the countdown alert when the countdown begins.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.cysania.collection.intent.DISPLAY_COUNTDOWN_ALERT"));

            }

            @Override
            public void onProgress(int countdownValue) {

                // Each countdown tick is sent out again with its value in the countdownValue
                // extra.
                Intent broadcastIntent = new Intent("com.cysania.collection.intent.IDLE_TIMER_COUNTDOWN");
                broadcastIntent.putExtra("countdownValue", countdownValue);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

            }

            @Override
            public void onFinish() {
                // When the tracker finishes, a toast shows the completion message and the activity
                // closes.
                Context main = IRICollectionBaseActivity.this;
                Toast.makeText(main,main.getApplicationContext().getString(com.cysania.collection.R.string.totalcompleted), 3000).show();
                finish();
            }
        };
        // timeTracker is assigned above, and startIdleTimer relies on it when the idle timer is
        // enabled.
        timeTracker.startTracking(trackerParams, idleListener);
        if(isIdleTimerEnabled()){
            startIdleTimer();
        }

    }

    /**
     * Pauses the tracker only if onResume had resumed it, then clears the flag. If the pause
     * fails, the error is logged and the flag stays set. The listener is attached again whether or
     * not the pause succeeded.
     */
    private void stopTimeTracking(){
        try {
            if(trackingStarted) {
                timeTracker.pause();
                trackingStarted = false;
            }
        } catch (TimeTrackerException e) {
            String errorMsg = "Exception while stoping the idle time and actual time tracker. Exception:"
                    + e.getMessage();
            LogUtil.logAppMessage(getApplicationContext(), "", "Collection", errorMsg, ILogManager.LogCategory.ERROR);
            e.printStackTrace();
        }
        timeTracker.addListener(idleListener);
    }

    /**
     * Shows an OK dialog with the threshold's title and description. Both the OK button and
     * cancelling broadcast COLLECTION_COMPLETED when the action type equals EXIT, ignoring case.
     * For other action types the dialog just closes.
     */
    private void showAffordableCareAlert(final CareThreshold threshold)
    {


        String msgTitle = threshold.getTitle();
        String msgText =  threshold.getDescription();

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(threshold.getActionType().equalsIgnoreCase("EXIT"))
                {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTION_COMPLETED"));
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                if(threshold.getActionType().equalsIgnoreCase("EXIT"))
                {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTION_COMPLETED"));
                }
            }
        };
        // Set before the dialog opens, so onResume knows a care alert may still be showing.
        alertShown = true;
        alertDialog = DialogHelper.showOkDialog(IRICollectionBaseActivity.this, msgTitle,msgText ,okListener, cancelListener);

    }

    /**
     * Missing extras fall back to task 1, week 1 and store 0. A null intent leaves the fields as
     * they were.
     */
    public void readTaskIntent(Intent intent) {
        if(intent != null){
            taskNumber = intent.getIntExtra("TaskNumber", 1);
            weekNumber = intent.getIntExtra("WeekNumber", 1);
            storeNumber = intent.getIntExtra("StoreNumber", 0);
        }
    }

    public void startIdleTimer() {

        // The timer start runs only when the IS_NEW_TIMESHEET_ALLOWED preference is 0, which is
        // also the default when the preference is unset.
        int isAllowed = PrefsUtil.getInt2(this, 0, "IS_NEW_TIMESHEET_ALLOWED");
        if (isAllowed == 0) {

            try {
                Log.d("IRICollectionBaseActivity", "Idle timer started...");
                timeTracker.isRunning();
                // IDLE_TIMER_STARTED is broadcast only if the tracker call did not throw; a
                // TimeTrackerException is logged as an error instead.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.cysania.collection.intent.IDLE_TIMER_STARTED"));
            } catch (TimeTrackerException e) {
                String errorMsg = "Exception in listener while starting the idle time tracker. Exception:"
                        + e.getMessage();
                LogUtil.logAppMessage(getApplicationContext(), "", "Collection", errorMsg, ILogManager.LogCategory.ERROR);
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addScannerListener(this);
        // The task numbers are read before initTimeTracking, because its threshold listener logs
        // actions with them.
        readTaskIntent(getIntent());
        // Keeps the screen on while this activity exists; the flag is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Start recording idle time and actual time as soon as the user lands on this activity.
        initTimeTracking();

        // The screen on/off receiver registered here is unregistered first thing in onDestroy.
        screenReceiver = new ScreenStateReceiver();
        final IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenIntentFilter);

    }

    //[START]---Overridden method
    @Override
    protected void onDestroy() {
        unregisterReceiver(screenReceiver);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tracking is paused before super.onDestroy runs.
        stopTimeTracking();
        super.onDestroy();
    }

    //[END]---Overridden method

    //[START]---Overridden method
    @Override
    protected void onPause() {
        // The barcode listener is attached only while the activity is in the foreground; onResume
        // adds it back.
        removeBarcodeListener(this);
        super.onPause();
    }

    //[END]---Overridden method

    //[START]---Overridden method
    @Override
    protected void onResume() {
        addBarcodeListener(this);
        // In case if the dialog is still open, and while collection screen gets resumed. Lets close it.
        if(alertShown){
            Dialog dialog = alertDialog;
            if(dialog!=null && dialog.isShowing()){
                alertDialog.dismiss();
                alertShown = false;
            }
        }
        super.onResume();

        try {
            // Resumes only when tracking has not started. If resume throws, the flag is not set,
            // so the next onResume tries again.
            if(!trackingStarted)
                timeTracker.resume();
            trackingStarted = true;
        } catch (TimeTrackerException e) {
            String errorMsg = "Exception while starting the actual time tracker. Exception:"
                    + e.getMessage();
            LogUtil.logAppMessage(getApplicationContext(), "", "Collection", errorMsg, ILogManager.LogCategory.ERROR);
            e.printStackTrace();
        }
    }

    //[END]---Overridden method

    //[START]---class implementation of BroadcastReceiver abstract class
    private class ScreenStateReceiver extends BroadcastReceiver {

        //[START]---Overridden method
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {


            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {


            }

        }

        //[END]---Overridden method
    }
    //[END]---class implementation of BroadcastReceiver abstract class

}

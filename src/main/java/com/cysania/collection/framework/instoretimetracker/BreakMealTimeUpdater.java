package com.cysania.collection.framework.instoretimetracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.task.ShelfTaskRecord;
import app.task.TaskManager;

import app.timesheet.TimeSheetManager;

import app.device.PrefsUtil;
import app.device.TimeTrackingUtil;
import app.device.WeekCalendar;

import tracker.TrackerThresholds;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimerTask;

/**
 * Runs once a minute on the Timer thread. It posts rollover, break and meal messages to the
 * tracker's handler. If the weakly held handler is gone, nothing is posted.
 */
class BreakMealTimeUpdater extends TimerTask {

    private static String TAG = "BreakMealTimeUpdater";
    private Context context;
    private WeakReference<Handler> handlerRef;
    private boolean hasRun;
    private TrackerThresholds thresholds;

    public BreakMealTimeUpdater(Context context, Handler h, TrackerThresholds thrs) {
        this.context = context;
        this.handlerRef = new WeakReference<Handler>(h);
        this.thresholds = thrs;
    }
    /**
     * Returns the minutes elapsed since the first pending Sunday rollover record,
     * or -1 when no rollover is due.
     */
    @SuppressWarnings("deprecation")
    private long checkRolloverMinutes(Context context) {

        Log.d(TAG, "checkandUpdateTimesheetForOpenRecords");

        long minutesElapsedRecords = -1;
        long manifestCheckinTimeInMillis = -1;

        try {

            Calendar mCalendar = Calendar.getInstance();
            int day = mCalendar.get(Calendar.DAY_OF_WEEK);
            // ROLLOVER HAS BEEN IMPLEMENTED IN THE BACKGROUND AND NOT BASED ON
            // THE UI
            if (day == Calendar.SUNDAY) {

                if (TimeSheetManager.getInstance().loadSundayRecords(context)) {
                    Log.d(TAG, "ITS SUNDAY, SO CHECK FOR ROLLOVER RECORDS NOW");
                    if (TimeSheetManager.getInstance().getSundayRecords().size() > 0) {

                        Calendar cal = Calendar.getInstance();

                        cal.setTimeInMillis(TimeSheetManager.getInstance().getSundayRecords().get(0).startTime);

                        int weekIndex = WeekCalendar.getWeekIndex(cal);

                        ArrayList<String> taskSetupStrings = TaskManager.getInstance()
                                .getTaskSetupStrings(context,weekIndex);

                        Calendar startDate = Calendar.getInstance();
                        Calendar endDate = Calendar.getInstance();
                        DateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd hh:mm:ss");
                        try {
                            // Index 0 is the week start and index 1 the end. Fewer than two
                            // entries throws and is caught below, giving -1.
                            startDate.setTime(dateFormat.parse(taskSetupStrings.get(0)));
                            endDate.setTime(dateFormat.parse(taskSetupStrings
                                    .get(1)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        endDate.add(Calendar.DATE, 1);
                        if (mCalendar.get(Calendar.DAY_OF_MONTH) == endDate.get(Calendar.DAY_OF_MONTH)) {

                            Log.d(TAG, "ITS SUNDAY, SO CHECK FOR ROLLOVER RECORDS NOW");
                            if (TimeSheetManager.getInstance()
                                    .getSundayRecords().size() > 0) {

                                manifestCheckinTimeInMillis = TimeSheetManager.getInstance()
                                        .getSundayRecords().get(0).startTime;

                                Log.d(TAG, "Same day");
                                Calendar nowCal = Calendar.getInstance();

                                Calendar midnightCal = Calendar.getInstance();
                                midnightCal.set(Calendar.HOUR_OF_DAY, 0);
                                midnightCal.set(Calendar.MINUTE, 0);
                                midnightCal.set(Calendar.SECOND, 0);
                                midnightCal.set(Calendar.MILLISECOND, 0);

                                long diff = (nowCal.getTimeInMillis() - manifestCheckinTimeInMillis);
                                // Whole minutes are truncated. A first record started 5,430,000 ms
                                // ago gives 90.
                                minutesElapsedRecords = (diff) / (60 * 1000);

                                return minutesElapsedRecords;
                            }

                        }
                    }
                }

            } else if (PrefsUtil.getBoolean2(this.context, false, "IS_ROLLOVER_DIALOG_SHOWN")
                    && (day != Calendar.SUNDAY)) {

                // Off Sunday the shown flag is cleared, so it starts false by the next Sunday.
                PrefsUtil.putBoolean(this.context, false, "IS_ROLLOVER_DIALOG_SHOWN");

            }
        } catch (Exception e) {
            // Any exception here yields -1, meaning no rollover.
            e.printStackTrace();
        }

        return minutesElapsedRecords;
    }
    
    @Override
    public void run() {
    	
        Log.d(TAG, "*****RUN*****");
		
        // current open timesheet record
		ShelfTaskRecord rec = TimeSheetManager.getInstance().getOpenTimeSheetRecord(context);

		hasRun = true;

			int minutesSpentToday =   TimeTrackingUtil.getTotalMinutes(context, rec);

        // used for rollover functionality
        long rolloverMins = checkRolloverMinutes(context);
        //HANDLER THAT SENDS MSG
        Handler tmpHandler = handlerRef.get();
        Log.d(TAG, "Rollout Minutes is: "+rolloverMins);

        if (tmpHandler != null ) {

            // Zero elapsed minutes still counts as due. When none is due, the cached Sunday
            // records are cleared on every tick.
            if(rolloverMins>-1) {
                Log.d(TAG, "Initiate Rollover Process Now");
                // trigger rollover process
                Message msg = tmpHandler.obtainMessage(3);
                msg.arg1 = (int)rolloverMins;
                msg.sendToTarget();
            }else {
                TimeSheetManager.getInstance().getSundayRecords().clear();
                Log.d(TAG,"Clear the records");
            }

            Log.d(TAG, "totalTimeSpent for the Day: " + minutesSpentToday);
            Log.d(TAG, "BreakMealTimeUpdater breakTimeThreshold in min : " + thresholds.getBreakThresholdMinutes());
            Log.d(TAG, "BreakMealTimeUpdater mealTimeThreshold in min : " + thresholds.getMealThresholdMinutes());

            int diffBetweenCurrentAndPreviousAccruedInterval = 0 ;
            int previouslyAccruedInterval = 0;
            int currentIntervalAccrued = 0;
            // values sent to the handler; kept between the break and meal checks
            int intervalAccrued = 0;
            int notificationCount;

            // Breaktime
            // check for break time updates once the minutes worked today reach the break time threshold
            if (minutesSpentToday >= thresholds.getBreakThresholdMinutes()){

                Log.d(TAG, "*****BREAKTIMER START*****");

                // get the total number of times the interval of break time has passed into the total
                // time elapsed by the employee
                // for example, if breakTimerThreshold is 20 mins and total time has elapsed is
                // 70 mins, then total count received by the below line would 3
                currentIntervalAccrued = minutesSpentToday / thresholds.getBreakThresholdMinutes();

                // track the previously track notification to track the break and meal time intervals
                previouslyAccruedInterval = TimeTrackingUtil.getNotificationCount(context,
                        IInStoreNotificationLogManager.NotificationType.BREAK_TIME);

                Log.d(TAG, "totalIntervalAccrued for breakTime now: " + currentIntervalAccrued);
                Log.d(TAG, "totalAccruedPreviously for breakTime: " + previouslyAccruedInterval);

                // calculate the difference between the current and previous interval accrued
                diffBetweenCurrentAndPreviousAccruedInterval = currentIntervalAccrued - previouslyAccruedInterval;

                Log.d(TAG, "diffBetweenCurrentAndPreviousAccruedInterval for breakTime: " + diffBetweenCurrentAndPreviousAccruedInterval);
                Log.d(TAG, "Mod result for breakTime is : " + (minutesSpentToday % thresholds.getBreakThresholdMinutes()));

                Message msg;
                // we hit the countdown message if the current minutes spent is not divisible by the break time threshold
                // and the previously accrued intervals is > 0 and the difference between the current and previously accrued intervals is < 1
                if ((minutesSpentToday % thresholds.getBreakThresholdMinutes() != 0)&& (previouslyAccruedInterval != 0) &&  (diffBetweenCurrentAndPreviousAccruedInterval < 1 )) {

                    Log.d(TAG, "MSG_BREAK_TIMER_COUNTDOWN");
                    // break timer countdown
                    msg = tmpHandler.obtainMessage(2);
                    notificationCount = 0;

                } else {
                    Log.d(TAG, "MSG_BREAK_TIMER_EXPIRED");
                    // call the message MSG_BREAK_TIMER_EXPIRED for first interval
                    if (currentIntervalAccrued == 1) {
                        diffBetweenCurrentAndPreviousAccruedInterval = currentIntervalAccrued;
                    }
                    notificationCount = diffBetweenCurrentAndPreviousAccruedInterval;

                    // break timer expired
                    msg = tmpHandler.obtainMessage(1);
                    intervalAccrued = currentIntervalAccrued;
                }

                Bundle b = new Bundle();
                b.putInt("INTERVAL_ACCRUED", intervalAccrued);
                b.putInt("INTERVAL_NOTIFICATION_COUNT", notificationCount);
                b.putInt("TOTAL_INTERVAL_ACCRUED_NOW", currentIntervalAccrued);
                // The tracker checks for 0 here to spot an exact interval boundary while no
                // listeners are registered.
                b.putInt("MOD_RESULT", (minutesSpentToday % thresholds.getBreakThresholdMinutes()));
                b.putInt("TOTAL_ACCRUED_PREVIOUSLY", previouslyAccruedInterval);

                msg.obj = b;
                msg.sendToTarget();

                Log.d(TAG, "*****BREAKTIMER END*****");
                Log.d(TAG, " ");
                Log.d(TAG, " ");
            } else {
                notificationCount = 0;
            }

            // reset the values
            currentIntervalAccrued = 0;
            diffBetweenCurrentAndPreviousAccruedInterval = 0 ;
            previouslyAccruedInterval = 0;

            // MealTime
            if (minutesSpentToday >= thresholds.getMealThresholdMinutes()) {
                Log.d(TAG, "*****MEALTIMER START*****");

                // get the total number of times the interval of meal time has passed into the total
                // time elapsed by the employee
                currentIntervalAccrued = minutesSpentToday / thresholds.getMealThresholdMinutes();
                previouslyAccruedInterval = TimeTrackingUtil.getNotificationCount(context, IInStoreNotificationLogManager.NotificationType.MEAL_TIME);

                Log.d(TAG, "totalIntervalAccrued for mealTime now: " + currentIntervalAccrued);
                Log.d(TAG, "totalAccruedPreviously for mealTime : " + previouslyAccruedInterval);

                // calculate the difference between the current and previous interval accrued
                diffBetweenCurrentAndPreviousAccruedInterval = currentIntervalAccrued - previouslyAccruedInterval;

                Log.d(TAG, "diffBetweenCurrentAndPreviouslyAccruedInterval for mealTime: " + diffBetweenCurrentAndPreviousAccruedInterval);
                Log.d(TAG, "Mod result for mealTime is : " + (minutesSpentToday % thresholds.getMealThresholdMinutes()));

                Message msg;
                // we hit the countdown message if the current minutes spent is not divisible by the meal time threshold
                // and the previously accrued intervals is > 0 and the difference between the current and previously accrued intervals is < 1
                if ((minutesSpentToday % thresholds.getMealThresholdMinutes() != 0) && (previouslyAccruedInterval != 0) && (diffBetweenCurrentAndPreviousAccruedInterval < 1)) {
                    // meal timer countdown
                    msg = tmpHandler.obtainMessage(5);
                    notificationCount = 0;
                    intervalAccrued = 0;
                } else {

                    // call the message MSG_MEAL_TIMER_EXPIRED for first interval
                    if (currentIntervalAccrued == 1) {
                        diffBetweenCurrentAndPreviousAccruedInterval = currentIntervalAccrued;
                    }
                    notificationCount = diffBetweenCurrentAndPreviousAccruedInterval;

                    // meal timer expired
                    msg = tmpHandler.obtainMessage(4);

                    Log.d(TAG, "MSG_MEAL_TIMER_EXPIRED");
                    intervalAccrued = currentIntervalAccrued;
                }
                Bundle b = new Bundle();
                b.putInt("INTERVAL_ACCRUED", intervalAccrued);
                b.putInt("INTERVAL_NOTIFICATION_COUNT", notificationCount);
                b.putInt("TOTAL_INTERVAL_ACCRUED_NOW", currentIntervalAccrued);
                b.putInt("MOD_RESULT", (minutesSpentToday % thresholds.getMealThresholdMinutes()));
                msg.obj = b;
                msg.sendToTarget();
                Log.d(TAG, "*****MEALTIMER END*****");
                Log.d(TAG, " ");
                Log.d(TAG, " ");
            }
    	}
    }

}

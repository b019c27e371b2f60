/*
 * Hosts the event-details fragment and ties a time tracker to the screen's lifecycle. onCreate
 * builds a TimeEntry from the intent, stamps it with the current week index and gets or creates
 * its tracker. onResume and onStop call that tracker. A TimeTrackerException is logged as an error
 * under reportName and printed, but never stops the lifecycle step.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import app.device.WeekCalendar;
import app.timesheet.TimeEntry;
import app.timesheet.TimeService;
import app.timesheet.TimeTrackerManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.timetracker.TimeTrackerException;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.EventSpecificDetailsFragment;
import ui.idle.IdleTimerActivity;

import java.util.Calendar;

public class IRIEventDetailsActivity extends IdleTimerActivity {
    private final String detailsTag = "IRIReportsDetailsActivity";
    private EventSpecificDetailsFragment detailsFragment;
    private final String reportName = "AppReport";

    private TimeService timeTracker4 = null;
    private TimeEntry report = null;

    @Override
    public Fragment createScreenFragment() {
        Intent intent = getIntent();
        detailsFragment = new EventSpecificDetailsFragment();
        detailsFragment.readExtras(intent);
        return detailsFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the tracker exists before the first onResume calls it.
        report = buildTaskInfo(getIntent());

        /*Add current day to report before asking for Tracker*/
        Calendar calendar = Calendar.getInstance(); //Gets current calendar with current time.
        // The day must be set before the tracker is requested, because the tracker is looked up or
        // created from this entry.
        report.day = WeekCalendar.getWeekIndex(calendar);

        timeTracker4 = TimeTrackerManager.getInstance(this).getOrCreateTracker(report);

    }

    @Override
    public boolean shouldFinishOnCollectionCompleted() {
        return true;
    }

    @Override
    public boolean shouldFinishOnMissingReport() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A tracker failure here is logged and swallowed, so resume carries on normally.
            timeTracker4.isIdle();

        } catch (TimeTrackerException e) {
            String msg = "Exception in starting report time. Exception:"+e.getMessage();
            LogUtil.logAppMessage(getApplicationContext(), "", reportName, msg, ILogManager.LogCategory.ERROR);
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            timeTracker4.isEnabled();
            // Runs only if isEnabled did not throw. super.onStop is called either way, because the
            // catch does not rethrow.
            timeTracker4.reset();
        } catch (TimeTrackerException e) {
            String msg = "Exception in stoping/saving report time. Exception:"+e.getMessage();
            LogUtil.logAppMessage(getApplicationContext(), "", reportName, msg, ILogManager.LogCategory.ERROR);
            e.printStackTrace();
        }

        super.onStop();
    }
}

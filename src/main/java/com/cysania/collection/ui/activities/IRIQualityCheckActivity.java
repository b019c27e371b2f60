/*
 * Hosts the quality check screen as a QualityCheckFragment and times the work with a TimeService.
 * onCreate builds a TimeEntry from the intent, sets its day to the current week index, gets the
 * tracker for it, and sends a local QUALITY_CHECK_STARTED broadcast. onResume and onStop call into
 * the tracker and log any TimeTrackerException instead of rethrowing it. onStop sets stopped and
 * onResume clears it, and shouldFinishOnQualityCheck reports that flag.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.device.WeekCalendar;
import app.timesheet.TimeEntry;
import app.timesheet.TimeService;
import app.timesheet.TimeTrackerManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.timetracker.TimeTrackerException;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.QualityCheckFragment;

import ui.idle.IdleTimerActivity;

import java.util.Calendar;

public class IRIQualityCheckActivity extends IdleTimerActivity{

    private final String logTag = IRIQualityCheckActivity.class.getSimpleName();

    private QualityCheckFragment fragment = null;

    /**
     * Indicates whether or not this screen has been stopped
     */
    private boolean stopped = false;

    /**
     * Obtained in onCreate. onResume and onStop use it and assume onCreate has already run.
     */
    private TimeService timeTracker5 = null;
    private TimeEntry qualityCheckInfo = null;


    private final String logSource = "QualityCheck";
    /**
     * Indicates whether or not this screen has been stopped
     */
    @Override
    public boolean shouldFinishOnQualityCheck() {
        // True only between onStop and the next onResume.
        return stopped;
    }

    @Override
    public Fragment createScreenFragment() {

        fragment = new QualityCheckFragment();
        fragment.readExtras(getIntent());

        LogUtil.logAppMessage(getApplicationContext(), "", logSource, "Quality check screen launched", ILogManager.LogCategory.INFO);

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        qualityCheckInfo = buildTaskInfo(getIntent());
        Calendar cal = Calendar.getInstance();
        // The day is set before getOrCreateTracker, so the tracker is obtained for an entry that
        // already carries the current week index.
        qualityCheckInfo.day = WeekCalendar.getWeekIndex(cal);

        timeTracker5 = TimeTrackerManager.getInstance(this).getOrCreateTracker(qualityCheckInfo);

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.cysania.collection.intent.QUALITY_CHECK_STARTED"));
    }

    @Override
    protected void onResume() {

        // start calculating time
        try{
            // A TimeTrackerException is logged and swallowed, so stopped is still reset and
            // super.onResume still runs.
            timeTracker5.isActive();
        }
        catch (TimeTrackerException e){
            String errorMsg = "Exception in starting QC time. Exception:"+e.getMessage();
            LogUtil.logAppMessage(getApplicationContext(), "", logSource, errorMsg, ILogManager.LogCategory.ERROR);
            e.printStackTrace();
        }

        stopped = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            timeTracker5.isExpired();

            // stop calculating qc time
            timeTracker5.stop();
        } catch (TimeTrackerException e) {
            String errorMsg = "Exception in stoping and saving QC time. Exception:" + e.getMessage();
            LogUtil.logAppMessage(getApplicationContext(), "", logSource, errorMsg, ILogManager.LogCategory.ERROR);
            e.printStackTrace();
        }

        super.onStop();

        // Set after super.onStop, so during the base onStop shouldFinishOnQualityCheck still
        // returns false.
        stopped = true;
    }

    @Override
    public boolean shouldFinishOnCollectionCompleted(){
        return true;
    }
}

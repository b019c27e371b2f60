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
import com.cysania.collection.ui.fragment.ReportsFragment;

import java.util.Calendar;

import ui.idle.IdleTimerActivity;

/**
 * <h2>Activity representing the screen for Reports</h2>
 * This is a fragment container class. 
 *
 */
public class IRIReportsActivity extends IdleTimerActivity
{
	/**
	 * Declared but never read within this class; log calls here pass logSource instead.
	 */
	private final String logTag="IRIReportsActivity";
	private final String logSource="AppReport";
	
	private ReportsFragment reportsFragment;
	
	private TimeService timeTracker6=null;
	private TimeEntry reportParams=null;
	/**
	 * Set false in onResume and true in onStop, so it is true only while the screen is not in the
	 * foreground.
	 */
	private boolean stopped=false;
	
	@Override
	public boolean shouldFinishOnMissingReport() {
		// Finishes on a missing report only after onStop has run and before the next onResume.
		return stopped;
	}

	
	@Override
	public boolean shouldFinishOnCollectionCompleted() {
		return true;
	}
	
	@Override
	public Fragment createScreenFragment() 
	{
		Intent reportsIntent=getIntent();
		reportsFragment=new ReportsFragment();
		reportsFragment.readExtras(reportsIntent);
		LogUtil.logAppMessage(getApplicationContext(), "", logSource, "Reports screen launched", ILogManager.LogCategory.INFO);
		
		return reportsFragment;
	}
	
	/**
	 * Called when the activity is first created.
	 * At the end of onCreate, the time tracker for this screen is obtained
	 * from the task info built from the intent.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reportParams = buildTaskInfo(getIntent());
		Calendar cal = Calendar.getInstance();
		// The day is replaced with the current week index before the tracker lookup, so
		// getOrCreateTracker always receives today's value, never one carried in the intent.
		reportParams.day = WeekCalendar.getWeekIndex(cal);
		TimeTrackerManager ttm = TimeTrackerManager.getInstance(this);
		timeTracker6 = ttm.getOrCreateTracker(reportParams);
	}

	/**
	 * The onResume method is another method that is called after onCreate. 
	 * We are going to use this method to start the report timer
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			timeTracker6.isIdle();
		} catch (TimeTrackerException e) {
			String message = "Exception in starting report time. Exception:" + e.getMessage();
			LogUtil.logAppMessage(getApplicationContext(), "", logSource, message, ILogManager.LogCategory.ERROR);
			e.printStackTrace();
		}
		stopped=false;
	}
	
	/**
	 * The onStop method is called after onResume, it will be called when we are done with the activity.
	 * We will stop and save the timer here
	 */
	@Override
	protected void onStop() {
		// Both calls share one try, so if isEnabled throws, reset is skipped and only the error is
		// logged.
		try {
			timeTracker6.isEnabled();
			timeTracker6.reset();
		} catch (TimeTrackerException e) {
			String message = "Exception in stoping/saving report time. Exception:" + e.getMessage();
			LogUtil.logAppMessage(getApplicationContext(), "", logSource, message, ILogManager.LogCategory.ERROR);
			e.printStackTrace();
		}
		
		// Set even when a tracker call threw, so shouldFinishOnMissingReport still flips.
		stopped=true;
		super.onStop();
		
	}

}

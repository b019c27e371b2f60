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
import com.cysania.collection.ui.fragment.ReportDetailsFragment;

import java.util.Calendar;

import ui.idle.IdleTimerActivity;

/**
 * IRIReportsDetailsActivity
 * 
 * A class for launching report details screens
 *
 */
public class IRIReportsDetailsActivity extends IdleTimerActivity
{
	/**
	 * Only one of these two fields is assigned per instance, chosen in createScreenFragment; the
	 * other stays null.
	 */
	private ReportDetailsFragment reportDetailsFragment;
	private EventSpecificDetailsFragment eventDetailsFragment;
	private final String logTag="IRIReportsDetailsActivity";
	private final String logSource="AppReport";

	private TimeService timeTracker7=null;
	private TimeEntry reportParams=null;
	
	@Override
	public boolean shouldFinishOnMissingReport() {
		// Always finishes on a missing report, unlike the reports list screen, which does so only
		// while stopped.
		return true;
	}
	
	/**
	 * createScreenFragment
	 * 
	 * Returns the appropriate fragment based on the selected details display
	 * 
	 * @return Fragment
	 */	
	@Override
	public Fragment createScreenFragment() 
	{
		Intent intent=getIntent();
		// -1 is the default when the "location" extra is absent.
		int location=intent.getIntExtra("location", -1);
		LogUtil.logAppMessage(getApplicationContext(), "", logSource, "Report details screen launched", ILogManager.LogCategory.INFO);
		
		// Any value other than -1, including other negative values, selects the report details
		// fragment; only an absent or -1 location shows event details.
		if(location!=-1)
		{
			reportDetailsFragment=new ReportDetailsFragment();
			reportDetailsFragment.readExtras(intent);
			return reportDetailsFragment;
		}
		
		else
		{
			eventDetailsFragment=new EventSpecificDetailsFragment();
			eventDetailsFragment.readExtras(intent);
			return eventDetailsFragment;
		}
		
		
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
		// The day is set to the current week index before getOrCreateTracker, so the lookup always
		// uses today's value.
		reportParams.day = WeekCalendar.getWeekIndex(cal);
		TimeTrackerManager ttm = TimeTrackerManager.getInstance(this);
		timeTracker7 = ttm.getOrCreateTracker(reportParams);
	}

	/**
	 * The onResume method is another method that is called after onCreate. 
	 * We are going to use this method to start the report timer
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			timeTracker7.isIdle();
		} catch (TimeTrackerException e) {
			String message = "Exception in starting report time. Exception:" + e.getMessage();
			LogUtil.logAppMessage(getApplicationContext(), "", logSource, message, ILogManager.LogCategory.ERROR);
			e.printStackTrace();
		}
	}
	
	/**
	 * The onStop method is called after onResume, it will be called when we are done with the activity.
	 * We will stop and save the timer here
	 */
	@Override
	protected void onStop() {
		// If isEnabled throws, reset is skipped; the error is logged and super.onStop still runs.
		try {
			timeTracker7.isEnabled();
			timeTracker7.reset();
		} catch (TimeTrackerException e) {
			String message = "Exception in stoping/saving report time. Exception:" + e.getMessage();
			LogUtil.logAppMessage(getApplicationContext(), "", logSource, message, ILogManager.LogCategory.ERROR);
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public boolean shouldFinishOnCollectionCompleted() {
		return true;
	}
}

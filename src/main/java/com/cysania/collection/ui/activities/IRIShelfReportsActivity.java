package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import app.device.WeekCalendar;
import app.timesheet.TimeEntry;
import app.timesheet.TimeService;
import app.timesheet.TimeTrackerManager;

import com.cysania.collection.framework.timetracker.TimeTrackerException;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.ShelfReportsFragment;

import java.util.Calendar;

/**
 * IRIShelfReportsActivity
 * 
 * An activity class for Shelf Reports
 * 
 *
 */
public class IRIShelfReportsActivity extends IRICollectionBaseActivity
{
	private ShelfReportsFragment shelfReportsFragment=null;
	private TimeService timeTracker9=null;
	private TimeEntry reportParams=null;	
	
	@Override
	public void onBarcodeReceived(byte[] barcodeBuffer, int type, int length) {
		// Scanner data is dropped on this screen.
		ShelfCollectionFragment.discardScanResult();
		
	}

	
	@Override
	public boolean isBackToCollectionBlocked() {
		return true;
	}
	
	@Override
	public boolean shouldFinishOnCollectionCompleted() {
		return true;
	}
	
	/**
	 * createScreenFragment
	 * 
	 * Returns the appropriate fragment 
	 * 
	 * @return Fragment
	 */	
	@Override
	public Fragment createScreenFragment() 
	{
		Intent intent=getIntent();
		shelfReportsFragment=new ShelfReportsFragment();
		shelfReportsFragment.readExtras(intent);
		return shelfReportsFragment;
	}
	
	
	@Override
	public boolean onScannerSessionStarted(int status) {
		return false;
	}
	
	@Override
	public boolean onScannerSessionEnded(int status) {
		return false;
	}

	@Override
	public boolean onScannerAppearing(int status) {
		return false;
	}

	@Override
	public boolean onScannerRemoved(int status) {
		return false;
	}
	
	@Override
	public void onBackPressed() 
	{
		// A true result from checkSignoffAndExit means the fragment handles the exit, so back is
		// not passed on.
		boolean allowExit=!(shelfReportsFragment.checkSignoffAndExit());
		if(allowExit)
		super.onBackPressed(); 
	}

	@Override
	public boolean isCollectionProcessBlocked() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reportParams = buildTaskInfo(getIntent());
		Calendar cal = Calendar.getInstance();
		// The day is set to the current week index before getOrCreateTracker, so the lookup always
		// uses today's value.
		reportParams.day = WeekCalendar.getWeekIndex(cal);
		TimeTrackerManager ttm = TimeTrackerManager.getInstance(this);
		timeTracker9 = ttm.getOrCreateTracker(reportParams);
	}

	/**
	 * The onResume method is another method that is called after onCreate. 
	 * We are going to use this method to start the report timer
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Failures are only printed; the screen keeps running.
		try {
			timeTracker9.isIdle();
		} catch (TimeTrackerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The onStop method is called after onResume, it will be called when we are done with the activity.
	 * We will stop and save the timer here
	 */
	@Override
	protected void onStop() {
		// reset runs only if isEnabled did not throw; super.onStop runs either way.
		try {
			timeTracker9.isEnabled();
			timeTracker9.reset();
		} catch (TimeTrackerException e) {
			e.printStackTrace();
		}
		super.onStop();
	}
}

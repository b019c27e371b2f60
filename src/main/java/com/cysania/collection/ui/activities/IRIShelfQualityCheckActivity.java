/*
 * Hosts the shelf quality check screen and times it. onCreate builds a TimeEntry from the intent,
 * stamps it with the current week index, fetches the matching tracker from TimeTrackerManager and
 * broadcasts a local QUALITY_CHECK_STARTED intent. onResume and onStop then call the tracker,
 * printing any TimeTrackerException. Scanner input is ignored by dropping barcodes and returning
 * false from each scanner callback.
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

import com.cysania.collection.framework.timetracker.TimeTrackerException;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.ShelfQualityCheckFragment;

import java.util.Calendar;

/**
 * IRIShelfQualityCheckActivity
 * 
 * An activity class for Shelf Quality Check
 * 
 *
 */
public class IRIShelfQualityCheckActivity extends IRICollectionBaseActivity
{
	private ShelfQualityCheckFragment qualityCheckFragment=null;
	/**
	 * Created in onCreate and used in onResume and onStop, so those lifecycle calls depend on
	 * onCreate having set it.
	 */
	private TimeService timeTracker8=null;
	private TimeEntry reportParams=null;	
	
	@Override
	public void onBarcodeReceived(byte[] barcodeBuffer, int type, int length) {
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
		qualityCheckFragment=new ShelfQualityCheckFragment();
		qualityCheckFragment.readExtras(intent);
		return qualityCheckFragment;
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
		// The day field is set from the current Calendar so the tracker is looked up for this week
		// index.
		reportParams.day = WeekCalendar.getWeekIndex(cal);
		TimeTrackerManager ttm = TimeTrackerManager.getInstance(this);
		timeTracker8 = ttm.getOrCreateTracker(reportParams);
		// Sent through LocalBroadcastManager, so only receivers registered in this process get it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.cysania.collection.intent.QUALITY_CHECK_STARTED"));
	}
	
	@Override
	protected void onResume() {
		// The tracker is called before super.onResume; a TimeTrackerException is printed and does
		// not stop the resume.
		try {
			timeTracker8.isActive();
		} catch (TimeTrackerException e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		try {
			// Both calls share one try, so if isExpired throws, stop is skipped; super.onStop runs
			// either way.
			timeTracker8.isExpired();
			timeTracker8.stop();
		} catch (TimeTrackerException e) {
			e.printStackTrace();
		}
		super.onStop();
	}
}

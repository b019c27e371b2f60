/*
 * Hosts the quality check fragment and tracks time spent on it. onCreate builds a time entry from
 * the launching intent, stamps it with the current week index, gets or creates its tracker and
 * broadcasts a local QUALITY_CHECK_STARTED intent. onResume checks that the tracker is active and
 * onStop stops it, logging any TimeTrackerException so the lifecycle call still completes.
 * Hardware barcodes are discarded, and back is blocked while the fragment holds saveable data.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysania.collection.framework.timetracker.TimeTrackerException;
import com.cysania.collection.ui.fragment.CustomQualityCheckFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;

import app.timesheet.TimeEntry;
import app.timesheet.TimeService;
import app.timesheet.TimeTrackerManager;
import app.device.WeekCalendar;

import java.util.Calendar;

/** Activity for Custom shelf QC screen. */
public class IRICustomQualityCheckActivity extends IRICollectionBaseActivity
{
	/**
	 * Set in createScreenFragment; onBackPressed dereferences it.
	 */
	private CustomQualityCheckFragment qualityCheckFragment = null;


  /**
   * Assigned in onCreate, which runs before onResume and onStop use it.
   */
  private TimeService timeTracker3 = null;
  private TimeEntry checkRecord = null;



    @Override
    public Fragment createScreenFragment() 
    {
    	Intent intent = getIntent();
    	qualityCheckFragment = new CustomQualityCheckFragment();
    	qualityCheckFragment.readExtras(intent);
      return qualityCheckFragment;

    }
    
    @Override
    public void onBarcodeReceived(final byte[] scanBytes, final int symbologyId, final int logicalId) 
    {  
    	 // Scans are thrown away; this screen takes no barcodes.
    	 ShelfCollectionFragment.discardScanResult();
    }
    
    @Override
    public void onBackPressed()
    {
    	// Back leaves only when nothing is saveable; otherwise the press is swallowed.
    	if (!qualityCheckFragment.isSaveable())
    		super.onBackPressed();		
    }

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    checkRecord = buildTaskInfo(getIntent());
    Calendar c = Calendar.getInstance();

    // The day field is set from the current calendar before the tracker lookup, so the lookup sees
    // it.
    checkRecord.day = WeekCalendar.getWeekIndex(c);
    timeTracker3 = TimeTrackerManager.getInstance(this).getOrCreateTracker(checkRecord);
    Intent intent = new Intent("com.cysania.collection.intent.QUALITY_CHECK_STARTED");
    // A local broadcast stays inside this app's process.
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  @Override protected void onStop()
  {
    try
    {
      timeTracker3.isExpired();
      timeTracker3.stop();
    }
    catch (TimeTrackerException e)
    {
      // Exceptions are printed instead of thrown so super.onStop still runs.
      e.printStackTrace();
    }

    super.onStop();
  }

  @Override protected void onResume()
  {
    try
    {
      timeTracker3.isActive();
    }
    catch (TimeTrackerException e)
    {
      e.printStackTrace();
    }

    super.onResume();
  }

    @Override
    public boolean onScannerAppearing(int keyCode)
    {
    	return false;
    }

    @Override
    public boolean onScannerRemoved(int keyCode)
    {
			return false;
    }
    
    @Override
    public boolean onScannerSessionStarted(int keyCode)
    {        
        return false;
    }
    
    @Override
    public boolean onScannerSessionEnded(int keyCode)
    {    
    	return false;
    }

    @Override
    public boolean shouldFinishOnCollectionCompleted()
    {
        return true;  
    }
    
    @Override
    public boolean isCustomCollectionBlocked()
    {
    	return true;
    }

}

package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.timetracker.TimeTrackerException;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.TaskHelpFragment;

import app.device.WeekCalendar;
import app.timesheet.TimeEntry;
import app.timesheet.TimeService;
import app.timesheet.TimeTrackerManager;

import java.util.Calendar;

//[START]---class declaration which extends and implement required interfaces
public class IRITaskHelpActivity extends IRICollectionBaseActivity {
  //[END]---class declaration

  //[START]---variable declaration

  private TaskHelpFragment taskHelpFragment;
  /**
   * Help screen shown during collection. Scans are discarded while it is visible, and it tracks
   * its own time entry.
   */
  private final String logTag = "IRITaskHelpActivity";

	private TimeService helpTimeTracker = null;
	private TimeEntry helpTrackerParams = null;
	private boolean stopped = false;
	private final String screenName ="TaskHelp";

  //[END]---variable declaration
  
  //[START]---Overriden method

  @Override
  public void onBarcodeReceived(byte[] value, int offset, int count) {
    /*
     * Barcode is discarded while the help screen is visible.
     */
    ShelfCollectionFragment.discardScanResult();
  }

  @Override
  public Fragment createScreenFragment() {
  	taskHelpFragment = new TaskHelpFragment();
    /*
     * For Task help, all the required info is formed from the intent 
     * and will be populated on UI.
     */
    taskHelpFragment.readExtras(getIntent());
    LogUtil.logAppMessage(getApplicationContext(), "", "TaskHelp", "Task help screen launched", ILogManager.LogCategory.INFO);
    return taskHelpFragment;
  }

  @Override
  public void onBackPressed() {
    
    /*
     * Intermediate back-key press should take user to internal webview backstack.
     * Let the activity to finish only if stack is empty.
     */
    if (!taskHelpFragment.goBackInWebView()) {
    	super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

		// The week index is stamped onto the entry before getOrCreateTracker, so the lookup uses
		// today's value.
		helpTrackerParams = buildTaskInfo(getIntent());
		final Calendar cal = Calendar.getInstance();
		helpTrackerParams.day = WeekCalendar.getWeekIndex(cal);
		helpTimeTracker = TimeTrackerManager.getInstance(this).getOrCreateTracker(helpTrackerParams);
  }

	@Override
  protected void onResume() {
    super.onResume();
		try {
			helpTimeTracker.isPaused();
		} catch (TimeTrackerException e) {
			e.printStackTrace();
		}
		stopped = false;
  }

	@Override
	protected void onStop() {
		// If isSynced throws, release is skipped. Either way stopped becomes true after
		// super.onStop.
		try {
			helpTimeTracker.isSynced();
			helpTimeTracker.release();
		} catch (TimeTrackerException e) {
			e.printStackTrace();
		}
		
		super.onStop();
		// True from onStop until the next onResume; shouldFinishOnHelp reports this value.
		stopped = true;
	}

  @Override
  public boolean shouldFinishOnHelp() {
	  return stopped;
  }

  //[END]---Overriden method

@Override
public boolean isCollectionProcessBlocked() {
	return true;
}

@Override
public boolean isIdleTimerEnabled() {
	// True here, so the base onCreate starts the idle timer as soon as the help screen opens,
	// subject to the timesheet preference.
	return true;
	}

@Override
public boolean onScannerSessionStarted(int keyCode) {
	return false;
}

@Override
public boolean onScannerSessionEnded(int keyCode) {
	return false;
}

@Override
public boolean shouldFinishOnCollectionCompleted() {
	return true;
}

@Override
public boolean onScannerAppearing(int keyCode) {
	return false;
}

@Override
public boolean onScannerRemoved(int keyCode) {
	return false;
}
}

/*
 * Runs a BreakMealTimeUpdater on a java.util.Timer once a minute when break or meal tracking is
 * enabled for the current location, and relays the updater's results to registered listeners on
 * the main thread. The updater runs on the timer thread and posts Messages whose what code selects
 * the action: 1 break expired, 2 break countdown, 3 rollover, 4 meal expired, 5 meal countdown.
 * TrackerHandler reads the listener lists that addListener and removeListener maintain.
 * startBreakMealTimer must run before any message flows; stopBreakMealTimer cancels the timer and
 * clears the running flag in prefs.
 */
package com.cysania.collection.framework.instoretimetracker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import app.device.PrefsUtil;
import app.device.TimeTrackingUtil;

import app.timesheet.TimeEntry;

import tracker.RolloverListener;
import tracker.TimeTrackerListener;
import tracker.TrackerThresholds;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Timer;

/**
 * Singleton class to be used for Break and Meal Period Time Tracking
 *
 */
public class BreakMealTimeTracker {
	
    /**
     * The singleton keeps whichever context was passed on the first getInstance call.
     */
    private Context context;
	private static BreakMealTimeTracker instance;
	private BreakMealTimeUpdater updater;	
	/**
	 * A new Timer replaces this on each start, because a cancelled Timer cannot schedule again.
	 */
	public Timer timer;
	private TrackerHandler handler;
	private LinkedList<TimeTrackerListener> listeners;
	private LinkedList<RolloverListener> rolloverListeners;
	/**
	 * First run after 1 s, then every 60 s; the updater works in whole minutes.
	 */
	private final int initialDelayMs = 1000;
	private final int periodMs = 60000;
	/**
	 * A value of 1 means allowed. These fields are filled as a side effect of the isXxxAllowedNow
	 * methods.
	 */
	private int breakInputAllowed = 0;
	private int breakThresholdMinutes;
	private int mealThresholdMinutes;	
	private int mealInputAllowed = 0;


	/**
	 * Make the constructor private so that this class cannot be
	 * instantiated
	 */
	private BreakMealTimeTracker(Context context) {
		this.context = context;
		init();
	}
	
	/**
	 * Anybody wants to retrieve instance of the BreakMealTimeTracker should call
	 * getInstance
	 */
	public static BreakMealTimeTracker getInstance(Context context) {
		// Later calls ignore their context argument and return the existing instance.
		if (null == instance) {
			instance = new BreakMealTimeTracker(context);
		}
	
		return instance;
	}
	
	private void init(){
	
		listeners = new LinkedList<TimeTrackerListener>();
		rolloverListeners = new LinkedList<RolloverListener>();
		// Bound to the main looper, so listener callbacks run on the UI thread even though the
		// updater runs on the timer thread.
		handler = new TrackerHandler(Looper.getMainLooper(), this);
	}

	 /**
     * Return true if the Break time timer is allowed for the current location 
     * otherwise return false
     */
	 private boolean isBreakTimeAllowedNow(){
		
		Log.d("BreakMealTimeTracker", "isBreakTimeAllowedNow");
		
		// Each row overwrites the fields, so the last row's values are kept; an empty cursor
		// leaves the previous values in place.
		Cursor mCursor = TaskManager.getInstance().getLocationCursor(context,null);
		Log.d("BreakMealTimeTracker", "cusror count is: "+mCursor.getCount());
	
		try {
		
				if (mCursor.moveToFirst()) {
	 				do {
	 					breakInputAllowed = mCursor.getInt(mCursor.getColumnIndex("break_input_allowed"));	
	 					breakThresholdMinutes = mCursor.getInt(mCursor.getColumnIndex("break_threshold_minutes"));
	 				} while (mCursor.moveToNext());
				}
			}
			finally {
			mCursor.close();
		}
		
		Log.d("BreakMealTimeTracker", "break_time_allowed: "+ breakInputAllowed);
		Log.d("BreakMealTimeTracker", "break_time_threshold: "+breakThresholdMinutes);
		
		// Any value other than 1, including 0 from a null column, yields false.
		if(breakInputAllowed == 1){
			return true;
		}
		
		return false;
	}
	
	 /**
     * Return true if the Meal time timer is allowed for the current location 
     * otherwise return false
     */
	 private boolean isMealTimeAllowedNow(){
		
		Log.d("BreakMealTimeTracker", "isMealTimeAllowedNow");
		
		// The location cursor is queried again here, separately from the break check.
		Cursor mCursor = TaskManager.getInstance().getLocationCursor(context,null);
		Log.d("BreakMealTimeTracker", "cusror count is: "+mCursor.getCount());
	
		try {
		
			if (mCursor.moveToFirst()) {
	 				do {
	 					mealInputAllowed = mCursor.getInt(mCursor.getColumnIndex("meal_input_allowed"));	 					
	 					mealThresholdMinutes = mCursor.getInt(mCursor.getColumnIndex("meal_threshold_minutes"));
	 				} while (mCursor.moveToNext());
				}
			}
			finally {
			mCursor.close();
		}
		
		Log.d("BreakMealTimeTracker", "meal_time_allowed: "+ mealInputAllowed);
		Log.d("BreakMealTimeTracker", "meal_time_threshold: "+mealThresholdMinutes);
		
		if(mealInputAllowed == 1){
			return true;
		}
		
		return false;
	}
	
	/**
	 * adds a listener which gets called back when the timer gets updated.
	 *
	 * @param l - object which implements TimeTrackerListener interface
	 */
	public void addListener(TimeEntry ss,TimeTrackerListener l) {

		// The cast throws ClassCastException before either list is touched, so a listener that is
		// not a RolloverListener is never half-registered.
		RolloverListener rollOverListener=(RolloverListener)l;

		
		// The contains checks keep duplicates out, so each listener gets each callback once.
		if(!listeners.contains(l)){
			listeners.add(l);
		}
		if(!rolloverListeners.contains(rollOverListener)){
			rolloverListeners.add(rollOverListener);
		}
	}
	
	
	public void removeListener(TimeTrackerListener l) {
		// Each removal mirrors the matching add, so a listener leaves both lists together.
		RolloverListener rollOverListener=(RolloverListener)l;
		if(listeners.contains(l)){
			listeners.remove(l);
		}
		if(rolloverListeners.contains(rollOverListener)){
			rolloverListeners.remove(rollOverListener);
		}
	}
    
    /**
     * Starts the break/meal timer when break or meal time is allowed for the current location.
     */
    public boolean startBreakMealTimer() { 
   	 
        Log.e("BreakMealTimeTracker", "#####  Start BreakMeal Time  ######");  
        
         /* init timer */
		 TrackerThresholds thresholds = new TrackerThresholds();
		 // Order matters: this call fills breakThresholdMinutes, which the next line reads; the
		 // meal pair below has the same dependency.
		 thresholds.setBreakTimeAllowed(isBreakTimeAllowedNow());
		 thresholds.setBreakThresholdMinutes(breakThresholdMinutes);
		 thresholds.setMealTimeAllowed(isMealTimeAllowedNow());
		 thresholds.setMealThresholdMinutes(mealThresholdMinutes);

		// If neither is allowed, no timer is started and any running one is left alone; true is
		// returned either way.
		if (thresholds.isBreakTimeAllowed() || thresholds.isMealTimeAllowed()) {

			// init timer name and handler
			if (null != timer) {
				// Cancelling the old timer discards its scheduled task before a replacement is
				// created.
				timer.cancel();
			}
			timer = new Timer("BreakMealTimeUpdateScheduler");
			Log.d("BreakMealTimeTracker", "breakTimeThreshold = " + breakThresholdMinutes);

			// cancel the previous updater so that duplicate updates do not run
			if (null != updater) {
				Log.d("BreakMealTimeTracker", "Cancel the previous break timer");
				updater.cancel();
			}

			// The updater keeps this thresholds snapshot, so a change in location settings takes
			// effect only on the next start.
			updater = new BreakMealTimeUpdater(context, handler, thresholds);

			Log.d("BreakMealTimeTracker", "delay = " + initialDelayMs);

			// schedule uses fixed delay, so each run is spaced 60 s after the previous one
			// actually ran.
			timer.schedule(updater, initialDelayMs, periodMs);
			LogUtil.logAppMessage(context, "",
					"BreakMealTimeTracker", "BreakMeal timer started ",
					ILogManager.LogCategory.INFO);

			// remember in prefs that the timer is running
			PrefsUtil.putBoolean(context, true, "is_break_meal_time_started");
		}

		return true;

	}
    
    /**
     * Stops the break/meal timer.
     */
    public void stopBreakMealTimer(String event) {
        
        Log.e("BreakMealTimeTracker", "#####  Stop Break Time called ######");
        // Acts only if a timer was ever created; the field is not nulled, so a repeat stop cancels
        // and logs again.
        if(timer != null)
        {
        	 PrefsUtil.putBoolean(context, false, "is_break_meal_time_started");
             timer.cancel();
             
             Log.e("BreakMealTimeTracker", "#####  Stopped MealBreak Time ######");
			LogUtil.logAppMessage(context, "", "BreakMealTimeTracker",
					"MealBreak timer stopped ", ILogManager.LogCategory.INFO);
        }
        
    }
	
	/**
	 * Static, holding the tracker through a WeakReference, so the handler itself does not keep the
	 * tracker alive.
	 */
	private static class TrackerHandler extends Handler{
		
		private WeakReference<BreakMealTimeTracker> trackerRef;
		
		public TrackerHandler(Looper lp, BreakMealTimeTracker tracker){
			
			super(lp);
			
			trackerRef = new WeakReference<BreakMealTimeTracker>(tracker);
		}
		
		@Override
		public void handleMessage(Message msg){
			
			super.handleMessage(msg);
			
			int chosen = msg.what;
			// The static instance field keeps the tracker reachable while the singleton exists.
			BreakMealTimeTracker tracker = trackerRef.get();
	        
	        switch (chosen)
	        {
				// break timer countdown
				case 2:
				
					// Forwards msg.arg1 from the countdown message to every listener.
					for (TimeTrackerListener l: tracker.listeners) {
					l.onBreakTimerCountdown(msg.arg1);
                    }
								
					break;
										
				// break timer expired
				case 1:
					
					int intervalAccrued;
					int intervalNotificationCount;
					int totalIntervalAccruedNow;
					int totalIntervalAccruedPreviously;
					int modResult;
					Bundle b;
					
	                Log.d("BreakMealTimeTracker", " MSG_BREAK_TIMER_EXPIRED call ");
	                
					// The keys must match the ones the updater puts into the Bundle.
					b = (Bundle) msg.obj;
					intervalAccrued = b.getInt("INTERVAL_ACCRUED");
					intervalNotificationCount = b.getInt("INTERVAL_NOTIFICATION_COUNT");
					totalIntervalAccruedNow = b.getInt("TOTAL_INTERVAL_ACCRUED_NOW");
					totalIntervalAccruedPreviously = b.getInt("TOTAL_ACCRUED_PREVIOUSLY");
					modResult = b.getInt("MOD_RESULT");
					
	                // With a 60-minute threshold and 130 minutes worked today, the updater's count
	                // is 130 / 60 = 2, which arrives here as totalIntervalAccruedNow.
	                for(TimeTrackerListener l : tracker.listeners ){
	                	l.onBreakTimerExpired(intervalAccrued, totalIntervalAccruedNow, intervalNotificationCount);
	                }
					
					// The in-store "BKGNDMODE" record is written only when nobody is listening and
					// the minutes are an exact multiple of the threshold; for example, 120 minutes
					// with a 60-minute threshold gives a remainder of 0.
					if ((tracker.listeners.size() == 0) && (modResult == 0)) {
						Log.d("BreakMealTimeTracker", "APP IN BACKGROUND");
						
						LogUtil.storeInStoreRecord(tracker.context,
								TimeTrackingUtil.buildInStoreLog(tracker.context, null, -1, -1, "BKGNDMODE"));
					}
					
					break;	
										
	           // meal timer expired
	           case 4:

                    int mealintervalAccrued;
                    int mealintervalNotificationCount;
                    int mealtotalIntervalAccruedNow;

                    Log.d("BreakMealTimeTracker", " MSG_MEAL_TIMER_EXPIRED call ");

                    b = (Bundle) msg.obj;
                    mealintervalAccrued = b.getInt("INTERVAL_ACCRUED");
                    mealintervalNotificationCount = b.getInt("INTERVAL_NOTIFICATION_COUNT");
                    mealtotalIntervalAccruedNow = b.getInt("TOTAL_INTERVAL_ACCRUED_NOW");

                    // Meal expiry only notifies listeners; unlike break expiry, it writes no
                    // background record.
                    for(TimeTrackerListener l : tracker.listeners ){
                        l.onMealTimerExpired(mealintervalAccrued, mealtotalIntervalAccruedNow, mealintervalNotificationCount);
                    }

                    break;


	           // trigger rollover process
	           case 3:


	            	// arg1 carries the minutes elapsed since the first pending Sunday record
	            	// started.
	            	for (RolloverListener rl: tracker.rolloverListeners) {
	                    Log.d("BreakMealTimeTracker","Trigger Rollover Process Now");
	                    rl.onRollover(msg.arg1);
	                }
					// With no listeners, the rollover is only logged here.
					if (tracker.listeners.size() == 0) {
						Log.d("BreakMealTimeTracker",
								"Trigger Rollover Process when app comes foreground, now its in background");
					}

					break;

					// meal timer countdown
					case 5: {
                            // Meal countdown forwards arg1 in the same way as the break countdown.
                            for (TimeTrackerListener l : tracker.listeners) {
                                l.onMealTimerCountdown(msg.arg1);
                            }
                            break;
                        }

					// Unknown codes are ignored.
					default:
					break;
			}
			
		}
	}

}

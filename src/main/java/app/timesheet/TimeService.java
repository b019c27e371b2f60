/*
 * Contract for a time tracker: lifecycle control, state queries that may throw
 * TimeTrackerException, listener registration and starting tracking for a TimeEntry.
 */
package app.timesheet;

import com.cysania.collection.framework.timetracker.TimeTrackerException;

public interface TimeService {

	public boolean isActive() throws TimeTrackerException;

	public boolean isRunning() throws TimeTrackerException;

	public void stop() throws TimeTrackerException;

	public void pause() throws TimeTrackerException;

	public void resume() throws TimeTrackerException;

	public void release() throws TimeTrackerException;

	/**
	 * Like getState, addListener and startTracking, this declares no checked exception;
	 * ActualTimeUpdater passes it milliseconds.
	 */
	public boolean isWithinLimit(long interval);

	public boolean isPaused() throws TimeTrackerException;

	public int getState();

	public void reset() throws TimeTrackerException;

	public boolean isIdle() throws TimeTrackerException;

	public boolean isSynced() throws TimeTrackerException;

	public boolean isExpired() throws TimeTrackerException;

	public boolean isEnabled() throws TimeTrackerException;

	public void addListener(TimeListener listener);

	public void startTracking(TimeEntry entry, TimeListener listener);

}

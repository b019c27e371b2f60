package app.timesheet;

public interface TimeService {

	public boolean isActive();

	public boolean isRunning();

	public void stop();

	public void pause();

	public void resume();

	public void release();

	/**
	 * ActualTimeUpdater passes the save interval multiplied by 1000.
	 */
	public boolean isWithinLimit(long interval);

	public boolean isPaused();

	public int getState();

	public void reset();

	public boolean isIdle();

	public boolean isSynced();

	public boolean isExpired();

	public boolean isEnabled();

	public void addListener(TimeListener listener);

	public void startTracking(TimeEntry entry, TimeListener listener);

}

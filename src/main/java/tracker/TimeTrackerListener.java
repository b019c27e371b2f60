package tracker;

/**
 * Told by BreakMealTimeTracker of each break / meal countdown minute and of each threshold reached.
 */
public interface TimeTrackerListener
{
	void onBreakTimerCountdown(int interval);

	void onMealTimerCountdown(int interval);

	void onBreakTimerExpired(int intervalAccrued, int totalIntervalAccruedNow, int intervalNotificationCount);

	void onMealTimerExpired(int intervalAccrued, int totalIntervalAccruedNow, int intervalNotificationCount);
}

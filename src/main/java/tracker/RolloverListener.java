package tracker;

/**
 * Told by BreakMealTimeTracker when the tracked day rolls over.
 */
public interface RolloverListener
{
	void onRollover(int interval);
}

/*
 * A mutable holder of the break and meal settings: for each, whether it is allowed and its
 * threshold in minutes. Fields stay false and 0 until set.
 */
package tracker;

/**
 * Break and meal thresholds handed from BreakMealTimeTracker to BreakMealTimeUpdater.
 */
public class TrackerThresholds
{
	private boolean breakTimeAllowed;
	/**
	 * Any int is accepted; no setter checks for zero or negative minutes.
	 */
	private int breakThresholdMinutes;
	private boolean mealTimeAllowed;
	private int mealThresholdMinutes;

	public boolean isBreakTimeAllowed()
	{
		return breakTimeAllowed;
	}

	public void setBreakTimeAllowed(boolean breakTimeAllowed)
	{
		this.breakTimeAllowed = breakTimeAllowed;
	}

	public int getBreakThresholdMinutes()
	{
		return breakThresholdMinutes;
	}

	public void setBreakThresholdMinutes(int breakThresholdMinutes)
	{
		this.breakThresholdMinutes = breakThresholdMinutes;
	}

	public boolean isMealTimeAllowed()
	{
		return mealTimeAllowed;
	}

	public void setMealTimeAllowed(boolean mealTimeAllowed)
	{
		this.mealTimeAllowed = mealTimeAllowed;
	}

	public int getMealThresholdMinutes()
	{
		return mealThresholdMinutes;
	}

	public void setMealThresholdMinutes(int mealThresholdMinutes)
	{
		this.mealThresholdMinutes = mealThresholdMinutes;
	}
}

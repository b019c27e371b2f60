/*
 * Holds one entry's time counters and limits behind the object's lock, so timer threads and the
 * handler thread read whole long values. Each accessor locks on its own, so a read followed by a
 * set is not atomic; callers that need that must synchronize on the instance. The entry has no
 * setter and stays fixed from construction.
 */
package app.timesheet;

public class TimeData {

	/**
	 * actualTime has no initializer and so starts at 0 like the others.
	 */
	private long actualTime, dayMinutes = 0, weekMinutes = 0, dayLimit = 0, weekLimit = 0, idleTime = 0, lastTimestamp = 0;
	private TimeEntry entry;
	private final String tag = "TimeData";
	public TimeData(TimeEntry entry) {
		this.entry = entry;
	}

	public synchronized long getActualTime() { return actualTime; }
	public synchronized long getIdleTime() { return idleTime; }
	public synchronized long getDayMinutes() { return dayMinutes; }
	public synchronized long getDayLimit() { return dayLimit; }
	public synchronized long getLastTimestamp() { return lastTimestamp; }
	public synchronized long getWeekMinutes() { return weekMinutes; }
	public synchronized long getWeekLimit() { return weekLimit; }
	public synchronized TimeEntry getEntry() { return entry; }

	public synchronized void setActualTime( long actualTime ) { this.actualTime = actualTime; }
	public synchronized void setIdleTime( long idleTime ) {
		this.idleTime = idleTime;
	}
	public synchronized void setDayMinutes( long dayMinutes ) {
		this.dayMinutes = dayMinutes;
	}
	public synchronized void setDayLimit( long dayLimit ) {
		this.dayLimit = dayLimit;
	}
	public synchronized void setLastTimestamp( long lastTimestamp ) { this.lastTimestamp = lastTimestamp; }

	public synchronized void setWeekMinutes( long weekMinutes ) {
		this.weekMinutes = weekMinutes;
	}
	public synchronized void setWeekLimit( long weekLimit ) {
		this.weekLimit = weekLimit;
	}
}

/*
 * Public-field holder for a code's timing, day range, year and sync flag.
 */
package app.timesheet;

public class TimeSnapshot {
	public String code;
	public long startTime;
	public long elapsedMinutes;
	public int startDay;
	public int endDay;
	public int year;
	public String label;
	public boolean synced;
}

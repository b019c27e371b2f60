package app.timesheet;

/**
 * One TIME_IDLE row: idle minutes of a task on one collection date, with the times the idle
 * period started and ended.
 */
public class CollectionRecord {

	public int taskNumber;
	public int iriWeek;
	public String employeeId;
	public int storeNumber;
	public String deviceId;
	public String collectionDate;
	public int collectionMinutes;
	public long startTime;
	public long endTime;
	public boolean transmitted;
}

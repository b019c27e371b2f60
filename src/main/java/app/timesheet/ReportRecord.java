package app.timesheet;

/**
 * One TIME_ACTUAL row: minutes actually spent collecting a task on one collection date.
 */
public class ReportRecord {

	public int taskNumber;
	public int iriWeek;
	public String employeeId;
	public int storeNumber;
	public String deviceId;
	public String collectionDate;
	public int collectionMinutes;
	public boolean transmitted;
}

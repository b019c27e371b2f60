/*
 * Mutable record of user, note, task, project and week index.
 */
package app.timesheet;

public class TimeEntry {

	public String userId;
	public String note;
	public int taskCode;
	public int projectId;
	public int day;
}

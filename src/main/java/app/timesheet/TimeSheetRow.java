/*
 * Public-field row of one timesheet line: timing, text, status, type, priority, code and label.
 */
package app.timesheet;

public class TimeSheetRow {
	public long id;
	public long startTime;
	public long endTime;
	public String title;
	public String description;
	public int status;
	public long elapsed;
	public long duration;
	public int type;
	public int priority;
	public String code;
	public String label;

	/**
	 * Parameter order differs from field order: description comes before title, and duration
	 * before elapsed.
	 */
	public TimeSheetRow(long id, long startTime, long endTime, String description, String title, int status, long duration, long elapsed, int type, int priority, String code, String label) {
		this.id = id;
		this.startTime = startTime;
		this.endTime = endTime;
		this.description = description;
		// Assigned through setTitle, which does a plain assignment.
		setTitle(title);
		this.status = status;
		this.duration = duration;
		this.elapsed = elapsed;
		this.type = type;
		this.priority = priority;
		this.code = code;
		this.label = label;
	}

	public void setTitle( String title ) { this.title = title; }
}

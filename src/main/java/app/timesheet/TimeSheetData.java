/*
 * Named timesheet with an id, task records grouped by string key and its rows; the constructor
 * stores the references as given.
 */
package app.timesheet;

import app.task.ShelfTaskRecord;

import java.util.ArrayList;
import java.util.Map;

public class TimeSheetData {
	public String name;
	public Map<String, ArrayList<ShelfTaskRecord>> groups;
	public ArrayList<TimeSheetRow> entries;
	public long id;

	public TimeSheetData(String name, long id, Map<String, ArrayList<ShelfTaskRecord>> groups, ArrayList<TimeSheetRow> entries) {
		this.name = name;
		this.id = id;
		this.groups = groups;
		this.entries = entries;
	}
}

package config;

/**
 * One row of the locations list of the reports screen: a title, a subtitle, an id and the count
 * shown at the right.
 */
public class ReportRow {

	public String title;
	public String subtitle;
	public long id;
	public String count;

	public ReportRow(String title, String subtitle, long id, String count) {
		this.title = title;
		this.subtitle = subtitle;
		this.id = id;
		this.count = count;
	}
}

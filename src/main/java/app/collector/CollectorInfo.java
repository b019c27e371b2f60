package app.collector;

/**
 * The signed-in collector: the row of the task database's EMPLOYEE table.
 */
public class CollectorInfo
{
	public String employeeId;
	public String firstName;
	public String lastName;
	public int marketNumber;
	public int areaNumber;
	public int territoryNumber;
}

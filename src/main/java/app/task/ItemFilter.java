/*
 * Time-sheet filter and edited entry. Zero numbers and an empty date mean no filter, and
 * employeeId takes precedence over userId.
 */
package app.task;

/**
 * Time-sheet lookup filter.
 */
public class ItemFilter {

    public String category;
    public String date;
    public String description;
    public String employeeId;
    public int entryType;
    public double hours;
    public String name;
    public String payCode;
    public int storeNumber;
    public int taskNumber;
    public String userId;
    public int weekNumber;
}

package app.config;

/**
 * One entry of the week picker: the week number and the dates it starts and ends on.
 */
public class WeekItem {

    private String weekNumber;
    private String startDate;
    private String endDate;

    public WeekItem(String weekNumber, String startDate, String endDate) {
        this.weekNumber = weekNumber;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getWeekNumber() {
        return weekNumber;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}

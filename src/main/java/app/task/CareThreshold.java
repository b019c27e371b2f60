package app.task;

/**
 * One weekly worked-time limit ("Affordable Care"): minutes from lowerValue to upperValue in
 * week 1 (the current week of the pay period) or week 2, and what the app does on reaching it
 * (action type BLOCKALL, EXIT, BLOCKNEW or a plain warning).
 */
public class CareThreshold {

    private String title;
    private String description;
    private String actionType;
    private int lowerValue;
    private int upperValue;
    private int weekNumber;

    public CareThreshold(String title, String description, String actionType, int lowerValue, int upperValue, int weekNumber) {
        this.title = title;
        this.description = description;
        this.actionType = actionType;
        this.lowerValue = lowerValue;
        this.upperValue = upperValue;
        this.weekNumber = weekNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getActionType() {
        return actionType;
    }

    public int getLowerValue() {
        return lowerValue;
    }

    public int getUpperValue() {
        return upperValue;
    }

    public int getWeekNumber() {
        return weekNumber;
    }
}

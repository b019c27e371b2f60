package app.task;

/**
 * Public text fields that start null until assigned.
 */
public class ShelfLabels {

    public String title = null;
    public String subtitle = null;
    public String buttonText = null;
    public String footer = null;
    /** Task list filters: ranks = employee, roles = week, category and subcategory (unused: null). */
    public String ranks = null;
    public String roles = null;
    public String category = null;
    public String subcategory = null;
}

package app.task;

/**
 * Public text fields that start null until assigned.
 */
public class ShelfLabels {

    public String title = null;
    public String subtitle = null;
    public String buttonText = null;
    public String footer = null;
}

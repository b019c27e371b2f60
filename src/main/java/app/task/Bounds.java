package app.task;

/**
 * Query key of the display-task question lists.
 */
public class Bounds {

    public int id;
    public int questionType;
    public int timeout;
    public int minimum;
    public int maximum;
}

package app.task;

/**
 * One display-task question: id, code and description.
 */
public class TaskQuestion {

    public String id;
    public String code;
    public String description;
    /** The variable's value rules (Task_Variable minimum_value, maximum_value, zero_valid "Y"/"N"). */
    public int minimum;
    public int maximum;
    public String zeroValid = "N";
}

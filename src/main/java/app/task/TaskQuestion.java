package app.task;

/**
 * One display-task question: id, code and description.
 */
public class TaskQuestion {

    public String id;
    public String code;
    public String description;
}

package app.model;

/**
 * One time-sheet activity type: a TIME_CODE row (Activity_Code, Timecode_Id, Timecode_Description).
 */
public class ActivityItem {

    public String id;
    public String code;
    public String name;
}

/*
 * Carries one timesheet row: project, task, user, group and category ids, a duration in minutes, a
 * long timestamp and a note, behind plain getters and setters. Every numeric field starts at -1
 * and the note at an empty string, so getNote returns null only after setNote(null).
 */
package app.task;

public class TimesheetRecord {

    /**
     * -1 marks every numeric field as unset, timeStamp included; nothing validates values, so a
     * negative duration is stored as given.
     */
    private int rowId = -1;
    private int projectId = -1;
    private int taskId = -1;
    private int userId = -1;
    private int groupId = -1;
    private int categoryId = -1;
    private int durationMin = -1;
    private long timeStamp = -1;
    private String note = "";

    public TimesheetRecord() {

    }

    public int getRowId() {
        return rowId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getDurationMin() {
        return durationMin;
    }

    public int getProjectId() {
        return projectId;
    }

    public int getUserId() {
        return userId;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getNote() {
        return note;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDurationMin(int durationMin) {
        this.durationMin = durationMin;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}

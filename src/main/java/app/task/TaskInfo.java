package app.task;

/**
 * Key of a task call: which employee, store, week and task. Numbers are kept as text.
 */
public class TaskInfo {

    public String a;
    public String b;
    public String batchNumber;
    public String c;
    public String collectorId;
    public String d;
    public String day;
    public String e;
    public String employeeCode;
    public String employeeId;
    public String flagValue;
    public String mode;
    public String note;
    public String productType;
    public String projectId;
    public String repId;
    public String storeId;
    public String storeNumber;
    public String subTaskType;
    public String taskCode;
    public String taskId;
    public String taskNumber;
    public String taskType;
    public String userId;
    public String week;
    public String weekIndex;
    public String weekNumber;
}

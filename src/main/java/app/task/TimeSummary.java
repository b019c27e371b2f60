/*
 * Plain data holder for weekly time totals: the public fields carry no logic or checks, so other
 * code sets and reads them directly, and each one stays zero until set.
 */
package app.task;

/**
 * Weekly time totals, in minutes (whole for the time tracker, fractional for the summary screens).
 */
public class TimeSummary {

    public int accruedMinutes;
    public int accruedTime;
    public double adminTime;
    public double breakTime;
    public double btTime;
    public double calculatedTime;
    public int collectionMinutes;
    public double ctTime;
    public int extraMinutes;
    public double fmApprovedTime;
    public double guaranteedTime;
    public int helpMinutes;
    /**
     * Unlike most other int fields here, this count is not named in minutes.
     */
    public int hours;
    public int idleMinutes;
    public double idleTime;
    public double maTime;
    public double miscTime;
    public double oaTime;
    public int qcMinutes;
    public double qualityTime;
    public double sickTime;
    public int travelMinutes;
    public double travelTime;
    public int workedMinutes;
}

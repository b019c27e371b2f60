package app.task;

/**
 * A QC reason code: reasoncd_id and description of QC_Reason_Code.
 */
public class Badge {

    public int sequence;
    public String text;
}

package app.task;

/**
 * A vendor of the missing-vendor list (Causal_Vendor_List).
 */
public class Tag {

    public int id;
    public String label;
    public String value;
}

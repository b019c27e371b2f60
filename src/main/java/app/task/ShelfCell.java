package app.task;

/**
 * Plain holder with public fields. The ints start at 0, and text and hint start at null.
 */
public class ShelfCell {
    public int row;
    public int column;
    public int ordinal;

    public String text;
    public String hint;

    /** The display-task variable of the cell: number, column, name and its value rules. */
    public int id;
    public String code;
    public String description;
    public String primaryFlag;
    public String secondaryFlag;
    /** Value range. */
    public int lowerLimit;
    public int upperLimit;
    /** "Y" when 0 may be entered below the minimum. */
    public String zeroAllowed = "N";
}

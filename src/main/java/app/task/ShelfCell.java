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
}

package app.config;

/**
 * One label/value line of a report entry, with the colours of its label and value. The value is
 * the line's code ("NA" or "-1" when nothing was collected). The label is drawn as the line's
 * background, the value as its text.
 */
public class CollectionLine {

    private String label;
    private String value;
    private int labelColor;
    private int valueColor;

    public CollectionLine(String label, String value, int labelColor, int valueColor) {
        this.label = label;
        this.value = value;
        this.labelColor = labelColor;
        this.valueColor = valueColor;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public int getValueColor() {
        return valueColor;
    }

    public void setBackgroundColor(int color) {
        this.labelColor = color;
    }

    public void setTextColor(int color) {
        this.valueColor = color;
    }
}

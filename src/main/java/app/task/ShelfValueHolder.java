/*
 * Holds a string value and a count; only the value has a getter.
 */
package app.task;

public class ShelfValueHolder {

    private String value;
    private int count;

    // Getters

    public String getValue() { return value; }

    // Setters

    public void setValue(String value) { this.value = value; }

    public void setCount(int count) { this.count = count; }
}

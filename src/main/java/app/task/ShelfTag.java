/*
 * Label, value and weight of one tag; the fields are package-private, so code in app.task can
 * reach them without the accessors.
 */
package app.task;

public class ShelfTag {

    String label;
    String value;
    int weight;

    // Getters

    public int getWeight() { return weight; }

    public String getValue() { return value; }

    public String getLabel() { return label; }

    // Setters

    public void setWeight(int weight) { this.weight = weight; }

    public void setValue(String value) { this.value = value; }

    public void setLabel(String label) { this.label = label; }
}

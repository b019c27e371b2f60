/*
 * Holds a slot number, name, label and count; only the label has a getter, ints default to 0 and
 * strings to null.
 */
package app.task;

public class ShelfSlotRecord {

    private int slot;
    private String slotName;
    private String slotLabel;
    private int count;

    public String getSlotLabel() { return slotLabel; }

    public void setSlotLabel(String slotLabel) { this.slotLabel = slotLabel; }

    // Setters

    public void setSlotName(String slotName) { this.slotName = slotName; }

    public void setCount(int count) { this.count = count; }

    public void setSlot(int slot) { this.slot = slot; }
}

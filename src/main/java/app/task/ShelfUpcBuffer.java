/*
 * Holds a shelf id, a section id, row and column counts, and a list of ShelfUPCData. The ints
 * start at -1 and the list is null until set.
 */
package app.task;

import com.cysania.collection.framework.task.ShelfUPCData;

import java.util.ArrayList;

/**
 * Shelf id, section id and row/column counts with a list of shelf UPC data.
 */
public class ShelfUpcBuffer {

    // ==============================================================
    // Core fields
    // ==============================================================

    private int shelfId = -1;

    private int sectionId = -1;

    // UPC list
    private ArrayList<ShelfUPCData> upcItems = null;

    /**
     * -1 marks a count that was never set; the setters accept any value, negatives included,
     * without checks.
     */
    private int rowCount = -1;
    private int columnCount = -1;

    private String  name = null;



    // ==============================================================
    // Getters
    // ==============================================================

    public int getShelfId() { return shelfId; }
    public int getSectionId() { return sectionId; }
    public int getRowCount() { return rowCount; }
    public int getColumnCount() { return columnCount; }

    // ==============================================================
    // Setters
    // ==============================================================

    public void setShelfId(int shelfId) { this.shelfId = shelfId; }
    public void setSectionId(int sectionId) { this.sectionId = sectionId; }
    /**
     * Keeps the caller's list object itself, so changes the caller later makes to that list are
     * seen through this field.
     */
    public void setUpcItems(ArrayList<ShelfUPCData> items) { this.upcItems = items; }
    public void setRowCount(int rowCount) { this.rowCount = rowCount; }
    public void setColumnCount(int columnCount) { this.columnCount = columnCount; }


} // end class ShelfUpcBuffer

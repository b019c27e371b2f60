/*
 * Mutable holder of a column index, a row index and a long timestamp, set and read through plain
 * accessors that perform no range checks.
 */
package app.task;

/**
 * Holds a column index, a row index and a timestamp.
 */
public  class ShelfCursor {
    /**
     * No initializer here, so both indices and the timestamp start at 0 rather than the -1 used in
     * the counter classes.
     */
    private int columnIndex;

    private int rowIndex;

    private long timestamp;

    public ShelfCursor() { }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }



    public void setColumnIndex(int index) {
            columnIndex    = index;
    }

    public void setRowIndex(int index) {
        rowIndex = index;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

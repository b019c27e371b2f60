/*
 * Plain holder of integer counters, three boolean flags and a long timestamp, read and written
 * only through getters and setters that contain no logic. Every int field and the timestamp start
 * at -1 and the booleans start at false, so a caller can tell a value that was never set from one
 * that was, as long as -1 is never a real value. The item-count and column-count accessors use
 * each other's fields: setItemCount and getItemCount both use columnCount, while setColumnCount
 * and getColumnCount both use itemCount, so each getter still returns what its same-named setter
 * stored.
 */
package app.task;

/**
 * Shelf counter data: integer counters, flags and a timestamp, all unset (-1 / false) by default.
 */
public class ShelfCounters {

    // Page Index
    private int pageIndex = -1;

    /**
     * Written by setItemCount and read by getItemCount; the accessors named after columns use
     * itemCount instead.
     */
    private int columnCount = -1;
    private int groupId = -1;
    private int rowCount = -1;

    /**
     * Written by setColumnCount and read by getColumnCount, so this field holds the column-count
     * value callers pass in.
     */
    private int itemCount = -1;
    private int sortOrder = -1;

    private int maxValue = -1;
    private int minValue = -1;

    private int startOffset = -1;
    private int endOffset = -1;

    private int selectedIndex = -1;
    private int focusIndex = -1;

    // Flags
    private boolean visible = false;
    private boolean enabled = false;
    private boolean dirty = false;

    private int status = -1;
    private int level = -1;

    private int flags = -1;
    private int mode = -1;

    // Timestamp
    private long timestamp = -1;


    //// -------- Setters -------------------------------------------------------------------------------------------------------
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }
    /**
     * Stores into columnCount, which is the field getItemCount reads back; the parameter is named
     * after that field, not after this method.
     */
    public void setItemCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRowCount(int  rowCount) {
        this.rowCount = rowCount;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Long rather than int; like the int counters it reads -1 until this is called.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLevel(int  level) {
        this.level = level;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    //// -------- Getters -------------------------------------------------------------------------------------------------------

    public int getStatus() {
        return status;
    }

    /**
     * Reads itemCount, the field that setColumnCount writes, so a value set through setColumnCount
     * comes back here.
     */
    public int getColumnCount() {
        return itemCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getFlags() {
        return flags;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getStartOffset() {
        return startOffset;
    }

    /**
     * Returns columnCount, the field that setItemCount writes.
     */
    public int getItemCount() {
        return columnCount;
    }

    public int getMode() {
        return mode;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLevel() {
        return level;
    }

    public int getSortOrder() {
        return sortOrder;
    }


    public boolean isDirty() {
        return dirty;
    }

    public boolean isEnabled()  {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Writes itemCount, the same field getColumnCount returns; the parameter name follows the
     * field.
     */
    public void setColumnCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }


    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setPageIndex(int  pageIndex) {
        this.pageIndex = pageIndex;
    }


} // end class ShelfCounters

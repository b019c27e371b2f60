/*
 * Mutable record of an int status and priority, six long time values and five strings, read and
 * written through one getter and one setter per field with no checks and no derived values.
 */
package app.task;

/**
 * Represents a record in the shelf system: status, priority, times and text fields.
 */
public class ShelfRecord {

    /**
     * With no initializers, ints and longs start at 0 and strings at null, so a new record has no
     * marker that separates unset from zero.
     */
    private int    status;
    private int    priority;

    /**
     * The class gives the six times no unit or origin and enforces no order among created,
     * updated, start, end, due and close; each is returned exactly as stored.
     */
    private long createdAt;
    private long updatedAt;
    private long closeTime;

    private long startTime;
    private long endTime;
    private long dueTime;

    /**
     * Strings are stored as given; null and empty are both accepted and returned unchanged.
     */
    private String owner;
    private String code;
    private String title;
    private String label;
    private String note;

    //// Public ====================================================================================

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public long getDueTime() {
        return dueTime;
    }

    public String getNote() {
        return note;
    }

    public int getStatus() {
        return status;
    }

    public int getPriority() {
        return priority;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getOwner() {
        return owner;
    }

    public String getCode() {
        return code;
    }


    // Public setters ========================================================================

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setDueTime(long dueTime) {
        this.dueTime = dueTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCode(String code) {
        this.code = code;
    }

} // end class ShelfRecord

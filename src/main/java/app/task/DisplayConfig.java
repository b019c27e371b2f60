/*
 * Mutable row model for one task of a store. TaskManager.toSnapshots fills the ids and names, sets
 * enabled when the task is signed off, and fills the per-type sync fields. The copy constructor
 * duplicates every field, so a screen can change a copy without touching the original.
 */
package app.task;

/**
 * One task of a store group (ShelfTaskSnapshot.tasks).
 */
public class DisplayConfig {

    /**
     * Set for new item tasks when any row exists in the new item tables for the week, employee and
     * store.
     */
    public boolean newItemSyncStatus;
    public boolean bfdEnabled;
    /**
     * Number of rows in the task's collection table for the key.
     */
    public int collectionRecords;
    public int customSyncNotTransmissionCount;
    public boolean customSyncStatus;
    public int displaySyncNotTransmissionCount;
    public boolean displaySyncStatus;
    public int displaySyncTransmissionCount;
    /**
     * True when the task is signed off in either Task_Status_Summary or Task_Sign_Off; a store
     * counts as complete only if this is true for all of its tasks.
     */
    public boolean enabled;
    public String footnote;
    /**
     * For new item tasks: rows saved, and distinct UPCs sent to the store that week.
     */
    public int itemsSent;
    public int itemsTotal;
    public String label;
    public int level;
    public boolean locked;
    public int customSyncTransmissionCount;
    public int newItemSyncNotTransmissionCount;
    public boolean pinned;
    /**
     * For display tasks this mirrors displaySyncStatus; other task types leave it false.
     */
    public boolean selected;
    public int shelfSyncNotTransmissionCount;
    public boolean shelfSyncStatus;
    public int shelfSyncTransmissionCount;
    public int newItemSyncTransmissionCount;
    public int storeNumber;
    public String subtitle;
    public int taskId;
    public String taskName;
    public String taskType;
    public long timestamp;
    public String title;
    public boolean visible;

    public DisplayConfig() {
    }

    /**
     * Copies field by field. The String fields share their references, which is enough because
     * strings cannot change.
     */
    public DisplayConfig(DisplayConfig other) {
        newItemSyncStatus = other.newItemSyncStatus;
        bfdEnabled = other.bfdEnabled;
        collectionRecords = other.collectionRecords;
        customSyncNotTransmissionCount = other.customSyncNotTransmissionCount;
        customSyncStatus = other.customSyncStatus;
        displaySyncNotTransmissionCount = other.displaySyncNotTransmissionCount;
        displaySyncStatus = other.displaySyncStatus;
        displaySyncTransmissionCount = other.displaySyncTransmissionCount;
        enabled = other.enabled;
        footnote = other.footnote;
        itemsSent = other.itemsSent;
        itemsTotal = other.itemsTotal;
        label = other.label;
        level = other.level;
        locked = other.locked;
        customSyncTransmissionCount = other.customSyncTransmissionCount;
        newItemSyncNotTransmissionCount = other.newItemSyncNotTransmissionCount;
        pinned = other.pinned;
        selected = other.selected;
        shelfSyncNotTransmissionCount = other.shelfSyncNotTransmissionCount;
        shelfSyncStatus = other.shelfSyncStatus;
        shelfSyncTransmissionCount = other.shelfSyncTransmissionCount;
        newItemSyncTransmissionCount = other.newItemSyncTransmissionCount;
        storeNumber = other.storeNumber;
        subtitle = other.subtitle;
        taskId = other.taskId;
        taskName = other.taskName;
        taskType = other.taskType;
        timestamp = other.timestamp;
        title = other.title;
        visible = other.visible;
    }
}

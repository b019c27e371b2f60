package app.task;

/**
 * One task of a store group (ShelfTaskSnapshot.tasks).
 */
public class DisplayConfig {

    public boolean active;
    public boolean archived;
    public boolean bfdEnabled;
    public int collectionRecords;
    public int columns;
    public int count;
    public int customSyncNotTransmissionCount;
    public boolean customSyncStatus;
    public String description;
    public int displaySyncNotTransmissionCount;
    public boolean displaySyncStatus;
    public int displaySyncTransmissionCount;
    public int displayUnsentCount;
    public boolean enabled;
    public boolean expanded;
    public String footnote;
    public int height;
    public int itemsSent;
    public int itemsTotal;
    public String label;
    public int level;
    public boolean locked;
    public int margin;
    public int maxItems;
    public int minItems;
    public int padding;
    public boolean pinned;
    public int radius;
    public int rank;
    public int rows;
    public boolean selected;
    public int shelfSyncNotTransmissionCount;
    public boolean shelfSyncStatus;
    public int shelfSyncTransmissionCount;
    public int spacing;
    public int storeNumber;
    public String subtitle;
    public int taskId;
    public String taskName;
    public String taskType;
    public long timestamp;
    public String title;
    public boolean visible;
    public int width;

    public DisplayConfig() {
    }

    public DisplayConfig(DisplayConfig other) {
        active = other.active;
        archived = other.archived;
        bfdEnabled = other.bfdEnabled;
        collectionRecords = other.collectionRecords;
        columns = other.columns;
        count = other.count;
        customSyncNotTransmissionCount = other.customSyncNotTransmissionCount;
        customSyncStatus = other.customSyncStatus;
        description = other.description;
        displaySyncNotTransmissionCount = other.displaySyncNotTransmissionCount;
        displaySyncStatus = other.displaySyncStatus;
        displaySyncTransmissionCount = other.displaySyncTransmissionCount;
        displayUnsentCount = other.displayUnsentCount;
        enabled = other.enabled;
        expanded = other.expanded;
        footnote = other.footnote;
        height = other.height;
        itemsSent = other.itemsSent;
        itemsTotal = other.itemsTotal;
        label = other.label;
        level = other.level;
        locked = other.locked;
        margin = other.margin;
        maxItems = other.maxItems;
        minItems = other.minItems;
        padding = other.padding;
        pinned = other.pinned;
        radius = other.radius;
        rank = other.rank;
        rows = other.rows;
        selected = other.selected;
        shelfSyncNotTransmissionCount = other.shelfSyncNotTransmissionCount;
        shelfSyncStatus = other.shelfSyncStatus;
        shelfSyncTransmissionCount = other.shelfSyncTransmissionCount;
        spacing = other.spacing;
        storeNumber = other.storeNumber;
        subtitle = other.subtitle;
        taskId = other.taskId;
        taskName = other.taskName;
        taskType = other.taskType;
        timestamp = other.timestamp;
        title = other.title;
        visible = other.visible;
        width = other.width;
    }
}

/*
 * Holds one item's text, counters, times and group and loop placement as private fields behind
 * getters and setters. Numeric fields start at -1 and text fields at null, and those values stand
 * for not set, while flags starts at 0. Some fields have only a getter or only a setter, and a few
 * setters write a field whose name differs from the method's, so a maintainer must match accessors
 * by the field they touch rather than by their names.
 */
package app.task;

public class ShelfItemDetail {

    /**
     * -1 is the starting value for every numeric field here except flags, so a getter returning -1
     * cannot be told apart from a stored -1.
     */
    private long createdTime = -1;
    private int sortOrder = -1;
    private long expiryTime = -1;
    private String name = null;
    private String category = null;
    private long version = -1;
    private String iconPath = null;
    private String label = null;
    private String tagline = null;
    private long startDate = -1;
    private long endDate = -1;
    private int maxCount = -1;
    private int minCount = -1;
    private int limit = -1;
    private long rewardAmount = -1;
    private long progress = -1;
    private long goal = -1;
    private int state = -1;
    private String title = null;
    private String subtitle = null;
    private String url = null;
    /**
     * An int, written by setSequence rather than by any setter named after it.
     */
    private int iconPath2 = -1;
    private long duration = -1;
    private String description = null;
    private long startTime = -1;
    private long deadline = -1;
    private String imageUrl = null;
    private long updatedAt = -1;
    private long remainingTime = -1;
    private long elapsed = -1;
    private String typeName = null;
    private String extra = null;
    /**
     * Starts at 0 rather than -1, unlike every other numeric field in this class.
     */
    private int flags = 0;
    private String note = null;
    private String hint = null;
    private int loopId = -1;
    private int groupId = -1;
    private int subLoopId = -1;
    private int sequenceNumber = -1;
    private String taskType = null;
    /** When the item was found in the store. */
    private long findTimestamp = -1;

    // Getters

    public int getLimit() { return limit; }

    /**
     * loopId, groupId, subLoopId and sequenceNumber each have their own getter and setter and keep
     * -1 until set.
     */
    public int getLoopId() { return loopId; }

    public long getRewardAmount() { return rewardAmount; }

    public String getDescription() { return description; }

    public long getExpiryTime() { return expiryTime; }

    public int getState() { return state; }

    public String getHint() { return hint; }

    public String getTypeName() { return typeName; }

    public int getFlags() { return flags; }

    public String getUrl() { return url; }

    public long getStartDate() { return startDate; }

    public long getRemainingTime() { return remainingTime; }

    public int getMaxCount() { return maxCount; }

    public void setLabel(String label) { this.label = label; }

    /**
     * Writes startTime, the same field that getStartTime returns.
     */
    public void setStartTimeValue(long startTime) { this.startTime = startTime; }

    public void setCategory(String category) { this.category = category; }

    public void setName(String name) { this.name = name; }

    public void setProgress(long progress) { this.progress = progress; }

    public void setGoal(long goal) { this.goal = goal; }

    public void setGroupId(int groupId) { this.groupId = groupId; }

    public void setSubLoopId(int subLoopId) { this.subLoopId = subLoopId; }

    public void setSequenceNumber(int sequenceNumber) { this.sequenceNumber = sequenceNumber; }

    public void setDuration(long duration) { this.duration = duration; }

    public void setEndDate(long endDate) { this.endDate = endDate; }

    /**
     * Writes sortOrder, not limit: getSortOrder reads this value back, while getLimit keeps
     * returning limit.
     */
    public void setLimitValue(int sortOrder) { this.sortOrder = sortOrder; }

    public void setTaskType(String taskType) { this.taskType = taskType; }

    public long getFindTimestamp() { return findTimestamp; }

    /**
     * Paired with getFindTimestamp; -1 until this is called.
     */
    public void setFindTimestamp(long findTimestamp) { this.findTimestamp = findTimestamp; }

    public int getMinCount() { return minCount; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getLabel() { return label; }

    public void setTitle(String title) { this.title = title; }

    public String getTagline() { return tagline; }

    public void setNote(String note) { this.note = note; }

    public long getStartTime() { return startTime; }

    public void setVersion(long version) { this.version = version; }

    public long getElapsed() { return elapsed; }

    public void setExtra(String extra) { this.extra = extra; }

    public String getCategory() { return category; }

    public void setLoopId(int loopId) { this.loopId = loopId; }

    public String getName() { return name; }

    public void setRewardAmount(long rewardAmount) { this.rewardAmount = rewardAmount; }

    public long getProgress() { return progress; }

    public void setDescription(String description) { this.description = description; }

    public long getGoal() { return goal; }

    public void setExpiryTime(long expiryTime) { this.expiryTime = expiryTime; }

    public int getGroupId() { return groupId; }

    public void setState(int state) { this.state = state; }

    public int getSubLoopId() { return subLoopId; }

    public void setHint(String hint) { this.hint = hint; }

    public int getSequenceNumber() { return sequenceNumber; }

    public void setTypeName(String typeName) { this.typeName = typeName; }

    public long getDuration() { return duration; }

    public void setUrl(String url) { this.url = url; }

    public long getEndDate() { return endDate; }

    /**
     * Writes iconPath2, not sequenceNumber; setSequenceNumber is the setter for that field.
     */
    public void setSequence(int iconPath2) { this.iconPath2 = iconPath2; }

    public int getSortOrder() { return sortOrder; }

    public void setStartDate(long startDate) { this.startDate = startDate; }

    public String getTaskType() { return taskType; }

    public void setMaxCount(int maxCount) { this.maxCount = maxCount; }

    public String getSubtitle() { return subtitle; }

    public String getTitle() { return title; }

    public String getNote() { return note; }

    /**
     * deadline, imageUrl, iconPath, version's getter partner createdTime and updatedAt have
     * getters in this class but no setters, so here they read back their starting -1 or null.
     */
    public long getDeadline() { return deadline; }

    public String getImageUrl() { return imageUrl; }

    public String getIconPath() { return iconPath; }

    public long getVersion() { return version; }

    public long getCreatedTime() { return createdTime; }

    public long getUpdatedAt() { return updatedAt; }

    public String getExtra() { return extra; }
}

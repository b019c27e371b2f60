/*
 * Carries one task's text, counters and times as public fields, with accessors for some of them.
 * The time and reward fields are boxed Long and may be null, while the int counters default to 0.
 * getDayOfMonth is the only accessor that computes a value instead of returning a field.
 */
package app.task;

import java.util.Calendar;

public class ShelfTaskRecord {

    public String title;
    public String description;
    public String code;
    public int stage;
    public int quantity;
    public int status;
    /**
     * Boxed, so unlike the int fields this reads as null until it is set.
     */
    public Long expireTime;
    public int progress;
    public Long rewardId;
    public Long claimTime;
    public Long startTime;
    public Long updateTime;
    public int sortOrder;
    public Long endTime;
    public String iconUrl;

    // Getters

    public int getQuantity() { return quantity; }

    public String getCode() { return code; }

    public int getStatus() { return status; }

    public Long getRewardId() { return rewardId; }

    /**
     * Treats startTime as epoch milliseconds in the default time zone of Calendar.getInstance()
     * and returns the day of the month, from 1 to 31. startTime is unboxed here, so a null value
     * throws NullPointerException.
     */
    public long getDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public String getDescription() { return description; }

    public Long getEndTime() { return endTime; }

    public int getStage() { return stage; }

    public int getSortOrder() { return sortOrder; }

    public Long getClaimTime() { return claimTime; }

    public Long getExpireTime() { return expireTime; }

    public Long getStartTime() { return startTime; }

    public int getProgress() { return progress; }

    public String getTitle() { return title; }

    // Setters

    public void setQuantity(int quantity) { this.quantity = quantity; }

    public void setCode(String code) { this.code = code; }

    public void setStatus(int status) { this.status = status; }

    public void setRewardId(Long rewardId) { this.rewardId = rewardId; }

    public void setDescription(String description) { this.description = description; }

    public void setEndTime(Long endTime) { this.endTime = endTime; }

    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }

    public void setClaimTime(Long claimTime) { this.claimTime = claimTime; }

    public void setStartTime(Long startTime) { this.startTime = startTime; }

    public void setTitle(String title) { this.title = title; }
}

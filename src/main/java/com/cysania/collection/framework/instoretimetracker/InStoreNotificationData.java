/*
 * Carries one in-store notification event to InStoreNotificationLogManagerImpl.handleEvent, which
 * copies its fields into a row for the notification log. The getters and setters do no checking,
 * so every value is stored exactly as it was set.
 */
package com.cysania.collection.framework.instoretimetracker;

/**
 * Class for fetching/ retrieving type for adding or querying notification data
 */

public class InStoreNotificationData {


    private String deviceId = null;
    private String employeeId = null;
    private int iriWeek = 0;
    /**
     * Has no initializer, so it starts at 0; handleEvent does not put it into the row it inserts.
     */
    private int iriDay;
    private String notificationType = null;
    /**
     * handleEvent calls contentEquals on this value, so it must be non-null; a null makes that
     * call fail and nothing is stored. When it is "SHOW", a -1 in the two interval fields is
     * stored as -1.
     */
    private String intervalAction = null;
    /**
     * Stored as notification_date; with no initializer it is 0 until set.
     */
    private long notificationDate;
    /**
     * With any action other than "SHOW", a -1 here is stored as SQL NULL. For example, action
     * "SHOW" with -1 writes -1, and any other action with -1 writes NULL.
     */
    private int intervalAccrued = 0;
    /**
     * Follows the same -1 to NULL rule as intervalAccrued.
     */
    private int intervalNotification = 0;

    /**
     * Starts at 0 and, like iriDay, is not part of the row handleEvent inserts.
     */
    private long timestamp;

    private IInStoreNotificationLogManager.NotificationType notificationTypeEnum = null;

    public int getIntervalAccrued() {
        return intervalAccrued;
    }

    public int getIntervalNotification() {
        return intervalNotification;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getIntervalAction() {
        return intervalAction;
    }

    public int getIriWeek() {
        return iriWeek;
    }

    public long getNotificationDate() {
        return notificationDate;
    }

    public int getIriDay() {
        return iriDay;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public long getTimestamp() {
        return timestamp;
    }


    public void setIntervalAccrued(int intervalAccrued) {
        this.intervalAccrued = intervalAccrued;
    }

    public void setIntervalNotification(int intervalNotification) {
        this.intervalNotification = intervalNotification;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setIntervalAction(String intervalAction) {
        this.intervalAction = intervalAction;
    }

    public void setIriWeek(int iriWeek) {
        this.iriWeek = iriWeek;
    }

    public void setNotificationDate(long notificationDate) {
        this.notificationDate = notificationDate;
    }

    public void setIriDay(int iriDay) {
        this.iriDay = iriDay;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

package app.task;

import java.util.ArrayList;

public class ShelfTaskSnapshot {

    public int total;
    public int progress;
    public String title;
    public int taskId;
    public String rewardText;
    public String footer;
    public String buttonText;
    public String category;
    public String description;
    public String iconUrl;
    public boolean completed;
    public ArrayList<DisplayConfig> rewards;
    public String actionUrl;
    public String statusText;

    // The store of the snapshot under the names the store screens use.
    public int storeNumber;
    public String storeName;
    public String address;
    public String street;
    public String address2;
    public String city;
    public String zip;
    public String zipCode;
    public String countryCode;
    public String outletType;
    public String shipDay;
    public String wdName;
    public String status;

    /**
     * Copies each reward through DisplayConfig's copy constructor, so the two reward lists are
     * independent. other.rewards must be non-null.
     */
    public ShelfTaskSnapshot(ShelfTaskSnapshot other) {
        this.taskId = other.taskId;
        this.title = other.title;
        this.category = other.category;
        this.description = other.description;
        this.iconUrl = other.iconUrl;
        this.actionUrl = other.actionUrl;
        this.buttonText = other.buttonText;
        this.statusText = other.statusText;
        this.footer = other.footer;
        this.progress = other.progress;
        this.total = other.total;
        this.rewardText = other.rewardText;
        this.completed = other.completed;
        this.storeNumber = other.storeNumber;
        this.storeName = other.storeName;
        this.address = other.address;
        this.street = other.street;
        this.address2 = other.address2;
        this.city = other.city;
        this.zip = other.zip;
        this.zipCode = other.zipCode;
        this.countryCode = other.countryCode;
        this.outletType = other.outletType;
        this.shipDay = other.shipDay;
        this.wdName = other.wdName;
        this.status = other.status;
        this.rewards = new ArrayList<DisplayConfig>();
        for (DisplayConfig slot : other.rewards)
            this.rewards.add(new DisplayConfig(slot));
    }

    /**
     * Leaves rewards null, which the copy constructor cannot accept as a source.
     */
    public ShelfTaskSnapshot() {

    }
}

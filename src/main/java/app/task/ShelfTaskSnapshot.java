package app.task;

import java.util.ArrayList;

public class ShelfTaskSnapshot {

    public int total;
    public int progress;
    public String rewardText;
    public String state;
    public boolean completed;
    public ArrayList<DisplayConfig> tasks;
    public String actionUrl;
    public String statusText;

    // The store of the snapshot under the names the store screens use.
    public int storeNumber;
    public String storeName;
    public String address;
    public String address2;
    public String city;
    public String zipCode;
    public String countryCode;
    public String outletType;
    public String shipDay;
    public String wdName;

    /**
     * Copies each task through DisplayConfig's copy constructor, so the two task lists are
     * independent. other.tasks must be non-null.
     */
    public ShelfTaskSnapshot(ShelfTaskSnapshot other) {
        this.actionUrl = other.actionUrl;
        this.state = other.state;
        this.statusText = other.statusText;
        this.progress = other.progress;
        this.total = other.total;
        this.rewardText = other.rewardText;
        this.completed = other.completed;
        this.storeNumber = other.storeNumber;
        this.storeName = other.storeName;
        this.address = other.address;
        this.address2 = other.address2;
        this.city = other.city;
        this.zipCode = other.zipCode;
        this.countryCode = other.countryCode;
        this.outletType = other.outletType;
        this.shipDay = other.shipDay;
        this.wdName = other.wdName;
        this.tasks = new ArrayList<DisplayConfig>();
        for (DisplayConfig slot : other.tasks)
            this.tasks.add(new DisplayConfig(slot));
    }

    /**
     * Leaves tasks null, which the copy constructor cannot accept as a source.
     */
    public ShelfTaskSnapshot() {

    }
}

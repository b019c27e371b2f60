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

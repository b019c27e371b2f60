/*
 * Plain holder of a titled list of DisplayConfig items with a count. count is set separately and
 * is not derived from the list size, and items and title stay null until they are set.
 */
package app.config;

import app.task.DisplayConfig;

import java.util.ArrayList;

public class ReportGroup {

    private int count;
    private String title;
    private ArrayList<DisplayConfig> items;

    public ArrayList<DisplayConfig> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public void setItems(ArrayList<DisplayConfig> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

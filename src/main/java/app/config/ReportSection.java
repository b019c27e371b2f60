/*
 * Describes a report section by id, title and row count. It always starts with exactly three fresh
 * RangeBox rows, whatever count is passed. rows is public, so callers can add to it or replace it,
 * and id has no getter here.
 */
package app.config;

import app.task.RangeBox;

import java.util.ArrayList;

public class ReportSection {

    private String title;
    private int id;
    private int rowCount;

    public ArrayList<RangeBox> rows;

    public ReportSection(int id, String title, int count) {
        this.id = id;
        this.title = title;
        this.rowCount = count;

        rows = new ArrayList<RangeBox>(3);

        rows.add(new RangeBox());
        rows.add(new RangeBox());
        rows.add(new RangeBox());
    }

    public int getRowCount() {
        return rowCount;
    }

    public ArrayList<RangeBox> getRows() {
        return rows;
    }

    public String getTitle() {
        return title;
    }
}

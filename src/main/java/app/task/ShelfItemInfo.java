/*
 * Plain holder for one list entry's kind, text, grouping, ranking and timestamp, written through
 * setters and read through getters. No field has an initializer, so ints and the long read 0 and
 * strings null until set, and position can be set but has no getter.
 */
package app.task;

public class ShelfItemInfo {

    private int position;
    private int kind;
    private String title;
    private String summary;
    private String subtitle;
    private int group;
    private int rank;
    private int score;
    private long timestamp;
    private int total;

    // Getters

    public int getKind() { return kind; }

    public String getTitle() { return title; }

    public String getSummary() { return summary; }

    public String getSubtitle() { return subtitle; }

    public int getGroup() { return group; }

    public int getRank() { return rank; }

    public int getScore() { return score; }

    /**
     * A long, unlike the other numeric fields, so values beyond the int range are kept.
     */
    public long getTimestamp() { return timestamp; }

    public int getTotal() { return total; }

    // Setters

    public void setPosition(int position) { this.position = position; }

    public void setKind(int kind) { this.kind = kind; }

    public void setTitle(String title) { this.title = title; }

    public void setSummary(String summary) { this.summary = summary; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public void setGroup(int group) { this.group = group; }

    public void setRank(int rank) { this.rank = rank; }

    public void setScore(int score) { this.score = score; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setTotal(int total) { this.total = total; }
}

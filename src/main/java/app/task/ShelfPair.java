/*
 * Two public strings, null until set, readable either directly or through the matching getter and
 * setter.
 */
package app.task;

public class ShelfPair {

    public String first = null;
    public String second = null;

    // Getters

    public String getSecond() { return second; }

    public String getFirst() { return first; }

    // Setters

    public void setSecond(String second) { this.second = second; }

    public void setFirst(String first) { this.first = first; }
}

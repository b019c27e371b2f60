/*
 * Mutable bag of int counters filled through setters; TaskDataSource.getEmployeeSettings returns
 * one of these.
 */
package app.task;

public class ShelfCounter {
    /**
     * All ten fields are 0 until a setter runs, and only rank and size can be read back. No setter
     * checks a range or relates start to end.
     */
    private int count,first,size,offset,limit,rank,depth,capacity, start,end;

    public int getRank() {
        return rank;
    }

    public int getSize() {
        return size;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }

}

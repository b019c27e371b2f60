/*
 * Extends the counters with an Integer-to-Integer map, held by reference and null until set, and a
 * group index that has a setter but no getter.
 */
package app.task;

import java.util.Map;

public class ShelfExtendedCounters extends ShelfCounters {

    private Map<Integer, Integer> lookupTable;
    private int groupIndex;

    public Map<Integer, Integer> getLookupTable() { return lookupTable; }
    public void setLookupTable(Map<Integer, Integer> value) { this.lookupTable = value; }

    public void setGroupIndex(int groupIndex) { this.groupIndex = groupIndex; }

} // end class ShelfExtendedCounters

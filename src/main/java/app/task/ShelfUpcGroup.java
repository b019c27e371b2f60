package app.task;

import com.cysania.collection.framework.task.UPCCollectionInfo;

import java.util.ArrayList;

/**
 * Group of UPC collection infos with a rank and a count.
 */
public class ShelfUpcGroup implements Comparable<ShelfUpcGroup> {
    public int rank;
    public int count;
    /**
     * Null until assigned. count is set by callers and is not derived from the size of this list.
     */
    public ArrayList<UPCCollectionInfo> upcCollectionInfos;

    @Override
    public int compareTo(ShelfUpcGroup that) {
        return Integer.compare(this.rank, that.rank);

    }
} // end class ShelfUpcGroup

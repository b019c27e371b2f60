package app.task;

import com.cysania.collection.framework.task.UPCCollectionInfo;

import java.util.ArrayList;

/**
 * Summary entry with a rank, a count, flags and its UPC collection infos.
 */
public class SummaryResult implements Comparable<SummaryResult> {
    public int rank;
    public int count;
    public boolean selected;
    /**
     * Null until assigned, because nothing here creates the list. dirty starts false, and the
     * other fields start at 0 or false.
     */
    public ArrayList<UPCCollectionInfo> upcCollectionInfos;
    public boolean dirty = false;
    /** Whether the alternate (perimeter) location counts as this summary's own. */
    public boolean includeAlternate;
    /** The UPCs the summary holds (the collected ones of upcCollectionInfos). */
    public ArrayList<UPCCollectionInfo> items;
    /** Display location of the summary. */
    public int locationCode;

    @Override
    public int compareTo(SummaryResult that) {
        return Integer.compare(this.rank, that.rank);

    }
} // end class  SummaryResult

/*
 * Holds process-wide static state shared by shelf task code; every field is public and static, so
 * any class can read or change it.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;

public class ShelfConstants {

    /**
     * Kept in ascending order; final fixes only the array reference, so any code can still
     * overwrite its elements.
     */
    public static final int[] supportedCodes={200,1100,2000,2400,3000,5000
            ,5100,6000,7000,10100,10210,11150,11160,11210,11900,12000,12250,14000,14800,14825,15000,15480
            ,15490,15500,15990,15995,16000,16500,16900,16910,19900,20000,21000,22000,22690,22700
            ,30000,30100,30400,30500};

    public static List<String> pendingItems=new ArrayList<String>();

    /**
     * Starts at -1 until first assigned.
     */
    public static long lastSyncTime=-1L;

    /** Columns of the shelf task's collection table IC00<task>, as CollectionProvider created it. */
    public static ArrayList<String> collectionColumns=new ArrayList<String>();
}

package app.task;

import java.util.HashMap;

/**
 * Shelf variable lookup entry.
 */
public class ShelfLookupEntry
{

    public int index = -1;
    // In-memory cache of entries by id
    public static HashMap<Integer, ShelfLookupEntry> cacheById;

    public String name = null;
    public String code = null;
    public String description = null;

    public int sortOrder = -1;

    public int parentId = -1;
    public int level = -1;

    //// -------- Cache getters -------------------------------------------------------------------------------------------------------
    public static HashMap<Integer, ShelfLookupEntry> getCacheById() {
        // The public field starts null, so code that reads cacheById directly can see null. This
        // getter creates the map on first use, and all entries share it.
        if (cacheById == null) cacheById = new HashMap<Integer, ShelfLookupEntry>();
        return cacheById;
    }

}// End class ShelfLookupEntry

package app.task;

import android.content.Context;

import com.cysania.collection.framework.task.TaskCollectionState;
import com.cysania.collection.framework.task.TaskFactory;

import java.util.ArrayList;

/**
 * Singleton cache of the question tiles built by TaskFactory.
 *
 * <p>Holds the base task items, the fixed tiles and the combined list of all tiles.</p>
 */
public class ShelfTileRegistry {

    private static volatile ShelfTileRegistry instance;

    private Context      context;


    private TaskCollectionState headerTile = null;
    private TaskCollectionState footerTile = null;
    private TaskCollectionState summaryTile = null;
    private TaskCollectionState detailTile = null;
    private TaskCollectionState noteTile   = null;
    private TaskCollectionState actionTile   = null;
    private TaskCollectionState hintTile   = null;
    private TaskCollectionState closingTile   = null;
    private TaskCollectionState primaryTile   = null;


    private ArrayList<TaskCollectionState> allTiles = null;

    /** Base task items. */
    private ArrayList<TaskCollectionState> baseTiles = null;

    private int maxColumns     = -1;
    private int shelfId = -1;

    //// Public ====================================================================================
    public TaskCollectionState getFooterTile()   { return footerTile;  }
    public TaskCollectionState getPrimaryTile()   { return primaryTile;  }
    public TaskCollectionState getHeaderTile()   { return headerTile;  }
    public TaskCollectionState getDetailTile()   { return detailTile;   }
    public TaskCollectionState getNoteTile()   { return noteTile;   }
    public ArrayList<TaskCollectionState> getAllTiles()   { return allTiles;   }
    public TaskCollectionState getActionTile()   { return actionTile;   }
    public TaskCollectionState getHintTile()   { return hintTile;   }
    public TaskCollectionState getSummaryTile() { return summaryTile;   }
    public TaskCollectionState getClosingTile() { return closingTile;   }


    /**
     * Builds all question tiles and collects them into the list of all tiles;
     * the first entry becomes the primary tile.
     */
    public void loadTiles(int baseLogicalVariableIndex, int maxColumns) {
        // Until this runs, every getter returns null and allTiles is null. Each call builds new
        // tile objects and a new list, so references taken earlier keep the old tiles.
        baseTiles = TaskFactory.buildTaskItems(context, baseLogicalVariableIndex, maxColumns);
        headerTile = TaskFactory.createQuestion8(context);
        footerTile = TaskFactory.createYesNoVariable(context);
        detailTile = TaskFactory.createQuestion17(context);
        summaryTile = TaskFactory.createQuestion9(context);
        noteTile = TaskFactory.createQuestion14(context);
        actionTile = TaskFactory.createQuestion13(context);
        hintTile = TaskFactory.createQuestion16(context);
        closingTile = TaskFactory.createQuestion10(context);

        // Create the mutable list
        allTiles = new ArrayList<TaskCollectionState>();

        // Add base tiles
        for (TaskCollectionState tile : this.baseTiles) {
            // A null list from buildTaskItems would throw here. Base tiles come first, so if
            // baseTiles is empty, headerTile becomes the first entry and therefore primaryTile.
            allTiles.add(tile);
        }

        // Add the fixed tiles (the footer tile is not included)
        allTiles.add(headerTile);
        // The fixed tiles follow in the order header, detail, summary, note, action, hint,
        // closing. With 3 base tiles, headerTile lands at index 3 and closingTile at index 9.
        allTiles.add(detailTile);
        allTiles.add(summaryTile);
        allTiles.add(noteTile);
        allTiles.add(actionTile);
        allTiles.add(hintTile);
        allTiles.add(closingTile);

        // Set primary tile
        primaryTile = allTiles.get(0);

        // These are written only after every tile is built, so an earlier throw leaves their
        // previous values. shelfId takes the base index passed in.
        this.maxColumns     = maxColumns;
        this.shelfId = baseLogicalVariableIndex;
    }

    private ShelfTileRegistry(Context context) {
        // Holds the application context, so the singleton does not keep a shorter-lived Context
        // such as an Activity alive.
        this.context = context.getApplicationContext();
    }

    /** Returns the singleton instance. */
    public static ShelfTileRegistry getInstance(Context context) {
        // Only the call that creates the instance uses its context. Later calls ignore their
        // argument.
        if (instance == null) {
            synchronized (ShelfTileRegistry.class) {
                if (instance == null) {
                    instance = new ShelfTileRegistry(context);
                }
            }
        }
        return instance;
    }



} // end class ShelfTileRegistry

package app.task;

import app.device.StorageManager;

/**
 * Paths of the collection database and of the files the sync builds it from.
 */
public class CollectionDb {

    /** The collection database, copied from the collectionTemp_db asset on install. */
    public static String collectionDbPath = StorageManager.getInstance().getSyncedDir() + "collection_db";

    public static String databasePath = collectionDbPath;

    /** The UTF-16 template the sync copies an UTF-8 collection database into (asset sample_utf16). */
    public static String collectionTempDbPath = StorageManager.getInstance().getTempDbDir() + "TempDB";

    public static String collectionTempJournalPath = collectionTempDbPath + "-journal";

    /** Where the sync keeps the replaced collection database. */
    public static String collectionDbTempDir = StorageManager.getInstance().getSyncedDir() + "collectionDbTemp";

    /** Brings the collection tables up to the columns the app writes. */
    public static void renameAttributeColumn() {
        SchemaMigration.addTimesheetColumns();
    }
}

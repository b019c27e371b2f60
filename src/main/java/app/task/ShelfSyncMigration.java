package app.task;

import app.db.DatabaseManager;

/**
 * Database migration for exclusion columns on device_sync_status.
 */
public class ShelfSyncMigration {

    /**
     * Adds the three exclusion columns to device_sync_status if the table exists
     * and the columns are missing.
     *
     * @return whether the device_sync_status table exists
     */
    public static boolean migrateExclusionColumns() {
        DatabaseManager db = DatabaseManager.getInstance();
        // When the table is missing, nothing is altered and false is returned.
        boolean tableExists = DatabaseManager.tableExists(db.getCollectionDb(), "device_sync_status");
        if (tableExists) {
            // If one ALTER fails, the remaining checks in this call are skipped.
            try {
                // Each column is checked on its own, so a run that added only some columns is
                // completed on the next call.
                if (!DatabaseManager.columnExists(db.getCollectionDb(), "device_sync_status", "exclusion_load_time")) {
                    db.getCollectionDb().execSQL("ALTER TABLE device_sync_status ADD exclusion_load_time long");
                }

                if (!DatabaseManager.columnExists(db.getCollectionDb(), "device_sync_status", "exclusion_file_timestamp")) {
                    db.getCollectionDb().execSQL("ALTER TABLE device_sync_status ADD exclusion_file_timestamp long");
                }

                if (!DatabaseManager.columnExists(db.getCollectionDb(), "device_sync_status", "exclusion_message")) {
                    db.getCollectionDb().execSQL("ALTER TABLE device_sync_status ADD exclusion_message varchar(30)");
                }
            } catch (Exception e) {
                // migration errors are ignored
            }
        }
        // True only means the table exists. It stays true even when an ALTER failed, because the
        // errors are swallowed above.
        return tableExists;
    }
} // end class ShelfSyncMigration

/*
 * Adds sequence_number, group_id, group_loop_id and group_sub_loop_id to new_item_images in the
 * collection database, only when the table exists and only for columns it lacks, so repeated runs
 * leave the schema as it is. Unlike the log table upgrade, no task_type column is added here.
 */
package app.task;

import app.db.DatabaseManager;

public class ShelfImagesUpgrade {

    public static boolean upgrade() {

        boolean tableExists = false;
        DatabaseManager dbMan = DatabaseManager.getInstance();
        tableExists = DatabaseManager.tableExists(dbMan.getCollectionDb(), "new_item_images");

        try {
            if (tableExists) {
                if (!DatabaseManager.columnExists(dbMan.getCollectionDb(), "new_item_images", "sequence_number")) {
                    dbMan.getCollectionDb().execSQL("ALTER TABLE new_item_images ADD sequence_number INTEGER");
                }
                if (!DatabaseManager.columnExists(dbMan.getCollectionDb(), "new_item_images", "group_id")) {
                    dbMan.getCollectionDb().execSQL("ALTER TABLE new_item_images ADD group_id INTEGER");
                }
                if (!DatabaseManager.columnExists(dbMan.getCollectionDb(), "new_item_images", "group_loop_id")) {
                    dbMan.getCollectionDb().execSQL("ALTER TABLE new_item_images ADD group_loop_id INTEGER");
                }
                if (!DatabaseManager.columnExists(dbMan.getCollectionDb(), "new_item_images", "group_sub_loop_id")) {
                    dbMan.getCollectionDb().execSQL("ALTER TABLE new_item_images ADD group_sub_loop_id INTEGER");
                }
            }
        } catch (Exception caughtException) {

        }
        // Reports only whether the table existed; an ALTER that threw is swallowed, so later
        // columns may still be missing while this returns true.
        return tableExists;
    }
}

/*
 * Adds the columns task_type, sequence_number, group_id, group_loop_id and group_sub_loop_id to
 * new_item_images_log in the collection database. Each column is added only when it is missing, so
 * running this again changes nothing, and nothing is created when the table is absent.
 */
package app.task;

import app.db.DatabaseManager;

public class ShelfImagesLogUpgrade {

    public static boolean upgrade() {

        boolean tableExists = false;
        DatabaseManager dbMan = DatabaseManager.getInstance();
        // The return value is this existence check alone, so true does not mean that every column
        // was added.
        tableExists = DatabaseManager.tableExists(dbMan.getCollectionDb(), "new_item_images_log");

        try {
            if (tableExists) {
                if (!DatabaseManager.columnExists(dbMan.getCollectionDb(), "new_item_images_log", "task_type")) {
                    // A failure in any ALTER is swallowed by the empty catch below and skips the
                    // remaining columns, while the ones already added stay in the table.
                    dbMan.getCollectionDb().execSQL("ALTER TABLE new_item_images_log ADD task_type VARCHAR( 50 )");
                }
                if (!DatabaseManager.columnExists(dbMan.getCollectionDb(), "new_item_images_log", "sequence_number")) {
                    dbMan.getCollectionDb().execSQL("ALTER TABLE new_item_images_log ADD sequence_number INTEGER");
                }
                if (!DatabaseManager.columnExists(dbMan.getCollectionDb(), "new_item_images_log", "group_id")) {
                    dbMan.getCollectionDb().execSQL("ALTER TABLE new_item_images_log ADD group_id INTEGER");
                }
                if (!DatabaseManager.columnExists(dbMan.getCollectionDb(), "new_item_images_log", "group_loop_id")) {
                    dbMan.getCollectionDb().execSQL("ALTER TABLE new_item_images_log ADD group_loop_id INTEGER");
                }
                if (!DatabaseManager.columnExists(dbMan.getCollectionDb(), "new_item_images_log", "group_sub_loop_id")) {
                    dbMan.getCollectionDb().execSQL("ALTER TABLE new_item_images_log ADD group_sub_loop_id INTEGER");
                }
            }
        } catch (Exception caughtException) {

        }
        return tableExists;

    }
}

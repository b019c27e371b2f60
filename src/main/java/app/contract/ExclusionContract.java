package app.contract;

import app.device.StorageManager;

/**
 * Location of the exclusion database (table exclusion_list) that the sync moves into place, and
 * of the copy the current file is moved to while a new one is checked.
 */
public class ExclusionContract {

	public static final String EXCLUSION_DB_PATH = StorageManager.getInstance().getSyncedDir() + "exclusion.db";

	public static final String exclusionDbPath = EXCLUSION_DB_PATH;

	public static final String exclusionTempDbPath = StorageManager.getInstance().getTempDbDir() + "exclusion.db";
}

package app.contract;

import app.device.StorageManager;

/**
 * Location of the dictionary (UPC) database: UPCDATA and BRAND, filled from the server's
 * dictionary downloads.
 */
public class DictionaryContract {

	public static final String DICTIONARY_DB_PATH = StorageManager.getInstance().getSyncedDir() + "UPC_DATA";

	public static final String dictDbPath = DICTIONARY_DB_PATH;

	public static final String databasePath = DICTIONARY_DB_PATH;
}

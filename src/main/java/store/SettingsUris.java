/*
 * Content URIs of the settings provider, one per settings table, each built from the shared BASE
 * and a path segment.
 */
package store;

import android.net.Uri;

/**
 * Content URIs of SettingsProvider (manifest authority
 * com.cysania.collection.framework.settings.SettingsProvider).
 */
public final class SettingsUris
{
	private static final String BASE = "content://com.cysania.collection.framework.settings.SettingsProvider/";

	public static final Uri SCANNER_SETTINGS = Uri.parse(BASE + "ScannerSettings");
	public static final Uri MASTER_DATA_SETTINGS = Uri.parse(BASE + "MasterDataSettings");
	public static final Uri KEY_VALUE_SETTINGS = Uri.parse(BASE + "KeyValueTableSettings");
	public static final Uri PROCESSED_TIME_INFO = Uri.parse(BASE + "ProcessedTimeInfoSettings");

	/**
	 * Private constructor, as the class only holds constants.
	 */
	private SettingsUris()
	{
	}
}

/*
 * Builds every content URI of the log provider from one authority string: each URI is the content
 * scheme, the authority and one path segment, so queries and deletes reach the provider through
 * these constants.
 */
package provider;

import android.net.Uri;

/**
 * Content URIs of LogProvider (manifest authority com.cysania.collection.framework.log.LogProvider).
 */
public final class LogContract
{
	public static final String AUTHORITY = "com.cysania.collection.framework.log.LogProvider";

	/**
	 * All URIs below are BASE plus a path, so changing AUTHORITY moves every one of them.
	 */
	private static final String BASE = "content://" + AUTHORITY + "/";

	public static final Uri CONTENT_URI = Uri.parse(BASE + "logs");
	/**
	 * Same Uri object as CONTENT_URI, not a second path.
	 */
	public static final Uri logUri = CONTENT_URI;
	public static final Uri SYNC_LOGS_URI = Uri.parse(BASE + "syncLogsInLogsTable");
	public static final Uri APP_LOGS_URI = Uri.parse(BASE + "appLogsInLogsTable");
	public static final Uri USER_LOGS_URI = Uri.parse(BASE + "userLogsInLogsTable");
	public static final Uri SYNC_APP_LOGS_URI = Uri.parse(BASE + "syncAppLogsInLogsTable");
	public static final Uri SYNC_USER_LOGS_URI = Uri.parse(BASE + "syncUserLogsInLogsTable");
	public static final Uri APP_USER_LOGS_URI = Uri.parse(BASE + "appUserLogsInLogsTable");
	public static final Uri ALL_LOGS_URI = Uri.parse(BASE + "logsInLogsTable");
	public static final Uri legacyLogUri = Uri.parse(BASE + "logsInLegacyTables");
	public static final Uri legacyTableUri = Uri.parse(BASE + "dropLogsInLegacyTables");

	/**
	 * Private constructor, as the class only holds constants.
	 */
	private LogContract()
	{
	}
}

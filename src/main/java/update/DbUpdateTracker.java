/*
 * Keeps one app-wide instance that stores a database's last-change time as a long setting.
 */
package update;

import android.content.Context;

import com.cysania.collection.framework.settings.SettingsManager;

/**
 * Records, per database (UPC_DATA, TaskSetup, exclusion, collection_db), the time of its last change.
 */
public class DbUpdateTracker
{
	private static DbUpdateTracker instance;

	private final Context context;

	private DbUpdateTracker(Context context)
	{
		// The application context is kept, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized DbUpdateTracker getInstance(Context context)
	{
		// Only the first call's context is used; later contexts are ignored.
		if (instance == null)
			instance = new DbUpdateTracker(context);
		return instance;
	}

	public void updateTimestamp(String dbName, long timestamp)
	{
		// The key is the database name plus "_lastUpdateTime", so "TaskSetup" is stored under
		// "TaskSetup_lastUpdateTime".
		SettingsManager.getInstance().putLongSetting(context, dbName + "_lastUpdateTime", timestamp);
	}
}

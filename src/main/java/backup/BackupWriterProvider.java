package backup;

import android.content.Context;

/**
 * Hands the sync thread its database backup writer.
 */
public final class BackupWriterProvider
{
	private static DataBackupWriter writer;

	private BackupWriterProvider()
	{
	}

	public static synchronized DataBackupWriter get(Context context)
	{
		if (writer == null)
			writer = new DataBackupWriter();
		return writer;
	}
}

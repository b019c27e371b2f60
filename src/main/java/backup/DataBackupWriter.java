package backup;

import android.util.Log;

import app.device.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the backup of a synced database: Synced/&lt;dbName&gt; zipped to Backup/&lt;dbName&gt;_&lt;time&gt;.zip,
 * the names RestoreManager reads back.
 */
public class DataBackupWriter
{
	private static final String TAG = "DataBackupWriter";

	/**
	 * @return the backup file, or null when the database is missing or the zip fails
	 */
	public File createBackup(String dbName, long backupTime)
	{
		File source = new File(StorageManager.getInstance().getSyncedDir() + dbName);
		File target = new File(StorageManager.getInstance().getBackupDir() + dbName + "_" + backupTime + ".zip");
		if (!source.isFile())
		{
			Log.e(TAG, "No database to back up: " + source);
			return null;
		}
		try (InputStream in = new FileInputStream(source);
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target)))
		{
			out.putNextEntry(new ZipEntry(dbName));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			out.closeEntry();
		} catch (Exception e)
		{
			Log.e(TAG, "Backup of " + dbName + " failed", e);
			target.delete();
			return null;
		}
		return target;
	}
}

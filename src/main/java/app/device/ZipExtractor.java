/*
 * unzip walks the entries in order, rejects any whose canonical path leaves the target folder,
 * creates folders and copies file bodies, and returns ready. extract returns the same result;
 * extractTo drops it.
 */
package app.device;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, keeping the folders of its entries. ready holds whether the
 * last extraction went through.
 */
public class ZipExtractor {

	private boolean ready = false;

	public void setReady(boolean ready) {
		this.ready = ready;
	}


	public boolean unzip(String zipFile, String targetDir) {
		// Cleared first, so a failure part way returns false even after an earlier success or
		// setReady(true).
		ready = false;
		ZipInputStream zipStream = null;
		try {
			zipStream = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zipStream.getNextEntry()) != null) {
				File target = new File(targetDir, entry.getName());
				// Canonical paths resolve "..", so entry "../x" under "/t" becomes "/x" and ends
				// the run; entries already written stay on disk.
				String basePath = new File(targetDir).getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
					throw new IOException("Entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Creates the parent folders of entries that come before their own folder entry.
				target.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int count;
					// This read returns -1 at the end of the current entry, not of the archive.
					while ((count = zipStream.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			}
			ready = true;
		} catch (IOException e) {
			Log.e("ZipExtractor", "Unzip of " + zipFile + " failed: " + e.getMessage());
		} finally {
			close(zipStream);
		}
		return ready;
	}

	public boolean extract(String zipFile, String targetDir) {
		return unzip(zipFile, targetDir);
	}

	public void extractTo(String zipFile, String targetDir) {
		unzip(zipFile, targetDir);
	}

	private static void close(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}

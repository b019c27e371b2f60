/*
 * zip streams the source into one entry in 8 KB chunks. Nested finally blocks close the input,
 * then the archive, even when a copy fails, and any IOException reaches the caller.
 */
package app.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs one file into a zip file, as a single entry named after the file.
 */
public class ZipArchiver {

	public void zip(String sourceFile, String zipFile) throws IOException {
		File source = new File(sourceFile);
		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			// getName drops the folders, so a source "/data/a.db" is stored as entry "a.db".
			zipStream.putNextEntry(new ZipEntry(source.getName()));
			InputStream in = new FileInputStream(source);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					zipStream.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			zipStream.closeEntry();
		} finally {
			zipStream.close();
		}
	}
}

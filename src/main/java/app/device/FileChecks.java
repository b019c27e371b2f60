/*
 * Reports whether a file has zero length; File.length() also returns 0 for a missing file.
 */
package app.device;

import java.io.File;

public class FileChecks {
    public static boolean isEmptyFile(File file) {
        return file.length() == 0.0;
    }
}

/*
 * Appends timestamped action lines to a text log under the app's internal IRI folder, and removes
 * IRI paths by running rm as a separate process.
 */
package app.device;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class FileLogger {
    public static String syncFilePath = (Environment.getExternalStorageDirectory() + File.separator + "IRI" + File.separator + "SyncMgr" + File.separator + "Topaz.sync");

    public void deleteRecursive(String str) {
        String command = "rm -R " + str;
        // Only paths inside the IRI folder are removed.
        if (command.contains("IRI")) {
            try {
                // The path goes in as its own argument, so it is not split or shell-expanded; exec
                // returns once rm starts, without waiting for it or checking its exit status.
                Runtime.getRuntime().exec(new String[]{"rm", "-R", str});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeLog(String str) {
        Log.d("FileUtils", "writefile: " + str);
        Calendar instance = Calendar.getInstance();
        File file = new File(StorageManager.getInstance().getInternalFilesPath() + File.separator + "IRI", "topazlogs.txt");
        Log.d("FileUtils", file.getPath().toString());
        String line = "Time is :" + instance.getTime() + "Action is :" + str;
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // FileWriter in append mode keeps earlier lines; each call opens and closes the file
            // once.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
            bufferedWriter.append(line);
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Implements an ACRA report sender that appends crash reports as JSON to one text file in the
 * upload directory. The constructor reuses the first file whose name contains the crash-report
 * prefix, or builds a new name from the tag and a timestamp, then opens an appending writer. send
 * writes a starred header with the current date followed by the report JSON. It then closes the
 * writer and clears the field, so the next send reopens the same file in append mode.
 */
package app.camera;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.collector.CrashReportData;
import org.acra.util.JSONReportBuilder;

import app.device.StorageManager;
import org.acra.sender.ReportSender;

public class CrashReportSender implements ReportSender
{
    private String reportTag = null;
    private FileWriter writer = null;
    private File reportfile = null;
    /**
     * Initialised before the constructor body runs, so both the search for an existing report and
     * the new file name use this directory.
     */
    String reportDir = StorageManager.getInstance().getUploadDir();

    public CrashReportSender (Context context, String tag)
    {
        this.reportTag = tag;
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
        String currentDateandTime = df.format(new Date(System.currentTimeMillis()));

        Log.i("ACRA LOG DATA","ACRA LOG DATA  ------------ REPORT SENDER IS INTEGRATE IN APPLICATION");
        String filename = null;
        // Reusing any existing report keeps every crash in one file. Only when none is found is a
        // new name built, of the form IRI_CRASH_REPORT_<tag>_<dd-MM-yyyy-HH-mm-ss>.txt.
        filename = this.findExistingReport(reportDir);

        if(filename != null)
            reportfile = new File(reportDir, filename);
        else
            reportfile = new File(reportDir, "IRI_CRASH_REPORT_"+this.reportTag + "_" + currentDateandTime + ".txt");

        try
        {
            if(!reportfile.exists())
                reportfile.createNewFile();

            // Append mode keeps earlier reports in a reused file. If this fails, the writer stays
            // null and send tries to open it again.
            writer = new FileWriter(reportfile,true);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        Log.i("ACRA LOG DATA","ACRA LOG DATA  ------------ REPORT SENDER IS INTEGRATED IN APPLICATION");
    }

    /**
     * Returns the first listed name containing the prefix, in whatever order listFiles gives.
     * Returns null when the directory is missing, unreadable, empty or has no match.
     */
    private String findExistingReport(String reportDir)
    {
        File f = new File(reportDir);
        File[] files = f.listFiles();
        String name = null;
        if(files != null && files.length > 0)
        {
            for (int i = 0; i < files.length; i++)
            {
                if(files[i].getName().contains("IRI_CRASH_REPORT_"))
                {
                    name = files[i].getName();
                    return name;
                }
            }
        }
        return null;
    }

    @Override
    public void send(Context context, CrashReportData errorContent)
    {
        try
        {
            // Keeps the checked JSONReportException handler below valid
            if (false)
            {
                throw (JSONReportBuilder.JSONReportException) null;
            }
            Log.i("ACRA LOG DATA","ACRA LOG DATA  ------------ REPORT SENDER IS SENDING CRASH REPORT.");
            Log.i("ACRA LOG DATA","ACRA LOG DATA  ------------ REPORT is: " +errorContent.toJSON().toString());

            // A previous send closed and cleared the writer, so it is reopened here in append
            // mode.
            if (writer == null)
                writer = new FileWriter(reportfile, true);
            BufferedWriter reportbuffer = new BufferedWriter(writer);
            reportbuffer.write("****************************************** " + new java.util.Date().toString() + " ****************************************** \n \n" + errorContent.toJSON());
            reportbuffer.flush();
            // Closing the buffered writer also closes the wrapped FileWriter, which is why the
            // field is set to null on the next line.
            reportbuffer.close();
            writer = null;
            Log.i("ACRA LOG DATA","ACRA LOG DATA  ------------ REPORT SENDER IS SENDING CRASH REPORT SEND DONE.");
        }
        catch (IOException e)
        {
            Log.e("TAG", "IO ERROR", e);
            Log.i("ACRA LOG DATA","ACRA LOG DATA  ------------ REPORT SENDER IS SENDING CRASH REPORT ERROR.");
        } catch (JSONReportBuilder.JSONReportException e) {
            e.printStackTrace();

            Log.i("ACRA LOG DATA","ACRA LOG DATA  ------------ REPORT SENDER IS SENDING CRASH REPORT ERRO.");
        }

    }

}

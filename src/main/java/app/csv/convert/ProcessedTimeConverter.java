/*
 * Loads processed-time CSV files into the Approved_Time_Info table and takes each row's employee
 * id from the file name, not from the row. At class load a single instance is registered under
 * ServerUrls.taskSetupUrl. dropTables creates the table when it is absent. prepareDatabase clears
 * the rows of the last collector, or every row when no collector is recorded. onFileStarted must
 * run for a file before buildStatement handles that file's rows, because it sets employeeId, which
 * each INSERT writes to Emp_ID. Header rows are recognised by their first field and yield no
 * statement.
 */
package app.csv.convert;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.csvexport.ListenerRegistry;
import app.csvexport.ServerUrls;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.utils.LogUtil;

public class ProcessedTimeConverter extends BaseCsvToSqliteConverter {

    /**
     * Set by onFileStarted and kept until the next file starts. It is written into Emp_ID in place
     * of values[1]. While it is still null, quoteText stores the text 'null'.
     */
    private String employeeId = null;

    static {
        ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new ProcessedTimeConverter());
    }

    // Empty; calling it loads the class and runs the static registration.
    public static void ensureLoaded() {}

    @Override
    public boolean createTables(Context context, SQLiteDatabase db) {
        return false;
    }

    @Override
    public String getFilePrefix() {
        return "Processed_Time_";
    }

    @Override
    public String getDataDirectory() {
        return ServerUrls.taskSetupUrl;
    }

    @Override
    public boolean dropTables(Context context, SQLiteDatabase db) {
        try {
            // Creates the table only when it is missing and returns true. Existing rows are kept,
            // and it has no key, so repeated loads can add duplicate rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS Approved_Time_Info (" +
                "IRI_Week integer( 16 ), " + "Emp_ID TEXT( 16 ), " +
                "Store_Number integer, " +
                "Task_Number integer, " +
                "Device_ID TEXT( 32 ), " +
                "Collection_Date TEXT (16), " +
                "TIME real ," +
                "Code TEXT (10) ," +
                "Flag TEXT( 10 ) )");
            return true;
        } catch (SQLException e) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion",
                "Error while creating the Approved_Time_Info table", ILogManager.LogCategory.WARNING);
            Log.e("ProcessedTimeCSVToSQLiteConverter",
                "Error in creating table");
            return false;
        }
    }

    @Override
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        try {
            // delete the last collector's rows, or all rows if none is known
            String lastEmpID = SettingsManager.getInstance().getStringSetting(context,
                "lastCollectorId");
            // The collector id is passed as a bound argument rather than spliced into the SQL.
            // When the setting is absent, every row is deleted. Any SQLException is logged and not
            // rethrown.
            if (lastEmpID != null) {
                db.execSQL("DELETE FROM Approved_Time_Info WHERE Emp_ID = ?", new Object[]{lastEmpID});
            } else {
                db.execSQL("DELETE FROM Approved_Time_Info");
            }
        } catch (SQLException e) {
            String message = "Error while dropping the Approved_Time_Info table : "
                + e.getMessage();
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion",
                message, ILogManager.LogCategory.WARNING);
            Log.e("ProcessedTimeCSVToSQLiteConverter", "Error in dropping table");
        }
    }

    @Override
    public StringBuilder buildStatement(Context context, String[] fields, boolean firstRecord,
                                        StringBuilder query) {
        // The header is recognised by "IRI_" appearing anywhere in the first field. Returning null
        // tells the caller there is no statement for this row.
        if (fields[0].contains("IRI_")) { // if header row, return early.
            return null;
        }
        return buildProcessedTimeInsertQuery(context, fields, firstRecord, query);
    }

    @Override
    public void onFileStarted(String file) {
        // Takes the third underscore-separated part of the name and cuts it at its first dot. For
        // "Processed_Time_48213.csv", the split on "_" gives ["Processed", "Time", "48213.csv"],
        // and the split on "." gives "48213". A name with fewer than two underscores throws
        // ArrayIndexOutOfBoundsException.
        employeeId = file.split("_")[2].split("\\.")[0];
        Log.d("ProcessedTimeCSVToSQLiteConverter", "@@@ emp from file name = " + employeeId);
    }

    /**
     * Builds the query to insert a processed time row into the Approved_Time_Info table.
     *
     * @param context A reference to application context.
     * @return completed query object for inserting into db
     */
    private StringBuilder buildProcessedTimeInsertQuery(Context context, String[] values,
                                                        boolean firstRecord, StringBuilder query) {
        // Reads values[0] and values[2] to values[7], so a row needs at least eight fields. TIME
        // receives quoted text, and SQLite's REAL affinity converts it when it reads as a number.
        query.append("INSERT INTO Approved_Time_Info ")
            .append("(IRI_Week,Emp_ID,Store_Number,Task_Number,Device_ID,Collection_Date,TIME,Code,Flag) ")
            .append("Values (").append(quoteNumber(values[0]) + ",")
            .append(quoteText(employeeId) + ",")
            .append(quoteNumber(values[2]) + ",")
            .append(quoteNumber(values[3]) + ",")
            .append(quoteText(values[4]) + ",")
            .append(quoteText(values[5]) + ",")
            .append(quoteText(values[6]) + ",")
            .append(quoteText(values[7]) + ",");
        if (values.length > 8) { // rows without a ninth column get an empty Flag
            query.append(quoteText(values[8]));
        } else {
            query.append("''");
        }
        query.append(")");
        Log.d("ProcessedTimeCSVToSQLiteConverter", query.toString());

        return query;
    }

    private String quoteText(String value) {
        // Unlike quoteNumber, a null here becomes the four-letter text 'null' in quotes, not SQL
        // NULL.
        return "'" + (value == null ? "null" : escapeQuotes(value)) + "'";
    }

    private String quoteNumber(String value) {
        // A null becomes bare null, so the column stores SQL NULL. Any other value is quoted the
        // same way as by quoteText, so "17" gives '17'.
        return value == null ? "null" : quoteText(value);
    }
}

/*
 * Fills the STORE table, keyed by Store_Number, from store CSV rows. Loading the class registers
 * one instance under ServerUrls.taskSetupUrl. dropTables creates the table when it is missing, and
 * createTables tries to add a Same_Chain column. prepareDatabase deletes every store only when no
 * UPC sync has been recorded or Same_Chain is missing, and only when TaskManager reports no
 * dictionary mismatch. For each row, buildStatement first deletes any store with the same number
 * and then builds an INSERT. When a UPC sync time is recorded, that INSERT takes an INSERT ...
 * SELECT ... WHERE NOT EXISTS form. The BFD column holds a normalised day-of-week code taken from
 * the row.
 */
package app.csv.convert;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.csvexport.ListenerRegistry;
import app.csvexport.ServerUrls;
import app.db.DatabaseManager;
import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.utils.LogUtil;

/**
 * Converts store CSV rows to corresponding rows in STORE table
 * Adding 'Same_Chain' column, may not replace data if the column exists
 */

public class StoreFileConverter extends BaseCsvToSqliteConverter {

    static {
        ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new StoreFileConverter());
    }

    /**
     * The canonical BFD values. getDayOfWeek returns one of these exactly as written here, or
     * "NA".
     */
    private final String[] dayNames = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    // Empty; calling it loads the class and runs the static registration.
    public static void ensureLoaded() {}

    @Override
    public String getFilePrefix() {
        return "store";
    }

    @Override
    public String getDataDirectory() {
        return ServerUrls.taskSetupUrl;
    }

    @Override
    public boolean createTables(Context context, SQLiteDatabase db) {
        try {
            // The ALTER has no column type. It fails when STORE already has Same_Chain, for
            // example when dropTables created the table with that column; the failure is caught,
            // logged as a WARNING and reported as false.
            db.execSQL("ALTER TABLE " + "STORE" + " ADD " + "Same_Chain");
            return true;
        } catch (Exception e) {
            String message = "Error while altering the" +
                    "STORE" + " table : " + e.getMessage();
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", message,
                    ILogManager.LogCategory.WARNING);
            Log.e("CSVToSqliteConverter", "Error in creating table");
            return false;
        }

    }

    @Override
    public boolean dropTables(Context context, SQLiteDatabase db) {
        try {
            // Store_Number is the primary key, so an INSERT of a store number that already exists
            // fails. buildStatement deletes such a row before building the insert.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "STORE" + " ( " +
                    "Store_Number" + " INTEGER, " +
                    "Retailer_Name" + " TEXT(64), " +
                    "Address1" + " TEXT(50), " +
                    "Address2" + " TEXT(50), " +
                    "City" + " TEXT(30), " +
                    "State" + " TEXT(30), " +
                    "Zip" + " TEXT(5), " +
                    "Zip_Plus" + " TEXT(4), " +
                    "Market_Number" + " INTEGER, " +
                    "Outlet_Type" + " TEXT(1), " +
                    "BFD" + " TEXT(3), " +
                    "Same_Chain" + " TEXT(3), " +
                    "Expected_travel_time" + " LONG, " +
                    "latitude" + " LONG, " +
                    "longitude" + " LONG, " +
                    "PRIMARY KEY (Store_Number) );");
            return true;
        } catch (SQLException e) {
            String message = "Error while creating the" +
                    "STORE" + " table : " + e.getMessage();
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", message,
                    ILogManager.LogCategory.WARNING);
            Log.e("CSVToSqliteConverter", "Error in creating table");
            return false;
        }
    }

    @Override
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        try {
            // clear the store table unless existing rows are to be kept
            Log.d("CSVToSqliteConverter", "droppingTable Storecsv");
            // Rows are cleared only when no UPC sync has been recorded (time 0) or the Same_Chain
            // column is missing. Even then, a dictionary mismatch reported by TaskManager keeps
            // the existing stores. In every other case the table is left as it is, and each row's
            // own delete in buildStatement replaces stores one by one.
            if (SyncManager.getInstance(context).getLastUpcSyncTime() == 0 || !DatabaseManager.columnExists(db, "STORE", "Same_Chain")) {
                if (!TaskManager.getInstance().hasDictionaryMismatch()) {
                    db.execSQL("DELETE FROM " + "STORE");
                } else {
                    Log.d("CSVToSqliteConverter", "No need to drop stores table");
                }
            }

        } catch (SQLException e) {
            String message = "Error while dropping the" +
                    "STORE" + " table : " + e.getMessage();
            //Log Exception
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", message,
                    ILogManager.LogCategory.WARNING);
            Log.e("CSVToSqliteConverter", "Error in deleting records from table");
        }
    }

    @Override
    public StringBuilder buildStatement(Context context, String[] fields, boolean firstRecord, StringBuilder query) {
        // delete existing record with the same store number
        try {
            // This runs at once on the task database from DatabaseManager, not on the db passed to
            // the other methods, and before the caller executes the INSERT built below. Any
            // failure is ignored.
            DatabaseManager.getInstance().getTaskDb().execSQL("DELETE FROM STORE WHERE Store_Number=?", new Object[]{fields[0]});
        } catch (Exception e) {
            // ignored; the insert is built regardless
        }

        return buildStoreInsertQuery(context, fields, firstRecord, query);
    }

    /**
     * Builds the query to insert the store details in the csv file.
     *
     * @param context A reference to application context.
     * @return completed query object for inserting into db
     */
    private StringBuilder buildStoreInsertQuery(Context context, String values[],
                                                boolean firstRecord, StringBuilder query) {
        query.append("INSERT INTO " + "STORE")
                .append(" (Store_Number"
                        + ",Retailer_Name"
                        + ",Address1"
                        + ",Address2"
                        + ",City"
                        + ",State"
                        + ",Zip"
                        + ",Zip_Plus"
                        + ",Market_Number"
                        + ",Outlet_Type"
                        + ",BFD" + ", Same_Chain" + ", Expected_travel_time"
                        + ", latitude" + ", longitude" + " )");
        // Both the UPC-sync check here and the one further down must take the same branch. The
        // VALUES form is closed with ")" and the SELECT form with a WHERE NOT EXISTS clause on the
        // same store number.
        if (SyncManager.getInstance(context).getLastUpcSyncTime() == 0) {
            query.append(" Values (");
        } else {
            query.append(" SELECT ");
        }
        // Fields map by position: values[0] gives Store_Number, values[1] to [7] the text columns,
        // values[8] Market_Number, values[9] Outlet_Type and values[10] BFD, by way of
        // getDayOfWeek. values[11] and values[12] are never read. The final quote opened here
        // starts the Same_Chain literal.
        query.append(quoteNumber(values[0]))
                .append(",").append("'").append(escapeQuotes(values[1])).append("',")
                .append("'").append(escapeQuotes(values[2])).append("',")
                .append("'").append(escapeQuotes(values[3])).append("',")
                .append("'").append(escapeQuotes(values[4])).append("',")
                .append("'").append(escapeQuotes(values[5])).append("',")
                .append("'").append(escapeQuotes(values[6])).append("',")
                .append("'").append(escapeQuotes(values[7])).append("',")
                .append(quoteNumber(values[8]))
                .append(",").append("'").append(escapeQuotes(values[9])).append("',")
                .append("'").append(getDayOfWeek(values)).append("'")
                .append(",").append("'");

        // Each level closes the literal it fills and opens the next one, and missing trailing
        // fields become ''. Same_Chain, Expected_travel_time, latitude and longitude come from
        // values[13] to values[16]. For example, a 14-field row gives Same_Chain = values[13] and
        // '' for the three columns after it. A row of 13 fields or fewer gives '' for all four.
        if (values.length > 13) {
            query.append(escapeQuotes(values[13]))
                    .append("', '");
            if (values.length > 14) {

                query.append(escapeQuotes(values[14]))
                        .append("', '");
                // This branch reads values[16] only when the row has at least 17 fields.
                if (values.length > 15) {
                    query.append(escapeQuotes(values[15]))
                            .append("', '")
                            .append(values.length > 16 ? escapeQuotes(values[16]) : "").append("'");
                } else {
                    query.append("'")
                            .append(",").append("''");
                }
            } else {
                query.append("'")
                        .append(", '").append("'")
                        .append(",").append("''");
            }
        } else {
            query.append("'")
                    .append(", '").append("'")
                    .append(", '").append("'")
                    .append(", '").append("'");

        }
        if (SyncManager.getInstance(context).getLastUpcSyncTime() == 0) {
            // This closes the VALUES list that was opened earlier.
            query.append(")");
        } else {
            // With a UPC sync recorded, the SELECT yields a row only when no store with this
            // number exists, so an existing store is kept, not duplicated.
            query.append(" WHERE NOT EXISTS (SELECT Store_Number FROM STORE WHERE ")
                    .append("Store_Number").append("=").append(quoteNumber(values[0]))
                    .append(" ) ");
        }
        Log.d("CSVToSqliteConverter", "buildInsertQuery : " + query);
        return query;
    }

    private String quoteNumber(String value) {
        return value == null ? "null" : "'" + escapeQuotes(value) + "'";
    }

    /**
     * values[10] is matched case-insensitively against dayNames and returned in its upper-case
     * form. For example, "tue" gives "TUE", while "Tuesday", an empty string, null or a missing
     * field gives "NA".
     */
    private String getDayOfWeek(String[] values) {
        if (values.length > 10) {
            String dow = values[10];

            if (dow != null && dow.length() > 0) {
                String escaped = escapeQuotes(dow);
                for (String dayName : dayNames) {
                    if (escaped.equalsIgnoreCase(dayName)) {
                        return dayName;
                    }
                }
            }
        }

        return "NA";
    }
}

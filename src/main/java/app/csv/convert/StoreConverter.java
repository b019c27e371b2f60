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
 * This concrete class imports Store data in CSV format into the application
 * database.
 */
public class StoreConverter extends BaseCsvToSqliteConverter {

    /**
     * resolveDayOfWeek returns an entry from this array, so BFD always holds one of these
     * upper-case values or "NA".
     */
    private final String[] dayAbbreviations = {"SUN", "MON", "TUE", "WED", "THU",
            "FRI", "SAT"};

    static {
        ListenerRegistry.getInstance().register(ServerUrls.taskSetupUrl, new StoreConverter());
    }

    @Override
    public StringBuilder buildStatement(Context context, String[] tokens,
                                        boolean isDryRun, StringBuilder strbuf) {
        return buildInsertQuery(context, tokens, isDryRun, strbuf);
    }

    @Override
    public String getDataDirectory() {
        return ServerUrls.taskSetupUrl;
    }

    @Override
    public String getFilePrefix() {
        return "item_send_stores";
    }

    /**
     * Adds Same_Chain with no declared type. When the column already exists SQLite rejects the
     * statement, and the broad catch logs it and returns false.
     */
    @Override
    public boolean createTables(Context context, SQLiteDatabase db) {
        String query = null;
        try {
            query = "ALTER TABLE " + "STORE"
                    + " ADD " + "Same_Chain";

            db.execSQL(query);

            return true;
        } catch (Exception e) {
            String errMsg = "Error while altering the" + "STORE" + " table" + " : " + e.getMessage();

            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg, ILogManager.LogCategory.WARNING);
            Log.e("NewItmStrListCSVConv", "Error in creating table");

        }
        return false;
    }

    /**
     * Create the STORE table if it does not already exist
     *
     * @param context the application context
     * @param db      the SQLite db object
     * @return true if successful, false if any errors occured
     */
    @Override
    public boolean dropTables(Context context, SQLiteDatabase db) {
        String query = null;
        try {
            //          Build the query string
            query = "CREATE TABLE IF NOT EXISTS " + "STORE"
                    + " ( " + "Store_Number INTEGER, "
                    + "Retailer_Name TEXT(64), " + "Address1 TEXT(50), "
                    + "Address2 TEXT(50), " + "City TEXT(30), "
                    + "State TEXT(30), " + "Zip TEXT(5), " + "Zip_Plus TEXT(4), "
                    + "Market_Number INTEGER, " + "Outlet_Type TEXT(1), "
                    + "BFD TEXT(3), " + "Same_Chain TEXT(3), " + "Expected_travel_time LONG, " + "latitude LONG, " + "longitude LONG, "
                    + "PRIMARY KEY (Store_Number)" + " );";

            //Create the table
            db.execSQL(query);

            // STORE and item_send_stores are handled together: STORE is ensured and
            // item_send_stores is dropped every time this runs.
            db.execSQL("DROP TABLE if EXISTS item_send_stores");

            return true;
        } catch (SQLException e) {
            String errMsg = "Error while creating the" + "STORE" + " table" + " : " + e.getMessage();

            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg, ILogManager.LogCategory.WARNING);
            Log.e("NewItmStrListCSVConv", "Error in creating table");

        }
        return false;
    }

    @Override
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        try {
            Log.d("NewItmStrListCSVConv", "droppingTable Store");
            // After any UPC sync, with Same_Chain present, existing stores are kept.
            // buildInsertQuery then adds only store numbers not yet in the table.
            if (SyncManager.getInstance(context).getLastUpcSyncTime() != 0) {
                if (DatabaseManager.columnExists(db, "STORE", "Same_Chain")) {
                    // after a sync, with the Same_Chain column present, the stores are kept
                    return;
                }
            }
            // When the task dictionary reports a mismatch, the rows are left in place.
            if (!TaskManager.getInstance().hasDictionaryMismatch()) {
                db.execSQL("DELETE FROM " + "STORE");
            } else {
                Log.d("NewItmStrListCSVConv", "No need to drop stores table");
            }

        } catch (SQLException ex) {
            String errMsg = "Error while dropping the" + "STORE" + " table" + " : " + ex.getMessage();

            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg, ILogManager.LogCategory.WARNING);
            Log.e("NewItmStrListCSVConv", "Error in deleting records from table");
        }
    }

    /**
     * Build an INSERT query string from the supplied data line.
     *
     * @param context  The application context
     * @param tokens   An array of strings from split line
     * @param isDryRun dry run flag, ignored here
     * @param strbuf   Holds the final query string on completion
     * @return the StringBuilder
     */
    private StringBuilder buildInsertQuery(Context context, String[] tokens,
                                           boolean isDryRun, StringBuilder strbuf) {

        strbuf
                .append("INSERT INTO ")
                .append("STORE")
                .append(" (Store_Number,Retailer_Name,Address1,Address2,City,State,Zip,Zip_Plus,Market_Number,Outlet_Type,BFD, Same_Chain, Expected_travel_time, latitude, longitude )");
        // The first load uses a plain VALUES insert. After a UPC sync it becomes INSERT ... SELECT
        // ... WHERE NOT EXISTS, which skips store numbers already present and so avoids a primary
        // key conflict. For tokens[0]="42" this ends with "WHERE NOT EXISTS (SELECT Store_Number
        // FROM STORE WHERE Store_Number='42' )". The sync time is read again at the end, and both
        // reads must agree for the statement to be well formed.
        if (SyncManager.getInstance(context).getLastUpcSyncTime() == 0) {
            strbuf.append(" Values (");
        } else {
            strbuf.append(" SELECT ");
        }

        strbuf.append("'")
                .append(escapeQuotes(tokens[0]))
                .append("',");
        strbuf.append("'")
                .append(escapeQuotes(tokens[1]))
                .append("',");
        strbuf.append("'")
                .append(escapeQuotes(tokens[2]))
                .append("',");
        strbuf.append("'")
                .append(escapeQuotes(tokens[3]))
                .append("',");
        strbuf.append("'")
                .append(escapeQuotes(tokens[4]))
                .append("',");
        strbuf.append("'")
                .append(escapeQuotes(tokens[5]))
                .append("',");
        strbuf.append("'")
                .append(escapeQuotes(tokens[6]))
                .append("',");
        strbuf.append("'")
                .append(escapeQuotes(tokens[7]))
                .append("',");
        strbuf.append("'")
                .append(escapeQuotes(tokens[8]))
                .append("',");
        strbuf.append("'")
                .append(escapeQuotes(tokens[9]))
                .append("',");
        // BFD takes the normalized day from tokens[10], not the raw token. tokens[11] and
        // tokens[12] are not used.
        strbuf.append("'")
                .append(resolveDayOfWeek(tokens))
                .append("'");

        strbuf.append(",");
        strbuf.append("'");
        // tokens[13] to tokens[16] fill Same_Chain, Expected_travel_time, latitude and longitude,
        // and missing ones become empty strings. With fourteen tokens the tail is "'x', '',
        // '',''", always four values. Once there are more than fifteen tokens, tokens[15] is read,
        // and tokens[16] when present.
        if (tokens.length > 13) {
            strbuf.append(escapeQuotes(tokens[13]))
                    .append("', '");
            if (tokens.length > 14) {
                strbuf.append(escapeQuotes(tokens[14]))
                        .append("', '");
                if (tokens.length > 15) {
                    strbuf.append(escapeQuotes(tokens[15]))
                            .append("', '");
                    strbuf.append(tokens.length > 16 ? escapeQuotes(tokens[16]) : "")
                            .append("'");
                } else {
                    strbuf.append("'");
                    strbuf.append(",''");

                }
            } else {
                strbuf.append("'");
                strbuf.append(", '");
                strbuf.append("'");
                strbuf.append(",''");
            }
        } else {
            strbuf.append("'");
            strbuf.append(", '");
            strbuf.append("'");
            strbuf.append(", '");
            strbuf.append("'");
            strbuf.append(", '");
            strbuf.append("'");
        }


        if (SyncManager.getInstance(context).getLastUpcSyncTime() == 0) {
            strbuf.append(")");
        } else {
            strbuf.append(" WHERE NOT EXISTS (SELECT Store_Number FROM STORE WHERE ").append("Store_Number").append("=").append("'").append(escapeQuotes(tokens[0])).append("'").append(" ) ");
        }
        Log.i("NewItem", "Store Statement::" + strbuf);
        return strbuf;
    }

    /**
     * Parse the day of week from the BFD section of incoming data (if present)
     *
     * @param tokens Incoming data from split line
     * @return A string representing the day of week (MON, TUE, etc) or
     * string "NA" if no data present
     */
    private String resolveDayOfWeek(String[] tokens) {
        // Matching ignores case, so "mon" yields "MON". An absent, empty or unrecognized token
        // yields "NA".
        if (tokens.length > 10) {
            String sunday = tokens[10];
            if (null != sunday && sunday.length() > 0) {
                sunday = escapeQuotes(sunday);
                for (String day : this.dayAbbreviations) {
                    if (sunday.equalsIgnoreCase(day)) {
                        return day;
                    }
                }
            }
        }
        return "NA";
    }

    /**
     * Empty; calling it loads the class and runs the static registration.
     */
    public static void initialize() {}

}

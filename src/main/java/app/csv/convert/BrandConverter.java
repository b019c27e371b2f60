package app.csv.convert;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.csvexport.ListenerRegistry;
import app.csvexport.ServerUrls;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

/**
 * This concrete class imports Brand data in CSV format into the application
 * database.
 */
public class BrandConverter extends BaseCsvToSqliteConverter {

    /**
     * Holds the feed URL this instance is registered under. It is returned as the data directory,
     * and setKey uses it to decide deleteOnReset.
     */
    private String key = null;
    private boolean deleteOnReset = false;

    static {
        // Two instances are registered, one per feed URL. The full feed clears the table before
        // loading and the delta feed does not. This block runs once when the class loads, which is
        // what init() triggers.
        BrandConverter fullFeed = new BrandConverter();
        String temp = ServerUrls.upcFullUrl;
        fullFeed.setKey(temp);
        ListenerRegistry.getInstance().register(temp, fullFeed);

        BrandConverter deltaFeed = new BrandConverter();
        temp = ServerUrls.upcDeltaUrl;
        deltaFeed.setKey(temp);
        ListenerRegistry.getInstance().register(temp, deltaFeed);
    }

    @Override
    public StringBuilder buildStatement(Context context, String[] tokens,
                                        boolean isDryRun, StringBuilder strbuf) {
        // The first token is the record action: "A" inserts, "U" updates and "D" deletes.
        // tokens[1] is the brand id and tokens[2] the name. Any other action returns null.
        if (tokens[0].equals("A")) {
            return buildInsertQuery(context, tokens, isDryRun, strbuf);
        }

        if (tokens[0].equals("U")) {
            return buildUpdateQuery(context, tokens, strbuf);
        }

        if (tokens[0].equals("D")) {
            return buildDeleteQuery(context, tokens, strbuf);
        }

        return null;
    }

    @Override
    public String getDataDirectory() {
        return key;
    }

    @Override
    public String getFilePrefix() {
        return "BRAND_";
    }

    /**
     * Create the BRAND table if it does not already exist
     *
     * @param context the application context
     * @param db      the SQLite db object
     * @return true if successful, false if any errors occured
     */
    @Override
    public boolean dropTables(Context context, SQLiteDatabase db) {
        String query = null;
        try {
            query = "CREATE TABLE IF NOT EXISTS BRAND ( Brand_Id TEXT( 15 ), Brand_Name TEXT(50) );";
            db.execSQL(query);
            return true;
        } catch (SQLException e) {
            String errMsg = "Error while creating the" + "BRAND table" + " : " + e.getMessage();

            LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg, ILogManager.LogCategory.WARNING);
            Log.e("BrandCSVToSQLiteConverter", "Error in creating table");

        }
        return false;
    }

    @Override
    public void prepareDatabase(Context context, SQLiteDatabase db) {
        // Only the full feed empties BRAND first, so a full file replaces every brand while a
        // delta applies its changes on top of the rows already there. A failed delete is logged
        // and loading goes on.
        if (deleteOnReset) {
            try {
                db.execSQL("DELETE FROM BRAND");
            } catch (SQLException ex) {
                String errMsg = "Error while dropping the" + "BRAND table" + " : " + ex.getMessage();
                LogUtil.logAppMessage(context.getApplicationContext(), "", "CSVToSQLiteConversion", errMsg, ILogManager.LogCategory.WARNING);
                Log.e("BrandCSVToSQLiteConverter", "Error in deleting records from table");
            }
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
        strbuf.append("INSERT INTO  ").append("BRAND")
                .append(" (Brand_Id,Brand_Name )")
                .append("  Values ( ");
        strbuf.append("'").append(escapeQuotes(tokens[1])).append("'");
        strbuf.append(",");
        strbuf.append("'");
        // A line without a name stores a single space. For tokens {"A","123"} the result is
        // "INSERT INTO  BRAND (Brand_Id,Brand_Name )  Values ( '123',' ' )".
        if (tokens.length > 2) {
            strbuf.append(escapeQuotes(tokens[2])).append("'");
        } else {
            strbuf.append(" '");
        }
        strbuf.append(" )");
        return strbuf;
    }

    /**
     * build an UPDATE query string from the supplied data line
     *
     * @param context the application context
     * @param tokens  An array of strings from a singel data line
     * @param strbuf  Holds the final query string on completion
     * @return the StringBuilder
     */
    private StringBuilder buildUpdateQuery(Context context, String[] tokens,
                                           StringBuilder strbuf) {
        // Unlike the insert, this reads tokens[2] unconditionally, so an update line needs at
        // least three tokens.
        strbuf.append("UPDATE BRAND SET ")
                .append(
                        "Brand_Name")
                .append("=").append("'").append(escapeQuotes(tokens[2])).append("' ")
                .append("WHERE ").append("Brand_Id").append("=")
                .append("'")
                .append(escapeQuotes(tokens[1]))
                .append("'");
        return strbuf;
    }

    /**
     * build a DELETE query from the supplied data line
     *
     * @param context the application context
     * @param tokens  An array of strings from a single data line
     * @param strbuf  Holds the final query string on completion
     * @return the StringBuilder
     */
    private StringBuilder buildDeleteQuery(Context context, String[] tokens,
                                           StringBuilder strbuf) {
        strbuf.append("DELETE FROM ").append("BRAND").append(" WHERE ")
                .append("Brand_Id").append("=").append("'")
                .append(escapeQuotes(tokens[1])).append("'");
        return strbuf;
    }

    /**
     * k must not be null. A key that matches neither feed URL leaves deleteOnReset at false.
     */
    private void setKey(String k) {
        this.key = k;
        if (k.equals(ServerUrls.upcDeltaUrl)) {
            deleteOnReset = false;
        } else if (k.equals(ServerUrls.upcFullUrl)) {
            deleteOnReset = true;
        }
    }

    /**
     * Reports the same flag as deleteOnReset, so only the full-feed instance is in merge mode.
     */
    @Override
    public boolean isMergeMode() {
        return deleteOnReset;
    }

    /**
     * Empty; calling it loads the class and runs the static registration.
     */
    public static void initialize() {}

    @Override
    public boolean createTables(Context context, SQLiteDatabase db) {
        return false;
    }

}
